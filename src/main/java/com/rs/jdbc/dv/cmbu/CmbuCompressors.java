/*
 * Picks a decompression path by the eyecatcher at offset. CMBV- and CMBU-prefixed data is returned
 * as it is. CMBZ data is zlib-inflated without wrapper from just past its eyecatcher, with CMB0
 * written in front. Anything else is decoded as CMBU run-length data. Each path has a byte-array
 * form that allocates its own output and a ByteBuffer form that writes into a caller-supplied
 * array. lastCmbuOutputSize and lastZlibOutputSize are static and shared by all calls; they record
 * the largest output seen so far and size the next allocation.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.OpenByteArrayOutputStream;
import com.rs.jdbc.dv.DvCompressionType;
import com.rs.jdbc.dv.DvLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CmbuCompressors extends DvLogger {

	/**
	 * @param input
	 * @param offset
	 * @param length
	 * @return the uncompressed data
	 * @throws IOException
	 */
	static byte [] cmbuDecompress(byte[] input, int offset, int length) throws IOException {
		// The first call sizes the stream to the compressed length; later calls start at the
		// largest result seen so far. E.g. after a 4,000-byte result, even a 300-byte input gets a
		// 4,000-byte starting buffer.
		ByteArrayOutputStream out = new ByteArrayOutputStream(lastCmbuOutputSize==0?length:lastCmbuOutputSize);

		CmbuDecompressor.decompress(input, offset, length, out);
		byte[] byteArray = out.toByteArray();
		lastCmbuOutputSize = Math.max(lastCmbuOutputSize, byteArray.length);
		return byteArray;
	}

	static ByteBuffer cmbuDecompress(byte[] input, int offset, int length, byte[] result) throws IOException {
		try (
				OpenByteArrayOutputStream out = new OpenByteArrayOutputStream(result);
				) {
			CmbuDecompressor.decompress(input, offset, length, out);
			// The returned buffer's limit equals the number of bytes written, not the capacity of
			// the backing array.
			return ByteBuffer.wrap(out.getByteArray(), 0, out.size());
		}
	}

	/**
	 * Checked first by getCompressionType and nowhere else here.
	 */
	static private final byte[] CMBU_COMPRESSED_EYECATCHER = new byte[] { //
	(byte) 0x83, (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, (byte) 0xE4 };

	static private int lastCmbuOutputSize, lastZlibOutputSize;

	static public final int DEFAULT_INFLATE_BUF_LEN = 512;

	/**
	 * Selects the two high bits of a flag byte, which name the run operand.
	 */
	static final byte FLAG_BITS_MASK = (byte) 0xc0;
	/**
	 * The low six bits hold the run length minus one, so lengths run from 1 to 64.
	 */
	static final int COUNT_BITS_MASK = 0x3f;
	static final byte EBCDIC_BLANK = 0x40;
	static final int MAX_COUNT = 64;

	/**
	 * For CMBV and CMBU input the same array comes back with the data still at offset. The CMBZ
	 * and CMBU-compressed paths return a new array whose data starts at index 0.
	 */
	static public byte[] decompress(byte[] compressed, int offset, int length) throws IOException {
		if (startsWith(compressed, CmbuBuffer.CMBV_EYECATCHER, offset)) {
			return compressed;
		}
		if (startsWith(compressed, CmbuBuffer.CMBU_EYECATCHER, offset)) {
			return compressed;
		}
		if (startsWith(compressed, CmbuBuffer.CMBZ_EYECATCHER, offset)) {
			return zlibDecompress(compressed, offset, length, DEFAULT_INFLATE_BUF_LEN);
		}
		return cmbuDecompress(compressed, offset, length);
	}

	/**
	 * The data is read from position up to limit. Uncompressed input returns the same buffer
	 * unchanged; otherwise result receives the expanded bytes.
	 */
	public static ByteBuffer decompress(ByteBuffer compressedBuffer, byte[] result) throws IOException {
		final byte[] compressed = compressedBuffer.array();
		final int offset = compressedBuffer.position();
		final int length = compressedBuffer.limit() - offset;
		if (startsWith(compressed, CmbuBuffer.CMBV_EYECATCHER, offset)) {
			return compressedBuffer;
		}
		if (startsWith(compressed, CmbuBuffer.CMBU_EYECATCHER, offset)) {
			return compressedBuffer;
		}
		if (startsWith(compressed, CmbuBuffer.CMBZ_EYECATCHER, offset)) {
			return zlibDecompress(compressed, offset, length, DEFAULT_INFLATE_BUF_LEN, result);
		}
		return cmbuDecompress(compressed, offset, length, result);
	}

	/**
	 * Order matters because the first eyecatcher to match wins; input matching none of them is
	 * reported as CMBU.
	 */
	static public DvCompressionType getCompressionType(byte[] compressed, int offset) {
		if (startsWith(compressed, CMBU_COMPRESSED_EYECATCHER, offset)) {
			return DvCompressionType.CMBU;
		}
		if (startsWith(compressed, CmbuBuffer.CMBV_EYECATCHER, offset)) {
			return DvCompressionType.CMBV;
		}
		if (startsWith(compressed, CmbuBuffer.CMBU_EYECATCHER, offset)) {
			return DvCompressionType.UNCOMPRESSED;
		}
		if (startsWith(compressed, CmbuBuffer.CMBZ_EYECATCHER, offset)) {
			return DvCompressionType.ZLIB_NO_WRAP;
		}
		return DvCompressionType.CMBU;
	}

	/**
	 * @param bytes
	 * @param startsWith
	 * @param offset
	 * @return true if bytes start with startsWith at offset
	 */
	static public boolean startsWith(byte[] bytes, byte[] startsWith, int offset) {

		// Reads bytes[offset] through bytes[offset + startsWith.length - 1]; a shorter array
		// throws an index exception instead of returning false.
		for (int i = 0; i < startsWith.length; i++) {
			if (bytes[i + offset] != startsWith[i]) {
				return false;
			}
		}
		return true;

	}

	/**
	 * @param input
	 * @param offset
	 * @param length
	 * @param internalBufLen
	 * @return the uncompressed data
	 * @throws IOException
	 */
	static public byte[] zlibDecompress(byte[] input, int offset, int length, int internalBufLen) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(lastZlibOutputSize==0?length:lastZlibOutputSize);
		// The output starts with the CMB0 eyecatcher, followed by the inflated bytes.
		out.write(CmbuBuffer.CMB0_EYECATCHER);

		// Inflation starts just past the CMBZ eyecatcher, and its length is reduced by the same
		// amount.
		final int zlibOffset = offset + CmbuBuffer.CMBZ_EYECATCHER.length;
		Compressors.zlibDecompress(input, zlibOffset, length - CmbuBuffer.CMBZ_EYECATCHER.length, out, ZlibConstants.NO_WRAP, internalBufLen);
		byte[] byteArray = out.toByteArray();
		lastZlibOutputSize = Math.max(lastZlibOutputSize, byteArray.length);
		return byteArray;
	}

	static public ByteBuffer zlibDecompress(byte[] input, int offset, int length, int internalBufLen, byte[] result) throws IOException {
		try (OpenByteArrayOutputStream out = new OpenByteArrayOutputStream(result);) {
			out.write(CmbuBuffer.CMB0_EYECATCHER);

			final int zlibOffset = offset + CmbuBuffer.CMBZ_EYECATCHER.length;
			Compressors.zlibDecompress(input, zlibOffset, length - CmbuBuffer.CMBZ_EYECATCHER.length, out, ZlibConstants.NO_WRAP, internalBufLen);
			return ByteBuffer.wrap(out.getByteArray(), 0, out.size());
		}
	}
}
