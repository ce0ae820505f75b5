package de.drarivel.bnator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Test helper: packs compiled test classes into jars of an installation folder and runs a
 * platform the way procrun does, with Procrun as main class in the working directory "lib".
 */
public class Launcher {

    /** Packs the given classes with their nested classes (from the test classes folder) into a jar. */
    public static void jar(File jar, Class<?>... classes) throws IOException {
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Class<?> c : classes) {
                String path = c.getName().replace('.', '/');
                File dir = new File(classesOf(c), path).getParentFile();
                for (File file : dir.listFiles()) {
                    String name = file.getName();
                    if (name.equals(c.getSimpleName() + ".class") || name.startsWith(c.getSimpleName() + "$")) {
                        out.putNextEntry(new JarEntry(path.substring(0, path.lastIndexOf('/') + 1) + name));
                        Files.copy(file.toPath(), out);
                    }
                }
            }
        }
    }

    /**
     * Runs {@code java -cp <platform>:<commons-daemon> de.drarivel.bnator.Procrun <daemon> <service>}
     * in workDir and waits for it to end; returns its output.
     */
    public static String run(File workDir, String platformClasses, String daemonClass, String service)
            throws IOException, InterruptedException {
        String daemonJar = null;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("commons-daemon")) {
                daemonJar = entry;
            }
        }
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(platformClasses + File.pathSeparator + daemonJar);
        command.add(Procrun.class.getName());
        command.add(daemonClass);
        command.add(service);
        File output = File.createTempFile("procrun", ".log");
        Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(output).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        String text = new String(Files.readAllBytes(output.toPath()));
        output.delete();
        return text;
    }

    public static String classesOf(Class<?> c) {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
    }

    public static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes());
        }
    }
}
