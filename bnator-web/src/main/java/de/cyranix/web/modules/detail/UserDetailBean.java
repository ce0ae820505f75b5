/*
 * Holds the values a user detail view needs as plain JavaBean properties, with no logic beyond
 * storing and returning them. Each getter returns exactly what its setter last stored, so arrays
 * and calendars are shared by reference, and changes a caller makes to them after a set show
 * through the getter. Until a caller sets them, fields keep their declared defaults: several
 * boolean filters start switched on, and the paired To/From flags start off. Nothing ties one
 * property to another, so callers must keep related values, such as counts and arrays, consistent
 * themselves.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.db.materials.ServiceBook;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;

import java.util.GregorianCalendar;

/**
 * No constructor is declared, so the implicit public no-argument constructor lets reflection-based
 * tools create an instance and then fill it through the setters.
 */
public class UserDetailBean {
    /**
     * These host references, the user bean and monthStats have no initializer, so they stay null
     * until their setters are called.
     */
    private BESUserDBBean besUserDBBean;
    private HostDBBean besServerHost;
    private HostDBBean mailServerHost;

    private BESUserStatsDBBean monthStats;

    private String mailboxDN;
    private String serverDN;
    private String EAPassword;
    /**
     * Stored by reference: if a caller later moves this calendar with add or set, getStart returns
     * the moved value too. end behaves the same way.
     */
    private GregorianCalendar start;
    private GregorianCalendar end;
    private boolean absolut = false;

    /**
     * These five flags start true, so all of them read as selected until a caller turns one off.
     */
    private boolean forwarded = true;
    private boolean sent = true;
    private boolean filtered = true;
    private boolean expired = true;
    private boolean failed = true;

    /**
     * Starts true, unlike the To/From flags below.
     */
    private boolean sumTraffic = true;

    /**
     * The ten To/From flags start false and are independent of each other; setting one side of a
     * pair leaves its partner unchanged.
     */
    private boolean cicalTo = false;
    private boolean cicalFrom = false;
    private boolean cmimeTo = false;
    private boolean cmimeFrom = false;
    private boolean mdsTo = false;
    private boolean mdsFrom = false;
    private boolean otasyncTo = false;
    private boolean otasyncFrom = false;
    private boolean miscTo = false;
    private boolean miscFrom = false;

    /**
     * Left at the int default of 0 until set; no range check is applied, so the setter stores any
     * value as given, negative ones included.
     */
    private int defaultTrafficLimit;

    /**
     * Null, not an empty string, until set.
     */
    private String clientVersionString = null;

    /**
     * Both arrays start null, so code that iterates them needs a null check before the first set;
     * the setter keeps the caller's array itself rather than a copy.
     */
    private String[] monthlyReports = null;
    private String[] annualReports = null;

    /**
     * Starts at 0, the same value a measured zero average would have, so a reader cannot tell an
     * unset value from a real one.
     */
    private long averageMessageRunTime = 0;

    private String outOfCoverageImage;

    /**
     * These counts are stored apart from the arrays below, and setting an array does not update
     * its count. Both must be set together for them to agree.
     */
    private int numInstalledModules;
    private int numInstalledApplications;
    private int numInstalledServiceBooks;

    /**
     * Stored and returned by reference, and null until set.
     */
    private BBApplication[] installedApplications;
    private BBInstalledModule[] installedModules;
    private ServiceBook[] installedServiceBooks;

    private BESGroup[] besGroups;
    /**
     * Has no initializer, so it is false by the language default, like the three flags further
     * down that are set to false explicitly.
     */
    private boolean firstLevelMessageTracking;

    private boolean updatesAvailable = false;

    private String logSearchQuery;

    private String message;

    private boolean admin = false;
    private boolean ea = false;
    private boolean remoteControlSession = false;

    /**
     * These counters and complianceViolations have no initializer and start at 0.
     */
    private int phoneLogEntries;
    private int smsLogEntries;
    private int pinLogEntries;

    private int complianceViolations;

    public BESUserDBBean getBesUserDBBean() {
        return besUserDBBean;
    }

    public void setBesUserDBBean(BESUserDBBean besUserDBBean) {
        this.besUserDBBean = besUserDBBean;
    }

    public String getMailboxDN() {
        return mailboxDN;
    }

    public void setMailboxDN(String mailboxDN) {
        this.mailboxDN = mailboxDN;
    }

    public String getServerDN() {
        return serverDN;
    }

    public void setServerDN(String serverDN) {
        this.serverDN = serverDN;
    }

    /**
     * Under JavaBeans naming rules this property is called EAPassword, not eAPassword, because a
     * name whose first two letters are upper case is kept unchanged. Expressions that read it must
     * use that exact name.
     */
    public String getEAPassword() {
        return EAPassword;
    }

    public void setEAPassword(String EAPassword) {
        this.EAPassword = EAPassword;
    }

    public BESUserStatsDBBean getMonthStats() {
        return monthStats;
    }

    public void setMonthStats(BESUserStatsDBBean monthStats) {
        this.monthStats = monthStats;
    }

    /**
     * Returns the same calendar instance that setEnd stored, not a copy.
     */
    public GregorianCalendar getEnd() {
        return end;
    }

    public void setEnd(GregorianCalendar end) {
        this.end = end;
    }

    public GregorianCalendar getStart() {
        return start;
    }

    public void setStart(GregorianCalendar start) {
        this.start = start;
    }

    public boolean isAbsolut() {
        return absolut;
    }

    public void setAbsolut(boolean absolut) {
        this.absolut = absolut;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isCicalFrom() {
        return cicalFrom;
    }

    public void setCicalFrom(boolean cicalFrom) {
        this.cicalFrom = cicalFrom;
    }

    public boolean isCicalTo() {
        return cicalTo;
    }

    public void setCicalTo(boolean cicalTo) {
        this.cicalTo = cicalTo;
    }

    public boolean isCmimeFrom() {
        return cmimeFrom;
    }

    public void setCmimeFrom(boolean cmimeFrom) {
        this.cmimeFrom = cmimeFrom;
    }

    public boolean isCmimeTo() {
        return cmimeTo;
    }

    public void setCmimeTo(boolean cmimeTo) {
        this.cmimeTo = cmimeTo;
    }

    public boolean isMdsFrom() {
        return mdsFrom;
    }

    public void setMdsFrom(boolean mdsFrom) {
        this.mdsFrom = mdsFrom;
    }

    public boolean isMdsTo() {
        return mdsTo;
    }

    public void setMdsTo(boolean mdsTo) {
        this.mdsTo = mdsTo;
    }

    public boolean isMiscFrom() {
        return miscFrom;
    }

    public void setMiscFrom(boolean miscFrom) {
        this.miscFrom = miscFrom;
    }

    public boolean isMiscTo() {
        return miscTo;
    }

    public void setMiscTo(boolean miscTo) {
        this.miscTo = miscTo;
    }

    public boolean isOtasyncFrom() {
        return otasyncFrom;
    }

    public void setOtasyncFrom(boolean otasyncFrom) {
        this.otasyncFrom = otasyncFrom;
    }

    public boolean isOtasyncTo() {
        return otasyncTo;
    }

    public void setOtasyncTo(boolean otasyncTo) {
        this.otasyncTo = otasyncTo;
    }

    public boolean isSumTraffic() {
        return sumTraffic;
    }

    public void setSumTraffic(boolean sumTraffic) {
        this.sumTraffic = sumTraffic;
    }

    public int getDefaultTrafficLimit() {
        return defaultTrafficLimit;
    }

    public void setDefaultTrafficLimit(int defaultTrafficLimit) {
        this.defaultTrafficLimit = defaultTrafficLimit;
    }

    public String[] getAnnualReports() {
        return annualReports;
    }

    public void setAnnualReports(String[] annualReports) {
        this.annualReports = annualReports;
    }

    public String[] getMonthlyReports() {
        return monthlyReports;
    }

    public void setMonthlyReports(String[] monthlyReports) {
        this.monthlyReports = monthlyReports;
    }

    public String getClientVersionString() {
        return clientVersionString;
    }

    public void setClientVersionString(String clientVersionString) {
        this.clientVersionString = clientVersionString;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getAverageMessageRunTime() {
        return averageMessageRunTime;
    }

    public void setAverageMessageRunTime(long averageMessageRunTime) {
        this.averageMessageRunTime = averageMessageRunTime;
    }

    public boolean isUpdatesAvailable() {
        return updatesAvailable;
    }

    public void setUpdatesAvailable(boolean updatesAvailable) {
        this.updatesAvailable = updatesAvailable;
    }

    public int getNumInstalledApplications() {
        return numInstalledApplications;
    }

    public void setNumInstalledApplications(int numInstalledApplications) {
        this.numInstalledApplications = numInstalledApplications;
    }

    public int getNumInstalledModules() {
        return numInstalledModules;
    }

    public void setNumInstalledModules(int numInstalledModules) {
        this.numInstalledModules = numInstalledModules;
    }

    public int getNumInstalledServiceBooks() {
        return numInstalledServiceBooks;
    }

    public void setNumInstalledServiceBooks(int numInstalledServiceBooks) {
        this.numInstalledServiceBooks = numInstalledServiceBooks;
    }

    /**
     * Returns the stored array itself, so writes into it by a caller change this bean's contents.
     */
    public BBApplication[] getInstalledApplications() {
        return installedApplications;
    }

    public void setInstalledApplications(BBApplication[] installedApplications) {
        this.installedApplications = installedApplications;
    }

    public BBInstalledModule[] getInstalledModules() {
        return installedModules;
    }

    public void setInstalledModules(BBInstalledModule[] installedModules) {
        this.installedModules = installedModules;
    }

    public ServiceBook[] getInstalledServiceBooks() {
        return installedServiceBooks;
    }

    public void setInstalledServiceBooks(ServiceBook[] installedServiceBooks) {
        this.installedServiceBooks = installedServiceBooks;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * The is prefix is accepted for a primitive boolean, so this getter and setEa form a
     * read-write property named ea.
     */
    public boolean isEa() {
        return ea;
    }

    public void setEa(boolean ea) {
        this.ea = ea;
    }

    public boolean isFirstLevelMessageTracking() {
        return firstLevelMessageTracking;
    }

    public void setFirstLevelMessageTracking(boolean firstLevelMessageTracking) {
        this.firstLevelMessageTracking = firstLevelMessageTracking;
    }

    public BESGroup[] getBesGroups() {
        return besGroups;
    }

    public void setBesGroups(BESGroup[] besGroups) {
        this.besGroups = besGroups;
    }

    public HostDBBean getBesServerHost() {
        return besServerHost;
    }

    public void setBesServerHost(HostDBBean besServerHost) {
        this.besServerHost = besServerHost;
    }

    public HostDBBean getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(HostDBBean mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getOutOfCoverageImage() {
        return outOfCoverageImage;
    }

    public void setOutOfCoverageImage(String outOfCoverageImage) {
        this.outOfCoverageImage = outOfCoverageImage;
    }

    public boolean isRemoteControlSession() {
        return remoteControlSession;
    }

    public void setRemoteControlSession(boolean remoteControlSession) {
        this.remoteControlSession = remoteControlSession;
    }

    public String getLogSearchQuery() {
        return logSearchQuery;
    }

    public void setLogSearchQuery(String logSearchQuery) {
        this.logSearchQuery = logSearchQuery;
    }

    public int getPhoneLogEntries() {
        return phoneLogEntries;
    }

    public void setPhoneLogEntries(int phoneLogEntries) {
        this.phoneLogEntries = phoneLogEntries;
    }

    /**
     * JavaBeans derives the property name SMSLogEntries from this method, keeping the first two
     * capitals, even though the field is smsLogEntries. Expressions must use the derived name.
     */
    public int getSMSLogEntries() {
        return smsLogEntries;
    }

    public void setSMSLogEntries(int smsLogEntries) {
        this.smsLogEntries = smsLogEntries;
    }

    public int getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(int complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    /**
     * Same naming rule as above: the property is PINLogEntries, not pinLogEntries.
     */
    public int getPINLogEntries() {
        return pinLogEntries;
    }

    public void setPINLogEntries(int pinLogEntries) {
        this.pinLogEntries = pinLogEntries;
    }
}
