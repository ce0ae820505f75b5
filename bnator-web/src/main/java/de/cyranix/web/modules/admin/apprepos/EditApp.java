/*
 * Handles the edit page for one application. It loads the application by the id parameter, applies
 * at most one action chosen from the request, then passes the application in an EditAppBean to
 * editapp.jsp. Form submits named updateapp or addversion are checked before act links. The act
 * value picks deletion or reordering of a version in the application's version list, which is the
 * same list the JSP then shows.
 */
package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.ApplicationsServiceException;
import de.cyranix.web.modules.ServletCommand;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class EditApp extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        EditAppBean bean = new EditAppBean();

        ApplicationsService appService = getServiceRegistry().getService(ApplicationsService.class);

        // A missing or non-numeric id makes parseInt throw NumberFormatException, which leaves
        // execute before any action runs or any forward happens.
        int id = Integer.parseInt(req.getParameter("id"));
        Application application = appService.getApplicationById(id);

        // Only the first matching branch runs, so a request carrying both updateapp and an act
        // value only updates the fields.
        if (req.getParameter("updateapp") != null)
            updateApplication(application, req);
        else if (req.getParameter("addversion") != null)
            addVersion(application, appService, req);
        else if ("delversion".equals(req.getParameter("act")))
            deleteVersion(application, appService, req);
        else if ("moveup".equals(req.getParameter("act")))
            moveUp(application, appService, req);
        else if ("movedown".equals(req.getParameter("act")))
            moveDown(application, appService, req);

        bean.setApplication(application);

        req.setAttribute("bean", bean);
        forwardJSP(req, resp, "/admin/apprepos/editapp.jsp");
    }

    /**
     * Changes the loaded application in place. An empty name is ignored, so the name can't be
     * blanked, while the description is taken even when empty, so it can be cleared.
     */
    private void updateApplication(Application application, HttpServletRequest req) {
        String name = req.getParameter("name");
        if (name != null && name.length() > 0)
            application.setName(name);
        String description = req.getParameter("description");
        if (description != null)
            application.setDescription(description);
    }

    private void addVersion(Application application, ApplicationsService appService, HttpServletRequest req) throws ApplicationsServiceException {
        String version = req.getParameter("version");
        if (version == null) return;
        if (version.length() == 0) return;

        ApplicationVersion appVersion = new ApplicationVersion();
        appVersion.setVersion(version);

        // Inserting at index 0 puts the new version first, so the list reads newest first; the
        // whole application is then saved through the service.
        application.getVersions().add(0, appVersion);
        appService.updateApplication(application);
    }

    private void deleteVersion(Application application, ApplicationsService appService, HttpServletRequest req) throws ApplicationsServiceException {
        int versionId = Integer.parseInt(req.getParameter("versionid"));
        // The version is looked up by versionid within this application and then removed from the
        // application's own version list.
        ApplicationVersion appVersion = appService.getApplicationVersion(application, versionId);
        application.getVersions().remove(appVersion);
    }

    private void moveUp(Application application, ApplicationsService appService, HttpServletRequest req) throws ApplicationsServiceException {
        int versionId = Integer.parseInt(req.getParameter("versionid"));
        ApplicationVersion appVersion = appService.getApplicationVersion(application, versionId);
        List<ApplicationVersion> versions = application.getVersions();
        // indexOf gives -1 when the version isn't in the list and 0 when it is already first, and
        // both leave the list as is. For [A, B, C], moving C gives idx 2; removal gives [A, B] and
        // insertion at 1 gives [A, C, B].
        int idx = versions.indexOf(appVersion);
        if (idx <= 0) return;
        versions.remove(idx);
        versions.add(idx - 1, appVersion);
    }

    private void moveDown(Application application, ApplicationsService appService, HttpServletRequest req) throws ApplicationsServiceException {
        int versionId = Integer.parseInt(req.getParameter("versionid"));
        ApplicationVersion appVersion = appService.getApplicationVersion(application, versionId);
        List<ApplicationVersion> versions = application.getVersions();
        int idx = versions.indexOf(appVersion);
        // Stops when the version is not in the list or is already last.
        if (idx < 0 || idx >= versions.size() - 1) return;
        // For [A, B, C], moving B gives idx 1, which passes the check against size 3; removal
        // gives [A, C] and insertion at 2 gives [A, C, B].
        versions.remove(idx);
        versions.add(idx + 1, appVersion);
    }
}
