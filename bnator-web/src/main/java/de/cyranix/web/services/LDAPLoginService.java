/*
 * Checks a user's credentials by binding to an LDAP directory as user@domain, then reads one
 * attribute from that user's own entry. After a successful bind it searches the subtree under
 * namespace for the account whose sAMAccountName equals the escaped user name. It returns the
 * first value of the requested attribute. Every failure is logged, and the method returns null
 * instead of throwing. The enumeration and context are closed afterwards whatever the outcome.
 */
package de.cyranix.web.services;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * provides methods to do an ldap login.
 */
public class LDAPLoginService
{
    private static final Log log = LogFactory.getLog(LDAPLoginService.class);

    /**
     * tries to login to the specified ldap server.
     * 
     * @return the requested attribute of the logged in user
     */
    public static String doLDAPLogin(String host, int port, String user, String password, String namespace,
            String domain, String returnAttribute)
    {
        // This stays null when the bind fails, no entry matches, or the attribute is missing or
        // has no values.
        String result = null;
        DirContext ctx = null;
        NamingEnumeration<SearchResult> answer = null;
        try
        {
            Hashtable<String, String> env = new Hashtable<>();
            // This selects the JDK's JNDI LDAP provider. The bind happens when the context is
            // created, so wrong credentials make that constructor throw a NamingException.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port + "/");
            env.put(Context.SECURITY_PRINCIPAL, user + "@" + domain);
            env.put(Context.SECURITY_CREDENTIALS, password);
            ctx = new InitialDirContext(env);

            SearchControls ctls = new SearchControls();
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            ctls.setCountLimit(1);
            // The user name is escaped before it goes into the filter, so "a*b" becomes "a\2ab"
            // and matches literally instead of acting as a wildcard.
            String filter = "(&(sAMAccountType=805306368)(sAMAccountName=" + escapeFilterValue(user) + "))";
            answer = ctx.search(namespace, filter, ctls);

            if (answer.hasMore())
            {
                SearchResult sr = answer.next();
                Attributes attributes = sr.getAttributes();
                Attribute attribute = attributes.get(returnAttribute);
                if (attribute != null)
                {
                    if (attribute.size() > 0)
                    {
                        // Only the first value of a multi-valued attribute is taken, and the cast
                        // expects the provider to return that value as a String.
                        result = (String) attribute.get(0);
                    }
                }
                else
                {
                    log.error("AD query returned user without mail address, "
                            + "not possible to resolve blackberry user without it");
                }
            }
            // The enumeration and the context are closed in the finally block, also when a
            // NamingException is thrown.
        }
        catch (PartialResultException e)
        {
            // PartialResultException is a subclass of NamingException, so it must be caught before
            // the general handler. Both handlers only log, so the method still returns result.
            log.error(e.getMessage(), e);
        }
        catch (NamingException e)
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            // The enumeration is closed in its own try block, so a failure here does not stop the
            // context from being closed below.
            try
            {
                if (answer != null)
                {
                    answer.close();
                }
            }
            catch (NamingException e)
            {
                log.error(e.getMessage(), e);
            }
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException e)
            {
                log.error(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * escapes the characters with a special meaning in ldap search filters.
     */
    private static String escapeFilterValue(String value)
    {
        // A null input returns null instead of an escaped string.
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each special character becomes a backslash followed by two hex digits of its character
        // code. For example, "a(b)" becomes "a\28b\29".
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                // The backslash is escaped as well, so a value that already contains an escape
                // sequence is treated literally and not passed through as an escape.
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
