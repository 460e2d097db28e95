package com.rs.jdbc.dv;

/**
 * The SQL standard categories of a SQLSTATE class.
 */
enum SqlStateCategory {
    /** Successful completion. */
    S,
    /** Successful completion with a warning. */
    W,
    /** No data. */
    N,
    /** Exception. */
    X
}
