/*
 * Holds one BES server record: a two-part numeric key, many string, counter and flag properties,
 * an optional mail round-trip user, a Domino server link and a set of service restarts. The nested
 * Id provides equality, hashing and a text form "id_sqlId" that valueOf parses back. The outer
 * equals and hashCode delegate to that key, so two beans are equal exactly when their keys are.
 * Several boolean setters take a Boolean and store null as false. The Domino server link is stored
 * only as an id, and a fresh DominoServer is built from it on each read.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.Server;
import de.cyranix.materials.domino.DominoServer;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Binds the inherited Server to Id as key type and BESServerPermissions as permission type; the
 * inherited getId() returns the Id that getBesId, getBesSqlServerId, equals and hashCode all read.
 */
public class BESServerDBBean
		extends Server<BESServerDBBean.Id, BESServerPermissions> {
    private static final long serialVersionUID = 4027665648460311522L;

    /**
     * Composite key made of the BES id and the BES SQL server id; both parts take part in equals,
     * hashCode and the text form.
     */
    public static class Id implements Serializable {
        private static final long serialVersionUID = 5376344267750123394L;
        private Long id;
		private Long besSqlServerId;

		/**
		 * Leaves both parts null; such a key equals another all-null key, but hashCode throws on
		 * it and its text form "null_null" cannot be parsed back by valueOf.
		 */
		public Id() {
		}

		/**
		 * The first argument becomes the id part, matching toString and valueOf, where the id
		 * comes before the underscore.
		 */
		public Id(Long besId, Long besSqlServerId) {
			super();
			this.id = besId;
			this.besSqlServerId = besSqlServerId;
		}

		public Long getId() {
			return id;
		}

		/**
		 * Protected, so only subclasses and classes in this package can change a key after
		 * construction; changing a key already held in a hash set or map leaves it in the wrong
		 * bucket.
		 */
		protected void setId(Long id) {
			this.id = id;
		}

		public Long getBesSqlServerId() {
			return besSqlServerId;
		}

		protected void setBesSqlServerId(Long besSqlServerId) {
			this.besSqlServerId = besSqlServerId;
		}

		@Override
		public boolean equals(Object o) {
			// instanceof also rejects null, so equals(null) is false, while subclasses of Id pass
			// this test.
			if (!(o instanceof Id)) {
				return false;
			}
			Id id = (Id) o;
			// Objects.equals counts two null parts as equal, so keys with matching null parts
			// compare equal.
			if (!Objects.equals(getId(), id.getId())) {
				return false;
			}
			if (!Objects.equals(getBesSqlServerId(), id.getBesSqlServerId())) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Each part is reduced modulo 256 before adding, which keeps the hash small: id 300
			// and SQL server id 5 give 44 + 5 = 49. Java's % keeps the sign, so id -3 and SQL
			// server id 5 give 2. Both parts are unboxed here, so a null part throws
			// NullPointerException. Keys that are equal always hash alike, because only the
			// compared values are used.
			return (int) (id % 256 + besSqlServerId % 256);
		}

		@Override
		public String toString() {
			// Joins the parts with an underscore, e.g. id 12 and SQL server id 7 give "12_7"; a
			// null part prints as "null".
			return id + "_" + besSqlServerId;
		}

		/**
		 * Inverse of toString: "12_7" splits into "12" and "7" and yields Id(12, 7). Text without
		 * an underscore throws ArrayIndexOutOfBoundsException at parts[1], and a non-numeric or
		 * "null" part throws NumberFormatException. Anything after a second underscore is ignored,
		 * so "1_2_3" gives Id(1, 2), and a null argument throws NullPointerException.
		 */
		public static Id valueOf(String s) {
			String[] parts = s.split("_");
			long id = Long.parseLong(parts[0]);
			long besSqlServerId = Long.parseLong(parts[1]);
			return new Id(id, besSqlServerId);
		}
	}

	private String name;
    private String serviceName;
	private String mdac;
	private String msado15dll;
	private String cdodll;
	private String mapi32dll;
	private String emsmdb32dll;
	private String dispatcherVersion;
	private String userAdminServiceVersion;
	private String attachmentServiceVersion;
	private String mdsConnectionServiceVersion;
	private String databaseConsitencyServiceVersion;
	private String policyServiceVersion;
	private String synchronizationServiceVersion;
	private String routerVersion;
	private String controllerVersion;
	private String alertVersion;
	private String build;
	private String srpIdentifier;
	private String version;
	private long discSize;
	private long licensesUsed;
    private long licensesFree;
    private String srpHost;
    private Date srpLastConnectedTime;
    /**
     * Filled either directly or from text through the String overload of its setter.
     */
    private long SrpTotalSecNotConnected;
    /**
     * Read raw through getSrpConnectedState or as a flag through isSrpConnectedState.
     */
    private int srpConnectedState;
    private int mailStoreType;
    private int CalUsersOTACEnabled;
    private int CalEventToHandheld;
    private int CalEventFromHandheld;
    private int WERUsersEnabled;
    private int WERRequestsToHandheld;
    private int WERRequestsFromHandheld;
    private int MdsDeviceConnections;
    private int MdsPushConnections;
    private int MdsTotalBytesFromDevices;
    private int MdsTotalBytesToDevice;
    private int MdsRefusedPackets;
    private int MdsInvalidPackets;
    private int MdsConnectionsSuccess;
    private int MdsConnectionFailure;
    private int MdsConnectionTruncated;
    private boolean hasAgent;
	private String besAccount;
    private boolean newUserPushEnabled;

	/**
	 * Kept as the full user object; only its key value is derived from it by
	 * getMailRoundTripUserIdId.
	 */
	private BESUserDBBean mailRoundTripUser;
	/**
	 * The only stored form of the Domino server link; getDominoServer and setDominoServer convert
	 * to and from a DominoServer object.
	 */
	private Integer dominoServerId;
	private boolean logParsingEnabled;
	private String logParsingPath;
	private boolean complianceParsingEnabled;
    private String complianceParsingPath;
    private boolean mailRoundTripEnabled;
    private String mailRoundTripDevicePassword;

    /**
     * Starts as an empty HashSet, so the getter returns a usable set before any setter call; the
     * getter hands out this set itself, so changes made by callers go straight into the bean.
     */
    private Set<BESServiceRestart> serviceRestarts = new HashSet<BESServiceRestart>();

    /**
     * The version and library strings start empty rather than null, so their getters return ""
     * until set. name, serviceName, srpIdentifier, version, besAccount, srpHost, the two parsing
     * paths and the round-trip password stay null. The numeric fields listed here are zero by
     * default anyway.
     */
    public BESServerDBBean() {
		super();
		this.mdac = "";
		this.build = "";
		this.msado15dll = "";
		this.cdodll = "";
		this.mapi32dll = "";
		this.emsmdb32dll = "";
		this.dispatcherVersion = "";
		this.userAdminServiceVersion = "";
		this.attachmentServiceVersion = "";
		this.mdsConnectionServiceVersion = "";
		this.databaseConsitencyServiceVersion = "";
		this.policyServiceVersion = "";
		this.synchronizationServiceVersion = "";
		this.routerVersion = "";
		this.controllerVersion = "";
		this.alertVersion = "";
		this.discSize = 0;
		this.licensesUsed = 0;
		this.licensesFree = 0;
		this.srpConnectedState = 0;
	}
	
	/**
	 * Reads the id part of the inherited key; throws NullPointerException while getId() returns
	 * null.
	 */
	public Long getBesId() {
	    return getId().getId();
	}

	/**
	 * Reads the SQL server part of the same key, with the same need for a key to be set.
	 */
	public Long getBesSqlServerId() {
		return getId().getBesSqlServerId();
	}

	/**
	 * @return the build
	 */
	public String getBuild() {
		return build;
	}

	/**
	 * @param build
	 *            the build to set
	 */
	public void setBuild(String build) {
		this.build = build;
	}

	public long getDiscSize() {
		return discSize;
	}

	public void setDiscSize(long discSize) {
		this.discSize = discSize;
	}

	/**
	 * Delegates to the inherited getHost(); throws NullPointerException when that returns null.
	 */
	public Long getHostId() {
	    return getHost().getId();
	}

    /**
     * @return the licensesFree
     */
    public long getLicensesFree() {
        return licensesFree;
    }
    
    /**
     * @param licensesFree the licensesFree to set
     */
    public void setLicensesFree(long licensesFree) {
        this.licensesFree = licensesFree;
    }

    /**
     * @return the licensesUsed
     */
    public long getLicensesUsed() {
        return licensesUsed;
    }
    
    /**
     * @param licensesUsed the licensesUsed to set
     */
    public void setLicensesUsed(long licensesUsed) {
        this.licensesUsed = licensesUsed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	/**
	 * @return the srpIdentifier
	 */
	public String getSrpIdentifier() {
		return srpIdentifier;
	}

	/**
	 * @param srpIdentifier
	 *            the srpIdentifier to set
	 */
	public void setSrpIdentifier(String srpIdentifier) {
		this.srpIdentifier = srpIdentifier;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
    public void setSrpConnectedState(int srpConnectedState) {
        this.srpConnectedState = srpConnectedState;
    }

    public int getSrpConnectedState() {
        return srpConnectedState;
    }

    /**
     * Reads the int state as a flag: only the value 1 counts as connected, so the default 0 and
     * every other value give false.
     */
    public boolean isSrpConnectedState() {
        return srpConnectedState == 1;
    }

    /**
     * String overload for text input: "3600" stores 3600, while null, blank or non-numeric text
     * throws NumberFormatException before the assignment, leaving the stored value unchanged.
     */
    public void setSrpTotalSecNotConnected(String value) {
        SrpTotalSecNotConnected = Long.parseLong(value);
    }
    
    public long getSrpTotalSecNotConnected() {
        return SrpTotalSecNotConnected;
    }

    public void setSrpTotalSecNotConnected(long srpTotalSecNotConnected) {
        SrpTotalSecNotConnected = srpTotalSecNotConnected;
    }

    public int getCalEventFromHandheld() {
        return CalEventFromHandheld;
    }

    public void setCalEventFromHandheld(int calEventFromHandheld) {
        CalEventFromHandheld = calEventFromHandheld;
    }

    public int getCalEventToHandheld() {
        return CalEventToHandheld;
    }

    public void setCalEventToHandheld(int calEventToHandheld) {
        CalEventToHandheld = calEventToHandheld;
    }

    public int getCalUsersOTACEnabled() {
        return CalUsersOTACEnabled;
    }

    public void setCalUsersOTACEnabled(int calUsersOTACEnabled) {
        CalUsersOTACEnabled = calUsersOTACEnabled;
    }

    public int getMdsConnectionFailure() {
        return MdsConnectionFailure;
    }

    public void setMdsConnectionFailure(int mdsConnectionFailure) {
        MdsConnectionFailure = mdsConnectionFailure;
    }

    public int getMdsConnectionsSuccess() {
        return MdsConnectionsSuccess;
    }

    public void setMdsConnectionsSuccess(int mdsConnectionsSuccess) {
        MdsConnectionsSuccess = mdsConnectionsSuccess;
    }

    public int getMdsConnectionTruncated() {
        return MdsConnectionTruncated;
    }

    public void setMdsConnectionTruncated(int mdsConnectionTruncated) {
        MdsConnectionTruncated = mdsConnectionTruncated;
    }

    public int getMdsDeviceConnections() {
        return MdsDeviceConnections;
    }

    public void setMdsDeviceConnections(int mdsDeviceConnections) {
        MdsDeviceConnections = mdsDeviceConnections;
    }

    public int getMdsInvalidPackets() {
        return MdsInvalidPackets;
    }

    public void setMdsInvalidPackets(int mdsInvalidPackets) {
        MdsInvalidPackets = mdsInvalidPackets;
    }

    public int getMdsPushConnections() {
        return MdsPushConnections;
    }

    public void setMdsPushConnections(int mdsPushConnections) {
        MdsPushConnections = mdsPushConnections;
    }

    public int getMdsRefusedPackets() {
        return MdsRefusedPackets;
    }

    public void setMdsRefusedPackets(int mdsRefusedPackets) {
        MdsRefusedPackets = mdsRefusedPackets;
    }

    public int getMdsTotalBytesFromDevices() {
        return MdsTotalBytesFromDevices;
    }

    public void setMdsTotalBytesFromDevices(int mdsTotalBytesFromDevices) {
        MdsTotalBytesFromDevices = mdsTotalBytesFromDevices;
    }

    public int getMdsTotalBytesToDevice() {
        return MdsTotalBytesToDevice;
    }

    public void setMdsTotalBytesToDevice(int mdsTotalBytesToDevice) {
        MdsTotalBytesToDevice = mdsTotalBytesToDevice;
    }

    public int getWERRequestsFromHandheld() {
        return WERRequestsFromHandheld;
    }

    public void setWERRequestsFromHandheld(int requestsFromHandheld) {
        WERRequestsFromHandheld = requestsFromHandheld;
    }

    public int getWERRequestsToHandheld() {
        return WERRequestsToHandheld;
    }

    public void setWERRequestsToHandheld(int requestsToHandheld) {
        WERRequestsToHandheld = requestsToHandheld;
    }

    public int getWERUsersEnabled() {
        return WERUsersEnabled;
    }
    
    public void setWERUsersEnabled(int usersEnabled) {
        WERUsersEnabled = usersEnabled;
    }

    public int getMailStoreType() {
        return mailStoreType;
    }

    public void setMailStoreType(int mailStoreType) {
        this.mailStoreType = mailStoreType;
    }

    public boolean isHasAgent() {
        return hasAgent;
    }

    /**
     * Takes a Boolean so a missing value can be passed in; null is stored as false, so isHasAgent
     * has only two outcomes.
     */
    public void setHasAgent(Boolean hasAgent) {
        this.hasAgent = hasAgent != null ? hasAgent.booleanValue() : false;
    }

    public String getBesAccount() {
        return besAccount;
    }

    public void setBesAccount(String besAccount) {
        this.besAccount = besAccount;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the alertVersion
     */
    public String getAlertVersion() {
        return alertVersion;
    }

    /**
     * @param alertVersion the alertVersion to set
     */
    public void setAlertVersion(String alertVersion) {
        this.alertVersion = alertVersion;
    }

    /**
     * @return the attachmentServiceVersion
     */
    public String getAttachmentServiceVersion() {
        return attachmentServiceVersion;
    }

    /**
     * @param attachmentServiceVersion the attachmentServiceVersion to set
     */
    public void setAttachmentServiceVersion(String attachmentServiceVersion) {
        this.attachmentServiceVersion = attachmentServiceVersion;
    }

    /**
     * @return the cdodll
     */
    public String getCdodll() {
        return cdodll;
    }

    /**
     * @param cdodll the cdodll to set
     */
    public void setCdodll(String cdodll) {
        this.cdodll = cdodll;
    }

    /**
     * @return the controllerVersion
     */
    public String getControllerVersion() {
        return controllerVersion;
    }

    /**
     * @param controllerVersion the controllerVersion to set
     */
    public void setControllerVersion(String controllerVersion) {
        this.controllerVersion = controllerVersion;
    }

    /**
     * @return the databaseConsitencyServiceVersion
     */
    public String getDatabaseConsitencyServiceVersion() {
        return databaseConsitencyServiceVersion;
    }

    /**
     * @param databaseConsitencyServiceVersion the databaseConsitencyServiceVersion to set
     */
    public void setDatabaseConsitencyServiceVersion(String databaseConsitencyServiceVersion) {
        this.databaseConsitencyServiceVersion = databaseConsitencyServiceVersion;
    }

    /**
     * @return the dispatcherVersion
     */
    public String getDispatcherVersion() {
        return dispatcherVersion;
    }

    /**
     * @param dispatcherVersion the dispatcherVersion to set
     */
    public void setDispatcherVersion(String dispatcherVersion) {
        this.dispatcherVersion = dispatcherVersion;
    }

    /**
     * @return the emsmdb32dll
     */
    public String getEmsmdb32dll() {
        return emsmdb32dll;
    }

    /**
     * @param emsmdb32dll the emsmdb32dll to set
     */
    public void setEmsmdb32dll(String emsmdb32dll) {
        this.emsmdb32dll = emsmdb32dll;
    }

    /**
     * @return the mapi32dll
     */
    public String getMapi32dll() {
        return mapi32dll;
    }

    /**
     * @param mapi32dll the mapi32dll to set
     */
    public void setMapi32dll(String mapi32dll) {
        this.mapi32dll = mapi32dll;
    }

    /**
     * @return the mdac
     */
    public String getMdac() {
        return mdac;
    }

    /**
     * @param mdac the mdac to set
     */
    public void setMdac(String mdac) {
        this.mdac = mdac;
    }

    /**
     * @return the msado15dll
     */
    public String getMsado15dll() {
        return msado15dll;
    }

    /**
     * @param msado15dll the msado15dll to set
     */
    public void setMsado15dll(String msado15dll) {
        this.msado15dll = msado15dll;
    }

    /**
     * @return the policyServiceVersion
     */
    public String getPolicyServiceVersion() {
        return policyServiceVersion;
    }

    /**
     * @param policyServiceVersion the policyServiceVersion to set
     */
    public void setPolicyServiceVersion(String policyServiceVersion) {
        this.policyServiceVersion = policyServiceVersion;
    }

    /**
     * @return the routerVersion
     */
    public String getRouterVersion() {
        return routerVersion;
    }

    /**
     * @param routerVersion the routerVersion to set
     */
    public void setRouterVersion(String routerVersion) {
        this.routerVersion = routerVersion;
    }

    /**
     * @return the synchronizationServiceVersion
     */
    public String getSynchronizationServiceVersion() {
        return synchronizationServiceVersion;
    }

    /**
     * @param synchronizationServiceVersion the synchronizationServiceVersion to set
     */
    public void setSynchronizationServiceVersion(String synchronizationServiceVersion) {
        this.synchronizationServiceVersion = synchronizationServiceVersion;
    }

    /**
     * @return the userAdminServiceVersion
     */
    public String getUserAdminServiceVersion() {
        return userAdminServiceVersion;
    }

    /**
     * @param userAdminServiceVersion the userAdminServiceVersion to set
     */
    public void setUserAdminServiceVersion(String userAdminServiceVersion) {
        this.userAdminServiceVersion = userAdminServiceVersion;
    }

    /**
     * @return the mdsConnectionServiceVersion
     */
    public String getMdsConnectionServiceVersion() {
        return mdsConnectionServiceVersion;
    }

    /**
     * @param mdsConnectionServiceVersion the mdsConnectionServiceVersion to set
     */
    public void setMdsConnectionServiceVersion(String mdsConnectionServiceVersion) {
        this.mdsConnectionServiceVersion = mdsConnectionServiceVersion;
    }

    /**
     * @return the newUserPushEnabled
     */
    public boolean isNewUserPushEnabled() {
        return newUserPushEnabled;
    }

    /**
     * @param newUserPushEnabled the newUserPushEnabled to set
     */
    public void setNewUserPushEnabled(boolean newUserPushEnabled) {
        this.newUserPushEnabled = newUserPushEnabled;
    }

	@Override
	public boolean equals(Object obj) {
	    // Equality rests only on the composite key; every other field is ignored, so two beans
	    // with the same key but different names are equal.
	    if (!(obj instanceof BESServerDBBean)) {
	        return false;
	    }
	    BESServerDBBean besServer = (BESServerDBBean) obj;
	    // A bean without a key equals nothing, not even itself, because this check comes before
	    // any comparison of references.
	    if (getId() == null) {
	        return false;
	    }
	    return getId().equals(besServer.getId());
	}
	
	@Override
	public int hashCode() {
	    // Returns 0 for a keyless bean to stay consistent with equals; with a key it uses
	    // Id.hashCode, which needs both parts non-null.
	    return getId() != null ? getId().hashCode() : 0;
	}

    /**
     * Derives the value from the referenced user's key via getItemId(), or returns null when no
     * user is set; the value is not kept in a field of its own.
     */
    protected Long getMailRoundTripUserIdId() {
        if(mailRoundTripUser != null) {
            return mailRoundTripUser.getId().getItemId();
        }
        return null;
    }
    
    protected void setMailRoundTripUserIdId(Long mailRoundTripUser) {
    }

    public BESUserDBBean getMailRoundTripUser() {
        return mailRoundTripUser;
    }

    public void setMailRoundTripUser(BESUserDBBean mailRoundTripUser) {
        this.mailRoundTripUser = mailRoundTripUser;
    }

    /**
     * @return the srpHost
     */
    public String getSrpHost() {
        return srpHost;
    }
    
    /**
     * @param srpHost the srpHost to set
     */
    public void setSrpHost(String srpHost) {
        this.srpHost = srpHost;
    }
    
    /**
     * @return the srpLastConnectedTime
     */
    public Date getSrpLastConnectedTime() {
        return srpLastConnectedTime;
    }
    
    /**
     * @param srpLastConnectedTime the srpLastConnectedTime to set
     */
    public void setSrpLastConnectedTime(Date srpLastConnectedTime) {
        this.srpLastConnectedTime = srpLastConnectedTime;
    }

    public Integer getDominoServerId() {
        return dominoServerId;
    }

    public void setDominoServerId(Integer dominoServerId) {
        this.dominoServerId = dominoServerId;
    }
    
    /**
     * Builds a new DominoServer holding only the stored id on each call, so two calls return
     * distinct objects and nothing else on them is filled in; returns null when no id is stored.
     */
    protected DominoServer getDominoServer() {
        if (dominoServerId != null) {
            DominoServer dominoServer = new DominoServer();
            dominoServer.setId(dominoServerId);
            return dominoServer;
        }
        return null;
    }
    
    /**
     * Keeps only the given server's id and not the object itself; null clears the link.
     */
    protected void setDominoServer(DominoServer dominoServer) {
        if (dominoServer != null) {
            this.dominoServerId = dominoServer.getId();
        } else {
            this.dominoServerId = null;
        }
    }

	public boolean isLogParsingEnabled() {
		return logParsingEnabled;
	}

	/**
	 * A null argument turns the flag off rather than failing on unboxing.
	 */
	public void setLogParsingEnabled(Boolean logParsingEnabled) {
		this.logParsingEnabled = logParsingEnabled != null ? logParsingEnabled : false;
	}

	public String getLogParsingPath() {
		return logParsingPath;
	}

	public void setLogParsingPath(String logParsingPath) {
		this.logParsingPath = logParsingPath;
	}

	public boolean isComplianceParsingEnabled() {
		return complianceParsingEnabled;
	}

	/**
	 * null is stored as false here as well.
	 */
	public void setComplianceParsingEnabled(Boolean complianceParsingEnabled) {
		this.complianceParsingEnabled = complianceParsingEnabled != null ? complianceParsingEnabled : false;
	}

	public String getComplianceParsingPath() {
		return complianceParsingPath;
	}

	public void setComplianceParsingPath(String complianceParsingPath) {
		this.complianceParsingPath = complianceParsingPath;
	}

    /**
     * @return the mailRoundTripDevicePassword
     */
    public String getMailRoundTripDevicePassword() {
        return mailRoundTripDevicePassword;
    }

    /**
     * @param mailRoundTripDevicePassword the mailRoundTripDevicePassword to set
     */
    public void setMailRoundTripDevicePassword(String mailRoundTripDevicePassword) {
        this.mailRoundTripDevicePassword = mailRoundTripDevicePassword;
    }

    /**
     * @return the mailRoundTripEnabled
     */
    public boolean isMailRoundTripEnabled() {
        return mailRoundTripEnabled;
    }

    /**
     * @param mailRoundTripEnabled the mailRoundTripEnabled to set
     */
    public void setMailRoundTripEnabled(Boolean mailRoundTripEnabled) {
        // null is stored as false, as with the other parsing and agent flags.
        this.mailRoundTripEnabled = mailRoundTripEnabled != null ? mailRoundTripEnabled : false;
    }

    public Set<BESServiceRestart> getServiceRestarts() {
        return serviceRestarts;
    }

    /**
     * Replaces the whole set by reference; after passing null, getServiceRestarts returns null.
     */
    public void setServiceRestarts(Set<BESServiceRestart> serviceRestarts) {
        this.serviceRestarts = serviceRestarts;
    }

    @Override
    public String toString() {
        // Prints the service name and the key, e.g. "BES1 (Id: 12_7)"; an unset name shows as
        // "null".
        return getServiceName() + " (Id: " + getId() + ")";
    }
}
