/*
 * Wraps one fixed-layout SQLVAR entry inside a larger byte array and exposes its fields as cached
 * Java values. Construction reads the fields once: type, length, data, indicator and name length
 * in field initializers, which run after the superclass constructor and before the constructor
 * body, then the name, precision, scale, parameter bytes, extended length and LOB lengths in the
 * body. Each setter writes the array first and then updates its cached field, so getters see
 * setter calls but not changes other code makes to the array. Several fields share bytes:
 * precision and scale sit at offsets 2 and 3 inside the length, the LOB length spans type and
 * length, and the LOB data length shares offset 8 with the indicator.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.SQLExceptions;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class SqlvarBuffer extends CmbuBuffer {

	/**
	 * Initialized before the data field, so getBufferType reads offset 4 itself instead of using
	 * the cached data.
	 */
	private int type = getBufferType();
	private short length = getBufferLength();
	private int data = getBufferData();
	private int indicator = getBufferIndicator();
	private String name;
	/**
	 * Must be set before the constructor body runs, because getBufferName uses it as the byte
	 * count of the name.
	 */
	private short nameLength = getBufferNameLength();

	private int precision;
	private int scale;

	private byte parameterType;

	private int extendedLength;

	private int lobLength;
	private int lobDataLength;

	private byte parameterClass;

	public static SqlvarBuffer wrap(ByteBuffer parent, int offset, int length, CmbuCharacterConversion charset)
					throws SQLException {
		return new SqlvarBuffer(parent, offset, length, charset);
	}

	private SqlvarBuffer(ByteBuffer parent, int offset, int length, CmbuCharacterConversion charset)
					throws SQLException {

		// ByteBuffer.array() throws for a buffer with no accessible backing array, such as a
		// direct or read-only buffer, so only array-backed buffers can be wrapped.
		super(parent.array(), offset, length, charset);

		this.name = getBufferName();

		// offset 2
		this.precision = getBufferPrecision();

		// offset 3
		this.scale = getBufferScale();

		// offset 22
		this.parameterType = getBufferParameterType();

		// offset 23
		this.parameterClass = getBufferParameterClass();

		// offset 32
		this.extendedLength = getBufferExtendedLength();

		// offset 0
		this.lobLength = getBufferLobLength();

		// offset 8
		this.lobDataLength = getBufferLobDataLength();

	}

	public int getData() {
		return this.data;
	}

	private int getBufferData() {
		return getInt(4);
	}

	public int getIndicator() {
		return this.indicator;
	}

	private int getBufferIndicator() {
		return getInt(8);
	}

	public short getLength() {
		return this.length;
	}

	private short getBufferLength() {
		return getShort(2);
	}

	public String getName() {
		return this.name;
	}

	private String getBufferName() throws SQLException {
		try {
			// Decodes nameLength bytes starting 14 past this buffer's offset in the shared array,
			// using the Java name of the conversion's charset. A length of 0 gives an empty
			// string, and a negative length makes the String constructor throw
			// IndexOutOfBoundsException.
			return new String(this.getBytes(), (this.offset + 14), this.nameLength, this.charset.getCharsetProxy().name());
		} catch (UnsupportedEncodingException e) {
			throw logger.throwing(SQLExceptions.wrap(e, "charset=%s", this.charset));
		}
	}

	public short getNameLength() {
		return this.nameLength;
	}

	private short getBufferNameLength() {
		return getShort(12);
	}

	public int getPrecision() {
		return this.precision;
	}

	private int getBufferPrecision() {
		return get(2);
	}

	public int getScale() {
		return this.scale;
	}

	private int getBufferScale() {
		return get(3);
	}

	public int getType() {
		return this.type;
	}

	private int getBufferType() {

		short rawType = getRawType();
		// A data value of 0xFFFF reports the type as BINARY or VARBINARY
		if (getBufferData() == 0xFFFF) {

			// Depends on the Db2TypeInfo table. A raw type whose entry has lengthFieldSize 2, such
			// as 449, becomes 908 or 909, and one with 0, such as 452, becomes 912 or 913.
			// DrdaUtils.isNullable picks the code within each pair.
			TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(rawType);
			return (typeInfo.lengthFieldSize == 0) ?
			// Fixed width type: BINARY
							(DrdaUtils.isNullable(rawType) ? 913 : 912)
							// Variable length type: VARBINARY
							: (DrdaUtils.isNullable(rawType) ? 909 : 908);
		}

		return rawType;
	}

	private short getRawType() {
		return getShort(0);
	}

	/**
	 * @param data the data to set
	 */
	public void setData(int data) {
		putInt(4, data);
		this.data = data;
	}

	/**
	 * @param indicator the indicator to set
	 */
	public void setIndicator(int indicator) {
		putInt(8, indicator);
		this.indicator = indicator;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		putShort(2, (short) length);
		this.length = (short) length;
		// A length outside the short range is truncated at offset 2 and also stored in full at
		// offset 32. setLength(40000) writes (short) -25536, the comparison fails, and
		// extendedLength becomes 40000; setLength(100) leaves the extended length unchanged.
		if (this.length != length) {
			setExtendedLength(length);
		}
	}

	/**
	 * @param precision the precision to set
	 */
	public void setPrecision(byte precision) {
		put(2, precision);
		this.precision = precision;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(byte scale) {
		put(3, scale);
		this.scale = scale;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		putShort(0, (short) type);
		// The cached type keeps the full int while the array holds only its low 16 bits, and no
		// BINARY/VARBINARY remap is applied here.
		this.type = type;
	}

	public void setParameterType(byte parameterType) {
		put(22, parameterType);
		this.parameterType = parameterType;
	}

	public byte getParameterType() {
		return parameterType;
	}

	public byte getParameterClass() {
		return parameterClass;
	}

	private byte getBufferParameterType() {
		return get(22);
	}

	public void setParameterClass(byte parameterClass) {
		put(23, parameterClass);
		this.parameterClass = parameterClass;
	}

	private byte getBufferParameterClass() {
		return get(23);
	}

	/**
	 * @param ccsid the ccsid to set
	 */
	public void setCcsid(int ccsid) {
		// Stores the CCSID in the name area. The name length becomes 8, the int goes at offset 14,
		// and the cached name becomes its decimal text, so 500 gives "500".
		putShort(12, (short) 8);
		nameLength = 8;

		putInt(14, ccsid);
		name = "" + ccsid;
	}

	public int getCcsid() {
		// Only a name length of exactly 8 is read as a CCSID. Any other length, or a name that is
		// not decimal text, returns 0.
		if (nameLength == 8) {
			try {
				return Integer.parseInt(name);
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}

		return 0;
	}

	public void setBitDataFlags() {
		setCcsid(SqldaBuffer.SQLCCBI);
	}

	/**
	 * @return the extendedLength
	 */
	public int getExtendedLength() {
		return extendedLength;
	}

	private int getBufferExtendedLength() {
		return getInt(32);
	}

	/**
	 * @param value the extendedLength to set
	 */
	public void setExtendedLength(int value) {
		putInt(32, value);
		this.extendedLength = value;
	}

	/**
	 * @param value the extended precision to set
	 */
	public void setExtendedPrecision(int value) {
		// Written to the array only: there is no cached field or getter for it, and construction
		// does not read it.
		putInt(28, value);
	}

	private int getBufferLobLength() {
		return getInt(0);
	}

	private int getBufferLobDataLength() {
		return getInt(8);
	}

	public int getLobLength() {
		return this.lobLength;
	}

	public int getLobDataLength() {
		return this.lobDataLength;
	}

	public void setLobLength(int lobLength) {
		putInt(0, lobLength);
		this.lobLength = lobLength;
	}

	public void setLobDataLength(int lobDataLength) {
		putInt(8, lobDataLength);
		this.lobDataLength = lobDataLength;
	}
}
