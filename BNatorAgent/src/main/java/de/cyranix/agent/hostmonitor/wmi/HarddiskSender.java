/*
 * Runnable that reports every Win32_LogicalDisk instance from the cimv2 WMI namespace to the
 * monitor. Each run opens a WMI connection, adds caption, volume name, file system, size and free
 * space for each disk to a single HarddiskMessage, and then sends that message once through the
 * inherited sendMessage.
 */
package de.cyranix.agent.hostmonitor.wmi;

import com4j.Com4jObject;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.utils.MessageSender;
import de.cyranix.agent.utils.Wmi;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.hostmonitor.HarddiskMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HarddiskSender extends MessageSender implements Runnable {
	private final Log logger = LogFactory.getLog(HarddiskSender.class);

	public HarddiskSender(MessageClient messageClient) {
		super(messageClient);
	}
	
	@Override
	public void run() {
		ISWbemServices wbemServices = Wmi.createSWbemServices(HostMonitor.NAMESPACE_CIMV2);

		// One message collects all disks of this run, so the monitor gets a full snapshot rather
		// than one message per disk.
		HarddiskMessage message = new HarddiskMessage();
		ISWbemObjectSet wbemObjectSet = Wmi.execQuery(wbemServices, "SELECT * FROM Win32_LogicalDisk");
		for (Com4jObject object : wbemObjectSet) {
			ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);
			String caption = Wmi.getProperty(wbemObject, "Caption");
			String volumeName = Wmi.getProperty(wbemObject, "VolumeName");
			String filesystem = Wmi.getProperty(wbemObject, "FileSystem");
			String sizeStr = Wmi.getProperty(wbemObject, "Size");
			// A missing Size or FreeSpace is recorded as 0. A non-numeric value makes
			// Long.parseLong throw and ends the run before anything is sent.
			long size = 0;
			if (sizeStr != null) {
				size = Long.parseLong(sizeStr);
			}
			String freeSpaceStr = Wmi.getProperty(wbemObject, "FreeSpace");
			long freeSpace = 0;
			if (freeSpaceStr != null) {
				freeSpace = Long.parseLong(freeSpaceStr);
			}
			// Caption, volume name and file system are passed on as returned, without a null
			// check.
			message.addHarddisk(caption, volumeName, filesystem, size, freeSpace);
		}
		
		logger.info("sending harddisk information to monitor");
		sendMessage(message);
	}
}
