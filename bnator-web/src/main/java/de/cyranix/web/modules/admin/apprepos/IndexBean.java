package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.uss.Application;

/**
 * Carries all applications to index.jsp as the "bean" attribute.
 */
public class IndexBean {
    private Application[] applications;

    public Application[] getApplications() {
        return applications;
    }

    public void setApplications(Application[] applications) {
        this.applications = applications;
    }
}
