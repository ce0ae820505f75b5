/*
 * Runs a once-a-day maintenance pass as a pluggable module: a daemon Timer fires at 03:00 each day
 * and wakes the module thread blocked in doWork, which then calls doMaintainance while holding the
 * instance lock. Each pass records a snapshot of every BES server, exports per-server statistics
 * older than the configured cut-offs to CSV files and deletes the exported rows, and purges
 * notifications older than 31 days. It then condenses the previous day's host, network, memory,
 * process-time and message-flow samples into daily rows via storeDailyValues. Finally it zips
 * every loose file in the export directory and removes log files older than keepDaysLogs days;
 * stopModule wakes the waiting thread and cancels the timer so doWork can return.
 */
package de.cyranix.maintenance;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DailyMemoryUsageDBBean;
import de.cyranix.db.materials.DailyMessageFlowDBBean;
import de.cyranix.db.materials.DailyNetworkUsageDBBean;
import de.cyranix.db.materials.DailyProcessTimeUsageDBBean;
import de.cyranix.db.materials.MemoryUsageDBBean;
import de.cyranix.db.materials.NetworkUsageDBBean;
import de.cyranix.db.materials.ProcessTimeDBBean;
import de.cyranix.export.csv.BESServerStatsCSVData;
import de.cyranix.export.csv.BESUserStatsCSVData;
import de.cyranix.export.csv.CSVCreator;
import de.cyranix.export.csv.CSVCreatorException;
import de.cyranix.export.csv.FileCSVCreator;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.NotificationService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.MessageTrackingException;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.cyranix.utils.TimesHelper;
import de.cyranix.utils.Zipper;
import de.drarivel.bnator.materials.host.HostStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * this module exports and cleans up old statistics, stores
 * daily aggregated values and deletes old log files once a day
 */
public class Maintainer extends Module
{//class Maintainer
    private final Logger logger = Logger.getLogger(Maintainer.class);
    
    //TODO to config
    public static final int keepDaysLogs = 7;

    /**
     * Kept as its own field because every maintenance step looks its services up afresh from this
     * registry at call time instead of caching them in the constructor.
     */
    private final ServiceRegistry registry;
    /**
     * Daemon timer created in the constructor; its only task is the daily wake-up scheduled in
     * doWork, and stopModule cancels it.
     */
    private Timer timer;
    /**
     * Filled in by getLogPath during construction; it is never null afterwards because a default
     * directory is used when no properties file can be read.
     */
    private String logPath = null;

    //TODO: config
    private String exportPath = "../export/";
    /**
     * Both keep-day counts are replaced in the constructor by configured values; each is the
     * number of whole days before today's midnight whose rows stay in the database, so 7 keeps the
     * previous seven days plus today.
     */
    private int serverStatsKeepDays = 7;
    private int dailyUserStatsKeepDays = 31;
    /**
     * Column separator handed to each FileCSVCreator; the comma default is replaced by the
     * configured separator in the constructor.
     */
    private String separator = ",";

    /**
     * Reads the log path first, then the export settings; a ConfigServiceException from any lookup
     * aborts construction, so a Maintainer never exists without them. The export directory is
     * prepared here so the first pass can write CSV files into it.
     */
    public Maintainer(ModuleConfig moduleConfig, ServiceRegistry registry)
        throws ConfigServiceException
    {//constructor
        super(moduleConfig, registry);
        this.registry = registry;
        // The daemon flag means the timer thread alone does not keep the JVM running.
        timer = new Timer(true);
        getLogPath();

        ConfigService configService = registry.getService(ConfigService.class);
        // getValue returns an untyped value that is cast to String here; the result is placed
        // verbatim between CSV columns.
        separator = (String) configService.getValue(ConfigService.ConfigKey.MAINTAINER_EXPORT_SEPARATOR);
        serverStatsKeepDays = configService.getIntegerValue(ConfigService.ConfigKey.MAINTAINER_EXPORT_SERVERSTATS_KEEPDAYS);
        dailyUserStatsKeepDays = configService.getIntegerValue(ConfigService.ConfigKey.MAINTAINER_EXPORT_DAILYUSERSTATS_KEEPDAYS);
        
        //TODO from config - PENDING
        File file = new File(exportPath);
        // exportPath is relative, so it resolves against the process working directory; mkdirs
        // also creates any missing parent directories.
        if (!file.exists()) {
            file.mkdirs();
            logger.debug("created export dir");
        }
        else {
            // A plain file at the export path is only logged; construction still succeeds, and the
            // zip step later skips the directory listing because isDirectory is false there.
            if (!file.isDirectory()) {
                logger.error("export path exists and is not a directory");
            }
        }

        logger.debug("Maintainer configured");
    }//constructor

    /**
     * timer driven execution of doMaintainance
     */
    @Override
    public void doWork()
        throws InterruptedException
    {//doWork
        // Computes the first 03:00 run. When the current hour is 0 to 3 the target is today's
        // 03:00; from 04:00 on it is tomorrow's. Example: started at 14:20, hour 14 > 3, so the
        // first run is tomorrow at 03:00:00.000. Started at 03:30, hour 3 is not > 3, so the
        // target is today's 03:00, already past, and Timer runs a fixed-rate task with a past
        // start time immediately.
        GregorianCalendar firstTime = new GregorianCalendar();
        if (firstTime.get(GregorianCalendar.HOUR_OF_DAY) > 3) {
            firstTime.add(GregorianCalendar.DAY_OF_MONTH, 1);

            // Wenn die letzte Aktivitaet mehr als 24 Stunden her ist,
            // dann die Wartung jetzt schon ausfuehren:
            ModuleConfig moduleConfig = getModuleConfig();
            // Catch-up: the pass runs right away only when the next timer run is a day out and the
            // module's last recorded activity is more than 86,400,000 ms (24 hours) old. A null
            // last activity, or a start before 04:00, never triggers it.
            if (moduleConfig.getLastActivity() != null) {
                if (System.currentTimeMillis() - moduleConfig.getLastActivity().getTime() > 1000*60*60*24) {
                    doMaintainance();
                }
            }
        }
        // Every field below the hour is zeroed so the timer fires exactly at 03:00:00.000 of the
        // chosen day.
        firstTime.set(GregorianCalendar.HOUR_OF_DAY, 3);
        firstTime.set(GregorianCalendar.MINUTE, 0);
        firstTime.set(GregorianCalendar.SECOND, 0);
        firstTime.set(GregorianCalendar.MILLISECOND, 0);

        logger.debug("First exectution of Maintainer scheduled to "+
                     TimesHelper.getString(firstTime));
        //TODO: to config, or even atFixedTime
        timer.scheduleAtFixedRate(new TimerTask() {
                // The task does no work itself; it only wakes whichever thread waits on the
                // Maintainer monitor, so maintenance runs on the module thread, not on the timer
                // thread. The period passed below is 86,400,000 ms, one day.
                @Override
                public void run() {                    
                    // notify must be called while holding the same monitor that doWork waits on;
                    // otherwise Java throws IllegalMonitorStateException.
                    synchronized (Maintainer.this) {
                        Maintainer.this.notify();                        
                    }
                }
            },firstTime.getTime(), 1000*60*60*24);

        //wait for stop
        while (!isStopped()) {
            // isStopped is checked before waiting and again after waking, so a notify from
            // stopModule ends the loop without a further pass. doMaintainance runs while this lock
            // is held, so a stopModule call during a pass blocks at its own synchronized block
            // until the pass ends.
            synchronized (this) {
                if (!isStopped()) wait();//wait for timer to notify
                if (!isStopped()) doMaintainance();
            }//synch
        }//while
    }//doWork

    /**
     * Lets the superclass stop the module first, then wakes a doWork thread blocked in wait so it
     * re-reads isStopped, then cancels the timer so no further wake-ups are scheduled. The
     * superclass call must come first because the woken thread checks isStopped immediately.
     */
    @Override
    public void stopModule() {
        super.stopModule();
        synchronized (this) {
            this.notify();//stopping state is now checked
        }
        timer.cancel();
    }//stopModule

    /**
     * exports and deletes old statistics, stores the daily values,
     * zips the export dir and deletes old log files
     */
    public void doMaintainance()
    {//doMaintainance
        // Taken before anything else so the duration logged at the end covers every step, on
        // failure as well.
        long startTime = System.currentTimeMillis();
        startWorking(1000*60*10);//forward ten minutes in order to do work
        //TODO we need a backup function -> save stuff to db?
        try {
            // Everything from here to finishedWorking sits in one try, so any exception not caught
            // by an inner block ends the pass early and skips the remaining steps. In that case
            // finishedWorking is not called.
            BESService besService = registry.getService(BESService.class);
            HostService hostService = registry.getService(HostService.class);
            // Every retention limit except the notification one is measured from today's local
            // midnight, not from the current time, so passes at different hours of the same day
            // use the same cut-off.
            GregorianCalendar todayStart = new GregorianCalendar();
            todayStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
            todayStart.set(GregorianCalendar.MINUTE, 0);
            todayStart.set(GregorianCalendar.SECOND, 0);
            todayStart.set(GregorianCalendar.MILLISECOND, 0);

            GregorianCalendar serverStatsLimit = (GregorianCalendar) todayStart.clone();
            // Example: with serverStatsKeepDays 7 and a pass on the 15th, the limit is the 8th at
            // 00:00, and server stats before that instant are exported and deleted.
            serverStatsLimit.add(GregorianCalendar.DATE, -serverStatsKeepDays);
            GregorianCalendar dailyUserStatsLimit = (GregorianCalendar) todayStart.clone();
            dailyUserStatsLimit.add(GregorianCalendar.DATE, -dailyUserStatsKeepDays);
            logger.debug("Keep ServerStats from "+TimesHelper.getString(serverStatsLimit));
            logger.debug("Keep DailyUserstats from "+TimesHelper.getString(dailyUserStatsLimit));
            // This flag is declared outside the server loop. Once one server's user stats export
            // fails, the delete after the loop is skipped.
            boolean allowDeleteUserstats = true;
            
            // Each server is handled on its own: a snapshot, a server-stats export and delete, and
            // a user-stats export. A failure in one of these blocks is logged, and the loop
            // continues with the next block or server.
            BESServerDBBean[] berryServers = besService.getBESServers();            
            for (int i=0; i<berryServers.length; i++) {
                //loop servers. A hostBean does not necessarily exist
                BESServerDBBean serverBean = berryServers[i];
                // A missing host is tolerated: hostDBBean stays null, and the snapshot then gets
                // an empty agent version.
                HostDBBean hostDBBean = null;
                try {
                    hostDBBean = hostService.getHost(serverBean.getHostId());
                } catch (HostServiceException e) {
                    logger.warn("could not find hostBean for BES");
                }

                try {
                    //create snapshot of most information from serverBean
                    BESSnapshotDBBean snapshotBean = new BESSnapshotDBBean();
                    snapshotBean.setBesServerId(serverBean.getBesId());
                    snapshotBean.setBesSqlServerId(serverBean.getBesSqlServerId());
                    // The day stamp comes from the moment of the pass, not from todayStart;
                    // TimesHelper decides its format.
                    snapshotBean.setDayStamp(TimesHelper.getDayTimestampString(new GregorianCalendar()));
                    snapshotBean.setVersion(serverBean.getVersion());
                    snapshotBean.setBuild(serverBean.getBuild());
                    snapshotBean.setLicensesUsed(serverBean.getLicensesUsed());
                    snapshotBean.setLicensesFree(serverBean.getLicensesFree());
                    snapshotBean.setMdac(serverBean.getMdac());
                    snapshotBean.setMsado15dll(serverBean.getMsado15dll());
                    snapshotBean.setCdodll(serverBean.getCdodll());
                    snapshotBean.setMapi32dll(serverBean.getMapi32dll());
                    snapshotBean.setEmsmdb32dll(serverBean.getEmsmdb32dll());
                    snapshotBean.setDispatcherVersion(serverBean.getDispatcherVersion());
                    snapshotBean.setUserAdminServiceVersion(serverBean.getUserAdminServiceVersion());
                    snapshotBean.setAttachmentServiceVersion(serverBean.getAttachmentServiceVersion());
                    snapshotBean.setMdsConnectionServiceVersion(serverBean.getMdsConnectionServiceVersion());
                    snapshotBean.setDatabaseConsitencyServiceVersion(serverBean.getDatabaseConsitencyServiceVersion());
                    snapshotBean.setPolicyServiceVersion(serverBean.getPolicyServiceVersion());
                    snapshotBean.setSynchronizationServiceVersion(serverBean.getSynchronizationServiceVersion());
                    snapshotBean.setRouterVersion(serverBean.getRouterVersion());
                    snapshotBean.setControllerVersion(serverBean.getControllerVersion());
                    snapshotBean.setAlertVersion(serverBean.getAlertVersion());                    
                    //get agent version from hostBean
                    if (hostDBBean != null) {
                        snapshotBean.setAgentVersion(hostDBBean.getAgentVersion());
                    }
                    else {
                        // Empty string rather than null when the BES server has no host record.
                        snapshotBean.setAgentVersion("");
                    }
                    // An add failure is logged at error level with the stack trace only at debug
                    // level, and it does not stop the stats export below.
                    besService.addBESSnapshot(snapshotBean);
                } catch (BESServiceException e) {
                    logger.error("<Maintainer> could not add BES snapshot");
                    logger.debug("", e);
                }
                
                //---ServerStats---
                try {
                    //get server stats BEFORE serverStatsLimit
                    String timestampString = TimesHelper.getFileDayString(serverStatsLimit);
                    // exportPath ends in a slash, so the parts are concatenated directly: server
                    // name, the limit day as formatted by TimesHelper.getFileDayString, and
                    // ".csv". A second pass with the same limit day targets the same file name.
                    String fileName = exportPath+serverBean.getName()+"."+timestampString+".csv";
                    BESServerStatsDBBean[] serverStats = besService.
                        getBESServerStatsBefore(serverBean.getBesId(), serverBean.getBesSqlServerId(),
                                                serverStatsLimit);
                    logger.debug("[Exp|"+serverBean.getName()+"] Stats for "+
                                 "BESServer before "+TimesHelper.getString(serverStatsLimit)+" to "+fileName);
                    // The fetched array is wrapped as is; an empty result still goes through
                    // createCSV.
                    BESServerStatsCSVData data = new BESServerStatsCSVData(serverStats);
                    CSVCreator csvCreator = new FileCSVCreator(fileName, separator, data);
                    csvCreator.createCSV();

                    logger.debug("[Del|"+serverBean.getName()+"] Deleting Stats for "+
                                 "BESServer before "+TimesHelper.getString(serverStatsLimit));
                    // The delete comes after createCSV in the same try, so server stats are
                    // deleted only when both the query and the CSV export finished without an
                    // exception.
                    besService.deleteBESServerStats(serverBean.getBesId(), serverBean.getBesSqlServerId(),
                                                    serverStatsLimit);
                } catch (CSVCreatorException e) {
                    logger.error("CSVExport failed for BESServerStats for BESServer "+serverBean.getName(), e);
                } catch (BESServiceException e) {
                    logger.error("BESServiceException for BESServer "+serverBean.getName(), e);
                }
                //---ENDOF ServerStats---

                //---DailyUserStats---
                try {
                    //get daily user stats BEFORE dailyUserStatsLimit
                    String timestampString = TimesHelper.getFileDayString(dailyUserStatsLimit);
                    // The ".USER." infix keeps the user-stats file apart from the server-stats
                    // file of the same server and day.
                    String fileName = exportPath+serverBean.getName()+".USER."+timestampString+".csv";
                    BESUserStatsDBBean[] userStats = besService.
                        getDailyBESUserStatsForServer(serverBean.getBesId(), serverBean.getBesSqlServerId(),
                                                      dailyUserStatsLimit);
                    logger.debug("[Exp|"+serverBean.getName()+"] DailyUserStats for "+
                                 "BESServer before "+TimesHelper.getString(dailyUserStatsLimit)+" to "+fileName);
                    BESUserStatsCSVData data = new BESUserStatsCSVData(userStats);
                    CSVCreator csvCreator = new FileCSVCreator(fileName, separator, data);
                    // User stats are not deleted per server; rows for every server are deleted
                    // together after the loop.
                    csvCreator.createCSV();
                } catch (CSVCreatorException e) {
                    // A failed export or query for any single server clears the flag for the whole
                    // pass.
                    allowDeleteUserstats = false;
                    logger.error("CSVExport failed for DailyBESUserStats for BESServer "+serverBean.getName(), e);
                } catch (BESServiceException e) {
                    allowDeleteUserstats = false;
                    logger.error("BESServiceException for BESServer "+serverBean.getName(), e);
                }
                //---ENDOF DailyUserStats
            }//for

            //only if we didn't encounter an export- or (any) db-exeption
            if (allowDeleteUserstats && berryServers.length > 0) {
                // The combined delete runs only when every server's user-stats export succeeded
                // and at least one server exists. Example: with three servers where the second
                // export throws CSVCreatorException, nothing is deleted, the warning below is
                // logged, and the rows remain in the database.
                logger.debug("[Del] DailyUserStats for "+
                             "BESServers before "+TimesHelper.getString(dailyUserStatsLimit));
                //set deleted=1 for Stats BEFORE dailyUserStatsLimit
                besService.deleteDailyBESUserStats(dailyUserStatsLimit);
            }//if allow
            else if (!allowDeleteUserstats) {
                logger.warn("DailyUserStats not deleted");
            }

            //== deleting served notifications limit ==//
            int keepDays = 31;
            // Unlike the stats limits, this one counts 31 days back from the current time, not
            // from midnight. An exception from the deletion propagates to the outer catch and ends
            // the pass.
            GregorianCalendar notificationsEnd = new GregorianCalendar();
            notificationsEnd.add(GregorianCalendar.DATE, -keepDays);
            NotificationService notificationService = registry.getService(NotificationService.class);
            notificationService.deleteNotificationsBefore(notificationsEnd);

            //== save daily values ==//
            storeDailyValues();

            //== zip export dir ==//
            String filename = null;
            // filename is declared outside the try so the catch can name the file being zipped
            // when an IOException ended the loop; the files after it stay unzipped until a later
            // pass.
            try {
                File exportDir = new File(exportPath);
                if (exportDir.isDirectory()) {
                    File[] files = exportDir.listFiles();
                    for (int i=0; i<files.length; i++) {
                        File file = files[i];
                        filename = file.getName();
                        // Existing archives are skipped, so each pass wraps only the files written
                        // since the last one; each source file is deleted right after
                        // Zipper.zipFile returns.
                        if (!filename.endsWith(".zip")) {
                            logger.debug("Zipping "+filename);
                            Zipper.zipFile(exportPath, filename);
                            logger.debug("Deleting "+filename);
                            file.delete();
                        }//if
                    }//for
                }
            }//try
            catch (IOException ex)
                {
                    logger.error("Maintainer was unable to zip all files: " + ex.getMessage()+
                                 "("+filename+")", ex);
                }
            //== ENDOF zip export dir ==//

            //== deleting logs ==//
            int count = 0;
            // Log retention uses the fixed keepDaysLogs of 7 days before today's midnight: on the
            // 15th, files last modified before the 8th at 00:00 are removed.
            GregorianCalendar logsEnd = (GregorianCalendar) todayStart.clone();
            logsEnd.add(GregorianCalendar.DATE, -keepDaysLogs);
            long logsEndMillis = logsEnd.getTimeInMillis();
            File logDir = new File(logPath);
            // A missing log directory only logs an error; the pass still reaches finishedWorking.
            if (logDir.exists() && logDir.isDirectory()) {                
                count += deleteOldFiles(logDir, logsEndMillis);
                logger.debug("Deleted " + count + " log files");
            }
            else
                {
                logger.error("logPathDir does not exist " + logDir.getAbsolutePath());
                }

            //== ENDOF deleting logs ==//

            finishedWorking();
            // Reached only when no step threw past its inner handlers.
            logger.debug("Maintainer done work successfully");
        }//try
        catch (Exception e) {
            logger.error("Maintainer was unable to do work: " + e.getMessage(), e);
        }
        
        // Runs on both the success and the failure path, so every pass logs its duration in whole
        // seconds; the integer division turns 59,999 ms into 59.
        long endTime = System.currentTimeMillis();
        long neededTime = endTime - startTime;
        logger.debug("Maintainer took " + neededTime / 1000 + " seconds");
    }//doMaintainance

    /**
     * Walks dir recursively and deletes plain files whose last-modified time is earlier than
     * deleteBefore (epoch milliseconds). Directories themselves are never removed, even when
     * emptied. Returns how many files matched, summed over all subdirectories.
     */
    private int deleteOldFiles(File dir, long deleteBefore)
    {//deleteOldFiles
        int count = 0;
        logger.debug("Deleting old logs in " + dir.getAbsolutePath());
        // The caller checks only the top directory; recursion descends only into entries for which
        // isDirectory is true.
        for (File file : dir.listFiles()) {
            if (file.isFile() && file.lastModified() < deleteBefore) {
                file.delete();
                count++;
            }
            else if (file.isDirectory()) {
                count += deleteOldFiles(file, deleteBefore);
            }
        }
        
        return count;
    }//deleteOldFiles

    /**
     * Condenses raw samples into one daily row per host and category: ping times from host stats,
     * per-interface network throughput, memory, summed process time, and message run times for
     * each active BES server. The sections run in sequence, and a failure for one host or category
     * is logged and skipped. A failed host list is the exception: it ends the method before
     * anything is stored.
     */
    private void storeDailyValues()
    {//storeDailyValues
        HostService hostService = registry.getService(HostService.class);
        PerformanceService performanceService = registry.getService(PerformanceService.class);
        MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);
        BESService besService = registry.getService(BESService.class);

        // Same midnight computation as in doMaintainance; it is both the upper bound of the
        // windows below and the day stamp of every daily row written.
        GregorianCalendar todayStart = new GregorianCalendar();
        todayStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
        todayStart.set(GregorianCalendar.MINUTE, 0);
        todayStart.set(GregorianCalendar.SECOND, 0);
        todayStart.set(GregorianCalendar.MILLISECOND, 0);

        //== host stats ==//
        HostDBBean[] hosts = null;
        try {
            hosts = hostService.getHosts();
        }
        catch (HostServiceException e1) {
            logger.error("could not get hosts while trying to store daily values");
            logger.debug("", e1);
            // Without a host list none of the host-based sections can run, so the method returns
            // here; the message-flow section is skipped as well, although it does not use hosts.
            return;            
        }

        for (int i=0; i<hosts.length; i++) {            
            try {
                HostDBBean bean = hosts[i];
                // Host stats are read with no lower bound: every sample before today's midnight,
                // not only yesterday's.
                HostStats[] stats = hostService.getHostStatsBefore(bean.getId(),
                                                                   todayStart);
                // Starting values that the first sample replaces for max, and for min whenever a
                // sample is below 9999999. Example: pings 40, 60 and 65 give min 40, max 65, sum
                // 165 and avg 165 / 3 = 55.
                long min = 9999999L;
                long max = -1L;
                long avg = 0L;
                long count = 0L;
                for (int j=0; j<stats.length; j++) {
                    long pingTime = stats[j].getAveragePingTime();              
                    if (pingTime <min) min=pingTime;
                    if (pingTime >max) max=pingTime;
                    avg +=pingTime;
                    count++;                    
                }
                // No row is inserted for a host without samples, and the integer division rounds
                // down, so 10 and 11 average to 10.
                if (count > 0) {
                    avg/=count;
                    DailyHostStatsDBBean dailyBean = new DailyHostStatsDBBean();
                    dailyBean.setHostId(bean.getId());
                    dailyBean.setDayStamp(todayStart);
                    dailyBean.setAveragePingTime(avg);
                    dailyBean.setMaxPingTime(max);
                    dailyBean.setMinPingTime(min);
                    hostService.insertDailyHostStatsDBBean(dailyBean);
                }
            }
            catch (HostServiceException e) {
                logger.error("could not get hoststats while trying to store daily values");
                logger.debug("", e);
            }
        }

        //== delete old host stats ==//
        try {
            // The raw host stats are deleted with the same todayStart boundary, after the
            // aggregation loop and regardless of whether each insert succeeded.
            hostService.deleteHostStats(todayStart);
        }
        catch (HostServiceException e1) {
            logger.error("could not delete old hoststats");
            logger.debug("", e1);
        }

        // Yesterday's midnight: together with todayStart it bounds the one-day window for network,
        // memory and process-time samples, while the resulting rows are stamped with todayStart.
        GregorianCalendar yesterdayStart = new GregorianCalendar();
        yesterdayStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
        yesterdayStart.set(GregorianCalendar.MINUTE, 0);
        yesterdayStart.set(GregorianCalendar.SECOND, 0);
        yesterdayStart.set(GregorianCalendar.MILLISECOND, 0);
        yesterdayStart.add(GregorianCalendar.DAY_OF_MONTH, -1);

        //== network usage stats ==//
        for (int i=0; i<hosts.length; i++) {
            HostDBBean bean = hosts[i];
            try {
                NetworkUsageDBBean[] stats = performanceService.getNetworkUsagesByHostId(bean.getId(),
                                                                                         yesterdayStart,
                                                                                         todayStart);

                //handle each interface separately // doppelten code vereinfachen
                HashMap<String,Long> minMap = new HashMap<String,Long>();
                // The four maps share the interface name as key and are always updated together,
                // so every interface in avgMap also has min, max and count entries.
                HashMap<String,Long> maxMap = new HashMap<String,Long>();
                HashMap<String,Long> avgMap = new HashMap<String,Long>();
                HashMap<String,Long> countMap = new HashMap<String,Long>();                
                
                for (int j=0; j<stats.length; j++) {
                    long bytesPerSecond = stats[j].getTotalBytesPerSecond();
                    String interfaceName = stats[j].getInterfaceName();
                    // Samples with a null or empty interface name are ignored entirely.
                    if (interfaceName != null && !"".equals(interfaceName)) {                        
                        // The defaults apply the first time an interface is seen; after that, the
                        // running values are read back from the maps.
                        long min = 9999999L;
                        if (minMap.containsKey(interfaceName)) {
                            min = minMap.get(interfaceName).longValue();
                        }
                        long max = -1L;
                        if (maxMap.containsKey(interfaceName)) {
                            max = maxMap.get(interfaceName).longValue();
                        }
                        long avg = 0L;
                        if (avgMap.containsKey(interfaceName)) {
                            avg = avgMap.get(interfaceName).longValue();
                        }
                        long count = 0L;
                        if (countMap.containsKey(interfaceName)) {
                            count = countMap.get(interfaceName).longValue();
                        }
                        
                        if (bytesPerSecond <min) min=bytesPerSecond;
                        if (bytesPerSecond >max) max=bytesPerSecond;
                        avg +=bytesPerSecond;
                        count++;
                        
                        // Example: eth0 samples of 100 and then 300 bytes/s leave min 100, max
                        // 300, sum 400 and count 2, so the later division gives 200.
                        minMap.put(interfaceName, min);
                        maxMap.put(interfaceName, max);
                        avgMap.put(interfaceName, avg);
                        countMap.put(interfaceName, count);                        
                        
                    }
                }//for
                
                //do calculation of avg
                Iterator<String> iter = avgMap.keySet().iterator();
                while (iter.hasNext()) {
                    String interfaceName = iter.next();
                    long avg = 0L;
                    // A zero sum skips the division and stores 0, which is also the true average
                    // when every sample was 0.
                    if (avgMap.get(interfaceName) > 0) {
                        avg = avgMap.get(interfaceName) / countMap.get(interfaceName);
                    }
                    //insert into db
                    DailyNetworkUsageDBBean dailyBean = new DailyNetworkUsageDBBean();
                    dailyBean.setHostId(bean.getId());
                    dailyBean.setDayStamp(todayStart);
                    dailyBean.setInterfaceName(interfaceName);
                    dailyBean.setAvgBytesPerSecond(avg);
                    dailyBean.setMinBytesPerSecond(minMap.get(interfaceName).longValue());
                    dailyBean.setMaxBytesPerSecond(maxMap.get(interfaceName).longValue());

                    // An insert failure skips only this interface; the host's other interfaces are
                    // still written.
                    try {
                        hostService.insertDailyNetworkUsageDBBean(dailyBean);
                    }
                    catch (HostServiceException e) {
                        logger.error("could not insert daily network statistics for host "+bean.getHost());
                        logger.debug("", e);
                    }
                }//while
                
            }//try
            catch (PerformanceServiceException e) {
                logger.warn("could not get network usage stats for host "+bean.getHost());
                logger.debug("", e);
            }
        }//for hosts
        //== ENDOF network usage stats ==//

        //== memory usage stats ==//
        for (int i=0; i<hosts.length; i++) {
            HostDBBean bean = hosts[i];
            try {
                MemoryUsageDBBean [] stats = performanceService.getMemoryUsagesByHostId(bean.getId(),
                                                                                        yesterdayStart,
                                                                                        todayStart);

                // Committed bytes start from Long.MAX_VALUE and pages from 9999999; both counters
                // advance together, once per sample.
                long committedMin = Long.MAX_VALUE;
                long committedMax = -1L;
                long committedAvg = 0L;
                long committedCount = 0L;

                long pagesMin = 9999999L;
                long pagesMax = -1L;
                long pagesAvg = 0L;
                long pagesCount = 0L;

                for (int j=0; j<stats.length; j++) {
                    //committedBytes
                    long committedBytes = stats[j].getCommittedBytes();
                    if (committedBytes <committedMin) committedMin=committedBytes;
                    if (committedBytes >committedMax) committedMax=committedBytes;
                    committedAvg +=committedBytes;
                    committedCount++;

                    //pagesPerSec
                    long pagesPerSecond = stats[j].getPagesPerSecond();
                    if (pagesPerSecond <pagesMin) pagesMin=pagesPerSecond;
                    if (pagesPerSecond >pagesMax) pagesMax=pagesPerSecond;
                    pagesAvg +=pagesPerSecond;
                    pagesCount++;
                }

                // Unlike host stats, a memory row is inserted even when the window has no samples;
                // its avg, min and max fields are then simply not set.
                DailyMemoryUsageDBBean dailyBean = new DailyMemoryUsageDBBean();
                dailyBean.setHostId(bean.getId());
                dailyBean.setDayStamp(todayStart);                        

                if (pagesCount > 0) {                            
                    pagesAvg /= pagesCount;
                    dailyBean.setAvgPagesPerSecond(pagesAvg);
                    dailyBean.setMaxPagesPerSecond(pagesMax);
                    dailyBean.setMinPagesPerSecond(pagesMin);
                }

                if (committedCount > 0) {
                    committedAvg /= committedCount;
                    dailyBean.setAvgCommitedBytes(committedAvg);
                    dailyBean.setMaxCommitedBytes(committedMax);
                    dailyBean.setMinCommitedBytes(committedMin);
                }

                try {
                    hostService.insertDailyMemoryUsageDBBean(dailyBean);
                }
                catch (HostServiceException e) {
                    logger.warn("could not insert memory usage stats for host "+bean.getHost());
                    logger.debug("", e);
                }
            }//try
            catch (PerformanceServiceException e) {
                logger.warn("could not get memory usage stats for host "+ bean.getHost());
                logger.debug("", e);
            }            
        }//for
        //== ENDOF memory usage stats ==//

        //== process time stats ==//
        for (int i=0; i<hosts.length; i++) {
            HostDBBean bean = hosts[i];
            try {
                ProcessTimeDBBean[] stats = performanceService.getProcessTimesByHostId(bean.getId(),
                                                                                       yesterdayStart, todayStart);

                // Keyed by sample timestamp; GregorianCalendar equality compares the instant and
                // the calendar settings, so rows with the same instant merge. Example: 30 and 20
                // at 10:00 plus 40 at 10:05 give sums of 50 and 40, hence min 40, max 50 and avg
                // 45.
                HashMap<GregorianCalendar,Long> sumMap = new HashMap<GregorianCalendar,Long>();
                for (int j=0; j<stats.length; j++) {                    
                    //Summe der ProcessTimes zu jedem Zeitpunkt bilden, da es pro Zeitpunkt mehrere Zeilen geben kann.
                    GregorianCalendar timeStamp = stats[j].getTimeStamp();
                    Long value = new Long(stats[j].getProcessTime());
                    if (sumMap.containsKey(timeStamp)) {
                        value += sumMap.get(timeStamp).longValue();
                    }
                    sumMap.put(timeStamp,value);
                }//for
                long min = 9999999L;
                long max = -1L;
                long avg = 0L;
                long count = 0L;

                Iterator<Long> iter = sumMap.values().iterator();
                while (iter.hasNext()) {
                    long processorTime = iter.next().longValue();
                    if (processorTime <min) min=processorTime;
                    if (processorTime >max) max=processorTime;
                    avg +=processorTime;
                    count++;
                }
                // As with memory, a row is written even without samples, with its time fields left
                // unset.
                DailyProcessTimeUsageDBBean dailyBean = new DailyProcessTimeUsageDBBean();
                dailyBean.setHostId(bean.getId());
                dailyBean.setDayStamp(todayStart);
                if (count > 0) {
                    avg /= count;
                    dailyBean.setAvgProcessTime(avg);
                    dailyBean.setMaxProcessTime(max);
                    dailyBean.setMinProcessTime(min);
                }
                try {
                    hostService.insertDailyProcessTimeUsageDBBean(dailyBean);
                } catch (HostServiceException e) {
                    logger.warn("could not insert process time stats for host "+bean.getHost());
                    logger.debug("", e);
                }
            }//try
            catch (PerformanceServiceException e) {
                logger.warn("could not get process time stats for host "+bean.getHost());
                logger.debug("", e);
            }
        }//for

        
        //== ENDOF process time stats ==//
        
        //== message flow stats ==//
        try {
            // Only servers returned as active are aggregated, and the message tracking query
            // passes no date window, so the figures cover whatever that service returns for the
            // server.
            BESServerDBBean[] besBeans = besService.getActiveBESServers();
            for (int i=0; i<besBeans.length; i++) {
                BESServerDBBean bean = besBeans[i];
                try {
                    MessageTrackingDBBean[] stats =
                        messageTrackingService.getMessageTrackingDBBeansForServer(bean.getBesSqlServerId(), bean.getBesId());
                    // With Long.MAX_VALUE and Long.MIN_VALUE as starting values, the first counted
                    // run time becomes both min and max.
                    long min = Long.MAX_VALUE;
                    long max = Long.MIN_VALUE;
                    long avg = 0L;
                    long count = 0L;

                    for (int j=0; j<stats.length; j++) {
                        //get runtime of message/delta
                        if (stats[j].getMessageRunTime() != null) {
                            // Only reached for non-null run times; null entries count toward
                            // neither the sum nor the count.
                            long value = stats[j].getMessageRunTime();
                            if (value < min) min = value;
                            if (value > max) max = value;
                            avg += value;
                            count ++;
                        }
                    }
                    DailyMessageFlowDBBean dailyBean = new DailyMessageFlowDBBean();
                    // Stored under the server's host id, so this row is keyed by host like the
                    // other daily rows.
                    dailyBean.setHostId(bean.getHostId());
                    dailyBean.setDayStamp(todayStart);

                    if (count > 0) {
                        avg /= count;
                        dailyBean.setAvgMessageFlow(avg);
                        dailyBean.setMaxMessageFlow(max);
                        dailyBean.setMinMessageFlow(min);
                    }

                    // An insert failure logs the server name, and the loop moves on to the next
                    // server.
                    try {
                        hostService.insertDailyMessageFlowDBBean(dailyBean);
                    }
                    catch (HostServiceException e) {
                        logger.warn("could not insert MessageFlow stats for host "+bean.getName());
                        logger.debug("", e);
                    }
                }//try
                catch (MessageTrackingException e) {
                    logger.warn("could not get MessageFlow stats for host "+bean.getName());
                    logger.debug("", e);
                }
            }//for
        }//try
        catch (BESServiceException e) {
            logger.warn("could not get active BesServers while trying to add MessageFlow stats");
            logger.debug("", e);
        }
        
        //== ENDOF message flow stats ==//
    }//storeDailyValues

    /**
     * Fixed type constant for this module.
     */
    @Override
    public ModuleType getType() {
        return ModuleType.MAINTAINER;
    } //topic getType

    /**
     * Static human-readable label.
     */
    @Override
    public String getDescription() {
        return "Maintains the Statistics";
    } //topic getDescription

    /**
     * Resolves logPath from the logPath property. It tries ../conf/BNator.properties first and, if
     * that throws, BNator.properties in the working directory. When both fail the Properties stay
     * empty and the default ../logs/monitor/ is used; only the first exception is printed to
     * standard error.
     */
    private void getLogPath() {
        Properties properties = new Properties();
        try {
            // First attempt with relative path
            loadProperties(properties, "../conf/BNator.properties");
        } catch (IOException ex) {
            try {
                // Second attempt in the working directory
                loadProperties(properties, "BNator.properties");
            } catch (Exception ex2) {
                System.err.println(ex.toString());
            }
        }

        logPath = properties.getProperty("logPath", "../logs/monitor/");
    }//getLogPath

    /**
     * FileInputStream throws FileNotFoundException for a missing file; that is an IOException, so
     * it triggers the caller's fallback. The finally block closes the stream even when load fails.
     */
    private static void loadProperties(Properties properties, String path)
        throws IOException
    {//loadProperties
        FileInputStream in = new FileInputStream(path);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }//loadProperties

}//class Maintainer
