/*
 * Streams a favorite icon's stored file bytes to the response, looking the icon up through
 * FavoritesService by the numeric id request parameter.
 */
package de.cyranix.web.modules.favorites;

import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Icon extends ServletCommand
{
    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        int id = Integer.parseInt(req.getParameter("id"));
        
        FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
        
        FavoriteIcon icon = favService.getIcon(id);
        
        String name = icon.getFile().getName();
        
        // The content type comes from the file extension: "star.png" yields "image/png", and a
        // name with no dot gives lastIndexOf -1, so the whole name follows "image/".
        resp.setContentType("image/"+name.substring(name.lastIndexOf(".")+1));
        
        resp.getOutputStream().write(icon.getFile().getData());
        resp.getOutputStream().flush();
    }
}
