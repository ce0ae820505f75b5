/*
 * Builds the body of a per-user statistics PDF with iText by adding tables to a Document supplied
 * by the caller. Those tables are a header with logo and title, a user-details table, a
 * message-count table and a traffic table, plus an optional twelve-month overview on a new page.
 * Every label comes from a LanguageService lookup under the languageType given to the constructor,
 * while the values come from the two beans held as fields or from the monthly array. Each private
 * builder returns a fresh PdfPTable, the formatDocument methods add them in a fixed order, and all
 * data cells share one look through formatRowCell. Building the header rewrites the displayRange
 * field and building the details table rewrites the mailbox DN on the user bean, so later calls
 * work on the rewritten values.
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

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.NumberFormater;
import de.cyranix.utils.TimesHelper;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * generates the filling for user reports. The texts use the given language type, so depending
 * on the language type, the appropriate translation is used.
 *
 */
public class UserReportGenerator {

	/**
	 * Error paths below log here, then either rethrow or carry on without the failed part.
	 */
	private final Logger logger = Logger.getLogger(UserReportGenerator.class);
	
	/**
	 * Chooses between the monthly and the annual pair of header keys in getHeaderTable; no other
	 * table depends on it.
	 */
	private boolean isMonthly;
	/**
	 * Passed to every LanguageService lookup and used to pick the locale for month names, so one
	 * generator renders all its text in a single language.
	 */
	private int languageType;
	
	/**
	 * Source of the counters for the message and traffic tables; the monthly overview reads its
	 * own array instead.
	 */
	private BESUserStatsDBBean userStatsBean;
	/**
	 * Source of the detail rows; getInfoTable also writes the shortened mailbox DN back into this
	 * bean.
	 */
	private BESUserDBBean userBean;
	private String displayName;
	/**
	 * Either a label shown as given or a "year-month" string; getHeaderTable replaces the field
	 * with "monthname year" when it finds a hyphen.
	 */
	private String displayRange;
	
	/**
	 * smallFont is for labels and values, titleFont for the header block and each table's caption
	 * row.
	 */
	private Font smallFont;
	private Font titleFont;
	/**
	 * Border and fill colors that formatRowCell applies to every data cell; caption cells and
	 * header cells only get their own border settings.
	 */
	private Color cellBorder;
	private Color cellBackground;
	
	/**
	 * Resolved with getClass().getResource, so without a leading slash the name is looked up
	 * relative to this class's package on the classpath.
	 */
	private static final String logoFileName = "logo.gif";
	
	/**
	 * generates the filling for user reports. The texts use the given language type, so depending
	 * on the language type, the appropriate translation is used.
	 * 
	 * @param displayName the displayed name in the report header (e.g. group name, or user name)
	 * @param displayRange the displayed timerange in the report (e.g. month, year, day, or combination)
	 */
	public UserReportGenerator(boolean isMonthly, int languageType, BESUserDBBean userBean, BESUserStatsDBBean userStatsBean, String displayName, String displayRange) {	
		// displayRange and userBean must be non-null because getHeaderTable and getInfoTable
		// dereference them, and userStatsBean must be non-null for the message and traffic tables.
		this.isMonthly = isMonthly;
		this.languageType = languageType;
		this.userStatsBean = userStatsBean;
		this.userBean = userBean;
		this.displayName = displayName;
		this.displayRange = displayRange;
		
		// Fonts and colors are built once here and reused by every cell of every table; the color
		// arguments are RGB components in the range 0 to 255.
		smallFont = new Font(Font.HELVETICA, 10f, Font.UNDEFINED, Color.BLACK);
		titleFont = new Font(Font.HELVETICA, 12f, Font.BOLD, Color.BLACK);
		cellBorder = new Color(168, 179, 186);
		cellBackground = new Color(200, 212, 219);
	}
	
	/**
	 * formats the report with header, user details, message and traffic tables
	 */
	public Document formatDocument(Document doc) throws DocumentException {
		// Only an alias: the tables go into the caller's object and that same instance is
		// returned.
		Document document = doc;
		
		// The order of adds fixes the layout: header, three blank paragraphs as vertical space,
		// details, then messages and traffic each preceded by one blank paragraph. iText accepts
		// content only on an opened document, so the caller must open doc before calling.
		try {
			document.add(getHeaderTable());
        	document.add(new Paragraph("    "));
    		document.add(new Paragraph("    "));
        	document.add(new Paragraph("    "));
    		document.add(getInfoTable());
        	document.add(new Paragraph("    "));
    		document.add(getMessageTable());
        	document.add(new Paragraph("    "));
    		document.add(getTrafficTable());
		} catch(DocumentException e) {
			logger.error("<UserReportGenerator> error creating PDF", e);
			throw e;
		}

		return document;
	}
	
	/**
	 * formats the report and appends the overview table of each month on a new page
	 * 
	 * @param monthlyValues for the table of each month
	 */
	public Document formatDocument(Document doc,  BESUserStatsDBBean[] monthlyValues) throws DocumentException {
		Document document = doc;
		
		try {
			// The single-period layout is built first. newPage then starts a fresh page for the
			// overview even if space remains on the current one.
			document = formatDocument(doc);
			
			document.newPage();
			// monthlyValues is read at indexes 1 to 12, so its length must be at least 13; index 0
			// is never read.
			document.add(getMonthlyOverviewTable(monthlyValues));
		} catch(DocumentException e) {
			// Logged without the stack trace, then rethrown so the caller still sees the
			// DocumentException.
			logger.error("<UserReportGenerator> error creating PDF");
			throw e;
		}

		return document;
	}
	
	/**
	 * generates the header section for reports containing the report title, display name and selected time range
	 */
	private PdfPTable getHeaderTable() {
		String reportTitle = null;
		String reportSubTitle = null;
		
		// Both the title and the subtitle key come from the same branch, so the name line and the
		// range line always describe one report kind.
		if(isMonthly) {
			reportTitle = LanguageService.getString(languageType, "reporting.header.monthlyuser");
			reportSubTitle = LanguageService.getString(languageType, "reporting.subheader.monthly");
		} else {
			reportTitle = LanguageService.getString(languageType, "reporting.header.annualuser");
			reportSubTitle = LanguageService.getString(languageType, "reporting.subheader.annual");
		}
		
		logger.info("<UserReportGenerator> reportTitle : "+reportTitle);
		
		// a range like "year-month" is shown as "monthname year"
		if(displayRange.contains("-")) {
			// Only the first two parts are used. For "2008-03", year is "2008" and monthNumber is
			// "03", which parseInt turns into 3 before it goes to TimesHelper with a
			// locale-specific "MMMM" format. "2008-" splits into a single element and throws
			// ArrayIndexOutOfBoundsException, and a non-numeric month throws
			// NumberFormatException.
			String[] dateElements = displayRange.split("-");
			String monthNumber = dateElements[1];
			String year = dateElements[0];
			DateFormat monthFormat = new SimpleDateFormat("MMMM", LanguageService.getInstance().getLocale(languageType));
			String month = TimesHelper.getMonthName(monthFormat, Integer.parseInt(monthNumber));
			// Overwrites the field, so any later call to getHeaderTable on this instance sees the
			// rewritten text rather than the original "year-month" value.
			displayRange = month+" "+year;
		}
		
		// Produces three lines after a leading newline: title with display name, subtitle with
		// range, and the created-on label with today's date as formatted by TimesHelper.
		StringBuffer header = new StringBuffer();
		header.append("\n");
		header.append(reportTitle);
		header.append(" ");
		header.append(this.displayName);
		header.append("\n");
		header.append(reportSubTitle);
		header.append(" ");
		header.append(this.displayRange);
		header.append("\n");
		header.append(LanguageService.getString(languageType, "reporting.header.createdon"));
		header.append(": ");
		header.append(TimesHelper.getDayString(new GregorianCalendar()));
		
		PdfPCell emptyCell = new PdfPCell();
		emptyCell.setBorder(Rectangle.NO_BORDER);
				
		// Relative widths: the logo column gets 0.4 of 2.0, which is 20% of the table, and the
		// title column gets the remaining 80%.
		float[] widths = {0.4f, 1.6f};
		
		PdfPCell logoCell = new PdfPCell();
		logoCell.setBorder(Rectangle.NO_BORDER);
		
		try 
		{
			// When the resource is missing, url is null and the logo cell stays empty. Load errors
			// are only logged, so the report is still produced without a logo.
			URL url = getClass().getResource(logoFileName);
			if (url != null){
				Image img = Image.getInstance(url);
				logoCell.setImage(img);
			}
		} 
		catch (IOException e) 
		{
			logger.error("UserReportGenerator: could not load logo");
		} catch (BadElementException e) {
			logger.error("UserReportGenerator: could not load logo");
		}
		
		PdfPTable headerTable = new PdfPTable(widths);
		// The header spans 90% of the usable page width; the other tables keep iText's default
		// width.
		headerTable.setWidthPercentage(90);

		PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), titleFont));
		// The left padding of 50 points keeps the title text clear of the logo column.
		titleTableHeader.setPaddingLeft(50);
		titleTableHeader.setBorder(Rectangle.NO_BORDER);
		
		// Cells fill the two columns from left to right, so the logo cell has to be added before
		// the title cell.
		headerTable.addCell(logoCell);
		headerTable.addCell(titleTableHeader);
		
		return headerTable;
	}
	
	/**
	 * generates the table for the reports containing the monthly values (includes messages and traffic data)
	 * 
	 * @param monthlyValues values indexed by month number 1 to 12
	 */
	private PdfPTable getMonthlyOverviewTable(BESUserStatsDBBean[] monthlyValues) {
		// Five columns: month name, messages forwarded, messages sent, total traffic to, and total
		// traffic from.
		PdfPTable table = new PdfPTable(5);
        
        PdfPCell cell = null;
        
        // The caption spans all five columns and has border width 0, so it reads as a heading
        // above the boxed rows.
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.monthoverview"), titleFont));
        cell.setColspan(5);
        cell.setBorderWidth(0);
        table.addCell(cell);
        
        // The first header cell is blank because the month names below label the rows. LEFT on the
        // first cell, RIGHT on the last and NO_BORDER in between outline each row as one band.
        cell = new PdfPCell();
        formatRowCell(cell, Rectangle.LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgsforwarded"), smallFont));
        formatRowCell(cell, Rectangle.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgssent"), smallFont));
        formatRowCell(cell, Rectangle.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.sumto"), smallFont));
        formatRowCell(cell, Rectangle.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.sumfrom"), smallFont));
        formatRowCell(cell, Rectangle.RIGHT);
        table.addCell(cell);

        // Created once with the report locale and reused for all twelve month names.
        DateFormat monthFormat = new SimpleDateFormat("MMMM", LanguageService.getInstance().getLocale(this.languageType));
        // i is both the month number handed to TimesHelper and the array index, so
        // monthlyValues[i] must be the entry for month i and must not be null.
        for(int i=1; i<=12; i++) {
        	
        	String monthName = TimesHelper.getMonthName(monthFormat, i);
        	
        	cell =  new PdfPCell(new Paragraph(monthName, smallFont));
        	formatRowCell(cell, Rectangle.LEFT);
        	table.addCell(cell);

        	cell =  new PdfPCell(new Paragraph(new Long(monthlyValues[i].getMsgsForwarded()).toString(), smallFont));
        	formatRowCell(cell, Rectangle.NO_BORDER);
        	table.addCell(cell);
        	
        	cell =  new PdfPCell(new Paragraph(new Long(monthlyValues[i].getMsgsSent()).toString(), smallFont));
        	formatRowCell(cell, Rectangle.NO_BORDER);
        	table.addCell(cell);
			
        	// Each month's five to-counters and five from-counters are summed separately in long.
        	// For example, CICALTO 100, CMIMETO 200, MDSTO 0, MISCTO 0 and OTASYNCTO 50 give a
        	// trafficTo of 350, which is shown through the byte formatter.
        	long trafficTo = 0;
    		long trafficFrom = 0;
    		
    		trafficTo += monthlyValues[i].getCICALTO();
    		trafficTo += monthlyValues[i].getCMIMETO();
    		trafficTo += monthlyValues[i].getMDSTO();
    		trafficTo += monthlyValues[i].getMISCTO();
    		trafficTo += monthlyValues[i].getOTASYNCTO();

    		trafficFrom += monthlyValues[i].getCICALFROM();
    		trafficFrom += monthlyValues[i].getCMIMEFROM();
    		trafficFrom += monthlyValues[i].getMDSFROM();
    		trafficFrom += monthlyValues[i].getMISCFROM();
    		trafficFrom += monthlyValues[i].getOTASYNCFROM();
    		
    		cell =  new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(trafficTo), smallFont));
        	formatRowCell(cell, Rectangle.NO_BORDER);
        	table.addCell(cell);
    		
    		cell =  new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(trafficFrom), smallFont));
        	formatRowCell(cell, Rectangle.RIGHT);
        	table.addCell(cell);
        }
        
		return table;
	}
	
	/**
	 * generates the user details table 
	 */
	private PdfPTable getInfoTable() {
		// Label on the left, value on the right. Each detail adds a row only when its value is
		// present, so the table may hold nothing but the caption.
		PdfPTable table = new PdfPTable(2);
        
        PdfPCell cell = null;
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.common"), titleFont));
        cell.setColspan(2);
        cell.setBorderWidth(0);
        table.addCell(cell);
        
        // display name
	   	if(this.userBean.getDisplayName() != null) {
		  	// Display name, user name, PIN and mailbox DN are checked only for null. Most other
		  	// text fields are also skipped when they hold the literal string "null".
		  	cell =  new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.displayname"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
		  	
		  	cell =  new PdfPCell(new Paragraph(this.userBean.getDisplayName(), smallFont));
		  	formatRowCell(cell, Rectangle.RIGHT);
		  	table.addCell(cell);
        }
	   	
        // user name
	   	if(this.userBean.getUserName() != null) {
		  	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.username"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
		  	
		  	cell = new PdfPCell(new Paragraph(this.userBean.getUserName(), smallFont));
		  	formatRowCell(cell, Rectangle.RIGHT);
			table.addCell(cell);
        }
	   		        
        // client version                
        if(this.userBean.getClientVersion() != null && ! "null".equals(this.userBean.getClientVersion())) {
		  	// A value is skipped both when absent and when it is the text "null", so that
		  	// placeholder never appears in the report.
		  	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.clientversion"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
			  
		  	cell = new PdfPCell(new Paragraph(this.userBean.getClientVersion(), smallFont));
		  	formatRowCell(cell, Rectangle.RIGHT);
		  	table.addCell(cell);
        }
	   			        
        // storage group name
        if(this.userBean.getStorageGroupName() != null && ! "null".equals(this.userBean.getStorageGroupName())) {
	      	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.storagegroupname"), smallFont));
	  	  	formatRowCell(cell, Rectangle.LEFT);
	  	  	table.addCell(cell);  	  
		  	
	      	cell = new PdfPCell(new Paragraph(this.userBean.getStorageGroupName(), smallFont));
	      	formatRowCell(cell, Rectangle.RIGHT);
	      	table.addCell(cell);
        }
        
        // mailbox DN 
        if(this.userBean.getMailboxDN() != null) {
        	// cut out some parts of the DN, e.g. CN=, O=
        	this.userBean.setMailboxDN(this.userBean.getMailboxDN().replaceAll("/.?.?=", "/"));
        	
	         // The DN in userBean has already been rewritten here. The regex turns a slash, up to
	         // two characters and "=" into one slash, so "/O=Corp/OU=Site/CN=jdoe" becomes
	         // "/Corp/Site/jdoe". A longer attribute name, or one not preceded by a slash, is left
	         // intact.
	         cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.mailboxdn"), smallFont));
		  	 formatRowCell(cell, Rectangle.LEFT);
		  	 table.addCell(cell);
		  	
	         cell = new PdfPCell(new Paragraph(this.userBean.getMailboxDN(), smallFont));
		  	 formatRowCell(cell, Rectangle.RIGHT);
		  	 table.addCell(cell);
        }
	    
        // Mailbox size and total items appear only when greater than zero, so a zero or negative
        // value hides the row instead of showing 0.
        if(this.userBean.getMailboxSize() > 0) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.mailboxsize"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToString(this.userBean.getMailboxSize()), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
	    }
	    
        if(this.userBean.getTotalItems() > 0) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.totalitems"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	// new Long(...).toString() prints the plain decimal count with no digit grouping.
	    	cell = new PdfPCell(new Paragraph(new Long(this.userBean.getTotalItems()).toString(), smallFont));
		  	formatRowCell(cell, Rectangle.RIGHT);
		  	table.addCell(cell);
	    }
	    
        // A PIN of any non-null text is shown, including the string "null".
        if(this.userBean.getPin() != null) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.pin"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getPin(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
        }
   
	    // handheld model
        if(this.userBean.getModelName() != null && ! "null".equals(this.userBean.getModelName())) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.devicetype"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getModelName(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
        }
  	    
  	  	// handheld app version
        if(this.userBean.getAppsVer() != null && ! "null".equals(this.userBean.getAppsVer())) {
		  	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besuser.handheldversion"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
		  	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getAppsVer(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
        }
	    
        if(this.userBean.getPhoneNumber() != null && ! "null".equals(this.userBean.getPhoneNumber())) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.phonenumber"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getPhoneNumber(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
        }
	    
        if(this.userBean.getIMEI() != null && ! "null".equals(this.userBean.getIMEI())) {
	    	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.imei"), smallFont));
	    	formatRowCell(cell, Rectangle.LEFT);
	    	table.addCell(cell);
	    	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getIMEI(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
	    }
		  	
	  	// home network
	  	if(this.userBean.getHomeNetwork() != null && ! "null".equals(this.userBean.getHomeNetwork())) {
		  	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "besuser.homenetwork"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
		  	
	    	cell = new PdfPCell(new Paragraph(this.userBean.getHomeNetwork(), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
	    }
	  	
	  	// flash size
        if(this.userBean.getFlashSize() != null && ! "null".equals(this.userBean.getFlashSize())) {
		  	cell = new PdfPCell(new Paragraph(LanguageService.getString(languageType, "detail.user.flashsize"), smallFont));
		  	formatRowCell(cell, Rectangle.LEFT);
		  	table.addCell(cell);
		  	
	    	// The flash size is stored as text and parsed with Long.parseLong. A value that is not
	    	// a plain integer throws NumberFormatException, which is not a DocumentException and
	    	// so escapes formatDocument's catch.
	    	cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToString(Long.parseLong(this.userBean.getFlashSize())), smallFont));
	    	formatRowCell(cell, Rectangle.RIGHT);
	    	table.addCell(cell);
        }
	    
		return table;
	}
	

	
	/**
	 * generates the message table for the report
	 */
	private PdfPTable getMessageTable() {
		// Five rows always appear in a fixed order (forwarded, sent, filtered, expired, failed),
		// even when a counter is zero, unlike the optional rows of getInfoTable.
		PdfPTable table = new PdfPTable(2);
        
        PdfPCell cell = null;
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.msgstats"), titleFont));
        cell.setColspan(2);
        cell.setBorderWidth(0);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgsforwarded"), smallFont));
        formatRowCell(cell, Rectangle.LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(new Long(userStatsBean.getMsgsForwarded()).toString(), smallFont));
        formatRowCell(cell, Rectangle.RIGHT);
        table.addCell(cell);
  	    
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgssent"), smallFont));
        formatRowCell(cell, Rectangle.LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(new Long(userStatsBean.getMsgsSent()).toString(), smallFont));
        formatRowCell(cell, Rectangle.RIGHT);
        table.addCell(cell);
  	    
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgsfiltered"), smallFont));
        formatRowCell(cell, Rectangle.LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(new Long(userStatsBean.getMsgsFiltered()).toString(), smallFont));
	  	formatRowCell(cell, Rectangle.RIGHT);
	  	table.addCell(cell);
  	    
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgsexpired"), smallFont));
        formatRowCell(cell, Rectangle.LEFT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(new Long(userStatsBean.getMsgsExpired()).toString(), smallFont));
	  	formatRowCell(cell, Rectangle.RIGHT);
	  	table.addCell(cell);
  	    
        cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.msgsfailed"), smallFont));
        formatRowCell(cell, Rectangle.LEFT);
	  	table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(new Long(userStatsBean.getMsgsFailed()).toString(), smallFont));
	  	formatRowCell(cell, Rectangle.RIGHT);
	  	table.addCell(cell);
	    
		return table;
	}
	
	/**
	 * generates the traffic table for the report
	 */
	private PdfPTable getTrafficTable() {
		// Ten traffic rows, the to and from values of CMIME, CICAL, MDS, OTASYNC and MISC,
		// followed by one total row.
		PdfPTable trafficTable = new PdfPTable(2);
	    
		PdfPCell cell = null;
		// Running total of every value displayed below, to and from alike; it is formatted only
		// once, in the last row.
		long sum = 0;
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.trafficstats"), titleFont));
	    cell.setColspan(2);
	    cell.setBorderWidth(0);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.cmimeto"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getCMIMETO()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    // Each value is added to sum right after its row is built, which keeps the total equal to
	    // exactly the ten displayed values. A value added here but not shown, or shown but not
	    // added, would make the total disagree with the rows.
	    sum+=userStatsBean.getCMIMETO();

	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.cmimefrom"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getCMIMEFROM()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getCMIMEFROM();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.cicalto"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getCICALTO()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getCICALTO();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.cicalfrom"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getCICALFROM()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getCICALFROM();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.mdsto"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getMDSTO()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getMDSTO();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.mdsfrom"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getMDSFROM()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getMDSFROM();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.otasyncto"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getOTASYNCTO()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getOTASYNCTO();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.otasyncfrom"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getOTASYNCFROM()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getOTASYNCFROM();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.miscto"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getMISCTO()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getMISCTO();
	    
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.miscfrom"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);
	    
	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(userStatsBean.getMISCFROM()), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    sum+=userStatsBean.getMISCFROM();

	    // If CMIMETO is 1000 and CMIMEFROM is 500 with all other counters 0, sum is 1500 and that
	    // byte count goes to the formatter for the last row.
	    cell = new PdfPCell(new Paragraph(LanguageService.getString(this.languageType, "detail.user.traffic.sum"), smallFont));
	    formatRowCell(cell, Rectangle.LEFT);
	    trafficTable.addCell(cell);

	    cell = new PdfPCell(new Paragraph(NumberFormater.formatByteToStringNonHtml(sum), smallFont));
	    formatRowCell(cell, Rectangle.RIGHT);
	    trafficTable.addCell(cell);
	    

		return trafficTable;
	}
	
	
	/**
	 * Applies the shared border color, a 0.5 border width and the background to a data cell, and
	 * always draws its top and bottom borders. The border argument adds LEFT for a row's first
	 * cell, RIGHT for its last, or NO_BORDER for a middle one. The cell is changed in place and
	 * also returned, though the callers ignore the return value.
	 */
	private PdfPCell formatRowCell(PdfPCell cell, int border) {
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		cell.setBackgroundColor(cellBackground);
		// Border flags are bits, so OR-ing with NO_BORDER, which is 0, leaves only TOP and BOTTOM.
		cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | border);
		return cell;
	}
	
	
}
