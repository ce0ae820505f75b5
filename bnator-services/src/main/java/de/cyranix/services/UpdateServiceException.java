/*
 * Checked exception that setUpdateAcknowledged in the update service declares. Its constructors
 * mirror Exception's, with an optional message and cause.
 */
package de.cyranix.services;

public class UpdateServiceException
    extends
        Exception
{
    private static final long serialVersionUID = 46595607446188338L;

    public UpdateServiceException()
    {
    }

    public UpdateServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UpdateServiceException(String message)
    {
        super(message);
    }

    public UpdateServiceException(Throwable cause)
    {
        super(cause);
    }
}
