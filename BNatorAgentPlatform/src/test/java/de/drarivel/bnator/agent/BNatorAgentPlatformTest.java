/*
 * Builds a temporary agent installation and runs BNatorAgentPlatform in a separate JVM through
 * Procrun, with lib as the working directory. lib holds the fixture daemon packed as
 * BNatorAgent-new.jar, an older BNatorAgent.jar and obsolete.jar. A change file asks for the first
 * jar to be renamed over the second and the third to be deleted. The lifecycle in daemon.txt shows
 * that the daemon from the renamed jar ran, and the file checks show each instruction was applied
 * and the change file removed.
 */
package de.drarivel.bnator.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import de.cyranix.agent.BNatorAgent;
import de.drarivel.bnator.Launcher;
import de.drarivel.bnator.Procrun;

public class BNatorAgentPlatformTest {

    @Test
    public void appliesTheChangesThenRunsTheAgent() throws Exception {
        File agent = Files.createTempDirectory("agent").toFile();
        File lib = new File(agent, "lib");
        Launcher.jar(new File(lib, "BNatorAgent-new.jar"), BNatorAgent.class);
        Launcher.jar(new File(lib, "BNatorAgent.jar"), BNatorAgentPlatformTest.class);
        Launcher.jar(new File(lib, "obsolete.jar"), BNatorAgentPlatformTest.class);
        try (FileWriter changes = new FileWriter(new File(lib, BNatorAgentPlatform.CHANGE_FILE))) {
            // Fields are separated by File.pathSeparator, so on Windows the line reads
            // rename;BNatorAgent-new.jar;BNatorAgent.jar.
            changes.write("rename" + File.pathSeparator + "BNatorAgent-new.jar" + File.pathSeparator + "BNatorAgent.jar\n");
            changes.write("delete" + File.pathSeparator + "obsolete.jar\n");
        }

        String output = Launcher.run(lib, Launcher.classesOf(BNatorAgentPlatform.class) + File.pathSeparator
                + Launcher.classesOf(Procrun.class),
                BNatorAgentPlatform.class.getName(), "BNatorAgent");

        assertEquals(output, "init\nstart\nstop\ndestroy\n", Launcher.read(new File(agent, "daemon.txt")));
        assertFalse(new File(lib, "obsolete.jar").exists());
        assertFalse(new File(lib, "BNatorAgent-new.jar").exists());
        assertFalse(new File(lib, BNatorAgentPlatform.CHANGE_FILE).exists());
        assertTrue(new File(lib, "BNatorAgent.jar").exists());
    }
}
