/*
 * Lets a user choose which columns the BES user list shows, keeping the choice in the session's
 * field list. A request carrying setcolumns replaces that list with the submitted selectedFields
 * names and redirects back to the referring page. Any other request builds two label-to-field
 * maps, one for the current columns and one for the remaining selectable fields, and renders them
 * through the column configuration JSP.
 */
package com.drarivel.bnator.web.besusers;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.RedirectCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ColumnConfigCommand extends ServletCommand
{
	/**
	 * Fields offered for selection; a field outside this list still shows as selected if it is
	 * already in the session list, but it never appears among the available ones.
	 */
	private static final BESUserFilter.Field[] SELECTABLE_FIELDS = {BESUserFilter.Field.BES_GROUP_ID_ID,
		BESUserFilter.Field.BES_SERVER_ID,
		BESUserFilter.Field.DEVICE_TYPE,
		BESUserFilter.Field.DISPLAY_NAME,
		BESUserFilter.Field.EMAIL,
		BESUserFilter.Field.FIRMWARE,
		BESUserFilter.Field.HOME_NETWORK,
		BESUserFilter.Field.IT_POLICY_ID_ID,
		BESUserFilter.Field.IMEI,
		BESUserFilter.Field.LAST_CONTACT_TIME,
		BESUserFilter.Field.LAST_FORWARD_TIME,
		BESUserFilter.Field.LAST_SENT_TIME,
		BESUserFilter.Field.MAIL_SERVER_ID,
		BESUserFilter.Field.MAILBOX_SIZE,
		BESUserFilter.Field.MESSAGES_FAILED,
		BESUserFilter.Field.MESSAGES_FORWARDED,
		BESUserFilter.Field.MESSAGES_PENDING,
		BESUserFilter.Field.MESSAGES_SENT,
		BESUserFilter.Field.PHONE_NUMBER,
		BESUserFilter.Field.PIN,
		BESUserFilter.Field.TOTAL_ITEMS,
		BESUserFilter.Field.TRAFFIC,
		BESUserFilter.Field.USERNAME
	};
	
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		
		SessionBean session = getSessionBean(req);
		
		if(!StringUtils.isEmpty(req.getParameter("setcolumns")))
		{
			// The list is cleared first, so a submission with no selectedFields leaves it empty.
			session.getBESUserListFields().clear();
			if(req.getParameterValues("selectedFields") != null)
			{
				for(String field : req.getParameterValues("selectedFields"))
					session.getBESUserListFields().add(BESUserFilter.Field.valueOf(field));
			}
			return new RedirectCommand(req.getHeader("Referer"));
		}
		
		// LinkedHashMap keeps the session's column order; two fields with the same localized label
		// keep only the later one.
		Map<String, BESUserFilter.Field> selectedFields = new LinkedHashMap<String, BESUserFilter.Field>();
		
		for(BESUserFilter.Field field : session.getBESUserListFields())
			selectedFields.put(LanguageService.getString(session.getLocale(), field), field);
		
		// TreeMap sorts the available fields alphabetically by their localized label.
		Map<String, BESUserFilter.Field> availableFields = new TreeMap<String, BESUserFilter.Field>();
		for(BESUserFilter.Field field : SELECTABLE_FIELDS)
			if(!selectedFields.containsValue(field))
				availableFields.put(LanguageService.getString(session.getLocale(), field), field);
		
		req.setAttribute("availableFields", availableFields);
		req.setAttribute("selectedFields", selectedFields);
		
		return new JSPCommand("/besusers/columnconfig.jsp");
	}

}
