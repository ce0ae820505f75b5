/*
 * Models one week of a calendar view. getDays moves to the locale's first day of the week that
 * contains the given date. It then returns Day objects one day at a time until WEEK_OF_YEAR
 * changes, passing on the calendar, zone, locale and validator.
 */
package de.cyranix.web.tags.calendar;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Calendar;

public class Week {
	private final Calendar calendar;
	private final Date date;
	private final TimeZone timeZone;
	private final Locale locale;
	private final Validator validator;
	

	@SuppressWarnings("unchecked")
	Week(Calendar calendar, Date date) {
		this(calendar, date, TimeZone.getDefault(), Locale.getDefault(), null);
	}
	
	@SuppressWarnings("unchecked")
	Week(Calendar calendar, Date date, TimeZone timeZone, Locale locale, Validator validator) {
		this.calendar = calendar;
		this.date = date;
		this.timeZone = timeZone;
		this.locale = locale;
		this.validator = validator;
	}
	
	public Iterator<Day> getDays() {
		java.util.Calendar currentDay = java.util.Calendar.getInstance(timeZone, locale);
		currentDay.setTime(date);
		currentDay.set(java.util.Calendar.DAY_OF_WEEK, currentDay.getFirstDayOfWeek());
		// The end test compares week numbers rather than counting days, so the week boundary
		// follows the locale's first day of week.
		final int week = currentDay.get(java.util.Calendar.WEEK_OF_YEAR);
		return new Iterator<Day>() {
			@Override
			public boolean hasNext() {
				return week == currentDay.get(java.util.Calendar.WEEK_OF_YEAR);
			}

			@Override
			public Day next() {
				Day day = new Day(calendar, currentDay.getTime(), timeZone, locale, validator);
				currentDay.add(java.util.Calendar.DAY_OF_WEEK, 1);
				return day;
			}

			@Override
			public void remove() {
			}
		};
	}

	public Date getDate() {
		return date;
	}
}
