/*
 * Checks DvXaDataSource's XA behaviour against one StandInServer started for the class: prepare
 * then recovery from a new connection, one-phase commit, an unprepared branch lost with its
 * connection, and refusals after close or with a wrong password. startServer configures the data
 * source and creates XA_T. Tests write ids through XA connections and read them back with ids
 * through a fresh ordinary connection, so rows of an open or prepared branch do not show. Each
 * test keeps to its own block of ten ids, so tests sharing XA_T do not see each other's rows.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Distributed transactions through {@link DvXaDataSource} against the stand-in server.
 */
public class DvXaTest {

    /**
     * The only account the server accepts; the data source logs on with it.
     */
    private static final String USER = "XAUSER";

    private static final String PASSWORD = "XAPW";

    private static StandInServer server;

    /**
     * Shared by every test; configured once in startServer.
     */
    private static DvXaDataSource dataSource;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, "dvxatest", Collections.singletonMap(USER, PASSWORD)).start();
        dataSource = new DvXaDataSource();
        dataSource.setHost("127.0.0.1");
        dataSource.setPort(server.getPort());
        dataSource.setUser(USER);
        dataSource.setPassword(PASSWORD);
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // Primary key on id, so inserting the same id twice fails.
            statement.executeUpdate("create table xa_t (id integer not null primary key)");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Xid xid(final String gtrid, final String bqual) {
        // Format id 0x1234 with ASCII global and branch ids; the recovery test compares recovered
        // Xids to these with equals.
        return new DvXid(0x1234, gtrid.getBytes(StandardCharsets.US_ASCII), bqual.getBytes(StandardCharsets.US_ASCII));
    }

    /** The ids from first to first + 9: each test uses its own ten. */
    private static List<Integer> ids(final int first) throws SQLException {
        // A fresh connection from the data source on each call, outside any branch.
        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select id from xa_t where id between " + first + " and " + (first + 9) + " order by id")) {
            final List<Integer> ids = new java.util.ArrayList<>();
            while (resultSet.next()) {
                ids.add(resultSet.getInt(1));
            }
            return ids;
        }
    }

    private static void insert(final Connection connection, final int id) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("insert into xa_t values (?)")) {
            statement.setInt(1, id);
            // Each insert must touch exactly one row.
            assertEquals(1, statement.executeUpdate());
        }
    }

    /**
     * Runs one branch up to prepare: start, insert, end with success, then prepare; the branch
     * then waits in doubt for commit or rollback.
     */
    private static void prepareBranch(final XAResource resource, final Connection connection, final Xid xid, final int id) throws Exception {
        resource.start(xid, XAResource.TMNOFLAGS);
        insert(connection, id);
        resource.end(xid, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, resource.prepare(xid));
    }

    @Test
    public void testPreparedBranchesRecoveredThenCommittedOrRolledBack() throws Exception {
        final Xid kept = xid("global-1", "branch-1");
        final Xid dropped = xid("global-2", "b2");
        final XAConnection first = dataSource.getXAConnection();
        // Both branches run on the same connection one after the other; each is ended before the
        // next starts.
        prepareBranch(first.getXAResource(), first.getConnection(), kept, 1);
        prepareBranch(first.getXAResource(), first.getConnection(), dropped, 2);
        // Closing leaves the prepared branches in doubt: their rows stay unseen and they stay
        // recoverable.
        first.close();
        assertEquals(Collections.emptyList(), ids(0));

        final XAConnection second = dataSource.getXAConnection();
        final XAResource resource = second.getXAResource();
        // Start and end scan flags together return the whole list in one call, here in the order
        // prepared.
        assertEquals(Arrays.asList(kept, dropped), Arrays.asList(resource.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)));
        // Two-phase commit (onePhase false) of an already prepared branch.
        resource.commit(kept, false);
        resource.rollback(dropped);
        // Nothing is left in doubt after the commit and the rollback.
        assertEquals(0, resource.recover(XAResource.TMSTARTRSCAN).length);
        second.close();
        // Only id 1, from the committed branch.
        assertEquals(Collections.singletonList(1), ids(0));
    }

    @Test
    public void testOnePhaseCommitAndLocalWorkOutsideTheBranch() throws Exception {
        final XAConnection xaConnection = dataSource.getXAConnection();
        final XAResource resource = xaConnection.getXAResource();
        final Connection connection = xaConnection.getConnection();
        final Xid xid = xid("one-phase", "b");
        resource.start(xid, XAResource.TMNOFLAGS);
        // Written inside the branch, so not yet visible to other connections.
        insert(connection, 10);
        resource.end(xid, XAResource.TMSUCCESS);
        // After end the connection is back in its own autocommitted transaction.
        insert(connection, 11);
        // 11 was autocommitted at once while 10 still waits for the branch commit.
        assertEquals(Collections.singletonList(11), ids(10));
        // onePhase true commits the ended branch without a prepare.
        resource.commit(xid, true);
        assertEquals(Arrays.asList(10, 11), ids(10));
        xaConnection.close();
    }

    @Test
    public void testUnpreparedBranchIsNotRecoveredAndEndsWithItsConnection() throws Exception {
        final XAConnection xaConnection = dataSource.getXAConnection();
        final XAResource resource = xaConnection.getXAResource();
        final Xid xid = xid("unprepared", "b");
        resource.start(xid, XAResource.TMNOFLAGS);
        insert(xaConnection.getConnection(), 20);
        // recover reports only prepared branches, not this started one.
        assertEquals(0, resource.recover(XAResource.TMSTARTRSCAN).length);
        xaConnection.close();
        // Closing the connection discards the unprepared insert.
        assertFalse(ids(20).contains(20));
    }

    @Test
    public void testClosedConnectionAndWrongPasswordAreRefused() throws Exception {
        final XAConnection xaConnection = dataSource.getXAConnection();
        final XAResource resource = xaConnection.getXAResource();
        xaConnection.close();
        // After close, both the XAConnection and the resource taken earlier refuse work.
        assertThrows(SQLException.class, xaConnection::getXAResource);
        assertThrows(XAException.class, () -> resource.start(xid("closed", "b"), XAResource.TMNOFLAGS));
        assertThrows(XAException.class, () -> resource.recover(XAResource.TMSTARTRSCAN));
        // The user and password given here replace the data source's own.
        final SQLException e = assertThrows(SQLException.class, () -> dataSource.getXAConnection(USER, "WRONG"));
        assertTrue(e.getMessage(), e.getMessage().contains("not valid"));
    }
}
