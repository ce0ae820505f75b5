/*
 * Factory that gives callers a new WMI-backed service manager on each call; each manager opens its
 * own WMI connection in its constructor.
 */
package de.cyranix.agent.services.com4j;

import de.cyranix.agent.services.Win32ServicesService;
import de.cyranix.agent.services.Win32ServicesServiceFactory;

/**
 * {@link Win32ServicesServiceFactory} implementation for producing
 * {@link Win32ServicesServiceImpl}s.
 *
 */
public class Win32ServicesServiceFactoryImpl implements Win32ServicesServiceFactory {

    @Override
    public Win32ServicesService buildWin32ServicesService() {
        return new Win32ServicesServiceImpl();
    }

}
