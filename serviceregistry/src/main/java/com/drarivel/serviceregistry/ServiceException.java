/*
 * Carries a message, a cause or both, and as a RuntimeException it needs no throws clause on the
 * service methods that raise it.
 */
package com.drarivel.serviceregistry;

/**
 * Unchecked base of the exceptions services throw.
 */
public class ServiceException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ServiceException(Throwable cause) {
    super(cause);
  }
}
