/*
 * Passes a caller-supplied iterator of user beans, together with a chosen column list, to
 * AbstractUserListGenerator, which receives the service registry and locale. The columns are fixed
 * at construction.
 */
package de.cyranix.export;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UserListGenerator extends AbstractUserListGenerator {

    private final Iterator<BESUserDBBean> users;
    private final BESUserFilter.Field[] fields;

    public UserListGenerator(Iterator<BESUserDBBean> users,
                             ServiceRegistry serviceRegistry, Locale locale, List<BESUserFilter.Field> fields) {
        super(serviceRegistry, locale);
        this.users = users;
        // The list is copied into an array once, so getColumnTypes returns that same array on
        // every call. Later changes to the list are not seen, and a null list throws here.
        this.fields = fields.toArray(new BESUserFilter.Field[fields.size()]);
    }


    @Override
    protected Iterator<BESUserDBBean> getUsers() {
        // Always returns the same iterator object, so once it has been walked a second walk finds
        // no users.
        return this.users;
    }

    public BESUserFilter.Field[] getColumnTypes() {
        return this.fields;
    }
}
