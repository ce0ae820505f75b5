package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.uss.Application;

/**
 * Carries the application being edited to editapp.jsp as the "bean" attribute.
 */
public class EditAppBean {
    private Application application;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
