/*
 * Converts Lucene wildcard text to a SQL LIKE pattern: * becomes %, ? becomes _, literal _, % and
 * [ are escaped in brackets, and other text passes through unchanged.
 */
package com.drarivel.hibernate.lucene;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Utils {

	/**
	 * Each match is either one special character or a run of ordinary ones, so a*b_c splits into
	 * a, *, b, _, c and becomes a%b[_]c.
	 */
	private static final Pattern MULTI_TERM_PATTERN = Pattern.compile("[\\*\\?_%\\[]|[^\\*\\?_%\\[]+");

	static String multiTermToLike(String text) {
		Matcher matcher = MULTI_TERM_PATTERN.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			String group = matcher.group();
			if ("*".equals(group)) {
				sb.append("%");
			} else if ("?".equals(group)) {
				sb.append("_");
			} else if ("_".equals(group)) {
				sb.append("[_]");
			} else if ("%".equals(group)) {
				sb.append("[%]");
			} else if ("[".equals(group)) {
				sb.append("[[]");
			} else {
				sb.append(group);
			}
		}
		return sb.toString();
	}
}
