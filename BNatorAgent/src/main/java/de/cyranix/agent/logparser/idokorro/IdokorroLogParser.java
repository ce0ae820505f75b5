/*
 * Parses the text logs found under the configured path's "logs" folder, one line at a time, into
 * IdokorroLogLine activity records. saveLine recognises three line kinds. Activity lines become
 * records. Request-header lines record the device ID last seen in that file. Request-response
 * lines clear it. Because the stored ID is looked up when an activity is built, the pin attached
 * to an activity depends on the order of lines within each file. Lines are read through
 * IdokorroLogLineSource as UTF-8 text.
 */
package de.cyranix.agent.logparser.idokorro;

import de.cyranix.agent.logparser.LineSource;
import de.cyranix.agent.logparser.LineSourceFactory;
import de.cyranix.agent.logparser.LogParser;
import de.cyranix.agent.logparser.OneByteInputStream;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.idokorro.IdokorroLogEntries;
import de.cyranix.comm.idokorro.IdokorroLogLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IdokorroLogParser extends
		LogParser<Void, IdokorroLogLine, String> {

	private final Logger logger = Logger.getLogger(IdokorroLogParser.class);

	private SimpleDateFormat format = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm:ss");

	/**
	 * Groups: 1 timestamp, 2 service, 3 IP, 4 optional text after the IP (ignored), 5 user, 6
	 * action. The timestamp must also fit "format", or the line is skipped.
	 */
	private Pattern activityPattern = Pattern
			.compile("([0-9.]+ [0-9:]+) - ([^ ]+) - ([^ ]+)( .*)? - ([^ ]+) - (.*)");

	/**
	 * Group 1 captures the device ID following "ID:" in a request header line.
	 */
	private Pattern pinPattern = Pattern
			.compile("LEVEL2: [0-9.]+ [0-9:]+ - WebServer - Connection \\[[0-9]+\\] Request Header: ID:([0-9A-Z]+)");

	private Pattern clearPattern = Pattern
			.compile("LEVEL2: [0-9.]+ [0-9:]+ - WebServer - Connection \\[[0-9]+\\] Request Response: .*");

	private File logDir;

	/**
	 * The last device ID seen, keyed by file name, so IDs from different files never mix. saveLine
	 * fills and clears it.
	 */
	private Map<String, String> lastPins;

	public IdokorroLogParser(String confPath, String idokorroPath,
			MessageClient messageClient) {
		super(confPath, messageClient);

		// A missing directory only logs an error. The parser is still built.
		logDir = new File(idokorroPath + "/logs");
		if (!logDir.exists() || !logDir.isDirectory()) {
			logger.error("log dir not found");
		}

		lastPins = new HashMap<String, String>();
	}

	@Override
	protected void addExtraProperties(Properties properties) {
		// we have no extra properties
	}

	@Override
	protected FileFilter getFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.getAbsolutePath().endsWith(".log");
			}

		};
	}

	@Override
	protected File getLogDir() {
		logger.info("Parsing logs from " + logDir);
		return logDir;
	}

	@Override
	protected String getPropertyPrefix() {
		return "idokorro_";
	}

	@Override
	protected boolean isExtraProperty(String key, String value) {
		return false;
	}

	@Override
	protected boolean isLogFile(File file) {
		return true;
	}

	@Override
	protected LogEntries<Void, IdokorroLogLine> newLogEntries() {
		return new IdokorroLogEntries();
	}

	@Override
	protected AddData saveLine(String line, String filename) {
		AddData result = null;

		// activity
		Matcher m = activityPattern.matcher(line);
		// The activity is built before the pin check below, so it carries the ID from earlier
		// lines of the same file, or null when none is stored.
		if (m.matches()) {
			try {
				Date date = format.parse(m.group(1));
				String service = m.group(2);
				String ip = m.group(3);
				String user = m.group(5);
				String action = m.group(6);

				String pin = lastPins.get(filename);

				IdokorroLogLine activity = new IdokorroLogLine(date, service,
						user, pin, ip, action);

				// A ParseException on the timestamp leaves result null, so the line adds nothing.
				result = new AddData(null, activity);
			} catch (ParseException e) {
				// ignore unimportant entries
			}

		}

		// pin
		m = pinPattern.matcher(line);
		if (m.matches()) {
			String pin = m.group(1);
			lastPins.put(filename, pin);
		}

		// logout
		m = clearPattern.matcher(line);
		// After a response line, later activities in that file get a null pin until the next
		// header line.
		if (m.matches()) {
			lastPins.remove(filename);
		}

		return result;
	}

	private class IdokorroLogLineSource implements LineSource<String> {

		private BufferedReader reader;

		public IdokorroLogLineSource(FileInputStream inputStream)
				throws IOException {
			// The reader buffers a single character and decodes the stream as UTF-8.
			reader = new BufferedReader(new InputStreamReader(
					new OneByteInputStream(inputStream), "UTF-8"), 1);
		}

		@Override
		public long getPrefixLength() {
			return 0;
		}

		@Override
		public void close() throws IOException {
			reader.close();
		}

		@Override
		public String readLine() throws IOException {
			return reader.readLine();
		}

	}

	@Override
	protected LineSourceFactory<String> buildLineSourceFactory() {
		return new LineSourceFactory<String>() {

			@Override
			public LineSource<String> buildLineSource(
					FileInputStream inputStream) throws IOException {
				return new IdokorroLogLineSource(inputStream);
			}

		};
	}

}
