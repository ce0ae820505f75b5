package lotus.domino;

import java.util.Vector;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface Document {
	/** The item's values: String, Double or DateTime; empty when the item is missing. */
	Vector getItemValue(String name) throws NotesException;

	DateTime getLastModified() throws NotesException;

	String getItemValueString(String name) throws NotesException;

	String getUniversalID() throws NotesException;

	void recycle() throws NotesException;
}
