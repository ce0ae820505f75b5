package de.cyranix.web;

import de.cyranix.materials.User;
import de.cyranix.services.ConfigService;
import de.cyranix.services.PermissionService;
import de.cyranix.services.UserService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.agent.AgentCommand;
import de.cyranix.web.modules.apprepos.AppRepos;
import de.cyranix.web.modules.clientdata.ClientDataCommand;
import de.cyranix.web.modules.favorites.Favorties;
import de.cyranix.web.modules.main.MainServlet;
import de.cyranix.web.modules.main.SettingsCommand;
import de.cyranix.web.modules.uss.USSCommand;
import de.cyranix.web.utils.I18NUtils;
import de.drarivel.bnator.web.js.JavaScriptCommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * For the screen tests only (mapped on /test/* of the embedded context): MainServlet's request
 * work from behind its licence gate on. It sets the request attributes MainServlet sets (baseurl,
 * the JSTL localisation context and time zone through I18NUtils), serves /settings as MainServlet
 * does before its login together with its other commands before the login (favourite icons, app
 * repository downloads, the agent's update and config, client data, JavaScript, the self service's
 * BNator/uss/…) and the self service (/test/uss and /test/uss-mobile/…, by name to USSServlet), sends a request without login to the login or logout page as MainServlet does, logs
 * the user in with MainServlet's own login (act=login, username, pass) and then runs MainServlet's routing as that user (permissionService.runAs), which executes
 * the commands and forwards by name to the servlets as it does behind the gate.
 */
public class BehindGateServlet extends MainServlet {

	private static final long serialVersionUID = 1L;

	/** calls MainServlet's private method of that name on this servlet */
	private Object call(String name, Object... args) throws Exception {
		for (Method method : MainServlet.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				try {
					return method.invoke(this, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof Error) {
						throw (Error) e.getCause();
					}
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		call("setBaseUrl", req);
		// /uss and /uss-mobile/… (here /test/uss and /test/uss-mobile/…) go to the self service
		if (req.getServletPath().startsWith("/test/uss")) {
			getServletContext().getNamedDispatcher("USSServlet").forward(req, resp);
			return;
		}
		SessionBean sessionBean = getSessionBean(req);
		I18NUtils.doLanguage(req, resp, sessionBean, getServiceRegistry().getService(ConfigService.class));
		I18NUtils.doTimezone(req, resp, sessionBean);
		List<String> path = getPathInfo(req);
		// MainServlet's commands before its login
		String first = path != null ? path.get(0) : "";
		ServletCommand command = "favorites".equals(first) ? new Favorties() : "apprepos".equals(first) ? new AppRepos()
				: "agent".equals(first) ? new AgentCommand() : "clientdata".equals(first) ? new ClientDataCommand()
				: "js".equals(first) ? new JavaScriptCommand() : null;
		if (command != null) {
			executeCommand(command, path.subList(1, path.size()), req, resp);
			return;
		}
		if (path != null && "settings".equals(path.get(0))) {
			executeCommand(new SettingsCommand("/BNator"), path.subList(1, path.size()), req, resp);
			return;
		}
		if ("uss".equals(first)) {
			executeCommand(new USSCommand(), path.subList(1, path.size()), req, resp);
			return;
		}
		if (sessionBean.getUserId() == null) {
			String mod = req.getParameter("mod");
			if (mod != null && !"login".equals(mod) && !"logout".equals(mod) && !"licenseagreement".equals(mod)) {
				forwardJSP(req, resp, "/logout.jsp");
				return;
			}
			if (!(Boolean) call("doLogin", req, sessionBean)) {
				forwardJSP(req, resp, "/login.jsp");
				return;
			}
		}
		User user = getServiceRegistry().getService(UserService.class).getUser(sessionBean.getUserId());
		final HttpServletRequest request = req;
		final HttpServletResponse response = resp;
		try {
			getServiceRegistry().getService(PermissionService.class).runAs(user, new Runnable() {
				@Override
				public void run() {
					try {
						call("doUserWork", request, response);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch (RuntimeException e) {
			throw (Exception) e.getCause();
		}
	}
}
