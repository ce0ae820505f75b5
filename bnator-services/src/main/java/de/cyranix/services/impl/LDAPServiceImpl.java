/*
 * Stores and looks up LDAP host records through the generic object service it extends, working on
 * LDAPHostDBBean entities keyed by Long. Adding builds a new bean with a null id and the type's
 * mapped value, while updates and reads delegate to the inherited object methods. Lookups by id or
 * by domain turn a missing result into ItemNotFoundException. Deletion runs its lookup and its
 * delete inside one PersistenceWrapper call on the same database service that the constructor
 * receives.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;
import com.drarivel.hibernate.utils.PersistenceWrapper;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LDAPServiceException;

import java.util.List;

import org.hibernate.criterion.Restrictions;

class LDAPServiceImpl extends ObjectServiceImpl<LDAPHostDBBean, Long> implements LDAPService {
    private final PersistenceService persistenceService;

    /**
     * Creates a new instance
     */
    LDAPServiceImpl(final DatabaseService dbService) {
        super(dbService, LDAPHostDBBean.class);
        // The same service is kept as a PersistenceService so that deleteLDAPHost can hand it to
        // PersistenceWrapper.work.
        this.persistenceService = dbService;
    }

    /**
     * {@inheritDoc}
     *
     * @see de.cyranix.services.LDAPService#addLDAPHost(java.lang.String, int, java.lang.String, java.lang.String,
     *      java.lang.String, java.lang.String, de.cyranix.materials.LDAPHostDBBean.Type)
     */
    public void addLDAPHost(final String host, final int port, final String namespace,
            final String account, final String password, final String domainName, final LDAPHostDBBean.Type type)
            throws LDAPServiceException {
        // The id is passed as null, and the type is stored through getMappedValue rather than as
        // the enum itself.
        addObject(new LDAPHostDBBean(null, host, port, namespace, account, password, domainName, type
                .getMappedValue()));
    }

    /**
     * {@inheritDoc}
     *
     * @see de.cyranix.services.LDAPService#updateLDAPHost(de.cyranix.materials.LDAPHostDBBean)
     */
    public void updateLDAPHost(final LDAPHostDBBean ldapHost) throws LDAPServiceException {
        updateObject(ldapHost);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.cyranix.services.LDAPService#deleteLDAPHost(java.lang.Long)
     */
    public void deleteLDAPHost(final Long id) throws LDAPServiceException {
        // Lookup and delete run within a single work call, so deleteObject receives the object
        // fetched by getObject in that same call.
        new PersistenceWrapper<Void>() {
            protected Void doWork() {
                LDAPHostDBBean ldapHost = getObject(id);
                deleteObject(ldapHost);

                return null;
            };

        }.work(this.persistenceService);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.cyranix.services.LDAPService#getLDAPHost(java.lang.Long)
     */
    public LDAPHostDBBean getLDAPHost(final Long id) throws LDAPServiceException,
            ItemNotFoundException {
        LDAPHostDBBean result = getObject(id);
        if (result == null) {
            throw new ItemNotFoundException("LDAPHost for Id " + id + " not found");
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see de.cyranix.services.LDAPService#getLDAPHosts()
     */
    public LDAPHostDBBean[] getLDAPHosts() throws LDAPServiceException {
        List<LDAPHostDBBean> result = getObjects();

        return result.toArray(new LDAPHostDBBean[result.size()]);
    }

	@Override
	public LDAPHostDBBean[] getLDAPHostsWithDomain(LDAPHostDBBean.Type type) throws LDAPServiceException {
		 // Only hosts with a non-null domainName and the given type are selected, using Hibernate
		 // criteria passed to getObjects.
		 List<LDAPHostDBBean> result = getObjects(
		            Restrictions.isNotNull("domainName"),
		            Restrictions.eq("type", type));

		        return result.toArray(new LDAPHostDBBean[result.size()]);
	}

	@Override
	public LDAPHostDBBean getLDAPHost(String domain) throws ItemNotFoundException {
		List<LDAPHostDBBean> result = getObjects(Restrictions.eq("domainName", domain));
		// Exactly one match is required, so both no host and two hosts sharing the domain end in
		// ItemNotFoundException.
		if (result.size() == 1) {
			return result.get(0);
		} else {
            throw new ItemNotFoundException("LDAPHost for domain " + domain + " not found");
		}		
	}
}
