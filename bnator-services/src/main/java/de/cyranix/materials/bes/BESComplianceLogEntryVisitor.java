/*
 * Declares one visit method per concrete compliance log entry type, each returning a caller-chosen
 * result of type T.
 */
package de.cyranix.materials.bes;

public interface BESComplianceLogEntryVisitor<T> {

    public T visit(BESPhoneLogEntry besPhoneLogEntry);
    
    public T visit(BESSMSLogEntry besSMSLogEntry);
    
    public T visit(BESPINLogEntry besPINLogEntry);
    
}
