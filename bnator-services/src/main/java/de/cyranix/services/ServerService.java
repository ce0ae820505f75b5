package de.cyranix.services;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;

import java.io.Serializable;
import java.util.List;

public interface ServerService<T extends Server<I, S>, I extends Serializable,
    S extends ServerPermissions<T, I>>
    extends
        ObjectService<T, I>
{
    /**
     * Lists the servers of type T found on the given host.
     */
    public List<T> getServers(HostDBBean host);

    public HostStatus getServerStatus(T server);

    /**
     * Creates an empty permissions object of the type matching this server service.
     */
    public S newPermissions();
}
