/*
 * A checked exception that doLookup throws to wrap any NamingException from binding, searching or
 * reading results. Its constructors pass message and cause straight to Exception.
 */
package de.cyranix.web.services;

public class LDAPLookupServiceException extends Exception
{

    private static final long serialVersionUID = 7146357973395621718L;

    public LDAPLookupServiceException()
    {
        super();
    }

    public LDAPLookupServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LDAPLookupServiceException(String message)
    {
        super(message);
    }

    public LDAPLookupServiceException(Throwable cause)
    {
        super(cause);
    }

}
