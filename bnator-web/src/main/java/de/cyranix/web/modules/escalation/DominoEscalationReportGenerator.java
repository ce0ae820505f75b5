/*
 * Writes the body of a PDF escalation report into an iText Document supplied by the caller, taking
 * its data from one DominoEscalationBean. formatDocument is the entry point and calls the private
 * table builders in a fixed order: header, BES info, changes info and mail servers. Each builder
 * pulls its localized labels from LanguageService using the languageType given to the constructor.
 * The fonts, colours and table width fixed in the constructor are shared by all tables.
 * formatRowCell gives each data cell its alternating shading and border colour, and each caller
 * then replaces the border sides after calling it.
 */
package de.cyranix.web.modules.escalation;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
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

public class DominoEscalationReportGenerator {
	/**
	 * This relative path is resolved by Class.getResource against this class's package. If no
	 * resource is found, the URL is null and the logo cell is simply left empty.
	 */
	private static final String logoFileName = "../reporting/logo.gif";
	
	private final Logger logger = Logger
	.getLogger(DominoEscalationReportGenerator.class);
	
	/**
	 * Passed to every LanguageService.getString call, so every label in the report is in this one
	 * language.
	 */
	private int languageType;
	
	/**
	 * Appended to the localized report title in the header, after a single space.
	 */
	private String addedHeaderTitle;
	
	private DominoEscalationBean dominoEscalationBean;
	
	private Font smallFont;
	private Font titleFont;
	
	/**
	 * The border colour is used for the 0.5pt cell borders. The two background colours alternate
	 * between rows with even and odd indexes in formatRowCell.
	 */
	private Color cellBorder;
	private Color cellBackground;
	private Color cellBackgroundHighlight;
	
	/**
	 * Every table uses this percentage of the page width, so all four tables have the same width
	 * and their edges line up.
	 */
	int tablePercentageWidth;

	public DominoEscalationReportGenerator(final String addedHeaderTitle,final int languageType,
										   final DominoEscalationBean dominoEscalationBean)
	{
		this.languageType = languageType;
		this.addedHeaderTitle = addedHeaderTitle;
		this.dominoEscalationBean = dominoEscalationBean;
		
		this.smallFont = new Font(Font.HELVETICA,10,Font.UNDEFINED,Color.BLACK);
		this.titleFont = new Font(Font.HELVETICA,14,Font.BOLD,Color.BLACK);
		
		this.cellBorder = new Color(168,179,186);
		this.cellBackground = new Color(200,212,219);
		this.cellBackgroundHighlight = new Color(246,249,250);
		
		this.tablePercentageWidth = 94;
	}
	
	/**
	 * Adds the four tables in a fixed order with a blank paragraph between them and returns the
	 * same document it was given. A DocumentException is logged and passed on to the caller.
	 */
	public Document formatDocument(Document doc) throws DocumentException
	{
		Document document = doc;
		
		try
		{
			document.add(getHeaderTable());
			// A paragraph made only of spaces serves as a vertical spacer between two tables.
			document.add(new Paragraph("    "));
			document.add(getBESInfoTable());
			document.add(new Paragraph("    "));
			document.add(getChangesInfoTable());
			document.add(new Paragraph("    "));
			document.add(getMailServerInfoTable());
		}
		catch(DocumentException e)
		{
			logger.error("<UserListReportGenerator> error creating PDF", e);
			throw e;
		}
		
		return document;
	}
	
	private PdfPTable getHeaderTable()
	{
		// The header is built as three lines. For example: two blank lines, then "Report:
		// <pdfheader> <addedHeaderTitle>", then "<report.header> <besName>", then "<createdon>:
		// <date>". The two leading newlines push the title down so it sits next to the logo.
		StringBuffer header = new StringBuffer();
		
		header.append("\n");
		header.append("\n");
		header.append("Report: ");
		header.append(LanguageService.getString(this.languageType,"escalation.domino.pdfheader"));
		header.append(" ");
		header.append(this.addedHeaderTitle);
		header.append("\n");
		header.append(LanguageService.getString(this.languageType,"reporting.report.header"));
		header.append(" ");
		header.append(this.dominoEscalationBean.getBesName());
		header.append("\n");
		
		header.append(LanguageService.getString(this.languageType,"reporting.header.createdon"));
		header.append(": ");
		// The date is taken from the current time when the header is built. Its text format comes
		// from TimesHelper.
		header.append(TimesHelper.getDayString(new GregorianCalendar()));

		Paragraph title = new Paragraph(header.toString(), titleFont);

		// The logo cell is created before the image is loaded, so the table still gets two cells
		// when the logo cannot be loaded.
		PdfPCell logoCell = new PdfPCell();
		logoCell.setBorder(Rectangle.NO_BORDER);		
		
		//add the logo:
		try
	    {
			URL url = this.getClass().getResource(DominoEscalationReportGenerator.logoFileName);
	        if (url != null)
	        {
		        Image img = Image.getInstance(url);
		        logoCell.setImage(img);	        	
	        } 
	    } 
	    catch (IOException e)
	    {
	    	// A logo that fails to load is only logged, and the report carries on with an empty
	    	// logo cell.
	    	this.logger.error("UserListReportGenerator: could not load logo");	
	    }
		catch (BadElementException e)
		{
			this.logger.error("UserListReportGenerator: could not load logo");
		}
		
		// These are relative widths, so the logo column gets 0.4 of 2.0 (20%) of the table and the
		// title column gets 80%.
		float widths[] = { 0.4f, 1.6f };
		
		PdfPTable titleTable = new PdfPTable(widths);
		titleTable.setWidthPercentage(this.tablePercentageWidth);
		PdfPCell titleTableHeader = new PdfPCell(title);
		titleTableHeader.setBorder(Rectangle.NO_BORDER);
		titleTableHeader.setPaddingLeft(50);
		
		titleTable.addCell(logoCell);
		titleTable.addCell(titleTableHeader);
		
		return titleTable;
	}
	
	private PdfPTable getBESInfoTable()
	{
		PdfPTable table = null;
		PdfPCell cell = null;

		// The label column takes one third of the width and the value column two thirds.
		table = new PdfPTable(new float[] { 1f, 2f });
		table.setWidthPercentage(this.tablePercentageWidth);
		
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
		    												   "escalation.servername"),
		    						  this.smallFont));
		// Both cells of a row get the same index, so the whole row has one shade. Index 0 is even
		// and gets cellBackground; index 1 is odd and gets the highlight colour, and so on.
		formatRowCell(cell,0);
		// This call has to come after formatRowCell, because that method sets TOP|BOTTOM. The
		// label cell adds a left edge and the value cell a right edge, so each row looks like one
		// boxed band with no line between its columns.
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getBesName(),this.smallFont));
		formatRowCell(cell,0);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "escalation.besversion"),
	    						  this.smallFont));
		formatRowCell(cell,1);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getBesVersion(),this.smallFont));
		formatRowCell(cell,1);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "escalation.beswindowsversion"),
	    						  this.smallFont));
		formatRowCell(cell,2);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getBesWindowsVersion(),this.smallFont));
		formatRowCell(cell,2);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "escalation.srpidentifier"),
	    						  this.smallFont));
		formatRowCell(cell,3);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getSrpIdentifier(),this.smallFont));
		formatRowCell(cell,3);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "escalation.usercount"),
	    						  this.smallFont));
		formatRowCell(cell,4);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		// Converts the int count to its decimal text for the cell.
		cell = new PdfPCell(new Paragraph(new Integer(this.dominoEscalationBean.getBesUserCount()).toString(),this.smallFont));
		formatRowCell(cell,4);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		
		return table;
	}

	private PdfPTable getChangesInfoTable()
	{
		PdfPTable table = null;
		PdfPCell cell = null;

		table = new PdfPTable(new float[] { 1f, 2f });
		table.setWidthPercentage(this.tablePercentageWidth);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "besdetails.dbversion"),
	    						  this.smallFont));
		// Both fixed rows here, and the optional recent-changes row (index 4), pass even indexes,
		// so all rows of this table get cellBackground.
		formatRowCell(cell,0);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		// getBesSqlServer() is dereferenced without a check, so the bean must hold a non-null SQL
		// server object.
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getBesSqlServer().getDbVersion(),this.smallFont));
		formatRowCell(cell,0);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
	    											   "besdetails.msdeversion"),
	    						  this.smallFont));
		formatRowCell(cell,0);
		cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getBesSqlServer().getMsdeVersion(),this.smallFont));
		formatRowCell(cell,0);
		cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		table.addCell(cell);		
		
		// The row is left out only when the text is exactly "". A null value is not equal to "",
		// so it still produces the row.
		if(!("".equals(this.dominoEscalationBean.getRecentChanges())))
		{
			//recent changes row
			cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
				   "escalation.recentchangespdf"),
				   this.smallFont));
			formatRowCell(cell,4);
			cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			cell = new PdfPCell(new Paragraph(this.dominoEscalationBean.getRecentChanges(),this.smallFont));
			formatRowCell(cell,4);
			cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);	
		}

		return table;
	}

	private PdfPTable getMailServerInfoTable()
	{	
		PdfPTable table = null;
		PdfPCell cell = null;

		table = new PdfPTable(new float[] { 1f, 2f });
		table.setWidthPercentage(this.tablePercentageWidth);
		// The first row, made of the title cell and the empty cell, is marked as a header row.
		// iText repeats it at the top of each page if the table breaks across pages.
		table.setHeaderRows(1);
		
		cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
					   "escalation.mailserver"),
					   this.titleFont));
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		
		// An empty cell fills the second column so the title row is complete in this two-column
		// table.
		cell = new PdfPCell(new Paragraph("",
				   this.smallFont));
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		
		// The server list must be non-null. An empty list leaves just the header row.
		Iterator<DominoServerInfoBean> iter = this.dominoEscalationBean.getDominoServerInfo().iterator();
		while (iter.hasNext())
		{
			DominoServerInfoBean element = iter.next();
			
			//dominoServerName
			cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
		    											   "escalation.servername"),
		    						  this.smallFont));
			// The indexes start again at 0, 1, 2 for each server, so each server's block is shaded
			// even, odd, even.
			formatRowCell(cell,0);
			cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			cell = new PdfPCell(new Paragraph(element.getName(),this.smallFont));
			formatRowCell(cell,0);
			cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			
			//dominoServerVersion
			cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
		    											   "escalation.dominoversion"),
		    						  this.smallFont));
			formatRowCell(cell,1);
			cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			
			cell = new PdfPCell(new Paragraph(element.getVersion(),this.smallFont));
			formatRowCell(cell,1);
			cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			
			//dominoServerWindowsVersion
			cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType,
		    											   "escalation.dominowindowsversion"),
		    						  this.smallFont));
			formatRowCell(cell,2);
			cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			
			cell = new PdfPCell(new Paragraph(element.getOsVersion(),this.smallFont));
			formatRowCell(cell,2);
			cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
			table.addCell(cell);
			
			// Two empty borderless cells form a blank spacer row after each server block,
			// including the last one.
			cell = new PdfPCell();
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
			
			cell = new PdfPCell();
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
			
		}
		
		return table;
	}

	/**
	 * Sets the border colour, a 0.5pt width and a background picked by index parity on the same
	 * cell, and returns that cell. Callers pass indexes 0 to 4. The TOP|BOTTOM border set here is
	 * replaced by every caller with the sides it needs.
	 */
	private PdfPCell formatRowCell(PdfPCell cell, int i)
	{
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		if(i % 2 == 0)
		{
			cell.setBackgroundColor(cellBackground);	
		}
		else
		{
			cell.setBackgroundColor(cellBackgroundHighlight);
		}		
		cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
		
		return cell;
	}
	
}
