package de.cyranix.web.modules.reporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.utils.TimesHelper;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * DesasterRecoveryReportGenerator contains all the code in order to generate
 * the report for desaster recovery.
 */
public class DesasterRecoveryReportGenerator {
    private static final String logoFileName = "logo.gif";

    private final Logger logger = Logger.getLogger(DesasterRecoveryReportGenerator.class);

    /**
     * small font to be used in document.
     */
    private Font smallFont;

    /**
     * font object for the title sections in the document.
     */
    private Font titleFont;

    /**
     * language type for current user of this generator
     */
    private int languageType;

    /**
     * color to be used for borders of cells within tables.
     */
    private Color cellBorder;

    /**
     * color to be used for background of cells within tables.
     */
    private Color cellBackground;

    /**
     * there have been errors
     */
    private boolean proceed = true;

    private DesasterRecoveryBESBean[] besServer;

    private BESLicenseKey[] licenseKeys;

    private BESService besService;

    private HostService hostService;

    /**
     * Constructor setting up fonts, colors and the services used for the
     * report.
     * 
     * @param languageType
     *            language to use for the report
     * @param hostService
     * @param besService
     */
    public DesasterRecoveryReportGenerator(int languageType, HostService hostService, BESService besService) {
        this.languageType = languageType;

        // initialize font data
        smallFont = new Font(Font.HELVETICA, 10, Font.UNDEFINED, Color.BLACK);
        titleFont = new Font(Font.HELVETICA, 14, Font.BOLD, Color.BLACK);

        // fetch different colors
        cellBorder = new Color(168, 179, 186);
        cellBackground = new Color(200, 212, 219);

        // store services
        this.besService = besService;
        this.hostService = hostService;
    }

    public Document formatDocument(Document doc) throws BESServiceException, ItemNotFoundException,
            HostServiceException {
        // collect data of the active BES servers
        BESServerDBBean[] serverBeans = besService.getActiveBESServers();
        ArrayList<DesasterRecoveryBESBean> desasterList = new ArrayList<DesasterRecoveryBESBean>();
        for (int i = 0; i < serverBeans.length; i++) {
            BESServerDBBean server = serverBeans[i];
            DesasterRecoveryBESBean desasterBean = new DesasterRecoveryBESBean();
            desasterBean.setBesServerDBBean(server);

            // One SQL server lookup and one host lookup per BES server; if either item is missing
            // the whole report fails with the thrown exception instead of skipping that server.
            BESSqlServerDBBean sqlServer = besService.getBESSqlServer(server.getBesSqlServerId());
            HostDBBean sqlServerHostBean = hostService.getHost(sqlServer.getHostId());

            // fill the bean
            desasterBean.setDatabaseName(sqlServer.getDbName());
            desasterBean.setSqlServerName(sqlServerHostBean.getHost());

            desasterList.add(desasterBean);
        }
        // The array is built before the proceed check, so a service exception while collecting
        // data propagates out of this method rather than being logged.
        besServer = desasterList.toArray(new DesasterRecoveryBESBean[desasterList.size()]);

        licenseKeys = besService.getLicenseKeys();

        Document document = doc;
        // proceed starts as true and nothing in this class sets it to false, so this early return
        // only matters if that changes; when taken, the document is returned without any tables.
        if (!proceed) {
            logger.warn("there have been errors. could not format document");
            return document;
        }

        try {
            // add title
            document.add(getHeaderTable());

            // add space
            document.add(new Paragraph("    "));

            // add table BES server
            PdfPTable table = getBESTable();
            document.add(table);
            // The width is set after the table was added to the document; getBESTable already
            // applies 90 percent, so the setting used at add time comes from there.
            table.setWidthPercentage(90);

            // add space
            document.add(new Paragraph("    "));

            // add table license keys
            table = getLicenseTable();
            document.add(table);
            // Same as above: getLicenseTable already sets 90 percent before the table is added.
            table.setWidthPercentage(90);

            document.add(new Paragraph("    "));

        } catch (DocumentException e) {
            // A DocumentException stops the remaining adds, so the document is returned partly
            // filled and the caller gets no sign of the failure.
            logger.error("<SLAReportGenerator> error creating PDF");
        }

        return document;
    }

    /**
     * The table to be used as header.
     * 
     * @return PdfPTable object prepared with report docu title
     * @see com.lowagie.text.pdf.PdfPTable
     */
    private PdfPTable getHeaderTable() {
        // create titel string
        String reportHeader = LanguageService.getString(languageType, "reporting.desaster.title");
        // create header string
        StringBuffer header = new StringBuffer();
        header.append("\n");
        header.append(reportHeader);
        header.append("\n");
        header.append(LanguageService.getString(languageType, "reporting.header.createdon"));
        header.append(": ");
        header.append(TimesHelper.getDayString(new GregorianCalendar()));

        // create an empty cell without any borders
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);
        // Two columns in a 1:4 ratio, e.g. on a 500pt wide table the logo column gets 100pt and
        // the title 400pt; emptyCell above is never added here.
        float[] widths = { 0.4f, 1.6f };

        // create logo cell
        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(Rectangle.NO_BORDER);
        // The fixed height matches the 70x70 scaled logo so the header row does not grow or crop
        // the image.
        logoCell.setFixedHeight(70);
        try {
            // get image path
            URL url = getClass().getResource(logoFileName);
            // When the logo resource is absent the cell stays empty but is still added, keeping
            // the two-column row complete.
            if (url != null) {
                // load image
                Image img = Image.getInstance(url);
                img.scaleAbsolute(70, 70);
                // set image
                logoCell.setImage(img);
            }
        } catch (IOException e) {
            logger.error("UserReportGenerator: could not load logo");
        } catch (BadElementException e) {
            logger.error("UserReportGenerator: could not load logo");
        }

        // create table
        PdfPTable headerTable = new PdfPTable(widths);
        // PdfPTable needs exactly one cell per column per row; this table receives two cells, one
        // full row.
        headerTable.setWidthPercentage(90);

        // create header cell
        PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), titleFont));
        titleTableHeader.setPaddingLeft(50);
        titleTableHeader.setBorder(Rectangle.NO_BORDER);

        // add data and return it
        headerTable.addCell(logoCell);
        headerTable.addCell(titleTableHeader);
        return headerTable;
    }

    /**
     * The table listing the recovery data of each BES server.
     * 
     * @return PdfPTable object filled with the BES server data
     * @see com.lowagie.text.pdf.PdfPTable
     */
    private PdfPTable getBESTable() {
        // Two columns: label gets 30 percent and value 70 percent of the table width.
        float[] widths = { 0.3f, 0.7f };

        // create table
        PdfPTable desasterTable = new PdfPTable(widths);
        desasterTable.setWidthPercentage(90);

        // create empty cell
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);

        // for each bes server, get data
        for (int i = 0; i < besServer.length; i++) {
            DesasterRecoveryBESBean serverBean = besServer[i];

            // blank row as spacing
            desasterTable.addCell(emptyCell);
            desasterTable.addCell(emptyCell);

            // create server identitfier
            PdfPCell descCell = new PdfPCell(new Paragraph(serverBean.getBesServerDBBean().getName(), titleFont));
            descCell.setBorder(Rectangle.NO_BORDER);
            desasterTable.addCell(descCell);
            // Fills the second column beside the server name so the next label lands in the first
            // column.
            desasterTable.addCell(emptyCell);

            // PDFCELL mit srpIdentifier
            // create cell with srp description
            descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                    "reporting.desaster.srpidentifier"), smallFont));
            formatRowCell(descCell, Rectangle.NO_BORDER);
            desasterTable.addCell(descCell);
            // create cell with srp value
            String valueString = serverBean.getBesServerDBBean().getSrpIdentifier();
            PdfPCell valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
            formatRowCell(valueCell, Rectangle.NO_BORDER);
            desasterTable.addCell(valueCell);

            // PDFCell mit besAccount
            // cell with desc
            descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                    "reporting.desaster.besaccount"), smallFont));
            formatRowCell(descCell, Rectangle.NO_BORDER);
            desasterTable.addCell(descCell);
            // cell with value
            valueString = serverBean.getBesServerDBBean().getBesAccount();
            valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
            formatRowCell(valueCell, Rectangle.NO_BORDER);
            desasterTable.addCell(valueCell);

            // PDFCell mit SQL server
            // desc
            descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                    "reporting.desaster.sqlserver"), smallFont));
            formatRowCell(descCell, Rectangle.NO_BORDER);
            desasterTable.addCell(descCell);
            // value
            valueString = serverBean.getSqlServerName();
            valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
            formatRowCell(valueCell, Rectangle.NO_BORDER);
            desasterTable.addCell(valueCell);

            // PDFCell mit Datenbankname
            // desc
            descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                    "reporting.desaster.databasename"), smallFont));
            formatRowCell(descCell, Rectangle.NO_BORDER);
            desasterTable.addCell(descCell);
            // value
            valueString = serverBean.getDatabaseName();
            valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
            formatRowCell(valueCell, Rectangle.NO_BORDER);
            desasterTable.addCell(valueCell);

        }
        // return the filled table
        return desasterTable;
    }

    /**
     * The table listing the global license keys.
     * 
     * @return PdfPTable object filled with the license key data
     * @see com.lowagie.text.pdf.PdfPTable
     */
    private PdfPTable getLicenseTable() {
        // Three columns: key type label, key value, then SQL host with database name.
        float[] widths = { 0.25f, 0.40f, 0.35f };

        // create table
        PdfPTable licenseTable = new PdfPTable(widths);
        licenseTable.setWidthPercentage(90);

        int j;
        // create empty cell
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);

        // With a null array the table has no cells; adding an empty PdfPTable to the document may
        // be ignored or rejected depending on the iText version.
        if (licenseKeys != null) {
            // create section title
            PdfPCell descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                    "reporting.desaster.licensekeys"), titleFont));
            descCell.setBorder(Rectangle.NO_BORDER);
            licenseTable.addCell(descCell);
            licenseTable.addCell(emptyCell);
            // Title plus two empty cells fill exactly one three-column row.
            licenseTable.addCell(emptyCell);
            // for each license key, add key info
            for (j = 0; j < licenseKeys.length; j++) {
                BESLicenseKey licenseKey = licenseKeys[j];

                // if type0 (global key)
                if (licenseKey.getType() == 0) {
                    // fetch key info
                    descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType,
                            "reporting.desaster.licensekey.type0"), smallFont));
                    formatRowCell(descCell, Rectangle.NO_BORDER);
                    licenseTable.addCell(descCell);

                    String valueString = licenseKey.getLicenseKey();
                    PdfPCell valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
                    formatRowCell(valueCell, Rectangle.NO_BORDER);
                    licenseTable.addCell(valueCell);

                    // fetch bes sql server bean and show its host name and database name
                    BESSqlServerDBBean sqlServer = licenseKey.getBesSqlServer();
                    // Shown as "host (database)"; a key without an SQL server bean or host would
                    // throw a NullPointerException here.
                    valueString = sqlServer.getHost().getHost() + " (" + sqlServer.getDbName() + ")";
                    valueCell = new PdfPCell(new Paragraph(valueString, smallFont));
                    formatRowCell(valueCell, Rectangle.NO_BORDER);
                    licenseTable.addCell(valueCell);
                }
            }

        }
        // return the filled table
        return licenseTable;
    }

    /**
     * Method to make sure that all table cells are visually appearing the same
     * way.
     * 
     * @param cell
     *            the cell to format
     * @return the formatted cell
     */
    private PdfPCell formatRowCell(PdfPCell cell, int border) {
        // use wanted cell border color
        cell.setBorderColor(cellBorder);
        cell.setBorderWidth(0.5f);
        // use wanted cell background color
        cell.setBackgroundColor(cellBackground);
        // place the top and bottom border lines plus the given borders
        cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | border);
        return cell;
    }
}
