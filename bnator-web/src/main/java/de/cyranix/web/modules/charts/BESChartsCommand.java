package de.cyranix.web.modules.charts;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.materials.MessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.datasetproducers.BESServerDayMsgChartData;
import de.cyranix.web.datasetproducers.BESServerMailRoundTripProducer;
import de.cyranix.web.datasetproducers.BESServerMonthMsgBarChartData;
import de.cyranix.web.datasetproducers.BESServerMonthMsgChartData;
import de.cyranix.web.datasetproducers.BESServerPendingMsgChartData;
import de.cyranix.web.datasetproducers.BESUserCountChartData;
import de.cyranix.web.datasetproducers.MessageFlowAverageDatasetProducer;
import de.cyranix.web.datasetproducers.MessageFlowAverageProvider;
import de.cyranix.web.datasetproducers.MessageFlowDatasetProducer;
import de.cyranix.web.datasetproducers.MessageFlowProvider;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This command handles all requests for the 'BES Charts' Pages. It gets
 * the start parameters, creates the data for the page and handles the
 * user input data. It shows the update chart page.
 */
public class BESChartsCommand extends ServletCommand {

  /**
   * Berry Enterprise Server database bean
   */
  private BESServerDBBean bes;

  /**
   * Constructs this command, selects a "special" Berry
   * Enterprise Server from given <code>BESServerDBBean</code>
   *
   * @param bes the Berry Enterprise server bean
   */
  public BESChartsCommand(BESServerDBBean bes) {
    this.bes = bes;
  }

  /**
   * Executes this command (see description of this commands class).
   * The Chart data depends on the request parameter 'type' which
   * selects e.g. the day or month chart. Otherwise the overview chart is shown.
   */
  @Override
  public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    BESChartsBean besChartsBean = new BESChartsBean();
    besChartsBean.setBES(bes);
    req.setAttribute("besChartsBean", besChartsBean);

    // The bean is stored before branching so that every chart page and the overview can read the
    // selected server. A missing or unknown type falls through to the overview.
    if (req.getParameter("type") != null && req.getParameter("type").equals("day")) {
      logUserAction(req, "view BES day message chart (BES " + bes + ")");
      return doDayMsgChart(req, resp);
    } else if (req.getParameter("type") != null && req.getParameter("type").equals("month")) {
      logUserAction(req, "view BES month message chart (BES " + bes + ")");
      return doMonthMsgChart(req, resp);
    } else if (req.getParameter("type") != null && req.getParameter("type").equals("pending")) {
      logUserAction(req, "view BES pending message chart (BES " + bes + ")");
      return doPendingMsgChart(req, resp);
    } else if (req.getParameter("type") != null && req.getParameter("type").equals("usercount")) {
      logUserAction(req, "view BES user count chart (BES " + bes + ")");
      return doUserCountChart(req, resp);
    } else if (req.getParameter("type") != null && req.getParameter("type").equals("msgflow")) {
      logUserAction(req, "view BES message flow chart (BES " + bes + ")");
      return doMessageFlowChart(req, resp, bes);
    } else if ("mailroundtrip".equals(req.getParameter("type"))) {
      logUserAction(req, "view BES mail round trip chart (BES " + bes + ")");
      return doMailRoundTripChart(req, resp, bes);
    } else {
      req.setAttribute("DayMessageView", new BESServerDayMsgChartData(getServiceRegistry()));
      req.setAttribute("MonthMessageView", new BESServerMonthMsgBarChartData(getServiceRegistry()));
      req.setAttribute("PendingMessageView", new BESServerPendingMsgChartData(getServiceRegistry()));
      req.setAttribute("UserCountView", new BESUserCountChartData(getServiceRegistry()));
      req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
      logUserAction(req, "view BES overview chart (BES " + bes + ")");
      return new JSPCommand("/bescharts.jsp");
    }
  }

  /**
   * Implementation of a <code>MessageFlowAverageProvider</code>
   * using the <code>MessageTrackingService</code>.
   *
   * @see MessageFlowAverageProvider
   * @see MessageTrackingService
   */
  private class BESMessageFlowAverageProvider implements MessageFlowAverageProvider {

    private final MessageTrackingService messageTrackingService;
    private final BESServerDBBean.Id besId;

    /**
     * Creates a new instance with the given parameters.
     *
     * @param messageTrackingService the message tracking service
     * @param besId the id of the berry enterprise server
     */
    protected BESMessageFlowAverageProvider(MessageTrackingService messageTrackingService, BESServerDBBean.Id besId) {
      this.messageTrackingService = messageTrackingService;
      this.besId = besId;
    }

    /**
     * Returns the average message flow runtimes for this instances
     * <code>besId</code>, using the given <code>messageTrackingService</code>.
     *
     * @return the average message flow map of the server
     */
    public Map<Integer, MessageFlowAverage> getMessageFlowAverage() {
      // Both the server id and its SQL server id are passed, so the averages belong to this one
      // server.
      return messageTrackingService.getMessageFlowAverageMapForServer(besId.getId(),  besId.getBesSqlServerId());
    }
  }

  /**
   * Executes this command for the mail round trip chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @param bes Berry Enterprise Server database bean
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doMailRoundTripChart(HttpServletRequest req, HttpServletResponse resp, BESServerDBBean bes) {
    ConfigService configService = getServiceRegistry().getService(ConfigService.class);
    MessageTrackingService messageTrackingService = getServiceRegistry().getService(MessageTrackingService.class);
    SessionBean sessionBean = getSessionBean(req);

    Calendar calendar = Calendar.getInstance();
    final Date end = calendar.getTime();
    // The chart window ends now and reaches back the configured number of hours. For example, 24
    // gives the last 24 hours.
    calendar.add(Calendar.HOUR, -configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_KEEP_HOURS));
    final Date start = calendar.getTime();

    final int fixedRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_WARNING_RUNTIME);
    /** the percentage of the fixed runtime to use for the average line */
    final int averagePercent = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_AVERAGE_PERCENT);

    req.setAttribute("producer", new BESServerMailRoundTripProducer(getServiceRegistry(), start));

    req.setAttribute("messageFlowAverage", new MessageFlowAverageDatasetProducer(new BESMessageFlowAverageProvider(messageTrackingService, bes.getId()), start, end, averagePercent));
    // The base post-processor styles the chart first. This subclass then adds the maximum-runtime
    // marker on top of it.
    req.setAttribute("chartPostProcessor", new MessageFlowAverageChartPostProcessor(configService, sessionBean.getLocale(), 0, 1, fixedRuntime) {
      @Override
      public void processChart(Object object, Map info) {
        super.processChart(object, info);

        final JFreeChart chart = (JFreeChart)object;

        // The maximum is read from configuration each time a chart is processed, so a config
        // change shows on the next render.
        int maxRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_MAXIMUM_RUNTIME);
        XYPlot xyPlot = chart.getXYPlot();

        // cap the range axis slightly above the maximum runtime
        final ValueAxis rangeAxis = xyPlot.getRangeAxis();
        // Only an axis that reaches past the maximum is trimmed, to 5% above it. For example, 600
        // gives an upper bound of 630, which leaves room above the marker line. A lower axis is
        // left as it is.
        if (rangeAxis.getUpperBound() > maxRuntime) {
          rangeAxis.setUpperBound(maxRuntime * 1.05);
        }
        Marker marker = new ValueMarker(maxRuntime);
        marker.setLabel(LanguageService.getString(sessionBean.getLocale(), "bes.charts.maxruntime"));
        marker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
        marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        marker.setLabelOffset(new RectangleInsets(10.0, 6.0, 10.0, 6.0));
        // The label is opaque red.
        marker.setLabelPaint(new java.awt.Color(1.0f, 0.0f, 0.0f, 1.0f));
        marker.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        xyPlot.addRangeMarker(marker);

      }
    });
    return new JSPCommand("/besmailroundtrip.jsp");
  }

  /**
   * Executes this command for the message flow chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @param bes Berry Enterprise Server database bean
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doMessageFlowChart(HttpServletRequest req, HttpServletResponse resp, BESServerDBBean bes) throws ServletException, IOException, ConfigServiceException {
    ConfigService configService = getServiceRegistry().getService(ConfigService.class);
    MessageTrackingService messageTrackingService = getServiceRegistry().getService(MessageTrackingService.class);
    SessionBean sessionBean = getSessionBean(req);

    Calendar calendar = Calendar.getInstance();
    final Date end = calendar.getTime();
    calendar.add(Calendar.HOUR, -configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_KEEP_HOURS));
    final Date start = calendar.getTime();

    // the fixed runtime in seconds to use to split the numbers of messages
    // to delayed,tolerated and in time
    final int fixedRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_FIXED_RUNTIME);
    /** the percentage of the fixed runtime to use for the average line */
    final int averagePercent = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_PERCENT);
    // the maximum runtime in seconds to use for the chart (after this we just assume the message is
    // "lost" without waiting for more entries)
    final int maxMilliSeconds = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MAX_SECONDS) * 1000;

    // The query runs only when the dataset producer calls getMessageFlow, not while this command
    // executes.
    MessageFlowProvider messageFlowProvider = new MessageFlowProvider() {

      public Iterable<MessageTrackingDBBean> getMessageFlow() {
        return messageTrackingService.getMessageTrackingDBBeansForServer(bes, maxMilliSeconds);
      }
    };

    // Both producers use the same start, so the flow points and the average line cover the same
    // window.
    req.setAttribute("MessageFlowView", new MessageFlowDatasetProducer(messageFlowProvider,  start));
    req.setAttribute("MessageFlowAverageView", new MessageFlowAverageDatasetProducer(new BESMessageFlowAverageProvider(messageTrackingService, bes.getId()), start, end, averagePercent));
    req.setAttribute("chartPostProcessor", new MessageFlowAverageChartPostProcessor(configService, sessionBean.getLocale(), 0, 1, fixedRuntime));
    return new JSPCommand("/besmsgflowchart.jsp");
  }

  /**
   * Executes this command for the user count chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doUserCountChart(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    SessionBean session = getSessionBean(req);

    BESUserCountChartBean bean = new BESUserCountChartBean();

    GregorianCalendar start = null;
    if (req.getParameter("start") != null) {
      String startString = req.getParameter("start");
      // A start date given in the request is used as parsed; only the default start below is set
      // to midnight.
      start = TimesHelper.getGregorianCalendar(startString, session.getTimeZone());
    }
    GregorianCalendar end = null;
    if (req.getParameter("end") != null) {
      String endString = req.getParameter("end");
      end = TimesHelper.getGregorianCalendar(endString, session.getTimeZone());
      // The end date is moved to the last millisecond of its day, so data from the whole selected
      // day is included.
      end.set(GregorianCalendar.HOUR_OF_DAY, 23);
      end.set(GregorianCalendar.MINUTE, 59);
      end.set(GregorianCalendar.SECOND, 59);
      end.set(GregorianCalendar.MILLISECOND, 999);
    }

    // set dates
    if (end == null) {
      end = new GregorianCalendar(session.getTimeZone());
      end.set(GregorianCalendar.HOUR_OF_DAY, 23);
      end.set(GregorianCalendar.MINUTE, 59);
      end.set(GregorianCalendar.SECOND, 59);
      end.set(GregorianCalendar.MILLISECOND, 999);
    }

    if (start == null) {
      start = new GregorianCalendar(session.getTimeZone());
      start.set(GregorianCalendar.HOUR_OF_DAY, 0);
      start.set(GregorianCalendar.MINUTE, 0);
      start.set(GregorianCalendar.SECOND, 0);
      start.set(GregorianCalendar.MILLISECOND, 0);
      // By default the range runs from midnight 31 days ago to the end of today, which is 32
      // calendar days.
      start.add(GregorianCalendar.DATE, -31);
    }

    bean.setStart(start);
    bean.setEnd(end);

    // The checkboxes are read only when Go was pressed; otherwise the bean keeps its defaults.
    if (req.getParameter("go") != null && req.getParameter("go").equals("Go")) {
      boolean absolut = "absolut".equals(req.getParameter("absolut"));
      boolean userCount = "usercount".equals(req.getParameter("usercount"));
      boolean pendingUsers = "pendingusers".equals(req.getParameter("pendingusers"));
      boolean withoutPINUsers = "withoutpinusers".equals(req.getParameter("withoutpinusers"));

      bean.setAbsolute(absolut);
      bean.setUserCount(userCount);
      bean.setPendingUsers(pendingUsers);
      bean.setWithoutPINUsers(withoutPINUsers);
    }

    req.setAttribute("UserCountView", new BESUserCountChartData(getServiceRegistry()));
    req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
    req.setAttribute("chartBean", bean);
    return new JSPCommand("/besusercountchart.jsp");
  }

  /**
   * Executes this command for the month message chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doMonthMsgChart(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    SessionBean session = getSessionBean(req);

    BESMonthMsgChartBean bean = new BESMonthMsgChartBean();

    GregorianCalendar start = null;
    if (req.getParameter("start") != null) {
      String startString = req.getParameter("start");
      start = TimesHelper.getGregorianCalendar(startString, session.getTimeZone());
    }
    GregorianCalendar end = null;
    if (req.getParameter("end") != null) {
      String endString = req.getParameter("end");
      end = TimesHelper.getGregorianCalendar(endString, session.getTimeZone());
      end.set(GregorianCalendar.HOUR_OF_DAY, 23);
      end.set(GregorianCalendar.MINUTE, 59);
      end.set(GregorianCalendar.SECOND, 59);
      end.set(GregorianCalendar.MILLISECOND, 999);
    }

    // set dates
    if (end == null) {
      end = new GregorianCalendar(session.getTimeZone());
      end.set(GregorianCalendar.HOUR_OF_DAY, 23);
      end.set(GregorianCalendar.MINUTE, 59);
      end.set(GregorianCalendar.SECOND, 59);
      end.set(GregorianCalendar.MILLISECOND, 999);
    }

    if (start == null) {
      start = new GregorianCalendar(session.getTimeZone());
      start.set(GregorianCalendar.HOUR_OF_DAY, 0);
      start.set(GregorianCalendar.MINUTE, 0);
      start.set(GregorianCalendar.SECOND, 0);
      start.set(GregorianCalendar.MILLISECOND, 0);
      // For "month" the default start is midnight two weeks back. For any other type it stays at
      // midnight today.
      if (req.getParameter("type") != null && "month".equals(req.getParameter("type"))) {
        start.add(GregorianCalendar.DATE, -14);
      } else if (req.getParameter("type") != null && "quarter".equals(req.getParameter("type"))) {
        // The day is set to 1 before subtracting months, so the start is always the first of a
        // month. For example, 15 May gives 1 March, which spans three calendar months.
        start.set(GregorianCalendar.DATE, 1);
        start.add(GregorianCalendar.MONTH, -2);
      }
    }

    bean.setStart(start);
    bean.setEnd(end);

    // Without Go this stays false, so the bar chart is the default view.
    boolean cummulative = false;
    if (req.getParameter("go") != null && req.getParameter("go").equals("Go")) {
      boolean absolut = "absolut".equals(req.getParameter("absolut"));
      boolean forwarded = "forwarded".equals(req.getParameter("forwarded"));
      boolean sent = "sent".equals(req.getParameter("sent"));
      boolean filtered = "filtered".equals(req.getParameter("filtered"));
      boolean expired = "expired".equals(req.getParameter("expired"));
      boolean failed = "failed".equals(req.getParameter("failed"));

      cummulative = "cummulative".equals(req.getParameter("cummulative"));

      bean.setAbsolut(absolut);
      bean.setForwarded(forwarded);
      bean.setSent(sent);
      bean.setFiltered(filtered);
      bean.setExpired(expired);
      bean.setFailed(failed);
      bean.setCummulative(cummulative);
    }

    req.setAttribute("chartBean", bean);

    // The cumulative option switches to the line dataset and page; otherwise the bar dataset is
    // used, which is the same one the overview shows.
    if (cummulative) {
      req.setAttribute("MonthMessageView", new BESServerMonthMsgChartData(getServiceRegistry()));
      req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
      return new JSPCommand("/besmonthmsgchart.jsp");
    } else {
      req.setAttribute("MonthMessageView", new BESServerMonthMsgBarChartData(getServiceRegistry()));
      req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
      return new JSPCommand("/besmonthmsgbarchart.jsp");
    }
  }

  /**
   * Executes this command for the pending message chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doPendingMsgChart(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    SessionBean session = getSessionBean(req);

    BESPendingMsgChartBean bean = new BESPendingMsgChartBean();

    GregorianCalendar day = null;
    if (req.getParameter("day") != null) {
      String dayString = req.getParameter("day");
      day = TimesHelper.getGregorianCalendar(dayString, session.getTimeZone());
    }
    // Without a "day" parameter the chart shows today from midnight in the session time zone. A
    // parsed day is not reset to midnight.
    if (day == null) {
      day = new GregorianCalendar(session.getTimeZone());
      day.set(GregorianCalendar.HOUR_OF_DAY, 0);
      day.set(GregorianCalendar.MINUTE, 0);
      day.set(GregorianCalendar.SECOND, 0);
      day.set(GregorianCalendar.MILLISECOND, 0);
    }

    // "<" and ">" move one day back or forward. If both are sent, they cancel out.
    if (req.getParameter("down") != null && req.getParameter("down").equals("<")) {
      day.add(GregorianCalendar.DATE, -1);
    }
    if (req.getParameter("up") != null && req.getParameter("up").equals(">")) {
      day.add(GregorianCalendar.DATE, 1);
    }

    bean.setDay(day);

    req.setAttribute("PendingMessageView", new BESServerPendingMsgChartData(getServiceRegistry()));
    req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
    req.setAttribute("chartBean", bean);
    return new JSPCommand("/bespendingmsgchart.jsp");
  }

  /**
   * Executes this command for the day message chart and returns a
   * <code>Servlet Command</code> for the JSP which creates the web representation
   *
   * @param req the servlet request
   * @param resp the servlet responce
   * @return the jsp servlet command to create the jsp chart
   */
  private ServletCommand doDayMsgChart(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    SessionBean session = getSessionBean(req);

    BESDayMsgChartBean bean = new BESDayMsgChartBean();

    GregorianCalendar day = null;
    if (req.getParameter("day") != null) {
      String dayString = req.getParameter("day");
      day = TimesHelper.getGregorianCalendar(dayString, session.getTimeZone());
    }
    if (day == null) {
      day = new GregorianCalendar(session.getTimeZone());
      day.set(GregorianCalendar.HOUR_OF_DAY, 0);
      day.set(GregorianCalendar.MINUTE, 0);
      day.set(GregorianCalendar.SECOND, 0);
      day.set(GregorianCalendar.MILLISECOND, 0);
    }

    // The checkbox flags are read after paging as well as after Go, so the selection survives the
    // "<" and ">" buttons. On the first load the bean defaults apply.
    boolean doCheckboxes = false;

    if (req.getParameter("down") != null && req.getParameter("down").equals("<")) {
      day.add(GregorianCalendar.DATE, -1);
      doCheckboxes = true;
    }
    if (req.getParameter("up") != null && req.getParameter("up").equals(">")) {
      day.add(GregorianCalendar.DATE, 1);
      doCheckboxes = true;
    }
    if (req.getParameter("go") != null && req.getParameter("go").equals("Go")) {
      doCheckboxes = true;
    }

    if (doCheckboxes) {
      boolean absolut = "absolut".equals(req.getParameter("absolut"));
      boolean forwarded = "forwarded".equals(req.getParameter("forwarded"));
      boolean sent = "sent".equals(req.getParameter("sent"));
      boolean filtered = "filtered".equals(req.getParameter("filtered"));
      boolean expired = "expired".equals(req.getParameter("expired"));
      boolean failed = "failed".equals(req.getParameter("failed"));
      boolean cummulative = "cummulative".equals(req.getParameter("cummulative"));

      bean.setAbsolut(absolut);
      bean.setForwarded(forwarded);
      bean.setSent(sent);
      bean.setFiltered(filtered);
      bean.setExpired(expired);
      bean.setFailed(failed);
      bean.setCummulative(cummulative);
    }

    // The day is stored after the paging shift so that the page shows the new day.
    bean.setDay(day);

    req.setAttribute("DayMessageView", new BESServerDayMsgChartData(getServiceRegistry()));
    req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
    req.setAttribute("chartBean", bean);
    return new JSPCommand("/besdaymsgchart.jsp");
  }
}
