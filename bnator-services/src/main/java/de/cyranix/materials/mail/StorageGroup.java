/*
 * Named storage group on a mail server, with counts of mail users and BlackBerry users. Equality
 * and hashing use only the owning server and the name, so the counts do not affect identity.
 */
package de.cyranix.materials.mail;

import java.io.Serializable;

public class StorageGroup implements Serializable {

	private static final long serialVersionUID = 34530495345345L;
	
	private MailServer exchangeServer;
	private String name;
	private long mailUsers;
	private long blackBerryUsers;
	
	public MailServer getExchangeServer() {
		return exchangeServer;
	}
	
	public void setExchangeServer(MailServer exchangeServer) {
		this.exchangeServer = exchangeServer;
	}
	
	public long getMailUsers() {
		return mailUsers;
	}
	
	public void setMailUsers(long mailUserCount) {
		this.mailUsers = mailUserCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBlackBerryUsers() {
		return blackBerryUsers;
	}

	public void setBlackBerryUsers(long bbUserCount) {
		this.blackBerryUsers = bbUserCount;
	}
	
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof StorageGroup)){
			return false;
		}
		// A group missing its server or its name is unequal to every object, itself included.
		if (getExchangeServer() == null){
			return false;
		}
		if (getName() == null){
			return false;
		}
	
		StorageGroup storageGroup = (StorageGroup)obj;
		// The server comparison goes through MailServer.equals, so servers match by id.
		if(!getExchangeServer().equals(storageGroup.getExchangeServer())){
			return false;
		}
		if(!getName().equals(storageGroup.getName())){
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode(){
		// Sum of the server and name hashes, or 0 when either is null; equal groups always have
		// both set, so their hashes agree.
		return getExchangeServer()!=null&&getName()!=null?getExchangeServer().hashCode() + getName().hashCode():0;
	}
	
}
