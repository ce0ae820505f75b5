/*
 * Dispatches on the command path: columnconfig yields the column configuration command, and every
 * other path redirects to the overview module.
 */
package com.drarivel.bnator.web.besusers;

import com.drarivel.bnator.web.RedirectCommand;
import com.drarivel.bnator.web.ServletCommand;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BESUsersCommand extends ServletCommand
{
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		String path = getPath();
		// Comparing from the literal lets a null path fall through to the redirect.
		if("columnconfig".equals(path))
			return new ColumnConfigCommand();
		
		
		return new RedirectCommand("/BNator?mod=overview");
	}
}
