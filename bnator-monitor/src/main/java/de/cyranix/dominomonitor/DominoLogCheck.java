/*
 * Scans the server's log.nsf for event documents newer than the stored cutoff time, turns each
 * event into a DominoLogEntry, and keeps or reports it by per-type severity thresholds read from
 * configuration. doDominoWork prunes old entries, runs the query and feeds each document to
 * processEventDocument. That method walks the parallel event items and hands each event to
 * processEvent. All three share one Progress object that collects the new cutoff, the saved and
 * notify lists and the cached thresholds. The cutoff and any notification are applied only after
 * the whole scan ends.
 */
package de.cyranix.dominomonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoLogEntry.Severity;
import de.cyranix.materials.domino.DominoLogEntry.Type;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.utils.MappableEnumUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DominoLogCheck extends DominoMonitorTask {
	private final Log logger = LogFactory.getLog(DominoLogCheck.class);

	DominoLogCheck(ModuleTaskConfig config, ServiceRegistry serviceRegistry) {
		super(config, serviceRegistry);
	}

	/**
	 * Per-run state for one doDominoWork call. The two severity maps cache the threshold for each
	 * Type, so the configuration is read at most once per type for each map in a run.
	 */
	private class Progress {
		int totalParsed;
		Date newCutoffTime;
		List<DominoLogEntry> notifyLogEntries;
		List<DominoLogEntry> savedLogEntries;
		Map<DominoLogEntry.Type, DominoLogEntry.Severity> saveSeverities;
		Map<DominoLogEntry.Type, DominoLogEntry.Severity> notifySeverities;
	}

	public void doDominoWork(Session session, DominoServer dominoServer) {
		ConfigService configService = getServiceRegistry().getService(ConfigService.class);
		DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
		int maxLogEntryCount = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXCOUNT);
		int maxLogEntryAge = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXAGE);
		// Old entries are pruned by the configured age and count before new ones are added, so
		// this run's entries are not pruned straight away.
		dominoServerService.cleanLogEntries(dominoServer, maxLogEntryAge, maxLogEntryCount);

		logger.info("checking Domino log");

		// get cutoff time
		Date cutoffTime = dominoServer.getLogCutoffTime();
		// On the very first run nothing is imported; only events after this moment are read on
		// later runs.
		if (cutoffTime == null) {
			// no data available; start from the current time on the next run
			dominoServer.setLogCutoffTime(new Date());
			return;
		}

		Progress progress = new Progress();
		progress.totalParsed = 0;
		progress.newCutoffTime = cutoffTime;
		progress.notifyLogEntries = new ArrayList<>();
		progress.savedLogEntries = new ArrayList<>();
		progress.saveSeverities = new HashMap<>();
		progress.notifySeverities = new HashMap<>();

		// query all unfinished/finished events after the last check
		try {
			Database database = session.getDatabase(null, "log.nsf");
			if (!database.isOpen())
				database.open();
			logger.debug("getting events after " + cutoffTime);
			// Matches event documents that finished after the cutoff or have no FinishTime yet, so
			// still-open documents are read again each run. The cutoff is turned into text through
			// a Notes DateTime so @TextToTime parses it in the server's own format.
			DocumentCollection collection = database.search(
					"Form = \"Events\" & (" +
							"FinishTime > @TextToTime(\"" + session.createDateTime(cutoffTime).toString() + "\") | " +
							"@IsNull(FinishTime)" +
							")");

			// One progress step per document; processEventDocument then adds one step for each
			// event inside it.
			getProgress().addTask(collection.getCount());
			Document document = collection.getFirstDocument();
			while (document != null) {
				try {
					processEventDocument(dominoServer, document, cutoffTime, progress);
					// Recycling each document before moving on frees its Notes resource during a
					// long scan.
					document.recycle();
					document = collection.getNextDocument();
				} finally {
					getProgress().doneStep();
				}
			}
			collection.recycle();
			database.recycle();
		} catch (NotesException e) {
			// Aborting here keeps the previous cutoff, since the collection is unsorted and older
			// events may remain unread; this run's entries are dropped, as the next run reads them
			// again.
			logger.warn("error during log parsing, aborting log check at current position", e);
			progress.newCutoffTime = cutoffTime;
			dominoServer.getLogs().removeAll(progress.savedLogEntries);
			progress.savedLogEntries.clear();
			progress.notifyLogEntries.clear();
		}

		logger.info("finished log parsing: " + progress.totalParsed +
				" log entries parsed, " + progress.savedLogEntries.size() +
				" saved to database, new log cutoff time is " + progress.newCutoffTime);
		// Always written; after an error it is the previous cutoff, so the next run reads the
		// same range again.
		dominoServer.setLogCutoffTime(progress.newCutoffTime);
		if (progress.notifyLogEntries.size() > 0) {
			Notificator.getInstance().addDominoServerLogNotification(dominoServer, progress.notifyLogEntries);
		}

	}

	/**
	 * The Event items EventList, EventSeverity, EventType, EventTime and EventStatus are parallel
	 * lists, so index i of each describes one event. They are walked in step, and EventList sets
	 * how many events there are.
	 */
	private void processEventDocument(DominoServer dominoServer, Document document, Date cutoffTime, Progress progress) throws NotesException {
		logger.debug("processing events from "
				+ document.getItemValue("StartTime") + " to "
				+ document.getItemValue("FinishTime"));
		String server = document.getItemValueString("Server");
		Iterator<String> eventList = document.getItemValue("EventList").iterator();
		Iterator<Double> eventSeverity = document.getItemValue("EventSeverity").iterator();
		Iterator<Double> eventType = document.getItemValue("EventType").iterator();
		Iterator<DateTime> eventTime = document.getItemValue("EventTime").iterator();
		Iterator<String> eventStatus = document.getItemValue("EventStatus").iterator();

		getProgress().addTask(document.getItemValue("EventList").size());
		while (eventList.hasNext()) {
			try {
				String event = eventList.next();
				int severityValue = eventSeverity.next().intValue();
				int typeValue = eventType.next().intValue();
				Date time = eventTime.next().toJavaDate();
				String status = eventStatus.next();
				processEvent(dominoServer, cutoffTime, server, event, severityValue, typeValue, time, status, progress);
			} catch (NoSuchElementException e) {
				logger.warn("error in event document, skipping document");
			} finally {
				getProgress().doneStep();
			}
		}
	}

	/**
	 * Events at or before the cutoff are dropped. Every newer event moves the run's cutoff
	 * forward, even one without severity. Example: with cutoff 10:00, an event at 09:59 is
	 * dropped, one at 10:05 with severity 0 moves the cutoff to 10:05 but is not stored, and one
	 * at 10:03 with severity 2 is stored while the cutoff stays at 10:05.
	 */
	private void processEvent(DominoServer dominoServer, Date cutoffTime, String server,
			String event, int severityValue, int typeValue, Date time, String status,
			Progress progress) {
		if (!time.after(cutoffTime))
			return;

		// keep track of the max time;
		if (time.after(progress.newCutoffTime))
			progress.newCutoffTime = time;

		// ignore entries without severity
		if (!(severityValue > 0.0)) {
			return;
		}
		// Counts only events that pass both the time check and the severity check.
		progress.totalParsed++;

		DominoLogEntry logEntry = new DominoLogEntry();
		logEntry.setDominoServer(dominoServer);
		logEntry.setServer(server);
		logEntry.setText(event);
		logEntry.setTime(time);
		logEntry.setStatus(status);
		Severity severity = severityValue2Severity(severityValue);
		logEntry.setSeverity(severity);
		Type type = typeValue2Type(typeValue);
		logEntry.setType(type);

		Severity minSeverity = getMinimumSeverity(progress.saveSeverities, type,
				ConfigKey.DOMINO_LOG_SAVE_SEVERITY);

		// Saving and notifying are checked apart, against their own thresholds. An entry can be
		// saved without being reported, or reported without being saved.
		if (severity.isMoreSevereOrEqual(minSeverity)) {
			// The entry is also kept in savedLogEntries, so the error path in doDominoWork can
			// take it off the server's logs again.
			dominoServer.getLogs().add(logEntry);
			progress.savedLogEntries.add(logEntry);
		}

		minSeverity = getMinimumSeverity(progress.notifySeverities, type,
				ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY);
		if (severity.isMoreSevereOrEqual(minSeverity)) {
			progress.notifyLogEntries.add(logEntry);
		}
	}

	/**
	 * Maps the numeric event severity 1 to 5 onto the enum, from FATAL down to NORMAL. Any other
	 * value, such as 7, gives UNKNOWN. Zero and negative values never get here, because
	 * processEvent drops them first.
	 */
	private Severity severityValue2Severity(int severityValue) {
		switch (severityValue) {
			case 1:
				return Severity.FATAL;
			case 2:
				return Severity.FAILURE;
			case 3:
				return Severity.WARNING_HIGH;
			case 4:
				return Severity.WARNING_LOW;
			case 5:
				return Severity.NORMAL;
		}
		return Severity.UNKNOWN;
	}

	/**
	 * Maps the numeric event type 1 to 23 onto the enum in that order; every other value gives
	 * OTHER.
	 */
	private Type typeValue2Type(int typeValue) {
		switch (typeValue) {
			case 1:
				return Type.COMM_NET;
			case 2:
				return Type.SECURITY;
			case 3:
				return Type.MAIL;
			case 4:
				return Type.REPLICA;
			case 5:
				return Type.RESOURCE;
			case 6:
				return Type.MISC;
			case 7:
				return Type.SERVER;
			case 8:
				return Type.STATUSTIC;
			case 9:
				return Type.UPDATE;
			case 10:
				return Type.DATABASE;
			case 11:
				return Type.NETWORK;
			case 12:
				return Type.COMPILER;
			case 13:
				return Type.ROUTER;
			case 14:
				return Type.AGENT;
			case 15:
				return Type.CLIENT;
			case 16:
				return Type.ADDIN;
			case 17:
				return Type.ADMINP;
			case 18:
				return Type.WEB;
			case 19:
				return Type.NEWS;
			case 20:
				return Type.FTP;
			case 21:
				return Type.ERROR_CODE;
			case 22:
				return Type.LDAP;
			case 23:
				return Type.MONITOR;
		}
		return Type.OTHER;
	}

	private Severity getMinimumSeverity(Map<DominoLogEntry.Type, DominoLogEntry.Severity> severities, Type type,
			ConfigKey configKey) {
		if (severities.containsKey(type))
			return severities.get(type);

		ConfigService configService = getServiceRegistry().getService(ConfigService.class);
		// The setting is looked up under configKey with the type's mapped value, as a string, as
		// the sub-key. The stored value is cast to Integer and turned back into a Severity.
		Integer value = (Integer) configService.getValue(
				configKey,
				Integer.toString(type.getMappedValue()));
		Severity severity = MappableEnumUtils.getEnum(DominoLogEntry.Severity.values(), value);
		severities.put(type, severity);
		return severity;
	}

}
