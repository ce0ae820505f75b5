/*
 * Declares operations on message tracking records and on hourly message-flow averages, which are
 * kept separately for BES servers and for mail servers. Tracking records are read per user or per
 * server, either as arrays by id pair or as Iterables bounded by a runtime limit. The numbered
 * updateMessageFlow methods feed tracking data from a BES server, and cleanMessageTracking prunes
 * it. The average methods come in matching BES and mail sets of add, update, map and single get.
 * The BES set is keyed by a server id pair and the mail set by one mail server id.
 */
package de.cyranix.services.bes;

import de.cyranix.materials.MessageFlowAverage;
import de.cyranix.materials.bes.BESMessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerMessageFlowAverage;
import de.cyranix.services.ItemNotFoundException;

import java.util.Date;
import java.util.Map;

public interface MessageTrackingService
{
    /**
     * Mind the argument order: this query and the array server queries take the SQL server id
     * first, while the average methods take the BES server id first.
     */
    public MessageTrackingDBBean[] getMessageTrackingDBBeansForUser(Long besSqlServerId, Long besUserId)
            throws MessageTrackingException;

    /**
     * The Iterable variants take an object and a runtime limit in milliseconds in place of the two
     * ids; the array variants load everything for the pair.
     */
    public Iterable<MessageTrackingDBBean> getMessageTrackingDBBeansForServer(BESServerDBBean server, long maxMilliseconds)
            throws MessageTrackingException;

    public MessageTrackingDBBean[] getMessageTrackingDBBeansForServer(Long besSqlServerId, Long besServerId)
            throws MessageTrackingException;

    public Iterable<MessageTrackingDBBean> getMessageTrackingDBBeansForMailServer(MailServer server, long maxMilliseconds)
            throws MessageTrackingException;

    public MessageTrackingDBBean[] getCompletedMessageFlowBeans(Long besSqlServerId, Long besServerId)
            throws MessageTrackingException;

    /**
     * Addresses one tracking record by its own id, not by a server pair.
     */
    public void updateMessageRuntime(Long id, long runtime) throws MessageTrackingException;

    /**
     * Removes tracking data according to the given number of hours.
     */
    public void cleanMessageTracking(int hours) throws MessageTrackingException;

    /**
     * Takes runtime seconds and a runtime count as separate values for one hour slot. The BES
     * server id comes before the SQL server id here.
     */
    public void addMessageFlowAverage(Long besServerId, Long besSqlServerId, int hourTime, long runtimeSeconds, long runtimeCount)
            throws MessageTrackingException;

    public void updateMessageFlowAverage(BESMessageFlowAverage messageFlowAverage)
            throws MessageTrackingException;

    /**
     * Map keys are the integer hours.
     */
    public Map<Integer, MessageFlowAverage> getMessageFlowAverageMapForServer(Long besServerId, Long besSqlServerId)
            throws MessageTrackingException;

    /**
     * Raises ItemNotFoundException when no average exists yet for that hour, which callers need
     * before choosing add or update.
     */
    public BESMessageFlowAverage getMessageFlowAverage(Long besServerId, Long besSqlServerId, int hourTime)
            throws MessageTrackingException, ItemNotFoundException;

    /**
     * Mail counterpart of addMessageFlowAverage, keyed by a single mail server id instead of the
     * BES id pair.
     */
    public void addMailMessageFlowAverage(Long mailServerId, int hourTime, long runtimeSeconds, long runtimeCount)
            throws MessageTrackingException;

    public void updateMailMessageFlowAverage(MailServerMessageFlowAverage messageFlowAverage)
            throws MessageTrackingException;

    public Map<Integer, MessageFlowAverage> getMailMessageFlowAverageMapForServer(Long mailServerId)
            throws MessageTrackingException;

    public MailServerMessageFlowAverage getMailMessageFlowAverage(Long mailServerId, int hourTime)
            throws MessageTrackingException, ItemNotFoundException;

    /**
     * The numbered methods share identifiers. entryId appears in 30085, 30081 and
     * updateMessageFlowStatus. The ref id appears in 30081 and 30305, and agentTag in 30081, 30310
     * and 30305. transactionId appears in 30081 and 30310, and dispatcherTag in 30310 and 30368.
     */
    public void updateMessageFlow30085(BESServerDBBean besServer, BESUserDBBean besUser, String email,
            String entryId, Date timeStamp) throws MessageTrackingException;

    public void updateMessageFlow30081(BESServerDBBean besServer, String entryId,
            String refId, String agentTag, String transactionId, Date timestamp)
    		throws MessageTrackingException;

    public void updateMessageFlow30310(BESServerDBBean besServer, String transactionId,
            String agentTag, String dispatcherTag, Date timeStamp)
    		throws MessageTrackingException;

    public void updateMessageFlow30368(BESServerDBBean besServer, String dispatcherTag, Date timeStamp)
    		throws MessageTrackingException;

    public void updateMessageFlow30305(BESServerDBBean besServer, BESUserDBBean besUser,
            String mailboxSMTPAddress, String noteID, String refID,
            String agentTag, Date timeStamp) throws MessageTrackingException;

	/**
	 * It has no public modifier but is still public as an interface member. It takes the entryId
	 * shared with 30085 and 30081, plus an int status.
	 */
	void updateMessageFlowStatus(BESServerDBBean server, String entryId,
			int magtStatus, Date timestamp) throws MessageTrackingException;
}
