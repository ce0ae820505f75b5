package de.cyranix.agent.logparser;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Builds the line source of a log parser for an opened log file.
 *
 * @param <L> the type of a line
 */
public interface LineSourceFactory<L> {
	LineSource<L> buildLineSource(FileInputStream inputStream) throws IOException;
}
