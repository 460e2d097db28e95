package com.rs.jdbc.dv.cmbu;

public class CmbuKtSegment extends CmbuBuffer {

  static final byte[] KT_EYECATCHER = {-46, -29};

  static final byte[] KERBEROS_EYECATCHER = {-46, -59, -39, -62, -59, -39, -42, -30};

  static final int FIELDS_OFFSET = 12;

  static final int CMBU_TOTLEN = 16;
  static final int CMBUKTID = 20;
  static final int CMBUKTBM = 28;

  // start of the blob data
  static final int CMBUKBLB = 32;

  /**
   * Returns the total size of the segment for the given blob.
   * 
   * @param kBlob the blob to store
   * @return the size of the new segment
   */
  static int getTotalSize(byte[] kBlob) {
    // The blob follows a 32-byte header, so a 100-byte blob gives 132.
    return CMBUKBLB + kBlob.length;
  }

  public CmbuKtSegment(byte[] kBlob, CmbuCharacterConversion charset) {
    super(getTotalSize(kBlob), charset);
    int byteSize = getTotalSize(kBlob);
    this.put(0, KT_EYECATCHER);
    // The total size is stored as a short at offset 2, and as an int at offset 4 and CMBU_TOTLEN.
    // Sizes above Short.MAX_VALUE wrap in the short field.
    this.putShort(KT_EYECATCHER.length, (short) byteSize);
    this.putInt(4, byteSize);
    this.putInt(CMBU_TOTLEN, byteSize);
    this.put(CMBUKTID, KERBEROS_EYECATCHER);
    // The blob length is stored separately so readers know where the blob ends.
    this.putInt(CMBUKTBM, kBlob.length);
    this.put(CMBUKBLB, kBlob);
  }
}
