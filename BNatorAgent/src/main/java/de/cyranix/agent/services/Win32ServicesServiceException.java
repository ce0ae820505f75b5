/*
 * Checked exception for failures while querying or controlling Windows services; its four
 * constructors pass message and cause straight to Exception, so wrapped errors keep their stack.
 */
package de.cyranix.agent.services;

public class Win32ServicesServiceException extends Exception {

    private static final long serialVersionUID = -8921152043984362813L;

    public Win32ServicesServiceException() {
        super();
    }

    public Win32ServicesServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public Win32ServicesServiceException(String message) {
        super(message);
    }

    public Win32ServicesServiceException(Throwable cause) {
        super(cause);
    }

}
