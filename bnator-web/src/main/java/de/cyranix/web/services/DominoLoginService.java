package de.cyranix.web.services;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * provides methods to do an domino login.
 */
public class DominoLoginService
{
    private static final Log log = LogFactory.getLog(DominoLoginService.class);

    /**
     * tries to login to the specified domino server.
     * 
     * @return the user name or null if the login was not successful
     */
    public static String doDominoLogin(String host, int port, String user, String pwd)
    {
        String result = null;
        try
        {
            // The server is addressed as host:port; for example host "mail" with port 63148 gives
            // "mail:63148".
            Session session = NotesFactory.createSession(host + ":" + port, user, pwd);
            result = session.getUserName();
        }
        catch (NotesException e)
        {
            // Error 4486 is not logged; every other NotesException is logged, and in both cases
            // null is returned.
            if (e.id != 4486)
            {
                log.error("domino login failed (" + e.id + ")", e);
            }
        }

        return result;
    }
}
