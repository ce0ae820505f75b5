/*
 * Turns SMS CSV logs into SMSLogLine records for the compliance log handling inherited from
 * ComplianceLogParser. It supplies a file-name filter, a property prefix and an entry container.
 * saveLine maps each 12-field row to a record wrapped in AddData, and returns null for null rows,
 * single-field rows, rows of other widths and the header row.
 */
package de.cyranix.agent.logparser.bes;

import de.cyranix.agent.logparser.LogParser;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.compliance.SMSLogEntries;
import de.cyranix.comm.compliance.SMSLogLine;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SMSLogParser extends ComplianceLogParser<SMSLogLine> {

	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	private final Log logger = LogFactory.getLog(SMSLogParser.class);

	public SMSLogParser(String confPath, File complianceLogPath,
			MessageClient messageClient) {
		super(confPath, complianceLogPath, messageClient);
	}

	@Override
	protected FileFilter getFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File file) {
				// Exactly eight digits are required, so "SMSLog_12345678.CSV" matches.
				if (file.getName().matches("SMSLog_[0-9]{8}.CSV")) {
					return true;
				}
				return false;
			}

		};
	}

	@Override
	protected String getPropertyPrefix() {
		return "smslog_";
	}

	@Override
	protected boolean isLogFile(File file) {
		return true;
	}

	@Override
	protected LogEntries<Void, SMSLogLine> newLogEntries() {
		return new SMSLogEntries();
	}

	@Override
	protected AddData saveLine(String[] line, String logLineIdentifier)
			throws ParseException, IOException {
		if (line == null) {
			return null;
		}
		if (line.length == 1) {
			return null;
		}
		// Any width other than 12 is logged and skipped. Column 1 is never read.
		if (line.length != 12) {
			logger.warn("LogLine not recognized while parsing SMS log: "
					+ Arrays.toString(line));
			return null;
		}
		if (line[0].startsWith("\ufeff")) {
			// the header line starts with a byte order mark
			return null;
		}
		// Column 8 becomes the record's own date and column 7 the send/receive date. A
		// ParseException on either propagates.
		SMSLogLine smsLogLine = new SMSLogLine(DATE_FORMAT.parse(line[8]));
		// The id is the part after the first dot of column 0, so "ID.7" gives 7.
		smsLogLine.setId(Long.parseLong(line[0].split("\\.")[1]));
		smsLogLine.setTypeOfMessage(line[2]);
		smsLogLine.setTo(line[3]);
		smsLogLine.setFrom(line[4]);
		smsLogLine.setCallBackPhoneNumber(line[5]);
		smsLogLine.setBody(line[6]);
		smsLogLine.setSendReceivedDate(DATE_FORMAT.parse(line[7]));
		smsLogLine.setOverallMessageStatus(line[9]);
		smsLogLine.setCommand(line[10]);
		smsLogLine.setUid(line[11]);
		return new AddData(null, smsLogLine);
	}

}
