package stubs.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the SNMP agent on a monitored BES or Domino host: answers SNMP v1 and v2c GET and
 * GETNEXT requests for one community on a UDP address and port (161 by default, the port the
 * monitor's collectors use) from a data file of "OID = value" lines, read anew for every request.
 * A whole number is an INTEGER, anything else an OCTET STRING. An OID not in the file gets
 * noSuchName (v1) or noSuchObject / endOfMibView (v2c); a request with another community gets no
 * answer, as from a real agent.
 * <p>
 * Usage: SnmpAgent &lt;data file&gt; [address [port [community]]], by default 127.0.0.1 161 public.
 */
public class SnmpAgent implements CommandResponder {
	private final File data;
	private final String community;
	private final Snmp snmp;

	public SnmpAgent(File data, String address, int port, String community) throws IOException {
		this.data = data;
		this.community = community;
		this.snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public static void main(String[] args) throws Exception {
		new SnmpAgent(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 161,
				args.length > 3 ? args[3] : "public");
		System.out.println("SNMP agent stand-in on " + (args.length > 1 ? args[1] : "127.0.0.1") + " answering from " + args[0]);
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		snmp.close();
	}

	private TreeMap<OID, Variable> values() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(data)) {
			properties.load(in);
		}
		TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
		for (String oid : properties.stringPropertyNames()) {
			String value = properties.getProperty(oid).trim();
			Variable variable;
			try {
				variable = new Integer32(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				variable = new OctetString(value);
			}
			values.put(new OID(oid.trim()), variable);
		}
		return values;
	}

	public synchronized void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		if (request == null || !community.equals(new String(event.getSecurityName()))
				|| (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
			return;
		}
		try {
			TreeMap<OID, Variable> values = values();
			PDU response = (PDU) request.clone();
			response.setType(PDU.RESPONSE);
			for (int i = 0; i < response.size(); i++) {
				VariableBinding binding = response.get(i);
				OID oid = request.getType() == PDU.GETNEXT ? values.higherKey(binding.getOid())
						: values.containsKey(binding.getOid()) ? binding.getOid() : null;
				if (oid != null) {
					binding.setOid(oid);
					binding.setVariable(values.get(oid));
				} else if (request instanceof PDUv1) {
					// v1 answers an error with the request's own bindings
					response = (PDU) request.clone();
					response.setType(PDU.RESPONSE);
					response.setErrorStatus(PDU.noSuchName);
					response.setErrorIndex(i + 1);
					break;
				} else {
					binding.setVariable(request.getType() == PDU.GETNEXT ? Null.endOfMibView : Null.noSuchObject);
				}
			}
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (Exception e) {
			System.err.println("SNMP agent stand-in: " + e);
		}
	}
}
