/*
 * Signals a request buffer whose size exceeds the maximum buffer size, keeping both sizes.
 */
package com.rs.jdbc.dv;

import java.sql.SQLException;

public final class DvMaxiumBufferSizeException extends SQLException {

    private static final long serialVersionUID = 1L;

    final int expected;

    final int actual;

    public DvMaxiumBufferSizeException(final int expected, final int actual) {
        // Formats the actual size before the limit, the reverse of argument order.
        super(DvMessages.wrap(String.format("The request buffer size %,d is greater than the %s %,d.", actual,
                "MaximumBufferSize", expected)));
        this.expected = expected;
        this.actual = actual;
    }
}
