/*
 * Registers the PaperIQ server service. It declares DatabaseService as its dependency, fetches it
 * from the registry, and returns a map binding PaperIQServerService to a PaperIQServerServiceImpl.
 */
package de.cyranix.services.impl.paperiq;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.paperiq.PaperIQServerService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory {
	
	public Collection<Class<?>> getDependantServices() {
		return Arrays.<Class<?>>asList(DatabaseService.class);
	}
	
	@Override
	public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
		DatabaseService dbService = (DatabaseService) serviceRegistry.getService(DatabaseService.class);
		
		Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
		// The PAPERIQ addon license check runs on each build. Either branch puts a
		// PaperIQServerServiceImpl under the PaperIQServerService key, so the map always holds
		// that one entry.
		if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.PAPERIQ)) 
			services.put(PaperIQServerService.class, new PaperIQServerServiceImpl(dbService, serviceRegistry));
		else 
			services.put(PaperIQServerService.class, new PaperIQServerServiceImpl(dbService, serviceRegistry));
		return services;
	}
	
}
