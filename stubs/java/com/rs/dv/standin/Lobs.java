// Stand-in for the remote database server: LOB locators of a session (BLOB, CLOB and XML columns
// sent as locators and read piece by piece) and LOB parameters sent through locators or in pieces.
package com.rs.dv.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: the LOBs of one H2 connection. A LOB column goes to the
 * driver as a locator (an int), kept here with its value until commit, rollback or the end of the
 * session; a LOB get (statement type 65465: locator, 1-based byte position, length) answers the
 * piece at that position as a one-row result of one VARBINARY column, empty past the end. CLOB text
 * is read in the client charset. A LOB parameter too large for the EXECUTE arrives first through
 * assign (65454) and concat (65455) requests under its 1-based parameter index, and the EXECUTE
 * then holds a locator placeholder; a request too large for one buffer arrives as put-next pieces
 * (65466) of its SQLDA and values, followed by the request itself with the last-piece flag.
 */
final class Lobs {

    static final int GET = 65465;

    static final int ASSIGN = 65454;

    static final int CONCAT = 65455;

    static final int PUT_NEXT = 65466;

    static final int BLOB_LOCATOR = 960;

    static final int CLOB_LOCATOR = 964;

    static final int DBCLOB_LOCATOR = 968;

    static final int XML = 988;

    /** The precision of the XML domain, by which its columns are told from other CLOBs. */
    static final int XML_PRECISION = Integer.MAX_VALUE - 1;

    /** The largest piece: a VARBINARY length is a signed short. */
    private static final int MAXIMUM_PIECE = Short.MAX_VALUE;

    private static final int EXEC_FLAGS2_OFFSET = 679;

    private static final int LAST_PIECE = 0x80;

    private static final int SQLDA_HEADER_SIZE = 16;

    private static final int SQLVAR_SIZE = 44;

    /** "N" in EBCDIC: the first piece of a split request. */
    private static final byte NEW = (byte) 0xD5;

    private static final Map<Connection, Lobs> SESSIONS = new WeakHashMap<>();

    /**
     * @param h2 the session's H2 connection
     * @return its LOBs
     */
    static Lobs of(final Connection h2) {
        synchronized (SESSIONS) {
            return SESSIONS.computeIfAbsent(h2, connection -> new Lobs());
        }
    }

    /**
     * Makes the DB2 type XML known to H2: a CLOB domain of a precision of its own, whose columns are
     * sent as XML.
     */
    static void defineXml(final Connection h2) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE DOMAIN IF NOT EXISTS XML AS CLOB(" + XML_PRECISION + ")");
        }
    }

    /** Locator to value: byte[] for BLOBs, String for text until it is first read. */
    private final Map<Integer, Object> locators = new HashMap<>();

    /** Parameter LOBs sent through assign and concat, by section and 1-based parameter index. */
    private final Map<Integer, ByteArrayOutputStream> assigned = new HashMap<>();

    /** The SQLDA and values of a split request, by section. */
    private final Map<Short, ByteArrayOutputStream> pieces = new HashMap<>();

    private int next = 1;

    private Lobs() {
    }

    /** A LOB parameter that the EXECUTE refers to by locator: the one assigned to its index. */
    static final class Assigned {
        final short section;
        final int index;
        final int type;
        final Charset charset;

        Assigned(final short section, final int index, final int type, final Charset charset) {
            this.section = section;
            this.index = index;
            this.type = type;
            this.charset = charset;
        }
    }

    /**
     * @param statement the H2 statement a value is bound to
     * @param value a parameter value
     * @return the value, or for a LOB sent through a locator the LOB, as bytes or text
     */
    static Object resolve(final Statement statement, final Object value) throws SQLException {
        if (!(value instanceof Assigned)) {
            return value;
        }
        final Assigned lob = (Assigned) value;
        final byte[] bytes = of(statement.getConnection()).assigned(lob.section, lob.index);
        return lob.type == BLOB_LOCATOR ? bytes : new String(bytes, lob.charset);
    }

    /**
     * @param column a parameter as a result column would be described
     * @return the parameter, LOB locators turned into the LOB types the driver sends
     */
    static Cursor.Column parameter(final Cursor.Column column) {
        switch (column.type) {
        case BLOB_LOCATOR:
            return new Cursor.Column(column.name, 404, column.nullable, 0);
        case CLOB_LOCATOR:
        case XML:
            return new Cursor.Column(column.name, 408, column.nullable, 0);
        case DBCLOB_LOCATOR:
            return new Cursor.Column(column.name, 412, column.nullable, 0);
        default:
            return column;
        }
    }

    /**
     * @param resultSet an H2 result set on a LOB column
     * @param index the column index
     * @param type the locator type
     * @return a new locator of the column's value, null for NULL
     */
    Integer locator(final ResultSet resultSet, final int index, final int type) throws SQLException {
        final Object value = type == BLOB_LOCATOR ? resultSet.getBytes(index) : resultSet.getString(index);
        if (value == null) {
            return null;
        }
        locators.put(next, value);
        return next++;
    }

    /**
     * Statement type 65465: the piece of a LOB at a position.
     */
    void get(final Request request, final Reply reply, final Charset charset) throws SQLException {
        final ParameterData parameters = new ParameterData(request, Request.HL_SIZE, charset);
        final Object[] values = parameters.row();
        final Object value = locators.get(values[0]);
        if (value == null) {
            throw new SQLException("LOB locator " + values[0] + " is not valid.", "0F001", 423);
        }
        final byte[] bytes = value instanceof String ? ((String) value).getBytes(charset) : (byte[]) value;
        locators.put((Integer) values[0], bytes);
        final int from = Math.min(bytes.length, Math.max(0, (Integer) values[1] - 1));
        final int length = Math.min(Math.min((Integer) values[2], MAXIMUM_PIECE), bytes.length - from);
        final SimpleResultSet piece = new SimpleResultSet();
        piece.addColumn("PIECE", Types.VARBINARY, MAXIMUM_PIECE, 0);
        piece.addRow((Object) Arrays.copyOfRange(bytes, from, from + length));
        final Cursor cursor = new Cursor(null, piece, charset);
        cursor.writeSqlda(reply.data());
        reply.writeRows(cursor);
        reply.cursorClosed();
    }

    /**
     * Statement types 65454 and 65455: a LOB parameter, or its next chunk. The values are the LOB
     * count, the 1-based parameter index, the locator type, the LOB size, the chunk length and the
     * chunk, which starts with its own 4-byte length.
     */
    void assign(final Request request, final boolean first) throws SQLException {
        final ByteBuffer buffer = ByteBuffer.wrap(request.bytes());
        final int key = request.section() << 16 | buffer.getShort(data(buffer, 1));
        if (first) {
            assigned.put(key, new ByteArrayOutputStream());
        }
        final ByteArrayOutputStream lob = assigned.get(key);
        if (lob == null) {
            throw new SQLException("No LOB is assigned to parameter " + (key & 0xFFFF) + ".", "0F001", 423);
        }
        final int chunk = data(buffer, 5);
        lob.write(request.bytes(), chunk + 4, buffer.getInt(chunk));
    }

    /**
     * @return the offset of the data of a parameter of a request without NULLs
     */
    private static int data(final ByteBuffer buffer, final int index) {
        return Request.HL_SIZE + buffer.getInt(Request.HL_SIZE + SQLDA_HEADER_SIZE + index * SQLVAR_SIZE + 4);
    }

    /**
     * @param section the section of an EXECUTE or OPEN
     * @param index the 1-based parameter index
     * @return the LOB assigned to the parameter, which it takes
     */
    byte[] assigned(final short section, final int index) throws SQLException {
        final ByteArrayOutputStream lob = assigned.remove(section << 16 | index);
        if (lob == null) {
            throw new SQLException("No LOB is assigned to parameter " + index + ".", "0F001", 423);
        }
        return lob.toByteArray();
    }

    /**
     * Statement type 65466: a piece of a split request. The values are "N" (new) or "C" (continue),
     * "P", the total size, the piece size and the piece.
     */
    void putNext(final Request request) throws SQLException {
        final ByteBuffer buffer = ByteBuffer.wrap(request.bytes());
        if (request.bytes()[data(buffer, 0)] == NEW) {
            pieces.put(request.section(), new ByteArrayOutputStream());
        }
        final ByteArrayOutputStream split = pieces.get(request.section());
        if (split == null) {
            throw new SQLException("A put-next piece continues no request.", "58004", 901);
        }
        split.write(request.bytes(), data(buffer, 4), buffer.getInt(data(buffer, 3)));
    }

    /**
     * @param request a request
     * @return the request whole: with the last-piece flag its HL part followed by the pieces sent
     *         before it, otherwise the request itself
     */
    Request joined(final Request request) throws SQLException {
        if ((request.bytes()[EXEC_FLAGS2_OFFSET] & LAST_PIECE) == 0 || request.bytes().length < Request.HL_SIZE) {
            return request;
        }
        final ByteArrayOutputStream split = pieces.remove(request.section());
        if (split == null) {
            throw new SQLException("The last piece of a split request follows no pieces.", "58004", 901);
        }
        final byte[] whole = Arrays.copyOf(request.bytes(), Request.HL_SIZE + split.size());
        System.arraycopy(split.toByteArray(), 0, whole, Request.HL_SIZE, split.size());
        ByteBuffer.wrap(whole).putInt(4, whole.length);
        return new Request(whole);
    }

    /**
     * Frees every locator and unfinished parameter: at commit, rollback and the end of the session.
     */
    void free() {
        locators.clear();
        assigned.clear();
        pieces.clear();
    }
}
