/*
 * Manages module configurations as ModuleConfig entities keyed by Long, delegating storage to the
 * inherited object service. Lists come back as arrays: all modules sorted by type, only those with
 * autostart set, or those of one ModuleType. Single lookups and deletes go through getModule,
 * which turns a missing entry into ItemNotFoundException.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;
import de.cyranix.services.ModuleServiceException;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

class ModuleServiceImpl extends ObjectServiceImpl<ModuleConfig, Long> implements
        ModuleService {
    /**
     * Creates a new instance
     */
    ModuleServiceImpl(final DatabaseService dbService) {
        super(dbService, ModuleConfig.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#addModule(de.cyranix.materials.ModuleConfig)
     */
    public void addModule(final ModuleConfig module) throws ModuleServiceException {
        addObject(module);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#deleteModule(java.lang.Long)
     */
    public void deleteModule(final Long moduleId) throws ModuleServiceException {
        // Deleting goes through getModule, so an unknown id lands in the catch and the method
        // returns without error and without calling deleteObject.
        try {
            ModuleConfig module = getModule(moduleId);
            deleteObject(module);
        } catch (ItemNotFoundException inf) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#getModules()
     */
    public ModuleConfig[] getModules() throws ModuleServiceException {
        // Sorted ascending by the type property, and the whole list is copied into an array of
        // exactly its size.
        List<ModuleConfig> result = getObjects(Order.asc("type"));

        return result.toArray(new ModuleConfig[result.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#getActiveModules()
     */
    public ModuleConfig[] getActiveModules() throws ModuleServiceException {
        // Modules flagged autostart count as active here, and the autostart property is compared
        // against Boolean true.
        List<ModuleConfig> result = getObjects(Restrictions.eq("autostart", Boolean.valueOf(true)));

        return result.toArray(new ModuleConfig[result.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#getModulesByType(de.cyranix.module.ModuleType)
     */
    public ModuleConfig[] getModulesByType(final ModuleType moduleType) throws ModuleServiceException {
        List<ModuleConfig> result = getObjects(Restrictions.eq("type", moduleType));

        return result.toArray(new ModuleConfig[result.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.ModuleService#getModule(java.lang.Long)
     */
    public ModuleConfig getModule(final Long moduleId) throws ModuleServiceException, ItemNotFoundException {
        ModuleConfig result = getObject(moduleId);
        if (result == null) {
            throw new ItemNotFoundException("Module with Id: " + moduleId + " not found");
        }
        return result;
    }

}
