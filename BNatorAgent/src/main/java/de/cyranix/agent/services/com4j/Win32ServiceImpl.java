/*
 * Wraps one WMI Win32_Service object and reads its properties as strings. State and status reads
 * by default re-query all services through the owning manager and swap in the matching fresh
 * object, so the wrapped object changes over time and name-based reads use whichever object is
 * current. Start and stop poll the state once per second and call the WMI method only while the
 * service is in the opposite state.
 */
package de.cyranix.agent.services.com4j;

import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemProperty;

import de.cyranix.agent.services.Win32Service;
import de.cyranix.agent.services.Win32ServicesServiceException;

import org.apache.log4j.Logger;

class Win32ServiceImpl implements Win32Service {
	private final Logger logger = Logger.getLogger(Win32ServiceImpl.class);

	/**
	 * Replaced by refresh when a newer object with the same name is found; kept as is otherwise.
	 */
	private ISWbemObject wbemObject;
	private Win32ServicesServiceImpl service;

	Win32ServiceImpl(ISWbemObject wbemObject, Win32ServicesServiceImpl service) {
		super();
		this.wbemObject = wbemObject;
		this.service = service;
	}

	/**
	 * Returns null both when the property is absent and when its value is null, so callers can't
	 * tell the two apart; any other value goes through toString.
	 */
	protected String getProperty(ISWbemObject object, String propertyName) {
		ISWbemProperty property = object.properties_(propertyName, 0);
		if (property == null) {
			return null;
		}
		Object value = property.value();
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	/**
	 * Re-reads the WMI object for this service (matched by name), so that
	 * state and status are current. If the service can't be found anymore,
	 * the old object is kept.
	 *
	 * @throws Win32ServicesServiceException
	 *             if querying the services fails
	 */
	private void refresh() throws Win32ServicesServiceException {
		service.serviceWalker(new Win32ServicesServiceImpl.WmiServiceVisitor<Boolean>() {
			@Override
			public Boolean visit(ISWbemObject wbemObject) throws Win32ServicesServiceException {
				String name = getProperty(wbemObject, "Name");
				if (name == null) {
					return null;
				}
				// getName reads the object held before this refresh, so the match is made against
				// the old name.
				if (!name.equals(getName())) {
					return null;
				}
				Win32ServiceImpl.this.wbemObject = wbemObject;
				// A non-null result stops the walk at the first match.
				return Boolean.TRUE;
			}
		});
	}

	@Override
	public String getDisplayName() throws Win32ServicesServiceException {
		return getProperty(wbemObject, "DisplayName");
	}

	@Override
	public String getName() throws Win32ServicesServiceException {
		return getProperty(wbemObject, "Name");
	}

	@Override
	public State getState() throws Win32ServicesServiceException {
		return getState(true);
	}

	@Override
	public State getState(boolean refresh) throws Win32ServicesServiceException {
		if (refresh) {
			refresh();
		}
		String state = getProperty(wbemObject, "State");
		if ("Running".equals(state)) {
			return State.RUNNING;
		}
		if ("Stopped".equals(state)) {
			return State.STOPPED;
		}
		return State.UNKNOWN;
	}

	@Override
	public String getStatus() throws Win32ServicesServiceException {
		return getStatus(true);
	}

	@Override
	public String getStatus(boolean refresh) throws Win32ServicesServiceException {
		if (refresh) {
			refresh();
		}
		return getProperty(wbemObject, "Status");
	}

	@Override
	public String getStartName() throws Win32ServicesServiceException {
		return getProperty(wbemObject, "StartName");
	}

	@Override
	public boolean start() throws Win32ServicesServiceException {
		try {
			// Every pass re-reads the state through the refreshing getState and sleeps one second,
			// so the loop runs for about five seconds at most; a state that is neither Running nor
			// Stopped only waits.
			Win32Service.State state = getState();
			// tries to start the service up to 5 times - even
			// if it can't be started
			for (int tryCounter = 0; state != State.RUNNING && tryCounter < 5; state = getState(), tryCounter++) {
				switch (state) {
				case STOPPED:
					logger.info("starting service " + getName());
					wbemObject.execMethod_("StartService", null, 0, null);
					break;

				}
				Thread.sleep(1000);
			}
			// The state was read again after the last sleep, so the result reflects the service
			// after the final attempt.
			return (state == State.RUNNING);

		} catch (InterruptedException e) {
			throw new Win32ServicesServiceException(e);
		}

	}

	@Override
	public boolean stop() throws Win32ServicesServiceException {
		try {
			Win32Service.State state = getState();
			// tries to stop the service up to 5 times - even
			// if it can't be stopped
			for (int tryCounter = 0; state != State.STOPPED && tryCounter < 5; state = getState(), tryCounter++) {
				// StopService is only sent while Running; any other state just waits out the
				// second.
				switch (state) {
				case RUNNING:
					logger.info("stopping service " + getName());
					wbemObject.execMethod_("StopService", null, 0, null);
					break;

				}
				Thread.sleep(1000);
			}
			return (state == State.STOPPED);

		} catch (InterruptedException e) {
			throw new Win32ServicesServiceException(e);
		}
	}
}
