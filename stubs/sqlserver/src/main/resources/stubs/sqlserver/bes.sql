-- Stand-in for a BES configuration database on SQL Server: only the tables and columns the
-- monitor's BES database parser (008 besdbparser) reads, for an H2 database reached through
-- stubs/sqlserver (MODE=MSSQLServer). GroupConfig, IMConfig and RelationSCMDS are optional in
-- the parser (older BES versions lack them); MDSConfig has the three columns of the newer schema.

CREATE TABLE sysfiles (size int NOT NULL, filename nvarchar(260) NOT NULL);

CREATE TABLE LicenseKeys (LicenseKey nvarchar(100) NOT NULL, Type int NOT NULL);

CREATE TABLE ITPolicy2 (Id int NOT NULL PRIMARY KEY, PolicyName nvarchar(256), AllowOtherEmailServices int,
	AllowOtherBrowserServices int);

CREATE TABLE GroupConfig (Id int NOT NULL PRIMARY KEY, GroupName nvarchar(256), Description nvarchar(1024),
	CreationTime datetime, ITPolicy2Id int);

CREATE TABLE ServerConfig (Id int NOT NULL PRIMARY KEY, ServerDN nvarchar(256), MachineName nvarchar(256),
	ServiceName nvarchar(256), DisplayName nvarchar(256), BESVersion nvarchar(64), SRPHostName nvarchar(256),
	SRPId nvarchar(64), MailStoreType nvarchar(16));

CREATE TABLE MDSConfig (Id int NOT NULL PRIMARY KEY, ServerConfigId int, MDSHost nvarchar(256),
	WebServerListenPort int, ProxyHost nvarchar(256), ProxyPort int, ProxyUser nvarchar(256),
	ProxyPassword nvarchar(256), ProxyAutoConfig int, ProxyAutoConfigURL nvarchar(1024), ProxySSLPort int,
	HttpProxyEnabled int, LDAPHost nvarchar(256), LDAPPort int, IsPushServer int, WebServerListenSSLPort int,
	WebServerProxyListenSSLPort int, MonitorAgentListenPort int, TCPListenPort int, AuthenticationSupport int,
	CookieSupport int, CRLServerURL nvarchar(1024), PGPKeyServerURL nvarchar(1024), Version nvarchar(64),
	MachineName nvarchar(256));

CREATE TABLE RelationSCMDS (ServerConfigId int NOT NULL, MDSConfigId int NOT NULL);

CREATE TABLE ServerBBRMap (Id int NOT NULL PRIMARY KEY, ServerConfigId int, Host nvarchar(256), Port int,
	Sequence int);

CREATE TABLE IMConfig (Id int NOT NULL PRIMARY KEY, ServerConfigId int, MachineName nvarchar(256),
	DisplayName nvarchar(256), Type int, Host nvarchar(256), Port int, Transport int, DomainName nvarchar(256),
	Version nvarchar(64));

CREATE TABLE UserConfig (Id int NOT NULL PRIMARY KEY, ServerConfigId int, GroupConfigId int,
	UserName nvarchar(256), DisplayName nvarchar(256), PIN nvarchar(16), DeviceType int,
	MailboxSMTPAddr nvarchar(256), MailboxDN nvarchar(512), ServerDN nvarchar(256), ITPolicy2Id int,
	ExtServicesState int, KeyDate datetime, SMIMEEnabled int, KeyGenPassword nvarchar(256),
	KeyGenExpiryTime datetime);

CREATE TABLE SyncDeviceMgmtSummary (UserConfigId int NOT NULL, ModelName nvarchar(256), AppsVer nvarchar(64),
	PhoneNumber nvarchar(64), IMEI nvarchar(64), HomeNetwork nvarchar(256), FlashSize nvarchar(64));

CREATE TABLE SyncDeviceMgmt (UserConfigId int NOT NULL, TableId int NOT NULL, Data ntext, Guid int);

CREATE TABLE ITAdminQueue (UserConfigId int NOT NULL, Command int, Status int, TimeSent datetime,
	TimeReceived datetime);

CREATE TABLE ServerStats (ServerConfigId int NOT NULL, MsgsForwarded int, MsgsSent int, MsgsPending int,
	MsgsExpired int, MsgsFiltered int, MsgsFailed int);

CREATE TABLE UserStats (UserConfigId int NOT NULL, MsgsForwarded int, MsgsSent int, MsgsPending int,
	MsgsExpired int, MsgsFiltered int, MsgsFailed int, LastFwdTime datetime, LastSentTime datetime,
	LastContactTime datetime);
