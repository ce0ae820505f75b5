package de.cyranix.web.modules.datacompliance;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESComplianceLogEntryVisitor;
import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESComplianceLogEntryService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.web.modules.ServletCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataComplianceCommand extends ServletCommand {

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		ServiceRegistry serviceRegistry = getServiceRegistry();
		
		BESService besService = serviceRegistry.getService(BESService.class);
        BESUserService besUserService = serviceRegistry.getService(BESUserService.class);
		BESComplianceLogEntryService complianceLogEntryService = serviceRegistry.getService(BESComplianceLogEntryService.class);
		ConfigService configService = serviceRegistry.getService(ConfigService.class);

		if("check".equals(req.getParameter("act"))){
			long id = Integer.parseInt(req.getParameter("id"));

			BESComplianceLogEntry logEntry = complianceLogEntryService.getObject(id);
			logEntry.setChecked(true);
		}

		DataComplianceBean bean = new DataComplianceBean();
		List<String> complianceBlacklist = (List<String>)configService.getValue(ConfigService.ConfigKey.COMPLIANCE_BLACKLIST);
		bean.setComplianceBlacklist(complianceBlacklist);

		List<BESComplianceLogEntry> violations;		
		if(req.getParameter("userid") != null) {
			BESUserDBBean.Id id = besUserService.parseId(req.getParameter("userid"));
			BESUserDBBean besUser = besService.getBESUser(id);
			bean.setBESUser(besUser);
			violations = complianceLogEntryService.getViolations(besUser);
		} else {
        	violations = complianceLogEntryService.getViolations();		
        }
				
		Collections.sort(violations, new Comparator<BESComplianceLogEntry>() {
			public int compare(BESComplianceLogEntry violation1, BESComplianceLogEntry violation2) {
				return violation1.getTime().compareTo(violation2.getTime());
			}
		});

		final List<BESPhoneLogEntry> phoneLogEntries = new ArrayList<BESPhoneLogEntry>();
		final List<BESSMSLogEntry> smsLogEntries = new ArrayList<BESSMSLogEntry>();
		final List<BESPINLogEntry> pinLogEntries = new ArrayList<BESPINLogEntry>();
		
		for(BESComplianceLogEntry complianceLogEntry : violations){
			complianceLogEntry.accept(new BESComplianceLogEntryVisitor<Void>() {
				public Void visit(BESPhoneLogEntry phoneLogEntry) {
					phoneLogEntries.add(phoneLogEntry);
					return null;
				}
				
				public Void visit(BESSMSLogEntry smsLogEntry) {
					smsLogEntries.add(smsLogEntry);
					return null;
				}
				
				public Void visit(BESPINLogEntry pinLogEntry) {
					pinLogEntries.add(pinLogEntry);
					return null;
				}
			});
		}
		
		bean.setPhoneLogEntries(phoneLogEntries);
		bean.setSmsLogEntries(smsLogEntries);
		bean.setPinLogEntries(pinLogEntries);

		req.setAttribute("dataComplianceBean", bean);
		
		forwardJSP(req, resp, "/datacompliance/datacompliance.jsp");
	}

}
