/*
 * Exercises prepared statements, batches and CALL through the rs:dv JDBC URL against one
 * StandInServer started for the class. Each test opens its own connection and creates tables or
 * aliases under names no other test uses, since all share one server database. Rows written
 * through parameter setters are read back with plain and prepared queries. Batches are checked by
 * their update counts, including those of a batch that fails part way. Java static methods serve
 * as procedures through H2 aliases.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collections;

import org.h2.tools.SimpleResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prepared statements, batches and stored procedures through the driver against the
 * stand-in server.
 */
public class DvPreparedStatementTest {

    private static final String USER = "DVUSER";

    private static final String PASSWORD = "SECRET";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0; connect and the buffer test build their URLs from getPort.
        server = new StandInServer(0, "dvpreparedstatementtest", Collections.singletonMap(USER, PASSWORD)).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        // No options in the URL, unlike the buffer test, which sets MaximumBufferSize itself.
        return DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort(), USER, PASSWORD);
    }

    @Test
    public void testPreparedQueryAndUpdateWithEveryType() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // One column for each type under test; row 3 later leaves every column but id null.
            statement.executeUpdate("create table every_type (id integer, si smallint, bi bigint, de decimal(9,2), re real, do double, "
                    + "ch char(5), vc varchar(20), da date, ti time, ts timestamp, vb varbinary(4), bo boolean)");
            try (PreparedStatement insert = connection.prepareStatement("insert into every_type values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                // Metadata comes from the prepared statement before any parameter is set;
                // parameter 4 reports its decimal(9,2) column as precision 9 and scale 2.
                final ParameterMetaData parameters = insert.getParameterMetaData();
                assertEquals(13, parameters.getParameterCount());
                assertEquals(Types.DECIMAL, parameters.getParameterType(4));
                assertEquals(9, parameters.getPrecision(4));
                assertEquals(2, parameters.getScale(4));
                assertEquals(Types.VARCHAR, parameters.getParameterType(8));
                // The second row goes through the other setters of the same types.
                insert.setInt(1, 1);
                insert.setShort(2, (short) 2);
                // 3000000000 is above Integer.MAX_VALUE, so the BIGINT value cannot pass through
                // 32 bits.
                insert.setLong(3, 3000000000L);
                // Seven integer digits and one fraction digit fit decimal(9,2), which allows seven
                // before the point; the stored value gets scale 2.
                insert.setBigDecimal(4, new BigDecimal("-1234567.8"));
                insert.setFloat(5, 1.5f);
                insert.setDouble(6, -2.25);
                insert.setString(7, "ab1");
                insert.setString(8, "hello 1");
                insert.setDate(9, Date.valueOf("2024-02-21"));
                insert.setTime(10, Time.valueOf("13:14:11"));
                // Six fraction digits, so the microseconds must survive; row 2 differs only in the
                // last digit.
                insert.setTimestamp(11, Timestamp.valueOf("2024-02-29 13:14:15.123451"));
                insert.setBytes(12, new byte[] { 1, 1 });
                insert.setBoolean(13, true);
                assertEquals(1, insert.executeUpdate());
                insert.setObject(1, 2);
                insert.setByte(2, (byte) 3);
                insert.setObject(3, 6000000000L);
                // Twice the first row's value, read back below as -2469135.60 with the column's
                // scale 2.
                insert.setObject(4, new BigDecimal("-2469135.6"), Types.DECIMAL);
                insert.setObject(5, 3.0f);
                insert.setObject(6, -4.5);
                insert.setNString(7, "ab2");
                insert.setObject(8, "hello 2", Types.VARCHAR);
                // A default Calendar, so reading back with the plain getters gives the same
                // values.
                insert.setDate(9, Date.valueOf("2024-02-22"), Calendar.getInstance());
                insert.setTime(10, Time.valueOf("13:14:12"), Calendar.getInstance());
                insert.setTimestamp(11, Timestamp.valueOf("2024-02-29 13:14:15.123452"), Calendar.getInstance());
                // Two bytes from a stream into varbinary(4), read back as {1, 2}.
                insert.setBinaryStream(12, new ByteArrayInputStream(new byte[] { 1, 2 }));
                insert.setObject(13, false);
                assertEquals(1, insert.executeUpdate());
                insert.setInt(1, 3);
                // Each of columns 2 to 13 gets a null typed VARCHAR whatever its SQL type; the
                // last query checks that all twelve read back as null.
                for (int i = 2; i <= 13; i++) {
                    insert.setNull(i, Types.VARCHAR);
                }
                assertEquals(1, insert.executeUpdate());
            }
            // A null vc makes vc <> ? unknown, so row 3 is never returned, whatever the second
            // parameter.
            try (PreparedStatement query = connection.prepareStatement("select * from every_type where id >= ? and vc <> ? order by id")) {
                final ResultSetMetaData metaData = query.getMetaData();
                assertEquals(13, metaData.getColumnCount());
                assertEquals("DE", metaData.getColumnName(4));
                assertEquals(Types.TIMESTAMP, metaData.getColumnType(11));
                // With 1 and 'hello 1' only row 2 qualifies: row 1 fails the inequality and row 3
                // has a null vc.
                query.setInt(1, 1);
                query.setString(2, "hello 1");
                try (ResultSet resultSet = query.executeQuery()) {
                    assertTrue(resultSet.next());
                    assertEquals(2, resultSet.getInt(1));
                    assertEquals(3, resultSet.getShort(2));
                    assertEquals(6000000000L, resultSet.getLong(3));
                    assertEquals(new BigDecimal("-2469135.60"), resultSet.getBigDecimal(4));
                    assertEquals(3.0f, resultSet.getFloat(5), 0f);
                    assertEquals(-4.5, resultSet.getDouble(6), 0.0);
                    // char(5) pads 'ab2' with two spaces.
                    assertEquals("ab2  ", resultSet.getString(7));
                    assertEquals("hello 2", resultSet.getString(8));
                    assertEquals(Date.valueOf("2024-02-22"), resultSet.getDate(9));
                    assertEquals(Time.valueOf("13:14:12"), resultSet.getTime(10));
                    assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123452"), resultSet.getTimestamp(11));
                    assertArrayEquals(new byte[] { 1, 2 }, resultSet.getBytes(12));
                    assertFalse(resultSet.next());
                }
                // Both parameters are set again before executing again; with 'none' rows 1 and 2
                // match, and the second next() lands on row 2.
                query.setInt(1, 1);
                query.setString(2, "none");
                try (ResultSet resultSet = query.executeQuery()) {
                    assertTrue(resultSet.next());
                    assertEquals(1, resultSet.getInt(1));
                    // Row 1 got true through setBoolean.
                    assertTrue(resultSet.getBoolean(13));
                    assertTrue(resultSet.next());
                    assertFalse(resultSet.next());
                }
            }
            // A plain statement reads row 3, which the prepared query always leaves out.
            try (ResultSet resultSet = statement.executeQuery("select * from every_type where id = 3")) {
                assertTrue(resultSet.next());
                for (int i = 2; i <= 13; i++) {
                    assertNull(resultSet.getObject(i));
                }
            }
        }
    }

    /** Text streams and a Clob set on VARCHAR and CHAR parameters reach the server as their text. */
    @Test
    public void testTextStreamsIntoCharacterParameters() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table text_streams (id integer, vc varchar(20), ch char(5))");
            try (PreparedStatement insert = connection.prepareStatement("insert into text_streams values (?, ?, ?)")) {
                insert.setInt(1, 1);
                // Each of the three rows fills vc and ch through a different pair of text setters.
                insert.setCharacterStream(2, new StringReader("characters"));
                // 'ascii' is exactly five characters, so char(5) adds no padding.
                insert.setAsciiStream(3, new ByteArrayInputStream("ascii".getBytes("US-ASCII")));
                assertEquals(1, insert.executeUpdate());
                final Clob clob = connection.createClob();
                clob.setString(1, "clob");
                insert.setInt(1, 2);
                insert.setNCharacterStream(2, new StringReader("national"));
                // Four characters of Clob text in char(5) read back as 'clob ' with one pad space.
                insert.setClob(3, clob);
                assertEquals(1, insert.executeUpdate());
                insert.setInt(1, 3);
                insert.setClob(2, new StringReader("clob reader"));
                // Only the first 3 characters of the reader are sent, so ch reads 'abc' padded to
                // 'abc  '.
                insert.setCharacterStream(3, new StringReader("abcdefg"), 3);
                assertEquals(1, insert.executeUpdate());
            }
            try (ResultSet resultSet = statement.executeQuery("select vc, ch from text_streams order by id")) {
                for (final String[] row : new String[][] { { "characters", "ascii" }, { "national", "clob " }, { "clob reader", "abc  " } }) {
                    assertTrue(resultSet.next());
                    assertEquals(row[0], resultSet.getString(1));
                    assertEquals(row[1], resultSet.getString(2));
                }
            }
        }
    }

    @Test
    public void testBatches() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.addBatch("create table batch_rows (id integer not null primary key, v varchar(10), d decimal(5,2))");
            statement.addBatch("insert into batch_rows (id) values (1), (2)");
            statement.addBatch("update batch_rows set v = 'x'");
            // The counts are 0 for the CREATE, 2 for the two-row insert and 2 for the update of
            // both rows.
            assertArrayEquals(new int[] { 0, 2, 2 }, statement.executeBatch());
            // executeBatch empties the batch, so a second call returns an empty array.
            assertArrayEquals(new int[0], statement.executeBatch());
            try (PreparedStatement insert = connection.prepareStatement("insert into batch_rows values (?, ?, ?)")) {
                for (int id = 3; id <= 5; id++) {
                    insert.setInt(1, id);
                    // Id 4 stores a null v, checked by the second row read below.
                    insert.setString(2, id == 4 ? null : "row " + id);
                    // BigDecimal.valueOf(3) has scale 0 and reads back as 3.00 through
                    // decimal(5,2).
                    insert.setBigDecimal(3, id == 5 ? new BigDecimal("123.45") : BigDecimal.valueOf(id));
                    insert.addBatch();
                }
                assertArrayEquals(new int[] { 1, 1, 1 }, insert.executeBatch());
                insert.setInt(1, 6);
                insert.addBatch();
                // clearBatch drops the row for id 6 before execution, so nothing is inserted and
                // the counts are empty.
                insert.clearBatch();
                assertArrayEquals(new int[0], insert.executeBatch());
            }
            try (ResultSet resultSet = statement.executeQuery("select id, v, d from batch_rows where id > 2 order by id")) {
                assertTrue(resultSet.next());
                assertEquals("row 3", resultSet.getString(2));
                assertEquals(new BigDecimal("3.00"), resultSet.getBigDecimal(3));
                assertTrue(resultSet.next());
                assertNull(resultSet.getString(2));
                assertTrue(resultSet.next());
                assertEquals("row 5", resultSet.getString(2));
                assertEquals(new BigDecimal("123.45"), resultSet.getBigDecimal(3));
            }
        }
    }

    @Test
    public void testFailingEntryGivesCountsBeforeIt() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table batch_fail (id integer not null primary key)");
            statement.addBatch("insert into batch_fail values (1)");
            statement.addBatch("insert into batch_fail values (2), (3)");
            // The third entry repeats key 1, so the batch fails there.
            statement.addBatch("insert into batch_fail values (1)");
            statement.addBatch("insert into batch_fail values (4)");
            BatchUpdateException e = assertThrows(BatchUpdateException.class, statement::executeBatch);
            assertTrue(e.getMessage(), e.getMessage().contains("PRIMARY KEY"));
            // Entries 1 and 2 report 1 and 2 rows; the failing entry and the one after it report
            // 0.
            assertArrayEquals(new int[] { 1, 2, 0, 0 }, e.getUpdateCounts());
            try (PreparedStatement insert = connection.prepareStatement("insert into batch_fail values (?)")) {
                // Id 2 is already in the table from the statement batch, so the third entry fails
                // and the counts are 1, 1, 0, 0.
                for (final int id : new int[] { 10, 11, 2, 12 }) {
                    insert.setInt(1, id);
                    insert.addBatch();
                }
                e = assertThrows(BatchUpdateException.class, insert::executeBatch);
                assertTrue(e.getMessage(), e.getMessage().contains("PRIMARY KEY"));
                assertArrayEquals(new int[] { 1, 1, 0, 0 }, e.getUpdateCounts());
            }
        }
    }

    /**
     * A procedure with IN, OUT and INOUT parameters: its row holds the OUT value a + 1 and the
     * INOUT value doubled.
     */
    public static ResultSet addAndDouble(final Integer a, final Integer out, final String inout) {
        final SimpleResultSet result = new SimpleResultSet();
        result.addColumn("OUT", Types.INTEGER, 10, 0);
        result.addColumn("INOUT", Types.VARCHAR, 20, 0);
        // Nulls stay null; otherwise a = 41 gives 42 and 'ab1' gives 'ab1ab1'.
        result.addRow(a == null ? null : a + 1, inout == null ? null : inout + inout);
        return result;
    }

    /** A procedure that returns rows. */
    public static ResultSet labels(final Integer count) {
        final SimpleResultSet result = new SimpleResultSet();
        result.addColumn("ID", Types.INTEGER, 10, 0);
        result.addColumn("LABEL", Types.VARCHAR, 20, 0);
        // A null count gives an empty result that still has both columns.
        for (int i = 1; count != null && i <= count; i++) {
            result.addRow(i, "row " + i);
        }
        return result;
    }

    @Test
    public void testCallProcedures() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create alias call_add for \"" + getClass().getName() + ".addAndDouble\"");
            // Parameters 2 and 3 are registered as outputs below, matching the OUT and INOUT
            // entries of this comment.
            statement.executeUpdate("comment on alias call_add is 'IN,OUT,INOUT'");
            statement.executeUpdate("create alias call_rows for \"" + getClass().getName() + ".labels\"");
            try (CallableStatement call = connection.prepareCall("{call call_add(?, ?, ?)}")) {
                call.registerOutParameter(2, Types.INTEGER);
                call.registerOutParameter(3, Types.VARCHAR);
                // Each pass sets only parameters 1 and 3; with a = 2, 42 gives 43 and 'ab2' gives
                // 'ab2ab2'.
                for (int a = 1; a <= 2; a++) {
                    call.setInt(1, 40 + a);
                    call.setString(3, "ab" + a);
                    call.execute();
                    assertEquals(41 + a, call.getInt(2));
                    assertEquals("ab" + a + "ab" + a, call.getString(3));
                }
            }
            // The same call with the outputs registered by their parameter names.
            try (CallableStatement call = connection.prepareCall("{call call_add(?, ?, ?)}")) {
                // P1 to P3 name the parameters by position; 43 in gives 44 out and 'cd' gives
                // 'cdcd'.
                call.registerOutParameter("P2", Types.INTEGER);
                call.registerOutParameter("P3", Types.VARCHAR);
                call.setInt("P1", 43);
                call.setString("P3", "cd");
                call.execute();
                assertEquals(44, call.getInt(2));
                assertEquals("cdcd", call.getString(3));
                // executeUpdate reads this call's outputs too.
                call.setInt("P1", 44);
                // 44 in, so output 2 reads 45 after executeUpdate.
                call.executeUpdate();
                assertEquals(45, call.getInt(2));
            }
            try (CallableStatement call = connection.prepareCall("{call call_rows(?)}")) {
                call.setInt(1, 3);
                // With 3 the procedure gives rows 1 to 3, read here by column label and by index.
                try (ResultSet resultSet = call.executeQuery()) {
                    assertTrue(resultSet.next());
                    assertEquals(1, resultSet.getInt("ID"));
                    assertEquals("row 1", resultSet.getString("LABEL"));
                    assertTrue(resultSet.next());
                    assertTrue(resultSet.next());
                    assertEquals("row 3", resultSet.getString(2));
                    assertFalse(resultSet.next());
                }
            }
        }
    }

    /** A procedure without a result. */
    public static void nothing(final Integer value) {
        // Nothing to do.
    }

    @Test
    public void testRequestsAndRowsOverSeveralBuffers() throws Exception {
        // MaximumBufferSize=40960 keeps each buffer small enough that the 3000 rows below span
        // several.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + ";MaximumBufferSize=40960", USER, PASSWORD);
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table several (id integer not null, label varchar(30))");
            // 500 separate SQL strings in one statement batch, each with its own count.
            for (int id = 1; id <= 500; id++) {
                statement.addBatch("insert into several values (" + id + ", 'statement batch row')");
            }
            assertEquals(500, statement.executeBatch().length);
            try (PreparedStatement insert = connection.prepareStatement("insert into several values (?, ?)")) {
                // 2500 prepared rows for ids 501 to 3000; the last count, at index 2499, is still
                // 1.
                for (int id = 501; id <= 3000; id++) {
                    insert.setInt(1, id);
                    insert.setString(2, "prepared batch row " + id);
                    insert.addBatch();
                }
                final int[] counts = insert.executeBatch();
                assertEquals(2500, counts.length);
                assertEquals(1, counts[2499]);
            }
            // Wide rows: four fit in a request, so ten take three requests, each within the maximum.
            statement.executeUpdate("create table several_wide (label varchar(9000))");
            try (PreparedStatement insert = connection.prepareStatement("insert into several_wide values (?)")) {
                for (int row = 0; row < 10; row++) {
                    insert.setString(1, "w".repeat(9000));
                    insert.addBatch();
                }
                assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, insert.executeBatch());
            }
            // No parameters: the OPEN request has no SQLDA; the rows take several FETCHes.
            try (PreparedStatement query = connection.prepareStatement("select id, label from several order by id");
                    ResultSet resultSet = query.executeQuery()) {
                int rows = 0;
                while (resultSet.next()) {
                    // Ids come back in order from 1 to 3000, with no gap where one buffer ends and
                    // the next begins.
                    assertEquals(++rows, resultSet.getInt(1));
                }
                assertEquals(3000, rows);
                // The cast holds only if the driver reads this prepared query with
                // DvCmbuResultSet; a count above 1 shows that the rows came in more than one
                // buffer.
                assertTrue(((DvCmbuResultSet) resultSet).getBufferReadCount() > 1);
            }
        }
    }

    @Test
    public void testPreparedErrorsAndSectionReuse() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // prepareStatement itself reports the missing table, before any parameter is set.
            SQLException e = assertThrows(SQLException.class, () -> connection.prepareStatement("select * from no_such_table where id = ?"));
            assertTrue(e.getMessage(), e.getMessage().contains("Table \"NO_SUCH_TABLE\" not found"));
            statement.executeUpdate("create table reuse (id integer not null primary key)");
            // Closing sends nothing; the next statement gets the same section and replaces its SQL.
            try (PreparedStatement insert = connection.prepareStatement("insert into reuse values (?)")) {
                insert.setInt(1, 1);
                assertEquals(1, insert.executeUpdate());
                // Executing again with id still 1 breaks the primary key; the statement stays
                // usable for the next value.
                e = assertThrows(SQLException.class, insert::executeUpdate);
                assertTrue(e.getMessage(), e.getMessage().contains("PRIMARY KEY"));
                insert.setInt(1, 2);
                assertEquals(1, insert.executeUpdate());
            }
            // Ids 1 and 2 were inserted, so 2 ids lie above 0.
            try (PreparedStatement query = connection.prepareStatement("select count(*) from reuse where id > ?")) {
                query.setInt(1, 0);
                try (ResultSet resultSet = query.executeQuery()) {
                    assertTrue(resultSet.next());
                    assertEquals(2, resultSet.getInt(1));
                }
            }
        }
    }

    @Test
    public void testCallWithoutResultAndUnknownProcedure() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create alias do_nothing for \"" + getClass().getName() + ".nothing\"");
            try (CallableStatement call = connection.prepareCall("{call do_nothing(?)}")) {
                call.setInt(1, 1);
                // execute returns false because the procedure gives no result set.
                assertFalse(call.execute());
            }
            try (CallableStatement call = connection.prepareCall("{call no_such_procedure(?)}")) {
                call.setInt(1, 1);
                // prepareCall of the unknown procedure succeeded; the error comes only at execute
                // and names the procedure in upper case.
                final SQLException e = assertThrows(SQLException.class, call::execute);
                assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_PROCEDURE"));
            }
        }
    }
}
