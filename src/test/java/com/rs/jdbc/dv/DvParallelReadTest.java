package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Parallel reads through the driver against the stand-in server: MapReduce over several
 * connections, one MapReduce client's share over one connection, and parallel I/O, for
 * statements, prepared statements and CALL.
 */
public class DvParallelReadTest {

    private static final String USER = "DVUSER";

    private static final String PASSWORD = "SECRET";

    /** Rows of about 110 bytes: several 40,960-byte buffers. */
    private static final int ROWS = 3000;

    private static final String QUERY = "select id, pad from parallel_rows";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, "dvparallelreadtest", Collections.singletonMap(USER, PASSWORD)).start();
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table parallel_rows (id integer not null, pad varchar(100) not null)");
            statement.executeUpdate("insert into parallel_rows select x, repeat('x', 100) from system_range(1, " + ROWS + ")");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Connection connect(final String options) throws SQLException {
        return DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + ";MaximumBufferSize=40960" + options, USER, PASSWORD);
    }

    /**
     * @param options the connection options
     * @param path the result set class the driver reads with
     * @return the ids the query reads, sorted
     */
    private static List<Integer> read(final String options, final Class<?> path) throws SQLException {
        return read(options, path, connection -> connection.createStatement().executeQuery(QUERY));
    }

    /** A query on a connection. */
    private interface Query {
        ResultSet run(Connection connection) throws SQLException;
    }

    /**
     * @param options the connection options
     * @param path the result set class the driver reads with
     * @param query the query
     * @return the ids the query reads, sorted
     */
    private static List<Integer> read(final String options, final Class<?> path, final Query query) throws SQLException {
        final List<Integer> ids = new ArrayList<>();
        try (Connection connection = connect(options); ResultSet resultSet = query.run(connection)) {
            assertEquals(path, resultSet.getClass());
            while (resultSet.next()) {
                ids.add(resultSet.getInt(1));
                assertEquals(100, resultSet.getString(2).length());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> ids(final int first, final int step) {
        final List<Integer> ids = new ArrayList<>();
        for (int id = first; id <= ROWS; id += step) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * @return the message of the innermost cause of the SQLException the runnable throws
     */
    private static String rootMessage(final ThrowingRunnable runnable) {
        Throwable e = assertThrows(SQLException.class, runnable);
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e.getMessage();
    }

    @Test
    public void testMapReduceOverSeveralConnections() throws Exception {
        assertEquals(ids(1, 1), read(";MapReduceClient=(127.0.0.1," + server.getPort() + ",3)", DvMapReduceResultSet.class));
    }

    @Test
    public void testMapReduceClientReadsItsShare() throws Exception {
        assertEquals(ids(2, 3), read(";MapReduceClientCount=3;MapReduceClientNumber=2", DvCmbuResultSet.class));
        // With parallel I/O the client still reads only its share.
        assertEquals(ids(2, 3), read(";MapReduceClientCount=3;MapReduceClientNumber=2;ParallelIoBufferCount=2", DvParallelIoResultSet.class));
    }

    @Test
    public void testParallelIo() throws Exception {
        assertEquals(ids(1, 1), read(";ParallelIoBufferCount=3", DvParallelIoResultSet.class));
    }

    /** The prepared query: the rows with an id above the parameter. */
    private static ResultSet prepared(final Connection connection) throws SQLException {
        final PreparedStatement statement = connection.prepareStatement(QUERY + " where id > ?");
        statement.setInt(1, 0);
        return statement.executeQuery();
    }

    /**
     * The procedure the MapReduce CALL runs: the rows with an id above the parameter; none for NULL, with
     * which H2 calls it to learn the columns.
     */
    public static ResultSet rowsAbove(final Connection connection, final Integer id) throws SQLException {
        final PreparedStatement statement = connection.prepareStatement(QUERY + " where id > ?");
        statement.setObject(1, id);
        return statement.executeQuery();
    }

    @Test
    public void testMapReducePreparedStatement() throws Exception {
        assertEquals(ids(1, 1), read(";MapReduceClient=(127.0.0.1," + server.getPort() + ",3)", DvMapReduceResultSet.class, DvParallelReadTest::prepared));
    }

    @Test
    public void testMapReduceCallableStatement() throws Exception {
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create alias if not exists parallel_rows_above for \"" + getClass().getName() + ".rowsAbove\"");
        }
        // The driver runs a CALL on its first MapReduce connection only, which reads every row.
        assertEquals(ids(1, 1), read(";MapReduceClient=(127.0.0.1," + server.getPort() + ",3)", DvMapReduceResultSet.class, connection -> {
            final CallableStatement call = connection.prepareCall("{call parallel_rows_above(?)}");
            call.setInt(1, 0);
            return call.executeQuery();
        }));
    }

    @Test
    public void testMapReduceClientReadsItsSharePrepared() throws Exception {
        // The driver reads a prepared query over its one cursor, with parallel I/O or without.
        assertEquals(ids(2, 3), read(";MapReduceClientCount=3;MapReduceClientNumber=2;ParallelIoBufferCount=2", DvCmbuResultSet.class, DvParallelReadTest::prepared));
    }

    @Test
    public void testRangedClientsOverTwoServers() throws Exception {
        // Clients 1 and 2 of 4 on one server, 3 and 4 on a second one over the same database.
        final StandInServer second = new StandInServer(0, "dvparallelreadtest", Collections.singletonMap(USER, PASSWORD)).start();
        try {
            assertEquals(ids(1, 1), read(";MapReduceClient=(127.0.0.1," + server.getPort() + ",4,1,2),(127.0.0.1," + second.getPort() + ",4,3,4)",
                    DvMapReduceResultSet.class));
        } finally {
            second.stop();
        }
    }

    @Test
    public void testRefusedQueries() throws Exception {
        try (Connection connection = connect(";MapReduceClientCount=3;MapReduceClientNumber=4"); Statement statement = connection.createStatement()) {
            final SQLException e = assertThrows(SQLDataException.class, () -> statement.executeQuery(QUERY));
            assertTrue(e.getMessage(), e.getMessage().contains("client number 4"));
            assertThrows(SQLDataException.class, () -> connection.prepareStatement(QUERY));
        }
        // The server refuses clients 5 and 6 of 4, which the driver lets through, and a server error
        // in a MapReduce task reaches the caller as the cause.
        assertTrue(rootMessage(() -> read(";MapReduceClient=(127.0.0.1," + server.getPort() + ",4,3,6)", DvMapReduceResultSet.class))
                .contains("is not between 1 and the client count 4"));
        try (Connection connection = connect(";MapReduceClient=(127.0.0.1," + server.getPort() + ",2)"); Statement statement = connection.createStatement()) {
            assertTrue(rootMessage(() -> statement.executeQuery("select id from parallel_missing")).contains("PARALLEL_MISSING"));
            // A failed MapReduce prepare reaches the caller when the statement is used.
            assertTrue(rootMessage(() -> connection.prepareStatement("select id from parallel_missing where id > ?").setInt(1, 0)).contains("PARALLEL_MISSING"));
        }
    }
}
