/*
 * Runs BNatorPlatform through Procrun in lib and checks the order of the monitor daemon's class
 * path (lib first, then web/WEB-INF/lib) and its full lifecycle, run with its own class loader as
 * context loader.
 */
package de.drarivel.bnator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import de.cyranix.BNator;

public class BNatorPlatformTest {

    @Test
    public void runsTheMonitorDaemonFromLibAndWebLib() throws Exception {
        File install = Files.createTempDirectory("bnator").toFile();
        File lib = new File(install, "lib");
        Launcher.jar(new File(lib, "monitor.jar"), BNator.class);
        Launcher.jar(new File(install, "web/WEB-INF/lib/web.jar"), BNatorPlatformTest.class);

        String output = Launcher.run(lib, Launcher.classesOf(BNatorPlatform.class),
                BNatorPlatform.class.getName(), "BNator");

        // The fixture records only the last two path segments, so web/WEB-INF/lib/web.jar shows up
        // as lib/web.jar.
        assertEquals(output, "jar lib/monitor.jar\njar lib/web.jar\ninit\nstart true\nstop\ndestroy\n",
                Launcher.read(new File(install, "daemon.txt")));
    }
}
