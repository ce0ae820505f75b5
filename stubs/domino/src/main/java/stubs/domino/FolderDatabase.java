package stubs.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;

/**
 * Stand-in for a Domino database: the folder of that path in the server's folder (e.g. log.nsf,
 * mail/jdoe.nsf), one file &lt;universal id&gt;.txt per document (FolderDocument). Its
 * database.properties holds title, replicaId, sizeQuota and sizeWarning; its size is that of its
 * files.
 */
class FolderDatabase implements Database {
	private final FolderSession session;
	private final File folder;

	FolderDatabase(FolderSession session, File server, String path) {
		this.session = session;
		this.folder = new File(server, path.replace('\\', '/'));
	}

	List<FolderDocument> documents() throws NotesException {
		open();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
		Arrays.sort(files);
		List<FolderDocument> documents = new ArrayList<FolderDocument>();
		for (File file : files) {
			documents.add(new FolderDocument(file));
		}
		return documents;
	}

	private String property(String name, String defaultValue) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, "database.properties"))) {
			properties.load(in);
		} catch (IOException e) {
			// no such file: defaults
		}
		return properties.getProperty(name, defaultValue);
	}

	public DocumentCollection getAllDocuments() throws NotesException {
		return new FolderDocumentCollection(new ArrayList<Document>(documents()));
	}

	public Document getDocumentByUNID(String unid) throws NotesException {
		open();
		File file = new File(folder, unid + ".txt");
		return file.isFile() ? new FolderDocument(file) : null;
	}

	public String getReplicaID() {
		return property("replicaId", "");
	}

	public double getSize() throws NotesException {
		open();
		long size = 0;
		for (File file : folder.listFiles()) {
			size += file.length();
		}
		return size;
	}

	public int getSizeQuota() {
		return Integer.parseInt(property("sizeQuota", "0"));
	}

	public long getSizeWarning() {
		return Long.parseLong(property("sizeWarning", "0"));
	}

	public String getTitle() {
		return property("title", folder.getName());
	}

	public boolean isOpen() {
		return folder.isDirectory();
	}

	/**
	 * Nothing is opened here, unlike in Domino: the call only checks that the folder exists.
	 */
	public void open() throws NotesException {
		if (!folder.isDirectory()) {
			throw new NotesException(FolderSession.ERROR, "File does not exist: " + folder.getName());
		}
	}

	/**
	 * Nothing is released, and the object stays usable afterwards, whereas Domino's recycle frees
	 * the backend object, which must not be used after that.
	 */
	public void recycle() {
		// nothing held
	}

	public DocumentCollection search(String formula) throws NotesException {
		return search(formula, null, 0);
	}

	public DocumentCollection search(String formula, DateTime since, int max) throws NotesException {
		Formula selection = new Formula(formula, session);
		List<Document> found = new ArrayList<Document>();
		for (FolderDocument document : documents()) {
			if ((since == null || document.getLastModified().toJavaDate().after(since.toJavaDate()))
					&& selection.isTrue(document) && (max == 0 || found.size() < max)) {
				found.add(document);
			}
		}
		return new FolderDocumentCollection(found);
	}
}
