/*
 * Times repeated operations with System.nanoTime: start stamps the clock and counts a sample, stop
 * stores the elapsed nanoseconds as last and adds it to total, and toString reports the average
 * per sample.
 */
package com.rs.jdbc.dv;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of durations measured in nanoseconds.
 */
final class DvTimeStat extends DvLongStat {

    private long startNanos;

    DvTimeStat(String name) {
        super(name);
    }

    long getLastDurationMicros() {
        return TimeUnit.NANOSECONDS.toMicros(last);
    }

    int getLastDurationMicrosecondsAsInt() {
        final long duration = getLastDurationMicros();
        // Clamps instead of wrapping, so durations over about 35 minutes read as Integer.MAX_VALUE
        // microseconds.
        return duration > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) duration;
    }

    void start() {
        startNanos = System.nanoTime();
        samples++;
    }

    void stop() {
        last = System.nanoTime() - startNanos;
        total += last;
    }

    @Override
    public String toString() {
        final long avgNanos = samples == 0 ? 0 : total / samples;
        return String.format("%s: samples=%,d, average=%,d milliseconds (%,d nanoseconds)", super.toString(), samples, TimeUnit.NANOSECONDS.toMillis(avgNanos), avgNanos);
    }
}
