// Stand-in for the remote database server: an open H2 result set, sent to the driver as an SQLDA and
// rows in the variable-length (CMBV) or fixed-length row format.
package com.rs.dv.standin;

import com.rs.jdbc.dv.drda.DrdaUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;

/**
 * Stand-in for the remote database server: an open cursor. Each H2 column is described with the
 * DB2 type the driver decodes (an odd type is nullable), and each row is written as a 4-byte
 * SQLCODE 0 and its columns back to back: a 2-byte null indicator for nullable columns (a NULL is
 * only the indicator), then fixed-width data or a 2-byte length and the bytes. A row of SQLCODE 100
 * ends the data.
 */
final class Cursor implements AutoCloseable {

    /** "SQLDA   " in EBCDIC. */
    private static final byte[] SQLDA_EYECATCHER = { (byte) 0xE2, (byte) 0xD8, (byte) 0xD3, (byte) 0xC4, (byte) 0xC1, 0x40, 0x40, 0x40 };

    private static final int SQLDA_HEADER_SIZE = 16;

    private static final int SQLVAR_SIZE = 44;

    private static final int NAME_LENGTH = 30;

    static final int END_OF_DATA = 100;

    private static final int MAX_DECIMAL_PRECISION = 31;

    private static final int DATE = 384;

    private static final int TIME = 388;

    private static final int TIMESTAMP = 392;

    private static final int VARCHAR = 448;

    private static final int CHAR = 452;

    private static final int FLOAT = 480;

    private static final int DECIMAL = 484;

    private static final int BIGINT = 492;

    private static final int INTEGER = 496;

    private static final int SMALLINT = 500;

    private static final int VARBINARY = 908;

    private static final int BINARY = 912;

    /** A column or parameter as the driver sees it. */
    static final class Column {
        final String name;
        /** DB2 type without the nullable bit. */
        final int type;
        final boolean nullable;
        /** SQLLEN: the byte width, the maximum length, or precision and scale for DECIMAL. */
        final int length;

        Column(final String name, final int type, final boolean nullable, final int length) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.length = length;
        }
    }

    private final Statement statement;

    private final ResultSet resultSet;

    private final Charset charset;

    private final Column[] columns;

    /** The result set is on a row that is not sent yet. */
    private boolean onRow;

    /**
     * @param statement the statement, closed with the cursor
     * @param resultSet the H2 result set
     * @param charset the client charset for text columns
     * @throws SQLException if H2 cannot describe the result
     */
    Cursor(final Statement statement, final ResultSet resultSet, final Charset charset) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        this.charset = charset;
        this.columns = describe(resultSet.getMetaData());
    }

    /**
     * @param metaData the H2 description of a result
     * @return its columns
     * @throws SQLException if H2 cannot describe the result
     */
    static Column[] describe(final ResultSetMetaData metaData) throws SQLException {
        final Column[] columns = new Column[metaData.getColumnCount()];
        for (int i = 1; i <= columns.length; i++) {
            columns[i - 1] = describe(metaData.getColumnLabel(i), metaData.getColumnType(i), metaData.getPrecision(i), metaData.getScale(i),
                    metaData.isNullable(i) != ResultSetMetaData.columnNoNulls);
        }
        return columns;
    }

    /**
     * @param name the column name, empty for a parameter
     * @param jdbcType the H2 type
     * @param precision the H2 precision
     * @param scale the H2 scale
     * @param nullable whether the value may be NULL
     * @return the column with the DB2 type the driver decodes
     */
    static Column describe(final String name, final int jdbcType, final int precision, final int scale, final boolean nullable) {
        final int size = Math.max(1, Math.min(precision, Short.MAX_VALUE));
        switch (jdbcType) {
        case Types.INTEGER:
            return new Column(name, INTEGER, nullable, 4);
        case Types.SMALLINT:
        case Types.TINYINT:
        case Types.BOOLEAN:
        case Types.BIT:
            return new Column(name, SMALLINT, nullable, 2);
        case Types.BIGINT:
            return new Column(name, BIGINT, nullable, 8);
        case Types.DECIMAL:
        case Types.NUMERIC:
            final int digits = Math.min(size, MAX_DECIMAL_PRECISION);
            return new Column(name, DECIMAL, nullable, digits << 8 | Math.min(scale, digits));
        case Types.REAL:
            return new Column(name, FLOAT, nullable, 4);
        case Types.FLOAT:
        case Types.DOUBLE:
            return new Column(name, FLOAT, nullable, 8);
        case Types.CHAR:
        case Types.NCHAR:
            return new Column(name, CHAR, nullable, size);
        case Types.DATE:
            return new Column(name, DATE, nullable, 10);
        case Types.TIME:
            return new Column(name, TIME, nullable, 8);
        case Types.TIMESTAMP:
            return new Column(name, TIMESTAMP, nullable, 26);
        case Types.BINARY:
            return new Column(name, BINARY, nullable, size);
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return new Column(name, VARBINARY, nullable, size);
        case Types.BLOB:
            return new Column(name, Lobs.BLOB_LOCATOR, nullable, 4);
        case Types.CLOB:
        case Types.NCLOB:
            return new Column(name, precision == Lobs.XML_PRECISION ? Lobs.XML : Lobs.CLOB_LOCATOR, nullable, 4);
        default:
            // VARCHAR and every other type go as text.
            return new Column(name, VARCHAR, nullable, size);
        }
    }

    /**
     * Writes the SQLDA: header, then one SQLVAR per column with type, SQLLEN, SQLDATA 0 (the
     * statement charset) and the EBCDIC column name.
     *
     * @param out the reply data
     */
    void writeSqlda(final ByteBuffer out) {
        writeSqlda(out, columns);
    }

    /**
     * @param out the reply data
     * @param columns the columns or parameters described
     */
    static void writeSqlda(final ByteBuffer out, final Column[] columns) {
        out.put(SQLDA_EYECATCHER);
        out.putInt(SQLDA_HEADER_SIZE + SQLVAR_SIZE * columns.length);
        out.putShort((short) columns.length);
        out.putShort((short) columns.length);
        for (final Column column : columns) {
            final int start = out.position();
            final byte[] name = column.name.getBytes(SqlText.EBCDIC);
            final int nameLength = Math.min(name.length, NAME_LENGTH);
            out.putShort((short) (column.nullable ? column.type + 1 : column.type));
            out.putShort((short) column.length);
            out.putInt(0);
            out.putInt(0);
            out.putShort((short) nameLength);
            out.put(name, 0, nameLength);
            out.position(start + SQLVAR_SIZE);
        }
    }

    /**
     * Writes rows while they fit, and the end-of-data row after the last one.
     *
     * @param out the reply data
     * @param fixed whether every row takes its full width: a NULL or a short value is padded, and
     *            so is the end-of-data row
     * @return whether the end of the data was written
     * @throws SQLException if H2 fails or a single row does not fit an empty reply
     */
    boolean writeRows(final ByteBuffer out, final boolean fixed) throws SQLException {
        final int first = out.position();
        while (true) {
            if (!onRow && !resultSet.next()) {
                final int size = fixed ? fixedRowSize() : 4;
                if (out.remaining() < size) {
                    return false;
                }
                out.putInt(END_OF_DATA);
                out.put(new byte[size - 4]);
                return true;
            }
            onRow = true;
            final int start = out.position();
            try {
                writeRow(out, fixed);
            } catch (final BufferOverflowException e) {
                out.position(start);
                if (start == first) {
                    throw new SQLException("A row does not fit into the maximum buffer size of " + out.capacity() + " bytes", "54001", 101);
                }
                return false;
            }
            onRow = false;
        }
    }

    private void writeRow(final ByteBuffer out, final boolean fixed) throws SQLException {
        out.putInt(0);
        for (int i = 0; i < columns.length; i++) {
            final Column column = columns[i];
            final int start = out.position();
            final Object value = read(resultSet, column, i + 1);
            if (column.nullable) {
                out.putShort((short) (value == null ? -1 : 0));
            }
            if (value != null) {
                write(out, column, value, charset);
            } else if (!column.nullable) {
                throw new SQLException("NULL in column " + column.name + " described as NOT NULL", "22002", 305);
            }
            if (fixed) {
                out.put(new byte[start + fixedSize(column) - out.position()]);
            }
        }
    }

    /**
     * @return the full width of a column in a fixed-length row: null indicator, length field, data
     */
    private static int fixedSize(final Column column) {
        final int data = column.type == DECIMAL ? (column.length >> 8) / 2 + 1 : column.length;
        final boolean varying = column.type == VARCHAR || column.type == VARBINARY;
        return (column.nullable ? 2 : 0) + (varying ? 2 : 0) + data;
    }

    private int fixedRowSize() {
        int size = 4;
        for (final Column column : columns) {
            size += fixedSize(column);
        }
        return size;
    }

    static Object read(final ResultSet resultSet, final Column column, final int index) throws SQLException {
        final Object value;
        switch (column.type) {
        case INTEGER:
            value = resultSet.getInt(index);
            break;
        case SMALLINT:
            value = resultSet.getShort(index);
            break;
        case BIGINT:
            value = resultSet.getLong(index);
            break;
        case DECIMAL:
            value = resultSet.getBigDecimal(index);
            break;
        case FLOAT:
            value = resultSet.getDouble(index);
            break;
        case DATE:
            value = resultSet.getObject(index, LocalDate.class);
            break;
        case TIME:
            value = resultSet.getObject(index, LocalTime.class);
            break;
        case TIMESTAMP:
            value = resultSet.getObject(index, LocalDateTime.class);
            break;
        case BINARY:
        case VARBINARY:
            value = resultSet.getBytes(index);
            break;
        case Lobs.BLOB_LOCATOR:
        case Lobs.CLOB_LOCATOR:
        case Lobs.XML:
            value = Lobs.of(resultSet.getStatement().getConnection()).locator(resultSet, index, column.type);
            break;
        default:
            value = resultSet.getString(index);
            break;
        }
        return resultSet.wasNull() ? null : value;
    }

    static void write(final ByteBuffer out, final Column column, final Object value, final Charset charset) throws SQLException {
        switch (column.type) {
        case INTEGER:
        case Lobs.BLOB_LOCATOR:
        case Lobs.CLOB_LOCATOR:
        case Lobs.XML:
            out.putInt((Integer) value);
            break;
        case SMALLINT:
            out.putShort((Short) value);
            break;
        case BIGINT:
            out.putLong((Long) value);
            break;
        case DECIMAL:
            final int precision = column.length >> 8;
            final int scale = column.length & 0xFF;
            final byte[] packed = new byte[precision / 2 + 1];
            DrdaUtils.bigDecimalToPackedDecimalBytes(packed, 0, ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP), precision, scale);
            out.put(packed);
            break;
        case FLOAT:
            final double number = (Double) value;
            out.put(column.length == 4 ? DrdaUtils.ieeeToibm32b((float) number) : DrdaUtils.ieeeToibm64b(number));
            break;
        case DATE:
            final LocalDate date = (LocalDate) value;
            out.put(String.format("%04d-%02d-%02d", date.getYear(), date.getMonthValue(), date.getDayOfMonth()).getBytes(charset));
            break;
        case TIME:
            final LocalTime time = (LocalTime) value;
            out.put(String.format("%02d.%02d.%02d", time.getHour(), time.getMinute(), time.getSecond()).getBytes(charset));
            break;
        case TIMESTAMP:
            final LocalDateTime timestamp = (LocalDateTime) value;
            out.put(String.format("%04d-%02d-%02d-%02d.%02d.%02d.%06d", timestamp.getYear(), timestamp.getMonthValue(), timestamp.getDayOfMonth(),
                    timestamp.getHour(), timestamp.getMinute(), timestamp.getSecond(), timestamp.getNano() / 1000).getBytes(charset));
            break;
        case CHAR:
            out.put(fixed(((String) value).getBytes(charset), column.length, " ".getBytes(charset)[0]));
            break;
        case BINARY:
            out.put(fixed((byte[]) value, column.length, (byte) 0));
            break;
        case VARBINARY:
            putVarying(out, (byte[]) value);
            break;
        default:
            putVarying(out, ((String) value).getBytes(charset));
            break;
        }
    }

    /**
     * @return the bytes cut or padded to the given length
     */
    private static byte[] fixed(final byte[] bytes, final int length, final byte pad) {
        final byte[] value = Arrays.copyOf(bytes, length);
        if (bytes.length < length) {
            Arrays.fill(value, bytes.length, length, pad);
        }
        return value;
    }

    private static void putVarying(final ByteBuffer out, final byte[] bytes) throws SQLException {
        if (bytes.length > Short.MAX_VALUE) {
            throw new SQLException("A value of " + bytes.length + " bytes is longer than 32767 bytes", "22001", 302);
        }
        out.putShort((short) bytes.length);
        out.put(bytes);
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
