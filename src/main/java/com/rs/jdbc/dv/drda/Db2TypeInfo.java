/*
 * Translates between DB2 native type codes, java.sql.Types codes and Java classes, and names DB2
 * types. A static initializer fills two HashMaps through put, one keyed by native code and one by
 * JDBC code, with TypeInfo entries that hold sizes and length-field widths. fromDb2Type,
 * fromJdbcType and the Java-class lookups read those maps, and a missing key gives null.
 * matchDb2TypeToJdbcType and getDb2TypeName use their own switch statements instead of the maps,
 * so their results need not match the tables. For codes they do not know, both return a default or
 * throw, depending on DvLogger.getThrowUnsupportedAll.
 */
package com.rs.jdbc.dv.drda;

import com.rs.jdbc.dv.DvLogger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class Db2TypeInfo {
	/**
	 * Builds the SQLExceptions thrown by fromJavaType and by the unknown-type branches.
	 */
	static final DvLogger logger = DvLogger.createFormatterLogger(Db2TypeInfo.class);

	private static final int COMPUTE = -1;
	/**
	 * Both constants are -1. Every UNSUPPORTED entry uses -1 as its native key, so each one
	 * overwrites the previous in the native map, and fromDb2Type(-1) returns the last one
	 * registered, the STRUCT entry.
	 */
	private static final int UNSUPPORTED = -1;

	// Returns the type info for a JDBC type. If the type is not
	// available in this map, this method returns null
	public static TypeInfo fromJdbcType(int jdbcType) {
		// When a JDBC code is registered more than once, the last put wins. CLOB resolves to
		// native 409 with size 32772, BLOB to 404, and Types.NULL to the 473 entry at the end of
		// the table.
		return JdbcToNativeMap.get(jdbcType);
	}

	// Returns the type info for a DB2 type. If the type is not
	// available in this map, this method returns null
	public static TypeInfo fromDb2Type(int db2Type) {
		// Each native code holds its last put: 449 resolves to VARCHAR, 453 to NCHAR, 481 to REAL,
		// 485 to NUMERIC and 501 to TINYINT.
		return NativeTypeInfos.get(db2Type);
	}

	public static TypeInfo fromJavaType(Class<?> type) throws SQLException {
		TypeInfo ti = tryFromJavaType(type);
		if (ti == null) {
			// Turns a null lookup into an SQLException that names the class, so this method never
			// returns null.
			throw logger.throwingSQLException("Db2TypeInfo.getFromJavaType() not implemented yet for %s", type);
		}
		return ti;
	}

	public static TypeInfo tryFromJavaType(Class<?> clazz) {

		// Matching is by exact class, so subclasses get null. Primitive float, double and boolean
		// have no branch and also get null. Short and Double take the JDBC map entry; the others
		// take their jdbcType from the native map, so Timestamp gives Types.NULL.
		if (clazz == String.class) {
			return fromDb2Type(449);
		}
		else if (clazz == int.class || clazz == Integer.class) {
			return fromDb2Type(497);
		}
		else if (clazz == BigDecimal.class) {
			// The 485 entry carries jdbcType NUMERIC, because the NUMERIC put comes after the
			// DECIMAL one.
			return fromDb2Type(485);
		}
		else if (clazz == byte.class || clazz == Byte.class) {
			return fromDb2Type(501);
		}
		else if (clazz == short.class || clazz == Short.class) {
			return fromJdbcType(java.sql.Types.SMALLINT);
		}
		else if (clazz == long.class || clazz == Long.class) {
			return fromDb2Type(23);
		}
		else if (clazz == Float.class) {
			// Float gets the 481 entry, whose jdbcType is REAL. Double instead gets the JDBC
			// DOUBLE entry, which also points at native 481.
			return fromDb2Type(481);
		}
		else if (clazz == Double.class) {
			return fromJdbcType(java.sql.Types.DOUBLE);
		}
		else if (clazz == Boolean.class) {
			return fromDb2Type(2437);
		}
		else if (clazz == Date.class) {
			return fromDb2Type(385);
		}
		else if (clazz == Timestamp.class) {
			return fromDb2Type(393);
		}
		else if (clazz == Time.class) {
			return fromDb2Type(389);
		}
		else {
			return null;
		}
	}

	/**
	 * Maps a DB2 type to a JDBC type. Unknown DB2 types map to 0 unless
	 * unsupported types are configured to throw.
	 */
	public static int matchDb2TypeToJdbcType(int db2Type, int nativeLength) throws SQLException {
		// Starts as 0, the value of java.sql.Types.NULL, and stays 0 for codes with no case when
		// throwing is off.
		int jdbcType = 0;
		switch (db2Type) {
			case 384:
			case 385:
				jdbcType = java.sql.Types.DATE;
				break;

			case 388:
			case 389:
				jdbcType = java.sql.Types.TIME;
				break;

			case 392:
			case 393:
				jdbcType = java.sql.Types.TIMESTAMP;
				break;

			case 404:
			case 405:
			case 960:
			case 961:
				jdbcType = java.sql.Types.BLOB;
				break;

			case 408:
			case 409:
			case 964:
			case 965:
				jdbcType = java.sql.Types.CLOB;
				break;

			case 412:
			case 413:
			case 968:
			case 969:
				jdbcType = java.sql.Types.NCLOB;
				break;

			case 448:
			case 449:
			case 456:
			case 457:
			case 464:
			case 465:
			case 472:
			case 473:
			case 476:
			case 477:
				jdbcType = java.sql.Types.VARCHAR;
				break;

			case 452:
			case 453:
			case 460:
			case 461:
			case 468:
			case 469:
				jdbcType = java.sql.Types.CHAR;
				break;

			case 480:
			case 481:
				// Floating codes depend on the byte width: 4 gives REAL, 8 DOUBLE, 16 DECIMAL, and
				// any other width, including 0, FLOAT.
				switch (nativeLength) {
					case 4:
						jdbcType = java.sql.Types.REAL;
						break;
					case 8:
						jdbcType = java.sql.Types.DOUBLE;
						break;
					case 16:
						jdbcType = java.sql.Types.DECIMAL;
						break;
					default:
						jdbcType = java.sql.Types.FLOAT;
						break;
				}
				break;

			case 484:
			case 485:
			case 488:
			case 489:
			// 996 and 997 also give DECIMAL here, while getDb2TypeName names them DECFLOAT.
			case 996:
			case 997:
				jdbcType = java.sql.Types.DECIMAL;
				break;

			case 492:
			case 493:
				jdbcType = java.sql.Types.BIGINT;
				break;

			case 496:
			case 497:
				jdbcType = java.sql.Types.INTEGER;
				break;

			case 500:
			case 501:
				jdbcType = java.sql.Types.SMALLINT;
				break;

			case 504:
			case 505:
				jdbcType = java.sql.Types.NUMERIC;
				break;

			case 904:
			case 905:
				jdbcType = java.sql.Types.ROWID;
				break;

			case 908:
			case 909:
				jdbcType = java.sql.Types.VARBINARY;
				break;

			case 912:
			case 913:
				jdbcType = java.sql.Types.BINARY;
				break;

			case 988:
			case 989:
				jdbcType = java.sql.Types.SQLXML;
				break;

			case 2436:
			case 2437:
				jdbcType = java.sql.Types.BOOLEAN;
				break;

			case 2448:
			case 2449:
				jdbcType = java.sql.Types.TIMESTAMP_WITH_TIMEZONE;
				break;

			default:
				// When this global switch is on, any code without a case throws instead of
				// returning 0. That includes 396 and 2000, which getDb2TypeName does name.
				if (DvLogger.getThrowUnsupportedAll()) {
					throw logger.throwingSQLException("Unknown DB2 type: %s", db2Type);
				}
				break; // UNKNOWN
		}
		return jdbcType;
	}

	/*
	 * This method returns the DB2 type name matching a particular DB2 type. If there's
	 * no match for a DB2 type this method returns "UNKNOWN", unless unsupported types
	 * are configured to throw.
	 */
	public static String getDb2TypeName(int db2Type, int length) throws SQLException {
		String name = "UNKNOWN";
		switch (db2Type) {
			case 384:
			case 385:
				name = "DATE";
				break;

			case 388:
			case 389:
				name = "TIME";
				break;

			case 392:
			case 393:
				name = "TIMESTAMP";
				break;

			case 396:
			case 397:
				name = "DATALINK";
				break;

			case 404:
			case 405:
				name = "BLOB";
				break;

			case 408:
			case 409:
				name = "CLOB";
				break;

			case 412:
			case 413:
				name = "DBCLOB";
				break;

			case 448:
			case 449:
				name = "VARCHAR";
				break;

			case 452:
			case 453:
				name = "CHAR";
				break;

			case 456:
			case 457:
				name = "LONG VARCHAR";
				break;

			case 460:
			case 461:
				name = "CSTR";
				break;

			case 464:
			case 465:
				name = "VARGRAPHIC";
				break;

			case 468:
			case 469:
				name = "GRAPHIC";
				break;

			case 472:
			case 473:
				name = "LONG VARGRAPHIC";
				break;

			case 476:
			case 477:
				name = "LSTR";
				break;

			case 480:
			case 481:
				// Only a length of exactly 4 gives REAL; 8, 16 or any other length gives DOUBLE,
				// whereas matchDb2TypeToJdbcType maps 16 to DECIMAL.
				if (length == 4) {
					name = "REAL";
				}
				else {
					name = "DOUBLE";
				}
				break;

			case 484:
			case 485:
			case 488:
			case 489:
				name = "DECIMAL";
				break;

			case 492:
			case 493:
				name = "BIGINT";
				break;

			case 496:
			case 497:
				name = "INTEGER";
				break;

			case 500:
			case 501:
				name = "SMALLINT";
				break;

			case 504:
			case 505:
				name = "NUMERIC";
				break;

			case 904:
			case 905:
				name = "ROWID";
				break;

			case 908:
			case 909:
				name = "VARBINARY";
				break;

			case 912:
			case 913:
				name = "BINARY";
				break;

			case 960:
			case 961:
				name = "BLOB LOCATOR";
				break;

			case 964:
			case 965:
				name = "CLOB LOCATOR";
				break;

			case 968:
			case 969:
				name = "DBCLOB LOCATOR";
				break;

			case 988:
			case 989:
				name = "XML";
				break;

			case 996:
			case 997:
				name = "DECFLOAT";
				break;

			case 2000:
			case 2001:
				name = "UDT";
				break;

			case 2436:
			case 2437:
				name = "BOOLEAN";
				break;

			case 2448:
			case 2449:
				name = "TIMESTAMP WITH TIME ZONE";
				break;

			default:
				if (DvLogger.getThrowUnsupportedAll()) {
					throw logger.throwingSQLException("Unknown DB2 type: %s", db2Type);
				}
				break;
		}
		return name;
	}

	/**
	 * Registers one TypeInfo under both keys without checking for an existing entry, so each call
	 * can replace an earlier entry in either map.
	 */
	private static void put(int jdbcType,
									int driverType,
									int jdbcSize,
									int lengthFieldSize,
									int lengthFieldSizeForXml) {
		TypeInfo typeInfo = new TypeInfo(jdbcType, driverType, jdbcSize, lengthFieldSize, lengthFieldSizeForXml);
		NativeTypeInfos.put(driverType, typeInfo);
		JdbcToNativeMap.put(jdbcType, typeInfo);
	}

	private static void put(int jdbcType,
									int driverType,
									int jdbcSize,
									int lengthFieldSize) {
		// Adds 2 for codes that DrdaUtils.isNullable accepts. put(VARCHAR, 449, COMPUTE, 2) stores
		// 4 if 449 is nullable, else 2.
		int lengthFieldSizeForXml = (DrdaUtils.isNullable(driverType) ? 2 : 0) + lengthFieldSize;
		put(jdbcType, driverType, jdbcSize, lengthFieldSize, lengthFieldSizeForXml);
	}

	/**
	 * Declared before the static block so they exist when the first put runs. Static initializers
	 * run in textual order, so moving these below the block would make put throw a
	 * NullPointerException.
	 */
	private static final Map<Integer, TypeInfo> NativeTypeInfos = new HashMap<Integer, TypeInfo>();
	private static final Map<Integer, TypeInfo> JdbcToNativeMap = new HashMap<Integer, TypeInfo>();
	static {
		// Later entries replace earlier ones for the same key
		put(java.sql.Types.ARRAY, UNSUPPORTED, 0, 0, 0);
		put(java.sql.Types.BIGINT, 23, 8, 0);
		put(java.sql.Types.BINARY, 453, COMPUTE, 0);
		put(java.sql.Types.BIT, 501, 2, 0);
		put(java.sql.Types.BLOB, 961, 4, 0);
		put(java.sql.Types.BLOB, 960, 4, 0);
		// BLOB's JDBC entry ends at native 404 because that is the last BLOB put; the locator
		// codes 960 and 961 can be found only by native code.
		put(java.sql.Types.BLOB, 405, COMPUTE, 0);
		put(java.sql.Types.BLOB, 404, COMPUTE, 0);
		put(java.sql.Types.CLOB, 965, 4, 0);
		put(java.sql.Types.CLOB, 964, 4, 0);
		put(java.sql.Types.CLOB, 409, COMPUTE, 0);
		put(java.sql.Types.CLOB, 408, COMPUTE, 0);
		put(java.sql.Types.BOOLEAN, 2437, 1, 0);
		put(java.sql.Types.BOOLEAN, 2436, 1, 0);
		put(java.sql.Types.CHAR, 453, COMPUTE, 0);
		// Re-registers 409 with a fixed size of 32772, replacing the COMPUTE entry from the
		// earlier CLOB line in both maps.
		put(java.sql.Types.CLOB, 409, 32772, 0);
		put(java.sql.Types.DATALINK, UNSUPPORTED, 0, 0);
		put(java.sql.Types.DATE, 385, 10, 0);
		put(java.sql.Types.DECIMAL, 485, COMPUTE, 0);
		put(java.sql.Types.DISTINCT, UNSUPPORTED, 0, 0);
		put(java.sql.Types.DOUBLE, 481, COMPUTE, 0);
		put(java.sql.Types.FLOAT, 481, COMPUTE, 0);
		put(java.sql.Types.INTEGER, 497, 4, 0);
		put(java.sql.Types.JAVA_OBJECT, 2001, COMPUTE, 0);
		put(java.sql.Types.LONGNVARCHAR, 449, DrdaUtils.LONGVARCHAR_MAX_LEN, 0);
		put(java.sql.Types.LONGVARBINARY, 456, DrdaUtils.LONGVARBINARY_MAX_LEN, 0);
		put(java.sql.Types.LONGVARCHAR, 448, DrdaUtils.LONGVARCHAR_MAX_LEN, 0);
		put(java.sql.Types.NCHAR, 453, COMPUTE, 0);
		put(java.sql.Types.NCLOB, 413, COMPUTE, 0);
		put(java.sql.Types.NCLOB, 412, COMPUTE, 0);
		put(java.sql.Types.NCLOB, 969, 4, 0);
		put(java.sql.Types.NCLOB, 968, 4, 0);
		put(java.sql.Types.NULL, UNSUPPORTED, 0, 0);
		put(java.sql.Types.NUMERIC, 485, COMPUTE, 0);
		put(java.sql.Types.NVARCHAR, 449, COMPUTE, 2);
		put(java.sql.Types.OTHER, UNSUPPORTED, 0, 0);
		put(java.sql.Types.REAL, 481, COMPUTE, 0);
		put(java.sql.Types.REF, UNSUPPORTED, 0, 0);
		put(java.sql.Types.ROWID, 905, 40, 2);
		put(java.sql.Types.ROWID, 904, 40, 2);
		put(java.sql.Types.SMALLINT, 501, 2, 0);
		put(java.sql.Types.SQLXML, 989, COMPUTE, 0);
		put(java.sql.Types.SQLXML, 988, COMPUTE, 0);
		put(java.sql.Types.STRUCT, UNSUPPORTED, 0, 0);
		put(java.sql.Types.TIME, 389, 8, 0);
		put(java.sql.Types.TIMESTAMP, 393, 26, 0);
		// The JDBC map keeps this 147-byte entry, but native 2449 is overwritten below by a
		// Types.NULL entry with COMPUTE size and a 2-byte length field.
		put(java.sql.Types.TIMESTAMP_WITH_TIMEZONE, 2449, 147, 0);
		put(java.sql.Types.TINYINT, 501, 2, 0);
		put(java.sql.Types.VARBINARY, 449, COMPUTE, 2);
		put(java.sql.Types.VARCHAR, 449, COMPUTE, 2);

		// Native types registered for lookup by DB2 type
		put(java.sql.Types.NULL, 496, 4, 0);
		put(java.sql.Types.NULL, 492, 8, 0);
		put(java.sql.Types.NULL, 493, 8, 0);
		put(java.sql.Types.NULL, 500, 2, 0);
		put(java.sql.Types.NULL, 484, COMPUTE, 0);
		put(java.sql.Types.NULL, 392, COMPUTE, 0);
		// Replaces the TIMESTAMP entry for 393, so its size becomes COMPUTE instead of 26 and its
		// jdbcType NULL.
		put(java.sql.Types.NULL, 393, COMPUTE, 0);
		put(java.sql.Types.NULL, 2448, COMPUTE, 2);
		put(java.sql.Types.NULL, 2449, COMPUTE, 2);
		put(java.sql.Types.NULL, 384, 10, 0);
		put(java.sql.Types.NULL, 388, 8, 0);
		put(java.sql.Types.NULL, 448, COMPUTE, 2);
		put(java.sql.Types.NULL, 456, COMPUTE, 2);
		put(java.sql.Types.NULL, 457, COMPUTE, 2);
		put(java.sql.Types.NULL, 452, COMPUTE, 0);
		put(java.sql.Types.NULL, 480, COMPUTE, 0);
		put(java.sql.Types.NULL, 912, COMPUTE, 0);
		put(java.sql.Types.NULL, 913, COMPUTE, 0);
		put(java.sql.Types.NULL, 908, COMPUTE, 2);
		put(java.sql.Types.NULL, 909, COMPUTE, 2);
		put(java.sql.Types.NULL, 996, COMPUTE, 0);
		put(java.sql.Types.NULL, 997, COMPUTE, 0);
		put(java.sql.Types.NULL, 468, COMPUTE, 0);
		put(java.sql.Types.NULL, 469, COMPUTE, 0);
		put(java.sql.Types.NULL, 464, COMPUTE, 2);
		put(java.sql.Types.NULL, 465, COMPUTE, 2);
		put(java.sql.Types.NULL, 472, COMPUTE, 2);
		put(java.sql.Types.NULL, 473, COMPUTE, 2);
	}

}
