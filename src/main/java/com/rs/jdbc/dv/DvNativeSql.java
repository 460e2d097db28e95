package com.rs.jdbc.dv;

/**
 * sql is fixed at construction. userSql starts equal to it and can be replaced, and toString omits
 * userSql.
 */
final class DvNativeSql {

    /**
     * The SQL statement.
     */
    private final String sql;

    /**
     * Maximum rows to return from native SQL statement.
     */
    private final long maxRows;

    /**
     * Offset row to begin result.
     */
    private final long rowOffset;

    /**
     * SQL that the user specified.
     */
    private String userSql;

    /**
     * Constructor.
     *
     * @param sql
     *            The SQL statement.
     * @param maxRows
     *            Maximum rows to return from native SQL statement.
     * @param rowOffset
     *            Offset row to begin result.
     */
    public DvNativeSql(final String sql, final long maxRows, final long rowOffset) {
        this.sql = sql;
        this.userSql = sql;
        this.maxRows = maxRows;
        this.rowOffset = rowOffset;
    }

    public long getMaxRows() {
        return maxRows;
    }

    public long getRowOffset() {
        return rowOffset;
    }

    public String getSql() {
        return sql;
    }

    @Override
    public String toString() {
        return "DvNativeSql[sql=" + sql + ", maxRows=" + maxRows + ", rowOffset=" + rowOffset + "]";
    }

    public String getUserSql() {
        return userSql;
    }

    public void setUserSql(final String userSql) {
        this.userSql = userSql;
    }

}
