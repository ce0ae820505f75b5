package de.cyranix.agent.logparser;

import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.agent.LogMessage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the log files of one kind incrementally: each run reads every log file from the byte
 * offset the previous run ended at, turns its lines into log lines and sends them to the monitor,
 * one LogMessage per file. The offsets are kept in logparser.properties of the agent's conf folder
 * under the parser's prefix plus the file name; an offset is stored only when the monitor took the
 * lines, so after a failed send the lines are read again.
 *
 * @param <T> the info passed with each line to the log entries
 * @param <S> the log line sent to the monitor
 * @param <L> the line read from the file
 */
public abstract class LogParser<T, S, L> implements Runnable {
	public static final String POSITIONS_FILE = "logparser.properties";

	/** All parsers share the offsets file. */
	private static final Object positionsLock = new Object();

	private final Log logger = LogFactory.getLog(LogParser.class);

	private final File positionsFile;

	private final MessageClient messageClient;

	/**
	 * What saveLine hands to the log entries.
	 */
	protected class AddData {
		private final T info;
		private final S line;

		public AddData(T info, S line) {
			this.info = info;
			this.line = line;
		}
	}

	protected LogParser(String confPath, MessageClient messageClient) {
		this.positionsFile = new File(confPath, POSITIONS_FILE);
		this.messageClient = messageClient;
	}

	public void run() {
		File logDir = getLogDir();
		File[] files = logDir.listFiles(getFilter());
		if (files == null) {
			logger.warn("log folder not found: " + logDir);
			return;
		}
		// the names carry the date, so the files are read oldest first
		Arrays.sort(files);
		LineSourceFactory<L> lineSourceFactory = buildLineSourceFactory();
		for (File file : files) {
			if (!isLogFile(file)) {
				continue;
			}
			try {
				if (!parse(logDir, file, lineSourceFactory)) {
					return;
				}
			} catch (IOException e) {
				logger.error("failed to read log file " + file, e);
			}
		}
	}

	/**
	 * Reads the new lines of one file and sends them; returns false when the monitor did not take
	 * them.
	 */
	private boolean parse(File logDir, File file, LineSourceFactory<L> lineSourceFactory) throws IOException {
		String key = getPropertyPrefix() + file.getName();
		long position = Long.parseLong(loadPositions().getProperty(key, "0"));
		if (position == file.length()) {
			return true;
		}
		if (position > file.length()) {
			// a new file under the old name
			position = 0;
		}
		LogEntries<T, S> logEntries = newLogEntries();
		FileInputStream in = new FileInputStream(file);
		try {
			in.getChannel().position(position);
			LineSource<L> lineSource = lineSourceFactory.buildLineSource(in);
			L line;
			while ((line = lineSource.readLine()) != null) {
				try {
					AddData data = saveLine(line, file.getName());
					if (data != null) {
						logEntries.addLine(data.info, data.line);
					}
				} catch (Exception e) {
					logger.warn("skipping line of " + file.getName() + ": " + e);
				}
			}
			position = in.getChannel().position() - lineSource.getPrefixLength();
			lineSource.close();
		} finally {
			in.close();
		}

		if (logEntries.hasLogEntries()) {
			Response response = messageClient.sendMessageSync("Monitor", new LogMessage(logEntries));
			if (response instanceof ErrorResponse) {
				logger.warn("failed to send " + logEntries.getLogEntriesCount() + " lines of " + file.getName()
						+ ": " + ((ErrorResponse) response).getMessage());
				return false;
			}
		}
		savePosition(logDir, key, position);
		return true;
	}

	private Properties loadPositions() throws IOException {
		Properties positions = new Properties();
		synchronized (positionsLock) {
			if (positionsFile.exists()) {
				FileInputStream in = new FileInputStream(positionsFile);
				try {
					positions.load(in);
				} finally {
					in.close();
				}
			}
		}
		return positions;
	}

	private void savePosition(File logDir, String key, long position) throws IOException {
		synchronized (positionsLock) {
			Properties positions = loadPositions();
			positions.setProperty(key, Long.toString(position));
			// offsets of files that are gone are dropped, the parser's extra properties stay
			String prefix = getPropertyPrefix();
			for (String name : positions.stringPropertyNames()) {
				if (name.startsWith(prefix) && !isExtraProperty(name, positions.getProperty(name))
						&& !new File(logDir, name.substring(prefix.length())).exists()) {
					positions.remove(name);
				}
			}
			addExtraProperties(positions);
			OutputStream out = new FileOutputStream(positionsFile);
			try {
				positions.store(out, null);
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Adds the parser's own properties to those stored with the offsets.
	 */
	protected abstract void addExtraProperties(Properties properties);

	/**
	 * Tells whether a stored property under the parser's prefix is one of its own properties
	 * rather than the offset of a file.
	 */
	protected abstract boolean isExtraProperty(String key, String value);

	protected abstract File getLogDir();

	protected abstract FileFilter getFilter();

	/**
	 * Checks a file the filter accepted.
	 */
	protected abstract boolean isLogFile(File file);

	protected abstract String getPropertyPrefix();

	protected abstract LogEntries<T, S> newLogEntries();

	protected abstract LineSourceFactory<L> buildLineSourceFactory();

	/**
	 * Turns a line into what is sent to the monitor.
	 *
	 * @param line the line read
	 * @param logLineIdentifier the name of the file the line comes from
	 * @return the data to send, or null for a line that is not sent
	 */
	protected abstract AddData saveLine(L line, String logLineIdentifier) throws Exception;
}
