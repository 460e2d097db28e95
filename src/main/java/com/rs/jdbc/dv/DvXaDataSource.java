/*
 * Creates XA connections by opening an ordinary driver connection with the given or configured
 * credentials and wrapping it in a DvXaConnection, tracing each call's entry and result.
 */
package com.rs.jdbc.dv;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Implementation of {@link XADataSource}, used to create
 * {@link XAConnection} instances.
 */
public class DvXaDataSource extends DvDataSource implements XADataSource {

    /**
     * The new DvConnection is not closed here; it is handed to the DvXaConnection wrapper.
     */
    @SuppressWarnings("resource")
    private DvXaConnection createDvXaConnection(final String user, final String password) throws SQLException {
        return new DvXaConnection(getDvConnection(user, password, null, 0));
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        final String method = traceEntry("getXAConnection()");
        // Uses the user and password configured on this data source.
        final XAConnection conn = createDvXaConnection(getUser(), getPassword());
        traceExit(method, conn);
        return conn;
    }

    @Override
    public XAConnection getXAConnection(final String user, final String password) throws SQLException {
        final String method = traceEntry("getXAConnection(user=%s, password=[hidden])", user);
        final XAConnection conn = createDvXaConnection(user, password);
        traceExit(method, conn);
        return conn;
    }

}
