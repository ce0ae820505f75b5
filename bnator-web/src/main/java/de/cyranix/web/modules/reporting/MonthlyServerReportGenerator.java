/*
 * Builds the body of a monthly PDF report for one server using the iText (com.lowagie) table API.
 * The constructor stores the server, its host, the SQL host, the mail servers, two archived
 * statistics snapshots, and the report month and year. formatDocument then appends four parts in
 * order: a header, a server info table, an affected-hosts table and, when the current snapshot is
 * present, a message statistics table. Each table method looks up its labels through
 * LanguageService by languageType and uses the fonts and colors created in the constructor. Data
 * rows pass through formatRowCell, so all of them share one border and fill.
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
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class MonthlyServerReportGenerator {
    private final Logger logger = Logger.getLogger(MonthlyServerReportGenerator.class);
    /**
     * Language selector passed to every LanguageService lookup, so all labels in one report come
     * out in the same language.
     */
    private int languageType;
    /**
     * Snapshot from the month before, used only by getMessageTable, which subtracts its message
     * counters from the current snapshot's.
     */
    private ArchivedBESServerStatsDBBean beforeMonthStatsBean;
    /**
     * Snapshot for the reported month: the user counts are read from it directly, and the message
     * counts are taken as its value minus the earlier snapshot's. When it is null, formatDocument
     * leaves out the message table.
     */
    private ArchivedBESServerStatsDBBean actualMonthStatsBean;
    private BESServerDBBean serverBean;
    private HostDBBean host;
    /**
     * Month and year are printed in the header subtitle as plain integers separated by one space,
     * with no padding or name lookup.
     */
    private int month;
    private int year;
    /**
     * Supplies the first data row of the affected-hosts table, ahead of all mail servers.
     */
    private HostDBBean sqlHost;
    /**
     * Each entry yields one row in the affected-hosts table, in array order; an empty array leaves
     * only the SQL host row.
     */
    private MailDetailBean[] mailServers;
    private Font smallFont;
    private Font titleFont;
    /**
     * Border and fill colors for every data row, applied in formatRowCell; title cells are drawn
     * with zero border width and no fill set.
     */
    private Color cellBorder;
    private Color cellBackground;

    /**
     * Stores the arguments as given and prepares the shared fonts and colors; no PDF content is
     * built until formatDocument runs.
     */
    public MonthlyServerReportGenerator(
            int languageType,
            BESServerDBBean serverBean,
            ArchivedBESServerStatsDBBean actualMonthStatsBean,
            ArchivedBESServerStatsDBBean beforeMonthStatsBean,
            HostDBBean host,
            HostDBBean sqlHost,
            MailDetailBean[] mailServers,
            int month,
            int year
    ) {
        this.languageType = languageType;
        this.actualMonthStatsBean = actualMonthStatsBean;
        this.beforeMonthStatsBean = beforeMonthStatsBean;
        this.serverBean = serverBean;
        this.host = host;
        this.sqlHost = sqlHost;
        this.mailServers = mailServers;
        this.month = month;
        this.year = year;
        // The UNDEFINED style leaves the font style unset, which renders as plain text. Only the
        // title font is bold.
        smallFont = new Font(Font.HELVETICA, 10.0f, Font.UNDEFINED, Color.BLACK);
        titleFont = new Font(Font.HELVETICA, 12.0f, Font.BOLD, Color.BLACK);
        // Each RGB component of the fill is 32 or 33 higher than the border's, so rows show a
        // lighter fill inside a darker outline.
        cellBorder = new Color(168, 179, 186);
        cellBackground = new Color(200, 212, 219);
    }

    /**
     * Adds the sections to the caller's document in display order and returns that same instance.
     * Paragraphs of four spaces act as vertical spacers: three after the header, then one before
     * each later table. A DocumentException from any add is logged and rethrown unchanged, so the
     * caller still sees the failure.
     */
    public Document formatDocument(Document doc) throws DocumentException {
        Document document = doc;

        try {
            document.add(getHeaderTable());
            document.add(new Paragraph("    "));
            document.add(new Paragraph("    "));
            document.add(new Paragraph("    "));

            document.add(getBesInfoTable());
            document.add(new Paragraph("    "));

            document.add(getAffectedHostsTable());

            // The message table depends on the current snapshot; when it is null, the report ends
            // after the affected-hosts table.
            if (actualMonthStatsBean != null) {
                document.add(new Paragraph("    "));
                document.add(getMessageTable());
            }

        }
        catch (DocumentException e) {
            logger.error("<ServerReportGenerator> error creating PDF", e);
            throw e;
        }

        return document;
    }

    /**
     * Three-column table with a title cell spanning all columns, followed by one row per host
     * holding a label, host name and IP. The SQL host row comes first, labeled by the localized
     * string; each mail server row is labeled with its mail server type.
     */
    private PdfPTable getAffectedHostsTable() {
        PdfPTable table = new PdfPTable(3);

        PdfPCell cell = null;

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.affectedhosts", new Object[0]),
                        titleFont)
        );
        // Spanning the full width with no border makes the title read as a heading above the
        // bordered rows.
        cell.setColspan(3);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.sqlhost", new Object[0]),
                        smallFont)
        );
        // Border sides are split across the three cells of a row. The first cell gets the left
        // edge, the middle cell gets nothing extra and the last cell gets the right edge.
        // formatRowCell adds top and bottom to all three, so together they form one closed box per
        // row.
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        sqlHost.getHost(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.NO_BORDER);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        sqlHost.getIp(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        // Each mail server's host bean is dereferenced for both host name and IP, giving the same
        // three-cell layout as the SQL host row.
        for (int i = 0; i < mailServers.length; i++) {
            MailDetailBean mailServer = mailServers[i];

            cell = new PdfPCell(
                    new Paragraph(
                            mailServer.getMailServerType(),
                            smallFont)
            );
            formatRowCell(cell, PdfPCell.LEFT);
            table.addCell(cell);

            cell = new PdfPCell(
                    new Paragraph(
                            mailServer.getHostDBBean().getHost(),
                            smallFont)
            );
            formatRowCell(cell, PdfPCell.NO_BORDER);
            table.addCell(cell);

            cell = new PdfPCell(
                    new Paragraph(
                            mailServer.getHostDBBean().getIp(),
                            smallFont)
            );
            formatRowCell(cell, PdfPCell.RIGHT);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Two-column label and value table with a spanning title and nine rows. The first six are
     * server name, host operating system, host IP, server version, build and SRP identifier. The
     * last three are the all, pending and without-PIN user counts from the current snapshot. Each
     * pair uses LEFT on the label cell and RIGHT on the value cell, so every row is boxed.
     */
    private PdfPTable getBesInfoTable() {
        PdfPTable table = new PdfPTable(2);

        PdfPCell cell = null;

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besdetails.BESInfo", new Object[0]),
                        titleFont)
        );
        cell.setColspan(2);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besdetails.Name", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        serverBean.getName(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.host.os", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        host.getOperatingSystem(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.ip", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        host.getIp(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besdetails.Version", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        serverBean.getVersion(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besdetails.Build", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        serverBean.getBuild(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "overview.srpid", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        serverBean.getSrpIdentifier(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besuser.all", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        // User counts come straight from the current snapshot and are not differenced against the
        // month before, unlike the message counts. Each int is printed in plain decimal.
        cell = new PdfPCell(
                new Paragraph(
                        new Integer(actualMonthStatsBean.getUserCount()).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besuser.pending", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Integer(actualMonthStatsBean.getPendingUsers()).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "besuser.nopinusers", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Integer(actualMonthStatsBean.getWithoutPINUsers()).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Each message counter is reported as the current snapshot's value minus the previous
     * snapshot's. The rows are printed in the order forwarded, sent, filtered, expired, failed,
     * which differs from the order the values are computed. formatDocument calls this method only
     * when the current snapshot is not null.
     */
    private PdfPTable getMessageTable() {
        PdfPTable table = new PdfPTable(2);

        PdfPCell cell = null;

        long forwarded = actualMonthStatsBean.getMsgsForwarded();
        long sent = actualMonthStatsBean.getMsgsSent();
        long expired = actualMonthStatsBean.getMsgsExpired();
        long failed = actualMonthStatsBean.getMsgsFailed();
        long filtered = actualMonthStatsBean.getMsgsFiltered();

        // For example, 1500 sent in the current snapshot and 1200 in the previous one gives 300
        // sent. A counter that is lower in the current snapshot yields a negative number, which is
        // printed as is.
        forwarded = forwarded - beforeMonthStatsBean.getMsgsForwarded();
        sent = sent - beforeMonthStatsBean.getMsgsSent();
        expired = expired - beforeMonthStatsBean.getMsgsExpired();
        failed = failed - beforeMonthStatsBean.getMsgsFailed();
        filtered = filtered - beforeMonthStatsBean.getMsgsFiltered();

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.user.msgstats", new Object[0]),
                        titleFont)
        );
        cell.setColspan(2);
        cell.setBorderWidth(0.0f);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.msgsforwarded", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        // Each long difference is printed in plain decimal with no grouping separators.
        cell = new PdfPCell(
                new Paragraph(
                        new Long(forwarded).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.msgssent", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Long(sent).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.msgsfiltered", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Long(filtered).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.msgsexpired", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Long(expired).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        LanguageService.getString(languageType, "detail.msgsfailed", new Object[0]),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.LEFT);
        table.addCell(cell);

        cell = new PdfPCell(
                new Paragraph(
                        new Long(failed).toString(),
                        smallFont)
        );
        formatRowCell(cell, PdfPCell.RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Builds a borderless two-cell table at 90 percent of page width with relative widths 0.4 and
     * 1.6, so the logo takes one fifth and the title four fifths. The title text has three lines
     * built from localized strings: report title plus host name, subtitle plus month and year, and
     * the created-on label plus today's date from TimesHelper. The leading newline pushes the text
     * down one line inside its cell.
     */
    private PdfPTable getHeaderTable() {
        String reportTitle = LanguageService.getString(languageType, "reporting.header.monthlyserver", new Object[0]);
        String reportSubTitle = LanguageService.getString(languageType, "reporting.subheader.monthly", new Object[0]);
        logger.info("<UserReportGenerator> reportTitle : " + reportTitle);

        StringBuffer header = new StringBuffer();
        header.append("\n");
        header.append(reportTitle);
        header.append(" ");
        header.append(host.getHost());
        header.append("\n");
        header.append(reportSubTitle);
        header.append(" ");
        header.append(month + " " + year);
        header.append("\n");
        header.append(LanguageService.getString(languageType, "reporting.header.createdon", new Object[0]));
        header.append(": ");
        // The creation date is taken from a fresh GregorianCalendar at the moment the header is
        // built, not from the report month and year.
        header.append(TimesHelper.getDayString(new GregorianCalendar()));

        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(PdfPCell.NO_BORDER);
        float[] widths = {0.4f, 1.6f};

        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(PdfPCell.NO_BORDER);

        // The logo is a classpath resource resolved relative to this class's package. If it is not
        // found or fails to load, the error is logged and the logo cell is still added empty, so
        // the header renders without an image.
        try {
            URL url = this.getClass().getResource(logoFileName);
            if (url != null) {
                Image img = Image.getInstance(url);
                logoCell.setImage(img);
            }

        }
        catch (IOException e) {
            logger.error("UserReportGenerator: could not load logo");
        }
        catch (BadElementException be) {
            logger.error("UserReportGenerator: could not load logo");
        }

        PdfPTable headerTable = new PdfPTable(widths);
        headerTable.setWidthPercentage((float) 90.0);
        PdfPCell titleTableHeader = new PdfPCell(
                new Paragraph(header.toString(), titleFont)
        );
        // A left padding of 50 points separates the title text from the logo column.
        titleTableHeader.setPaddingLeft(50.0f);
        titleTableHeader.setBorder(PdfPCell.NO_BORDER);

        // Table Header Fill Up
        headerTable.addCell(logoCell);
        headerTable.addCell(titleTableHeader);

        return headerTable;
    }

    /**
     * Styles a data cell in place and returns the same cell; callers ignore the return value.
     * setBorder replaces the whole border mask, so top and bottom are always drawn and the
     * argument adds at most one side. For example, RIGHT gives top, bottom and right, while
     * NO_BORDER, being zero, adds nothing.
     */
    private PdfPCell formatRowCell(PdfPCell cell, int border) {
        cell.setBorderColor(cellBorder);
        cell.setBorderWidth(0.5f);
        cell.setBackgroundColor(cellBackground);
        cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | border);
        return cell;
    }

    /**
     * Resolved relative to this class's package by getResource in getHeaderTable.
     */
    private static final String logoFileName = "logo.gif";
}
