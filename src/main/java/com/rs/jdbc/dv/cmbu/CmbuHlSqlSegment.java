/*
 * Same SQL-carrying layout as the buffer class, but built on the HL segment header, whose fixed
 * part is BYTE_SIZE bytes and may sit at any offset in a shared ByteBuffer. wrap reads in two
 * passes: an 8-byte view checks the eyecatcher and reads the total length at offset 4, then the
 * full-length view is built. create sizes the segment as BYTE_SIZE plus an int length plus the
 * encoded SQL, and writes the statement at BYTE_SIZE.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

import java.nio.ByteBuffer;
import java.sql.SQLException;

final class CmbuHlSqlSegment extends CmbuHlSegment {

  public static CmbuHlSqlSegment wrap(ByteBuffer bytes, int offset,
      CmbuCharacterConversion charset) throws SQLException {
    CmbuHlSqlSegment temp = new CmbuHlSqlSegment(bytes, offset, 8,
        charset);
    temp.validate(HL_EYECATCHER);
    int length = temp.getInt(4);
    return new CmbuHlSqlSegment(bytes, offset, length, charset);
  }

  public static CmbuHlSqlSegment create(String sql, CmbuCharacterConversion charset) {
    return new CmbuHlSqlSegment(sql, charset);
  }

  private CmbuHlSqlSegment(ByteBuffer bytes, int offset, int length,
      CmbuCharacterConversion charset) {
    super(bytes, offset, length, charset);
  }

  private CmbuHlSqlSegment(String sql, CmbuCharacterConversion charset) {
    // The size must be known before super runs, so it is computed statically from the same charset
    // that later encodes the statement.
    super(CmbuHlSqlSegment.sizeOf(sql, charset.getCharsetProxy()), charset);
    setSqlStatement(sql);
  }

  static int sizeOf(String sql, CharsetProxy charset) {
    return CmbuHlSegment.BYTE_SIZE + CmbuBuffer.FieldType.INT.length()
        + CmbuBuffer.getBytes(sql, charset).length;
  }

  /**
   * The superclass constructors call this override while this object is still being built, so it
   * may use only inherited state (buffer, offset, charset).
   */
  @Override
  protected CmbuHlBody newHlBody(int length) {
    return CmbuHlBodySql.wrap(getByteBuffer(), this.offset + 16, length, this.charset);
  }

  public void setSqlStatement(String value) {
    this.putSqlStatement(value, BYTE_SIZE);
  }
}
