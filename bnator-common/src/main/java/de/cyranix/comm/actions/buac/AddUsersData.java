/*
 * Serializable record of one new user's settings: name, IT policy, PIN, activation password,
 * expiry time, group, and address book and memo databases. The other three constructors chain to
 * the five-argument one, which alone checks the username. As a result, every instance has a
 * non-null username. Arguments that a constructor does not take stay null. The expiry time stays 0
 * unless an overload with an expiry argument is used.
 */
package de.cyranix.comm.actions.buac;

import java.io.Serializable;

public class AddUsersData implements Serializable {
	
	private static final long serialVersionUID = -1033355924107718100L;
	
	/**
	 * Defaults to 0; only the six- and eight-argument constructors replace it.
	 */
	private int activationExpiryTime = 0;
	private String username;
	private String itPolicy;
	private String pin;
	private String activationPassword;
	private String group;
	private String addressbookDatabase;
	private String memoDatabase;
	
	public AddUsersData(String username, String itPolicy, String pin, String activationPassword, String group) {
		// Only the username is validated; the policy, PIN, password and group may each be null.
		if(username == null)
			throw new IllegalArgumentException("identifier for new user can not be null");
		
		this.activationPassword = activationPassword;
		this.itPolicy = itPolicy;
		this.pin = pin;
		this.username = username;
		this.group = group;
	}
	
	public AddUsersData(String username, String itPolicy, String pin, String activationPassword, int activationExpireTime, String group) {
		this(username, itPolicy, pin, activationPassword, group);
		// Runs after the chained call has done the null check and the basic assignments, so it
		// simply overrides the default 0.
		this.activationExpiryTime = activationExpireTime;
	}
	
	public AddUsersData(String username, String itPolicy, String pin, String activationPassword, String group, String addressbookDatabase, String memoDatabase) {
		this(username, itPolicy, pin, activationPassword, group);
		
		// Only this overload and the eight-argument one set the two databases; the others leave
		// them null.
		this.addressbookDatabase = addressbookDatabase;
		this.memoDatabase = memoDatabase;
	}
	
	public AddUsersData(String username, String itPolicy, String pin, String activationPassword, int activationExpireTime, String group, String addressbookDatabase, String memoDatabase) {
		// This chains through the expiry overload, so all eight values end up set from a single
		// call.
		this(username, itPolicy, pin, activationPassword, activationExpireTime, group);
		
		this.addressbookDatabase = addressbookDatabase;
		this.memoDatabase = memoDatabase;
	}

	public String getActivationPassword() {
		return activationPassword;
	}

	public String getItPolicy() {
		return itPolicy;
	}

	public String getPin() {
		return pin;
	}

	public String getUsername() {
		return username;
	}

	public int getActivationExpiryTime() {
		return activationExpiryTime;
	}

	public String getGroup() {
		return group;
	}
	
	public String getAddressbookDatabase() {
		return addressbookDatabase;
	}
	
	public String getMemoDatabase() {
		return memoDatabase;
	}
}
