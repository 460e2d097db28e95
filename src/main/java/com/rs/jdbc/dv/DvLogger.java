/*
 * Wraps a Log4j Logger, and a flow logger built from it, so driver classes that extend it inherit
 * logging, entry/exit tracing and exception helpers. Level methods such as debug, info, warn,
 * error and trace pass their arguments straight to Log4j, and the trace overloads that take bytes
 * render a hex dump first. The throwingXxx methods create an exception, log it as thrown and
 * return it for the caller to throw. The JDBC Wrapper methods answer from this object's own
 * runtime type. A static default seeds each new instance's throwUnsupported flag, which decides
 * whether checkToThrowSQLFeatureNotSupportedException throws or returns.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.HexDump;
import com.rs.dv.util.LetterCase;
import com.rs.jdbc.dv.log.DvFlowLogger;
import com.rs.jdbc.dv.log.DvLoggerFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.BatchUpdateException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLTimeoutException;
import java.sql.Wrapper;
import java.util.Objects;

import javax.transaction.xa.XAException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;

public class DvLogger extends DvDescribableObject implements Wrapper, Cloneable
{

    /**
     * Uses Log4j's formatter logger, so messages take printf-style placeholders such as %s and %,d
     * rather than {} braces.
     */
    public static DvLogger createFormatterLogger (Class<?> clazz)
    {

        return new DvLogger (LogManager.getFormatterLogger (clazz));

    }

    /**
     * Default for the per-instance throwUnsupported flag. It is read only when an instance is
     * constructed, so changing it later leaves existing instances unchanged.
     */
    private static boolean throwUnsupportedAll = true;

    public static boolean getThrowUnsupportedAll ()
    {

        return throwUnsupportedAll;

    }

    /**
     * Package-private, and it affects only DvLogger instances constructed after the call.
     */
    static void setThrowUnsupportedAll (boolean throwUnsupportedAll)
    {
        DvLogger.throwUnsupportedAll = throwUnsupportedAll;
    }

    // /////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    // /////////////////////////////////////////////////////////////////////////

    private final DvFlowLogger flowLogger;

    /**
     * Every level check, log call and throwing helper delegates to this logger.
     */
    private final Logger logger;

    /**
     * Copied from the static default at construction; setThrowUnsupported then changes it for this
     * instance only.
     */
    private boolean throwUnsupported = throwUnsupportedAll;

    public DvLogger ()
    {

        // The cast selects the varargs constructor with names set to null. Without it, this(null)
        // would be ambiguous between the Logger and Object... constructors.
        this ((Object[]) null);

    }

    public DvLogger (final Logger logger)
    {

        // Rejects null up front, before the flow logger is built from the same reference.
        Objects.requireNonNull (logger, "Logger must not be null");
        this.logger = logger;
        this.flowLogger = DvFlowLogger.createFlowLogger (logger);

    }

    public DvLogger (final Object... names)
    {

        // getClass() is the runtime class, so a subclass gets a logger keyed by its own class
        // rather than by DvLogger.
        this.logger = DvLoggerFactory.getInstance ().getFormatterLogger (getClass (), names);
        this.flowLogger = DvFlowLogger.createFlowLogger (this.logger);

    }

    public void catching (final Throwable throwable)
    {

        logger.catching (throwable);

    }

    @Override
    protected Object clone () throws CloneNotSupportedException
    {

        return super.clone ();

    }

    /**
     * The fixed-arity debug overloads mirror Log4j's own, so each call passes its arguments
     * through without allocating a varargs array.
     */
    public void debug (final Marker marker, final String message)
    {

        logger.debug (marker, message);

    }

    public void debug (final Marker marker, final String message, final Object arg0)
    {

        logger.debug (marker, message, arg0);

    }

    public void debug (final Marker marker,
                       final String message,
                       final Object arg0,
                       final Object arg1)
    {

        logger.debug (marker, message, arg0, arg1);

    }

    public void debug (final Marker marker,
                       final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2)
    {

        logger.debug (marker, message, arg0, arg1, arg2);

    }

    public void debug (final Marker marker,
                       final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3)
    {

        logger.debug (marker, message, arg0, arg1, arg2, arg3);

    }

    public void debug (final Marker marker,
                       final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3,
                       final Object arg4)
    {

        logger.debug (marker, message, arg0, arg1, arg2, arg3, arg4);

    }

    public void debug (final Marker marker,
                       final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3,
                       final Object arg4,
                       final Object arg5)
    {

        logger.debug (marker, message, arg0, arg1, arg2, arg3, arg4, arg5);

    }

    public void debug (final String message)
    {

        logger.debug (message);

    }

    public void debug (final String message, final Object... args)
    {

        logger.debug (message, args);

    }

    public void debug (final String message, final Object arg0)
    {

        logger.debug (message, arg0);

    }

    public void debug (final String message, final Object arg0, final Object arg1)
    {

        logger.debug (message, arg0, arg1);

    }

    public void debug (final String message, final Object arg0, final Object arg1, final Object arg2)
    {

        logger.debug (message, arg0, arg1, arg2);

    }

    public void debug (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3)
    {

        logger.debug (message, arg0, arg1, arg2, arg3);

    }

    public void debug (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3,
                       final Object arg4)
    {

        logger.debug (message, arg0, arg1, arg2, arg3, arg4);

    }

    public void debug (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3,
                       final Object arg4,
                       final Object arg5)
    {

        logger.debug (message, arg0, arg1, arg2, arg3, arg4, arg5);

    }

    public void debug (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3,
                       final Object arg4,
                       final Object arg5,
                       final Object arg6)
    {

        logger.debug (message, arg0, arg1, arg2, arg3, arg4, arg5, arg6);

    }

    public void error (final Marker marker, final String message, final Object... objects)
    {

        logger.error (marker, message, objects);

    }

    public void error (final String message, final Object... args)
    {

        logger.error (message, args);

    }

    /**
     * The explicit null marker selects Log4j's (Marker, String, Throwable) overload. This makes t
     * the logged exception, with its stack trace, instead of a format argument.
     */
    public void error (final String message, final Throwable t)
    {

        logger.error ((Marker) null, message, t);

    }

    public Logger getLogger ()
    {

        return logger;

    }

    /**
     * Takes an arbitrary Object message. A String argument binds to the more specific String
     * overload that follows.
     */
    public void info (final Marker marker, final Object message)
    {

        logger.info (marker, message);

    }

    public void info (final Marker marker, final String message)
    {

        logger.info (marker, message);

    }

    public void info (final Marker marker, final String message, final Object... objects)
    {

        logger.info (marker, message, objects);

    }

    public void info (final Object message)
    {

        logger.info (message);

    }

    public void info (final String message)
    {

        logger.info (message);

    }

    public void info (final String message, final Object arg0)
    {

        logger.info (message, arg0);

    }

    public void info (final String message, final Object arg0, final Object arg1)
    {

        logger.info (message, arg0, arg1);

    }

    public void info (final String message, final Object arg0, final Object arg1, final Object arg2)
    {

        logger.info (message, arg0, arg1, arg2);

    }

    /**
     * Lets callers skip building costly debug arguments when debug output is off.
     */
    public boolean isDebugEnabled ()
    {

        return logger.isDebugEnabled ();

    }

    public boolean isDebugEnabled (final Marker marker)
    {

        return logger.isDebugEnabled (marker);

    }

    public boolean isInfoEnabled ()
    {

        return logger.isInfoEnabled ();

    }

    public boolean isThrowUnsupported ()
    {

        return throwUnsupported;

    }

    public boolean isTraceEnabled ()
    {

        return logger.isTraceEnabled ();

    }

    public boolean isTraceEnabled (final Marker marker)
    {

        return logger.isTraceEnabled (marker);

    }

    /**
     * True when this object is an instance of iface, so Wrapper or DvLogger itself always yields
     * true. A null iface throws NullPointerException from isInstance.
     */
    @Override
    public boolean isWrapperFor (final Class<?> iface) throws SQLException
    {

        final String method = traceEntry ("isWrapperFor(iface=%s)", iface);
        final boolean isWrapper = iface.isInstance (this);
        traceExit (method, isWrapper);
        return isWrapper;

    }

    /**
     * Returns the index converted from "1-based JDBC index" to "0
     * based Java array index"
     * 
     * @param jdbcColumnIndex
     * @return
     * @throws SQLException
     */
    protected int jdbcToArrayIndex (final int jdbcColumnIndex) throws SQLException
    {

        // JDBC column numbers start at 1, so column 1 maps to 0 and column 5 maps to 4. Zero or a
        // negative number throws a logged SQLException instead.
        if (jdbcColumnIndex < 1)
            throw throwingSQLException ("Column index is invalid: %,d", jdbcColumnIndex);

        return jdbcColumnIndex - 1;

    }

    public void setLogConfiguration (final String configLocation) throws IOException
    {

        // The path is concatenated into the entry text rather than passed as a format argument.
        // The entry and exit calls bracket the reinitialisation, and traceExit is skipped if init
        // throws IOException.
        final String method = traceEntry ("setLogConfiguration(configLocation=" + configLocation + ")");
        DvLoggerFactory.init (configLocation);
        traceExit (method);

    }

    /**
     * Changes only this instance; the static default stays as it is.
     */
    public void setThrowUnsupported (boolean throwUnsupported)
    {

        this.throwUnsupported = throwUnsupported;

    }

    // /////////////////////////////////////////////////////////////////////////
    // THROWING METHODS
    // /////////////////////////////////////////////////////////////////////////
    //
    // Methods below create the specified exception, log it, and return it so
    // that the caller can simply throw it, as in
    //
    // throw throwingXyzException (...);

    /**
     * Logs the specified throwable as thrown and returns it.
     */
    public <T extends Throwable> T throwing (final T t)
    {

        // Log4j's throwing logs t at ERROR level with its THROWING marker and returns the same
        // object. This lets callers write throw throwing(e).
        return this.logger.throwing (t);

    }

    /**
     * format is passed to DvMessages.wrap without arguments, and updateCounts goes to the
     * exception as given.
     */
    public BatchUpdateException throwingBatchUpdateException (final String format,
                                                              final int[] updateCounts)
    {

        return logger.throwing (new BatchUpdateException (DvMessages.wrap (format), updateCounts));

    }

    public BatchUpdateException throwingBatchUpdateException (final Throwable t,
                                                              final int[] updateCounts)
    {

        // The throwable both supplies the message through DvMessages.wrap and is chained as the
        // cause.
        return logger.throwing (new BatchUpdateException (DvMessages.wrap (t), updateCounts, t));

    }

    /**
     * Like the helpers around it, this builds the message with DvMessages.wrap(format, args). The
     * exception is logged when it is created, whether or not the caller then throws it.
     */
    public IllegalArgumentException throwingIllegalArgumentException (final String format,
                                                                      final Object... args)
    {

        return logger.throwing (new IllegalArgumentException (DvMessages.wrap (format, args)));

    }

    public IllegalStateException throwingIllegalStateException (String format, Object... args)
    {

        return logger.throwing (new IllegalStateException (DvMessages.wrap (format, args)));

    }

    public IOException throwingIOException (String format, Object... args)
    {

        return logger.throwing (new IOException (DvMessages.wrap (format, args)));

    }

    public SQLDataException throwingSQLDataException (String format, Object... args)
    {

        return logger.throwing (new SQLDataException (DvMessages.wrap (format, args)));

    }

    public SQLDataException throwingSQLDataException (Throwable throwable,
                                                      String format,
                                                      Object... args)
    {

        return logger.throwing (new SQLDataException (DvMessages.wrap (format, args), throwable));

    }

    public SQLException throwingSQLException (final String format, final Object... args)
    {

        return logger.throwing (new SQLException (DvMessages.wrap (format, args)));

    }

    /**
     * The message is derived from throwable itself, which is also kept as the cause.
     */
    public SQLException throwingSQLException (final Throwable throwable)
    {

        return logger.throwing (new SQLException (DvMessages.wrap (throwable), throwable));

    }

    public SQLException throwingSQLException (final Throwable throwable,
                                              final String format,
                                              final Object... args)
    {

        return logger.throwing (new SQLException (DvMessages.wrap (format, args), throwable));

    }

    /**
     * Element 0 of a fresh Throwable's stack is this method, so element 1 is the caller that hit
     * the unsupported feature. That frame's text becomes the message. If the VM supplies fewer
     * frames, the message is built from an empty string.
     */
    public SQLFeatureNotSupportedException throwingSQLFeatureNotSupportedException ()
    {

        final StackTraceElement[] stackTrace = new Throwable ().getStackTrace ();
        final String string = stackTrace.length > 1
                ? stackTrace[1].toString ()
                : "";
        return logger.throwing (new SQLFeatureNotSupportedException (DvMessages.wrap (string)));

    }

    public SQLFeatureNotSupportedException throwingSQLFeatureNotSupportedException (String format,
                                                                                    Object... args)
    {

        return logger.throwing (new SQLFeatureNotSupportedException (DvMessages.wrap (format, args)));

    }

    public SQLTimeoutException throwingSQLTimeoutException (final Throwable throwable,
                                                            String format,
                                                            Object... args)
    {

        return logger.throwing (new SQLTimeoutException (DvMessages.wrap (format, args), throwable));

    }

    public UnsupportedOperationException throwingUnsupportedOperationException (String format,
                                                                                Object... args)
    {

        return logger.throwing (new UnsupportedOperationException (DvMessages.wrap (format, args)));

    }

    public UnsupportedOperationException throwingUnsupportedOperationException (final Throwable t,
                                                                                final String format,
                                                                                final Object... args)
    {

        return logger.throwing (new UnsupportedOperationException (DvMessages.wrap (format, args), t));

    }

    public XAException throwingXAException (final Throwable throwable,
                                            final String format,
                                            final Object... args)
    {

        // Builds the driver's DvXaException, which is returned under the XAException type, with
        // throwable as its cause.
        return logger.throwing (new DvXaException (DvMessages.wrap (format, args), throwable));

    }

    /**
     * When throwUnsupported is false this returns without logging and the caller carries on.
     * Otherwise it throws the logged SQLFeatureNotSupportedException built from format and args.
     */
    protected void checkToThrowSQLFeatureNotSupportedException (String format, final Object... args)
            throws SQLFeatureNotSupportedException
    {

        if (throwUnsupported)
            throw throwingSQLFeatureNotSupportedException (format, args);

    }

    @Override
    public String toString ()
    {

        return getSimpleString ();

    }

    /**
     * Checks the level before unwrapping the CharsetProxy, so nothing is converted or formatted
     * when trace is off for marker.
     */
    public void trace (final Marker marker,
                       final byte[] bytes,
                       final int length,
                       final CharsetProxy charset,
                       final String titleFormat,
                       final Object... args)
    {

        if (isTraceEnabled (marker))
            trace (marker, bytes, length, charset.getCharset (), titleFormat, args);

    }

    /**
     * Forwards to the overload that takes titleFormat first, fixing lower-case hex; the level
     * check happens there.
     */
    public void trace (final Marker marker,
                       final byte[] bytes,
                       final int length,
                       final Charset charset,
                       final String titleFormat,
                       final Object... args)
    {

        trace (marker, titleFormat, bytes, length, charset, LetterCase.LOWER, args);

    }

    public void trace (final Marker marker,
                       final ByteBuffer bytes,
                       final int length,
                       final CharsetProxy charset,
                       final String titleFormat,
                       final Object... args)
    {

        if (isTraceEnabled (marker))
            trace (marker, bytes, length, charset.getCharset (), titleFormat, args);

    }

    /**
     * The hex dump is built eagerly as a string, so the level check comes first to avoid that cost
     * when trace is off.
     */
    public void trace (final Marker marker,
                       final ByteBuffer bytes,
                       final int length,
                       final Charset charset,
                       final String titleFormat,
                       final Object... args)
    {

        if (isTraceEnabled (marker))
            logger.trace (marker,
                          HexDump.toStringBuilder (bytes,
                                                   length,
                                                   charset,
                                                   titleFormat,
                                                   LetterCase.LOWER,
                                                   args).toString ());

    }

    public void trace (final Marker marker, final String message)
    {

        logger.trace (marker, message);

    }

    /**
     * Unlike the other byte[] overloads, this one takes the title before the bytes and lets the
     * caller choose the hex letter case.
     */
    public void trace (final Marker marker,
                       final String titleFormat,
                       final byte[] bytes,
                       final int length,
                       final Charset charset,
                       final LetterCase letterCase,
                       final Object... args)
    {

        if (isTraceEnabled (marker))
            logger.trace (marker,
                          HexDump.toStringBuilder (bytes,
                                                   length,
                                                   charset,
                                                   titleFormat,
                                                   letterCase,
                                                   args).toString ());

    }

    public void trace (final Marker marker, final String message, final Object arg)
    {

        logger.trace (marker, message, arg);

    }

    public void trace (final String message)
    {

        logger.trace (message);

    }

    /**
     * Dumps the entire backing array under DvMarkers.BUFFER, ignoring position, limit and array
     * offset. ByteBuffer.array() throws for a buffer with no accessible array, such as a direct or
     * read-only one.
     */
    public void trace (final String title, final ByteBuffer bytes, final Charset charset)
    {

        if (isTraceEnabled ())
        {
            final byte[] array = bytes.array ();
            trace (DvMarkers.BUFFER, array, array.length, charset, title, (Object[]) null);
        }

    }

    public void trace (final String message, final Object... args)
    {

        logger.trace (message, args);

    }

    public void trace (final String message, final Object arg0)
    {

        logger.trace (message, arg0);

    }

    public void trace (final String message, final Object arg0, final Object arg1)
    {

        logger.trace (message, arg0, arg1);

    }

    public void trace (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2)
    {

        logger.trace (message, arg0, arg1, arg2);

    }

    public void trace (final String message,
                       final Object arg0,
                       final Object arg1,
                       final Object arg2,
                       final Object arg3)
    {

        logger.trace (message, arg0, arg1, arg2, arg3);

    }

    /**
     * The null marker routes t to Log4j's Throwable parameter, so the stack trace is logged rather
     * than formatted into the message.
     */
    public void trace (final String message, final Throwable t)
    {

        logger.trace ((Marker) null, message, t);

    }

    /**
     * When trace is on for marker, message is formatted with String.format(message, args) and the
     * object's describe() text is appended with no separator. If describe() throws, two warnings
     * are logged and the trace still goes out with "null" appended, because describe remains null.
     */
    public void traceDescription (final Marker marker,
                                  final DvDescribable object,
                                  final String message,
                                  final Object... args)
    {

        if (isTraceEnabled (marker))
        {
            String describe = null;
            try
            {
                describe = object.describe ();
            }
            catch (Exception e)
            {
                logger.warn ("Exception creating log entry for marker=%s, message=%s, object=%s",
                             marker,
                             message,
                             object);
                logger.warn ("Exception follows", e);
            }
            logger.trace (marker, String.format (message, args) + describe);
        }

    }

    /**
     * Passes this object to the flow logger together with the entry text. The returned string is
     * what callers such as unwrap later hand to traceExit.
     */
    public String traceEntry (final String string)
    {

        return flowLogger.traceEntry (this, string);

    }

    public String traceEntry (final String string, Object... args)
    {

        return flowLogger.traceEntry (this, string, args);

    }

    public String traceEntry (final String string, final Object arg0)
    {

        return flowLogger.traceEntry (this, string, arg0);

    }

    /**
     * The int[] and String[] overloads forward to the flow logger's matching typed overloads
     * rather than to its Object form.
     */
    public String traceEntry (final String string, final Object arg0, final int[] arg1)
    {

        return flowLogger.traceEntry (this, string, arg0, arg1);

    }

    public String traceEntry (final String string, final Object arg0, final Object arg1)
    {

        return flowLogger.traceEntry (this, string, arg0, arg1);

    }

    public String traceEntry (final String string,
                              final Object arg0,
                              final Object arg1,
                              final Object arg2)
    {

        return flowLogger.traceEntry (this, string, arg0, arg1, arg2);

    }

    public String traceEntry (final String string, final Object arg0, final String[] arg1)
    {

        return flowLogger.traceEntry (this, string, arg0, arg1);

    }

    public void traceExit (String method)
    {

        flowLogger.traceExit (method);

    }

    /**
     * The typed overloads pass value to the flow logger and return what it gives back, so callers
     * can write return traceExit(method, x). The primitive forms avoid boxing through the generic
     * one.
     */
    public boolean traceExit (String method, final boolean value)
    {

        return flowLogger.traceExit (method, value);

    }

    public byte traceExit (String method, final byte value)
    {

        return flowLogger.traceExit (method, value);

    }

    public char traceExit (String method, final char value)
    {

        return flowLogger.traceExit (method, value);

    }

    public double traceExit (String method, final double value)
    {

        return flowLogger.traceExit (method, value);

    }

    public float traceExit (String method, final float value)
    {

        return flowLogger.traceExit (method, value);

    }

    public int traceExit (String method, final int value)
    {

        return flowLogger.traceExit (method, value);

    }

    public long traceExit (String method, final long value)
    {

        return flowLogger.traceExit (method, value);

    }

    public short traceExit (String method, final short value)
    {

        return flowLogger.traceExit (method, value);

    }

    public <T> T traceExit (String method, final T value)
    {

        return flowLogger.traceExit (method, value);

    }

    /**
     * Brackets unwrap0 with entry and exit tracing. If unwrap0 throws, no exit is traced for this
     * call.
     */
    @Override
    public <T> T unwrap (final Class<T> iface) throws SQLException
    {

        final String method = traceEntry ("unwrap(iface=%s)", iface);
        final T value = unwrap0 (iface);
        traceExit (method, value);
        return value;

    }

    private <T> T unwrap0 (final Class<T> iface) throws SQLException
    {

        // The message names both classes and this object, rendered through toString, which here is
        // getSimpleString().
        if (!isWrapperFor (iface))
            throw throwingSQLException ("%s is not a wrapper for %s (%s)",
                                            getClass ().getName (),
                                            iface.getName (),
                                            this);
        // With isWrapperFor as defined here, the check above guarantees this cast succeeds.
        return iface.cast (this);

    }

    /**
     * Passes the varargs array straight to Log4j with the marker.
     */
    public void warn (final Marker marker, final String message, Object... arg)
    {

        logger.warn (marker, message, arg);

    }

    public void warn (final String message)
    {

        logger.warn (message);

    }

    public void warn (final String message, final Object... args)
    {

        logger.warn (message, args);

    }

}
