package de.cyranix.materials.bes;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This represents a MDS using the BES.
 */
public class MDSServerDBBean extends Server<MDSServerDBBean.Id, ServerPermissions<MDSServerDBBean, MDSServerDBBean.Id>> {

    private static final long                  serialVersionUID = 225683598216671070L;

    private String                             machineName;

    private int                                webServerListenPort;

    private String                             proxyHost;

    private int                                proxyPort;

    private String                             proxyUser;

    private String                             proxyPassword;

    private boolean                            proxyAutoConfig;

    private String                             proxyAutoConfigURL;

    private int                                proxySSLPort;

    private boolean                            httpProxyEnabled;

    private String                             ldapHost;

    private int                                ldapPort;

    private boolean                            pushServer;

    private int                                webServerListenSSLPort;

    private int                                webServerProxyListenSSLPort;

    private int                                monitorAgentListenPort;

    private int                                tcpListenPort;

    private String                             crlServerURL;

    private String                             pgpKeyServerURL;

    private boolean                            authenticationSupport;

    private boolean                            cookieSupport;

    /**
     * the MDS version
     */
    private String                             version;

    /**
     * Composite ID of an MDS: its id together with the SQL Server it belongs to
     */
    public static class Id implements Serializable {

        /**
         * Id is Serializable so it can serve as a composite key. Changing its fields or this value
         * breaks already serialized instances.
         */
        private static final long   serialVersionUID = 1671441993460380379L;

        private int                 id;

        private BESSqlServerDBBean  besSqlServer;

        /**
         * Default constructor
         */
        protected Id() {
        }

        /**
         * Constructor sets all needed values
         * 
         * @param id the id of the MDS server
         * @param besSqlServer the SQL Server this MDS is located in
         */
        public Id(final int id, final BESSqlServerDBBean besSqlServer) {
            this.id = id;
            this.besSqlServer = besSqlServer;
        }

        /**
         * @return id
         */
        public int getId() {
            return id;
        }

        /**
         * @param id id to set
         */
        protected void setId(final int id) {
            this.id = id;
        }

        /**
         * @return besSqlServer
         */
        public BESSqlServerDBBean getBesSqlServer() {
            return besSqlServer;
        }

        /**
         * @param besSqlServer besSqlServer to set
         */
        protected void setBesSqlServer(final BESSqlServerDBBean besSqlServer) {
            this.besSqlServer = besSqlServer;
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof Id)) {
                return false;
            }

            // The local name shadows the id field. From here on, getId() refers to this object and
            // id.getId() refers to the other one.
            final Id id = (Id) o;
            if (getId() != id.getId()) {
                return false;
            }

            // Equality also requires the owning SQL Server, so the same numeric id under two
            // servers gives two distinct keys. This calls equals on getBesSqlServer() and throws
            // NullPointerException if it is null, for example on an Id built with the protected
            // no-argument constructor and never filled.
            if (!getBesSqlServer().equals(id.getBesSqlServer())) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Only the low part of id enters the hash: with id 300 and a server hash of 7, this
            // gives 300 % 256 + 7 = 51. Negative ids give a negative remainder. Like equals, this
            // throws when besSqlServer is null.
            return getId() % 256 + getBesSqlServer().hashCode();
        }

        @Override
        public String toString() {
            // Produces the numeric id, an underscore, then the SQL Server's id, for example 4_2.
            // This throws when besSqlServer is null.
            return getId() + "_" + getBesSqlServer().getId();
        }
    }

    /**
     * Starts empty rather than null. setBesServers can replace it with any set, including null.
     */
    private Set<BESServerDBBean> besServers = new HashSet<BESServerDBBean>();

    /**
     * Returns the machineName.
     * 
     * @return String
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * Sets machineName.
     * 
     * @param machineName
     *            The machineName to set
     */
    public void setMachineName(final String machineName) {
        this.machineName = machineName;
    }

    /**
     * Returns the proxyHost.
     * 
     * @return String
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Sets proxyHost.
     * 
     * @param proxyHost
     *            The proxyHost to set
     */
    public void setProxyHost(final String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * Returns the proxyPort.
     * 
     * @return int
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Sets proxyPort.
     * 
     * @param proxyPort
     *            The proxyPort to set
     */
    public void setProxyPort(final int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Returns the webServerListenPort.
     * 
     * @return int
     */
    public int getWebServerListenPort() {
        return webServerListenPort;
    }

    /**
     * Sets webServerListenPort.
     * 
     * @param webServerListenPort
     *            The webServerListenPort to set
     */
    public void setWebServerListenPort(final int webServerListenPort) {
        this.webServerListenPort = webServerListenPort;
    }

    /**
     * Returns the authenticationSupport.
     * 
     * @return boolean
     */
    public boolean isAuthenticationSupport() {
        return authenticationSupport;
    }

    /**
     * Sets authenticationSupport.
     * 
     * @param authenticationSupport
     *            The authenticationSupport to set
     */
    public void setAuthenticationSupport(final boolean authenticationSupport) {
        this.authenticationSupport = authenticationSupport;
    }

    /**
     * Returns the cookieSupport.
     * 
     * @return boolean
     */
    public boolean isCookieSupport() {
        return cookieSupport;
    }

    /**
     * Sets cookieSupport.
     * 
     * @param cookieSupport
     *            The cookieSupport to set
     */
    public void setCookieSupport(final boolean cookieSupport) {
        this.cookieSupport = cookieSupport;
    }

    /**
     * Returns the httpProxyEnabled.
     * 
     * @return boolean
     */
    public boolean isHttpProxyEnabled() {
        return httpProxyEnabled;
    }

    /**
     * Sets httpProxyEnabled.
     * 
     * @param httpProxyEnabled
     *            The httpProxyEnabled to set
     */
    public void setHttpProxyEnabled(final boolean httpProxyEnabled) {
        this.httpProxyEnabled = httpProxyEnabled;
    }

    /**
     * Returns the pushServer.
     * 
     * @return boolean
     */
    public boolean isPushServer() {
        return pushServer;
    }

    /**
     * Sets pushServer.
     * 
     * @param isPushServer
     *            The pushServer to set
     */
    public void setPushServer(final boolean isPushServer) {
        this.pushServer = isPushServer;
    }

    /**
     * Returns the ldapHost.
     * 
     * @return String
     */
    public String getLdapHost() {
        return ldapHost;
    }

    /**
     * Sets ldapHost.
     * 
     * @param ldapHost
     *            The ldapHost to set
     */
    public void setLdapHost(final String ldapHost) {
        this.ldapHost = ldapHost;
    }

    /**
     * Returns the ldapPort.
     * 
     * @return int
     */
    public int getLdapPort() {
        return ldapPort;
    }

    /**
     * Sets ldapPort.
     * 
     * @param ldapPort
     *            The ldapPort to set
     */
    public void setLdapPort(final int ldapPort) {
        this.ldapPort = ldapPort;
    }

    /**
     * Returns the monitorAgentListenPort.
     * 
     * @return int
     */
    public int getMonitorAgentListenPort() {
        return monitorAgentListenPort;
    }

    /**
     * Sets monitorAgentListenPort.
     * 
     * @param monitorAgentListenPort
     *            The monitorAgentListenPort to set
     */
    public void setMonitorAgentListenPort(final int monitorAgentListenPort) {
        this.monitorAgentListenPort = monitorAgentListenPort;
    }

    /**
     * Returns the proxyAutoConfig.
     * 
     * @return boolean
     */
    public boolean isProxyAutoConfig() {
        return proxyAutoConfig;
    }

    /**
     * Sets proxyAutoConfig.
     * 
     * @param proxyAutoConfig
     *            The proxyAutoConfig to set
     */
    public void setProxyAutoConfig(final boolean proxyAutoConfig) {
        this.proxyAutoConfig = proxyAutoConfig;
    }

    /**
     * Returns the proxyAutoConfigURL.
     * 
     * @return String
     */
    public String getProxyAutoConfigURL() {
        return proxyAutoConfigURL;
    }

    /**
     * Sets proxyAutoConfigURL.
     * 
     * @param proxyAutoConfigURL
     *            The proxyAutoConfigURL to set
     */
    public void setProxyAutoConfigURL(final String proxyAutoConfigURL) {
        this.proxyAutoConfigURL = proxyAutoConfigURL;
    }

    /**
     * Returns the proxyPassword.
     * 
     * @return String
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Sets proxyPassword.
     * 
     * @param proxyPassword
     *            The proxyPassword to set
     */
    public void setProxyPassword(final String proxyPassword) {
        // The value is kept exactly as passed. Nothing here encodes or masks it.
        this.proxyPassword = proxyPassword;
    }

    /**
     * Returns the proxySSLPort.
     * 
     * @return int
     */
    public int getProxySSLPort() {
        return proxySSLPort;
    }

    /**
     * Sets proxySSLPort.
     * 
     * @param proxySSLPort
     *            The proxySSLPort to set
     */
    public void setProxySSLPort(final int proxySSLPort) {
        this.proxySSLPort = proxySSLPort;
    }

    /**
     * Returns the proxyUser.
     * 
     * @return String
     */
    public String getProxyUser() {
        return proxyUser;
    }

    /**
     * Sets proxyUser.
     * 
     * @param proxyUser
     *            The proxyUser to set
     */
    public void setProxyUser(final String proxyUser) {
        this.proxyUser = proxyUser;
    }

    /**
     * Returns the tcpListenPort.
     * 
     * @return int
     */
    public int getTcpListenPort() {
        return tcpListenPort;
    }

    /**
     * Sets tcpListenPort.
     * 
     * @param tcpListenPort
     *            The tcpListenPort to set
     */
    public void setTcpListenPort(final int tcpListenPort) {
        this.tcpListenPort = tcpListenPort;
    }

    /**
     * Returns the version.
     * 
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets version.
     * 
     * @param version
     *            The version to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Returns the webServerListenSSLPort.
     * 
     * @return int
     */
    public int getWebServerListenSSLPort() {
        return webServerListenSSLPort;
    }

    /**
     * Sets webServerListenSSLPort.
     * 
     * @param webServerListenSSLPort
     *            The webServerListenSSLPort to set
     */
    public void setWebServerListenSSLPort(final int webServerListenSSLPort) {
        this.webServerListenSSLPort = webServerListenSSLPort;
    }

    /**
     * Returns the webServerProxyListenSSLPort.
     * 
     * @return int
     */
    public int getWebServerProxyListenSSLPort() {
        return webServerProxyListenSSLPort;
    }

    /**
     * Sets webServerProxyListenSSLPort.
     * 
     * @param webServerProxyListenSSLPort
     *            The webServerProxyListenSSLPort to set
     */
    public void setWebServerProxyListenSSLPort(final int webServerProxyListenSSLPort) {
        this.webServerProxyListenSSLPort = webServerProxyListenSSLPort;
    }

    /**
     * Returns the crlServerURL.
     * 
     * @return String
     */
    public String getCrlServerURL() {
        return crlServerURL;
    }

    /**
     * Sets crlServerURL.
     * 
     * @param crlServerURL
     *            The crlServerURL to set
     */
    public void setCrlServerURL(final String crlServerURL) {
        this.crlServerURL = crlServerURL;
    }

    /**
     * Returns the pgpKeyServerURL.
     * 
     * @return String
     */
    public String getPgpKeyServerURL() {
        return pgpKeyServerURL;
    }

    /**
     * Sets pgpKeyServerURL.
     * 
     * @param pgpKeyServerURL
     *            The pgpKeyServerURL to set
     */
    public void setPgpKeyServerURL(final String pgpKeyServerURL) {
        this.pgpKeyServerURL = pgpKeyServerURL;
    }

    /**
     * Returns the besServers.
     * 
     * @return Set<BESServerDBBean>
     */
    public Set<BESServerDBBean> getBesServers() {
        // Returns the live set, so callers change this object's relation directly.
        return besServers;
    }


    /**
     * Sets besServers.
     * 
     * @param besServers
     *            The besServers to set
     */
    public void setBesServers(final Set<BESServerDBBean> besServers) {
        // Stores the given set without copying it, so later changes made by the caller show
        // through here.
        this.besServers = besServers;
    }

    @Override
    public boolean equals(final Object obj) {
        // Any subclass instance with an equal Id also compares equal to this object.
        if (!(obj instanceof MDSServerDBBean)) {
            return false;
        }

        final MDSServerDBBean mdsServer = (MDSServerDBBean) obj;
        // An object without an id is never equal to anything, not even to itself. Two unsaved
        // instances therefore stay distinct in sets.
        if (getId() == null) {
            return false;
        }

        // Only the composite Id is compared. Machine name, ports, proxy settings and besServers
        // play no part in equality.
        return getId().equals(mdsServer.getId());
    }

    @Override
    public int hashCode() {
        // Unsaved instances all hash to 0, which is consistent with equals because they never
        // compare equal. If the id is assigned after the instance is put into a HashSet, the
        // instance can no longer be found there.
        return getId() != null ? getId().hashCode() : 0;
    }

}
