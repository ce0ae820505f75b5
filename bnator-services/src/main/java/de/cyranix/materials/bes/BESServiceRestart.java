/*
 * Persistent record linking a BES server to the name of a restarted service and the moment of the
 * restart, with a Long id inherited from Persistable.
 */
package de.cyranix.materials.bes;

import com.drarivel.hibernate.materials.Persistable;

import java.util.Date;

/**
 * A restart of a BES service, as found in the BES logs.
 */
public class BESServiceRestart extends Persistable<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * The field and its accessors use the upper-case name BESServer.
     */
    private BESServerDBBean BESServer;

    /**
     * The service is kept as free text, not an enum, so any name is accepted.
     */
    private String service;

    private Date timestamp;

    public BESServerDBBean getBESServer() {
        return BESServer;
    }

    public void setBESServer(BESServerDBBean BESServer) {
        this.BESServer = BESServer;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
