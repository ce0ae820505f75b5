/*
 * Handles the BES detail page settings form. For each key in the bean's fixed list, it first
 * stores any integer sent under the key's name. It then reads the current value back together with
 * its localized label, and finally forwards the filled bean to the JSP. Because reading comes
 * after writing, the page shows the new value when the write succeeded, and the stored one when it
 * failed or no parameter was sent.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.LanguageService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class BesDetailPageConfigCommand extends ServletCommand {
	private static final Logger logger = Logger.getLogger(BesDetailPageConfigCommand.class);
	
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		BesDetailPageConfigBean adminConfigBesDetailPageBean = new BesDetailPageConfigBean();
		ConfigService configservice = getServiceRegistry().getService(ConfigService.class);
		SessionBean sessionBean = getSessionBean(req);
		
		for (ConfigKey confParam : adminConfigBesDetailPageBean.getConfigKeys()) {
			
			// Only keys present in the request are written; an absent parameter leaves that
			// setting unchanged.
			if (req.getParameter(confParam.getKey()) != null) {
				try {
					// A value that is not a number is logged and skipped like a failed write.
					configservice.setValue(confParam, Integer.parseInt(req.getParameter(confParam.getKey())));
				} catch (ConfigServiceException | NumberFormatException e) {
					// The error log shows the key and the raw text; the stack trace goes only to
					// debug level.
					logger.error("could not set configValue " + confParam + " to " + req.getParameter(confParam.getKey()));
					logger.debug("", e);
				}
			}
			// Runs for each key whether or not it was written, so after the loop the bean has one
			// entry per key.
			adminConfigBesDetailPageBean.setConfigValue(confParam, configservice.getIntegerValue(confParam),
					LanguageService.getString(sessionBean.getLanguageType(), confParam));
		}

		req.setAttribute("adminConfigBesDetailBean", adminConfigBesDetailPageBean);
		forwardJSP(req, resp, "/admin/besdetailpageconfig.jsp");

	}

}
