/*
 * Base mail server keyed by a Long id, holding a server DN and its storage groups. Identity is the
 * id alone, so any two MailServer instances of any subclass with the same non-null id are equal.
 */
package de.cyranix.materials.mail;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.Server;

import java.util.Set;

public class MailServer extends Server<Long, MailServerPermissions> {

	private static final long serialVersionUID = -1502044825833171806L;

	private String serverDN;
	
	private Set<StorageGroup> storageGroups;
	
	public String getServerDN(){
		return serverDN;
	}
	
	public void setServerDN(String serverDN){
		this.serverDN = serverDN;
	}

	/**
	 * Null when no host is set; otherwise the host id.
	 */
	public Long getHostId() {
		HostDBBean host = getHost(); 
		if(host==null){
			return null;
		}
		return host.getId();
	}
	
	/**
	 * Dispatches to visit(MailServer); each subclass overrides this so that the overload matching
	 * its own type is picked.
	 */
	public <T> T accept(MailServerVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public Set<StorageGroup> getStorageGroups() {
		return storageGroups;
	}

	public void setStorageGroups(Set<StorageGroup> storageGroups) {
		this.storageGroups = storageGroups;
	}
	
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof MailServer))
			return false;
		
		// With a null id the object equals nothing, not even itself, and hashCode falls back to 0.
		if (getId() == null)
			return false;
	
		MailServer mailServer = (MailServer)obj;
		return getId().equals(mailServer.getId());
	}
	
	@Override
	public int hashCode(){
		return getId()!=null?getId().hashCode():0;
	}
}
