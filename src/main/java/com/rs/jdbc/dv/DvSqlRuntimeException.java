package com.rs.jdbc.dv;

/**
 * Unchecked exception for SQL errors.
 */
public final class DvSqlRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps t as the cause and builds the message from DvMessages.wrap of t.toString(). A null t
     * throws NullPointerException.
     */
    static DvSqlRuntimeException wrap(final Throwable t) {
        return new DvSqlRuntimeException(DvMessages.wrap(t.toString()), t);
    }

    /**
     * Constructs a SQL runtime exception.
     */
    public DvSqlRuntimeException() {
        super();
    }

    /**
     * Constructs a SQL runtime exception.
     */
    public DvSqlRuntimeException(final String message) {
        super(message);
    }

    /**
     * Constructs a SQL runtime exception.
     */
    public DvSqlRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a SQL runtime exception.
     */
    public DvSqlRuntimeException(final String message,
                                 final Throwable cause,
                                 final boolean enableSuppression,
                                 final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructs a SQL runtime exception.
     */
    public DvSqlRuntimeException(final Throwable cause) {
        super(cause);
    }
}
