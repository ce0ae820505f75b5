/*
 * Gives a fixed service description for the monitor: executable, working directory, service names,
 * daemon class, and environment variables keyed as PR_ values built from the install directory.
 * getEnvironment and getParameters return only runtime-relevant entries. The getFull variants add
 * install-time settings such as description, startup mode, log paths and JVM memory to those maps.
 */
package install;

import de.cyranix.Version;

import install.tasks.ServiceConfigProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class MonitorServiceConfigProvider  implements ServiceConfigProvider {
	public String getServiceExecutable() {
		return "bnator.exe";
	}

	public String getWorkDir() {
		return "bin";
	}

	public String getServiceName() {
		return "BNator";
	}

	public String getServiceDisplayName() {
		return "B*Nator Monitor";
	}

	public String getDaemonClass() {
		return "de.drarivel.bnator.BNatorPlatform";
	}

	/**
	 * @return only service runtime relevant environment variables
	 */
	public Map<String, String> getEnvironment(File installDir) throws IOException {
		Map<String, String> env = new HashMap<String, String>();
		// The classpath is two canonical jar paths joined by ";"; the monitor jar name carries the
		// full version, e.g. lib/BNatorMonitorPlatform-2.1.7.jar for version "2.1" and revision
		// "7". An IOException from getCanonicalPath propagates to the caller.
		env.put("PR_Classpath", (new File(installDir, "lib/BNatorMonitorPlatform-" + Version.getFullVersion() + ".jar")).getCanonicalPath()
				+ ";" + (new File(installDir, "lib/commons-daemon-1.0.1.jar")).getCanonicalPath());
		env.put("PR_StartPath", (new File(installDir, "lib")).getCanonicalPath());
		env.put("PR_StopPath", (new File(installDir, "lib")).getCanonicalPath());
		return env;
	}

	/**
	 * @return all environment variables
	 */
	public Map<String, String> getFullEnvironment(File installDir) throws IOException {
		// getEnvironment builds a new HashMap on each call, so adding entries here does not change
		// what later calls return.
		Map<String, String> env = getEnvironment(installDir);
		env.put("PR_Description", "monitors BlackBerry Enterprise infrastructure");
		env.put("PR_Startup", "auto");
		env.put("PR_Jvm", "auto");
		env.put("PR_LogPath", (new File(installDir, "logs")).getCanonicalPath());
		env.put("PR_LogLevel", "info");
				
		env.put("PR_StdOutput", (new File(installDir, "logs/stdout.log")).getCanonicalPath());
		env.put("PR_StdError", (new File(installDir, "logs/stderr.log")).getCanonicalPath());
		
		return env;
	}

	public Map<String, String> getParameters() {
		return new HashMap<String, String>();
	}

	public Map<String, String> getFullParameters() {
		// Starts from the new, empty map that getParameters returns and adds the JvmMx value used
		// only in the full configuration.
		Map<String, String> parameters = getParameters();
		
		parameters.put("JvmMx", "256");
		
		return parameters;
	}
	
}
