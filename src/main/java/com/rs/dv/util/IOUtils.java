package com.rs.dv.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stream and reader copying helpers. None of these methods close the streams they are given.
 */
public final class IOUtils {

	/** Size of the copy buffers, in bytes or chars. */
	private static final int BUFFER_SIZE = 8192;

	private IOUtils() {
		// static utility class
	}

	/**
	 * Copies all bytes from the input stream to the output stream until the end of the input.
	 *
	 * @return the number of bytes copied.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static long copy(final InputStream input, final OutputStream output) throws IOException {
		return copyLarge(input, output, Long.MAX_VALUE);
	}

	/**
	 * Copies all chars from the reader to the writer until the end of the reader.
	 *
	 * @return the number of chars copied.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static long copy(final Reader input, final Writer output) throws IOException {
		return copyLarge(input, output, Long.MAX_VALUE);
	}

	/**
	 * Copies all chars from the reader to the output stream, encoded with the given charset. The
	 * encoded bytes are flushed to the output stream.
	 *
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static void copy(final Reader input, final OutputStream output, final Charset charset)
			throws IOException {
		final Writer writer = new OutputStreamWriter(output, charset);
		copy(input, writer);
		writer.flush();
	}

	/**
	 * Copies at most length bytes from the input stream to the output stream; fewer when the
	 * input ends first. A length of 0 or less copies nothing.
	 *
	 * @return the number of bytes copied.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static long copyLarge(final InputStream input, final OutputStream output, final long length)
			throws IOException {
		final byte[] buffer = new byte[(int) Math.max(0, Math.min(BUFFER_SIZE, length))];
		long count = 0;
		while (count < length) {
			final int n = input.read(buffer, 0, (int) Math.min(buffer.length, length - count));
			if (n == -1) {
				break;
			}
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Copies at most length chars from the reader to the writer; fewer when the reader ends
	 * first. A length of 0 or less copies nothing.
	 *
	 * @return the number of chars copied.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static long copyLarge(final Reader input, final Writer output, final long length)
			throws IOException {
		final char[] buffer = new char[(int) Math.max(0, Math.min(BUFFER_SIZE, length))];
		long count = 0;
		while (count < length) {
			final int n = input.read(buffer, 0, (int) Math.min(buffer.length, length - count));
			if (n == -1) {
				break;
			}
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Reads the input stream to its end and decodes it with the given charset.
	 *
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static String toString(final InputStream input, final Charset charset) throws IOException {
		final Reader reader = new InputStreamReader(input, charset);
		final StringBuilder builder = new StringBuilder();
		final char[] buffer = new char[BUFFER_SIZE];
		int n;
		while ((n = reader.read(buffer)) != -1) {
			builder.append(buffer, 0, n);
		}
		return builder.toString();
	}
}
