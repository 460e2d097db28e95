/*
 * Builds a single request that carries a whole batch of parameter rows. The layout is the HLBU
 * header, then one SQLDA described from the first row, then one fixed-width value slot per row,
 * placed back to back. Slot widths and SQLVAR lengths come from caller-supplied arrays and not
 * from the values themselves: columnsByteSize gives the bytes per column in a slot, and
 * columnsDataSize gives each SQLVAR length, or, for decimals, precision in the high byte and scale
 * in the low byte. The body int at position 8 holds the row count, and setValue addresses a row by
 * batchIndex through batchData.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class CmbuHlParamsBatchBuffer extends CmbuHlSqldaBuffer {

	/**
	 * Holds one value accessor per batch row, in the same order as the slots in the buffer.
	 */
	private final List<CmbuParamData> batchData;

	public static CmbuHlParamsBatchBuffer create(List<List<TypedValue>> valueListBatch, CmbuCharacterConversion charset, int[] columnsByteSize, int[] columnsDataSize) throws SQLException {
		return new CmbuHlParamsBatchBuffer(valueListBatch, charset, columnsByteSize, columnsDataSize);
	}

	private CmbuHlParamsBatchBuffer(List<List<TypedValue>> valueListBatch, CmbuCharacterConversion charset, int[] columnsByteSize, int[] columnsDataSize) throws SQLException {
		// The first row alone sets the SQLVAR count, so every row is expected to have the same
		// number of values; an empty batch fails at get(0) with IndexOutOfBoundsException.
		super(sizeOf(valueListBatch, columnsByteSize), (short) valueListBatch.get(0).size(), charset);
		fillSqlda(valueListBatch.get(0), columnsDataSize);
		getBody().putInt(8, valueListBatch.size());
		// The first row's slot follows the header and SQLDA; no SQL text sits in between, unlike
		// the callable layout.
		int offsetParamData = CMBUHLEN + SqldaBuffer.sizeOf(valueListBatch.get(0).size());
		batchData = new ArrayList<>(valueListBatch.size());
		// With columnsByteSize {4, 8, 10} each slot is 22 bytes, so row i starts at CMBUHLEN +
		// SqldaBuffer.sizeOf(3) + 22 * i.
		int paramValueSize = sizeOfColumns(columnsByteSize);
		for (int i = 0; i < valueListBatch.size(); i++) {
			CmbuParamData pData = CmbuParamData.wrap(
					ByteBuffer.wrap(getBytes(), offsetParamData, paramValueSize),
					offsetParamData,
					getSqldaBuffer(),
					charset);
			// Advancing by the full slot width keeps the slots contiguous and non-overlapping,
			// which relies on sizeOf having reserved batch size times slot width.
			offsetParamData += paramValueSize;
			batchData.add(pData);
		}

		logger.trace(DvMarkers.BUFFER, getBytes(), getBytes().length, charset.getCharsetProxy(), "empty params buffer");
	}

	public int batchSize() {
		return batchData.size();
	}

	protected void fillSqlda(List<TypedValue> parameters, int[] columnsDataSize) throws SQLException {
		SqldaBuffer buffer = getSqldaBuffer();
		fillSqlda(parameters, buffer, columnsDataSize);
	}

	static void fillSqlda(List<TypedValue> parameters, SqldaBuffer buffer, int[] columnsDataSize) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			TypedValue typedValue = parameters.get(i);
			SqlvarBuffer sqlvarBuffer = buffer.getSqlVar(i);
			sqlvarBuffer.setType(typedValue.db2Type);
			if (!typedValue.isDecimal()) {
				sqlvarBuffer.setLength(columnsDataSize[i]);
			} else {
				// For columnsDataSize 0x0F02 this yields precision 15 and scale 2, and the SQLVAR
				// length becomes decimalByteLength(15) instead of the raw int.
				byte prec = (byte)(columnsDataSize[i] >> 8);
				byte scale = (byte)(columnsDataSize[i] & 0xff);
				sqlvarBuffer.setLength(CmbuRowData.decimalByteLength(prec));
				sqlvarBuffer.setPrecision(prec);
				sqlvarBuffer.setScale(scale);
			}
		}
	}

	/**
	 * Covers only the header and SQLDA for one row, with no value bytes.
	 */
	static int sizeOfHlBuffer(List<TypedValue> valueList) {
		return CMBUHLEN + SqldaBuffer.sizeOf(valueList.size());
	}

	static int sizeOf(List<List<TypedValue>> valueListBatch, int[] columnsLength) throws SQLException {
		// For 3 rows with slot widths summing to 22, this is CMBUHLEN + SqldaBuffer.sizeOf(columns
		// in first row) + 66.
		return CMBUHLEN + SqldaBuffer.sizeOf(valueListBatch.get(0).size()) + (valueListBatch.size() * sizeOfColumns(columnsLength));
	}

	static int sizeOfColumns(int[] columnsLength) throws SQLException {
		int sum = 0;
		for (int len : columnsLength) {
			sum += len;
		}
		return sum;
	}

	static int sizeOfValues(List<TypedValue> typedValueList) throws SQLException{
		int sum = 0;
		for (TypedValue typedValue : typedValueList) {
			// Unlike calculateParamValuesSize, this adds the byte size of every value, including
			// ones not flagged isBaseSQLVAR.
			sum += typedValue.getByteSize();
		}
		return sum;
	}

	public void setValue(int batchIndex, int index, TypedValue typedValue) throws SQLException {
		try {
			// A batchIndex outside the batch raises IndexOutOfBoundsException from the list and is
			// not converted to SQLException; only ClassCastException is converted.
			batchData.get(batchIndex).setValue(index, typedValue, getSqldaBuffer());
		} catch (ClassCastException e) {
			throw logger.throwingSQLException(e, "batchIndex=%,d, index=%,d, typedValue=%s", batchIndex, index, typedValue);
		}
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		for(CmbuParamData pData : batchData) {
			pData.describe(sb);
		}
	}

	@Override
	public CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException {
		// The resultRowsBytes argument is ignored here; rows are read from this buffer's own data
		// bytes.
		return CmbuParamData.wrap(ByteBuffer.wrap(getDataBytes()), getSqldaBuffer(), charset);
	}

}
