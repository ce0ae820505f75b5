/*
 * Builds the body of a performance PDF with iText for one month or a whole year, showing network,
 * memory, processor-time and message-flow statistics per host in tables grouped by server kind.
 * Subclasses supply the BES, SQL, mail and other servers and a header line. formatDocument first
 * resolves each server to its HostDBBean and fills the shared performanceInfos map with one
 * PerformanceInfo per host id; only then does it build the header and one table per group from the
 * stored host arrays and that map. Each host appears as a block of four rows with minimum, maximum
 * and average per month and for the year, plus a trend cell in monthly reports. The constructor
 * must run first, because it parses the period and creates the fonts and colours every cell uses.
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

import de.cyranix.db.materials.DailyMemoryUsageDBBean;
import de.cyranix.db.materials.DailyMessageFlowDBBean;
import de.cyranix.db.materials.DailyNetworkUsageDBBean;
import de.cyranix.db.materials.DailyProcessTimeUsageDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.utils.NumberFormater;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.modules.detail.MailDetailBean;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Abstract: subclasses decide which servers appear and what the header line says, while
 * ServerReportGenerator receives the locale and, in the second constructor, the user id and user
 * service.
 */
public abstract class PerformanceReportGenerator extends ServerReportGenerator {
	
	/**
	 * Resolved with Class.getResource, so the name is relative to this class's package on the
	 * classpath; when the resource is not found the header's logo cell stays empty.
	 */
	private static final String logoFileName = "logo.gif";
	private final Logger logger = Logger.getLogger(PerformanceReportGenerator.class);
	
	/**
	 * Set in init. smallFont carries row text and page numbers, headerFont the column headings,
	 * and titleFont the header block.
	 */
	private Font smallFont;
	private Font titleFont;
	private Font headerFont;
	
	/**
	 * cellBackground fills ordinary row cells and cellBackgroundBright the year column. Green,
	 * yellow and red mark a monthly average below, equal to or above the yearly one.
	 */
	private Color cellBorder;
	private Color cellBackground;
	private Color cellBackgroundBright;
	private Color cellBackgroundGreen;
	private Color cellBackgroundYellow;
	private Color cellBackgroundRed;
	/**
	 * Key passed to LanguageService for every localized string and for the locale of the month
	 * names.
	 */
	private int languageType;
	
	/**
	 * Set once in init from the constructor arguments. month is 1 to 12 in a monthly report and 0
	 * in a yearly one, where no display code reads it.
	 */
	private boolean isMonthReport;
	private int month;
	private int year;
	
	/**
	 * Keyed by host id. Each of the four statistics collectors takes the entry out, fills its own
	 * fields and puts it back, so once formatDocument has finished collecting, every reported host
	 * has one entry holding all four kinds of data.
	 */
	private HashMap<Long, PerformanceInfo> performanceInfos;
	
	/**
	 * Filled by formatDocument in the order the subclass returns the servers and read by the table
	 * builders, which therefore have to run after it.
	 */
	private HostDBBean[] besServerHosts;
	private HostDBBean[] sqlHosts;
	private HostDBBean[] otherHosts;
	private MailDetailBean[] mailDetailBeans;
	
	/**
	 * Year as text for the year column heading.
	 */
	private String yearString;
	private HostService hostService;
	
	/**
	 * @param timeString either year or month-year e.g. 5-2006
	 */
	public PerformanceReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService) throws DocumentException, IOException {
		// The language type is derived from the same locale, so all localized text and month names
		// follow the report's locale.
		super(locale);
		init(LanguageService.getInstance().getLanguageType(locale), timeString, isMonthReport, hostService);
	}
	
	/**
	 * Same as the other constructor, except that the superclass also receives the user id and user
	 * service.
	 */
	public PerformanceReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService, long userId, UserService userService) throws DocumentException, IOException {
		super(locale, userId, userService);
		init(LanguageService.getInstance().getLanguageType(locale), timeString, isMonthReport, hostService);
	}
	
	/**
	 * Must run before anything reads the fonts, colours or period. A monthly report splits
	 * timeString on '-', so "5-2006" gives month 5 and year 2006. A yearly report parses the whole
	 * string, so "2006" gives year 2006 and month 0. A string that does not fit makes the
	 * constructor throw NumberFormatException or ArrayIndexOutOfBoundsException.
	 */
	private void init(int languageType, String timeString, boolean isMonthReport, HostService hostService) throws DocumentException, IOException {
		this.hostService = hostService;
		this.languageType = languageType;
		
		// create the base font
		BaseFont baseFont = BaseFont.createFont("Helvetica", "Cp1252", false);
		
		// create the fonts
		if (isMonthReport) {
			// Monthly tables have five columns and use 10pt text with 12pt headings. Yearly tables
			// have fifteen columns and use 6pt text with 10pt headings.
			smallFont = new Font(baseFont, 10, Font.UNDEFINED, Color.BLACK);
			headerFont = new Font(baseFont, 12, Font.BOLD, Color.BLACK);
		} else {
			smallFont = new Font(baseFont, 6, Font.UNDEFINED, Color.BLACK);
			headerFont = new Font(baseFont, 10, Font.BOLD, Color.BLACK);
		}
		// The title font is built from the Helvetica constant rather than baseFont and is the same
		// for both report types.
		titleFont = new Font(Font.HELVETICA, 14, Font.BOLD, Color.BLACK);
		
		// initialize colors
		cellBorder = new Color(168, 179, 186);
		cellBackground = new Color(200, 212, 219);
		cellBackgroundBright = new Color(220, 232, 239);
		cellBackgroundGreen = new Color(215, 255, 215);
		cellBackgroundYellow = new Color(251, 255, 215);
		cellBackgroundRed = new Color(255, 183, 125);
		
		// initialize instance variables
		this.isMonthReport = isMonthReport;
		if (isMonthReport) {
			// time string contains the month and year
			String[] monthlyElements = timeString.split("-");
			month = Integer.parseInt(monthlyElements[0]);
			year = Integer.parseInt(monthlyElements[1]);
		} else {
			// time string only contains the year
			month = 0;
			year = Integer.parseInt(timeString);
		}
		// Starts empty for each generator; formatDocument fills it through the collectors.
		performanceInfos = new HashMap<Long, PerformanceInfo>();
		yearString = new Integer(year).toString();
	}
	
	/**
	 * Runs the four collectors for one host. Each one reads and replaces the same map entry and
	 * writes only its own fields, so their order does not change the result, but all four must run
	 * before the host's rows are drawn.
	 */
	private void getNetworkManagementInfoForHost(Long hostId) {
		getBytesPerSecondInfoForHost(hostId);
		getMemoryUsageInfoForHost(hostId);
		getProcessTimeForHost(hostId);
		getMessageFlowForHost(hostId);
	}
	
	/**
	 * Collects message-flow statistics for the report year from daily beans: twelve monthly
	 * minimum, maximum and average values, plus one set for the whole year. All twelve months are
	 * fetched even in a monthly report; the rows later pick the one they need. A
	 * HostServiceException is logged and skips only the month or yearly block where it occurred,
	 * so those fields keep whatever the PerformanceInfo already held.
	 */
	private void getMessageFlowForHost(Long hostId) {
		PerformanceInfo performanceInfo = null;
		// An entry left by an earlier collector is taken out and extended rather than replaced, so
		// the other collectors' data for this host survives.
		if (performanceInfos.containsKey(hostId)) {
			performanceInfo = performanceInfos.remove(hostId);
		} else {
			performanceInfo = new PerformanceInfo(hostId);
		}
		
		// get the monthly stats
		for (int m = 1; m <= 12; m++) {
			try {
				DailyMessageFlowDBBean[] messageFlow = hostService.getDailyMessageFlowDBBeanForMonth(hostId, m, year);

				// 99999 stands for "no minimum seen": if no bean has a smaller minimum, an empty
				// array included, the month's minimum is stored as 0. Only beans with a positive
				// average count, so daily averages 0, 10 and 20 give (10 + 20) / 2 = 15.
				long min = 99999;
				long max = 0;
				long avg = 0;
				long count = 0;

				for (int i = 0; i < messageFlow.length; i++) {
					DailyMessageFlowDBBean bean = messageFlow[i];
					if (bean.getMinMessageFlow() < min) {
						min = bean.getMinMessageFlow();
					}

					if (bean.getMaxMessageFlow() > max) {
						max = bean.getMaxMessageFlow();
					}

					if (bean.getAvgMessageFlow() > 0) {
						avg = avg + bean.getAvgMessageFlow();
						count++;
					}
				}
				if (min == 99999) min = 0;
				// count stays 0 when no bean had a positive average, which leaves avg at 0 and
				// avoids a division by zero.
				if (count > 0) avg = avg / count;

				// drop trailing values
				avg *= 100;
				avg = Math.round(avg);
				avg /= 100;
				
				performanceInfo.setMessageFlowAvgMonth(m, avg);
				performanceInfo.setMessageFlowMaxMonth(m, max);
				performanceInfo.setMessageFlowMinMonth(m, min);
			} catch (HostServiceException e) {
				logger.warn("Error while getting monthvalues for Network Management Report (MessageFlow)");
				logger.debug("", e);
			}
		}
		
		// get the yearly stats
		try {
			// The yearly block applies the monthly rules to every daily bean of the year. The
			// yearly average is therefore the mean of the positive daily averages, not of the
			// twelve monthly ones: 10 days at 10 and 20 days at 40 give (100 + 800) / 30 = 30, not
			// (10 + 40) / 2 = 25.
			DailyMessageFlowDBBean[] messageFlow = hostService.getDailyMessageFlowDBBeanForYear(hostId, year);
			
			long min = 99999;
			long max = 0;
			long avy = 0;
			long count = 0;
			
			for (int i = 0; i < messageFlow.length; i++) {
				DailyMessageFlowDBBean bean = messageFlow[i];
				if (bean.getMinMessageFlow() < min) {
					min = bean.getMinMessageFlow();
				}

				if (bean.getMaxMessageFlow() > max) {
					max = bean.getMaxMessageFlow();
				}

				if (bean.getAvgMessageFlow() > 0) {
					avy = avy + bean.getAvgMessageFlow();
					count++;
				}
			}
			
			if (min == 99999) min = 0;
			if (count > 0) avy = avy / count;

			// drop trailing values
			avy *= 100;
			avy = Math.round(avy);
			avy /= 100;
						
			performanceInfo.setMessageFlowAvgYear(avy);
			performanceInfo.setMessageFlowMaxYear(max);
			performanceInfo.setMessageFlowMinYear(min);
		} catch (HostServiceException e) {
			logger.warn("Error while getting yearvalues for Network Management Report (MessageFlow)");
			logger.debug("", e);
		}
		
		// The entry is stored again even when every fetch failed. Without this put, the removal
		// above would leave the host with no entry, and its rows would be skipped with a warning.
		performanceInfos.put(performanceInfo.getHostId(), performanceInfo);
	}

	/**
	 * Same shape as the message-flow collector, but the averages are floats, so the rounding step
	 * keeps two decimals instead of a whole number.
	 */
	private void getProcessTimeForHost(Long hostId) {
		PerformanceInfo performanceInfo = null;
		if (performanceInfos.containsKey(hostId)) {
			performanceInfo = performanceInfos.remove(hostId);
		} else {
			performanceInfo = new PerformanceInfo(hostId);
		}
				
		// get the monthly stats
		for (int m = 1; m <= 12; m++) {
			try {
				DailyProcessTimeUsageDBBean[] processTimes = hostService.getDailyProcessTimeUsageDBBeanForMonth(hostId, m, year);

				long min = 99999;
				long max = 0;
				float avg = 0;
				long count = 0;
				
				for (int i = 0; i < processTimes.length; i++) {
					DailyProcessTimeUsageDBBean bean = processTimes[i];
					if (bean.getMinProcessTime() < min) {
						min = bean.getMinProcessTime();
					}

					if (bean.getMaxProcessTime() > max) {
						max = bean.getMaxProcessTime();
					}

					if (bean.getAvgProcessTime() > 0) {
						avg = avg + bean.getAvgProcessTime();
						count++;
					}
				}
				
				if (min == 99999) min = 0;
				if (count > 0) avg = avg / count;
				
				// drop trailing values
				avg *= 100;
				// Keeps two decimals: 12.3456 becomes 1234.56, rounds to 1235 and divides back to
				// 12.35.
				avg = Math.round(avg);
				avg /= 100;
				
				performanceInfo.setProcessTimeAvgMonth(m, avg);
				performanceInfo.setProcessTimeMaxMonth(m, max);
				performanceInfo.setProcessTimeMinMonth(m, min);
			} catch (HostServiceException e) {
				logger.warn("Error while getting monthvalues for Network Management Report (ProcessTimes)");
				logger.debug("", e);
			}
		}
		
		// get the yearly stats
		try {
			// Yearly values come straight from the year's daily beans, under the same sentinel and
			// positive-average rules as the months.
			DailyProcessTimeUsageDBBean[] processTimes = hostService.getDailyProcessTimeUsageDBBeanForYear(hostId, year);
			
			long min = 99999;
			long max = 0;
			float avy = 0;
			long count = 0;
			
			for (int i = 0; i < processTimes.length; i++) {
				DailyProcessTimeUsageDBBean bean = processTimes[i];
				if (bean.getMinProcessTime() < min) {
					min = bean.getMinProcessTime();
				}

				if (bean.getMaxProcessTime() > max) {
					max = bean.getMaxProcessTime();
				}

				if (bean.getAvgProcessTime() > 0) {
					avy = avy + bean.getAvgProcessTime();
					count++;
				}
			}
			
			if (min == 99999) min = 0;
			if (count > 0) avy = avy / count;

			// drop trailing values
			avy *= 100;
			avy = Math.round(avy);
			avy /= 100;
			
			performanceInfo.setProcessTimeAvgYear(avy);
			performanceInfo.setProcessTimeMaxYear(max);
			performanceInfo.setProcessTimeMinYear(min);
		} catch (HostServiceException e) {
			logger.warn("Error while getting yearvalues for Network Management Report (ProcessTimes)");
			logger.debug("", e);
		}
		
		performanceInfos.put(performanceInfo.getHostId(), performanceInfo);
	}
	
	/**
	 * Collects two series at once from the same daily memory beans: committed bytes and pages per
	 * second, each with its own minimum, maximum, average and count. Committed-bytes minima use
	 * Long.MAX_VALUE as the "nothing seen" marker and pages per second use 99999; either becomes 0
	 * when no bean lowered it.
	 */
	private void getMemoryUsageInfoForHost(Long hostId) {
		PerformanceInfo performanceInfo = null;
		if (performanceInfos.containsKey(hostId)) {
			performanceInfo = performanceInfos.remove(hostId);
		} else {
			performanceInfo = new PerformanceInfo(hostId);
		}
		
		// get the monthly stats
		for (int m = 1; m <= 12; m++) {
			try {
				DailyMemoryUsageDBBean[] memoryUsages = hostService.getDailyMemoryUsageDBBeanForMonth(hostId, m, year);

				// receive values
				long minCommited = Long.MAX_VALUE;
				long maxCommited = 0;
				float avgCommited = 0;
				long countCommited = 0;

				long minPages = 99999;
				long maxPages = 0;
				float avgPages = 0;
				long countPages = 0;
				
				for (int i = 0; i < memoryUsages.length; i++) {
					DailyMemoryUsageDBBean bean = memoryUsages[i];
					if (bean.getMinCommitedBytes() < minCommited) {
						minCommited = bean.getMinCommitedBytes();
					}

					if (bean.getMaxCommitedBytes() > maxCommited) {
						maxCommited = bean.getMaxCommitedBytes();
					}

					// The two averages are counted separately, so a day with committed bytes but
					// zero pages per second raises only countCommited.
					if (bean.getAvgCommitedBytes() > 0) {
						avgCommited = avgCommited + bean.getAvgCommitedBytes();
						countCommited++;
					}
					
					if (bean.getMinPagesPerSecond() < minPages) {
						minPages = bean.getMinPagesPerSecond();
					}

					if (bean.getMaxPagesPerSecond() > maxPages) {
						maxPages = bean.getMaxPagesPerSecond();
					}

					if (bean.getAvgPagesPerSecond() > 0) {
						avgPages = avgPages + bean.getAvgPagesPerSecond();
						countPages++;
					}
				}
				
				if (minCommited == Long.MAX_VALUE) minCommited = 0;
				if (countCommited > 0) avgCommited = avgCommited / countCommited;
							
				// drop trailing values
				avgCommited *= 100;
				avgCommited = Math.round(avgCommited);
				avgCommited /= 100;

				if (minPages == 99999) minPages = 0;
				if (countPages > 0) avgPages = avgPages / countPages;

				// drop trailing values
				avgPages *= 100;
				avgPages = Math.round(avgPages);
				avgPages /= 100;
				
				// put the values in the peri4ormance info
				performanceInfo.setCommitedBytesAvgMonth(m, avgCommited);
				performanceInfo.setCommitedBytesMaxMonth(m, maxCommited);
				performanceInfo.setCommitedBytesMinMonth(m, minCommited);
				
				performanceInfo.setPagesPerSecondAvgMonth(m, avgPages);
				performanceInfo.setPagesPerSecondMaxMonth(m, maxPages);
				performanceInfo.setPagesPerSecondMinMonth(m, minPages);
			} catch (HostServiceException e) {
				logger.warn("Error while getting monthvalues for Performance Report (MemoryUsage)");
				logger.debug("", e);
			}
		}
		
		// get the yearly stats
		try {
			// One fetch for the year feeds both yearly series; if it throws, neither set of yearly
			// values is written.
			DailyMemoryUsageDBBean[] memoryUsages = hostService.getDailyMemoryUsageDBBeanForYear(hostId, year);
			
			// receive values
			long minCommited = Long.MAX_VALUE;
			long maxCommited = 0;
			float avgCommited = 0;
			long countCommited = 0;

			long minPages = 99999;
			long maxPages = 0;
			float avgPages = 0;
			long countPages = 0;
			
			for (int i = 0; i < memoryUsages.length; i++) {
				DailyMemoryUsageDBBean bean = memoryUsages[i];
				if (bean.getMinCommitedBytes() < minCommited) {
					minCommited = bean.getMinCommitedBytes();
				}

				if (bean.getMaxCommitedBytes() > maxCommited) {
					maxCommited = bean.getMaxCommitedBytes();
				}

				if (bean.getAvgCommitedBytes() > 0) {
					avgCommited = avgCommited + bean.getAvgCommitedBytes();
					countCommited++;
				}
				
				if (bean.getMinPagesPerSecond() < minPages) {
					minPages = bean.getMinPagesPerSecond();
				}

				if (bean.getMaxPagesPerSecond() > maxPages) {
					maxPages = bean.getMaxPagesPerSecond();
				}

				if (bean.getAvgPagesPerSecond() > 0) {
					avgPages = avgPages + bean.getAvgPagesPerSecond();
					countPages++;
				}
			}
			
			if (minCommited == Long.MAX_VALUE) minCommited = 0;
			if (countCommited > 0) avgCommited = avgCommited / countCommited;
						
			// drop trailing values
			avgCommited *= 100;
			avgCommited = Math.round(avgCommited);
			avgCommited /= 100;
			
			if (minPages == 99999) minPages = 0;
			if (countPages > 0) avgPages = avgPages / countPages;

			// drop trailing values
			avgPages *= 100;
			avgPages = Math.round(avgPages);
			avgPages /= 100;
			
			// put the values in the peri4ormance info
			performanceInfo.setCommitedBytesAvgYear(avgCommited);
			performanceInfo.setCommitedBytesMaxYear(maxCommited);
			performanceInfo.setCommitedBytesMinYear(minCommited);
			
			performanceInfo.setPagesPerSecondAvgYear(avgPages);
			performanceInfo.setPagesPerSecondMaxYear(maxPages);
			performanceInfo.setPagesPerSecondMinYear(minPages);
		} catch (HostServiceException e) {
			logger.warn("Error while getting yearvalues for Performance Report (NetworkUsage)");
			logger.debug("", e);
		}
		
		performanceInfos.put(performanceInfo.getHostId(), performanceInfo);
	}
	
	/**
	 * Network throughput per host, with Long.MAX_VALUE as the minimum marker, float averages over
	 * positive daily values and two-decimal rounding, once per month and once for the whole year.
	 */
	private void getBytesPerSecondInfoForHost(Long hostId) {
		PerformanceInfo performanceInfo = null;
		if (performanceInfos.containsKey(hostId)) {
			performanceInfo = performanceInfos.remove(hostId);
		} else {
			performanceInfo = new PerformanceInfo(hostId);
		}
		
		// get the monthly stats
		for (int m = 1; m <= 12; m++) {
			try {
				DailyNetworkUsageDBBean[] networkUsages = hostService.getDailyNetworkUsageDBBeanForMonth(hostId, m, year);

				// receive values
				long min = Long.MAX_VALUE;
				long max = 0;
				float avg = 0;
				long count = 0;

				for (int i = 0; i < networkUsages.length; i++) {
					DailyNetworkUsageDBBean bean = networkUsages[i];
					if (bean.getMinBytesPerSecond() < min) {
						min = bean.getMinBytesPerSecond();
					}

					if (bean.getMaxBytesPerSecond() > max) {
						max = bean.getMaxBytesPerSecond();
					}

					if (bean.getAvgBytesPerSecond() > 0) {
						avg = avg + bean.getAvgBytesPerSecond();
						count++;
					}
				}
				if (min == Long.MAX_VALUE) min = 0;
				if (count > 0) avg = avg / count;

				// drop trailing values
				avg *= 100;
				avg = Math.round(avg);
				avg /= 100;
				
				performanceInfo.setBytesPerSecondAvgMonth(m, avg);
				performanceInfo.setBytesPerSecondMaxMonth(m, max);
				performanceInfo.setBytesPerSecondMinMonth(m, min);
			} catch (HostServiceException e) {
				logger.warn("Error while getting monthvalues for Network Management Report (NetworkUsage)");
				logger.debug("", e);
			}
		}
		
		// get the yearly stats
		try {
			DailyNetworkUsageDBBean[] networkUsages = hostService.getDailyNetworkUsageDBBeanForYear(hostId, year);
			
			// receive values
			long min = Long.MAX_VALUE;
			long max = 0;
			float avy = 0;
			long count = 0;
			
			for (int i = 0; i < networkUsages.length; i++) {
				DailyNetworkUsageDBBean bean = networkUsages[i];
				if (bean.getMinBytesPerSecond() < min) {
					min = bean.getMinBytesPerSecond();
				}

				if (bean.getMaxBytesPerSecond() > max) {
					max = bean.getMaxBytesPerSecond();
				}

				if (bean.getAvgBytesPerSecond() > 0) {
					avy = avy + bean.getAvgBytesPerSecond();
					count++;
				}
			}
			
			if (min == Long.MAX_VALUE) min = 0;
			if (count > 0) avy = avy / count;

			// drop trailing values
			avy *= 100;
			avy = Math.round(avy);
			avy /= 100;
						
			performanceInfo.setBytesPerSecondAvgYear(avy);
			performanceInfo.setBytesPerSecondMaxYear(max);
			performanceInfo.setBytesPerSecondMinYear(min);
		} catch (HostServiceException e) {
			logger.warn("Error while getting yearvalues for Network Management Report (NetworkUsage)");
			logger.debug("", e);
		}
		
		// Stored under the host id so addBytesPerSecondRow and the other row builders can find it.
		performanceInfos.put(performanceInfo.getHostId(), performanceInfo);
	}

	/**
	 * Supply the servers for each table group. All four are called before anything is added to the
	 * document, so an exception from any of them leaves formatDocument with the document
	 * untouched.
	 */
	protected abstract BESServerDBBean[] getBESServers() throws Exception;
	protected abstract BESSqlServerDBBean[] getSQLServers() throws Exception;
	protected abstract MailServer[] getMailServers() throws Exception;
	protected abstract List<OtherServer> getOtherServers() throws Exception;
	
	/**
	 * Works in two phases in a fixed order. First every server list is resolved to HostDBBeans and
	 * its statistics are collected into performanceInfos; then the header and tables are built and
	 * added to doc, because the table builders only read what the first phase stored. BES and SQL
	 * servers pass through the inherited filter methods, while mail and other servers are used as
	 * returned. A DocumentException while adding is logged and the partly filled document is
	 * returned; every other exception propagates.
	 */
	public Document formatDocument(Document doc) throws Exception {
		
		// initialize BESServerHost objects
		List<BESServerDBBean> besServersAllowed = filterAllowedBESServers(getBESServers());
		this.besServerHosts = new HostDBBean[besServersAllowed.size()];
		// i starts at -1 and is pre-incremented, so the first host lands at index 0 and the array,
		// sized to the list, is filled exactly.
		int i = -1;
		for (BESServerDBBean besServer : besServersAllowed) {
			besServerHosts[++i] = hostService.getHost(besServer.getHostId());
			
			// get the data for the performance table
			getNetworkManagementInfoForHost(besServer.getHostId());
		}
		
		// initialize SQL host objects
		List<BESSqlServerDBBean> sqlServersAllowed = filterAllowedSQLServers(getSQLServers());
		this.sqlHosts = new HostDBBean[sqlServersAllowed.size()];
		i = -1;
		for (BESSqlServerDBBean sqlServer : sqlServersAllowed) {
			sqlHosts[++i] = hostService.getHost(sqlServer.getHostId());
			
			// get the data for the performance table
			getNetworkManagementInfoForHost(sqlServer.getHostId());
		}
		
		// initialize mailserver objects
		List<MailServer> mailServersAllowed = Arrays.asList(getMailServers());
		// Mail servers are kept as MailDetailBeans instead of bare hosts, so getMailTable can
		// later sort them by kind through their server bean.
		this.mailDetailBeans = new MailDetailBean[mailServersAllowed.size()];
		i = -1;
		for (MailServer mailServer : mailServersAllowed) {
			HostDBBean hostbean = hostService.getHost(mailServer.getHostId());
			
			MailDetailBean mailDetail = new MailDetailBean(); 
			mailDetail.setHostDBBean(hostbean);
			mailDetail.setMailServerDBBean(mailServer);

			// The visitor turns the server's concrete class into a localized type label; a server
			// that dispatches to the base MailServer overload gets the label "unknown".
			mailDetail.setMailServerType(mailServer.accept(new MailServerVisitor<String>() {
				public String visit(MailServer mailServer) {
					return "unknown";
				}

				public String visit(ExchangeServer mailServer) {
					return LanguageService.getString(languageType, "detail.ex");
				}

				public String visit(DominoMailServer mailServer) {
					return LanguageService.getString(languageType, "detail.domino");
				}

				public String visit(GroupWiseServer mailServer) {
					return LanguageService.getString(languageType, "detail.groupwise");
				}
			}));
			
			// Statistics for mail servers are keyed by the fetched host bean's id, the same id the
			// rows look up later.
			mailDetailBeans[++i] = mailDetail;
			
			// get the data for the performance table
			getNetworkManagementInfoForHost(hostbean.getId());
		}
		
		// initialize other host objects
		List<OtherServer> otherServersAllowed = getOtherServers();
		// getOtherServers returns a list directly, and each host is fetched again by its id
		// through hostService before its statistics are collected.
		this.otherHosts = new HostDBBean[otherServersAllowed.size()];
		i = -1;
		for (OtherServer otherServer : otherServersAllowed) {
			otherHosts[++i] = hostService.getHost(otherServer.getHost().getId());
			
			// get the data for the performance table
			getNetworkManagementInfoForHost(otherServer.getHost().getId());
		}
		
		Document document = doc;
		try {
			// add header information
			document.add(getHeaderTable());
			
			// add table for bes servers
			PdfPTable infoTable = getBESTable();
			// Each data table is stretched to the full page width; only the header table uses 90
			// percent.
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
			
			// add table for sql hosts
			infoTable = getSQLTable();
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
			
			// add table for mail servers
			for (int type = 1; type <= 3; type++) {
				// Types 1, 2 and 3 select Exchange, Domino and GroupWise servers in getMailTable.
				// size() counts rows, and a table holding only its heading has size 1, so a mail
				// kind with no matching servers is left out of the document.
				infoTable = getMailTable(type);
				if (infoTable.size() > 1) {
					infoTable.setWidthPercentage(100);
					document.add(infoTable);
				}
			}
			
			// add table for other hosts
			infoTable = getOtherTable();
			// Unlike the mail tables, the other-hosts table is added even when getOtherTable
			// returned it with no rows.
			infoTable.setWidthPercentage(100);
			document.add(infoTable);
		} catch (DocumentException e) {
			logger.error("<SLAReportGenerator> error creating PDF");
		}
		
		return document;
	}
	
	/**
	 * Subclass text placed on its own line below the report title in the header block.
	 */
	protected abstract String getHeader();
	
	/**
	 * Builds a borderless two-column table with a 70-point logo cell and a text cell holding the
	 * title, the subclass header, the period and the creation date, one per line. With widths 0.4
	 * and 1.6, the logo column takes a fifth of the table's 90 percent width.
	 */
	private PdfPTable getHeaderTable() {
		StringBuffer header = new StringBuffer();
		header.append("\n");
		header.append(LanguageService.getString(languageType, "reporting.nm.title"));
		header.append("\n");
		header.append(getHeader());
		header.append("\n");
		if (isMonthReport) {
			// The period is written as year-month without padding, so May 2006 reads 2006-5.
			header.append(LanguageService.getString(languageType, "reporting.formonth", new Object[]{Integer.toString(year)+"-"+Integer.toString(month)}));
		} else {
			header.append(LanguageService.getString(languageType, "reporting.foryear", new Object[]{Integer.toString(year)}));
		}
		header.append("\n");
		header.append(LanguageService.getString(languageType, "reporting.header.createdon"));
		header.append(": ");
		// The creation date is the current date at the moment the header is built.
		header.append(TimesHelper.getDayString(new GregorianCalendar()));
		
		PdfPCell emptyCell = new PdfPCell();
		emptyCell.setBorder(Rectangle.NO_BORDER);
		
		float[] widths = {0.4F, 1.6F};
		PdfPCell logoCell = new PdfPCell();
		logoCell.setBorder(Rectangle.NO_BORDER);
		// Fixed at 70 points to match the 70 by 70 logo scaling below, so the row keeps its height
		// even without a logo.
		logoCell.setFixedHeight(70);
		try {
			URL url = this.getClass().getResource(logoFileName);
			if (url != null) {
				Image img = Image.getInstance(url);
				img.scaleAbsolute(70,70);
				logoCell.setImage(img);
			}
		} catch (IOException e) {
			logger.error("UserReportGenerator: could not load logo");
		} catch (BadElementException e) {
			logger.error("UserReportGenerator: could not load logo");
		}
		
		PdfPTable headerTable = new PdfPTable(widths);
		headerTable.setWidthPercentage(90);
		
		PdfPCell titleTableHeader = new PdfPCell(new Paragraph(header.toString(), titleFont));
		// Left padding puts space between the text and the logo column.
		titleTableHeader.setPaddingLeft(50);
		titleTableHeader.setBorder(Rectangle.NO_BORDER);
		
		headerTable.addCell(logoCell);
		headerTable.addCell(titleTableHeader);
		
		return headerTable;
	}
	
	/**
	 * Appends one row for a host's processor times: an empty name cell, a three-line description,
	 * min/max/avg values for the reported month or for each of the twelve months, the yearly
	 * values and, in a monthly report, a trend cell. That is 5 cells in a monthly report and 15 in
	 * a yearly one, matching the table's column count. If the host has no PerformanceInfo, nothing
	 * is added and a warning is logged, so no partial row is left behind.
	 */
	private void addProcessTimesRow(PdfPTable table, HostDBBean host) {
		PdfPCell cell = null;
		float avm = 0.0f;
		float avy = 0.0f;

		PerformanceInfo performanceInfo = performanceInfos.get(host.getId());
		if (performanceInfo != null) {
			avy = performanceInfo.getProcessTimeAvgYear();

			// write descriptions
			cell = new PdfPCell();
			// Rectangle.LEFT closes the table's left edge, because only the bandwidth row carries
			// the host name.
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);

			// Each description line lines up with a value line in the cells that follow: minimum,
			// maximum, average.
			String desc = LanguageService.getString(languageType, "reporting.nm.desc.min.processtime");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.max.processtime");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.avg.processtime");
			cell = new PdfPCell(new Paragraph(desc, smallFont));
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);

			// write monthly values
			StringBuffer pingString = null;
			// A monthly report shows one value cell for the chosen month. A yearly report shows
			// one per month in calendar order, matching the month headings from addHeaderRow.
			if (isMonthReport) {
				pingString = new StringBuffer(performanceInfo.getProcessTimeMinMonth(month) + "");
				pingString.append("\n");
				pingString.append(performanceInfo.getProcessTimeMaxMonth(month));
				pingString.append("\n");
				pingString.append(performanceInfo.getProcessTimeAvgMonth(month));
				
				cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
				formatRowCell(cell, Rectangle.NO_BORDER);
				table.addCell(cell);
			} else {
				for (int m = 1; m <= 12; m++) {
					avm = performanceInfo.getProcessTimeAvgMonth(m);
					
					pingString = new StringBuffer(performanceInfo.getProcessTimeMinMonth(m) + "");
					pingString.append("\n");
					pingString.append(performanceInfo.getProcessTimeMaxMonth(m));
					pingString.append("\n");
					pingString.append(avm);
					
					cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
					formatRowCell(cell, Rectangle.NO_BORDER);
					table.addCell(cell);
				}
			}

			// write yearly values
			pingString = new StringBuffer(performanceInfo.getProcessTimeMinYear() + "");
			pingString.append("\n");
			pingString.append(performanceInfo.getProcessTimeMaxYear());
			pingString.append("\n");
			pingString.append(performanceInfo.getProcessTimeAvgYear());
			
			cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
			// In yearly reports the year column is the last one, so it gets the right border. In
			// monthly reports the trend cell after it carries that border instead.
			if(isMonthReport){
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			} else {
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			// write trend
			if(isMonthReport){
				// The trend is the percentage change of this month's average against the yearly
				// average. avm 120 against avy 100 gives 12000 / 100 - 100 = 20, shown as +20.0%
				// on red; avm 80 gives -20.0% on green; equal values show = on yellow.
				avm = performanceInfo.getProcessTimeAvgMonth(month);
				if (avm > avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					// The two leading newlines push the text to the third line, level with the
					// averages in the value cells.
					cell = new PdfPCell(new Paragraph("\n\n+" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				} else if (avm < avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					cell = new PdfPCell(new Paragraph("\n\n" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				} else {
					cell = new PdfPCell(new Paragraph("\n\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		} else {
			logger.warn("no processor times info for host " + host.getId() + " found");
		}
	}
	
	/**
	 * Same row layout as addProcessTimesRow for message flow. The stored values are displayed
	 * divided by 1000 and rounded up, so both 1001 and 1999 appear as 2.
	 */
	private void addMessageFlowRow(PdfPTable table, HostDBBean host) {
		PdfPCell cell = null;
		long avm = 0;
		long avy = 0;

		PerformanceInfo performanceInfo = performanceInfos.get(host.getId());
		if (performanceInfo != null) {
			avy = performanceInfo.getMessageFlowAvgYear();

			// write descriptions
			cell = new PdfPCell();
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);

			String desc = LanguageService.getString(languageType, "reporting.nm.desc.min.messageflow");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.max.messageflow");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.avg.messageflow");
			cell = new PdfPCell(new Paragraph(desc, smallFont));
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);

			// write monthly values
			StringBuffer pingString = null;
			if (isMonthReport) {
				// Dividing by 1000f keeps the fraction before ceil, so 1500 shows as 2.
				pingString = new StringBuffer(((long) Math.ceil(performanceInfo.getMessageFlowMinMonth(month) / 1000f)) + "");
				pingString.append("\n");
				pingString.append(Math.ceil(performanceInfo.getMessageFlowMaxMonth(month) / 1000f));
				pingString.append("\n");
				pingString.append(Math.ceil(performanceInfo.getMessageFlowAvgMonth(month) / 1000f));

				cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
				formatRowCell(cell, Rectangle.NO_BORDER);
				table.addCell(cell);
			} else {
				for (int m = 1; m <= 12; m++) {
					avm = (long) Math.ceil(performanceInfo.getMessageFlowAvgMonth(m) / 1000f);

					pingString = new StringBuffer(Math.ceil(performanceInfo.getMessageFlowMinMonth(m) / 1000f) + "");
					pingString.append("\n");
					pingString.append(Math.ceil(performanceInfo.getMessageFlowMaxMonth(m) / 1000f));
					pingString.append("\n");
					pingString.append(avm);

					cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
					formatRowCell(cell, Rectangle.NO_BORDER);
					table.addCell(cell);
				}
			}

			// write yearly values
			pingString = new StringBuffer(Math.ceil(performanceInfo.getMessageFlowMinYear() / 1000f) + "");
			pingString.append("\n");
			pingString.append(Math.ceil(performanceInfo.getMessageFlowMaxYear() / 1000f));
			pingString.append("\n");
			pingString.append(Math.ceil(performanceInfo.getMessageFlowAvgYear() / 1000f));

			cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
			if (isMonthReport) {
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			} else {
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			// write trend
			if (isMonthReport) {
				// The trend compares the undivided stored values, so both sides are on the same
				// scale; avy is the yearly average read at the start of the method.
				avm = performanceInfo.getMessageFlowAvgMonth(month);
				if (avm > avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm * 100f) / avy - 100;
					diff = Math.round(diff * 100) / 100f;

					cell = new PdfPCell(new Paragraph("\n\n+" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				} else if (avm < avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm * 100f) / avy - 100;
					diff = Math.round(diff * 100) / 100f;

					cell = new PdfPCell(new Paragraph("\n\n" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				} else {
					cell = new PdfPCell(new Paragraph("\n\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		} else {
			logger.warn("no message flow stats info for host " + host.getId() + " found");
		}
	}
	
	/**
	 * Row for committed memory. Every value goes through NumberFormater.formatByteToStringNonHtml
	 * for display; values cast to long there lose their fraction first.
	 */
	private void addCommitedBytesRow(PdfPTable table, HostDBBean host) {
		PdfPCell cell = null;
		float avm = 0.0f;
		float avy = 0.0f;

		PerformanceInfo performanceInfo = performanceInfos.get(host.getId());
		if (performanceInfo != null) {
			avy = performanceInfo.getCommitedBytesAvgYear();

			// write descriptions
			cell = new PdfPCell();
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);

			String desc = LanguageService.getString(languageType, "reporting.nm.desc.min.commitedbytes");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.max.commitedbytes");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.avg.commitedbytes");
			cell = new PdfPCell(new Paragraph(desc, smallFont));
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);

			// write monthly values
			StringBuffer pingString = null;
			if (isMonthReport) {
				pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesMinMonth(month)));
				pingString.append("\n");
				pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesMaxMonth(month)));
				pingString.append("\n");
				pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesAvgMonth(month)));
				
				cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
				formatRowCell(cell, Rectangle.NO_BORDER);
				table.addCell(cell);
			} else {
				for (int m = 1; m <= 12; m++) {
					avm = performanceInfo.getCommitedBytesAvgMonth(m);
					
					pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesMinMonth(m)));
					pingString.append("\n");
					pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesMaxMonth(m)));
					pingString.append("\n");
					pingString.append(NumberFormater.formatByteToStringNonHtml((long)avm));
					
					cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
					formatRowCell(cell, Rectangle.NO_BORDER);
					table.addCell(cell);
				}
			}

			// write yearly values
			pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml(performanceInfo.getCommitedBytesMinYear()));
			pingString.append("\n");
			pingString.append(NumberFormater.formatByteToStringNonHtml(performanceInfo.getCommitedBytesMaxYear()));
			pingString.append("\n");
			pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getCommitedBytesAvgYear()));
			
			cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
			if(isMonthReport){
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			} else {
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			// write trend
			if(isMonthReport){
				// Same percentage rule as the other rows, applied to the unformatted byte
				// averages, so display rounding does not affect the trend.
				avm = performanceInfo.getCommitedBytesAvgMonth(month);
				if (avm > avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					cell = new PdfPCell(new Paragraph("\n\n+" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				} else if (avm < avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					cell = new PdfPCell(new Paragraph("\n\n" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				} else {
					cell = new PdfPCell(new Paragraph("\n\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		} else {
			logger.warn("no Memory Usage info for host " + host.getId() + " found");
		}
	}

	/**
	 * Opens each host's four-row block. Its first cell carries the host name and IP on two lines
	 * with the left border, while the other three rows put an empty cell there. That is why every
	 * table builder calls it before the memory, processor-time and message-flow rows.
	 */
	private void addBytesPerSecondRow(PdfPTable table, HostDBBean host) {
		PdfPCell cell = null;
		float avm = 0.0f;
		float avy = 0.0f;

		PerformanceInfo performanceInfo = performanceInfos.get(host.getId());
		if (performanceInfo != null) {
			avy = performanceInfo.getBytesPerSecondAvgYear();

			// write server name
			cell = new PdfPCell(new Paragraph(host.getHost() + "\n" + host.getIp(), smallFont));
			formatRowCell(cell, Rectangle.LEFT);
			table.addCell(cell);

			// write descriptions
			String desc = LanguageService.getString(languageType, "reporting.nm.desc.minbps");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.maxbps");
			desc = desc + "\n" + LanguageService.getString(languageType, "reporting.nm.desc.avgbps");
			cell = new PdfPCell(new Paragraph(desc, smallFont));
			formatRowCell(cell, Rectangle.NO_BORDER);
			table.addCell(cell);

			// write monthly values
			StringBuffer pingString = null;
			if (isMonthReport) {
				pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMinMonth(month)));
				pingString.append("\n");
				pingString.append(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMaxMonth(month)));
				pingString.append("\n");
				// Only the average is cast to long before formatting; the minimum and maximum are
				// passed as returned.
				pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getBytesPerSecondAvgMonth(month)));
				
				cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
				formatRowCell(cell, Rectangle.NO_BORDER);
				table.addCell(cell);
			} else {
				for (int m = 1; m <= 12; m++) {
					avm = performanceInfo.getBytesPerSecondAvgMonth(m);
					
					pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMinMonth(m)));
					pingString.append("\n");
					pingString.append(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMaxMonth(m)));
					pingString.append("\n");
					pingString.append(NumberFormater.formatByteToStringNonHtml((long)avm));
					
					cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
					formatRowCell(cell, Rectangle.NO_BORDER);
					table.addCell(cell);
				}
			}

			// write yearly values
			pingString = new StringBuffer(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMinYear()));
			pingString.append("\n");
			pingString.append(NumberFormater.formatByteToStringNonHtml(performanceInfo.getBytesPerSecondMaxYear()));
			pingString.append("\n");
			pingString.append(NumberFormater.formatByteToStringNonHtml((long)performanceInfo.getBytesPerSecondAvgYear()));
			cell = new PdfPCell(new Paragraph(pingString.toString(), smallFont));
			if(isMonthReport){
				formatRowCellBright(cell, Rectangle.NO_BORDER);
			} else {
				formatRowCellBright(cell, Rectangle.RIGHT);
			}
			table.addCell(cell);
			
			// write trend
			if(isMonthReport){
				avm = performanceInfo.getBytesPerSecondAvgMonth(month);
				if (avm > avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					cell = new PdfPCell(new Paragraph("\n\n+" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundRed);
				} else if (avm < avy) {
					// calculate the difference and get the percentage difference
					float diff = (avm*100)/avy - 100;
					diff = Math.round(diff*100)/100f;
					
					cell = new PdfPCell(new Paragraph("\n\n" + diff + "%", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundGreen);
				} else {
					cell = new PdfPCell(new Paragraph("\n\n=", smallFont));
					formatRowCell(cell, Rectangle.RIGHT);
					cell.setBackgroundColor(cellBackgroundYellow);
				}
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
		} else {
			logger.warn("no Network Management info for host " + host.getId() + " found");
		}
	}

	/**
	 * Builds the heading row with exactly one cell per column. The section title spans the name
	 * and description columns, followed by one month name (full in a monthly report, abbreviated
	 * for each month in a yearly one), the year and, in a monthly report, the trend heading.
	 * setHeaderRows(1) marks this first row as the header, so iText repeats it when the table
	 * breaks across pages.
	 */
	private void addHeaderRow(PdfPTable table, String what) {
		// section header
		PdfPCell cell = new PdfPCell(new Paragraph("\n" + what, headerFont));
		cell.setColspan(2);
		cell.setBorderWidth(0);
		table.addCell(cell);

		// month header
		if (isMonthReport) {
			// if only a monthly report is generated only add the right month
			DateFormat monthFormat = new SimpleDateFormat("MMMM", LanguageService.getInstance().getLocale(languageType));
			// Month names come from the locale tied to languageType, so they follow the report
			// language rather than the JVM default.
			cell = new PdfPCell(new Paragraph("\n" + TimesHelper.getMonthName(monthFormat, month), headerFont));
			cell.setBorderWidth(0);
			table.addCell(cell);
		} else {
			// if a whole year is reported add all months
			DateFormat monthFormat = new SimpleDateFormat("MMM", LanguageService.getInstance().getResourceBundle(languageType).getLocale());

			// add all months
			for (int m = 1; m <= 12; m++) {
				cell = new PdfPCell(new Paragraph("\n" + TimesHelper.getMonthName(monthFormat, m), headerFont));
				cell.setBorderWidth(0);
				table.addCell(cell);
			}
		}

		// year header
		cell = new PdfPCell(new Paragraph("\n" + yearString, headerFont));
		cell.setBorderWidth(0);
		table.addCell(cell);
		if (isMonthReport) {
			cell = new PdfPCell(new Paragraph("\n" + LanguageService.getString(languageType, "reporting.sla.header.trend"), headerFont));
			cell.setBorderWidth(0);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
		}
		table.setHeaderRows(1);
	}

	/**
	 * The BES table always gets its heading, even when no BES host is reported, and formatDocument
	 * always adds it. Each host then adds four rows, in the order its name cell requires.
	 */
	private PdfPTable getBESTable() {
		// name and description columns, one column per reported month, the year column
		// and, for monthly reports, the trend column
		int tableWidth = 5;
		if(!isMonthReport){
			tableWidth = 15;
		}
		
		PdfPTable table = new PdfPTable(tableWidth);
		
		if (isMonthReport) {
			// Monthly reports use the full section label and yearly ones the short label; in a
			// yearly report the section cell spans two of fifteen columns.
			addHeaderRow(table, LanguageService.getString(languageType, "detail.bes"));
		} else {
			addHeaderRow(table, LanguageService.getString(languageType, "detail.besshort"));
		}

		// add results for all bes servers
		for (int i = 0; i < besServerHosts.length; i++) {
			HostDBBean host = besServerHosts[i];
			
			// bandwidth row
			addBytesPerSecondRow(table, host);
			
			// mem usage row
			addCommitedBytesRow(table, host);
			
			// process times row
			addProcessTimesRow(table, host);
			
			// message flow row
			addMessageFlowRow(table, host);
		}

		return table;
	}
	
	/**
	 * Same structure as getBESTable, built over sqlHosts with the SQL labels.
	 */
	private PdfPTable getSQLTable() {
		// name and description columns, one column per reported month, the year column
		// and, for monthly reports, the trend column
		int tableWidth = 5;
		if(!isMonthReport){
			tableWidth = 15;
		}
		
		PdfPTable table = new PdfPTable(tableWidth);
		
		if (isMonthReport) {
			addHeaderRow(table, LanguageService.getString(languageType, "detail.sqlhost"));
		} else {
			addHeaderRow(table, LanguageService.getString(languageType, "detail.sqlhostshort"));
		}

		// add results for all sql hosts
		for (int i = 0; i < sqlHosts.length; i++) {
			HostDBBean host = sqlHosts[i];
			
			// bandwidth row
			addBytesPerSecondRow(table, host);
			
			// mem usage row
			addCommitedBytesRow(table, host);
			
			// process times row
			addProcessTimesRow(table, host);
			
			// message flow row
			addMessageFlowRow(table, host);
		}

		return table;
	}
	
	/**
	 * Builds one table for a single mail-server kind from mailDetailBeans. The heading is added on
	 * the first pass of the loop, before the kind is checked, so whenever any mail server exists
	 * the table has a heading even if none matches; formatDocument drops such tables by their row
	 * count. A type outside 1 to 3 adds no heading and no rows, since every visitor branch then
	 * returns false.
	 */
	private PdfPTable getMailTable(final int type) {
		// name and description columns, one column per reported month, the year column
		// and, for monthly reports, the trend column
		int tableWidth = 5;
		if(!isMonthReport){
			tableWidth = 15;
		}
		
		PdfPTable table = new PdfPTable(tableWidth);
		boolean first = true;
		
		// add results for all mail servers of the given type
		for (int i = 0; i < mailDetailBeans.length; i++) {
			MailDetailBean mailServer = mailDetailBeans[i];
			if (first) {
				switch (type) {
					// change type for report title
					case 1:
						if (isMonthReport) {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.ex"));
						} else {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.exshort"));
						}
					break;
					case 2:
						if (isMonthReport) {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.domino"));
						} else {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.dominoshort"));
						}
					break;
					case 3:
						if (isMonthReport) {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.groupwise"));
						} else {
							addHeaderRow(table, LanguageService.getString(languageType, "detail.groupwiseshort"));
						}
					break;
				}
				first = false;
			}
			
			// Double dispatch picks the overload for the server's concrete class. A server that
			// reaches the base MailServer overload is never listed in any mail table.
			Boolean add = mailServer.getMailServerDBBean().accept(new MailServerVisitor<Boolean>() {
				public Boolean visit(MailServer mailServer) {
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

			// check if server is of the current type
			if(add){
				// bandwidth row
				addBytesPerSecondRow(table, mailServer.getHostDBBean());
				
				// mem usage row
				addCommitedBytesRow(table, mailServer.getHostDBBean());
				
				// process times row
				addProcessTimesRow(table, mailServer.getHostDBBean());
				
				// message flow row
				addMessageFlowRow(table, mailServer.getHostDBBean());
			}
		}
		
		return table;
	}
	
	/**
	 * Adds the heading and rows only when at least one other host exists; otherwise the table
	 * comes back with no rows at all.
	 */
	private PdfPTable getOtherTable() {
		// name and description columns, one column per reported month, the year column
		// and, for monthly reports, the trend column
		int tableWidth = 5;
		if(!isMonthReport){
			tableWidth = 15;
		}
		
		PdfPTable table = new PdfPTable(tableWidth);
		
		// add table for other hosts
		if (otherHosts != null && otherHosts.length > 0) {
			addHeaderRow(table, LanguageService.getString(languageType, "delete.host.other"));
			
			// add results for all other servers
			for (int i = 0; i < otherHosts.length; i++) {
				HostDBBean element = otherHosts[i];
				
				// bandwidth row
				addBytesPerSecondRow(table, element);
				
				// mem usage row
				addCommitedBytesRow(table, element);
				
				// process times row
				addProcessTimesRow(table, element);
				
				// message flow row
				addMessageFlowRow(table, element);
			}
		}
		
		return table;
	}

	/**
	 * Every row cell gets top and bottom borders, plus the extra side given in border (LEFT, RIGHT
	 * or NO_BORDER). The cell is returned so calls can be chained.
	 */
	private PdfPCell formatRowCell(PdfPCell cell, int border) {
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		cell.setBackgroundColor(cellBackground);
		cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | border);
		return cell;
	}

	/**
	 * Same borders as formatRowCell, but with the brighter background that marks the yearly
	 * column.
	 */
	private PdfPCell formatRowCellBright(PdfPCell cell, int border) {
		cell.setBorderColor(cellBorder);
		cell.setBorderWidth(0.5f);
		cell.setBackgroundColor(cellBackgroundBright);
		cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | border);
		return cell;
	}
	
	/**
	 * Returns the row font, so page numbers are 10pt in monthly reports and 6pt in yearly ones;
	 * init sets it in both constructors.
	 */
	public Font getPageNumberFont() {
		return smallFont;
	}
	
}
