/*
 * Turns a Log4j LogEvent into a trace data entry. The entry has a 32-byte header (four eyecatcher
 * bytes, the header length, the data length BTDADALN and one importance byte derived from the
 * level). After the header come the timestamp, thread id, thread priority and six length-prefixed
 * strings encoded with Charsets.IBM_DEFAULT. create sizes the buffer up front, then fills the
 * fields in a fixed order, chaining the offsets returned by putShortLengthAndBytes. describeFields
 * walks the same layout back for display. size() is derived from the stored data length.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Bytes;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;

public class CmbuTraceDataEntry extends CmbuBody {

    static final byte[] EYECATCHER = new byte[] { (byte) 0xC2, (byte) 0xE3, (byte) 0xC4, (byte) 0xC1 };

    static final int HEADER_SIZE = 32;

    /**
     * These resolve to BTDADALN at offset 8, BTDAMGIM at 12 and BTDAFG02 at 13, all inside the
     * 32-byte header.
     */
    static final int BTDADALN_OFFSET = Integer.BYTES * 2;

    static final int BTDAMGIM_OFFSET = BTDADALN_OFFSET + Integer.BYTES;

    static final int BTDAMGIM_LENGTH = 1;

    static final int OPMSMGNN = 0;
    static final int OPMSMGGE = 1;
    static final int OPMSMGBU = 2;
    static final int OPMSMGRD = 3;
    static final int OPMSMGWH = 4;
    static final int OPMSMGPI = 5;
    static final int OPMSMGYL = 6;
    static final int OPMSMGTQ = 7;

    static final int BTDAFG02_OFFSET = BTDAMGIM_OFFSET + BTDAMGIM_LENGTH;

    /**
     * These are the importance values that setMessageImportanceFlag writes: INFO 1, WARN 6, ERROR
     * 4 and FATAL 3.
     */
    static final int BTDAIMIN = 1;

    static final int BTDAIMWA = 6;

    static final int BTDAIMER = 4;

    static final int BTDAIMSV = 3;

    static final int ENTRY_START = HEADER_SIZE;

    /**
     * The entry fields begin right after the header: timestamp at 32, thread id at 40, priority at
     * 48 and the variable-length fields from 52.
     */
    static final int TIMESTAMP_OFFSET = ENTRY_START;

    static final int TIMESTAMP_LENGTH = Long.BYTES;

    static final int THREADID_OFFSET = TIMESTAMP_OFFSET + TIMESTAMP_LENGTH;

    static final int THREADID_LENGTH = Long.BYTES;

    static final int THREADPRIORITY_OFFSET = THREADID_OFFSET + THREADID_LENGTH;

    static final int THREADPRIORITY_LENGTH = Integer.BYTES;

    /**
     * The order of these names must match the write order in create and the read order in
     * describeFields, because the fields are found only by walking their length prefixes in
     * sequence.
     */
    static final String[] VARIABLE_LENGTH_FIELD_NAMES = new String[] { "Message", "Level", "Logger", "Thread", "Marker", "Thrown" };

    static final int VARIABLE_LENGTH_FIELDS_OFFSET = THREADPRIORITY_OFFSET + THREADPRIORITY_LENGTH;

    static final int VARIABLE_LENGTH_FIELDS_COUNT = VARIABLE_LENGTH_FIELD_NAMES.length;

    public static CmbuTraceDataEntry create(final LogEvent logEvent) {

        CharsetProxy cs = Charsets.IBM_DEFAULT;

        String msgString = logEvent.getMessage().getFormattedMessage();
        // Only the message and thrown text are truncated, and by characters. Any field encoding to more than
        // Short.MAX_VALUE bytes makes putShortLengthAndBytes throw IllegalArgumentException.
        byte[] message = getBytes(msgString.substring(0, Math.min(msgString.length(), Short.MAX_VALUE - 1)), cs);
        byte[] levelName = getBytes(logEvent.getLevel().name(), cs);
        byte[] loggerName = getBytes(logEvent.getLoggerName(), cs);
        byte[] threadName = getBytes(logEvent.getThreadName(), cs);
        Marker marker = logEvent.getMarker();
        // A missing marker or throwable becomes an empty array, which putShortLengthAndBytes
        // records as length -1 with no data bytes.
        byte[] markerName = marker == null ? Bytes.EMPTY_BYTE_ARRAY : getBytes(marker.getName(), cs);
        Throwable thrown = logEvent.getThrown();
        byte[] thrownBytes;

        // The thrown text is the throwable's toString on its own line, followed by its printed
        // stack trace.
        if (thrown != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println(thrown.toString());
            thrown.printStackTrace(pw);
            String thrownString = sw.toString();
            thrownBytes = getBytes(thrownString.substring(0, Math.min(thrownString.length(), Short.MAX_VALUE - 1)), cs);
        } else
            thrownBytes = Bytes.EMPTY_BYTE_ARRAY;

        // The data length counts each string's bytes, six 2-byte prefixes and 20 fixed bytes. For
        // example, message 2, level "INFO" 4, logger 3, thread 4, with no marker or thrown, gives
        // 13 + 12 + 20 = 45. The buffer is then 32 + 45 = 77, rounded up to 80.
        int tdEntryByteSize = message.length
                + levelName.length + loggerName.length + threadName.length + markerName.length + thrownBytes.length
                + (FieldType.SHORT.length() * VARIABLE_LENGTH_FIELDS_COUNT) + TIMESTAMP_LENGTH + THREADID_LENGTH + THREADPRIORITY_LENGTH;

        CmbuTraceDataEntry answer = new CmbuTraceDataEntry(roundUpTo4(HEADER_SIZE + tdEntryByteSize), CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT));

        answer.put(EYECATCHER);
        answer.putInt(EYECATCHER.length, HEADER_SIZE);
        answer.setDataLength(tdEntryByteSize);
        answer.setMessageImportanceFlag(logEvent.getLevel());

        answer.setTimestamp(logEvent.getTimeMillis());
        answer.setThreadId(logEvent.getThreadId());
        answer.setThreadPriority(logEvent.getThreadPriority());

        // Each call returns the offset just past the field it wrote. In the example above the
        // chain ends at 77, and the last 3 bytes of the 80-byte buffer stay as padding.
        int fieldOffset = VARIABLE_LENGTH_FIELDS_OFFSET;
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, message);
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, levelName);
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, loggerName);
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, threadName);
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, markerName);
        fieldOffset = answer.putShortLengthAndBytes(fieldOffset, thrownBytes);

        return answer;

    }

    void setMessageImportanceFlag(Level level) {
        byte value = 0;
        // The switch is on the level name, so DEBUG, TRACE and any custom level leave the byte at
        // 0.
        switch (level.name()) {
            case "INFO":
                value = BTDAIMIN;
                break;
            case "WARN":
                value = BTDAIMWA;
                break;
            case "ERROR":
                value = BTDAIMER;
                break;
            case "FATAL":
                value = BTDAIMSV;
                break;
        }
        put(BTDAMGIM_OFFSET, value);
    }

    void setTimestamp(long value) {
        putLong(TIMESTAMP_OFFSET, value);
    }

    void setThreadId(long value) {
        putLong(THREADID_OFFSET, value);
    }

    void setThreadPriority(int value) {
        putInt(THREADPRIORITY_OFFSET, value);
    }

    int putShortLengthAndBytes(int fieldOffset, byte[] bytes) {

        if (bytes.length > Short.MAX_VALUE)
            throw new IllegalArgumentException();

        // An empty field has no data bytes, and its prefix of -1 lets describeFields, which shows
        // only positive lengths, skip it after 2 bytes.
        if (bytes.length == 0)
            putShort(fieldOffset, (short) -1);
        else {
            putShort(fieldOffset, (short) bytes.length);
            put(fieldOffset + 2, bytes);
        }

        return fieldOffset + 2 + bytes.length;

    }

    private CmbuTraceDataEntry(final int byteSize, final CmbuCharacterConversion charset) {
        super(byteSize, charset);
    }

    @Override
    public int size() {
        // The size is recomputed from BTDADALN, so it depends on setDataLength having been called.
        // For example, a stored 45 gives roundUpTo4(77) = 80.
        return roundUpTo4(HEADER_SIZE + getDataLength());
    }

    @Override
    protected void describeFields(StringBuilder sb) throws SQLException {

        describeField(sb, "EyeCatcher (EYECATCHER)", 0, EYECATCHER.length, FieldType.BYTE_ARRAY);
        describeField(sb, "HeaderLength", 4, FieldType.INT);
        describeField(sb, "DataLength (BTDADALN)", BTDADALN_OFFSET, FieldType.INT);
        describeField(sb, "MessageImportance (BTDAMGIM)", BTDAMGIM_OFFSET, FieldType.BYTE);
        describeField(sb, "Timestamp", TIMESTAMP_OFFSET, FieldType.LONG);
        describeField(sb, "ThreadId", THREADID_OFFSET, FieldType.LONG);
        describeField(sb, "ThreadPriority", THREADPRIORITY_OFFSET, FieldType.INT);

        int fieldOffset = VARIABLE_LENGTH_FIELDS_OFFSET;

        for (int i = 0; i < VARIABLE_LENGTH_FIELDS_COUNT; i++) {
            // A negative or zero length, including the -1 used for empty fields, advances past the
            // 2-byte prefix only.
            int stringLength = getShort(fieldOffset);
            if (stringLength > 0) {
                describeField(sb, VARIABLE_LENGTH_FIELD_NAMES[i], fieldOffset + 2, stringLength, FieldType.STRING);
                fieldOffset += stringLength + Short.BYTES;
            } else
                fieldOffset += Short.BYTES;
        }

    }

    /**
     * @return The value of the on-the-wire field BTDADALN.
     */
    int getDataLength() {
        return getInt(BTDADALN_OFFSET);
    }

    void setDataLength(int length) {
        putInt(BTDADALN_OFFSET, length);
    }

}
