package de.cyranix.materials.bes;

import com.drarivel.hibernate.materials.Persistable;

import java.util.Date;

/**
 * A test mail sent through a BES to a device; the receive time stays null until the device
 * reports the mail. runtimeExceeded marks a mail already reported as too slow.
 */
public class MailRoundTripMail extends Persistable<Integer> {

    private static final long serialVersionUID = 1L;

    private BESServerDBBean besServer;

    private String messageId;

    private Date sendTime;

    private Date receiveTime;

    private boolean runtimeExceeded;

    public BESServerDBBean getBesServer() {
        return besServer;
    }

    public void setBesServer(BESServerDBBean besServer) {
        this.besServer = besServer;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isRuntimeExceeded() {
        return runtimeExceeded;
    }

    public void setRuntimeExceeded(boolean runtimeExceeded) {
        this.runtimeExceeded = runtimeExceeded;
    }
}
