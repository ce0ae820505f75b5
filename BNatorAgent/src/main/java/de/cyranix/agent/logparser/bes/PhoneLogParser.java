/*
 * Turns phone-call CSV logs into PhoneLogLine records for the compliance log handling inherited
 * from ComplianceLogParser. The subclass supplies the file-name filter, the property prefix and
 * the entry container. saveLine converts each row, already split into fields, into an AddData
 * holding the record. Rows that are null, single-field, of the wrong width or the header row yield
 * null instead.
 */
package de.cyranix.agent.logparser.bes;

import de.cyranix.agent.logparser.LogParser;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.compliance.PhoneLogEntries;
import de.cyranix.comm.compliance.PhoneLogLine;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhoneLogParser extends ComplianceLogParser<PhoneLogLine> {

	/**
	 * Used by saveLine for both date columns.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	private final Log logger = LogFactory.getLog(PhoneLogParser.class);

	public PhoneLogParser(String confPath, File complianceLogPath,
			MessageClient messageClient) {
		super(confPath, complianceLogPath, messageClient);
	}

	@Override
	protected FileFilter getFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The name must have exactly eight digits, so "PhoneCallLog_12345678.CSV" is
				// accepted and "PhoneCallLog_1234.CSV" is not.
				if (file.getName().matches("PhoneCallLog_[0-9]{8}.CSV")) {
					return true;
				}
				return false;
			}

		};
	}

	@Override
	protected String getPropertyPrefix() {
		return "phonelog_";
	}

	@Override
	protected boolean isLogFile(File file) {
		return true;
	}

	@Override
	protected LogEntries<Void, PhoneLogLine> newLogEntries() {
		return new PhoneLogEntries();
	}

	/**
	 * Converts "h:m:s" to milliseconds, so "01:02:03" gives 3600000 + 120000 + 3000 = 3723000.
	 * Fewer than three parts, or a part that is not a number, throws.
	 */
	private long parseElapsedTime(String elapsedTimeStr) {
		long elapsedTime = 0;
		String[] split = elapsedTimeStr.split(":");
		// h
		elapsedTime += Integer.parseInt(split[0]) * 60 * 60 * 1000;
		// m
		elapsedTime += Integer.parseInt(split[1]) * 60 * 1000;
		// s
		elapsedTime += Integer.parseInt(split[2]) * 1000;
		return elapsedTime;
	}

	@Override
	protected AddData saveLine(String[] line, String logLineIdentifier)
			throws Exception {
		if (line == null) {
			return null;
		}
		// Single-field rows, such as blank lines, are dropped without a warning.
		if (line.length == 1) {
			return null;
		}
		if (line.length != 10) {
			logger.warn("LogLine not recognized while parsing phone log: "
					+ Arrays.toString(line));
			return null;
		}
		if ("Name.ID".equals(line[0])) {
			return null;
		}
		// Column 5 becomes the record's own date and column 4 the call's start date. A date that
		// cannot be parsed throws a ParseException to the caller.
		PhoneLogLine phoneLogLine = new PhoneLogLine(DATE_FORMAT
				.parse(line[5]));
		// The id is the part after the first dot of column 0, so "Name.42" gives 42.
		phoneLogLine.setId(Long.parseLong(line[0].split("\\.")[1]));
		phoneLogLine.setTypeOfCall(line[1]);
		phoneLogLine.setName(line[2]);
		phoneLogLine.setPhoneNumber(line[3]);
		phoneLogLine.setStartDate(DATE_FORMAT.parse(line[4]));
		phoneLogLine.setElapsedTime(parseElapsedTime(line[6]));
		phoneLogLine.setMemo(line[7]);
		phoneLogLine.setCommand(line[8]);
		phoneLogLine.setUid(line[9]);
		return new AddData(null, phoneLogLine);
	}

}
