/*
 * Declares how maintenance time beans are read per host, deleted by id and added. Every operation
 * declares MaintenanceServiceException as its failure.
 */
package de.cyranix.services.host;

import de.cyranix.materials.MaintenanceTimeDBBean;

/**
 * The maintenance windows of the hosts.
 */
public interface MaintenanceTimesService {

	public MaintenanceTimeDBBean[] getMaintenanceTimesForHost(Long hostIdParam) throws MaintenanceServiceException;

	public void deleteMaintenanceTime(Long id) throws MaintenanceServiceException;

	public void addMaintenanceTime(MaintenanceTimeDBBean maintenanceTimeDBBean) throws MaintenanceServiceException;

}
