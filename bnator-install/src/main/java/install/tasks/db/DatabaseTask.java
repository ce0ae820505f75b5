/*
 * Shared base for installer steps that change the database. runDatabaseUpdate copies native .dll
 * files into the working directory and loads a schema-update Runnable from the installed jars. It
 * passes that Runnable the jTDS driver name, the settings and a caller-supplied InvocationHandler,
 * then runs it with the jar loader as the thread's context class loader. The loader is built once
 * and reused.
 */
package install.tasks.db;

import install.tasks.CreateDirTask;
import install.tasks.InstallTask;
import install.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public abstract class DatabaseTask extends InstallTask {
	private static final String DRIVER_NAME = "net.sourceforge.jtds.jdbc.Driver";
	/**
	 * Holds the install directory as a File object under CreateDirTask.INSTALL_DIR, not as a
	 * string property.
	 */
	private Properties settings;
	private URLClassLoader libClassLoader;
	
	protected DatabaseTask(Properties settings) {
		this.settings = settings;		
	}
	
	protected void runDatabaseUpdate(InvocationHandler preUpdateHandler) {
		Thread current = Thread.currentThread();
		ClassLoader originalContextLoader = current.getContextClassLoader();
		// Any failure, including a missing class, is reported through fail. The finally block
		// restores the original context loader so that later code on this thread no longer
		// resolves classes through the install's jars.
		try {
			File installDir = (File)this.settings.get(CreateDirTask.INSTALL_DIR);
			copyDLLs(installDir);
			Runnable schemaUpdate = newObjectWithLibs("de.cyranix.utils.UpdateDatabaseSchema", new Object[] {DRIVER_NAME, this.settings, preUpdateHandler});
			current.setContextClassLoader(getLibClassLoader());
			schemaUpdate.run();
		} catch (Exception e) {
			this.fail("error updating database schema", e);
		} finally {
			current.setContextClassLoader(originalContextLoader);
		}
	}

	private void copyDLLs(File installDir) throws IOException {	
		File[] dlls = new File(installDir, "lib").listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".dll");
			}
		});
		for (File src : dlls) {
			File dst= new File(".", src.getName());
			FileUtils.copy(src, dst);
			// Each copied file is scheduled for deletion when the JVM exits.
			dst.deleteOnExit();
		}
		
	}

	protected <T> T newObjectWithLibs(String classname, Object... parameters) 
		throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// Parameter types come from each argument's runtime class, so no parameter may be null.
		Class[] parameterTypes = new Class[parameters.length];
		int i=0;
		for (Object parameter: parameters) {
			parameterTypes[i++] = parameter.getClass();
		}
		ClassLoader cl = getLibClassLoader();
		Class<T> clazz = (Class<T>)cl.loadClass(classname);
		Constructor<T> constructor = findConstructor(clazz, parameterTypes);
		return constructor.newInstance(parameters);
	}


	/**
	 * Returns the first public constructor whose declared types each accept the matching argument
	 * class; for example, an InvocationHandler parameter accepts a task subclass. Returns null if
	 * none fits.
	 */
	private <T> Constructor<T> findConstructor(Class<T> clazz, Class[] parameterTypes) {
		Constructor[] constructors = clazz.getConstructors();
		for (Constructor c: constructors) {
			Class[] constructorParams = c.getParameterTypes();
			if (constructorParams.length == parameterTypes.length) {
				boolean found = true;
				for (int i=0; i<constructorParams.length; i++) {
					if (!constructorParams[i].isAssignableFrom(parameterTypes[i])) {
						found = false;
						break;
					}
				}
				if (found) {
					return c;
				}
			}
		}
		return null;
	}

	public ClassLoader getLibClassLoader()
	{
		// Cached after the first call, so files added to the folders later are not seen.
		if (libClassLoader != null) return libClassLoader;
		File installDir = (File)this.settings.get(CreateDirTask.INSTALL_DIR);
		Set<URL> urls = new HashSet<URL>();
		File dir = new File(installDir, "/lib");
		if (dir.isDirectory()) {
			for (File file: dir.listFiles()) {
				try {
					urls.add(file.toURI().toURL());
				} catch (MalformedURLException e) {
				}
			}
		}
		dir = new File(installDir, "/web/WEB-INF/lib");
		if (dir.isDirectory()) {
			for (File file: dir.listFiles()) {
				try {
					urls.add(file.toURI().toURL());
				} catch (MalformedURLException e) {
				}
			}
		}
		// Every file in lib and web/WEB-INF/lib is added, not only jars. The HashSet drops
		// duplicate URLs but leaves their order unspecified, and the loader's parent is the system
		// class loader.
		libClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
		return libClassLoader;
	}
}
