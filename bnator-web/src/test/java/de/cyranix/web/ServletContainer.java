/*
 * Each double is a java.lang.reflect.Proxy whose handler passes the called method's name and
 * arguments to an Answer lambda, which switches on that name. Context and session attributes sit
 * in the two public maps, so a test can read or seed them. Every session handed out by get()
 * writes to sessionAttributes, so state such as a login lasts across requests made from the same
 * container.
 */
package de.cyranix.web;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test doubles for what the servlet container hands a servlet (context, config, request, session,
 * response), as proxies: attributes live in maps, parameters come from the test, and the target
 * of a forward or named dispatch is kept in forwardedTo. Methods not answered here return null,
 * zero or false.
 */
public class ServletContainer {

	public final Map<String, Object> contextAttributes = new HashMap<String, Object>();
	public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	/**
	 * Stays null until a method is called on a dispatcher from the context; each such call
	 * overwrites it.
	 */
	public String forwardedTo;

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	private final ServletContext context = proxy(ServletContext.class, (method, args) -> {
		if (method.equals("getRequestDispatcher") || method.equals("getNamedDispatcher"))
			return proxy(RequestDispatcher.class, (m, a) -> forwardedTo = (String) args[0]);
		return attribute(contextAttributes, method, args);
	});

	public ServletConfig config(String servletName) {
		return proxy(ServletConfig.class, (method, args) -> {
			switch (method) {
			case "getServletContext": return context;
			case "getServletName": return servletName;
			case "getInitParameterNames": return Collections.enumeration(Collections.emptyList());
			default: return null;
			}
		});
	}

	/**
	 * A GET of http://localhost:8080/bnator + servletPath + pathInfo; parameters as name, value, …
	 */
	public HttpServletRequest get(String servletPath, String pathInfo, String... parameters) {
		// Request attributes are per request and vanish with it; session attributes are shared.
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<String, String> values = new HashMap<String, String>();
		// Arguments pair as name, value: get("/test", null, "id", "7") answers getParameter("id")
		// with "7". A repeated name keeps its last value, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2)
			values.put(parameters[i], parameters[i + 1]);
		HttpSession session = proxy(HttpSession.class, (method, args) -> attribute(sessionAttributes, method, args));
		return proxy(HttpServletRequest.class, (method, args) -> {
			switch (method) {
			case "getMethod": return "GET";
			case "getScheme": return "http";
			case "getServerName": return "localhost";
			case "getServerPort": return 8080;
			case "getContextPath": return "/bnator";
			case "getServletPath": return servletPath;
			case "getPathInfo": return pathInfo;
			// get("/test", "/settings") gives "/bnator/test/settings"; a null pathInfo adds
			// nothing.
			case "getRequestURI": return "/bnator" + servletPath + (pathInfo == null ? "" : pathInfo);
			case "getParameter": return values.get(args[0]);
			case "getSession": return session;
			case "getLocale": return Locale.ENGLISH;
			default: return attribute(attributes, method, args);
			}
		});
	}

	public HttpServletResponse response() {
		return proxy(HttpServletResponse.class, (method, args) -> null);
	}

	private static Object attribute(Map<String, Object> attributes, String method, Object[] args) {
		switch (method) {
		case "getAttribute": return attributes.get(args[0]);
		case "setAttribute": return attributes.put((String) args[0], args[1]);
		case "removeAttribute": return attributes.remove(args[0]);
		case "getAttributeNames": return Collections.enumeration(attributes.keySet());
		default: return null;
		}
	}

	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object result = answer.answer(method.getName(), args);
			Class<?> returnType = method.getReturnType();
			// The Answer's result is dropped for void methods, such as the old value that
			// setAttribute's put returns.
			if (returnType == void.class)
				return null;
			// A proxy may not return null for a primitive type, so the default value is taken from
			// a one-element array: 0 for int, false for boolean.
			if (result == null && returnType.isPrimitive())
				return Array.get(Array.newInstance(returnType, 1), 0);
			return result;
		}));
	}
}
