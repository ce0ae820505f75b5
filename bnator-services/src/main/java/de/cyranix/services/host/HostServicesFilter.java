package de.cyranix.services.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the services of a host by service name (SN) or display name (DN); a service matches
 * when any of the expressions matches.
 */
public class HostServicesFilter {

	private List<HostServiceFilterExpression> expressions = new ArrayList<HostServiceFilterExpression>();

	public static HostServiceFilterExpression snStartsWith(String prefix) {
		return new HostServiceFilterExpression("ServiceSN LIKE ?", prefix + "%");
	}

	public static HostServiceFilterExpression snEq(String name) {
		return new HostServiceFilterExpression("ServiceSN = ?", name);
	}

	public static HostServiceFilterExpression dnStartsWith(String prefix) {
		return new HostServiceFilterExpression("ServiceDN LIKE ?", prefix + "%");
	}

	public void add(HostServiceFilterExpression expression) {
		expressions.add(expression);
	}

	public List<HostServiceFilterExpression> getExpressions() {
		return expressions;
	}

}
