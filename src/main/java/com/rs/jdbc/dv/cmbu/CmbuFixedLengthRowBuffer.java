/*
 * Row view over fixed-length rows. Column positions come from a ColumnAccessInfo array computed
 * once by the row data and shared here.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;

import java.nio.ByteBuffer;

final class CmbuFixedLengthRowBuffer extends CmbuRowBuffer {

	private CmbuRowData.ColumnAccessInfo[] columnAccessInfos;

	public static CmbuFixedLengthRowBuffer wrap(ByteBuffer bytes, int offset,
			CmbuRowData.ColumnAccessInfo[] columnAccessInfos, int length, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		return new CmbuFixedLengthRowBuffer(bytes, offset, columnAccessInfos, length, sqlda, charset,
				serverHas1208BugFix);
	}

	private CmbuFixedLengthRowBuffer(ByteBuffer bytes, int offset, CmbuRowData.ColumnAccessInfo[] columnAccessInfos, int length,
			SqldaBuffer sqlda, CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		super(bytes, offset, length, sqlda, charset, serverHas1208BugFix);
		this.columnAccessInfos = columnAccessInfos;
		// Only when tracing is on does this copy the row bytes, and it moves the shared buffer's
		// position.
		if (logger.isTraceEnabled()) {
			byte[] traceBytes = new byte[length];
			bytes.position(offset);
			bytes.get(traceBytes, 0, length);
			logger.trace(DvMarkers.BUFFER, traceBytes, traceBytes.length, charset.getCharsetProxy(),
					this.getClass().getSimpleName());
		}
	}

	@Override
	CmbuRowData.ColumnAccessInfo getColumnAccessInfo(int columnIndex) {
		return columnAccessInfos[columnIndex];
	}

	@Override
	public byte[] getUncompressedRowBytes(int sqlcode) {
		// Copies everything from offset to the buffer's limit, which can span more than one row.
		// It works on a duplicate, so the shared buffer's position is left alone.
		byte[] bytes = new byte[getByteBuffer().limit() - offset];
		ByteBuffer rowView = getByteBuffer().duplicate();
		rowView.position(offset);
		rowView.get(bytes, 0, bytes.length);
		return bytes;
	}

}
