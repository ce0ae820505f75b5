/*
 * Service contract for managing applications, their versions and the files in each version. An
 * application is found by int id or by name. A version is found by its int number within an
 * application. A file within a version is found by int id or by path. Every method reports failure
 * through ApplicationsServiceException.
 */
package de.cyranix.services.uss;

import de.cyranix.materials.File;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.BNatorService;

public interface ApplicationsService extends BNatorService {

	public void addApplication(Application application) throws ApplicationsServiceException;

	public void updateApplication(Application application) throws ApplicationsServiceException;

	public void deleteApplication(Application application) throws ApplicationsServiceException;

	public Application[] getApplications() throws ApplicationsServiceException;

	public Application getApplicationById(int id) throws ApplicationsServiceException;

	public Application getApplicationByName(String name) throws ApplicationsServiceException;

	public ApplicationVersion getApplicationVersion(Application app, int version) throws ApplicationsServiceException;

	public File getApplicationFile(ApplicationVersion version, int id) throws ApplicationsServiceException;

	public File getApplicationFile(ApplicationVersion version, String path) throws ApplicationsServiceException;

}
