/*
 * Supplies fixed values for registering the agent as a service: executable, work directory, names
 * and daemon class, plus environment maps whose PR_ keys hold paths resolved against the install
 * directory. getFullEnvironment extends the basic map from getEnvironment with description,
 * startup, JVM, logging and output settings, while both parameter maps stay empty.
 */
package install;

import de.cyranix.Version;

import install.tasks.ServiceConfigProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class AgentServiceConfigProvider implements ServiceConfigProvider {

    public String getServiceExecutable() {
        return "bnatoragent.exe";
    }

    public String getWorkDir() {
        return "agent/bin";
    }

    public String getServiceName() {
        return "BNatorAgent";
    }

    public String getServiceDisplayName() {
        return "B*Nator Agent";
    }

    public String getDaemonClass() {
        return "de.drarivel.bnator.agent.BNatorAgentPlatform";
    }

    public Map<String, String> getEnvironment(File installDir) throws IOException {
        Map<String, String> env = new HashMap<String, String>();
        
        // The classpath joins the versioned platform jar and the commons-daemon jar with a
        // semicolon; getCanonicalPath may throw IOException, which propagates to the caller.
        env.put("PR_Classpath", new File(installDir, "agent/lib/BNatorAgentPlatform-" + Version.getFullVersion() + ".jar").getCanonicalPath()
              + ";" + new File(installDir, "agent/lib/commons-daemon-1.0.1.jar").getCanonicalPath());

        env.put("PR_StartPath", new File(installDir, "agent/lib").getCanonicalPath());
        env.put("PR_StopPath", new File(installDir, "agent/lib").getCanonicalPath());
        return env;
    }

    /**
     * Starts from the fresh map that getEnvironment creates on each call, so the keys added here
     * never leak into another caller's map.
     */
    public Map<String, String> getFullEnvironment(File installDir) throws IOException {
        Map<String, String> env = getEnvironment(installDir);
        
        env.put("PR_Description", "Agent for B*Nator");
        env.put("PR_Startup", "auto");
        env.put("PR_Jvm", "auto");
        env.put("PR_LogPath", new File(installDir, "agent/logs").getCanonicalPath());
        env.put("PR_LogLevel", "info");
        env.put("PR_StdOutput", new File(installDir, "agent/logs/stdout.log").getCanonicalPath());
        env.put("PR_StdError", new File(installDir, "agent/logs/stderr.log").getCanonicalPath());

        return env;
    }

    public Map<String, String> getParameters() {
        return new HashMap<String, String>();
    }

    /**
     * No extra parameters are added, so both maps are empty.
     */
    public Map<String, String> getFullParameters() {
        return getParameters();
    }
}
