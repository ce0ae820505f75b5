package install.utils;

import install.InstallLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class Unzipper {

	/** The search paths. */
	String[] searchPaths = new String[] { ".", "build" };

	/**
	 * Opens the archive this class was loaded from.
	 *
	 * @return stream of the installer archive, or null if it cannot be opened
	 */
	private InputStream findInstaller()
	{
		try
		{
			ProtectionDomain domain = this.getClass().getProtectionDomain();
			CodeSource source = domain.getCodeSource();
			// Opens the jar or directory that this class was loaded from; a directory location
			// gives no usable zip stream.
			URL location = source.getLocation();

			return location.openStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads data from install jar and writes it to target directory.
	 *
	 * @param target
	 *            target directory
	 * @param filter
	 *            filename filter
	 * @return true on success
	 */
	public boolean readFile(String target, UnzipperFilter filter) {
		// Keeps the archive's directory layout by default.
		return this.readFile(target, filter, true);
	}

	/**
	 * Reads data from install jar and writes it to target directory.
	 *
	 * @param target
	 *            target directory
	 * @param filter
	 *            filename filter
	 * @param keepDirs true, if directories should be kept.
	 * @return true, if successful
	 */
	public boolean readFile(String target, UnzipperFilter filter, boolean keepDirs) {
		InputStream file = findInstaller();

		// installer archive not available
		if (file == null) {
			InstallLogger.getInstance().log("file not found");
			return false;
		}

		try {
			// The underlying stream is closed in the finally block, on success or on failure.
			ZipInputStream zipStream = new ZipInputStream(file);

			// load next zip entry from installer archive
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				// check if file has to be extracted
				if (filter.extract(entry)) {
					// unzip reads the current entry's bytes from this shared stream, so entries
					// have to be handled in archive order.
					unzip(zipStream, entry, target, keepDirs);
				}
			}

			return true;
		} catch (ZipException exc) {
			InstallLogger.getInstance().log("failure unzipping", exc);
			return false;
		} catch (IOException exc) {
			InstallLogger.getInstance().log("failure unzipping", exc);
			return false;
		} finally {
			try {
				file.close();
			} catch (IOException exc) {
				InstallLogger.getInstance().log("failure closing installer archive", exc);
			}
		}
	}

	/**
	 * Unzip.
	 *
	 * @param inputStream
	 *            the input stream
	 * @param entry
	 *            the entry
	 * @param extractDir
	 *            the extract dir
	 * @param keepDirs true, if directories should be kept.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void unzip(InputStream inputStream, ZipEntry entry, String extractDir, boolean keepDirs) throws IOException {
		if (entry.isDirectory()) {
			// create new directory
			if (keepDirs) {
				String dirName = entry.getName();
				// Removes the first path element, e.g. "app/lib/" becomes "lib/"; a name with no
				// slash stays as it is.
				dirName = dirName.substring(dirName.indexOf("/") + 1);

				InstallLogger.getInstance().log("creating dir " + dirName);

				File dir = new File(extractDir + File.separator + dirName);

				// create dirs
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}

				// double check
				if (!dir.exists() || !dir.isDirectory()) {
					// Only logged; a later file in this directory will then fail to open.
					InstallLogger.getInstance().log("dir not created");
				}
			}
		} else {
			String fileName = entry.getName();
			fileName = fileName.substring(fileName.indexOf("/") + 1);

			// without directories keep only the part from the last slash on
			if (!keepDirs) {
				// Keeps the leading slash, e.g. "app/lib/x.jar" gives "/x.jar", which then joins
				// with the separator; entry names are not checked for "..".
				fileName = entry.getName().substring(Math.max(0, entry.getName().lastIndexOf("/")));
			}

			InstallLogger.getInstance().log("unzipped " + entry.getName());

			FileOutputStream out = new FileOutputStream(extractDir + File.separator + fileName);
			boolean copied = false;
			try {
				// Must not close inputStream, because readFile keeps reading later entries from it.
				FileUtils.copyStream(inputStream, out);
				copied = true;
			} finally {
				out.close();
				if (!copied) {
					new File(extractDir + File.separator + fileName).delete();
				}
			}
		}
	}
}
