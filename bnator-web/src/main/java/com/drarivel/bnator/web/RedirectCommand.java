/*
 * Sends the client a redirect to a fixed URL and returns null rather than a follow-up command.
 */
package com.drarivel.bnator.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectCommand extends ServletCommand {
	private String url;

	public RedirectCommand(String url) {
		this.url = url;
	}

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		// Only URLs starting with "/" get the context path prepended, so "/admin" under context
		// "/bnator" becomes "/bnator/admin"; other URLs pass unchanged before encoding.
		resp.sendRedirect(resp.encodeRedirectURL((url.startsWith("/")?req.getContextPath():"") + url));
		return null;
	}
}
