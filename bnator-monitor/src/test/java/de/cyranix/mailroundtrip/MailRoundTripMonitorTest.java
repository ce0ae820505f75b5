/*
 * Checks the mail round trip in two halves. First, the monitor module is run until its mail
 * reaches the test SMTP server; that mail must go to the round trip user, and its body is a
 * message id stored without a receive time. Then an agent reports that id, which must give the
 * stored mail a receive time that is not flagged as over the runtime. The BES is switched to round
 * trip and given its user first, inside a transaction, so the module has a target.
 */
package de.cyranix.mailroundtrip;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.comm.agent.MailRoundTripMailReceived;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MailRoundTripService;

import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The mail round trip monitor mails the round trip user of a BES through SMTP (GreenMail);
 * the agent that sees the mail arrive reports it (MailRoundTripMailReceived), and the receipt is
 * recorded.
 */
public class MailRoundTripMonitorTest {

	@Test
	public void roundTripMailIsSentAndItsReceiptRecorded() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		// The SMTP server is obtained before anything mails; the same call later lists the
		// messages it received.
		TestMonitor.smtp();
		BESServerDBBean.Id bes = TestMonitor.addBES("m13-bes", TestMonitor.addHost("m13-bes", "127.0.0.1")).getId();
		BESUserDBBean user = TestMonitor.addBESUser(bes, 1, "m13-roundtrip", "2100013A");
		TestMonitor.inTransaction(() -> {
			BESServerDBBean server = besService.getBESServerById(bes);
			server.setMailRoundTripEnabled(true);
			server.setMailRoundTripUser(user);
			besService.updateBESServer(server);
			return null;
		});

		// An AtomicReference is used because the lambda can only capture effectively final locals,
		// yet has to hand the found id back out.
		AtomicReference<String> messageId = new AtomicReference<String>();
		assertTrue(TestMonitor.runUntil("MailRoundTripMonitor", () -> {
			for (MimeMessage mail : TestMonitor.smtp().getReceivedMessages()) {
				// Only mail to the round trip user counts; mail to any other recipient is skipped.
				if ("m13-roundtrip@example.org".equals(mail.getAllRecipients()[0].toString())) {
					assertEquals("B*Nator Mail Round Trip Mail", mail.getSubject());
					// The trimmed body is the message id that MailRoundTripService looks the mail
					// up by.
					messageId.set(mail.getContent().toString().trim());
				}
			}
			// The loop ends only once an id has been captured; a pass with no matching mail
			// returns false, and runUntil keeps running the module.
			return messageId.get() != null;
		}));
		MailRoundTripService mailRoundTripService = registry.getService(MailRoundTripService.class);
		// Before any agent reports the mail, its record exists but has no receive time.
		assertNull(mailRoundTripService.getMailRoundTripMail(messageId.get()).getReceiveTime());

		TestMonitor.Agent agent = new TestMonitor.Agent("m13-bes");
		try {
			MailRoundTripMailReceived received = new MailRoundTripMailReceived();
			received.setMessageId(messageId.get());
			agent.send(received);
		} finally {
			agent.stop();
		}
		MailRoundTripMail mail = mailRoundTripService.getMailRoundTripMail(messageId.get());
		assertNotNull(mail.getReceiveTime());
		// The report follows right after sending, and the record is not marked as having exceeded
		// its runtime.
		assertFalse(mail.isRuntimeExceeded());
	}
}
