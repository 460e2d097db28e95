package com.rs.jdbc.dv.cmbu;

/**
 * TD body header: reason, return and abend code ints at offsets 0, 4 and 8, 12 bytes in all.
 */
public class CmbuTraceDataBody extends CmbuBody {

    static final int CMBUTDRE_OFFSET = 0;

    static final int CMBUTDRE_LENGTH = 4;

    static final int CMBUTDRC_OFFSET = 4;

    static final int CMBUTDRC_LENGTH = 4;

    static final int CMBUTDAB_OFFSET = 8;

    static final int CMBUTDAB_LENGTH = 4;

    /** The total size of the static fields at the beginning of CMBUBODY when it encloses TD data. */
    public static final int HEADER_SIZE = 12;

    public CmbuTraceDataBody(final int byteSize, final CmbuCharacterConversion charset) {
        super(byteSize, charset);
    }

}
