/*
 * Notification record holding the user id and receiver address, a subject, a message and a time.
 * It also stores two plain int codes: transportType says how the notification is sent and
 * notificationType says what it reports. Both codes are meant to be drawn from the constants
 * declared here, but nothing in the class checks that, so any int is accepted. Changing a
 * constant's value changes how every int already stored with that value is read.
 */
package de.cyranix.materials;

import java.util.GregorianCalendar;

public class NotificationDBBean {

    /**
     * Transport codes run from 0 to 3, with 0 meaning unknown.
     */
    public static final int TRANSPORT_UNKNOWN = 0;

    public static final int TRANSPORT_EMAIL = 1;

    public static final int TRANSPORT_PUSH = 2;

    public static final int TRANSPORT_SMS = 3;

    /**
     * Type codes run from 0 (unknown) to 35. Many come in pairs where the CLEAR_ constant is one
     * higher than its counterpart, such as 8 and 9 for max ping. Codes 14–16, 19 and 26–35 have no
     * CLEAR_ partner.
     */
    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_EMAIL = 1;

    public static final int TYPE_FREE_LICENSE_NOTIFICATION = 2;

    public static final int TYPE_CLEAR_FREE_LICENSE_NOTIFICATION = 3;

    public static final int TYPE_SRP_CONNECTION_FAILED_NOTIFICATION = 4;

    public static final int TYPE_CLEAR_SRP_CONNECTION_FAILED_NOTIFICATION = 5;

    public static final int TYPE_USER_LIMIT_NOTIFICATION = 6;

    public static final int TYPE_CLEAR_USER_LIMIT_NOTIFICATION = 7;

    public static final int TYPE_MAX_PING_NOTIFICATION = 8;

    public static final int TYPE_CLEAR_MAX_PING_NOTIFICATION = 9;

    public static final int TYPE_OFFLINE_NOTIFICATION = 10;

    public static final int TYPE_CLEAR_OFFLINE_NOTIFICATION = 11;

    public static final int TYPE_PENDING_MSG_NOTIFICATION = 12;

    public static final int TYPE_CLEAR_PENDING_MSG_NOTIFICATION = 13;

    public static final int TYPE_MDS_DISABLED_NOTIFICATION = 14;

    public static final int TYPE_MDS_WARNING_NOTIFICATION = 15;

    public static final int TYPE_MDS_EXCEEDED_NOTIFICATION = 16;

    public static final int TYPE_OOC_NOTIFICATION = 17;

    public static final int TYPE_CLEAR_OOC_NOTIFICATION = 18;

    public static final int TYPE_MESSAGE_FLOW_NOTIFICATION = 19;

    public static final int TYPE_MISSING_SERVICES_NOTIFICATION = 20;

    public static final int TYPE_CLEAR_MISSING_SERVICES_NOTIFICATION = 21;

    public static final int TYPE_DISC_NOTIFICATION = 22;

    public static final int TYPE_CLEAR_DISC_NOTIFICATION = 23;

    public static final int TYPE_AGENT_CONTACT_NOTIFICATION = 24;

    public static final int TYPE_CLEAR_AGENT_CONTACT_NOTIFICATION = 25;

    public static final int TYPE_NON_RESPONSIVE_THREAD = 26;

    public static final int TYPE_EA_PROBLEM_NOTIFICATION = 27;

    public static final int TYPE_DOMINO_TASK_NOTIFICATION = 28;

    public static final int TYPE_DOMINO_LOG_NOTIFICATION = 29;

    public static final int TYPE_VIOLATION_PIN2PIN_NOTIFICATION = 30;

    public static final int TYPE_VIOLATION_SMS_NOTIFICATION = 31;

    public static final int TYPE_VIOLATION_PHONE_NOTIFICATION = 32;

    public static final int TYPE_BNATOR_MODULE_NOTIFICATION = 33;

    public static final int TYPE_MAIL_ROUND_TRIP_NOTIFICATION = 34;

    public static final int TYPE_BES_LOG_NOTIFICATION = 35;

    private Long id;

    private Long userId;

    private String receiver;

    private int transportType;

    private int notificationType;

    private String subject;

    private String message;

    /**
     * The setter and constructor store the caller's calendar reference, so a later change to that
     * object shows through getTime.
     */
    private GregorianCalendar time;

    public NotificationDBBean() {
    }

    /**
     * Sets every field; the no-argument constructor leaves them null or 0.
     */
    public NotificationDBBean(Long id, Long userId, String receiver, int transportType, int notificationType,
            String subject, String message, GregorianCalendar time) {
        super();
        this.id = id;
        this.userId = userId;
        this.receiver = receiver;
        this.transportType = transportType;
        this.notificationType = notificationType;
        this.subject = subject;
        this.message = message;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNotificationType() {
        return this.notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTransportType() {
        return this.transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public GregorianCalendar getTime() {
        return time;
    }

    public void setTime(GregorianCalendar time) {
        this.time = time;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

}
