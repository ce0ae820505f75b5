package install.tomcat;

import java.io.BufferedReader;

/**
 * Answer of a Tomcat manager command: its result and the answer lines after the status line.
 */
public class ExecuteResult {
	private TomcatManagerCommand.Result result;
	private BufferedReader reader;

	ExecuteResult(TomcatManagerCommand.Result result, BufferedReader reader) {
		this.result = result;
		this.reader = reader;
	}

	public TomcatManagerCommand.Result getResult() {
		return result;
	}

	public BufferedReader getReader() {
		return reader;
	}
}
