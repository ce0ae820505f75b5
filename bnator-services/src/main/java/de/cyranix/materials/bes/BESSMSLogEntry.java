/*
 * Compliance log entry for an SMS: message type, to and from numbers, a callback number, the body,
 * server log date and overall status. The text setters truncate with StringUtils.left, which
 * passes null through unchanged. The body is stored without a limit. accept dispatches to the
 * visitor's SMS overload.
 */
package de.cyranix.materials.bes;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class BESSMSLogEntry extends BESComplianceLogEntry {
    
    private String typeOfMessage;
    private String to;
    private String from;
    private String callBackPhoneNumber;
    private String body;
    private Date serverLogDate;
    private String overallMessageStatus;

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
        // to, from and the callback number each keep at most 32 characters, so a 40-character
        // number loses its last 8 characters.
        this.to = StringUtils.left(to, 32);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = StringUtils.left(from, 32);
    }

    public String getCallBackPhoneNumber() {
        return callBackPhoneNumber;
    }

    public void setCallBackPhoneNumber(String callBackPhoneNumber) {
        this.callBackPhoneNumber = StringUtils.left(callBackPhoneNumber, 32);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        // The body is stored without truncation.
        this.body = body;
    }

    public String getOverallMessageStatus() {
        return overallMessageStatus;
    }

    public void setOverallMessageStatus(String overallMessageStatus) {
        this.overallMessageStatus = StringUtils.left(overallMessageStatus, 64);
    }

    public Date getServerLogDate() {
        return serverLogDate;
    }

    public void setServerLogDate(Date serverLogDate) {
        this.serverLogDate = serverLogDate;
    }

    @Override
    public <T> T accept(BESComplianceLogEntryVisitor<T> visitor) {
        // Selects visit(BESSMSLogEntry) on the visitor.
        return visitor.visit(this);
    }
}
