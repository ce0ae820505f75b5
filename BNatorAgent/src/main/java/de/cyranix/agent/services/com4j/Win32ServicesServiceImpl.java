/*
 * Connects to the local WMI cimv2 namespace once per instance and answers service lookups by
 * running the Win32_Service query and walking its results with a visitor. The visitor decides when
 * to stop: the first non-null result ends the walk, so a lookup stops at the first match while
 * listing goes through all results. Service wrappers keep a reference back to this manager so they
 * can re-query for fresh state.
 */
package de.cyranix.agent.services.com4j;

import com4j.Com4jObject;
import com4j.wbemdisp.ClassFactory;
import com4j.wbemdisp.ISWbemLocator;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.services.Win32Service;
import de.cyranix.agent.services.Win32ServicesService;
import de.cyranix.agent.services.Win32ServicesServiceException;

import java.util.ArrayList;
import java.util.List;

public class Win32ServicesServiceImpl implements Win32ServicesService {
    private static final String NAMESPACE_CIMV2 = "root\\cimv2";

    private ISWbemServices wbemServices;

    /**
     * Returning null means keep walking; a non-null value ends the walk and is returned by
     * serviceWalker.
     */
    interface WmiServiceVisitor<T> {
        T visit(ISWbemObject wbemObject) throws Win32ServicesServiceException;
    }

    Win32ServicesServiceImpl() {
        ISWbemLocator locator = ClassFactory.createSWbemLocator();
        // An empty server name targets the local computer; the numeric flag is passed through
        // unchanged.
        wbemServices = locator.connectServer("", NAMESPACE_CIMV2, "", "", "", "", 128, null);
    }

    private static final String WIN32_SERVICE_QUERY = "Select * from Win32_Service";

    /**
     * Visits all services until the visitor returns a non-null result.
     */
    <T> T serviceWalker(WmiServiceVisitor<T> visitor) throws Win32ServicesServiceException {
        // The query runs again on every walk, so each call sees the current set of services.
        ISWbemObjectSet wbemObjectSet = wbemServices.execQuery(WIN32_SERVICE_QUERY, "WQL", 0, null);
        for (Com4jObject object : wbemObjectSet) {
            ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);
            T t = visitor.visit(wbemObject);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Override
    public Win32Service getService(final String serviceName) throws Win32ServicesServiceException {
        return serviceWalker(new WmiServiceVisitor<Win32Service>() {
            @Override
            public Win32Service visit(ISWbemObject wbemObject) throws Win32ServicesServiceException {
                Win32Service result = null;
                String name = wbemObject.properties_("Name", 0).value().toString();
                // Names are compared case-sensitively; with no match the walk ends and null is
                // returned.
                if (serviceName.equals(name)) {
                    result = new Win32ServiceImpl(wbemObject, Win32ServicesServiceImpl.this);
                }
                return result;

            }
        });
    }

    @Override
    public List<Win32Service> getServices() throws Win32ServicesServiceException {
        final List<Win32Service> services = new ArrayList<Win32Service>();
        // Always returns null, so every service is visited and added.
        serviceWalker(new WmiServiceVisitor<Void>() {
            @Override
            public Void visit(ISWbemObject wbemObject) throws Win32ServicesServiceException {
                services.add(new Win32ServiceImpl(wbemObject, Win32ServicesServiceImpl.this));
                return null;
            }
        });
        return services;
    }

    /**
     * Prints the display name of every local service, for manual runs.
     */
    public static void main(String[] args) throws Win32ServicesServiceException {
        Win32ServicesServiceImpl impl = new Win32ServicesServiceImpl();
        for (Win32Service service : impl.getServices()) {
            System.out.println(service.getDisplayName());
        }
    }

}
