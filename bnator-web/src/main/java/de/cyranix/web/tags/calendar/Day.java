/*
 * Lists the calendar events that touch one day. The day's midnight in the given time zone starts a
 * one-day period, and ical4j filters the VEVENT components against it. Each event's occurrences
 * within that period become Event objects sorted by start time. Week builds each Day with a
 * Validator, and getInRange asks it whether the day lies in the shown month.
 */
package de.cyranix.web.tags.calendar;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import net.fortuna.ical4j.filter.Filter;
import net.fortuna.ical4j.filter.PeriodRule;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.component.VEvent;

public class Day {
	private final Calendar calendar;
	private final Date date;
	private final TimeZone timeZone;
	private final Locale locale;
	/**
	 * Only the five-argument constructor sets this; getInRange calls it.
	 */
	private final Validator validator;

	@SuppressWarnings("unchecked")
	Day(Calendar calendar, Date date) {
		this(calendar, date, TimeZone.getDefault(), Locale.getDefault(), null);
	}
	
	@SuppressWarnings("unchecked")
	Day(Calendar calendar, Date date, TimeZone timeZone, Locale locale, Validator validator) {
		this.calendar = calendar;
		this.date = date;
		this.timeZone = timeZone;
		this.locale = locale;
		this.validator = validator;
	}
	
	@SuppressWarnings("unchecked")
	public Set<Event> getEvents() {
		// The zone and locale decide where midnight falls, so the same instant can start a
		// different day elsewhere.
		java.util.Calendar day = java.util.Calendar.getInstance(timeZone, locale);
		day.setTime(date);
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		day.set(java.util.Calendar.MILLISECOND, 0);
		Period period = new Period(new DateTime(day.getTime()), new Dur(1,0,0,0));
		Filter filter = new Filter(new PeriodRule(period));
		Set<Event> events = new TreeSet<Event>(new Comparator<Event>() {
			@Override
			public int compare(Event o1, Event o2) {
				int result = o1.getStartTime().compareTo(o2.getStartTime());
				if (result != 0) {
					return result;
				}
				// never return 0, so events with the same start time are all kept
				return -1;
			}});
		for (VEvent event : (List<VEvent>) filter.filter(calendar.getComponents(Component.VEVENT))) {
			// A recurring event yields one period per occurrence inside the day, so it can appear
			// several times in the result.
			Set<Period> periods = (Set<Period>) event.calculateRecurrenceSet(period);
			for (Period eventPeriod : periods) {
				// An occurrence that ends exactly at midnight, such as one from 22:00 to 00:00 the
				// evening before, is not after the start and is dropped.
				if (eventPeriod.getEnd().after(period.getStart())) {
					events.add(new Event(event, eventPeriod));
				}
			}
		}
		return events;
	}
	
	public Date getDate() {
		return date;
	}
	
	public boolean getInRange() {
		return validator.inRange(date);
	}
}
