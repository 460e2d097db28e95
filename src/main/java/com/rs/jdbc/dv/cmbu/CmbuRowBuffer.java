package com.rs.jdbc.dv.cmbu;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.HexDump;
import com.rs.jdbc.dv.DvAbstractResultSet;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Reads column values of one row held in a byte buffer. Column offsets come from the subclass
 * through getColumnAccessInfo. A nullable column starts with a 2-byte indicator, where -1 means
 * SQL NULL, and varying-length types follow it with a 2-byte length header.
 */
abstract class CmbuRowBuffer extends CmbuBuffer {

	public final static int SQLCODE_OFFSET = 0;
	protected final SqldaBuffer sqlda;
	protected final boolean serverHas1208BugFix;
	
	protected CmbuRowBuffer(ByteBuffer bytes, int offset, int length, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		super(bytes, offset, length, charset);
		this.sqlda = sqlda;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	/**
	 * Gets the SQLCODE for this row.
	 * 
	 * @return the relative sqlcode, typically 0 or 100
	 */
	public int getSqlCode() {
		// The SQLCODE is the 4-byte int at the start of the row buffer.
		return getInt(SQLCODE_OFFSET);
	}
	
	/**
	 * Get column data for the current row as byte[].
	 * <p>
	 * This is used for <code>ResultSet.getBytes</code>, and the value is truncated to maxFieldSize.
	 * 
	 * </p>
	 * @param columnIndex zero based column index
	 * @param maxFieldSize value returned by <code>ResultSet.getMaxBytes()</code>
	 * @return binary data as byte array
	 */
	public byte[] getBytes(int columnIndex, int maxFieldSize) throws SQLException {
		CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		int columnDataOffset = columnInfo.offset;
		int columnByteLength = columnInfo.length;

		int db2ColumnType = sqlda.getNativeColumnType(columnIndex);
		// Only these types convert to byte[]. Any other type throws a conversion error naming both
		// types.
		switch (db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457:
		case 904:
		case 908:
		case 909:
		case 912:
		case 913: {
			if (DrdaUtils.isNullable(db2ColumnType)) {
				short isNull = getShort(columnDataOffset);
				if (isNull == -1) {
					// column with null
					return null;
				}
				// Step past the indicator. For a 12-byte nullable column, data starts at offset +
				// 2 with 10 bytes left.
				columnDataOffset += 2;
				columnByteLength -= 2;
			}
			// varying length types carry a 2 byte length header
			switch (db2ColumnType) {
			case 448:
			case 449:
			case 456:
			case 457:
			case 904:
			case 908:
			case 909:
				// The header, not the column length, gives the byte count. A header of 7 yields a
				// 7-byte array read just after the header.
				columnByteLength = getShort(columnDataOffset);
				columnDataOffset += 2;
				break;
			default:
				break;
			}
			// Types 912 and 913 keep the fixed length left after the indicator. maxFieldSize caps
			// the byte count.
			byte[] bytes = new byte[Math.min(columnByteLength, maxFieldSize)];
			// get reads from the current position, so the position is moved first.
			position(columnDataOffset);
			this.get(bytes);
			return bytes;
		}
		default:
			throw logger.throwing(
					DvAbstractResultSet.valueConversionException(DrdaConstants.getTypeName(db2ColumnType), "byte[]"));
		}
	}

	/**
	 * Get the {@code ColumnAccessInfo} structure for the given column.
	 * 
	 * @param columnIndex zero based column index
	 */
	abstract CmbuRowData.ColumnAccessInfo getColumnAccessInfo(int columnIndex) throws SQLException;

	/**
	 * Get a bounded binary/byte oriented stream on top of current column.
	 *
	 * @param columnIndex zero based column index
	 * @param maxFieldSize value returned by <code>ResultSet.getMaxBytes()</code>
	 */
	public InputStream getBinaryInputStreamMax(int columnIndex, int maxFieldSize) throws SQLException {
		CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		int columnDataOffset = columnInfo.offset;
		int db2ColumnType = sqlda.getNativeColumnType(columnIndex);
		int columnLengthNoNull = columnInfo.length;
		// The indicator is checked before dispatching on type, so NULL returns null even for types
		// the switch would reject.
		if (DrdaUtils.isNullable(db2ColumnType)) {
			int isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null; // column with null
			}
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}

		switch (db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457: {
			short length = getShort(columnDataOffset);
			// maxFieldSize truncates the stream. A header of 100 with maxFieldSize 40 exposes only
			// 40 bytes.
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnInfo.length) {
				logger.throwingSQLException(
						"Column %,d length header value (%,d) is greater than the column definition length (%,d)",
						columnIndex, length, columnInfo.length);
			}
			position(columnDataOffset + 2);
			return getBinaryInputStream(lengthAdj, true);
		}
		case 452:
		case 453: {
			// Fixed-length types have no header. The stream covers the bytes left after the
			// indicator, clamped to maxFieldSize.
			int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			position(columnDataOffset);
			return getBinaryInputStream(lengthAdj, true);
		}
		case 908:
		case 909: {
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnInfo.length) {
				throw logger.throwingSQLException(
						"Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length,
						columnInfo.length);
			}
			position(columnDataOffset + 2);
			return getBinaryInputStream(lengthAdj, false);
		}
		case 912:
		case 913: {
			int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			position(columnDataOffset);
			return getBinaryInputStream(lengthAdj, false);
		}
		default:
			throw logger.throwingSQLException("Not implemented yet, column type: %s", db2ColumnType);
		}
	}
    
	/**
	 * Get a bounded character-based reader on top of current column.
	 * <p>Subject to {@link java.sql.Statement#setMaxFieldSize(int)}.
	 * 
	 * @param columnIndex - zero based
	 * @param maxFieldSize value returned by {@code ResultSet.getMaxBytes()}
	 */
	public Reader getReaderMax(int columnIndex, int maxFieldSize) throws SQLException {
		// maxFieldSize bounds bytes before decoding, so the limit counts bytes, not characters.
		// The reader uses the connection charset, not the per-column charset that getStringColumn
		// uses.
		InputStream boundedInputStream = getBinaryInputStreamMax(columnIndex, maxFieldSize);
		return boundedInputStream == null ? 
				null : new InputStreamReader(boundedInputStream, charset.getCharsetProxy().getCharset());		
	}

	/**
	 * Get column data for the current row and specified column as Object.
	 * 
	 * @param columnIndex
	 *            zero based column index
	 * @param maxFieldSize
	 *            value returned by <code>ResultSet.getMaxBytes()</code>
	 * @return data as an object
	 * @see #getStringColumn(int, int)
	 */
	public Object getObject(int columnIndex, int maxFieldSize) throws SQLException {
		return getObjectPrivate(columnIndex, maxFieldSize, getColumnAccessInfo(columnIndex));
	}
	
	/**
	 * Maps native types to Java objects. Dates, times and timestamps are parsed from their text,
	 * numbers are boxed, and binary becomes byte[] clamped to maxFieldSize. Other types with a
	 * text form come back as String.
	 */
	private Object getObjectPrivate(int columnIndex, int maxFieldSize, CmbuRowData.ColumnAccessInfo columnAccessInfo) throws SQLException {
		int columnDataOffset = columnAccessInfo.offset;
		int db2ColumnType = columnAccessInfo.type;
		int columnLengthNoNull = columnAccessInfo.length;
		
		if (DrdaUtils.isNullable(db2ColumnType)) {
			short isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				// column with null
				return null;
			}
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}
		
		// special handling of some types
		String nativeString = getStringPrivate(columnIndex, maxFieldSize, columnAccessInfo);
		// getStringPrivate receives the unadjusted access info and skips the indicator itself. It
		// returns null for types without a text form, and the switch decodes those from the raw
		// bytes.
		switch (db2ColumnType) {
		case 384:
		case 385: {
			assert nativeString != null;
			// Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException
			// otherwise.
			return Date.valueOf(nativeString);
		}
		case 388:
		case 389: {
			assert nativeString != null;
			// Java times use the colon format "10:40:41", but the server may send "10.40.41"
			return Time.valueOf(nativeString.replace('.', ':'));
		}
		case 392:
		case 393: {
			assert nativeString != null;
			try {
				return DvTimestamp.valueOf(nativeString);
			} catch (final NumberFormatException e) {
				// if some sort of buffer/stream confusion then print some
				// contents of the buffer to hopefully recognize the sequence
				byte[] bytes = new byte[columnLengthNoNull];
				position(columnDataOffset);
				this.getByteBuffer().get(bytes, 0, columnLengthNoNull);
				// The raw bytes are logged at debug level, in hex and as text in the platform
				// default charset, before an SQLException is thrown.
				logger.debug("NumberFormatException parsing TIMESTAMP: " + HexDump.bytesToHex(bytes, true) + " " + new String(bytes));
				throw logger.throwingSQLException("Invalid TIMESTAMP value in column %s", columnIndex);
			}
		}
		case 404:
		case 405:
		case 408:
		case 409:
		case 412:
		case 413:
		case 912:
		case 913: {
			// Fixed-length binary is returned as byte[], truncated to maxFieldSize.
			int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset);
			this.get(bytes);
			return bytes;
		}
		case 480:
		case 481: {
			if (columnLengthNoNull <= 4) {
				// a single-precision value is placed in the high 32 bits
				int intBits = getInt(columnDataOffset);
				// After widening, the same ibmTof64i conversion serves both widths. The low 32
				// bits are zero.
				long bits = DrdaUtils.ibmTof64i(((long) intBits) << 32);
				return Double.longBitsToDouble(bits);
			}
			final long longBits = getLong(columnDataOffset);
			final long bits = DrdaUtils.ibmTof64i(longBits);
			return Double.longBitsToDouble(bits);
		}
		case 484:
		case 485: {
			int columnPrecision = sqlda.getColumnPrecision(columnIndex);
			int columnScale = sqlda.getColumnScale(columnIndex);
			// readBigDecimal indexes the array from getBytes(), so this buffer's offset is added.
			// Precision and scale come from the SQLDA.
			return DrdaUtils.readBigDecimal(getBytes(), offset+columnDataOffset, 
					columnPrecision, columnScale);
		}
		case 492:
		case 493:
			// read as long after the switch
			break;
		case 496:
		case 497:
		case 960:
		case 961:
		case 964:
		case 965:
		case 968:
		case 969:
		case 988:
		case 989: {
			// All these types read as a 4-byte int, boxed to Integer.
			return getInt(columnDataOffset);
		}
		case 500:
		case 501: {
			// Boxed to Short, not Integer.
			return getShort(columnDataOffset);
		}
		case 904: {
			// The row id length comes from the 2-byte header, clamped to maxFieldSize.
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				logger.throwingSQLException(
						"Column %,d length header value (%,d) is greater than the column definition length (%,d)",
						columnIndex, length, columnAccessInfo.length);
			}
			final byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset + 2);
			this.get(bytes);
			return new DvRowId(bytes);
		}
		case 908:
		case 909: {
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				throw logger.throwingSQLException(
						"Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length,
						columnAccessInfo.length);
			}
			byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset + 2);
			this.get(bytes);
			return bytes;
		}
		case 996:
		case 997: {
			// DecFloat, 8 or 16 bytes
			byte[] bytes = new byte[columnLengthNoNull];
			position(columnDataOffset);
			this.get(bytes);
			// Every special value other than infinity becomes the string "NaN". Infinity becomes
			// "Infinity" whatever its sign.
			if (DecFloatHelper.isSpecialValue(bytes)) {
				FloatingPointSpecialValue special = DecFloatHelper.readDecFloatSpecialValue(bytes);
				if (special.isInfinity()) {
					return "Infinity";
				} else {
					return "NaN";
				}
			} else {
				// An 8-byte value uses the 16-digit reader. Any other length uses the 34-digit
				// one.
				return columnLengthNoNull == 8 ?
						DecFloatHelper.readDecFloat16BigDecimal(bytes) : DecFloatHelper.readDecFloat34BigDecimal(bytes);
			}
		}
		case 2448:
		case 2449: {
			// getStringPrivate also renders 2448/2449 as text, which is parsed here.
			return DvTimestamp.valueOf(nativeString);
		}
		default:
			// fall back to the native string; unknown types without one throw
			if (nativeString != null) {
				return nativeString;
			}
			
			throw logger.throwingSQLException("Not implemented yet, column type: %s, columnIndex: %s", 
					db2ColumnType, columnIndex);
		}
		// BIGINT columns
		return DrdaUtils.getLong(getBytes(), offset+columnDataOffset, getByteOrder());
	}	

	/**
	 * Decodes types that have a text form. Returns null for SQL NULL and for every other type,
	 * which callers take as a signal to decode another way. Uses the column's CCSID charset when
	 * known, otherwise the connection charset.
	 */
	private String getStringPrivate(int columnIndex, int maxFieldSize, CmbuRowData.ColumnAccessInfo columnAccessInfo)
			throws SQLException {
		
		int columnDataOffset = columnAccessInfo.offset;
		int db2ColumnType = columnAccessInfo.type;
		int columnLengthNoNull = columnAccessInfo.length;
		CharsetProxy columnCharset = columnAccessInfo.charsetInfo == null 
				? charset.getCharsetProxy() : columnAccessInfo.charsetInfo.getCharset();
				
		if (DrdaUtils.isNullable(db2ColumnType)) {
			short isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null; // column with null
			}
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}

		switch (db2ColumnType) {
		case 384:
		case 385:
		case 388:
		case 389:
		case 392:
		case 393: {
			// Date and time text fills the whole fixed length after the indicator. maxFieldSize is
			// not applied.
			return getString(columnDataOffset, columnLengthNoNull, columnCharset);
		}

		case 448:
		case 449:
		case 456:
		case 457:
		case 464:
		case 465:
		case 2448:
		case 2449: {
			int length = getShort(columnDataOffset);
			// maxFieldSize caps the header before graphic doubling. A graphic header of 5 with
			// maxFieldSize 3 reads 6 bytes.
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				logger.throwingSQLException(
						"Column %,d length header value (%,d) is greater than the column definition length (%,d), maxFieldSize=%,d, columnInfo=%s",
						columnIndex, length, columnAccessInfo.length, maxFieldSize, columnAccessInfo);
			}
			if (db2ColumnType == 465 || db2ColumnType == 464) {
				// graphic lengths count double-byte characters
				lengthAdj *= 2;
				if (Charsets.isMixed(columnCharset)
						&& (columnAccessInfo.charsetInfo == null || columnAccessInfo.charsetInfo.getCcsid() == 0)) {
					// special-case for ccsid of 0 and mixed encoding
					return getDoubleByteString(columnDataOffset + 2, columnCharset, lengthAdj);
				}
			}
			// The text starts after the 2-byte header.
			return getString(columnDataOffset + 2, lengthAdj, columnCharset);
		}
		case 452:
		case 453:
			break;
		case 468:
		case 469:
			if (Charsets.isMixed(columnCharset)
					&& (columnAccessInfo.charsetInfo == null || columnAccessInfo.charsetInfo.getCcsid() == 0)) {
				// special-case for ccsid of 0 and mixed encoding
				int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
				return getDoubleByteString(columnDataOffset, columnCharset, lengthAdj);
			}
			break;
		default:
			// Returning null sends getObjectPrivate and getStringColumn to their own decoding.
			return null;
		}
		// Reached by 452/453, and by 468/469 outside the mixed-charset CCSID 0 case. Reads the
		// fixed length clamped to maxFieldSize.
		int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
		return getString(columnDataOffset, lengthAdj, columnCharset);
	}

	/**
	 * Get column as a string decoded with the double-byte counterpart of a mixed {@code columnCharset}.
	 * 
	 * @param columnDataOffset
	 * @param columnCharset
	 * @param lengthAdj
	 */
	private String getDoubleByteString(int columnDataOffset, CharsetProxy columnCharset, int lengthAdj) {
		return getString(columnDataOffset, lengthAdj, Charsets.getDoubleByteCharset(columnCharset));
	}
	
	/**
	 * 
	 * @param columnIndex
	 *            zero based column index
	 * @param maxFieldSize
	 *            value returned by <code>ResultSet.getMaxBytes()</code>
	 * @return data as a String
	 * @see #getObject(int, int)
	 */
	public String getStringColumn(int columnIndex, int maxFieldSize) throws SQLException {
		CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		String nativeString = getStringPrivate(columnIndex, maxFieldSize, columnInfo);
		// A null string means either SQL NULL or a type without a text form. getObject returns
		// null for the first and decodes the second.
		if (nativeString != null) {
			switch (columnInfo.type) {
			case 388: 
			case 389: {
				// Java times use the colon format "10:40:41", but the server may send "10.40.41"
				return nativeString.replace('.', ':');
			}
			default:
				return nativeString;
			}
		}

		Object result = getObject(columnIndex, maxFieldSize);
		if (result instanceof byte[]) {
			// Binary results are rendered as hex.
			return HexDump.bytesToHex((byte[]) result, true);
		} else {
			return result == null ? null : result.toString();
		}
	}

	/**
	 * Get the uncompressed raw row data.
	 * 
	 * @param sqlcode the sqlcode value of the row
	 * @return the raw bytes of the row
	 */
	public abstract byte[] getUncompressedRowBytes(int sqlcode) throws SQLException;
}
