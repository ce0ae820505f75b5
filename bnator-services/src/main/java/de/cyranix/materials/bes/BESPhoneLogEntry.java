/*
 * Compliance log entry for a phone call: call type, name, phone number, server log date, elapsed
 * time and a memo. The text setters truncate with StringUtils.left, which leaves a null input as
 * null. The memo is stored without a limit. accept dispatches to the visitor's phone overload.
 */
package de.cyranix.materials.bes;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class BESPhoneLogEntry extends BESComplianceLogEntry {

    private String typeOfCall;

    private String name;

    private String phoneNumber;

    private Date serverLogDate;

    private long elapsedTime;
    
    private String memo;

    public String getTypeOfCall() {
        return typeOfCall;
    }

    public void setTypeOfCall(String typeOfCall) {
        // Keeps at most 64 characters.
        this.typeOfCall = StringUtils.left(typeOfCall, 64);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Keeps at most 48 characters; the phone number setter uses the same limit.
        this.name = StringUtils.left(name, 48);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = StringUtils.left(phoneNumber, 48);
    }

    public Date getServerLogDate() {
        return serverLogDate;
    }

    public void setServerLogDate(Date serverLogDate) {
        this.serverLogDate = serverLogDate;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        // Stored as given; no unit or range is enforced here.
        this.elapsedTime = elapsedTime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        // The memo is stored without truncation.
        this.memo = memo;
    }

    @Override
    public <T> T accept(BESComplianceLogEntryVisitor<T> visitor) {
        // Selects visit(BESPhoneLogEntry) on the visitor.
        return visitor.visit(this);
    }

}
