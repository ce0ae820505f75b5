package stubs.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.NotesException;

/**
 * Stand-in for a Domino document: a text file of "Item: value" lines (UTF-8); an item given again
 * gets one more value. Item names ignore case, as in Notes. A value that reads as a number is a
 * number (Double), one of the form yyyy-MM-dd HH:mm:ss a date-time, anything else text. The
 * item $Modified is the revision time (@Modified); without it, and for getLastModified, the
 * file's own time counts.
 */
class FolderDocument implements Document {
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	private final File file;
	private final Map<String, List<String>> items = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

	FolderDocument(File file) throws NotesException {
		this.file = file;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					items.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<String>()).add(line.substring(colon + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new NotesException(FolderSession.ERROR, "Cannot read " + file + ": " + e.getMessage());
		}
	}

	Map<String, List<String>> items() {
		return items;
	}

	List<String> getTexts(String name) {
		return items.getOrDefault(name, Collections.<String>emptyList());
	}

	static Object value(String text) {
		if (NUMBER.matcher(text).matches()) {
			return Double.valueOf(text);
		}
		DateTime dateTime = FolderDateTime.parse(text);
		return dateTime != null ? dateTime : text;
	}

	DateTime getRevision() {
		DateTime revision = items.containsKey("$Modified") ? FolderDateTime.parse(getItemValueString("$Modified")) : null;
		return revision != null ? revision : getLastModified();
	}

	public Vector getItemValue(String name) {
		Vector<Object> values = new Vector<Object>();
		for (String text : getTexts(name)) {
			values.add(value(text));
		}
		return values;
	}

	public DateTime getLastModified() {
		return new FolderDateTime(new java.util.Date(file.lastModified()));
	}

	public String getItemValueString(String name) {
		List<String> texts = getTexts(name);
		return texts.isEmpty() ? "" : texts.get(0);
	}

	public String getUniversalID() {
		return file.getName().substring(0, file.getName().length() - ".txt".length());
	}

	public void recycle() {
		// nothing held
	}
}
