/*
 * Decides whether a date lies in the range a calendar view shows.
 */
package de.cyranix.web.tags.calendar;

import java.util.Date;

public abstract class Validator {
	abstract boolean inRange(Date date);
}
