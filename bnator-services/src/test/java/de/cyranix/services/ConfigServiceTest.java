/*
 * Checks that ConfigService stores settings and reads them back with their types. The first test
 * round-trips every key's own default, except keys whose default is a map. The second test stores
 * an int, a boolean, a float, a list of strings and an enum value, overwrites one and resets one
 * to its default with null. It also reads per-name values of map-valued keys, both stored and
 * unset.
 */
package de.cyranix.services;

import static org.junit.Assert.*;

import de.cyranix.TestDatabase;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigService.NavigationBESDisplayMode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The settings in the table config, written and read typed by ConfigService.
 */
public class ConfigServiceTest {

	private final ConfigService config = TestDatabase.registry().getService(ConfigService.class);

	@Test
	public void everyKeyStoresItsDefaultAndReadsItBack() {
		for (ConfigKey key : ConfigKey.values()) {
			// The key's own default serves as the value to store, so the loop needs no test data
			// per key.
			Object value = key.getDefaultValue();
			// keys with a map of defaults are set per name (MESSAGE: LanguageServiceTest)
			if (!(value instanceof Map)) {
				config.setValue(key, value);
				// The key's name is the failure message, so a failing check names the setting; the
				// type argument Object lets getValue return whatever type the key holds.
				assertEquals(key.getKey(), value, config.<Object> getValue(key));
			}
		}
	}

	@Test
	public void typedValuesReplaceStoredOnesAndNullStoresTheDefault() throws Exception {
		config.setValue(ConfigKey.PER_PAGE_COUNT, 50);
		config.setValue(ConfigKey.HIDE_EAPWDS, false);
		config.setValue(ConfigKey.SLA_AVAILABLE_THRESHOLD, 99.5f);
		// The second element holds a comma and quotes, so the list must come back as exactly these
		// two elements, not split into three.
		config.setValue(ConfigKey.COMPLIANCE_BLACKLIST, Arrays.asList("games", "chat, \"im\""));
		config.setValue(ConfigKey.NAVIGATION_BES_DISPLAY_MODE, NavigationBESDisplayMode.SERVICENAME);
		// Writing the key again must replace 50; 60 is what is read back.
		config.setValue(ConfigKey.PER_PAGE_COUNT, 60);

		assertEquals(60, config.getIntegerValue(ConfigKey.PER_PAGE_COUNT));
		assertFalse(config.getBooleanValue(ConfigKey.HIDE_EAPWDS));
		// A delta of 0 demands exactly 99.5, which a float holds without rounding (199/2).
		assertEquals(99.5f, config.getFloatValue(ConfigKey.SLA_AVAILABLE_THRESHOLD), 0f);
		List<String> blacklist = config.getValue(ConfigKey.COMPLIANCE_BLACKLIST);
		assertEquals(Arrays.asList("games", "chat, \"im\""), blacklist);
		assertEquals(NavigationBESDisplayMode.SERVICENAME, config.getValue(ConfigKey.NAVIGATION_BES_DISPLAY_MODE));

		// Storing null puts back the key's default, so 20 is read for the per-page count.
		config.setValue(ConfigKey.PER_PAGE_COUNT, null);
		assertEquals(20, config.getIntegerValue(ConfigKey.PER_PAGE_COUNT));
		// a name with nothing stored gives the default of its key and name
		String addin = Integer.toString(DominoLogEntry.Type.ADDIN.getMappedValue());
		String agent = Integer.toString(DominoLogEntry.Type.AGENT.getMappedValue());
		assertEquals(DominoLogEntry.Severity.FAILURE.getMappedValue(), config.getValue(ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY, addin));
		config.setValue(ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY, agent, DominoLogEntry.Severity.FATAL.getMappedValue());
		assertEquals(DominoLogEntry.Severity.FATAL.getMappedValue(), config.getValue(ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY, agent));
		// Unlike the severity key, MESSAGE gives null for a name with nothing stored, so a
		// language lookup finds no configured text for it.
		assertNull(config.getValue(ConfigKey.MESSAGE, "en_no.such.text"));
	}
}
