/*
 * Starts EventLogService on a temporary folder, appends two messages and checks that event.log
 * holds both in order, each on its own line.
 */
package de.cyranix.eventlog;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The monitor's events appended to event.log in the log folder BNator.start gives.
 */
public class EventLogServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eventsAreAppendedToEventLog() throws Exception {
		EventLogService.initialize(folder.getRoot());
		EventLogService.appendMessage("| 8 | Host | s12host | maximum ping time exceeded");
		EventLogService.appendMessage("| 9 | Host | s12host | maximum ping time recovered");

		String log = new String(Files.readAllBytes(new File(folder.getRoot(), "event.log").toPath()));
		// (?s) lets .* cross line breaks, so whatever precedes each message is not checked, only
		// the message text and its closing newline.
		assertTrue(log, log.matches("(?s).* \\| 8 \\| Host \\| s12host \\| maximum ping time exceeded\n.* \\| 9 \\| Host \\| s12host \\| maximum ping time recovered\n"));
	}
}
