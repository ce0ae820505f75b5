package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import java.io.Serializable;

/**
 * Permission set that applies to one persisted target, e.g. a server or a BES user.
 */
public abstract class PersistablePermissions<T extends Persistable<I>, I extends Serializable> extends Permissions {

    private T target;

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }
}
