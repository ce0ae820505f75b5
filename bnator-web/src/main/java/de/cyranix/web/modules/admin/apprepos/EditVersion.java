/*
 * Handles the edit page for one version of one application. It loads both from the id and
 * versionid parameters, then either stores an uploaded file or removes one, and forwards the
 * application and version in an EditVersionBean to editversion.jsp. Any POST is treated as a
 * multipart upload, while on other methods the act parameter can ask for a file deletion. Uploaded
 * files go into the version's jads or cods list, chosen by the type form field.
 */
package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.materials.File;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.ApplicationsServiceException;
import de.cyranix.web.modules.ServletCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

class EditVersion extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        EditVersionBean bean = new EditVersionBean();

        ApplicationsService appService = getServiceRegistry().getService(ApplicationsService.class);

        int appId = Integer.parseInt(req.getParameter("id"));
        Application application = appService.getApplicationById(appId);

        int versionId = Integer.parseInt(req.getParameter("versionid"));
        ApplicationVersion version = appService.getApplicationVersion(application, versionId);

        // POST is checked first, so act=delfile is only looked at on non-POST requests.
        if ("POST".equals(req.getMethod()))
            addFile(application, version, appService, req);
        else if ("delfile".equals(req.getParameter("act")))
            deleteFile(version, appService, req);

        bean.setApplication(application);
        bean.setVersion(version);

        req.setAttribute("bean", bean);
        forwardJSP(req, resp, "/admin/apprepos/editversion.jsp");
    }

    private void addFile(Application application, ApplicationVersion version, ApplicationsService appService, HttpServletRequest req) throws FileUploadException, IOException, ApplicationsServiceException {
        // No file item factory is set, so the streaming iterator is used. Each part must be read
        // inside the loop before moving to the next, which is why values and bytes are taken as
        // each item is reached.
        ServletFileUpload upload = new ServletFileUpload();

        String type = null;
        String filename = null;
        byte[] data = null;

        // parse request
        FileItemIterator iter = upload.getItemIterator(req);
        while (iter.hasNext()) {
            FileItemStream item = iter.next();
            // Parts are matched by field name; if a field is sent more than once, the last one
            // wins.
            String name = item.getFieldName();
            InputStream stream = item.openStream();
            if (item.isFormField()) {
                String value = Streams.asString(stream);
                if ("type".equals(name))
                    type = value;
            } else {
                if ("file".equals(name)) {
                    filename = item.getName();
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // false keeps bout open; the bytes are collected with toByteArray right after.
                    Streams.copy(stream, bout, false);
                    data = bout.toByteArray();
                }
            }
        }

        // Type, file name and content must all have been sent, or nothing is stored. An empty file
        // still counts, since data is then an empty array, not null.
        if (type == null) return;
        if (filename == null) return;
        if (data == null) return;

        File file = new File();
        file.setName(filename);
        file.setData(data);

        // A type other than jad or cod adds the file to neither list; the save below runs in every
        // case that gets this far.
        if ("jad".equals(type))
            version.getJads().add(file);
        else if ("cod".equals(type))
            version.getCods().add(file);
        appService.updateApplication(application);
    }

    private void deleteFile(ApplicationVersion version, ApplicationsService appService, HttpServletRequest req) throws ApplicationsServiceException {
        int fileId = Integer.parseInt(req.getParameter("fileid"));
        // The file is looked up by fileid within this version, then removed from whichever of the
        // two lists holds it, checking jads first.
        File file = appService.getApplicationFile(version, fileId);
        if (version.getJads().contains(file))
            version.getJads().remove(file);
        else if (version.getCods().contains(file))
            version.getCods().remove(file);
    }
}
