/*
 * Writes phone, SMS and server logs, starts an agent with the compliance and idokorro sources
 * active and checks that the parsed lines arrive in LogMessages, then appends lines and checks
 * that the next messages hold only the new ones. The second test runs a phone parser by hand while
 * the Monitor answers with errors, to check that the refused lines are sent again on a later run.
 * Both tests delete the positions file in CONF_DIR first, so parsing starts at the top of each
 * file.
 */
package de.cyranix.agent.logparser;

import static org.junit.Assert.assertEquals;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.agent.logparser.bes.PhoneLogParser;
import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.agent.LogMessage;
import de.cyranix.comm.compliance.PhoneLogEntries;
import de.cyranix.comm.compliance.PhoneLogLine;
import de.cyranix.comm.compliance.SMSLogEntries;
import de.cyranix.comm.compliance.SMSLogLine;
import de.cyranix.comm.idokorro.IdokorroLogEntries;
import de.cyranix.comm.idokorro.IdokorroLogLine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Log parsers: the phone and SMS logs of the BES compliance logging and the Idokorro logs are
 * read incrementally and sent as LogMessages; lines appended later come with the next run.
 */
public class LogParserModuleTest {

	/** The entries of the given type among the LogMessages received, waiting for count of them. */
	private static <T extends LogEntries<?, ?>> List<T> entries(Class<T> type, int count) throws Exception {
		// Each pass asks await for one more LogMessage, so it blocks for a new arrival and then
		// rescans all of them: wanting 2 phone entries among [sms, phone, server, phone] returns
		// when received is 4.
		for (int received = 1;; received++) {
			List<T> found = new ArrayList<>();
			for (LogMessage message : TestMonitor.await(LogMessage.class, received)) {
				if (type.isInstance(message.getLogEntries())) {
					found.add(type.cast(message.getLogEntries()));
				}
			}
			if (found.size() >= count) {
				return found;
			}
		}
	}

	private static void append(File file, String text) throws Exception {
		// CREATE and APPEND put the bytes after the current end, so a saved position leaves only
		// the new line to read.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	@Test
	public void logsAreReadIncrementally() throws Exception {
		TestMonitor.start();
		File compliance = new File(TestMonitor.AGENT_DIR, "compliance");
		File idokorro = new File(TestMonitor.AGENT_DIR, "idokorro");
		new File(idokorro, "logs").mkdirs();
		compliance.mkdirs();
		// Positions left by an earlier run would skip the lines written below.
		new File(TestMonitor.CONF_DIR, LogParser.POSITIONS_FILE).delete();
		File phoneLog = new File(compliance, "PhoneCallLog_20240101.CSV");
		File smsLog = new File(compliance, "SMSLog_20240101.CSV");
		File idokorroLog = new File(idokorro, "logs/server.log");
		// A header row, one call and a blank line; the elapsed 0:05:00 is expected as 300000
		// milliseconds.
		Files.write(phoneLog.toPath(), ("Name.ID,Type,Name,Number,Start,End,Elapsed,Memo,Command,UID\r\n"
				+ "PhoneCall.1,Outgoing,Alice,+49123,2024/01/01 10:00:00,2024/01/01 10:05:00,0:05:00,memo,cmd,uid1\r\n\r\n").getBytes());
		// Starts with a byte order mark before the header, and the quoted body contains a comma
		// that is expected back inside one field.
		Files.write(smsLog.toPath(), ("\ufeffName.ID,Status,Type,To,From,CallBack,Body,Sent,Logged,Overall,Command,UID\r\n"
				+ "SMS.5,x,Incoming,+49111,+49222,+49333,\"Hello, you\",2024/01/01 11:00:00,2024/01/01 11:00:05,Delivered,cmd,uid2\r\n")
				.getBytes(StandardCharsets.UTF_8));
		// The login line between the two LEVEL2 lines is expected to get its pin from the Request
		// Header line before it.
		Files.write(idokorroLog.toPath(), ("LEVEL2: 01.01.2024 12:00:00 - WebServer - Connection [1] Request Header: ID:2100000A\r\n"
				+ "01.01.2024 12:00:01 - Service1 - 10.0.0.5 - jdoe - Login\r\n"
				+ "LEVEL2: 01.01.2024 12:00:02 - WebServer - Connection [1] Request Response: OK\r\n").getBytes());
		BNatorAgent agent = TestMonitor.startAgent(TestMonitor.config("compliance.active", "true", "compliance.path",
				compliance.getPath(), "idokorro.active", "true", "idokorro.path", idokorro.getPath()), new TestMonitor.Controller());
		try {
			PhoneLogLine call = entries(PhoneLogEntries.class, 1).get(0).getLines().get(0);
			assertEquals(Arrays.asList(1L, "Alice", 300000L, "uid1"),
					Arrays.asList(call.getId(), call.getName(), call.getElapsedTime(), call.getUid()));
			SMSLogLine sms = entries(SMSLogEntries.class, 1).get(0).getLines().get(0);
			assertEquals(Arrays.asList(5L, "Hello, you", "uid2"), Arrays.asList(sms.getId(), sms.getBody(), sms.getUid()));
			IdokorroLogLine login = entries(IdokorroLogEntries.class, 1).get(0).getLines().get(0);
			assertEquals(Arrays.asList("Service1", "jdoe", "2100000A", "10.0.0.5", "Login"),
					Arrays.asList(login.getService(), login.getUser(), login.getPin(), login.getHost(), login.getLine()));

			append(phoneLog, "PhoneCall.2,Incoming,Bob,+49456,2024/01/01 13:00:00,2024/01/01 13:00:30,0:00:30,,cmd,uid3\r\n");
			append(idokorroLog, "01.01.2024 12:00:03 - Service1 - 10.0.0.6 x - jane - Logout\r\n");
			List<PhoneLogLine> calls = entries(PhoneLogEntries.class, 2).get(1).getLines();
			// The second phone message holds only the appended call, whose id 2 comes from
			// PhoneCall.2.
			assertEquals(Arrays.asList(1, 2L), Arrays.asList(calls.size(), calls.get(0).getId()));
			List<IdokorroLogLine> logout = entries(IdokorroLogEntries.class, 2).get(1).getLines();
			assertEquals(Arrays.asList(1, "jane", null, "10.0.0.6"), Arrays.asList(logout.size(), logout.get(0).getUser(),
					logout.get(0).getPin(), logout.get(0).getHost()));
		} finally {
			TestMonitor.stopAgent(agent);
		}
	}

	@Test
	public void linesTheMonitorRefusedAreSentAgain() throws Exception {
		TestMonitor.start();
		File compliance = new File(TestMonitor.AGENT_DIR, "compliance-refused");
		compliance.mkdirs();
		new File(TestMonitor.CONF_DIR, LogParser.POSITIONS_FILE).delete();
		Files.write(new File(compliance, "PhoneCallLog_20240102.CSV").toPath(),
				"PhoneCall.7,Outgoing,Carl,+49789,2024/01/02 10:00:00,2024/01/02 10:01:00,0:01:00,,cmd,uid7\r\n".getBytes());
		// Built directly with the Monitor's client as sender; no agent runs in this test.
		PhoneLogParser parser = new PhoneLogParser(TestMonitor.CONF_DIR.getPath(), compliance, TestMonitor.client);
		// Clears the record so that entries counts only the messages of this test.
		TestMonitor.clear();
		// Every LogMessage in the first run gets an error; the answer is removed in finally, so
		// later runs and tests get a VoidResponse.
		TestMonitor.answers.put(LogMessage.class, message -> new ErrorResponse("database unavailable"));
		try {
			parser.run();
		} finally {
			TestMonitor.answers.remove(LogMessage.class);
		}
		// The first of these runs must send the refused line again.
		parser.run();
		parser.run();

		// Returns once two phone messages are recorded; the first is the one the Monitor refused.
		List<PhoneLogEntries> sent = entries(PhoneLogEntries.class, 2);
		assertEquals(2, sent.size());
		// Id 7 comes from PhoneCall.7, the same line sent again.
		assertEquals(7L, sent.get(1).getLines().get(0).getId());
	}
}
