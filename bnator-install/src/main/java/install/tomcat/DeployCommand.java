/*
 * Asks the Tomcat manager to deploy a web application at the given context path. The context XML
 * file is sent as its file URL in the config parameter, and the manager's result is returned.
 */
package install.tomcat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeployCommand extends TomcatManagerCommand {
	private String path;
	private File contextXML;
	
	public DeployCommand(String host, int port, String username, String password, String path, File contextXML) {
		super(host, port, username, password);
		this.path = path;
		this.contextXML = contextXML;
	}
	
	public Result execute() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", this.path);
		params.put("config", this.contextXML.toURI().toURL().toString());
		ExecuteResult result = this.execute("deploy", params);
		return result.getResult();
	}
}
