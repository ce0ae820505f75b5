/*
 * Supplies the per-service settings that ServiceTask subclasses turn into service commands:
 * executable, work dir, names, daemon class, and environment and parameter maps.
 */
package install.tasks;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface ServiceConfigProvider {
    
    public String getServiceExecutable();
    public String getWorkDir();
    
    public String getServiceName();
    public String getServiceDisplayName();
    public String getDaemonClass();
    
    /**
     * ServiceTask puts extra entries into these returned maps and the parameter maps, so they must
     * be mutable.
     */
    public Map<String, String> getEnvironment(File installDir) throws IOException;
    public Map<String, String> getFullEnvironment(File installdir) throws IOException;
    public Map<String, String> getParameters();
    public Map<String, String> getFullParameters();
}
