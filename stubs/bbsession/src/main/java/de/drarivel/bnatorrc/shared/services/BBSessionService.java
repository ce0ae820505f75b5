package de.drarivel.bnatorrc.shared.services;

/**
 * Stand-in for the session service API of the remote-control application, with the members the
 * web application calls: it knows the devices (by PIN) that have an open remote-control session.
 */
public interface BBSessionService {

	boolean containsSessionForPIN(String pin);
}
