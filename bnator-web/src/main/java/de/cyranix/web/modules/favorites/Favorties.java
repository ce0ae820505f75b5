/*
 * Dispatches a favorites request by its extra path: only the path "icon" is handled, by running an
 * Icon command with the same request and response, and any other path writes nothing.
 */
package de.cyranix.web.modules.favorites;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Favorties extends ServletCommand
{
    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        String path = getExtraPath();
        if("icon".equals(path))
        {
            executeCommand(new Icon(), req, resp);
        }
    }
}
