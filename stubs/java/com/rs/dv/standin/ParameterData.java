// Stand-in for the remote database server: decodes the parameter values the driver sends after an
// SQLDA (prepared OPEN and EXECUTE, prepared batches and CALLs) into Java values for H2.
package com.rs.dv.standin;

import com.rs.jdbc.dv.drda.DrdaUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Stand-in for the remote database server: the parameter values of a request. The SQLDA (16-byte
 * header, 44-byte SQLVARs) is followed by one slot per SQLVAR: a 2-byte null indicator for odd
 * (nullable) types, a 2-byte length for varying types, then the data. In a single row SQLDATA and
 * SQLIND hold the offsets of the data and of the indicator from the start of the SQLDA; the rows of
 * a prepared batch share one SQLDA, so their slots are walked in order with the sizes the SQLLENs
 * give.
 */
final class ParameterData {

    private static final int SQLDA_HEADER_SIZE = 16;

    private static final int SQLVAR_SIZE = 44;

    private static final int DIRECTION_OFFSET = 22;

    /** The section number in the HL body. */
    private static final int SECTION_OFFSET = 650;

    /** The direction byte of an output parameter of a CALL. */
    static final int OUT = 4;

    /** The direction byte of an input and output parameter of a CALL. */
    static final int IN_OUT = 2;

    private final byte[] bytes;

    private final ByteBuffer buffer;

    private final int sqlda;

    private final Charset charset;

    /**
     * @param request the request
     * @param sqlda the offset of the SQLDA in the request
     * @param charset the statement charset of text values
     */
    ParameterData(final Request request, final int sqlda, final Charset charset) {
        this.bytes = request.bytes();
        this.buffer = ByteBuffer.wrap(bytes);
        this.sqlda = sqlda;
        this.charset = charset;
    }

    /**
     * @return whether the request holds an SQLDA at the offset
     */
    boolean present() {
        return sqlda + SQLDA_HEADER_SIZE <= bytes.length && bytes[sqlda] == (byte) 0xE2 && bytes[sqlda + 1] == (byte) 0xD8;
    }

    /**
     * @return the number of SQLVARs used, 0 without an SQLDA
     */
    int count() {
        return present() ? buffer.getShort(sqlda + 14) : 0;
    }

    /**
     * @param index zero-based SQLVAR index
     * @return the CALL direction: 1 in, 2 in and out, 4 out
     */
    int direction(final int index) {
        return bytes[sqlvar(index) + DIRECTION_OFFSET];
    }

    /**
     * @param index zero-based SQLVAR index
     * @return the DB2 type of the SQLVAR
     */
    int type(final int index) {
        return buffer.getShort(sqlvar(index)) & 0xFFFF;
    }

    /**
     * The values of a single row, found through SQLDATA and SQLIND.
     *
     * @return one value per SQLVAR, null for NULL
     * @throws SQLException for a type the stand-in does not decode
     */
    Object[] row() throws SQLException {
        final Object[] values = new Object[count()];
        for (int i = 0; i < values.length; i++) {
            final int sqlvar = sqlvar(i);
            final int indicator = buffer.getInt(sqlvar + 8);
            final boolean isNull = indicator > 0 && buffer.getShort(sqlda + indicator) == -1;
            values[i] = isNull ? null : value(sqlvar, sqlda + buffer.getInt(sqlvar + 4));
        }
        return values;
    }

    /**
     * The values of the rows of a prepared batch: slots of the sizes the shared SQLDA gives, row
     * after row.
     *
     * @param rows the number of rows
     * @return the rows
     * @throws SQLException for a type the stand-in does not decode
     */
    Object[][] rows(final int rows) throws SQLException {
        final int count = count();
        final Object[][] values = new Object[rows][count];
        int slot = sqlda + buffer.getInt(sqlda + 8);
        for (final Object[] row : values) {
            for (int i = 0; i < count; i++) {
                final int sqlvar = sqlvar(i);
                final int type = type(i);
                int data = slot;
                boolean isNull = false;
                if ((type & 1) == 1) {
                    isNull = buffer.getShort(slot) == -1;
                    data += 2;
                }
                row[i] = isNull ? null : value(sqlvar, data);
                slot = data + (varying(type) ? 2 : 0) + dataSize(sqlvar);
            }
        }
        return values;
    }

    private int sqlvar(final int index) {
        return sqlda + SQLDA_HEADER_SIZE + index * SQLVAR_SIZE;
    }

    private static boolean varying(final int type) {
        switch (type & ~1) {
        case 448:
        case 456:
        case 464:
        case 904:
        case 908:
        case 2448:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return the size of the data without indicator and length, from SQLLEN
     */
    private int dataSize(final int sqlvar) {
        switch (buffer.getShort(sqlvar) & 0xFFFE) {
        case 484:
            return (bytes[sqlvar + 2] & 0xFF) / 2 + 1;
        case 496:
            return 4;
        case 500:
            return 2;
        case 492:
            return 8;
        case 2436:
            return 1;
        default:
            return buffer.getShort(sqlvar + 2);
        }
    }

    private Object value(final int sqlvar, final int data) throws SQLException {
        final int type = buffer.getShort(sqlvar) & 0xFFFE;
        final int length = buffer.getShort(sqlvar + 2);
        switch (type) {
        case 448:
        case 456:
        case 2448:
            return new String(bytes, data + 2, buffer.getShort(data), charset);
        case 452:
            return new String(bytes, data, length, charset);
        case 384:
            return Date.valueOf(text(data, 10));
        case 388:
            return Time.valueOf(text(data, 8).replace('.', ':'));
        case 392:
            // yyyy-mm-dd-hh.mm.ss.ffffff
            final String timestamp = text(data, Math.min(length, 26));
            return Timestamp.valueOf(timestamp.substring(0, 10) + ' ' + timestamp.substring(11, 19).replace('.', ':') + timestamp.substring(19));
        case 484:
            return DrdaUtils.readBigDecimal(bytes, data, bytes[sqlvar + 2] & 0xFF, bytes[sqlvar + 3] & 0xFF);
        case 480:
            return ibmFloat(data, length);
        case 492:
            return buffer.getLong(data);
        case 496:
            return buffer.getInt(data);
        case 500:
            return buffer.getShort(data);
        case 908:
            return Arrays.copyOfRange(bytes, data + 2, data + 2 + buffer.getShort(data));
        case 912:
            return Arrays.copyOfRange(bytes, data, data + length);
        case 2436:
            return bytes[data] == (byte) 0xF1;
        case 404:
        case 408:
        case 412:
            final byte[] lob = Arrays.copyOfRange(bytes, data, data + lobLength(sqlvar));
            return type == 404 ? lob : new String(lob, charset);
        case Lobs.BLOB_LOCATOR:
        case Lobs.CLOB_LOCATOR:
        case Lobs.DBCLOB_LOCATOR:
            return new Lobs.Assigned(buffer.getShort(SECTION_OFFSET), (sqlvar - sqlda - SQLDA_HEADER_SIZE) / SQLVAR_SIZE + 1, type, charset);
        default:
            throw new SQLException("Parameter type " + type + " is not supported by the stand-in.", "0A000", 84);
        }
    }

    /**
     * @return the length of an inline LOB: SQLLEN, or when that is 0 the LOB length in the SQLVAR's
     *         extension entry of the doubled SQLDA
     */
    private int lobLength(final int sqlvar) {
        final int length = buffer.getShort(sqlvar + 2) & 0xFFFF;
        return length != 0 ? length : buffer.getInt(sqlvar + buffer.getShort(sqlda + 14) * SQLVAR_SIZE);
    }

    private String text(final int data, final int length) {
        return new String(bytes, data, length, charset).trim();
    }

    /**
     * IBM System/370 hexadecimal floating point: sign bit, 7-bit exponent of 16 biased by 64, and a
     * 24- or 56-bit fraction.
     */
    private double ibmFloat(final int data, final int length) {
        final long bits = length == 4 ? (buffer.getInt(data) & 0xFFFFFFFFL) << 32 : buffer.getLong(data);
        final long fraction = bits & 0x00FFFFFFFFFFFFFFL;
        final int exponent = (int) (bits >>> 56 & 0x7F) - 64;
        final double value = fraction * Math.pow(16, exponent) / Math.pow(2, 56);
        return bits < 0 ? -value : value;
    }
}
