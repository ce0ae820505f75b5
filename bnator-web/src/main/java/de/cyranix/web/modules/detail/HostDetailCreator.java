/*
 * Builds the HostDetailBean that the detail servlets share for one host. create() takes
 * HostService and PerformanceService from the registry and copies the host record and name into
 * the bean. It passes the agent, ping and SNMP status through StatusService.getHostStatusImage
 * into the three picture fields, then adds total downtime and a performance-parameter flag.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.cyranix.web.services.StatusService;

public class HostDetailCreator {

	private final ServiceRegistry serviceRegistry;
	private HostDBBean hostBean;

	public HostDetailCreator(ServiceRegistry serviceRegistry, HostDBBean hostBean) {
		this.serviceRegistry = serviceRegistry;
		this.hostBean = hostBean;
	}

	/**
	 * Services are looked up on every call, so the creator keeps only the registry. If any service
	 * call throws one of the three checked exceptions, it propagates and no partial bean is
	 * returned.
	 */
	public HostDetailBean create() throws ConfigServiceException, PerformanceServiceException, HostServiceException {
		HostService hostService = serviceRegistry.getService(HostService.class);
		PerformanceService performanceService = serviceRegistry.getService(PerformanceService.class);
		HostDetailBean hostDetailBean = new HostDetailBean();
		hostDetailBean.setHostDBBean(hostBean);
		hostDetailBean.setHostName(hostBean.getHost());
		// The three status checks receive the whole host record.
		hostDetailBean.setAgentContactStatePic(StatusService.getHostStatusImage(hostService.getAgentStatus(hostBean)));
		hostDetailBean.setPingStatePic(StatusService.getHostStatusImage(hostService.getPingStatus(hostBean)));
		hostDetailBean.setSnmpStatusPic(StatusService.getHostStatusImage(hostService.getSnmpStatus(hostBean)));
		// Downtime and the performance lookup go by the host's numeric id instead of the record.
		hostDetailBean.setTotalDowntime(hostService.getTotalDownTimeInMS(hostBean.getId()));
		hostDetailBean.setHasPerformanceParameter(performanceService.hasPerformanceParameters(hostBean.getId()));
		return hostDetailBean;
	}

}
