/*
 * Names the four CMBU run kinds by the two high bits of a flag byte. Each write emits len bytes
 * and returns the input index to resume from. BLANKS and ZEROS consume no input, COPY consumes len
 * bytes, and REPLICATE consumes the single byte it repeats.
 */
package com.rs.jdbc.dv.cmbu;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

enum CmbuCompressionOperand {

	BLANKS(64) {
		@Override
		int write(byte[] input, int off, int len, OutputStream output) throws IOException {
			output.write(BLANK_BYTES, 0, len);
			return off;
		}
	},
	COPY(128) {
		@Override
		int write(byte[] input, int off, int len, OutputStream output) throws IOException {
			output.write(input, off, len);
			return off+len;
		}
	},
	REPLICATE(192) {
		@Override
		int write(byte[] input, int off, int len, OutputStream output) throws IOException {
			final int repeater = input[off] & 0xff;
			for(int i = 0; i < len; i++) {
				output.write(repeater);
			}
			return off+1;
		}
	},
	ZEROS(0) {
		@Override
		int write(byte[] input, int off, int len, OutputStream output) throws IOException {
			output.write(ZERO_BYTES, 0, len);
			return off;
		}
	};

	static final byte BLANK_BYTES[], ZERO_BYTES[];
	/**
	 * Indexed by operand code; the codes are 0, 64, 128 and 192, so each fits in the table.
	 */
	private static final CmbuCompressionOperand[] lookup = new CmbuCompressionOperand[0xff];
	static {
		// Both fill tables hold 256 bytes, so a write may take len up to 256; the decompressor's
		// counts run only from 1 to 64.
		BLANK_BYTES = new byte[256];
		// Left at the array default, so every entry is zero.
		ZERO_BYTES = new byte[256];
		for(int i = 0; i < BLANK_BYTES.length; i++) {
			BLANK_BYTES[i] = CmbuCompressor.EBCDIC_BLANK;
		}
		for(CmbuCompressionOperand compressType: EnumSet.allOf(CmbuCompressionOperand.class)) {
			lookup[compressType.getCode()] = compressType;
		}
	}
	
	/**
	 * The decompressor passes only the two flag bits, so the index is always one of the four
	 * codes.
	 */
	static CmbuCompressionOperand get(int code) {
		return lookup[code & 0xff];
	}

	abstract int write(byte[] input, int off, int len, OutputStream output) throws IOException;

	private final int code;

	CmbuCompressionOperand(int code) {
		this.code = code;
	}

	int getCode() {
		return code;
	}

}
