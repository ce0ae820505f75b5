/*
 * Runnable that shuts the daemon down once the license service reports an expired trial, and does
 * nothing for non-trial licenses.
 */
package de.cyranix;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.NoTrialException;
import de.cyranix.services.TrialExpiredException;

import org.apache.commons.daemon.DaemonController;

/**
 * background task which checks the valid license
 */
class LicenseCheck implements Runnable {

    private DaemonController daemonController;

    LicenseCheck(DaemonController daemonController) {
        this.daemonController = daemonController;
    }

    @Override
    public void run() {
        if (LicenseAndUpdateService.getInstance().isTrial()) {
            try {
                // The day count returned here is not used. The call matters only because a
                // TrialExpiredException stops the daemon through the controller, while
                // NoTrialException is ignored.
                LicenseAndUpdateService.getInstance().getRemainingDays();
            } catch (TrialExpiredException e) {
                daemonController.shutdown();
            } catch (NoTrialException e) {
                // Ignore
            }
        }
    }

}
