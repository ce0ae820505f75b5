/*
 * Lists server entities, limited both by a host condition and by view permissions that a subclass
 * supplies. Subclasses provide newPermissions. When it returns an object, that object is marked
 * for viewing, and the PermissionService from the registry turns it into a criterion on the
 * "server" alias. That criterion and the host condition are then passed to the inherited
 * getObjects query.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.services.PermissionService;
import de.cyranix.services.ServerService;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public abstract class ServerServiceImpl<T extends Server<I, S>, I extends Serializable, S extends ServerPermissions<T, I>>
    extends BNatorServiceImpl<T, I> implements ServerService<T, I, S>
{
  private ServiceRegistry serviceRegistry;

	protected ServerServiceImpl(DatabaseService dbService, Class<T> clazz, ServiceRegistry serviceRegistry)
	{
		super(dbService, clazz);
    this.serviceRegistry = serviceRegistry;
	}

  @Override
	public List<T> getObjects()
  {
    // A null restriction means no permission filter; it stays null whenever newPermissions returns
    // null.
    Criterion restriction = null;
    ServerPermissions<T, I> permissions = newPermissions();
    if(permissions != null)
    {
      permissions.setView(true);

      PermissionService permissionService = serviceRegistry.getService(PermissionService.class);
      restriction = permissionService.getTargetRestriction(permissions, "server");
    }

    // Only servers that have some host assigned are listed here.
    return getObjects("server", Restrictions.isNotNull("host"), restriction);
  }

  public abstract S newPermissions();

  public List<T> getServers(HostDBBean host)
	{
		assert host!=null;

    Criterion restriction = null;
    ServerPermissions<T, I> permissions = newPermissions();
    if(permissions != null)
    {
      permissions.setView(true);

      PermissionService permissionService = serviceRegistry.getService(PermissionService.class);
      restriction = permissionService.getTargetRestriction(permissions, "server");
    }

    // Unlike getObjects, this matches only servers of exactly the given host, with the same
    // permission restriction built above.
    return getObjects("server", Restrictions.eq("host", host), restriction);
	}

  protected ServiceRegistry getServiceRegistry()
  {
    return serviceRegistry;
  }
}
