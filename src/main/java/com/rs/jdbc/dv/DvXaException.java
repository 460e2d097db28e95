package com.rs.jdbc.dv;

import javax.transaction.xa.XAException;

/**
 * Extension of XAException that carries a cause.
 */
public class DvXaException extends XAException {

    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     * @param message the error message
     * @param cause the cause of this exception
     */
    public DvXaException(final String message, final Throwable cause) {
        super(message);
        // XAException has no constructor that takes a cause, so initCause attaches it; errorCode
        // stays 0.
        initCause(cause);
    }

}
