/*
 * Searches an LDAP directory for entries by mail address and returns them as a map from mail
 * address to a display value. doLookup picks one of three adapters by server type and binds with
 * the host's service account. It escapes the search text and adds wildcards according to the
 * search type. The adapter supplies the requested attributes and the filter, and then turns each
 * result into a map entry. Results land in a TreeMap, so they come back sorted by mail address,
 * and every NamingException is rethrown as LDAPLookupServiceException.
 */
package de.cyranix.web.services;

import de.cyranix.materials.LDAPHostDBBean;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPLookupService
{

    /**
     * STARTING makes a prefix match, SEARCH makes a substring match, and DEFINITE (or any other
     * value) leaves the text as an exact match.
     */
    public static final int SEARCHTYPE_STARTING = 0;
    public static final int SEARCHTYPE_SEARCH = 1;
    public static final int SEARCHTYPE_DEFINITE = 2;

    /**
     * The Active Directory adapter maps each mail address to itself. The filter adds the same
     * sAMAccountType condition that the login service uses.
     */
    private static class ADSearchAdapter implements SearchAdapter
    {
        private final String[] ATTRIBUTES =
        { "mail" };

        public void addResult(SearchResult result, Map<String, String> users)
        throws NamingException
        {
            Attributes attributes = result.getAttributes();
            // The filter requires a mail value, so every returned entry carries this attribute.
            // get() takes its first value.
            String email = attributes.get("mail").get().toString();
            // Entries whose address starts with "SystemMailbox" are skipped. The containsKey check
            // keeps the first entry seen for an address.
            if (!email.startsWith("SystemMailbox") && !users.containsKey(email))
            {
                users.put(email, email);
            }
        }

        public String[] getAttributes()
        {
            return ATTRIBUTES;
        }

        public String getSearchString(String searchString)
        {
            // The text arrives already escaped and wildcarded by doLookup, so it is inserted
            // unchanged.
            return "(&(sAMAccountType=805306368)(mail=" + searchString + "))";
        }
    }

    /**
     * The Domino adapter's display value is the entry's full DN with commas turned into slashes.
     * The mail domain is appended after an @ when appendDomain is set.
     */
    private static class LotusDominoSearchAdapter implements SearchAdapter
    {

        private final String[] ATTRIBUTES =
        { "mail", "maildomain" };
        private boolean appendDomain;

        private LotusDominoSearchAdapter(boolean appendDomain)
        {
            this.appendDomain = appendDomain;
        }

        @Override
        public void addResult(SearchResult result, Map<String, String> users) throws NamingException
        {
            String fullName = result.getNameInNamespace();
            // replaceAll replaces every comma. For example, "CN=Ann Lee,O=Org" becomes "CN=Ann
            // Lee/O=Org", and with domain "Dom" appended it becomes "CN=Ann Lee/O=Org@Dom".
            fullName = fullName.replaceAll(",", "/");
            Attributes attributes = result.getAttributes();

            Attribute maildomain = attributes.get("maildomain");
            // The domain is added only when the flag is on and the entry actually has a maildomain
            // attribute. Otherwise the name is kept without a suffix.
            if (appendDomain && maildomain != null)
            {
                fullName += "@" + maildomain.get().toString();
            }

            String email = attributes.get("mail").get().toString();
            // Unlike the Active Directory adapter, a later entry with the same address overwrites
            // the earlier one.
            users.put(email, fullName);

        }

        @Override
        public String[] getAttributes()
        {
            return ATTRIBUTES;
        }

        @Override
        public String getSearchString(String searchString)
        {
            return "(mail=" + searchString + ")";
        }
    }

    /**
     * The Novell adapter maps each mail address to the first value of the entry's cn attribute.
     */
    private static class NovellEDirectorySearchAdapter implements SearchAdapter
    {

        private final String[] ATTRIBUTES =
        { "mail", "cn" };

        @Override
        public void addResult(SearchResult result, Map<String, String> users) throws NamingException
        {
            Attributes attributes = result.getAttributes();
            String email = attributes.get("mail").get().toString();
            String cn = attributes.get("cn").get().toString();

            users.put(email, cn);
        }

        @Override
        public String[] getAttributes()
        {
            return ATTRIBUTES;
        }

        @Override
        public String getSearchString(String searchString)
        {
            return "(mail=" + searchString + ")";
        }
    }

    /**
     * doLookup calls these in order: getAttributes to limit the returned attributes,
     * getSearchString to build the filter, then addResult once for each search result.
     */
    private interface SearchAdapter
    {
        public String[] getAttributes();

        public String getSearchString(String searchString);

        public void addResult(SearchResult result, Map<String, String> users) throws NamingException;
    }

    /**
     * looks up mail addresses and the matching user names on the ldap server.
     * 
     * @param ldapHost
     *            the ldap server to query
     * @param maxCount
     *            the maximum number of results
     * @param searchType
     *            one of the SEARCHTYPE_ constants
     * @param searchString
     *            the mail address or part of it to search for
     * @return maximally the specifed amount of user information, keyed by mail
     *         address
     * @throws LDAPLookupServiceException
     *             if the ldap query fails
     */
    public static Map<String, String> doLookup(LDAPHostDBBean ldapHost, int maxCount, int searchType, String searchString)
    throws LDAPLookupServiceException
    {
        // A TreeMap keeps the keys sorted. Server types without an adapter return this empty map
        // before any connection is made.
        Map<String, String> users = new TreeMap<String, String>();
        SearchAdapter adapter;
        switch (ldapHost.getType())
        {
            case ACTIVE_DIRECTORY:
                adapter = new ADSearchAdapter();
                break;
            case LOTUS_DOMINO:
                adapter = new LotusDominoSearchAdapter(ldapHost.isAppendDomain());
                break;
            case NOVELL_EDIRECTORY:
                adapter = new NovellEDirectorySearchAdapter();
                break;
            default:
                return users;
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // The namespace is part of the provider URL, so the empty search base passed to search
        // later refers to that namespace.
        env.put(Context.PROVIDER_URL, "ldap://" + ldapHost.getHost() + ":" + ldapHost.getPort() + "/"
                + ldapHost.getNamespace());
        // The bind uses the account stored for the host, not the person being looked up.
        env.put(Context.SECURITY_PRINCIPAL, ldapHost.getAccount());
        env.put(Context.SECURITY_CREDENTIALS, ldapHost.getPassword());
        DirContext ctx = null;
        NamingEnumeration<SearchResult> answer = null;
        try
        {
            ctx = new InitialDirContext(env);
            SearchControls ctls = new SearchControls();
            ctls.setReturningAttributes(adapter.getAttributes());
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // At most maxCount entries are requested from the server.
            ctls.setCountLimit(maxCount);
            // Escaping happens before wildcards are added, so a * typed by the caller matches
            // literally while the added ones still act as wildcards.
            searchString = escapeFilterValue(searchString);
            // An empty search text becomes "*" whatever the search type, which matches any entry
            // that has a mail value. For example, with type SEARCH, "ann" becomes "*ann*", and the
            // Active Directory filter ends in "(mail=*ann*))".
            if (searchType == SEARCHTYPE_STARTING || searchString.length() == 0)
            {
                searchString += "*";
            }
            else if (searchType == SEARCHTYPE_SEARCH)
            {
                searchString = "*" + searchString + "*";
            }
            // DEFINITE, or any unknown type, reaches this point without wildcards and so asks for
            // an exact address.
            String filter = adapter.getSearchString(searchString);
            answer = ctx.search("", filter, ctls);
            while (answer.hasMoreElements())
            {
                SearchResult result = answer.nextElement();
                adapter.addResult(result, users);
            }

            // The enumeration and the context are closed in the finally block on every path.
            return users;
        }
        catch (NamingException e)
        {
            // Bind failures, search errors and errors while reading results all reach the caller
            // through this one wrapper, with the cause kept.
            throw new LDAPLookupServiceException(e);
        }
        finally
        {
            // Close failures are swallowed, so they never replace the returned map or the
            // exception being thrown.
            try
            {
                if (answer != null)
                {
                    answer.close();
                }
            }
            catch (NamingException e)
            {
                // ignored, the context is still closed below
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
                // ignored, a failure while closing does not change the result
            }
        }
    }

    /**
     * escapes the characters with a special meaning in ldap search filters.
     */
    private static String escapeFilterValue(String value)
    {
        // This applies the same escaping as the login service: backslash, *, ( , ) and the NUL
        // character become hex escapes.
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray())
        {
            switch (c)
            {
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
