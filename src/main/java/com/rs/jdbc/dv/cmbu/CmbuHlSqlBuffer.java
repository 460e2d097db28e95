/*
 * Builds and reads a request buffer that carries one SQL statement. create sizes the buffer as the
 * 884-byte fixed part, plus an int length field, plus the encoded statement bytes, then writes the
 * length and bytes at 884; sizeOf repeats that arithmetic for a CharsetProxy.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CmbuHlSqlBuffer extends CmbuHlBuffer {

  public static CmbuHlSqlBuffer create(String sql, CmbuCharacterConversion charset) {
    byte[] bytes = getSqlStatementBytes(sql, charset);
    int sizeOfByteBuffer = 884 + FieldType.INT.length() + bytes.length; // totalSize
    CmbuHlSqlBuffer answer = new CmbuHlSqlBuffer(sizeOfByteBuffer, charset);
    // The length prefix and statement go exactly where the size computed above reserved room for
    // them, so the buffer is filled to its last byte.
    answer.putLengthAndBytes(884, bytes);
    return answer;
  }

  protected CmbuHlSqlBuffer(int length, CmbuCharacterConversion charset) {
    super(length, charset);
  }

  public CmbuHlSqlBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset)
      throws SQLException {
    super(byteBuffer, charset);
  }

  @Override
  protected CmbuHlBody newHlBody() {
    // The body covers everything from offset 628 to the end of the buffer, so it includes the SQL
    // written at 884.
    int sizeOfHlBody = size() - 628;
    return CmbuHlBodySql.wrap(getByteBuffer(), 628, sizeOfHlBody, this.charset);
  }

  static int sizeOf(String sql, CharsetProxy charset) {
    return 884 + CmbuBuffer.FieldType.INT.length()
        + CmbuBuffer.getBytes(sql, charset).length;
  }

  public void setSqlStatement(String value) {
    this.putSqlStatement(value, 884);
  }

}
