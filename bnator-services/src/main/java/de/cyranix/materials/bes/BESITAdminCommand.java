/*
 * Pairs a BES user with the kind, status and send and receive times of one command. The two nested
 * enums limit which kinds and states can be recorded, and no persistence base class is extended.
 */
package de.cyranix.materials.bes;

import java.util.Date;

/**
 * State of the last IT admin command of one type sent to a user's device, as read from the BES
 * IT admin queue.
 */
public class BESITAdminCommand {

    public enum Type {
        SET_HANDHELD_PASSWORD, SEND_IT_POLICY, SET_OWNER_INFORMATION, SEND_SERVICE_BOOK
    }

    public enum Status {
        PENDING, PROCESSING, SENT, APPLIED_SUCCESSFULLY, REQUEST_ERROR, RECEIVED
    }

    /**
     * The field and its accessors use the upper-case name BESUser, so any bean-property mapping
     * must use that exact spelling.
     */
    private BESUserDBBean BESUser;

    private Type type;

    private Status status;

    /**
     * Both timestamps are mutable Date objects, stored by reference exactly as passed to the
     * setters.
     */
    private Date timeSent;

    private Date timeReceived;

    public BESUserDBBean getBESUser() {
        return BESUser;
    }

    public void setBESUser(BESUserDBBean BESUser) {
        this.BESUser = BESUser;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(Date timeSent) {
        this.timeSent = timeSent;
    }

    public Date getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(Date timeReceived) {
        this.timeReceived = timeReceived;
    }
}
