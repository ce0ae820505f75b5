package de.cyranix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper methods for files and streams, shared by the agent and the web application.
 */
public class FileUtils {

	/**
	 * Copies a stream. Leaves both streams open; the caller owns and closes them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * The MD5 hash of a file's content, as lowercase hex digits.
	 */
	public static String getFileHash(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return getFileHash(in);
		} finally {
			in.close();
		}
	}

	/**
	 * The MD5 hash of the rest of a stream (for a zip stream: of the current entry), as lowercase
	 * hex digits. The stream is read to its end and left open.
	 */
	public static String getFileHash(InputStream in) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		StringBuilder hash = new StringBuilder();
		for (byte b : digest.digest()) {
			hash.append(String.format("%02x", b));
		}
		return hash.toString();
	}
}
