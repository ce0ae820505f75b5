package de.cyranix.agent.logparser.bes;

import de.cyranix.agent.logparser.LineSource;
import de.cyranix.agent.logparser.LineSourceFactory;
import de.cyranix.agent.logparser.LogParser;
import de.cyranix.agent.logparser.OneByteInputStream;
import de.cyranix.comm.MessageClient;

import com.generationjava.io.CsvReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Base of the parsers of the BES compliance logs: comma separated files in the compliance log
 * folder, read as UTF-8 (a byte order mark stays in the first field).
 *
 * @param <S> the log line sent to the monitor
 */
public abstract class ComplianceLogParser<S> extends LogParser<Void, S, String[]> {

	private final File complianceLogPath;

	public ComplianceLogParser(String confPath, File complianceLogPath,
			MessageClient messageClient) {
		super(confPath, messageClient);
		this.complianceLogPath = complianceLogPath;
	}

	@Override
	protected File getLogDir() {
		return complianceLogPath;
	}

	@Override
	protected void addExtraProperties(Properties properties) {
		// no extra properties
	}

	@Override
	protected boolean isExtraProperty(String key, String value) {
		return false;
	}

	/**
	 * Reads the fields of one line through a one byte stream, so the file position stays at the
	 * end of the line.
	 */
	private static class CsvLineSource implements LineSource<String[]> {

		private CsvReader reader;

		public CsvLineSource(FileInputStream inputStream) throws IOException {
			reader = new CsvReader(new InputStreamReader(new OneByteInputStream(
					inputStream), "UTF-8"));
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
		public String[] readLine() throws IOException {
			String[] line = reader.readLine();
			// the lines end with CR LF; the reader splits at LF only
			if (line != null && line[line.length - 1].endsWith("\r")) {
				String last = line[line.length - 1];
				line[line.length - 1] = last.substring(0, last.length() - 1);
			}
			return line;
		}
	}

	@Override
	protected LineSourceFactory<String[]> buildLineSourceFactory() {
		return new LineSourceFactory<String[]>() {

			@Override
			public LineSource<String[]> buildLineSource(
					FileInputStream inputStream) throws IOException {
				return new CsvLineSource(inputStream);
			}

		};
	}
}
