/*
 * Checked exception that getRemainingDays throws when the license has no expiration; all four
 * constructors just pass message and cause on to Exception.
 */
package de.cyranix.services;

/**
 * Exception wenn keine Trial Version vorliegt
 */
public class NoTrialException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoTrialException()
    {
        super();

    }

    public NoTrialException(String message, Throwable cause)
    {
        super(message, cause);

    }

    public NoTrialException(String message)
    {
        super(message);

    }

    public NoTrialException(Throwable cause)
    {
        super(cause);

    }

}
