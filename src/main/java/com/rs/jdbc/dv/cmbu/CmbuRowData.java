package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.ColumnCharsetInfo;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * Cursor over a block of rows. currentRow views the row chosen by next(), and every column getter
 * throws unless currentRowValid is set.
 */
public abstract class CmbuRowData extends CmbuBuffer {
    protected final ColumnAccessInfo[] columnAccessInfos; //length = sqlda.used
    protected CmbuRowBuffer currentRow;
    protected int rowDataOffset;
    protected final SqldaBuffer sqlda;
    protected boolean currentRowValid;
    protected int position;
    protected boolean serverHas1208BugFix;
    /**
     * Location of one column in the current row. offset and length include the null indicator,
     * which CmbuRowBuffer skips. -1 marks an unset field.
     */
    final static class ColumnAccessInfo {
    	public int length = -1;  //-1 == invalid/uninitialized
    	public int offset = -1;  //-1 == invalid/uninitialized
    	public int type = -1;
    	public ColumnCharsetInfo charsetInfo; //NOT initialized like length,offset,type
    	/**
    	 * Leaves charsetInfo null, so CmbuRowBuffer falls back to the connection charset.
    	 */
    	public ColumnAccessInfo() {
    	}
    	public ColumnAccessInfo(int offset, int length, int type,
    			int ccsid, CharsetProxy connectionCharset, boolean serverHas1208BugFix) {
    		this.offset = offset;
    		this.length = length;
    		this.type = type;
    		setCharset(ccsid, connectionCharset, serverHas1208BugFix);
    	}
    	
    	/**
    	 * type is not checked, so an info with type -1 can still count as valid.
    	 */
    	public boolean isValid() {
    		return offset != -1 && length != -1;
    	}

    	public void setCharset(int ccsid, CharsetProxy connectionCharset, boolean serverHas1208BugFix) {
			this.charsetInfo = new ColumnCharsetInfo(ccsid, connectionCharset, serverHas1208BugFix);
		}

		@Override
    	public String toString() {
    		return "ColumnAccessInfo[offset=" + offset + ", length=" + length + ", type=" + type + ", charset=" 
    				+ (charsetInfo == null ? null : charsetInfo.getCharset()) + "]";
    	}
    }
    
	/**
	 * Return the byte length that a decimal value of a given precision takes.
	 */
	
	public static int decimalByteLength(int columnPrecision)
	{
		// Precision 5 takes 3 bytes, precision 6 takes 4, and precision 31 takes 16.
		return (columnPrecision / 2) + 1;
	}

	/**
	 * Return the number of bytes that the current row occupies, including null indicators,
	 * length fields and data of each column.
	 */
	
	public abstract int getRowByteSize();
	
	protected static int getByteSize(int columnType, int columnSize, int columnPrecision)  throws SQLException {
		TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(columnType);
		return getByteSize(typeInfo, columnSize, columnPrecision, null, 0);
	}
	
	public static int getByteSize(SqlvarBuffer sqlvar)  throws SQLException {
		int columnType = sqlvar.getType();
		int columnSize = sqlvar.getLength();
		if (columnSize < 0 || (sqlvar.getExtendedLength() > Short.MAX_VALUE && (short) sqlvar.getExtendedLength() == columnSize)) {
			// the full length is in the extended length field, SQLLEN holds its low 16 bits
	    	columnSize = sqlvar.getExtendedLength();
		}
		int columnPrecision = sqlvar.getPrecision();
		
		TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(columnType);
		if (typeInfo == null) {
			// Type 0 occupies no bytes instead of failing as an unknown type.
			if (columnType == 0)
				return 0;
			
			throw logger.throwingSQLException("CmbuRowData>getByteSize, unknown type: %s", columnType);
		}
		return getByteSize(typeInfo, columnSize, columnPrecision, null, sqlvar.getCcsid());
	}

	/**
	 * @param ccsid - CCSID used to look up the charset of the column/value
	 */
	public static int getByteSize(TypeInfo typeInfo, int columnLength, int columnPrecision, Object value, int ccsid) throws SQLException {
		return getByteSize(typeInfo, columnLength, columnPrecision, value, Charsets.toCharsetFromCcsid(ccsid));
	}

	/**
	 * Obtains the byte size of a column*, including the null indicator and the length indicators.
	 * <p/>
	 * * Incorrect precision, length or values may generate incorrect results.
	 *
	 * @param typeInfo type information
	 * @param columnLength if {@code -1} {@code value} is used and should not be {@code null}
	 * @param columnPrecision precision used for decimal columns
	 * @param value used when {@code length} if {@code -1}
	 * @param charset column/value charset, used when {@code length} is -1 and input Object is of type String
	 * @return byte size of embedded column, insert row or row buffer
	 * @throws SQLException
	 */
	public static int getByteSize(TypeInfo typeInfo, int columnLength, int columnPrecision, Object value, CharsetProxy charset)  throws SQLException {
		// A nullable column with 10 data bytes and lengthFieldSize 2 takes 2 + 10 + 2 = 14 bytes.
		int nullIndicatorSize = DrdaUtils.isNullable(typeInfo.type) ? 2 : 0;
		return nullIndicatorSize + getDataSize(typeInfo, columnLength, columnPrecision, value, charset) + typeInfo.lengthFieldSize;
	}

	/**
	 * Simple-counting method for column byte size including NULL and length indication overhead.
	 */
	public static int getByteSize(TypeInfo typeInfo, int dataSize) {
		int nullIndicatorSize = DrdaUtils.isNullable(typeInfo.type) ? 2 : 0;
		return nullIndicatorSize + dataSize + typeInfo.lengthFieldSize;
	}

	/**
	 * This doesn't have the overhead of the null indicator or the length indicators.
	 *
	 * @param typeInfo
	 * @param columnLength
	 * @param columnPrecision
	 * @param value Column value to lookup when column {@code length} is -1
	 * @param charset charset of this column
	 * @return data-only byte size of embedded column, insert row or row buffer
	 * @throws SQLException
	 */
	public static int getDataSize(TypeInfo typeInfo, int columnLength, int columnPrecision, Object value, CharsetProxy charset) throws SQLException {
		// Checks run in this order: fixed type size, decimal precision, graphic doubling, declared
		// length, then the value itself. A null value yields nullSize.
		if (typeInfo.typeSize != -1)
			return typeInfo.typeSize;
		
		if (typeInfo.type == 484 || typeInfo.type == 485) {
			return CmbuRowData.decimalByteLength(columnPrecision);
		}
		
		// Graphic lengths count two-byte characters, so a length of 10 means 20 bytes.
		if (columnLength != -1 && DrdaConstants.isGraphic(typeInfo.type))
			return columnLength * 2;

		if (columnLength != -1)
			return columnLength;

		// for variable length column, get actual length from value.
		if (value == null)
			return typeInfo.nullSize;
		
		// These are exact class matches, so a BigDecimal subclass ends in the exception. byte[]
		// and stream descriptors use instanceof.
		Class<?> clazz = value.getClass();
		// The size is the encoded length in the given charset, which can differ from the char
		// count.
		if (clazz == String.class)
			return CmbuBuffer.getBytes((String) value, charset).length;
		if (clazz == BigDecimal.class)
			return CmbuRowData.decimalByteLength(((BigDecimal) value).precision());
		if (clazz == Float.class)
			return 4;
		if (clazz == Double.class)
			return 8;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		
		if (value instanceof CmbuStreamDescriptor) {
			long totalSize = ((CmbuStreamDescriptor)value).totalSize;
			// Sizes above Integer.MAX_VALUE are rejected before the int cast could truncate them.
			if (totalSize > Integer.MAX_VALUE)
				throw logger.throwingSQLException("LOB size exceeds int: %d", totalSize);
			return (int) totalSize;
		}
		throw logger.throwingSQLException("CmbuRowData>getByteSize, unknown type: %s, value: %s", typeInfo, value);
	}
	
	protected CmbuRowData(ByteBuffer rowData, int offsetParamData, 
			SqldaBuffer sqlda, CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		super(rowData, offsetParamData, charset);
		this.sqlda = sqlda;
		// One slot per used SQLVAR. Entries stay null until they are filled.
		this.columnAccessInfos = new ColumnAccessInfo[sqlda.getSqlvarUsedCount()];
		this.serverHas1208BugFix = serverHas1208BugFix;
	}
	
	private void checkIsRowValid() throws SQLException {
		if (!currentRowValid) throw logger.throwingSQLException("Current row in the ResultSet is out of bounds");
	}

	public InputStream getBinaryInputStreamMax(int columnIndex, int maxFieldSize) throws SQLException {
		checkIsRowValid();
		return currentRow.getBinaryInputStreamMax(columnIndex, maxFieldSize);
	}

	public byte[] getBytesMax(int columnIndex, int maxFieldSize) throws SQLException {
		checkIsRowValid();
		return currentRow.getBytes(columnIndex, maxFieldSize);
	}

	ColumnAccessInfo[] getColumnAccessInfos() {
		return columnAccessInfos;
	}

	public Object getObjectMax(int columnIndex, int maxFieldSize) throws SQLException {
		checkIsRowValid();
		return currentRow.getObject(columnIndex, maxFieldSize);
	}

	public int getPosition() {
		return position;
	}
	
	public byte[] getRawRowBytes(int sqlcode) throws SQLException {
		checkIsRowValid();
		return currentRow.getUncompressedRowBytes(sqlcode);
	}

	public Reader getReaderMax(int columnIndex, int maxFieldSize) throws SQLException {
		checkIsRowValid();
		return currentRow.getReaderMax(columnIndex, maxFieldSize);
	}

	public String getStringMax(int columnIndex, int maxFieldSize) throws SQLException {
		checkIsRowValid();
		return currentRow.getStringColumn(columnIndex, maxFieldSize);
	}

	public abstract int next() throws SQLException;

	/**
	 * Returns the offset where the row data starts.
	 *
	 * @return offset of row data
	 */
	protected int startOfRowData() { 
		return 4; 
	}

	/**
	 * Gets the SQLCODE for the current row.
	 * 
	 * @return sqlcode of the current row, or 0 if there is no current row
	 * @see #next()
	 */
	public int getSqlCode() {
		return currentRow == null ? 0 : currentRow.getSqlCode();
	}
	
	/**
	 * Base fields are cleared before reset0, so the subclass sees position and rowDataOffset at 0.
	 * This method does not touch currentRow or currentRowValid.
	 */
	public void reset() {
		position = 0;
		rowDataOffset = 0;
		reset0();
	}

	protected abstract void reset0();
}
