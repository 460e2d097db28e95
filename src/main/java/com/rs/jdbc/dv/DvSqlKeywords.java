/*
 * Holds upper-case SQL keyword strings shared as constants within the package.
 */
package com.rs.jdbc.dv;

class DvSqlKeywords {

    static final String AUTO = "AUTO";

    static final String COMMIT = "COMMIT";

    static final String OFF = "OFF";

    static final String ON = "ON";

    static final String ROLLBACK = "ROLLBACK";

    static final String SET = "SET";

}
