/*
 * Declares how four kinds of per-host performance samples are stored and queried: process time,
 * disk, network and memory. Each kind has an add method that takes raw values and a timestamp, a
 * lookup by host id with an optional start and end calendar, an update that takes a whole bean,
 * and a clean method that takes an hour count. Name lookups and a presence check per host complete
 * the interface. Every method declares PerformanceServiceException, and three of the updates also
 * declare ItemNotFoundException.
 */
package de.cyranix.services.host;

import de.cyranix.db.materials.DiskPerformanceDBBean;
import de.cyranix.db.materials.MemoryUsageDBBean;
import de.cyranix.db.materials.NetworkUsageDBBean;
import de.cyranix.db.materials.ProcessTimeDBBean;
import de.cyranix.services.ItemNotFoundException;

import java.util.GregorianCalendar;

/**
 * Performance samples of the hosts: process time, disk, network and memory.
 */
public interface PerformanceService {

	/**
	 * Each add method takes its values and timestamp as separate arguments rather than a bean,
	 * while the update methods below take the beans that the lookups return.
	 */
	public void addProcessorTime(Long hostId, String processName, long processTime, GregorianCalendar timeStamp) throws PerformanceServiceException;

	public void addDiskPerformance(Long hostId, String diskName, long diskTime, long avgDiskQueueLength, GregorianCalendar timeStamp) throws PerformanceServiceException;

	public void addNetworkUsage(Long hostId, String interfaceName, long currentBandwidth, long outputQueueLength, long packetsOutboundErrors, long packetsPerSecond, long totalBytesPerSecond, GregorianCalendar timeStamp) throws PerformanceServiceException;

	public void addMemoryUsage(Long hostId, long committedBytes, long pagesPerSecond, GregorianCalendar timeStamp) throws PerformanceServiceException;

	public ProcessTimeDBBean[] getProcessTimesByHostId(Long hostId) throws PerformanceServiceException;

	public DiskPerformanceDBBean[] getDiskPerformancesByHostId(Long hostId) throws PerformanceServiceException;

	public NetworkUsageDBBean[] getNetworkUsagesByHostId(Long hostId) throws PerformanceServiceException;

	public MemoryUsageDBBean[] getMemoryUsagesByHostId(Long hostId) throws PerformanceServiceException;

	/**
	 * These overloads narrow the host lookups above by a start and an end calendar, and return the
	 * same bean array types.
	 */
	public ProcessTimeDBBean[] getProcessTimesByHostId(Long hostId, GregorianCalendar start, GregorianCalendar end) throws PerformanceServiceException;

	public DiskPerformanceDBBean[] getDiskPerformancesByHostId(Long hostId, GregorianCalendar start, GregorianCalendar end) throws PerformanceServiceException;

	public NetworkUsageDBBean[] getNetworkUsagesByHostId(Long hostId, GregorianCalendar start, GregorianCalendar end) throws PerformanceServiceException;

	public MemoryUsageDBBean[] getMemoryUsagesByHostId(Long hostId, GregorianCalendar start, GregorianCalendar end) throws PerformanceServiceException;

	/**
	 * Unlike the disk, network and memory updates below, this update does not declare
	 * ItemNotFoundException.
	 */
	public void updateProcessorTime(ProcessTimeDBBean bean) throws PerformanceServiceException;

	public void updateDiskPerformance(DiskPerformanceDBBean bean) throws PerformanceServiceException, ItemNotFoundException;

	public void updateNetworkUsage(NetworkUsageDBBean bean) throws PerformanceServiceException, ItemNotFoundException;

	public void updateMemoryUsage(MemoryUsageDBBean bean) throws PerformanceServiceException, ItemNotFoundException;

	/**
	 * The four clean methods take only an hour count and no host id.
	 */
	public void cleanDiskPerformance(int hours) throws PerformanceServiceException;

	public void cleanMemoryUsage(int hours) throws PerformanceServiceException;

	public void cleanNetworkUsage(int hours) throws PerformanceServiceException;

	public void cleanProcessTime(int hours) throws PerformanceServiceException;

	/**
	 * The three name lookups and hasPerformanceParameters take only a host id and need no sample
	 * bean.
	 */
	public String[] getInterfaceNames(Long hostId) throws PerformanceServiceException;

	public String[] getDiskNames(Long hostId) throws PerformanceServiceException;

	public String[] getProcessNamesForHost(Long hostId) throws PerformanceServiceException;

	public boolean hasPerformanceParameters(Long hostId) throws PerformanceServiceException;

}
