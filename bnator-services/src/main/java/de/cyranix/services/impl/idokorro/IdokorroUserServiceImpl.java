/*
 * Database access for IdokorroUser records through Hibernate. Each public method builds an
 * anonymous SessionWrapper whose doWork receives a Session and does one query, save or delete, and
 * the result of work() is handed back to the caller. Lookups go by server id or by username, and
 * writes take the entity as given. The class keeps no state of its own beyond what the base class
 * holds from the constructor.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.idokorro.IdokorroUserService;
import de.cyranix.services.idokorro.IdokorroUserServiceException;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;

class IdokorroUserServiceImpl extends ObjectServiceImpl<Void, Serializable> implements IdokorroUserService
{
   public IdokorroUserServiceImpl(DatabaseService dbService)
   {
      super(dbService, Void.class);
   }

   @SuppressWarnings("unchecked")
   public IdokorroUser[] getIdokorroUsers(final Integer serverId) throws IdokorroUserServiceException
   {
      return new SessionWrapper<IdokorroUser[]>(this)
      {
         @Override
         protected IdokorroUser[] doWork(Session session)
         {
            // Matches users whose server association has the given id; the sized array means an
            // empty result gives an empty array rather than null.
            Criteria crit = session.createCriteria(IdokorroUser.class);
            crit.add(Expression.eq("server.id", serverId));
            List<IdokorroUser> result = crit.list();
            return result.toArray(new IdokorroUser[result.size()]);
         }
      }.work();
   }

   public void addIdokorroUser(final IdokorroUser user) throws IdokorroUserServiceException
   {
      new SessionWrapper<Void>(this)
      {
         @Override
         protected Void doWork(Session session)
         {
            session.save(user);
            return null;
         }
      }.work();
   }

   public void deleteIdokorroUser(final IdokorroUser user) throws IdokorroUserServiceException
   {
      new SessionWrapper<Void>(this)
      {
         @Override
         protected Void doWork(Session session)
         {
            session.delete(user);
            return null;
         }
      }.work();
   }

   public IdokorroUser getIdokorroUser(final String username) throws IdokorroUserServiceException
   {
      return new SessionWrapper<IdokorroUser>(this)
      {
         @Override
         protected IdokorroUser doWork(Session session)
         {
            Criteria crit = session.createCriteria(IdokorroUser.class);
            crit.add(Expression.eq("username", username));
            // uniqueResult returns null when no user has this username and throws when more than
            // one matches, so each username is expected to belong to at most one user.
            return (IdokorroUser) crit.uniqueResult();
         }
      }.work();
   }

}
