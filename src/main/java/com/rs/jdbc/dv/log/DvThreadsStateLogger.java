package com.rs.jdbc.dv.log;

import com.rs.jdbc.dv.DvMarkers;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the JVM thread counts and how many threads are in each state, one CSV line per run, at
 * INFO level with the STATS marker. The column header is logged before the first line, and
 * logFooter closes the log. Meant to be run at a fixed rate by a ScheduledExecutorService.
 */
public class DvThreadsStateLogger implements Runnable {

    /**
     * Output formats.
     */
    public enum Format {
        /**
         * Comma-separated values: the time, the live, daemon, peak and total started thread
         * counts, then the number of threads in each Thread.State, all states in declaration order.
         */
        CSV_ALL
    }

    private static final Logger LOGGER = LogManager.getFormatterLogger(DvThreadsStateLogger.class);

    private static final Thread.State[] STATES = Thread.State.values();

    private static final ThreadMXBean THREAD_MX_BEAN = ManagementFactory.getThreadMXBean();

    private final Format format;

    private boolean headerLogged;

    /**
     * Once the footer is written, later runs log nothing, including a scheduled run that starts
     * after the executor was shut down.
     */
    private boolean footerLogged;

    private long rowCount;

    public DvThreadsStateLogger(final Format format) {
        this.format = Objects.requireNonNull(format, "format");
    }

    private static String header() {
        final StringBuilder sb = new StringBuilder("Time,ThreadCount,DaemonThreadCount,PeakThreadCount,TotalStartedThreadCount");
        for (final Thread.State state : STATES) {
            sb.append(',').append(state.name());
        }
        return sb.toString();
    }

    private static String row() {
        final int[] stateCounts = new int[STATES.length];
        // Without stack traces, so a run stays cheap. Threads that ended since getAllThreadIds
        // come back as null and are not counted.
        for (final ThreadInfo info : THREAD_MX_BEAN.getThreadInfo(THREAD_MX_BEAN.getAllThreadIds())) {
            if (info != null) {
                stateCounts[info.getThreadState().ordinal()]++;
            }
        }
        // Plain digits, with no grouping separators, since ',' separates the values.
        final StringBuilder sb = new StringBuilder(String.format("%tFT%<tT.%<tL", Long.valueOf(System.currentTimeMillis())));
        sb.append(',').append(THREAD_MX_BEAN.getThreadCount());
        sb.append(',').append(THREAD_MX_BEAN.getDaemonThreadCount());
        sb.append(',').append(THREAD_MX_BEAN.getPeakThreadCount());
        sb.append(',').append(THREAD_MX_BEAN.getTotalStartedThreadCount());
        for (final int count : stateCounts) {
            sb.append(',').append(count);
        }
        return sb.toString();
    }

    private static void log(final String line) {
        LOGGER.info(DvMarkers.STATS, "%s", line);
    }

    /**
     * Writes the closing line, once; it starts with '#', as a CSV comment.
     */
    public synchronized void logFooter() {
        if (footerLogged) {
            return;
        }
        footerLogged = true;
        log(String.format("# End of the %s threads state log, %d rows", format, Long.valueOf(rowCount)));
    }

    /**
     * A run never throws: an exception would cancel every later run of a fixed-rate schedule, so
     * it is logged as a warning instead.
     */
    @Override
    public synchronized void run() {
        if (footerLogged) {
            return;
        }
        try {
            if (!headerLogged) {
                log(header());
                headerLogged = true;
            }
            log(row());
            rowCount++;
        } catch (final RuntimeException e) {
            LOGGER.warn("Cannot log the threads state", e);
        }
    }
}
