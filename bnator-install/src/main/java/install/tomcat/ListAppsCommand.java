/*
 * Runs the Tomcat manager list command and, on an OK result, collects each application's context
 * path without its leading character.
 */
package install.tomcat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAppsCommand extends TomcatManagerCommand {
	private List<String> apps = new ArrayList<String>();

	public ListAppsCommand(String host, int port, String username, String password) {
		super(host, port, username, password);
	}
	
	public Result execute() throws IOException {
		ExecuteResult result = this.execute("list", new HashMap<String, String>());
		if (result.getResult() == Result.OK) {
			String line;
			// Lines with fewer than three colon-separated fields are skipped;
			// "/bnator:running:0:bnator" yields "bnator". Repeated calls append to the same list.
			while((line = result.getReader().readLine()) != null) {
				String[] split = line.split(":");
				if (split.length < 3) continue;
				this.apps.add(split[0].substring(1));
			}
		}
		return result.getResult();
	}
	
	public List<String> getApps() {
		return this.apps;
	}
}
