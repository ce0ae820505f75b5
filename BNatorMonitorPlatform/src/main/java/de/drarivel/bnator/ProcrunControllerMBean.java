/*
 * Standard MBean interface that exposes the DaemonController operations of ProcrunController
 * through JMX.
 */
package de.drarivel.bnator;

import org.apache.commons.daemon.DaemonController;

public interface ProcrunControllerMBean extends DaemonController {
}
