/*
 * Builds a ServicesDetailBean for one host. It fetches the host's services that match a filter and
 * sorts them by DN, ignoring case. It sets each service's status image and packages the result
 * with the host and the show-controls flag. The three-argument constructor always turns controls
 * off.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.web.services.StatusService;
import de.drarivel.bnator.materials.host.Service;

import java.util.Arrays;
import java.util.Comparator;

public class ServicesDetailCreator {

    private final ServiceRegistry serviceRegistry;
    private HostDBBean hostbean;
    private HostServicesFilter filter;
    private boolean showControls;

    public ServicesDetailCreator(ServiceRegistry serviceRegistry, HostDBBean hostbean, HostServicesFilter filter, boolean showControls) {
        this.serviceRegistry = serviceRegistry;
        this.hostbean = hostbean;
        this.filter = filter;
        this.showControls = showControls;
    }

    public ServicesDetailCreator(ServiceRegistry serviceRegistry, HostDBBean hostbean, HostServicesFilter filter) {
        this(serviceRegistry, hostbean, filter, false);
    }

    public ServicesDetailBean create() throws HostServiceException {
        HostService hostService = serviceRegistry.getService(HostService.class);

        // The filter passed in decides which of the host's services come back.
        Service[] services = hostService.getServices(hostbean.getId(), filter);

        // Sorting ignores case, so "lotus Mail" comes before "MS EX Store".
        Arrays.sort(services, new Comparator<Service>() {
            @Override
            public int compare(Service o1, Service o2) {
                return o1.getServiceDN().compareToIgnoreCase(o2.getServiceDN());
            }
        });

        // Status images are set on the same Service objects that go into the bean, one status
        // lookup per service.
        for (Service service : services) {
            HostStatus status = hostService.getServiceStatus(hostbean, service);
            service.setStatusPic(StatusService.getHostStatusImage(status));
        }

        ServicesDetailBean servicesDetails = new ServicesDetailBean();
        servicesDetails.setHostDBBean(hostbean);
        servicesDetails.setServices(services);
        servicesDetails.setShowControls(showControls);

        return servicesDetails;
    }
}
