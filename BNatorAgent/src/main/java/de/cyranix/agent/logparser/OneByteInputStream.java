package de.cyranix.agent.logparser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands out at most one byte per read and reports nothing available, so a reader on top of it
 * takes no more bytes than the characters it returns: the position of the underlying file is the
 * end of what was read.
 */
public class OneByteInputStream extends InputStream {
	private final InputStream in;

	public OneByteInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int c = in.read();
		if (c < 0) {
			return -1;
		}
		b[off] = (byte) c;
		return 1;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
