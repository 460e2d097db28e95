/*
 * Iterates rows whose lengths vary, stepping rowDataOffset forward by each row's resolved size.
 * next() wraps a CmbuVariableLengthRowBuffer at the current offset and reuses one ColumnAccessInfo
 * per column across rows. It stops at sqlcode 100 or at the buffer limit. getSqlCode can look at
 * the row at rowDataOffset before next() has run.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

final class CmbuVariableRowData extends CmbuRowData {

    public static CmbuVariableRowData wrap(
            ByteBuffer rowByteBuffer, int offsetParamData, SqldaBuffer sqlda, CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {

        return new CmbuVariableRowData(rowByteBuffer, offsetParamData, sqlda, charset, serverHas1208BugFix);

    }

    private CmbuVariableRowData(
            ByteBuffer rowByteBuffer, int offsetParamData, SqldaBuffer sqlda, CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {

        super(rowByteBuffer, offsetParamData, sqlda, charset, serverHas1208BugFix);

        for (int i = 0; i < sqlda.getSqlvarUsedCount(); i++)
            columnAccessInfos[i] = new ColumnAccessInfo();

    }

    @Override
    public int getRowByteSize() {
        return -1;
    }

    @Override
    public int next() throws SQLException {

        // Once the current row reports 100, repeated calls return 100 without moving past it.
        if (currentRow != null) {

            if (getSqlCode() == 100)
                return 100;

            rowDataOffset += ((CmbuVariableLengthRowBuffer) currentRow).getRowSize();

        }

        if (rowDataOffset >= getByteBuffer().limit()) {
            currentRowValid = false;
            return -1;
        }

        // Offset and length are cleared to -1 so that the previous row's positions are not reused.
        // The type is left in place, and getColumnAccessInfo fills a type only when it is -1.
        for (int i = 0; i < columnAccessInfos.length; i++) {
            ColumnAccessInfo columnInfo = columnAccessInfos[i];
            columnInfo.length = -1;
            columnInfo.offset = -1;
        }

        currentRow = CmbuVariableLengthRowBuffer.wrap(getByteBuffer(), rowDataOffset, columnAccessInfos, sqlda, charset, serverHas1208BugFix);

        position++;

        int sqlCode = getSqlCode();

        currentRowValid = sqlCode != 100;

        return sqlCode;

    }

    @Override
    protected void reset0() {
        currentRow = null;
        currentRowValid = true;
    }

    @Override
    public int getSqlCode() {

        if (currentRow == null) {

            // The row is wrapped only long enough for the superclass to read its sqlcode, then
            // cleared, so that next() still wraps this row at rowDataOffset instead of advancing
            // past it.
            currentRow = CmbuVariableLengthRowBuffer.wrap(getByteBuffer(), rowDataOffset, columnAccessInfos, sqlda, charset, serverHas1208BugFix);

            int answer = super.getSqlCode();

            currentRow = null;

            return answer;

        } else
            return super.getSqlCode();

    }

}
