/*
 * Checked exception signalling an expired trial. Its four constructors mirror Exception's, taking
 * no arguments, a message, a cause, or both.
 */
package de.cyranix.services;

public class TrialExpiredException
    extends
        Exception
{

    private static final long serialVersionUID = 1L;

    public TrialExpiredException()
    {
    }

    public TrialExpiredException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TrialExpiredException(String message)
    {
        super(message);
    }

    public TrialExpiredException(Throwable cause)
    {
        super(cause);
    }

}
