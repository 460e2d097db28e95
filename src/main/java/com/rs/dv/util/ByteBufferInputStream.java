package com.rs.dv.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An input stream over the bytes of a ByteBuffer from its current position to its limit. The
 * stream reads from a duplicate, so the position of the given buffer is left unchanged.
 */
public class ByteBufferInputStream extends InputStream {

	private final ByteBuffer buffer;
	private final boolean stopOn0;
	private boolean stopped;

	/**
	 * @param buffer
	 *            the bytes to read, from the buffer's current position
	 * @param stopOn0
	 *            if true, a 0 byte ends the stream (the 0 byte is not returned)
	 */
	public ByteBufferInputStream(final ByteBuffer buffer, final boolean stopOn0) {
		this.buffer = buffer.duplicate();
		this.stopOn0 = stopOn0;
	}

	@Override
	public int available() {
		return stopped ? 0 : buffer.remaining();
	}

	@Override
	public int read() {
		if (stopped || !buffer.hasRemaining()) {
			return -1;
		}
		final byte b = buffer.get();
		if (stopOn0 && b == 0) {
			stopped = true;
			return -1;
		}
		return b & 0xff;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (stopped || !buffer.hasRemaining()) {
			return -1;
		}
		int count = Math.min(len, buffer.remaining());
		if (stopOn0) {
			final int start = buffer.position();
			for (int i = 0; i < count; i++) {
				if (buffer.get(start + i) == 0) {
					stopped = true;
					count = i;
					break;
				}
			}
		}
		buffer.get(b, off, count);
		if (stopped) {
			// consume the 0 byte that ended the stream
			buffer.get();
			if (count == 0) {
				return -1;
			}
		}
		return count;
	}
}
