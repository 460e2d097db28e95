// Stand-in for the remote database server: the XA requests of one session (start, end, prepare,
// commit, rollback, forget, recover) on H2's two-phase commit.
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: XA transaction branches. A branch runs on an H2
 * connection of its own, which the session uses between start and end. Prepare runs
 * {@code PREPARE COMMIT name} and closes that connection, which leaves the transaction in doubt in
 * H2 ({@code INFORMATION_SCHEMA.IN_DOUBT}) until any session commits or rolls it back by name. The
 * name encodes the XID, so recover rebuilds the XIDs from the in-doubt list.
 * <p>
 * Every request but recover carries 7 parameters: format id, global transaction id length, branch
 * qualifier length, the 128-byte XID, its hash, the flags and the hash again. Recover answers a
 * result set of FORMATID, GTRID_LENGTH, BQUAL_LENGTH and DATA.
 * </p>
 */
final class XaTransactions {

    static final int FORGET = 65473;

    static final int RECOVER = 65474;

    static final int ROLLBACK = 65475;

    static final int COMMIT = 65476;

    static final int PREPARE = 65477;

    static final int END = 65478;

    static final int START = 65479;

    static final int[] STATEMENT_TYPES = { FORGET, RECOVER, ROLLBACK, COMMIT, PREPARE, END, START };

    private static final int TMJOIN = 0x00200000;

    private static final int TMRESUME = 0x08000000;

    private static final int TMONEPHASE = 0x40000000;

    private static final int TMFAIL = 0x20000000;

    private static final int XA_RBROLLBACK = 100;

    private static final int XAER_RMERR = -3;

    private static final int XAER_NOTA = -4;

    private static final int XAER_PROTO = -6;

    private static final int XAER_DUPID = -8;

    private static final int H2_TRANSACTION_NOT_FOUND = 90129;

    private static final int SQLDA_HEADER_SIZE = 16;

    private static final int SQLVAR_SIZE = 44;

    private static final String PREFIX = "XA";

    /** Branches not yet prepared, by database URL and then by name; H2 holds the prepared ones. */
    private static final Map<String, Map<String, Branch>> BRANCHES = new ConcurrentHashMap<>();

    /** A branch that is not prepared: its connection and whether it may only be rolled back. */
    private static final class Branch {
        final Connection connection;
        boolean rollbackOnly;

        Branch(final Connection connection) {
            this.connection = connection;
        }
    }

    private final String databaseUrl;

    private final Map<String, Branch> branches;

    /** The session's own connection while a branch is attached, otherwise null. */
    private Connection local;

    /** The name of the attached branch, otherwise null. */
    private String attached;

    XaTransactions(final String databaseUrl) {
        this.databaseUrl = databaseUrl;
        this.branches = BRANCHES.computeIfAbsent(databaseUrl, url -> new ConcurrentHashMap<>());
    }

    /**
     * Serves one XA request.
     *
     * @param request the request
     * @param reply the reply, which gets the result set of recover
     * @param h2 the connection the session uses now
     * @param charset the client charset
     * @return the connection the session uses from now on
     * @throws SQLException with the XA error code as error code, negated into the SQLCODE
     */
    Connection handle(final Request request, final Reply reply, final Connection h2, final Charset charset) throws SQLException {
        if (request.statementType() == RECOVER) {
            recover(reply, charset);
            return h2;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(request.bytes());
        final int formatId = intParameter(buffer, 0);
        final int gtridLength = intParameter(buffer, 1);
        final int bqualLength = intParameter(buffer, 2);
        final byte[] xid = bytesParameter(buffer, 3);
        final int flags = intParameter(buffer, 5);
        if (gtridLength < 0 || bqualLength < 0 || gtridLength + bqualLength > xid.length) {
            throw error(XAER_PROTO, "invalid XID lengths " + gtridLength + " and " + bqualLength);
        }
        final String name = name(formatId, Arrays.copyOfRange(xid, 0, gtridLength), Arrays.copyOfRange(xid, gtridLength, gtridLength + bqualLength));
        switch (request.statementType()) {
        case START:
            return start(name, flags, h2);
        case END:
            return end(name, flags, h2);
        case PREPARE:
            prepare(name);
            return h2;
        case COMMIT:
            complete(name, true, (flags & TMONEPHASE) != 0);
            return h2;
        case ROLLBACK:
            complete(name, false, true);
            return h2;
        default:
            throw error(XAER_NOTA, "no heuristically completed branch " + name);
        }
    }

    private Connection start(final String name, final int flags, final Connection h2) throws SQLException {
        if (attached != null) {
            throw error(XAER_PROTO, "branch " + attached + " is still associated with this connection");
        }
        if ((flags & (TMJOIN | TMRESUME)) != 0) {
            final Branch branch = branches.get(name);
            if (branch == null) {
                throw error(XAER_NOTA, "unknown branch " + name);
            }
            return attach(name, branch, h2);
        }
        if (branches.containsKey(name) || inDoubt(name)) {
            throw error(XAER_DUPID, "branch " + name + " exists already");
        }
        final Connection connection = DriverManager.getConnection(databaseUrl, "SA", "");
        connection.setAutoCommit(false);
        connection.setSchema(h2.getSchema());
        final Branch branch = new Branch(connection);
        branches.put(name, branch);
        return attach(name, branch, h2);
    }

    private Connection attach(final String name, final Branch branch, final Connection h2) {
        local = h2;
        attached = name;
        return branch.connection;
    }

    private Connection end(final String name, final int flags, final Connection h2) throws SQLException {
        if (!name.equals(attached)) {
            throw error(XAER_PROTO, "branch " + name + " is not associated with this connection");
        }
        if ((flags & TMFAIL) != 0) {
            branches.get(name).rollbackOnly = true;
        }
        attached = null;
        final Connection session = local;
        local = null;
        return session;
    }

    private void prepare(final String name) throws SQLException {
        final Branch branch = ended(name);
        if (branch.rollbackOnly) {
            complete(name, false, true);
            throw error(XA_RBROLLBACK, "branch " + name + " was marked to roll back and is rolled back");
        }
        try (Statement statement = branch.connection.createStatement()) {
            statement.execute("PREPARE COMMIT " + quote(name));
        }
        branches.remove(name);
        branch.connection.close();
    }

    /**
     * Commits or rolls back a branch: one that is not prepared on its connection (a commit needs
     * one phase), a prepared one by name.
     */
    private void complete(final String name, final boolean commit, final boolean onePhase) throws SQLException {
        if (branches.containsKey(name)) {
            final Branch branch = ended(name);
            if (!onePhase) {
                throw error(XAER_PROTO, "branch " + name + " is not prepared");
            }
            branches.remove(name);
            try (Connection connection = branch.connection) {
                if (commit && !branch.rollbackOnly) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            }
            if (commit && branch.rollbackOnly) {
                throw error(XA_RBROLLBACK, "branch " + name + " was marked to roll back and is rolled back");
            }
            return;
        }
        try (Connection connection = DriverManager.getConnection(databaseUrl, "SA", ""); Statement statement = connection.createStatement()) {
            statement.execute((commit ? "COMMIT TRANSACTION " : "ROLLBACK TRANSACTION ") + quote(name));
        } catch (final SQLException e) {
            if (e.getErrorCode() == H2_TRANSACTION_NOT_FOUND) {
                throw error(XAER_NOTA, "unknown branch " + name);
            }
            throw error(XAER_RMERR, e.getMessage());
        }
    }

    private Branch ended(final String name) throws SQLException {
        final Branch branch = branches.get(name);
        if (branch == null) {
            throw error(XAER_NOTA, "unknown branch " + name);
        }
        if (name.equals(attached)) {
            throw error(XAER_PROTO, "branch " + name + " is not ended");
        }
        return branch;
    }

    private boolean inDoubt(final String name) throws SQLException {
        try (Connection connection = DriverManager.getConnection(databaseUrl, "SA", "");
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT TRANSACTION_NAME FROM INFORMATION_SCHEMA.IN_DOUBT")) {
            while (resultSet.next()) {
                if (name.equals(resultSet.getString(1))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Answers the prepared branches as a result set that fits one reply.
     */
    private void recover(final Reply reply, final Charset charset) throws SQLException {
        final SimpleResultSet xids = new SimpleResultSet();
        xids.addColumn("FORMATID", Types.INTEGER, 10, 0);
        xids.addColumn("GTRID_LENGTH", Types.INTEGER, 10, 0);
        xids.addColumn("BQUAL_LENGTH", Types.INTEGER, 10, 0);
        xids.addColumn("DATA", Types.VARBINARY, 128, 0);
        final Connection connection = DriverManager.getConnection(databaseUrl, "SA", "");
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT TRANSACTION_NAME FROM INFORMATION_SCHEMA.IN_DOUBT ORDER BY 1")) {
            while (resultSet.next()) {
                final String[] parts = resultSet.getString(1).split("\\.", -1);
                if (parts.length == 3 && parts[0].startsWith(PREFIX)) {
                    final byte[] gtrid = Base64.getUrlDecoder().decode(parts[1]);
                    final byte[] bqual = Base64.getUrlDecoder().decode(parts[2]);
                    final byte[] data = Arrays.copyOf(gtrid, gtrid.length + bqual.length);
                    System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
                    xids.addRow(Integer.parseUnsignedInt(parts[0].substring(PREFIX.length()), 16), gtrid.length, bqual.length, data);
                }
            }
            try (Cursor cursor = new Cursor(statement, xids, charset)) {
                cursor.writeSqlda(reply.data());
                if (!reply.writeRows(cursor)) {
                    throw error(XAER_RMERR, "the prepared branches do not fit one reply");
                }
                reply.cursorClosed();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Ends the session's branch, if one is attached: it is rolled back.
     *
     * @param h2 the connection the session uses now
     * @return the session's own connection
     * @throws SQLException if H2 fails
     */
    Connection release(final Connection h2) throws SQLException {
        if (attached == null) {
            return h2;
        }
        branches.remove(attached);
        h2.close();
        attached = null;
        return local;
    }

    /** The name of a branch: "XA", the format id in hex, then the two ids in URL-safe Base64. */
    private static String name(final int formatId, final byte[] gtrid, final byte[] bqual) {
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return PREFIX + Integer.toHexString(formatId) + "." + encoder.encodeToString(gtrid) + "." + encoder.encodeToString(bqual);
    }

    private static String quote(final String name) {
        return '"' + name + '"';
    }

    private static SQLException error(final int xaCode, final String message) {
        final String code = xaCode == XA_RBROLLBACK ? "XA_RBROLLBACK" : xaCode == XAER_NOTA ? "XAER_NOTA" : xaCode == XAER_PROTO ? "XAER_PROTO"
                : xaCode == XAER_DUPID ? "XAER_DUPID" : "XAER_RMERR";
        return new SQLException(code + ": " + message, "XA000", Math.abs(xaCode));
    }

    /** The SQLDA is at 884, with no SQL text; each SQLVAR holds the offset of its value. */
    private static int valueOffset(final ByteBuffer buffer, final int index) throws SQLException {
        final int sqlda = Request.HL_SIZE;
        if (buffer.limit() < sqlda + SQLDA_HEADER_SIZE || index >= buffer.getShort(sqlda + 14)) {
            throw error(XAER_PROTO, "the request has no parameter " + (index + 1));
        }
        return sqlda + buffer.getInt(sqlda + SQLDA_HEADER_SIZE + index * SQLVAR_SIZE + 4);
    }

    private static int intParameter(final ByteBuffer buffer, final int index) throws SQLException {
        return buffer.getInt(valueOffset(buffer, index));
    }

    private static byte[] bytesParameter(final ByteBuffer buffer, final int index) throws SQLException {
        final int offset = valueOffset(buffer, index);
        final int length = buffer.getShort(Request.HL_SIZE + SQLDA_HEADER_SIZE + index * SQLVAR_SIZE + 2);
        return Arrays.copyOfRange(buffer.array(), offset, offset + length);
    }
}
