/*
 * Builds the body of a PDF annual report for one server with the iText library. The report has a
 * header with a logo, a title with host name, the year and the creation date. It then has a table
 * of server details, a table of the SQL host and mail servers, and a monthly message statistics
 * table with yearly totals. The constructor stores all input data and prepares the shared fonts
 * and colours. formatDocument is the only public entry and appends the tables in a fixed order.
 * Each private builder reads the stored fields, looks up labels through LanguageService with
 * languageType, and styles data cells through formatRowCell.
 */
package de.cyranix.web.modules.reporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.modules.detail.MailDetailBean;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * This class provides methods to generate PDF server reports.
 */
public class AnnualServerReportGenerator {
    /**
     * Resolved by Class.getResource relative to this class's package, so the image must sit beside
     * the class on the classpath; if it is absent the header is rendered without a logo.
     */
    private static final String logoFileName = "logo.gif";

    private final Logger logger = Logger.getLogger(AnnualServerReportGenerator.class);

    /**
     * Key passed to every LanguageService lookup, and also used to pick the locale for month names
     * in the statistics table.
     */
    private int languageType;

    private BESServerDBBean serverBean;

    private HostDBBean host;

    /**
     * Only printed in the header subtitle; the statistics table does not check that
     * serverStatsBeans belongs to this year.
     */
    private int year;

    private HostDBBean sqlHost;

    /**
     * Each entry becomes one row of the affected-hosts table; an empty array leaves only the SQL
     * host row.
     */
    private MailDetailBean[] mailServers;

    /**
     * Must hold at least 13 entries: index 0 is the baseline before January and indexes 1 to 12
     * are January to December, any of which may be null. The counters are treated as running
     * totals, so each month's figure is its difference to the last non-null entry before it.
     */
    private ArchivedBESServerStatsDBBean[] serverStatsBeans;

    private Font smallFont;

    private Font titleFont;

    /**
     * Applied together with cellBackground by formatRowCell to every framed data cell.
     */
    private Color cellBorder;

    private Color cellBackground;

    /**
     * Constructor.
     * 
     * @param languageType The used language type as a <code>int</code>
     * @param serverBean The server for which the report has to be created
     * @param serverStatsBeans A set of {@link ArchivedBESServerStatsDBBean} objects to be used for creating the report
     * @param mailServers A list of mail servers to be included in the report
     */
    public AnnualServerReportGenerator(int languageType, BESServerDBBean serverBean,
            ArchivedBESServerStatsDBBean[] serverStatsBeans, HostDBBean host, HostDBBean sqlHost,
            MailDetailBean[] mailServers, int year) {
        this.languageType = languageType;
        this.serverStatsBeans = serverStatsBeans;
        this.serverBean = serverBean;
        this.host = host;
        this.sqlHost = sqlHost;
        this.mailServers = mailServers;
        this.year = year;

        // Fonts and colours are built once here and shared by every cell the table builders
        // create.
        smallFont = new Font(Font.HELVETICA, 10f, Font.UNDEFINED, Color.BLACK);
        titleFont = new Font(Font.HELVETICA, 12f, Font.BOLD, Color.BLACK);
        cellBorder = new Color(168, 179, 186);
        cellBackground = new Color(200, 212, 219);
    }

    /**
     * Formats a Document object of the iText library to include the server report.
     * 
     * @param doc The Document object to be formatted
     * @return The formatted Document object
     */
    public Document formatDocument(Document doc) throws DocumentException {
        Document document = doc;
        try {
            // This order fixes the page layout: header, server info, affected hosts, then message
            // statistics; the blank paragraphs only add vertical space between the tables.
            document.add(getHeaderTable());
            document.add(new Paragraph("    "));
            document.add(new Paragraph("    "));
            document.add(new Paragraph("    "));
            document.add(getBesInfoTable());
            document.add(new Paragraph("    "));
            document.add(getAffectedHostsTable());
            document.add(new Paragraph("    "));
            document.add(getMessageTable());
        } catch (DocumentException e) {
            this.logger.error("<ServerReportGenerator> error creating PDF", e);
            // The failure is logged and rethrown so the caller still sees it; tables added before
            // the failing one stay in the document.
            throw e;
        }

        // Returns the same instance that was passed in, now holding the report content.
        return document;
    }

    /**
     * Builds a three-column table: a title row spanning all columns, then one row per host with
     * role, host name and IP. The SQL host comes first, followed by each mail server in array
     * order.
     */
    private PdfPTable getAffectedHostsTable() {
        // Container PdfPTable
        PdfPTable table = new PdfPTable(3);

        // PdfPCell is the basic cell type
        PdfPCell cell = null;

        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.affectedhosts"), titleFont));
        // The title spans the three columns and has no border, unlike the framed data rows below
        // it.
        cell.setColspan(3);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.sqlhost"), smallFont));
        // LEFT, NO_BORDER and RIGHT on the three cells draw one outline around the row with no
        // vertical lines between its cells.
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.sqlHost.getHost(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.sqlHost.getIp(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        for (int i = 0; i < this.mailServers.length; i++) {
            MailDetailBean mailServer = this.mailServers[i];

            // The mail server type fills the role column where the SQL host row shows a translated
            // label.
            cell = new PdfPCell(new Paragraph(mailServer.getMailServerType(), smallFont));
            formatRowCell(cell, PdfPCell.LEFT);
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(mailServer.getHostDBBean().getHost(), smallFont));
            formatRowCell(cell, PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Paragraph(mailServer.getHostDBBean().getIp(), smallFont));
            formatRowCell(cell, PdfPCell.RIGHT);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Builds a two-column label/value table, one row per pair: server name, the host's operating
     * system and IP, then the server's version, build and SRP identifier.
     */
    private PdfPTable getBesInfoTable() {
        // Container PdfPTable
        PdfPTable table = new PdfPTable(2);

        // PdfPCell is the basic cell type
        PdfPCell cell = null;
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.BESInfo"), titleFont));
        cell.setColspan(2);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.Name"), smallFont));
        // LEFT on the label and RIGHT on the value close the row outline on both sides.
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.serverBean.getName(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.host.os"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        // Operating system and IP come from host, not from serverBean.
        cell = new PdfPCell(new Paragraph(this.host.getOperatingSystem(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.ip"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.host.getIp(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.Version"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.serverBean.getVersion(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besdetails.Build"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.serverBean.getBuild(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "overview.srpid"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(this.serverBean.getSrpIdentifier(), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Builds a seven-column table: a title row, a column header row, one row per month from
     * January to December, and a totals row. Month figures are differences between consecutive
     * cumulative readings, and the totals add up only the months that could be computed.
     */
    private PdfPTable getMessageTable() {
        // Container PdfPTable
        PdfPTable table = new PdfPTable(7);

        // PdfPCell is the basic cell type
        PdfPCell cell = null;
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.msgstats"), titleFont));
        cell.setColspan(7);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);

        // The empty top-left cell sits above the column of month names.
        cell = new PdfPCell(new Paragraph("", smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.msgsforwarded"), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.msgssent"), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.msgsfiltered"), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.msgsexpired"), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.msgsfailed"), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        // This header order must match the order in which monthly values and totals are added
        // below: forwarded, sent, filtered, expired, failed, users.
        cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "global.users"), smallFont));
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        // Summed only over months with readings on both sides; months shown as dashes add nothing.
        long sumForwarded = 0;
        long sumSent = 0;
        long sumFailed = 0;
        long sumExpired = 0;
        long sumFiltered = 0;

        ArchivedBESServerStatsDBBean before, month;
        // Index 0 gets no row of its own; it only serves as the previous reading for January.
        before = this.serverStatsBeans[0];
        // Month names are formatted in the locale of the resource bundle for languageType, so they
        // match the language of the other labels.
        DateFormat monthFormat =
                new SimpleDateFormat("MMMM", LanguageService.getInstance().getResourceBundle(languageType).getLocale());
        // Reads indexes 1 to 12, so an array shorter than 13 entries throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 1; i <= 12; i++) {
            month = this.serverStatsBeans[i];

            cell =
                    new PdfPCell(new Paragraph(TimesHelper.getMonthName(monthFormat, i), smallFont));
            formatRowCell(cell, PdfPCell.LEFT);
            table.addCell(cell);

            // A missing reading on either side makes the difference unknown, so the whole row
            // shows dashes. One label cell, five counter cells and the right-bordered users cell
            // keep the row at seven columns.
            if (before == null || month == null) {
                // no data was present for this or the previous month

                for (int j = 0; j < 5; j++) {
                    // forwarded, send ,failed, exp, filt
                    cell = new PdfPCell(new Paragraph("-", smallFont));
                    formatRowCell(cell, PdfPCell.NO_BORDER);
                    table.addCell(cell);
                }
                cell = new PdfPCell(new Paragraph("-", smallFont));// users
                formatRowCell(cell, PdfPCell.RIGHT);
                table.addCell(cell);

            } else {
                // Example: forwarded readings of 1200 at index 2 and 1500 at index 3 give 300 for
                // March.
                long forwarded = month.getMsgsForwarded();
                long sent = month.getMsgsSent();
                long expired = month.getMsgsExpired();
                long failed = month.getMsgsFailed();
                long filtered = month.getMsgsFiltered();
                // The user count is the month's own value; it is not differenced against the
                // previous reading and is not summed.
                int users = month.getUserCount();

                // Subtracting the previous reading turns running counters into monthly amounts. If
                // a counter is lower than its previous reading, the result is negative and is
                // shown and summed as such.
                forwarded -= before.getMsgsForwarded();
                sent -= before.getMsgsSent();
                expired -= before.getMsgsExpired();
                failed -= before.getMsgsFailed();
                filtered -= before.getMsgsFiltered();

                sumForwarded += forwarded;
                sumSent += sent;
                sumFiltered += filtered;
                sumExpired += expired;
                sumFailed += failed;

                cell = new PdfPCell(new Paragraph(new Long(forwarded).toString(), smallFont));
                formatRowCell(cell, PdfPCell.NO_BORDER);
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(new Long(sent).toString(), smallFont));
                formatRowCell(cell, PdfPCell.NO_BORDER);
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(new Long(filtered).toString(), smallFont));
                formatRowCell(cell, PdfPCell.NO_BORDER);
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(new Long(expired).toString(), smallFont));
                formatRowCell(cell, PdfPCell.NO_BORDER);
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(new Long(failed).toString(), smallFont));
                formatRowCell(cell, PdfPCell.NO_BORDER);
                table.addCell(cell);
                cell = new PdfPCell(new Paragraph(new Integer(users).toString(), smallFont));
                formatRowCell(cell, PdfPCell.RIGHT);
                table.addCell(cell);
            }

            // before only advances on a non-null month, so a gap is bridged. If March is null,
            // March shows dashes and April is computed against February, covering both months.
            if (month != null) {
                before = month;
            }
        }
        // Totals row: the five sums in the same column order as the monthly rows, with an empty
        // users cell because user counts are not summed.
        cell =
                new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                        "detail.user.overall"), smallFont));
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(new Long(sumForwarded).toString(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(new Long(sumSent).toString(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(new Long(sumFiltered).toString(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(new Long(sumExpired).toString(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(new Long(sumFailed).toString(), smallFont));
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph("", smallFont)); // empty cell for users
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Builds a two-column header: the logo on the left and, on the right, a multi-line text with
     * report title and host name, subtitle and year, and the creation date.
     */
    private PdfPTable getHeaderTable() {
        String reportTitle =
                LanguageService.getString(languageType, "reporting.header.annualserver");
        String reportSubTitle = LanguageService.getString(languageType, "reporting.subheader.annual");
        this.logger.info("<UserReportGenerator> reportTitle : " + reportTitle);

        // The leading newline leaves an empty first line, so the title text begins one line below
        // the top of its cell.
        StringBuffer header = new StringBuffer();
        header.append("\n");
        header.append(reportTitle);
        header.append(" ");
        header.append(this.host.getHost());
        header.append("\n");
        header.append(reportSubTitle);
        header.append(" ");
        header.append(this.year);
        header.append("\n");
        header.append(LanguageService.getString(languageType, "reporting.header.createdon"));
        header.append(": ");
        // The creation date is the current date at the moment the report is generated.
        header.append(TimesHelper.getDayString(new GregorianCalendar()));

        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(PdfPCell.NO_BORDER);
        // Relative widths of 0.4 and 1.6 give the logo 20% and the title 80% of the table width.
        float[] widths = {0.4f, 1.6f}; // relative column widths

        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(PdfPCell.NO_BORDER);
        try {
            // A missing logo leaves logoCell empty without any log entry; a failed load is only
            // logged. In neither case does the header fail.
            URL url = getClass().getResource(AnnualServerReportGenerator.logoFileName);
            if (url != null) {
                Image img = Image.getInstance(url);
                logoCell.setImage(img);
            }
        } catch (IOException e) {
            this.logger.error("UserReportGenerator: could not load logo");
        } catch (BadElementException e) {
            this.logger.error("UserReportGenerator: could not load logo");
        }

        PdfPTable headerTable = new PdfPTable(widths);
        // The header spans 90% of the available page width.
        headerTable.setWidthPercentage(90f);

        PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), this.titleFont));
        // The left padding keeps the title text clear of the logo column.
        titleTableHeader.setPaddingLeft(50f);
        titleTableHeader.setBorder(PdfPCell.NO_BORDER);

        headerTable.addCell(logoCell);
        headerTable.addCell(titleTableHeader);
        return headerTable;
    }

    /**
     * Gives a data cell the shared border colour, width and background, and always draws its top
     * and bottom edges. The border argument adds LEFT, RIGHT or nothing, so a row of cells forms
     * one framed band. The cell is changed in place; callers here ignore the returned reference.
     */
    private PdfPCell formatRowCell(PdfPCell cell, int border) {
        cell.setBorderColor(this.cellBorder);
        cell.setBorderWidth(0.5f);
        cell.setBackgroundColor(this.cellBackground);
        cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | border);

        return cell;
    }
}
