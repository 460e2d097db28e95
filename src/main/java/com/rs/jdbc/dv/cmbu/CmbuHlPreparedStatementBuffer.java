/*
 * Builds a request that holds SQL text followed by an SQLDA. The SQLDA is not written directly;
 * addSqlda copies a separately built SqldaBuffer's bytes to just past the stored SQL length, then
 * keeps a view positioned there. That view is what getSqlda returns.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

import java.sql.SQLException;

public class CmbuHlPreparedStatementBuffer extends CmbuHlSqlBuffer {

	/**
	 * This stays null until addSqlda runs; subclasses that use the protected constructor set it
	 * only if they call addSqlda, as the callable buffer does only for non-empty parameters.
	 */
	private SqldaBuffer sqlda;

	public static CmbuHlPreparedStatementBuffer create(String query, short parameterCount, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuHlPreparedStatementBuffer(query, parameterCount, charset);
	}

	private CmbuHlPreparedStatementBuffer(String query, short parameterCount, CmbuCharacterConversion charset) throws SQLException {
		super(sizeOf(query, parameterCount, charset.getCharsetProxy()), charset);
		setSqlStatement(query);
		addSqlda(new SqldaBuffer(parameterCount, charset));
	}

	protected CmbuHlPreparedStatementBuffer(int size, CmbuCharacterConversion charset) {
		super(size, charset);
	}

	protected void addSqlda(SqldaBuffer sqldaBuffer) throws SQLException {
		// This reads the SQL length that setSqlStatement stored at CMBUHLEN, so the statement has
		// to be written first or the SQLDA lands at the wrong place.
		int sqlLength = getInt(CMBUHLEN);
		// The SQLDA starts past the header, the SQL text and the length field, so a 20-byte
		// statement puts it at 884 + 20 + FieldType.INT.length().
		int eyeCatcherOffset = CMBUHLEN + sqlLength + CmbuBuffer.FieldType.INT.length();
		put(eyeCatcherOffset, sqldaBuffer.getBytes());
		// The stored sqlda is built over this buffer at the placement offset instead of being the
		// passed object, and it carries over that object's SQLVAR counts.
		sqlda = SqldaBuffer.wrap(getByteBuffer(), eyeCatcherOffset, 16, sqldaBuffer.getSqlvarCount(), sqldaBuffer.getSqlvarUsedCount(), charset);
	}

	static int sizeOf(String query, short parameterCount, CharsetProxy charset) {
		return CmbuHlSqlBuffer.sizeOf(query, charset) + SqldaBuffer.sizeOf(parameterCount);
	}

	public SqldaBuffer getSqlda() {
		return sqlda;
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		if (sqlda != null) {
			sqlda.describeFields(sb);
		}
	}

}
