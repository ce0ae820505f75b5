package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import java.io.Serializable;

/**
 * Permission set that applies to one persisted target, e.g. a server or a BES user. The target
 * is taken as any Persistable and must be of the target type T.
 */
public abstract class PersistablePermissions<T extends Persistable<I>, I extends Serializable> extends Permissions {

    private T target;

    public T getTarget() {
        return target;
    }

    @SuppressWarnings("unchecked")
    public void setTarget(Persistable<?> target) {
        this.target = (T) target;
    }
}
