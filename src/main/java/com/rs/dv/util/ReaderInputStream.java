package com.rs.dv.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * An input stream of the characters of a Reader encoded with a charset, the reverse of an
 * InputStreamReader. Characters the charset cannot encode are replaced by its replacement bytes
 * (for example '?' in US-ASCII). Closing the stream closes the reader.
 */
public class ReaderInputStream extends InputStream {

	/** Number of chars read from the reader at a time. */
	private static final int BUFFER_SIZE = 1024;

	private final Reader reader;
	private final CharsetEncoder encoder;
	/** Chars read but not yet encoded, ready for reading. */
	private final CharBuffer chars;
	/** Encoded bytes not yet returned, ready for reading. */
	private final ByteBuffer bytes;
	private boolean endOfInput;
	private boolean flushed;

	public ReaderInputStream(final Reader reader, final Charset charset) {
		this.reader = reader;
		this.encoder = charset.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.chars = CharBuffer.allocate(BUFFER_SIZE);
		this.chars.flip();
		this.bytes = ByteBuffer.allocate((int) Math.ceil(BUFFER_SIZE * encoder.maxBytesPerChar()));
		this.bytes.flip();
	}

	@Override
	public int available() {
		return bytes.remaining();
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	/**
	 * Encodes more chars once all encoded bytes were returned.
	 *
	 * @return false at the end of the stream.
	 */
	private boolean fill() throws IOException {
		if (bytes.hasRemaining()) {
			return true;
		}
		bytes.clear();
		try {
			while (bytes.position() == 0 && !flushed) {
				if (!endOfInput) {
					chars.compact();
					final int read = chars.hasRemaining() ? reader.read(chars) : 0;
					chars.flip();
					if (read == -1) {
						endOfInput = true;
					}
				}
				final CoderResult result = encoder.encode(chars, bytes, endOfInput);
				if (result.isError()) {
					result.throwException();
				}
				if (endOfInput && result.isUnderflow()) {
					final CoderResult flushResult = encoder.flush(bytes);
					if (flushResult.isError()) {
						flushResult.throwException();
					}
					flushed = flushResult.isUnderflow();
				}
			}
		} finally {
			bytes.flip();
		}
		return bytes.hasRemaining();
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return bytes.get() & 0xff;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		final int count = Math.min(len, bytes.remaining());
		bytes.get(b, off, count);
		return count;
	}
}
