/*
 * Builds the request for a callable statement in a single pre-sized buffer. The SQL text comes
 * first, then, when there are parameters, an SQLDA that describes them, and then a region holding
 * the parameter values. Sizing, SQLDA filling and value-region sizing reuse the static helpers of
 * CmbuHlParamsBuffer. The setters write through paramData, which is present only when the
 * parameter list is non-empty.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;

public final class CmbuHlCallableStatementBuffer extends CmbuHlPreparedStatementBuffer {

	private final CmbuParamData paramData;

	public static CmbuHlCallableStatementBuffer create(String query, List<TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuHlCallableStatementBuffer(query, parameters, charset);
	}

	private CmbuHlCallableStatementBuffer(String query, List<TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
		// The size has to be known before the super constructor runs, so it comes from the static
		// computeSize and not from the object.
		super(computeSize(query, parameters, charset.getCharsetProxy()), charset);

		// The statement is written before addSqlda because addSqlda reads the SQL length at
		// CMBUHLEN to decide where the SQLDA goes.
		setSqlStatement(query);
		if (!parameters.isEmpty()) {
			// The SQLDA gets both the total parameter count and the count flagged isBaseSQLVAR;
			// only the second kind takes bytes in the value region.
			addSqlda(new SqldaBuffer((short) parameters.size(), (short) CmbuHlParamsBuffer.getUsedParametersCount(parameters), charset));
			CmbuHlParamsBuffer.fillSqlda(parameters, getSqlda());
		}
		// The values start right after the SQL buffer and the SQLDA, matching where addSqlda
		// placed the SQLDA.
		int offsetParamData = CmbuHlSqlBuffer.sizeOf(query, charset.getCharsetProxy()) + SqldaBuffer.sizeOf(parameters.size());
		// paramData is null for an empty parameter list, so setValue, setParameterType and
		// setParameterClass need at least one parameter.
		paramData = parameters.isEmpty() ? null :
			CmbuParamData.wrap(ByteBuffer.wrap(getBytes(), offsetParamData, CmbuHlParamsBuffer.calculateParamValuesSize(parameters)), offsetParamData, getSqlda(), charset);
		logger.trace(DvMarkers.BUFFER, getBytes(), getBytes().length, charset.getCharsetProxy(), "empty params buffer");
	}

	static int computeSize(String query, List<TypedValue> parameters, CharsetProxy charset) throws SQLException {
		// CmbuHlParamsBuffer.sizeOf already includes CMBUHLEN, so subtracting it once leaves
		// SQL-buffer size plus SQLDA size plus value bytes. For example, an SQL buffer of size S
		// with two base parameters of 4 bytes each gives S + SqldaBuffer.sizeOf(2) + 8.
		return CmbuHlSqlBuffer.sizeOf(query, charset) + CmbuHlParamsBuffer.sizeOf(parameters) - CMBUHLEN;
	}

	public void setValue(int index, TypedValue typedValue) throws SQLException {
		try {
			paramData.setValue(index, typedValue, getSqlda());
		} catch (ClassCastException e) {
			throw logger.throwingSQLException(e, "index=%,d, typedValue=%s", index, typedValue);
		}
	}

	public void setParameterType(int index, byte type) throws SQLException {
		paramData.setParameterType(index, type, getSqlda());
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		if (paramData != null) {
			paramData.describeFields(sb);
		}
	}

	public void setParameterClass(int index, byte parameterClass) throws SQLException {
		paramData.setParameterClass(index, parameterClass, getSqlda());
	}

}
