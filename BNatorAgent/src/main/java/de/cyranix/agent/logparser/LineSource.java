package de.cyranix.agent.logparser;

import java.io.IOException;

/**
 * Reads the lines of one log file, starting at the position its stream stands at.
 *
 * @param <L> the type of a line
 */
public interface LineSource<L> {
	/**
	 * Returns the number of bytes read from the stream ahead of the lines returned so far; the
	 * parser goes back by them to find where the next run starts.
	 */
	long getPrefixLength();

	void close() throws IOException;

	/**
	 * Returns the next line, or null at the end of the file.
	 */
	L readLine() throws IOException;
}
