/*
 * An SQLException that carries two message texts, an SqlState, abend, reason, return and SQL
 * codes, a register15 value and a buffer description, all fixed at construction and returned
 * unchanged by the getters. toString extends the standard SQLException text with a bracketed list
 * of just the values that are set. It builds that list through the two private append overloads,
 * which pass a shared flag along so that commas go only between entries.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Integers;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvMessages;
import com.rs.jdbc.dv.SqlState;

import java.sql.SQLException;

public final class CmbuSqlException extends SQLException {

    private static final long serialVersionUID = 1L;

    private final int abendCode;

    private final String bufferDescription;

    private final String message1;

    private final String message2;

    private final int reasonCode;

    private final int register15;

    private final int returnCode;

    private final int sqlCode;

    private final SqlState sqlState;

    public CmbuSqlException(
            final String message1, final String message2, final SqlState sqlState,
            final int abendCode, final int reasonCode, final int register15, final int returnCode, final int sqlCode,
            final String bufferDescription) {

        // The detail message goes through DvMessages.wrap. The SQLState string is the 5-character
        // code, null when sqlState is null, and register15 becomes the vendor code that
        // getErrorCode() returns.
        super(DvMessages.wrap(message1), (sqlState != null) ? sqlState.getCode() : null, register15);

        this.abendCode = abendCode;
        this.bufferDescription = bufferDescription;
        this.message1 = message1;
        this.message2 = message2;
        this.reasonCode = reasonCode;
        this.register15 = register15;
        this.returnCode = returnCode;
        this.sqlCode = sqlCode;
        this.sqlState = sqlState;

    }

    public int getAbendCode() {
        return this.abendCode;
    }

    public String getBufferDescription() {
        return this.bufferDescription;
    }

    public String getMessage1() {
        return this.message1;
    }

    public String getMessage2() {
        return this.message2;
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    public int getRegister15() {
        return this.register15;
    }

    public int getReturnCode() {
        return this.returnCode;
    }

    public int getSqlCode() {
        return this.sqlCode;
    }

    public SqlState getSqlState() {
        return this.sqlState;
    }

    /**
     * Appends name=value followed by the hex form from Integers.toFullHexString in parentheses,
     * but only for a non-zero value, so zero counts as not set. It returns true once anything has
     * been written and otherwise returns the fieldOut it was given unchanged.
     */
    private boolean append(String name, int value, boolean fieldOut, StringBuilder builder) {
        if (value != 0) {
            if (fieldOut)
                builder.append(", ");
            builder.append(name);
            builder.append('=');
            builder.append(value);
            builder.append(" (0x");
            builder.append(Integers.toFullHexString(value));
            builder.append(')');
            return true;
        } else
            return fieldOut;
    }

    /**
     * Skips null values and values whose toString is blank. CharSequence values such as the
     * message strings are wrapped in double quotes, and other objects are written bare.
     */
    private boolean append(String name, Object value, boolean fieldOut, StringBuilder builder) {
        if ((value != null) && Strings.isNotBlank(value.toString())) {
            if (fieldOut)
                builder.append(", ");
            boolean isCharSequence = value instanceof CharSequence;
            builder.append(name);
            builder.append('=');
            if (isCharSequence)
                builder.append('"');
            builder.append(value);
            if (isCharSequence)
                builder.append('"');
            return true;
        } else
            return fieldOut;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        // fieldOut becomes true with the first entry written and then stays true, so each later
        // entry is preceded by a comma. If every value is zero or blank the suffix is just an
        // empty pair of brackets. For example, with only returnCode 4 and message1 "x" set, the
        // brackets hold returnCode=4 with its hex form, a comma, then message1="x".
        boolean fieldOut = false;
        fieldOut |= append("abendCode", abendCode, fieldOut, builder);
        fieldOut |= append("reasonCode", reasonCode, fieldOut, builder);
        fieldOut |= append("register15", register15, fieldOut, builder);
        fieldOut |= append("returnCode", returnCode, fieldOut, builder);
        fieldOut |= append("sqlCode", sqlCode, fieldOut, builder);
        fieldOut |= append("sqlState", sqlState, fieldOut, builder);
        fieldOut |= append("message1", message1, fieldOut, builder);
        fieldOut |= append("message2", message2, fieldOut, builder);
        fieldOut |= append("bufferDescription", bufferDescription, fieldOut, builder);
        builder.append("]");
        return builder.toString();
    }

}
