/*
 * Writes prepared-statement parameter values into a fixed-layout row buffer described by an SQLDA,
 * and fills in each SQLVAR's indicator and data addresses. Column offsets come from the inherited
 * columnAccessInfos. Each SQLVAR address is that offset plus the SQLDA size. setValue chooses an
 * encoding from the DB2 type code and writes the encoded value at the column's position. For an
 * over-long varying string it also shifts the offsets of all later columns. describeFields dumps
 * each column's raw bytes for tracing, with a cap per column.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Types;

final class CmbuParamData extends CmbuFixedRowData {
    /**
     * Per-column cap for describeFields; a column longer than this is cut to 320 bytes and
     * followed by an ellipsis line.
     */
    static final int MAX_DESCRIBE_BYTES = 320;

    /**
     * Parameter data starts at buffer offset 0 when no explicit offset is given.
     */
    public static CmbuParamData wrap(ByteBuffer buffer, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
        return new CmbuParamData(buffer, sqlda, charset);
    }

    public static CmbuParamData wrap(ByteBuffer buffer, int offsetParamData, SqldaBuffer sqlda,
            CmbuCharacterConversion charset) throws SQLException {
        return new CmbuParamData(buffer, offsetParamData, sqlda, charset);
    }

    private CmbuParamData(ByteBuffer buffer, int offsetParamData, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
        super(buffer, offsetParamData, sqlda, charset, false);
    }

    private CmbuParamData(ByteBuffer buffer, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
        super(buffer, 0, sqlda, charset, false);
    }

    @Override
    protected int startOfRowData() {
        return 0;
    }

    /**
     * Encodes with getBytes(value) rather than a column charset, then writes a 2-byte length
     * followed by the bytes; no indicator address is set and the length is cast to short.
     */
    public void setString(int index, String value, SqldaBuffer sqlda) throws SQLException {
        byte[] bytes = getBytes(value);

        int off = columnAccessInfos[index].offset;
        int address = off + sqlda.getSize();
        sqlda.getSqlVar(index).setData(address);
        putShort(off, (short) bytes.length);
        put(off + 2, bytes);
    }

    public void setValue(int index, DvPreparedStatement.TypedValue typedValue, SqldaBuffer sqlda) throws SQLException {
        logger.trace("%s.setValue(index=%s, typedValue=%s, sqlda=%s)", getSimpleString(), index, typedValue, sqlda);
        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, sqlda, "%s PS params setValue enter SQLDA: ", getSimpleString());

        typedValue.check(index);

        Object value = typedValue.value;

        int dataOffset = columnAccessInfos[index].offset;
        // Address seen by the SQLVAR, e.g. column offset 40 with an SQLDA size of 136 gives 176.
        int address = dataOffset + sqlda.getSize();
        SqlvarBuffer sqlVar = sqlda.getSqlVar(index);

        // Uses the column's own charset when it has charset info, otherwise the conversion's
        // shared charset proxy.
        CharsetProxy columnCharset = columnAccessInfos[index].charsetInfo == null ? charset.getCharsetProxy() : columnAccessInfos[index].charsetInfo.getCharset();

        // For a null value, the indicator sits at the column address and the data 2 bytes later,
        // and only the indicator value -1 is written.
        if (value == null) {
            sqlVar.setIndicator(address);
            sqlVar.setData(address + 2);
            putNullIndicator(dataOffset);
        } else {
            // Nullable type codes reserve 2 indicator bytes before the data, so dataOffset skips
            // past them; non-nullable codes put the data at the column start.
            if (DrdaUtils.isNullable(typedValue.db2Type)) {
                sqlVar.setIndicator(address);
                sqlVar.setData(address + 2);
                dataOffset += 2;
            } else {
                sqlVar.setData(address);
            }
            byte[] bytes;
            switch (typedValue.db2Type) {
                case 468:
                case 469:
                    // Needs non-null charset info for this column, since its CCSID is copied into
                    // the SQLVAR before the shared string path below.
                    sqlVar.setCcsid(columnAccessInfos[index].charsetInfo.getCcsid());
                    // falls through
                case 384:
                case 385:
                case 388:
                case 389:
                case 452:
                case 453:
                    // Writes exactly the encoded bytes with no length prefix and no padding.
                    bytes = getBytes((String) value, columnCharset);
                    put(dataOffset, bytes);
                    break;

                case 392:
                    bytes = getBytes((String) value, columnCharset);
                    // The three-argument put is given the base offset plus dataOffset and the full
                    // column length as its extent.
                    put(offset + dataOffset, bytes, columnAccessInfos[index].length);
                    break;

                case 393:
                    bytes = getBytes((String) value, columnCharset);
                    // For the nullable form, the 2 indicator bytes already skipped through
                    // dataOffset are taken off the column length.
                    put(offset + dataOffset, bytes, columnAccessInfos[index].length - 2);
                    break;

                case 464:
                case 465:
                    // Copies the column CCSID into the SQLVAR, so this column's charset info must
                    // not be null, then continues into the length-prefixed string path.
                    sqlVar.setCcsid(columnAccessInfos[index].charsetInfo.getCcsid());
                    // falls through
                case 448:
                case 449:
                case 2448:
                case 2449:
                    bytes = getBytes((String) value, columnCharset);
                    // Past 32767 bytes the value no longer fits the layout, so the SQLVAR gets the
                    // real length and every later column moves; only setValue calls made after
                    // this one use the shifted offsets.
                    if (bytes.length > Short.MAX_VALUE) {
                        sqlVar.setExtendedLength(bytes.length);

                        // Fix all subsequent fields' offsets...
                        if (index + 1 < columnAccessInfos.length) {
                            // Example: dataOffset 100, 40000 bytes and a 2-byte length field give
                            // 40102; if the next column was at 134, every later offset grows by
                            // 39968.
                            int correctOffset = dataOffset + bytes.length + Db2TypeInfo.fromDb2Type(sqlVar.getType()).lengthFieldSize;
                            int extra = correctOffset - columnAccessInfos[index + 1].offset;
                            for (int i = index + 1; i < columnAccessInfos.length; i++) {
                                CmbuRowData.ColumnAccessInfo cai = columnAccessInfos[i];
                                cai.offset += extra;
                            }
                        }
                    }

                    // graphic lengths are counted in double-byte characters
                    int len;
                    if (DrdaConstants.isGraphic(typedValue.db2Type)) {
                        // For example, 10 encoded bytes give len 5.
                        len = bytes.length / 2;
                    } else {
                        len = bytes.length;
                    }

                    // Overwrites any extended length set above with the character count used in
                    // the prefix.
                    sqlVar.setExtendedLength(len);
                    sqlVar.setExtendedPrecision(len);

                    putShort(dataOffset, (short) len);
                    put(dataOffset + 2, bytes);

                    break;

                case 404:
                case 405:
                case 408:
                case 409:
                case 412:
                case 413:
                    // stream content is copied into the buffer in chunks
                    CmbuStreamDescriptor is = (CmbuStreamDescriptor) value;
                    bytes = new byte[1024];

                    try {
                        // Copies exactly totalSize bytes in reads of at most 1024; a short read
                        // just advances, and end of stream before that raises an IOException that
                        // is rethrown as SQLException. Example: 2500 bytes read fully take chunks
                        // of 1024, 1024 and 452.
                        for (long bytesRemain = is.totalSize; bytesRemain > 0; ) {
                            int chunkSize = (int) Math.min(bytes.length, bytesRemain);
                            int wasRead = is.stream.read(bytes, 0, chunkSize);
                            if (wasRead < 0) {
                                throw new IOException("Stream ended before the declared size was read");
                            }

                            // put(bytes, 0, n) writes at the current position, so the position is
                            // set again before each chunk.
                            position(dataOffset);
                            put(bytes, 0, wasRead);

                            dataOffset += wasRead;
                            bytesRemain -= wasRead;
                        }
                    } catch (IOException e) {
                        throw logger.throwingSQLException(e, "index=%,d, typedValue=%s, sqlda=%s",
                                index, typedValue, sqlda);
                    }
                    break;

                case 456:
                case 457:
                    // Marks the SQLVAR as bit data; the bytes go in unconverted behind a 2-byte
                    // length.
                    sqlVar.setBitDataFlags();
                    bytes = (byte[]) value;
                    putShort(dataOffset, (short) bytes.length);
                    put(dataOffset + 2, bytes);
                    break;

                case 484:
                case 485:

                    // Encodes straight into the backing array at the absolute position, using the
                    // precision and scale the SQLDA holds for this parameter.
                    DrdaUtils.bigDecimalToPackedDecimalBytes(getBytes(), offset + dataOffset,
                            (BigDecimal) value, sqlda.getColumnPrecision(index), sqlda.getColumnScale(index));
                    break;

                case 480:
                case 481:

                    // The JDBC type picks the conversion: FLOAT and REAL expect a 4-byte SQLVAR
                    // and a Float, DOUBLE expects a Double written within the SQLVAR length.
                    switch (typedValue.type) {
                        case Types.FLOAT:
                        case Types.REAL:
                            assert sqlVar.getLength() == 4;
                            bytes = DrdaUtils.ieeeToibm32b((Float) value);
                            put(dataOffset, bytes);
                            break;

                        case Types.DOUBLE:
                            bytes = DrdaUtils.ieeeToibm64b((Double) value);
                            put(offset + dataOffset, bytes, sqlVar.getLength());
                            break;
                        default:
                            throw logger.throwingSQLException("Unexpected type of instance: %s in %s",
                                    typedValue.type, typedValue);
                    }
                    break;

                case 492:
                case 493:
                    // The cast requires a Long here, as the cases below require Integer and Short;
                    // any other boxed type fails with ClassCastException.
                    putLong(dataOffset, (Long) value);
                    break;

                case 496:
                case 497:
                case 960:
                case 961:
                case 964:
                case 965:
                case 968:
                case 969:
                    putInt(dataOffset, (Integer) value);
                    break;

                case 500:
                case 501:
                    putShort(dataOffset, (Short) value);
                    break;

                case 904:
                case 905:
                    // Row id bytes are written behind a 2-byte length prefix.
                    bytes = ((DvRowId) value).getBytes();
                    putShort(dataOffset, (short) bytes.length);
                    put(dataOffset + 2, bytes);
                    break;

                case 908:
                case 909:
                    bytes = (byte[]) value;
                    putShort(dataOffset, (short) bytes.length);
                    put(dataOffset + 2, bytes);
                    break;

                case 912:
                case 913:
                    bytes = (byte[]) value;
                    // Fixed-length binary is written as is, with no length prefix.
                    put(dataOffset, bytes);
                    break;

                case 996:
                case 997: {
                    position(dataOffset);

                    // An SQLVAR length of 8 selects the 16-digit encoding, any other length the
                    // 34-digit one; the strings "NaN" and "Infinity" map to positive special
                    // values, and any other value must be a BigDecimal.
                    if (value.equals("NaN")) {
                        bytes = sqlVar.getLength() == 8 ? DecFloatHelper.writeDecFloat16SpecialValue(FloatingPointSpecialValue.POSITIVE_NAN) : DecFloatHelper.writeDecFloat34SpecialValue(FloatingPointSpecialValue.POSITIVE_NAN);
                        put(bytes);
                    } else if (value.equals("Infinity")) {
                        byte[] bytes1 = sqlVar.getLength() == 8 ? DecFloatHelper.writeDecFloat16SpecialValue(FloatingPointSpecialValue.POSITIVE_INFINITY) : DecFloatHelper.writeDecFloat34SpecialValue(FloatingPointSpecialValue.POSITIVE_INFINITY);
                        put(bytes1);
                    } else {
                        BigDecimal bd = (BigDecimal) value;
                        byte[] bytes1 = sqlVar.getLength() == 8 ? DecFloatHelper.writeDecFloat16BigDecimal(bd) : DecFloatHelper.writeDecFloat34BigDecimal(bd);
                        put(bytes1);
                    }
                    break;
                }

                case 2436:
                case 2437:
                    // Compares only the low byte of the number: 0 writes 0xf0 and 1 writes 0xf1.
                    put(dataOffset, ((Number) value).byteValue() == (byte) 0 ? (byte) 0xf0 : (byte) 0xf1);
                    break;

                default:
                    // Any type code without a case above fails with its number and type name.
                    throw logger.throwingSQLException("Type not implemented: %s %s", typedValue.db2Type, DrdaConstants.getTypeName(typedValue.db2Type));
            }
        }

        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, sqlda, "PS params setValue exit SQLDA: ");
    }

    private void putNullIndicator(int colOffset) {
        // Writes -1 into the 2-byte indicator and leaves the data bytes untouched.
        putShort(colOffset, (short) -1);
    }

    /**
     * Changes only the SQLVAR metadata for this parameter; the row buffer is not touched.
     */
    public void setParameterType(int index, byte type, SqldaBuffer sqlda) throws SQLException {
        SqlvarBuffer sqlVar = sqlda.getSqlVar(index);
        sqlVar.setParameterType(type);
    }

    @Override
    protected void describeFields(StringBuilder sb) {
        int columns = columnAccessInfos.length;

        for (int i = 0; i < columns; i++) {
            // Reads from each column's start offset, so the dump reflects offsets after any shift
            // made by setValue.
            position(columnAccessInfos[i].offset);
            boolean truncated = false;
            int length = columnAccessInfos[i].length;
            if (length > MAX_DESCRIBE_BYTES) {
                length = MAX_DESCRIBE_BYTES;
                truncated = true;
            }
            byte[] bytes = new byte[length];
            get(bytes);

            describeByteArray(sb, bytes, true);

            if (truncated) {
                sb.append("\n\t...");
            }
        }
    }


    /**
     * Like setParameterType, this sets a flag on the parameter's SQLVAR and writes nothing to the
     * row buffer.
     */
    public void setParameterClass(int index, byte parameterClass, SqldaBuffer sqlda) throws SQLException {
        SqlvarBuffer sqlVar = sqlda.getSqlVar(index);
        sqlVar.setParameterClass(parameterClass);
    }
}
