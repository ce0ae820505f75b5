package com.drarivel.hibernate.materials;

import java.io.Serializable;

/**
 * An enum stored in the database as the value it maps to.
 */
public interface MappableEnum<T extends Serializable> {
  T getMappedValue();
}
