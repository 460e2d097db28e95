package com.rs.jdbc.dv;

import com.rs.dv.util.SQLExceptions;

import java.sql.SQLException;

/**
 * Symbolic compression types. Each element carries its flag value. {@link #convert(String)} does an exact match
 * converting a String to an enum value.
 */
public enum DvCompressionType {

    /**
     * Each flag value is a distinct single bit: 128, 4, 64 and 2.
     */
    CMBU(128),

    CMBV(4),

    UNCOMPRESSED(64),

    ZLIB_NO_WRAP(2);

    /**
     * Exact, case-sensitive match on the constant name. A null or unknown name becomes an
     * SQLException naming the value.
     */
    public static DvCompressionType convert(final String value) throws SQLException {
        try {
            return valueOf(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw SQLExceptions.wrap(e, "%s converting to %s: %s", e.getClass().getName(), DvCompressionType.class.getSimpleName(), value);
        }
    }

    public final int flagValue;

    private DvCompressionType(final int flagValue) {
        this.flagValue = flagValue;
    }
}
