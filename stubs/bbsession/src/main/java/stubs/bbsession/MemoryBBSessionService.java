package stubs.bbsession;

import de.drarivel.bnatorrc.shared.services.BBSessionService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the remote-control application's session service: keeps the PINs of the open
 * device sessions in memory.
 */
public class MemoryBBSessionService implements BBSessionService {
	private final Set<String> pins = Collections.synchronizedSet(new HashSet<String>());

	public void openSession(String pin) {
		pins.add(pin);
	}

	public void closeSession(String pin) {
		pins.remove(pin);
	}

	public boolean containsSessionForPIN(String pin) {
		return pins.contains(pin);
	}
}
