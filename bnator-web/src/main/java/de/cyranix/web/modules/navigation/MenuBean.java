/*
 * Carries one flag telling the menu page whether to show the account entry.
 */
package de.cyranix.web.modules.navigation;

public class MenuBean {
	private boolean showAccount;

	public boolean isShowAccount() {
		return showAccount;
	}

	public void setShowAccount(boolean showAccount) {
		this.showAccount = showAccount;
	}
}
