package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CmbuHlSegment extends CmbuBuffer {

  /**
   * Reads in two passes: an 8-byte view is enough to check the eyecatcher and read the length at
   * offset 4, and the full-length view is built only after that. This variant reads the length as
   * an int.
   */
  public static CmbuHlSegment wrap(byte[] bytes, int offset, CmbuCharacterConversion charset)
      throws SQLException {
    // first make temp object to get the size
    CmbuHlSegment temp = new CmbuHlSegment(bytes, offset, 8, charset);
    // Validate before trusting the length field, so a misplaced offset fails here instead of
    // sizing the segment from arbitrary bytes.
    temp.validate(HL_EYECATCHER);
    int length = temp.getInt(CMBUHLEN);
    return new CmbuHlSegment(bytes, offset, length, charset);
  }

  /**
   * Same two-pass read as above; the length at offset 4 is read as an int.
   */
  public static CmbuHlSegment wrap(ByteBuffer bytes, int offset, CmbuCharacterConversion charset)
      throws SQLException {
    // first make temp object to get the size
    CmbuHlSegment temp = new CmbuHlSegment(bytes, offset, 8, charset);
    temp.validate(HL_EYECATCHER);
    int length = temp.getInt(CMBUHLEN);
    return new CmbuHlSegment(bytes, offset, length, charset);
  }

  private static final int CMBUHLEN = 4;
  static final byte[] HL_EYECATCHER = new byte[] {(byte) 0xc8, (byte) 0xd3};
  static final int BYTE_SIZE = 272;

  private final CmbuHlBody hlBody;

  private CmbuHlSegment(byte[] bytes, int offset, int length, CmbuCharacterConversion charset)
      throws SQLException {
    super(bytes, offset, length, charset);
    validate(HL_EYECATCHER);
    // The body starts 16 bytes into the segment and takes the rest, so a 272-byte segment has a
    // 256-byte body.
    if (length < BYTE_SIZE) {
      this.hlBody = null;
    } else {
      this.hlBody = newHlBody(length - 16);
    }
  }

  protected CmbuHlSegment(ByteBuffer bytes, int offset, int length,
      CmbuCharacterConversion charset) {
    super(bytes, offset, length, charset);
    // Views shorter than BYTE_SIZE have no body, so getBody() returns null for them and callers
    // must check before using it.
    if (length < BYTE_SIZE) {
      this.hlBody = null;
    } else {
      this.hlBody = newHlBody(length - 16);
    }
  }

  protected CmbuHlSegment(int length, CmbuCharacterConversion charset) {
    super(length, charset);
    put(HL_EYECATCHER);
    this.setPrefixAndStructureLength();
    this.setTotalLength(length);
    this.hlBody = newHlBody(length - 16);
  }

  protected CmbuHlBody newHlBody(int length) {
    return CmbuHlBody.wrap(getByteBuffer(), this.offset + 16, length, this.charset);
  }

  @Override
  protected void describeFields(StringBuilder sb) throws SQLException {
    describeField(sb, "EyeCatcher (EYECATCHER)", 0, HL_EYECATCHER.length, FieldType.BYTE_ARRAY);
    describeField(sb, "ByteLength (LENGTH)", CMBUHLEN, FieldType.INT);
    this.hlBody.describe(sb);
  }

  public void setPrefixAndStructureLength() {
    // Writes BYTE_SIZE as a short directly after the two eyecatcher bytes, at offset 2. The total
    // length goes at offset 4.
    this.putShort(CmbuHlSegment.HL_EYECATCHER.length, (short) BYTE_SIZE);
  }

  public void setTotalLength(int length) {
    this.putInt(CMBUHLEN, length);
  }

  public CmbuHlBody getBody() {
    return this.hlBody;
  }

  public int getRowCount() {
    return this.hlBody.getRowCount();
  }
}
