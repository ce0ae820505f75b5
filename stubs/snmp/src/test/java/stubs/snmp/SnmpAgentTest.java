package stubs.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.Test;

import uk.co.westhawk.snmp.pdu.BlockPdu;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;

public class SnmpAgentTest {

	/** A GET as the monitor's collectors send it: a value from the file, "No such name" for a missing OID. */
	@Test
	public void getAnswersFromTheDataFile() throws Exception {
		File data = File.createTempFile("snmp", ".properties");
		Files.write(data.toPath(), "1.3.6.1.4.1.3530.5.20.1.14.1 = 4.1.6.31\n1.3.6.1.4.1.3530.5.50.1.37.1 = 12\n".getBytes("UTF-8"));
		int port;
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		SnmpAgent agent = new SnmpAgent(data, "127.0.0.1", port, "public");
		SnmpContext context = new SnmpContext("127.0.0.1", port, "Standard");
		context.setCommunity("public");
		try {
			assertEquals("4.1.6.31", get(context, "1.3.6.1.4.1.3530.5.20.1.14.1"));
			assertEquals("12", get(context, "1.3.6.1.4.1.3530.5.50.1.37.1"));
			try {
				get(context, "1.3.6.1.4.1.3530.5.50.1.38.1");
				fail();
			} catch (PduException e) {
				assertEquals("uk.co.westhawk.snmp.stack.AgentException: No such name error", e.toString());
			}
		} finally {
			context.destroy();
			agent.close();
		}
	}

	private static String get(SnmpContext context, String oid) throws Exception {
		BlockPdu pdu = new BlockPdu(context);
		pdu.setPduType(0);
		pdu.addOid(oid);
		return pdu.getResponseVariableBinding().getValue().toString();
	}
}
