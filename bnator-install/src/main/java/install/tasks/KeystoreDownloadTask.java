/*
 * Fetches the agent's SSL keystore from the BNator server and saves it under the install
 * directory, sending a session cookie taken from the JSESSIONID system property. Without that
 * property the task is skipped.
 */
package install.tasks;

import install.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class KeystoreDownloadTask extends InstallTask {
	private Properties settings;

	public KeystoreDownloadTask(Properties settings) {
		this.settings = settings;
	}
	@Override
	public String getTaskMessage() {
		return "downloading SSL key";
	}

	@Override
	public boolean skip() {
		return !System.getProperties().containsKey("JSESSIONID");
	}

	@Override
	public void run() {
		String bnatorUrl = settings.getProperty("bnator");
		// Expects a File object under this key, put there by an earlier step, not a string
		// property.
		File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);

		try {
			URL keyURL = new URL(bnatorUrl + "/BNator/agent/keystore");
			URLConnection connection = keyURL.openConnection();
			connection.setRequestProperty("Cookie", "JSESSIONID="
					+ System.getProperty("JSESSIONID"));
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(new File(installDir, "agent"
							+ File.separator
							+ File.separator + "conf" + File.separator + "keystore"))) {
				FileUtils.copyStream(in, out);
			}
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, goes to fail; streams already opened are
			// closed by try-with-resources before this runs.
			fail(e);
		}
	}

}
