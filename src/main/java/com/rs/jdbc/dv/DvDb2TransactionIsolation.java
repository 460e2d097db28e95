/*
 * Turns the text of the DB2 ISOLATION special register into one of these constants, and through it
 * into a DvTransactionIsolation level. The static get method parses the register text; each
 * constant then gives back its register code, its JDBC-side level and that level's int value.
 */
package com.rs.jdbc.dv;

import java.util.Objects;

/**
 * Describes the data values that are returned by the DB2 {@code ISOLATION} register.
 */
enum DvDb2TransactionIsolation {

    /**
     * No isolation.
     */
    NONE("", DvTransactionIsolation.NONE),

    /**
     * Repeatable read.
     */
    REPEATABLE_READ("RR", DvTransactionIsolation.SERIALIZABLE),

    /**
     * Read stability.
     */
    READ_STABILITY("RS", DvTransactionIsolation.REPEATABLE_READ),

    /**
     * Cursor stability.
     */
    CURSOR_STABILITY("CS", DvTransactionIsolation.READ_COMMITTED),

    /**
     * Uncommitted read.
     */
    UNCOMMITTED_READ("UR", DvTransactionIsolation.READ_UNCOMMITTED),

    /**
     * No commit.
     */
    NO_COMMIT("NC", DvTransactionIsolation.NONE),

    ;

    static final DvLogger logger = DvLogger.createFormatterLogger(DvDb2TransactionIsolation.class);

    /**
     * Copies of the register codes as compile-time constants, because the switch in get can only
     * use constants as case labels and cannot use the registryValue fields.
     */
    static private final String RR = "RR";
    static private final String RS = "RS";
    static private final String CS = "CS";
    static private final String UR = "UR";
    static private final String NC = "NC";

    /**
     * Value of the DB2 register for this isolation level.
     */
    private final String registryValue;

    /**
     * The matching JDBC transaction isolation level.
     */
    private final DvTransactionIsolation dvTransactionIsolation;

    /**
     * Matching is exact and case sensitive, so "rr" or " RR" falls through to default. Both "" and
     * "NC" return NONE rather than NO_COMMIT; both carry DvTransactionIsolation.NONE. A null value
     * makes the string switch throw NullPointerException.
     */
    static DvDb2TransactionIsolation get(String value) {
        switch (value) {
            case "":
            case NC:
                return NONE;
                
            case RR:
                return REPEATABLE_READ;
                
            case RS:
                return READ_STABILITY;
                
            case CS:
                return CURSOR_STABILITY;
                
            case UR:
                return UNCOMMITTED_READ;
                
            // The logger builds an IllegalArgumentException from the unrecognized value, and this
            // line throws it.
            default:
                throw logger.throwingIllegalArgumentException(value);
        }
    }

    DvDb2TransactionIsolation(String value, DvTransactionIsolation dvTransactionIsolation) {
        // Each constant needs a non-null code, so NONE uses "".
        this.registryValue = Objects.requireNonNull(value);
        this.dvTransactionIsolation = dvTransactionIsolation;
    }

    DvTransactionIsolation getDvTransactionIsolation() {
        return dvTransactionIsolation;
    }

    String getRegistryValue() {
        return registryValue;
    }

    /**
     * Example: CURSOR_STABILITY gives the int value of DvTransactionIsolation.READ_COMMITTED.
     */
    int getTransactionIsolation() {
        return dvTransactionIsolation.getValue();
    }

}
