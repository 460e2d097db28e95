/*
 * Reads a prepare response that carries two SQLDAs back to back: the superclass reads the first,
 * and the second follows it directly and is exposed by getParamSqlda.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class CmbuHlPreparedStatementResponseBuffer extends CmbuHlSqldaBuffer {

	private final SqldaBuffer secondSqlda;

	public static CmbuHlPreparedStatementResponseBuffer wrap(ByteBuffer prepareResponse, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuHlPreparedStatementResponseBuffer(prepareResponse, charset);
	}

	private CmbuHlPreparedStatementResponseBuffer(ByteBuffer prepareResponse, CmbuCharacterConversion charset) throws SQLException {
		super(prepareResponse, charset);
		// The second SQLDA starts right after the first, so a first SQLDA of length L puts it at
		// CMBUHLEN + L.
		secondSqlda = createSqldaBuffer(CMBUHLEN + getSqldaLength());
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		if (secondSqlda != null) {
			secondSqlda.describeFields(sb);
		}
	}

	public SqldaBuffer getParamSqlda() {
		return secondSqlda;
	}
}
