/*
 * Loads a keystore from a directory and builds key managers, trust managers and a TLS SSLContext
 * from it, keeping each in a static field. initialize must run before any getter. destroy clears
 * the managers and the context but leaves keyStore in place, so certificate and key lookups still
 * work afterwards.
 */
package de.cyranix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextHelper {
	public static final String KEYSTORE_FILE = "keystore";
	private static final char[] KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>".toCharArray();

	private static KeyStore keyStore;
	private static KeyManager[] km;
	private static TrustManager[] tm;
	private static SSLContext context;

	public static void initialize(String keyStoreDir) {
		// With assertions enabled, a second initialize without destroy fails. Without them it
		// overwrites the earlier state.
		assert context == null;

		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The file is read from keyStoreDir plus the "keystore" file name in the platform's
			// default keystore type, and the stream is closed after loading.
			try (FileInputStream in = new FileInputStream(keyStoreDir + File.separator + KEYSTORE_FILE)) {
				keyStore.load(in, KEYSTORE_PASSWORD);
			}

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The store password must also unlock the private-key entries, or init throws.
			kmf.init(keyStore, KEYSTORE_PASSWORD);
			km = kmf.getKeyManagers();

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Peer certificates are checked against the certificates held in this same store.
			tmf.init(keyStore);
			tm = tmf.getTrustManagers();

			context = SSLContext.getInstance("TLS");
			// A null SecureRandom selects the provider's default source.
			context.init(km, tm, null);

		} catch (Exception e) {
			// Any failure, such as a missing file or a wrong password, becomes an unchecked
			// exception. Fields set before the failure keep their values.
			throw new RuntimeException(e);
		}
	}

	public static Certificate getBNatorCertificate() {
		Certificate certificate;
		try {
			// The result is null when the alias is absent. If initialize never ran, keyStore is
			// null and this throws NullPointerException.
			certificate = keyStore.getCertificate("B*Nator Certificate");
		} catch (KeyStoreException e) {
			certificate = null;
		}
		return certificate;
	}

	public static Key getBNatorKey() {
		Key key;
		try {
			// Every lookup failure yields null, so callers cannot tell an absent key from an
			// unrecoverable one.
			key = keyStore.getKey("B*Nator Private Key", KEYSTORE_PASSWORD);
		} catch (KeyStoreException e) {
			key = null;
		} catch (NoSuchAlgorithmException e) {
			key = null;
		} catch (UnrecoverableKeyException e) {
			key = null;
		}
		return key;
	}

	public static SSLContext getSSLContext() {
		assert context != null;
		return context;
	}

	public static KeyManager[] getKeyManagers() {
		assert km != null;
		return km;
	}

	public static TrustManager[] getTrustManagers() {
		assert tm != null;
		return tm;
	}

	public static void destroy() {
		tm = null;
		km = null;
		context = null;
	}
}
