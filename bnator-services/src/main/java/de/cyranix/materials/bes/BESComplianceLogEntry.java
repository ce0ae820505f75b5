/*
 * Abstract base for BES compliance log entries (phone, SMS and PIN). It holds the owning user, a
 * uid, a timestamp, and flags for violation and checked. Subclasses add their own fields and
 * implement accept so that a visitor can handle each kind of entry.
 */
package de.cyranix.materials.bes;

import com.drarivel.hibernate.materials.Persistable;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public abstract class BESComplianceLogEntry extends Persistable<Long> {
    
    private BESUserDBBean BESUser;
    private String uid;
    private Date time;
    private boolean violation;
    private boolean checked;
    
    public BESUserDBBean getBESUser() {
        return BESUser;
    }
    
    public void setBESUser(BESUserDBBean user) {
        BESUser = user;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Keeps at most the first 16 characters; StringUtils.left returns null for a null input,
        // so a null uid stays null.
        this.uid = StringUtils.left(uid, 16);
    }
    
    public boolean isViolation() {
        return violation;
    }

    public void setViolation(boolean violation) {
        this.violation = violation;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    /**
     * Each subclass calls the visit overload for its own type and returns the visitor's result
     * unchanged.
     */
    public abstract <T> T accept(BESComplianceLogEntryVisitor<T> visitor);
    
}
