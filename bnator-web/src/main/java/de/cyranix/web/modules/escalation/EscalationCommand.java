/*
 * Builds an escalation report for the single BES server given to the constructor and either shows
 * it on a JSP page, streams it as a PDF, or queues it as a plain-text email. execute branches on
 * the server's mail store type. doExchange or doDomino gathers data from the BES, host and mail
 * server services into an escalation bean, and the matching form method copies posted free-text
 * fields into it. The pdf and email actions run only when the request carries act=send, and they
 * read that bean. Both text renderers share getSQLEscalation for the database section, and each
 * request ends with a forward to the chosen JSP unless a PDF was streamed or the mail store type
 * is unknown.
 */
package de.cyranix.web.modules.escalation;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.notification.NotificationException;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EscalationCommand extends ServletCommand {
	private static final long serialVersionUID = 1063675640099572226L;
	private final Logger logger = Logger.getLogger(EscalationCommand.class);

	/**
	 * Server whose report every request renders; it is fixed at construction, so one command
	 * instance serves exactly one BES server.
	 */
	private BESServerDBBean besserver;

	public EscalationCommand(BESServerDBBean besserver) {
		this.besserver = besserver;
	}

	/**
	 * Handles one request. The TYPE_EXCHANGE and TYPE_DOMINO cases follow the same pattern: gather
	 * the bean, optionally apply posted fields, then render it as a PDF, email it or show it.
	 * Service exceptions from the gather step are not caught here and leave execute through its
	 * throws clause.
	 */
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		SessionBean sessionBean = getSessionBean(req);

		String jsp = null;
		// Set before the switch, so the attribute is present on every path, including the default
		// case that returns without forwarding.
		req.setAttribute("reload", "false");
		// Mail store types other than the three constants reach the default case, which returns
		// without writing a body or forwarding.
		switch (besserver.getMailStoreType()) {
			case BESMailStoreType.TYPE_EXCHANGE: { // Exchange

				ExchangeEscalationBean escalationBean = doExchange(besserver);
				// The id is copied onto the bean so that the JSP and report generator can refer
				// back to this server.
				escalationBean.setBesId(besserver.getId());

				// Only a posted form with act=send triggers form handling and the pdf or email
				// action; any other request just displays the gathered data.
				if ("send".equals(req.getParameter("act"))) {
					// forms posting

					boolean retVal = doExchangeForm(escalationBean, req);

					// The flag comes from doExchangeForm; when it is false, the datamissing
					// message is shown on the page and neither pdf nor email runs.
					if (!retVal) { // did the form fill all needed fields ?
						escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.datamissing"));
					} else {
						// ok go ahead
						int language = sessionBean.getLanguageType();


						// Only the presence of the pdf parameter is checked, not its value, and it
						// wins over email when both are sent.
						if (req.getParameter("pdf") != null) {

							// If a DocumentException occurs it is only logged, and control falls
							// through to setting the bean attribute and forwarding to the JSP
							// below.
							try {
								logger.info("<EscalationServlet> - languageType : " + language);
								// The generator receives the session language so that its labels
								// match the page.
								ExchangeEscalationReportGenerator gen = new ExchangeEscalationReportGenerator("", language, escalationBean);

								Document doc = new Document();
								resp.setContentType("application/pdf");

								// The whole PDF is rendered into memory first, so its exact size
								// is known for the Content-Length header before any byte is sent.
								ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								// The writer must be attached before doc.open(); otherwise nothing
								// the generator adds would be written into the buffer.
								PdfWriter.getInstance(doc, buffer);
								doc.open();

								gen.formatDocument(doc);

								logger.info("<EscalationServlet> closing document for flushing");

								// Closing finishes the PDF and writes its remaining bytes into the
								// buffer, so toByteArray must come after this call to get a
								// complete file.
								doc.close();


								// write the servlet response

								DataOutput output = new DataOutputStream(resp.getOutputStream());
								byte[] bytes = buffer.toByteArray();
								// The length is set before the body is written so that the header
								// is still sent; for a 2048-byte PDF the header is 2048 and the
								// loop writes 2048 single bytes.
								resp.setContentLength(bytes.length);
								for (int i = 0; i < bytes.length; i++) {
									output.writeByte(bytes[i]);
								}


								// the PDF is sent, so no jsp is forwarded to;
								// simply return.
								return;

							} catch (DocumentException e) {
								/** TODO output errors */
								logger.error("<EscalationServlet> error creating PDF");
							}


						} else if (req.getParameter("email") != null) {

							// A missing receiver and an empty one are treated the same: the
							// receivermissing message is shown and no mail is queued.
							String receiver = req.getParameter("receiver");
							if (receiver == null || "".equals(receiver)) {
								escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.receivermissing"));
							} else {
								String subject = "B*Nator report";
								try {
									// The mail body is the plain-text rendering, not the PDF. A
									// NotificationException from queuing is turned into the
									// emailnotconfigured message rather than passed on.
									Notificator.getInstance().addEmail(receiver, subject, getExchangeEscalationAsText(language, escalationBean));
									escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.emailsent"));
								} catch (NotificationException e) {
									escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.emailnotconfigured"));
								}

							}

						}
					}
				}

				// The bean is exposed on every non-PDF path, so the JSP also shows whichever
				// message was set above.
				req.setAttribute("exchangeEscalationBean", escalationBean);

				jsp = "/escalation/exchange.jsp";
				// The user action is logged on every path that reaches the JSP, including after a
				// form post.
				logUserAction(req, "view exchange escalation for BES " + besserver.getName());
				break;
			}
			case BESMailStoreType.TYPE_DOMINO: { // Domino
				// Same flow as the TYPE_EXCHANGE case, but the form also carries an additional
				// software field and the text report has no component version section.
				DominoEscalationBean escalationBean = doDomino(besserver);
				escalationBean.setBesId(besserver.getId());

				if ("send".equals(req.getParameter("act"))) {
					// some posted form

					boolean retVal = doDominoForm(escalationBean, req);

					if (!retVal) { // did the form fill all needed fields ?
						escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.datamissing"));
					} else {
						// ok go on

						int language = sessionBean.getLanguageType();


						if (req.getParameter("pdf") != null) {

							try {
								logger.info("<EscalationServlet> - languageType : " + language);
								// The Domino generator gets the same empty first argument,
								// language and bean as the Exchange one.
								DominoEscalationReportGenerator gen = new DominoEscalationReportGenerator("", language, escalationBean);

								Document doc = new Document();
								resp.setContentType("application/pdf");

								ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								PdfWriter.getInstance(doc, buffer);
								doc.open();

								gen.formatDocument(doc);

								logger.info("<EscalationServlet> closing document for flushing");

								// Must precede toByteArray for the same reason as in the Exchange
								// branch: the last PDF bytes are written on close.
								doc.close();

								// write the servlet response

								DataOutput output = new DataOutputStream(resp.getOutputStream());
								byte[] bytes = buffer.toByteArray();
								// Content-Length is taken from the finished buffer before
								// streaming, as in the Exchange branch.
								resp.setContentLength(bytes.length);
								for (int i = 0; i < bytes.length; i++) {
									output.writeByte(bytes[i]);
								}

								// end output of PDF
								// PDF is sent, so exit from here
								// and simply return
								return;

							} catch (DocumentException e) {
								/** TODO user output messages */
								logger.error("<EscalationServlet> error creating PDF");
							}


						} else if (req.getParameter("email") != null) {

							String receiver = req.getParameter("receiver");
							if (receiver == null || "".equals(receiver)) {
								escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.receivermissing"));
							} else {
								String subject = "B*Nator report";
								// A NotificationException shows the not-configured message.
								try {
									Notificator.getInstance().addEmail(receiver, subject, getDominoEscalationAsText(language, escalationBean));
									escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.emailsent"));
								} catch (NotificationException e) {
									escalationBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "escalation.emailnotconfigured"));
								}
							}


						}

					}
				}

				req.setAttribute("dominoEscalationBean", escalationBean);

				jsp = "/escalation/domino.jsp";
				logUserAction(req, "view domino escalation for BES " + besserver.getName());
				break;
			}
			case BESMailStoreType.TYPE_GROUPWISE: { // GroupWise

				// No data is gathered and no form is processed for this type; doGroupWise returns
				// null, so the page receives a null bean attribute.
				GroupWiseEscalationBean escalationBean = doGroupWise();

				req.setAttribute("groupWiseEscalationBean", escalationBean);

				jsp = "/escalation/groupwise.jsp";
				logUserAction(req, "view groupwise escalation for BES " + besserver.getName());
				break;
			}
			default: {
				return;
			}
		}
		// jsp is non-null here because each case that breaks out of the switch assigns it; the
		// default case and the PDF paths return before reaching this line.
		getServletContext().getRequestDispatcher(jsp).forward(req, resp);
	}

	/**
	 * Renders the database section shared by both text reports. The version line is always
	 * written, and the MSDE line is added only when its value is not exactly "". For example,
	 * version "X" with MSDE "" gives the version line followed by one blank line.
	 */
	private String getSQLEscalation(int languageType, BESSqlServerDBBean besSqlServer) {
		StringBuilder retVal = new StringBuilder();

		retVal.append(LanguageService.getString(languageType, "besdetails.dbversion") + " : " + besSqlServer.getDbVersion() + "\n");
		if (!"".equals(besSqlServer.getMsdeVersion())) {
			retVal.append(LanguageService.getString(languageType, "besdetails.msdeversion")
					+ " : " + besSqlServer.getMsdeVersion() + "\n");
		}
		retVal.append( "\n" );
		
		return retVal.toString();
	}

	/**
	 * Renders the Exchange report as text for email. It writes a header, five fixed BES lines and
	 * a blank line, then optional component and library version lines, then one block per mail
	 * server, then the database section and the recent changes. Each optional version line is
	 * skipped only when its value equals "" exactly, and the values are trimmed when written.
	 */
	private String getExchangeEscalationAsText(int languageType, ExchangeEscalationBean escalationBean) {
		String retVal = "";

				retVal += "B*Nator Report \n";

				retVal += LanguageService.getString(languageType, "escalation.servername") + " : "
						+ escalationBean.getBesName() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.besversion") + " : "
						+ escalationBean.getBesVersion() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.beswindowsversion") + " : "
						+ escalationBean.getBesWindowsVersion() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.srpidentifier") + " : "
						+ escalationBean.getSrpIdentifier() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.usercount") + " : "
						+ escalationBean.getBesUserCount() + "\n";
				retVal += "\n";
				
				if (!"".equals(escalationBean.getDispatcherVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.dispatcherversion")
								+ " : " + escalationBean.getDispatcherVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getUserAdminServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.useradminserviceversion")
								+ " : " + escalationBean.getUserAdminServiceVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getAttachmentServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.attachmentserviceversion")
								+ " : " + escalationBean.getAttachmentServiceVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getMdsConnectionServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.mdsconnectionserviceversion")
								+ " : " + escalationBean.getMdsConnectionServiceVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getDatabaseConsitencyServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.databaseconsitencyserviceversion")
								+ " : " + escalationBean.getDatabaseConsitencyServiceVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getPolicyServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.policyserviceversion")
								+ " : " + escalationBean.getPolicyServiceVersion().trim() + "\n";
					}

					if (!"".equals(escalationBean.getSynchronizationServiceVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.synchronizationserviceversion")
								+ " : " + escalationBean.getSynchronizationServiceVersion().trim() + "\n";
					}

					if (!"".equals(escalationBean.getRouterVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.routerversion")
								+ " : " + escalationBean.getRouterVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getControllerVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.controllerversion")
								+ " : " + escalationBean.getControllerVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getAlertVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.alertversion")
								+ " : " + escalationBean.getAlertVersion().trim() + "\n";
					}
					// A blank line separates the service versions from the library versions, and
					// it is written even when every optional line above was skipped.
					retVal += "\n";
					if (!"".equals(escalationBean.getMdacVersion())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.mdac")
								+ " : " + escalationBean.getMdacVersion().trim() + "\n";
					}
					if (!"".equals(escalationBean.getMsado15Dll())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.msdao15dll")
								+ " : " + escalationBean.getMsado15Dll().trim() + "\n";
					}
					if (!"".equals(escalationBean.getCdoDll())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.cdodll")
								+ " : " + escalationBean.getCdoDll().trim() + "\n";
					}
					if (!"".equals(escalationBean.getMapi32Dll())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.mapi32dll")
								+ " : " + escalationBean.getMapi32Dll().trim() + "\n";
					}
					if (!"".equals(escalationBean.getEmsmdb32Dll())) {
						retVal += LanguageService.getString(languageType, "besdetails.versions.emsmdb32dll")
								+ " : " + escalationBean.getEmsmdb32Dll().trim() + "\n";
					}

				// One block per collected mail server, each starting with a blank line. The
				// version and OS lines are left out when the value is null or is the text "null"
				// in any letter case.
				Iterator<ExchangeServerInfoBean> iter = escalationBean.getExchangeServerInfo().iterator();
				while (iter.hasNext()) {

					ExchangeServerInfoBean element = iter.next();

					retVal += "\n";

					retVal += LanguageService.getString(languageType, "escalation.servername") + " : "
							+ element.getName() + "\n";

					if (element.getVersion() != null && !"null".equalsIgnoreCase(element.getVersion())) {
						retVal += LanguageService.getString(languageType, "escalation.exchangeversion") + " : "
								+ element.getVersion() + "\n";
					}
					if (element.getOsVersion() != null && !"null".equalsIgnoreCase(element.getOsVersion())) {
						retVal += LanguageService.getString(languageType, "escalation.exchangewindowsversion") + " : "
								+ element.getOsVersion() + "\n";
					}

				}

				retVal += "\n";

				// The database section ends with its own blank line, so the recent changes label
				// follows after a blank line.
				retVal += getSQLEscalation(languageType, escalationBean.getBesSqlServer());
		
				// The label and the posted text are separated by one newline, and nothing is
				// appended after the text.
				if (!"".equals(escalationBean.getRecentChanges())) {

					retVal += LanguageService.getString(languageType, "escalation.recentchangespdf");
					retVal += "\n" ;
					retVal += escalationBean.getRecentChanges();
				}

		return retVal;
	}

	/**
	 * Renders the Domino report as text for email. It has the same header and per-server layout as
	 * the Exchange version but no component or library version lines, and it adds the additional
	 * software text at the end.
	 */
	private String getDominoEscalationAsText(int languageType, DominoEscalationBean escalationBean) {
		String retVal = "";

				retVal += "B*Nator Report \n";

				retVal += LanguageService.getString(languageType, "escalation.servername") + " : "
						+ escalationBean.getBesName() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.besversion") + " : "
						+ escalationBean.getBesVersion() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.beswindowsversion") + " : "
						+ escalationBean.getBesWindowsVersion() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.srpidentifier") + " : "
						+ escalationBean.getSrpIdentifier() + "\n";
				retVal += LanguageService.getString(languageType, "escalation.usercount") + " : "
						+ escalationBean.getBesUserCount() + "\n";
				retVal += "\n";

				// Each block lists the server name, plus the version and OS lines unless they are
				// null or "null", ignoring case.
				Iterator<DominoServerInfoBean> iter = escalationBean.getDominoServerInfo().iterator();
				while (iter.hasNext()) {

					DominoServerInfoBean element = iter.next();

					retVal += "\n";

					retVal += LanguageService.getString(languageType, "escalation.servername") + " : "
							+ element.getName() + "\n";

					if (element.getVersion() != null && !"null".equalsIgnoreCase(element.getVersion())) {
						retVal += LanguageService.getString(languageType, "escalation.dominoversion") + " : "
								+ element.getVersion() + "\n";
					}
					if (element.getOsVersion() != null && !"null".equalsIgnoreCase(element.getOsVersion())) {
						retVal += LanguageService.getString(languageType, "escalation.dominowindowsversion") + " : "
								+ element.getOsVersion() + "\n";
					}

				}

				retVal += "\n";

				retVal += getSQLEscalation(languageType, escalationBean.getBesSqlServer());

				// The recent changes section is written when that field is not "". The additional
				// software follows when it is not "".
				if (!"".equals(escalationBean.getRecentChanges())) {

					retVal += LanguageService.getString(languageType, "escalation.recentchangespdf");
					retVal += "\n";
					retVal += escalationBean.getRecentChanges();

				}
				if (!"".equals(escalationBean.getAdditionalSoftware())) {
					retVal += "\n";
					retVal += escalationBean.getAdditionalSoftware();
				}

		return retVal;
	}

	/**
	 * Looks up the three services from the registry on each call and copies the server record's
	 * fields into a new bean. The user count is keyed by both the BES id and its SQL server id,
	 * and the BES host's operating system comes from a host lookup, whose ItemNotFoundException is
	 * passed on to the caller.
	 */
	private ExchangeEscalationBean doExchange(BESServerDBBean bean) throws MailServerServiceException, BESServiceException, ItemNotFoundException, HostServiceException {
		BESService besService = getServiceRegistry().getService(BESService.class);
		HostService hostService = getServiceRegistry().getService(HostService.class);
		MailServerService mailServerService = getServiceRegistry().getService(MailServerService.class);

		ExchangeEscalationBean result = new ExchangeEscalationBean();

		BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(bean.getBesSqlServerId());

		result.setBesName(bean.getName());
		result.setBesUserCount(besService.getBESUserCountForServer(bean.getBesId(), bean
				.getBesSqlServerId()));

		result.setBesVersion(bean.getVersion());
		result.setBesWindowsVersion(hostService.getHost(bean.getHostId()).getOperatingSystem());
		result.setSrpIdentifier(bean.getSrpIdentifier());

		// These library and component version fields are copied as they are; the text renderer
		// later decides which ones to print.
		result.setMdacVersion(bean.getMdac());
		result.setMsado15Dll(bean.getMsado15dll());
		result.setCdoDll(bean.getCdodll());
		result.setMapi32Dll(bean.getMapi32dll());
		result.setEmsmdb32Dll(bean.getEmsmdb32dll());
		
		result.setDispatcherVersion(bean.getDispatcherVersion());
		result.setUserAdminServiceVersion(bean.getUserAdminServiceVersion());
		result.setAttachmentServiceVersion(bean.getAttachmentServiceVersion());
		result.setMdsConnectionServiceVersion(bean.getMdsConnectionServiceVersion());
		result.setDatabaseConsitencyServiceVersion(bean.getDatabaseConsitencyServiceVersion());
		result.setPolicyServiceVersion(bean.getPolicyServiceVersion());
		result.setSynchronizationServiceVersion(bean.getSynchronizationServiceVersion());
		result.setRouterVersion(bean.getRouterVersion());
		result.setControllerVersion(bean.getControllerVersion());
		result.setAlertVersion(bean.getAlertVersion());

		result.setBesSqlServer(besSqlServer);

		// The same BES id and SQL server id pair as the user count selects which mail servers
		// belong to this BES.
		MailServer[] mailServer = mailServerService.getMailServersForBESServer(bean.getBesId(),
				bean.getBesSqlServerId());

		// Declared final so that the anonymous visitor below can add to it.
		final ArrayList<ExchangeServerInfoBean> mailServerInfoList = new ArrayList<ExchangeServerInfoBean>();

		for (int i = 0; i < mailServer.length; i++) {
			MailServer bean2 = mailServer[i];

			// The visitor does work only for ExchangeServer entries; every other mail server type
			// returns without adding anything, so the list holds only Exchange servers.
			bean2.accept(new MailServerVisitor<Void>() {
				public Void visit(MailServer mailServer) {
					return null;
				}

				public Void visit(ExchangeServer mailServer) {
					try {
						ExchangeServerInfoBean esInfoBean = new ExchangeServerInfoBean();
						esInfoBean.setVersion(mailServer.getVersion());

						// If this host lookup throws ItemNotFoundException, the empty catch drops
						// this server from the list and the loop continues with the next one.
						HostDBBean mailHost = hostService.getHost(mailServer.getHostId());
						esInfoBean.setOsVersion(mailHost.getOperatingSystem());
						esInfoBean.setName(mailHost.getHost());

						mailServerInfoList.add(esInfoBean);
					} catch (ItemNotFoundException e) {
					}
					return null;
				}
				
				public Void visit(DominoMailServer mailServer) {
					return null;
				}
				
				public Void visit(GroupWiseServer mailServer) {
					return null;
				}
			});

		}

		result.setExchangeServerInfo(mailServerInfoList);

		return result;
	}

	/**
	 * Copies the recentchanges parameter into the bean and always returns true.
	 */
	private boolean doExchangeForm(ExchangeEscalationBean escalationBean, HttpServletRequest req) {
		boolean retVal = true;

		escalationBean.setRecentChanges(req.getParameter("recentchanges"));

		return retVal;
	}

	/**
	 * Same gathering steps as doExchange without the component and library version fields. The
	 * server version is read through getDominoServer() on each Domino entry.
	 */
	private DominoEscalationBean doDomino(BESServerDBBean bean) throws BESServiceException,
			HostServiceException, MailServerServiceException, ItemNotFoundException {
		BESService besService = getServiceRegistry().getService(BESService.class);
		HostService hostService = getServiceRegistry().getService(HostService.class);
		MailServerService mailServerService = getServiceRegistry()
				.getService(MailServerService.class);

		DominoEscalationBean result = new DominoEscalationBean();

		BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(bean.getBesSqlServerId());

		result.setBesName(bean.getName());
		result.setBesUserCount(besService.getBESUserCountForServer(bean.getBesId(), bean
				.getBesSqlServerId()));
		result.setBesVersion(bean.getVersion());
		result.setBesWindowsVersion(hostService.getHost(bean.getHostId()).getOperatingSystem());
		result.setSrpIdentifier(bean.getSrpIdentifier());

		result.setBesSqlServer(besSqlServer);

		MailServer[] mailServer = mailServerService.getMailServersForBESServer(bean.getBesId(),
				bean.getBesSqlServerId());

		final ArrayList<DominoServerInfoBean> mailServerInfoList = new ArrayList<DominoServerInfoBean>();

		for (int i = 0; i < mailServer.length; i++) {
			MailServer bean2 = mailServer[i];

			// Only DominoMailServer entries are turned into info beans; every other type is
			// ignored.
			bean2.accept(new MailServerVisitor<Void>() {
				public Void visit(MailServer mailServer) {
					return null;
				}
				
				public Void visit(ExchangeServer mailServer) {
					return null;
				}
				
				public Void visit(DominoMailServer mailServer) {
					// Both the version read and the host lookup are inside the try, so an
					// ItemNotFoundException from the lookup omits just this server from the list.
					try {
						DominoServerInfoBean dominoInfoBean = new DominoServerInfoBean();
						dominoInfoBean.setVersion(mailServer.getDominoServer().getVersion());
						
							HostDBBean mailHost = hostService.getHost(mailServer.getHostId());
							dominoInfoBean.setOsVersion(mailHost.getOperatingSystem());
							dominoInfoBean.setName(mailHost.getHost());

							mailServerInfoList.add(dominoInfoBean);
						} catch (ItemNotFoundException e) {
						}
						return null;
				}
				
				public Void visit(GroupWiseServer mailServer) {
					return null;
				}
			});

		}

		result.setDominoServerInfo(mailServerInfoList);

		return result;
	}

	/**
	 * Copies the two free-text parameters used by the Domino report and always returns true.
	 */
	private boolean doDominoForm(DominoEscalationBean escalationBean, HttpServletRequest req) {
		boolean retVal = true;

		escalationBean.setAdditionalSoftware(req.getParameter("additionalsoftware"));
		escalationBean.setRecentChanges(req.getParameter("recentchanges"));

		return retVal;
	}

	/**
	 * Returns null without contacting any service; the GroupWise case passes this value straight
	 * to the request attribute.
	 */
	private GroupWiseEscalationBean doGroupWise() {
		return null;
	}

}
