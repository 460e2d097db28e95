/*
 * Builds and reads a TD segment inside a CmbuBuffer. Its layout is a two-byte TD eyecatcher, a
 * short at offset 2, an int at offset 4, reason, return and abend code ints at offsets 16, 20 and
 * 24, and from offset 28 an int byte count followed by the encoded text. create fills a new buffer
 * from a string. wrap views an existing segment inside a shared ByteBuffer in two steps. The code
 * getters return 0 when the view is too short to hold the field.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class CmbuTdSegment extends CmbuBuffer {

    public static CmbuTdSegment wrap(ByteBuffer bytes, int offset, CmbuCharacterConversion charset)
            throws SQLException {

        // A 4-byte view is enough to validate the eyecatcher and read the short at offset 2 before
        // that value is used as the length of the real view.
        CmbuTdSegment temp = new CmbuTdSegment(bytes, offset, 4, charset);
        temp.validate(TD_EYECATCHER);
        short length = temp.getShort(TD_EYECATCHER.length);
        return new CmbuTdSegment(bytes, offset, length, charset);

    }

    // "TD" in EBCDIC
    static final byte[] TD_EYECATCHER = new byte[] { (byte) 0xE3, (byte) 0xC4 };

    static final int BYTE_SIZE = 28;

    static final int CMBUTDRE_OFFSET = 16;

    static final int CMBUTDRE_LENGTH = 4;

    static final int CMBUTDRC_OFFSET = 20;

    static final int CMBUTDRC_LENGTH = 4;

    static final int CMBUTDAB_OFFSET = 24;

    static final int CMBUTDAB_LENGTH = 4;

    public static CmbuTdSegment create(final String content, final CmbuCharacterConversion charset) {

        byte[] bytes = getBytes(content, charset.getCharsetProxy());

        // The byte count and text follow the 28 fixed bytes. For example, text encoding to 5 bytes
        // gives 28 + 5 + 4 = 37, rounded up to 40, with the count at 28 and the text at 32.
        int bufferSize = roundUpTo4(BYTE_SIZE + bytes.length + Integer.BYTES);

        CmbuTdSegment answer = new CmbuTdSegment(bufferSize, charset);

        answer.put(TD_EYECATCHER);
        answer.setPrefixAndStructureLength();
        answer.setTotalLength(bufferSize);
        answer.putInt(BYTE_SIZE, bytes.length);
        answer.put(BYTE_SIZE + Integer.BYTES, bytes);

        return answer;

    }

    private CmbuTdSegment(final ByteBuffer bytes, final int offset, final int length,
            final CmbuCharacterConversion charset) {

        super(bytes, offset, length, charset);

    }

    private CmbuTdSegment(final int bufferSize, final CmbuCharacterConversion charset) {

        super(bufferSize, charset);

    }

    public void setPrefixAndStructureLength() {
        putShort(TD_EYECATCHER.length, (short) BYTE_SIZE);
    }

    @Override
    protected void describeFields(final StringBuilder sb) {

        describeField(sb, "EyeCatcher (EYECATCHER)", 0, TD_EYECATCHER.length, FieldType.BYTE_ARRAY);
        describeField(sb, "ByteLength (LENGTH)", 4, FieldType.INT);
        describeField(sb, "ReasonCode (CMBUTDRE)", CMBUTDRE_OFFSET, FieldType.INT);
        describeField(sb, "ReturnCode (CMBUTDRC)", CMBUTDRC_OFFSET, FieldType.INT);
        describeField(sb, "AbendCode (CMBUTDAB)", CMBUTDAB_OFFSET, FieldType.INT);

    }

    public void setTotalLength(int byteSize) {
        putInt(TD_EYECATCHER.length + Short.BYTES, byteSize);
    }

    /**
     * @return The reason code, 0 if not in the CmbuBuffer.
     */
    public int getReasonCode() {
        // A view shorter than 20 bytes, such as one wrapped with length 16, yields 0 here instead
        // of reading past its end.
        return CMBUTDRE_OFFSET + CMBUTDRE_LENGTH > size() ? 0 : getInt(CMBUTDRE_OFFSET);
    }

    /**
     * @return The return code, 0 if not in the CmbuBuffer.
     */
    public int getReturnCode() {
        return CMBUTDRC_OFFSET + CMBUTDRC_LENGTH > size() ? 0 : getInt(CMBUTDRC_OFFSET);
    }

}
