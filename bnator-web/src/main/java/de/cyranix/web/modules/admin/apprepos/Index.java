/*
 * Lists all applications on the repository index page, first handling an optional add (addapp
 * submit) or delete (act=delapp) request. The list is fetched after the action, so the page shows
 * its result, and is passed in an IndexBean to index.jsp.
 */
package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.uss.Application;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.ApplicationsServiceException;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Index extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        IndexBean bean = new IndexBean();

        if (req.getParameter("addapp") != null)
            addApplication(req);
        else if ("delapp".equals(req.getParameter("act")))
            delApplication(req);

        bean.setApplications(getServiceRegistry().getService(ApplicationsService.class).getApplications());

        req.setAttribute("bean", bean);
        forwardJSP(req, resp, "/admin/apprepos/index.jsp");
    }

    /**
     * The name must be non-empty and a description parameter must be present, though it may be
     * empty; otherwise nothing is added.
     */
    private void addApplication(HttpServletRequest req) throws Exception {
        String name = req.getParameter("name");
        if (name == null) return;
        if (name.length() == 0) return;

        String description = req.getParameter("description");
        if (description == null) return;

        Application app = new Application();
        app.setName(name);
        app.setDescription(description);
        getServiceRegistry().getService(ApplicationsService.class).addApplication(app);
    }

    private void delApplication(HttpServletRequest req) throws ApplicationsServiceException {
        // A missing or non-numeric id throws NumberFormatException before the service is asked for
        // anything.
        int id = Integer.parseInt(req.getParameter("id"));
        ApplicationsService appService = getServiceRegistry().getService(ApplicationsService.class);
        Application application = appService.getApplicationById(id);
        appService.deleteApplication(application);
    }

}
