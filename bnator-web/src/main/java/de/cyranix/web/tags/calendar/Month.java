/*
 * Models one month of an ical4j calendar for display and walks it week by week. getWeeks returns
 * an iterator of Week objects that all share a Validator marking dates of this month. Next and
 * previous month navigation builds new Month objects with the same calendar, zone and locale. The
 * constructor rejects any null argument with IllegalArgumentException.
 */
package de.cyranix.web.tags.calendar;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Calendar;

public class Month {
	private final Calendar calendar;
	private final Date date;
	private final TimeZone timeZone;
	private final Locale locale;
	
	@SuppressWarnings("unchecked")
	public Month(Calendar calendar, Date date) {
		this(calendar, date, TimeZone.getDefault(), Locale.getDefault());
	}
	
	@SuppressWarnings("unchecked")
	public Month(Calendar calendar, Date date, TimeZone timeZone, Locale locale) {
		if (calendar == null) {
			throw new IllegalArgumentException("calendar must not be null");
		}
		this.calendar = calendar;
		
		if (date == null) {
			throw new IllegalArgumentException("date must not be null");
		}
		this.date = date;
		
		if (timeZone == null) {
			throw new IllegalArgumentException("timezone must not be null");
		}
		this.timeZone = timeZone;
		
		if (locale == null) {
			throw new IllegalArgumentException("locale must not be null");
		}
		
		this.locale = locale;
	}
	
	public Iterator<Week> getWeeks() {
		java.util.Calendar currentWeek = java.util.Calendar.getInstance(timeZone, locale);
		currentWeek.setTime(date);
		// The cursor starts at the 1st; each next() adds a week, and Week later moves back to the
		// start of that week.
		currentWeek.set(java.util.Calendar.DATE, 1);
		
		final int month = currentWeek.get(java.util.Calendar.MONTH);
		
		Validator validator = new Validator() {
			@Override
			boolean inRange(Date date) {
				java.util.Calendar c = java.util.Calendar.getInstance(timeZone, locale);
				c.setTime(date);
				// Compares only the month field, so days of the leading and trailing weeks that
				// fall into neighbouring months are out of range.
				return c.get(java.util.Calendar.MONTH) == month;
			}
		};
		
		return new Iterator<Week>() {
			@Override
			public boolean hasNext() {
				if (month == currentWeek.get(java.util.Calendar.MONTH)) {
					return true;
				}
				// The current day may already lie in the next month; check the start of its week
				currentWeek.set(java.util.Calendar.DAY_OF_WEEK, currentWeek.getFirstDayOfWeek());
				return currentWeek.get(java.util.Calendar.MONTH) == month;
			}

			@Override
			public Week next() {
				Week week = new Week(calendar, currentWeek.getTime(), timeZone, locale, validator);
				currentWeek.add(java.util.Calendar.WEEK_OF_YEAR, 1);
				return week;
			}

			@Override
			public void remove() {
			}
		};
	}
	
	public Date getDate() {
		return date;
	}
	
	public Month getNextMonth() {
		java.util.Calendar c = java.util.Calendar.getInstance(timeZone, locale);
		c.setTime(date);
		c.add(java.util.Calendar.MONTH, 1);
		return new Month(calendar, c.getTime(), timeZone, locale);
	}
	
	public Month getPrevMonth() {
		java.util.Calendar c = java.util.Calendar.getInstance(timeZone, locale);
		c.setTime(date);
		c.add(java.util.Calendar.MONTH, -1);
		return new Month(calendar, c.getTime(), timeZone, locale);
	}
}
