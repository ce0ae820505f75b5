package de.cyranix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

import de.cyranix.utils.SSLContextHelper;

/**
 * The keystore of a conf folder as the installer makes it (KeystoreGeneratorTask): a self-signed
 * RSA key "B*Nator Private Key" and its certificate "B*Nator Certificate" under SSLContextHelper's
 * password, made here with the JDK's keytool. Shared by the tests of bnator-services, bnator-web and bnator-monitor.
 */
public class TestKeystore {
	private static final String PASSWORD = "<KEYSTORE_PASSWORD>";

	public static void create(File folder) throws Exception {
		folder.mkdirs();
		File file = new File(folder, SSLContextHelper.KEYSTORE_FILE);
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=B*Nator",
				"-alias", "B*Nator Private Key", "-storetype", KeyStore.getDefaultType(), "-keystore",
				file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(file)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		keyStore.setCertificateEntry("B*Nator Certificate", keyStore.getCertificate("B*Nator Private Key"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, PASSWORD.toCharArray());
		}
	}
}
