package de.cyranix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs single files into zip archives.
 */
public class Zipper {

	/**
	 * Writes the file into the archive "&lt;file&gt;.zip" in the same directory, as its only entry.
	 * The file itself is left in place.
	 */
	public static void zipFile(String directory, String fileName) throws IOException {
		File file = new File(directory, fileName);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(directory, fileName + ".zip")));
		try {
			out.putNextEntry(new ZipEntry(fileName));
			InputStream in = new FileInputStream(file);
			try {
				FileUtils.copyStream(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		} finally {
			out.close();
		}
	}

}
