/*
 * Models a service on a host, keyed by a nested Id made of the host id and the serviceSN string.
 * Instances are built from an Id. getHostId and getServiceSN read back from that key instead of
 * from their own fields, while the host reference and the status values are plain mutable
 * properties. The nested Id compares and hashes on the same two parts, so equal keys always
 * produce equal hash codes.
 */
package de.drarivel.bnator.materials.host;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.HostDBBean;

import java.io.Serializable;

public class Service extends Persistable<Service.Id>
{
	private HostDBBean host;
	
	private String serviceDN;
	private String status;	
	private String state;
	private String statusPic;
	private boolean needed;
	
	public static class Id implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private long hostId;
		private String serviceSN;
		
		protected Id()
		{
		}
		/**
		 * The host id is a primitive, so any long, including zero, is accepted. Only serviceSN is
		 * checked, and only when assertions are enabled.
		 */
		public Id(long hostId, String serviceSN)
		{
			assert serviceSN != null;
			
			this.hostId = hostId;
			this.serviceSN = serviceSN;
		}
		
		public Id(HostDBBean host, String serviceSN)
		{
			// Unboxes the host's id through longValue, so a host whose id is null throws a
			// NullPointerException before the delegated constructor runs.
			this(host.getId().longValue(), serviceSN);
		}

		public long getHostId()
		{
			return hostId;
		}

		public String getServiceSN()
		{
			return serviceSN;
		}

		protected void setHostId(long host)
		{
			this.hostId = host;
		}

		protected void setServiceSN(String serviceSN)
		{
			this.serviceSN = serviceSN;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof Id))
				return false;
			Id other = (Id) obj;
			
			// Compares the primitive host id before the string. This uses the same two fields as
			// hashCode, which keeps the equals and hashCode contract intact.
			if (getHostId() != other.getHostId())
				return false;
			if (getServiceSN() == null)
			{
				if (other.getServiceSN() != null)
					return false;
			}
			else if (!getServiceSN().equals(other.getServiceSN()))
				return false;
			
			return true;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			
			result = prime * result
					+ (int) (getHostId() ^ (getHostId() >>> 32));
			result = prime * result
					+ ((getServiceSN() == null) ? 0 : getServiceSN().hashCode());
			return result;
		}
	}
	
	protected Service()
	{
		// needed for Hibernate reflection
	}
	public Service(Id id)
	{
		super(id);
	}

	public HostDBBean getHost()
	{
		return host;
	}

	public void setHost(HostDBBean host)
	{
		this.host = host;
	}
	
	/**
	 * Autoboxes the key's primitive host id into a Long.
	 */
	public Long getHostId()
	{
		return getId().getHostId();
	}

	public String getState()
	{
		return this.state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatusPic()
	{
		return statusPic;
	}

	public void setStatusPic(String statusPic)
	{
		this.statusPic = statusPic;
	}

	public boolean isNeeded()
	{
		return needed;
	}

	public void setNeeded(boolean needed)
	{
		this.needed = needed;
	}

	public String getServiceDN()
	{
		return serviceDN;
	}

	public void setServiceDN(String serviceDN)
	{
		this.serviceDN = serviceDN;
	}

	public String getServiceSN()
	{
		return getId().getServiceSN();
	}
}
