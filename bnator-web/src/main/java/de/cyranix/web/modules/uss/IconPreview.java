/*
 * Shows one page of favorite icons. The "start" parameter (default 0) and a fixed page size of 6
 * are passed to FavoritesService.getIcons, and both values are also put in the bean so
 * iconpreview.jsp can read them.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.services.uss.FavoritesService;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IconPreview extends ServletCommand
{
	private static final int PAGE_SIZE = 6;
	
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{	
		IconPreviewBean bean = new IconPreviewBean();
	    int start = 0;
	    
	    String s = req.getParameter("start");
	    if(s != null)
	      start = Integer.parseInt(s);
	    
		bean.setStart(start);
		bean.setPagesize(PAGE_SIZE);
		
		bean.setIcons(getServiceRegistry().getService(FavoritesService.class).getIcons(start, PAGE_SIZE));
		
		req.setAttribute("bean", bean);
		
		forwardJSP(req, resp, "/uss/pages/iconpreview.jsp");
	}
}
