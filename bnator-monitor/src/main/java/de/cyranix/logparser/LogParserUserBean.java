/*
 * Mutable per-user record holding a display name, two server ids, ten int counters and a last
 * contact time. The counters come in pairs, one TO and one FROM for each of five kinds. Each
 * counter starts at 0 and is either replaced by its setter or raised by its add method.
 */
package de.cyranix.logparser;

import java.util.GregorianCalendar;

public class LogParserUserBean
{
	private String displayName;
	private Long besServerId;
	private Long besSqlServerId;
	
	/**
	 * The TO counters accumulate through their add methods, so addCICALTO(3) followed by
	 * addCICALTO(4) leaves CICALTO at 7.
	 */
	private int CICALTO = 0;
	private int CMIMETO = 0;
	private int MDSTO = 0;
	private int OTASYNCTO = 0;
	private int MISCTO = 0;
	
	/**
	 * The FROM counters are kept the same way; int addition wraps past Integer.MAX_VALUE without
	 * an error, and a negative argument lowers the count.
	 */
	private int CICALFROM = 0;
	private int CMIMEFROM = 0;
	private int MDSFROM = 0;
	private int OTASYNCFROM = 0;
	private int MISCFROM = 0;
	/**
	 * Stays null until setLastContactTime is called, so readers must handle null.
	 */
	private GregorianCalendar lastContactTime = null;
	
	/**
	 * Only the name and the two ids are set here; every counter starts at 0 and the contact time
	 * at null.
	 */
	public LogParserUserBean(String displayName, Long besServerId, Long besSqlServerId)
	{
		this.displayName = displayName;
		this.besServerId = besServerId;
		this.besSqlServerId = besSqlServerId;
	}

	public Long getBesServerId() {
		return besServerId;
	}

	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}

	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}

	public int getCICALFROM() {
		return CICALFROM;
	}

	public void setCICALFROM(int cicalfrom) {
		CICALFROM = cicalfrom;
	}

	public int getCICALTO() {
		return CICALTO;
	}

	public void setCICALTO(int cicalto) {
		CICALTO = cicalto;
	}

	public int getCMIMEFROM() {
		return CMIMEFROM;
	}

	public void setCMIMEFROM(int cmimefrom) {
		CMIMEFROM = cmimefrom;
	}

	public int getCMIMETO() {
		return CMIMETO;
	}

	public void setCMIMETO(int cmimeto) {
		CMIMETO = cmimeto;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getMDSTO() {
		return MDSTO;
	}

	public void setMDSTO(int mdsto) {
		MDSTO = mdsto;
	}

	public int getMISCFROM() {
		return MISCFROM;
	}

	public void setMISCFROM(int miscfrom) {
		MISCFROM = miscfrom;
	}

	public int getOTASYNCTO() {
		return OTASYNCTO;
	}

	public void setOTASYNCTO(int otasyncto) {
		OTASYNCTO = otasyncto;
	}

	public int getMDSFROM() {
		return MDSFROM;
	}

	public void setMDSFROM(int mdsfrom) {
		MDSFROM = mdsfrom;
	}


	public int getMISCTO() {
		return MISCTO;
	}

	public void setMISCTO(int miscto) {
		MISCTO = miscto;
	}

	public int getOTASYNCFROM() {
		return OTASYNCFROM;
	}

	public void setOTASYNCFROM(int otasyncfrom) {
		OTASYNCFROM = otasyncfrom;
	}
	
	/**
	 * Unlike the setters, the add methods add onto the current value instead of replacing it.
	 */
	public void addCICALTO(int value) {
		CICALTO += value;
	}
	
	public void addCMIMETO(int value) {
		CMIMETO += value;
	}
	
	public void addMDSTO(int value) {
		MDSTO += value;
	}
	
	public void addOTASYNCTO(int value) {
		OTASYNCTO += value;
	}
	
	public void addCICALFROM(int value) {
		CICALFROM += value;
	}
	
	public void addCMIMEFROM(int value) {
		CMIMEFROM += value;		
	}
	
	public void addMISCFROM(int value) {
		MISCFROM += value;
	}
	
	public void addMDSFROM(int value) {
		MDSFROM += value;
	}
	
	public void addOTASYNCFROM(int value) {
		OTASYNCFROM += value;
	}
	
	public void addMISCTO(int value) {
		MISCTO += value;
	}
	
	public GregorianCalendar getLastContactTime() {
		return lastContactTime;
	}

	public void setLastContactTime(GregorianCalendar lastContactTime) {
		this.lastContactTime = lastContactTime;
	}
}
