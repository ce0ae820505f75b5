/*
 * Edits a single LDAP host bound at construction and renders ldapedit.jsp. A "save" request copies
 * the form fields into the bound host, and adds it through LDAPService only when it has no id yet.
 * An AJAX "test" request fills a fresh copy instead and runs a lookup against it. The result is
 * reported in the "test" refresh zone. The password is shown only in masked form, and fillLDAP
 * compares against that mask to tell an edited password from an untouched one.
 */
package com.drarivel.bnator.web.admin;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.services.LDAPLookupService;
import de.cyranix.web.services.LDAPLookupServiceException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxanywhere.AAUtils;

class LDAPEditCommand extends ServletCommand {
	private LDAPHostDBBean ldap;

	public LDAPEditCommand(LDAPHostDBBean ldap) {
		this.ldap = ldap;
	}

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		SessionBean session = getSessionBean(req);

		req.setAttribute("ldap", ldap);
		// The masked value is both the form's initial password and the reference fillLDAP uses to
		// spot an unchanged field.
		String hiddenPassword = Utils.makeHidden(ldap.getPassword());
		req.setAttribute("password", hiddenPassword);

		if (!Utils.isEmpty(req.getParameter("save"))) {
			fillLDAP(req, ldap, hiddenPassword);
			// Only a host without an id is passed to addObject; an existing host is changed in
			// place here.
			if (ldap.getId() == null) {
				LDAPService ldapService = getServiceRegistry().getService(LDAPService.class);
				ldapService.addObject(ldap);
			}
			req.setAttribute("message", LanguageService.getString(session.getLocale(), "admin.ldap.saved"));
		} else if (AAUtils.isAjaxRequest(req) && !Utils.isEmpty(req.getParameter("test"))) {
			// test the connection with a copy so the stored host stays untouched
			LDAPHostDBBean ldap = new LDAPHostDBBean();
			// Copying the stored password means an untouched masked field still tests with the
			// real password.
			ldap.setType(this.ldap.getType());
			ldap.setPassword(this.ldap.getPassword());

			fillLDAP(req, ldap, hiddenPassword);

			try {
				LDAPLookupService.doLookup(ldap, 1, LDAPLookupService.SEARCHTYPE_DEFINITE, "");
				req.setAttribute("testresult", true);
				req.setAttribute("testmessage", LanguageService.getString(session.getLocale(), "admin.ldap.testok"));
			} catch (LDAPLookupServiceException e) {
				req.setAttribute("testresult", false);
				// NUL characters are stripped from the exception message before it goes into the
				// page text.
				req.setAttribute("testmessage", LanguageService.getString(session.getLocale(), "admin.ldap.testfailed", e.getMessage().replace("\0", "")));
			}

			AAUtils.addZonesToRefresh(req, "test");
		}

		return new JSPCommand("/admin/ldapedit.jsp");
	}


	private void fillLDAP(HttpServletRequest req, LDAPHostDBBean ldap,
			String hiddenPassword) {
		ldap.setHost(req.getParameter("host"));
		try {
			// A missing or non-numeric port falls back to 389, e.g. "" or "abc" gives 389.
			ldap.setPort(Integer.parseInt(req.getParameter("port")));
		} catch (NumberFormatException e) {
			ldap.setPort(389);
		}
		ldap.setNamespace(req.getParameter("namespace"));
		ldap.setAccount(req.getParameter("account"));
		String password = req.getParameter("pwd");
		// only take the password if it was changed from the masked value
		if (password != null && !hiddenPassword.equals(password)) {
			ldap.setPassword(password);
			// The newly entered password replaces the masked value the page shows.
			req.setAttribute("password", Utils.makeHidden(password));
		}
		String domainName = req.getParameter("domainName");
		// A missing or empty domain name is stored as "" rather than null.
		ldap.setDomainName(!Utils.isEmpty(domainName)?domainName:"");
		// The flag is true whenever the parameter is present and non-empty, whatever its value.
		ldap.setAppendDomain(!Utils.isEmpty(req.getParameter("appendDomain")));
	}

}
