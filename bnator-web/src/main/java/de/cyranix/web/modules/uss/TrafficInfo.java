/*
 * Returns a user's traffic information HTML to a caller that identifies itself with a PIN and a
 * key in the query string. Missing parameters, an unknown PIN, a wrong key, or no available
 * traffic info all give the same 403 response with body "Error". On success an Expires header is
 * added when the push service reports an expiry time, and then the HTML is written.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.web.modules.ServletCommand;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TrafficInfo extends ServletCommand
{

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		ServiceRegistry registry = getServiceRegistry();
		TrafficPushService trafficPushService = registry.getService(TrafficPushService.class);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream()));
		BESUserDBBean besUser;
		
		resp.setContentType("text/html");
		
		String pin = req.getParameter("pin");
		String key = req.getParameter("key");
		
		if(pin == null || key == null)
		{
			error(resp, writer);
			return;
		}
		
		besUser = getBESUser(pin, key);
		
		if(besUser == null)
		{
			error(resp, writer);
			return;
		}
				
		String trafficInfo = trafficPushService.getTrafficInfoHtml(besUser);
		
		if(trafficInfo == null)
		{
			error(resp, writer);
			return;
		}
		
		Date expires = trafficPushService.getExpireTime();
		
		// Headers must be set before the body is written and flushed, because flushing commits the
		// response.
		if(expires != null)
			resp.addDateHeader("Expires", expires.getTime());
		
		writer.write(trafficInfo);
		writer.flush();
	}

	
	private BESUserDBBean getBESUser(String pin, String key) throws BESServiceException
	{
		BESService besService = getServiceRegistry().getService(BESService.class);
		BESUserDBBean besUser;
		
		besUser = besService.getBESUserByPin(pin);
		
		if(besUser == null)
			return null;
		
		// Calling equals on the request key means a user with no stored key (null) never matches.
		if(!key.equals(besUser.getTrafficInfoKey()))
			return null;

		return besUser;
	}
	
	
	private void error(HttpServletResponse resp, BufferedWriter writer)
		throws IOException
	{
		resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
		writer.write("Error");
		writer.flush();
	}
	
}
