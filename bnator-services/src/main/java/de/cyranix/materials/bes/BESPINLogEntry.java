/*
 * Compliance log entry for a PIN message: type, recipients, sender, subject, body, server log date
 * and overall status. Most string setters cut their input to a fixed maximum length with
 * StringUtils.left, which leaves a null input as null. The body is stored without a limit. accept
 * dispatches to the visitor's PIN overload.
 */
package de.cyranix.materials.bes;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class BESPINLogEntry extends BESComplianceLogEntry {
    
    private String typeOfMessage;
    private String to;
    private String cc;
    private String bcc;
    private String from;
    private String subject;
    private String body;
    private Date serverLogDate;
    private String overallMessageStatus;
    
    @Override
    public <T> T accept(BESComplianceLogEntryVisitor<T> visitor) {
        // Selects visit(BESPINLogEntry) on the visitor.
        return visitor.visit(this);
    }
    
    public String getTypeOfMessage() {
        return typeOfMessage;
    }
    public void setTypeOfMessage(String typeOfMessage) {
        // Keeps at most 64 characters; the overall status setter uses the same limit.
        this.typeOfMessage = StringUtils.left(typeOfMessage, 64);
    }
    public String getTo() {
        return to;
    }
    public void setTo(String to) {
        // to and from keep at most 8 characters; for example, "ABCDEFGH12" is stored as
        // "ABCDEFGH".
        this.to = StringUtils.left(to, 8);
    }
    public String getCc() {
        return cc;
    }
    public void setCc(String cc) {
        // cc, bcc and subject keep at most 128 characters each.
        this.cc = StringUtils.left(cc, 128);
    }
    public String getBcc() {
        return bcc;
    }
    public void setBcc(String bcc) {
        this.bcc = StringUtils.left(bcc, 128);
    }
    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = StringUtils.left(from, 8);
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = StringUtils.left(subject, 128);
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        // The body is stored without truncation.
        this.body = body;
    }
    public Date getServerLogDate() {
        return serverLogDate;
    }
    public void setServerLogDate(Date serverLogDate) {
        this.serverLogDate = serverLogDate;
    }
    public String getOverallMessageStatus() {
        return overallMessageStatus;
    }
    public void setOverallMessageStatus(String overallMessageStatus) {
        this.overallMessageStatus = StringUtils.left(overallMessageStatus, 64);
    }
}
