package biz.minaret.log4j;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the public-domain DatedFileAppender (not served by any Maven registry).
 * Writes into one file per day, named directory/prefix + yyyy-MM-dd + suffix, and switches to
 * the next file with the first event of a new day.
 */
public class DatedFileAppender extends FileAppender {
	private String directory = "logs";
	private String prefix = "";
	private String suffix = ".log";
	private String currentDay;

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public void activateOptions() {
		openDayFile(today());
	}

	@Override
	protected void subAppend(LoggingEvent event) {
		String day = today();
		if (!day.equals(currentDay)) {
			openDayFile(day);
		}
		super.subAppend(event);
	}

	private void openDayFile(String day) {
		File dir = new File(directory);
		dir.mkdirs();
		currentDay = day;
		fileName = new File(dir, prefix + day + suffix).getPath();
		super.activateOptions();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
