package lotus.domino;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface Database {
	DocumentCollection getAllDocuments() throws NotesException;

	/** null when the database holds no such document. */
	Document getDocumentByUNID(String unid) throws NotesException;

	String getReplicaID() throws NotesException;

	double getSize() throws NotesException;

	int getSizeQuota() throws NotesException;

	long getSizeWarning() throws NotesException;

	String getTitle() throws NotesException;

	boolean isOpen() throws NotesException;

	void open() throws NotesException;

	void recycle() throws NotesException;

	DocumentCollection search(String formula) throws NotesException;

	/** Documents matching the formula, modified after the given time (if any), at most max (0: all). */
	DocumentCollection search(String formula, DateTime since, int max) throws NotesException;
}
