package de.cyranix.services;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.ModuleType;

/**
 * Interface fuer das Verwalten von Modulen.
 */
public interface ModuleService
{
    /**
     * hinzufuegen eines modules
     *
     * @param module zum hinzufuegen
     * @throws ModuleServiceException wenn was schief geht
     */
    void addModule(ModuleConfig module) throws ModuleServiceException;

    /**
     * entfernt ein Module aus der Liste aller Module.
     *
     * @param moduleID id des moduls
     * @throws ModuleServiceException wenn was schief geht
     */
    void deleteModule(Long moduleID) throws ModuleServiceException;

    /**
     * holt alle Module
     *
     * @return Array mit allen Modulen
     * @throws ModuleServiceException wenn was schief geht
     */
    ModuleConfig[] getModules() throws ModuleServiceException;

    /**
     * holt alle Module die aktiv sind
     *
     * @return Array mit allen aktiven Modulen
     * @throws ModuleServiceException wenn was schief geht
     */
    ModuleConfig[] getActiveModules() throws ModuleServiceException;

    /**
     * holt alle module für diesen modulType
     *
     * @param moduleType typ
     * @return Array mit den gefundenen Modulen
     * @throws ModuleServiceException wenn irgendwas schiefgeht
     */
    ModuleConfig[] getModulesByType(ModuleType moduleType) throws ModuleServiceException;

    /**
     * holt ein Module mit der übergebenen id
     *
     * @param moduleId id
     * @return das module
     * @throws ItemNotFoundException wenn nix gefunden wurde
     * @throws ModuleServiceException irgendwas ging schief
     */
    ModuleConfig getModule(Long moduleId) throws ModuleServiceException, ItemNotFoundException;
}
