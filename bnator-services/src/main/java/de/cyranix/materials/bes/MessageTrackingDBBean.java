package de.cyranix.materials.bes;

import java.util.Date;

/**
 * Represents a message that is tracked by Message Tracking
 */
public class MessageTrackingDBBean {
    /**
     * value is <code>0</code>
     */
    public static final int MAGT_STATUS_NOT_YET_DELIVERED = 0;

    /**
     * value is <code>1</code>
     */
    public static final int MAGT_STATUS_DELIVERED         = 1;

    /**
     * value is <code>2</code>
     */
    public static final int MAGT_STATUS_FILTERED          = 2;

    /**
     * value is <code>3</code>
     */
    public static final int MAGT_STATUS_CANCELED          = 3;

    /**
     * surrogate primary key
     */
    private Long            id;

    /**
     * foreign key for BES server
     */
    private BESServerDBBean.Id       besServerId;

    /**
     * foreign key for BES user
     */
    private BESUserDBBean.Id         besUserId;

    /**
     * the email address of the message
     */
    private String          email;

    /**
     * the entry id of the email message
     */
    private String          entryId;

    /**
     * the reference id of the message
     */
    private String          refId;

    /**
     * the transaction id of the message
     */
    private String          transactionId;

    /**
     * the BES Agent tag
     */
    private String          agentTag;

    /**
     * the BES Dispatcher tag
     */
    private String          dispatcherTag;

    /**
     * the time when the email message has been seen as new mail
     */
    private Date            newMail;

    /**
     * the time when the email message has been sent to the device by the agent
     */
    private Date            magtSendingToDevice;

    /**
     * the time when Dispatcher forwarded the message to the device
     */
    private Date            dispForwardingToDevice;

    /**
     * the time when Dispatcher reported the message as delivered
     */
    private Date            dispDelivered;

    /**
     * the mail message delivery status
     */
    private Integer         magtStatus = 0;

    /**
     * the time when the status has been set to the value above
     */
    private Date            magtStatusTime;

    /**
     * the run time of the message
     */
    private Long            messageRunTime;

    /**
     * @return agentTag
     */
    public String getAgentTag() {
        return agentTag;
    }

    /**
     * @param agentTag agentTag to set
     */
    public void setAgentTag(final String agentTag) {
        this.agentTag = agentTag;
    }

    /**
     * @param besServerId besServerId to set
     */
    public void setBESServerId(final BESServerDBBean.Id besServerId) {
        // Stores the composite BES server key itself rather than a plain number.
        this.besServerId = besServerId;
    }
    
    /**
     * @return besServerId
     */
    public BESServerDBBean.Id getBESServerId() {
        return besServerId;
    }
    
    /**
     * @return besUserId
     */
    public BESUserDBBean.Id getBESUserId() {
        return besUserId;
    }

    /**
     * @param besUserId besUserId to set
     */
    public void setBESUserId(final BESUserDBBean.Id besUserId) {
        // Stores the composite BES user key. It is separate from any loaded user object.
        this.besUserId = besUserId;
    }

    /**
     * Returns the dispatcherTag.
     * 
     * @return String
     */
    public String getDispatcherTag() {
        return dispatcherTag;
    }

    /**
     * Sets dispatcherTag.
     * 
     * @param dispatcherTag
     *            The dispatcherTag to set
     */
    public void setDispatcherTag(final String dispatcherTag) {
        this.dispatcherTag = dispatcherTag;
    }

    /**
     * Returns the dispDelivered.
     * 
     * @return Date
     */
    public Date getDispDelivered() {
        return dispDelivered;
    }

    /**
     * Sets dispDelivered.
     * 
     * @param dispDelivered
     *            The dispDelivered to set
     */
    public void setDispDelivered(final Date dispDelivered) {
        this.dispDelivered = dispDelivered;
    }

    /**
     * Returns the dispForwardingToDevice.
     * 
     * @return Date
     */
    public Date getDispForwardingToDevice() {
        return dispForwardingToDevice;
    }

    /**
     * Sets dispForwardingToDevice.
     * 
     * @param dispForwardingToDevice
     *            The dispForwardingToDevice to set
     */
    public void setDispForwardingToDevice(final Date dispForwardingToDevice) {
        this.dispForwardingToDevice = dispForwardingToDevice;
    }

    /**
     * Returns the email.
     * 
     * @return String
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets email.
     * 
     * @param email
     *            The email to set
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Returns the entryId.
     * 
     * @return String
     */
    public String getEntryId() {
        return entryId;
    }

    /**
     * Sets entryId.
     * 
     * @param entryId
     *            The entryId to set
     */
    public void setEntryId(final String entryId) {
        this.entryId = entryId;
    }

    /**
     * Returns the id.
     * 
     * @return Long
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets id.
     * 
     * @param id
     *            The id to set
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Returns the magtSendingToDevice.
     * 
     * @return Date
     */
    public Date getMagtSendingToDevice() {
        return magtSendingToDevice;
    }

    /**
     * Sets magtSendingToDevice.
     * 
     * @param magtSendingToDevice
     *            The magtSendingToDevice to set
     */
    public void setMagtSendingToDevice(final Date magtSendingToDevice) {
        this.magtSendingToDevice = magtSendingToDevice;
    }
    
    /**
     * Returns the magtStatus, or 0 if none is set.
     * 
     * @return Integer
     */
    public Integer getMagtStatus() {
        // A null status is reported as MAGT_STATUS_NOT_YET_DELIVERED (0), so callers never receive
        // null even though the field and setter accept it.
        return magtStatus == null ? MAGT_STATUS_NOT_YET_DELIVERED : magtStatus;
    }

    /**
     * Sets magtStatus.
     * 
     * @param magtStatus
     *            The magtStatus to set
     */
    public void setMagtStatus(final Integer magtStatus) {
        // Accepts null and any integer. Nothing limits the value to the four MAGT_STATUS
        // constants.
        this.magtStatus = magtStatus;
    }

    /**
     * Returns the magtStatusTime.
     * 
     * @return Date
     */
    public Date getMagtStatusTime() {
        return magtStatusTime;
    }

    /**
     * Sets magtStatusTime.
     * 
     * @param magtStatusTime
     *            The magtStatusTime to set
     */
    public void setMagtStatusTime(final Date magtStatusTime) {
        // Not updated by setMagtStatus, so the caller must set both fields together.
        this.magtStatusTime = magtStatusTime;
    }

    /**
     * Returns the newMail.
     * 
     * @return Date
     */
    public Date getNewMail() {
        return newMail;
    }

    /**
     * Sets newMail.
     * 
     * @param newMail
     *            The newMail to set
     */
    public void setNewMail(final Date newMail) {
        this.newMail = newMail;
    }

    /**
     * Returns the refId.
     * 
     * @return String
     */
    public String getRefId() {
        return refId;
    }

    /**
     * Sets refId.
     * 
     * @param refId
     *            The refId to set
     */
    public void setRefId(final String refId) {
        this.refId = refId;
    }

    /**
     * @return transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @param transactionId transactionId to set
     */
    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }
    
    /**
     * Returns the messageRunTime.
     * 
     * @return Long
     */
    public Long getMessageRunTime() {
        return messageRunTime;
    }

    /**
     * Sets messageRunTime.
     * 
     * @param messageRunTime
     *            The messageRunTime to set
     */
    public void setMessageRunTime(final Long messageRunTime) {
        // May be null. Nothing here derives it from the stored timestamps.
        this.messageRunTime = messageRunTime;
    }
}
