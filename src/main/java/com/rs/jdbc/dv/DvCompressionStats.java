package com.rs.jdbc.dv;

/**
 * Compression statistics whose ratio compares sourceSize with destSize.
 */
final class DvCompressionStats extends DvAbstractCompressionStats {

    /**
     * Create an instance with the given name.
     *
     * @param name
     *            the name of these statistics.
     */
    DvCompressionStats(final String name) {
        super(name);
    }

    @Override
    double ratio() {
        return ratio(sourceSize, destSize);
    }

}
