/*
 * Manages the favorite icons in the admin area. act=addicon stores an uploaded icon and
 * act=delicon removes one by id. Either way, the page then reloads the full icon list into a
 * FavoritesBean for favorites.jsp. Uploads are read with the commons-fileupload streaming API, and
 * each icon's file name and bytes are wrapped in a File inside a FavoriteIcon before being handed
 * to FavoritesService.
 */
package de.cyranix.web.modules.admin.favorites;

import de.cyranix.materials.File;
import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.services.uss.FavoritesServiceException;
import de.cyranix.web.modules.ServletCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public class Favorites extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        FavoritesBean bean = new FavoritesBean();

        if ("addicon".equals(req.getParameter("act")))
            addIcon(req);
        else if ("delicon".equals(req.getParameter("act")))
            delIcon(req);

        FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
        bean.setIcons(favService.getIcons());

        req.setAttribute("bean", bean);
        forwardJSP(req, resp, "/admin/favorites.jsp");
    }

    /**
     * Returns quietly when no icon has the given id; a missing or non-numeric id throws
     * NumberFormatException from parseInt.
     */
    private void delIcon(HttpServletRequest req) throws FavoritesServiceException {
        int id = Integer.parseInt(req.getParameter("id"));
        FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
        FavoriteIcon icon = favService.getIcon(id);
        if (icon==null)return;
        favService.deleteIcon(icon);
    }

    private void addIcon(HttpServletRequest req) throws FavoritesServiceException, FileUploadException, IOException {
        // Only the file part named icon is read and form fields are skipped; a later icon part
        // replaces an earlier one.
        ServletFileUpload upload = new ServletFileUpload();

        String filename = null;
        byte[] data = null;

        // parse request
        FileItemIterator iter = upload.getItemIterator(req);
        while (iter.hasNext()) {
            FileItemStream item = iter.next();
            String name = item.getFieldName();
            if (!item.isFormField()) {
                if ("icon".equals(name)) {
                    filename = item.getName();
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // The item's stream is copied while the iterator is still on it, as the
                    // streaming API requires; false keeps bout open so toByteArray can be called
                    // next.
                    Streams.copy(item.openStream(), bout, false);
                    data = bout.toByteArray();
                }
            }
        }

        // Both the client file name and the bytes are needed, so a request without an icon part
        // stores nothing.
        if (filename==null) return;
        if (data==null)return;
        File file = new File();
        file.setName(filename);
        file.setData(data);

        FavoriteIcon icon = new FavoriteIcon();
        icon.setFile(file);
        getServiceRegistry().getService(FavoritesService.class).addIcon(icon);
    }
}
