/*
 * Carries the application and the chosen version from EditVersion to editversion.jsp, where it is
 * exposed as the request attribute bean.
 */
package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;

public class EditVersionBean {
    private Application application;
    private ApplicationVersion version;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public ApplicationVersion getVersion() {
        return version;
    }

    public void setVersion(ApplicationVersion version) {
        this.version = version;
    }
}
