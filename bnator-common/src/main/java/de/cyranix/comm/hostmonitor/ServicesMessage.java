/*
 * Collects one record per service into a message. Each addService call wraps its five strings in a
 * ServiceInfo, and getServices hands the records back in the order they were added.
 */
package de.cyranix.comm.hostmonitor;

import de.cyranix.comm.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicesMessage extends Message {

	private static final long serialVersionUID = -4124306657481550084L;

	/**
	 * This is a non-static inner class, so each record holds a hidden reference to its enclosing
	 * ServicesMessage. The private constructor means only code inside ServicesMessage, here
	 * addService, can build one.
	 */
	public class ServiceInfo implements Serializable {

		private static final long serialVersionUID = 4546174385670010717L;

		private String serviceName;
		private String displayName;
		private String startName;
		private String state;
		private String status;

		private ServiceInfo(String serviceName, String displayName,
				String startName, String state, String status) {
			this.serviceName = serviceName;
			this.displayName = displayName;
			this.startName = startName;
			this.state = state;
			this.status = status;
		}

		public String getServiceName() {
			return serviceName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getStartName() {
			return startName;
		}

		public String getState() {
			return state;
		}

		public String getStatus() {
			return status;
		}
	}

	private List<ServiceInfo> services = new ArrayList<ServiceInfo>();

	public void addService(String serviceName, String displayName,
			String startName, String state, String status) {
		// The strings are kept unchecked, so nulls are stored as they are. Adding the same service
		// twice gives two entries.
		services.add(new ServiceInfo(serviceName, displayName, startName,
				state, status));
	}

	/**
	 * The view is read-only but live. It reflects later addService calls, and its mutators throw
	 * UnsupportedOperationException.
	 */
	public List<ServiceInfo> getServices() {
		return Collections.unmodifiableList(services);
	}

}
