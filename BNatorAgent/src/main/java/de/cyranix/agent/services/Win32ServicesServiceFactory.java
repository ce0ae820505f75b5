package de.cyranix.agent.services;

/**
 * Interface for a factory of {@link Win32ServicesService}s.
 *
 */
public interface Win32ServicesServiceFactory {

    /**
     * Build a new {@link Win32ServicesService} for managing Windows services.
     *
     * @return windows service manager
     */
    Win32ServicesService buildWin32ServicesService();
}
