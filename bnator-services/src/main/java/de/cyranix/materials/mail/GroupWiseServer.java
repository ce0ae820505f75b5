/*
 * Mail server variant that adds only a version string, exposes the inherited id as the mail-server
 * id and sends visitors to their GroupWiseServer overload.
 */
package de.cyranix.materials.mail;

public class GroupWiseServer extends MailServer {

	private static final long serialVersionUID = 5676361268002932098L;

	private String version;
	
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
	
	/* (non-Javadoc)
	 * @see de.cyranix.materials.mail.MailServer#accept(de.cyranix.materials.mail.MailServerVisitor)
	 */
	@Override
	public <T> T accept(MailServerVisitor<T> visitor) {
		return visitor.visit(this);
	}
	
}
