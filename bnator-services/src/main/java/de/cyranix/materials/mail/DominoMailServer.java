/*
 * Mail server variant that links to a DominoServer and records a directory title and size. It
 * exposes the inherited id under a mail-server name and dispatches visitors to their
 * DominoMailServer overload.
 */
package de.cyranix.materials.mail;

import de.cyranix.materials.domino.DominoServer;

public class DominoMailServer extends MailServer {

	private static final long serialVersionUID = 950637908522269269L;

	private DominoServer dominoServer;
	
	private String directoryTitle;
	
	private long directorySize;
	
	public Long getMailServerId(){
		return super.getId();
	}
	
	public void setMailServerId(Long mailServerId){
		super.setId(mailServerId);
	}
	
	public long getDirectorySize() {
		return directorySize;
	}

	public void setDirectorySize(long directorySize) {
		this.directorySize = directorySize;
	}

	public String getDirectoryTitle() {
		return directoryTitle;
	}

	public void setDirectoryTitle(String directoryTitle) {
		this.directoryTitle = directoryTitle;
	}

	public DominoServer getDominoServer() {
		return dominoServer;
	}

	public void setDominoServer(DominoServer dominoServer) {
		this.dominoServer = dominoServer;
	}
	
	/**
	 * Must stay overridden here: the visit overload is chosen from the static type of this, so
	 * inheriting MailServer.accept would call visit(MailServer) instead.
	 */
	@Override
	public <T> T accept(MailServerVisitor<T> visitor) {
		return visitor.visit(this);
	}

}
