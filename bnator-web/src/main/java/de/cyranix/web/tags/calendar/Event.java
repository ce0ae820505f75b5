/*
 * Wraps one occurrence of an ical4j event: start and end come from that occurrence's period, so
 * each recurrence reports its own times, while the summary comes from the shared VEVENT, or is
 * null when it has no SUMMARY property.
 */
package de.cyranix.web.tags.calendar;

import java.util.Date;

import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;

public class Event {
	private final VEvent event;
	private final Period period;

	Event(VEvent event, Period period) {
		this.event = event;
		this.period = period;
	}
	
	public Date getStartTime() {
		return period.getStart();
	}
	
	public Date getEndTime() {
		return period.getEnd();
	}
	
	public String getSummary() {
		Property summary = event.getProperty(Property.SUMMARY);
		return summary != null ? summary.getValue() : null;
	}
}
