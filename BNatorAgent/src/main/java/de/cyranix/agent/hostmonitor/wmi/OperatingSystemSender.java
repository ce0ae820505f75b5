/*
 * Runnable that sends the monitor one OperatingSystemMessage describing the first
 * Win32_OperatingSystem instance. The description has the form caption, service pack and build
 * number.
 */
package de.cyranix.agent.hostmonitor.wmi;

import com4j.Com4jObject;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.utils.MessageSender;
import de.cyranix.agent.utils.Wmi;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OperatingSystemSender extends MessageSender implements Runnable  {
	private final Log logger = LogFactory.getLog(OperatingSystemSender.class);
	
	public OperatingSystemSender(MessageClient messageClient) {
		super(messageClient);
	}

	@Override
	public void run() {
		ISWbemServices wbemServices  = Wmi.createSWbemServices(HostMonitor.NAMESPACE_CIMV2);

		OperatingSystemMessage message = new OperatingSystemMessage();
		ISWbemObjectSet wbemObjectSet = Wmi.execQuery(wbemServices, "SELECT * FROM Win32_OperatingSystem");
		Iterator<Com4jObject> iterator = wbemObjectSet.iterator();
		// Only the first instance is read; if the query returns none, nothing is sent.
		if (iterator.hasNext()) {
			Com4jObject object = iterator.next();
			ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);
			// For example, Caption "Server", CSDVersion "Service Pack 2" and BuildNumber "3790"
			// give "Server (Service Pack 2, Build 3790)". An empty CSDVersion gives "Server (Build
			// 3790)". A null CSDVersion appends the text "null" followed by ", ".
			StringBuffer os = new StringBuffer();
			os.append(Wmi.getProperty(wbemObject, "Caption"));
			os.append(" (");
			os.append(Wmi.getProperty(wbemObject, "CSDVersion"));
			if (!"".equals(Wmi.getProperty(wbemObject, "CSDVersion"))) {
				os.append(", ");
			}
			os.append("Build ");
			os.append(Wmi.getProperty(wbemObject, "BuildNumber"));
			os.append(")");
			message.setOperatingSystem(os.toString());
			
			logger.info("sending operating system information to monitor");
			sendMessage(message);
		}
	}
}
