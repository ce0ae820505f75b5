/*
 * Builds two fixed lookup tables of default Domino log severities, keyed by the string form of
 * each log entry type's mapped value. The save table sets every listed type to WARNING_LOW and the
 * notify table sets every listed type to FAILURE; both list the same 24 types. The tables are
 * filled once in the static initializer when the class is first used and are read through the
 * package-private fields.
 */
package de.cyranix.services;

import de.cyranix.materials.domino.DominoLogEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private, so only the services package reads these defaults.
 */
class ConfigDefaults
{

	/**
	 * Severity used as the save default per type; keys are strings, so a lookup must use
	 * Integer.toString of the mapped type value, e.g. a type mapped to 7 is found under "7", not
	 * under the Integer 7.
	 */
	static final Map<String, Integer> DOMINO_LOG_SAVE_SEVERITY;

	/**
	 * Severity used as the notify default per type; a type absent from the map yields null from
	 * get, so callers need a fallback.
	 */
	static final Map<String, Integer> DOMINO_LOG_NOTIFY_SEVERITY;

	/**
	 * Runs once at class initialization, which also initializes DominoLogEntry's nested enums; an
	 * exception here would surface as an ExceptionInInitializerError on first use.
	 */
	static
	{
		// One local serves both maps; reassigning it is harmless because each final field already
		// holds its own reference.
		Map<String, Integer> map;

		// If two types ever shared a mapped value, the later put would silently replace the
		// earlier entry under the same key.
		map = new HashMap<String, Integer>();
		map.put(Integer.toString(DominoLogEntry.Type.ADDIN.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ADMINP.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.AGENT.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.CLIENT.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.COMM_NET.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.COMPILER.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.DATABASE.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ERROR_CODE.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.FTP.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.LDAP.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MAIL.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MISC.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MONITOR.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.NETWORK.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.NEWS.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.OTHER.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.REPLICA.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.RESOURCE.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ROUTER.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.SECURITY.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.SERVER.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.STATUSTIC.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.UPDATE.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.WEB.getMappedValue()), DominoLogEntry.Severity.WARNING_LOW.getMappedValue());
		// The field is final but the HashMap stays mutable, so code in the package must treat it
		// as read-only, since any put would change the defaults for every reader.
		DOMINO_LOG_SAVE_SEVERITY = map;

		// Same 24 types in the same order as above, each mapped to FAILURE instead of WARNING_LOW;
		// keep both lists in step when adding a type.
		map = new HashMap<String, Integer>();
		map.put(Integer.toString(DominoLogEntry.Type.ADDIN.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ADMINP.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.AGENT.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.CLIENT.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.COMM_NET.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.COMPILER.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.DATABASE.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ERROR_CODE.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.FTP.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.LDAP.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MAIL.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MISC.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.MONITOR.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.NETWORK.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.NEWS.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.OTHER.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.REPLICA.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.RESOURCE.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.ROUTER.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.SECURITY.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.SERVER.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.STATUSTIC.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.UPDATE.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		map.put(Integer.toString(DominoLogEntry.Type.WEB.getMappedValue()), DominoLogEntry.Severity.FAILURE.getMappedValue());
		// Assigned last, so the field is set only after every entry is in place.
		DOMINO_LOG_NOTIFY_SEVERITY = map;
	}

}
