/*
 * JSP tag that renders its body only when the permission service accepts a permission object built
 * from the tag attributes. The container sets the fields through the setters before doTag runs,
 * and doTag clears them at its end.
 */
package de.cyranix.web.tags;

import com.drarivel.hibernate.materials.Persistable;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.Permissions;
import de.cyranix.materials.PersistablePermissions;
import de.cyranix.services.PermissionService;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class CheckPermissions extends SimpleTagSupport
{
   private String         type;
   private String         permissions;
   private Persistable<?> target;

   @Override
   public void doTag() throws JspException, IOException
   {
      try
      {
         // findAttribute searches the page, request, session and application scopes for the
         // registry, using its class name as the key.
         ServiceRegistry serviceRegistry = (ServiceRegistry) getJspContext().findAttribute(ServiceRegistry.class.getName());
         Class<Permissions> clazz = (Class<Permissions>) Class.forName(type);
         Permissions permissions = clazz.newInstance();
         // A value such as "read,write" sets two permissions. The text is split exactly as given,
         // so a space after a comma stays part of the next name.
         for (String permission : this.permissions.split(","))
         {
            permissions.setPermission(permission, true);
         }
         if (permissions instanceof PersistablePermissions)
         {
            ((PersistablePermissions) permissions).setTarget(target);
         }
         try
         {
            PermissionService permissionService = serviceRegistry.getService(PermissionService.class);
            // The body is rendered only if checkPermissions returns normally. A SecurityException
            // skips the body and writes no output.
            permissionService.checkPermissions(permissions);
            getJspBody().invoke(null);
         }
         catch (SecurityException ex)
         {}
      }
      catch (InstantiationException e)
      {}
      catch (ClassNotFoundException e)
      {}
      catch (IllegalAccessException e)
      {}
      type = null;
      permissions = null;
      target = null;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public void setPermissions(String permissions)
   {
      this.permissions = permissions;
   }

   public void setTarget(Persistable<?> target)
   {
      this.target = target;
   }
}
