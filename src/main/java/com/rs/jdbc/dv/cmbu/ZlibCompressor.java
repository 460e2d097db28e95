package com.rs.jdbc.dv.cmbu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * ZlibCompressor is a compressor that uses the Zlib algorithm for data compression.
 */
final class ZlibCompressor implements ICompressor {

	// Singleton instance of the Zlib compressor
	static final ZlibCompressor INSTANCE = new ZlibCompressor();

	/**
	 * Compress a byte block using the Zlib algorithm, skipping the CMBU eyecatcher at its start.
	 * The resulting compressed data is stored in the provided {@code ByteArrayOutputStream dest}.
	 *
	 * @param source
	 *        The source byte block to be compressed.
	 * @param dest
	 *        The destination ByteArrayOutputStream, where the compressed data will be written.
	 * @param compressionLevel
	 *        The compression level to be used during the compression process.
	 * @throws IOException
	 *         If an I/O error occurs while writing the compressed data.
	 */
	@Override
	public void compress(byte[] source, ByteArrayOutputStream dest, int compressionLevel) throws IOException {
		// Skip the eyecatcher at the start of the source
		int offset = CmbuBuffer.CMBU_EYECATCHER.length;
		// NO_WRAP gives raw deflate with no zlib header or Adler-32 trailer, so the reader must
		// inflate in nowrap mode. source must be at least as long as the eyecatcher, or the write
		// length turns negative and the write fails.
		compress(source, offset, dest, compressionLevel, ZlibConstants.NO_WRAP);
	}

	/**
	 * Internally compress a byte block using the Zlib algorithm with customizable compression settings.
	 * The resulting compressed data is stored in the provided {@code ByteArrayOutputStream dest}.
	 *
	 * @param source
	 *        The source byte block to be compressed.
	 * @param offset
	 *        The offset within the source byte block where compression should start.
	 * @param dest
	 *        The destination ByteArrayOutputStream, where the compressed data will be written.
	 * @param compressionLevel
	 *        The compression level to be used during the compression process.
	 * @param nowrap
	 *        If true, the compressed data will not be wrapped in a Zlib header or trailer.
	 * @throws IOException
	 *         If an I/O error occurs while writing the compressed data.
	 */
	void compress(byte[] source, int offset, ByteArrayOutputStream dest, int compressionLevel, boolean nowrap)
			throws IOException {

		// compressionLevel must be from -1 to 9, or Deflater throws IllegalArgumentException.
		// Closing the stream finishes the deflate data and closes dest; a ByteArrayOutputStream
		// stays usable after close.
		Deflater deflater = new Deflater(compressionLevel, nowrap);
		try (DeflaterOutputStream deflator = new DeflaterOutputStream(dest, deflater)) {
			// If offset equals source.length, nothing is written, yet close still emits an empty
			// deflate stream.
			deflator.write(source, offset, source.length - offset);
		}
	}
}
