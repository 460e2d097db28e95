/*
 * Builds or reads a parameter buffer made of the HLBU header, an SQLDA, and a value region. When
 * built from typed values, each SQLVAR is filled from its value, and only parameters flagged
 * isBaseSQLVAR are counted as used and given bytes in the value region. When wrapped around
 * received bytes, a value accessor exists only if an SQLDA is present. The static helpers
 * getUsedParametersCount, fillSqlda, setSqlVarInfo and calculateParamValuesSize are also used by
 * the callable-statement buffer, so changing them changes both layouts.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;

public final class CmbuHlParamsBuffer extends CmbuHlSqldaBuffer {
	/**
	 * This is null for an empty parameter list or for received bytes without an SQLDA;
	 * setStringValue and setValue need it to be non-null.
	 */
	protected final CmbuParamData paramData;

	public static CmbuHlParamsBuffer create(List<TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuHlParamsBuffer(parameters, charset);
	}

	public static CmbuHlParamsBuffer wrap(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuHlParamsBuffer(byteBuffer, charset);
	}

	/**
	 * For example, three parameters with only the first and third flagged isBaseSQLVAR give 2;
	 * that count is passed as the SQLDA's used-SQLVAR count.
	 */
	static int getUsedParametersCount(List<TypedValue> parameters) {
		int ret = 0;
		for (TypedValue param: parameters){
			if (param.isBaseSQLVAR)
				ret++;
		}

		return ret;
	}

	private CmbuHlParamsBuffer(List<TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
		super(sizeOf(parameters), (short) parameters.size(), (short) getUsedParametersCount(parameters), charset);
		fillSqlda(parameters);
		int offsetParamData = CMBUHLEN + SqldaBuffer.sizeOf(parameters.size());
		// The value region starts right after the header and SQLDA and spans only the base-SQLVAR
		// bytes.
		paramData = parameters.isEmpty() ? null :
			CmbuParamData.wrap(ByteBuffer.wrap(getBytes(), offsetParamData, calculateParamValuesSize(parameters)), offsetParamData, getSqldaBuffer(), charset);
		logger.trace(DvMarkers.BUFFER, getBytes(), getBytes().length, charset.getCharsetProxy(), "empty params buffer");
	}

	private CmbuHlParamsBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		super(byteBuffer, charset);
		paramData = getSqldaBuffer() != null ? CmbuParamData.wrap(byteBuffer, getSqldaBuffer(), charset) : null;
	}

	protected void fillSqlda(List<TypedValue> parameters) throws SQLException {
		SqldaBuffer buffer = getSqldaBuffer();
		fillSqlda(parameters, buffer);
	}

	static void fillSqlda(List<TypedValue> parameters, SqldaBuffer buffer) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			// SQLVARs are filled by list position, so SQLVAR i always describes parameters.get(i),
			// whether or not it is a base SQLVAR.
			setSqlVarInfo(buffer.getSqlVar(i), parameters.get(i));
		}
	}

	static void setSqlVarInfo(SqlvarBuffer sqlvarBuffer, TypedValue value) throws SQLException {
		sqlvarBuffer.setType(value.db2Type);
		sqlvarBuffer.setLength(value.getSqlvarLength());
		sqlvarBuffer.setData(value.ccsid);
		// Precision and scale are written only for decimals; other types keep whatever those
		// fields already hold.
		if (value.isDecimal()) {
			sqlvarBuffer.setPrecision(value.getPrecision());
			sqlvarBuffer.setScale(value.getScale());
		}
		if (!value.isBaseSQLVAR) {
			// Parameters that are not base SQLVARs get indicator -1 and, because
			// calculateParamValuesSize skips them, no bytes in the value region.
			sqlvarBuffer.setIndicator(-1);
		}
	}

	static int sizeOf(List<TypedValue> typedValues) throws SQLException {
		// For two parameters where only one is a base SQLVAR with byte size 4, this is CMBUHLEN +
		// SqldaBuffer.sizeOf(2) + 4.
		return CMBUHLEN + SqldaBuffer.sizeOf(typedValues.size()) + calculateParamValuesSize(typedValues);
	}

	static int calculateParamValuesSize(List<TypedValue> parameters) throws SQLException {
		int sum = 0;
		for (TypedValue typedValue : parameters) {
			if (typedValue.isBaseSQLVAR)
				sum += typedValue.getByteSize();
		}
		return sum;
	}

	public void setStringValue(int index, String value) throws SQLException {
		paramData.setString(index, value, getSqldaBuffer());
	}

	public void setValue(int index, TypedValue typedValue) throws SQLException {
		// The check runs only when assertions are enabled; a parameter that is not a base SQLVAR
		// has no slot in the value region to write into.
		assert typedValue.isBaseSQLVAR;
		try {
			paramData.setValue(index, typedValue, getSqldaBuffer());
		} catch (ClassCastException e) {
			throw logger.throwingSQLException(e, "index=%,d, typedValue=%s", index, typedValue);
		}
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		if (paramData != null) {
			paramData.describe(sb);
		}
	}

	@Override
	public CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException {
		// This passes true in the position where the result-set buffer passes its
		// multipleResultSets flag.
		return CmbuParamData.wrap(getDataByteBuffer(true, resultRowsBytes), getSqldaBuffer(), charset);
	}

}
