/*
 * Handles report requests: the submod parameter selects one PDF report, which is built with iText
 * from data fetched through services in the service registry and written to the response. The
 * report kinds are a monthly or annual BES user report, an SLA report, a network management
 * report, a BES snapshot, a monthly or annual BES server report, and a disaster recovery report.
 * Each generator fills an iText Document that the servlet opens before and closes after
 * formatting. Most reports are rendered into an in-memory buffer first so the content length can
 * be set, while the server reports and the snapshot stream straight to the response. The report
 * helpers return whether a PDF went out; when none did, doWork builds a ReportingBean with the
 * selection lists and forwards to /reports.jsp.
 */
package de.cyranix.web.modules.reporting;

import com.drarivel.serviceregistry.ServiceRegistry;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.detail.BESReportsBean;
import de.cyranix.web.modules.detail.BESReportsCreator;
import de.cyranix.web.modules.detail.MailDetailBean;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Reporting servlet whose doWork dispatches on submod; the private helpers each build one report
 * kind and tell the caller whether a PDF was written.
 */
public class ReportServlet extends WebServlet {

	private static final long serialVersionUID = 3257009839027532084L;

	private final Logger logger = Logger.getLogger(ReportServlet.class);
	
	
	
	/**
	 * Dispatches on submod. At most one report branch can match because every branch tests the
	 * same single value, and each branch sets pdfSent to true only after its PDF is written.
	 * Branches that produce nothing (missing selection, unknown ids, PDF errors before output)
	 * leave pdfSent false, so the request falls through to the HTML reports page.
	 */
	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		SessionBean sessionBean = getSessionBean(req);
		
		int language = sessionBean.getLanguageType();
		
		// Flags are set from submod below; the bessnapshot, monthlyserver and annualserver kinds
		// are tested against submod directly instead.
		boolean isUserReport = false;
		boolean isSLAReport = false;
		boolean isDesasterRecovery = false;
		boolean isNetworkManagementReport = false;
		boolean pdfSent = false;

		// retrieve services
		HostService hostService = getServiceRegistry().getService(HostService.class);
		BESService besService = getServiceRegistry().getService(BESService.class);
		
		String submod = req.getParameter("submod");
		
		// A missing submod leaves every flag false and matches none of the string tests further
		// down, so the request goes straight to the HTML reports page.
		if (req.getParameter("submod")!=null) {
		    // annualuser and monthlyuser share one branch; the monthlies and annuals parameters,
		    // not submod, decide which user report is built.
		    if ("annualuser".equals(submod)) {
		        isUserReport = true;
		    } else if ("monthlyuser".equals(submod)) {
		        isUserReport = true;
		    } else if ("slareport".equals(submod)) {
		        isSLAReport = true;
		    } else if ("desasterrecovery".equals(submod)) {
		        isDesasterRecovery = true;
		    } else if ("nmreport".equals(submod)) {
		        isNetworkManagementReport=true;
		    }
		}
			
		if (isUserReport) {
			// retrieve parameters
			if (req.getParameter("id") != null && req.getParameter("sqlServerId") != null) {
				// Non-numeric ids make the Long constructor throw NumberFormatException, which is
				// not caught here and leaves doWork.
				Long userId = new Long(req.getParameter("id"));
				Long sqlServerId = new Long(req.getParameter("sqlServerId"));

				String displayName = req.getParameter("displayname");

				// "novalue" marks an empty selection; the monthly report wins when both monthlies
				// and annuals are set.
				if (req.getParameter("monthlies") != null && !req.getParameter("monthlies").equals("novalue")) {
					String selectedMonthlyReport = req.getParameter("monthlies");
					logger.info("<ReportServlet> - selected monthly user report : " + selectedMonthlyReport);
					String[] monthlyElements = selectedMonthlyReport.split("-");
					// The selection arrives as month-year and is swapped into year-month for the
					// statistics lookup, e.g. "MM-YYYY" becomes "YYYY-MM"; a value without a dash
					// makes the index 1 access throw ArrayIndexOutOfBoundsException.
					selectedMonthlyReport = monthlyElements[1] + "-" + monthlyElements[0];

					BESUserStatsDBBean userStatsBean = besService.getBESUserStatsForMonthAndYear(userId, sqlServerId, selectedMonthlyReport);
					BESUserDBBean userBean = besService.getBESUser(userId, sqlServerId);

					try {
						logger.info("<ReportServlet> - languageType : " + language);
						
						// generate Repot for the BES User
						UserReportGenerator gen = new UserReportGenerator(true, language, userBean, userStatsBean, displayName,
								selectedMonthlyReport);

						// The generator above gets true here and false in the annual branch, where
						// formatDocument also receives the per-month statistics.
						Document doc = new Document();
						resp.setContentType("application/pdf");
						
						// The PDF is rendered into memory first so its exact size is known for
						// setContentLength before any byte reaches the client.
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						
						PdfWriter.getInstance(doc, buffer);
						doc.open();
						gen.formatDocument(doc);

						logger.info("<ReportServlet> closing document for flushing");
						
						// Closing the document flushes iText's remaining output into the buffer;
						// reading the buffer before this point would give an incomplete PDF.
						doc.close();

						// Copies the finished buffer byte by byte to the servlet stream after the
						// content length has been set.
						DataOutput output = new DataOutputStream(resp.getOutputStream());
			            byte[] bytes = buffer.toByteArray();
			            resp.setContentLength(bytes.length);
			            for (int i = 0; i < bytes.length; i++) {
			                output.writeByte(bytes[i]);
			            }
			            pdfSent = true;

						logUserAction(sessionBean.getUsername(), "view monthly user report (DisplayName: " + displayName + ")");

					} catch (DocumentException e) {
						// A DocumentException is only logged; pdfSent stays false and the request
						// later falls through to the HTML reports page.
						logger.error("<ReportServlet> error creating PDF");
					}

				} else if (req.getParameter("annuals") != null && !req.getParameter("annuals").equals("novalue")) {
					String selectedAnnualReport = req.getParameter("annuals");
					logger.info("<ReportServlet> - selected annual user report : " + selectedAnnualReport);
					BESUserStatsDBBean userStatsBean = besService.getBESUserStatsForMonthAndYear(userId, sqlServerId, selectedAnnualReport);
					BESUserDBBean userBean = besService.getBESUser(userId, sqlServerId);

					try {
						logger.info("<ReportServlet> - languageType : " + language);

						// statistics for each month of the year (index 1 to 12)
						BESUserStatsDBBean[] monthlyValues = new BESUserStatsDBBean[13];

						// Fills indices 1 to 12 with one lookup per month and leaves index 0 null;
						// months are zero-padded to two digits, e.g. i=3 gives "<year>-03" and
						// i=11 gives "<year>-11".
						for (int i = 1; i < 13; i++) {
							String monthString = selectedAnnualReport + "-";
							if (i < 10) {
								// add zero
								monthString = monthString + "0" + new Integer(i).toString();
							} else {
								// don't add zero
								monthString = monthString + new Integer(i).toString();
							}
							monthlyValues[i] = besService.getBESUserStatsForMonthAndYear(userId, sqlServerId, monthString);
						}

						// generate Repot for the BES User
						UserReportGenerator gen = new UserReportGenerator(false, language, userBean, userStatsBean, displayName,
								selectedAnnualReport);

						Document doc = new Document();
						resp.setContentType("application/pdf");
						
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						
						PdfWriter.getInstance(doc, buffer);
						doc.open();
						gen.formatDocument(doc, monthlyValues);
						doc.close();

						DataOutput output = new DataOutputStream(resp.getOutputStream());
			            byte[] bytes = buffer.toByteArray();
			            resp.setContentLength(bytes.length);
			            for (int i = 0; i < bytes.length; i++) {
			                output.writeByte(bytes[i]);
			            }
			            pdfSent = true;

						logUserAction(sessionBean.getUsername(), "view annual user report (DisplayName: " + displayName + ")");

					} catch (DocumentException e) {
						logger.error("<ReportServlet> error creating PDF");
					}

				} else {

					// this request is broken
					getServletContext().getNamedDispatcher("UserDetailServlet").forward(req, resp);
					// Returning right after the forward keeps the HTML fallback below from writing
					// to a response that has already been handled.
					return;

				}
			} else {
				// Missing ids are only logged; pdfSent stays false, so the reports page is
				// rendered instead.
				logger.error("<ReportServlet> user/sqlServer id is/are null / User-Id : " + req.getParameter("id") + " / SqlServerId : " + req.getParameter("sqlServerId"));
			}
		} 
		// The remaining helpers read their own parameters and return false when the selection is
		// incomplete, which lets the HTML page render.
		if (isSLAReport) {
			pdfSent = generateSLAReport(req, resp, sessionBean);
		}
		if(isNetworkManagementReport){
			pdfSent = generateNetworkManagementReport(req, resp, sessionBean);
		}
		if("bessnapshot".equals(submod)) {
			pdfSent = generateBESSnapshot(req,resp, sessionBean);
		}
		
		if( "monthlyserver".equals( submod ) ) {
			pdfSent = generateMonthlyServerReport(req,resp,sessionBean);
		}
		
		if( "annualserver".equals( submod ) ) {
			pdfSent = generateAnnualServerReport(req,resp,sessionBean);
		}
		
		if (isDesasterRecovery) {
			try {
				logger.debug("<ReportServlet> - languageType : " + language);
				// Portrait A4 with zero left and right margins and 10-point top and bottom
				// margins; the SLA and network management reports use landscape instead.
				Document doc = new Document(PageSize.A4, 0, 0, 10, 10);
				resp.setContentType("application/pdf");

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				
				PdfWriter.getInstance(doc, buffer);
				doc.open();

		        // The generator is built after doc.open() and queries HostService and BESService
		        // itself rather than receiving prefetched data.
		        DesasterRecoveryReportGenerator gen = new DesasterRecoveryReportGenerator(language, hostService, besService);
		        gen.formatDocument(doc);
	        
				logger.info("<ReportServlet> closing document for flushing");
				doc.close();
				
				DataOutput output = new DataOutputStream(resp.getOutputStream());
	            byte[] bytes = buffer.toByteArray();
	            resp.setContentLength(bytes.length);
	            for (int i = 0; i < bytes.length; i++) {
	                output.writeByte(bytes[i]);
	            }
	            pdfSent = true;

				logUserAction(sessionBean.getUsername(), "view bes snapshot");
			} catch (DocumentException e) {
				logger.error("<ReportServlet> error creating PDF");
			}
		}
		
		// generate html report
		if( ! pdfSent ) {
			// Fallback page: collects the choices the report forms offer (active BES servers,
			// months and years with daily host stats and with network management data) plus the
			// BES reports of one selected server.
			ReportingBean reportingBean = new ReportingBean();
			BESServerDBBean besServers[] = besService.getActiveBESServers();
			// Sorting by hostname fixes both the display order and which server becomes the
			// default at index 0.
			Arrays.sort(besServers,new ServerHostnameComparator());
			reportingBean.setBesServer( besServers );
			reportingBean.setSLAMonths(hostService.getDistinctMonthsForDailyHostStats());
			reportingBean.setYearStrings(hostService.getDistinctYearsForDailyHostStats());
			reportingBean.setNetworkManagementMonths(hostService.getDistinctMonthsForNetworkManagement());
			reportingBean.setYearStringsForNetworkManagement(hostService.getDistinctYearsForNetworkManagement());
			
			BESServerDBBean selectedServer = null;
			// An explicit besserver selection wins, and an id that matches no active server leaves
			// selectedServer null; without the parameter the first sorted server is used.
			if( req.getParameter( "besserver" ) != null ) {
				BESServerDBBean.Id id = BESServerDBBean.Id.valueOf( req.getParameter( "besserver" ) );
				for( BESServerDBBean besServer : besServers ) {
					if( besServer.getId().equals( id ) ) {
						selectedServer = besServer;
						break;
					}
				}
			} else if( besServers.length > 0 ) {
				selectedServer = besServers[0];
			}
			if( selectedServer != null ) {
				reportingBean.setBesReports( new BESReportsCreator(getServiceRegistry(),selectedServer,sessionBean.getTimeZone()).create() );
			} else {
				// No active servers, or an unmatched id, yields an empty BESReportsBean, so the
				// page gets a bean in every case.
				reportingBean.setBesReports( new BESReportsBean() );
			}
			req.setAttribute( "reportingBean", reportingBean );
			// Forwarding rather than redirecting keeps the reportingBean request attribute visible
			// to the JSP.
			getServletContext().getRequestDispatcher("/reports.jsp").forward(req, resp);
			
		}
		

	}
	
	
	
	/**
	 * Builds one MailDetailBean per mail server attached to the given BES server, pairing its host
	 * record with a localized server-type label; both server reports use it.
	 */
	private MailDetailBean[] getMailDetailBeans( BESServerDBBean besServer, SessionBean sessionBean ) {
		MailServerService mailServerService = getServiceRegistry().getService( MailServerService.class );
		HostService hostService = getServiceRegistry().getService( HostService.class );
		
		ArrayList<MailDetailBean> result = new ArrayList<MailDetailBean>();
		
		// Mail servers are looked up by both the BES id and the SQL server id of the BES server.
		MailServer[] mailDBBeans = mailServerService.getMailServersForBESServer( besServer.getBesId(), besServer.getBesSqlServerId() );
		for (int i = 0; i < mailDBBeans.length; i++) {
			MailServer mailbean = mailDBBeans[i];
			try {
				HostDBBean hostbean = hostService.getHost(mailbean.getHostId());
				MailDetailBean mailDetail = new MailDetailBean();
				mailDetail.setHostDBBean(hostbean);
				// accept dispatches to one visit overload by the mail server's type: Exchange,
				// Domino and GroupWise map to language keys in the session's language, and a call
				// that reaches the base MailServer overload yields the literal "unknown".
				mailDetail.setMailServerType(mailbean.accept( new MailServerVisitor<String>() {
					@Override
					public String visit(MailServer mailServer) {
						return "unknown";
					}

					@Override
					public String visit(ExchangeServer mailServer) {
						return LanguageService.getString(sessionBean.getLanguageType(), "detail.ex");
					}

					@Override
					public String visit(DominoMailServer mailServer) {
						return LanguageService.getString(sessionBean.getLanguageType(), "detail.domino");
					}

					@Override
					public String visit(GroupWiseServer mailServer) {
						return LanguageService.getString(sessionBean.getLanguageType(), "detail.groupwise");
					}
					
				} ));
				result.add(mailDetail);
			} catch (ItemNotFoundException e) {
				// skip mail servers whose host is missing
			}
		}
		// Order follows the array returned by the service minus skipped entries; an empty array
		// comes back when no mail server resolves.
		return result.toArray( new MailDetailBean[result.size()] );
	}
	
	/**
	 * Builds the annual server PDF for the year in "annuals" and the server in "besid". Returns
	 * true once the PDF is written and false when no year is chosen or a looked-up item is
	 * missing; on a PDF error it returns whether output had already been committed.
	 */
	private boolean generateAnnualServerReport(HttpServletRequest req, HttpServletResponse resp, SessionBean sessionBean) throws IOException {
		BESService besService = getServiceRegistry().getService(BESService.class);
		HostService hostService = getServiceRegistry().getService(HostService.class);
		
		// Both checks return before any service lookup, so the caller can show the HTML page.
		if( req.getParameter("annuals") == null ) return false;
		if( req.getParameter("annuals").equals("novalue") ) return false;
		
		try {
			// retrieve ids
			BESServerDBBean.Id id = BESServerDBBean.Id.valueOf( req.getParameter( "besid" ) );
			
			// retrieve data
			BESServerDBBean serverBean = besService.getBESServerById( id );
			// Any of these lookups can throw ItemNotFoundException, which ends the method with
			// false before the content type is set.
			HostDBBean host = hostService.getHost( serverBean.getHostId() );
			BESSqlServerDBBean sqlServer = besService.getBESSqlServer( serverBean.getBesSqlServerId() );
			HostDBBean sqlHost = hostService.getHost( sqlServer.getHostId() );
			MailDetailBean[] mailDetailBeans = getMailDetailBeans(serverBean, sessionBean);
			
			// prepare report generation
			String selectedAnnualReport = req.getParameter("annuals");
			logger.info("<ReportServlet> - selected annual server report : " + selectedAnnualReport);
			
			// retrieve server statistics
			ArchivedBESServerStatsDBBean[] serverStatsBeans = new ArchivedBESServerStatsDBBean[13];
			
			// The statistics array has 13 slots: index 0 holds December of the previous year and
			// indices 1 to 12 the months of the selected year.
			int year = Integer.parseInt(selectedAnnualReport);
			GregorianCalendar calendar = new GregorianCalendar();
			// avoid rolling into the next month on short months
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year);
			for( int month=1; month <= 12; month++ ) {
				// Calendar months are zero-based, so month 1 sets January (0) and month 12 sets
				// December (11).
				calendar.set(Calendar.MONTH, month-1);
				serverStatsBeans[month] = besService.getAbsoluteBESServerStatsForMonth( id.getId(), id.getBesSqlServerId(), calendar );
			}
			// get before year stats
			calendar.set(Calendar.MONTH,0);
			// Setting January and then adding -1 month rolls the year back, e.g. year Y becomes
			// December of Y-1, which is stored at index 0.
			calendar.add(Calendar.MONTH, -1);
			serverStatsBeans[0] = besService.getAbsoluteBESServerStatsForMonth(id.getId(), id.getBesSqlServerId(),calendar);
			
			logger.info("<ReportServlet> - languageType : " + sessionBean.getLanguageType() );
			
			AnnualServerReportGenerator gen  = new AnnualServerReportGenerator(sessionBean.getLanguageType(), serverBean, serverStatsBeans, host, sqlHost, mailDetailBeans, year );
			Document doc = new Document();
			resp.setContentType("application/pdf");
			// Writes straight to the response stream without a buffer, so no Content-Length is set
			// and bytes may already have been sent if generation fails.
			PdfWriter.getInstance(doc, resp.getOutputStream());
			doc.open();
			gen.formatDocument(doc);
			doc.close();
			
			logUserAction( sessionBean.getUsername(), "view server list report" );
			return true;
		} catch (DocumentException e) {
			logger.error("<ReportServlet> error creating PDF", e);
			// Returning isCommitted stops doWork from forwarding to the reports page once PDF
			// bytes have reached the client.
			return resp.isCommitted();
		} catch (ItemNotFoundException e) {
			// don't handle this
		}
		return false;
	}
	
	/**
	 * Builds the monthly server PDF for the month-year value in "monthlies" and the server in
	 * "besid", with the same return rules as the annual variant.
	 */
	private boolean generateMonthlyServerReport(HttpServletRequest req, HttpServletResponse resp, SessionBean sessionBean) throws IOException {
		BESService besService = getServiceRegistry().getService(BESService.class);
		HostService hostService = getServiceRegistry().getService(HostService.class);
		
		if( req.getParameter("monthlies") == null ) return false;
		if( req.getParameter("monthlies").equals("novalue") ) return false;
		
		try {
			// retrieve ids
			BESServerDBBean.Id id = BESServerDBBean.Id.valueOf( req.getParameter( "besid" ) );
			
			// retrieve data
			BESServerDBBean serverBean = besService.getBESServerById( id );
			HostDBBean host = hostService.getHost( serverBean.getHostId() );
			BESSqlServerDBBean sqlServer = besService.getBESSqlServer( serverBean.getBesSqlServerId() );
			HostDBBean sqlHost = hostService.getHost( sqlServer.getHostId() );
			MailDetailBean[] mailDetailBeans = getMailDetailBeans(serverBean, sessionBean);
			
			// prepare report generation
			String selectedMonthlyReport = req.getParameter("monthlies");
			logger.info("<ReportServlet> - selected monthly server report : " + selectedMonthlyReport);
			String[] monthlyElements = selectedMonthlyReport.split("-");
			
			// retrieve server statistics
			ArchivedBESServerStatsDBBean monthServerStatsBean, beforeServerStatsBean;
			
			// The value is read as month-year: element 0 is the month (1 to 12) and element 1 the
			// year.
			int month = Integer.parseInt(monthlyElements[0]);
			int year = Integer.parseInt(monthlyElements[1]);
			
			GregorianCalendar calendar = new GregorianCalendar();
			// avoid rolling into the next month on short months
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.YEAR, year);
			monthServerStatsBean = besService.getAbsoluteBESServerStatsForMonth( id.getId(), id.getBesSqlServerId(), calendar );
			// get before month stats
			calendar.add(Calendar.MONTH, -1);
			// add, unlike set, carries into the year, e.g. month 1 of year Y yields December of
			// Y-1 for the previous-month statistics.
			beforeServerStatsBean = besService.getAbsoluteBESServerStatsForMonth(id.getId(), id.getBesSqlServerId(),calendar);
			
			logger.info("<ReportServlet> - languageType : " + sessionBean.getLanguageType() );
			
			MonthlyServerReportGenerator gen  = new MonthlyServerReportGenerator(sessionBean.getLanguageType(), serverBean, monthServerStatsBean, beforeServerStatsBean, host, sqlHost, mailDetailBeans, month, year );
			Document doc = new Document();
			resp.setContentType("application/pdf");
			PdfWriter.getInstance(doc, resp.getOutputStream());
			doc.open();
			gen.formatDocument(doc);
			doc.close();
			
			logUserAction( sessionBean.getUsername(), "view server list report" );
			return true;
		} catch (ItemNotFoundException e) {
			// don't handle this
		} catch (DocumentException e) {
			logger.error("<ReportServlet> error creating PDF",e);
			return resp.isCommitted();
		}
		return false;
	}
	
	/**
	 * Builds the SLA PDF in landscape A4, either for one BES server (reporttype "bes") or for all
	 * servers, monthly or yearly. It returns false only on a DocumentException; other failures
	 * propagate as exceptions.
	 */
	private boolean generateSLAReport(HttpServletRequest req,
			HttpServletResponse resp, SessionBean sessionBean) throws Exception {
	    //reporttype, serverid, month
	    
	    boolean isBESSLAReport = "bes".equals( req.getParameter("reporttype") );
	    Long besServerId=null;
	    Long sqlServerId=null;
	    
	    if( isBESSLAReport ) {
	    	String besserverFormValue = req.getParameter("besserver");
	    	// besserver is expected as two dash-separated numbers, BES id then SQL server id; any
	    	// other token count is only logged and leaves both ids null for the generator.
	    	StringTokenizer tok = new StringTokenizer( besserverFormValue, "-" );
	    	if( tok.countTokens() != 2 ) {
	    		logger.error( "could not parse BES server and SQL server id from "+besserverFormValue );
	    	} else {
	    		besServerId = new Long(tok.nextToken());
	    		sqlServerId = new Long(tok.nextToken());
	    	}
	    }
	    
	    // Any "my" value other than m or M, including a missing one, selects the yearly report.
	    boolean isMonthly = "m".equalsIgnoreCase(req.getParameter("my"));
	    String timeString;
	    if( isMonthly ) {
		    timeString = req.getParameter("month");
		    // The current month replaces the value only when it is neither 7 characters long nor
		    // contains a dash; a missing month parameter throws NullPointerException here.
		    if (timeString.length()!=7 && timeString.indexOf("-")<0){
		        // no month specified
		        GregorianCalendar now = new GregorianCalendar();
		        // Calendar.MONTH is zero-based, hence the +1; the default is not zero-padded, e.g.
		        // May gives "5-" followed by the year.
		        int month = now.get(GregorianCalendar.MONTH) + 1;
		        int year = now.get(GregorianCalendar.YEAR);
		        timeString = new Integer(month).toString() + "-" + new Integer(year).toString();
		    }
	    } else {
		    timeString = req.getParameter("year");
		    // Any year value that is not exactly 4 characters is replaced by the current year.
		    if (timeString.length()!=4){
		        // no year specified
		        GregorianCalendar now = new GregorianCalendar();
		        int year = now.get(GregorianCalendar.YEAR);
		        timeString = Integer.toString(year);
		    }   	
	    }
	    
		ServiceRegistry serviceRegistry = getServiceRegistry();
	    ConfigService configService = serviceRegistry.getService(ConfigService.class);
	    HostService hostService = serviceRegistry.getService(HostService.class);
	    BESService besService = serviceRegistry.getService(BESService.class);
	    MailServerService mailServerService = serviceRegistry.getService(MailServerService.class);
	    MaintenanceTimesService maintenanceTimesService = serviceRegistry.getService(MaintenanceTimesService.class);
	    UserService userService = serviceRegistry.getService(UserService.class);
	    
	    try {
	        logger.debug("<ReportServlet> - languageType : "+sessionBean.getLanguageType() );
	        // Landscape A4 with left and right margins of 5% of the A4 width (about 29.75 of 595
	        // points) and top and bottom margins of 10 and 20 points.
	        Document doc = new Document( PageSize.A4.rotate(), PageSize.A4.width()*0.05F, PageSize.A4.width()*0.05F, 10, 20);
	        
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        
	        // Rendering into a buffer lets the content length be set exactly once the document is
	        // closed.
	        PdfWriter writer = PdfWriter.getInstance(doc, buffer );
	        
            // The generator also acts as the PdfWriter page event listener; it is registered
            // before doc.open(), so it receives events from the first page on.
            SLAReportGenerator gen;
	        if( isBESSLAReport ){
	            // Admin sessions get the constructor without a user; other sessions also pass
	            // their user id and UserService to the generator.
	            if( sessionBean.isAdmin() )
	        	    gen = new BESSLAReportGenerator( besServerId, sqlServerId, sessionBean.getLocale(), timeString, isMonthly, hostService, configService, besService, mailServerService, maintenanceTimesService );
	            else
	        	    gen = new BESSLAReportGenerator( besServerId, sqlServerId, sessionBean.getLocale(), timeString, isMonthly, hostService, configService, besService, mailServerService, maintenanceTimesService, sessionBean.getUserId(), userService );
	        } else {
	        	// OtherServerService is fetched only for the all-servers report, the one generator
	        	// type here that takes it.
	        	OtherServerService otherServerService = getServiceRegistry().getService(OtherServerService.class);
	        	if( sessionBean.isAdmin() )
	                gen = new FullSLAReportGenerator( sessionBean.getLocale(), timeString, isMonthly, hostService, configService, besService, mailServerService, maintenanceTimesService, otherServerService );
	        	else
	                gen = new FullSLAReportGenerator( sessionBean.getLocale(), timeString, isMonthly, hostService, configService, besService, mailServerService, maintenanceTimesService, otherServerService, sessionBean.getUserId(), userService );
	        }
	        // add page events
	        writer.setPageEvent(gen);
	        
	        // write doc
	        doc.open();
	        gen.formatDocument(doc);
	        
	        logger.info("<ReportServlet> closing document for flushing");
	        doc.close();
	        
	        // Here the content type is set only after the document is complete, just before the
	        // bytes are copied.
	        resp.setContentType("application/pdf");
			DataOutput output = new DataOutputStream(resp.getOutputStream());
            byte[] bytes = buffer.toByteArray();
            resp.setContentLength(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                output.writeByte(bytes[i]);
            }
	        
	        logUserAction(sessionBean.getUsername(),"view sla report");
	        
	        return true;
	    } catch (DocumentException e) {
	        logger.error("<ReportServlet> error creating PDF");
	        // A DocumentException here occurs before any output, so false lets doWork render the
	        // HTML page.
	        return false;
	    }
	}
	
	/**
	 * Follows the same flow as the SLA report, with parameter names suffixed _nm, and chooses a
	 * BES or all-servers performance generator; unlike the SLA report it uses neither the config
	 * nor the maintenance-times service.
	 */
	private boolean generateNetworkManagementReport(HttpServletRequest req,
            HttpServletResponse resp, SessionBean sessionBean) throws Exception {
        //reporttype, serverid, month
        
        boolean isBESReport = "bes".equals( req.getParameter("reporttype_nm") );
        Long besServerId=null;
        Long sqlServerId=null;
        
        if( isBESReport ) {
            // Parsed like besserver in the SLA report: two dash-separated numbers, otherwise the
            // ids stay null after logging.
            String besserverFormValue = req.getParameter("besserver_nm");
            StringTokenizer tok = new StringTokenizer( besserverFormValue, "-" );
            if( tok.countTokens() != 2 ) {
                logger.error( "could not parse BES server and SQL server id from "+besserverFormValue );
            } else {
                besServerId = new Long(tok.nextToken());
                sqlServerId = new Long(tok.nextToken());
            }
        }
        
        boolean isMonthly = "m".equalsIgnoreCase(req.getParameter("my_nm"));
        String timeString;
        if( isMonthly ) {
            timeString = req.getParameter("month_nm");
            // Same default rule as the SLA report: the current month replaces a value that is
            // neither 7 characters long nor contains a dash.
            if (timeString.length()!=7 && timeString.indexOf("-")<0){
                // no month specified
                GregorianCalendar now = new GregorianCalendar();
                int month = now.get(GregorianCalendar.MONTH) + 1;
                int year = now.get(GregorianCalendar.YEAR);
                timeString = new Integer(month).toString() + "-" + new Integer(year).toString();
            }
        } else {
            timeString = req.getParameter("year_nm");
            if (timeString.length()!=4){
                // no year specified
                GregorianCalendar now = new GregorianCalendar();
                int year = now.get(GregorianCalendar.YEAR);
                timeString = Integer.toString(year);
            }       
        }
        
        ServiceRegistry serviceRegistry = getServiceRegistry();
        HostService hostService = serviceRegistry.getService(HostService.class);
        BESService besService = serviceRegistry.getService(BESService.class);
        MailServerService mailServerService = serviceRegistry.getService(MailServerService.class);
        UserService userService = serviceRegistry.getService(UserService.class);
        
        try {
            logger.debug("<ReportServlet> - languageType : "+sessionBean.getLanguageType() );
            Document doc = new Document( PageSize.A4.rotate(), PageSize.A4.width()*0.05F, PageSize.A4.width()*0.05F, 10, 20);
            
            // Unlike in the SLA report, the content type is set before generation.
            resp.setContentType("application/pdf");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            
            PdfWriter writer = PdfWriter.getInstance(doc, buffer );
            
            // The performance generator is also registered as the page event listener before the
            // document is opened.
            PerformanceReportGenerator gen;
            if( isBESReport ){
                if( sessionBean.isAdmin() )
                    gen = new BESPerformanceReportGenerator( besServerId, sqlServerId, sessionBean.getLocale(), timeString, isMonthly, hostService, besService, mailServerService );
                else
                    gen = new BESPerformanceReportGenerator( besServerId, sqlServerId, sessionBean.getLocale(), timeString, isMonthly, hostService, besService, mailServerService, sessionBean.getUserId(), userService );
            } else {
                OtherServerService otherServerService = getServiceRegistry().getService(OtherServerService.class);
                if( sessionBean.isAdmin() )
                    gen = new FullPerformanceReportGenerator( sessionBean.getLocale(), timeString, isMonthly, hostService, besService, mailServerService, otherServerService );
                else
                    gen = new FullPerformanceReportGenerator( sessionBean.getLocale(), timeString, isMonthly, hostService, besService, mailServerService, otherServerService, sessionBean.getUserId(), userService );
            }
            // add page events
            writer.setPageEvent(gen);
            
            // write doc
            doc.open();
            gen.formatDocument(doc);
            
            logger.info("<ReportServlet> closing document for flushing");
            doc.close();
            
		    DataOutput output = new DataOutputStream(resp.getOutputStream());
	        byte[] bytes = buffer.toByteArray();
	        resp.setContentLength(bytes.length);
	        for (int i = 0; i < bytes.length; i++) {
	            output.writeByte(bytes[i]);
	        }
            
            logUserAction(sessionBean.getUsername(),"view Network Management report");
            
            return true;
        } catch (DocumentException e) {
            logger.error("<ReportServlet> error creating PDF");
            return false;
        }
    }
	
	/**
	 * Builds a BES snapshot PDF from the daily snapshots at the "start" and "end" dates for the
	 * server in "besid". Missing snapshots are passed on as null, while an unknown server or
	 * unparsable ids return false.
	 */
	private boolean generateBESSnapshot(HttpServletRequest req, HttpServletResponse resp, SessionBean sessionBean) throws IOException {
	    BESService besService = getServiceRegistry().getService(BESService.class);
	    
		try {
			BESServerDBBean.Id besServerId = BESServerDBBean.Id.valueOf( req.getParameter( "besid" ) );
			GregorianCalendar firstdate = TimesHelper.getGregorianCalendar( req.getParameter("start") );
			GregorianCalendar lastdate = TimesHelper.getGregorianCalendar( req.getParameter("end") );
			
			// An unknown server throws ItemNotFoundException, caught by the outer handler, so no
			// PDF is started.
			BESServerDBBean besServer = besService.getBESServerById( besServerId.getId(), besServerId.getBesSqlServerId() );
			
			// get snapshots
			BESSnapshotDBBean firstSnapshot = null;
			try {
				// The argument order is SQL server id before BES id, the reverse of
				// getBESServerById above.
				firstSnapshot = besService.getDailyBESSnapshot( besServerId.getBesSqlServerId(), besServerId.getId(), firstdate );
			} catch( ItemNotFoundException e2 ) {
				// missing snapshot stays null
			}
			
			BESSnapshotDBBean lastSnapshot = null;
			try {
				lastSnapshot = besService.getDailyBESSnapshot( besServerId.getBesSqlServerId(), besServerId.getId(), lastdate );
			} catch( ItemNotFoundException e2 ) {
				// missing snapshot stays null
			}
			
			try {
				logger.debug("<ReportServlet> - languageType : " + sessionBean.getLanguageType() );
				
				// Writes straight to the response, so a later DocumentException may leave a
				// partial PDF already sent, which the isCommitted check below reports.
				Document doc = new Document(PageSize.A4, 0, 0, 10, 10);
				resp.setContentType("application/pdf");
				PdfWriter.getInstance(doc, resp.getOutputStream());
				doc.open();
				
			    // The generator receives the server name plus both snapshots, either of which may
			    // be null.
			    BESSnapshotGenerator gen = new BESSnapshotGenerator( sessionBean.getLanguageType(), besServer.getName(), firstSnapshot, lastSnapshot );
			    gen.formatDocument(doc);
	
			    logger.info("closing document for flushing");
			    doc.close();
				
				logUserAction(sessionBean.getUsername(),"view bes snapshot");
				return true;
			} catch( DocumentException e ) {
				logger.error("error creating PDF", e);
				return resp.isCommitted();
			}
			
		} catch (ItemNotFoundException e) {
			logger.error( "BES not found while trying to generate BES snapshot" );
			logger.debug("",e);
		} catch (NumberFormatException e1) {
			// Unparsable ids in besid end up here; returning false then lets doWork fall back to
			// the reports page.
			logger.error( "could not parse bes ids" );
		}
		return false;
	}

}
