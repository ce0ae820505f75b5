package lotus.domino;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface DocumentCollection {
	int getCount() throws NotesException;

	Document getFirstDocument() throws NotesException;

	Document getNextDocument() throws NotesException;

	void recycle() throws NotesException;
}
