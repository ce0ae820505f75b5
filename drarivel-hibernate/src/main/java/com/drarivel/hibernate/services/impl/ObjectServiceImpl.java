/*
 * Gives access to one persistent class through Hibernate. Each operation wraps a single session
 * call in a SessionWrapper, so it joins the thread's active transaction or, without one, runs in a
 * transaction of its own. All list queries go through findObjects, which builds a Criteria on the
 * class, adds the non-null criteria and an optional order.
 */
package com.drarivel.hibernate.services.impl;

import com.drarivel.hibernate.services.ObjectService;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

/**
 * The objects of one persistent class.
 */
public class ObjectServiceImpl<T, S extends Serializable> extends BaseServiceImpl implements ObjectService<T, S> {
  /**
   * This is the class every get, query and delete below works on.
   */
  private final Class<T> clazz;

  public ObjectServiceImpl(DatabaseService databaseService, Class<T> clazz) {
    super(databaseService);
    this.clazz = clazz;
  }

  @SuppressWarnings("unchecked")
  public T getObject(final S id) {
    return new SessionWrapper<T>(this) {
      @Override
      protected T doWork(Session session) {
        // Hibernate's get returns null when no row has this id.
        return (T) session.get(clazz, id);
      }
    }.work();
  }

  public List<T> getObjects() {
    // The empty varargs array adds no restriction, so every object of the class is returned.
    return findObjects(null, null);
  }

  public List<T> getObjects(Criterion... criteria) {
    return findObjects(null, null, criteria);
  }

  public List<T> getObjects(Order order, Criterion... criteria) {
    return findObjects(null, order, criteria);
  }

  /**
   * @param alias the alias of the class in the criteria.
   */
  protected List<T> getObjects(String alias, Criterion... criteria) {
    // With an alias, criteria can name properties as alias.property.
    return findObjects(alias, null, criteria);
  }

  @SuppressWarnings("unchecked")
  private List<T> findObjects(final String alias, final Order order, final Criterion... criteria) {
    return new SessionWrapper<List<T>>(this) {
      @Override
      protected List<T> doWork(Session session) {
        Criteria c = alias == null ? session.createCriteria(clazz) : session.createCriteria(clazz, alias);
        for (Criterion criterion : criteria) {
          // Null entries are skipped, so callers can pass optional conditions without filtering
          // them out first.
          if (criterion != null) {
            c.add(criterion);
          }
        }
        if (order != null) {
          c.addOrder(order);
        }
        return c.list();
      }
    }.work();
  }

  @SuppressWarnings("unchecked")
  public List<S> getObjectIds() {
    return new SessionWrapper<List<S>>(this) {
      @Override
      protected List<S> doWork(Session session) {
        // The id projection makes the query return identifiers instead of whole entities.
        return session.createCriteria(clazz).setProjection(Projections.id()).list();
      }
    }.work();
  }

  public void addObject(final T object) {
    new SessionWrapper<Void>(this) {
      @Override
      protected Void doWork(Session session) {
        session.save(object);
        return null;
      }
    }.work();
  }

  public void updateObject(final T object) {
    new SessionWrapper<Void>(this) {
      @Override
      protected Void doWork(Session session) {
        session.update(object);
        return null;
      }
    }.work();
  }

  public void deleteObject(final T object) {
    new SessionWrapper<Void>(this) {
      @Override
      protected Void doWork(Session session) {
        session.delete(object);
        return null;
      }
    }.work();
  }

  public void deleteObjectsById(final List<S> ids) {
    new SessionWrapper<Void>(this) {
      @Override
      protected Void doWork(Session session) {
        // Each id is loaded and then deleted, and ids without a row are skipped. All of this runs
        // in one unit of work, so a failure part-way rolls back the earlier deletes when no outer
        // transaction is active.
        for (S id : ids) {
          Object object = session.get(clazz, id);
          if (object != null) {
            session.delete(object);
          }
        }
        return null;
      }
    }.work();
  }
}
