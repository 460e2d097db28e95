/*
 * Decompression statistics under a tag; ratio passes destSize first, then sourceSize.
 */
package com.rs.jdbc.dv;

final class DvDecompressionStats extends DvAbstractCompressionStats {

    DvDecompressionStats(String tag) {
        super(tag);
    }

    @Override
    double ratio() {
        return ratio(destSize, sourceSize);
    }
}
