/*
 * Shows a BES user's PIN log by feeding the PIN entry count and paged entries from BESUserService
 * into ComplianceLogCommand's shared paging and forwarding steps.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserService;

import java.util.List;

class PINLogCommand extends ComplianceLogCommand {

    public PINLogCommand(BESUserDBBean besUser) {
        super(besUser);
    }

    @Override
    protected int getLogCount(BESUserDBBean besUser) {
        BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
        return besUserService.getBESUserPINLogEntryCount(besUser);
    }

    @Override
    protected List<? extends BESComplianceLogEntry> getLogs(BESUserDBBean besUser, int first, int count) {
        // first is the zero-based offset and count the page size, both worked out in
        // ComplianceLogCommand.execute.
        BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
        return besUserService.getBESUserPINLogEntries(besUser, first, count);
    }

    @Override
    protected String getSubpage() {
        // Names both the "subpage" request attribute and the forwarded view, /besuser/pinlog.jsp.
        return "pinlog";
    }

}
