package de.drarivel.bnator;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the classes of every jar in the given folders of the installation (found with
 * {@link FileUtils#findFile(String)}). Classes already visible to the launcher, such as
 * commons-daemon and the platform itself, come from the launcher's class loader first.
 */
public class LibClassLoader extends URLClassLoader {

    public LibClassLoader(String[] folders) throws MalformedURLException {
        super(findJars(folders), LibClassLoader.class.getClassLoader());
    }

    private static URL[] findJars(String[] folders) throws MalformedURLException {
        List<URL> urls = new ArrayList<URL>();
        for (String folder : folders) {
            File dir = FileUtils.findFile(folder);
            File[] jars = dir == null ? null : dir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.isFile() && file.getName().toLowerCase().endsWith(".jar");
                }
            });
            if (jars == null) {
                continue;
            }
            Arrays.sort(jars);
            for (File jar : jars) {
                urls.add(jar.getAbsoluteFile().toURI().toURL());
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Loads the named class and creates an instance with its no-argument constructor.
     */
    public Object newObject(String className) throws Exception {
        return loadClass(className).getDeclaredConstructor().newInstance();
    }
}
