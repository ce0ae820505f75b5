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
