/*
 * Runs caller SQL through a one-marker CALL to the database type's wrapper procedure, with two
 * inner statements sharing the work. The legacy prepared statement records index-based values and
 * batch entries. The callable statement holds the text CALL <wrapper>(?) and sends every request.
 * Each execute splices the current values into the caller's SQL, round-trips the text through the
 * payload charset, and binds it as the wrapper's only argument. Statement options, results,
 * warnings and closing go to the callable statement; setters and batching go to the prepared one.
 * Named parameters, output registration and every output-parameter getter go to one
 * unsupported-feature check.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.cmbu.CmbuBuffer;
import com.rs.jdbc.dv.cmbu.CmbuCharacterConversion;
import com.rs.jdbc.dv.cmbu.CmbuHlBatchResponseBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlBody;
import com.rs.jdbc.dv.cmbu.CmbuHlPreparedStatementResponseBuffer;
import com.rs.jdbc.dv.cmbu.SqldaBuffer;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callable statement used in the legacy approach.
 * Parameters are collected by an inner legacy prepared statement through the setXXX methods;
 * on execution their values are put directly into the SQL text in place of the parameter
 * markers, and the resulting statement is passed to the database wrapper procedure
 * through a single-marker CALL.
 * @see com.rs.jdbc.dv.DvLegacyPreparedStatement
 * */
public class DvLegacyCallableStatementImplicit extends DvChildObject<DvConnection<?>> 
	implements CallableStatement, DvFastWarningCopy {
	
	/**
	 * Holds the values the index-based setters record, in its parameters list, and the entries of
	 * its batch. Its SQL text is never executed here. Execute methods only read its recorded
	 * values and splice them into innerSql.
	 */
	private final DvPreparedStatement pStmt;
	/**
	 * Sends every prepared run and batch entry as CALL <wrapper>(?). Its single marker is rebound
	 * to freshly spliced text each time. Result sets, update counts, options and warnings are all
	 * read from this object, so they reflect the last wrapper call.
	 */
	private final DvCallableStatement cStmt;
	/**
	 * The caller's SQL with its ? markers intact. It stays unchanged across runs because
	 * denormalizeSql rebuilds the executable text from it on every execute and for every batch
	 * entry.
	 */
	private final String innerSql;
	/**
	 * Null until getMetaData completes a SQLPREPARE round trip. Once set it is reused, and the
	 * prepare is not sent again.
	 */
	private SqldaBuffer sqldaFullBuffer; // available only after legacy prepare request
	/**
	 * Charset passed at construction. The no-argument getCharacterConversion uses it, which
	 * executeBatch applies to its responses. SQL text and prepare responses use
	 * getPayloadCharset() instead.
	 */
	private final CharsetProxy charset;

	/**
	 * Both inner statements get the same result-set type, concurrency, holdability, charset and
	 * client number and count, so wrapper results carry the options the caller asked for. The
	 * assertion expects plain, non-CALL SQL and is checked only when assertions are enabled.
	 */
	public DvLegacyCallableStatementImplicit(DvConnection<?> conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, CharsetProxy charset, int mrClientNumber, int mrClientCount) throws SQLException {
		super(conn);
		assert !isCall(sql);
		this.innerSql = sql;
		this.charset = charset;
		// One trace marker is handed to both inner constructors and closed by traceExit once both
		// exist. If either constructor throws, traceExit is not reached.
		final String methodMarker = traceEntry("DvLegacyCallableStatement::ctor");
		this.pStmt = new DvLegacyPreparedStatement(conn, methodMarker, sql,resultSetType, resultSetConcurrency, resultSetHoldability, charset, mrClientNumber, mrClientCount);
		// Example: for a wrapper name W the text is CALL W(?). getMetaData builds the same form
		// for its temporary statement.
		String callSql = "CALL " + conn.getDatabaseType().getWrapperName() + "(?)";
		this.cStmt = new DvCallableStatement(conn, methodMarker, callSql, resultSetType, resultSetConcurrency, resultSetHoldability, charset, mrClientNumber, mrClientCount);
		traceExit(methodMarker);
	}

	/**
	 * Classification is delegated to the connection's database type. executeBatch uses it to
	 * refuse inner SQL that returns rows.
	 */
	private boolean isSelect(String sql){
		return ((DvConnection<?>) getParent()).getDatabaseType().isSelect(sql);
	}

	/**
	 * Used only by the constructor's assertion.
	 */
	private boolean isCall(String sql){
		return ((DvConnection<?>) getParent()).getDatabaseType().isCall(sql);
	}
	
	/**
	 * Resolves the conversion for the statement's own charset against the connection's data source
	 * on every call, with no caching here.
	 */
	CmbuCharacterConversion getCharacterConversion(){
		return CmbuCharacterConversion.valueOf(this.charset,((DvConnection<?>)this.getParent()).getDvDataSource());
	}
	
	/**
	 * Same lookup for an explicit charset. Callers pass getPayloadCharset() when encoding SQL text
	 * or decoding prepare responses.
	 */
	CmbuCharacterConversion getCharacterConversion(CharsetProxy charset){
		return CmbuCharacterConversion.valueOf(charset,((DvConnection<?>)this.getParent()).getDvDataSource());
	}

	/**
	 * Re-splices the current values on every call, so values changed after an earlier execute take
	 * effect. The query then runs as the wrapper CALL, and the result set comes from cStmt.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
        prepareCallableStatement(cStmt, pStmt.parameters);
        return cStmt.executeQuery();
	}

	/**
	 * Same splice-then-delegate flow. The count returned is whatever cStmt reports for the wrapper
	 * call.
	 */
	@Override
	public int executeUpdate() throws SQLException {
        prepareCallableStatement(cStmt, pStmt.parameters);
        return cStmt.executeUpdate();
	}

	/**
	 * Each index-based setter only records the value in pStmt. Nothing reaches the server until an
	 * execute method reads pStmt.parameters or executeBatch reads pStmt.batch.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		this.pStmt.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		this.pStmt.setBoolean(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		this.pStmt.setByte(parameterIndex, x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		this.pStmt.setShort(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		this.pStmt.setInt(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		this.pStmt.setLong(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		this.pStmt.setFloat(parameterIndex, x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		this.pStmt.setDouble(parameterIndex, x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		this.pStmt.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		this.pStmt.setString(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		this.pStmt.setBytes(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		this.pStmt.setDate(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		this.pStmt.setTime(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		this.pStmt.setTimestamp(parameterIndex, x);
	}

	/**
	 * Stream and reader setters also just hand the object and length to pStmt. When and how the
	 * stream is consumed is decided there, not here.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		this.pStmt.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		this.pStmt.setUnicodeStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		this.pStmt.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Affects only pStmt's recorded values. cStmt's bound argument needs no clearing because
	 * prepareCallableStatement overwrites it on the next execute.
	 */
	@Override
	public void clearParameters() throws SQLException {
		this.pStmt.clearParameters();
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		this.pStmt.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		this.pStmt.setObject(parameterIndex, x);
	}

	/**
	 * Returns cStmt's flag for the wrapper call. getResultSet and getUpdateCount then read the
	 * same cStmt state.
	 */
	@Override
	public boolean execute() throws SQLException {
        prepareCallableStatement(cStmt, pStmt.parameters);
        return this.cStmt.execute();
	}

	/**
	 * Adds an entry to pStmt's batch. executeBatch iterates pStmt.batch as lists of typed values
	 * and makes one wrapper call per entry.
	 */
	@Override
	public void addBatch() throws SQLException {
		this.pStmt.addBatch();
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		this.pStmt.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		this.pStmt.setRef(parameterIndex, x);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		this.pStmt.setBlob(parameterIndex, x);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		this.pStmt.setClob(parameterIndex, x);
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		this.pStmt.setArray(parameterIndex, x);
	}


	/**
	 * Describes the inner SQL, not the wrapper CALL. The SQLPREPARE request is sent only when
	 * legacy SQL prepare is enabled on the data source and no SQLDA is cached yet. It goes through
	 * a short-lived callable statement, and the resulting SQLDA is cached. With prepare disabled,
	 * the metadata is built with no column array.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {

		final String METHOD_MARKER = traceEntry("getMetaData()");
		if (null == sqldaFullBuffer &&
				((DvConnection<?>) this.getParent()).getParent().getLegacySqlPrepareEnabled()) { // SQLPREPARE is going to be  executed by newly created DvCallableStatement

			String preparedCall = "CALL " + ((DvConnection<?>) this.getParent()).getDatabaseType().getWrapperName() + "(?)";
			debug("Executing legacy %s", preparedCall);
			// try-with-resources closes the temporary statement even when the prepare or the
			// parsing throws. In that case sqldaFullBuffer stays null, and the next call tries
			// again.
			try (CallableStatement stmt = this.getConnection().prepareCall(preparedCall)) {
				assert stmt instanceof DvCallableStatement;
				// With assertions off, a connection that returns another statement type makes this
				// method return null instead of metadata.
				if (!(stmt instanceof DvCallableStatement)) {
					return null;
                }
                // The inner SQL is sent with its ? markers still in place, so the prepare
                // describes the statement without any recorded values.
                stmt.setString(1, "SQLPREPARE " + this.innerSql);
				DvCallableStatement sqlp = ((DvCallableStatement) stmt);
				// executeQueryInner yields the raw response buffer rather than a result set, and
				// the SQLDA parser below reads that buffer directly.
				ByteBuffer responseBuffer = sqlp.executeQueryInner(sqlp.parameters);
				// Decodes the response with the payload charset, the same one
				// prepareCallableStatement uses to encode SQL text.
				CmbuHlPreparedStatementResponseBuffer psSqldas = CmbuHlPreparedStatementResponseBuffer.wrap(responseBuffer,
						this.getCharacterConversion(this.getPayloadCharset()));
				traceDescription(DvMarkers.BUFFER_DESCRIPTION, psSqldas, "%s prepare response, SQLDAs: ", this.getSimpleString());
				this.sqldaFullBuffer = psSqldas.getSqldaBuffer();
			}
		}

		// The column array comes from the cached SQLDA, or is null when no prepare was done. cStmt
		// is passed as the owning statement.
		ResultSetMetaData result = new DvResultSetMetaData(this.cStmt, null == sqldaFullBuffer ? null : sqldaFullBuffer.toColumnMetaDataArray());

		traceExit(METHOD_MARKER, result);
		return result;
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		this.pStmt.setDate(parameterIndex, x, cal);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		this.pStmt.setTime(parameterIndex, x, cal);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		this.pStmt.setTimestamp(parameterIndex, x, cal);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		this.pStmt.setNull(parameterIndex, sqlType, typeName);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		this.pStmt.setURL(parameterIndex, x);
	}

	/**
	 * Goes to the unsupported-feature check with a message specific to this method. The null after
	 * it is returned only if that check returns normally.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkToThrowSQLFeatureNotSupportedException("getParameterMetaData is unsupported under Legacy Connection");
		return null;
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		pStmt.setRowId(parameterIndex, x);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		pStmt.setNString(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		pStmt.setNCharacterStream(parameterIndex, value, length);
	}

	/**
	 * Sets the designated parameter to the supplied NClob.
	 * @param parameterIndex - of the first parameter is 1, the second is 2, ...
	 * @param value - the parameter value
	 * @throws SQLException - if parameterIndex does not correspond to a parameter marker in an SQL statement; 
	 * if a database access error occurs or this method is called on a closed PreparedStatement
	 * @see DvPreparedStatement#setNClob(int, NClob)
	 * */
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		pStmt.setNClob(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		pStmt.setClob(parameterIndex, reader, length);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		pStmt.setBlob(parameterIndex, inputStream, length);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		pStmt.setNClob(parameterIndex, reader, length);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		pStmt.setSQLXML(parameterIndex, xmlObject);
	}

	/**
	 * The scale or length is passed to pStmt unchanged; pStmt decides how the value is recorded,
	 * and thus what gets spliced.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		pStmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pStmt.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pStmt.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		pStmt.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		pStmt.setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		pStmt.setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		pStmt.setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		pStmt.setNCharacterStream(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		pStmt.setClob(parameterIndex, reader);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		pStmt.setBlob(parameterIndex, inputStream);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		pStmt.setNClob(parameterIndex, reader);
	}
	
	/**
	 * Executes the given SQL through the underlying callable statement
	 * 
	 * @param sql statement
	 * @return {@link ResultSet} object
	 * @throws SQLException
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// Runs the given text on cStmt without denormalization, so innerSql and the recorded
		// values are not used.
		return this.cStmt.executeQuery(sql);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		return this.cStmt.executeUpdate(sql);
	}

	/**
	 * Statement options are read from and written to cStmt, the statement that sends requests.
	 * pStmt's options are not touched.
	 */
	@Override
	public int getMaxFieldSize() throws SQLException {
		return this.cStmt.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		this.cStmt.setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		return this.cStmt.getMaxRows();
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		this.cStmt.setMaxRows(max);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		this.cStmt.setEscapeProcessing(enable);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return this.cStmt.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		this.cStmt.setQueryTimeout(seconds);
	}

	/**
	 * Cancels through cStmt, because the wrapper call is the only request this object sends while
	 * executing.
	 */
	@Override
	public void cancel() throws SQLException {
		this.cStmt.cancel();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		this.cStmt.setCursorName(name);
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		return this.cStmt.execute(sql);
	}

	/**
	 * Reflects cStmt's most recent execution, whether it came from execute() or from
	 * execute(String).
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		return this.cStmt.getResultSet();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return this.cStmt.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return this.cStmt.getMoreResults();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		this.cStmt.setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return this.cStmt.getFetchDirection();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		this.cStmt.setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return this.cStmt.getFetchSize();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return this.cStmt.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return this.cStmt.getResultSetType();
	}

	/**
	 * Stored in pStmt as well. executeBatch only iterates pStmt.batch and splices each entry into
	 * innerSql.
	 */
	@Override
	public void addBatch(String sql) throws SQLException {
		pStmt.addBatch(sql);
	}

	/**
	 * Public clear on pStmt. executeBatch calls clearBatch0 instead, and only after every entry
	 * has succeeded.
	 */
	@Override
	public void clearBatch() throws SQLException {
		pStmt.clearBatch();
	}
	
	// matches '?' markers outside of single-quoted literals
	private final static Pattern PARAM_MARKER_PATTERN = Pattern.compile("(\\?)(?=(?:[^']|'[^']*')*$)");
	/**
	 * Denormalizes the inner query given
	 * @param typedValues - DvPreparedStatement parameters list
	 * @return query string with all values concatenated instead of parameter markers
	 * */
	String denormalizeSql(List<DvPreparedStatement.TypedValue> typedValues) {
		// Finds markers with PARAM_MARKER_PATTERN. Its lookahead accepts a ? only when an even
		// number of single quotes follows it, so every later quote is paired. In A = ? AND B = '?'
		// the first ? matches (two quotes follow) and the quoted one does not (one follows). A
		// doubled quote inside a literal pairs up and keeps the count even. Double quotes play no
		// part in the match.
		Matcher paramMat = PARAM_MARKER_PATTERN.matcher(this.innerSql);
		StringBuffer sb = new StringBuffer();
		int markerIndex = 1;
		// Markers are numbered 1, 2, … left to right, matching JDBC indexes. Example: UPDATE T SET
		// A = ? WHERE B = ? with stored strings 5 and 'x' becomes UPDATE T SET A = 5 WHERE B =
		// 'x'.
		while (paramMat.find()) {
			String value = getParameterValue(typedValues, markerIndex++);
			// A marker with no recorded entry aborts the whole splice, and no partial text is
			// returned. Entries whose index has no marker are simply ignored.
			if (value == null) {
				throw throwingIllegalArgumentException("Value for marker #%d was not set", markerIndex - 1);
			}
			// quoteReplacement keeps $ and \ in values literal. Without it, appendReplacement
			// would treat them as group references and fail or insert the wrong text.
			paramMat.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		// Copies the text after the last marker, or the whole SQL when it has no markers at all.
		paramMat.appendTail(sb);
		return sb.toString();
	}
	/**
	 * Gets the parameter value from parameters list available
	 * @param typedValues - DvPreparedStatement parameters list
	 * @param masrkerIndex - marker index
	 * @return marker value; "0" for numeric and boolean types or "''" otherwise if the actual value is null;
	 * null if no value is set for the marker
	 * */
	private String getParameterValue(List<DvPreparedStatement.TypedValue> typedValues, int masrkerIndex) {
		// Does a linear scan for each marker, so a splice costs markers times entries. If several
		// entries share one index, the first in list order wins.
		for(DvPreparedStatement.TypedValue tv : typedValues) {
			// The assertions expect every entry to carry the same db2Type code and a value that is
			// null or a String. The String cast below depends on the second condition.
			assert tv.db2Type == 448;
			assert tv.value == null || tv.value instanceof String;
			if (tv.valueIndex == masrkerIndex) {
				// A null value still fills the marker, so the word NULL is never emitted. The
				// listed numeric and boolean JDBC types get 0. Every other type gets the empty
				// quoted literal ''.
				if (tv.value == null) {
					switch(tv.type) {
					case Types.TINYINT:
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.BIGINT:
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.DOUBLE:
					case Types.REAL:
					case Types.FLOAT:
					case Types.BOOLEAN:
						return "0";
					default:
						return "''";
					}
				}
				return (String)tv.value;
			}
		}
		// No entry carries this index; denormalizeSql reports the marker number.
		return null;
	}
	
    /**
     * Prepare callable statement
     * @param cStmt
     * @param typedValues
     * @throws SQLException 
     */
	private void prepareCallableStatement(CallableStatement cStmt, List<DvPreparedStatement.TypedValue> typedValues) throws SQLException {
		// Its cStmt parameter shadows the field, and every caller passes the field. The spliced
		// SQL is turned into bytes by CmbuBuffer.getSqlStatementBytes with the payload charset's
		// conversion, then decoded back with the same charset. The bound string is therefore what
		// that conversion produced, not the raw splice.
		String innerSqlWithData = denormalizeSql(typedValues);
		byte[] upperCasedBytes = CmbuBuffer.getSqlStatementBytes(innerSqlWithData, this.getCharacterConversion(this.getPayloadCharset()));
		String upperCased = new String(upperCasedBytes, this.getPayloadCharset().getCharset());
		// The debug line shows the complete SQL, including every recorded value.
		debug("Denormalized: %s", upperCased);
		// Index 1 is overwritten on every call, so one cStmt serves all executes and every batch
		// entry in turn.
		cStmt.setString(1, upperCased);
    }

    /**
     * Makes one wrapper call per batch entry instead of a single multi-row request. Update counts
     * are filled from the response bodies in order.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        // An empty batch returns the shared empty array without contacting the server.
        if (this.pStmt.batch.isEmpty())
        	return DvStatement.EMPTY_INT_ARRAY;

        int expectedBatchSize = this.pStmt.batch.size();
        int[] updateCounts = new int[expectedBatchSize];

        // Inner SQL that returns rows is refused before any call. The exception carries a counts
        // array of batch size, all zeros.
        if (isSelect(innerSql)) {
            throw throwingBatchUpdateException("Statements that produce result sets are not allowed in batch commands.", updateCounts);
        }

        try {
            int updateIndex = 0;

	        for(List<DvPreparedStatement.TypedValue> args: this.pStmt.batch) {
	            // Each entry is spliced and bound on its own. The raw reply is parsed as a batch
	            // response for one statement, decoded with the statement's own charset rather than
	            // the payload one.
	            prepareCallableStatement(cStmt, args);

	        	// Getting binary response
	        	ByteBuffer replyByteBuffer = cStmt.executeQueryInner(cStmt.parameters);
	        	
	        	// Wrapping binary response with converter
	    		CmbuHlBatchResponseBuffer replyBatchBuffer =
	    				CmbuHlBatchResponseBuffer.wrap(replyByteBuffer, 1, this.getCharacterConversion());
	    		traceDescription(DvMarkers.BUFFER_DESCRIPTION, replyBatchBuffer,
	    				"%s DvLegacyCallableStatement execute batch response: ",this.getSimpleString());
	    		
	    		// Each body is validated before its row count is taken. Counts go to a running
	    		// index across all entries; for example, three entries answering one body each
	    		// fill counts[0], [1] and [2] in entry order.
	    		for (CmbuHlBody cmbuHlBody : replyBatchBuffer) {
					cmbuHlBody.validate(replyBatchBuffer);
					updateCounts[updateIndex++] = cmbuHlBody.getRowCount();
			}
			}
            // Clearing batch commands
   		this.pStmt.clearBatch0();
    		
        } catch (SQLException e) {
            // On a SQLException the batch stays in pStmt, and the exception carries the counts
            // filled so far. Entries not reached remain 0.
            throw throwingBatchUpdateException(e, updateCounts);
        }

        return updateCounts;
}

/**
 * The parent is the connection passed to the constructor, which both inner statements were built
 * with. getMetaData uses it to prepare its temporary call.
 */
@Override
public Connection getConnection() throws SQLException {
	return (Connection)getParent();
}

@Override
public boolean getMoreResults(int current) throws SQLException {
	return this.cStmt.getMoreResults(current);
}

/**
 * Keys come from cStmt's last execution, which is either the wrapper call or an SQL string passed
 * to one of the overloads below.
 */
@Override
public ResultSet getGeneratedKeys() throws SQLException {
	return this.cStmt.getGeneratedKeys();
}

/**
 * These overloads run the given SQL on cStmt directly, without innerSql or the recorded values.
 */
@Override
public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
	return this.cStmt.executeUpdate(sql, autoGeneratedKeys);
}

@Override
public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
	return this.cStmt.executeUpdate(sql, columnIndexes);
}

@Override
public int executeUpdate(String sql, String[] columnNames) throws SQLException {
	return this.cStmt.executeUpdate(sql, columnNames);
}

@Override
public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
	return this.cStmt.execute(sql, autoGeneratedKeys);
}

@Override
public boolean execute(String sql, int[] columnIndexes) throws SQLException {
	return this.cStmt.execute(sql, columnIndexes);
}

@Override
public boolean execute(String sql, String[] columnNames) throws SQLException {
	return this.cStmt.execute(sql, columnNames);
}

@Override
public int getResultSetHoldability() throws SQLException {
	return this.cStmt.getResultSetHoldability();
}

/**
 * Pooling and close-on-completion flags are kept on cStmt only, and pStmt never sees them.
 */
@Override
public void setPoolable(boolean poolable) throws SQLException {
	this.cStmt.setPoolable(poolable);
}

@Override
public boolean isPoolable() throws SQLException {
	return this.cStmt.isPoolable();
}

@Override
public void closeOnCompletion() throws SQLException {
	this.cStmt.closeOnCompletion();
}

@Override
public boolean isCloseOnCompletion() throws SQLException {
	return this.cStmt.isCloseOnCompletion();
}

/**
 * Goes to assertFalseAndThrowUnsupported, the helper shared by every registerOutParameter
 * overload, every output getter and every named setter in this class.
 */
@Override
public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

/**
 * The false after the helper is returned only if the helper returns normally.
 */
@Override
public boolean wasNull() throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return false;
}

/**
 * With assertions enabled, the assert fails first with an AssertionError. Otherwise the outcome is
 * whatever checkToThrowSQLFeatureNotSupportedException does with this fixed message, the same for
 * every caller.
 */
private void assertFalseAndThrowUnsupported() throws SQLFeatureNotSupportedException {
	assert false;
	checkToThrowSQLFeatureNotSupportedException("method is unsupported under Legacy Connection");
}

/**
 * Index-based getters all share the helper, and the value after it is returned only if the helper
 * returns normally.
 */
@Override
public String getString(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public boolean getBoolean(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return false;
}

@Override
public byte getByte(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public short getShort(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public int getInt(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public long getLong(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public float getFloat(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public double getDouble(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public byte[] getBytes(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Date getDate(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Time getTime(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Timestamp getTimestamp(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Object getObject(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Ref getRef(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Blob getBlob(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Clob getClob(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Array getArray(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

/**
 * Name-based registration goes to the same check. No field of this class maps parameter names to
 * indexes.
 */
@Override
public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	
}

@Override
public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public URL getURL(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

/**
 * Name-based setters never reach pStmt, so only values set by index are ever spliced into
 * innerSql.
 */
@Override
public void setURL(String parameterName, URL val) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNull(String parameterName, int sqlType) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBoolean(String parameterName, boolean x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setByte(String parameterName, byte x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setShort(String parameterName, short x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setInt(String parameterName, int x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setLong(String parameterName, long x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setFloat(String parameterName, float x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setDouble(String parameterName, double x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setString(String parameterName, String x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBytes(String parameterName, byte[] x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setDate(String parameterName, Date x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setTime(String parameterName, Time x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setObject(String parameterName, Object x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

/**
 * Named getters mirror the index-based ones and also go only through the helper.
 */
@Override
public String getString(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public boolean getBoolean(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return false;
}

@Override
public byte getByte(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public short getShort(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public int getInt(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public long getLong(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public float getFloat(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public double getDouble(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return 0;
}

@Override
public byte[] getBytes(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Date getDate(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Time getTime(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Timestamp getTimestamp(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Object getObject(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public BigDecimal getBigDecimal(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Ref getRef(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Blob getBlob(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Clob getClob(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Array getArray(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Date getDate(String parameterName, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Time getTime(String parameterName, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public URL getURL(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public RowId getRowId(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public RowId getRowId(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public void setRowId(String parameterName, RowId x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNString(String parameterName, String value) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNClob(String parameterName, NClob value) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setClob(String parameterName, Reader reader, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public NClob getNClob(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public NClob getNClob(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public SQLXML getSQLXML(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public SQLXML getSQLXML(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public String getNString(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public String getNString(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Reader getNCharacterStream(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Reader getNCharacterStream(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Reader getCharacterStream(int parameterIndex) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public Reader getCharacterStream(String parameterName) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

/**
 * Named LOB and stream setters follow the same rule, and none of them records a value.
 */
@Override
public void setBlob(String parameterName, Blob x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setClob(String parameterName, Clob x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setClob(String parameterName, Reader reader) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

@Override
public void setNClob(String parameterName, Reader reader) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
}

/**
 * Both typed getObject variants, by index and by name, also route to the helper.
 */
@Override
public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}

@Override
public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
	// TODO Legacy statement				
	assertFalseAndThrowUnsupported();
	return null;
}    
	
    /**
     * Warnings come only from cStmt. The temporary statement in getMetaData is closed without its
     * warnings being copied here.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return this.cStmt.getWarnings();
    }
    
	/**
	 * Returns pStmt's parameter list itself, the same list the execute methods splice from.
	 */
	public List<DvPreparedStatement.TypedValue> getParameters() {
		return pStmt.parameters;
	}

	/**
	 * Closes pStmt and then cStmt, in that order. An exception from the first close skips the
	 * second.
	 */
	@Override	
	public void close() throws SQLException {
		this.pStmt.close();
		this.cStmt.close();
	}

	/**
	 * Clears only cStmt's warnings, the same source getWarnings reads.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		this.cStmt.clearWarnings();
	}

	/**
	 * Checks if the statement is closed
	 * @return {@link Boolean} value
	 */
	@Override
	public boolean isClosed() throws SQLException {
		// Reports only cStmt's state, while close() closes both inner statements.
		return cStmt.isClosed();
	}
	
	/**
	 * Hands out cStmt's warning collection for fast copying. If cStmt is not a DvFastWarningCopy,
	 * an error is logged and null is returned when assertions are off.
	 */
	@Override
	public Collection<Warning> getWarningsList() {
		assert this.cStmt instanceof DvFastWarningCopy;
		if(!(cStmt instanceof DvFastWarningCopy)) {
			this.error("cStmt instanceof DvFastWarningCopy failed");
			return null;
		}
		return cStmt.getWarningsList();
	}

}
