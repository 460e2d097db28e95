/*
 * Walks rows of one fixed byte size. The constructor lays out every column's offset and width from
 * the SQLDA once and wraps one reusable row buffer. Each call to next then points that buffer at
 * the following row and advances by the row size.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

class CmbuFixedRowData extends CmbuRowData {

	private final int rowByteSize;

	public static CmbuFixedRowData wrap(ByteBuffer rowByteBuffer, int rowDataOffset, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, boolean serverHas1208BugFix) throws SQLException {
		return new CmbuFixedRowData(rowByteBuffer, rowDataOffset, sqlda, charset, serverHas1208BugFix);
	}

	protected CmbuFixedRowData(ByteBuffer rowByteBuffer, int rowDataOffset, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, boolean serverHas1208BugFix) throws SQLException {
		super(rowByteBuffer, rowDataOffset, sqlda, charset, serverHas1208BugFix);
		// Must run before the row buffer is wrapped, because the wrap takes the filled
		// columnAccessInfos and the computed size.
		this.rowByteSize = this.computeColumnAccessInfo();
		currentRow = CmbuFixedLengthRowBuffer.wrap(rowByteBuffer, rowDataOffset, columnAccessInfos,
				rowByteSize, sqlda, charset, serverHas1208BugFix);
	}

	private int computeColumnAccessInfo() throws SQLException {
		// Columns sit back to back after startOfRowData; e.g. a start of 4 and widths 4 and 10
		// give offsets 4 and 8 and a row size of 18.
		int rowBytes = startOfRowData();

		for (int i = 0; i < columnAccessInfos.length; i++) {
			SqlvarBuffer sqlvar = sqlda.getSqlVar(i);
			int columnByteLength = getByteSize(sqlvar);
			columnAccessInfos[i] = new ColumnAccessInfo(rowBytes, columnByteLength, sqlvar.getType(),
					sqlvar.getData(), charset.getCharsetProxy(),serverHas1208BugFix);
			rowBytes = rowBytes + columnByteLength;
		}
		// From here on, next reads rows starting at index 0 of the buffer.
		rowDataOffset = 0;

		if (logger.isTraceEnabled()) {
			logger.trace("columnAccessInfos: %s, rowTotalBytes: %,d", Arrays.asList(columnAccessInfos), rowBytes);
		}

		return rowBytes;
	}

	@Override
	public int getRowByteSize() {
		return rowByteSize;

	}

	@Override
	public int next() {
		// Returns -1 and marks the row invalid once the offset reaches the buffer's limit.
		if (rowDataOffset >= getByteBuffer().limit()) {
			currentRowValid = false;
			return -1;
		}
		// The row buffer is pointed at the current offset before the offset moves past it, so the
		// sqlcode comes from this row.
		currentRow.setByteBuffer(rowDataOffset, rowByteSize);
		position++;
		rowDataOffset = rowDataOffset + rowByteSize;
		final int sqlCode = getSqlCode();
		// SQLCODE 100: no more rows
		currentRowValid = sqlCode != 100;
		return sqlCode;
	}

	@Override
	protected void reset0() {
		// Re-points the row buffer at rowDataOffset without changing position.
		currentRow.setByteBuffer(rowDataOffset, rowByteSize);
		currentRowValid = getSqlCode() != 100;
	}

}
