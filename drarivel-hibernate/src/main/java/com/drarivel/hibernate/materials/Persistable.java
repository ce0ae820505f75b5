package com.drarivel.hibernate.materials;

import java.io.Serializable;

import org.hibernate.Hibernate;

/**
 * Base of the persisted entities: the identifier, and equality by class and identifier.
 */
public class Persistable<T extends Serializable> implements Serializable {
  private static final long serialVersionUID = 1L;

  private T id;

  public Persistable() {
  }

  public Persistable(T id) {
    this.id = id;
  }

  public T getId() {
    return id;
  }

  public void setId(T id) {
    this.id = id;
  }

  /**
   * Two entities are equal when they are of the same persistent class (a lazy proxy counts as its
   * entity's class) and have the same identifier; an entity without identifier is only equal to
   * itself.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getId() == null || !Hibernate.getClass(this).equals(Hibernate.getClass(other))) {
      return false;
    }
    return getId().equals(((Persistable<?>) other).getId());
  }

  @Override
  public int hashCode() {
    return getId() == null ? System.identityHashCode(this) : getId().hashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + id + "]";
  }
}
