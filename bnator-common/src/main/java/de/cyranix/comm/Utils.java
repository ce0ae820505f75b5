/*
 * Logs an error response at error level: an ExceptionResponse with its exception attached, any
 * other ErrorResponse with its message after a colon; null logs nothing.
 */
package de.cyranix.comm;

import org.apache.commons.logging.Log;

public class Utils {

  public static void logErrorResponse(Log logger, String message,
      ErrorResponse response) {
    if (response instanceof ExceptionResponse) {
      ExceptionResponse e = (ExceptionResponse) response;
      logger.error(message, e.getException());
    }
    else if (response instanceof ErrorResponse) {
      logger.error(message + ": " + response.getMessage());
    }
  }

}
