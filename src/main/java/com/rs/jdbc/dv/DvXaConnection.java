/*
 * Wraps one DvConnection as an XA connection. Both getConnection and getXAResource call checkOpen
 * on that connection first; getConnection then returns the same physical connection, and
 * getXAResource builds a new DvXaResource over it. Listeners are kept in copy-on-write lists, so
 * the loop in close works on a snapshot and is not disturbed when a listener is added or removed
 * during it.
 */
package com.rs.jdbc.dv;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * An {@link XAConnection} over one physical {@link DvConnection}.
 */
public class DvXaConnection extends DvChildObject<DvConnection<?>> implements XAConnection {

    private final List<ConnectionEventListener> connectionEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Statement listeners are only stored and removed here; no method of this class fires
     * statement events.
     */
    private final List<StatementEventListener> statementEventListeners = new CopyOnWriteArrayList<>();

    public DvXaConnection(final DvConnection<?> connection) {
        super(connection);
    }

    @Override
    public void addConnectionEventListener(final ConnectionEventListener listener) {
        connectionEventListeners.add(listener);
    }

    @Override
    public void addStatementEventListener(final StatementEventListener listener) {
        statementEventListeners.add(listener);
    }

    @Override
    public void close() throws SQLException {
        final String method = traceEntry("close()");
        // The physical connection closes before any listener is told, so listeners see it already
        // closed. If this close throws, no connectionClosed event is sent.
        getParent().close();
        final ConnectionEvent event = new ConnectionEvent(this);
        for (final ConnectionEventListener listener : connectionEventListeners) {
            listener.connectionClosed(event);
        }
        traceExit(method);
    }

    @Override
    public Connection getConnection() throws SQLException {
        final String method = traceEntry("getConnection()");
        getParent().checkOpen();
        // Returns the parent connection itself rather than a separate handle, so closing the
        // returned connection closes the physical connection.
        return traceExit(method, getParent());
    }

    @Override
    public XAResource getXAResource() throws SQLException {
        final String method = traceEntry("getXAResource()");
        getParent().checkOpen();
        // Each call builds a new resource object over the same connection.
        return traceExit(method, new DvXaResource(getParent()));
    }

    @Override
    public void removeConnectionEventListener(final ConnectionEventListener listener) {
        connectionEventListeners.remove(listener);
    }

    @Override
    public void removeStatementEventListener(final StatementEventListener listener) {
        statementEventListeners.remove(listener);
    }

}
