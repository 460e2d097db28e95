package com.rs.dv.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * ByteBuffer View. Contains offset information for the Buffer.
 * 
 */
public final class ByteBufferView {

	/** EBCDIC Blank Character. */
	private static final byte EBCDIC_SPACE = 0x40;

	private final ByteBuffer byteBuffer;
	private final Charset charset;
	private int offset;

	/**
	 * @return hexDump formatted String from the given bytes
	 */
	public static String toHexDumpString(byte[] b, Charset charset) {
		return HexDump.hexDump(b, b.length, "", true, charset, LetterCase.LOWER, new StringBuilder()).toString();
	}

	public ByteBufferView(byte[] b, Charset charset) {
		this(b, 0, b.length, charset);
	}

	public ByteBufferView(byte[] b, int offset, int len, Charset charset) {
		this(ByteBuffer.wrap(b, offset, len), offset, charset);
	}

	public ByteBufferView(ByteBuffer byteBuffer, Charset charset) {
		this(byteBuffer, byteBuffer.position(), charset);
	}

	public ByteBufferView(ByteBuffer byteBuffer, int offset, Charset charset) {
		super();
		this.byteBuffer = byteBuffer;
		this.offset = offset;
		this.charset = charset;
	}

	public ByteBufferView(ByteBuffer byteBuffer, int offset, int len, Charset charset) {
		this(ByteBuffer.wrap(byteBuffer.array(), offset, len), offset, charset);
	}

	public ByteBufferView(int byteSize, Charset charsetArg) {
		this(new byte[byteSize], charsetArg);
	}

	public void get(byte[] b) {
		byteBuffer.get(b);
	}

	public void get(byte[] b, int off, int len) {
		byteBuffer.get(b, off, len);
	}

	public byte get(int pos) {
		return byteBuffer.get(offset + pos);
	}

	public InputStream getBinaryInputStream(int maxlen, boolean terminateAt0) {
		if (byteBuffer.hasArray()) {
			byte[] data = byteBuffer.array();
			InputStream in = new ByteArrayInputStream(data, byteBuffer.position(), maxlen);
			if (terminateAt0) {
				in = new IntValueBoundedInputStream(in, (int) '\u0000');
			}
			return in;
		} else {
			return new BoundedInputStream(new ByteBufferInputStream(byteBuffer, terminateAt0), maxlen);
		}
	}

	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	/** @return Byte array. */
	public byte[] getBytes() {
		return byteBuffer.array();
	}

	private byte[] getBytes(String string) {
		return ((string == null) ? Bytes.EMPTY_BYTE_ARRAY : string.getBytes(this.charset));
	}

	public double getDouble(int pos) {
		return byteBuffer.getDouble(offset + pos);
	}

	public float getFloat(int pos) {
		return byteBuffer.getFloat(offset + pos);
	}

	public int getInt(int pos) {
		return byteBuffer.getInt(offset + pos);
	}

	public long getLong(int pos) {
		return byteBuffer.getLong(offset + pos);
	}

	public int getOffset() {
		return offset;
	}

	public Reader getReader(int maxlen, boolean terminateAt0) {
		InputStream in = getBinaryInputStream(maxlen, terminateAt0);
		return new InputStreamReader(in, charset);
	}

	public short getShort(int pos) {
		return byteBuffer.getShort(offset + pos);
	}

	public String getString(int pos, int size) throws UnsupportedEncodingException {
		byte[] b = new byte[size];
		position(pos);
		get(b);
		return new String(b, charset.name());
	}

	public void position(int pos) {
		byteBuffer.position(offset + pos);
	}

	public void put(byte[] src) {
		byteBuffer.put(src);
	}

	public void put(byte[] src, int offset, int length) {
		byteBuffer.put(src, offset, length);
	}

	public void put(int pos, byte value) {
		byteBuffer.put(offset + pos, value);
	}

	public void put(int pos, byte[] b, int maxLen) {
		this.position(pos);
		byteBuffer.put(b, 0, Math.min(b.length, maxLen));
	}

	public void putEbcdic(String string, int pos, int bufferSize) {
		this.putEbcdic(string, pos, bufferSize, true);
	}

	public void putEbcdic(String string, int pos, int bufferSize, boolean trailing) {
		byte[] stringBytes = this.getBytes(string);
		this.position(pos);
		byteBuffer.put(stringBytes);
		if (!trailing) {
			return;
		}
		for (int i = stringBytes.length; i < bufferSize; i++) {
			byteBuffer.put(EBCDIC_SPACE);
		}
	}

	public void putEbcdicWithLength(String string, int pos, int bufferSize, boolean trailing) {
		byte[] stringBytes = this.getBytes(string);
		this.position(pos);
		byteBuffer.putInt(stringBytes.length);
		byteBuffer.put(stringBytes);
		if (!trailing) {
			return;
		}
		for (int i = stringBytes.length; i < bufferSize; i++) {
			byteBuffer.put(EBCDIC_SPACE);
		}
	}

	public void putInt(int pos, int i) {
		byteBuffer.putInt(offset + pos, i);
	}

	public void putLong(int pos, long l) {
		byteBuffer.putLong(offset + pos, l);
	}

	public void putShort(int pos, short s) {
		byteBuffer.putShort(offset + pos, s);
	}

	/**
	 * Set the ByteBuffer position and limit.
	 *
	 * @param offsetArg
	 *            the offset parameter (to ByteBuffer)
	 * @param length
	 *            the length parameter
	 */
	public void setByteBuffer(int offsetArg, int length) {
		byteBuffer.position(offsetArg);
		byteBuffer.limit(offsetArg + length);
		this.offset = offsetArg;
	}

	/** @return hexDump formatted String from the wrapped ByteBuffer */
	public String toHexDumpString() {
		return HexDump.hexDump(byteBuffer, this.charset);
	}
}
