/*
 * Checks texts as LanguageService resolves them from two providers: the configuration first, then
 * the bundled default messages. It covers English and German texts with arguments, a fixed German
 * text, the marker returned for an unknown key, and German texts set in the configuration. The
 * service is reached statically, so it is initialised once before the tests and destroyed once
 * after them.
 */
package de.cyranix.services;

import static org.junit.Assert.*;

import com.drarivel.bnator.utils.resources.ConfigResourceBundleProvider;
import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;

import de.cyranix.TestDatabase;
import de.cyranix.services.ConfigService.ConfigKey;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Texts of the message bundles in the languages the code offers, initialised as the monitor
 * does (BNator.start), and a text of the configuration (ConfigKey.MESSAGE) overriding a default
 * text.
 */
public class LanguageServiceTest {

	/**
	 * Static so the class-level setup can hand it to the configuration provider and the test can
	 * write texts through it.
	 */
	private static final ConfigService config = TestDatabase.registry().getService(ConfigService.class);

	@BeforeClass
	public static void initialize() {
		LanguageService.initialize(TestDatabase.registry(), new ResourceBundleProvider[] {
				new ConfigResourceBundleProvider(config), new FactoryResourceBundleProvider("de.cyranix.messages.default") });
	}

	@AfterClass
	public static void destroy() {
		LanguageService.getInstance().destroy();
	}

	@Test
	public void textsInTwoLanguagesAndAConfiguredText() {
		// Three arguments are passed, but the bundled English text uses only the third, the host
		// name.
		assertEquals("Ping time exceeded on host s9", LanguageService.getString(Locale.ENGLISH, "admin.maxpingwarning.subject", 900, 500, "s9"));
		assertEquals("Ping-Zeit \u00fcberschritten auf Host s9", LanguageService.getString(Locale.GERMAN, "admin.maxpingwarning.subject", 900, 500, "s9"));
		assertEquals("B*Nator-Benachrichtigung", LanguageService.getString(Locale.GERMAN, "admin.notification.subject"));
		// An unknown key does not throw: it comes back wrapped in three question marks on each
		// side.
		assertEquals("???no.such.text???", LanguageService.getString(Locale.ENGLISH, "no.such.text"));

		// a text of the configuration wins for its language; texts naming the product stay
		config.setValue(ConfigKey.MESSAGE, "de_admin.maxpingwarning.subject", "Host {2}: Ping {0} ms");
		config.setValue(ConfigKey.MESSAGE, "de_admin.notification.subject", "Meldung");
		// {2} takes s9 and {0} takes 900, giving "Host s9: Ping 900 ms"; the 500 in {1} is not
		// used.
		assertEquals("Host s9: Ping 900 ms", LanguageService.getString(Locale.GERMAN, "admin.maxpingwarning.subject", 900, 500, "s9"));
		assertEquals("Ping time exceeded on host s9", LanguageService.getString(Locale.ENGLISH, "admin.maxpingwarning.subject", 900, 500, "s9"));
		// "Meldung" is configured for this key, yet the German text stays the bundled one.
		assertEquals("B*Nator-Benachrichtigung", LanguageService.getString(Locale.GERMAN, "admin.notification.subject"));
		config.setValue(ConfigKey.MESSAGE, "de_admin.maxpingwarning.subject", "");
	}
}
