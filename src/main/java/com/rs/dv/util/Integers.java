package com.rs.dv.util;

/**
 * Helpers for int values.
 */
public final class Integers {

	private Integers() {
		// static utility class
	}

	/**
	 * Formats the value as 8 lower case hex digits, zero padded, for example 255 gives
	 * "000000ff" and -1 gives "ffffffff".
	 */
	public static String toFullHexString(final int value) {
		return HexDump.toHexString(value, 8, LetterCase.LOWER);
	}
}
