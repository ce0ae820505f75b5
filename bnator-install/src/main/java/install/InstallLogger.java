/*
 * A single shared logger writes install.log. The constructor opens the file in the working
 * directory, init moves it to a chosen directory, and log writes lines or stack traces. destroy
 * closes the writers and clears the shared instance, so the next getInstance builds a fresh
 * logger. Each line is flushed as it is written, so the file stays current if the process exits.
 */
package install;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class InstallLogger {

	private static InstallLogger instance;
	
	private BufferedWriter writer;
	private PrintWriter printWriter;
	
	private boolean loggerInitialized = false;
	
	public static InstallLogger getInstance() {
		// Created on first use; after destroy, the next call opens a new file and deletes the
		// previous install.log.
		if (instance == null) {
			instance = new InstallLogger();
		}
		return instance;
	}
	
	public InstallLogger () {
		try {
			File file = new File("install.log");
			// Any earlier log is deleted so that each run starts with an empty file.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			
		
			try {
				file.createNewFile();
			} catch (Exception e) {
				// Fall back to the root of drive C: if the log file can't be created here.
				file = new File("C:" + File.separator + "install.log");
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				
				
				file.createNewFile();
			}
		
			writer = new BufferedWriter(new FileWriter(file));
			printWriter = new PrintWriter(writer);
			loggerInitialized = true;
		} catch (Exception e) {
			// On failure the writers stay null and loggerInitialized stays false; later log calls
			// then fail inside their own catch and report to stderr.
			System.err.println("can not create logger");
		}
	
	}
	
	/**
	 * Redirects logging to the given directory; the writer opened by the constructor is closed
	 * and replaced.
	 */
	public void init(String logPath) {
		try {
			File file = new File(logPath + File.separator + "install.log");
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		
			try {
				file.createNewFile();
			} catch (Exception e) {
				System.err.println("error creating password");
			}
		
			// The constructor's writer is closed before it is replaced; whatever was logged before
			// this call stays in the first file.
			if (writer != null) {
				writer.close();
			}
			writer = new BufferedWriter(new FileWriter(file));
			printWriter = new PrintWriter(writer);
			loggerInitialized = true;
		} catch (Exception e) {
			System.err.println("can not create logger");
		}
	
	}
	
	public void log (String logString) {
		try {
			if (logString != null) {
				writer.write(logString);
				// Uses the platform line separator, e.g. CRLF on Windows.
				writer.write(System.getProperty("line.separator"));
				writer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("can not write log line");
		}
	}
	
	public void log (String logString, Throwable exception) {
		try {
			if (logString != null) {
				writer.write(logString);
				writer.write(System.getProperty("line.separator"));
				writer.flush();
			}
			
			// The trace goes through printWriter, which wraps the same buffered writer, so it
			// lands after the message line and reaches the file on the next flush or on close.
			exception.printStackTrace(printWriter);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("can not write log line");
		}
	}
	
	public boolean isLoggerInitialized () {
		return loggerInitialized;
	}
	
	public void destroy() {
		try {
			writer.close();
			printWriter.close();
		} catch (IOException e) {
			System.err.println("can not destroy logger");
		}
		// Clearing the instance lets getInstance create a new logger afterwards.
		instance = null;
	}
	
}
