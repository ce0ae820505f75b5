/*
 * Static helpers over the WMI scripting COM interfaces: connect to a namespace, run a WQL query
 * and read one property as text.
 */
package de.cyranix.agent.utils;

import com4j.wbemdisp.ClassFactory;
import com4j.wbemdisp.ISWbemLocator;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemProperty;
import com4j.wbemdisp.ISWbemServices;

public class Wmi {
	public static ISWbemServices createSWbemServices(String namespace) {
		ISWbemLocator locator = ClassFactory.createSWbemLocator();
		return locator.connectServer("", namespace, "", "", "", "", 128, null);
	}

	public static ISWbemObjectSet execQuery(ISWbemServices wbemServices, String query) {
		return wbemServices.execQuery(query, "WQL", 0, null);
	}

	public static String getProperty(ISWbemObject wbemObject, String propertyName) {
		ISWbemProperty property = wbemObject.properties_(propertyName, 0);
		// Returns null when properties_ gives no property and when its value is null; any other
		// value comes back through toString.
		if (property == null)
			return null;
		Object value = property.value();
		if (value == null)
			return null;
		return value.toString();
	}
}
