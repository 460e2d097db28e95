/*
 * Gives the national-character clob type the same behavior as its parent, through two constructors
 * that pass their arguments straight on.
 */
package com.rs.jdbc.dv;

import java.sql.NClob;
import java.sql.SQLException;

public class DvNClob extends DvClob implements NClob {

    public DvNClob(final DvAbstractResultSet parent, final int columnIndex, final int locator) {
        super(parent, columnIndex, locator);
    }

    public DvNClob(final DvConnection<?> conn) throws SQLException {
        super(conn);
    }
}
