/*
 * Asks the Tomcat manager to undeploy the web application at the given context path and returns
 * the manager's result without reading a response body.
 */
package install.tomcat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UndeployCommand extends TomcatManagerCommand {
	private String path;
	
	public UndeployCommand(String host, int port, String username, String password, String path) {
		super(host, port, username, password);
		this.path = path;
	}
	
	public Result execute() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", this.path);
		ExecuteResult result = this.execute("undeploy", params);
		return result.getResult();
	}
}
