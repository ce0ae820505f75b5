/*
 * Routes requests by their extra path: "dateinput" runs DateInputCommand, and any other value,
 * null included, makes this command do nothing.
 */
package de.drarivel.bnator.web.js;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptCommand extends ServletCommand
{
  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
  {
    String extraPath = getExtraPath();

    if ("dateinput".equals(extraPath))
    {
      executeCommand(new DateInputCommand(), req, resp);
    }
  }
}
