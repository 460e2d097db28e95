package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.BoundedInputStream;
import com.rs.dv.util.ByteBufferInputStream;
import com.rs.dv.util.Bytes;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.HexDump;
import com.rs.dv.util.IntValueBoundedInputStream;
import com.rs.dv.util.LetterCase;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvDescribableObject;
import com.rs.jdbc.dv.DvLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Abstract base class for CMBU buffers.
 */
public abstract class CmbuBuffer extends DvDescribableObject {
	static final DvLogger logger = DvLogger.createFormatterLogger(CmbuBuffer.class);

	/**
	 * Get the CMBU eye catcher bytes.
	 * 
	 * @return the CMBU eye catcher bytes to mark the top of the buffer.
	 */
	protected static byte[] getCmbuEyecatcher() {
		return CMBU_EYECATCHER;
	}

	/**
	 * Get the CMBV eye catcher bytes.
	 * 
	 * @return the CMBV eye catcher bytes to mark the top of the buffer.
	 */
	protected static byte[] getCmbvEyecatcher() {
		return CMBV_EYECATCHER;
	}

	/**
	 * Get the CMBZ eye catcher bytes.
	 * 
	 * @return the CMBZ eye catcher bytes to mark the top of the buffer.
	 */
	protected static byte[] getCmbzEyecatcher() {
		return CMBZ_EYECATCHER;
	}

	/**
	 * Get the offset of the CMPFTG field in a flat buffer.
	 * 
	 * @return the offset of the CMPFTG field in a flat buffer.
	 */
	protected static int getCmpftgOffset() {
		return CMPFTG_OFFSET;
	}

	/**
	 * Get the length of the CMPFTG field.
	 * 
	 * @return the length of the CMPFTG field.
	 */
	protected static int getCmpftgLength() {
		return CMPFTG_LENGTH;
	}

	/**
	 * Get the character value for CMPFTGAL.
	 * 
	 * @return the character value for CMPFTGAL.
	 */
	protected static String getCmpftgal() {
		return CMPFTGAL;
	}

	/**
	 * Get the character value for CMPFTGAT.
	 * 
	 * @return the character value for CMPFTGAT.
	 */
	protected static String getCmpftgat() {
		return CMPFTGAT;
	}

	/**
	 * Get the character value for CMPFTGBI.
	 * 
	 * @return the character value for CMPFTGBI.
	 */
	protected static String getCmpftgbi() {
		return CMPFTGBI;
	}

	/**
	 * Get the character value for CMPFTGHL.
	 * 
	 * @return the character value for CMPFTGHL.
	 */
	protected static String getCmpftghl() {
		return CMPFTGHL;
	}

	/**
	 * Get the character value for CMPFTGLG.
	 * 
	 * @return the character value for CMPFTGLG.
	 */
	protected static String getCmpftglg() {
		return CMPFTGLG;
	}

	/**
	 * Get the character value for CMPFTGSS.
	 * 
	 * @return the character value for CMPFTGSS.
	 */
	protected static String getCmpftgss() {
		return CMPFTGSS;
	}

	/**
	 * Get the offset of the CMPFLN field in a flat buffer.
	 * 
	 * @return the offset of the CMPFLN field in a flat buffer.
	 */
	protected static int getCmpflnOffset() {
		return CMPFLN_OFFSET;
	}

	/**
	 * Get the length of the CMPFLN field in a flat buffer.
	 * 
	 * @return the length of the CMPFLN field in a flat buffer.
	 */
	protected static int getCmpflnLength() {
		return CMPFLN_LENGTH;
	}

	/**
	 * Get the offset of the CMPFTOLN field in a flat buffer.
	 * 
	 * @return the offset of the CMPFTOLN field in a flat buffer.
	 */
	protected static int getCmpftolnOffset() {
		return CMPFTOLN_OFFSET;
	}

	/**
	 * Get the length of the CMPFTOLN field in a flat buffer.
	 * 
	 * @return the length of the CMPFTOLN field in a flat buffer.
	 */
	protected static int getCmpftolnLength() {
		return CMPFTOLN_LENGTH;
	}

	/**
	 * Get the offset of the CMPFRS00 field in a flat buffer.
	 * 
	 * @return the offset of the CMPFRS00 field in a flat buffer.
	 */
	protected static int getCmpfrs00Offset() {
		return CMPFRS00_OFFSET;
	}

	/**
	 * Get the length of the CMPFRS00 field in a flat buffer.
	 * 
	 * @return the length of the CMPFRS00 field in a flat buffer.
	 */
	protected static int getCmpfrs00Length() {
		return CMPFRS00_LENGTH;
	}

	/**
	 * Get the length of the eye catcher, which is always at the top of the buffer.
	 * 
	 * @return the length of the eye catcher.
	 */
	protected static int getEyecatcherSize() {
		return EYECATCHER_SIZE;
	}

	/**
	 * Get the length of the segment header.
	 * 
	 * @return the length of the segment header.
	 */
	protected static int getSegmentHeaderSize() {
		return SEGMENT_HEADER_SIZE;
	}

	/**
	 * Get the offset of the CMBU eye catcher bytes.
	 * 
	 * @return the 0 offset of the CMBU eye catcher bytes to mark the top of the buffer.
	 */
	protected static int getEyecatcherOffset() {
		return EYECATCHER_OFFSET;
	}

	/**
	 * Get the offset of the buffer byte length.
	 * 
	 * @return the offset of the buffer byte length.
	 */
	protected static int getLengthOffset() {
		return LENGTH_OFFSET;
	}

	public CharsetProxy getCharset() {
		return charset.getCharsetProxy();
	}

	public CmbuCharacterConversion getCharacterConversion() {
		return charset;
	}

	/**
	 * Get the mask for flag bits.
	 * 
	 * @return the mask for bits designated as flags.
	 */
	protected static int getFlagBitsMask() {
		return FLAG_BITS_MASK;
	}

	/**
	 * Get the mask for count bits.
	 * 
	 * @return the mask for bits designated to store a count.
	 */
	protected static int getCountBitsMask() {
		return COUNT_BITS_MASK;
	}

	/**
	 * Get the EBCDIC code for space.
	 * 
	 * @return the byte representation of the EBCDIC code for space, used to blank fill EBCDIC fields.
	 */
	protected static byte getEbcdicSpace() {
		return EBCDIC_SPACE;
	}

	/**
	 * Get the maximum count.
	 * 
	 * @return the maximum count.
	 */
	protected static int getMaxCount() {
		return MAX_COUNT;
	}

	/**
	 * Get the byte order.
	 * 
	 * @return the byte order, always 1, big-endian.
	 */
	public int getByteOrder() {
		return byteOrder;
	}

	/**
	 * ByteBuffer.wrap creates big-endian buffers and no order() call is made here, so
	 * getInt/putInt and friends read and write the byte order this value reports.
	 */
	private final int byteOrder = 1; // Will never change

	/**
	 * Used internally to describe CMBU buffers.
	 */
	protected enum FieldType {
		/**
		 * Fixed-size types report their byte width from length(); the variable types below fall
		 * back to 0, so their length must come from the buffer or the caller.
		 */
		BYTE {
			public int length() {
				return 1;
			}
		},
		SHORT {
			public int length() {
				return 2;
			}
		},
		INT {
			public int length() {
				return 4;
			}
		},
		LONG {
			public int length() {
				return 8;
			}
		},
		LENGTH4_AND_STRING, BYTE_ARRAY, STRING;

		/**
		 * Zero for LENGTH4_AND_STRING, BYTE_ARRAY and STRING.
		 */
		public int length() {
			return 0;
		}
	}

	/**
	 * Get the bytes for a String in a given CharsetProxy
	 * 
	 * @param s the String
	 * @param charset the CharsetProxy
	 * @return the byte array in the given encoding
	 */
	public static byte[] getBytes(String s, CharsetProxy charset) {
		// A null String becomes zero bytes, so callers such as putLengthAndBytes write a length of
		// 0 and putEbcdic writes only blanks.
		return s == null ? Bytes.EMPTY_BYTE_ARRAY : charset.getBytes(s);
	}

	/**
	 * Get the bytes for a String in this CmbuBuffer's CharsetProxy
	 * 
	 * @param s the String
	 * @return the byte array in the given encoding
	 */
	public byte[] getBytes(String s) {
		return getBytes(s, charset.getCharsetProxy());
	}

	/**
	 * Remembers which quote opened the current section, so only the same kind of quote closes it.
	 */
	enum State {
		NEUTRAL, IN_SINGLE, IN_DOUBLE
	}

	/**
	 * Encode a SQL statement as bytes.
	 * 
	 * @param sql the SQL statement
	 * @param convInfo the character conversion info controlling the UPNL flag, UPCH flag, and the CharsetProxy to use
	 *            for encoding.
	 * @return the byte array
	 */
	public static byte[] getSqlStatementBytes(String sql, CmbuCharacterConversion convInfo) {
		// If upnl is true all text outside quotes is upper cased.
		// If upch is true all quoted text is upper cased.
		// If the charset is EBCDIC/IBM_DEFAULT no character modifications are done, just plain encoding of everything.
		boolean upnl = convInfo.getUpnl();
		boolean upch = convInfo.getUpch();
		CharsetProxy charset = convInfo.getCharsetProxy();
		// This is an identity check against the shared constant; in this case no upper casing is
		// done, whatever the flags say.
		if (charset == Charsets.IBM_DEFAULT)
			return CmbuBuffer.getBytes(sql, charset);
		// Allow two bytes per character
		ByteBuffer bb = ByteBuffer.allocate(sql.length() * 2);
		CharsetEncoder ebcdicEncoder = Charsets.IBM_DEFAULT.newEncoder();
		CharsetEncoder charsetEncoder = charset.newEncoder();
		// Text before the first quote is unquoted, so encoding starts in EBCDIC.
		CharsetEncoder current = ebcdicEncoder;
		// The quotes are returned as tokens so they can switch the quoting state; they are encoded as well, as EBCDIC.
		// Text outside quotes is encoded as EBCDIC, quoted text in the target charset.
		StringTokenizer st = new StringTokenizer(sql, "\"'", true);
		State state = State.NEUTRAL;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// A quote is not upper cased and flips the state as needed. Other text is upper cased according to the
			// flags, then the encoder is chosen by the state.
			switch (token) {
				// A double quote inside single quotes leaves the state as IN_SINGLE, as in 'a"b';
				// it is still encoded as EBCDIC. An unbalanced quote leaves the rest of the
				// statement in the quoted state.
				case "\"":
					current = ebcdicEncoder;
					if (state == State.NEUTRAL)
						state = State.IN_DOUBLE;
					else if (state == State.IN_DOUBLE)
						state = State.NEUTRAL;
					break;
				case "'":
					current = ebcdicEncoder;
					if (state == State.NEUTRAL)
						state = State.IN_SINGLE;
					else if (state == State.IN_SINGLE)
						state = State.NEUTRAL;
					break;
				default:
					// With upnl true and upch false, select 'abc' becomes SELECT 'abc'.
					if ((upch && state != State.NEUTRAL) || (upnl && state == State.NEUTRAL))
						token = token.toUpperCase();
					// Quoted text goes to the target charset, everything else to EBCDIC.
					current = (state == State.NEUTRAL) ? ebcdicEncoder : charsetEncoder;
					break;
			}
			try {
				// encode(CharBuffer) resets the encoder on every call, so both encoders can be
				// shared across tokens. The buffer grows when the encoded total exceeds its capacity.
				ByteBuffer encodedToken = current.encode(CharBuffer.wrap(token));
				if (bb.remaining() < encodedToken.remaining()) {
					ByteBuffer bigger = ByteBuffer.allocate(bb.position() + encodedToken.remaining() + sql.length() * 2);
					bb.flip();
					bigger.put(bb);
					bb = bigger;
				}
				bb.put(encodedToken);
			} catch (CharacterCodingException e) {
				throw logger.throwingIllegalArgumentException("Cannot encode %s, %s", token, e);
			}
		}
		// After flip the limit is the number of bytes written, so exactly that many are copied
		// out.
		bb.flip();
		byte[] encoded = new byte[bb.limit()];
		bb.get(encoded);
		return encoded;
	}

	/**
	 * Get a SQL statement as a sequence of bytes.
	 * 
	 * @param sql the SQL statement
	 * @return the byte array containing the SQL statement
	 */
	public byte[] getSqlStatementBytes(String sql) {
		return getSqlStatementBytes(sql, this.charset);
	}

	/**
	 * Get a hexadecimal dump string representation of a byte array.
	 * 
	 * @param bytes the byte array
	 * @param charset the character set to use
	 * @return the String containing the hex dump of the byte array.
	 */
	public static String toHexDumpString(byte[] bytes, CharsetProxy charset) {
		return HexDump.hexDump(bytes, bytes.length, "", true, charset, LetterCase.LOWER, new StringBuilder()).toString();
	}

	/**
	 * The eye catcher for CMBU segments.
	 */
	public static final byte[] CMBU_EYECATCHER = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, (byte) 0xE4 };

	/**
	 * The eye catcher for CMBV segments.
	 */
	public static final byte[] CMBV_EYECATCHER = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, (byte) 0xE5 };

	/**
	 * The eye catcher for CMBZ segments.
	 */
	public static final byte[] CMBZ_EYECATCHER = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, (byte) 0xE9 };

	/**
	 * An EBCDIC null segment eyecatcher.
	 */
	public static final byte[] CMB0_EYECATCHER = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, 0x00 };
	/**
	 * The offset of the CMPFTG field.
	 */
	static final int CMPFTG_OFFSET = 0;
	/**
	 * The length of the CMPFTG field.
	 */
	static final int CMPFTG_LENGTH = 2;
	/**
	 * The character value of AL in the CMPFTG field.
	 */
	static final String CMPFTGAL = "AL";
	/**
	 * The character value of AT in the CMPFTG field.
	 */
	static final String CMPFTGAT = "AT";
	/**
	 * The character value of BI in the CMPFTG field.
	 */
	static final String CMPFTGBI = "BI";
	/**
	 * The character value of HL in the CMPFTG field.
	 */
	static final String CMPFTGHL = "HL";
	/**
	 * The character value of LG in the CMPFTG field.
	 */
	static final String CMPFTGLG = "LG";
	/**
	 * The character value of SS in the CMPFTG field.
	 */
	static final String CMPFTGSS = "SS";

	/**
	 * The offset of the CMPFLN field.
	 */
	static final int CMPFLN_OFFSET = 2;
	/**
	 * The length of the CMPFLN field
	 */
	static final int CMPFLN_LENGTH = 2;
	/**
	 * The offset of the CMPFTOLN field.
	 */
	static final int CMPFTOLN_OFFSET = 4;
	/**
	 * The length of the CMPFTOLN field
	 */
	static final int CMPFTOLN_LENGTH = 4;
	/**
	 * The offset of the CMPFRS00 field
	 */
	static final int CMPFRS00_OFFSET = 8;
	/**
	 * The length of the CMPFRS00 field.
	 */
	static final int CMPFRS00_LENGTH = 8;

	/**
	 * The length of the eye catcher
	 */
	static final int EYECATCHER_SIZE = 2;

	/**
	 * The length of a CMBU segment header, which includes the segment eyecatcher
	 */
	static final int SEGMENT_HEADER_SIZE = 16;

	/**
	 * The offset of the eye catcher, 0 always
	 */
	static final int EYECATCHER_OFFSET = 0;

	/**
	 * The offset of the 4 byte buffer length field
	 */
	static final int LENGTH_OFFSET = EYECATCHER_SIZE + 2;

	/**
	 * The {@link ByteBuffer} that contains the data
	 */
	private final ByteBuffer byteBuffer;
	/**
	 * The offset of this buffer within its byte buffer
	 */
	protected int offset;

	/**
	 * @return the value rounded up to the nearest multiple of 4.
	 */
	static int roundUpTo4(int x) {
		// Examples: 0 stays 0, 5 becomes 8, 8 stays 8, 9 becomes 12.
		return ((x + 3) / 4) * 4;
	}

	/**
	 * The character set to use to convert {@link String}s to bytes and back.
	 */
	protected final CmbuCharacterConversion charset;

	/**
	 * Mask of on bits designating bits as flags.
	 */
	static final int FLAG_BITS_MASK = 0xC0; // 0b11000000
	/**
	 * Mask of on bits designating bits as count's.
	 */
	static final int COUNT_BITS_MASK = 0x3F; // 0b00111111
	/**
	 * EBCDIC space value.
	 */
	static final byte EBCDIC_SPACE = 0x40; // 0b01000000
	/**
	 * Max counts allowed in buffer under construction.
	 */
	static final int MAX_COUNT = 64; // 0b01000000

	/**
	 * Create a CmbuBuffer wrapping a byte array.
	 * 
	 * @param bytes the byte array
	 * @param charset the character set to use to convert text to bytes and back
	 */
	public CmbuBuffer(byte[] bytes, CmbuCharacterConversion charset) {
		// Covers the whole array, with offset 0.
		this(bytes, 0, bytes.length, charset);
	}

	/**
	 * Create a CmbuBuffer wrapping a subsequence of a byte array.
	 * 
	 * @param bytes the byte array
	 * @param offset the offset of this CmbuBuffer in the byte array
	 * @param length the length of his CmbuBuffer in the byte array
	 * @param charset the character set to use
	 */
	public CmbuBuffer(byte[] bytes, int offset, int length, CmbuCharacterConversion charset) {
		// wrap sets position to offset and limit to offset + length but does not slice. The same
		// offset is stored so that relative indexes in the absolute accessors start at this
		// buffer's first byte.
		this(ByteBuffer.wrap(bytes, offset, length), offset, charset);
	}

	/**
	 * Create a CmbuBuffer wrapping a {@link ByteBuffer} at its current position.
	 * 
	 * @param buf the {@link ByteBuffer}
	 * @param encoding the character set to use
	 */
	public CmbuBuffer(ByteBuffer buf, CmbuCharacterConversion encoding) {
		// The offset is the position at construction time; later position changes do not move it.
		this(buf, buf.position(), encoding);
	}

	/**
	 * Create a CmbuBuffer wrapping a {@link ByteBuffer} with an offset different from the {@link ByteBuffer}'s current position.
	 * 
	 * @param byteBuffer the {@link ByteBuffer}
	 * @param offset the offset of this CmbuBuffer in the {@link ByteBuffer}
	 * @param charset the character set to use
	 */
	public CmbuBuffer(ByteBuffer byteBuffer, int offset, CmbuCharacterConversion charset) {
		this.byteBuffer = byteBuffer;
		this.offset = offset;
		this.charset = charset;
	}

	/**
	 * Create a CmbuBuffer wrapping a designated section of a {@link ByteBuffer}.
	 * 
	 * @param bytes the {@link ByteBuffer} containing this CmbuBuffer
	 * @param offset the offset
	 * @param length the length
	 * @param charset the CharsetProxy to use for text conversions.
	 */
	public CmbuBuffer(ByteBuffer bytes, int offset, int length, CmbuCharacterConversion charset) {
		// Shares the backing array of bytes, so writes through either object are visible in both.
		// Its position and limit are ignored, and array() throws for a buffer that has no
		// accessible array.
		this(ByteBuffer.wrap(bytes.array(), offset, length), offset, charset);
	}

	/**
	 * Create a CmbuBuffer wrapping a byte array whose bytes are all initially zero. This is appropriate for outgoing
	 * types.
	 * 
	 * @param byteSize the size in bytes
	 * @param encoding the character set to use
	 */
	public CmbuBuffer(int byteSize, CmbuCharacterConversion encoding) {
		// The array starts all zero and the offset is 0.
		this(ByteBuffer.wrap(new byte[byteSize]), encoding);
	}

	/**
	 * Describe a CMBU field.
	 * 
	 * @param sb the StringBuilder
	 * @param name the field name
	 * @param offsetArg the field's offset
	 * @param type the type of the filed; this method describes {@link FieldType#LENGTH4_AND_STRING} fields properly
	 */
	protected void describeField(StringBuilder sb, String name, int offsetArg, FieldType type) {
		// For LENGTH4_AND_STRING the length is the 4-byte prefix at offsetArg. BYTE_ARRAY and
		// STRING have no such prefix and need the overload that takes a length.
		int length;
		switch (type) {
			case BYTE :
				length = 1;
				break;
			case SHORT :
				length = 2;
				break;
			case INT :
				length = 4;
				break;
			case LONG :
				length = 8;
				break;
			case LENGTH4_AND_STRING :
				try {
					// The prefix is read at offset + offsetArg; a prefix past the limit raises
					// IndexOutOfBoundsException, which is reported in the text.
					length = getInt(offsetArg);
					if (length < 0) {
						sb.append("   cannot describe field " + name + ", negative length: " + length);
						return;
					}
				} catch (IndexOutOfBoundsException e) {
					sb.append("   cannot describe field " + name + ", exception getting length: " + e);
					return;
				}
				break;
			default :
				throw logger.throwingIllegalStateException("Cannot describe field of type %s without a length", type);
		}
		describeField(sb, name, offsetArg, length, type);
	}

	/**
	 * Describe a buffer field header, labeling it.
	 * 
	 * @param sb the StringBuilder
	 * @param name the label
	 * @param offsetArg the offset
	 * @param length the length in bytes
	 */
	protected void describeFieldHeader(StringBuilder sb, String name, int offsetArg, int length) {
		// The displayed offset is absolute within the ByteBuffer, not relative to this buffer.
		int offsetDisplay = offset + offsetArg;
		sb.append("   ").append(name).append(": offset: 0x").append(Integer.toHexString(offsetDisplay))
				.append(", length: ").append(length).append(", value: ");
	}

	/**
	 * Describe a CMBU field.
	 * 
	 * @param sb the StringBuilder
	 * @param name the field name
	 * @param offsetArg the field's offset
	 * @param length the field's length
	 * @param type the type of the filed; this method describes {@link FieldType#LENGTH4_AND_STRING} fields properly
	 */
	protected void describeField(StringBuilder sb, String name, int offsetArg, int length, FieldType type) {
		try {
			// Any failure is written into the description, so one bad field does not abort
			// describing the rest.
			describeFieldInner(sb, name, offsetArg, length, type);
		} catch (Exception e) {
			sb.append("could not describe <").append(name).append(">, exception: ").append(e.toString()).append("\n");
		}
	}

	/**
	 * Describe a CMBU field. Execptions need to be handled outside this method.
	 * 
	 * @param sb the StringBuilder
	 * @param name the field name
	 * @param offsetArg the field's offset
	 * @param length the field's length
	 * @param type the type of the filed; this method describes {@link FieldType#LENGTH4_AND_STRING} fields properly
	 */
	protected void describeFieldInner(StringBuilder sb, String name, int offsetArg, int length, FieldType type)
			throws UnsupportedEncodingException {
		describeFieldHeader(sb, name, offsetArg, length);
		byte[] bytes;
		switch (type) {
			case BYTE :
				byte byteValue = get(offsetArg);
				sb.append(byteValue).append(" ").append("(0x").append(HexDump.toHexString(byteValue));
				// One byte is decoded in this buffer's charset, and the character is shown only if
				// it is alphabetic.
				String s = new String(new byte[]{byteValue}, charset.getCharsetProxy().name());
				if (Character.isAlphabetic(s.codePointAt(0))) {
					sb.append(", ").append(s);
				}
				sb.append(")");
				sb.append(Strings.EOL);
				break;
			case SHORT :
				short shortValue = getShort(offsetArg);
				// The mask stops sign extension: a value of -1 shows as 0xffff, not 0xffffffff.
				sb.append(shortValue).append(" ").append("(0x").append(Integer.toHexString(shortValue & 0xFFFF))
						.append(")");
				sb.append(Strings.EOL);
				break;
			case INT :
				int intValue = getInt(offsetArg);
				describeIntField(sb, intValue);
				sb.append(Strings.EOL);
				break;
			case LONG :
				long longValue = getLong(offsetArg);
				describeLongField(sb, longValue);
				sb.append(Strings.EOL);
				break;
			case LENGTH4_AND_STRING :
				// The length excludes the 4-byte prefix. This and the cases below move the buffer
				// position, which describe(StringBuilder) restores.
				bytes = new byte[length];
				// Skip past the length
				position(offsetArg + 4);
				try {
					get(bytes);
					sb.append(new String(bytes, charset.getCharsetProxy().name()));
				} catch (Exception e) {
					sb.append("exception in describeField: " + e);
				}
				sb.append(Strings.EOL);
				break;
			case BYTE_ARRAY :
				bytes = new byte[length];
				position(offsetArg);
				get(bytes);
				describeByteArray(sb, bytes);
				break;
			case STRING :
				bytes = new byte[length];
				position(offsetArg);
				get(bytes);
				sb.append(new String(bytes, charset.getCharsetProxy().name()).trim());
				sb.append(Strings.EOL);
				break;
			default :
				break;
		}
	}

	/**
	 * Describe a byte array.
	 * 
	 * @param sb the StringBuilder
	 * @param bytes the byte array
	 */
	protected void describeByteArray(StringBuilder sb, byte[] bytes) {
		describeByteArray(sb, bytes, false);
	}

	/**
	 * Describe a byte array.
	 * 
	 * @param sb the StringBuilder
	 * @param bytes the byte array
	 * @param doIndent if true, do indent the first line
	 */
	protected void describeByteArray(StringBuilder sb, byte[] bytes, boolean doIndent) {
		String margin = "";
		// Arrays longer than 16 bytes, or any array when doIndent is set, start on a new line with
		// a six-space margin.
		if (bytes.length > 16 || doIndent) {
			sb.append(Strings.EOL);
			margin = "      ";
		}
		HexDump.hexDump(bytes, bytes.length, margin, false, charset.getCharsetProxy(), LetterCase.LOWER, sb);
		sb.append(Strings.EOL);
	}

	/**
	 * Describe an int field.
	 * 
	 * @param sb the StringBuilder
	 * @param intValue the field value
	 */
	protected void describeIntField(StringBuilder sb, int intValue) {
		sb.append(intValue);
		// Values from 0 to 9, and all negative values, are shown in decimal only; 10 shows as "10
		// (0xa)".
		if (intValue > 9) {
			sb.append(" (0x").append(Integer.toHexString(intValue)).append(")");
		}
	}

	/**
	 * Describe a long field.
	 * 
	 * @param sb the StringBuilder
	 * @param longValue the field value
	 */
	protected void describeLongField(StringBuilder sb, long longValue) {
		sb.append(longValue);
		if (longValue > 9) {
			sb.append(" (0x").append(Long.toHexString(longValue)).append(")");
		}
	}

	/**
	 * Get a reader from a byte buffer without eating the bytes from a ByteBuffer-backed CmbuBuffer.
	 * 
	 * @param maxLen the maximum number of bytes to read
	 * @param stopOn0 if true, stop on a zero byte too
	 * @return the {@link Reader}
	 */
	public Reader getReader(int maxLen, boolean stopOn0) {
		InputStream boundedInputStream = getBinaryInputStream(maxLen, stopOn0);
		return new InputStreamReader(boundedInputStream, charset.getCharsetProxy().getCharset());
	}

	/**
	 * Get a binary inputstream from a byte buffer without eating the bytes from a ByteBuffer-backed CmbuBuffer.
	 * 
	 * @param maxLen the maximum number of bytes to read
	 * @param stopOn0 if true, stop on a zero byte too
	 * @return the InputStream
	 */
	public InputStream getBinaryInputStream(int maxLen, boolean stopOn0) {
		if (byteBuffer.hasArray()) {
			byte[] array = byteBuffer.array();
			// Get an InputStream that reads at most maxLen bytes from the current position
			InputStream is = new ByteArrayInputStream(array, byteBuffer.position(), maxLen);
			if (stopOn0) {
				// If 0 ends the bytes, enforce it.
				is = new IntValueBoundedInputStream(is, 0);
			}
			return is;
		}
		// It's not array-backed, get the inefficient ByteBufferInputStream.
		return new BoundedInputStream(new ByteBufferInputStream(byteBuffer, stopOn0), maxLen);
	}

	/**
	 * @see ByteBuffer#get(byte[])
	 */
	public void get(byte[] dest) {
		// Relative read: starts at the current position, not at offset, and advances it.
		byteBuffer.get(dest);
	}

	/**
	 * @see ByteBuffer#get(byte[], int, int)
	 */
	public void get(byte[] dest, int offset, int length) {
		byteBuffer.get(dest, offset, length);
	};

	/**
	 * @see ByteBuffer#get(int)
	 */
	public byte get(int index) {
		// Absolute read at offset + index; the position is unchanged.
		return byteBuffer.get(offset + index);
	}

	/**
	 * @return the ByteBuffer
	 */
	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	/**
	 * @return the backing array
	 */
	public byte[] getBytes() {
		// Returns the whole backing array starting at index 0, not just this buffer's part of it.
		return byteBuffer.array();
	}

	/**
	 * @see ByteBuffer#getDouble(int)
	 */
	public double getDouble(int index) {
		return byteBuffer.getDouble(offset + index);
	}

	/**
	 * @see ByteBuffer#getFloat(int)
	 */
	public float getFloat(int index) {
		return byteBuffer.getFloat(offset + index);
	}

	/**
	 * @see ByteBuffer#getInt(int)
	 */
	public int getInt(int index) {
		return byteBuffer.getInt(offset + index);
	}

	/**
	 * @see ByteBuffer#getLong(int)
	 */
	public long getLong(int index) {
		return byteBuffer.getLong(offset + index);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * @see ByteBuffer#getShort(int)
	 */
	public short getShort(int index) {
		return byteBuffer.getShort(offset + index);
	}

	public String getString(int index, int length) {
		return getString(index, length, charset.getCharsetProxy());
	}

	/**
	 * Get a string from this buffer.
	 * 
	 * @param index the index, relative.
	 * @param length the number of bytes
	 * @param valueCharset the CharsetProxy to use
	 * @return the string, which the exact contents of the bytes in the designated CharsetProxy.
	 */
	public String getString(int index, int length, CharsetProxy valueCharset) {
		// Reads the array directly at offset + index, so the buffer must be array-backed.
		return valueCharset.getString(byteBuffer.array(), offset + index, length);
	}

	/**
	 * @see ByteBuffer#position(int)
	 */
	public void position(int offsetArg) {
		// The position is relative to this buffer's offset.
		byteBuffer.position(offset + offsetArg);
	}

	/**
	 * @see ByteBuffer#put(byte[])
	 */
	public void put(byte[] b) {
		byteBuffer.put(b);
	}

	/**
	 * @see ByteBuffer#put(byte[], int, int)
	 */
	public void put(byte[] bytes, int offsetArg, int length) {
		byteBuffer.put(bytes, offsetArg, length);
	}

	/**
	 * @see ByteBuffer#put(int, byte)
	 */
	public void put(int index, byte b) {
		byteBuffer.put(offset + index, b);
	}

	/**
	 * Put a value at an offset in the backing byte array, truncated to the given max bytes.
	 * 
	 * @param offsetArg the offset
	 * @param value the bytes
	 * @param maxBytes the maximum bytes
	 */
	protected void put(int offsetArg, byte[] value, int maxBytes) {
		// Here offsetArg is an absolute ByteBuffer index and this.offset is not added, unlike
		// position(int). A 10-byte value with maxBytes 4 writes 4 bytes.
		byteBuffer.position(offsetArg);
		byteBuffer.put(value, 0, Math.min(value.length, maxBytes));
	}

	/**
	 * Put a byte value at a particular index in the buffer. This is like <code>put()</code> except it takes an index
	 * instead of using the current position.
	 * 
	 * @param index the index to put the bytes at
	 * @param value the value
	 */
	protected void put(int index, byte[] value) {
		// index is relative, because position(int) adds the offset.
		position(index);
		put(value);
	}

	/**
	 * Truncate or right blank fill a String to a field in the buffer. The blank fill characters are EBCDIC blanks.
	 * 
	 * @param s the String
	 * @param offsetArg the offset to start placing the bytes
	 * @param length the field length
	 */
	protected void putEbcdic(String s, int offsetArg, int length) {
		putEbcdic(s, offsetArg, length, true);
	}

	/**
	 * Like the other versions, this one can also not blank fill instead of blank fill. Not blank filling is appropriate
	 * when the bytes are the last part of the buffer. When blank filling is true, the characters used to fill after the
	 * string are EBCDIC blanks.
	 * 
	 * @param s the String
	 * @param offsetArg the offset to start placing the bytes
	 * @param length the field length
	 * @param blankFill if true, blank fill shorter strings with EBCDIC spaces.
	 */
	protected void putEbcdic(String s, int offsetArg, int length, boolean blankFill) {
		// The text is encoded in this buffer's charset, and a null String yields no bytes.
		byte[] ebcdic = getBytes(s);
		position(offsetArg);
		// Writes at most length bytes: "AB" into a 5-byte field writes 2 bytes and then 3 EBCDIC
		// spaces.
		byteBuffer.put(ebcdic, 0, Math.min(ebcdic.length, length));
		if (!blankFill)
			return;
		// The fill starts at the encoded length, so a string that was truncated gets no fill.
		for (int i = ebcdic.length; i < length; i++) {
			byteBuffer.put(EBCDIC_SPACE);
		}
	}

	/**
	 * Put a SQL statement's binary contents into the buffer starting with a leading length. This is written as
	 * {x4byte-length}sql-statement
	 * 
	 * @param s the String
	 * @param offsetArg the offset to start placing the bytes
	 */
	protected void putSqlStatement(String s, int offsetArg) {
		// The text is encoded with the quoting and upper-casing rules of getSqlStatementBytes.
		byte[] bytes = getSqlStatementBytes(s);
		putLengthAndBytes(offsetArg, bytes);
	}

	/**
	 * Put an x4byte-length followed by the bytes
	 * 
	 * @param offsetArg the offset to start placing the bytes
	 * @param bytes the bytes to place
	 */
	public void putLengthAndBytes(int offsetArg, byte[] bytes) {
		position(offsetArg);
		// The 4-byte big-endian length counts only the bytes that follow it: 10 bytes write 14 in
		// total.
		byteBuffer.putInt(bytes.length);
		byteBuffer.put(bytes);
	}

	/**
	 * @see ByteBuffer#putInt(int, int)
	 */
	public void putInt(int index, int value) {
		byteBuffer.putInt(offset + index, value);
	}

	/**
	 * @see ByteBuffer#putLong(int, long)
	 */
	public void putLong(int index, long value) {
		byteBuffer.putLong(offset + index, value);
	}

	/**
	 * @see ByteBuffer#putShort(int, short)
	 */
	public void putShort(int index, short value) {
		byteBuffer.putShort(offset + index, value);
	}

	/**
	 * Used for CmbuBuffer reuse
	 * 
	 * @param offset the new offset
	 * @param length the new length
	 */
	void setByteBuffer(int offset, int length) {
		// The offset and length are absolute in the ByteBuffer; relative indexes afterwards are
		// based on the new offset.
		byteBuffer.position(offset);
		byteBuffer.limit(offset + length);
		this.offset = offset;
	}

	/**
	 * @param value the value to set in the byte buffer at the designated byte length position.
	 */
	public void setByteLength(int value) {
		// This is the same 4-byte field that size() reads, at offset + 4.
		byteBuffer.putInt(offset + LENGTH_OFFSET, value);
	}

	/**
	 * @return the value of the bytes from the designated length position in byte.
	 */
	public int size() {
		return byteBuffer.getInt(offset + LENGTH_OFFSET);
	}

	/**
	 * @return the buffer contents as a hex String
	 */
	public String toHexDumpString() {
		return HexDump.hexDump(byteBuffer, charset.getCharsetProxy());
	}

	/**
	 * Validate the eye catcher. Throw an exception if not the expected value.
	 * 
	 * @param eyeCatcher the expected eye catcher
	 */
	protected void validate(byte[] eyeCatcher) throws SQLException {
		validate(byteBuffer, eyeCatcher);
	}

	/**
	 * Validate the eye catcher. Throw an exception if not the expected value.
	 * 
	 * @param buffer the buffer
	 * @param expectedEyeCatcher the expected eye catcher
	 */
	protected void validate(ByteBuffer buffer, byte[] expectedEyeCatcher) throws SQLException {
		// Reads as many bytes as the expected eye catcher holds, and the read advances the
		// position.
		byte[] actualEyeCatcher = new byte[expectedEyeCatcher.length];
		// This positions this object's own ByteBuffer at its offset; the read uses the position of
		// buffer, so a different buffer passed in must already be positioned.
		position(0);
		buffer.get(actualEyeCatcher);
		if (!Arrays.equals(actualEyeCatcher, expectedEyeCatcher)) {
			String hexDumpStringA = toHexDumpString(actualEyeCatcher, charset.getCharsetProxy());
			String hexDumpStringE = toHexDumpString(expectedEyeCatcher, charset.getCharsetProxy());
			// The reported offset is always 0.
			throw logger.throwingSQLException("Invalid CMBU buffer, offset = %,d, expected = 0x%s, actual = 0x%s",
					0, hexDumpStringE, hexDumpStringA);
		}
	}

	@Override
	public void describe(StringBuilder sb) throws SQLException {
		// Field descriptions move the position, so it is saved and restored here.
		int savePos = byteBuffer.position();
		super.describe(sb);
		byteBuffer.position(savePos);
	}

}
