package com.rs.dv.util;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Facts about the JDBC type codes of {@link java.sql.Types}.
 */
public final class JdbcTypes {

	/** Display size of a DATE: yyyy-mm-dd. */
	private static final int DATE_DISPLAY_SIZE = 10;
	/** Display size of a TIME: hh:mm:ss. */
	private static final int TIME_DISPLAY_SIZE = 8;
	/** Display size of a TIMESTAMP without fractional seconds: yyyy-mm-dd hh:mm:ss. */
	private static final int TIMESTAMP_DISPLAY_SIZE = 19;
	/** Display size of a time zone offset: +hh:mm. */
	private static final int TIMEZONE_DISPLAY_SIZE = 6;

	private JdbcTypes() {
		// static utility class
	}

	/**
	 * Gets the Java class of the values of a JDBC type, for example String for VARCHAR and
	 * BigDecimal for DECIMAL. Types without a specific class (NULL, OTHER, JAVA_OBJECT, DISTINCT
	 * and unknown codes) give Object.
	 *
	 * @param jdbcType
	 *            a {@link java.sql.Types} code
	 * @return the class, never null.
	 */
	public static Class<?> classFromType(final int jdbcType) {
		switch (jdbcType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return String.class;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return BigDecimal.class;
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class;
		case Types.TINYINT:
			return Byte.class;
		case Types.SMALLINT:
			return Short.class;
		case Types.INTEGER:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.REAL:
			return Float.class;
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return byte[].class;
		case Types.DATE:
			return java.sql.Date.class;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return Time.class;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return Timestamp.class;
		case Types.BLOB:
			return Blob.class;
		case Types.CLOB:
			return Clob.class;
		case Types.NCLOB:
			return NClob.class;
		case Types.ARRAY:
			return Array.class;
		case Types.STRUCT:
			return Struct.class;
		case Types.REF:
			return Ref.class;
		case Types.REF_CURSOR:
			return ResultSet.class;
		case Types.DATALINK:
			return java.net.URL.class;
		case Types.ROWID:
			return RowId.class;
		case Types.SQLXML:
			return SQLXML.class;
		default:
			return Object.class;
		}
	}

	/**
	 * @return the name of the class of {@link #classFromType(int)}.
	 */
	public static String getColumnClassName(final int jdbcType) {
		return classFromType(jdbcType).getName();
	}

	/**
	 * Gets the maximum number of characters of the text form of a column.
	 *
	 * @param jdbcType
	 *            a {@link java.sql.Types} code
	 * @param scale
	 *            the number of fractional digits
	 * @param precision
	 *            the number of digits of numbers, the length in chars or bytes of LOBs and
	 *            binary strings, the display length of timestamps (0 if unknown)
	 * @param length
	 *            the length of character strings
	 * @return the display size.
	 */
	public static int getColumnDisplaySize(final int jdbcType, final int scale, final int precision, final int length) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 4; // -128
		case Types.SMALLINT:
			return 6; // -32768
		case Types.INTEGER:
			return 11; // -2147483648
		case Types.BIGINT:
			return 20; // -9223372036854775808
		case Types.REAL:
			return 15; // -1.17549435E-38
		case Types.FLOAT:
		case Types.DOUBLE:
			return 24; // -2.2250738585072014E-308
		case Types.NUMERIC:
		case Types.DECIMAL:
			// sign and, with a scale, the decimal point
			return precision + (scale > 0 ? 2 : 1);
		case Types.DATE:
			return DATE_DISPLAY_SIZE;
		case Types.TIME:
			return TIME_DISPLAY_SIZE;
		case Types.TIME_WITH_TIMEZONE:
			return TIME_DISPLAY_SIZE + TIMEZONE_DISPLAY_SIZE;
		case Types.TIMESTAMP:
			return precision > 0 ? precision : TIMESTAMP_DISPLAY_SIZE + (scale > 0 ? scale + 1 : 0);
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return precision > 0 ? precision
					: TIMESTAMP_DISPLAY_SIZE + (scale > 0 ? scale + 1 : 0) + TIMEZONE_DISPLAY_SIZE;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// two hex digits per byte
			return (int) Math.min(Integer.MAX_VALUE, 2L * precision);
		case Types.CLOB:
		case Types.NCLOB:
			return precision;
		default:
			return length;
		}
	}

	/**
	 * Gets the name of a JDBC type, for example "VARCHAR" for {@link Types#VARCHAR}.
	 *
	 * @return the name, or "UNKNOWN" for a code that is not a JDBC type.
	 */
	public static String getColumnTypeName(final int jdbcType) {
		try {
			return JDBCType.valueOf(jdbcType).getName();
		} catch (final IllegalArgumentException e) {
			return "UNKNOWN";
		}
	}
}
