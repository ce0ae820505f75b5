package com.drarivel.hibernate.services;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.Criterion;

/**
 * Access to the persisted objects of one class.
 */
public interface ObjectService<T, S extends Serializable> {
  /**
   * @return the object, or null if there is none with this id.
   */
  T getObject(S id);

  List<T> getObjects();

  /**
   * @return the objects matching all given criteria; null criteria are skipped.
   */
  List<T> getObjects(Criterion... criteria);

  List<S> getObjectIds();

  void addObject(T object);

  void updateObject(T object);

  void deleteObject(T object);

  void deleteObjectsById(List<S> ids);
}
