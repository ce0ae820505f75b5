/*
 * Measures how far Domino database replicas lag behind a master database and stores the results on
 * each replication target. doDominoWork walks the server's monitorings, and for each one
 * doReplicationCheck reads the master documents once through getDocumentInfos. It then opens a
 * separate session per target and lets updateReplicationData compare those documents by universal
 * ID. Clock offsets from getTimeDiff, each measured against the local clock, are subtracted into a
 * target-minus-master difference that corrects replication times. The newest replicated and oldest
 * unreplicated revision times written back to each target bound the next run's search, so the
 * targets carry state between runs.
 */
package de.cyranix.dominomonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoReplicationMonitoring;
import de.cyranix.materials.domino.DominoReplicationTarget;
import de.cyranix.materials.domino.DominoServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DominoReplicationCheck extends DominoMonitorTask {

	private final Log logger = LogFactory.getLog(DominoReplicationCheck.class);

	private static class DocumentInfo {

		private String universalId;

		private Date revision;

		private Date modified;
	}

	DominoReplicationCheck(ModuleTaskConfig task, ServiceRegistry serviceRegistry) {
		super(task, serviceRegistry);
	}

	@Override
	public void doDominoWork(Session masterSession, DominoServer dominoServer) {

		logger.info("checking domino database replication");

		// examine all configured replication monitorings
		try {

			// The catch sits outside this loop, so a NotesException in one monitoring skips the
			// remaining monitorings of this server for this run.
			for (DominoReplicationMonitoring replicationMonitoring : dominoServer.getReplicationMonitorings()) {

				doReplicationCheck(masterSession, replicationMonitoring);

			}

		} catch (NotesException e) {

			logger.error("error during replication check", e);

		}

	}

	private void doReplicationCheck(Session masterSession, DominoReplicationMonitoring replicationMonitoring)
	throws NotesException {

		// get time difference to master server
		long masterServerTimeDiff = getTimeDiff(masterSession);

		// open database on master server
		Database masterDatabase = masterSession.getDatabase(null, replicationMonitoring.getDatabase());
		if (!masterDatabase.isOpen()) {
			masterDatabase.open();
		}
		// The replica ID is what locates the same database on every target, whatever its file name
		// there.
		String replicaId = masterDatabase.getReplicaID();

		// determine search time frame

		Date newestReplicatedDocumentTime = null;
		Date oldestNotReplicatedDocumentTime = null;
		boolean targetWithoutHistory = false;
		// Across all targets the earliest of each stored time is kept, so the single master search
		// also covers the target that lags most.
		for (DominoReplicationTarget replicationTarget : replicationMonitoring.getTargets()) {

			// A target with neither time stored has no history, and that forces a full scan below.
			if (replicationTarget.getNewestReplicatedDocumentTime() == null
			&& replicationTarget.getOldestNotReplicatedDocumentTime() == null) {
				targetWithoutHistory = true;
			}
			if (replicationTarget.getNewestReplicatedDocumentTime() != null) {
				if (newestReplicatedDocumentTime == null
				|| replicationTarget.getNewestReplicatedDocumentTime().before(newestReplicatedDocumentTime)) {
					newestReplicatedDocumentTime = replicationTarget.getNewestReplicatedDocumentTime();
				}
			}
			if (replicationTarget.getOldestNotReplicatedDocumentTime() != null) {
				if (oldestNotReplicatedDocumentTime == null
				|| replicationTarget.getOldestNotReplicatedDocumentTime().before(oldestNotReplicatedDocumentTime)) {
					oldestNotReplicatedDocumentTime = replicationTarget.getOldestNotReplicatedDocumentTime();
				}
			}

		}

		// Example: newest replicated 10:00:00 and oldest pending 09:59:30 first give 10:00:01 and
		// then 09:59:29, which is earlier. With only newest 10:00:00 the cutoff stays 10:00:01.
		Date cutoffTime = null;
		if (newestReplicatedDocumentTime != null) {
			cutoffTime = new Date(newestReplicatedDocumentTime.getTime() + 1000);
		}
		// An earlier unreplicated revision wins over the one-second bump, so documents still
		// missing on any target are searched again; the cutoff is set one second before it so that
		// the pending revision itself matches ">". With no history on a target the cutoff stays
		// null and every document is fetched.
		if (oldestNotReplicatedDocumentTime != null
		&& (cutoffTime == null || oldestNotReplicatedDocumentTime.getTime() - 1000 < cutoffTime.getTime())) {
			cutoffTime = new Date(oldestNotReplicatedDocumentTime.getTime() - 1000);
		}
		if (targetWithoutHistory) {
			cutoffTime = null;
		}

		logger.info("checking replication for database '" + replicationMonitoring.getDatabase()
		+ "' (ReplicaId: " + replicaId + ")");
		// Master documents are read once here, and the same list is checked against every target.
		List<DocumentInfo> documentInfos = getDocumentInfos(masterSession, masterDatabase, cutoffTime);

		// iterate all configured replication targets
		for (DominoReplicationTarget replicationTarget : replicationMonitoring.getTargets()) {

			// Declared outside the try so the finally block can recycle whatever session was
			// created even when a later step fails. Errors are logged per target and the loop
			// moves on to the next one.
			Session targetSession = null;
			try {

				DominoServer targetServer = replicationTarget.getServer();

				// build Session to target domino server
				String hostname = targetServer.getHost().getAddress();
				String diiopAccount = targetServer.getDiiopAccount();
				String diiopPassword = targetServer.getDiiopPassword();
				targetSession = NotesFactory.createSession(hostname + ":" + targetServer.getDiiopPort(),
				diiopAccount, diiopPassword);

				// determine time difference to this replication target
				long targetServerTimeDiff = getTimeDiff(targetSession);
				// determine time difference between this target and the master server
				long timeDiff = targetServerTimeDiff - masterServerTimeDiff;
				// Example: a target clock 3000 ms ahead of this machine and a master 1000 ms ahead
				// give 2000, so target times read 2 s later than master times for the same
				// instant.
				logger.debug("time difference between servers: " + timeDiff);

				logger.debug("verifying replication state in target database");

				// get target replica database via ReplicaId
				// open database on target server
				DbDirectory dbDirectory = targetSession.getDbDirectory(null);
				Database targetDatabase = dbDirectory.openDatabaseByReplicaID(replicaId);

				// check documents for replication
				updateReplicationData(targetSession, targetDatabase, documentInfos, timeDiff, replicationTarget);

			} catch (NotesException e) {

				logger.error("error during replication check on server "
				+ replicationTarget.getServer().getHost().getHost(), e);

			} finally {

				if (targetSession != null) {
					try {
						targetSession.recycle();
					} catch (NotesException e) {
						logger.warn("error recycling target session", e);
					}
				}

			}

		}

	}

	private List<DocumentInfo> getDocumentInfos(Session session, Database database, Date cutTime)
	throws NotesException {

		List<DocumentInfo> documentInfos = new ArrayList<>();
		DocumentCollection collection;

		logger.debug(cutTime != null ? "fetching modified documents since " + cutTime : "fetching all documents");

		// get all documents or only modified documents
		if (cutTime != null) {
			String query = "@Modified > @TextToTime(\"" + session.createDateTime(cutTime).toString() + "\")";
			// A null date and a maximum of 0 mean no extra date filter and no limit on the number
			// of results.
			collection = database.search(query, null, 0);
		} else {
			collection = database.getAllDocuments();
		}

		// iterate documents
		for (Document doc = collection.getFirstDocument(); (doc != null); doc = collection.getNextDocument()) {

			// get document info
			String universalId = doc.getUniversalID();
			Date revision = getTime(session, "@Modified", doc);
			Date modified = doc.getLastModified().toJavaDate();

			logger.debug("document: " + universalId + ", revision " + revision + ", modified time " + modified);

			DocumentInfo documentInfo = new DocumentInfo();
			documentInfo.universalId = universalId;
			documentInfo.revision = revision;
			documentInfo.modified = modified;
			documentInfos.add(documentInfo);

			// Each document is recycled once its values are copied, and the collection afterwards,
			// to release the backend Notes objects while iterating.
			doc.recycle();

		}

		collection.recycle();

		return documentInfos;

	}

	/**
	 * Compares the master snapshot with the target replica and counts replicated and pending
	 * documents. It writes the counts, the replication time statistics and the two bounding times
	 * back to replicationTarget, replacing the previous run's values.
	 */
	private void updateReplicationData(Session session, Database database, List<DocumentInfo> documentInfos,
	long timeDiff, DominoReplicationTarget replicationTarget)
	throws NotesException {

		Document document;
		Date revision, modified;

		// Starts from the stored newest time so documents confirmed in earlier runs are not
		// counted again. The new value only ever moves forward from it.
		Date newestReplicatedDocumentTime = replicationTarget.getNewestReplicatedDocumentTime();
		Date newestReplicatedDocumentTimeNew = newestReplicatedDocumentTime;
		// Starts as null on each run. When every document matches, it is written back as null and
		// the next cutoff comes from the newest replicated time alone.
		Date oldestNotReplicatedDocumentTime = null;

		int documentsReplicated = 0;
		int documentsNotReplicated = 0;

		// Min starts at Long.MAX_VALUE so the first measured time replaces it. It is only stored
		// when at least one document was counted.
		long replicationTimeMin = Long.MAX_VALUE;
		long replicationTimeMax = 0;
		long replicationTimeTotal = 0;

		// iterate documents
		for (DocumentInfo documentInfo : documentInfos) {

			// get document
			document = database.getDocumentByUNID(documentInfo.universalId);
			if (document == null) {
				// a document missing at the target counts as not replicated
				logger.debug("document " + documentInfo.universalId + " not found revision");
				if (oldestNotReplicatedDocumentTime == null
				|| oldestNotReplicatedDocumentTime.after(documentInfo.revision)) {
					oldestNotReplicatedDocumentTime = documentInfo.revision;
				}
				documentsNotReplicated++;
				continue;
			}

			// get document info
			revision = getTime(session, "@Modified", document);
			modified = document.getLastModified().toJavaDate();

			logger.debug("document: " + document.getUniversalID() + ", revision " + revision + ", modified time "
			+ modified);

			// the comparing technique depends on the revision of the document
			// when it is the same at the source and the target replica the
			// replication
			// was successful
			if (revision.equals(documentInfo.revision)) {

				// check if document is already counted
				if (newestReplicatedDocumentTime == null || revision.after(newestReplicatedDocumentTime)) {

					// get the time the replication took
					// target time - master time - timediff = replication time
					long replicationTime = Math.abs((modified.getTime() - documentInfo.modified.getTime()) - timeDiff);
					// Example: master modified 10:00:00.000, target copy modified 10:00:05.000 and
					// timeDiff 2000 give |5000 - 2000| = 3000 ms.
					logger.debug("document has same revision, time to replicate: " + replicationTime);

					if (newestReplicatedDocumentTimeNew == null
					|| newestReplicatedDocumentTimeNew.before(documentInfo.revision)) {
						newestReplicatedDocumentTimeNew = documentInfo.revision;
					}
					replicationTimeMin = Math.min(replicationTimeMin, replicationTime);
					replicationTimeMax = Math.max(replicationTimeMax, replicationTime);
					replicationTimeTotal += replicationTime;
					documentsReplicated++;

				}

			} else {
				logger.debug("document has other revision");
				if (oldestNotReplicatedDocumentTime == null
				|| oldestNotReplicatedDocumentTime.after(documentInfo.revision)) {
					oldestNotReplicatedDocumentTime = documentInfo.revision;
				}
				documentsNotReplicated++;
			}

			// Reached for both matching and differing revisions. A document that matches but is
			// not newer than the stored time adds to neither counter.
			document.recycle();

		}

		replicationTarget.setNewestReplicatedDocumentTime(newestReplicatedDocumentTimeNew);
		replicationTarget.setOldestNotReplicatedDocumentTime(oldestNotReplicatedDocumentTime);

		replicationTarget.setDocumentsReplicated(documentsReplicated);
		// The average uses integer division, so 7000 ms over 3 documents stores 2333. With none
		// replicated, all three times are stored as 0 rather than Long.MAX_VALUE.
		if (documentsReplicated > 0) {
			logger.info("documents replicated: "
			+ documentsReplicated
			+ " (min "
			+ replicationTimeMin
			+ ", avg "
			+ (replicationTimeTotal / documentsReplicated)
			+ ", max "
			+ replicationTimeMax
			+ ")");

			replicationTarget.setReplicationTimeMin(replicationTimeMin);
			replicationTarget.setReplicationTimeAvg(replicationTimeTotal / documentsReplicated);
			replicationTarget.setReplicationTimeMax(replicationTimeMax);
		} else {
			replicationTarget.setReplicationTimeMin(0);
			replicationTarget.setReplicationTimeAvg(0);
			replicationTarget.setReplicationTimeMax(0);
		}
		replicationTarget.setDocumentsNotReplicated(documentsNotReplicated);
		if (documentsNotReplicated > 0) {
			logger.info("documents not yet replicated: " + documentsNotReplicated);
		}

	}

	/**
	 * Offset of the session's server clock from this machine's clock in milliseconds, positive
	 * when the server is ahead. Only differences of two such offsets are used, so the local clock
	 * cancels out.
	 */
	private long getTimeDiff(Session session)
	throws NotesException {

		long timeDiff = getTime(session, "@Now", null).getTime() - System.currentTimeMillis();
		logger.debug("time difference to " + session.getServerName() + ": " + timeDiff + "ms");

		return timeDiff;

	}

	/**
	 * Evaluates a Notes formula, optionally against a document, and returns its first value as a
	 * Date, or null when the formula yields no values.
	 */
	private Date getTime(Session session, String formula, Document document)
	throws NotesException {

		Vector<DateTime> result = session.evaluate(formula, document);
		if (result == null) {
			return null;
		}
		Iterator<DateTime> iterator = result.iterator();
		if (!iterator.hasNext()) {
			return null;
		}
		return iterator.next().toJavaDate();

	}

}
