/*
 * Builds the body of a PDF report that compares up to two snapshot records of one named server
 * side by side, using the com.lowagie PDF classes. The constructor captures the language, the
 * server name, the two snapshots, and the shared fonts and colours. `formatDocument` is the entry
 * point. It appends a header table (logo plus localized title block) and then a comparison table
 * whose column count depends on which snapshots are non-null. Every label is looked up through
 * `LanguageService` with the stored language type, and every value cell is styled by
 * `formatRowCell`.
 */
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

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.TimesHelper;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Holds per-report state only: each instance is bound to one server and one pair of snapshots, and
 * the tables are rebuilt from these fields every time `formatDocument` runs.
 */
public class BESSnapshotGenerator {	
	/**
	 * Relative resource name, so `Class.getResource` resolves it against this class's package
	 * directory on the classpath rather than the classpath root.
	 */
	private static final String logoFileName = "logo.gif";
	
	private final Logger logger = Logger.getLogger(BESSnapshotGenerator.class);
	
	/**
	 * Used for the row labels and snapshot values in the comparison table; `titleFont` is used for
	 * the header text, the date headings and the no-reports message.
	 */
	private Font smallFont;
	/**
	 * Passed unchanged to every `LanguageService.getString` call, so all labels in the report come
	 * out in one language.
	 */
	private int languageType;
	
	private Font titleFont;
	private Color cellBorder;
	private Color cellBackground;
	/**
	 * Gate checked at the start of `formatDocument`; while it is false the document is returned
	 * with nothing added.
	 */
	private boolean proceed = true;
	
	/**
	 * Either snapshot may be null; a null one drops its column and its date line from the report,
	 * and both null yields the no-reports table.
	 */
	private BESSnapshotDBBean firstSnapshot;
	private BESSnapshotDBBean lastSnapshot;
	
	private String serverName;
		
		
	/**
	 * Only stores arguments and builds the fonts and colours; no text is looked up and no PDF
	 * element is created until `formatDocument` is called.
	 */
	public BESSnapshotGenerator(final int languageType, final String serverName, final BESSnapshotDBBean firstSnapshot, BESSnapshotDBBean lastSnapshot) {		
		this.languageType = languageType;
		
		// Ten-point regular Helvetica for table data; `Font.UNDEFINED` as style leaves the style
		// unset.
		this.smallFont = new Font(Font.HELVETICA, 10.0f, Font.UNDEFINED, Color.BLACK);
		this.titleFont = new Font(Font.HELVETICA, 14.0f, Font.BOLD, Color.BLACK);		
		// Border and background colours shared by every table cell through `formatRowCell`.
		this.cellBorder = new Color(168,179,186);
		this.cellBackground = new Color(200,212,219);
		
		this.firstSnapshot = firstSnapshot;
		this.lastSnapshot = lastSnapshot;
		this.serverName = serverName;
		
	}
	
	/**
	 * Appends content to the caller's document and returns that same instance, so the result can
	 * be chained. On a `DocumentException` the error is logged and the document is returned as far
	 * as it got. For example, the header table may already be in it while the snapshot table is
	 * missing.
	 */
	public Document formatDocument(final Document doc) {		
		final Document document = doc;
		
		if (proceed == false) {
			logger.warn("there have been errors. could not format document");
			return document;
		}			
		
		try {									
			// The header goes first so the logo and title block sit above the comparison table.
			document.add(getHeaderTable());
			// A paragraph of spaces acts as a vertical spacer between the two tables.
			document.add(new Paragraph("    "));
			// The snapshot table already has its 90 percent width set inside `getSnapshotTable`,
			// matching the header table.
			final PdfPTable infoTable = getSnapshotTable();
			document.add(infoTable);
			infoTable.setWidthPercentage(90.0f);
			document.add(new Paragraph("    "));
			
		} catch (final DocumentException e) {
			// The exception is swallowed after logging, so callers get no signal of failure beyond
			// the log.
			logger.error("<SLAReportGenerator> error creating PDF");
		}		
		
		// The same object that was passed in, with whatever elements were successfully added.
		return document;
	}
	
	/**
	 * Builds a two-column, single-row table: the logo cell on the left and a multi-line title cell
	 * on the right. The relative widths 0.4 and 1.6 split the table 20/80 (0.4 / 2.0 = 0.2).
	 */
	private PdfPTable getHeaderTable() {	
		final String reportHeader = LanguageService.getString(languageType, "reporting.snapshot.title", new Object[] {});
		final StringBuffer header = new StringBuffer();
		// The leading newline pushes the title down one line inside its cell.
		header.append("\n");
		header.append(reportHeader);
		header.append("\n");
		header.append(LanguageService.getString(languageType, "reporting.snapshot.servername", new Object[] {}));		
		header.append(": ");
		header.append(serverName);
		header.append("\n");
		// Each date line appears only for a non-null snapshot, so the header has between zero and
		// two date lines.
		if (firstSnapshot != null) {
			header.append(LanguageService.getString(languageType, "reporting.snapshot.firstdate", new Object[] {}) + ": ");
			// Keeps only the first ten characters of the day stamp. A stamp shorter than ten
			// characters would throw `StringIndexOutOfBoundsException` here.
			header.append("" + firstSnapshot.getDayStamp().substring(0,10));
			header.append("\n");		
		}
		if (lastSnapshot != null) {
			header.append(LanguageService.getString(languageType, "reporting.snapshot.lastdate", new Object[] {}) + ": ");
			header.append("" + lastSnapshot.getDayStamp().substring(0,10));
			header.append("\n");		
		}
		header.append(LanguageService.getString(languageType, "reporting.header.createdon", new Object[] {}));
		header.append(": ");
		// The creation day is taken from a fresh `GregorianCalendar`, i.e. the moment the report
		// is built, not a snapshot time.
		header.append(TimesHelper.getDayString(new GregorianCalendar()));	
		
		
		final PdfPCell emptyCell = new PdfPCell();
		emptyCell.setBorder(Rectangle.NO_BORDER);
		final float[] widths = {0.4f, 1.6f};
		
		
		
		// The logo cell is created and added even when no image loads, so the row always has its
		// two cells.
		final PdfPCell logoCell = new PdfPCell();
		logoCell.setBorder(Rectangle.NO_BORDER);
		// A fixed height of 70 points matches the 70 by 70 scaled image.
		logoCell.setFixedHeight(70.0f);
		
		try {
			
			final URL url = this.getClass().getResource(BESSnapshotGenerator.logoFileName);
			// `getResource` returns null when the file is not on the classpath; then the cell
			// simply stays empty and nothing is logged.
			if (url != null) {
				final Image img = Image.getInstance(url);
				// Forces the image to exactly 70 by 70 points regardless of its own size or aspect
				// ratio.
				img.scaleAbsolute(70.0f, 70.0f);
				logoCell.setImage(img);
			}
		} catch (final IOException e) {
			logger.error("UserReportGenerator: could not load logo");
		} catch (final BadElementException e) {
			logger.error("UserReportGenerator: could not load logo");
		}
		
		
		PdfPTable headerTable = new PdfPTable(widths);
		headerTable.setWidthPercentage(90.0f);
		
		// The whole multi-line header string goes into one cell in the bold 14-point title font.
		final PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), this.titleFont));
		// Fifty points of left padding separates the title text from the logo column.
		titleTableHeader.setPaddingLeft(50.0f);
		titleTableHeader.setBorder(Rectangle.NO_BORDER);
		// Cells fill a `PdfPTable` left to right, so adding the logo first puts it in the narrow
		// 0.4 column.
		headerTable.addCell(logoCell);
		headerTable.addCell(titleTableHeader);
		return headerTable;
	}
	
	/**
	 * Builds a grid where each row is a label cell followed by one value cell per non-null
	 * snapshot. Cells are added strictly row by row, first snapshot before last, so the number of
	 * cells per row always equals the column count chosen at the top. Any new row must follow the
	 * same pattern, or later cells shift into the wrong columns.
	 */
	private PdfPTable getSnapshotTable() {
		float[] widths = null;
		
		// one description column plus one column per available snapshot
		if (lastSnapshot == null || firstSnapshot == null) {
			// Both snapshots missing: returns early with a single full-width cell holding the
			// localized no-reports message, and builds no label rows.
			if (lastSnapshot == null && firstSnapshot == null) {
				final float[] widths2 = {1.0f};
				final PdfPTable snapshotTable = new PdfPTable(widths2);
				snapshotTable.setWidthPercentage(90.0f);
				final String noReportsString = LanguageService.getString(languageType, "reporting.noreports", new Object[] {});
				final PdfPCell noReportsCell = new PdfPCell(new Paragraph(noReportsString, this.titleFont));
				formatRowCell(noReportsCell, Rectangle.NO_BORDER);				
				snapshotTable.addCell(noReportsCell);
				return snapshotTable;
			} else {
				// Exactly one snapshot present: the label and its single value column share the
				// width 50/50.
				widths = new float[2];
				widths[0] = 0.5f;
				widths[1] = 0.5f;
			}	
		} else {
			// Both snapshots present: relative widths 0.4/0.3/0.3 out of 1.0 give the label column
			// 40 percent and each snapshot column 30 percent.
			widths = new float[3];
			widths[0] = 0.4f;
			widths[1] = 0.3f;
			widths[2] = 0.3f;
		}
		final PdfPTable snapshotTable = new PdfPTable(widths);
		snapshotTable.setWidthPercentage(90.0f);	
	
		// The empty top-left cell fills the label column of the heading row, so the date headings
		// line up above their value columns.
		snapshotTable.addCell(formatRowCell(new PdfPCell(), Rectangle.NO_BORDER));
		// Date headings use the same ten-character prefix of the day stamp as the header, in the
		// title font.
		if (firstSnapshot != null) {			
			final String firstDateString = firstSnapshot.getDayStamp().substring(0,10);
			final PdfPCell titleFirstDate = new PdfPCell(new Paragraph(firstDateString, this.titleFont));
			formatRowCell(titleFirstDate, Rectangle.NO_BORDER);				
			snapshotTable.addCell(titleFirstDate);
		}
		if (lastSnapshot != null) {	
			final String lastDateString = lastSnapshot.getDayStamp().substring(0, 10);
			final PdfPCell titleLastDate = new PdfPCell(new Paragraph(lastDateString, this.titleFont));
			formatRowCell(titleLastDate, Rectangle.NO_BORDER);				
			snapshotTable.addCell(titleLastDate);
		}	
		
		// The label cell is reused for each row by reassignment; every row starts with its
		// localized label in the left column.
		PdfPCell descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.version", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		// Left value column: the first snapshot's value; it is skipped, along with its column,
		// when that snapshot is null.
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getVersion();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getVersion();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.build", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getBuild();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getBuild();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}
		
		// License counts are numbers, not strings, so they are converted to decimal text instead
		// of trimmed, e.g. 25 becomes "25".
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.licensesused", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			// Wrapping in `Long` then calling `toString` gives the plain decimal form, with no
			// grouping separators.
			final String leftData = new Long(firstSnapshot.getLicensesUsed()).toString();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = new Long(lastSnapshot.getLicensesUsed()).toString();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.licensesfree", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = new Long(firstSnapshot.getLicensesFree()).toString();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = new Long(lastSnapshot.getLicensesFree()).toString();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}		
		
		// From here on, every value is trimmed before display, so leading or trailing blanks in
		// the stored strings do not show. A null value from any of these getters would throw
		// `NullPointerException`.
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.mdac", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getMdac().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getMdac().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}		
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.msado15dll", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getMsado15dll().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getMsado15dll().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}		
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.cdodll", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getCdodll().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getCdodll().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}		
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.mapi32dll", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getMapi32dll().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getMapi32dll().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}		
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.emsmdb32dll", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getEmsmdb32dll().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getEmsmdb32dll().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		// The remaining rows repeat the same label, first-value, last-value sequence for each
		// version field of the snapshot.
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.dispatcher", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getDispatcherVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getDispatcherVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.useradminservice", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getUserAdminServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getUserAdminServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.attachmentservice", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getAttachmentServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getAttachmentServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.mdsconnectionservice", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getMdsConnectionServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getMdsConnectionServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.databaseconsistency", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			// The getter name is used as it stands on the bean.
			final String leftData = firstSnapshot.getDatabaseConsitencyServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getDatabaseConsitencyServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.policyservice", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getPolicyServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getPolicyServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.synchronizationservice", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getSynchronizationServiceVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getSynchronizationServiceVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.router", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getRouterVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getRouterVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		// Each added row keeps the per-row cell count equal to the table's column count, because
		// the null checks on the values mirror the width choice made at the top.
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.controllerversion", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getControllerVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getControllerVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.alertversion", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getAlertVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getAlertVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		descCell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "reporting.snapshot.agentversion", new Object[] {}), smallFont));
		formatRowCell(descCell, Rectangle.NO_BORDER);
		snapshotTable.addCell(descCell);
		
		if (firstSnapshot != null) {
			final String leftData = firstSnapshot.getAgentVersion().trim();
			PdfPCell leftDataCell = new PdfPCell(new Paragraph(leftData, smallFont));
			formatRowCell(leftDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(leftDataCell);
		}
		
		if (lastSnapshot != null) {
			final String rightData = lastSnapshot.getAgentVersion().trim();
			PdfPCell rightDataCell = new PdfPCell(new Paragraph(rightData, smallFont));
			formatRowCell(rightDataCell, Rectangle.NO_BORDER);
			snapshotTable.addCell(rightDataCell);
		}	
		
		// Returns the finished table; `formatDocument` adds it to the document after the header
		// and a spacer.
		return snapshotTable;	
	}
	
	/**
	 * Applies the shared style in place and returns the same cell, which lets callers use it
	 * inline as an argument to `addCell`.
	 */
	private PdfPCell formatRowCell(PdfPCell cell, int border) {		
		// The border colour and width only show on the sides that `setBorder` enables below.
		cell.setBorderColor(cellBorder);
		
		// Every call in this class passes NO_BORDER for border, so cells get only the top and bottom
		// lines and no side borders.
		cell.setBorderWidth(0.5f);
		// Every cell, including the empty corner cell and the no-reports cell, gets the same
		// background, so the table reads as one shaded block.
		cell.setBackgroundColor(cellBackground);
		// top and bottom border always, plus the requested ones
		cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | border);
		// Returning the argument keeps the style call and the `addCell` call on one line where
		// needed.
		return cell;
	}	

}
