/*
 * Runs the driver end to end against one StandInServer, started before all tests with two
 * accounts: DVUSER for ordinary work and CHANGER, whose password testPasswordChange replaces. The
 * tests connect through DriverManager, a data source, a legacy driver class and ServiceLoader.
 * They then cover queries of each column type, result sets spread over several buffers, scrolling,
 * updates with generated keys, transactions with savepoints, escapes and client charsets. Each
 * test that makes a table uses its own name, because the server lives for the whole class and a
 * reused name would collide.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;
import com.rs.dv.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connections, queries, changes and result sets, run through the driver against the
 * stand-in server. Running as this class is what lets the driver accept the stand-in, which never
 * grants the JDBC licence.
 */
public class DvDriverTest {

    private static final String USER = "DVUSER";

    private static final String PASSWORD = "SECRET";

    private static final String CHANGER = "CHANGER";

    /**
     * Matched as a substring of the message for a refused login.
     */
    private static final String REFUSED = "the user id or password is not valid";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        final Map<String, String> users = new HashMap<>();
        users.put(USER, PASSWORD);
        users.put(CHANGER, "OLDPW");
        // The tests also log in with lower-case forms of these user names and passwords, which
        // must still be accepted.
        server = new StandInServer(0, "dvdrivertest", users).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static String url() {
        // No DatabaseType is given, so the default type applies. Anything added after the port
        // must start with a semicolon.
        return "jdbc:rs:dv://127.0.0.1:" + server.getPort();
    }

    private static Connection connect(final String options) throws SQLException {
        return DriverManager.getConnection(url() + options, USER, PASSWORD);
    }

    private static Properties credentials() {
        final Properties info = new Properties();
        info.setProperty("user", USER);
        info.setProperty("password", PASSWORD);
        return info;
    }

    private static int selectOne(final Connection connection) throws SQLException {
        // sysibm.sysdummy1 has one row, so the query gives exactly 1.
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("select 1 from sysibm.sysdummy1")) {
            assertTrue(resultSet.next());
            return resultSet.getInt(1);
        }
    }

    private static int count(final Connection connection, final String table) throws SQLException {
        // The table name is joined into the SQL text, so callers pass only this class's fixed
        // names.
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("select count(*) from " + table)) {
            assertTrue(resultSet.next());
            return resultSet.getInt(1);
        }
    }

    @Test
    public void testUrlForms() throws Exception {
        // The credentials come as lower-case URL keys instead of method arguments.
        try (Connection connection = DriverManager.getConnection(url() + ";user=dvuser;password=secret")) {
            assertEquals(1, selectOne(connection));
        }
        // The key=value form without //, with the credentials in a Properties object.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv:Host=127.0.0.1;Port=" + server.getPort(), credentials())) {
            assertEquals(1, selectOne(connection));
        }
        // A second URL prefix that the driver also accepts.
        try (Connection connection = DriverManager.getConnection("jdbc:datadirect:shadow://127.0.0.1:" + server.getPort(), USER, PASSWORD)) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testLegacyDriverName() throws Exception {
        // Loaded by name through reflection, so the class must be on the classpath and work as a
        // Driver.
        final Driver driver = (Driver) Class.forName("com.ellefen.jdbc.shadow.ShadowDriver").getDeclaredConstructor().newInstance();
        try (Connection connection = driver.connect(url(), credentials())) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testServiceLoader() throws Exception {
        Driver driver = null;
        // The last driver that accepts the URL wins. If none does, driver stays null and connect
        // throws, failing the test.
        for (final Driver each : ServiceLoader.load(Driver.class)) {
            if (each.acceptsURL(url())) {
                driver = each;
            }
        }
        try (Connection connection = driver.connect(url(), credentials())) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testWrongPasswordRefusedWithServerMessage() {
        // The server's text must reach getMessage.
        final SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(), USER, "WRONG"));
        assertTrue(e.getMessage(), e.getMessage().contains(REFUSED));
        // 08004 is the standard SQL state for a server that rejects the connection.
        assertEquals("08004", e.getSQLState());
    }

    @Test
    public void testPasswordChange() throws Exception {
        // A password of the form old/new logs in with the old password and sets the new one, as
        // the next two logins show.
        try (Connection connection = DriverManager.getConnection(url(), CHANGER, "oldpw/newpw")) {
            assertEquals(1, selectOne(connection));
        }
        try (Connection connection = DriverManager.getConnection(url(), CHANGER, "newpw")) {
            assertEquals(1, selectOne(connection));
        }
        final SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(), CHANGER, "oldpw"));
        assertTrue(e.getMessage(), e.getMessage().contains(REFUSED));
    }

    @Test
    public void testDataSourceSessionSetup() throws Exception {
        final DvDataSource dataSource = new DvDataSource();
        dataSource.setHost("127.0.0.1");
        dataSource.setPort(server.getPort());
        // The four Initial settings set special registers that the query below reads back. The SQL
        // id and the rules keep these values because the initialization string doesn't set them.
        dataSource.setInitialSqlAuthorizationId("AUTHID");
        dataSource.setInitialCurrentDegree("1");
        dataSource.setInitialCurrentPackageSet("PKGSET");
        dataSource.setInitialCurrentRules("STD");
        // Runs last, so it overrides the degree and the package set.
        dataSource.setInitializationString("(SET CURRENT DEGREE = 'ANY';SET CURRENT PACKAGESET = 'INITPKG')");
        try (Connection connection = dataSource.getConnection(USER, PASSWORD);
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select current sqlid, current degree, current packageset, current rules from sysibm.sysdummy1")) {
            assertTrue(resultSet.next());
            assertEquals("AUTHID", resultSet.getString(1));
            assertEquals("ANY", resultSet.getString(2));
            assertEquals("INITPKG", resultSet.getString(3));
            assertEquals("STD", resultSet.getString(4));
        }
    }

    @Test
    public void testHousekeeping() throws Exception {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Connection connection = connect("");
            assertTrue(connection.isValid(5));
            connection.setClientInfo("ApplicationName", "Housekeeping");
            assertEquals("Housekeeping", connection.getClientInfo("ApplicationName"));
            // The timeout is in milliseconds and comes back as 5000.
            connection.setNetworkTimeout(executor, 5000);
            assertEquals(5000, connection.getNetworkTimeout());
            final DatabaseMetaData metaData = connection.getMetaData();
            assertEquals("DRDAorDB2", metaData.getDatabaseProductName());
            assertEquals("DSN12010", metaData.getDatabaseProductVersion());
            assertEquals(12, metaData.getDatabaseMajorVersion());
            connection.close();
            assertTrue(connection.isClosed());
            assertFalse(connection.isValid(1));
            final Connection aborted = connect("");
            // After abort returns, the connection must report closed.
            aborted.abort(executor);
            assertTrue(aborted.isClosed());
        } finally {
            // The executor serves both the network timeout and abort, so it is shut down only
            // after both.
            executor.shutdown();
        }
    }

    @Test
    public void testQueryEveryType() throws Exception {
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table query_types (i integer, si smallint, bi bigint, de decimal(9,2), re real, do double, "
                    + "ch char(5), vc varchar(20), da date, ti time, ts timestamp, bn binary(3), vb varbinary(4))");
            // 9007199254740993 is 2^53 + 1, which a double can't hold exactly, so getLong must not
            // pass through floating point. 'ab' in char(5) comes back padded to five characters.
            statement.executeUpdate("insert into query_types values (1, 2, 9007199254740993, -1234567.89, 1.5, -2.25, 'ab', 'hello', "
                    + "'2024-02-29', '13:14:15', '2024-02-29 13:14:15.123456', X'010203', X'0A0B')");
            // A second row whose columns are all null except i, which is null too; nulls last puts
            // it after row 1.
            statement.executeUpdate("insert into query_types (i) values (null)");
            try (ResultSet resultSet = statement.executeQuery("select * from query_types order by i nulls last")) {
                assertTrue(resultSet.next());
                assertEquals(1, resultSet.getInt(1));
                assertEquals(2, resultSet.getShort(2));
                assertEquals(9007199254740993L, resultSet.getLong(3));
                assertEquals(new BigDecimal("-1234567.89"), resultSet.getBigDecimal(4));
                assertEquals(1.5f, resultSet.getFloat(5), 0f);
                assertEquals(-2.25, resultSet.getDouble(6), 0.0);
                assertEquals("ab   ", resultSet.getString(7));
                assertEquals("hello", resultSet.getString(8));
                assertEquals(Date.valueOf("2024-02-29"), resultSet.getDate(9));
                assertEquals(Time.valueOf("13:14:15"), resultSet.getTime(10));
                assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), resultSet.getTimestamp(11));
                assertArrayEquals(new byte[] { 1, 2, 3 }, resultSet.getBytes(12));
                assertArrayEquals(new byte[] { 10, 11 }, resultSet.getBytes(13));
                // A scale is the digits right of the decimal point, rounded half up; Byte gives a Byte.
                assertEquals(new BigDecimal("-1234567.9"), resultSet.getBigDecimal(4, 1));
                // Half up goes away from zero, so -2.25 at one digit becomes -2.3, and -1234567.89
                // becomes -1234567.9.
                assertEquals(new BigDecimal("-2.3"), resultSet.getBigDecimal(6, 1));
                assertEquals(new BigDecimal("1.00"), resultSet.getBigDecimal(1, 2));
                assertEquals(Byte.valueOf((byte) 2), resultSet.getObject(2, Byte.class));
                assertTrue(resultSet.next());
                // Every column of the second row is null, and wasNull follows each getObject.
                for (int i = 1; i <= 13; i++) {
                    assertNull(resultSet.getObject(i));
                    assertTrue(resultSet.wasNull());
                }
                assertFalse(resultSet.next());
                final ResultSetMetaData metaData = resultSet.getMetaData();
                assertEquals(13, metaData.getColumnCount());
                assertEquals("DE", metaData.getColumnName(4));
                final int[] types = { Types.INTEGER, Types.SMALLINT, Types.BIGINT, Types.DECIMAL, Types.REAL, Types.DOUBLE, Types.CHAR,
                    Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BINARY, Types.VARBINARY };
                for (int i = 0; i < types.length; i++) {
                    assertEquals(metaData.getColumnName(i + 1), types[i], metaData.getColumnType(i + 1));
                }
                // decimal(9,2) gives precision 9 and scale 2.
                assertEquals(9, metaData.getPrecision(4));
                assertEquals(2, metaData.getScale(4));
                assertEquals(ResultSetMetaData.columnNullable, metaData.isNullable(1));
            }
            // The maximum field size cuts binary values as it cuts text.
            statement.setMaxFieldSize(1);
            // With a limit of 1, 'hello' reads as h and the bytes 0A 0B as just 10.
            try (ResultSet resultSet = statement.executeQuery("select vc, vb from query_types where i = 1")) {
                assertTrue(resultSet.next());
                assertEquals("h", resultSet.getString(1));
                assertArrayEquals(new byte[] { 10 }, resultSet.getBytes(2));
            }
        }
    }

    @Test
    public void testRowsOverSeveralBuffersAndMaxRows() throws Exception {
        // 40,960-byte buffers, so 3,000 rows need more than one buffer, as getBufferReadCount
        // confirms.
        try (Connection connection = connect(";MaximumBufferSize=40960"); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table query_rows (id integer not null, label varchar(20))");
            // system_range(1, 3000) gives one row per integer, so 3,000 rows are inserted.
            assertEquals(3000, statement.executeUpdate("insert into query_rows select x, 'row-' || x from system_range(1, 3000)"));
            try (ResultSet resultSet = statement.executeQuery("select id, label from query_rows order by id")) {
                int rows = 0;
                while (resultSet.next()) {
                    rows++;
                    // Each row is checked in order, so a row lost or repeated between buffers
                    // fails here.
                    assertEquals(rows, resultSet.getInt(1));
                    assertEquals("row-" + rows, resultSet.getString(2));
                }
                assertEquals(3000, rows);
                assertTrue(((DvCmbuResultSet) resultSet).getBufferReadCount() > 1);
            }
            // The cap of 5 holds however many rows the buffers carry.
            statement.setMaxRows(5);
            try (ResultSet resultSet = statement.executeQuery("select id from query_rows")) {
                int rows = 0;
                while (resultSet.next()) {
                    rows++;
                }
                assertEquals(5, rows);
            }
            // getMoreResults after an update leaves each statement its own section, so a cursor
            // read over several buffers is not replaced by another statement's query.
            statement.setMaxRows(0);
            try (Statement other = connection.createStatement()) {
                for (final Statement each : new Statement[] { statement, other }) {
                    // An update: execute returns false, then getMoreResults returns false and the
                    // update count is -1, meaning no more results.
                    assertFalse(each.execute("update query_rows set id = id where id = 1"));
                    assertFalse(each.getMoreResults());
                    assertEquals(-1, each.getUpdateCount());
                }
                // Both result sets are open at once, and the 3,000-row read must go on through its
                // buffers while the other statement's query is open.
                try (ResultSet resultSet = statement.executeQuery("select id, label from query_rows order by id");
                        ResultSet single = other.executeQuery("select id from query_rows where id = 1")) {
                    int rows = 0;
                    while (resultSet.next()) {
                        rows++;
                    }
                    assertEquals(3000, rows);
                }
            }
        }
    }

    @Test
    public void testBadStatementRaisesServerMessage() throws Exception {
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            final SQLException e = assertThrows(SQLException.class, () -> statement.executeQuery("select * from no_such_table"));
            // The server's own message comes through in the exception.
            assertTrue(e.getMessage(), e.getMessage().contains("Table \"NO_SUCH_TABLE\" not found"));
            // The connection stays usable after an SQL error.
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testChangeDataInTransactions() throws Exception {
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            // Table creation reports a count of 0.
            assertEquals(0, statement.executeUpdate("create table change_rows (id integer generated always as identity primary key, v varchar(10))"));
            assertEquals(1, statement.executeUpdate("insert into change_rows (v) values ('a')"));
            assertEquals(1, statement.executeUpdate("insert into change_rows (v) values ('b')"));
            // Keys of the last insert on this statement: the second row, id 2.
            try (ResultSet keys = statement.getGeneratedKeys()) {
                assertTrue(keys.next());
                assertEquals(2, keys.getInt(1));
            }
            assertEquals(2, statement.executeUpdate("update change_rows set v = upper(v)"));
            try (PreparedStatement insert = connection.prepareStatement("insert into change_rows (v) values (?)", Statement.RETURN_GENERATED_KEYS)) {
                for (final String v : new String[] { "c", "d" }) {
                    insert.setString(1, v);
                    assertEquals(1, insert.executeUpdate());
                    try (ResultSet keys = insert.getGeneratedKeys()) {
                        assertTrue(keys.next());
                        // c gets 3 and d gets 4, after the ids 1 and 2 of A and B.
                        assertEquals(v.equals("c") ? 3 : 4, keys.getInt(1));
                    }
                }
            }
            // From here, statements run in one transaction until commit.
            connection.setAutoCommit(false);
            statement.executeUpdate("insert into change_rows (v) values ('rolled')");
            // rolled is undone. kept and the later statements belong to the next transaction.
            connection.rollback();
            statement.executeUpdate("insert into change_rows (v) values ('kept')");
            final Savepoint named = connection.setSavepoint("NAMEDSP");
            statement.executeUpdate("insert into change_rows (v) values ('undone1')");
            connection.rollback(named);
            final Savepoint unnamed = connection.setSavepoint();
            statement.executeUpdate("insert into change_rows (v) values ('undone2')");
            connection.rollback(unnamed);
            // Only kept is committed; undone1 and undone2 were rolled back to their savepoints.
            connection.commit();
            connection.setAutoCommit(true);
            try (ResultSet resultSet = statement.executeQuery("select v from change_rows order by id")) {
                final StringBuilder values = new StringBuilder();
                while (resultSet.next()) {
                    values.append(resultSet.getString(1)).append(' ');
                }
                // A and B were upper-cased before c and d were inserted.
                assertEquals("A B c d kept ", values.toString());
            }
        }
    }

    @Test
    public void testEscapesRunOnServer() throws Exception {
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            // nativeSQL shows the text that is sent: the function escape is replaced by the
            // function name, and the query gains FOR FETCH ONLY.
            assertEquals("select UCASE('a') from sysibm.sysdummy1 FOR FETCH ONLY", connection.nativeSQL("select {ucase('a')} from sysibm.sysdummy1"));
            statement.executeUpdate("create table escape_rows (d date, t time, ts timestamp, v varchar(5))");
            for (int i = 0; i < 3; i++) {
                // Three identical rows, so the limit below has more rows than it returns.
                statement.executeUpdate("insert into escape_rows values ({d '2024-01-02'}, {t '10:11:12'}, {ts '2024-01-02 10:11:12.5'}, {ucase('abc')})");
            }
            try (ResultSet resultSet = statement.executeQuery(
                    "select v, ts from escape_rows where d = {d '2024-01-02'} and t = {t '10:11:12'} {limit 2}")) {
                assertTrue(resultSet.next());
                assertEquals("ABC", resultSet.getString(1));
                assertEquals(Timestamp.valueOf("2024-01-02 10:11:12.5"), resultSet.getTimestamp(2));
                assertTrue(resultSet.next());
                assertFalse(resultSet.next());
            }
        }
    }

    @Test
    public void testScrollResultSet() throws Exception {
        // 3,000 rows take several buffers of 40,960 bytes; row 2,000 is not in the first.
        try (Connection connection = connect(";MaximumBufferSize=40960");
                Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                ResultSet resultSet = statement.executeQuery("select x, 'row-' || x from system_range(1, 3000) order by x")) {
            // absolute(0) is before the first row.
            assertTrue(resultSet.absolute(5));
            // absolute(0) returns false, and next then moves to row 1.
            assertFalse(resultSet.absolute(0));
            assertTrue(resultSet.next());
            assertEquals(1, resultSet.getRow());
            assertEquals(1, resultSet.getInt(1));
            // Row 2,000 isn't in the first buffer, so this jump needs further buffers.
            assertTrue(resultSet.absolute(2000));
            assertEquals(2000, resultSet.getInt(1));
            // relative(-3) from 2,000 gives 1,997, and previous then gives 1,996.
            assertTrue(resultSet.relative(-3));
            assertEquals(1997, resultSet.getInt(1));
            assertTrue(resultSet.previous());
            assertEquals(1996, resultSet.getInt(1));
            assertTrue(resultSet.last());
            assertEquals(3000, resultSet.getInt(1));
            // From the last row, absolute(0) again goes before the first row.
            assertFalse(resultSet.absolute(0));
            assertTrue(resultSet.next());
            assertEquals(1, resultSet.getInt(1));
            assertTrue(resultSet.first());
            assertEquals("row-1", resultSet.getString(2));
            // Negative positions count from the end: -1 is 3,000, so -2 is 2,999.
            assertTrue(resultSet.absolute(-2));
            assertEquals(2999, resultSet.getInt(1));
            // Past the end, then back onto the last row.
            assertFalse(resultSet.absolute(3001));
            // absolute(3001) leaves the cursor after the last row, so previous lands on 3,000.
            // afterLast below gives the same position.
            assertTrue(resultSet.previous());
            assertEquals(3000, resultSet.getInt(1));
            resultSet.afterLast();
            assertTrue(resultSet.previous());
            assertEquals(3000, resultSet.getInt(1));
        }
    }

    @Test
    public void testJdbcUtils() throws Exception {
        try (Connection connection = connect("")) {
            // Update counts come back as ints, and query rows as lists of strings with SQL null
            // kept as null.
            assertEquals(0, JdbcUtils.DEFAULT.executeUpdate(connection, "create table utils_rows (id integer, v varchar(5))"));
            assertEquals(2, JdbcUtils.DEFAULT.executeUpdate(connection, "insert into utils_rows values (1, 'a'), (2, null)"));
            final List<List<String>> rows = JdbcUtils.DEFAULT.executeQueryAsList(connection, "select id, v from utils_rows order by id");
            assertEquals(Arrays.asList(Arrays.asList("1", "a"), Arrays.asList("2", null)), rows);
            // On this query execute is expected to return 2, the number of rows in utils_rows.
            assertEquals(2, JdbcUtils.DEFAULT.execute(connection, "select id from utils_rows"));
        }
    }

    @Test
    public void testLiteralsInClientCharset() throws Exception {
        // Charset=UTF-8 makes the driver encode the statement's literals in UTF-8.
        try (Connection connection = connect(";Charset=UTF-8");
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select 'Grüße, € and \"quotes\"' from sysibm.sysdummy1")) {
            assertTrue(resultSet.next());
            assertEquals("Grüße, € and \"quotes\"", resultSet.getString(1));
        }
        // Quoted text of three-byte characters takes more than two bytes per character of the statement.
        try (Connection connection = connect(";Charset=UTF-8");
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select '" + "€".repeat(100) + "' from sysibm.sysdummy1")) {
            // 100 euro signs take 300 UTF-8 bytes, against 200 at two bytes per character.
            assertTrue(resultSet.next());
            assertEquals("€".repeat(100), resultSet.getString(1));
        }
    }

    @Test
    public void testUncommittedWorkIsPrivateAndRolledBackOnClose() throws Exception {
        try (Connection other = connect(""); Statement statement = other.createStatement()) {
            statement.executeUpdate("create table tx_private (id integer not null primary key)");
            // Not in try-with-resources, because it is closed by hand while holding uncommitted
            // work.
            final Connection connection = connect("");
            connection.setAutoCommit(false);
            connection.createStatement().executeUpdate("insert into tx_private values (1)");
            // count runs on the other connection, so 0 shows the insert isn't visible before
            // commit.
            assertEquals(0, count(other, "tx_private"));
            connection.commit();
            assertEquals(1, count(other, "tx_private"));
            // Row 2 is still uncommitted when close runs.
            connection.createStatement().executeUpdate("insert into tx_private values (2)");
            connection.close();
            // The key is free again only if closing rolled the insert back.
            assertEquals(1, statement.executeUpdate("insert into tx_private values (2)"));
        }
    }
}
