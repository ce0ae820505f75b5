/*
 * Unchecked Error that carries a daemon failure; its constructors pass any message and cause to
 * Error unchanged.
 */
package de.drarivel.bnator;

public class DaemonFailureError extends Error {
    private static final long serialVersionUID = 1L;

    public DaemonFailureError() {
        super();
    }

    public DaemonFailureError(String message, Throwable cause) {
        super(message, cause);
    }

    public DaemonFailureError(String message) {
        super(message);
    }

    public DaemonFailureError(Throwable cause) {
        super(cause);
    }

}
