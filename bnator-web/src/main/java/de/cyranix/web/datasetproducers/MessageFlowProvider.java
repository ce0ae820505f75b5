/*
 * Supplies the tracked messages that the message flow chart plots by arrival second.
 */
package de.cyranix.web.datasetproducers;

import de.cyranix.materials.bes.MessageTrackingDBBean;

public  interface MessageFlowProvider {
	public Iterable<MessageTrackingDBBean> getMessageFlow();
}
