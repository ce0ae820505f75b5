/*
 * Answers a search for the input parameter with an XML list of LDAP entries that are not yet BES
 * users, for first-level users who may add users. Every configured LDAP host is queried, a host
 * whose lookup fails is skipped, and the results are merged into one map sorted without regard to
 * case. Entries whose key already resolves to a BES user by mailbox SMTP address are dropped. At
 * most ten remaining entries are written as rs elements under a results root.
 */
package de.cyranix.web.modules.firstlevel;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.services.LDAPLookupService;
import de.cyranix.web.services.LDAPLookupServiceException;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class LDAPSearchCommand extends ServletCommand
{

    /* (non-Javadoc)
     * @see de.cyranix.web.modules.ServletCommand#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        ConfigService configService = getServiceRegistry().getService(ConfigService.class);
        LDAPService ldapService = getServiceRegistry().getService(LDAPService.class);
        BESService besService = getServiceRegistry().getService(BESService.class);
        
        // Both checks run before any lookup, and either failure throws SecurityException instead
        // of writing a response.
        SessionBean sessionBean = getSessionBean(req);
        if(!sessionBean.isFirstlevel())
            throw new SecurityException("access denied");
        
        // The permission is read live from ConfigService, not from the session's cached
        // first-level bean.
        if(!configService.getBooleanValue(ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED))
            throw new SecurityException("access denied");
        
        String searchString = req.getParameter("input");
        
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        Element root = document.createElement("results");
        document.appendChild(root);

        LDAPHostDBBean[] ldaps = ldapService.getLDAPHosts();
        // With case-insensitive keys, entries differing only in case merge into one, and putAll
        // lets the later host's value win; output comes out in alphabetical order.
        Map<String,String> results = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        
        for(LDAPHostDBBean ldap : ldaps)
        {
            try
            {
                results.putAll(LDAPLookupService.doLookup(ldap, 10, LDAPLookupService.SEARCHTYPE_SEARCH, searchString));
            }
            catch (LDAPLookupServiceException e)
            {
                // Fehler ignorieren, mit dem naechsten Host weitermachen
            }                
        }

        // Counts only written entries, so users who already exist do not use up the limit.
        int i = 0;
        for(Map.Entry<String, String> entry : results.entrySet())
        {
            try
            {
                besService.getBESUserByMailboxSMTPAddr(entry.getKey());
                // wenn wir hier hinkommen, gibts den user schon
                // nur weitermachen
            }
            catch (ItemNotFoundException e)
            {
                Element element = document.createElement("rs");
                // The map value becomes the id attribute and the key becomes the element text;
                // info is always empty.
                element.setAttribute("id", entry.getValue());
                element.setAttribute("info", "");

                Text text = document.createTextNode(entry.getKey());
                element.appendChild(text);
                root.appendChild(element);

                // Stops after the tenth written entry; with 15 new entries, for example, only the
                // first 10 in sorted order appear.
                if (++i >= 10)
                {
                    break;
                }
            }
        }

        resp.setContentType("text/xml");

        // A default Transformer with no stylesheet serializes the DOM straight to the response
        // stream.
        Source source = new DOMSource(document);
        Result result = new StreamResult(resp.getOutputStream());
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);        
    }

}
