/* install/bnator.sql (002 CreateDatabaseSchemaTask): T-SQL batches, each ended by a line holding only GO; lines are
   joined with spaces, so comments are block comments only. Then UpdateDatabaseSchema creates and updates the tables of
   the Hibernate mappings (BNator.cfg.xml). */
/* Monitor and hosts: the tables only plain SQL uses, and users, which the installer fills right after this script */
CREATE TABLE config (
	Name varchar(255) NOT NULL PRIMARY KEY,
	MyValue text NULL
)
GO
CREATE TABLE users (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Name varchar(255) NULL,
	Email varchar(255) NULL,
	Password varchar(255) NULL,
	Admin int NULL,
	LoginAllowed tinyint NULL
)
GO
CREATE TABLE notification (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	UserId bigint NULL,
	Receiver varchar(1000) NULL,
	TransportType int NULL,
	NotificationType int NULL,
	Subject varchar(1000) NULL,
	Message text NULL,
	MyTime datetime NULL
)
GO
CREATE TABLE downtime (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DowntimeStart datetime NULL,
	DowntimeEnd datetime NULL
)
GO
CREATE TABLE hoststats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	InsertTimestamp datetime NULL,
	AveragePingTime bigint NULL
)
GO
CREATE TABLE maintenancetimes (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayOfWeek int NULL,
	DayOfMonth int NULL,
	Month int NULL,
	Year int NULL,
	StartTime varchar(255) NULL,
	EndTime varchar(255) NULL,
	RepeatType int NULL
)
GO
CREATE TABLE diskperformance (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DiskName varchar(255) NULL,
	DiskTime bigint NULL,
	AvgDiskQueueLength bigint NULL,
	MyTimeStamp datetime NULL
)
GO
CREATE TABLE memoryusage (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	ComittedBytes bigint NULL,
	PagesPerSecond bigint NULL,
	MyTimeStamp datetime NULL
)
GO
CREATE TABLE networkusage (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	InterfaceName varchar(255) NULL,
	CurrentBandwidth bigint NULL,
	OutputQueueLength bigint NULL,
	PacketsOutboundErrors bigint NULL,
	PacketsPerSecond bigint NULL,
	TotalBytesPerSecond bigint NULL,
	MyTimeStamp datetime NULL
)
GO
CREATE TABLE processtime (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	ProcessName varchar(255) NULL,
	ProcessorTime bigint NULL,
	MyTimeStamp datetime NULL
)
GO
CREATE TABLE dailyhoststats (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayStamp datetime NULL,
	AveragePingTime bigint NULL,
	MinPingTime bigint NULL,
	MaxPingTime bigint NULL
)
GO
CREATE TABLE dailymemoryusage (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayStamp datetime NULL,
	MaxCommitedBytes bigint NULL,
	MinCommitedBytes bigint NULL,
	AvgCommitedBytes bigint NULL,
	MaxPagesPerSecond bigint NULL,
	MinPagesPerSecond bigint NULL,
	AvgPagesPerSecond bigint NULL
)
GO
CREATE TABLE dailymessageflow (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayStamp datetime NULL,
	MaxMessageFlow bigint NULL,
	MinMessageFlow bigint NULL,
	AvgMessageFlow bigint NULL
)
GO
CREATE TABLE dailynetworkusage (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayStamp datetime NULL,
	InterfaceName varchar(255) NULL,
	MinBytesPerSecond bigint NULL,
	MaxBytesPerSecond bigint NULL,
	AvgBytesPerSecond bigint NULL
)
GO
CREATE TABLE dailyprocesstime (
	Id bigint IDENTITY(1,1) NOT NULL PRIMARY KEY,
	HostId bigint NULL,
	DayStamp datetime NULL,
	MaxProcessorTime bigint NULL,
	MinProcessorTime bigint NULL,
	AvgProcessorTime bigint NULL
)
GO
/* BES: the tables only plain SQL uses (a comment of its own would be a batch of its own) */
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
