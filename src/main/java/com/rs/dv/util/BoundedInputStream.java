package com.rs.dv.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream that ends after the specified number of bytes. Closing it closes the
 * wrapped stream. Mark and reset are not supported.
 */
public class BoundedInputStream extends FilterInputStream {

	private final long max;
	private long position;

	/**
	 * @param in
	 *            the stream to read from
	 * @param max
	 *            the maximum number of bytes to read; 0 or less reads none
	 */
	public BoundedInputStream(final InputStream in, final long max) {
		super(in);
		this.max = max;
	}

	@Override
	public int available() throws IOException {
		if (position >= max) {
			return 0;
		}
		return (int) Math.min(super.available(), max - position);
	}

	@Override
	public synchronized void mark(final int readlimit) {
		// not supported
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		if (position >= max) {
			return -1;
		}
		final int read = super.read();
		if (read != -1) {
			position++;
		}
		return read;
	}

	@Override
	public int read(final byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (position >= max) {
			return -1;
		}
		final int read = super.read(b, off, (int) Math.min(len, max - position));
		if (read > 0) {
			position += read;
		}
		return read;
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public long skip(final long n) throws IOException {
		if (n <= 0 || position >= max) {
			return 0;
		}
		final long skipped = super.skip(Math.min(n, max - position));
		position += skipped;
		return skipped;
	}
}
