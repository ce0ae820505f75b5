package install.tasks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Shared logic for procrun-based service tasks; the maps from the provider are changed in place.
 */
public abstract class ServiceTask extends InstallTask {

    private Properties settings;
    private ServiceConfigProvider configProvider;

    public ServiceTask(Properties s, ServiceConfigProvider c) {
        settings = s;
        configProvider = c;
    }
    
    protected ServiceConfigProvider getConfigProvider() {
        return configProvider;
    }

    /**
     * @return all service environment variables of B*Nator service in a map
     */
    protected Map<String, String> getEnvironment(File installDir) throws IOException {
        Map<String, String> env = configProvider.getEnvironment(installDir);
        addProcrunEnvironment(env);
        return env;
    }

    /**
     * @return all service environment variables of B*Nator service in a map
     */
    protected Map<String, String> getFullEnvironment(File installDir) throws IOException {
        // Missing suffix means empty; a non-empty suffix is appended to the display name after a
        // space.
        String suffix = settings.getProperty(BNATOR_SUFFIX, "");

        Map<String, String> env = configProvider.getFullEnvironment(installDir);

        // set display name
        env.put("PR_DisplayName", configProvider.getServiceDisplayName() +
                (suffix.length() > 0 ? " " + suffix : ""));
        
        addProcrunEnvironment(env);
        return env;
    }

    private void addProcrunEnvironment(Map<String, String> env) {
        env.put("PR_StartMode", "jvm");
        env.put("PR_StartClass", "de.drarivel.bnator.Procrun");
        env.put("PR_StartMethod", "start");
        env.put("PR_StopMode", "jvm");
        env.put("PR_StopClass", "de.drarivel.bnator.Procrun");
        env.put("PR_StopMethod", "stop");
    }

    /**
     * @return all service parameters of B*Nator service in a map
     */
    protected Map<String, String> getParameters() {
        Map<String, String> parameters = configProvider.getParameters();
        addProcrunParameters(parameters);
        return parameters;
    }

    /**
     * @return all service parameters of B*Nator service in a map
     */
    protected Map<String, String> getFullParameters() {
        Map<String, String> parameters = configProvider.getFullParameters();
        addProcrunParameters(parameters);
        return parameters;
    }

    /**
     * StartParams always begins with "daemonClass;serviceName", with any existing params after,
     * e.g. "Cls;Svc;x".
     */
    private void addProcrunParameters(Map<String, String> parameters) {
        // inject daemon class and service name in start params
        String extraStartParams = configProvider.getDaemonClass() + ";" + getServiceName();

        // prepend extra start params
        if (parameters.containsKey("StartParams")) {
            String startParams = parameters.get("StartParams");
            startParams = extraStartParams + ";" + startParams;
            parameters.put("StartParams", startParams);
        } else {
            parameters.put("StartParams", extraStartParams);
        }
        
        // stop call gets the service name as parameter
        parameters.put("StopParams", getServiceName());
    }

    /**
     * creates parameter command list, returns a list with 
     * --key1=value1 ...
     */
    protected List<String> createParameterList(Map<String, String> parameters) {

        List<String> stringParameters = new ArrayList<String>();

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            stringParameters.add("--" + entry.getKey() + "=" + entry.getValue());
        }

        return stringParameters;
    }

    /**
     * Non-alphanumeric characters are removed from the suffix, so "Test 2" turns "Svc" into
     * "SvcTest2".
     */
    protected String getServiceName() {
        String suffix = settings.getProperty(BNATOR_SUFFIX, "");
        if (suffix.length() == 0) {
            return configProvider.getServiceName();
        }
        suffix = suffix.replaceAll("[^\\p{Alnum}]+", "");
        return configProvider.getServiceName() + suffix;
    }
}
