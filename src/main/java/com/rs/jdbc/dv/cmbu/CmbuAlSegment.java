package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * This class represents the DV variant of the "DSNALI as a DLL" API signal area
 * (CMBUALS). Please be aware that this CMBUALS is a superset of the physical
 * mapping of the API defined by DSNALI. The additional fields are added to be
 * used by the "wrapper" executable (CMBUQUERY) that provides DV functions on a
 * DB2 for z/OS system.
 */
public final class CmbuAlSegment extends CmbuBuffer {
  /**
   * Two-byte eyecatcher at offset 0. wrap checks received bytes against it before trusting the
   * length that follows.
   */
  static final byte[] AL_EYECATCHER = new byte[] { (byte) 0xC1, (byte) 0xD3 };

  /**
   * Total size equals the end of the last field: 198 + 74 = 272. Changing any field length means
   * shifting every later offset and this size.
   */
  static final int BYTE_SIZE = 272;

  /**
   * Fields are packed back to back, each starting where the previous ends, e.g. 16 + 8 = 24. Bytes
   * 0-15 hold the eyecatcher, a short length at 2 and an int length at 4.
   */
  static final int CMBUALVR_OFFSET = 16; // 8 chars (EBCDIC)
  static final int CMBUALVR_LENGTH = 8;

  static final int CMBUALRE_OFFSET = 24; // int
  static final int CMBUALRE_LENGTH = 4;

  static final int CMBUALRC_OFFSET = 28; // int
  static final int CMBUALRC_LENGTH = 4;

  static final int CMBUALAB_OFFSET = 32; // int
  static final int CMBUALAB_LENGTH = 4;

  static final int CMBUALSQ_OFFSET = 36; // int
  static final int CMBUALSQ_LENGTH = 4;

  static final int CMBUALFG_OFFSET = 40; // byte
  static final int CMBUALFG_LENGTH = 1;
  /**
   * Bit masks for the single CMBUALFG byte.
   */
  static final int CMBUALTR = 0x80;
  static final int CMBUDF02 = 0x40;

  static final int CMBUALRS_OFFSET = 41; // 2 bytes
  static final int CMBUALRS_LENGTH = 2;

  static final int CMBUALMD_OFFSET = 43; // byte
  static final int CMBUALMD_LENGTH = 1;

  static final int CMBUALSS_OFFSET = 44; // 4 chars (EBCDIC)
  static final int CMBUALSS_LENGTH = 4;

  static final int CMBUALPN_OFFSET = 48; // 8 chars (EBCDIC)
  static final int CMBUALPN_LENGTH = 8;

  static final int CMBUALFU_OFFSET = 56; // 12 chars (EBCDIC)
  static final int CMBUALFU_LENGTH = 12;

  static final int CMBUALCL_OFFSET = 68; // 4 chars (EBCDIC)
  static final int CMBUALCL_LENGTH = 4;

  static final int CMBUALDB_OFFSET = 72; // 8 bytes
  static final int CMBUALDB_LENGTH = 8;

  static final int CMBUALTM_OFFSET = 80; // 8 bytes
  static final int CMBUALTM_LENGTH = 8;

  static final int CMBUALST_OFFSET = 88; // 5 bytes
  static final int CMBUALST_LENGTH = 5;

  static final int CMBUALPF_OFFSET = 93; // 8 chars (EBCDIC)
  static final int CMBUALPF_LENGTH = 8;

  static final int CMBUALOV_OFFSET = 101; // byte
  static final int CMBUALOV_LENGTH = 1;

  static final int CMBUALOR_OFFSET = 102; // byte
  static final int CMBUALOR_LENGTH = 1;

  static final int CMBUALOM_OFFSET = 103; // 2 bytes
  static final int CMBUALOM_LENGTH = 2;

  static final int CMBUALYR_OFFSET = 105; // byte
  static final int CMBUALYR_LENGTH = 1;

  static final int CMBUALMN_OFFSET = 106; // byte
  static final int CMBUALMN_LENGTH = 1;

  static final int CMBUALDD_OFFSET = 107; // byte
  static final int CMBUALDD_LENGTH = 1;

  static final int CMBUALAC_OFFSET = 108; // 4 chars (EBCDIC)
  static final int CMBUALAC_LENGTH = 4;

  static final int CMBUALRT_OFFSET = 112; // 8 bytes
  static final int CMBUALRT_LENGTH = 8;

  static final int CMBUALID_OFFSET = 120; // 8 bytes
  static final int CMBUALID_LENGTH = 8;

  static final int CMBUALCN_OFFSET = 128; // 16 bytes
  static final int CMBUALCN_LENGTH = 16;

  static final int CMBUALDG_OFFSET = 144; // 3 bytes
  static final int CMBUALDG_LENGTH = 3;

  static final int CMBUALRL_OFFSET = 147; // 3 bytes
  static final int CMBUALRL_LENGTH = 3;

  static final int CMBUALPK_OFFSET = 150; // 18 bytes
  static final int CMBUALPK_LENGTH = 18;

  static final int CMBUALXS_OFFSET = 168; // 30 bytes
  static final int CMBUALXS_LENGTH = 30;

  static final int CMBUALRU_OFFSET = 198; // 74 bytes
  static final int CMBUALRU_LENGTH = 74;

  /**
   * Factory method that interprets received CMBUAL segment.
   */
  public static CmbuAlSegment wrap(ByteBuffer bytes, int offset, CmbuCharacterConversion charset) throws SQLException {
    // Read enough to check for the eyecatcher and length
    CmbuAlSegment temp = new CmbuAlSegment(bytes, offset, 4, charset);
    // Only 4 bytes are viewed at this point: the 2-byte eyecatcher plus the 2-byte length.
    temp.validate(AL_EYECATCHER);

    // Return a new object with complete size
    short length = temp.getShort(AL_EYECATCHER.length);
    // The size comes from the received short at offset 2, so a received segment can be shorter
    // than 272. describeFields and the getters allow for that.
    return new CmbuAlSegment(bytes, offset, length, charset);
  }

  /**
   * Factory method that produces an empty CmbuAlSegment.
   */
  public static CmbuAlSegment create(CmbuCharacterConversion charset) {
    return new CmbuAlSegment(charset);
  }

  /**
   * Constructor that creates an empty CMBUAL.
   */
  private CmbuAlSegment(CmbuCharacterConversion charset) {
    super(BYTE_SIZE, charset);

    // Writes the eyecatcher first, then the short length at offset 2, then the int total length at
    // offset 4. Both length fields carry 272.
    put(AL_EYECATCHER);
    setPrefixAndStructureLength();
    setTotalLength();
  }

  /**
   * Constructor that interprets a CMBUAL at an offset in an existing ByteBuffer.
   */
  private CmbuAlSegment(ByteBuffer bytes, int offset, int length, CmbuCharacterConversion charset) {
    super(bytes, offset, length, charset);
  }

  /**
   * Describe the fields and values in the beginning portion of this class.
   */
  @Override
  protected void describeFields(StringBuilder sb) {
    describeField(sb, "EyeCatcher (EYECATCHER)", 0, AL_EYECATCHER.length, FieldType.BYTE_ARRAY);
    // This is the int total length at offset 4, not the short at offset 2.
    describeField(sb, "ByteLength (LENGTH)", 4, FieldType.INT);
    describeField(sb, "Db2Version (CMBUALVR)", CMBUALVR_OFFSET, CMBUALVR_LENGTH, FieldType.STRING);
    // A short received segment stops here, before the int fields at 24 and beyond.
    if (size() <= CMBUALRE_OFFSET)
      return;

    describeField(sb, "ReasonCode (CMBUALRE)", CMBUALRE_OFFSET, FieldType.INT);
    describeField(sb, "ReturnCode (CMBUALRC)", CMBUALRC_OFFSET, FieldType.INT);
    describeField(sb, "AbendCode (CMBUALAB)", CMBUALAB_OFFSET, FieldType.INT);
    describeField(sb, "SqlCode (CMBUALSQ)", CMBUALSQ_OFFSET, FieldType.INT);
    describeField(sb, "DsnaliFlags (CMBUALFG)", CMBUALFG_OFFSET, FieldType.BYTE);
    describeField(sb, "Reserved (CMBUALRS)", CMBUALRS_OFFSET, FieldType.BYTE);
    describeField(sb, "Db2OperationMode (CMBUALMD)", CMBUALMD_OFFSET, FieldType.BYTE);
    describeField(sb, "Db2Subsystem (CMBUALSS)", CMBUALSS_OFFSET, CMBUALSS_LENGTH, FieldType.STRING);
    describeField(sb, "Db2Plan (CMBUALPN)", CMBUALPN_OFFSET, CMBUALPN_LENGTH, FieldType.STRING);

    // Segments that do not reach offset 56 omit the extended fields.
    if (size() <= CMBUALFU_OFFSET)
      return;
    describeField(sb, "DsnaliFunctionName (CMBUALFU)", CMBUALFU_OFFSET, CMBUALFU_LENGTH, FieldType.STRING);
    describeField(sb, "DsnaliCloseType (CMBUALCL)", CMBUALCL_OFFSET, CMBUALCL_LENGTH, FieldType.STRING);
    describeField(sb, "DbrmName (CMBUALDB)", CMBUALDB_OFFSET, CMBUALDB_LENGTH, FieldType.STRING);
    describeField(sb, "DbrmTimestamp (CMBUALTM)", CMBUALTM_OFFSET, CMBUALTM_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "SqlStateDataArea (CMBUALST)", CMBUALST_OFFSET, CMBUALST_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "CatalogPrefix (CMBUALPF)", CMBUALPF_OFFSET, CMBUALPF_LENGTH, FieldType.STRING);
    describeField(sb, "OdbcVersion (CMBUALOV)", CMBUALOV_OFFSET, FieldType.BYTE);
    describeField(sb, "OdbcReleaseValue (CMBUALOR)", CMBUALOR_OFFSET, FieldType.BYTE);
    describeField(sb, "OdbcModificationValue (CMBUALOM)", CMBUALOM_OFFSET, CMBUALOM_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "OdbcCompileYear (CMBUALYR)", CMBUALYR_OFFSET, FieldType.BYTE);
    describeField(sb, "OdbcCompileMonth (CMBUALMN)", CMBUALMN_OFFSET, FieldType.BYTE);
    describeField(sb, "OdbcCompileDay (CMBUALDD)", CMBUALDD_OFFSET, FieldType.BYTE);
    describeField(sb, "Db2GroupAttachmentMemberName (CMBUALAC)", CMBUALAC_OFFSET, CMBUALAC_LENGTH, FieldType.STRING);
    describeField(sb, "InitialSetCurrentSqlId (CMBUALID)", CMBUALID_OFFSET, CMBUALID_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "InitialSetConnection (CMBUALCN)", CMBUALCN_OFFSET, CMBUALCN_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "InitialSetCurrentDegree (CMBUALDG)", CMBUALDG_OFFSET, CMBUALDG_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "InitialSetCurrentRules (CMBUALRL)", CMBUALRL_OFFSET, CMBUALRL_LENGTH, FieldType.BYTE_ARRAY);
    describeField(sb, "InitialSetCurrentPackageSet (CMBUALPK)", CMBUALPK_OFFSET, CMBUALPK_LENGTH, FieldType.BYTE_ARRAY);

    // The remaining fields are not described
  }

  /**
   * Set the catalog prefix to represent on CONNECT.
   */
  public void setCatalogPrefix(String value) {
    // Written into the fixed 8-byte slot at offset 93.
    putEbcdic(value, CMBUALPF_OFFSET, CMBUALPF_LENGTH);
  }

  /**
   * Set the Dbrm Name (before it gets replaced by the execution's information).
   */
  public void setDbrmName(String value) {
    putEbcdic(value, CMBUALDB_OFFSET, CMBUALDB_LENGTH);
  }

  /**
   * Set the DbrmName timestamp (before it gets replaced by the execution's information).
   */
  public void setDbrmTimestamp(byte[] value) {
    // Writes CMBUALTM_LENGTH (8) bytes at offset 80.
    put(CMBUALTM_OFFSET, value, CMBUALTM_LENGTH);
  }

  /**
   * Set the function name to represent on CONNECT.
   */
  public void setFunctionName(String value) {
    putEbcdic(value, CMBUALFU_OFFSET, CMBUALFU_LENGTH);
  }

  /**
   * Set the DAY portion of the ODBC DLL compile date.
   */
  public void setOdbcCompileDay(byte value) {
    put(CMBUALDD_OFFSET, value);
  }

  /**
   * Set the MONTH portion of the ODBC DLL compile date.
   */
  public void setOdbcCompileMonth(byte value) {
    put(CMBUALMN_OFFSET, value);
  }

  /**
   * Set the YEAR portion of the ODBC DLL compile date.
   */
  public void setOdbcCompileYear(byte value) {
    put(CMBUALYR_OFFSET, value);
  }

  /**
   * Set the MODIFICATION portion of the ODBC DLL version.
   */
  public void setOdbcModification(short value) {
    // Two bytes at offsets 103-104. The ODBC compile year, month and day follow in single bytes at
    // 105, 106 and 107.
    putShort(CMBUALOM_OFFSET, value);
  }

  /**
   * Set the RELEASE portion of the ODBC DLL version.
   */
  public void setOdbcRelease(byte value) {
    put(CMBUALOR_OFFSET, value);
  }

  /**
   * Set the VERSION portion of the ODBC DLL version.
   */
  public void setOdbcVersion(byte value) {
    put(CMBUALOV_OFFSET, value);
  }

  /**
   * Set the planname of the subsystem to CONNECT to.
   */
  public void setPlanName(String value) {
    putEbcdic(value, CMBUALPN_OFFSET, CMBUALPN_LENGTH);
  }

  /**
   * Set the byte length of this structure right after the eyecatcher.
   */
  public void setPrefixAndStructureLength() {
    // Short at offset 2, directly after the 2-byte eyecatcher.
    putShort(AL_EYECATCHER.length, (short) BYTE_SIZE);
  }

  /**
   * Set the subsystem to CONNECT to.
   */
  public void setSubsystemName(String value) {
    putEbcdic(value, CMBUALSS_OFFSET, CMBUALSS_LENGTH);
  }

  /**
   * Set the total byte length of this structure.
   */
  public void setTotalLength() {
    // Int at offset 4, after the eyecatcher and the short length.
    putInt(4, BYTE_SIZE);
  }

  /**
   * Get the DB2_VERSION field (EBCDIC).
   */
  public String getDb2Version() {
    return getString(CMBUALVR_OFFSET, CMBUALVR_LENGTH);
  }

  /**
   * Get the REASON_CODE field.
   */
  public int getReasonCode() {
    // Returns 0 instead of reading past the end when the segment does not cover bytes 24-27. For
    // example, a segment of size 24 yields 0.
    if (CMBUALRE_OFFSET + CMBUALRE_LENGTH > size())
      return 0;
    return getInt(CMBUALRE_OFFSET);
  }

  /**
   * Get the RETURN_CODE field.
   */
  public int getReturnCode() {
    // Same guard for bytes 28-31. A segment shorter than 32 bytes reports return code 0.
    if (CMBUALRC_OFFSET + CMBUALRC_LENGTH > size())
      return 0;
    return getInt(CMBUALRC_OFFSET);
  }

}
