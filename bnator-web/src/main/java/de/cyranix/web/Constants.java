/*
 * Holds a shared web constant: a cookie lifetime of fourteen days, in seconds.
 */
package de.cyranix.web;

public class Constants
{
	public static final int MAX_COOKIE_AGE = 1209600; // 14 * 24 * 3600
}
