package de.cyranix.materials.mail;

/**
 * Flat row of one user's view, admin and notify rights on one mail server, with no dependency
 * between the flags.
 */
public class MailServerUserRights {

	private Long userId;
	private Long mailServerId;
	private boolean allowView;
	private boolean allowAdmin;
	private boolean allowNotify;
	
	/**
	 * No-argument constructor for frameworks that fill fields through setters.
	 */
	public MailServerUserRights() {
		
	}
	
	public MailServerUserRights(Long userId, Long mailServerId, 
			boolean allowView, boolean allowAdmin, boolean allowNotify) {
		this.userId = userId;
		this.mailServerId = mailServerId;
		this.allowView = allowView;
		this.allowAdmin = allowAdmin;
		this.allowNotify = allowNotify;
	}

	/**
	 * @return the allowAdmin
	 */
	public boolean isAllowAdmin() {
		return allowAdmin;
	}

	/**
	 * @param allowAdmin the allowAdmin to set
	 */
	public void setAllowAdmin(boolean allowAdmin) {
		this.allowAdmin = allowAdmin;
	}

	/**
	 * @return the allowNotify
	 */
	public boolean isAllowNotify() {
		return allowNotify;
	}

	/**
	 * @param allowNotify the allowNotify to set
	 */
	public void setAllowNotify(boolean allowNotify) {
		this.allowNotify = allowNotify;
	}

	/**
	 * @return the allowView
	 */
	public boolean isAllowView() {
		return allowView;
	}

	/**
	 * @param allowView the allowView to set
	 */
	public void setAllowView(boolean allowView) {
		this.allowView = allowView;
	}

	/**
	 * @return the mailServerId
	 */
	public Long getMailServerId() {
		return mailServerId;
	}

	/**
	 * @param mailServerId the mailServerId to set
	 */
	public void setMailServerId(Long mailServerId) {
		this.mailServerId = mailServerId;
	}

	/**
	 * @return the userId
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
