/*
 * Wraps or builds a 628-byte status block that carries return codes, register values, an abend
 * code, a function code, a flag byte and two length-prefixed error messages. wrap views received
 * bytes and by default runs validate, which turns a nonzero register 15 into a CmbuSqlException
 * holding both messages and the abend code. create and the int-length constructor start a new
 * buffer with CMBU_EYECATCHER and its byte length. Getters read fixed offsets, and the two message
 * getters read a length prefix to decide how many bytes to decode.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Charsets;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CmbuBaseSegment extends CmbuBuffer {

	/**
	 * The last field, CMBUMG02, starts at 372 and spans 256 bytes, so 372 + 256 = 628; isChained
	 * compares size() against this value.
	 */
	static final int BYTE_SIZE = 628;

	/**
	 * Function return code (always numeric)
	 */
	static final int CMBUOF_OFFSET = 24;

	static final int CMBUOF_LENGTH = 4;

	/**
	 * Condition return code (always numeric)
	 */
	static final int CMBUCO_OFFSET = 28;

	static final int CMBUCO_LENGTH = 4;

	/**
	 * Value or ASCII errno contained in the r0 CPU register
	 */
	static final int CMBURG00_OFFSET = 32;

	static final int CMBURG00_LENGTH = 4;

	/**
	 * Value or ASCII errno contained in the r15 CPU register
	 */
	static final int CMBURG15_OFFSET = 36;

	static final int CMBURG15_LENGTH = 4;

	static final int CMBUALER = 301;

	static final int CMBUCMER = 302;

	static final int CMBUEVER = 303;

	static final int CMBUSCER = 305;

	static final int CMBUBIER = 306;

	static final int CMBUIMER = 307;

	static final int CMBURSER = 308;

	static final int CMBUSGER = 309;

	static final int CMBUCUER = 310;

	static final int CMBUAUER = 311;

	static final int CMBUSTER = 312;

	static final int CMBUODER = 313;

	static final int CMBULIER = 314;

	/**
	 * Hex code of the abend
	 */
	static final int CMBUABCD_OFFSET = 40;

	static final int CMBUABCD_LENGTH = 4;

	/**
	 * Code indicating the function that failed
	 */
	static final int CMBUFU_OFFSET = 44;

	static final int CMBUFU_LENGTH = 1;

	static final int CMBUFUNN = 0;

	static final int CMBUFUAL = 1;

	static final int CMBUFUHL = 2;

	static final int CMBUFUAB = 3;

	static final int CMBUFULG = 4;

	static final int CMBUFUBI = 5;

	static final int CMBUFUAT = 6;

	static final int CMBUFUTI = 7;

	/**
	 * isChained tests bit 0x08 of the function code, which equals this value; codes 9 to 14 and 40
	 * also have that bit set, while 16, 32 and 48 do not.
	 */
	static final int CMBUFUCB = 8;

	static final int CMBUFUBK = 9;

	static final int CMBUFUTE = 10;

	static final int CMBUFUDE = 11;

	static final int CMBUFURP = 12;

	static final int CMBUFUSS = 13;

	static final int CMBUFUWL = 14;

	static final int CMBUFUTD = 16;

	static final int CMBUFUDL = 32;

	static final int CMBUDF01 = 33;

	static final int CMBUFUPC = 34;

	static final int CMBUFUCC = 35;

	static final int CMBUFURL = 37;

	static final int CMBUFUHR = 38;

	static final int CMBUFUSD = 39;

	static final int CMBUFUSX = 40;

	static final int CMBUFUCP = 48;

	static final int CMBUFUPA = 49;

	static final int CMBUFUUN = 255;

	/**
	 * Status information and general flags
	 */
	static final int CMBUFG10_OFFSET = 45;

	static final int CMBUFG10_LENGTH = 1;

	/**
	 * Bit masks over the CMBUFG10 byte. isInternalCloseCursorExecuted tests 0x80 and
	 * isExternalTracingEnabled tests 0x01, while setFlags replaces all eight bits at once.
	 */
	static final int CMBU10CL = 0x80;

	static final int CMBU10PA = 0x40;

	static final int CMBU10RO = 0x20;

	static final int CMBU10CM = 0x10;

	static final int CMBU10RL = 0x08;

	static final int CMBU10HT = 0x04;

	static final int CMBU10CR = 0x02;

	static final int CMBU10NT = 0x01;

	/**
	 * Program control block (PCB) number associated with this execution
	 */
	static final int CMBUPCNM_OFFSET = 46;

	static final int CMBUPCNM_LENGTH = 2;

	/**
	 * Server time of instruction arrival or request completion in microseconds
	 * from UTC time 00:00:00:00000000
	 */
	static final int CMBUTMMI_OFFSET = 48;

	static final int CMBUTMMI_LENGTH = 4;

	/**
	 * The server transaction identifier, if one is associated with the execution
	 */
	static final int CMBUTRID_OFFSET = 52;

	static final int CMBUTRID_LENGTH = 4;

	/**
	 * Client message identifier supplied in the message's CMBUBUMS
	 */
	static final int CMBUMSID_OFFSET = 56;

	static final int CMBUMSID_LENGTH = 4;

	/**
	 * The time that the client connection was authorized by the server console
	 * and server timezone adjustment
	 */
	static final int CMBUSCAU_OFFSET = 60;

	static final int CMBUSCAU_LENGTH = 4;

	/**
	 * Java meta-TX token
	 */
	static final int CMBUJATK_OFFSET = 64;

	static final int CMBUJATK_LENGTH = 4;

	static final int CMBURS01_OFFSET = 68;

	static final int CMBURS01_LENGTH = 44;

	static final int CMBULN01_OFFSET = 112;

	static final int CMBULN01_LENGTH = 2;

	/**
	 * Error message text
	 */
	static final int CMBUMG01_OFFSET = 114;

	static final int CMBUMG01_LENGTH = 256;

	static final int CMBULN02_OFFSET = 370;

	static final int CMBULN02_LENGTH = 2;

	/**
	 * Additional error message text
	 */
	static final int CMBUMG02_OFFSET = 372;

	static final int CMBUMG02_LENGTH = 256;

	public static CmbuBaseSegment create(CmbuCharacterConversion charset) {
		return new CmbuBaseSegment(charset);
	}

	/**
	 * With validate false the bytes are taken as they are, so a nonzero register 15 raises no
	 * exception here; the overload below passes true.
	 */
	public static CmbuBaseSegment wrap(ByteBuffer bb, CmbuCharacterConversion charset, boolean validate) throws SQLException {
		return new CmbuBaseSegment(bb, charset, validate);
	}

	public static CmbuBaseSegment wrap(ByteBuffer bb, CmbuCharacterConversion charset) throws SQLException {
		return wrap(bb, charset, true);
	}

	private CmbuBaseSegment(CmbuCharacterConversion charset) {
		this(BYTE_SIZE, charset);
	}

	protected CmbuBaseSegment(ByteBuffer bb, CmbuCharacterConversion charset) throws SQLException {
		this(bb, charset, true);
	}

	protected CmbuBaseSegment(ByteBuffer bb, CmbuCharacterConversion charset, boolean validate) throws SQLException {
		super(bb, charset);
		if (validate) {
			validate();
		}

	}

	/**
	 * Writes CMBU_EYECATCHER and the given length rather than BYTE_SIZE, so the stored length can
	 * exceed 628 when a larger buffer is requested.
	 */
	protected CmbuBaseSegment(int length, CmbuCharacterConversion charset) {
		super(length, charset);
		put(CMBU_EYECATCHER);
		setByteLength(length);
	}

	/**
	 * Unlike the other wrapping constructors, this one never calls validate.
	 */
	protected CmbuBaseSegment(ByteBuffer bb, int offset, CmbuCharacterConversion charset) {
		super(bb, offset, charset);
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		describeField(sb, "EyeCatcher (EYECATCHER)", 0, CMBU_EYECATCHER.length, FieldType.BYTE_ARRAY);
		describeField(sb, "ByteLength (LENGTH)", 4, FieldType.INT);
		describeField(sb, "Register0 (CMBURG00)", CMBURG00_OFFSET, FieldType.INT);
		describeField(sb, "Register15 (CMBURG15)", CMBURG15_OFFSET, FieldType.INT);
		describeField(sb, "AbendCode (CMBUABCD)", CMBUABCD_OFFSET, FieldType.INT);
		describeField(sb, "FunctionCode (CMBUFU)", CMBUFU_OFFSET, FieldType.BYTE);
		describeField(sb, "Flags (CMBUFG10)", CMBUFG10_OFFSET, FieldType.BYTE);
		describeField(sb, "PCBNumber (CMBUPCNM)", CMBUPCNM_OFFSET, FieldType.SHORT);
		describeField(sb, "TimeInMicroseconds (CMBUTMMI)", CMBUTMMI_OFFSET, FieldType.INT);
		describeField(sb, "TransactionIdentifier (CMBUTRID)", CMBUTRID_OFFSET, FieldType.INT);
		describeField(sb, "ClientMessageIdentifier (CMBUMSID)", CMBUMSID_OFFSET, FieldType.INT);
		describeField(sb, "ConsoleAuthorizedServerTimestamp (CMBUSCAU)", CMBUSCAU_OFFSET, FieldType.INT);
		describeField(sb, "JavaMetaTxToken (CMBUJATK)", CMBUJATK_OFFSET, FieldType.INT);
		describeField(sb, "FirstMessageLength (CMBULN01)", CMBULN01_OFFSET, FieldType.SHORT);
		// The described string is sized by the stored length prefix, not by the full 256-byte
		// area.
		describeField(sb, "FirstMessage (CMBUMG01)", CMBUMG01_OFFSET, getShort(CMBULN01_OFFSET), FieldType.STRING);
		describeField(sb, "SecondMessageLength (CMBULN02)", CMBULN02_OFFSET, FieldType.SHORT);
		describeField(sb, "SecondMessage (CMBUMG02)", CMBUMG02_OFFSET, getShort(CMBULN02_OFFSET), FieldType.STRING);
	}

	public int getAbendCode() {
		return getInt(CMBUABCD_OFFSET);
	}

	public String getFirstMessage() {
		return getMessage(CMBULN01_OFFSET, CMBUMG01_OFFSET);
	}

	public String getSecondMessage() {
		return getMessage(CMBULN02_OFFSET, CMBUMG02_OFFSET);
	}

	private String getMessage(int lenOffset, int msgOffset) {
		// Saves and later restores the buffer position, because position(msgOffset) moves it for
		// the relative get; this leaves the caller's position unchanged.
		int savePos = getByteBuffer().position();
		short length = getShort(lenOffset);
		// A stored length of 0 yields an empty string; a negative stored length makes this
		// allocation throw NegativeArraySizeException.
		byte[] bytes = new byte[length];
		position(msgOffset);
		get(bytes);
		getByteBuffer().position(savePos);
		// Decodes with the IBM default charset whatever charset was passed to the constructor,
		// then trim drops leading and trailing spaces and control characters.
		return new String(bytes, Charsets.IBM_DEFAULT.getCharset()).trim();
	}

	public byte getFunctionCode() {
		return get(CMBUFU_OFFSET);
	}

	public int getRegister0() {
		return getInt(CMBURG00_OFFSET);
	}

	public int getRegister15() {
		return getInt(CMBURG15_OFFSET);
	}

	public boolean isChained() {
		// Example: function code 12 gives 12 & 8 = 8, so chained; code 16 gives 0, so not chained;
		// code 0 counts as chained only when size() exceeds 628, as with a 700-byte buffer.
		return (getFunctionCode() & 8) > 0 || (getFunctionCode() == 0 && size() > BYTE_SIZE);
	}

	public void setFunctionCode(byte functionCode) {
		put(CMBUFU_OFFSET, functionCode);
	}

	public void setFlags(byte value) {
		put(CMBUFG10_OFFSET, value);
	}

	public boolean isInternalCloseCursorExecuted() {
		// The byte sign-extends when widened to int, but masking with 0x80 still leaves 0x80 when
		// the top bit is set, so flags 0x81 give true.
		return (get(CMBUFG10_OFFSET) & CMBU10CL) == CMBU10CL;
	}

	public boolean isExternalTracingEnabled() {
		// True when bit 0x01 is clear: flags 0x80 give true, while 0x81 give false.
		return (get(CMBUFG10_OFFSET) & CMBU10NT) == 0;
	}

	public void setTimeInMicroseconds(int value) {
		putInt(CMBUTMMI_OFFSET, value);
	}

	public void validate() throws SQLException {
		int register15 = getRegister15();
		// Only register 15 decides failure; the function and condition return codes at offsets 24
		// and 28 are not checked here.
		if (register15 != 0) {
			// The value returned by logger.throwing is what gets thrown, and it carries both
			// messages, the abend code and register 15.
			throw logger.throwing(
					new CmbuSqlException(getFirstMessage(), getSecondMessage(), null, getAbendCode(), 0, register15, 0, 0, null));
		}
	}
}
