/*
 * Turns a list of BES user admin action holders into ActionBean display rows in the same order.
 * Each row gets the action's localized name, its BES service name and its description. It also
 * gets a result text and optional popup lines derived from the holder's response, plus an undo
 * flag. A null list is treated as empty.
 */
package de.cyranix.web.utils;

import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.Response;
import de.cyranix.comm.actions.Action;
import de.cyranix.comm.actions.buac.BESUserAdminClientAction;
import de.cyranix.comm.actions.buac.BESUserAdminClientResult;
import de.cyranix.comm.actions.buac.MoveUsersAction;
import de.cyranix.comm.actions.services.ServiceResult;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.web.beans.ActionBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActionBeanBuilder {
	private List<BESUserAdminClient.ActionHolder> holders;
	private int languageType;
	
	public ActionBeanBuilder(BESUserAdminClient.ActionHolder[] holders, int languageType) {
		this(Arrays.asList(holders), languageType);
	}

	public ActionBeanBuilder(List<BESUserAdminClient.ActionHolder> holders, int languageType) {
		if (holders != null) {
			this.holders = holders;
		} else {
			this.holders = Collections.emptyList();
		}
		this.languageType = languageType;
	}

	public ActionBean[] getBeans() throws BESServiceException {
		List<ActionBean> beans = new ArrayList<ActionBean>();
		
		for (BESUserAdminClient.ActionHolder holder : holders) {
			
			Action action = holder.getAction();
	
			// Actions that are not a BESUserAdminClientAction have no BES service and show N/A.
			String besName = "N/A";
			if (action instanceof BESUserAdminClientAction) {
				besName = ((BESUserAdminClientAction) action).getBesServiceName();
			}
			
			String actionName = LanguageService.getString(languageType, holder.getAction());
			String desc = holder.getAction().getDesc();
			// Kept when the holder has no response yet, or when the response is none of the three
			// handled types.
			String resultString = "pending...";
			String[] popup = null;
			boolean undo = false;
	
			Response response = holder.getResponse();
			if (response != null) {
				if (response instanceof BESUserAdminClientResult) {
					BESUserAdminClientResult bbuaResult = (BESUserAdminClientResult) response;
					// A message from the result takes precedence over the localized success or
					// failure text.
					if (bbuaResult.getMessage() != null) {
						resultString = bbuaResult.getMessage();
					} else {
						if (bbuaResult.isSuccess()) {
							resultString = LanguageService.getString(languageType, "admin.client.success.true", new Object[0]);
						} else {
							resultString = LanguageService.getString(languageType, "admin.client.success.false", new Object[0]);
						}
					}
					popup = bbuaResult.getOutput();
					
					// Offer undo button only for move users
					if (holder.getAction() instanceof MoveUsersAction) {
						undo = true;
					}
					
				} else if (response instanceof ServiceResult) {
					ServiceResult serviceResult = (ServiceResult) response;
					resultString = "done";
	
					// Builds one popup line per service state, formatted as key - value, in the
					// map's iteration order; for example, key a with value running gives a -
					// running.
					popup = new String[serviceResult.getServiceStates().size()];
					int count = 0;
					for (Map.Entry<String, String> entry : serviceResult.getServiceStates().entrySet()) {
						popup[count] = entry.getKey() + " - " + entry.getValue();
						count++;
					}
					
				} else if (response instanceof ErrorResponse) {
					// Errors show only their message and leave popup null and undo false.
					ErrorResponse exceptionResult = (ErrorResponse) response;
					resultString = exceptionResult.getMessage();
				}
			}
			
			beans.add(new ActionBean(holder.getId(), actionName, besName, desc, resultString, popup, undo));
		}

		return beans.toArray(new ActionBean[beans.size()]);
	}
}
