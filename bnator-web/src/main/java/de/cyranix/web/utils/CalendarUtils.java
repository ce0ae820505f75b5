/*
 * Combines separately entered date and time strings into one Date. Each string is parsed with a
 * locale-styled DateFormat whose calendar uses the given zone. The date's year and day of year are
 * then copied onto the parsed time.
 */
package de.cyranix.web.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {
	public static Date parseDateAndTime(String date, String time, int dateStyle, int timeStyle) throws ParseException {
		return parseDateAndTime(date, time, dateStyle, timeStyle, TimeZone.getDefault(), Locale.getDefault());
	}

	public static Date parseDateAndTime(String date, String time, int dateStyle, int timeStyle, TimeZone timeZone, Locale locale) throws ParseException {
		DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);
		DateFormat timeFormat = DateFormat.getTimeInstance(timeStyle, locale);
		
		dateFormat.setCalendar(Calendar.getInstance(timeZone));
		timeFormat.setCalendar(Calendar.getInstance(timeZone));

		// Parse date
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTime(dateFormat.parse(date));
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);

		// Parse Time
		calendar.setTime(timeFormat.parse(time));
		// Only the clock fields of the parsed time survive; for example, a date on day 75 of its
		// year and a time of 14:30 give 14:30 on day 75 of that year.
		calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
		calendar.set(Calendar.YEAR, year);

		// Get result
		return calendar.getTime();
	}
}
