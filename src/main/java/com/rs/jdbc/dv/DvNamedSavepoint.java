package com.rs.jdbc.dv;

import java.sql.SQLException;

/**
 * Represents a named transaction savepoint.
 */
final class DvNamedSavepoint extends DvAbstractSavepoint {

    /**
     * @param connection
     *            the connection object the savepoint was obtained from
     * @param name
     *            the savepoint name, also used in the savepoint SQL
     */
    DvNamedSavepoint(final DvConnection<?> connection, final String name) {
        super(connection, name);
    }

    @Override
    public int getSavepointId() throws SQLException {
        // JDBC requires a named savepoint to refuse getSavepointId.
        throw throwingSQLException("Cannot call getSavepointId() on a named savepoint");
    }

    @Override
    public String getSavepointName() throws SQLException {
        return getName();
    }

    @Override
    public String toString() {
        return String.format("%s[name=%s]", super.toString(), getName());
    }

}
