package com.rs.jdbc.dv;

import java.sql.SQLException;

/**
 * Represents an unnamed transaction savepoint.
 *
 */
public final class DvUnnamedSavepoint extends DvAbstractSavepoint {

    private final int id;


    /**
     * Constructor
     *
     * @param connection the connection object the savepoint was obtained from
     * @param id the transaction save point id
     */
    public DvUnnamedSavepoint(final DvConnection<?> connection, final int id) {
        // The internal name is "DVSP" plus the id; for example, id 7 gives "DVSP7".
        super(connection, "DVSP" + id);
        this.id = id;
    }

    
    @Override
    public String getSavepointName() throws SQLException {
        // JDBC requires an unnamed savepoint to refuse getSavepointName; callers use
        // getSavepointId instead.
        throw throwingSQLException("Cannot call getSavepointName() on an unnamed savepoint");
    }

    @Override
    public int getSavepointId() throws SQLException {
        return id;
    }
    
    @Override
    public String toString() {
        return String.format("%s[id=%d, internal name=%s]", super.toString(), id, getName());
    }

}
