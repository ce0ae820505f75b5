/*
 * Maintains the compliance blacklist, stored as a list of strings in the config service. act=add
 * appends the criteria parameter, act=delete removes it, and any other or missing act only
 * displays the list. Each change copies the stored list into a new ArrayList, edits the copy and
 * writes it back with setValue. Afterwards the list is read again, sorted case-insensitively and
 * forwarded to the JSP.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.web.modules.ServletCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ComplianceBlacklistCommand extends ServletCommand {

	@SuppressWarnings("unchecked")
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		ConfigService configService = this.getServiceRegistry().getService(ConfigService.class);
		
		if ("add".equals(req.getParameter("act"))) {
			String criteria = req.getParameter("criteria");
			List<String> complianceblacklist = (List<String>) configService.getValue(ConfigKey.COMPLIANCE_BLACKLIST);
			// Editing a copy works even when getValue returns an unmodifiable list, and the change
			// takes effect only through setValue.
			complianceblacklist = new ArrayList<String>(complianceblacklist);
			// No duplicate check: adding the same criteria twice stores it twice.
			complianceblacklist.add(criteria);
			configService.setValue(ConfigKey.COMPLIANCE_BLACKLIST, complianceblacklist);
		} else if ("delete".equals(req.getParameter("act"))) {
			String criteria = req.getParameter("criteria");
			List<String> complianceblacklist = (List<String>) configService.getValue(ConfigKey.COMPLIANCE_BLACKLIST);
			complianceblacklist = new ArrayList<String>(complianceblacklist);
			// List.remove(Object) drops only the first equal entry, so one of two duplicates
			// remains; criteria not in the list changes nothing but is still written back.
			complianceblacklist.remove(criteria);
			configService.setValue(ConfigKey.COMPLIANCE_BLACKLIST, complianceblacklist);
		}
		
		List<String> blacklistentries = (List<String>) configService.getValue(ConfigKey.COMPLIANCE_BLACKLIST);
		// Case-insensitive order, e.g. "b", "A", "c" becomes "A", "b", "c".
		Collections.sort(blacklistentries, String.CASE_INSENSITIVE_ORDER);
		req.setAttribute("blacklistentries", blacklistentries);
		this.forwardJSP(req, resp, "/admin/complianceblacklist.jsp");

	}

}
