/*
 * Builds the body of a PDF escalation report with the iText (com.lowagie) API from one
 * ExchangeEscalationBean, with labels looked up through LanguageService in the language chosen by
 * languageType. The constructor stores the bean, the header suffix and the language, and fixes the
 * fonts, colours and table width that every section reuses. formatDocument is the single entry
 * point: it calls the private section builders in a fixed order, and each returns a fresh
 * PdfPTable that is added to the caller's document. Label/value rows are pairs of cells styled by
 * formatRowCell and then given open-sided borders, so each pair reads as one boxed row.
 */
package de.cyranix.web.modules.escalation;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.cyranix.services.LanguageService;
import de.cyranix.utils.TimesHelper;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Apart from the stored inputs the instance keeps no state between calls, so formatDocument can be
 * called more than once; each call stamps the current date into the header again.
 */
public class ExchangeEscalationReportGenerator {

    private final Logger logger = Logger.getLogger(ExchangeEscalationReportGenerator.class);

    /**
     * Language selector passed to every LanguageService.getString lookup, so all labels in one
     * report come out in the same language.
     */
    private int languageType;
    /**
     * Text appended after the localized report title in the header, separated from it by one
     * space.
     */
    private String addedHeaderTitle;
    /**
     * Source of every value shown in the report; it is only read here, and each section builder
     * reads it afresh when it runs.
     */
    private ExchangeEscalationBean exchangeEscalationBean;

    /**
     * Font for labels and values in every data row, and for the empty filler cell in the mail
     * server heading row.
     */
    private Font smallFont;
    /**
     * Font for the header block and for the mail server section heading.
     */
    private Font titleFont;
    /**
     * Colour of every data cell border, applied by formatRowCell together with a 0.5 pt width.
     */
    private Color cellBorder;
    private Color cellBackground;
    private Color cellBackgroundHighlight;
    /**
     * Percentage of the available page width that each table takes; every section builder applies
     * it, so all tables line up at the same width.
     */
    int tablePercentageWidth;

    /**
     * Class.getResource resolves this name relative to this class's package path on the classpath,
     * not the file system; if nothing is found there the header is built without a logo.
     */
    private static final String logoFileName = "../reporting/logo.gif";

    /**
     * Nothing is checked here; a null bean is only noticed once formatDocument starts reading
     * values from it.
     */
    public ExchangeEscalationReportGenerator(String addedHeaderTitle, int languageType, ExchangeEscalationBean exchangeEscalationBean) {
        this.languageType = languageType;
        this.addedHeaderTitle = addedHeaderTitle;
        this.exchangeEscalationBean = exchangeEscalationBean;

        // set the fonts
        smallFont = new Font(Font.BOLD,10f,Font.UNDEFINED, Color.BLACK);
        // The title font is 14 pt black and is also used for the mail server heading.
        titleFont = new Font(Font.BOLD, 14f, Font.BOLD, Color.BLACK);
        cellBorder = new Color(168, 179, 186);
        cellBackground = new Color(200, 212, 219);
        cellBackgroundHighlight = new Color(246, 249, 250);
        // Changing this single value resizes every table in the report at once.
        tablePercentageWidth = 94;
    }

    /**
     * Appends the report sections in a fixed order, with a blank paragraph between them as
     * vertical spacing. The same document is returned. If adding a section throws, the error is
     * logged and passed on to the caller.
     */
    public Document formatDocument(Document doc) throws DocumentException {
        // The document is changed in place and the same reference is returned, so callers may
        // ignore the return value.
        Document document = doc;

        // A DocumentException from any add stops the remaining sections, so the document may
        // already hold the earlier tables when the exception reaches the caller.
        try {
            document.add(getHeaderTable());
            // A paragraph of four spaces acts as a blank spacer line between tables.
            document.add(new Paragraph("    "));
            document.add(getBESInfoTable());
            document.add(new Paragraph("    "));
            document.add(getMailInfoTable());
            document.add(new Paragraph("    "));
            document.add(getBESServiceInfoTable());
            document.add(new Paragraph("    "));
            document.add(getChangesInfoTable());
            document.add(new Paragraph("    "));
            document.add(getMailServerInfoTable());
        } catch (DocumentException e) {
            logger.error("<UserListReportGenerator> error creating PDF", e);
            throw e;
        }


        return document;
    }

    /**
     * Builds a borderless two-column table with an optional logo on the left and a multi-line
     * title on the right: report name plus addedHeaderTitle, a line with the BES name, and the
     * creation date.
     */
    private PdfPTable getHeaderTable() {
        // creating header name for report (upper left of page)
    	StringBuffer header = new StringBuffer();
    	// Two leading newlines push the title text down inside its cell, so it starts lower than
    	// the top of the logo cell.
    	header.append("\n");
    	header.append("\n");
        header.append("Report: ");
        // Example: if the lookup returns "Escalation" and addedHeaderTitle is "Q1", this line
        // reads "Report: Escalation Q1".
        header.append(LanguageService.getString(languageType, "escalation.exchange.pdfheader"));
        header.append(" ");
        header.append(addedHeaderTitle);
        header.append("\n");
        header.append(LanguageService.getString(languageType, "reporting.report.header"));
        header.append(" ");
        header.append(exchangeEscalationBean.getBesName());
        header.append("\n");
        header.append(LanguageService.getString(languageType, "reporting.header.createdon"));
        header.append(": ");
        // The date is taken when the header is built, from a new GregorianCalendar in the default
        // time zone, and formatted by TimesHelper.getDayString.
        header.append(TimesHelper.getDayString(new GregorianCalendar()));

        // The whole multi-line string goes into one paragraph, so every header line shares
        // titleFont.
        Paragraph title = new Paragraph(header.toString(), titleFont);

        // creating a cell to put optional logo
        PdfPCell logoCell = new PdfPCell();
        // remove border from logo cell
        logoCell.setBorder(0);

        // creating logo image
        try {
            // getting URL of logo
            URL url = this.getClass().getResource(logoFileName);
            // only create image if url is valid
            if (url != null) {
                // Image.getInstance reads the image from the URL; an IOException or
                // BadElementException is logged below and the cell stays empty, so a missing or
                // unreadable logo does not stop the report.
                com.lowagie.text.Image img =
                    com.lowagie.text.Image.getInstance(url);
                // add image to cell
                logoCell.setImage(img);
            }

        } catch (IOException e) {
            logger.error("UserListReportGenerator: could not load logo");
        } catch (BadElementException e) {
            logger.error("UserListReportGenerator: could not load logo");
        }

        // setup of header table with 2 columns
        // logo column is narrower than report title
        float[] widths = {0.4f, 1.6f};
        // Relative widths 0.4 and 1.6 sum to 2.0, giving the logo 0.4 / 2.0 = 20% and the title
        // 80% of the table width.
        PdfPTable titleTable = new PdfPTable(widths);
        // use configured width percentage
        titleTable.setWidthPercentage(tablePercentageWidth);
        // table header
        PdfPCell titleTableHeader = new PdfPCell(title);
        // remove border from header
        titleTableHeader.setBorder(0);
        // set padding left of title 50 points that there is some whitespace to the logo
        titleTableHeader.setPaddingLeft(50);


        // Cells fill the row left to right, so the logo cell must be added first to land in the
        // first column.
        titleTable.addCell(logoCell);
        titleTable.addCell(titleTableHeader);

        return titleTable;
    }

    /**
     * Five fixed label/value rows: server name, BES version, Windows version, SRP identifier and
     * user count. Weights 1:4 give labels 20% of the width. Unlike the version tables, no row here
     * is skipped when its value is empty, and values are shown untrimmed.
     */
    private PdfPTable getBESInfoTable() {
		PdfPTable table = null;
		PdfPCell cell = null;

        table = new PdfPTable(new float[] { 1f, 4f });
		table.setWidthPercentage(tablePercentageWidth);


		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.servername"), smallFont));
		this.formatRowCell(cell, 0);
        // formatRowCell resets the border to top and bottom, so the side is set after it: label
        // cells get the left edge and value cells the right, leaving no line between the two
        // halves of a row. Adding Rectangle constants works like a bitwise OR because each is a
        // distinct bit.
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getBesName(), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.besversion"), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getBesVersion(), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.beswindowsversion"), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getBesWindowsVersion(), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.srpidentifier"), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getSrpIdentifier(), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.usercount"), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
		table.addCell(cell);
		// The int count is turned into text through Integer; for example 250 becomes "250".
		cell = new PdfPCell(new Paragraph(new Integer(exchangeEscalationBean.getBesUserCount()).toString(), smallFont));
		this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
		table.addCell(cell);

        return table;
	}

    /**
     * Lists BES service versions in a fixed order, each as a label/value row that appears only
     * when the bean's value is not the empty string; shown values are trimmed. Equal weights 2:2
     * split the table in half.
     */
    private PdfPTable getBESServiceInfoTable() {
		PdfPTable table = null;
		PdfPCell cell = null;

        table = new PdfPTable(new float[] { 2f, 2f });
		table.setWidthPercentage(tablePercentageWidth);

        // only list services that report a version
        if (!"".equals(exchangeEscalationBean.getDispatcherVersion())) {
            // Each shown entry adds exactly two cells, so the two-column table stays row-aligned
            // however many entries are skipped.
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.dispatcherversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
    		// A value made only of spaces is not equal to the empty string, so its row still
    		// appears, with the trimmed value shown blank.
    		cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getDispatcherVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getUserAdminServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.useradminserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getUserAdminServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getAttachmentServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.attachmentserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getAttachmentServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getMdsConnectionServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.mdsconnectionserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getMdsConnectionServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getDatabaseConsitencyServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.databaseconsitencyserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getDatabaseConsitencyServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getPolicyServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.policyserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getPolicyServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getSynchronizationServiceVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.synchronizationserviceversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getSynchronizationServiceVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getRouterVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.routerversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getRouterVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        if (!"".equals(exchangeEscalationBean.getControllerVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.controllerversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getControllerVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
         }

        if (!"".equals(exchangeEscalationBean.getAlertVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.alertversion"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getAlertVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }


        return table;
	}

    /**
     * Same pattern as the service table, for the five library versions named by the bean's
     * getters: a row appears only when the value is not the empty string, and values are trimmed.
     * formatDocument adds this table before the service table.
     */
    private PdfPTable getMailInfoTable() {
		PdfPTable table = null;
		PdfPCell cell = null;

        table = new PdfPTable(new float[] { 2f, 2f });
		table.setWidthPercentage(tablePercentageWidth);

        if (!"".equals(exchangeEscalationBean.getMdacVersion())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.mdac"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getMdacVersion().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }
        if (!"".equals(exchangeEscalationBean.getMsado15Dll())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.msdao15dll"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getMsado15Dll().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }
        if (!"".equals(exchangeEscalationBean.getCdoDll())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.cdodll"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getCdoDll().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }
        if (!"".equals(exchangeEscalationBean.getMapi32Dll())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.mapi32dll"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getMapi32Dll().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }
        if (!"".equals(exchangeEscalationBean.getEmsmdb32Dll())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.versions.emsmdb32dll"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getEmsmdb32Dll().trim(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        return table;
	}

    /**
     * One block per entry in getExchangeServerInfo: a name row, optional version and OS rows, then
     * a blank borderless row as separator. Weights 1:2 give labels a third of the width.
     */
    private PdfPTable getMailServerInfoTable() {
		PdfPTable table = null;
		PdfPCell cell = null;

        table = new PdfPTable(new float[] { 1f, 2f });
		table.setWidthPercentage(tablePercentageWidth);

        // The first row (heading plus filler cell) is marked as a header row, so iText repeats it
        // at the top of each page when the table breaks across pages.
        table.setHeaderRows(1);

        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.mailserver"), titleFont));
        cell.setBorder(0);
        table.addCell(cell);

        // The empty cell completes the header row; without it the first server's name label would
        // fill the second column of row one and shift every later row.
        cell = new PdfPCell(new Paragraph("", smallFont));
        cell.setBorder(0);
        table.addCell(cell);

        // Servers appear in the list's iteration order; an empty list leaves only the heading row.
        Iterator<ExchangeServerInfoBean> iter = exchangeEscalationBean.getExchangeServerInfo().iterator();
        while (iter.hasNext()) {
            ExchangeServerInfoBean element = iter.next();

    		cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.servername"), smallFont));
    		this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
    		table.addCell(cell);
    		// The name row is always written, even when both optional rows below are left out.
    		cell = new PdfPCell(new Paragraph(element.getName(), smallFont));
    		this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
    		table.addCell(cell);

            // These fields are tested against null and against the text "null" in any letter case,
            // so a version stored as "NULL" is hidden as well; an empty string still produces a
            // row.
            if (element.getVersion() != null && !"null".equalsIgnoreCase(element.getVersion())) {
                cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.exchangeversion"), smallFont));
                this.formatRowCell(cell, 0);
                cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(element.getVersion(), smallFont));
                this.formatRowCell(cell, 0);
                cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
                table.addCell(cell);
            }

            if (element.getOsVersion() != null && !"null".equalsIgnoreCase(element.getOsVersion())) {
                cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.exchangewindowsversion"), smallFont));
                this.formatRowCell(cell, 0);
                cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(element.getOsVersion(), smallFont));
                this.formatRowCell(cell, 0);
                cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
                table.addCell(cell);
            }

            // Two empty borderless cells form one full blank row that separates server blocks; the
            // last server gets one too, at the end of the table.
            cell = new PdfPCell();
    		cell.setBorder(0);
    		table.addCell(cell);
            cell = new PdfPCell();
    		cell.setBorder(0);
    		table.addCell(cell);
        }


        return table;
	}


    /**
     * Shows the database and MSDE versions from getBesSqlServer() in every case, then the
     * recent-changes text only when it is not the empty string. Unlike the version tables, none of
     * these values is trimmed.
     */
    private PdfPTable getChangesInfoTable() {
		PdfPTable table = null;
		PdfPCell cell = null;

        table = new PdfPTable(new float[] { 2f, 2f });
		table.setWidthPercentage(tablePercentageWidth);


    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.dbversion"), smallFont));
        this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
        table.addCell(cell);
        // getBesSqlServer() is dereferenced directly, so the bean must carry an SQL server object
        // before formatDocument runs.
        cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getBesSqlServer().getDbVersion(), smallFont));
        this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.msdeversion"), smallFont));
        this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getBesSqlServer().getMsdeVersion(), smallFont));
        this.formatRowCell(cell, 0);
        cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
        table.addCell(cell);

        if (!"".equals(exchangeEscalationBean.getRecentChanges())) {
            cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "escalation.recentchangespdf"), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.BOTTOM );
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(exchangeEscalationBean.getRecentChanges(), smallFont));
            this.formatRowCell(cell, 0);
            cell.setBorder(Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM );
            table.addCell(cell);
        }

        return table;
	}

    /**
     * Applies the shared border colour and width and a background colour, then limits the border
     * to top and bottom. Callers set the side borders afterwards. An even i picks cellBackground
     * and an odd i picks cellBackgroundHighlight. Every caller shown passes 0, so all rows use
     * cellBackground.
     */
    private PdfPCell formatRowCell(PdfPCell cell, int i) {
        // Colour and width are set before the border mask; the 0.5 pt width applies to whichever
        // sides the caller enables afterwards.
        cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		// Example: i = 3 gives 3 % 2 = 1 and the highlight colour; a negative odd i such as -3
		// gives -1, which also takes the highlight branch.
		if (i%2==0) {
			cell.setBackgroundColor(cellBackground);
		} else {
			cell.setBackgroundColor(cellBackgroundHighlight);
		}
        cell.setBorder(Rectangle.TOP + Rectangle.BOTTOM );

		return cell;
	}



}
