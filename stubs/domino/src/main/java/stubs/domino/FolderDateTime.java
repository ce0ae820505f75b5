package stubs.domino;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lotus.domino.DateTime;

/** Stand-in for a Domino date-time; its text form (yyyy-MM-dd HH:mm:ss, local time) is what @TextToTime reads. */
class FolderDateTime implements DateTime {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final Date date;

	FolderDateTime(Date date) {
		this.date = date;
	}

	/** null for text of another form. */
	static FolderDateTime parse(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(FORMAT);
			format.setLenient(false);
			return text.length() == FORMAT.length() ? new FolderDateTime(format.parse(text)) : null;
		} catch (ParseException e) {
			return null;
		}
	}

	public Date toJavaDate() {
		return date;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat(FORMAT).format(date);
	}
}
