package lotus.domino;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface DbDirectory {
	Database openDatabase(String path) throws NotesException;

	Database openDatabaseByReplicaID(String replicaId) throws NotesException;

	void recycle() throws NotesException;
}
