/*
 * Builds SQLExceptions whose messages go through DvMessages.wrap. The three-argument form runs
 * String.format first and keeps the throwable as the cause. The varargs form passes the format and
 * arguments to DvMessages unformatted.
 */
package com.rs.dv.util;

import com.rs.jdbc.dv.DvMessages;

import java.sql.SQLException;

public final class SQLExceptions {

	public static SQLException wrap(final String string) {
		return new SQLException(DvMessages.wrap(string));
	}

	public static SQLException wrap(final String format, final Object... args) {
		return new SQLException(DvMessages.wrap(format, args));
	}

	public static SQLException wrap(final Throwable t, final String format, final Object... args) {
		return new SQLException(DvMessages.wrap(String.format(format, args)), t);
	}
}
