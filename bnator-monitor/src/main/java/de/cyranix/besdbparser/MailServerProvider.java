/*
 * Resolves a BES server DN plus mail store type to a MailServer, acting as the loader behind a
 * Cache keyed by Key. A direct lookup by DN is tried first. If that fails, a hostname is derived
 * from the DN, the host is looked up or created, and a DN-less server of that host with a matching
 * store type is adopted. Otherwise a new server of the right kind is created. Adopted and created
 * servers are saved with the DN set, so later lookups find them directly.
 */
package de.cyranix.besdbparser;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.Cache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MailServerProvider implements Cache.Provider<MailServerProvider.Key, MailServer> {

	/**
	 * Two keys are equal only when both the DN (null-aware) and the store type match; hashCode
	 * mixes the same two fields, so equal keys hash alike.
	 */
	static class Key {
		private String serverDN;

		private int mailStoreType;

		Key(String serverDN, int mailStoreType) {
			this.serverDN = serverDN;
			this.mailStoreType = mailStoreType;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + mailStoreType;
			result = prime * result + ((serverDN == null) ? 0 : serverDN.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Key other = (Key) obj;
			if (mailStoreType != other.mailStoreType)
				return false;
			if (serverDN == null) {
				if (other.serverDN != null)
					return false;
			} else if (!serverDN.equals(other.serverDN))
				return false;
			return true;
		}

	}

	private final Log logger;

	private final HostService hostService;

	private final MailServerService mailServerService;

	private final DominoServerService dominoServerService;

	MailServerProvider(ServiceRegistry serviceRegistry) {
		logger = LogFactory.getLog(MailServerProvider.class);
		hostService = serviceRegistry.getService(HostService.class);
		mailServerService = serviceRegistry.getService(MailServerService.class);
		dominoServerService = serviceRegistry.getService(DominoServerService.class);
	}

	public MailServer get(Key key) {
		// TODO this method is way to long
		String serverDN = key.serverDN;
		int mailStoreType = key.mailStoreType;
		logger.trace("getting mailserver for serverDN '" + serverDN + "', mailStoreType " + mailStoreType);
		MailServer result = null;
		try {
			result = mailServerService.getMailServerByServerDN(key.serverDN);
		} catch (ItemNotFoundException notFound) {
			String hostname = null;
			if (mailStoreType == BESMailStoreType.TYPE_EXCHANGE) {
				// Exchange
				String temp = null;
				// 15 is the length of "/cn=Servers/cn=". If the marker is missing, no hostname is
				// taken from the DN.
				int markerIndex = serverDN.indexOf("/cn=Servers/cn=");
				// Example: a DN ending in '/cn=Servers/cn=MAIL01/cn=Store' gives temp
				// 'MAIL01/cn=Store' and hostname 'MAIL01'; with no further slash, the whole
				// remainder is the hostname.
				if (markerIndex > -1) {
					temp = key.serverDN.substring(markerIndex + 15);
				}
				if (temp != null && temp.indexOf("/") > -1) {
					hostname = temp.substring(0, temp.indexOf("/"));
				} else {
					hostname = temp;
				}
			} else if (mailStoreType == BESMailStoreType.TYPE_DOMINO && serverDN.startsWith("CN=")) {
				// Domino
				String temp = serverDN.substring(3);
				// Keeps the text after 'CN=' up to the first slash, so 'CN=mail1/O=Org' gives
				// 'mail1'. A Domino DN without that prefix leaves hostname null, as other store
				// types do.
				if (temp.contains("/")) {
					temp = temp.substring(0, temp.indexOf("/"));
				}
				hostname = temp;
			}
			HostDBBean host = null;
			if (hostname != null) {
				try {
					host = hostService.getHost(hostname);
					List<MailServer> mailServers = mailServerService.getMailServersByHostId(host.getId());
					for (MailServer m : mailServers) {
						// TODO swap over the Visitor and mailStoreType stuff somewhere down...
						if (m.getServerDN() != null) {
							// Servers that already carry a DN are left alone; only DN-less ones
							// can be adopted.
							continue;
						}
						// The visitor checks whether the concrete server class fits the store
						// type; a plain MailServer never does.
						boolean typeMatch = m.accept(new MailServerVisitor<Boolean>() {

							public Boolean visit(MailServer mailServer) {
								return false;
							}

							public Boolean visit(ExchangeServer mailServer) {
								return mailStoreType == BESMailStoreType.TYPE_EXCHANGE;
							}

							public Boolean visit(DominoMailServer mailServer) {
								return mailStoreType == BESMailStoreType.TYPE_DOMINO;
							}

							public Boolean visit(GroupWiseServer mailServer) {
								return mailStoreType == BESMailStoreType.TYPE_GROUPWISE;
							}

						});
						if (!typeMatch) {
							continue;
						}
						// The first match wins; it gets this DN and is saved.
						result = m;
						logger.info("updating mailserver " + result.getId() + " to serverDN " + serverDN
								+ " for BES users");
						result.setServerDN(serverDN);
						mailServerService.updateMailServer(result);
						break;
					}
				} catch (ItemNotFoundException e) {
					// A missing host is created with neutral monitoring defaults and result stays
					// null, so a fresh server is built for it below.
					logger.info("creating new host for mailserver (" + hostname + ")");
					host = new HostDBBean();
					host.setHost(hostname);
					host.setActive(true);
					host.setUnreachable(false);
					host.setAveragePingTime(0);
					host.setIp(null);
					host.setSnmpCommunity(null);
					host.setSnmpStatus(false);
					hostService.addHost(host);
				}
			}
			// Also reached when no hostname could be derived; the new server then has a null host.
			if (result == null) {
				logger.info("creating new mailserver for serverDN " + serverDN);
				switch (mailStoreType) {
				case BESMailStoreType.TYPE_EXCHANGE:
					result = new ExchangeServer();
					break;
				case BESMailStoreType.TYPE_DOMINO:
					DominoMailServer dominoMailServer = new DominoMailServer();
					// A Domino server is linked to a DominoServer record only when a host is
					// known.
					if (host != null) {
						DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(host);
						dominoMailServer.setDominoServer(dominoServer);
					}
					result = dominoMailServer;
					//TODO: Lotus Mobile Connect?
					break;
				case BESMailStoreType.TYPE_GROUPWISE:
					result = new GroupWiseServer();
					//TODO: Novell GroupWise?
					break;
				// An unregistered DN with any other store type yields null and persists nothing.
				default:
					return null;
				}
				result.setServerDN(serverDN);
				result.setHost(host);
				mailServerService.addMailServer(result);
			}
		}
		return result;
	}
}
