package com.rs.jdbc.dv.cmbu;

import java.sql.SQLException;

/**
 * This class represents a CMBUAL area with some additional fields for holding
 * data that gets preserved across close invocations.
 */
public final class CmbuAlBuffer extends CmbuBaseSegment {
  /**
   * The AL segment fields sit 612 bytes into this buffer. Each offset is the segment offset plus
   * 612, e.g. CMBUALFU at 612 + 56 = 668 and CMBUALCL at 612 + 68 = 680.
   */
  static final int DELTA_FROM_AL_SEGMENT = 612;
  static final int CMBUALFU_OFFSET = DELTA_FROM_AL_SEGMENT + CmbuAlSegment.CMBUALFU_OFFSET;
  static final int CMBUALCL_OFFSET = DELTA_FROM_AL_SEGMENT + CmbuAlSegment.CMBUALCL_OFFSET;

  /**
   * Standard size is 612 + 272 = 884 bytes.
   */
  public static final int CMBUALEN = DELTA_FROM_AL_SEGMENT + CmbuAlSegment.BYTE_SIZE;

  /**
   * Factory method that produces an empty CmbuAlBuffer.
   */
  public static CmbuAlBuffer create(CmbuCharacterConversion charset) {
    return new CmbuAlBuffer(charset);
  }

  /**
   * Constructor that creates an empty CMBUAL of the standard size.
   */
  private CmbuAlBuffer(CmbuCharacterConversion charset) {
    this(CMBUALEN, charset);
  }

  /**
   * Constructor that creates an empty CMBUAL of specified size.
   */
  private CmbuAlBuffer(int length, CmbuCharacterConversion charset) {
    super(length, charset);

    // Every buffer built here starts with function code 1.
    setFunctionCode((byte) 1);
  }

  public void setFunctionName(String value) {
    putEbcdic(value, CMBUALFU_OFFSET, CmbuAlSegment.CMBUALFU_LENGTH, true);
  }

  public void setCloseType(String value) {
    putEbcdic(value, CMBUALCL_OFFSET, CmbuAlSegment.CMBUALCL_LENGTH, true);
  }

  @Override
  protected void describeFields(StringBuilder sb) throws SQLException {
    // Base fields come first. The two AL fields follow at their 612-shifted offsets.
    super.describeFields(sb);

    describeField(sb, "DsnaliFunctionName (CMBUALFU)", CMBUALFU_OFFSET, CmbuAlSegment.CMBUALFU_LENGTH, CmbuBuffer.FieldType.STRING);
    describeField(sb, "DsnaliCloseType (CMBUALCL)", CMBUALCL_OFFSET, CmbuAlSegment.CMBUALCL_LENGTH, CmbuBuffer.FieldType.STRING);
  }
}
