package de.cyranix.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pings the host using the command line. Parses the result to get the time. 
 * Expects output to be in english. 
 *
 */
public class Win32CommandPing implements Ping
{
	private final Log logger = LogFactory.getLog(Win32CommandPing.class);

	public int ping( final String destination ) throws IOException
	{
		int pingTime = -1; // failed ping
		String command = "ping " + destination;

		logger.debug("executing command: " + command);

		// Passing an argument array keeps the destination as a single argument and out of any
		// shell parsing.
		Process process = Runtime.getRuntime().exec(new String[] { "ping", destination });

		// acept input from ping
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

		try
		{
		String data;

		// The whole output is read before returning; only the line starting with "Minimum" is
		// used, so output in another language leaves the result at -1.
		while ( (data = reader.readLine()) != null )
		{
			data = data.trim();

			if ( data.startsWith("Minimum") )
			{

				String[] result = data.split("\\s");

				// get average (last value) from line: Minimum = 0ms, Maximum = 0ms, Average = 0ms
				// remove the single 'ms' at the end
				int lastIndex = result.length - 1;
				try
				{
					// The last token, such as "12ms", loses its final two characters, giving 12; a
					// bad token leaves pingTime at -1.
					pingTime = Integer.parseInt(result[lastIndex].substring(0, result[lastIndex].length() - 2));
				}
				catch (NumberFormatException e)
				{
					logger.error("could not parse pingTime from: " + data);
				}

				logger.debug("parsed pingTime " + pingTime + " from line " + data);
			}
		}
		}
		finally
		{
			try
			{
				reader.close();
				process.getOutputStream().close();
				process.getErrorStream().close();
			}
			finally
			{
				process.destroy();
			}
		}

		// The process is neither waited on nor has its exit code checked; the result comes only
		// from the parsed output.
		return pingTime;
	}

}
