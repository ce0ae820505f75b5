/*
 * Holds what one message tracking page view needs: the user whose entries are shown and the array
 * of that user's tracking entries, both set by the command before it forwards.
 */
package de.cyranix.web.modules.messagetracking;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;

public class MessageTrackingBean {
	private MessageTrackingDBBean[] messageFlowBeans;
	private BESUserDBBean besUser;
	public MessageTrackingDBBean[] getMessageFlowBeans() {
		return messageFlowBeans;
	}
	public void setMessageFlowBeans(MessageTrackingDBBean[] messageFlowBeans) {
		this.messageFlowBeans = messageFlowBeans;
	}
	public BESUserDBBean getBesUser() {
		return besUser;
	}
	public void setBesUser(BESUserDBBean besUser) {
		this.besUser = besUser;
	}
}
