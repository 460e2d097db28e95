package com.rs.jdbc.dv;

import java.sql.SQLException;

/**
 * An interface for classes that can provide internal state in a text form.
 */
public interface DvDescribable {

    /**
     * Returns a string representing the internal state of this object.
     * 
     * @return a string representing the internal state of this object
     */
    String describe() throws SQLException;
}
