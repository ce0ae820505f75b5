/*
 * Creates a keystore under conf in the install dir unless that file already exists. createKeystore
 * generates an RSA key pair and self-signs a certificate for a fixed subject name. It stores the
 * private key with that certificate as its chain, and the certificate alone, under two aliases. It
 * then writes the store.
 */
package install.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;
import sun.security.x509.X509Key;

public class KeystoreGeneratorTask extends InstallTask {

    /**
     * Only a file name; getKeyStoreFile joins it with the conf folder of the install dir.
     */
    public static final String KEYSTORE_FILE = "keystore";
    private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

    private Properties settings;

    public KeystoreGeneratorTask(Properties s) {
        settings = s;
    }

    private File getKeyStoreFile() {
        File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);
        return new File(installDir, "conf" + File.separator + KEYSTORE_FILE);
    }

    public boolean skip() {
        // An existing keystore is kept as it is, so running the installer again does not replace
        // the certificate.
        return getKeyStoreFile().exists();
    }

    /**
     * Uses the internal sun.security.x509 and sun.security.tools.keytool classes, which are not part of the public JDK API.
     */
    public static void createKeystore(File keystoreFile) throws Exception {

        // Generate the certificate and the keys
        CertAndKeyGen cakg = new CertAndKeyGen("RSA", "SHA1WithRSA");

        // Generate keys with a size of 2048 bits
        cakg.generate(2048);

        X509Key publicKey = cakg.getPublicKey();
        // Printed to standard output, as is the subject name below.
        System.out.println(publicKey);

        PrivateKey privateKey = cakg.getPrivateKey();

        X500Name name = new X500Name("CN=B*Nator");
        System.out.println(name);

        // getSelfCertificate(myname, howlong) - used to self sign certificates
        X509Certificate certificate = cakg.getSelfCertificate(name,
                10000000000L);
        // Throws if the certificate is not valid at the current time, which ends createKeystore
        // before anything is written.
        certificate.checkValidity();

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null starts an empty store of the default type instead of reading an
        // existing one.
        keyStore.load(null, null);

        // The same password protects this key entry and, below, the whole store.
        keyStore.setKeyEntry("B*Nator Private Key", privateKey, KEYSTORE_PASSWORD.toCharArray(),
                new Certificate[] { certificate });
        keyStore.setCertificateEntry("B*Nator Certificate", certificate);

        // The output stream is closed once the store is written.
        try (FileOutputStream out = new FileOutputStream(keystoreFile)) {
            keyStore.store(out, KEYSTORE_PASSWORD
                    .toCharArray());
        }
    }

    public String getTaskMessage() {
        return "generating SSL certificate";
    }

    public void run() {

        try {
            createKeystore(getKeyStoreFile());
        } catch (Exception e) {
            fail(e);
        }
    }
}
