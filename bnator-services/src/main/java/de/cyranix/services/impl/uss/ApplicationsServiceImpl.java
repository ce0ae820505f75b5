/*
 * Implements the applications service over Hibernate. Each method wraps its work in a
 * SessionWrapper subclass whose doWork receives the session and whose work() runs it and returns
 * the result. Applications can be saved, updated, deleted, listed by name, and looked up by id or
 * unique name. Versions and their files are found with Hibernate collection filters over an
 * application's versions or a version's jad and cod collections.
 */
package de.cyranix.services.impl.uss;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.File;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.ApplicationsServiceException;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

class ApplicationsServiceImpl extends BNatorServiceImpl<Void, Serializable> implements ApplicationsService {

	public ApplicationsServiceImpl(final DatabaseService dbService) {
		super(dbService, Void.class);
	}

	public void addApplication(final Application application) throws ApplicationsServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.save(application);
				return null;
			}
		}.work();
	}

	public void updateApplication(final Application application) throws ApplicationsServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.update(application);
				// Only this method flushes explicitly, which writes the UPDATE before doWork
				// returns. Save and delete here leave writing to the session's later flush.
				session.flush();
				return null;
			}
		}.work();
	}

	public final void deleteApplication(final Application application) throws ApplicationsServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.delete(application);
				return null;
			}
		}.work();
	}

	public final Application[] getApplications() throws ApplicationsServiceException {
		return new SessionWrapper<Application[]>(this) {
			@SuppressWarnings("unchecked")
			@Override
			protected Application[] doWork(final Session session) {
				Criteria crit = session.createCriteria(Application.class);
				// The list is sorted ascending by name. An empty table gives an empty array, not
				// null.
				crit.addOrder(Order.asc("name"));
				List<Application> list = crit.list();
				return list.toArray(new Application[list.size()]);
			}

		}.work();
	}

	public final Application getApplicationById(final int appId) throws ApplicationsServiceException {
		return new SessionWrapper<Application>(this) {
			@Override
			protected Application doWork(final Session session) {
				// session.load may return an uninitialised proxy without querying. A missing id
				// then surfaces as ObjectNotFoundException when the proxy is first used, rather
				// than as a null result.
				return (Application) session.load(Application.class, new Integer(appId));
			}
		}.work();
	}

	public final Application getApplicationByName(final String name) throws ApplicationsServiceException {
		return new SessionWrapper<Application>(this) {
			@Override
			protected Application doWork(final Session session) {
				Criteria crit = session.createCriteria(Application.class);
				crit.add(Expression.eq("name", name));
				// uniqueResult gives null when no application has the name and throws
				// NonUniqueResultException when more than one does.
				return (Application) crit.uniqueResult();
			}
		}.work();
	}

	public ApplicationVersion getApplicationVersion(final Application application, final int versionId)
			throws ApplicationsServiceException {
		return new SessionWrapper<ApplicationVersion>(this) {
			@Override
			protected ApplicationVersion doWork(final Session session) {
				// createFilter runs the HQL over the elements of this application's persistent
				// versions collection, so the id is compared only among its own versions.
				// Hibernate rejects a collection that is not persistent.
				Query query = session.createFilter(application.getVersions(), "where id = :id");
				query.setInteger("id", versionId);
				return (ApplicationVersion) query.uniqueResult();
			}
		}.work();
	}

	public File getApplicationFile(final ApplicationVersion version, final int fileId)
			throws ApplicationsServiceException {
		return new SessionWrapper<File>(this) {
			@SuppressWarnings("unchecked")
			@Override
			protected File doWork(final Session session) {
				// The jad files are searched first, and the cod files only if no jad matched. If
				// an id were found in both, the jad file would be returned.
				Query query = session.createFilter(version.getJads(), "where id = :id");
				query.setInteger("id", fileId);
				File file = (File) query.uniqueResult();
				if (file != null) {
					return file;
				}
				query = session.createFilter(version.getCods(), "where id = :id");
				query.setInteger("id", fileId);
				file = (File) query.uniqueResult();
				return file;
			}
		}.work();
	}

	public File getApplicationFile(final ApplicationVersion version, final String filename)
			throws ApplicationsServiceException {
		return new SessionWrapper<File>(this) {
			@SuppressWarnings("unchecked")
			@Override
			protected File doWork(final Session session) {
				// Same order by name: jad files first, then cod files. The result is null if
				// neither collection holds the name.
				Query query = session.createFilter(version.getJads(), "where name = :name");
				query.setString("name", filename);
				File file = (File) query.uniqueResult();
				if (file != null) {
					return file;
				}
				query = session.createFilter(version.getCods(), "where name = :name");
				query.setString("name", filename);
				file = (File) query.uniqueResult();
				return file;
			}
		}.work();
	}

}
