/*
 * Represents one BES user as a persistable item keyed by BESUserDBBean.Id. It bundles references
 * to the user's server, group, IT policy and mail server with device details, message and traffic
 * counters, activation state and several related collections. Most String setters cut their input
 * to a fixed maximum length with StringUtils.left. Most setters taking a boxed Boolean, Integer or
 * Long store null as false or 0, while setTimeZoneOffset keeps null. The id setters for server,
 * group, policy and mail server ignore their argument, because the matching getters read the id
 * from the assigned object, and copyBesData copies a chosen subset of fields from another instance
 * through these same setters.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.uss.Favorite;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The type argument ties this item to its own nested Id class, so the generic superclass hands
 * back BESUserDBBean.Id from getId().
 */
public class BESUserDBBean extends BESDatabaseItem<BESUserDBBean.Id> {
    private static final long serialVersionUID = 8595369064513108322L;

    /**
     * Bit 7 flag that may be combined into activationStep; getActivationStepNumber strips it, so a
     * stored 0x8B reads as step 11.
     */
    public static final int EA_PROBLEM_NOTIFIED_FLAG = 0x80;

    /**
     * Identifies a user by a Long item id together with the BESSqlServerDBBean it belongs to; both
     * are handed straight to the generic superclass.
     */
    public static class Id extends BESDatabaseItem.Id<Long> {
        private static final long serialVersionUID = 5376344267750123394L;

        public Id() {
            super();
        }
        public Id(Long itemId, BESSqlServerDBBean besSqlServer) {
            super(itemId, besSqlServer);
        }
        /**
         * Deprecated alias that returns the same value as getItemId.
         */
        @Deprecated
        public Long getId() {
            return super.getItemId();
        }
    }

    private BESServerDBBean besServer;
    private BESGroup besGroup;
    private MailServer mailServer;
    private String displayName;
    private String userName;
    private String pin;
    private String mailboxSMTPAddress;
    private String mailboxDN;
    private String serverDN;
    private int deviceType;
    /**
     * The IT policy that is directly assigned to the user.
     */
    private BESITPolicy itPolicy;

    private GregorianCalendar lastContactTime;
    private GregorianCalendar lastMsgFwdTime;
    private GregorianCalendar lastMsgSentTime;
    private GregorianCalendar msgsSetTime;

    /**
     * Message counters start at zero and change only through their setters; getSum does not
     * include them.
     */
    private long msgsForwarded=0;
    private long msgsSent=0;
    private long msgsExpired=0;
    private long msgsPending=0;
    private long msgsFiltered=0;
    private long msgsFailed=0;
    
    /**
     * Per-channel traffic counters in TO/FROM pairs; they start at zero and getSum adds all ten.
     */
    private long CICALTO = 0;
    private long CICALFROM = 0;
    private long CMIMETO = 0;
    private long CMIMEFROM = 0;
    private long MDSTO = 0;
    private long MDSFROM = 0;
    private long OTASYNCTO = 0;
    private long OTASYNCFROM = 0;
    private long MISCTO = 0;
    private long MISCFROM = 0;

    /**
     * Stored as a primitive; setMailboxSize maps a null argument to 0, so a missing size reads as
     * 0.
     */
    private long mailboxSize;        
    private int totalItems=0;
    private int StorageLimitInfo=0;
    private String storageGroupName;
    private String storeName;
    private String mailboxDisplayName;
    private String clientVersion;
    private String ModelName;
    private String AppsVer;
    private String PhoneNumber;
    private String IMEI;
    private String HomeNetwork;
    private String FlashSize;
    /**
     * Stored exactly as passed to setTrafficLimit, with no check for negative values.
     */
    private long trafficLimit = 0l;
    private GregorianCalendar lastTrafficWarning;
    private GregorianCalendar lastMDSDisable;
    private boolean deleted;
    private boolean trafficPush;
    private Locale userLanguage;
    private int batteryLevel;
    private int freeMemoryOnDevice;
    private int screenX;
    private int screenY;
    private String networkType;
    private String deviceClass;
    private int uptime;
    private boolean vip;
    private boolean extServicesActive;
    /**
     * Starts at 1 rather than 0; setTrafficPeriod stores any value without a range check.
     */
    private int trafficPeriod = 1;
    private boolean smimeEnabled = false;
    private GregorianCalendar keyDate;
    /**
     * Additional columns for Certificate Generation
     */
    private String keyGenPassword;
    /**
     * Paired with keyGenPassword; copyBesData copies both, along with keyDate and smimeEnabled.
     */
    private GregorianCalendar keyGenExpiryTime;

    private String mailDomain;
    private long sizeQuota;
    private long sizeWarning;

    private int monthStartingDay;

    /**
     * Starts as an empty set from the constructor; copyBesData leaves it untouched.
     */
    private Set<BBApplication> applications;

    private Date activationTime;
    /**
     * Holds the step number, possibly with EA_PROBLEM_NOTIFIED_FLAG set; read the bare step
     * through getActivationStepNumber.
     */
    private int activationStep;

    private String trafficInfoKey;

    private Date locationDate;
    private Float locationLongitude;
    private Float locationLatitude;

    private Date lastClientContact;

    private long blacklistViolations;
    private Set<BESComplianceLogEntry> complianceLog;
    /**
     * Unlike applications, complianceLog and ITAdminCommands, dailyStats and favorites are not
     * created by the constructor and stay null until their setters run.
     */
    private Set<BESUserStatsDBBean> dailyStats;
    /**
     * Keyed by command type, so the map holds at most one command for each type.
     */
    private Map<BESITAdminCommand.Type, BESITAdminCommand> ITAdminCommands;
    private Long timeZoneOffset;
    private String timeZoneId;
    private Set<Favorite> favorites;

    /**
     * Gives networkType and deviceClass an empty string and three of the collections empty
     * instances, so their getters return non-null values on a fresh bean; dailyStats and favorites
     * are left null.
     */
    public BESUserDBBean() {
        super();
        networkType = "";
        deviceClass = "";
        applications = new HashSet<BBApplication>();
        complianceLog = new HashSet<BESComplianceLogEntry>();
        ITAdminCommands = new HashMap<BESITAdminCommand.Type, BESITAdminCommand>();
    }
    
    public BESServerDBBean getBESServer() {
        return besServer;
    }
    /**
     * The assigned server is the only source for getBESServerId; setBESServerId ignores its
     * argument.
     */
    public void setBESServer(BESServerDBBean besServer) {
        this.besServer = besServer;
    }

    /**
     * Property setter for BESUser.BESServerId. Is never used. The id used is taken from
     * the BESServer object assigned by {@link #besServer}.
     * @param besServerId not used
     */
    protected void setBESServerId(Long besServerId) {
        // STUB: does nothing
    }

    /**
     * @return the id of the assigned BESServer to this user. (null if no BESServer is assigned). 
     */
    @Deprecated
    public Long getBESServerId() {
        // Returns null when no server is assigned; otherwise the Long is read through the server's
        // id object.
        return getBESServer() != null ? getBESServer().getId().getId() : null;
    }
    
    /**
     * @return the ID assigned to the BESUser in the BESSqLServer,
     * or null if not set.
     */
    @Override
    @Deprecated // use getId().getBesSqlServerId() in subclasses
    public Long getBesSqlServerId() {
        // Delegates to the id object, so the result is whatever SQL server id that object carries,
        // or null.
        return getId().getBesSqlServerId();
    }

    public MailServer getMailServer() {
        return mailServer;
    }

    public void setMailServer(MailServer mailServer) {
        this.mailServer = mailServer;
    }

    public Long getMailServerId() {
        // Null when no mail server is assigned; the id is read from the MailServer object itself.
        return getMailServer() != null ? getMailServer().getId() : null;
    }
    
    /**
     * Ignores its argument; only setMailServer changes what getMailServerId returns.
     */
    public void setMailServerId(Long mailServerId) {
        // stub (mailServer is used instead)
    }
    
    public String getUserName() {
        return userName;
    }

    /**
     * returns the username with single quotes replaced by &hkt;
     */
    public String getUserNameEscaped()
    {
            // replaceAll treats "'" as a regular expression matching the quote character, so every
            // single quote is replaced, e.g. a'b'c becomes a&hkt;b&hkt;c; a null name is returned
            // as null.
            if(userName!=null)
            {
                    return userName.replaceAll("'", "&hkt;");
            }
            else
            {
                    return userName;
            }
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        // StringUtils.left keeps at most the first 255 characters and passes null through, so a
        // 300-character name is stored as its first 255 characters.
        this.userName = StringUtils.left(userName, 255);
    }

    /**
     * @return the deviceType
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Deprecated
    public Long getUserId() {
        // Deprecated shortcut returning the Long held by the id object from getId().
        return getId().getId();
    }

    public BESITPolicy getITPolicy() {
        return itPolicy;
    }

    public void setITPolicy(BESITPolicy itPolicy) {
        this.itPolicy = itPolicy;
    }

    public Long getITPolicyId() {
        // Checks both the policy and its id object before reading the item id, so either being
        // null yields null.
        return (getITPolicy() != null && getITPolicy().getId() != null) ? getITPolicy().getId().getItemId() : null;
    }
    
    /**
     * Setter for ITPolicyId. This is stub method. The Id is derived from the assigned ITPolicy {@link #itPolicy}
     * @param iTPolicyId Id of the ITPolicy object, not used
     */
    protected void setITPolicyId(Long iTPolicyId) {
        // STUB: does nothing since the ID is taken from the policy object instead.
    }

    public GregorianCalendar getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(GregorianCalendar lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    public String getMailboxDN() {
        return mailboxDN;
    }

    public GregorianCalendar getLastMsgFwdTime() {
        return lastMsgFwdTime;
    }

    public void setLastMsgFwdTime(GregorianCalendar lastMsgFwdTime) {
        this.lastMsgFwdTime = lastMsgFwdTime;
    }

    public GregorianCalendar getLastMsgSentTime() {
        return lastMsgSentTime;
    }

    public void setLastMsgSentTime(GregorianCalendar lastMsgSentTime) {
        this.lastMsgSentTime = lastMsgSentTime;
    }

    /**
     * @param mailboxDN the mailboxDN to set
     */
    public void setMailboxDN(String mailboxDN) {
        // Distinguished-name fields allow up to 450 characters, more than the 255 used for names
        // and addresses.
        this.mailboxDN = StringUtils.left(mailboxDN, 450);
    }

    public String getServerDN() {
        return serverDN;
    }

    public void setServerDN(String serverDN) {
        this.serverDN = StringUtils.left(serverDN, 450);
    }

    public String getMailboxSMTPAddress() {
        return mailboxSMTPAddress;
    }

    public void setMailboxSMTPAddress(String mailboxSMTPAddress) {
        this.mailboxSMTPAddress = StringUtils.left(mailboxSMTPAddress, 255);
    }

    /**
     * Alias for getMailboxSMTPAddress; there is no separate e-mail field.
     */
    public String getEMail() {
        return getMailboxSMTPAddress();
    }
    
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        // Cut to 50 characters; isPinValid then judges the stored, possibly shortened value.
        this.pin = StringUtils.left(pin, 50);
    }

    public boolean isPinValid()
    {
        // A PIN counts as valid unless it is null, empty or exactly "0"; values such as "00" still
        // pass, since only the single-character string 0 is excluded.
        return 
            (getPin() != null && getPin().length() > 0 && !"0".equals(getPin()));
    }

    public GregorianCalendar getMsgsSetTime() {
        return msgsSetTime;
    }

    public void setMsgsSetTime(GregorianCalendar msgsSetTime) {
        this.msgsSetTime = msgsSetTime;
    }

    public long getMsgsExpired() {
        return msgsExpired;
    }

    public void setMsgsExpired(long msgsExpired) {
        this.msgsExpired = msgsExpired;
    }

    public long getMsgsFailed() {
        return msgsFailed;
    }

    public void setMsgsFailed(long msgsFailed) {
        this.msgsFailed = msgsFailed;
    }

    public long getMsgsFiltered() {
        return msgsFiltered;
    }

    public void setMsgsFiltered(long msgsFiltered) {
        this.msgsFiltered = msgsFiltered;
    }

    public long getMsgsForwarded() {
        return msgsForwarded;
    }

    public void setMsgsForwarded(long msgsForwarded) {
        this.msgsForwarded = msgsForwarded;
    }

    public long getMsgsPending() {
        return msgsPending;
    }

    public void setMsgsPending(long msgsPending) {
        this.msgsPending = msgsPending;
    }

    public long getMsgsSent() {
        return msgsSent;
    }

    public void setMsgsSent(long msgsSent) {
        this.msgsSent = msgsSent;
    }

    public long getCICALFROM() {
        return CICALFROM;
    }

    public void setCICALFROM(long cicalfrom) {
        CICALFROM = cicalfrom;
    }

    public long getCICALTO() {
        return CICALTO;
    }

    public void setCICALTO(long cicalto) {
        CICALTO = cicalto;
    }

    public long getCMIMEFROM() {
        return CMIMEFROM;
    }

    public void setCMIMEFROM(long cmimefrom) {
        CMIMEFROM = cmimefrom;
    }

    public long getCMIMETO() {
        return CMIMETO;
    }

    public void setCMIMETO(long cmimeto) {
        CMIMETO = cmimeto;
    }

    public long getMDSTO() {
        return MDSTO;
    }

    public void setMDSTO(long mdsto) {
        MDSTO = mdsto;
    }

    public long getOTASYNCTO() {
        return OTASYNCTO;
    }

    public void setOTASYNCTO(long otasyncto) {
        OTASYNCTO = otasyncto;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = StringUtils.left(displayName, 255);
    }

    public long getMISCFROM() {
        return MISCFROM;
    }

    public void setMISCFROM(long miscfrom) {
        MISCFROM = miscfrom;
    }

    public long getMDSFROM() {
        return MDSFROM;
    }

    public void setMDSFROM(long mdsfrom) {
        MDSFROM = mdsfrom;
    }

    public long getMISCTO() {
        return MISCTO;
    }

    public void setMISCTO(long miscto) {
        MISCTO = miscto;
    }

    public long getOTASYNCFROM() {
        return OTASYNCFROM;
    }

    public void setOTASYNCFROM(long otasyncfrom) {
        OTASYNCFROM = otasyncfrom;
    }

    public long getMailboxSize() {
        return mailboxSize;
    }

    public void setMailboxSize(Long mailboxSize) {
        // Accepts a boxed Long so a null source maps to 0 instead of failing on unboxing.
        this.mailboxSize = (mailboxSize!=null)?mailboxSize:0;
    }

    public int getStorageLimitInfo() {
        return StorageLimitInfo;
    }

    public void setStorageLimitInfo(int storageLimitInfo) {
        StorageLimitInfo = storageLimitInfo;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * Adds the ten per-channel counters with plain long addition, e.g. CICALTO 3 and MDSFROM 5
     * with the rest 0 give 8; the msgs counters are not part of it, and a sum beyond
     * Long.MAX_VALUE wraps.
     */
    public long getSum(){
        return this.CICALFROM+this.CICALTO+this.CMIMEFROM+this.CMIMETO
        +this.MDSTO+this.MDSFROM+this.OTASYNCFROM+this.OTASYNCTO
        +this.MISCFROM+this.MISCTO;
    }

    public String getStorageGroupNameEscaped()
    {
            if(storageGroupName!=null)
            {
                    // Same quote replacement as getUserNameEscaped, applied to the storage group
                    // name; null is returned unchanged.
                    return storageGroupName.replaceAll("'", "&hkt;");
            }
            else
            {
                    return storageGroupName;
            }
    }

    public String getStorageGroupName() {
        return storageGroupName;
    }

    public void setStorageGroupName(String storageGroupName) {
        // This and the following store, mailbox display name, client version and device string
        // fields are all limited to 50 characters.
        this.storageGroupName = StringUtils.left(storageGroupName, 50);
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = StringUtils.left(storeName, 50);
    }

    public String getMailboxDisplayName() {
        return mailboxDisplayName;
    }

    public void setMailboxDisplayName(String mailboxDisplayName) {
        this.mailboxDisplayName = StringUtils.left(mailboxDisplayName, 50);
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = StringUtils.left(clientVersion, 50);
    }

    public String getAppsVer() {
        return AppsVer;
    }

    public void setAppsVer(String appsVer) {
        AppsVer = StringUtils.left(appsVer, 50);
    }

    public String getFlashSize() {
        return FlashSize;
    }

    public void setFlashSize(String flashSize) {
        FlashSize = StringUtils.left(flashSize, 50);
    }

    public String getHomeNetwork() {
        return HomeNetwork;
    }

    public void setHomeNetwork(String homeNetwork) {
        HomeNetwork = StringUtils.left(homeNetwork, 50);
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String imei) {
        IMEI = StringUtils.left(imei, 50);
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = StringUtils.left(modelName, 50);
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = StringUtils.left(phoneNumber, 50);
    }

    public GregorianCalendar getLastTrafficWarning() {
        return lastTrafficWarning;
    }

    public void setLastTrafficWarning(GregorianCalendar lastTrafficWarning) {
        this.lastTrafficWarning = lastTrafficWarning;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public void setTrafficLimit(long monthlyTrafficLimit) {
        this.trafficLimit = monthlyTrafficLimit;
    }

    public GregorianCalendar getLastMDSDisable() {
        return lastMDSDisable;
    }

    public void setLastMDSDisable(GregorianCalendar lastMDSDisable) {
        this.lastMDSDisable = lastMDSDisable;
    }
    
    public void setDeleted(Boolean deleted) {
        // The boxed parameter lets a null value map to false; trafficPush, vip, extServicesActive
        // and smimeEnabled follow the same rule.
        this.deleted = (deleted != null) ? deleted : false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isTrafficPush() {
        return trafficPush;
    }

    public void setTrafficPush(Boolean trafficPush) {
        this.trafficPush = (trafficPush != null) ? trafficPush : false;
    }
    
    
    /**
     * @return the userLanguage
     */
    public Locale getUserLanguage() {
        return userLanguage;
    }

    /**
     * @param userLanguage the userLanguage to set
     */
    public void setUserLanguage(Locale userLanguage) {
        this.userLanguage = userLanguage;
    }

    /**
     * @return the batteryLevel
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * @param batteryLevel the batteryLevel to set
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * @return the freeMemoryOnDevice
     */
    public int getFreeMemoryOnDevice() {
        return freeMemoryOnDevice;
    }

    /**
     * @param freeMemoryOnDevice the freeMemoryOnDevice to set
     */
    public void setFreeMemoryOnDevice(int freeMemoryOnDevice) {
        this.freeMemoryOnDevice = freeMemoryOnDevice;
    }

    /**
     * @return the screenX
     */
    public int getScreenX() {
        return screenX;
    }

    /**
     * @param screenX the screenX to set
     */
    public void setScreenX(int screenX) {
        this.screenX = screenX;
    }

    /**
     * @return the screenY
     */
    public int getScreenY() {
        return screenY;
    }

    /**
     * @param screenY the screenY to set
     */
    public void setScreenY(int screenY) {
        this.screenY = screenY;
    }

    /**
     * @return the device class
     */
    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(String deviceClass) {
        // Unlike setNetworkType, a null here is accepted and stored, replacing the empty-string
        // default with null.
        this.deviceClass = StringUtils.left(deviceClass, 50);
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        // Rejects null with IllegalArgumentException, so together with the constructor's empty
        // default the field never holds null.
        if(null == networkType) {
            throw new IllegalArgumentException("networkType must not be null");
        }
        this.networkType = StringUtils.left(networkType, 50);
    }
    
    public int getUptime() {
        return uptime;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }
        
    
    public boolean isVip() {
        return vip;
    }
    
    public void setVip(Boolean vip) {
        this.vip = (vip != null) ? vip : false;
    }
    
    /**
     * @return is user activated with the external services
     */
    public boolean isExtServicesActive() {
        return extServicesActive;
    }

    /** 
     * 
     * @param active true, if user is activated with the external services
     */
    public void setExtServicesActive(Boolean active) {
        this.extServicesActive = (active != null) ? active : false;
    }
    
    public int getTrafficPeriod() {
        return trafficPeriod;
    }
    
    public void setTrafficPeriod(int trafficPeriod) {
        this.trafficPeriod = trafficPeriod;
    }
    
    public GregorianCalendar getKeyDate() {
        return keyDate;
    }
    
    public void setKeyDate(GregorianCalendar keyDate) {
        this.keyDate = keyDate;
    }

    public boolean isSmimeEnabled() {
        return smimeEnabled;
    }
    
    public void setSmimeEnabled(Boolean smimeEnabled) {
        this.smimeEnabled = (smimeEnabled != null) ? smimeEnabled : false;
    }
    
    public GregorianCalendar getKeyGenExpiryTime()
    {
            return keyGenExpiryTime;
    }

    public void setKeyGenExpiryTime(GregorianCalendar keyGenExpiryTime)
    {
            this.keyGenExpiryTime = keyGenExpiryTime;
    }

    public String getKeyGenPassword()
    {
            return keyGenPassword;
    }

    public void setKeyGenPassword(String keyGenPassword)
    {
            // Limited to 50 characters, so a longer password is stored in shortened form without
            // any error.
            this.keyGenPassword = StringUtils.left(keyGenPassword, 50);
    }

    /**
     * @return the mailDomain
     */
    public String getMailDomain() {
        return mailDomain;
    }

    /**
     * @param mailDomain the mailDomain to set
     */
    public void setMailDomain(String mailDomain) {
        // The mail domain allows 255 characters, like the user and display names.
        this.mailDomain = StringUtils.left(mailDomain, 255);
    }

    public long getSizeQuota() {
        return sizeQuota;
    }

    public void setSizeQuota(long sizeQuota) {
        this.sizeQuota = sizeQuota;
    }

    public long getSizeWarning() {
        return sizeWarning;
    }

    public void setSizeWarning(long sizeWarning) {
        this.sizeWarning = sizeWarning;
    }

    public BESGroup getBESGroup() {
        return besGroup;
    }

    public void setBESGroup(BESGroup besGroup) {
        this.besGroup = besGroup;
    }

    public Long getBESGroupId() {
        // Same double null check as getITPolicyId: no group, or a group without an id object,
        // gives null.
        return (getBESGroup() != null && getBESGroup().getId() != null) ? getBESGroup().getId().getItemId() : null;
    }
    
    /**
     * Setter for BESGroupId. This is stub method. The Id is derived from the assigned BESGroup {@link #besGroup}
     * @param besGroupId Id of the BESGroup object, not used
     */
    protected void setBESGroupId(Long besGroupId) {
        // STUB: does nothing since the ID is taken from the besGroup object instead.
    }
    
    /**
     * copies the BES-related data from another UserBean.
     * Does not copy the ID and the assigned applications.
     * @param otherUserBean the other Bean to copy the data from.
     */
    public void copyBesData(BESUserDBBean otherUserBean) {
        // A null argument throws NullPointerException here before anything is copied. Each value
        // passes through this bean's setter, so length limits apply again; server, group, policy
        // and mail server are shared by reference, not duplicated. Counters, device details,
        // activation and traffic fields are not copied.
        this.setBESServer(otherUserBean.getBESServer());
        this.setBESGroup(otherUserBean.getBESGroup());
        this.setUserName(otherUserBean.getUserName());
        this.setDisplayName(otherUserBean.getDisplayName());
        this.setPin(otherUserBean.getPin());
        this.setDeviceType(otherUserBean.getDeviceType());
        this.setMailboxSMTPAddress(otherUserBean.getMailboxSMTPAddress());
        this.setMailboxDN(otherUserBean.getMailboxDN());
        this.setServerDN(otherUserBean.getServerDN());
        this.setITPolicy(otherUserBean.getITPolicy());
        // The other bean's primitive boolean is boxed for the Boolean parameter, so this copy
        // never reaches the null-to-false branch.
        this.setExtServicesActive(otherUserBean.isExtServicesActive());
        this.setKeyDate(otherUserBean.getKeyDate());
        this.setSmimeEnabled(otherUserBean.isSmimeEnabled());
        this.setKeyGenPassword(otherUserBean.getKeyGenPassword());
        this.setKeyGenExpiryTime(otherUserBean.getKeyGenExpiryTime());

        this.setMailServer(otherUserBean.getMailServer());
    }
    
    @Override
    public String toString() {
        // A null display name shows as the text null; the id part uses the id object's own string
        // form.
        return getDisplayName() + " (Id: " + getId() + ")";
    }

    /**
     * @return the monthStartingDay
     */
    public int getMonthStartingDay() {
        return monthStartingDay;
    }

    /**
     * @param monthStartingDay the monthStartingDay to set, null is stored as 0
     */
    public void setMonthStartingDay(Integer monthStartingDay) {
        // No range check: any integer is stored, and null becomes 0.
        this.monthStartingDay = (monthStartingDay != null) ? monthStartingDay : 0;
    }

    /**
     * @return the activationTime
     */
    public Date getActivationTime() {
        return activationTime;
    }

    /**
     * @param activationTime the activationTime to set
     */
    public void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }

    /**
     * @return the activationStep
     */
    public int getActivationStep() {
        return activationStep;
    }

    public boolean isActivationSuccess() {
        // Compares the masked step, so both 11 and 0x8B (11 with the flag bit) count as success.
        return getActivationStepNumber() == 11;
    }
    
    /**
     * @return the activation step without the 0x80 flag bit
     */
    public int getActivationStepNumber() {
        // Clears only bit 7: 0x85 (133) gives 5, while higher bits are kept, so 0x185 gives 0x105.
        return this.activationStep & ~EA_PROBLEM_NOTIFIED_FLAG; 
    }
    
    /**
     * @param activationStep the activation Step to set, null is stored as 0
     */
    public void setActivationStep(Integer activationStep) {
        // Stores the raw value including any flag bit; null becomes 0.
        this.activationStep = (activationStep != null) ? activationStep : 0;
    }

    /**
     * @return A key for the traffic info search for the user
     */
    public String getTrafficInfoKey() {
            return trafficInfoKey;
    }

    /**
     * @param trafficInfoKey the trafficInfoKey to set
     */
    public void setTrafficInfoKey(String trafficInfoKey) {
            this.trafficInfoKey = trafficInfoKey;
    }
    
    /**
     * @return the locationDate
     */
    public Date getLocationDate() {
        return locationDate;
    }

    /**
     * @param locationDate the locationDate to set
     */
    public void setLocationDate(Date locationDate) {
        this.locationDate = locationDate;
    }

    /**
     * @return the locationLongitude
     */
    public Float getLocationLongitude() {
        return locationLongitude;
    }

    /**
     * @param locationLongitude the locationLongitude to set
     */
    public void setLocationLongitude(Float locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    /**
     * @return the locationLatitude
     */
    public Float getLocationLatitude() {
        return locationLatitude;
    }

    /**
     * @param locationLatitude the locationLatitude to set
     */
    public void setLocationLatitude(Float locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Date getLastClientContact() {
            return lastClientContact;
    }

    public void setLastClientContact(Date lastClientContact) {
            this.lastClientContact = lastClientContact;
    }

    /**
     * @return the timeZoneOffset
     */
    public Long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * @param timeZoneOffset the timeZoneOffset to set
     */
    public void setTimeZoneOffset(Long timeZoneOffset) {
        // Kept as given, so null stays null, unlike most boxed setters here;
        // getTimeZoneOffsetString turns null into an empty string.
        this.timeZoneOffset = timeZoneOffset;
    }
    
    public String getTimeZoneOffsetString() {
        // A missing offset yields an empty string rather than a zero offset.
        if (getTimeZoneOffset() == null) return "";

        // offset in hours, may be fractional
        float hourOffset = getTimeZoneOffset() / (60f * 60f * 1000f);
        
        // The offset is milliseconds divided by 3,600,000: 3600000 gives "+1.0", -19800000 gives
        // "-5.5" (the minus comes from the float itself) and 0 gives an empty string.
        return (hourOffset == 0) ? "" : ((hourOffset > 0) ? "+" : "") + hourOffset;
    }
    
    /**
     * @return the timeZoneId
     */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * @param timeZoneId the timeZoneId to set
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
    
    /**
     * @return the applications
     */
    public Set<BBApplication> getApplications() {
        // Returns the stored set itself, so changes made through it alter this bean's
        // applications.
        return applications;
    }

    /**
     * @param applications the applications to set
     */
    public void setApplications(Set<BBApplication> applications) {
        // Keeps the given reference; passing null replaces the constructor's empty set with null.
        this.applications = applications;
    }

    /**
     * @return the complianceLog
     */
    public Set<BESComplianceLogEntry> getComplianceLog() {
        return complianceLog;
    }

    /**
     * @param complianceLog the complianceLog to set
     */
    public void setComplianceLog(Set<BESComplianceLogEntry> complianceLog) {
        this.complianceLog = complianceLog;
    }
    
    public long getBlacklistViolations() {
        return blacklistViolations;
    }

    public void setBlacklistViolations(Long blacklistViolations) {
        // Null maps to 0, so the primitive field holds a count even when the source value is
        // missing.
        if(blacklistViolations != null) {
            this.blacklistViolations = blacklistViolations;
        } else {
            this.blacklistViolations = 0;
        }
    }
    
    /**
     * @return the dailyStats
     */
    public Set<BESUserStatsDBBean> getDailyStats() {
        return dailyStats;
    }

    /**
     * @param dailyStats the dailyStats to set
     */
    public void setDailyStats(Set<BESUserStatsDBBean> dailyStats) {
        this.dailyStats = dailyStats;
    }
    
    public Map<BESITAdminCommand.Type, BESITAdminCommand> getITAdminCommands() {
        // Returns the live map, not a copy, so callers can add or replace commands directly.
        return ITAdminCommands;
    }
    
    public void setITAdminCommands(Map<BESITAdminCommand.Type, BESITAdminCommand> ITAdminCommands) {
        this.ITAdminCommands = ITAdminCommands;
    }

    public Set<Favorite> getFavorites() {
            return favorites;
    }

    public void setFavorites(Set<Favorite> favorites) {
            this.favorites = favorites;
    }

}
