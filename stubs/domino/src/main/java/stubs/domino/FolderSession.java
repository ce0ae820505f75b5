package stubs.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Stand-in for a Domino server reached over DIIOP: a session (and its database directory) on the
 * server's folder in the data folder (system property domino.data, default "../domino": beside
 * conf and logs, as the monitor runs in &lt;install&gt;/lib), named by the host the session is
 * opened for. server.properties there holds name, version, port (the
 * DIIOP port; a session to another port is refused) and timeOffset (ms the server clock runs
 * ahead); tasks.txt the running tasks ("program: task name", a line per instance); each database
 * is a folder of documents (FolderDatabase). A user logs in as in Domino with a Person document
 * of names.nsf: FullName or ShortName and HTTPPassword (kept as plain text here).
 */
public class FolderSession implements Session, DbDirectory {
	/** The stand-in's own Notes error number for a server that does not answer or a bad request. */
	static final int ERROR = 4000;

	private final File server;
	private final Properties settings;
	private final String userName;

	private FolderSession(File server, Properties settings, String userName) {
		this.server = server;
		this.settings = settings;
		this.userName = userName;
	}

	public static Session open(String hostAndPort, String user, String password) throws NotesException {
		int colon = hostAndPort.lastIndexOf(':');
		File server = new File(System.getProperty("domino.data", "../domino"), colon >= 0 ? hostAndPort.substring(0, colon) : hostAndPort);
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(server, "server.properties"))) {
			settings.load(in);
		} catch (IOException e) {
			throw new NotesException(ERROR, "Server " + hostAndPort + " not responding");
		}
		if (colon >= 0 && !hostAndPort.substring(colon + 1).equals(settings.getProperty("port", hostAndPort.substring(colon + 1)))) {
			throw new NotesException(ERROR, "Server " + hostAndPort + " not responding");
		}
		for (FolderDocument person : new FolderDatabase(null, server, "names.nsf").documents()) {
			if ("Person".equals(person.getItemValueString("Type")) && password != null
					&& password.equals(person.getItemValueString("HTTPPassword"))
					&& (hasValue(person, "FullName", user) || hasValue(person, "ShortName", user))) {
				return new FolderSession(server, settings, person.getItemValueString("FullName"));
			}
		}
		throw new NotesException(4486, "Invalid user name or password for " + user);
	}

	private static boolean hasValue(FolderDocument document, String item, String value) {
		for (String text : document.getTexts(item)) {
			if (text.equalsIgnoreCase(Objects.toString(value, null))) {
				return true;
			}
		}
		return false;
	}

	Date now() {
		return new Date(System.currentTimeMillis() + Long.parseLong(settings.getProperty("timeOffset", "0")));
	}

	public DateTime createDateTime(Date date) {
		return new FolderDateTime(date);
	}

	public String getNotesVersion() {
		return settings.getProperty("version", "");
	}

	public Vector evaluate(String formula, Document document) throws NotesException {
		return new Vector<Object>(new Formula(formula, this).evaluate((FolderDocument) document));
	}

	public Database getDatabase(String serverName, String path) {
		return new FolderDatabase(this, server, path);
	}

	public DbDirectory getDbDirectory(String serverName) {
		return this;
	}

	public String getServerName() {
		return settings.getProperty("name", server.getName());
	}

	public String getUserName() {
		return userName;
	}

	public void recycle() {
		// nothing held
	}

	/** Answers "show tasks only -xml" from tasks.txt; no other console command is known. */
	public String sendConsoleCommand(String serverName, String command) throws NotesException {
		if (!"show tasks only -xml".equalsIgnoreCase(command.trim())) {
			throw new NotesException(ERROR, "Unknown console command: " + command);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<tasks>\n");
		for (Map.Entry<String, List<String>> task : new FolderDocument(new File(server, "tasks.txt")).items().entrySet()) {
			for (String name : task.getValue()) {
				xml.append("<taskdata addin=\"").append(escape(task.getKey())).append("\"><name>")
						.append(escape(name)).append("</name></taskdata>\n");
			}
		}
		return xml.append("</tasks>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public Database openDatabase(String path) throws NotesException {
		FolderDatabase database = new FolderDatabase(this, server, path);
		database.open();
		return database;
	}

	public Database openDatabaseByReplicaID(String replicaId) throws NotesException {
		Database database = findReplica(server, replicaId);
		if (database == null) {
			throw new NotesException(ERROR, "No database with replica id " + replicaId);
		}
		return database;
	}

	private Database findReplica(File folder, String replicaId) {
		for (File child : Objects.requireNonNull(folder.listFiles())) {
			if (child.isDirectory()) {
				FolderDatabase database = new FolderDatabase(this, server, server.toPath().relativize(child.toPath()).toString());
				Database found = replicaId.equalsIgnoreCase(database.getReplicaID()) ? database : findReplica(child, replicaId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
