/*
 * Builds the SLA section of a PDF server report with the iText table API, covering either one
 * month or a whole year. Subclasses supply the BES, SQL, mail and other server lists and a header
 * line. formatDocument resolves each server to its host record, computes per-host downtime and
 * ping statistics into the slaInfos map, and then lays out a header table and one table per server
 * group. Each host gets two rows, availability then ping, and their value cells are coloured
 * against thresholds read from the configuration service. The report period, fonts and colours are
 * fixed once in the constructor and shared by every table builder.
 */
package de.cyranix.web.modules.reporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.modules.detail.MailDetailBean;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Subclasses choose which servers appear and what the header line says; this class does the
 * statistics and the layout.
 */
public abstract class SLAReportGenerator extends ServerReportGenerator
{
	/**
	 * getClass().getResource resolves this name against the package of the runtime subclass, so
	 * the image has to sit beside that class.
	 */
	private static final String logoFileName = "logo.gif";
	private final Logger logger = Logger.getLogger(SLAReportGenerator.class);
	
	/**
	 * Sizes depend on the report type: larger in the five-column monthly layout, smaller in the
	 * fifteen-column yearly one.
	 */
	private Font smallFont;
	private Font titleFont;
	private Font headerFont;
	
	private Color cellBorder;
	private Color cellBackground;
	
	/**
	 * Value cells use green above the threshold, red below it and yellow exactly at it.
	 */
	private Color cellBackgroundBright;
	private Color cellBackgroundGreen;
	private Color cellBackgroundYellow;
	private Color cellBackgroundRed;
	
	private Locale locale;
	
	/**
	 * Checked in formatDocument after the data has been gathered; while false, the document is
	 * returned without any tables.
	 */
	private boolean proceed = true;
	
	/**
	 * Selects the layout: five columns (host, labels, month, year, trend) or fifteen (host,
	 * labels, twelve months, year).
	 */
	private boolean isMonthReport;
	
	/**
	 * Holds 1..12 for monthly reports and 0 for yearly ones.
	 */
	private int month;
	private int year;
	
	/**
	 * These four arrays are filled by formatDocument in the order the server lists are returned,
	 * and are then read by the table builders.
	 */
	private HostDBBean[] besServerHostDBBeans;
	private HostDBBean[] sqlHosts;
	private HostDBBean[] otherHosts;
	private MailDetailBean[] mailDetailBeans;
	
	/**
	 * Keyed by host id and shared by every table. A host that appears in more than one group is
	 * computed again, and the new entry replaces the earlier one.
	 */
	private HashMap<Long, SLAInfo> slaInfos;
	/**
	 * Each of these cells stays null when its image is not found or fails to load.
	 */
	private PdfPCell upCell = null;
	private PdfPCell downCell = null;
	private PdfPCell stayCell = null;
	private String yearString;
	
	/**
	 * Both values are percentages. They are read from the configuration service at the start of
	 * formatDocument.
	 */
	private float pingThreshold;
	private float availThreshold;
	
	private HostService hostService;
	private ConfigService configService;
	private MaintenanceTimesService maintenanceTimesService;
	
	public SLAReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService, ConfigService configService, MaintenanceTimesService maintenanceTimesService) throws DocumentException, IOException
	{
		super(locale);
		init(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService);
	}
	
	/**
	 * Passes the user id and user service on to the parent constructor; the rest of the setup
	 * matches the other constructor.
	 */
	public SLAReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService, ConfigService configService, MaintenanceTimesService maintenanceTimesService, Long userId, UserService userService) throws DocumentException, IOException
	{
		super(locale, userId, userService);
		init(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService);
	}

	/**
	 * The fonts, colours and period parsed here are used by every later call, so this runs from
	 * both constructors before anything else.
	 */
	private void init(Locale locale, String timeString, boolean isMonthReport, HostService hostService, ConfigService configService, MaintenanceTimesService maintenanceTimesService) throws DocumentException, IOException
	{
		this.hostService = hostService;
		this.configService = configService;
		this.maintenanceTimesService = maintenanceTimesService;
		
		this.locale = locale;
		
		//Init Fonts
		BaseFont baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		// The monthly table has only five columns, so it can use larger text than the
		// fifteen-column yearly table.
		if(isMonthReport)
		{
			smallFont = new Font(baseFont, 10, Font.UNDEFINED, Color.BLACK);
			headerFont = new Font(baseFont, 12, Font.BOLD, Color.BLACK);
		}
		else
		{
			smallFont = new Font(baseFont, 6, Font.UNDEFINED, Color.BLACK);
			headerFont = new Font(baseFont, 10, Font.BOLD, Color.BLACK);
		}
		// Unlike the two fonts above, the title font is the same for both report types.
		titleFont = new Font(Font.HELVETICA, 14, Font.BOLD, Color.BLACK);
		
		//init colours
		cellBorder = new Color(168, 179, 186);
		cellBackground = new Color(200, 212, 219);
		cellBackgroundBright = new Color(220, 232, 239);
		cellBackgroundGreen = new Color(215, 255, 215);
		cellBackgroundYellow = new Color(251, 255, 215);
		cellBackgroundRed = new Color(255, 183, 125);
		
		this.isMonthReport = isMonthReport;
		//init variables
		if(isMonthReport)
		{
			// A monthly timeString is month then year, joined by a hyphen. A string without a
			// hyphen or with non-numeric parts throws here, and the constructor fails.
			String[] monthlyElements = timeString.split("-");
			this.month = Integer.parseInt(monthlyElements[0]);
			this.year = Integer.parseInt(monthlyElements[1]);
		}
		else
		{
			// For a yearly report the whole timeString is the year.
			this.month = 0;
			this.year = Integer.parseInt(timeString);	
		}
		
		this.slaInfos = new HashMap<Long, SLAInfo>();
		
		// Used as the label of the year column in every header row.
		yearString = new Integer(this.year).toString();
		
		try
		{
			// All three icons load the same way. A missing resource returns a null URL and leaves
			// its cell null, and an IOException is logged and has the same result.
			URL url =getClass().getResource("up.gif");
			if(url != null)
			{
				Image img = Image.getInstance(url);
				img.scalePercent(25);
				upCell = new PdfPCell();
				// formatRowCell adds top and bottom borders, and the next line removes all borders
				// again. Only the colours set by formatRowCell remain.
				formatRowCell(upCell, Rectangle.NO_BORDER);
				upCell.setBorder(Rectangle.NO_BORDER);
				upCell.setImage(img);
			}
		} catch (IOException e)
		{
			logger.error("UserReportGenerator: could not load up.gif");
		}
		try
		{
			URL url =getClass().getResource("down.gif");
			if(url != null)
			{
				Image img = Image.getInstance(url);
				img.scalePercent(25);
				downCell = new PdfPCell();
				formatRowCell(downCell, Rectangle.NO_BORDER);
				downCell.setBorder(Rectangle.NO_BORDER);
				downCell.setImage(img);
			}
		} catch (IOException e)
		{
			logger.error("UserReportGenerator: could not load down.gif");
		}
		try
		{
			URL url =getClass().getResource("stay.gif");
			if(url != null)
			{
				Image img = Image.getInstance(url);
				img.scalePercent(25);
				stayCell = new PdfPCell();
				formatRowCell(stayCell, Rectangle.NO_BORDER);
				stayCell.setBorder(Rectangle.NO_BORDER);
				stayCell.setImage(img);
			}
		} catch (IOException e)
		{
			logger.error("UserReportGenerator: could not load stay.gif");
		}
	}
	
	/**
	 * Builds or refreshes one host's SLAInfo. For each month it stores downtimes and ping min, max
	 * and average, then does the same for the whole year, and finally stores the result under the
	 * host id.
	 */
	private void getSLAInfoForHost(Long hostId) throws HostServiceException
	{
		SLAInfo slaInfo = null;
		// The entry is removed here and put back at the end, so a second call for the same host
		// overwrites its values.
		if(slaInfos.containsKey(hostId))
		{
			slaInfo = slaInfos.remove(hostId);
		}
		else
		{
			slaInfo = new SLAInfo(hostId);
		}
		
		for(int m=1; m<=12; m++)
		{
			// Calendar months are zero-based, so month m runs from index m-1 to the first day of
			// index m. For m=12, index 12 rolls over into January of the next year because
			// GregorianCalendar is lenient by default.
			GregorianCalendar start = new GregorianCalendar(year, m-1, 1);
			GregorianCalendar end = new GregorianCalendar(year, m, 1);
			
			slaInfo.setDownTimes(m, removeMaintenanceTimes(hostId, hostService.getDowntimes(hostId, start, end)));
			
			//ping values
			DailyHostStatsDBBean[] times = hostService.getDailyHostStatsForMonth(hostId, m, year);
			// 99999 is a sentinel. If no day reports a lower minimum, the check below stores 0
			// instead.
			long min = 99999;
			long max = 0;
			float avg = 0;
			long count = 0;
			for(int i=0; i < times.length; i++)
			{
				DailyHostStatsDBBean bean = times[i];
				if(bean.getMinPingTime() <  min)
				{
					min = bean.getMinPingTime();
				}
				if(bean.getMaxPingTime() > max)
				{
					max = bean.getMaxPingTime();
				}
				// Only positive daily averages count, so days with an average of zero do not pull
				// the mean down.
				if(bean.getAveragePingTime() > 0)
				{
					avg += ((float)bean.getAveragePingTime());
					count++;
				}
			}
			if(min == 99999)
			{
				min = 0;
			}
			avg /= ((float)count);
			// Example: 12.345 becomes 1234.5, rounds to 1235 and divides back to 12.35.
			avg = Math.round(avg * 100)/((float)100);	//round to 2 decimal places
			slaInfo.setPingAvgMonth(m, avg);
			slaInfo.setPingMaxMonth(m, max);
			slaInfo.setPingMinMonth(m, min);
		}
		
		GregorianCalendar start = new GregorianCalendar(year, 0, 1);
		// The yearly downtime window runs from January 1 to December 31 of the report year.
		GregorianCalendar end = new GregorianCalendar(year, 11, 31);
		
		slaInfo.setDownTimesForYear(removeMaintenanceTimes(hostId, hostService.getDowntimes(hostId, start, end)));
		
		//ping values
		DailyHostStatsDBBean[] times = hostService.getDailyHostStatsForYear(hostId, year);
		long min = 99999;
		long max = 0;
		float avy = 0;
		long count = 0;
		for(int i=0; i < times.length; i++)
		{
			DailyHostStatsDBBean bean = times[i];
			if(bean.getMinPingTime() <  min)
			{
				min = bean.getMinPingTime();
			}
			if(bean.getMaxPingTime() > max)
			{
				max = bean.getMaxPingTime();
			}
			if(bean.getAveragePingTime() > 0)
			{
				avy += ((float)bean.getAveragePingTime());
				count++;
			}
		}
		if(min == 99999)
		{
			min = 0;
		}
		avy /= ((float)count);
		avy = Math.round(avy * 100)/((float)100);	//round to 2 decimal places
		slaInfo.setPingAvgYear(avy);
		slaInfo.setPingMaxYear(max);
		slaInfo.setPingMinYear(min);
		
		slaInfos.put(slaInfo.getHostId(), slaInfo);
	}
	
	/**
	 * True only when the first time is strictly earlier. For example, 9:30 against 10:00 is true,
	 * and 10:00 against 10:00 is false.
	 */
	private boolean before(int startHour, int startMinute, int endHour, int endMinute)
	{
		boolean before = false;
		
		if(startHour < endHour)
		{
			before = true;
		}
		if(startHour == endHour && startMinute < endMinute)
		{
			before = true;
		}
		return before;
	}
	
	/**
	 * The mirror of before: true only when the first hour and minute are strictly later than the
	 * second.
	 */
	private boolean after(int startHour, int startMinute, int endHour, int endMinute)
	{
		boolean after = false;
		
		if(startHour > endHour)
		{
			after = true;
		}
		if(startHour == endHour && startMinute > endMinute)
		{
			after = true;
		}
		return after;
	}
	
	private DowntimeBean[] removeMaintenanceTimes(Long hostId, DowntimeBean[] downtimes)
	{
		// not yet supported
		return downtimes;
	}
	
	/**
	 * Subclasses supply the servers to report on. Any exception they throw passes straight out of
	 * formatDocument.
	 */
	protected abstract BESServerDBBean[] getBESServers() throws Exception;
	protected abstract BESSqlServerDBBean[] getSQLServers() throws Exception ;
	protected abstract MailServer[] getMailServers() throws Exception;
	protected abstract List<OtherServer> getOtherServers() throws Exception;
	
	/**
	 * Collects hosts and statistics for every group, then adds the tables. If any host lookup or
	 * statistics query fails, the exception leaves here before any table is written.
	 */
	public Document formatDocument(Document doc) throws Exception
	{
		//from config-service
		this.pingThreshold = configService.getFloatValue(ConfigService.ConfigKey.SLA_PING_THRESHOLD);
		this.availThreshold = configService.getFloatValue(ConfigService.ConfigKey.SLA_AVAILABLE_THRESHOLD);
		
		//get all hosts
		List<BESServerDBBean> besServersAllowed = filterAllowedBESServers(getBESServers());
		this.besServerHostDBBeans = new HostDBBean[besServersAllowed.size()];
		
		// index starts at -1 because every store uses a pre-increment, so the first host lands at
		// position 0.
		int index = -1;
		for (BESServerDBBean besServer : besServersAllowed)
		{
			besServerHostDBBeans[++index] = hostService.getHost(besServer.getHostId());
			// The statistics are computed now because the row builders only look hosts up in
			// slaInfos. A host without an entry there gets no rows.
			getSLAInfoForHost(besServer.getHostId());
		}
		
		List<BESSqlServerDBBean> sqlServersAllowed = filterAllowedSQLServers(getSQLServers());
		this.sqlHosts = new HostDBBean[sqlServersAllowed.size()];
		
		index = -1;
		for (BESSqlServerDBBean sqlServer : sqlServersAllowed)
		{
			sqlHosts[++index] = hostService.getHost(sqlServer.getHostId());
			getSLAInfoForHost(sqlServer.getHostId());
		}
		
		// Unlike the BES and SQL lists, the mail and other server lists are used exactly as the
		// subclass returns them.
		List<MailServer> mailServersAllowed = Arrays.asList(getMailServers());
		this.mailDetailBeans = new MailDetailBean[mailServersAllowed.size()];
		
		index = -1;
		for (final MailServer mailServer : mailServersAllowed)
		{
			HostDBBean hostbean = hostService.getHost(mailServer.getHostId());
			final MailDetailBean mailDetail = new MailDetailBean();
			mailDetail.setHostDBBean(hostbean);
			mailDetail.setMailServerDBBean(mailServer);

			// The visitor maps the concrete mail server class to a localized type label, and a
			// plain MailServer becomes "unknown".
			String type = mailServer.accept(new MailServerVisitor<String>() {
				public String visit(MailServer mailServer) {
					// unknown
					return "unknown";
				}

				public String visit(ExchangeServer mailServer) {
					return LanguageService.getString(locale, "detail.ex");
				}

				public String visit(DominoMailServer mailServer) {
					return LanguageService.getString(locale, "detail.domino");
				}

				public String visit(GroupWiseServer mailServer) {
					return LanguageService.getString(locale, "detail.groupwise");
				}
			});
			
			mailDetail.setMailServerType(type);
			mailDetailBeans[++index] = mailDetail;
			getSLAInfoForHost(hostbean.getId());
		}
		
		
		List<OtherServer> otherServersAllowed = getOtherServers();
		this.otherHosts = new HostDBBean[otherServersAllowed.size()];
		
		index = -1;
		for (OtherServer otherServer : otherServersAllowed)
		{
			otherHosts[++index] = hostService.getHost(otherServer.getHost().getId());
			getSLAInfoForHost(otherServer.getHost().getId());
		}
		
		// The early return comes after all data gathering, so statistics have already been
		// computed even when no tables are added.
		Document document = doc;
		if(!proceed)
		{
			logger.warn("there have been errors. could not format document");
			return document;
		}
		try
		{
			// The output order is header, spacer, BES, SQL, the three mail types, and then the
			// other servers.
			document.add(getHeaderTable());
			document.add(new Paragraph("    "));
			
			PdfPTable infoTable = getBESTable();
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
			
			infoTable = getSQLTable();
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
			
			// 1 = Exchange, 2 = Domino, 3 = GroupWise
			for(int type=1; type <= 3; type++)
			{
				infoTable = getMailTable(type);
				// size() counts rows. The table is empty only when there are no mail servers at
				// all, because otherwise getMailTable adds a header row.
				if(infoTable.size() != 0)
				{
					infoTable.setWidthPercentage(100);
					document.add(infoTable);
				}
			}
			
			infoTable = getOtherTable();
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
		}
		catch (DocumentException e)
		{
			logger.error("<SLAReportGenerator> error creating PDF");
		}
		
		return document;
	}
	
	protected abstract String getHeader();
	
	/**
	 * Two-column table with the logo on the left and a multi-line title block on the right: title,
	 * subclass header, period, both thresholds and the creation day.
	 */
	private PdfPTable getHeaderTable()
	{
		StringBuffer header = new StringBuffer();
		header.append("\n");
		header.append(LanguageService.getString(locale, "reporting.sla.title"));
		header.append("\n");
		header.append(getHeader());
		header.append("\n");
		if(isMonthReport)
		{
			// Year and month are joined without zero padding, so month 3 is printed as year,
			// hyphen, 3.
			header.append(LanguageService.getString(locale, "reporting.formonth", new Object[]{Integer.toString(this.year) + "-" + Integer.toString(this.month)}));
		}
		else
		{
			header.append(LanguageService.getString(locale, "reporting.foryear", new Object[]{Integer.toString(this.year)}));
		}
		header.append("\n");
		// The thresholds are printed using float toString followed by a percent sign, so 99.5
		// shows as "99.5%".
		header.append(LanguageService.getString(locale, "reporting.sla.thresholds.availability") + ": ");
		header.append("" + availThreshold);
		header.append("%\n");
		header.append(LanguageService.getString(locale, "reporting.sla.thresholds.transaction") + ": ");
		header.append("" + pingThreshold);
		header.append("%\n");
		header.append(LanguageService.getString(locale, "reporting.header.createdon"));
		header.append(": ");		
		header.append(TimesHelper.getDayString(new GregorianCalendar()));
		
		PdfPCell emptyCell = new PdfPCell();
		emptyCell.setBorder(PdfPCell.NO_BORDER);
		// The widths are relative: 0.4 to 1.6 gives the logo 20% of the table width and the text
		// 80%.
		float[] widths = { 0.4f, 1.6f };
		PdfPCell logoCell = new PdfPCell();
		logoCell.setBorder(PdfPCell.NO_BORDER);
		// The fixed height of 70 matches the 70 by 70 size the logo is scaled to below.
		logoCell.setFixedHeight(70);
		try
		{
			URL url = getClass().getResource(logoFileName);
			if(url != null)
			{
				Image img = Image.getInstance(url);
				// scaleAbsolute forces the logo to 70 by 70 whatever its aspect ratio, so a
				// non-square logo is stretched.
				img.scaleAbsolute(70, 70);
				logoCell.setImage(img);
			}
		} catch (IOException e)
		{
			logger.error("UserReportGenerator: could not load logo");
		} catch (BadElementException e)
		{
			logger.error("UserReportGenerator: could not load logo");
		}
		
		
		PdfPTable headerTable = new PdfPTable(widths);
		headerTable.setWidthPercentage(100);
		PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), titleFont));
		titleTableHeader.setPaddingLeft(50);
		titleTableHeader.setBorder(PdfPCell.NO_BORDER);
		headerTable.addCell(logoCell);
		headerTable.addCell(titleTableHeader);
		
		return headerTable;
	}
	
	/**
	 * Adds the availability row: host cell, label cell, month values (one cell monthly or twelve
	 * yearly), year cell and, in monthly reports, a trend cell. That gives five or fifteen cells,
	 * matching the table width. Without an SLAInfo the row is skipped and a warning is logged.
	 */
	private void addHostAvailabilityRow(PdfPTable table, HostDBBean host)
	{
		PdfPCell cell = null;
		float avm = 0;
		float avy = 0;
		SLAInfo slaInfo = slaInfos.get(host.getId());
		if(slaInfo != null)
		{
			//CELL: host + ip
			cell = new PdfPCell(new Paragraph(host.getHost() + "\n" + host.getIp(), smallFont));
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);
			
			// show downtimes
			//CELL: monthly values
			String desc = LanguageService.getString(locale, "reporting.sla.desc.downtime");
			desc += "\n" + LanguageService.getString(locale, "reporting.sla.desc.avail");
			cell = new PdfPCell(new Paragraph(desc, smallFont));	//downtime	\n	availability
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);

			DowntimeBean[] downtimes = null;
			long duration = 0;
			String durationString;
			GregorianCalendar helper = null;
			long durationMinutes = 0;
			helper = new GregorianCalendar(year, month, 0);
			helper.add(Calendar.DAY_OF_MONTH, -1);
			// Minutes in the report year: 365 or 366 days times 1440, which is 525600 or 527040.
			int yearMinutes = 365;
			if(helper.isLeapYear(year))
			{
				yearMinutes++;
			}
			yearMinutes = yearMinutes * 24 * 60;
			if(isMonthReport)
			{
				downtimes = slaInfo.getDownTimes(month);
				for(int i=0; i<downtimes.length; i++)
				{
					DowntimeBean bean = downtimes[i];
					// As in the yearly total, a downtime without an end has no duration yet.
					if(bean.getEnd() != null)
					{
						duration += bean.getEnd().getTimeInMillis()-bean.getStart().getTimeInMillis();
					}
				}
				// Day 0 of the next month is the last day of this one (months here are 1..12).
				helper = new GregorianCalendar(year, month, 0);
				// A 30-day month has 43200 minutes.
				int monthMinutes = helper.get(Calendar.DAY_OF_MONTH) * 24 * 60;
				durationMinutes = duration/1000/60;
				// Example: 432 minutes of downtime in a 30-day month gives (43200-432)/43200 =
				// 0.99, which the next line turns into 99.0.
				avm = ((float)(monthMinutes-durationMinutes))/((float)monthMinutes);
				avm = Math.round(avm*10000)/((float)100);
				
				durationString = "";
				long tempDurationMinutes = duration/1000/60;
				// Example: 125 minutes becomes 2 hours and 5 minutes, then "2:05", padded to
				// "02:05". 45 minutes becomes "00:45". The split into hours happens only above 60
				// minutes.
				if(tempDurationMinutes > 60)
				{
					long tempDurationHours = tempDurationMinutes / 60;
					tempDurationMinutes = tempDurationMinutes - (tempDurationHours * 60);
					if(tempDurationMinutes < 10)
					{
						durationString = tempDurationHours + ":0" + tempDurationMinutes;
					}
					else
					{
						durationString = tempDurationHours + ":" + tempDurationMinutes;
					}
					if(tempDurationHours < 10)
					{
						durationString = "0" + durationString;
					}
				}
				else
				{
					if(tempDurationMinutes < 10)
					{
						durationString = "00:0" + tempDurationMinutes;
					}
					else
					{
						durationString = "00:" + tempDurationMinutes;
					}
				}
				
				//CELL: monthly values
				cell = new PdfPCell(new Paragraph(durationString + "\n" + new Float(avm).toString() + "%", smallFont));	//availability value
				formatRowCell(cell, Rectangle.NO_BORDER);
				// The comparison is against the configured threshold, so a month at exactly the
				// threshold is yellow.
				if(avm > availThreshold)
				{
					cell.setBackgroundColor(cellBackgroundGreen);
				}
				else if(avm < availThreshold)
				{
					cell.setBackgroundColor(cellBackgroundRed);
				}
				else
				{
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				table.addCell(cell);
			}
			else
			{
				// One cell per month. The duration is reset at the top of each month so the
				// monthly sums do not accumulate.
				for(int m=1; m<=12; m++)
				{
					downtimes = slaInfo.getDownTimes(m);
					duration = 0;
					for(int i=0; i<downtimes.length; i++)
					{
						DowntimeBean bean = downtimes[i];
						if(bean.getEnd() != null)
						{
							duration += bean.getEnd().getTimeInMillis()-bean.getStart().getTimeInMillis();
						}
					}
					// Day 0 of the following month index gives the last day of month m, as in the
					// monthly branch.
					helper = new GregorianCalendar(year, m, 0);
					int monthMinutes = helper.get(Calendar.DAY_OF_MONTH) * 24 * 60;
					durationMinutes = duration/1000/60;
					avm = ((float)(monthMinutes-durationMinutes))/((float)monthMinutes);
					avm = Math.round(avm*10000)/((float)100);
					
					durationString = "";
					long tempDurationMinutes = duration/1000/60;
					if(tempDurationMinutes > 60)
					{
						long tempDurationHours = tempDurationMinutes / 60;
						tempDurationMinutes = tempDurationMinutes - (tempDurationHours * 60);
						if(tempDurationMinutes < 10)
						{
							durationString = tempDurationHours + ":0" + tempDurationMinutes;
						}
						else
						{
							durationString = tempDurationHours + ":" + tempDurationMinutes;
						}
						if(tempDurationHours < 10)
						{
							durationString = "0" + durationString;
						}
					}
					else
					{
						if(tempDurationMinutes < 10)
						{
							durationString = "00:0" + tempDurationMinutes;
						}
						else
						{
							durationString = "00:" + tempDurationMinutes;
						}
					}

					cell = new PdfPCell(new Paragraph(durationString + "\n" + new Float(avm).toString() + "%", smallFont));	//availability value
					formatRowCell(cell, Rectangle.NO_BORDER);
					if(avm > availThreshold)
					{
						cell.setBackgroundColor(cellBackgroundGreen);
					}
					else if(avm < availThreshold)
					{
						cell.setBackgroundColor(cellBackgroundRed);
					}
					else
					{
						cell.setBackgroundColor(cellBackgroundYellow);
					}
					table.addCell(cell);
				}
			}
			
			// The year cell always uses the whole year's downtimes, measured against yearMinutes,
			// even in a monthly report.
			downtimes = slaInfo.getDownTimesForYear();
			duration = 0;
			for(int i=0; i<downtimes.length; i++)
			{
				DowntimeBean bean = downtimes[i];
				if(bean.getEnd() != null)
				{
					duration += bean.getEnd().getTimeInMillis()-bean.getStart().getTimeInMillis();
				}
			}
			durationMinutes = duration/1000/60;
			// Example: 5256 minutes of downtime in 525600 gives 0.99, shown as 99.0%.
			avy = ((float)(yearMinutes-durationMinutes))/((float)yearMinutes);
			avy = Math.round(avy*10000)/((float)100);
			
			durationString = "";
			long tempDurationMinutes = duration/1000/60;
			if(tempDurationMinutes > 60)
			{
				long tempDurationHours = tempDurationMinutes / 60;
				tempDurationMinutes = tempDurationMinutes - (tempDurationHours * 60);
				if(tempDurationMinutes < 10)
				{
					durationString = tempDurationHours + ":0" + tempDurationMinutes;
				}
				else
				{
					durationString = tempDurationHours + ":" + tempDurationMinutes;
				}
				if(tempDurationHours < 10)
				{
					durationString = "0" + durationString;
				}
			}
			else
			{
				if(tempDurationMinutes < 10)
				{
					durationString = "00:0" + tempDurationMinutes;
				}
				else
				{
					durationString = "00:" + tempDurationMinutes;
				}
			}

			cell = new PdfPCell(new Paragraph(durationString + "\n" + new Float(avy).toString() + "%", smallFont));  // year average
			// In yearly reports the year cell is the last column and carries the right border. In
			// monthly reports the trend cell that follows carries it.
			if(this.isMonthReport)
			{
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			}
			else
			{
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			
			if(this.isMonthReport)
			{
				//cell for trend
				if(avm > avy)
				{
					float diff = avm - avy;
					diff = Math.round(diff*100)/(float)100;
					cell = new PdfPCell(new Paragraph("\n+" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				}
				else if(avm < avy)
				{
					float diff = avm - avy;
					diff = Math.round(diff*100)/(float)100;
					cell = new PdfPCell(new Paragraph("\n" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				}
				else
				{
					// =
					cell = new PdfPCell(new Paragraph("\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		}
		else
		{
			logger.warn("no SLA info for host " + host.getId() + " found");
		}
	}
	
	/**
	 * Adds the ping row with the same cell layout as the availability row. Lower ping is better,
	 * so the colours run the opposite way: a month above the yearly band is red and one below the
	 * yearly average is green.
	 */
	private void addHostTransactionRow(PdfPTable table, HostDBBean host)
	{
		PdfPCell cell = null;
		float avm = 0;
		float avy = 0;
		SLAInfo slaInfo = slaInfos.get(host.getId());
		if(slaInfo != null)
		{
			avy = slaInfo.getPingAvgYear();
			// The tolerance band is pingThreshold percent of the yearly average. Example: an
			// average of 20 with a threshold of 10 gives 2.
			float pingPercent = avy * pingThreshold / 100;
			//CELL: ping values delimiter
			cell = new PdfPCell(new Paragraph("", smallFont));
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);
			
			//CELL: min, max & avg ping
			String desc = LanguageService.getString(locale, "reporting.sla.desc.minping");
			desc += "\n" + LanguageService.getString(locale, "reporting.sla.desc.maxping");
			desc += "\n" + LanguageService.getString(locale, "reporting.sla.desc.avgping");
			cell = new PdfPCell(new Paragraph(desc, smallFont));	//min ping \n max ping \n avg ping
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);
			
			StringBuffer pingString = null;
			if(isMonthReport)
			{
				avm = slaInfo.getPingAvgMonth(month);
				//CELL: monthly values
				pingString = new StringBuffer(slaInfo.getPingMinMonth(month) + "");
				pingString.append("\n");
				pingString.append(slaInfo.getPingMaxMonth(month));
				pingString.append("\n");
				pingString.append(slaInfo.getPingAvgMonth(month));
				
				cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));	//ping value
				formatRowCell(cell, Rectangle.NO_BORDER);
				// With the example numbers above, a monthly average over 22 is red, under 20 is
				// green, and 20 to 22 is yellow.
				if(avm > (avy+pingPercent))
				{
					cell.setBackgroundColor(cellBackgroundRed);
				}
				else if(avm < avy)
				{
					cell.setBackgroundColor(cellBackgroundGreen);
				}
				else
				{
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				table.addCell(cell);
			}
			else
			{
				for(int m=1; m<=12; m++)
				{
					avm = slaInfo.getPingAvgMonth(m);
					//CELL: monthly values
					pingString = new StringBuffer(slaInfo.getPingMinMonth(m) + "");
					pingString.append("\n");
					pingString.append(slaInfo.getPingMaxMonth(m));
					pingString.append("\n");
					pingString.append(avm);
					
					cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));	//ping value
					formatRowCell(cell, Rectangle.NO_BORDER);
					if(avm > (avy+pingPercent))
					{
						cell.setBackgroundColor(cellBackgroundRed);
					}
					else if(avm < avy)
					{
						cell.setBackgroundColor(cellBackgroundGreen);
					}
					else
					{
						cell.setBackgroundColor(cellBackgroundYellow);
					}
					table.addCell(cell);
				}
			}
			
			// The year cell lists min, max and average over the whole year, matching the line
			// order of the label cell.
			pingString = new StringBuffer(slaInfo.getPingMinYear() + "");
			pingString.append("\n");
			pingString.append(slaInfo.getPingMaxYear());
			pingString.append("\n");
			pingString.append(slaInfo.getPingAvgYear());
			
			cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));  // year average
			if(this.isMonthReport)
			{
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			}
			else
			{
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			if(this.isMonthReport)
			{
				//cell for trend
				avm = slaInfo.getPingAvgMonth(month);
				if(avm > (avy+pingPercent))
				{
					// Relative change of the monthly average against the yearly one. Example: 22.4
					// against 20 gives 22.4*100/20 - 100 = 12.0, shown as "+12.0%".
					float diff = avm*100/avy - 100;
					diff = Math.round(diff*100)/(float)100;
					cell = new PdfPCell(new Paragraph("\n\n+" + diff + "%", smallFont));	// +
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				}
				else if(avm < avy)
				{
					// A faster month gives a negative value. Example: 18 against 20 gives -10.0.
					float diff = avm*100/avy - 100;
					diff = Math.round(diff*100)/(float)100;
					cell = new PdfPCell(new Paragraph("\n\n" + diff + "%", smallFont));	// -
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				}
				else
				{
					// =
					cell = new PdfPCell(new Paragraph("\n\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		}
		else
		{
			logger.warn("no SLA info for host " + host.getId() + " found");
		}
	}
	
	/**
	 * Header row: a label cell spanning two columns, then the month column or columns, the year
	 * and, in monthly reports, the trend. That makes 5 or 15 columns, matching the table width.
	 */
	private void addHeaderRow(PdfPTable table, String what)
	{
		//first cell (spanning two columns) = name of the server environment (SQL-server, BES-server, Exchange, Domino...)
		PdfPCell cell = new PdfPCell(new Paragraph("\n" + what, headerFont));
		cell.setColspan(2);
		cell.setBorderWidth(0f);
		table.addCell(cell);
		if(this.isMonthReport)
		{
			// A monthly report shows the full month name, while the yearly layout uses the short
			// form (MMM) so twelve names fit.
			DateFormat monthFormat = new SimpleDateFormat("MMMM", locale);
			//the report month
			cell = new PdfPCell(new Paragraph("\n" + TimesHelper.getMonthName(monthFormat, month), headerFont));
			cell.setBorderWidth(0f);
			table.addCell(cell);
		}
		else
		{
			DateFormat monthFormat = new SimpleDateFormat("MMM", locale);
			//12 month
			for(int m=1; m<=12; m++)
			{
				cell = new PdfPCell(new Paragraph("\n" + TimesHelper.getMonthName(monthFormat, m), headerFont));
				cell.setBorderWidth(0f);
				table.addCell(cell);
			}
		}
		//year
		cell = new PdfPCell(new Paragraph("\n" + yearString, headerFont));
		cell.setBorderWidth(0f);
		table.addCell(cell);
		
		if(this.isMonthReport)
		{
			cell = new PdfPCell(new Paragraph("\n" + LanguageService.getString(locale, "reporting.sla.header.trend"), headerFont));
			cell.setBorderWidth(0f);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
		}
		// The first row repeats at the top of every page the table spans.
		table.setHeaderRows(1);
	}
	
	/**
	 * Yearly reports use the short label because their columns are narrower.
	 */
	private PdfPTable getBESTable()
	{
		int tableWidth = 5;
		if(!isMonthReport)
		{
			tableWidth = 15;
		}
		PdfPTable table = new PdfPTable(tableWidth);

		if(isMonthReport)
		{
			addHeaderRow(table, LanguageService.getString(locale, "detail.bes"));
		}
		else
		{
			addHeaderRow(table, LanguageService.getString(locale, "detail.besshort"));
		}
		
		for (int i = 0; i < besServerHostDBBeans.length; i++)
		{
			HostDBBean item = besServerHostDBBeans[i];
			
			addHostAvailabilityRow(table, item);
			
			addHostTransactionRow(table, item);
		}
		
		return table;
	}
	
	private PdfPTable getSQLTable()
	{	
		int tableWidth = 5;
		if(!isMonthReport)
		{
			tableWidth = 15;
		}
		PdfPTable table = new PdfPTable(tableWidth);

		if(isMonthReport)
		{
			addHeaderRow(table, LanguageService.getString(locale, "detail.sqlhost"));
		}
		else
		{
			addHeaderRow(table, LanguageService.getString(locale, "detail.sqlhostshort"));
		}
		
		for (int i = 0; i < sqlHosts.length; i++)
		{
			HostDBBean item = sqlHosts[i];

			addHostAvailabilityRow(table, item);
			
			addHostTransactionRow(table, item);
		}

		return table;
	}
	
	/**
	 * Builds the table for one mail type. The header is added on the first loop pass, so it
	 * appears whenever any mail server exists, whatever its type. Rows are then added only for
	 * servers of the requested type.
	 */
	private PdfPTable getMailTable(final int type)
	{
		int tableWidth = 5;
		if(!isMonthReport)
		{
			tableWidth = 15;
		}
		PdfPTable table = new PdfPTable(tableWidth);

		boolean first = true;
		for (int i = 0; i < mailDetailBeans.length; i++)
		{
			MailDetailBean mailServer = mailDetailBeans[i];

			if(first)
			{
				switch (type)
				{
					case 1:
						if(isMonthReport)
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.ex"));
						}
						else
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.exshort"));
						}
						break;
					case 2:
						if(isMonthReport)
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.domino"));
						}
						else
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.dominoshort"));
						}
						break;
					case 3:
						if(isMonthReport)
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.groupwise"));
						}
						else
						{
							addHeaderRow(table, LanguageService.getString(locale, "detail.groupwiseshort"));
						}
						break;
					default:
						break;
				}
				first = false;
			}
			
			// The visitor decides whether this server belongs to the requested type. A plain
			// MailServer matches none of them.
			Boolean show = mailServer.getMailServerDBBean().accept(new MailServerVisitor<Boolean>() {

				public Boolean visit(MailServer mailServer) {
					// unknown
					return false;
				}

				public Boolean visit(ExchangeServer mailServer) {
					return type == 1;
				}

				public Boolean visit(DominoMailServer mailServer) {
					return type == 2;
				}

				public Boolean visit(GroupWiseServer mailServer) {
					return type == 3;
				}
				
			});
			if(show)
			{
				addHostAvailabilityRow(table, mailServer.getHostDBBean());
					
				addHostTransactionRow(table, mailServer.getHostDBBean());
			}
		}

		return table;
	}
	
	/**
	 * With no other hosts, an empty table is returned, and formatDocument still adds it.
	 */
	private PdfPTable getOtherTable()
	{
		int tableWidth = 5;
		if(!isMonthReport)
		{
			tableWidth = 15;
		}
		PdfPTable table = new PdfPTable(tableWidth);
		
		if(otherHosts.length > 0)
		{
			addHeaderRow(table, LanguageService.getString(locale, "delete.host.other"));
			for (int i = 0; i < otherHosts.length; i++)
			{
				HostDBBean element = otherHosts[i];
				
				addHostAvailabilityRow(table, element);
				
				addHostTransactionRow(table, element);
			}
		}
		
		return table;
	}
	
	/**
	 * Sets the shared border colour, border width and grey background. The border mask is always
	 * top and bottom plus the given side, so NO_BORDER leaves just the top and bottom lines. It
	 * returns the same cell it was given.
	 */
	private PdfPCell formatRowCell(PdfPCell cell, int border)
	{
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		cell.setBackgroundColor(cellBackground);
		
		cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | border);
		
		return cell;
	}
	
	/**
	 * Same as formatRowCell but with the lighter background, which sets the year column apart.
	 */
	private PdfPCell formatRowCellBright(PdfPCell cell, int border)
	{
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		cell.setBackgroundColor(cellBackgroundBright);
		
		cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | border);
		
		return cell;
	}

	/**
	 * Page numbers use the same font as the row text, so their size follows the report type chosen
	 * in init.
	 */
	@Override
	public Font getPageNumberFont()
	{
		return smallFont;
	}
	
}
