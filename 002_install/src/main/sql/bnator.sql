-- BES tables
GO
CREATE TABLE besserverstats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESServerId bigint NULL,
	BESSqlServerId bigint NULL,
	InsertTimestamp datetime NULL,
	MsgsForwarded bigint NOT NULL,
	MsgsSent bigint NOT NULL,
	MsgsPending bigint NOT NULL,
	MsgsExpired bigint NOT NULL,
	MsgsFiltered bigint NOT NULL,
	MsgsFailed bigint NOT NULL
)
GO
CREATE TABLE dailybesserverstats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESServerId bigint NULL,
	BESSqlServerId bigint NULL,
	Daystamp datetime NULL,
	MsgsForwarded bigint NOT NULL,
	MsgsSent bigint NOT NULL,
	MsgsExpired bigint NOT NULL,
	MsgsFiltered bigint NOT NULL,
	MsgsFailed bigint NOT NULL,
	UserCount int NOT NULL,
	PendingUsers int NOT NULL,
	WithoutPINUsers int NOT NULL
)
GO
CREATE TABLE monthlybesserverstats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESServerId bigint NULL,
	BESSqlServerId bigint NULL,
	Monthstamp datetime NULL,
	MsgsForwarded bigint NOT NULL,
	MsgsSent bigint NOT NULL,
	MsgsExpired bigint NOT NULL,
	MsgsFiltered bigint NOT NULL,
	MsgsFailed bigint NOT NULL,
	UserCount int NOT NULL,
	PendingUsers int NOT NULL,
	WithoutPINUsers int NOT NULL
)
GO
CREATE TABLE dailybesuserstats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESUserId bigint NULL,
	BESSqlServerId bigint NULL,
	Daystamp datetime NULL,
	MsgsForwarded bigint NOT NULL,
	MsgsSent bigint NOT NULL,
	MsgsExpired bigint NOT NULL,
	MsgsFiltered bigint NOT NULL,
	MsgsFailed bigint NOT NULL,
	CICALTO bigint NOT NULL,
	CICALFROM bigint NOT NULL,
	CMIMETO bigint NOT NULL,
	CMIMEFROM bigint NOT NULL,
	MDSTO bigint NOT NULL,
	MDSFROM bigint NOT NULL,
	OTASYNCTO bigint NOT NULL,
	OTASYNCFROM bigint NOT NULL,
	MISCTO bigint NOT NULL,
	MISCFROM bigint NOT NULL
)
GO
CREATE TABLE monthlybesuserstats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESUserId bigint NULL,
	BESSqlServerId bigint NULL,
	Monthstamp datetime NULL,
	MsgsForwarded bigint NOT NULL,
	MsgsSent bigint NOT NULL,
	MsgsExpired bigint NOT NULL,
	MsgsFiltered bigint NOT NULL,
	MsgsFailed bigint NOT NULL,
	CICALTO bigint NOT NULL,
	CICALFROM bigint NOT NULL,
	CMIMETO bigint NOT NULL,
	CMIMEFROM bigint NOT NULL,
	MDSTO bigint NOT NULL,
	MDSFROM bigint NOT NULL,
	OTASYNCTO bigint NOT NULL,
	OTASYNCFROM bigint NOT NULL,
	MISCTO bigint NOT NULL,
	MISCFROM bigint NOT NULL
)
GO
CREATE TABLE dailybessnapshot (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESSqlServerId bigint NULL,
	BESServerId bigint NULL,
	Daystamp datetime NULL,
	Version varchar(255) NULL,
	Build varchar(255) NULL,
	LicensesUsed bigint NOT NULL,
	LicensesFree bigint NOT NULL,
	mdac varchar(255) NULL,
	msado15dll varchar(255) NULL,
	cdodll varchar(255) NULL,
	mapi32dll varchar(255) NULL,
	emsmdb32dll varchar(255) NULL,
	DispatcherVersion varchar(255) NULL,
	UserAdminServiceVersion varchar(255) NULL,
	AttachmentServiceVersion varchar(255) NULL,
	MDSConnectionServiceVersion varchar(255) NULL,
	DatabaseConsitencyServiceVersion varchar(255) NULL,
	PolicyServiceVersion varchar(255) NULL,
	SynchronizationServiceVersion varchar(255) NULL,
	RouterVersion varchar(255) NULL,
	ControllerVersion varchar(255) NULL,
	AlertVersion varchar(255) NULL,
	AgentVersion varchar(255) NULL
)
GO
CREATE TABLE messageflowaverage (
	BesServerId bigint NULL,
	BesSqlServerId bigint NULL,
	HourTime int NOT NULL,
	RuntimeSeconds bigint NOT NULL,
	RuntimeCount bigint NOT NULL
)
GO
CREATE TABLE mailmessageflowaverage (
	MailServerId bigint NULL,
	HourTime int NOT NULL,
	RuntimeSeconds bigint NOT NULL,
	RuntimeCount bigint NOT NULL
)
GO
CREATE TABLE servicebooks (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESUserId bigint NULL,
	BESSqlServerId bigint NULL,
	Name varchar(255) NULL,
	t3 varchar(255) NULL,
	t4 varchar(255) NULL,
	guid int NULL
)
GO
CREATE TABLE installedmodules (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESUserId bigint NULL,
	BESSqlServerId bigint NULL,
	ModuleName varchar(255) NULL,
	Version varchar(255) NULL,
	guid int NULL
)
GO
CREATE TABLE hangingthreads (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BESServerId bigint NULL,
	BESSqlServerId bigint NULL,
	ServiceId varchar(255) NULL,
	ThreadId varchar(255) NULL,
	Handle varchar(255) NULL,
	WaitCount int NOT NULL,
	Message text NULL,
	InsertTimestamp datetime NULL
)
GO
CREATE TABLE imserver (
	Id bigint NOT NULL,
	BESServerId bigint NULL,
	BESSqlServerId bigint NOT NULL,
	HostId bigint NULL,
	MachineName varchar(255) NULL,
	DisplayName varchar(255) NULL,
	Type int NOT NULL,
	Host varchar(255) NULL,
	Port int NOT NULL,
	Transport int NOT NULL,
	DomainName varchar(255) NULL,
	Version varchar(255) NULL,
	PRIMARY KEY (Id, BESSqlServerId)
)
GO
CREATE TABLE router (
	Id bigint NOT NULL,
	BESServerId bigint NULL,
	BESSqlServerId bigint NOT NULL,
	HostId bigint NULL,
	Host varchar(255) NULL,
	Port int NOT NULL,
	Sequence int NOT NULL,
	PRIMARY KEY (Id, BESSqlServerId)
)
GO
CREATE TABLE mdsserverlogs (
	BESSqlServerId bigint NULL,
	MDSServerId bigint NULL,
	LogEntry text NULL,
	Host varchar(255) NULL,
	Service varchar(255) NULL,
	ThreadId varchar(255) NULL,
	ErrorNumber varchar(255) NULL
)
GO
CREATE TABLE sqlrights (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	SQLServerId bigint NULL,
	GroupId bigint NULL,
	AllowView int NOT NULL,
	AllowAdmin int NOT NULL,
	AllowNotify int NOT NULL
)
GO
