/*
 * Runs as a periodic module that pings every host marked for ICMP monitoring and records the
 * outcome. Each cycle reads the ping threshold, then for each host id loads the host in one
 * persistence wrapper, resolves its address by name unless the IP is fixed, pings it, and writes
 * the result back in a second wrapper. Writing back may move the host to a new IP or merge it into
 * a host that already has that IP, sets its reachable flag, opens or closes downtimes, raises or
 * clears notifications and stores a stats row. The downtimeBeans map carries open downtimes across
 * cycles.
 */
package de.cyranix.network;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.utils.ToolBoxService;
import de.cyranix.utils.Utils;
import de.drarivel.bnator.materials.host.HostStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetworkMonitor extends PeriodicModule
{

	private final Log						logger	= LogFactory.getLog(NetworkMonitor.class);


	private final ServiceRegistry			serviceRegistry;

	private final Ping						ping;

	/**
	 * Open downtimes keyed by host id; an entry is added when a ping fails and none is present,
	 * and removed on a later successful ping, with the same bean passed to finishDowntime.
	 */
	private HashMap<Long, DowntimeBean>		downtimeBeans;

	/**
	 * Reloaded from configuration at the start of each cycle, before any host is pinged; zero or
	 * below turns the max-ping check off.
	 */
	private int								pingThreshold;

	public NetworkMonitor( ModuleConfig moduleConfig, final int monitorId, ServiceRegistry serviceRegistry)
			throws HostServiceException
	{
		super(moduleConfig, serviceRegistry);

		this.serviceRegistry = serviceRegistry;

		this.ping = new RocksawPing(monitorId);

		this.downtimeBeans = new HashMap<Long, DowntimeBean>();

		HostService hostService = serviceRegistry.getService(HostService.class);
		// Downtimes still open in the database are loaded so that a host already down when this
		// module is created has that downtime closed on its next successful ping.
		DowntimeBean[] downtimes = hostService.getUnfinishedDowntimes();
		for (int i = 0; i < downtimes.length; i++)
		{
			DowntimeBean bean = downtimes[i];
			this.downtimeBeans.put(bean.getHostId(), bean);
		}
	}

	@Override
	protected void doPeriodicWork() throws Exception
	{
		ConfigService configService = this.serviceRegistry.getService(ConfigService.class);
		HostService hostService = this.serviceRegistry.getService(HostService.class);

		this.pingThreshold = configService.getIntegerValue(ConfigService.ConfigKey.PING_THRESHOLD);

		List<Long> hostIds = hostService.getIcmpMonitoringHostIds();

		// One progress step per host id; doneStep follows every ping call, including hosts that
		// ping skips.
		getProgress().addTask(hostIds.size());

		for ( long hostId : hostIds )
		{
			ping(hostId);
			getProgress().doneStep();
		}
	}
	/**
	 * Copy of the host fields the ping needs, filled inside the first wrapper so the rest of the
	 * cycle uses these values rather than the HostDBBean.
	 */
	private class HostInfo
	{
		@SuppressWarnings("unused")
		private long hostId;

		@SuppressWarnings("unused")
		private String hostname;

		@SuppressWarnings("unused")
		private String ip;

		@SuppressWarnings("unused")
		private boolean fixedIP;
	}

	/**
	 * A null from the wrapper means the host was deleted after the id list was read or has a
	 * maintenance end, and the host gets no ping and no stats row.
	 */
	private void ping( final long hostId  )
			throws HostServiceException, IOException
	{
		final HostService hostService = this.serviceRegistry.getService(HostService.class);

		PersistenceWrapper<HostInfo> pw = new PersistenceWrapper<HostInfo>()
		{
			@Override
			protected HostInfo doWork()
			{
				HostDBBean host;
				try
				{
					host = hostService.getHost(hostId);
				}
				catch (ItemNotFoundException e)
				{
					// host was deleted while we were getting the hostlist
					return null;
				}

				if ( hostService.getMaintenanceEnd(host, 60000L) != null)
				{
					logger.info("skipping host " + host + " due to maintenance");
					return null;
				}

				HostInfo hostinfo = new HostInfo();
				hostinfo.hostId = (long)host.getId();
				hostinfo.hostname = host.getHost();
				hostinfo.ip = host.getIp();
				hostinfo.fixedIP = host.isFixIP();
				logger.info("processing host " + host);

				return hostinfo;
			}
		};

		HostInfo hostinfo = pw.work(this.serviceRegistry);

		if ( hostinfo == null )
			return;

		// resolve ip from hostname unless it is fixed
		if ( !hostinfo.fixedIP )
			this.updateHostIP(hostinfo);

		// don't ping if no ip was provided
		if (StringUtils.isEmpty(hostinfo.ip) )
			return;

		// RocksawPing yields the average round trip in milliseconds, or -1 when no reply arrived;
		// updateHost treats any negative value as unreachable.
		int pingTime = this.ping.ping(hostinfo.ip);

		this.updateHost(hostinfo, pingTime);
	}

	/**
	 * If the name can't be resolved the stored ip is kept, so the host is still pinged at its last
	 * known address.
	 */
	private void updateHostIP( HostInfo hostinfo )
	{
		// use host to get ip
		try
		{
			InetAddress inetaddr = InetAddress.getByName(hostinfo.hostname);
			String hostaddr = inetaddr.getHostAddress();
			if ( !Utils.nullSafeEquals(hostaddr, hostinfo.ip))
			{
				hostinfo.ip = hostaddr;
			}
		}
		catch ( UnknownHostException e)
		{
			// ignore if host name cannot be resolved
		}
	}

	private void updateHost( final HostInfo hostinfo, final int pingTime )
	{
		final HostService hostService = this.serviceRegistry.getService(HostService.class);
		PersistenceWrapper<Void> pw = new PersistenceWrapper<Void>()
		{
			@Override
			protected Void doWork()
			{
				HostDBBean host;
				try
				{
					host = hostService.getHost(hostinfo.hostId);
				}
				catch (ItemNotFoundException e)
				{
					// host was deleted while we were getting the hostlist
					return null;
				}
	
	
				// Only a resolved ip that differs from the stored one changes anything, and the
				// fixed flag is read again from the reloaded host.
				if ( !StringUtils.isEmpty(hostinfo.ip) && !host.isFixIP() && !Utils.nullSafeEquals(hostinfo.ip, host.getIp()))
				{
					logger.debug("getting all hosts for ip " + hostinfo.ip);
					HostDBBean[] otherHosts = hostService.getHostByIp(hostinfo.ip);
					// If another host already holds the new ip, this host's id is replaced by that
					// host's id and the method returns, so no ping time, downtime or stats row is
					// written this cycle; e.g. host A stored with address X resolves to Y, host B
					// holds Y, so A is merged into B.
					if (otherHosts.length > 0 )
					{
						// we already have a host with this ip, merge
						HostDBBean bean = otherHosts[0];
						logger.debug("merging host " + host.getHost() + " with host that has " + hostinfo.ip);
						ToolBoxService.getInstance().replaceHostIdOnAllServers((long)host.getId(), (long)bean.getId());
						return null;
					}

					host.setIp(hostinfo.ip);
					logger.debug("updated ip for host " + host.getHost() + "(" + hostinfo.ip +")");
				}
	
				host.setAveragePingTime(pingTime);
				logger.debug("Set average ping time to " + pingTime + " for host with id " + host.getId());
	
				// Taken once before the branches, so the stats row gets this time whichever branch
				// runs.
				Calendar now = Calendar.getInstance();
	
				// A negative time marks a failed ping; the offline notification is added on every
				// failed cycle, not only when the downtime starts.
				if ( pingTime < 0 )
				{
					host.setUnreachable(true);
	
					// start a downtime unless one is already open
					if( !downtimeBeans.containsKey(host.getId()) )
					{
						DowntimeBean downtimeBean = new DowntimeBean();
						downtimeBean.setStart(new GregorianCalendar());
						downtimeBean.setHostId((long)host.getId());
	
						hostService.addDowntime(downtimeBean);
						downtimeBeans.put(host.getId(), downtimeBean);
					}
	
					Notificator.getInstance().addOfflineNotification((long)host.getId(), host.getHost());
				}
				else
				{
					host.setUnreachable(false);
	
					// Recovery from an open downtime stamps its end, drops it from the map before
					// finishDowntime, and clears both offline and max-ping notifications.
					if( downtimeBeans.containsKey(host.getId()))
					{
						DowntimeBean downtimeBean = downtimeBeans.get(host.getId());
						downtimeBean.setEnd(new GregorianCalendar());
						downtimeBeans.remove(host.getId());
	
						hostService.finishDowntime(downtimeBean);
	
						logger.debug("added downtime to DB for host with id " + host.getId());

						// remove warnings
						Notificator.getInstance().clearOfflineNotification((long)host.getId(), host.getHost());
						Notificator.getInstance().clearMaxPingNotification((long)host.getId(), host.getHost(), pingTime, pingThreshold);
					}
					
					// Example: threshold 200 and ping 250 adds a max-ping notification; threshold
					// 0 never does.
					if ( pingThreshold > 0 && pingTime > pingThreshold)
					{
						Notificator.getInstance().addMaxPingNotification((long) host.getId(), host.getHost(), pingTime, pingThreshold);
					}
				}
	
				// Written for every host reaching this point, failed pings included with their -1
				// time.
				HostStats hostStats = new HostStats();
				hostStats.setAveragePingTime(pingTime);
				hostStats.setInsertTime(now);
				hostStats.setHostId((long)host.getId());
				hostService.addHostStats(hostStats);
				return null;
			}
			
		};
		
		pw.work(this.serviceRegistry);
	}

	public ModuleType getType()
	{
		return ModuleType.NETWORKMONITOR;
	}

	public String getDescription()
	{
		return "Network monitoring";
	}

}
