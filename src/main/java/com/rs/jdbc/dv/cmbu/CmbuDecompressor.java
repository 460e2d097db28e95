/*
 * Expands CMBU run-length data from input[offset, offset + length) into an output stream. Each
 * flag byte is decoded and the matching operand writes its run.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decompresses a CMBU compressed stream.
 * 
 */
public final class CmbuDecompressor extends CmbuCompressors {

	static final DvLogger logger = DvLogger.createFormatterLogger(CmbuDecompressor.class);

	public static void decompress(byte[] input, int offset, int length, OutputStream output) throws IOException {
		if (length > input.length) {
			throw logger.throwingIllegalArgumentException("length %,d > input.length %,d",
					length,
					input.length);
		}
		// Written as offset > input.length - length so the check cannot overflow, as offset +
		// length could.
		if (offset < 0 || length < 0 || offset > input.length - length) {
			throw logger.throwingIllegalArgumentException("offset %,d length %,d outside input.length %,d",
					offset,
					length,
					input.length);
		}
		final int endPos = offset + length;
		CmbuCompressionOperand state;
		int stateCount, count, flag;
		for (int pos = offset; pos < endPos;) {
			stateCount = input[pos++];
			flag = stateCount & FLAG_BITS_MASK;
			state = CmbuCompressionOperand.get(flag);
			// The byte is sign-extended, but masking keeps only the bits needed; e.g. 0x85 gives
			// flag 0x80 (COPY) and count 5 + 1 = 6.
			count = (stateCount & COUNT_BITS_MASK) + 1;
			// COPY needs count literal bytes left and REPLICATE needs one; the run kinds that need
			// no input are not checked.
			if ((state == CmbuCompressionOperand.COPY && count > endPos - pos)
					|| (state == CmbuCompressionOperand.REPLICATE && pos >= endPos)) {
				throw new IOException(String.format("Truncated compressed data at position %,d (end %,d)", pos, endPos));
			}
			pos = state.write(input, pos, count, output);
		}

	}

}
