/*
 * Abstract base for message bodies that adds nothing to CmbuBuffer; its two constructors hand
 * either a byte size or a region of an existing ByteBuffer straight to the superclass.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;

/**
 * CMBU message body.
 */
public abstract class CmbuBody
   extends CmbuBuffer {

    public CmbuBody(final int byteSize, final CmbuCharacterConversion charset) {
        super(byteSize, charset);
    }


    /**
     * This wrapping constructor does no eyecatcher check of its own, unlike the wrapping
     * constructor of CmbuBiSegment.
     */
    public CmbuBody(final ByteBuffer byteBuffer,
                    final int byteOffset,
                    final int byteSize,
                    final CmbuCharacterConversion charset) {
        super(byteBuffer, byteOffset, byteSize, charset);
    }

}
