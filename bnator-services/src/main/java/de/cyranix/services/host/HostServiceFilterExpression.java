package de.cyranix.services.host;

/**
 * One condition on the services table: a WHERE fragment with exactly one placeholder and the
 * value bound to it.
 */
public class HostServiceFilterExpression {

	private String where;
	private String parameter;

	public HostServiceFilterExpression(String where, String parameter) {
		this.where = where;
		this.parameter = parameter;
	}

	public String getWhere() {
		return where;
	}

	public String getParameter() {
		return parameter;
	}

}
