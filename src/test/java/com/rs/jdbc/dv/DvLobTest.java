/*
 * Runs JUnit tests that write binary, character, XML and national-character LOBs through the
 * driver and read them back. All tests share one server process: startServer starts it before any
 * test and stopServer stops it after the last one. Each test opens its own connection, and most go
 * through connect, whose 40960 buffer limit is smaller than the 300,000-byte and 200,000-character
 * values used. The bytes and text helpers build repeatable test data, and the two read helpers
 * drain a stream whole so values can be compared in full. Each test creates its own table, so
 * tests on the shared server do not collide.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Collections;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LOBs and XML through the driver against the stand-in server: LOB parameters sent inline or
 * through locators, LOB columns read back through locators, with a buffer smaller than the LOBs.
 */
public class DvLobTest {

    /**
     * User name registered with PASSWORD in the map passed to the server at startup; every
     * connection in this class logs in with this pair.
     */
    private static final String USER = "DVUSER";

    private static final String PASSWORD = "SECRET";

    /**
     * Static, so a single server instance serves every test and is set up before the first test
     * runs.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Created with port 0; connections later learn the real port from getPort rather than
        // assuming a fixed one.
        server = new StandInServer(0, "dvlobtest", Collections.singletonMap(USER, PASSWORD)).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        // The 40960 limit sets the size above which values go through locators or pieces rather
        // than inline, for example the 300,000-byte BLOB in the first test.
        return DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + ";MaximumBufferSize=40960", USER, PASSWORD);
    }

    private static byte[] bytes(final int length) {
        final byte[] bytes = new byte[length];
        // Seeding the generator with the length makes the data repeatable, so two calls with the
        // same length return equal arrays and a failure reproduces the same way.
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    private static String text(final int length) {
        final StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append("Line ").append(text.length()).append(": LOBs and XML, é.\n");
        }
        return text.substring(0, length);
    }

    private static byte[] read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        // Stops once read returns -1 at end of stream; a read of 0 would also end the loop.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(final Reader in) throws IOException {
        final StringWriter out = new StringWriter();
        final char[] buffer = new char[8192];
        // Same end-of-stream rule as the byte version, counted in chars rather than bytes.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    @Test
    public void testBlobAndClobWrittenAndReadBack() throws Exception {
        // Both sizes are well above the 40960-byte buffer set in connect.
        final byte[] large = bytes(300_000);
        final String long1 = text(200_000);
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table lob_rows (id integer, b blob, c clob)");
            try (PreparedStatement insert = connection.prepareStatement("insert into lob_rows values (?, ?, ?)")) {
                // Larger than a buffer: sent through locators.
                final Blob blob = connection.createBlob();
                // LOB positions are 1-based, so position 1 writes from the first byte.
                blob.setBytes(1, large);
                final Clob clob = connection.createClob();
                clob.setString(1, long1);
                insert.setInt(1, 1);
                insert.setBlob(2, blob);
                insert.setClob(3, clob);
                assertEquals(1, insert.executeUpdate());
                // Small: sent inline.
                insert.setInt(1, 2);
                insert.setBytes(2, new byte[] { 1, 2, 3 });
                insert.setString(3, "short text");
                assertEquals(1, insert.executeUpdate());
                // A batch row larger than a buffer: sent in put-next pieces.
                insert.setInt(1, 3);
                insert.setBytes(2, large);
                insert.setString(3, long1);
                insert.addBatch();
                // A batch of one row yields one update count of 1.
                assertArrayEquals(new int[] { 1 }, insert.executeBatch());
            }
            // The filter id < 3 leaves out the batch row, and the ordering makes row 1 (large
            // values) come before row 2 (small values).
            try (ResultSet resultSet = statement.executeQuery("select id, b, c from lob_rows where id < 3 order by id")) {
                assertTrue(resultSet.next());
                final Blob blob = resultSet.getBlob(2);
                assertEquals(large.length, blob.length());
                // Reads the whole BLOB in one call starting at position 1.
                assertArrayEquals(large, blob.getBytes(1, large.length));
                final Clob clob = resultSet.getClob(3);
                assertEquals(long1, clob.getSubString(1, (int) clob.length()));
                assertTrue(resultSet.next());
                // The small row is read through column streams rather than Blob and Clob objects.
                assertArrayEquals(new byte[] { 1, 2, 3 }, read(resultSet.getBinaryStream(2)));
                assertEquals("short text", read(resultSet.getCharacterStream(3)));
            }
            // Rows 1 and 3 hold identical values, so the order they come back in does not matter
            // here.
            try (ResultSet resultSet = statement.executeQuery("select b, c from lob_rows where id in (1, 3)")) {
                for (int i = 0; i < 2; i++) {
                    assertTrue(resultSet.next());
                    // A fresh Blob is taken for each row, since a LOB of a row can be made only
                    // once.
                    assertArrayEquals(large, read(resultSet.getBlob(1).getBinaryStream()));
                    assertEquals(long1, read(resultSet.getClob(2).getCharacterStream()));
                }
            }
        }
    }

    /** An inline LOB of 64 KiB or more (the default buffer holds it) moves the parameters after it by its full length. */
    @Test
    public void testInlineLobOver64KiBFollowedByAnotherParameter() throws Exception {
        final byte[] large = bytes(70_001);
        // No MaximumBufferSize here, so the default buffer is large enough to send the 70,001-byte
        // value inline.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort(), USER, PASSWORD);
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table lob_64k (b blob, c clob)");
            try (PreparedStatement insert = connection.prepareStatement("insert into lob_64k values (?, ?)")) {
                insert.setBytes(1, large);
                // The value placed after the large BLOB shows whether its offset was moved by the
                // BLOB's full length.
                insert.setString(2, "after the blob");
                assertEquals(1, insert.executeUpdate());
            }
            try (ResultSet resultSet = statement.executeQuery("select b, c from lob_64k")) {
                assertTrue(resultSet.next());
                assertArrayEquals(large, read(resultSet.getBinaryStream(1)));
                // Reading the expected string back confirms the second parameter landed intact.
                assertEquals("after the blob", read(resultSet.getCharacterStream(2)));
            }
        }
    }

    /** Replies in CMBU form carry fixed-length rows, compressed again; LOB pieces too. */
    @Test
    public void testLobReadInFixedRowForm() throws Exception {
        final byte[] large = bytes(100_000);
        // CompressionType=CMBU is combined with the 40960 buffer, so the 100,000-byte BLOB comes
        // back in several pieces.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + ";MaximumBufferSize=40960;CompressionType=CMBU", USER, PASSWORD);
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table lob_cmbu (b blob)");
            try (PreparedStatement insert = connection.prepareStatement("insert into lob_cmbu values (?)")) {
                insert.setBytes(1, large);
                assertEquals(1, insert.executeUpdate());
            }
            try (ResultSet resultSet = statement.executeQuery("select b from lob_cmbu")) {
                assertTrue(resultSet.next());
                assertArrayEquals(large, read(resultSet.getBinaryStream(1)));
            }
        }
    }

    @Test
    public void testSqlXmlAndNClobWrittenAndReadBack() throws Exception {
        // The filler text contains no markup characters, so the document stays well-formed at
        // about 50,000 characters.
        final String document = "<order id=\"7\"><item>" + text(50_000) + "</item></order>";
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table xml_rows (id integer, doc xml, n nclob)");
            try (PreparedStatement insert = connection.prepareStatement("insert into xml_rows values (?, ?, ?)")) {
                final SQLXML xml = connection.createSQLXML();
                xml.setString(document);
                insert.setInt(1, 1);
                insert.setSQLXML(2, xml);
                final NClob nclob = connection.createNClob();
                nclob.setString(1, "national text");
                insert.setNClob(3, nclob);
                assertEquals(1, insert.executeUpdate());
            }
            try (ResultSet resultSet = statement.executeQuery("select doc, n from xml_rows")) {
                assertTrue(resultSet.next());
                assertEquals(document, resultSet.getSQLXML(1).getString());
                // Length 13 is exactly the length of "national text".
                assertEquals("national text", resultSet.getNClob(2).getSubString(1, 13));
            }
        }
    }

    @Test
    public void testLobRules() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table lob_rules (id integer, b blob, c clob)");
            // Row 1 holds a two-byte BLOB and a two-character CLOB; row 2 holds nulls in both LOB
            // columns.
            statement.executeUpdate("insert into lob_rules values (1, X'0102', 'ab'), (2, null, null)");
            try (ResultSet resultSet = statement.executeQuery("select b, c from lob_rules order by id")) {
                assertTrue(resultSet.next());
                // A LOB of a row is made once, and its stream read once.
                final Blob blob = resultSet.getBlob(1);
                // Asking for the same column's LOB a second time fails, even before its stream is
                // read.
                assertThrows("Cannot re-read or instantiate LOB twice", SQLException.class, () -> resultSet.getBlob(1));
                read(blob.getBinaryStream());
                // Once the stream has been drained, asking for it again fails.
                assertThrows("Cannot re-read or instantiate LOB twice", SQLException.class, blob::getBinaryStream);
                // A NULL LOB is null, as often as asked.
                assertTrue(resultSet.next());
                // Unlike a non-null LOB, a null one can be requested repeatedly and yields null
                // each time.
                assertNull(resultSet.getBlob(1));
                assertNull(resultSet.getBlob(1));
                assertNull(resultSet.getClob(2));
            }
            // A locator lasts until the end of the unit of work.
            connection.setAutoCommit(false);
            try (ResultSet resultSet = statement.executeQuery("select b from lob_rules where id = 1")) {
                assertTrue(resultSet.next());
                final Blob blob = resultSet.getBlob(1);
                connection.commit();
                // The locator taken before the commit no longer works, so length fails with an
                // SQLException.
                final SQLException e = assertThrows(SQLException.class, blob::length);
                // The cause's message is also passed as the assertion message, so a failure shows
                // the actual text.
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("is not valid"));
            }
            // A BLOB cut short and grown again holds zero bytes past the cut, and a CLOB range past
            // the end is a range error.
            final Blob cut = connection.createBlob();
            cut.setBytes(1, new byte[] { 1, 2, 3, 4 });
            cut.truncate(2);
            cut.truncate(4);
            // Worked case: {1,2,3,4} cut to 2 gives {1,2}, and growing it to 4 gives {1,2,0,0}.
            assertArrayEquals(new byte[] { 1, 2, 0, 0 }, cut.getBytes(1, 4));
            final Clob text = connection.createClob();
            text.setString(1, "abc");
            // The CLOB "abc" has length 3, and a range starting at position 2 with length 3 would
            // end at position 4.
            assertThrows(SQLException.class, () -> text.getCharacterStream(2, 3));
        }
    }
}
