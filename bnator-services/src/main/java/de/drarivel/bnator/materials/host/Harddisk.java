/*
 * Models a disk volume of a host, keyed by a nested Id built from the host's id and a caption. Id
 * bases equality and hashing on exactly those two parts, so two Ids with the same host id and
 * caption count as the same key. The outer class reads its caption back from that Id rather than
 * keeping a field of its own. Size, free space, threshold and the monitoring flag are plain
 * mutable values, and the host reference is set separately.
 */
package de.drarivel.bnator.materials.host;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.HostDBBean;

import java.io.Serializable;

public class Harddisk extends Persistable<Harddisk.Id>
{
	private HostDBBean host;
	private String volumeName;
	private String filesystem;
	private long mySize;
	private long freeSpace;
	private long threshold;
	private boolean monitored;
		
	/**
	 * Composite key whose protected no-argument constructor and setters let code in the package or
	 * in subclasses fill it in field by field.
	 */
	public static class Id implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private long hostId;
		private String caption;
		
		protected Id()
		{
			
		}
		
		public Id(HostDBBean host, String caption)
		{
			// These checks run only when assertions are enabled. Without them, a null host fails
			// at the getId call and a null caption is stored.
			assert host != null;
			assert caption != null;
			
			hostId = host.getId();
			this.caption = caption;
		}

		public long getHostId()
		{
			return hostId;
		}

		public String getCaption()
		{
			return caption;
		}

		protected void setHostId(long hostId)
		{
			this.hostId = hostId;
		}

		protected void setCaption(String caption)
		{
			this.caption = caption;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((getCaption() == null) ? 0 : getCaption().hashCode());
			// Folds the 64-bit host id into an int by xoring its two halves; for example,
			// 0x1_00000005 gives 5 ^ 1 = 4.
			result = prime * result
					+ (int) (getHostId() ^ (getHostId() >>> 32));
			return result;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Because this uses instanceof, an Id subclass with the same caption and host id also
			// counts as equal.
			if (!(obj instanceof Id))
				return false;
			Id other = (Id) obj;
			if (getCaption() == null)
			{
				if (other.getCaption() != null)
					return false;
			}
			else if (!getCaption().equals(other.getCaption()))
				return false;
			if (getHostId() != other.getHostId())
				return false;
			return true;
		}
	}
	
	public void setHost(HostDBBean host)
	{
		this.host = host;
	}

	public HostDBBean getHost()
	{
		return host;
	}

	public String getCaption()
	{
		return getId().getCaption();
	}

	public String getFilesystem()
	{
		return filesystem;
	}

	public void setFilesystem(String filesystem)
	{
		this.filesystem = filesystem;
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	public void setVolumeName(String volumeName)
	{
		this.volumeName = volumeName;
	}

	public boolean isMonitored()
	{
		return monitored;
	}

	/**
	 * A null Boolean is stored as false, so the primitive field always holds a defined value.
	 */
	public void setMonitored(Boolean monitored)
	{
		this.monitored = monitored != null ? monitored : false;
	}

	public long getFreeSpace()
	{
		return freeSpace;
	}

	public void setFreeSpace(long freeSpace)
	{
		this.freeSpace = freeSpace;
	}

	public long getMySize()
	{
		return mySize;
	}

	public void setMySize(long mySize)
	{
		this.mySize = mySize;
	}

	public long getThreshold()
	{
		return threshold;
	}

	public void setThreshold(long threshold)
	{
		this.threshold = threshold;
	}
}
