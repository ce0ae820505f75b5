/*
 * Handles the requests that edit a host's maintenance schedule, which is held on the host as an
 * iCalendar calendar of VEVENTs. execute dispatches Ajax requests on the first non-empty action
 * parameter. Each action then either changes the host's calendar (clear, save, delete) or only
 * fills request attributes and Ajax zones for the page (list, preview, edit form, recurrence
 * preview). saveEvent and updateRecur both build an event from the form through updateEvent and
 * act on its error map. getEvent matches form and stored events through the uid parameter. The
 * host passed to the constructor is the only state, and every action reads or replaces its
 * calendar.
 */
package de.cyranix.web.modules.admin.hosts;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.tags.calendar.Month;
import de.cyranix.web.utils.CalendarUtils;
import de.cyranix.web.utils.WeekDays;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.filter.Filter;
import net.fortuna.ical4j.filter.HasPropertyRule;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;
import net.fortuna.ical4j.util.UidGenerator;

import org.ajaxanywhere.AAUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

public class MaintenanceScheduleCommand extends ServletCommand {

	/**
	 * Fixed at construction, so one command instance always works on the same host's schedule.
	 */
	private HostDBBean host;

	public MaintenanceScheduleCommand(HostDBBean host) {
		this.host = host;
	}

	/**
	 * Ajax parameters are tested in a fixed order (clear, preview, editevent, updaterecur, save,
	 * deleteevent, month), and only the first non-empty one runs; a request carrying both save and
	 * deleteevent only saves. The Ajax branch always returns the JSP command. The non-Ajax branch
	 * returns null after setting attributes.
	 */
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		SessionBean sessionBean = this.getSessionBean(req);

		// Set before dispatch so the page has the host whatever action runs.
		req.setAttribute("host", host);

		if (AAUtils.isAjaxRequest(req)) {
			if (!StringUtils.isEmpty(req.getParameter("clear"))) {
				// The list is rebuilt after clearing, so the page shows it empty.
				this.clearMaintenanceSchedule();
				this.makeEventListPage(req);
			} else if (!StringUtils.isEmpty(req.getParameter("preview"))) {
				this.makePreview(req, new Date(), sessionBean);
			} else if (!StringUtils.isEmpty(req.getParameter("editevent"))) {
				this.editEvent(req);
			} else if (!StringUtils.isEmpty(req.getParameter("updaterecur"))) {
				this.updateRecur(req);
			} else if (!StringUtils.isEmpty(req.getParameter("save"))) {
				this.saveEvent(req);
			} else if (!StringUtils.isEmpty(req.getParameter("deleteevent"))) {
				this.deleteEvent(req);
				this.makeEventListPage(req);
			} else if (!StringUtils.isEmpty(req.getParameter("month"))) {
				try {
					// The month is parsed in the session's time zone, so a value in MM-yyyy form
					// gives midnight on the first day of that month in the user's zone. An
					// unparsable value falls back to the current month.
					DateFormat monthFormat = new SimpleDateFormat(
							"MM-yyyy");
					monthFormat.setCalendar(Calendar.getInstance(sessionBean.getTimeZone()));
					this.makePreview(req, monthFormat.parse(req.getParameter("month")), sessionBean);
				} catch (ParseException e) {
					this.makePreview(req, new Date(), sessionBean);
				}
			} else {
				this.makeEventListPage(req);
			}
			return new JSPCommand("/admin/edithost_maintenanceschedule.jsp");
		} else {
			// Only a multipart upload with act set to uploadmaintenanceschedule replaces the
			// schedule. The preview then shows the current month of the result.
			if ("uploadmaintenanceschedule".equals(req.getParameter("act"))) {
				this.uploadMaintenanceSchedule(req);
				this.makePreview(req, new Date(), sessionBean);
			} else {
				this.makeEventListPage(req);
			}
		}
		return null;
	}

	/**
	 * The form is parsed into a separate event first, so a failed check leaves the stored event
	 * unchanged. getEvent returns either the stored event with the form's uid or a new one that is
	 * not yet in the calendar.
	 */
	private void saveEvent(HttpServletRequest req) throws IOException {
		VEvent event = this.getEvent(req);
		VEvent edited = new VEvent();
		Map<String, String> errors = this.updateEvent(req, edited);
		boolean error = false;
		// Every FIELDS key is present with a null value, so only non-null values count as errors.
		for (String field : errors.keySet()) {
			error |= (errors.get(field) != null);
		}
		if (!error) {
			// Properties are copied into the existing object rather than the object being swapped,
			// so a stored event stays at its place in the component list.
			event.getProperties().clear();
			event.getProperties().addAll(edited.getProperties());
			// The first save on a host with no schedule creates the calendar with its product id,
			// version 2.0 and Gregorian scale. After deleteEvent drops an emptied calendar, the
			// next save creates it again.
			if (this.host.getMaintenanceSchedule() == null) {
				net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
				calendar.getProperties().add(new ProdId("-//Example Corp.//BNator Maintenance Schedule//EN"));
				calendar.getProperties().add(Version.VERSION_2_0);
				calendar.getProperties().add(CalScale.GREGORIAN);
				this.host.setMaintenanceSchedule(calendar);
			}
			ComponentList components = this.host.getMaintenanceSchedule().getComponents();
			// Adds only events not already in the list, which in practice means ones getEvent
			// newly made.
			if (!components.contains(event)) {
				components.add(event);
			}
			this.makeEventListPage(req);
		} else {
			req.setAttribute("editerrors", errors);
			// One zone is refreshed per key, including keys whose value is null, so every field's
			// message area is redrawn.
			for (String field : errors.keySet()) {
				AAUtils.addZonesToRefresh(req, field);
			}
		}
	}

	/**
	 * Builds a throwaway event from the form inside a one-event calendar, only to render a
	 * recurrence preview of the current month. Nothing is stored on the host. Every field zone is
	 * refreshed whether or not it has an error.
	 */
	private void updateRecur(HttpServletRequest req) {
		SessionBean sessionBean = this.getSessionBean(req);
		net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
		VEvent event = new VEvent();
		Map<String, String> errors = this.updateEvent(req, event);
		boolean error = false;
		for (String field : errors.keySet()) {
			AAUtils.addZonesToRefresh(req, field);
			error |= (errors.get(field) != null);
		}
		if (!error) {
			calendar.getComponents().add(event);
			req.setAttribute("recurpreview", new Month(calendar, new Date(),
					sessionBean.getTimeZone(), sessionBean.getLocale()));
			AAUtils.addZonesToRefresh(req, "savebutton");
			AAUtils.addZonesToRefresh(req, "recur");
		} else {
			AAUtils.addZonesToRefresh(req, "savebutton");
			req.setAttribute("editerrors", errors);
		}
	}

	/**
	 * Looks for the first VEVENT in the host's calendar whose UID equals the uid parameter. With
	 * no calendar or no match it makes a new event: the uid "new" gets a generated UID and any
	 * other uid is kept as given. The new event starts now.
	 */
	@SuppressWarnings("unchecked")
	private VEvent getEvent(HttpServletRequest req) throws IOException {
		String uid = req.getParameter("uid");
		net.fortuna.ical4j.model.Calendar maintenanceSchedule = this.host.getMaintenanceSchedule();
		if (maintenanceSchedule != null) {
			Filter filter = new Filter(new HasPropertyRule(new Uid(uid)));
			Collection<VEvent> events = (Collection<VEvent>) filter.filter(maintenanceSchedule
					.getComponents("VEVENT"));
			if (events.size() > 0) {
				return events.iterator().next();
			}
		}
		VEvent event = new VEvent();
		if ("new".equals(uid)) {
			event.getProperties().add(new UidGenerator("1").generateUid());
		} else {
			event.getProperties().add(new Uid(uid));
		}
		event.getProperties().add(new DtStart(new DateTime()));
		return event;
	}

	/**
	 * Prepares the edit form. It sets the event, its Recur (null without an RRULE), one row per
	 * week day and a preview of the current month holding only this event.
	 */
	private void editEvent(HttpServletRequest req) throws ServletException, IOException {
		SessionBean sessionBean = this.getSessionBean(req);
		net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
		VEvent event = this.getEvent(req);
		req.setAttribute("editevent", event);
		RRule rrule = (RRule) event.getProperty("RRULE");
		Recur recur;
		if (rrule != null) {
			recur = rrule.getRecur();
		} else {
			recur = null;
		}
		req.setAttribute("recur", recur);
		calendar.getComponents().add(event);
		DateFormat dateFormat = new SimpleDateFormat("EEEE", sessionBean.getLocale());
		// Kept in the iteration order of WeekDays. Each value is {localized full day name, Boolean
		// telling whether the recurrence's day list holds that day}, and the Boolean is always
		// false when there is no recurrence.
		Map<WeekDay, Object[]> weekDays = new LinkedHashMap<WeekDay, Object[]>();
		for (java.util.Calendar c : new WeekDays(sessionBean.getTimeZone())) {
			dateFormat.setCalendar(c);
			WeekDay weekDay = WeekDay.getWeekDay(c);
			String weekDayName = dateFormat.format(c.getTime());
			boolean inWeekDays;
			if (recur != null) {
				inWeekDays = recur.getDayList().contains(weekDay);
			} else {
				inWeekDays = false;
			}
			weekDays.put(weekDay, new Object[] { weekDayName, inWeekDays });
		}
		req.setAttribute("weekDays", weekDays);
		req.setAttribute("recurpreview", new Month(calendar, new Date(),
				sessionBean.getTimeZone(), sessionBean.getLocale()));
		AAUtils.addZonesToRefresh(req, "maintenance");
	}

	/**
	 * updateEvent puts these keys into the error map with null values up front. monthly.nthweek is
	 * not among them, so it appears only when it fails.
	 */
	private static final String[] FIELDS = new String[] { "date", "starttime", "endtime", "daily.interval",
			"weekly.interval", "monthly.interval", "monthly.dayofmonth" };

	/**
	 * Clears the target event and refills it from the form: the X-BNATOR marker, uid, summary, a
	 * stamp of now, start and end times, and an RRULE. It returns every FIELDS key mapped to null
	 * or to a localized message. Properties that parsed are added even when other fields fail, so
	 * callers must check the map before using the event.
	 */
	private Map<String, String> updateEvent(HttpServletRequest req, VEvent event) {
		Map<String, String> errors = new HashMap<String, String>();
		for (String field : FIELDS) {
			errors.put(field, null);
		}
		SessionBean sessionBean = this.getSessionBean(req);
		event.getProperties().clear();
		event.getProperties().add(new XProperty("X-BNATOR", "true"));
		event.getProperties().add(new Uid(req.getParameter("uid")));
		event.getProperties().add(new Summary(req.getParameter("summary")));
		event.getProperties().add(new DtStamp());

		try {
			String date = req.getParameter("date");
			if (!StringUtils.isEmpty(date)) {
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, sessionBean
						.getLocale());
				// The parse result is thrown away. The call only checks the date, and a failure
				// jumps to the outer catch, which reports a date error and skips both time fields.
				dateFormat.parse(date);

				String startTimeField = req.getParameter("starttime");
				if (!StringUtils.isEmpty(startTimeField)) {
					try {
						// Date and time are combined in the session zone. A failure here is caught
						// locally, so only starttime is flagged. The message shows the current
						// time in the expected short format as an example.
						Date startTime = CalendarUtils.parseDateAndTime(req.getParameter("date"),
								startTimeField, DateFormat.MEDIUM, DateFormat.SHORT, sessionBean
										.getTimeZone(), sessionBean.getLocale());
						event.getProperties().add(new DtStart(new DateTime(startTime)));
					} catch (ParseException e) {
						DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, sessionBean
								.getLocale());
						errors.put("starttime", LanguageService.getString(sessionBean.getLocale(),
								"admin.host.maintenanceschedule.invalidtimeformat", new Object[] { timeFormat.format(new Date()) }));
					}
				} else {
					// A date with no start time gets a required-field error instead of a default
					// start.
					errors.put("starttime", LanguageService.getString(sessionBean.getLocale(),
							"admin.host.maintenanceschedule.requiredfieldempty", new Object[0]));
				}

				String endTimeField = req.getParameter("endtime");
				if (!StringUtils.isEmpty(endTimeField)) {
					try {
						Date endTime = CalendarUtils.parseDateAndTime(req.getParameter("date"),
								endTimeField, DateFormat.MEDIUM, DateFormat.SHORT, sessionBean
										.getTimeZone(), sessionBean.getLocale());
						event.getProperties().add(new DtEnd(new DateTime(endTime)));
					} catch (ParseException e) {
						DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, sessionBean
								.getLocale());
						errors.put("endtime", LanguageService.getString(sessionBean.getLocale(),
								"admin.host.maintenanceschedule.invalidtimeformat", new Object[] { timeFormat.format(new Date()) }));
					}
				} else {
					errors.put("endtime", LanguageService.getString(sessionBean.getLocale(),
							"admin.host.maintenanceschedule.requiredfieldempty", new Object[0]));
				}
			} else {
				// With no date, neither time field is checked, so only the date error shows.
				errors.put("date", LanguageService.getString(sessionBean.getLocale(),
						"admin.host.maintenanceschedule.requiredfieldempty", new Object[0]));
			}
		} catch (ParseException e) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, sessionBean.getLocale());
			errors.put("date", LanguageService.getString(sessionBean.getLocale(),
					"admin.host.maintenanceschedule.invaliddateformat", new Object[] { dateFormat.format(new Date()) }));
		}

		String frequency = req.getParameter("frequency");
		if (!StringUtils.isEmpty(frequency)) {
			// An empty frequency adds no RRULE, so the event happens once.
			Recur recur = new Recur(frequency, -1);
			if ("DAILY".equals(frequency)) {
				String repeattype = req.getParameter("daily.repeattype");
				if ("nthday".equals(repeattype)) {
					try {
						// Integer.parseInt throws NumberFormatException for a missing parameter
						// too, so an absent interval is reported as a bad number.
						recur.setInterval(Integer.parseInt(req.getParameter("daily.interval")));
					} catch (NumberFormatException e) {
						errors.put("daily.interval", LanguageService.getString(sessionBean.getLocale(),
								"admin.host.maintenanceschedule.invalidnumberformat", new Object[0]));
					}
				} else if ("weekday".equals(repeattype)) {
					// The weekday option fixes the days to Monday through Friday and sets no
					// interval.
					recur.getDayList().add(WeekDay.MO);
					recur.getDayList().add(WeekDay.TU);
					recur.getDayList().add(WeekDay.WE);
					recur.getDayList().add(WeekDay.TH);
					recur.getDayList().add(WeekDay.FR);
				}
			} else if ("WEEKLY".equals(frequency)) {
				try {
					recur.setInterval(Integer.parseInt(req.getParameter("weekly.interval")));
				} catch (NumberFormatException e) {
					errors.put("weekly.interval", LanguageService.getString(sessionBean.getLocale(),
							"admin.host.maintenanceschedule.invalidnumberformat", new Object[0]));
				}
				// Adds each day whose weekly.<two-letter day code> parameter is non-empty;
				// weekly.MO=on, for example, adds Monday.
				for (java.util.Calendar c : new WeekDays(sessionBean.getTimeZone())) {
					WeekDay weekDay = WeekDay.getWeekDay(c);
					if (!StringUtils.isEmpty(req.getParameter("weekly." + weekDay.getDay()))) {
						recur.getDayList().add(weekDay);
					}
				}
			} else if ("MONTHLY".equals(frequency)) {
				try {
					recur.setInterval(Integer.parseInt(req.getParameter("monthly.interval")));
				} catch (NumberFormatException e) {
					errors.put("monthly.interval", LanguageService.getString(sessionBean.getLocale(),
							"admin.host.maintenanceschedule.invalidnumberformat", new Object[0]));
				}
				String repeattype = req.getParameter("monthly.repeattype");
				if ("weekday".equals(repeattype)) {
					// For example weekday "TU" with nthweek 2 means the second Tuesday.
					try {
						recur.getDayList().add(
								new WeekDay(new WeekDay(req.getParameter("monthly.weekday")), Integer.parseInt(req
										.getParameter("monthly.nthweek"))));
					} catch (NumberFormatException e) {
						errors.put("monthly.nthweek", LanguageService.getString(sessionBean.getLocale(),
								"admin.host.maintenanceschedule.invalidnumberformat", new Object[0]));
					}
				} else if ("nthday".equals(repeattype)) {
					try {
						// Adds a single day of the month; monthly.dayofmonth=15, for example,
						// repeats on the 15th of every interval-th month.
						recur.getMonthDayList().add(Integer.parseInt(req.getParameter("monthly.dayofmonth")));
					} catch (NumberFormatException e) {
						errors.put("monthly.dayofmonth", LanguageService.getString(sessionBean
								.getLocale(), "admin.host.maintenanceschedule.invalidnumberformat", new Object[0]));
					}
				}
			}
			RRule rrule = new RRule(recur);
			event.getProperties().add(rrule);
		}
		return errors;
	}

	/**
	 * Does nothing when the host has no calendar. An unknown uid makes getEvent return a new
	 * event, so the remove has no effect.
	 */
	private void deleteEvent(HttpServletRequest req) throws IOException {
		net.fortuna.ical4j.model.Calendar maintenanceSchedule = this.host.getMaintenanceSchedule();
		if (maintenanceSchedule == null) {
			return;
		}
		VEvent event = this.getEvent(req);
		maintenanceSchedule.getComponents().remove(event);
		// An emptied calendar is replaced by null, so the list shows no events and the next save
		// creates the calendar again.
		if (maintenanceSchedule.getComponents().size() == 0) {
			this.host.setMaintenanceSchedule(null);
		}
	}

	/**
	 * Publishes the host's VEVENTs in calendar order, each mapped to {Boolean telling whether it
	 * carries the X-BNATOR marker that updateEvent adds, its Recur or null}. With no calendar the
	 * map is empty.
	 */
	@SuppressWarnings("unchecked")
	private void makeEventListPage(HttpServletRequest req) {
		Map<VEvent, Object[]> events = new LinkedHashMap<VEvent, Object[]>();
		if (this.host.getMaintenanceSchedule() != null) {
			for (VEvent event : (Collection<VEvent>) this.host.getMaintenanceSchedule()
					.getComponents("VEVENT")) {
				boolean isBNatorEvent;
				if (event.getProperty("X-BNATOR") != null) {
					isBNatorEvent = true;
				} else {
					isBNatorEvent = false;
				}
				RRule rrule = (RRule) event.getProperty("RRULE");
				events.put(event, new Object[] { isBNatorEvent, rrule != null ? rrule.getRecur() : null });
			}
		}
		req.setAttribute("events", events);
		AAUtils.addZonesToRefresh(req, "maintenance");
	}

	/**
	 * Shows the month that holds maintenancePreviewDate, in the session's zone and locale.
	 */
	private void makePreview(HttpServletRequest req, Date maintenancePreviewDate,
			SessionBean sessionBean) {
		req.setAttribute("preview", new Month(this.host.getMaintenanceSchedule(),
				maintenancePreviewDate, sessionBean.getTimeZone(), sessionBean.getLocale()));
		AAUtils.addZonesToRefresh(req, "maintenance");
	}

	/**
	 * Reads the multipart body with the streaming API, so each part has to be parsed before moving
	 * to the next. If several file parts are named calendar, the last one parsed wins. A parse
	 * failure or an upload without such a part leaves the existing schedule in place. A success
	 * replaces the whole calendar, including events that carry X-BNATOR.
	 */
	private void uploadMaintenanceSchedule(HttpServletRequest req) throws IOException {
		ServletFileUpload upload = new ServletFileUpload();
		net.fortuna.ical4j.model.Calendar calendar = null;
		try {
			FileItemIterator iter = upload.getItemIterator(req);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();
				if (!item.isFormField() && "calendar".equals(name)) {
					CalendarBuilder calendarBuilder = new CalendarBuilder();
					try {
						calendar = calendarBuilder.build(item.openStream());
					} catch (ParserException e) {
						// unparsable calendar file: keep the current schedule
						return;
					}
				}
			}
		} catch (FileUploadException e) {
			// failed upload is ignored
		}
		if (calendar != null) {
			this.host.setMaintenanceSchedule(calendar);
		}
	}

	/**
	 * The next save on this host creates a new calendar.
	 */
	private void clearMaintenanceSchedule() {
		this.host.setMaintenanceSchedule(null);
	}
}
