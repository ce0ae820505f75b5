package stubs.domino;

import java.util.List;

import lotus.domino.Document;
import lotus.domino.DocumentCollection;

/** Stand-in for a Domino document collection: the documents a database listing or search found. */
class FolderDocumentCollection implements DocumentCollection {
	private final List<Document> documents;
	private int next;

	FolderDocumentCollection(List<Document> documents) {
		this.documents = documents;
	}

	public int getCount() {
		return documents.size();
	}

	public Document getFirstDocument() {
		next = 0;
		return getNextDocument();
	}

	public Document getNextDocument() {
		return next < documents.size() ? documents.get(next++) : null;
	}

	public void recycle() {
		// nothing held
	}
}
