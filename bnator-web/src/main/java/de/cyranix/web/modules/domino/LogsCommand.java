/*
 * Builds a paged, filtered list of log entries for the server chosen by the id parameter, then
 * forwards it to the logs JSP. Page size comes from configuration. The optional searchText,
 * severity and type parameters narrow the filter, and each chosen value is also set as a request
 * attribute so the page can show it again.
 */
package de.cyranix.web.modules.domino;

import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.domino.DominoLogFilter;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.utils.MappableEnumUtils;
import de.cyranix.web.modules.ServletCommand;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class LogsCommand extends ServletCommand {

  @SuppressWarnings("unchecked")
@Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    ConfigService configservice = getServiceRegistry().getService(ConfigService.class);
    
    DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
    
    // A missing or non-numeric id makes parseInt throw NumberFormatException, which propagates out
    // of execute.
    int dominoServerId = Integer.parseInt(req.getParameter("id"));
    DominoServer dominoServer = dominoServerService.getObject(dominoServerId);

    req.setAttribute("dominoServer",dominoServer);
    
    int showNumErrors = configservice.getIntegerValue(ConfigService.ConfigKey.SHOW_NUM_ERRORS);

    int page;
    int first;
    
    if(req.getParameter("page") != null) {
      page = Integer.parseInt(req.getParameter("page"));
      // Converts the one-based page to a zero-based offset: at 20 per page, page 3 gives first =
      // 40. The value is used as given, so page 0 gives first = -20.
      first = (page - 1) * showNumErrors;
    } else {
      page = 1;
      first = 0;
    }
    
    DominoLogFilter filter = new DominoLogFilter();
    
    if(req.getParameter("searchText") != null) {
      String searchText = req.getParameter("searchText");
      filter.setSearchText(searchText);
      req.setAttribute("searchText", searchText);
    }
    
    // An absent parameter or the literal all leaves the filter without a severity. Any other value
    // must parse as an integer, which MappableEnumUtils maps to a constant.
    if(req.getParameter("severity") != null && !"all".equals(req.getParameter("severity"))) {
      int value = Integer.parseInt(req.getParameter("severity"));
      DominoLogEntry.Severity severity = MappableEnumUtils.getEnum(DominoLogEntry.Severity.values(),value);
      filter.setSeverity(severity);
      req.setAttribute("severity", severity);
    }
    
    // Handled the same way as severity, for the entry type.
    if(req.getParameter("type") != null && !"all".equals(req.getParameter("type"))) {
      int value = Integer.parseInt(req.getParameter("type"));
      DominoLogEntry.Type type = MappableEnumUtils.getEnum(DominoLogEntry.Type.values(),value);
      filter.setType(type);
      req.setAttribute("type", type);
    }
    
    List<DominoLogEntry> logs = dominoServerService.getLogs(dominoServer, first, showNumErrors, filter);
    
    req.setAttribute("page", page);
    req.setAttribute("first", first);    
    
    // Both operands are cast to double so the division keeps its fraction before ceil: 45 matching
    // entries at 20 per page gives ceil(2.25) = 3 pages, and 0 entries gives 0.
    int totalPages = (int)Math.ceil((double)dominoServerService.getLogCount(dominoServer, filter) / (double)showNumErrors); 
    req.setAttribute("totalPages", totalPages > 0 ? totalPages : 0);
    
    req.setAttribute("logs", logs);
    
    // The full constant lists are set whatever filter values were chosen.
    req.setAttribute("severities",DominoLogEntry.Severity.values());
    req.setAttribute("types",DominoLogEntry.Type.values());
    
    forwardJSP(req, resp, "/domino/logs.jsp");
  }
}
