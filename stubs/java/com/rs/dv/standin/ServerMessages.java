// Stand-in for the remote database server: the server's log of recent messages (requests served,
// errors, and the trace data that drivers forward), which CALL DVS_SERVER('GETMESSAGES', ...) answers.
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: its message log, the last {@value #CAPACITY} messages
 * of all sessions. Each message has an id, a type, the time, the user and a text, and a raw record
 * kept as a real server keeps it: the TOD clock (8 bytes), the id (8 bytes, IBM037), the type
 * (16 bytes, IBM037), the user (8 bytes, IBM037, at 32) and the text (IBM037).
 * <p>
 * With external tracing on, every reply clears the base-segment flag 0x01 (no tracing), which asks
 * drivers that name a trace appender to forward their log events in function-code-16 buffers: a
 * 628-byte base segment, a 12-byte header, then entries of an eyecatcher "BTDA", a 32-byte header
 * (data length at 8), the time, thread id and priority, and six strings (message, level, logger,
 * thread, marker, thrown), each a 2-byte length (-1 when empty) and IBM037 bytes.
 * </p>
 */
final class ServerMessages {

    static final int CAPACITY = 1000;

    private static final int FLAGS_OFFSET = 45;

    private static final int NO_TRACING = 0x01;

    private static final int TRACE_ENTRIES_OFFSET = 640;

    private static final int ENTRY_HEADER_SIZE = 32;

    private static final int ENTRY_DATA_LENGTH_OFFSET = 8;

    private static final int ENTRY_STRINGS_OFFSET = 52;

    private static final int TEXT_LENGTH = 1000;

    /** Milliseconds from 1900-01-01, where the TOD clock starts, to 1970-01-01. */
    private static final long MILLIS_1900_TO_1970 = 2208988800000L;

    private static final Pattern MESSAGE_COUNT = Pattern.compile("(?i)\\s*MESSAGECOUNT\\((\\d+)\\)\\s*");

    /** One message. */
    private static final class Message {
        final String id;
        final String type;
        final String user;
        final String text;
        final long tod;

        Message(final String id, final String type, final String user, final String text) {
            this.id = id;
            this.type = type;
            this.user = user;
            this.text = text.length() > TEXT_LENGTH ? text.substring(0, TEXT_LENGTH) : text;
            // The TOD clock counts microseconds from 1900 in its bits 0 to 51.
            this.tod = (System.currentTimeMillis() + MILLIS_1900_TO_1970) * 1000 << 12;
        }

        String rawRecord() {
            final byte[] text = this.text.getBytes(SqlText.EBCDIC);
            final ByteBuffer raw = ByteBuffer.allocate(40 + text.length);
            raw.putLong(tod).put(field(id, 8)).put(field(type, 16)).put(field(user, 8)).put(text);
            final StringBuilder hex = new StringBuilder(raw.capacity() * 2);
            for (final byte b : raw.array()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }

        private static byte[] field(final String value, final int length) {
            final byte[] bytes = Arrays.copyOf(value.getBytes(SqlText.EBCDIC), length);
            for (int i = Math.min(value.length(), length); i < length; i++) {
                bytes[i] = 0x40;
            }
            return bytes;
        }
    }

    private final Deque<Message> messages = new ArrayDeque<>();

    private volatile boolean externalTracing;

    /**
     * @param on whether replies ask drivers to forward their log events
     */
    void setExternalTracing(final boolean on) {
        externalTracing = on;
    }

    /**
     * Clears the no-tracing flag of a reply when external tracing is on.
     *
     * @param reply an uncompressed reply
     * @return the reply
     */
    byte[] flag(final byte[] reply) {
        if (externalTracing) {
            reply[FLAGS_OFFSET] &= ~NO_TRACING;
        }
        return reply;
    }

    synchronized void add(final String id, final String type, final String user, final String text) {
        if (messages.size() == CAPACITY) {
            messages.removeFirst();
        }
        messages.addLast(new Message(id, type, user, text));
    }

    /**
     * Logs an HL request served, or its error.
     */
    void served(final String user, final Request request, final String sql, final SQLException error) {
        final String what = sql != null ? "SQL " + sql : "HL request type " + request.statementType() + " section " + request.section();
        if (error == null) {
            add("SI0100I", "REQUEST", user, what);
        } else {
            add("SI0101E", "ERROR", user, what + " failed: SQLCODE -" + Math.abs(error.getErrorCode()) + ", SQLSTATE " + error.getSQLState() + ": " + error.getMessage());
        }
    }

    /**
     * Logs each entry of a driver's trace data buffer as "LEVEL logger [thread] marker: message".
     */
    void trace(final String user, final Request request) {
        final ByteBuffer buffer = ByteBuffer.wrap(request.bytes());
        int entry = TRACE_ENTRIES_OFFSET;
        while (entry + ENTRY_STRINGS_OFFSET <= buffer.limit()) {
            final int dataLength = buffer.getInt(entry + ENTRY_DATA_LENGTH_OFFSET);
            final String[] fields = new String[6];
            int offset = entry + ENTRY_STRINGS_OFFSET;
            for (int i = 0; i < fields.length; i++) {
                final int length = Math.max(0, buffer.getShort(offset));
                fields[i] = new String(request.bytes(), offset + 2, length, SqlText.EBCDIC);
                offset += 2 + length;
            }
            add("SI0200I", "CLIENT", user, fields[1] + " " + fields[2] + " [" + fields[3] + "] " + fields[4] + ": " + fields[0]
                    + (fields[5].isEmpty() ? "" : " " + fields[5]));
            entry += (ENTRY_HEADER_SIZE + dataLength + 3) / 4 * 4;
        }
    }

    /**
     * Answers {@code GETMESSAGES}: the most recent messages, oldest first, as many as asked for by
     * {@code MESSAGECOUNT(n)} and as fit one reply.
     *
     * @param countOption the MESSAGECOUNT(n) parameter
     * @param reply the reply
     * @throws SQLException if the option is not valid
     */
    void writeRecent(final String countOption, final Reply reply) throws SQLException {
        final Matcher count = MESSAGE_COUNT.matcher(String.valueOf(countOption));
        if (!count.matches()) {
            throw new SQLException("GETMESSAGES expects MESSAGECOUNT(n), not " + countOption, "42815", 171);
        }
        final List<Message> recent;
        synchronized (this) {
            recent = new ArrayList<>(messages);
        }
        int first = Math.max(0, recent.size() - Integer.parseInt(count.group(1)));
        final int start = reply.data().position();
        while (true) {
            final SimpleResultSet rows = new SimpleResultSet();
            rows.addColumn("MESSAGE_ID", Types.VARCHAR, 8, 0);
            rows.addColumn("MESSAGE_TYPE", Types.VARCHAR, 16, 0);
            rows.addColumn("TIMESTAMP", Types.VARCHAR, 16, 0);
            rows.addColumn("TEXT_DESCRIPTION", Types.VARCHAR, TEXT_LENGTH, 0);
            rows.addColumn("RAW_RECORD", Types.VARCHAR, 2 * (40 + TEXT_LENGTH), 0);
            for (final Message message : recent.subList(first, recent.size())) {
                rows.addRow(message.id, message.type, String.format("%016X", message.tod), message.text, message.rawRecord());
            }
            // The rows are in memory, so the cursor has no statement to close.
            final Cursor cursor = new Cursor(null, rows, SqlText.EBCDIC);
            cursor.writeSqlda(reply.data());
            if (reply.writeRows(cursor)) {
                reply.cursorClosed();
                return;
            }
            // Too many for one reply: leave out the older half of what did not fit.
            reply.data().position(start);
            first += Math.max(1, (recent.size() - first) / 2);
        }
    }
}
