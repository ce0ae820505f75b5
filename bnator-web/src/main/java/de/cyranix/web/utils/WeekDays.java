/*
 * Iterates over the days of the current week as separate Calendar objects, starting at the default
 * locale's first day of week in the given zone and keeping the current time of day.
 */
package de.cyranix.web.utils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class WeekDays implements Iterable<Calendar> {
	private TimeZone timeZone;
	
	public WeekDays() {
		this(TimeZone.getDefault());
	}
	public WeekDays(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	@Override
	public Iterator<Calendar> iterator() {
		return new Iterator<Calendar>() {
			private Calendar calendar = Calendar.getInstance(timeZone);
			
			{
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			}

			// Needed because the start day already equals the first day of week, which is the stop
			// condition.
			private boolean first = true;
			
			@Override
			public boolean hasNext() {
				return first || calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek();
			}

			@Override
			public Calendar next() {
				first = false;
				// Cloned so later add calls do not change calendars already returned.
				Calendar result = (Calendar) calendar.clone();
				calendar.add(Calendar.DAY_OF_WEEK, 1);
				return result;
			}

			@Override
			public void remove() {
			}
		};
	}
}
