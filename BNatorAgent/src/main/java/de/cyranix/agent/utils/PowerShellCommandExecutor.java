/*
 * Runs a PowerShell command in XML output mode and turns its output into Java objects.
 * parseXMLOutput starts a second JVM running this class's main, which starts powershell.exe and
 * relays its standard streams and exit code. The agent reads the relayed output, trims it to the
 * XML document and hands it to PowerShellXmlParser. The console file goes into the PowerShell
 * arguments only when the two-argument constructor set it.
 */
package de.cyranix.agent.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PowerShellCommandExecutor {
	private File javaHome;
	private File psConsoleFile;
	private PowerShellXmlParser parser;

	public PowerShellCommandExecutor(File javaHome) throws ParserConfigurationException {
		this.javaHome = javaHome;
		this.parser = new PowerShellXmlParser();
	}

	public PowerShellCommandExecutor(File javaHome, File psConsoleFile) throws ParserConfigurationException {
		this(javaHome);
		this.psConsoleFile = psConsoleFile;
	}

	private List<String> buildCommandline(String command) throws IOException {
		List<String> args = new ArrayList<String>();
		args.add(new File(javaHome, "bin/java.exe").getCanonicalPath());
		args.add("-classpath");
		try {
			// The classpath is the jar or directory this class was loaded from, so the child JVM
			// can find main.
			ProtectionDomain domain = getClass().getProtectionDomain();
			CodeSource source = domain.getCodeSource();
			URL location = source.getLocation();
			URI uri = location.toURI();
			File file = new File(uri);
			args.add(file.getAbsolutePath());
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
		// Everything after the class name reaches main as args, whose first element is the program
		// it starts.
		args.add(PowerShellCommandExecutor.class.getName());
		args.add("powershell.exe");
		if (psConsoleFile != null) {
			args.add("-PSConsoleFile");
			args.add(psConsoleFile.getCanonicalPath());
		}
		args.add("-NoProfile");
		args.add("-NonInteractive");
		args.add("-NoLogo");
		args.add("-OutputFormat");
		args.add("XML");
		args.add("-Command");
		args.add(command);
		return args;
	}

	public List<Object> parseXMLOutput(String command) throws IOException, SAXException {
		List<String> commandLine = buildCommandline(command);
		// The wrapper's error output goes to the agent's, so a full error pipe cannot block it.
		Process process = new ProcessBuilder(commandLine).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		final InputStream in = process.getInputStream();
		// Closing the child's stdin at once gives the relay in main end of input, which it passes
		// on by closing PowerShell's stdin.
		process.getOutputStream().close();
		try {
			// skips the 11-character header before the XML and ends the stream after the closing tag
			return parser.parse(new InputStream() {
				private static final String END = "</Objs>";
				private int skip = 0, counter = 0;

				@Override
				public int read() throws IOException {
					// counter counts consecutive characters matching END. Once
					// '<','/','O','b','j','s','>' arrive in a row it reaches 7, and every later
					// read returns -1, so nothing after the root element reaches the parser.
					if (counter == END.length())
						return -1;
					int b = in.read();
					// On the first call this discards 11 bytes and returns the 12th; on later
					// calls skip is already past 11, so only one byte is read.
					while (skip++ < 11 && b != -1)
						b = in.read();
					if (b == -1)
						return -1;
					char c = (char) b;
					if (c == END.charAt(counter))
						counter++;
					else
						counter = 0;
					return c;
				}
			});
		} finally {
			// The process is destroyed whether parsing returned or threw.
			process.destroy();
		}
	}

	private static class Pipe implements Runnable {
		private InputStream inputStream;
		private OutputStream outputStream;

		public Pipe(InputStream inputStream, OutputStream outputStream) {
			this.inputStream = inputStream;
			this.outputStream = outputStream;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[256];
			try {
				int bytes;
				// Copies in 256-byte chunks until read reports end of stream, then closes the
				// target so its reader sees end of input too.
				while ((bytes = inputStream.read(buffer)) > 0)
					outputStream.write(buffer, 0, bytes);
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		List<String> cmdline = new ArrayList<String>();
		for (String arg : args)
			cmdline.add(arg);
		Process process = new ProcessBuilder(cmdline).start();
		Thread outPipe = new Thread(new Pipe(process.getInputStream(), System.out));
		outPipe.start();
		Thread errPipe = new Thread(new Pipe(process.getErrorStream(), System.err));
		errPipe.start();
		new Thread(new Pipe(System.in, process.getOutputStream())).start();
		// Waits for the output pipes to finish before exiting so no output is lost.
		int exitCode = process.waitFor();
		outPipe.join();
		errPipe.join();
		System.exit(exitCode);
	}
}
