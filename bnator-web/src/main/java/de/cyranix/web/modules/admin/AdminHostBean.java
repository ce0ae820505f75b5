/*
 * Describes one host row on the admin hosts page: id, name, IP, health status, reachability,
 * average ping time, SNMP flag and one flag per server role. Hosts sort by name through compareTo.
 * Two image values exist: getStateImage computes a file name from the active and unreachable
 * flags, while statusImage is just a stored string set from outside.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.db.materials.HostType;
import de.cyranix.domainvalues.HostStatus;

public class AdminHostBean implements Comparable<AdminHostBean>
{
	private Long id;

	private String host;

	private String ip;
	
	/**
	 * Starts as GOOD, so a bean whose status is never set reports good health.
	 */
	private HostStatus status = HostStatus.GOOD;
	
	private String statusImage;

	/**
	 * Defaults to false, so a new bean counts as inactive and getStateImage returns cross.png.
	 */
	private boolean active;

	private boolean unreachable;

	private int averagePingTime;

	private boolean snmpStatus = false;

	private boolean besServer = false;

	private boolean besSqlServer = false;

	private boolean otherServer = false;

	private boolean mdsServer = false;

	private boolean router = false;

	private boolean imServer = false;

	private boolean mailServer = false;
	
	private HostType otherHostType;

	/**
	 * Every role flag starts false from its declaration, including mdsServer and mailServer, which
	 * are not listed here.
	 */
	public AdminHostBean()
	{
		besServer = false;
		besSqlServer = false;
		otherServer = false;
		router = false;
		imServer = false;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	public int getAveragePingTime()
	{
		return averagePingTime;
	}

	public void setAveragePingTime( int averagePingTime )
	{
		this.averagePingTime = averagePingTime;
	}

	public boolean isBesServer()
	{
		return besServer;
	}

	public void setBesServer( boolean besServer )
	{
		this.besServer = besServer;
	}

	public boolean isBesSqlServer()
	{
		return besSqlServer;
	}

	public void setBesSqlServer( boolean besSqlServer )
	{
		this.besSqlServer = besSqlServer;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost( String host )
	{
		this.host = host;
	}

	public Long getId()
	{
		return id;
	}

	public void setId( Long id )
	{
		this.id = id;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp( String ip )
	{
		this.ip = ip;
	}

	public boolean isMailServer()
	{
		return mailServer;
	}

	public boolean isOtherServer()
	{
		return otherServer;
	}

	public void setOtherServer( boolean otherServer )
	{
		this.otherServer = otherServer;
	}

	public boolean isSnmpStatus()
	{
		return snmpStatus;
	}

	public void setSnmpStatus( boolean snmpStatus )
	{
		this.snmpStatus = snmpStatus;
	}

	public boolean isUnreachable()
	{
		return unreachable;
	}

	public void setUnreachable( boolean unreachable )
	{
		this.unreachable = unreachable;
	}

	/**
	 * Later checks override earlier ones, so inactive wins over unreachable. Example: active false
	 * and unreachable true gives cross.png; active true and unreachable true gives red.png; active
	 * true and unreachable false gives green.png.
	 */
	public String getStateImage()
	{
		String result = "green.png";
		if( unreachable )
			result = "red.png";
		if( !active )
			result = "cross.png";
		return result;
	}

	/**
	 * Orders by host name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
	 * "alpha"; a null host on either bean throws NullPointerException.
	 */
	@Override
	public int compareTo( AdminHostBean object )
	{
		return getHost().compareTo( object.getHost() );
	}

	public HostType getOtherHostType()
	{
		return otherHostType;
	}

	public void setOtherHostType( HostType otherHostType )
	{
		this.otherHostType = otherHostType;
	}

	public boolean isMdsServer()
	{
		return mdsServer;
	}

	public void setMdsServer( boolean mdsServer )
	{
		this.mdsServer = mdsServer;
	}

	public boolean isImServer()
	{
		return imServer;
	}

	public void setImServer( boolean imServer )
	{
		this.imServer = imServer;
	}

	public boolean isRouter()
	{
		return router;
	}

	public void setRouter( boolean router )
	{
		this.router = router;
	}

	public HostStatus getStatus()
	{
		return status;
	}

	public void setStatus( HostStatus status )
	{
		this.status = status;
	}

	public String getStatusImage()
	{
		return statusImage;
	}

	public void setStatusImage( String statusImage )
	{
		this.statusImage = statusImage;
	}

	public void setMailServer( boolean mailServer )
	{
		this.mailServer = mailServer;
	}
}
