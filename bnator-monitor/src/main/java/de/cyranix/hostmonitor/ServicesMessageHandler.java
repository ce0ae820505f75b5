/*
 * Turns the service list a host reports into that host's stored Service records. receiveMessage
 * first builds ServiceFilter objects for each product the registry links to the host (BES, SQL
 * Server, Exchange, Domino, and licensed add-ons). It then tests every reported service against
 * every filter and collects the matches into a set. That set is synced into host.getServices(),
 * where services flagged as needed are marked "Missing" instead of being dropped, and a
 * ServiceStatusCheck runs last. A product lookup that throws is logged and adds no filters, so the
 * rest of the message is still processed.
 */
package de.cyranix.hostmonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.hostmonitor.ServicesMessage;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.module.Module;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.domino.DominoServerServiceException;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroServerServiceException;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.iqsuite.IQSuiteServiceException;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.lcs.LCSServerServiceException;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.services.paperiq.PaperIQServiceException;
import de.cyranix.utils.CollectionUpdater;
import de.drarivel.bnator.materials.host.Service;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ServicesMessageHandler extends
		HostModuleMessageHandler<ServicesMessage> {
	private final Log logger = LogFactory.getLog(ServicesMessageHandler.class);

	public ServicesMessageHandler(Module module, ServiceRegistry registry) {
		super(module, registry);
	}

	/**
	 * Matcher for one product's services. addService decides from the reported display name (dn)
	 * and service name (sn) whether the service is kept. getDisplayName rewrites the dn that is
	 * stored. getExtraInfo is a hook for reading more fields.
	 */
	private abstract class ServiceFilter {
		public abstract boolean addService(String dn, String sn);

		public String getDisplayName(String dn) {
			return dn;
		}

		/**
		 * Called for every reported service on every filter, even when addService returned false,
		 * so an override must check the service itself before acting.
		 */
		public void getExtraInfo(
				ServicesMessage.ServiceInfo serviceInfo) {
			// do nothing by default
		}
	}

	/**
	 * The filters are built once before the loop, so each registry lookup runs once per message
	 * rather than once per reported service. Always returns null.
	 */
	@Override
	protected Response receiveMessage(final HostDBBean host,
			ServicesMessage message) {
		logger.info("getting services information for host " + host.getHost());

		// create a filter list
		List<ServiceFilter> serviceFilters = new LinkedList<ServiceFilter>();

		// add blackberry services
		serviceFilters.addAll(getBESServiceFilters(host));
		// add mssql services
		serviceFilters.addAll(getMSSQLServiceFilters(host));
		// add exchange services
		serviceFilters.addAll(getExchangeServiceFilters(host));
		// add domino
		serviceFilters.addAll(getDominoServiceFilters(host));
		// add Idokorro services
		if (LicenseAndUpdateService.getInstance().isAddonAllowed(
				LicenseAndUpdateService.BNatorAddon.ROVEMOBILEADMIN))
			serviceFilters.addAll(getIdokorroServiceFilters(host));
		// add LiveCommunicationsServer
		if (LicenseAndUpdateService.getInstance().isAddonAllowed(
				LicenseAndUpdateService.BNatorAddon.LCS))
			serviceFilters.addAll(getLCSServiceFilters(host));
		// add PaperIQ services
		if (LicenseAndUpdateService.getInstance().isAddonAllowed(
				LicenseAndUpdateService.BNatorAddon.PAPERIQ))
			serviceFilters.addAll(getPaperIQServiceFilters(host));
		// add iQ.Suite services
		if (LicenseAndUpdateService.getInstance().isAddonAllowed(
				LicenseAndUpdateService.BNatorAddon.IQSUITE))
			serviceFilters.addAll(getIQSuiteServiceFilters(host));

		// Filter order matters for duplicates: a service matched by two filters (SNMP matches both
		// the BES and the Domino filter) is added only once, so the earlier filter's display name
		// is kept.
		Set<Service> hostServices = new HashSet<Service>();
		// process service info
		for (ServicesMessage.ServiceInfo serviceInfo : message
				.getServices()) {
			String dn = serviceInfo.getDisplayName();
			String sn = serviceInfo.getServiceName();
			for (ServiceFilter filter : serviceFilters) {
				if (filter.addService(dn, sn)) {
					// The Id combines the host and sn, so sn, not the display name, identifies a
					// stored service.
					Service service = new Service(new Service.Id(host,
							sn));
					service.setServiceDN(filter.getDisplayName(dn));
					service.setState(serviceInfo.getState());
					service.setStatus(serviceInfo.getStatus());

					// Set.add would ignore a duplicate anyway; the check also keeps the debug line
					// from being logged twice.
					if (!hostServices.contains(service)) {
						hostServices.add(service);
						logger.debug("found service " + dn + " on host "
								+ host.getHost());
					}
				}

				// Runs outside the match test, once per filter for each reported service.
				filter.getExtraInfo(serviceInfo);
			}

		}

		// The anonymous updater pairs stored items with reported Service objects by Service.Id and
		// copies dn, state and status from the report onto the stored item.
		new CollectionUpdater<Service, Service, Service.Id>() {
			@Override
			protected Service.Id getNaturalIdFromInfo(Service info) {
				return info.getId();
			}

			@Override
			protected Service.Id getNaturalIdFromItem(Service item) {
				return item.getId();
			}

			@Override
			protected Service newItem(Service.Id nid) {
				Service service = new Service(nid);
				// Services created here start as needed, which is what lets allowRemove keep them
				// later once they stop being reported.
				service.setNeeded(true);
				return service;
			}

			@Override
			protected void updateItem(Service item, Service info) {
				item.setServiceDN(info.getServiceDN());
				item.setState(info.getState());
				item.setStatus(info.getStatus());
			}

			@Override
			protected boolean allowRemove(Service item) {
				// A needed service that is no longer reported stays in the collection with state
				// "Missing" and an empty status; any other unreported service may be removed.
				if (item.isNeeded()) {
					item.setState("Missing");
					item.setStatus("");

					return false;
				}
				return true;
			}

		}.sync(host.getServices(), hostServices);

		// run status check
		runHostCheck(host, new ServiceStatusCheck());

		return null;
	}

	/**
	 * A host with at least one PaperIQ server gets three filters: sn prefix "PaperIQ.Services.",
	 * plus exact sn "IISADMIN" and "MSMQ".
	 */
	private Collection<ServiceFilter> getPaperIQServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();

		try {
			PaperIQServerService paperIQService = getServiceRegistry()
					.getService(PaperIQServerService.class);

			List<PaperIQServer> servers = paperIQService.getServers(host);
			// An empty server list adds no filters, so no PaperIQ services are collected for this
			// host.
			if (servers.size() > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						return sn.startsWith("PaperIQ.Services.");
					}
				});
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						return sn.equals("IISADMIN");
					}
				});
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						return sn.equals("MSMQ");
					}
				});
			}
		} catch (PaperIQServiceException e) {
			// The exception is only logged; the empty filter list lets the rest of the message
			// proceed.
			logger.error("could not get PaperIQ servers for host " + host.getHost(), e);

		}
		return filters;
	}

	private Collection<ServiceFilter> getIQSuiteServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();

		try {
			IQSuiteServerService iqSuiteService = getServiceRegistry()
					.getService(IQSuiteServerService.class);

			List<IQSuiteServer> servers = iqSuiteService.getServers(host);
			if (servers.size() > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						// The prefix test is case-sensitive, so an sn such as "IQSuite..." does
						// not match.
						return sn.startsWith("iqsuite");
					}
				});
			}
		} catch (IQSuiteServiceException e) {
			logger.error("could not get iQ.Suite servers for host " + host.getHost(), e);

		}
		return filters;
	}

	private List<ServiceFilter> getDominoServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			DominoServerService dominoServerService = getServiceRegistry()
					.getService(DominoServerService.class);

			List<DominoServer> dominoServer = dominoServerService
					.getServers(host);
			if (dominoServer.size() > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						// Matches an sn starting with "Lotus" or exactly equal to "LNSNMP" or
						// "SNMP"; the SNMP entry overlaps with the BES filter, which runs earlier.
						return sn.startsWith("Lotus") || sn.equals("LNSNMP")
								|| sn.equals("SNMP");
					}
				});
			}

		} catch (DominoServerServiceException e) {
			logger.error("could not get Domino servers for host " + host.getHost(), e);

		}
		return filters;
	}

	private List<ServiceFilter> getIdokorroServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			IdokorroServerService idokorroServerService = getServiceRegistry()
					.getService(IdokorroServerService.class);

			List<IdokorroServer> servers = idokorroServerService
					.getServers(host);
			if (servers.size() > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						return sn.startsWith("MobileAdmin");
					}
				});
			}

		} catch (IdokorroServerServiceException e) {
			logger.error("could not get Idokorro servers for host " + host.getHost(), e);

		}
		return filters;
	}

	private List<ServiceFilter> getLCSServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			LCSServerService lcsServerService = getServiceRegistry()
					.getService(LCSServerService.class);

			List<LCSServer> servers = lcsServerService.getServers(host);
			if (servers.size() > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						// Unlike the other filters, this one matches on the display name rather
						// than on sn.
						return dn.startsWith("Live Communications Server");
					}
				});
			}

		} catch (LCSServerServiceException e) {
			logger.error("could not get LCS servers for host " + host.getHost(), e);

		}
		return filters;
	}

	private List<ServiceFilter> getExchangeServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			final MailServerService mailService = getServiceRegistry()
					.getService(MailServerService.class);

			// Both a null result and an ItemNotFoundException mean that no Exchange filter is
			// added; only MailServerServiceException is logged.
			ExchangeServer exchangeServer = mailService
					.getExchangeServerByHostId(host.getId());
			if (exchangeServer != null) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						return dn.startsWith("Microsoft Exchange");
					}

					@Override
					public String getDisplayName(String dn) {
						// For example, "Microsoft Exchange Information Store" is stored as "MS EX
						// Information Store"; replaceAll treats the first argument as a regex, and
						// this one has no special characters.
						return dn.replaceAll("Microsoft Exchange", "MS EX");
					}
				});
			}

		} catch (MailServerServiceException e) {
			logger.error("could not get Exchange server for host " + host.getHost(), e);

		} catch (ItemNotFoundException e) {
			// no exchange server for this host
		}
		return filters;
	}

	private List<ServiceFilter> getBESServiceFilters(final HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			BESService besService = getServiceRegistry().getService(
					BESService.class);

			BESServerDBBean besServer = besService.getBESServerByHostId(host
					.getId());
			if (besServer != null) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						// Matches an sn with the prefix "BlackBerry", "BB" or "BES", or exactly
						// "SNMP".
						return sn.startsWith("BlackBerry")
								|| sn.startsWith("BB") || sn.startsWith("BES")
								|| sn.equals("SNMP");
					}

					@Override
					public String getDisplayName(String dn) {
						// For example, "BlackBerry Dispatcher" is stored as "BB Dispatcher".
						return dn.replaceAll("BlackBerry", "BB");
					}

					@Override
					public void getExtraInfo(
							ServicesMessage.ServiceInfo serviceInfo) {
						String sn = serviceInfo.getServiceName();

						// Only the service named "BlackBerry Dispatcher" is inspected. Its start
						// name is copied onto the host's BES server record as the BES account.
						if ("BlackBerry Dispatcher".equals(sn)) {
							logger.debug("checking SystemAccount for "
									+ host.getHost());
							String startName = serviceInfo.getStartName();

							// A null or empty start name leaves the stored BES account unchanged.
							if (startName != null && startName.length() > 0) {
								// The BES server is looked up again and saved for each qualifying
								// service. An ItemNotFoundException here is silently ignored,
								// while a BESServiceException is only logged.
								BESService besService = getServiceRegistry()
										.getService(BESService.class);
								try {
									BESServerDBBean serverBean = besService
											.getBESServerByHostId(host.getId());
									serverBean.setBesAccount(startName);
									besService.updateBESServer(serverBean);

								} catch (BESServiceException e) {
									logger.error("could not store BES account for host " + host.getHost(), e);

								} catch (ItemNotFoundException e) {

								}
							}
						}
					}
				});
			}
		} catch (BESServiceException e) {
			// On a lookup error the list stays empty, so no BlackBerry services are collected; a
			// missing BES server (ItemNotFoundException or null) is treated the same way, without
			// logging.
			logger.error("could not get BES server for host " + host.getHost(), e);

		} catch (ItemNotFoundException e) {
			// no BES
		}
		return filters;

	}

	private List<ServiceFilter> getMSSQLServiceFilters(HostDBBean host) {
		List<ServiceFilter> filters = new LinkedList<ServiceFilter>();
		try {
			BESService besService = getServiceRegistry().getService(
					BESService.class);

			// Any BES SQL server recorded for the host, even one, enables the SQL filter; an empty
			// array adds none.
			BESSqlServerDBBean[] sqlServers = besService
					.getBESSqlServersByHostId(host.getId());
			if (sqlServers.length > 0) {
				filters.add(new ServiceFilter() {
					@Override
					public boolean addService(String dn, String sn) {
						// Matches an sn starting with "MSSQL" or "SQLSERVER".
						return sn.startsWith("MSSQL")
								|| sn.startsWith("SQLSERVER");
					}

					@Override
					public String getDisplayName(String dn) {
						// Only names longer than 45 characters are cut, and they are cut to 40. A
						// 50-character name keeps its first 40 characters, while a 43-character
						// name is stored whole.
						return dn.length() > 45 ? dn.substring(0, 40) : dn;
					}
				});
			}

		} catch (BESServiceException e) {
			logger.error("could not get SQL servers for host " + host.getHost(), e);

		}
		return filters;
	}
}
