/*
 * Serves one page of a BES user's compliance log and forwards to the matching JSP, while
 * subclasses pick the log by supplying its count, its entries and the subpage name. execute is
 * final, so every log type follows the same order: read the page size from configuration, work out
 * the offset, count entries for the page total, fetch the slice, then forward.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.web.modules.ServletCommand;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
abstract class ComplianceLogCommand extends ServletCommand {

    private BESUserDBBean besUser;

    public ComplianceLogCommand(BESUserDBBean besUser) {
        this.besUser = besUser;
    }

    @Override
    protected final void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        ConfigService configService = getServiceRegistry().getService(ConfigService.class);

        req.setAttribute("besUser", besUser);
        
        int first = 0;
        int showNumLogs = configService.getIntegerValue(ConfigService.ConfigKey.SHOW_NUM_ERRORS);
        
        // Without a page parameter the first page is shown from offset 0; page 3 at 20 per page
        // gives first = (3 - 1) * 20 = 40. A non-numeric value throws NumberFormatException out of
        // execute.
        int page = 1;
        if (req.getParameter("page") != null) {
            page = Integer.parseInt(req.getParameter("page"));
            first = (page - 1) * showNumLogs;
        }
        
        req.setAttribute("page", page);
        // 45 entries at 20 per page give ceil(2.25) = 3 pages; an empty log gives 0, reported as 1
        // page.
        int totalPages = (int) Math.ceil(getLogCount(besUser) / (double) showNumLogs);
        req.setAttribute("totalPages", totalPages > 0 ? totalPages : 1);

        req.setAttribute("log", getLogs(besUser, first, showNumLogs));
        req.setAttribute("subpage", getSubpage());

        req.getRequestDispatcher("/besuser/" + getSubpage() + ".jsp").forward(req, resp);
    }

    protected abstract String getSubpage();

    protected abstract int getLogCount(BESUserDBBean besUser);

    protected abstract List<? extends BESComplianceLogEntry> getLogs(BESUserDBBean besUser, int first, int count);

}
