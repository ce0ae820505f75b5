/*
 * Holds a service name and an optional failure; the instance is also the monitor that the
 * controller notifies and the runner waits on.
 */
package de.drarivel.bnator;

/**
 * Exists in order to communicate state changes between Controller<=>Runner.
 * 
 */
class DaemonStatus {
    private String serviceName;
    /**
     * Stays null unless a fail method runs; if it is set, the runner throws it instead of stopping
     * the daemon.
     */
    private DaemonFailureError failure;

    public DaemonStatus(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public DaemonFailureError getFailure() {
        return this.failure;
    }

    public void setFailure(DaemonFailureError failure) {
        this.failure = failure;
    }
}
