/*
 * Sends one GET request to a Tomcat manager text command and turns the answer into an OK or FAIL
 * result. Subclasses implement execute() and call the protected execute(command, params), which
 * builds the query string, adds a Basic Authorization header from the stored credentials, reads
 * the whole answer and closes the connection before returning.
 */
package install.tomcat;

import install.InstallLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

/**
 * One command of the Tomcat manager text interface (http://host:port/manager/text/...), sent with
 * basic authentication; the user needs the manager-script role.
 */
public abstract class TomcatManagerCommand {

	public enum Result { OK, FAIL }

	private String host;
	private int port;
	private String username;
	private String password;

	public TomcatManagerCommand(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public abstract Result execute() throws IOException;

	/**
	 * The first answer line tells the result ("OK - ..." or "FAIL - ..."); the lines after it are
	 * left in the reader of the returned result.
	 */
	protected ExecuteResult execute(String command, Map<String, String> params) throws IOException {
		StringBuilder url = new StringBuilder("http://" + host + ":" + port + "/manager/text/" + command);
		// Only the first parameter gets '?' and later ones get '&', in the map's iteration order;
		// for example {path=/app, update=true} gives "deploy?path=%2Fapp&update=true".
		char separator = '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			separator = '&';
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		String auth = username + ":" + password;
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));

		StringBuilder body = new StringBuilder();
		String status;
		// HttpURLConnection throws IOException here for error statuses such as 401, so a rejected
		// login propagates to the caller instead of becoming FAIL.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			status = reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
		} finally {
			connection.disconnect();
		}
		InstallLogger.getInstance().log("tomcat manager " + command + ": " + status);

		// An empty answer leaves status null and counts as FAIL, as does any first line not
		// starting with "OK".
		Result result = status != null && status.startsWith("OK") ? Result.OK : Result.FAIL;
		// The rest of the answer is buffered so callers can read it after the connection is
		// closed.
		return new ExecuteResult(result, new BufferedReader(new StringReader(body.toString())));
	}
}
