/*
 * Supplies the message flow averages that the average chart looks up by hour of day.
 */
package de.cyranix.web.datasetproducers;

import de.cyranix.materials.MessageFlowAverage;

import java.util.Map;

public  interface MessageFlowAverageProvider {
	public Map<Integer, MessageFlowAverage> getMessageFlowAverage();
}
