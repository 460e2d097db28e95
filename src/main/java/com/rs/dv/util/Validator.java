/*
 * Returns the string when it is non-null and exactly len characters long. Otherwise it throws the
 * exception returned by the logger's throwingIllegalArgumentException, whose message names the
 * required length.
 */
package com.rs.dv.util;

import com.rs.jdbc.dv.DvLogger;

public final class Validator {

	private static final DvLogger logger = DvLogger.createFormatterLogger(Validator.class);

	public static String requireExactLength(final String value, final int len) {
		if (value == null || value.length() != len) {
			throw logger.throwingIllegalArgumentException("Value must be of length " + len);
		}
		return value;
	}
}
