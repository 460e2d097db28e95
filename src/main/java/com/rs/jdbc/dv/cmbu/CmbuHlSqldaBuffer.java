/*
 * Reads a reply buffer laid out as an 884-byte fixed part, then an optional SQLDA at startOfSqlda,
 * then row data that may be CMBU-compressed and may be followed by another SQLDA for the next
 * result set. The SQLDA is wrapped once at construction if a positive length that fits the buffer
 * is found. getDataBytes and getDataByteBuffer locate the row data after the SQLDA and record
 * where it ends in endOfRowData. hasMoreResultSets reads that field, so it only has meaning after
 * one of those calls.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Bytes;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvCompressionType;
import com.rs.jdbc.dv.DvDataSource;
import com.rs.jdbc.dv.DvMarkers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CmbuHlSqldaBuffer extends CmbuHlBuffer {

  public static CmbuHlSqldaBuffer wrap(ByteBuffer byteBuffer, CmbuCharacterConversion charset)
      throws SQLException {
    return new CmbuHlSqldaBuffer(byteBuffer, charset);
  }

  public static CmbuHlSqldaBuffer wrap(ByteBuffer byteBuffer, int offset,
      CmbuCharacterConversion charset) throws SQLException {
    return new CmbuHlSqldaBuffer(byteBuffer, offset, charset);
  }

  /**
   * Returns the first index of the bytes within the buffer, starting at its position, or
   * buffer.limit() if not found.
   */
  private static int indexOf(ByteBuffer buffer, byte[] find) {
    // Last start index where the whole pattern still fits: with limit 20 and a 5-byte pattern this
    // is 16, so i stops at 15, whose match covers 15..19.
    int lastIndex = buffer.limit() - find.length + 1;
    int i = buffer.position();
    nextIndex: while (i < lastIndex) {
      for (int j = 0; j < find.length; j++) {
        if (buffer.get(i + j) != find[j]) {
          // On a mismatch the scan moves one byte forward and restarts the comparison, so
          // overlapping candidates are still found.
          i++;
          continue nextIndex;
        }
      }
      return i;
    }
    return buffer.limit();
  }

  /**
   * When this is CMBU, the extracted row data is decompressed before it is returned.
   */
  protected DvCompressionType dvCompressionType;
  private final CharsetProxy metaDataCharset = DvDataSource.DEFAULT_CHARSET;
  private final SqldaBuffer sqldaBuffer;
  private final int startOfSqlda;
  /**
   * Absolute index in the ByteBuffer where the current result set's row data stops: either the
   * limit or the start of the next SQLDA eyecatcher.
   */
  private int endOfRowData;

  protected CmbuHlSqldaBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset)
      throws SQLException {
    super(byteBuffer, charset);
    this.startOfSqlda = 884;
    this.sqldaBuffer = createSqldaBuffer();
  }

  protected CmbuHlSqldaBuffer(ByteBuffer byteBuffer, int offset, CmbuCharacterConversion charset)
      throws SQLException {
    super(byteBuffer, offset, charset);
    this.startOfSqlda = 884;
    this.sqldaBuffer = createSqldaBuffer();
  }

  protected CmbuHlSqldaBuffer(ByteBuffer byteBuffer, int offset, int startOfResultSetSqlda,
      CmbuCharacterConversion charset) throws SQLException {
    super(byteBuffer, offset, charset);
    // startOfResultSetSqlda is an absolute position; subtracting offset makes it relative, e.g.
    // offset 1000 and 2500 give 1500.
    this.startOfSqlda = startOfResultSetSqlda - offset;
    this.sqldaBuffer = createSqldaBuffer(startOfSqlda);
  }

  protected CmbuHlSqldaBuffer(ByteBuffer byteBuffer, int offset, SqldaBuffer sqlda,
      CmbuCharacterConversion charset) {
    super(byteBuffer, offset, charset);
    this.startOfSqlda = 884;
    this.sqldaBuffer = sqlda;
  }

  protected CmbuHlSqldaBuffer(ByteBuffer byteBuffer, SqldaBuffer sqlda,
      CmbuCharacterConversion charset) throws SQLException {
    super(byteBuffer, charset);
    this.startOfSqlda = 884;
    this.sqldaBuffer = sqlda;
  }

  protected CmbuHlSqldaBuffer(int size, short totalParameterCount, CmbuCharacterConversion charset)
      throws SQLException {
    this(size, totalParameterCount, totalParameterCount, charset);
  }

  protected CmbuHlSqldaBuffer(int size, short totalParameterCount, short usedParameterCount,
      CmbuCharacterConversion charset) throws SQLException {
    super(size, charset);
    this.startOfSqlda = 884;
    // The SQLDA is created in place at 884, sized for the total parameter count.
    this.sqldaBuffer = SqldaBuffer.wrap(getByteBuffer(), startOfSqlda,
        SqldaBuffer.sizeOf(totalParameterCount), totalParameterCount, usedParameterCount, charset);
  }

  @Override
  protected void describeFields(StringBuilder sb) throws SQLException {
    super.describeFields(sb);
    if (this.sqldaBuffer != null) {
      // The length header is placed just after the SQLDA eyecatcher at 884.
      describeFieldHeader(sb, "SqlDaLength (CMBUHLEN)",
          884 + SqldaBuffer.SQLDA_EYECATCHER.length, FieldType.INT.length());
      describeIntField(sb, this.getSqldaLength());
      sb.append(Strings.EOL);
      // Nested SQLDA fields are described only when the eyecatcher is really present, not merely
      // when a wrapper exists.
      if (hasSqlda()) {
        this.sqldaBuffer.describeFields(sb);
      }
    }
    if (getByteBuffer().limit() > 884) {
      sb.append("   ").append("...row data...");
    }
  }

  public int endOfDataOffset() throws IOException, SQLException {
    getRowData(null);
    return this.endOfRowData;
  }

  protected int endOfSqldaOffset() {
    // Without an eyecatcher the SQLDA takes no room, so data starts at startOfSqlda. With one, the
    // wrapped size is preferred, and the length read from the buffer is the fallback.
    int sqldaLength =
        (this.hasSqlda()) ? ((this.sqldaBuffer != null) ? this.sqldaBuffer.getSize() : getSqldaLength()) : 0;
    return startOfSqlda + sqldaLength;
  }

  public byte[] getDataBytes() throws IOException {
    return getDataBytes(false, null);
  }

  protected byte[] getDataBytes(boolean multipleResultSets, byte[] resultRowsBytesC)
      throws IOException {
    // With a single result set the data runs to the buffer limit.
    if (!multipleResultSets) {
      endOfRowData = getByteBuffer().limit();
      return getDataBytes(resultRowsBytesC);
    }
    int endOfSqldaOffset = endOfSqldaOffset();
    position(endOfSqldaOffset);
    // With multiple result sets the data ends at the next SQLDA eyecatcher found after this SQLDA,
    // or at the limit if there is none.
    endOfRowData = CmbuHlSqldaBuffer.indexOf(getByteBuffer(), SqldaBuffer.SQLDA_EYECATCHER);
    return getDataBytes(resultRowsBytesC);
  }

  protected ByteBuffer getDataByteBuffer(boolean multipleResultSets, byte[] resultRowsBytes)
      throws IOException {
    if (!multipleResultSets) {
      endOfRowData = getByteBuffer().limit();
      return getDataByteBuffer(resultRowsBytes);
    }
    int endOfSqldaOffset = endOfSqldaOffset();
    position(endOfSqldaOffset);
    endOfRowData = CmbuHlSqldaBuffer.indexOf(getByteBuffer(), SqldaBuffer.SQLDA_EYECATCHER);
    return getDataByteBuffer(resultRowsBytes);
  }

  private byte[] getDataBytes(byte[] resultRowsBytes) throws IOException {
    int endOfSqldaOffset = endOfSqldaOffset();
    // endOfRowData is absolute while endOfSqldaOffset is relative, so offset is subtracted. For
    // example, offset 100, SQLDA end 1084 and limit 1500 give 316 bytes.
    int dataLength = (endOfRowData - endOfSqldaOffset) - offset;
    if (dataLength <= 0) {
      return Bytes.EMPTY_BYTE_ARRAY;
    }
    byte[] answer = new byte[dataLength];
    this.position(endOfSqldaOffset);
    this.get(answer);
    if (this.dvCompressionType == DvCompressionType.CMBU) {
      byte[] decompressedBytes = Compressors.cmbuDecompress(answer);
      logger.trace(DvMarkers.BUFFER, decompressedBytes, decompressedBytes.length,
          charset.getCharsetProxy(), "getDataBytes(byte[]), decompressed");
      return decompressedBytes;
    } else {
      return answer;
    }
  }

  protected ByteBuffer getDataByteBuffer(byte[] resultRowsBytes) throws IOException {
    int endOfSqldaOffset = this.endOfSqldaOffset();
    int dataLength = (this.endOfRowData - endOfSqldaOffset) - this.offset;
    // A caller-supplied array is returned as an empty view when there is no data.
    if ((dataLength <= 0) && (resultRowsBytes != null)) {
      return ByteBuffer.wrap(resultRowsBytes, 0, 0);
    }
    // The caller's array is reused when it can hold the raw data; otherwise a fresh array of
    // exactly dataLength is allocated.
    byte[] answer = ((resultRowsBytes == null) || (resultRowsBytes.length < dataLength))
        ? new byte[dataLength] : resultRowsBytes;
    if (this.dvCompressionType == DvCompressionType.CMBU) {
      this.position(endOfSqldaOffset);
      // Decompression reads from the current position of the shared buffer, so the position must
      // be set first; answer is passed along as the destination.
      ByteBuffer decompressed = CmbuCompressors.decompress(getByteBuffer(), answer);
      logger.trace(DvMarkers.BUFFER, decompressed, decompressed.limit(),
          charset.getCharsetProxy(), "getDataBytes(byte[]), decompressed");
      return decompressed;
    }
    this.position(endOfSqldaOffset);
    this.get(answer, 0, dataLength);
    // The view is limited to dataLength because a reused array may be longer than the data.
    return ByteBuffer.wrap(answer, 0, dataLength);
  }

  public CmbuHlSqldaBuffer getNextResultSet() throws SQLException, IOException {
    return null;
  }

  public CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException {
    return null;
  }

  public SqldaBuffer getSqldaBuffer() {
    return this.sqldaBuffer;
  }

  public int getSqldaLength() {
    return getSqldaLength(884);
  }

  /**
   * The SQLDA length sits 8 bytes after its start. Reading past the buffer yields -1, which
   * createSqldaBuffer treats as no SQLDA.
   */
  protected int getSqldaLength(int startOfSqlda) {
    try {
      return this.getInt(startOfSqlda + 8);
    } catch (IndexOutOfBoundsException e) {
      return -1;
    }
  }

  public boolean hasMoreResultSets() {
    // True only when the last data extraction stopped at a further SQLDA eyecatcher before the
    // limit.
    return getByteBuffer().limit() > endOfRowData;
  }

  public boolean hasSqlda() {
    try {
      // A buffer that ends partway through the eyecatcher raises IndexOutOfBoundsException in the
      // byte reads; that is reported as no SQLDA.
      return hasSqlda(884);
    } catch (IndexOutOfBoundsException e) {
      return false;
    }
  }

  /**
   * Checks whether the SQLDA eyecatcher starts at the given offset.
   */
  protected boolean hasSqlda(int startOfSqlda) {
    // The limit test short-circuits only the first byte read; the remaining four eyecatcher bytes
    // may still fall past the limit.
    return getByteBuffer().limit() > startOfSqlda && this.get(startOfSqlda) == SqldaBuffer.SQLDA_EYECATCHER[0]
        && this.get(startOfSqlda + 1) == SqldaBuffer.SQLDA_EYECATCHER[1]
        && this.get(startOfSqlda + 2) == SqldaBuffer.SQLDA_EYECATCHER[2]
        && this.get(startOfSqlda + 3) == SqldaBuffer.SQLDA_EYECATCHER[3]
        && this.get(startOfSqlda + 4) == SqldaBuffer.SQLDA_EYECATCHER[4];
  }

  protected SqldaBuffer createSqldaBuffer() throws SQLException {
    return this.createSqldaBuffer(startOfSqlda);
  }

  protected SqldaBuffer createSqldaBuffer(int startOfSqlda) throws SQLException {
    int sqldaBufferLength = this.getSqldaLength(startOfSqlda);
    // A zero, negative (-1 from a failed read), or longer-than-buffer length produces null instead
    // of a wrapper.
    if ((sqldaBufferLength > 0) && (sqldaBufferLength <= getByteBuffer().limit())) {
      // Adding offset turns the relative start into an absolute buffer position. Metadata is
      // decoded with the default data-source charset rather than the buffer's own charset.
      return SqldaBuffer.wrap(getByteBuffer(), startOfSqlda + offset, sqldaBufferLength,
          CmbuCharacterConversion.valueOf(metaDataCharset));
    }
    return null;
  }
}
