/*
 * Builds a Tomcat context file for the webapp and deploys it through the Tomcat manager. run
 * extracts the archive entry ending in context.xml-dist into the temp directory. It copies that
 * entry to a new temp file with %installpath% replaced by the install dir path and deletes the
 * extracted copy. It then calls the inherited run, which executes the DeployCommand from
 * getCommand.
 */
package install.tasks;

import install.tomcat.DeployCommand;
import install.tomcat.TomcatManagerCommand;
import install.utils.Unzipper;
import install.utils.UnzipperFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.zip.ZipEntry;

public class DeployWebAppTask extends TomcatManagerTask {

    private Properties settings;
    /**
     * Set in run before super.run, because getCommand passes it to the DeployCommand.
     */
    private File bnatorXML;

    public DeployWebAppTask(Properties s) {
        super(s);
        settings = s;
    }

    public String getTaskMessage() {
        return "deploying B*Nator webapp";
    }

    protected TomcatManagerCommand getCommand() {
        // Targets localhost at the configured port with the manager credentials and the context
        // path, for example /bnator when no suffix is set.
        return new DeployCommand("localhost", Integer.parseInt(settings
                .getProperty(TOMCAT_PORT)), settings.getProperty(TOMCAT_ADMIN),
                settings.getProperty(TOMCAT_PASSWORD), "/" + getContext(),
                bnatorXML);
    }

    public void run() {

        File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);

        Unzipper unzipper = new Unzipper();

        String tempDir = System.getProperty("java.io.tmpdir");

        try {
            bnatorXML = File.createTempFile("context", "xml");
        } catch (IOException e1) {
            fail("failed to create temorary context.xml file");
        }

        final File distXML = new File(tempDir + File.separator
                + "context.xml-dist");

        // The filter matches any entry whose name ends with context.xml-dist, whatever folder it
        // sits in.
        boolean done = unzipper.readFile(tempDir, new UnzipperFilter() {
            public boolean extract(ZipEntry entry) {
                return entry.getName().endsWith(distXML.getName());
            }
        }, false);

        if (!done) {
            fail("failure extracting context.xml");
        }

        // copy dist xml to bnator xml, adjust content
        // fail throws, so the dist file is deleted only after a full copy.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(distXML)));
                BufferedWriter writer = new BufferedWriter(new FileWriter(bnatorXML))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("%installpath%") > -1) {
                    line = line.replace("%installpath%", installDir
                            .getAbsolutePath());
                }
                // Each line is rewritten with the platform line separator, so input with other
                // line endings comes out converted.
                writer.write(line + System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            fail("failure creating context.xml", e);
        }
        distXML.delete();

        // The generated file is removed when the JVM exits, after the deploy below has used it.
        bnatorXML.deleteOnExit();

        super.run();
    }
}
