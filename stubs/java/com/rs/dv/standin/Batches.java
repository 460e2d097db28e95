// Stand-in for the remote database server: the replies to batches, Statement.executeBatch (a chain
// of HL segments, one reply segment each) and PreparedStatement.executeBatch (one HL body per row).
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the remote database server: batch replies. A batch stops at its first failing
 * entry; the reply then holds the bodies of the entries before it with their row counts, and the
 * failing body with its SQLCODE and SQLSTATE, while the base segment carries the message.
 */
final class Batches {

    /** Runs one statement of a Statement batch. */
    interface Update {
        int run(String sql) throws SQLException;
    }

    private static final int HL_BODY_SIZE = 256;

    private static final int SEGMENT_HEADER_SIZE = 16;

    private static final int SEGMENT_SIZE = SEGMENT_HEADER_SIZE + HL_BODY_SIZE;

    private static final int FUNCTION_CODE_OFFSET = 44;

    private static final byte[] HL_EYECATCHER = { (byte) 0xC8, (byte) 0xD3 };

    /**
     * Statement.executeBatch: base segment (function code 8) and one HL segment per statement: the
     * eyecatcher, a short structure length and an int total length, 8 more bytes, the 256-byte HL
     * body, then an int length and the SQL text. Each is answered by a 272-byte HL segment.
     *
     * @param request the chained request
     * @param capacity the largest reply
     * @param charset the client charset
     * @param update runs one statement and gives its update count
     * @return the reply
     */
    static Reply statements(final Request request, final int capacity, final Charset charset, final Update update) {
        final byte[] bytes = request.bytes();
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        final List<byte[]> headers = new ArrayList<>();
        final List<byte[]> templates = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        SQLException failure = null;
        for (int segment = Request.BASE_SIZE; segment + SEGMENT_SIZE <= bytes.length; segment += (buffer.getInt(segment + 4) + 3) & ~3) {
            if (bytes[segment] != HL_EYECATCHER[0] || bytes[segment + 1] != HL_EYECATCHER[1]) {
                break;
            }
            headers.add(Arrays.copyOfRange(bytes, segment, segment + SEGMENT_HEADER_SIZE));
            templates.add(Arrays.copyOfRange(bytes, segment + SEGMENT_HEADER_SIZE, segment + SEGMENT_SIZE));
            try {
                counts.add(update.run(SqlText.decode(bytes, segment + SEGMENT_SIZE + 4, buffer.getInt(segment + SEGMENT_SIZE), charset)));
            } catch (final SQLException e) {
                failure = e;
                break;
            }
        }
        final Reply reply = Reply.hl(request, capacity, charset);
        if (failure != null) {
            reply.error(failure, charset);
        }
        final ByteBuffer out = reply.data();
        out.put(FUNCTION_CODE_OFFSET, (byte) Request.FUNCTION_CHAINED);
        out.position(Request.BASE_SIZE);
        for (int i = 0; i < templates.size(); i++) {
            final byte[] header = headers.get(i);
            ByteBuffer.wrap(header).putShort(2, (short) SEGMENT_SIZE).putInt(4, SEGMENT_SIZE);
            out.put(header);
            out.put(body(templates.get(i), i < counts.size() ? counts.get(i) : 0, i < counts.size() ? null : failure, charset));
        }
        return reply;
    }

    /**
     * PreparedStatement.executeBatch: the reply holds consecutive 256-byte HL bodies from 628,
     * one per row of the request, as the driver reads them all before it looks at one. The rows
     * from a failing one on carry its error.
     *
     * @param request the prepared batch
     * @param rows the number of rows in the request
     * @param reply the reply
     * @param counts the update counts of the rows that ran
     * @param failure the error of the row that failed, or null
     * @param charset the client charset
     */
    static void bodies(final Request request, final int rows, final Reply reply, final List<Integer> counts, final SQLException failure,
            final Charset charset) {
        final byte[] template = Arrays.copyOfRange(request.bytes(), Request.BASE_SIZE, Request.HL_SIZE);
        if (failure != null) {
            reply.error(failure, charset);
        }
        final ByteBuffer out = reply.data();
        out.position(Request.BASE_SIZE);
        for (final int count : counts) {
            out.put(body(template, count, null, charset));
        }
        for (int i = counts.size(); i < rows; i++) {
            out.put(body(template, 0, failure, charset));
        }
    }

    /**
     * @return the HL body: the request's with reason, return code, abend, SQLCODE, row count and
     *         SQLSTATE set
     */
    private static byte[] body(final byte[] template, final int count, final SQLException failure, final Charset charset) {
        final ByteBuffer body = ByteBuffer.wrap(template.clone());
        final String sqlState = failure == null ? "00000" : failure.getSQLState() == null ? "58004" : failure.getSQLState();
        body.putInt(0, 0).putInt(4, 0).putInt(8, 0);
        body.putInt(12, failure == null ? 0 : failure.getErrorCode() > 0 ? -failure.getErrorCode() : -1);
        body.putInt(16, count);
        body.put(44, Arrays.copyOf(sqlState.getBytes(charset), 5));
        return body.array();
    }

    private Batches() {
    }
}
