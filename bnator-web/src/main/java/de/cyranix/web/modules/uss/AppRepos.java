/*
 * Fills an AppReposBean for the software repository page in one of three modes chosen by request
 * parameters: one application version, one application, or the full application list. The bean is
 * stored as request attribute "bean". The session's selected page is set to PAGE_MY_SOFTWARE so
 * the software menu group shows as active.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppRepos extends ServletCommand
{
	private USSSessionBean ussSessionBean;
	
	public AppRepos(USSSessionBean ussSessionBean)
	{
		this.ussSessionBean = ussSessionBean;
	}
	
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		AppReposBean bean = new AppReposBean();
		ApplicationsService appService = getServiceRegistry().getService(ApplicationsService.class);
		String appIdStr = req.getParameter("appid");
		String versionIdStr = req.getParameter("appverid");
		
		// Version mode also needs "appid"; if it is absent or not numeric, Integer.parseInt throws
		// NumberFormatException out of execute.
		if(versionIdStr != null)
		{
			int appId = Integer.parseInt(appIdStr);
			int versionId = Integer.parseInt(versionIdStr);
			Application application = appService.getApplicationById(appId);
			ApplicationVersion version = appService.getApplicationVersion(application, versionId);
			bean.setApplication(application);
			bean.setVersion(version);
		}
		else if(appIdStr != null)
		{
			int appId = Integer.parseInt(appIdStr);
			Application application = appService.getApplicationById(appId);
			bean.setApplication(application);
		}
		else
		{
			bean.setApplications(appService.getApplications());
		}
		

		req.setAttribute("bean", bean);
		ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_SOFTWARE);
	}

}
