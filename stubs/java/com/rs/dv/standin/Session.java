// Stand-in for the remote database server: one driver connection, with its own H2 connection, open
// cursors and special registers; reads each request and writes its reply.
package com.rs.dv.standin;

import com.rs.dv.util.Charsets;
import com.rs.jdbc.dv.cmbu.CmbuCompressors;
import com.rs.jdbc.dv.cmbu.Compressors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote database server: one driver connection. Every request is one frame, a
 * 4-byte length and the payload (CMBV, uncompressed, CMBU run-length or zlib), answered by one
 * frame. The first request must be the logon chain; after it HL requests are dispatched on their
 * statement type to a {@link Handler}, and cursors are kept by section number.
 */
final class Session implements Runnable, Closeable {

    private static final int EXECUTE_IMMEDIATE = 16;

    private static final int QUERY = 65513;

    private static final int FETCH = 4;

    private static final int CLOSE_CURSOR = 5;

    private static final int COMMIT = 310;

    private static final int ROLLBACK = 277;

    private static final Pattern AUTO_COMMIT = Pattern.compile("(?i)\\s*SET\\s+AUTO-(ON|OFF)\\s*");

    private static final Pattern CALL = Pattern.compile("(?is)\\s*CALL\\s+([^\\s(]+).*");

    /**
     * Serves one HL statement type. A thrown SQLException becomes an error reply.
     */
    private interface Handler {
        void handle(Request request, Reply reply) throws SQLException;
    }

    private final StandInServer server;

    private final Socket socket;

    private final Map<Integer, Handler> handlers = new HashMap<>();

    private final Map<Short, Cursor> cursors = new HashMap<>();

    /** Sections whose cursor reached its end: a further FETCH, which parallel I/O sends ahead, gets the end again. */
    private final Set<Short> ended = new HashSet<>();

    /** The session's H2 connection, null until the logon succeeds. */
    private Connection h2;

    /** The client charset, for text inside quotes and text columns. */
    private Charset charset = SqlText.EBCDIC;

    private int maximumBufferSize;

    /** The form of the request being answered, which its reply takes too. */
    private WireForm form = WireForm.CMBV;

    /** The server's half of an AES logon between its two round trips, otherwise null. */
    private AesLogon aes;

    private SpecialRegisters registers;

    /** The logon user, for the server's messages. */
    private String user;

    private PreparedSections prepared;

    private Procedures procedures;

    private boolean open = true;

    private final XaTransactions xa;

    Session(final StandInServer server, final Socket socket) {
        this.server = server;
        this.socket = socket;
        handlers.put(EXECUTE_IMMEDIATE, this::executeImmediate);
        handlers.put(QUERY, this::query);
        handlers.put(FETCH, this::fetch);
        handlers.put(CLOSE_CURSOR, (request, reply) -> closeCursor(request.section()));
        handlers.put(COMMIT, (request, reply) -> {
            h2.commit();
            Lobs.of(h2).free();
        });
        handlers.put(ROLLBACK, (request, reply) -> {
            h2.rollback();
            Lobs.of(h2).free();
        });
        handlers.put(Lobs.GET, (request, reply) -> Lobs.of(h2).get(request, reply, charset));
        handlers.put(Lobs.ASSIGN, (request, reply) -> Lobs.of(h2).assign(request, true));
        handlers.put(Lobs.CONCAT, (request, reply) -> Lobs.of(h2).assign(request, false));
        handlers.put(Lobs.PUT_NEXT, (request, reply) -> Lobs.of(h2).putNext(request));
        xa = new XaTransactions(server.getDatabaseUrl());
        for (final int type : XaTransactions.STATEMENT_TYPES) {
            handlers.put(type, (request, reply) -> h2 = xa.handle(request, reply, h2, charset));
        }
        handlers.put(PreparedSections.PREPARE, (request, reply) -> prepared.prepare(request, reply));
        handlers.put(PreparedSections.EXECUTE, (request, reply) -> prepared.execute(Lobs.of(h2).joined(request), reply));
        handlers.put(PreparedSections.OPEN, (request, reply) -> {
            closeCursor(request.section());
            sendRows(request.section(), prepared.open(request), reply);
        });
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
            while (open) {
                final int length;
                try {
                    length = in.readInt();
                } catch (final EOFException e) {
                    break;
                }
                final byte[] payload = new byte[length];
                in.readFully(payload);
                form = WireForm.of(payload);
                final byte[] reply = handle(new Request(CmbuCompressors.decompress(payload, 0, length)));
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (final IOException e) {
            // The driver went away; nothing to answer.
        } finally {
            release();
        }
    }

    private byte[] handle(final Request request) {
        if (h2 == null) {
            // The logon reply goes out CMBU-compressed: the driver parses its segments correctly
            // only from a decompressed copy.
            return Compressors.cmbuCompress(server.messages().flag(logon(request)));
        }
        switch (request.functionCode()) {
        case Request.FUNCTION_HL:
            return form.encode(server.messages().flag(hl(request).toBytes()));
        case Request.FUNCTION_CHAINED:
            return form.encode(server.messages().flag(Batches.statements(request, maximumBufferSize - 4, charset, this::update).toBytes()));
        case Request.FUNCTION_CLOSE:
            open = false;
            return form.encode(Reply.base(request).toBytes());
        case Request.FUNCTION_TRACE:
            server.messages().trace(user, request);
            return form.encode(server.messages().flag(Reply.base(request).toBytes()));
        default:
            final Reply reply = Reply.base(request);
            reply.refuse("Function code " + request.functionCode() + " is not supported by the stand-in.");
            return form.encode(reply.toBytes());
        }
    }

    private byte[] logon(final Request request) {
        final Logon logon = new Logon(request);
        final Reply refused = Reply.base(request);
        open = false;
        if (request.functionCode() == Request.FUNCTION_CHAINED && aes == null && logon.isKeyExchange()) {
            aes = new AesLogon(logon.clientKey());
            open = true;
            maximumBufferSize = Math.min(logon.maximumBufferSize(), StandInServer.MAXIMUM_BUFFER_SIZE);
            return logon.acceptKeyExchange(aes.serverKey(), maximumBufferSize);
        }
        if (request.functionCode() != Request.FUNCTION_CHAINED || !logon.isComplete(aes != null)) {
            refused.refuse("A logon is expected first.");
            return refused.toBytes();
        }
        final String password = aes == null ? logon.password() : aes.decrypt(logon.aesPassword(), logon.passwordLength());
        final byte[] token = logon.kerberosToken();
        final String reason = token == null ? server.checkLogon(logon.user(), password, logon.newPassword()) : server.checkKerberos(logon.user(), token);
        if (reason != null) {
            refused.refuse(reason);
            return refused.toBytes();
        }
        try {
            h2 = DriverManager.getConnection(server.getDatabaseUrl(), "SA", "");
            Lobs.defineXml(h2);
        } catch (final SQLException e) {
            refused.refuse(e.getMessage());
            return refused.toBytes();
        }
        open = true;
        charset = toCharset(logon.ccsid());
        if (aes == null) {
            maximumBufferSize = Math.min(logon.maximumBufferSize(), StandInServer.MAXIMUM_BUFFER_SIZE);
        }
        registers = new SpecialRegisters(logon.user(), server.getDatabaseName());
        user = logon.user();
        prepared = new PreparedSections(() -> h2, charset);
        procedures = new Procedures(() -> h2, charset);
        return logon.accept(maximumBufferSize);
    }

    private static Charset toCharset(final int ccsid) {
        try {
            return Charsets.toCharsetFromCcsid(ccsid, true).getCharset();
        } catch (final RuntimeException e) {
            return SqlText.EBCDIC;
        }
    }

    private Reply hl(final Request request) {
        // The frame holds the reply and its 4-byte length within the negotiated buffer size.
        final Reply reply = Reply.hl(request, maximumBufferSize - 4, charset).form(form);
        final Handler handler = handlers.get(request.statementType());
        SQLException error = null;
        try {
            if (handler == null) {
                throw new SQLFeatureNotSupportedException("HL statement type " + request.statementType() + " is not supported by the stand-in.", "0A000", 84);
            }
            handler.handle(request, reply);
        } catch (final SQLException e) {
            error = e;
        } catch (final RuntimeException e) {
            e.printStackTrace();
            error = new SQLException(e.toString(), "58004", 901);
        }
        if (error != null) {
            reply.error(error, charset);
        }
        final boolean hasSql = request.statementType() == EXECUTE_IMMEDIATE || request.statementType() == QUERY;
        server.messages().served(user, request, hasSql ? request.sql(charset) : null, error);
        return reply;
    }

    /**
     * Statement type 16: runs a statement and answers its update count. {@code SET AUTO-ON|OFF}
     * switches autocommit, {@code SET CURRENT ...} sets a special register.
     */
    private void executeImmediate(final Request request, final Reply reply) throws SQLException {
        reply.rowCount(update(request.sql(charset)));
    }

    private int update(final String sql) throws SQLException {
        final Matcher autoCommit = AUTO_COMMIT.matcher(sql);
        if (autoCommit.matches()) {
            h2.setAutoCommit("ON".equalsIgnoreCase(autoCommit.group(1)));
        } else if (!registers.set(sql, h2)) {
            try (PreparedStatement statement = registers.prepare(h2, SqlText.toH2(sql))) {
                return statement.execute() ? 0 : statement.getUpdateCount();
            }
        }
        return 0;
    }

    /**
     * Statement type -23: opens a cursor on the section and answers the SQLDA and the first rows,
     * runs {@code CALL DVS_SERVER(...)} or a stored procedure ({@link Procedures}).
     */
    private void query(final Request request, final Reply reply) throws SQLException {
        final String sql = request.sql(charset);
        closeCursor(request.section());
        final Matcher call = CALL.matcher(sql);
        if (call.matches() && "DVS_SERVER".equalsIgnoreCase(call.group(1))) {
            call(call.group(1), request, reply);
            return;
        } else if (call.matches()) {
            final Cursor cursor = procedures.call(call.group(1), request, reply);
            if (cursor != null) {
                cursor.writeSqlda(reply.data());
                sendRows(request.section(), cursor, reply);
            }
            return;
        }
        final PreparedStatement statement = registers.prepare(h2, SqlText.toH2(sql));
        final Cursor cursor;
        try {
            cursor = new Cursor(statement, MapReduceShare.of(request, statement.executeQuery()), charset);
        } catch (final SQLException e) {
            statement.close();
            throw e;
        }
        cursor.writeSqlda(reply.data());
        sendRows(request.section(), cursor, reply);
    }

    /**
     * The server procedure: its PING and GETMESSAGES actions. The driver sends internal procedures with
     * IBM037 parameters.
     */
    private void call(final String procedure, final Request request, final Reply reply) throws SQLException {
        if (!"DVS_SERVER".equalsIgnoreCase(procedure)) {
            throw new SQLFeatureNotSupportedException("CALL " + procedure + " is not supported by the stand-in.", "42724", 440);
        }
        final String action = request.varcharParameter(0, SqlText.EBCDIC);
        if ("GETMESSAGES".equalsIgnoreCase(action)) {
            server.messages().writeRecent(request.varcharParameter(3, SqlText.EBCDIC), reply);
            return;
        }
        if (!"PING".equalsIgnoreCase(action)) {
            throw new SQLFeatureNotSupportedException("DVS_SERVER action " + action + " is not supported by the stand-in.", "0A000", 84);
        }
    }

    /**
     * Statement type 4: the next rows of the section's cursor.
     */
    private void fetch(final Request request, final Reply reply) throws SQLException {
        final Cursor cursor = cursors.remove(request.section());
        if (cursor == null && ended.contains(request.section())) {
            reply.data().putInt(Cursor.END_OF_DATA);
            reply.cursorClosed();
            return;
        }
        if (cursor == null) {
            throw new SQLException("No cursor is open on section " + request.section() + ".", "24501", 501);
        }
        sendRows(request.section(), cursor, reply);
    }

    /**
     * Sends rows while they fit. A cursor that reached its end is closed and the reply says so;
     * otherwise it stays open for the next FETCH.
     */
    private void sendRows(final short section, final Cursor cursor, final Reply reply) throws SQLException {
        final boolean end;
        try {
            end = reply.writeRows(cursor);
        } catch (final SQLException e) {
            cursor.close();
            throw e;
        }
        if (end) {
            cursor.close();
            reply.cursorClosed();
            ended.add(section);
        } else {
            cursors.put(section, cursor);
        }
    }

    private void closeCursor(final short section) throws SQLException {
        ended.remove(section);
        final Cursor cursor = cursors.remove(section);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Ends the session from another thread: closes the socket, which ends {@link #run()}.
     */
    @Override
    public void close() {
        try {
            socket.close();
        } catch (final IOException e) {
            // Already closed.
        }
    }

    /**
     * Releases what the session holds: the cursors, the H2 connection (which rolls back what is
     * not committed) and the socket.
     */
    private void release() {
        try {
            for (final Cursor cursor : cursors.values()) {
                cursor.close();
            }
            if (h2 != null) {
                Lobs.of(h2).free();
                h2 = xa.release(h2);
                h2.close();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        close();
        server.ended(this);
    }
}
