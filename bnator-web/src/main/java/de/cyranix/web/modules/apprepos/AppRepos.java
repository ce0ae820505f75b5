/*
 * Serves one application file for download: the first three path segments give the application id,
 * version id and file name, which ApplicationsService resolves in turn, and the file's bytes are
 * written straight to the response.
 */
package de.cyranix.web.modules.apprepos;

import de.cyranix.materials.File;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.web.modules.ServletCommand;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppRepos extends ServletCommand
{
    protected void execute(HttpServletRequest req, HttpServletResponse resp)
            throws Exception
    {
        List<String> path = getPath();
        // Segments beyond the third are ignored.
        if(path.size() < 3)
            throw new RuntimeException("invalid path");
        
        // A non-numeric id makes parseInt throw, which ends the request.
        int appId = Integer.parseInt(path.get(0));
        int versionId = Integer.parseInt(path.get(1));
        String filename = path.get(2);
        
        ApplicationsService appService = getServiceRegistry().getService(ApplicationsService.class);
        Application application = appService.getApplicationById(appId);
        ApplicationVersion appVersion = appService.getApplicationVersion(application, versionId);
        File file = appService.getApplicationFile(appVersion, filename);
        // For any name not ending in ".jad" or ".cod", no content type is set here.
        if(file.getName().endsWith(".jad"))
            resp.setContentType("text/vnd.sun.j2me.app-descriptor");
        if(file.getName().endsWith(".cod"))
            resp.setContentType("application/vnd.rim.cod");
        resp.getOutputStream().write(file.getData());
        resp.getOutputStream().flush();
    }
}
