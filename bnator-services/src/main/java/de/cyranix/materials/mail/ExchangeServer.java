/*
 * Mail server variant that stores a version, an administrative group, an FQDN, a type, an install
 * path and a monitoring flag. The group and FQDN setters rewrite the literal token &hkt; to an
 * apostrophe on the way in. Monitoring defaults to true, both at construction and when null is
 * passed to its setter. accept routes visitors to their ExchangeServer overload.
 */
package de.cyranix.materials.mail;

import com.drarivel.hibernate.materials.MappableEnum;

public class ExchangeServer extends MailServer {

	private static final long serialVersionUID = 2948970275353313881L;

	private String version;

	private String administrativeGroup;
	
	private String FQDN;
	
	/**
	 * Each constant carries the integer that MappableEnum exposes as its mapped value:
	 * EXCHANGE_2003 maps to 1 and EXCHANGE_2007 to 2.
	 */
	public enum Type implements MappableEnum<Integer>{
		EXCHANGE_2003(1),
		EXCHANGE_2007(2);
		
		int mappedValue;

		Type(int mappedValue){
			this.mappedValue = mappedValue;
		}
		
		public Integer getMappedValue() {
			return mappedValue;
		}
		
	}
	
	private boolean monitoring = true;
	
	private Type exchangeType;
	
	private String installPath;
	
	public Long getMailServerId(){
		return super.getId();
	}
	
	public void setMailServerId(Long mailServerId){
		super.setId(mailServerId);
	}
	
	public String getVersion(){
		return version;
	}
	
	public void setVersion(String version){
		this.version = version;
	}

	public String getAdministrativeGroup() {
		return administrativeGroup;
	}

	public void setAdministrativeGroup(String administrativeGroup) {
		if(administrativeGroup!=null){
			// Every occurrence is replaced, so a&hkt;b becomes a'b. replaceAll treats its first
			// argument as a regex, but this one holds no special characters.
			this.administrativeGroup=administrativeGroup.replaceAll("&hkt;", "'");
		}else{
			this.administrativeGroup=administrativeGroup;
		}
	}

	public String getFQDN() {
		return FQDN;
	}

	public void setFQDN(String fqdn) {
		if(fqdn!=null){
			this.FQDN=fqdn.replaceAll("&hkt;", "'");
		}else{
			this.FQDN=fqdn;
		}
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	public void setMonitoring(Boolean exchangeMonitoring) {
		// A null keeps the true default instead of turning monitoring off.
		this.monitoring = exchangeMonitoring!=null?exchangeMonitoring:true;
	}
	
	/* (non-Javadoc)
	 * @see de.cyranix.materials.mail.MailServer#accept(de.cyranix.materials.mail.MailServerVisitor)
	 */
	@Override
	public <T> T accept(MailServerVisitor<T> visitor) {
		return visitor.visit(this);
	}

	/**
	 * @return the exchangeType
	 */
	public Type getExchangeType() {
		return exchangeType;
	}

	/**
	 * @param exchangeType the exchangeType to set
	 */
	public void setExchangeType(Type exchangeType) {
		this.exchangeType = exchangeType;
	}

	/**
	 * @return the installPath
	 */
	public String getInstallPath() {
		return installPath;
	}

	/**
	 * @param installPath the installPath to set
	 */
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}
	
}
