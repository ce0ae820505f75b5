package lotus.domino;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;

	/** The Notes error number; 4486 is a refused login (the web login takes it as no error). */
	public int id;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
	}
}
