package com.rs.jdbc.dv.log;

import com.rs.jdbc.dv.DvLogger;
import com.rs.jdbc.dv.DvMarkers;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAdder;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.message.StringFormattedMessage;
import org.apache.logging.log4j.spi.AbstractLogger;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * Entry and exit ("flow") tracing for a {@link DvLogger}, written through the log4j flow API: TRACE
 * level, the log4j ENTER and EXIT markers (both children of FLOW), and the logger's own
 * FlowMessageFactory ("Enter ..." and "Exit ...: result" by default).
 * <p>
 * traceEntry returns a token naming the traced call, which the caller passes back to traceExit
 * and which the driver also keeps as the "api" of statements it creates. When entry tracing is
 * enabled, the token is the %-style format with its arguments filled in; otherwise it is the
 * format itself, so that a disabled trace costs no formatting and the token is never null.
 * </p>
 * <p>
 * When the process-wide CountTraceEnter switch is on, every traceEntry is counted, per class of
 * the traced object and method name, whether or not tracing is enabled; logTraceEnterMap logs the
 * counters.
 * </p>
 */
public final class DvFlowLogger {

    /**
     * DvLogger delegates every traceEntry and traceExit here. Passing its name as the logger FQCN
     * makes log4j skip the DvLogger frames when it computes a location, so %C, %M and %L in a
     * layout name the traced driver method instead of this class.
     */
    private static final String FQCN = DvLogger.class.getName();

    /**
     * Process-wide. It is not reset when counting is switched off, so switching it on again goes
     * on from the previous counts.
     */
    private static volatile boolean countTraceEnter;

    /**
     * Keyed by "SimpleClassName.methodName" of the traced object and call.
     */
    private static final ConcurrentMap<String, LongAdder> traceEnterMap = new ConcurrentHashMap<>();

    /**
     * The flow logger writes through the given logger, so entry, exit and ordinary messages share
     * one category.
     */
    public static DvFlowLogger createFlowLogger(final Logger logger) {
        return new DvFlowLogger(logger);
    }

    public static boolean getCountTraceEnter() {
        return countTraceEnter;
    }

    /**
     * Logs the traceEntry counters of the whole process, one DEBUG line per method sorted by name,
     * with the STATS marker. Nothing is logged when nothing was counted.
     */
    public static void logTraceEnterMap(final Logger logger) {
        if (traceEnterMap.isEmpty() || !logger.isDebugEnabled(DvMarkers.STATS)) {
            return;
        }
        // A sorted snapshot; calls counted while it is taken may or may not be included.
        final Map<String, Long> counts = new TreeMap<>();
        for (final Map.Entry<String, LongAdder> entry : traceEnterMap.entrySet()) {
            counts.put(entry.getKey(), Long.valueOf(entry.getValue().sum()));
        }
        // The messages are built here rather than left to the logger's message factory, so they
        // come out the same whatever kind of logger is passed.
        logger.debug(DvMarkers.STATS,
                new StringFormattedMessage("traceEntry counts (CountTraceEnter=%s), %,d methods:",
                        Boolean.valueOf(countTraceEnter), Integer.valueOf(counts.size())));
        for (final Map.Entry<String, Long> entry : counts.entrySet()) {
            logger.debug(DvMarkers.STATS,
                    new StringFormattedMessage("   %s=%,d", entry.getKey(), entry.getValue()));
        }
    }

    public static void setCountTraceEnter(final boolean countTraceEnter) {
        DvFlowLogger.countTraceEnter = countTraceEnter;
    }

    private static void count(final DvLogger source, final String format) {
        final String key = toMethodKey(source, format);
        LongAdder counter = traceEnterMap.get(key);
        if (counter == null) {
            counter = traceEnterMap.computeIfAbsent(key, k -> new LongAdder());
        }
        counter.increment();
    }

    /**
     * Arrays would print as their identity ("[I@1b6d3586") through %s, so each array argument is
     * replaced by its contents, as in "[1, 2]". The given array is not modified.
     */
    private static Object[] toLoggableParameters(final Object[] params) {
        if (params == null) {
            return null;
        }
        Object[] result = params;
        for (int i = 0; i < params.length; i++) {
            final Object param = params[i];
            if (param != null && param.getClass().isArray()) {
                if (result == params) {
                    result = params.clone();
                }
                result[i] = ParameterizedMessage.deepToString(param);
            }
        }
        return result;
    }

    /**
     * The method name is the format up to its first '(' ("commit()" counts as "commit"); a format
     * without one is used whole.
     */
    private static String toMethodKey(final DvLogger source, final String format) {
        final String text = String.valueOf(format);
        final int paren = text.indexOf('(');
        final String methodName = paren < 0 ? text : text.substring(0, paren);
        if (source == null) {
            return methodName;
        }
        final Class<?> clazz = source.getClass();
        final String className = clazz.getSimpleName().isEmpty() ? clazz.getName() : clazz.getSimpleName();
        return className + '.' + methodName;
    }

    private final Logger logger;

    private DvFlowLogger(final Logger logger) {
        this.logger = logger;
    }

    private boolean isEntryEnabled() {
        return logger.isEnabled(Level.TRACE, AbstractLogger.ENTRY_MARKER);
    }

    private boolean isExitEnabled(final String method) {
        // A null token comes from no traceEntry of this class, so there is nothing to match.
        return method != null && logger.isEnabled(Level.TRACE, AbstractLogger.EXIT_MARKER);
    }

    private void log(final Marker marker, final Message message) {
        if (logger instanceof ExtendedLogger) {
            ((ExtendedLogger) logger).logIfEnabled(FQCN, Level.TRACE, marker, message, null);
        } else {
            logger.log(Level.TRACE, marker, message);
        }
    }

    /**
     * The token is logged as it is, never read as a format again, because filled-in arguments may
     * contain '%'.
     */
    private void logExit(final String method) {
        log(AbstractLogger.EXIT_MARKER, logger.getFlowMessageFactory().newExitMessage(new SimpleMessage(method)));
    }

    /**
     * Gives "Exit method: value", like log4j's own exit message with a result. That message is not
     * used because log4j 2.24 drops the result when a layout renders it through formatTo, as
     * PatternLayout's %m does. The value is rendered when the event is formatted; an array shows its
     * contents.
     */
    private void logExit(final String method, final Object value) {
        log(AbstractLogger.EXIT_MARKER,
                logger.getFlowMessageFactory().newExitMessage(new ParameterizedMessage("{}: {}", method, value)));
    }

    /**
     * The format is still a %-style format without arguments, so a '%' in it is read as a format
     * directive.
     */
    public String traceEntry(final DvLogger source, final String format) {
        return traceEntry(source, format, (Object[]) null);
    }

    /**
     * Formats with %-style placeholders (java.util.Formatter), whatever message factory the
     * wrapped logger has. A format that does not match its arguments is returned unformatted, as
     * log4j does.
     */
    public String traceEntry(final DvLogger source, final String format, final Object... params) {
        if (countTraceEnter) {
            count(source, format);
        }
        if (!isEntryEnabled()) {
            return format;
        }
        // Formatted at once, since the text is also the token. Logging the text rather than the
        // formatted message also keeps a Throwable argument an argument: StringFormattedMessage
        // would make a trailing one the event's exception.
        final String method = new StringFormattedMessage(format, toLoggableParameters(params)).getFormattedMessage();
        log(AbstractLogger.ENTRY_MARKER, logger.getFlowMessageFactory().newEntryMessage(new SimpleMessage(method)));
        return method;
    }

    /**
     * The int[] stays one argument: it is not spread into the argument list.
     */
    public String traceEntry(final DvLogger source, final String format, final Object arg0, final int[] arg1) {
        return traceEntry(source, format, new Object[] { arg0, arg1 });
    }

    /**
     * The String[] stays one argument: it is not spread into the argument list.
     */
    public String traceEntry(final DvLogger source, final String format, final Object arg0, final String[] arg1) {
        return traceEntry(source, format, new Object[] { arg0, arg1 });
    }

    public void traceExit(final String method) {
        if (isExitEnabled(method)) {
            logExit(method);
        }
    }

    /**
     * Each traceExit overload logs the value (boxed only when the exit is logged) and returns it
     * unchanged.
     */
    public boolean traceExit(final String method, final boolean value) {
        if (isExitEnabled(method)) {
            logExit(method, Boolean.valueOf(value));
        }
        return value;
    }

    public byte traceExit(final String method, final byte value) {
        if (isExitEnabled(method)) {
            logExit(method, Byte.valueOf(value));
        }
        return value;
    }

    public char traceExit(final String method, final char value) {
        if (isExitEnabled(method)) {
            logExit(method, Character.valueOf(value));
        }
        return value;
    }

    public double traceExit(final String method, final double value) {
        if (isExitEnabled(method)) {
            logExit(method, Double.valueOf(value));
        }
        return value;
    }

    public float traceExit(final String method, final float value) {
        if (isExitEnabled(method)) {
            logExit(method, Float.valueOf(value));
        }
        return value;
    }

    public int traceExit(final String method, final int value) {
        if (isExitEnabled(method)) {
            logExit(method, Integer.valueOf(value));
        }
        return value;
    }

    public long traceExit(final String method, final long value) {
        if (isExitEnabled(method)) {
            logExit(method, Long.valueOf(value));
        }
        return value;
    }

    public short traceExit(final String method, final short value) {
        if (isExitEnabled(method)) {
            logExit(method, Short.valueOf(value));
        }
        return value;
    }

    public <T> T traceExit(final String method, final T value) {
        if (isExitEnabled(method)) {
            logExit(method, value);
        }
        return value;
    }
}
