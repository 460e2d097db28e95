package com.rs.jdbc.dv;

/**
 * Totals of the bytes that went into (source) and came out of (destination) compression or
 * decompression. One instance is shared by all connections, so updates are synchronized.
 */
public abstract class DvAbstractCompressionStats extends DvAbstractStat {

    static double ratio(final long a, final long b) {
        return b == 0 ? 0 : (double) a / b;
    }

    protected long destSize;
    protected long samples;
    protected long sourceSize;

    DvAbstractCompressionStats(final String name) {
        super(name);
    }

    public synchronized long getDestSize() {
        return this.destSize;
    }

    public synchronized long getSourceSize() {
        return this.sourceSize;
    }

    abstract double ratio();

    synchronized void save(final int sourceSize, final int destSize) {
        this.sourceSize += sourceSize;
        this.destSize += destSize;
        this.samples++;
    }

    @Override
    public synchronized String toString() {
        return String.format("%s: samples=%,d, source=%,d, destination=%,d, ratio=%.2f", getName(), this.samples, this.sourceSize, this.destSize, ratio());
    }

}
