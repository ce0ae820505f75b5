/*
 * Runs as a Hibernate pre-load hook that builds a view permission object for each loaded entity
 * and hands it to the PermissionService, which it fetches from the registry reference. The
 * entity's runtime class is tested against a chain of server and user types. Only the first
 * matching branch runs, so a class that matches several types gets just that one check. For BES
 * users, the BES server and mail server references are first copied from the event's raw state
 * into the bean, so they are set on the target before the check. Entities of any other class pass
 * through unchecked.
 */
package de.cyranix.services.impl.registry;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.OtherServer;
import de.cyranix.materials.OtherServerPermissions;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.materials.idokorro.IdokorroPermissions;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuitePermissions;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSPermissions;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.materials.paperiq.PaperIQPermissions;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.PermissionService;
import de.cyranix.utils.Reference;

import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;

public class PermissionPreLoadEventListener implements PreLoadEventListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The registry is passed in through a Reference because the listener is created while the
	 * registry is still being built. The Reference is filled only after construction and is read
	 * only when a load happens.
	 */
	private Reference<ServiceRegistry> serviceRegistry;

	public PermissionPreLoadEventListener(final Reference<ServiceRegistry> serviceRegistry) {
		this.serviceRegistry = serviceRegistry;

	}

	public void onPreLoad(final PreLoadEvent event) {
		// The service is looked up on every load, so the Reference must already hold the registry
		// by the time the first entity is loaded.
		PermissionService permissionService = serviceRegistry.getObject().getService(
				PermissionService.class);
		Object entity = event.getEntity();
		Class<?> c = entity.getClass();
		// isAssignableFrom also matches subclasses, so branch order matters: a type that extends a
		// class tested earlier is handled by that earlier branch.
		if (BESServerDBBean.class.isAssignableFrom(c)) {
			BESServerPermissions permissions = new BESServerPermissions();
			permissions.setView(true);
			permissions.setTarget((BESServerDBBean) entity);
			permissionService.checkPermissions(permissions);
		} else if (MailServer.class.isAssignableFrom(c)) {
			MailServerPermissions permissions = new MailServerPermissions();
			permissions.setView(true);
			permissions.setTarget((MailServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (OtherServer.class.isAssignableFrom(c)) {
			OtherServerPermissions permissions = new OtherServerPermissions();
			permissions.setView(true);
			permissions.setTarget((OtherServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (IdokorroServer.class.isAssignableFrom(c)) {
			IdokorroPermissions permissions = new IdokorroPermissions();
			permissions.setView(true);
			permissions.setTarget((IdokorroServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (LCSServer.class.isAssignableFrom(c)) {
			LCSPermissions permissions = new LCSPermissions();
			permissions.setView(true);
			permissions.setTarget((LCSServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (PaperIQServer.class.isAssignableFrom(c)) {
			PaperIQPermissions permissions = new PaperIQPermissions();
			permissions.setView(true);
			permissions.setTarget((PaperIQServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (IQSuiteServer.class.isAssignableFrom(c)) {
			IQSuitePermissions permissions = new IQSuitePermissions();
			permissions.setView(true);
			permissions.setTarget((IQSuiteServer) entity);
			permissionService.checkPermissions(permissions);
		} else if (BESUserDBBean.class.isAssignableFrom(c)) {
			BESUserDBBean besUser = (BESUserDBBean) entity;
			// i walks the state array in step with the persister's property names, which Hibernate
			// keeps in the same order as the loaded state.
			int i = 0;
			for (String propertyName : event.getPersister().getPropertyNames()) {
				if ("BESServer".equals(propertyName)) {
					// Pre-load fires before Hibernate copies the loaded state into the entity, so
					// these two associations are set by hand from the raw state to be present on
					// the target the check receives.
					besUser.setBESServer((BESServerDBBean) event.getState()[i]);
				} else if ("mailServer".equals(propertyName)) {
					besUser.setMailServer((MailServer) event.getState()[i]);
				}
				i++;
			}
			BESUserPermissions permissions = new BESUserPermissions();
			permissions.setTarget(besUser);
			permissions.setView(true);
			permissionService.checkPermissions(permissions);
		}
	}

}
