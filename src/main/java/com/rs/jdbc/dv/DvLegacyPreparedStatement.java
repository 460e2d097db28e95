package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.HexDump;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Prepared statement for legacy connections. Nothing is prepared on the server. Every parameter is
 * a marker, and each bound value is rewritten into SQL literal text.
 */
@SuppressWarnings("unused")
public class DvLegacyPreparedStatement extends DvPreparedStatement {

	@SuppressWarnings("cast")
	public DvLegacyPreparedStatement(
			DvConnection<?> dvConnection, 
			String api, 
			String userSql, 
			int resultSetType, 
			int resultSetConcurrency, 
			int resultSetHoldability,
			CharsetProxy charset, 
			int mrClientNumber, 
			int mrClientCount)
	throws SQLException {
		super(dvConnection, api, userSql, resultSetType, resultSetConcurrency, resultSetHoldability, charset, 
				mrClientNumber, mrClientCount);
		// CALL statements are not handled by this class. The check runs only when assertions are
		// enabled.
		assert !isCall(userSql);
	}

	@Override
	protected short countParameters() {
		return countParameterMarkers(userSql);
	}

	/**
	 * Fill the parameters of type {@code DvPreparedStatement.TypedValue}
	 * inserting markers for all parameters.
	 * Actual values provided by the user will be instantiated
	 * individually by setXXX() methods.
	 * @throws SQLException 
	 */
	@Override
	protected void createParameterTypedValues() throws SQLException {
		for (int i = 0; i < parameterCount; ++i) {
			// The 448 passed here is what tryConvertToTargetType asserts as db2Type, so keep the
			// two in step.
			TypedValue tv = new TypedValue(448, 0);
			tv.isMarker = true;
			// Indexes are 1-based, matching JDBC setXXX parameter indexes.
			tv.valueIndex = i + 1;
			parameters.set(i, tv);
		}
	}
	
	/**
	 * @return number of parameter markers (which is the same as typed values for legacy database)
	 */
	@Override
	@SuppressWarnings("unused")
	protected int prepare(short pCount, String apiStr, CharsetProxy bufferCharset, int mrClientNumber, 
			int mrClientCount)
	throws SQLException {
		// No server round trip happens here, and the arguments are not used.
		createParameterTypedValues();
		//Create array of TypedValue instances, inserting all parameters as markers.
		return parameterCount;
	}

	/**
	 * Replace the value of a marker parameter by its SQL literal text.
	 * @param parameterIndex
	 * @param tv
	 */
	@Override
	protected void tryConvertToTargetType(
			int parameterIndex, 
			TypedValue tv)
	throws SQLException {
		assert tv.value != null;
		assert tv.db2Type == 448;
		String valueStr;
		// Numbers are inlined unquoted, for example Integer 42 becomes 42. Types not listed, such
		// as dates, fall through to the quoted-string default.
		switch (tv.type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
					valueStr = String.valueOf(tv.value);
					break;
		case Types.LONGVARBINARY:
		case Types.BINARY:
		case Types.VARBINARY:
					// The cast fails with ClassCastException if a binary-typed value is not a byte
					// array.
					valueStr = HexDump.bytesToHex((byte[])tv.value, true);
					valueStr = "X'" + valueStr + "'";
					break;
		case Types.BOOLEAN:
					// Booleans become one-byte hex literals, not TRUE or FALSE.
					valueStr = ((Boolean)tv.value) ? "X'01'" : "X'00'";
					break;
		// Character data
		case Types.CHAR:
		case Types.VARCHAR:
		// Embedded quotes are doubled, so O'Brien becomes 'O''Brien'.
		default:	valueStr = String.valueOf(tv.value).replace("'", "''");
					valueStr = "'" + valueStr + "'";
					break;
		}
		tv.value = valueStr;
	}

}
