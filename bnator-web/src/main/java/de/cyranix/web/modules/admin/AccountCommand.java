/*
 * Handles the account page request: loads the logged-in user by the session's user id, optionally
 * changes that user's password, then forwards to the account JSP. A password change runs only when
 * the session allows it and the request carries a non-empty "changepw" parameter. Every outcome of
 * a change attempt becomes one localized message in the "message" request attribute, set before
 * the forward so the rendered page can show it.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.materials.User;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.UserServiceException;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class AccountCommand extends ServletCommand
{
	@Override
	protected void execute( HttpServletRequest req, HttpServletResponse resp ) throws Exception
	{
		SessionBean sessionBean = getSessionBean( req );
		
		UserService userService = getServiceRegistry().getService( UserService.class );
		User user = userService.getUser( sessionBean.getUserId() );
		
		// Both conditions must hold; a submitted change form without the session permission is
		// ignored without any message, and the page still renders.
		if( sessionBean.isChangePasswordAllowed() && StringUtils.isNotEmpty( req.getParameter( "changepw" ) ) )
			changePassword( req, user );

		forwardJSP( req, resp, "/admin/account.jsp" );
	}

	/**
	 * Each call overwrites the attribute, so only the last message set survives to the page.
	 */
	private void setMessage( HttpServletRequest req, String message )
	{
		req.setAttribute( "message", message );
	}
	
	/**
	 * Checks run in a fixed order: old password present, old password matches, new password
	 * present, repeat present, repeat equal. The first failing check sets its message and returns,
	 * so at most one message is set and the user is saved only when all five pass.
	 */
	private void changePassword( HttpServletRequest req, User user ) throws UserServiceException, ItemNotFoundException
	{
		SessionBean sessionBean = getSessionBean( req );
		
		String oldpw = req.getParameter( "oldpw" );
		if ( !(oldpw == null || oldpw.length() == 0) )
		{
			// The entered old password is encrypted and compared with the stored value, so the
			// stored password must already be in the form PasswordService.encrypt produces.
			if ( !user.getPassword().equals( PasswordService.getInstance().encrypt( oldpw ) ) )
			{
				setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.oldpasswordincorrect" ) );
				return;
			}
			else
			{
				UserService userService = getServiceRegistry().getService( UserService.class );
				
				String newpw = req.getParameter( "newpw" );
				if ( !(newpw == null || newpw.length() == 0) )
				{
					String newpw2 = req.getParameter( "newpw2" );
					if ( !(newpw2 == null || newpw2.length() == 0) )
					{
						if ( newpw.equals( newpw2 ) )
						{
							// The user object is changed in memory first; if updateUser throws,
							// the exception leaves execute and no success message is set.
							user.setPassword( PasswordService.getInstance().encrypt( newpw ) );
							userService.updateUser( user );
							setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.passwordchanged" ) );
							return;
						}
						else
						{
							setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.passwordrepeatdoesntmatch" ) );
							return;
						}
					}
					else
					{
						setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.passwordrepeatmissing" ) );
						return;
					}
				}
				else
				{
					setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.newpasswordmissing" ) );
					return;
				}
			}
		}
		else
		{
			setMessage( req, LanguageService.getString( sessionBean.getLocale(), "account.oldpasswordmissing" ) );
			return;
		}
	}
}
