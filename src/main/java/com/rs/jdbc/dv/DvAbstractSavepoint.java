package com.rs.jdbc.dv;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Base of the named and unnamed savepoints; keeps the name used in the savepoint SQL.
 */
public abstract class DvAbstractSavepoint extends DvChildObject<DvConnection<?>> implements Savepoint {

    /**
     * The internal name of a savepoint that this driver made.
     *
     * @throws SQLException
     *             when the savepoint does not come from this driver.
     */
    static String getName(final Savepoint savepoint) throws SQLException {
        if (!(savepoint instanceof DvAbstractSavepoint)) {
            throw new SQLException("Not a savepoint of this driver: " + savepoint);
        }
        return ((DvAbstractSavepoint) savepoint).getName();
    }

    private final String name;

    protected DvAbstractSavepoint(final DvConnection<?> connection, final String name) {
        super(connection);
        this.name = name;
    }

    /**
     * @return the name used in the savepoint SQL.
     */
    public String getName() {
        return name;
    }

}
