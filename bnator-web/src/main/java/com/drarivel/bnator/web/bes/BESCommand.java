/*
 * Resolves a BES server from the first path segment, then picks a view from the second: "logs"
 * returns BESLogsCommand and "charts" returns BESChartsCommand. An unknown server or any other
 * view segment yields null.
 */
package com.drarivel.bnator.web.bes;

import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.modules.charts.BESChartsCommand;
import de.cyranix.web.modules.detail.BESLogsCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BESCommand extends ServletCommand {

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) {

		BESService besService = getServiceRegistry().getService(BESService.class);
		try {
			// The first segment is the server id and the next is the view, so the two getPath
			// calls must stay in this order.
			String besId = getPath();
			BESServerDBBean bes = besService.getBESServerById(BESServerDBBean.Id.valueOf(besId));
			String path = getPath();
			if ("logs".equals(path)) {
				return new BESLogsCommand(bes);
			} else if ("charts".equals(path)) {
				return new BESChartsCommand(bes);
			}
		} catch (ItemNotFoundException e) {
		}

		return null;
	}

}
