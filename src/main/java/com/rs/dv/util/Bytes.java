package com.rs.dv.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;

/** Collection of mostly byte related methods. */
public final class Bytes {

	/** Empty Byte Array; used to avoid transient allocations. */
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	public static byte[] getBytes(String string, Charset charset) throws SQLException {
		try {
			return (string == null) ? EMPTY_BYTE_ARRAY : string.getBytes(charset.name());
		} catch (UnsupportedEncodingException unse) {
			throw SQLExceptions.wrap(unse, "%s; charset=%s", unse.toString(), charset);
		}
	}

	/**
	 * Write the given integer to the given bytes output array.
	 * 
	 * @param value
	 *            int to write
	 * @param out
	 *            bytes output array
	 * @param offset
	 *            number of bytes to offset the write
	 */
	public static void writeInt(final int value, byte[] out, final int offset) {
		out[offset + 0] = (byte) ((value >>> 24) & 0xFF);
		out[offset + 1] = (byte) ((value >>> 16) & 0xFF);
		out[offset + 2] = (byte) ((value >>> 8) & 0xFF);
		out[offset + 3] = (byte) ((value >>> 0) & 0xFF);
	}

	/**
	 * Clone a given buffer
	 */
	public static ByteBuffer clone(ByteBuffer original) {
		ByteBuffer clone = ByteBuffer.allocate(original.capacity());
		original.rewind();// copy from the beginning
		clone.put(original);
		original.rewind();
		clone.flip();
		return clone;
	}
}
