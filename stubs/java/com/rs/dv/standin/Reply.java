// Stand-in for the remote database server: builds one reply buffer (base segment, HL body, data)
// for the driver.
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Stand-in for the remote database server: a reply buffer. It starts with the 628-byte base
 * segment (eyecatcher, total length, register 15, function code, flags and two messages); HL
 * replies add the 256-byte HL body (SQLCODE, row count, SQLSTATE) and data from offset 884.
 * Replies are built with the CMBV eyecatcher, which makes the driver read rows in the
 * variable-length format; {@link WireForm} turns them into the form of the request.
 */
final class Reply {

    private static final byte[] CMBV_EYECATCHER = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2, (byte) 0xE5 };

    private static final int LENGTH_OFFSET = 4;

    private static final int REGISTER15_OFFSET = 36;

    private static final int FUNCTION_CODE_OFFSET = 44;

    private static final int FLAGS_OFFSET = 45;

    private static final int MESSAGE1_OFFSET = 112;

    private static final int MESSAGE2_OFFSET = 370;

    private static final int MESSAGE_LENGTH = 256;

    /** Reason, return code, abend, SQLCODE and row count: the first 20 bytes of the HL body. */
    private static final int STATUS_LENGTH = 20;

    private static final int SQLCODE_OFFSET = 640;

    private static final int ROW_COUNT_OFFSET = 644;

    private static final int SQLSTATE_OFFSET = 672;

    private static final int SQLSTATE_LENGTH = 5;

    /** Flag: the server has closed the cursor, so the driver sends no CLOSE CURSOR. */
    private static final int CURSOR_CLOSED = 0x80;

    /** Flag: no external tracing. */
    private static final int NO_TRACING = 0x01;

    /**
     * @param request the request answered
     * @return a reply of the base segment alone
     */
    static Reply base(final Request request) {
        final Reply reply = new Reply(Request.BASE_SIZE);
        reply.buffer.put(FUNCTION_CODE_OFFSET, (byte) request.functionCode());
        return reply;
    }

    /**
     * @param request the HL request answered; its HL body is copied, status cleared
     * @param capacity the largest reply, at most the negotiated buffer size
     * @param charset the client charset, used for the SQLSTATE
     * @return an HL reply with SQLCODE 0
     */
    static Reply hl(final Request request, final int capacity, final Charset charset) {
        final Reply reply = new Reply(capacity);
        final byte[] array = reply.buffer.array();
        System.arraycopy(request.bytes(), Request.BASE_SIZE, array, Request.BASE_SIZE, Request.HL_SIZE - Request.BASE_SIZE);
        Arrays.fill(array, Request.BASE_SIZE, Request.BASE_SIZE + STATUS_LENGTH, (byte) 0);
        reply.buffer.put(FUNCTION_CODE_OFFSET, (byte) Request.FUNCTION_HL);
        reply.sqlState("00000", charset);
        reply.buffer.position(Request.HL_SIZE);
        return reply;
    }

    private final ByteBuffer buffer;

    /** The form the reply travels in, which decides the format of its rows. */
    private WireForm form = WireForm.CMBV;

    private Reply(final int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
        this.buffer.position(Request.BASE_SIZE);
        this.buffer.put(FLAGS_OFFSET, (byte) NO_TRACING);
    }

    /**
     * @param form the form the reply travels in
     * @return this reply
     */
    Reply form(final WireForm form) {
        this.form = form;
        return this;
    }

    /**
     * Writes a cursor's rows while they fit, in the row format of the reply's form.
     *
     * @param cursor the rows
     * @return whether the end of the data was written
     * @throws SQLException if H2 fails or a single row does not fit an empty reply
     */
    boolean writeRows(final Cursor cursor) throws SQLException {
        final int start = buffer.position();
        final boolean end = cursor.writeRows(buffer, form.fixedRows());
        form.compressRows(buffer, start);
        return end;
    }

    /**
     * @return the buffer, positioned where the next data goes
     */
    ByteBuffer data() {
        return buffer;
    }

    void rowCount(final int count) {
        buffer.putInt(ROW_COUNT_OFFSET, count);
    }

    void cursorClosed() {
        buffer.put(FLAGS_OFFSET, (byte) (buffer.get(FLAGS_OFFSET) | CURSOR_CLOSED));
    }

    /**
     * Turns an HL reply into an error: drops its data and sets SQLCODE (the negated error code),
     * SQLSTATE and the message that the driver puts into its SQLException.
     *
     * @param e the error
     * @param charset the client charset
     */
    void error(final SQLException e, final Charset charset) {
        final String sqlState = e.getSQLState() == null ? "58004" : e.getSQLState();
        final int sqlCode = e.getErrorCode() > 0 ? -e.getErrorCode() : -1;
        buffer.position(Request.HL_SIZE);
        buffer.putInt(SQLCODE_OFFSET, sqlCode);
        rowCount(0);
        sqlState(sqlState, charset);
        message(MESSAGE1_OFFSET, String.valueOf(e.getMessage()));
        message(MESSAGE2_OFFSET, "SQLCODE=" + sqlCode + ", SQLSTATE=" + sqlState);
    }

    /**
     * Refuses a request as a whole: register 15 is not 0.
     *
     * @param message the reason, which the driver puts into its SQLException
     */
    void refuse(final String message) {
        buffer.putInt(REGISTER15_OFFSET, 8);
        message(MESSAGE1_OFFSET, message);
    }

    /**
     * @return the reply bytes, with the CMBV eyecatcher and the total length set
     */
    byte[] toBytes() {
        buffer.put(0, CMBV_EYECATCHER);
        buffer.putInt(LENGTH_OFFSET, buffer.position());
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    private void sqlState(final String sqlState, final Charset charset) {
        final byte[] bytes = Arrays.copyOf(sqlState.getBytes(charset), SQLSTATE_LENGTH);
        buffer.put(SQLSTATE_OFFSET, bytes);
    }

    private void message(final int offset, final String message) {
        final byte[] bytes = message.getBytes(SqlText.EBCDIC);
        final int length = Math.min(bytes.length, MESSAGE_LENGTH);
        buffer.putShort(offset, (short) length);
        buffer.put(offset + 2, bytes, 0, length);
    }
}
