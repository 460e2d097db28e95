/*
 * Reads one row of a variable-length row stream: a 4-byte sqlcode followed by each column's bytes
 * packed end to end, so a column's offset depends on the lengths of every column before it.
 * getColumnAccessInfo works out offset, type, length and charset lazily. It caches them in a
 * ColumnAccessInfo array supplied by CmbuVariableRowData, with computeOffset reaching back to
 * earlier columns. getRowSize gives the end of the last column, which the row iterator uses to
 * step to the next row. getUncompressedRowBytes rebuilds the row with each column padded to its
 * SQLDA size.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.sql.SQLException;

final class CmbuVariableLengthRowBuffer extends CmbuRowBuffer {

    private final CmbuRowData.ColumnAccessInfo[] columnAccessInfos;

    public static CmbuVariableLengthRowBuffer wrap(
            ByteBuffer byteBuffer, int offset, CmbuRowData.ColumnAccessInfo[] columnAccessInfos, SqldaBuffer sqlda, CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {

        return new CmbuVariableLengthRowBuffer(byteBuffer, offset, columnAccessInfos, sqlda, charset, serverHas1208BugFix);

    }

    private CmbuVariableLengthRowBuffer(
            ByteBuffer byteBuffer, int offset, CmbuRowData.ColumnAccessInfo[] columnAccessInfos, SqldaBuffer sqlda, CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {

        // The view runs to the limit of the underlying buffer, because the row's own length is
        // only known after its columns are resolved.
        super(byteBuffer, offset, byteBuffer.limit() - offset, sqlda, charset, serverHas1208BugFix);

        this.columnAccessInfos = columnAccessInfos;

    }

    /**
     * Offsets count from the row start, so the result includes the 4-byte sqlcode. For example, a
     * 4-byte column 0 at offset 4 and a null nullable column 1 at 8 of length 2 give 10.
     */
    public int getRowSize() throws SQLException {
        CmbuRowData.ColumnAccessInfo lastColumn = getColumnAccessInfo(sqlda.getSqlvarUsedCount() - 1);
        return lastColumn.offset + lastColumn.length;
    }

    @Override
    CmbuRowData.ColumnAccessInfo getColumnAccessInfo(int columnIndex) throws SQLException {

        CmbuRowData.ColumnAccessInfo columnInfo = columnAccessInfos[columnIndex];

        if (columnInfo.isValid())
            return columnInfo;

        final SqlvarBuffer sqlvar = sqlda.getSqlVar(columnIndex);

        // A type of -1 means none has been set yet; a type already stored is kept rather than
        // taken from the SQLDA.
        if (columnInfo.type == -1)
            columnInfo.type = sqlvar.getType();

        columnInfo.offset = computeOffset(columnIndex);

        final TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(columnInfo.type);

        if (typeInfo == null)
            throw logger.throwingIllegalStateException("Unknown type %d at column index %d: %s", columnInfo.type, columnIndex, columnInfo);

        final boolean isNullable = DrdaUtils.isNullable(columnInfo.type);

        // There are three cases. A null indicator of -1 leaves just the 2-byte indicator. Types
        // without a length field take the SQLDA size. Other types read their length prefix from
        // the data.
        if (isNullable && getShort(columnInfo.offset) == -1)
            columnInfo.length = Short.BYTES;
        else if (typeInfo.lengthFieldSize == 0)
            columnInfo.length = CmbuRowData.getByteSize(sqlvar);
        else {
            // The length prefix sits after the 2-byte null indicator when the type is nullable.
            final short dataSize = getShort(columnInfo.offset + (isNullable ? 2 : 0));
            columnInfo.length = CmbuRowData.getByteSize(columnInfo.type, dataSize, 0);
            // For type 904 the length is recomputed as the data size plus the length field size.
            if (columnInfo.type == 904)
                columnInfo.length = dataSize + typeInfo.lengthFieldSize;
        }

        columnInfo.setCharset(sqlvar.getData(), charset.getCharsetProxy(), serverHas1208BugFix);

        if (logger.isTraceEnabled())
            logger.trace("getColumnAccessInfo(%,d): %s", columnIndex, columnInfo);

        return columnInfo;

    }

    private int computeOffset(int columnIndex) throws SQLException {

        if (columnIndex == 0)
            return 4; // Column data follows the 4-byte sqlcode field.
        else { // start the backward search.
            // Resolving the previous column computes its offset from the one before it in turn,
            // recursing back to column 0 when nothing is cached.
            CmbuRowData.ColumnAccessInfo previousColumnInfo = getColumnAccessInfo(columnIndex - 1);

            if (previousColumnInfo.offset != -1)
                return previousColumnInfo.offset + previousColumnInfo.length;

            // The previous columns offset/length have not been computed.
            return computeOffset(columnIndex - 1);
        }

    }

    @Override
    public byte[] getUncompressedRowBytes(int sqlcode) throws SQLException {
        // Output is the full sqlcode, high byte first. So 100 gives 00 00 00 64, and -1 gives
        // FF FF FF FF.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Add the 3 high bytes of the sqlcode then its low byte.
        for (int i = 0; i < CmbuBuffer.FieldType.INT.length() - 1; i++)
            out.write(sqlcode >>> (8 * (CmbuBuffer.FieldType.INT.length() - 1 - i)));
        out.write(sqlcode);
        // Each column is written with its actual bytes, then zero-filled up to its SQLDA size. For
        // example, 6 actual bytes against a declared 12 add 6 zeros. Nothing is added when the
        // actual length reaches or exceeds the declared size.
        for (int columnIndex = 0; columnIndex < sqlda.getSqlvarUsedCount(); columnIndex++) {
            CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
            int columnDataOffset = columnInfo.offset;
            int columnLength = columnInfo.length;
            int sqldaColumnLength = CmbuRowData.getByteSize(sqlda.getSqlVar(columnIndex));
            for (int i = 0; i < columnLength; i++)
                out.write(get(columnDataOffset + i));
            for (int i = 0; i < sqldaColumnLength - columnLength; i++)
                out.write(0);
        }
        return out.toByteArray();
    }

}
