/*
 * Reads and deletes mail round-trip records through Hibernate, running each query inside a
 * SessionWrapper whose doWork receives the session and whose work() returns the result. A mail can
 * be fetched by message id. Finished mails for one BES server are read oldest first. Pending mails
 * older than a cutoff are listed, and old records are bulk-deleted by send time.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.services.bes.MailRoundTripService;
import de.cyranix.services.bes.MailRoundTripServiceException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

class MailRoundTripServiceImpl extends ObjectServiceImpl<MailRoundTripMail, Integer> implements MailRoundTripService
{

    /**
     * A mail counts as finished once it has a receive time or its runtime is marked exceeded, so
     * mails still in flight are left out; ordering by sendTime puts the oldest first.
     */
    private static final String SELECT_MAIL_ROUND_TRIP_MAILS = "FROM MailRoundTripMail WHERE besServer = :besServer AND (receiveTime IS NOT NULL OR runtimeExceeded = true) ORDER BY sendTime";

    MailRoundTripServiceImpl(DatabaseService dbService)
    {
        super(dbService, MailRoundTripMail.class);
    }

    public MailRoundTripMail getMailRoundTripMail(final String messageId) throws MailRoundTripServiceException
    {
        return new BaseServiceImpl.SessionWrapper<MailRoundTripMail>(this) {
            protected MailRoundTripMail doWork(Session session)
            {
                Criteria criteria = session.createCriteria(MailRoundTripMail.class);
                criteria.add(Restrictions.eq("messageId", messageId));
                // uniqueResult gives null when no mail has this message id and throws if more than
                // one does.
                return (MailRoundTripMail) criteria.uniqueResult();
            }
        }.work();
    }

    public Iterator<MailRoundTripMail> getMailRoundTripMails(final BESServerDBBean besServer)
            throws MailRoundTripServiceException
    {
        return new BaseServiceImpl.SessionWrapper<Iterator<MailRoundTripMail>>(this) {
            protected Iterator<MailRoundTripMail> doWork(Session session)
            {
                Query query = session.createQuery(SELECT_MAIL_ROUND_TRIP_MAILS);
                query.setEntity("besServer", besServer);
                // Hibernate's iterate() first fetches identifiers and then loads each entity as
                // the iterator reaches it.
                return (Iterator<MailRoundTripMail>) query.iterate();
            }
        }.work();
    }

    public void deleteMailRoundTripMails(final Date before) throws MailRoundTripServiceException
    {
        new BaseServiceImpl.SessionWrapper<Void>(this) {
            protected Void doWork(Session session)
            {
                // This bulk HQL delete runs against the database without loading the rows; because
                // the comparison is strict, a mail sent exactly at the cutoff is kept.
                Query query = session.createQuery("delete from MailRoundTripMail where sendTime < :before");
                query.setTimestamp("before", before);
                query.executeUpdate();
                return null;
            }
        }.work();
    }

    public List<MailRoundTripMail> getUnreceivedMails(Date before) {
        // Pending mails have no receive time, were sent strictly before the cutoff and have
        // runtimeExceeded not true; under SQL rules a row whose flag is NULL also fails the
        // not-equal test, so such rows are not returned.
        return getObjects(new Criterion[] { Restrictions.isNull("receiveTime"),
                Restrictions.ne("runtimeExceeded", Boolean.valueOf(true)), Restrictions.lt("sendTime", before) });
    }

}
