/*
 * Entry point for LDAP host administration, dispatching on the next path segment. "new" builds an
 * unsaved host of the requested type, and a numeric id loads that host; both hand off to
 * LDAPEditCommand. Anything else, including unknown or non-numeric ids, falls through to doIndex.
 * doIndex handles an optional delete, then lists all hosts through ldap.jsp.
 */
package com.drarivel.bnator.web.admin;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;
import com.drarivel.hibernate.materials.MappableEnum;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.MappableEnumUtils;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LDAPCommand extends ServletCommand {

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		String path = getPath();
		// The "type" parameter must hold an integer; if it is missing or non-numeric, parseInt
		// throws NumberFormatException, which this branch does not catch.
		if ("new".equals(path)) {
			LDAPHostDBBean ldap = new LDAPHostDBBean();
			int typeValue = Integer.parseInt(req.getParameter("type"));
			LDAPHostDBBean.Type type = MappableEnumUtils.getEnum(LDAPHostDBBean.Type.values(), typeValue);
			ldap.setType(type);
			return new LDAPEditCommand(ldap);
		}

		// A segment like "42" opens host 42 for editing, while "abc" or an id with no host shows
		// the list instead.
		if (!Utils.isEmpty(path)) {
			LDAPService ldapService = getServiceRegistry().getService(LDAPService.class);
			try {
				LDAPHostDBBean ldap = ldapService.getLDAPHost(Long.valueOf(Long.parseLong(path)));
				return new LDAPEditCommand(ldap);
			} catch (ItemNotFoundException e) {
				return doIndex(req, resp);
			} catch (NumberFormatException e) {
				return doIndex(req, resp);
			}
		}
		return doIndex(req, resp);
	}


	private ServletCommand doIndex(HttpServletRequest req, HttpServletResponse resp) {
		ServiceRegistry serviceRegistry = getServiceRegistry();
		LDAPService ldapService = serviceRegistry.getService(LDAPService.class);
		SessionBean sessionBean = getSessionBean(req);

		// LinkedHashMap keeps the three types in insertion order, so the page lists them in this
		// order, with labels in the session's language.
		Map<LDAPHostDBBean.Type, String> ldapTypes = new LinkedHashMap<LDAPHostDBBean.Type, String>();
		ldapTypes.put(LDAPHostDBBean.Type.ACTIVE_DIRECTORY, LanguageService.getString(sessionBean.getLanguageType(), "admin.ldap.type.ACTIVE_DIRECTORY"));
		ldapTypes.put(LDAPHostDBBean.Type.LOTUS_DOMINO, LanguageService.getString(sessionBean.getLanguageType(), "admin.ldap.type.LOTUS_DOMINO"));
		ldapTypes.put(LDAPHostDBBean.Type.NOVELL_EDIRECTORY, LanguageService.getString(sessionBean.getLanguageType(), "admin.ldap.type.NOVELL_EDIRECTORY"));
		req.setAttribute("ldapTypes", ldapTypes);

		// A non-numeric delete id is ignored silently. The delete runs before the host list is
		// read, so the page already shows the list without that host.
		if (!Utils.isEmpty(req.getParameter("delete"))) {
			try {
				Long id = Long.valueOf(req.getParameter("delete"));
				ldapService.deleteLDAPHost(id);
			} catch (NumberFormatException e) {
			}
		}

		req.setAttribute("ldaps", ldapService.getLDAPHosts());

		return new JSPCommand("/admin/ldap.jsp");
	}

}
