package com.rs.jdbc.dv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An object owned by a connection that runs its own metadata SQL on that connection.
 */
public abstract class DvAbstractConnectionChildObject extends DvCloseableObject<DvConnection<?>> {

    public DvAbstractConnectionChildObject(final DvConnection<?> parent) {
        super(parent);
    }

    /**
     * Runs a metadata query on a new statement, which closes when its result set closes.
     */
    ResultSet executeMetaDataQuery(final String sql) throws SQLException {
        final Statement statement = getDvConnection().createDvStatement(getMetaDataCharset());
        statement.closeOnCompletion();
        return executeQuery(statement, sql);
    }

    /**
     * Runs the query on the statement, and closes the statement when the query fails.
     */
    static ResultSet executeQuery(final Statement statement, final String sql) throws SQLException {
        try {
            return statement.executeQuery(sql);
        } catch (final SQLException | RuntimeException e) {
            try {
                statement.close();
            } catch (final SQLException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
    }

    /**
     * Runs a query that returns one row of one column and returns that value.
     */
    String executeMetaDataQueryGetSingleString(final String sql) throws SQLException {
        try (Statement statement = getDvConnection().createDvStatement(getMetaDataCharset()); ResultSet resultSet = statement.executeQuery(sql)) {
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    public Connection getConnection() throws SQLException {
        final String entry = traceEntry("getConnection()");
        checkOpen();
        return traceExit(entry, getDvConnection());
    }

    public DvConnection<?> getDvConnection() {
        return getParent();
    }

    public DvDataSource getDvDataSource() {
        return getDvConnection().getDvDataSource();
    }

    CallableStatement prepareMetaDataCall(final String sql, final String api) throws SQLException {
        return getDvConnection().prepareCall(sql, api, getMetaDataCharset());
    }

    PreparedStatement prepareMetaDataStatement(final String sql, final String api) throws SQLException {
        return getDvConnection().prepareStatement(sql, api, getMetaDataCharset());
    }

}
