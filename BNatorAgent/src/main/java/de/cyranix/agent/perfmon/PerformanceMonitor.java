/*
 * Samples Windows performance counters through WMI on a schedule and forwards them to the
 * "Monitor" destination of the message client. start reads the configuration and schedules run at
 * a fixed rate. Each run takes one sample of process CPU times, memory, logical disks and network
 * interfaces over a fresh local WMI connection, appends it to the performanceData queue, and then
 * tries to send. Samples stay queued until a send succeeds, so data gathered while the monitor is
 * unreachable goes out later in batches.
 */
package de.cyranix.agent.perfmon;

import com4j.Com4jObject;
import com4j.wbemdisp.ClassFactory;
import com4j.wbemdisp.ISWbemLocator;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.perf.DiskPerformance;
import de.cyranix.comm.perf.MemoryUsage;
import de.cyranix.comm.perf.NetworkUsage;
import de.cyranix.comm.perf.PerformanceData;
import de.cyranix.comm.perf.PerformanceMessage;
import de.cyranix.comm.perf.ProcessTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Implements Module for the start and stop lifecycle and Runnable so that the instance itself is
 * the task handed to the executor.
 */
public class PerformanceMonitor implements Module, Runnable {

    private final Logger logger = Logger.getLogger(PerformanceMonitor.class);
    private ScheduledFuture<?> future;
    private MessageClient messageClient;
    /**
     * Minimum number of milliseconds between send attempts, read from performance.sendinterval in
     * start.
     */
    private long sendInterval;
    /**
     * Time of the last acknowledged batch; while it is null the next run sends at once.
     */
    private GregorianCalendar lastSent;

    /**
     * Used only as a set of process names, since the values are empty and only containsKey is
     * called; putting a name twice still leaves one entry.
     */
    private HashMap<String, String> processWatchList;
    /**
     * Samples waiting to be sent, oldest first; it grows by one per successful sample and shrinks
     * only when a batch is sent without an ErrorResponse.
     */
    private List<PerformanceData> performanceData = new LinkedList<PerformanceData>();

    private static final String NAMESPACE_CIMV2 = "root\\cimv2";

    public PerformanceMonitor() {
        processWatchList = new HashMap<String, String>();
        processWatchList.put("BESAlert", "");
        processWatchList.put("BBAttachServer", "");
        processWatchList.put("BBConvert", "");
        processWatchList.put("BlackBerryController", "");
        processWatchList.put("DBConsistency", "");
        processWatchList.put("BlackBerryDispatcher", "");
        processWatchList.put("bmds", "");
        processWatchList.put("ITAdminServer", "");
        processWatchList.put("BlackberryRouter", "");
        processWatchList.put("BlackBerrySyncServer", "");
        processWatchList.put("BESUserAdminService", "");
        processWatchList.put("BlackBerrySyncServer", "");

        processWatchList.put("nserver", "");
        processWatchList.put("nevent", "");
        processWatchList.put("nupdate", "");
        processWatchList.put("nreplicat", "");
        processWatchList.put("nrouter", "");
        processWatchList.put("nmtc", "");
        processWatchList.put("namgr", "");
        processWatchList.put("nadminp", "");
        processWatchList.put("ncalconn", "");
        processWatchList.put("nsched", "");
        processWatchList.put("nsmtp", "");

        processWatchList.put("NBES", "");
    }

    /**
     * Any exception is caught and logged here because a scheduled executor stops repeating a task
     * whose run throws, which would end sampling for good.
     */
    public void run() {
        try {
            getPerformanceParameters();
            sendDataToMonitorHosts();
        } catch (Exception e) {
            logger.error("Error getting performance data", e);
        }
    }

    private void getPerformanceParameters() {
        ISWbemLocator locator = null;
        ISWbemServices wbemServices = null;

        logger.debug("trying to get performance data");
        locator = ClassFactory.createSWbemLocator();
        // An empty server name connects to the local machine; a new locator and connection are
        // created on every run.
        wbemServices = locator.connectServer("", NAMESPACE_CIMV2, "", "", "", "", 0x80, null);

        logger.debug("connected, sending queries...");

        PerformanceData currentPerformanceData = new PerformanceData();
        currentPerformanceData.setTimeStamp(new GregorianCalendar());
        currentPerformanceData.setProcessTimes(getProcessTimes(wbemServices));
        currentPerformanceData.setMemoryUsage(getMemoryUsage(wbemServices));
        currentPerformanceData.setDiskPerformances(getDiskPerformance(wbemServices));
        currentPerformanceData.setNetworkUsage(getNetworkUsage(wbemServices));
        // The sample is queued only after all four queries succeed, so an exception in any of them
        // leaves no partial entry in the queue.
        performanceData.add(currentPerformanceData);

        logger.debug("added performance data, performance data count is " + performanceData.size());
    }

    private String getProperty(ISWbemObject obj, String property) {
        // Returns the property's value as text; a null value makes toString throw, and that
        // exception ends the whole run.
        return obj.properties_(property, 0).value().toString();
    }

    private NetworkUsage[] getNetworkUsage(ISWbemServices service) {
        ArrayList<NetworkUsage> result = new ArrayList<NetworkUsage>();

        String query = "SELECT * FROM Win32_PerfFormattedData_Tcpip_NetworkInterface";
        ISWbemObjectSet wbemObjectSet = service.execQuery(query, "WQL", 0, null);
        for (Com4jObject ptr : wbemObjectSet) {
            ISWbemObject wbemObject = ptr.queryInterface(ISWbemObject.class);
            String interfaceName = wbemObject.properties_("Name", 0).value().toString();
            // Long.parseLong throws on text that is not a plain integer, which aborts this sample
            // rather than skipping the one interface.
            long totalBytesPerSecond = Long.parseLong(getProperty(wbemObject, "BytesTotalPersec"));
            long currentBandwidth = Long.parseLong(getProperty(wbemObject, "CurrentBandwidth"));
            long outputQueueLength = Long.parseLong(getProperty(wbemObject, "OutputQueueLength"));
            long packetsOutboundErrors = Long.parseLong(getProperty(wbemObject, "PacketsOutboundErrors"));
            long packetsPerSecond = Long.parseLong(getProperty(wbemObject, "PacketsPersec"));
            NetworkUsage networkUsage = new NetworkUsage();
            networkUsage.setInterfaceName(interfaceName);
            networkUsage.setTotalBytesPerSecond(totalBytesPerSecond);
            networkUsage.setCurrentBandwidth(currentBandwidth);
            networkUsage.setOutputQueueLength(outputQueueLength);
            networkUsage.setPacketsOutboundErrors(packetsOutboundErrors);
            networkUsage.setPacketsPerSecond(packetsPerSecond);
            result.add(networkUsage);
        }
        logger.debug("done networkusage");
        return result.toArray(new NetworkUsage[result.size()]);
    }

    private DiskPerformance[] getDiskPerformance(ISWbemServices service) {
        ArrayList<DiskPerformance> result = new ArrayList<DiskPerformance>();

        String query = "SELECT * FROM Win32_PerfFormattedData_PerfDisk_LogicalDisk";
        ISWbemObjectSet wbemObjectSet = service.execQuery(query, "WQL", 0, null);
        for (Com4jObject ptr : wbemObjectSet) {
            ISWbemObject wbemObject = ptr.queryInterface(ISWbemObject.class);
            String diskName = wbemObject.properties_("Name", 0).value().toString();
            long percentDiskTime = Long.parseLong(getProperty(wbemObject, "PercentDiskTime"));
            long avgQueueLength = Long.parseLong(getProperty(wbemObject, "AvgDiskQueueLength"));
            // The _Total instance is dropped, but only after its values are parsed, so a parse
            // failure on it still aborts the sample.
            if (!"_Total".equals(diskName)) {
                result.add(new DiskPerformance(diskName, percentDiskTime, avgQueueLength));
            }
        }

        logger.debug("done diskperformance");
        return result.toArray(new DiskPerformance[result.size()]);
    }

    private MemoryUsage getMemoryUsage(ISWbemServices service) {
        MemoryUsage result = null;

        String query = "SELECT * FROM Win32_PerfFormattedData_PerfOS_Memory";
        ISWbemObjectSet wbemObjectSet = service.execQuery(query, "WQL", 0, null);
        Iterator iterator = wbemObjectSet.iterator();
        // Only the first returned object is read; if the query returns none, the result stays null
        // and the sample carries no memory usage.
        if (iterator.hasNext()) {
            Com4jObject ptr = (Com4jObject) iterator.next();
            ISWbemObject wbemObject = ptr.queryInterface(ISWbemObject.class);

            result = new MemoryUsage();
            result.setCommittedBytes(Long.parseLong(getProperty(wbemObject, "CommittedBytes")));
            result.setPagesPerSecond(Long.parseLong(getProperty(wbemObject, "PagesPersec")));
        }

        logger.debug("done memoryusage");
        return result;
    }

    private ProcessTime[] getProcessTimes(ISWbemServices service) {
        logger.debug("get processor count");
        // logical processors of this machine, which the local WMI connection reports on
        int processorCount = Runtime.getRuntime().availableProcessors();

        ArrayList<ProcessTime> result = new ArrayList<ProcessTime>();

        String query = "SELECT * FROM Win32_PerfRawData_PerfProc_Process";

        // Keyed by process id rather than name because several running processes can share one
        // name.
        HashMap<String, ProcessTimeData> queryResults = new HashMap<String, ProcessTimeData>();

        long systemLoad = 0;

        ISWbemObjectSet wbemObjectSet = service.execQuery(query, "WQL", 0, null);
        for (Com4jObject ptr : wbemObjectSet) {
            ISWbemObject wbemObject = ptr.queryInterface(ISWbemObject.class);
            String processName = getProperty(wbemObject, "Name");
            String pid = getProperty(wbemObject, "IDProcess");
            BigDecimal timeStamp = new BigDecimal(getProperty(wbemObject, "TimeStamp_Sys100NS"));
            BigDecimal processTime = new BigDecimal(getProperty(wbemObject, "PercentProcessorTime"));

            ProcessTimeData data = new ProcessTimeData();
            data.processName = processName;
            data.processtime = processTime;
            data.timestamp = timeStamp;
            queryResults.put(pid, data);
        }

        systemLoad = 0;

        // Spins for about two seconds between the two samples instead of sleeping, so every run
        // takes at least this long plus the WMI queries.
        long ts1 = System.currentTimeMillis();
        long ts2 = System.currentTimeMillis();
        while (ts2 < ts1 + 2000) {
            ts2 = System.currentTimeMillis();
        }

        wbemObjectSet = service.execQuery(query, "WQL", 0, null);
        for (Com4jObject ptr : wbemObjectSet) {
            ISWbemObject wbemObject = ptr.queryInterface(ISWbemObject.class);
            String processName = getProperty(wbemObject, "Name");
            String pid = getProperty(wbemObject, "IDProcess");
                // Only processes present in both samples produce a value; ones that started or
                // ended in between are ignored.
                if (queryResults.containsKey(pid)) {
                BigDecimal timeStamp = new BigDecimal(getProperty(wbemObject, "TimeStamp_Sys100NS"));
                BigDecimal processTime = new BigDecimal(getProperty(wbemObject, "PercentProcessorTime"));

                ProcessTimeData data = queryResults.get(pid);
                // CPU usage from the difference of the raw counters between the two samples
                double ptdiff = processTime.subtract(data.processtime).doubleValue();
                // If the two timestamps are equal, tsdiff is zero and the double division gives
                // NaN or infinity instead of throwing; Math.round then yields 0 for NaN and
                // Long.MAX_VALUE for positive infinity.
                double tsdiff = timeStamp.subtract(data.timestamp).doubleValue();
                double processorPercent = (100 * ptdiff / tsdiff);
                // The raw counter difference over the timestamp difference gives the share of one
                // processor; the extra factor of 100 and the division by the processor count give
                // hundredths of a percent of all processors. Example: ptdiff 5,000,000 over tsdiff
                // 20,000,000 gives processorPercent 25, times 100 is 2500, over 2 processors gives 1250.
                // The processor count includes every logical processor.
                long percentProcessTime = Math.round(processorPercent * 100 / processorCount);

                // The system load adds only positive shares and leaves out the java and javaw
                // processes, the _Total instance and Idle, compared without regard to case.
                if (percentProcessTime > 0 && !"java".equalsIgnoreCase(processName) && !"javaw".equalsIgnoreCase(processName)
                        && !"_Total".equalsIgnoreCase(processName) && !"Idle".equalsIgnoreCase(processName)) {
                    systemLoad += percentProcessTime;
                }
                // Watch-list matching is case-sensitive, unlike the exclusions above, and a
                // watched process is reported even when its share is zero.
                if (processWatchList.containsKey(processName)) {
                    result.add(new ProcessTime(processName, percentProcessTime));
                }
            }
        }
        // The summed load is only reported when it stays at or below 100 percent (10000 in
        // hundredths of a percent).
        if (systemLoad <= 10000) {
            result.add(new ProcessTime("systemload", systemLoad));
        }

        logger.debug("done processtimes");
        return result.toArray(new ProcessTime[result.size()]);
    }

    private void sendDataToMonitorHosts() {
        GregorianCalendar now = new GregorianCalendar();
        // Sends when nothing has been sent yet or when strictly more than sendInterval
        // milliseconds have passed since the last acknowledged batch.
        if (lastSent == null || now.getTimeInMillis() - lastSent.getTimeInMillis() > sendInterval) {
            logger.debug("sending performance data to monitor");

            while (performanceData.size() > 0) {
                // Batches hold at most 20 samples; 45 queued samples go out as 20, 20 and 5 when
                // every send succeeds.
                List<PerformanceData> sendData = performanceData.subList(0, Math.min(performanceData.size(), 20));
                // The batch is copied into a new ArrayList so that the message keeps its own list
                // rather than the subList view that is cleared below; only the first response of
                // the synchronous call is checked.
                Response response = messageClient.sendMessageSync("Monitor",
                        new Message[]{new PerformanceMessage(new ArrayList<PerformanceData>(sendData))}).get(0);
                if (response instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) response;
                    logger.warn("Failed to send data, performancedata cached: " + errorResponse.getMessage());
                    // Stops at the first failed batch and leaves it and all later samples queued
                    // for the next run.
                    break;
                }
                logger.debug("sent " + sendData.size());
                // Clearing the subList view removes these samples from the front of
                // performanceData itself, which is what lets the loop advance.
                sendData.clear();
                // Updated after each acknowledged batch, so the send interval counts from the last
                // batch that got through.
                lastSent = new GregorianCalendar();
            }
        }
    }

    /**
     * Holds the first reading of a process so that the second reading can be turned into a
     * difference.
     */
    class ProcessTimeData {

        public String processName;
        public BigDecimal processtime;
        public BigDecimal usertime;
        public BigDecimal timestamp;
        public BigDecimal privilegedtime;
    }

    public boolean start(ModuleEnvironment env) {
        Properties settings = env.getConfig();
        // Boolean.valueOf treats a missing setting or any text other than "true", in any case, as
        // false, and the module then declines to start without scheduling anything.
        if (!Boolean.valueOf(settings.getProperty("performance.activated"))) {
            return false;
        }
        ScheduledExecutorService executor = env.getExecutorService();
        messageClient = env.getMessageClient();

        // Both intervals are in milliseconds; a missing or non-numeric value makes
        // Integer.parseInt throw out of start.
        sendInterval = Integer.parseInt(settings.getProperty("performance.sendinterval"));
        long updateInterval = Integer.parseInt(settings.getProperty("performance.updateinterval"));
        // The first run starts two seconds after start. At a fixed rate, a run that takes longer
        // than updateInterval delays the next one instead of overlapping it.
        future = executor.scheduleAtFixedRate(this, 2000, updateInterval, TimeUnit.MILLISECONDS);
        logger.debug("started performance monitor");
        return true;
    }

    public void stop() {
        // Passing false lets a run that is already in progress finish its sample and send, and it
        // prevents any further runs.
        future.cancel(false);
    }
}
