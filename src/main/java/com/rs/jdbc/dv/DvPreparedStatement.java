/*
 * Implements JDBC prepared statements over a request/response buffer protocol. The constructor
 * counts `?` markers in the native SQL and sends a prepare request. The server's parameter SQLDA
 * then seeds one TypedValue slot per marker with the described type and length. Setters store
 * values into those slots through setParameter, which converts each value to suit the described
 * column type. Executing builds a params buffer from the slots, first streaming oversized LOBs to
 * server locators in chunks. addBatch moves the current slot list into `batch`, and executeBatch
 * sends the queued lists and clears them on success.
 */
package com.rs.jdbc.dv;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.IOUtils;
import com.rs.dv.util.InputStreams;
import com.rs.dv.util.JdbcTypes;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuHlBatchResponseBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlBody;
import com.rs.jdbc.dv.cmbu.CmbuHlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlParamsBatchBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlParamsBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlPreparedStatementBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlPreparedStatementResponseBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;
import com.rs.jdbc.dv.cmbu.CmbuRowData;
import com.rs.jdbc.dv.cmbu.CmbuSqlException;
import com.rs.jdbc.dv.cmbu.CmbuStreamDescriptor;
import com.rs.jdbc.dv.cmbu.SqldaBuffer;
import com.rs.jdbc.dv.cmbu.SqlvarBuffer;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Inherits the transport (`execute(ByteBuffer)` and its list-plus-handler form), tracing and
 * warning helpers. Every Statement method that takes SQL text is overridden to fail, because the
 * SQL is fixed when the object is built.
 */
public class DvPreparedStatement extends DvStatement implements
		PreparedStatement {

	/**
	 * Counted only outside single-quoted literals by countParameterMarkers.
	 */
	static final char PARAM_MARKER_CHAR = '?';
	static final String PARAM_MARKER_STRING = String
			.valueOf(PARAM_MARKER_CHAR);
	/**
	 * Because this is null, comparisons against it with == are plain null checks.
	 */
	public static final Object SQL_NULL = null;
	/**
	 * Sentinel shared by TypedValue.type and TypedValue.db2Type meaning "not set yet".
	 * setParameter fills db2Type from the JDBC type only while it is still this value.
	 */
	public static final int UNTYPED = 0;

	/**
	 * Kept only for toString and for the message of a failed prepare.
	 */
	private final String api;
	/**
	 * The SQL actually sent to the server. It comes from the connection's nativeSQL0, which is
	 * given the untrimmed user text.
	 */
	protected String nativeSql;
	/**
	 * The trimmed caller text. execute() inspects it to choose between the query and update paths.
	 */
	protected final String userSql;
	/**
	 * One slot per marker, indexed from 0. addBatch0 hands this list to `batch` and replaces it,
	 * so code must not hold on to an old reference.
	 */
	protected List<TypedValue> parameters;
	/**
	 * Stays EMPTY until prepare succeeds; it is built once and never refreshed.
	 */
	protected DvParametersMetaData dvParametersMetaData = DvParametersMetaData.EMPTY;
	/**
	 * Each element is a complete slot list captured by addBatch0. Its row order is the order of
	 * the update counts returned by executeBatch0.
	 */
	protected final List<List<TypedValue>> batch;
	/**
	 * Number of used SQLVARs in the parameter SQLDA returned by prepare. executeQuery0 and
	 * executeUpdate0 refuse to run unless it equals both parameters.size() and parameterCount.
	 */
	protected int sqlvarCount;
	/**
	 * Description of the result columns, used by getMetaData and to decode query rows. prepare
	 * sets it to null when the server returns only one SQLDA.
	 */
	protected SqldaBuffer sqldaFullBuffer;
	/**
	 * Description of the parameters. createParameterTypedValues rebuilds the slots from it
	 * whenever a fresh slot list is needed.
	 */
	protected SqldaBuffer sqldaParamBuffer;
	/**
	 * Marker count parsed from nativeSql, fixed after construction.
	 */
	protected short parameterCount;

	/**
	 * Each quote toggles the literal state, so a doubled quote inside a literal toggles twice and
	 * leaves it unchanged. For example, `a = '?' AND b = ?` gives 1, and `'it''s ?'` gives 0. The
	 * sum is a short, so more than 32,767 markers would wrap.
	 */
	static short countParameterMarkers(String sql) {
		short sum = 0;
		boolean stringLiteral = false;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'') {
				stringLiteral = !stringLiteral;
			}
			if (!stringLiteral && ch == PARAM_MARKER_CHAR) {
				sum++;
			}
		}
		return sum;

	}

	/**
	 * Prepares the statement on the server.
	 * 
	 * @param mrClientNumber
	 *            The MapReduce client number of this statement.
	 * 
	 * @param mrClientCount
	 *            The number of MapReduce clients.
	 */
	public DvPreparedStatement(DvConnection<?> dvConnection, String api, String userSql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, CharsetProxy charset, int mrClientNumber,
			int mrClientCount) throws SQLException {
		super(dvConnection, resultSetType, resultSetConcurrency, resultSetHoldability, charset, false);

		// JDBC expects prepared statements to be poolable by default.
		setPoolable(true);
		this.api = api;

		// Trimming lets the select test in execute0 see the first keyword even when the text has
		// leading whitespace.
		this.userSql = userSql.trim();
		nativeSql = dvConnection.nativeSQL0(userSql, false).getSql();
		batch = new ArrayList<>();
		// Must run after nativeSql is set, because the count comes from the native text, not the
		// user text.
		parameterCount = countParameters();
		// Every slot is null at this point. prepare fills the slots through
		// createParameterTypedValues, and setParameter rejects a null slot.
		parameters = newParameters(parameterCount);
		
		// The prepare round trip needs nativeSql and parameterCount already set. It returns the
		// used SQLVAR count that the execute methods later check.
		sqlvarCount = prepare(parameterCount, api, charset, mrClientNumber,
				mrClientCount);
	}

	@Override
	public void addBatch() throws SQLException {
		final String m = traceEntry("addBatch()");
		checkOpen();
		addBatch0();
		traceExit(m);

	}

	/**
	 * Traced before throwing so the rejected call still shows in the logs. Every other SQL-taking
	 * overload below follows the same pattern.
	 */
	@Override
	public final void addBatch(String sql) throws SQLException {
		traceEntry("addBatch(sql=)", sql);
		throw illegalCall();
	}

	/**
	 * Queued rows are the very list objects that setters wrote into, so replacing `parameters`
	 * keeps later setters from changing a queued row. The new slots are rebuilt from the parameter
	 * SQLDA with no values, so every row must set all of its parameters again.
	 */
	protected void addBatch0() throws SQLException {
		batch.add(parameters); // Add existing parameters to batch item for
								// executeBatch()
		parameters = newParameters(parameterCount); // parameters is
													// reinitialized as
													// addBatch()
													// semantics.
		createParameterTypedValues();
		debug("Added batch item #%,d", batch.size());
	}

	// This batch hides DvStatement's, so clearing must reach this one.
	@Override
	protected void clearBatch0() throws SQLException {
		batch.clear();
	}

	/**
	 * Judges the whole batch by its first row only; an empty batch has no LOBs. All rows start
	 * from the same described types, because createParameterTypedValues builds each fresh slot
	 * list from the same SQLDA.
	 */
	private boolean batchHasLobs() {
		if (batch.isEmpty()) {
			return false;
		}
		List<TypedValue> params = batch.get(0);
		return paramsHaveLobs(params);
	}

	/**
	 * Also discards queued batch rows. Each slot keeps its db2Type and column length, because
	 * clear() resets only the value and the JDBC type.
	 */
	@Override
	public void clearParameters() throws SQLException {
		final String m = traceEntry("clearParameters()");
		batch.clear();
		for (int i = 0; i < parameters.size(); i++) {
			parameters.get(i).clear();
		}
		traceExit(m);
	}

	/**
	 * Protected so a subclass can count markers differently; the constructor calls it before
	 * prepare.
	 */
	protected short countParameters() throws SQLException {
		return countParameterMarkers(nativeSql);
	}

	private final int SIZE_OF_REAL = 4;

	/**
	 * Refuses to run when the server described a different number of parameters than were parsed.
	 * For example, 3 markers against a 2-SQLVAR SQLDA throws rather than leaving a null slot that
	 * setParameter would reject later.
	 */
	protected void createParameterTypedValues() throws SQLException {
		// Replaces parameters with updated TypedValue instances with actual
		// described parameter data.
		if (sqldaParamBuffer.getSqlvarUsedCount() != parameterCount) {
			throw throwingSQLException(
					"Mismatch between SQLDA returned from server PREPARE (%s) and parameterCount (%s)",
					sqldaParamBuffer.getSqlvarUsedCount(),
					parameterCount);
		}
		// Each slot gets a new TypedValue built from the SQLDA's native type, length and column
		// data for that position, with no value and an UNTYPED JDBC type.
		for (int i = 0; i < parameterCount; i++) {
			parameters
					.set(i,
							new TypedValue(sqldaParamBuffer.getNativeColumnType(i),
									sqldaParamBuffer.getColumnLength(i),
									sqldaParamBuffer.getColumnData(i)));

		}
	}

	/**
	 * Creates an agent parameters buffer for the protocol buffer, with code to
	 * handle the LOB special case, since LOB data can be HUGE, and in the case
	 * of multiple LOBs, collectively huge. In that case the LOBs are first sent
	 * in chunks to LOB locators on the server, and the parameters buffer then
	 * refers to those locators.
	 */
	protected CmbuHlParamsBuffer createParamsBufferAndSendLobsIfAny(ParamsBufferFactory factory)
			throws SQLException, CmbuSqlException {
		// Upper limit on the size of one request buffer. It drives both the embed-or-stream choice
		// and the chunk size.
		int mxbu = ((DvConnection<?>) getParent()).getMaximumBufferSize();
		int paramSize = parameters.size();

		// First handle any BLOB or CLOB parameters.

		// Count the number and byte-size of BLOB/CLOB parameters. We will need
		// this later.
		int totalLobCount = 0;
		int totalLobSizeInBytes = 0;

		// Counts every LOB-typed slot, including null ones, but adds bytes only for non-null LOBs.
		// reify() is called on each non-null LOB before any buffer is built.
		for (int paramIx = 0; paramIx < paramSize; paramIx++) {
			DvPreparedStatement.TypedValue param = parameters
					.get(paramIx);
			if (isLobType(param.db2Type)) {
				DvLobBase lob = (DvLobBase) param.value;
				totalLobCount++;
				if (lob != null) {
					totalLobSizeInBytes += lob.getByteSize();
					lob.reify();
				}
			}
		}
		// Embedding sends the LOB bytes inside the execute request itself. Otherwise each LOB is
		// first streamed to a server locator.
		boolean embedLobsToExec = false;
		if (totalLobCount > 0) {
			// A trial buffer with locator placeholders instead of LOB bytes, built only to measure
			// how much room the other parameters take.
			CmbuHlParamsBuffer paramsBufferWithoutLobs = makeParamsBuffer(
					parameters, false, factory);
			int embeddableLobMaxSize = mxbu
					- paramsBufferWithoutLobs.getByteBuffer().limit();
			// For example, with a maximum of 32,768 bytes and a 2,000-byte trial buffer, LOBs
			// totalling up to 30,768 bytes are embedded, and anything larger is streamed.
			embedLobsToExec = (totalLobSizeInBytes <= embeddableLobMaxSize);
			if (!embedLobsToExec) {
				// Each non-null LOB is streamed separately, and its locator is later referenced by
				// the final params buffer.
				for (int paramIx = 0; paramIx < parameters.size(); paramIx++) {
					DvPreparedStatement.TypedValue param = parameters
							.get(paramIx);
					if (isLobType(param.db2Type)) {
						DvLobBase blob = (DvLobBase) param.value;
						if (blob != null) {
							int bufferSizeWithoutLob = 1178;
							int padding = 4;
							
							// Room left for data in each chunk request after a fixed allowance,
							// the 4-byte length prefix and the padding. With a maximum of 32,768
							// bytes this is 32,768 - 1,178 - 4 - 4 = 31,582.
							int chunkSize = mxbu - bufferSizeWithoutLob
									- 4 // Available
									// value
									- padding;
							
							// The LOB stream stays open across all chunk requests and is closed
							// once the loop ends or fails.
							try (InputStream is = blob.getNativeBinaryStream()) {
								
								boolean isFirstIteration = true;
								// Relies on available() reporting the bytes still unread; the loop
								// stops as soon as it reports 0.
								while (is.available() > 0) {
									
									int nextBlobChunkSize = Math.min(chunkSize,
											is.available());
									// Each chunk request carries six arguments in this order:
									// total LOB count, 1-based parameter index, locator type,
									// total LOB byte size, chunk length including its 4-byte
									// prefix, and the chunk stream.
									TypedValue lobCountParam = new TypedValue(
											500,
											2);
									lobCountParam.value = (short) totalLobCount;
									TypedValue paramIndexParam = new TypedValue(
											500,
											2);
									paramIndexParam.value = ((short) (paramIx + 1));
									TypedValue locatorTypeParam = new TypedValue(
											500,
											2);
									locatorTypeParam.value = (short) getDb2LobLocatorType(param.db2Type);
									TypedValue lobSizeParam = new TypedValue(
											496,
											4);
									lobSizeParam.value = (int) blob.getByteSize();
									TypedValue chunkLengthParam = new TypedValue(
											496,
											4);
									chunkLengthParam.value = nextBlobChunkSize
											+ 4;
									// The chunk is sent with the LOB type from getNotNullLobType,
									// not the locator type.
									int notNullType = getNotNullLobType(param.db2Type);
									TypedValue streamParam = new TypedValue(
											notNullType, -1);
									
									// The chunk is prefixed with its length.
									ByteBuffer prefixBytes = ByteBuffer
											.allocate(4);
									prefixBytes.putInt(nextBlobChunkSize);
									InputStream prefixStream = new ByteArrayInputStream(
											prefixBytes.array());
									// The descriptor length counts the prefix, so a 31,582-byte
									// chunk is announced as 31,586 bytes. The prefix stream
									// supplies the first 4 of those bytes.
									streamParam.value = new CmbuStreamDescriptor(
											new SequenceInputStream(prefixStream,
													is), nextBlobChunkSize
													+ 4);

									List<TypedValue> args = new ArrayList<>();
									args.add(lobCountParam);
									args.add(paramIndexParam);
									args.add(locatorTypeParam);
									args.add(lobSizeParam);
									args.add(chunkLengthParam);
									args.add(streamParam);
									// The first chunk assigns data to a new locator, and every
									// later chunk is appended to it through the concatenate
									// request.
									CmbuHlParamsBuffer buf = isFirstIteration ? CmbuBufferFactory
											.getFactory()
											.createAssignLobToLobLocatorBuffer(
													args,
													sectionNumber,
													getCharacterConversion(),
													0)
											: CmbuBufferFactory
													.getFactory()
													.createConcatLobBuffer(args,
															sectionNumber,
															getCharacterConversion(),
															0);
									traceDescription(
											DvMarkers.BUFFER_DESCRIPTION,
											buf,
											"%s ParamValues: ",
											getSimpleString());
									trace(DvMarkers.BUFFER_PARAM, buf.getByteBuffer(),
											"ParamValues");

									// After reading the LOB data, change the
									// SQLDA length back to 0xffffffff.
									for (int i = 0; i < buf.getSqldaBuffer()
											.getSqlvarUsedCount(); i++) {
										SqlvarBuffer var = buf.getSqldaBuffer()
												.getSqlVar(i);
										if (isLobType(var.getType())) {
											var.setLength(-1);
										}
									}

									// A full-size chunk must never push the request past the
									// buffer limit; otherwise the fixed allowance in chunkSize is
									// too small.
									assert !(nextBlobChunkSize == chunkSize && buf
											.getByteBuffer().limit() > mxbu);
									// The response is wrapped only for tracing; nothing else is
									// read from it before the next chunk is sent.
									ByteBuffer queryResponse = execute(buf
											.getByteBuffer());
									CmbuHlBuffer resultBuffer = CmbuHlBuffer.wrap(
											queryResponse,
											getCharacterConversion(),
											getDvConnection());
									traceDescription(DvMarkers.BUFFER_DESCRIPTION, resultBuffer,
											"%s Assign/Concat Lob query response: ",
											getSimpleString());
									trace(DvMarkers.BUFFER_PARAM, queryResponse,
											"Assign/Concat Lob locator response");
									isFirstIteration = false;
								}
							} catch (IOException e) {
								// Stream read failures become SQLExceptions with the I/O message.
								throw throwingSQLException(e, e.getLocalizedMessage());
							}
						}
					}
				}
			}
		}

		// Now create buffer with all the parameters because all the LOBs
		// have created proper locators on the server by now.

		CmbuHlParamsBuffer paramsBuffer = makeParamsBuffer(parameters,
				embedLobsToExec, factory);
		// Whether LOBs were embedded or replaced by locators, the final request must fit in one
		// buffer.
		assert !(paramsBuffer.getByteBuffer().limit() > mxbu);
		// With no LOBs the flags are left as the factory set them.
		if (totalLobCount > 0) {
			if (!embedLobsToExec) {
				// The LOBs were sent separately: set execution flag 0x40.
				byte oldFlags = paramsBuffer.getExecutionFlags1();
				paramsBuffer.setExecutionFlags1((byte) (oldFlags | 0x40));
			}
		}
		return paramsBuffer;
	}

	@Override
	public boolean execute() throws SQLException {
		final String m = traceEntry("execute()");
		checkOpen();
		final boolean result = execute0();
		traceExit(m, result);
		return result;
	}

	/**
	 * JDBC forbids running other SQL through a prepared statement, so every overload taking SQL
	 * text traces the attempt and throws.
	 */
	@Override
	public final boolean execute(String sql) throws SQLException {
		traceEntry("execute(sql=%s)", sql);
		throw illegalCall();
	}

	@Override
	public final boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		traceEntry("execute(sql=%s, autoGeneratedKeys=%d)", sql,
				autoGeneratedKeys);
		throw illegalCall();
	}

	@Override
	public final boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		traceEntry("execute(sql=%s, columnIndexes=%s)", sql, columnIndexes);
		throw illegalCall();
	}

	@Override
	public final boolean execute(String sql, String[] columnNames)
			throws SQLException {
		traceEntry("execute(sql=%s, columnNames=%s)", sql, columnNames);
		throw illegalCall();
	}

	/**
	 * The choice rests on the text of the user SQL, not on whether the server described result
	 * columns. The query path stores its result set, and the update path stores the row count.
	 */
	private boolean execute0() throws SQLException {
		if (isSelect(userSql)) {
			setResultSet(executeQuery0());
			return true;
		}
		this.updateCount = executeUpdate0();
		return false;
	}

	@Override
	public int[] executeBatch() throws SQLException {
		final String m = traceEntry("executeBatch()");
		checkOpen();
		int[] result = executeBatch0();
		traceExit(m, result);
		return result;
	}

	/**
	 * An empty batch returns at once without contacting the server. Otherwise each row runs
	 * separately when the first row has LOBs, or the rows are packed into as few batch buffers as
	 * the size limit allows.
	 */
	@Override
	protected int[] executeBatch0() throws SQLException {
		if (batch.isEmpty()) {
			return EMPTY_INT_ARRAY;
		}
		// Warnings from earlier executions are dropped so only this batch's warnings remain.
		clearWarnings0();
		final int expectedBatchSize = batch.size();
		final int[] updateCounts = new int[expectedBatchSize];

		try {
			// LOB rows are executed one at a time with their LOBs embedded, and a buffer over the
			// limit is split instead of being streamed to locators.
			if (batchHasLobs()) {
				// A one-element array so the anonymous handler below can read the current row's
				// position.
				final int[] updateIndex = { 0 };
				for (List<TypedValue> params : batch) {
					CmbuHlParamsBuffer fullExecBuf = makeParamsBuffer(params,
							true, bufferFactoryForUpdate);

					// Check size now
					int mxbu = getDvConnection().getMaximumBufferSize();
					// Split pieces are limited to 4 bytes less than the maximum. The handler
					// writes the row count and reads warnings for the current row from every
					// response it receives.
					if (fullExecBuf.getByteBuffer().limit() > mxbu) {
						List<CmbuHlBuffer> splittedBuf = CmbuBufferFactory
								.getFactory()
								.createPreparedStatementSplitBuffers(this,
										fullExecBuf, mxbu - 4,
										sectionNumber, getCharacterConversion(),
										0);
						List<ByteBuffer> byteBuffers = new ArrayList<>();
						for (CmbuHlBuffer each : splittedBuf) {
							byteBuffers.add(each.getByteBuffer());
						}
						execute(byteBuffers, new ResponseHandler() {
							@Override
							public void received(ByteBuffer byteBuffer)
									throws SQLException {
								CmbuHlBuffer replyHlBuffer = CmbuHlBuffer.wrap(
										byteBuffer,
										getCharacterConversion(),
										getDvConnection());
								traceDescription(
										DvMarkers.BUFFER_DESCRIPTION,
										replyHlBuffer,
										"%s PreparedStatement execute batch with LOB response: ",
										getSimpleString());
								readWarnings(replyHlBuffer);
								updateCounts[updateIndex[0]] = replyHlBuffer
										.getRowCount();
							}
						});
					} else {
						// A row that fits needs only one request, and its single response gives
						// that row's count.
						final ByteBuffer byteBuffer = execute(fullExecBuf
								.getByteBuffer());
						CmbuHlBuffer replyHlBuffer = CmbuHlBuffer.wrap(
								byteBuffer, getCharacterConversion(),
								getDvConnection());
						traceDescription(
								DvMarkers.BUFFER_DESCRIPTION,
								replyHlBuffer,
								"%s PreparedStatement execute small batch with LOB response: ",
								getSimpleString());
						updateCounts[updateIndex[0]] = replyHlBuffer
								.getRowCount();
						readWarnings(replyHlBuffer);
					}
					// Advances to the next row's slot after all of this row's responses are
					// handled.
					updateIndex[0]++;
				}
				// The batch is cleared only on success. After an exception the queued rows stay,
				// so clearBatch or a new executeBatch sees them.
				batch.clear();
				return updateCounts;
			}

			// Rebuilds each row in the array form the batch factory takes, applying the same
			// server-dependent type adjustments as single executions.
			List<List<TypedValue>> alteredBatch = new ArrayList<>();
			for (List<TypedValue> prms : batch) {
				TypedValue[] modifiedParameters = modifyLobParams(prms,
						true);
				alteredBatch.add(Arrays.asList(modifiedParameters));
			}
			// The factory spreads the rows over as many buffers as the maximum size requires, and
			// each buffer reports how many rows it holds through batchSize().
			final List<CmbuHlParamsBatchBuffer> bufferList = CmbuBufferFactory
					.getFactory().createExecuteBatchBufferPs(alteredBatch,getCharacterConversion(),
							sectionNumber, 0, getDvConnection().getMaximumBufferSize());

			List<ByteBuffer> byteBufferList = new ArrayList<>(bufferList.size());
			int batchCount = 0;
			for (CmbuHlParamsBatchBuffer b : bufferList) {
				ByteBuffer queryRequest = b.getByteBuffer();
				byteBufferList.add(queryRequest);
				trace(DvMarkers.BUFFER_DECOMPRESSED, queryRequest,
						"executeBatch");
				traceDescription(DvMarkers.BUFFER_DESCRIPTION, b,
						"executeBatch: ");
				batchCount += b.batchSize();
			}
			// The rows across all buffers must add up to the queued rows, or the update counts
			// would not line up. A mismatch throws IllegalStateException, which the catches below
			// do not turn into a batch exception.
			if (batchCount != expectedBatchSize) {
				throw throwingIllegalStateException(
						"batchCount %,d != expectedBatchSize %,d", batchCount,
						expectedBatchSize);
			}
			// Responses are taken in the order the buffers were sent. batchIndex picks the
			// matching request to know how many bodies to expect, and updateIndex fills
			// consecutive slots. With 5 rows in buffers of 3 and 2, the first response fills slots
			// 0–2 and the second fills slots 3–4.
			execute(byteBufferList, new ResponseHandler() {
				int updateIndex = 0;
				int batchIndex = 0;

				@Override
				public void received(ByteBuffer byteBuffer) throws SQLException {
					CmbuHlParamsBatchBuffer bb = bufferList.get(batchIndex);
					CmbuHlBatchResponseBuffer replyBatchBuffer = CmbuHlBatchResponseBuffer
							.wrap(byteBuffer, bb.batchSize(),
									getCharacterConversion());
					traceDescription(DvMarkers.BUFFER_DESCRIPTION, replyBatchBuffer,
							"%s PreparedStatement execute batch response: ",
							getSimpleString());
					for (CmbuHlBody b : replyBatchBuffer) {
						// Each body is validated before its row count is used, so a failed row
						// raises an exception carrying the counts gathered so far.
						b.validate(replyBatchBuffer);
						updateCounts[updateIndex++] = b.getRowCount();
					}
					batchIndex++;
				}
			});
			batch.clear();
			return updateCounts;
		} catch (IOException e) {
			throw throwingBatchUpdateException(e, updateCounts);
		} catch (SQLException e) {
			throw throwingBatchUpdateException(e, updateCounts);
		}
	}

	@Override
	public DvCmbuResultSet executeQuery() throws SQLException {
		final String m = traceEntry("executeQuery()");
		checkOpen();
		final DvCmbuResultSet rs = executeQuery0();
		// Registering the result set lets a later execution or close() close it through
		// closeResultSet.
		setResultSet(rs);
		return traceExit(m, rs);
	}

	@Override
	public final ResultSet executeQuery(String sql) throws SQLException {
		traceEntry("executeQuery(sql=%s)", sql);
		throw illegalCall();
	}

	protected DvCmbuResultSet executeQuery0() throws SQLException {
		// Any result set from an earlier execution is closed before this one replaces it.
		closeResultSet();
		clearWarnings0();

		debug(DvMarkers.SQL_QUERY_USER, nativeSql);
		// The first check catches a slot list of the wrong size, and the second catches a server
		// SQLDA that disagrees with the parsed marker count. Both are raised before any LOB is
		// sent.
		if (sqlvarCount != parameters.size()) {
			throw throwingSQLException(
					"Expected %,d parameters, actual list size=%,d", sqlvarCount,
					parameters.size());
		}
		if (sqlvarCount != parameterCount) {
			throw throwingSQLException(
					"Expected %,d parameters, actual parsed count=%,d", sqlvarCount,
					parameterCount);
		}

		// This may already send LOB chunks to the server before the query request itself is sent.
		CmbuHlParamsBuffer params = createParamsBufferAndSendLobsIfAny(bufferFactoryForQuery);
		ByteBuffer byteBuffer = params.getByteBuffer();
		try {
			trace(DvMarkers.BUFFER_PARAM, byteBuffer, "ParamValues");
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, params, "%s ParamValues: ", getSimpleString());
			debug("Executing prepared statement %,d: %s", sectionNumber,	nativeSql);
			ByteBuffer queryResponse = execute(byteBuffer);
			// The rows are decoded with the result SQLDA, which is null when prepare received only
			// one SQLDA.
			CmbuHlResultSetBuffer hlResultSet = CmbuHlResultSetBuffer.wrap(queryResponse, sqldaFullBuffer,
					getCharacterConversion(), getServerCompressionType(), getDvConnection().doesServerHaveCcsid1208BugFix());
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, hlResultSet, "%s PreparedStatement query response: ", getSimpleString());
			readWarnings(hlResultSet);
			return new DvCmbuResultSet(this, hlResultSet, nativeSql,
					0, 0, true);
		} catch (IOException e) {
			throw throwingSQLException(e, "execute(byteBuffer=%s)",	byteBuffer);
		}

	}

	@Override
	public int executeUpdate() throws SQLException {
		final String m = traceEntry("executeUpdate()");
		checkOpen();
		final int result = executeUpdate0();
		traceExit(m, result);
		return result;
	}

	@Override
	public final int executeUpdate(String sql) throws SQLException {
		traceEntry("executeUpdate(sql=%s)", sql);
		throw illegalCall();
	}

	@Override
	public final int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		traceEntry("executeUpdate(sql=%s, autoGeneratedKeys=%d)", sql,
				autoGeneratedKeys);
		throw illegalCall();
	}

	@Override
	public final int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		traceEntry("executeUpdate(sql=%s, columnIndexes=%s)", sql,
				columnIndexes);
		throw illegalCall();
	}

	@Override
	public final int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		traceEntry("executeUpdate(sql=%s, columnNames=%s)", sql, columnNames);
		throw illegalCall();
	}

	/**
	 * Same checks and LOB handling as executeQuery0, but with the update buffer flavour, and the
	 * result is the response's row count.
	 */
	protected int executeUpdate0() throws SQLException {
		closeResultSet();
		clearWarnings0();
		debug(DvMarkers.SQL_UPDATE_USER, nativeSql);
		if (sqlvarCount != parameters.size()) {
			throw throwingSQLException(
					"Expected %,d parameters, actual list size=%,d", sqlvarCount,
					parameters.size());
		}
		if (sqlvarCount != parameterCount) {
			throw throwingSQLException(
					"Expected %,d parameters, actual parsed count=%,d", sqlvarCount,
					parameterCount);
		}

		CmbuHlParamsBuffer paramsBuffer = createParamsBufferAndSendLobsIfAny(bufferFactoryForUpdate);
		ByteBuffer byteBuffer = paramsBuffer.getByteBuffer();
		try {
			trace(DvMarkers.BUFFER_PARAM, byteBuffer, "ParamValues");
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, paramsBuffer, "%s ParamValues: ", getSimpleString());
			debug("Executing prepared statement %,d: %s", sectionNumber, nativeSql);
			ByteBuffer queryResponse = execute(byteBuffer);
			CmbuHlBuffer resultBuffer = CmbuHlBuffer.wrap(queryResponse, getCharacterConversion(), getDvConnection());
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, resultBuffer, "%s PreparedStatement query response: ", getSimpleString());
			readWarnings(resultBuffer);
			// The affected-row count reported in the response; warnings are read first so they are
			// attached even on success.
			return resultBuffer.getRowCount();
		} catch (IOException e) {
			throw throwingSQLException(e, "execute(byteBuffer=%s)", byteBuffer);
		}
	}

	/**
	 * Maps each LOB type pair to its locator type, with the XML pair sharing the locator type of
	 * 408/409. An unknown type trips the assertion, or returns 0 when assertions are off.
	 */
	private int getDb2LobLocatorType(int db2LobType) {
		switch (db2LobType) {
		case 404:
		case 405:
			return 960;
		case 408:
		case 409:
			return 964;
		case 412:
		case 413:
			return 968;
		case 988:
		case 989:
			return 964;
		default:
			assert false;
		}
		return 0;
	}

	/** A simpler view on the metadata of the prepared statement results. */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		final String m = traceEntry("getMetaData()");
		// When prepare received only one SQLDA there is no result description, and a null column
		// array is passed.
		ResultSetMetaData result = new DvResultSetMetaData(this,
				sqldaFullBuffer == null ? null : sqldaFullBuffer.toColumnMetaDataArray());
		traceExit(m, result);
		return result;
	}

	String getNativeSql() {
		return nativeSql;
	}

	/**
	 * Maps each LOB pair to its first member, and the XML pair to 408. The result is the type used
	 * when LOB bytes are sent inline or as chunks.
	 */
	private int getNotNullLobType(int db2LobType) {
		switch (db2LobType) {
		case 404:
		case 405:
			return 404;
		case 408:
		case 409:
			return 408;
		case 412:
		case 413:
			return 412;
		case 988:
		case 989:
			return 408;
		default:
			assert false;
		}
		return 0;
	}

	protected int getParameterCount() {
		return parameterCount;
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		final String m = traceEntry("getParameterMetaData()");
		ParameterMetaData result = getParameterMetaData0();
		traceExit(m, result);
		return result;
	}

	/**
	 * Returns the metadata built once during prepare; later setters do not change it.
	 */
	protected DvParametersMetaData getParameterMetaData0() throws SQLException {
		return dvParametersMetaData;
	}

	String getUserSql() {
		return userSql;
	}

	/**
	 * Returns rather than throws, so each caller writes `throw illegalCall()` and the compiler
	 * sees the method end.
	 */
	private SQLException illegalCall() {
		return throwingSQLException("The JDBC specification requires that this method cannot be called on a PreparedStatement or CallableStatement.");
	}

	/**
	 * Locator types count as LOBs too, so slots that modifyLobParams has already turned into
	 * locators still route through the LOB handling.
	 */
	protected boolean isLobType(int db2LobType) {
		switch (db2LobType) {
		// LOB types
		case 404:
		case 405:
		case 408:
		case 409:
		case 412:
		case 413:
		// LOB locator types
		case 960:
		case 961:
		case 964:
		case 965:
		case 968:
		case 969:
		// XML types
		case 988:
		case 989:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Builds the row with modifyLobParams and asks the factory for a buffer. The loop then patches
	 * the SQLDA: it moves base-LOB lengths into their extension entries and encodes locator
	 * entries with the LOB size. A null buffer from the factory is returned unchanged.
	 */
	private CmbuHlParamsBuffer makeParamsBuffer(
			List<TypedValue> aParameters, boolean embedLobsToExec, ParamsBufferFactory factory)
			throws SQLException {
		TypedValue[] modifiedParameters = modifyLobParams(aParameters,
				embedLobsToExec);
		CmbuHlParamsBuffer params = factory.createParamsBuffer(Arrays.asList(modifiedParameters));
		if (params == null) {
			return null;
		}
		for (int i = 0; i < params.getSqldaBuffer().getSqlvarUsedCount(); i++) {
			SqlvarBuffer var = params.getSqldaBuffer().getSqlVar(i);
			switch (var.getType()) {
			// For an embedded LOB with a positive extended length, the length is moved to the
			// extension SQLVAR found at i plus the used count. The base length fields are zeroed
			// and the extension's data length is set to -1.
			case 404:
			case 408:
			case 412:
			{
				int extlen = var.getExtendedLength();
				if (extlen > 0) {
					SqlvarBuffer extVar = params.getSqldaBuffer().getSqlVar(
							i + params.getSqldaBuffer().getSqlvarUsedCount());
					extVar.setLobLength(extlen);
					extVar.setLobDataLength(-1);
					var.setLength(0);
					var.setExtendedLength(0);
				}
				break;
			}
			// Locator entries take their LOB from the caller's list at the same position, so these
			// entries must lie within the base half.
			case 960:
			case 964:
			case 968: {
				TypedValue blobTv = aParameters.get(i);
				DvLobBase blob = (DvLobBase) blobTv.value;
				int old = var.getData();
				// For example, a 1,000-byte LOB whose SQLVAR data field holds 0 is stored as
				// -1,000 + 0 + 4 = -996.
				int encodedLength = -((int) blob.getByteSize()) + old + 4;
				var.setData(encodedLength);
				break;
			}
			default:
				break;
			}
		}
		return params;
	}

	/**
	 * Order matters. java.sql.Date and Time are tested before java.util.Date, which they extend
	 * and which would otherwise map them to TIMESTAMP. Null and unlisted classes such as byte[]
	 * give OTHER, and a String gives LONGVARCHAR.
	 */
	private int matchSqlTypeToObject(Object x) {
		if (x instanceof String)
			return Types.LONGVARCHAR;
		if (x instanceof Integer)
			return Types.INTEGER;
		if (x instanceof BigDecimal)
			return Types.DECIMAL;
		if (x instanceof Byte)
			return Types.TINYINT;
		if (x instanceof Short)
			return Types.SMALLINT;
		if (x instanceof Long)
			return Types.BIGINT;
		if (x instanceof Float)
			return Types.FLOAT;
		if (x instanceof Double)
			return Types.DOUBLE;
		if (x instanceof Boolean)
			return Types.BOOLEAN;
		if (x instanceof java.sql.Date)
			return Types.DATE;
		if (x instanceof java.sql.Time)
			return Types.TIME;
		// DvTimestamp is tested before java.sql.Timestamp so its own timezone flag decides between
		// the two timestamp types.
		if (x instanceof DvTimestamp)
			return ((DvTimestamp) x).hasTimezone() ? Types.TIMESTAMP_WITH_TIMEZONE : Types.TIMESTAMP;
		if (x instanceof java.sql.Timestamp)
			return Types.TIMESTAMP;
		if (x instanceof java.util.Calendar)
			return Types.TIMESTAMP;
		if (x instanceof java.util.Date)
			return Types.TIMESTAMP;
		return Types.OTHER;
	}

	/**
	 * Returns a new array and leaves the caller's slots untouched. When any slot holds a LOB the
	 * array has twice as many entries, the upper half being extension entries with isBaseSQLVAR
	 * false. For example, 3 parameters with one BLOB give 6 entries: 0–2 are base and 3–5 are
	 * extensions.
	 */
	protected TypedValue[] modifyLobParams(
			List<TypedValue> aParameters,
			boolean embedLobsToExec) throws SQLException {
		int paramSize = aParameters.size();
		boolean useSQLDA2 = paramsHaveLobs(aParameters);
		TypedValue[] modifiedParameters = new TypedValue[useSQLDA2 ? 2 * paramSize
				: paramSize];

		for (int paramIx = 0; paramIx < paramSize; paramIx++) {
			DvPreparedStatement.TypedValue param = aParameters
					.get(paramIx);
			if (isLobType(param.db2Type)) {
				assert (useSQLDA2);
				DvLobBase blob = (DvLobBase) param.value;
				// A null LOB keeps its own type, except that the XML pair is sent as 409. Its
				// extension entry has length 0.
				if (blob == null) {
					modifiedParameters[paramIx] = new TypedValue(param);
					if (param.db2Type == 988
							|| param.db2Type == 989) {
						modifiedParameters[paramIx].db2Type = 409;
					}
					TypedValue p2 = new TypedValue(0, 0);
					p2.isBaseSQLVAR = false;
					modifiedParameters[paramSize + paramIx] = p2;
				} else {
					// LOB sizes are narrowed to int, so only sizes up to Integer.MAX_VALUE are
					// represented.
					int blobSize = (int) blob.getByteSize();
					int locatorType = getDb2LobLocatorType(param.db2Type);
					int notNullType = getNotNullLobType(param.db2Type);

					// When the LOB was streamed earlier, this slot is only a 4-byte locator
					// holding -1 in place of the data.
					if (!embedLobsToExec) {
						TypedValue p1 = new TypedValue(locatorType,
								4);
						p1.value = -1;
						modifiedParameters[paramIx] = p1;
					} else {
						// When embedding, the whole LOB is attached as a stream descriptor with
						// its full byte size.
						TypedValue p1 = new TypedValue(notNullType, blobSize);
						p1.value = new CmbuStreamDescriptor(
								blob.getNativeBinaryStream(), blob.getByteSize());
						modifiedParameters[paramIx] = p1;
					}
					// The extension entry carries the LOB byte size, which getDataSize reports
					// directly for non-base entries.
					TypedValue p2 = new TypedValue(0, blobSize); 
					// all lobs use the SQLDA extension.
					p2.isBaseSQLVAR = false;
					modifiedParameters[paramSize + paramIx] = p2;
				}
			} else {
				// Non-LOB values are copied, and three type codes are adjusted according to
				// whether the parent connection reports isDb2(). 448 becomes 449 for a null value
				// on a non-DB2 server, 453 becomes 449 on DB2, and 452 becomes 448 on a non-DB2
				// server.
				modifiedParameters[paramIx] = new TypedValue(param);
				// Adjust the DB2 type of some parameters depending on whether
				// the server is DB2.
				if (param.db2Type == 448
						&& param.value == SQL_NULL
						&& !((DvConnection<?>) getParent()).isDb2()) {
					modifiedParameters[paramIx].db2Type = 449;
				} else if (param.db2Type == 453
						&& ((DvConnection<?>) getParent()).isDb2()) {
					modifiedParameters[paramIx].db2Type = 449;
				} else if (param.db2Type == 452
						&& !((DvConnection<?>) getParent()).isDb2()) {
					modifiedParameters[paramIx].db2Type = 448;
				}
				// In a row that has LOBs, every parameter needs an extension entry, and for
				// non-LOB parameters it carries the column length.
				if (useSQLDA2) {
					TypedValue secondary = new TypedValue(0,
							param.columnLength);
					secondary.isBaseSQLVAR = false;
					modifiedParameters[paramSize + paramIx] = secondary;
				}
			}
		}

		for (TypedValue modifiedParameter : modifiedParameters) {
			assert (modifiedParameter != null);
		}

		return modifiedParameters;
	}

	/**
	 * Wrapping the fixed-size Arrays.asList view in an ArrayList lets set() fill the null slots
	 * later.
	 */
	protected List<TypedValue> newParameters(short size) {
		return new ArrayList<>( Arrays.asList(new TypedValue[size]) );
	}

	/**
	 * Returns on the first LOB-typed slot; an empty list has none.
	 */
	protected boolean paramsHaveLobs(List<TypedValue> params) {
		for (TypedValue value : params) {
			if (isLobType(value.db2Type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the native SQL with the marker count, section number, MapReduce position and the data
	 * source's VPD settings. It then stores the returned SQLDAs, rebuilds the parameter slots and
	 * builds the parameter metadata. The returned used-SQLVAR count becomes sqlvarCount.
	 */
	protected int prepare(short pCount, String apiStr,
			CharsetProxy bufferCharset, int mrClientNumber,
			int mrClientCount) throws SQLException {
		debug("Preparing statement %,d (MapReduce %,d of %,d) on %s: %s",
				sectionNumber, mrClientNumber, mrClientCount,
				getDvConnection(), nativeSql);
		debug(DvMarkers.SQL_PREPARE, nativeSql);
		CmbuHlPreparedStatementBuffer psQueryBuffer = CmbuBufferFactory
				.getFactory().createPsQueryBuffer(nativeSql, pCount, sectionNumber,
						getCharacterConversion(bufferCharset), 0,
						mrClientNumber, mrClientCount,
						getDvDataSource().getVpdGroupName(),
						getDvDataSource().getVpdGroupOpenTimeoutSeconds(),
						getDvDataSource().getVpdIoThreadCount(),
						getDvDataSource().getVpdGroupMemberCount());
		traceDescription(DvMarkers.BUFFER_DESCRIPTION, psQueryBuffer, "%s prepare buffer: ", getSimpleString());
		try {
			ByteBuffer prepareResponse = execute(psQueryBuffer.getByteBuffer());
			CmbuHlPreparedStatementResponseBuffer psSqldas = CmbuHlPreparedStatementResponseBuffer
					.wrap(prepareResponse, getCharacterConversion(bufferCharset));
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, psSqldas, "%s prepare response, SQLDAs: ", getSimpleString());
			// When only one SQLDA comes back it is taken as the parameter description, and the
			// result description becomes null. getMetaData then reports no columns.
			sqldaFullBuffer = psSqldas.getSqldaBuffer();
			sqldaParamBuffer = psSqldas.getParamSqlda(); // may be null!
			if (sqldaParamBuffer == null) {
				sqldaParamBuffer = sqldaFullBuffer;
				sqldaFullBuffer = null;
			}
			// Must follow the SQLDA assignment, because it compares and reads sqldaParamBuffer.
			createParameterTypedValues();
			dvParametersMetaData = toDvParametersMetaData(sqldaParamBuffer);
			return sqldaParamBuffer.getSqlvarUsedCount();
		} catch (IOException e) {
			// The message carries the marker count, api and charset to identify which prepare
			// failed.
			throw throwingSQLException(e, "pCount=%,d, api=%s, bufferCharset=%s", pCount, apiStr, bufferCharset);
		}

	}

	/**
	 * Stores nothing; what happens is decided by checkToThrowSQLFeatureNotSupportedException.
	 * setRef, setUnicodeStream and setURL follow the same pattern.
	 */
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		final String m = traceEntry("setArray(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		checkToThrowSQLFeatureNotSupportedException("setArray()");
		traceExit(m);
	}

	/**
	 * The stream is read to its end now into a Clob from the connection, so the caller may close
	 * it after this call returns.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream inputStream)
			throws SQLException {
		final String m = traceEntry("setAsciiStream(parameterIndex=%,d, x=%s)",
				parameterIndex, inputStream);
		final Clob clob = getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1)) {
			IOUtils.copy(inputStream, os);
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, inputStream=%s",
					parameterIndex, inputStream);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	/**
	 * At most `length` bytes are copied into the Clob.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream inputStream,
			int length) throws SQLException {
		final String m = traceEntry("setAsciiStream(parameterIndex=%,d, x=%s)",
				parameterIndex, inputStream);
		final Clob clob = getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1)) {
			IOUtils.copyLarge(inputStream, os, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, inputStream=%s, length=%,d",
					parameterIndex, inputStream, length);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream inputStream,
			long length) throws SQLException {
		final String m = traceEntry("setAsciiStream(parameterIndex=%,d, x=%s)",
				parameterIndex, inputStream);
		final Clob clob = getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1)) {
			IOUtils.copyLarge(inputStream, os, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, inputStream=%s, length=%,d",
					parameterIndex, inputStream, length);
		}
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		final String m = traceEntry("setBigDecimal(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.DECIMAL);
		traceExit(m);
	}

	/**
	 * The whole stream is read into memory and stored as LONGVARBINARY, and setParameter takes the
	 * column length from the array size.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream inputStream)
			throws SQLException {
		final String m = traceEntry(
				"setBinaryStream(parameterIndex=%,d, x=%s)", parameterIndex,
				inputStream);
		try {
			try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
				IOUtils.copy(inputStream, bos);
				setParameter(parameterIndex, bos.toByteArray(),
						Types.LONGVARBINARY);
			}
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, inputStream=%s",
					parameterIndex, inputStream);
		}
		traceExit(m);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream inputStream,
			int length) throws SQLException {
		final String m = traceEntry(
				"setBinaryStream(parameterIndex=%,d, x=%s, length=%s)",
				parameterIndex, inputStream, length);
		try {
			// Reads exactly `length` bytes, leaving any rest of the stream unread.
			final byte[] bytes = InputStreams.readExactly(inputStream, length);
			setParameter(parameterIndex, bytes, Types.LONGVARBINARY);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, inputStream=%s, length=%,d",
					parameterIndex, inputStream, length);
		}
		traceExit(m);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream inputStream,
			long length) throws SQLException {
		final String m = traceEntry(
				"setBinaryStream(parameterIndex=%,d, x=%s)", parameterIndex,
				inputStream);
		// Only lengths from 1 to Integer.MAX_VALUE are accepted here, so 0 is rejected, unlike
		// setBlob(int, InputStream, long) which accepts it.
		if (length < 1 || length > Integer.MAX_VALUE) {
			throw throwing(DvLobBase.makeRangeCheckException());
		}
		try {
			final byte[] bytes = InputStreams.readExactly(inputStream,
					(int) length);
			setParameter(parameterIndex, bytes, Types.LONGVARBINARY);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, inputStream=%s, length=%,d",
					parameterIndex, inputStream, length);
		}
		traceExit(m);
	}

	/**
	 * Stored as BLOB. Its size and bytes are read only when a params buffer is built.
	 */
	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		final String m = traceEntry("setBlob(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.BLOB);
		traceExit(m);
	}

	/**
	 * Copies the stream to its end into a Blob from the connection before storing it.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		final String m = traceEntry("setBlob(parameterIndex=%,d, inputStream=%s)",
				parameterIndex, inputStream);
		Blob blob = getConnection().createBlob();
		try (OutputStream os = blob.setBinaryStream(1)) {
			IOUtils.copy(inputStream, os);
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, inputStream=%s",
					parameterIndex, inputStream);
		}
		setParameter(parameterIndex, blob, Types.BLOB);
		traceExit(m);
	}

	/**
	 * Accepts lengths from 0 to Integer.MAX_VALUE. Unlike the other stream setters, it hands the
	 * stream and length to DvBlobStreamRef instead of copying the data here.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		final String m = traceEntry("setBlob(parameterIndex=%,d, x=%s, length=%s)",
				parameterIndex, inputStream, length);
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw throwing(DvLobBase.makeRangeCheckException());
		}
		DvLobBase x = new DvBlobStreamRef(inputStream, (int) length, getCharset());
		setParameter(parameterIndex, x, Types.BLOB);
		traceExit(m);
	}

	/**
	 * Stored as BOOLEAN, but tryConvertToTargetTypeNoWrapEx turns it into SMALLINT 1 or 0 before
	 * matching the column.
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		final String m = traceEntry("setBoolean(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.BOOLEAN);
		traceExit(m);
	}

	/**
	 * Widened to short and sent as SMALLINT.
	 */
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		final String m = traceEntry("setByte(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, (short) x, Types.SMALLINT);
		traceExit(m);
	}

	/**
	 * setParameter takes the column length from the array size.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		final String m = traceEntry("setBytes(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.VARBINARY);
		traceExit(m);
	}

	/**
	 * The reader is copied to its end into a Clob from the connection. Against a column that is
	 * not a LOB, the value later goes as text.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		final String m = traceEntry(
				"setCharacterStream(parameterIndex=%,d, reader=%s)",
				parameterIndex, reader);
		final Clob clob = getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copy(reader, writer);
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, reader=%s",
					parameterIndex, reader);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	/**
	 * At most `length` characters are copied.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		final String m = traceEntry(
				"setCharacterStream(parameterIndex=%,d, reader=%s, length=%s)",
				parameterIndex, reader, length);
		final Clob clob = getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s, length=%,d", parameterIndex,
					reader, length);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			long length) throws SQLException {
		final String m = traceEntry(
				"setCharacterStream(parameterIndex=%,d, reader=%s, length=%s)",
				parameterIndex, reader, length);
		final Clob clob = getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s, length=%,d", parameterIndex,
					reader, length);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	/**
	 * Against a column that is not a LOB type, the Clob is read back as a String during
	 * conversion.
	 */
	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		final String m = traceEntry("setClob(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.CLOB);
		traceExit(m);
	}

	/**
	 * Same as setCharacterStream(int, Reader), differing only in the traced name.
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		final String m = traceEntry("setClob(parameterIndex=%,d, reader=%s)",
				parameterIndex, reader);
		Clob clob = getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copy(reader, writer);
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, reader=%s",
					parameterIndex, reader);
		}
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		final String m = traceEntry(
				"setClob(parameterIndex=%,d, reader=%s, length=%s)",
				parameterIndex, reader, length);
		Clob clob = getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s, length=%,d", parameterIndex,
					reader, length);
		}
		setParameter(parameterIndex, clob, Types.CLOB);
		traceExit(m);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		final String m = traceEntry("setDate(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.DATE);
		traceExit(m);
	}

	/**
	 * Reads year, month and day in the calendar's zone and builds a Date from those fields in the
	 * default zone. An instant at UTC midnight read through a calendar five hours behind UTC gives
	 * the previous day.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		final String m = traceEntry(
				"setDate(parameterIndex=%,d, x=%s, cal=%s)", parameterIndex, x,
				cal);
		// A clone, so setting the time does not change the caller's calendar; null means the
		// default calendar.
		Calendar safeCal = toSafeCalendar(cal);
		safeCal.setTime(x);
		// The Date(int, int, int) constructor counts years from 1900 and months from 0, which
		// matches Calendar.MONTH.
		int year = safeCal.get(Calendar.YEAR) - 1900;
		int mon = safeCal.get(Calendar.MONTH);
		int day = safeCal.get(Calendar.DAY_OF_MONTH);
		Date normalized = new Date(year, mon, day);
		setParameter(parameterIndex, normalized, Types.DATE);
		traceExit(m);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		final String m = traceEntry("setDouble(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.DOUBLE);
		traceExit(m);
	}

	/**
	 * Stored as REAL; column types 480/481 keep it as a float when the column's data size is at
	 * most 4.
	 */
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		final String m = traceEntry("setFloat(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.REAL);
		traceExit(m);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		final String m = traceEntry("setInt(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.INTEGER);
		traceExit(m);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		final String m = traceEntry("setLong(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.BIGINT);
		traceExit(m);
	}

	/**
	 * The reader is copied into an NClob from the connection and stored as NCLOB.
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		final String m = traceEntry(
				"setNCharacterStream(parameterIndex=%,d, value=%s)",
				parameterIndex, reader);
		final NClob clob = getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copy(reader, writer);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s",
					parameterIndex, reader);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.NCLOB);
		traceExit(m);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader,
			long length) throws SQLException {
		final String m = traceEntry(
				"setNCharacterStream(parameterIndex=%,d, value=%s, length=%s)",
				parameterIndex, reader, length);
		final NClob clob = getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s, length=%,d",
					parameterIndex, reader, length);
		}
		// "Stream" in name is a misnomer. Just means Clob is not true in-memory
		// thing.
		setParameter(parameterIndex, clob, Types.NCLOB);
		traceExit(m);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		final String m = traceEntry("setNClob(parameterIndex=%,d, value=%s)",
				parameterIndex, value);
		setParameter(parameterIndex, value, Types.NCLOB);
		traceExit(m);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		final String m = traceEntry("setNClob(parameterIndex=%,d, reader=%s)",
				parameterIndex, reader);
		NClob clob = getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copy(reader, writer);
		} catch (IOException e) {
			throw throwingSQLException(e, "parameterIndex=%,d, reader=%s",
					parameterIndex, reader);
		}
		setParameter(parameterIndex, clob, Types.NCLOB);
		traceExit(m);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		final String m = traceEntry(
				"setNClob(parameterIndex=%,d, reader=%s, length=%s)",
				parameterIndex, reader, length);
		NClob clob = getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1)) {
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e) {
			throw throwingSQLException(e,
					"parameterIndex=%,d, reader=%s, length=%,d", parameterIndex,
					reader, length);
		}
		setParameter(parameterIndex, clob, Types.NCLOB);
		traceExit(m);
	}

	/**
	 * NVARCHAR goes through the same string conversions as VARCHAR.
	 */
	@Override
	public void setNString(int parameterIndex, String value)
			throws SQLException {
		final String m = traceEntry("setNString(parameterIndex=%,d, value=%s)",
				parameterIndex, value);
		setParameter(parameterIndex, value, Types.NVARCHAR);
		traceExit(m);
	}

	/**
	 * A null value is never converted. If the slot's db2Type is still UNTYPED, it is derived from
	 * sqlType.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		final String m = traceEntry("setNull(parameterIndex=%,d, sqlType=%s)",
				parameterIndex, sqlType);
		setParameter(parameterIndex, SQL_NULL, sqlType);
		traceExit(m);
	}

	/**
	 * @param typeName
	 *            The name of the schema-defined type; it is only traced.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		final String m = traceEntry(
				"setNull(parameterIndex=%,d, sqlType=%s, typeName=%s)",
				parameterIndex, sqlType, typeName);
		setParameter(parameterIndex, SQL_NULL, sqlType);
		traceExit(m);
	}

	/**
	 * The JDBC type is inferred from the value's class; a null value is stored with OTHER.
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		final String m = traceEntry("setObject(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, matchSqlTypeToObject(x));
		traceExit(m);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		
		final String m = traceEntry(
				"setObject(parameterIndex=%,d, x=%s, targetSqlType=%s)", parameterIndex, x, targetSqlType);
		Class<?> targetClass = JdbcTypes.classFromType(targetSqlType);
		Object converted = DvAbstractResultSet.convertObjectTo(x, targetClass);
		// The stored JDBC type comes from the converted object, not directly from targetSqlType.
		setParameter(parameterIndex, converted, matchSqlTypeToObject(converted));
		traceExit(m);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scaleOrLength) throws SQLException {
		
		final String m = traceEntry(
				"setObject(parameterIndex=%,d, x=%s, targetSqlType=%s, scaleOrLength=%s)", 
				parameterIndex, x, targetSqlType, scaleOrLength);
		Class<?> targetClass = JdbcTypes.classFromType(targetSqlType);
		Object converted = DvAbstractResultSet.convertObjectTo(x, targetClass);
		// The scale applies only to BigDecimal values. BigDecimal.setScale without a rounding mode
		// throws ArithmeticException if digits would be lost: 1.25 to scale 3 gives 1.250, but to
		// scale 1 it throws.
		if (converted instanceof BigDecimal)
			converted = ((BigDecimal) converted).setScale(scaleOrLength);
		setParameter(parameterIndex, converted, matchSqlTypeToObject(converted));
		traceExit(m);
	}

	/**
	 * Every setter ends here. The value and JDBC type are written first and then converted to suit
	 * the slot's db2Type, so a failed conversion leaves the raw value in the slot. For example,
	 * setString(2, "42") on a slot typed 496 stores Integer 42 as INTEGER.
	 */
	protected void setParameter(int parameterIndex, Object object, int sqlType)
			throws SQLException {
		try {
			int size = parameters.size();
			// Indexes are 1-based: with 3 slots, 1 to 3 are valid and 0 or 4 throw.
			if (parameterIndex < 1 || parameterIndex > size) {
				throw throwingSQLException(
						"Parameter index out of bounds [1, %d]: %d", size,
						parameterIndex);
			}
			int index = parameterIndex - 1;
			TypedValue typedValue = parameters.get(index);
			// The slot is null only if the parameter SQLDA was never applied.
			if (typedValue == null) {
				throw throwingSQLException(
						"No TypedValue defined for parameterIndex %d", index);
			}
			typedValue.value = object;
			typedValue.type = sqlType;
			// A null value on a slot without a described type gets a db2Type derived from the JDBC
			// type and skips everything below.
			if (object == SQL_NULL && typedValue.db2Type == 0) {
				typedValue.db2Type = Db2TypeInfo.fromJdbcType(sqlType).type;
				return;
			}
			if (typedValue.value != SQL_NULL) {
				tryConvertToTargetType(parameterIndex, typedValue);
			}
			// Tested on the caller's object rather than the converted value, so a byte array
			// turned into a Blob still records the array length.
			if (object instanceof byte[]) {
				typedValue.columnLength = ((byte[]) object).length;
			}
			// A string produced from a String or a Timestamp is marked varying length (-1), so its
			// size is taken from the text.
			if (typedValue.value instanceof String
					&& (object instanceof String || object instanceof Timestamp)) {
				typedValue.columnLength = -1;
			}
		} catch (SQLException e) {
			// Don't re-wrap our own wrapped exceptions (e.g. SQLDataException
			// from tryConvertToTargetType()) into a SQLException.
			throw throwing(e);
		} catch (Exception e) {
			// Runtime failures are wrapped with the index, value and type; SQLExceptions above are
			// rethrown unwrapped.
			throw throwingSQLException(e, "parameterIndex=%,d, object=%s, sqlType=%s",
					parameterIndex, object, sqlType);
		}
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		final String m = traceEntry("setRef(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		checkToThrowSQLFeatureNotSupportedException("setRef()");
		traceExit(m);
	}

	/**
	 * RowId has no case in the conversion switch, so it is stored as given.
	 */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		final String m = traceEntry("setRowId(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.ROWID);
		traceExit(m);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		final String m = traceEntry("setShort(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.SMALLINT);
		traceExit(m);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		final String m = traceEntry(
				"setSQLXML(parameterIndex=%,d, xmlObject=%s)", parameterIndex,
				xmlObject);
		setParameter(parameterIndex, xmlObject, Types.SQLXML);
		traceExit(m);
	}

	/**
	 * Against numeric, date, time, LOB or XML column types the text is parsed or wrapped during
	 * conversion, and a malformed value raises a value conversion exception.
	 */
	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		final String m = traceEntry("setString(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.VARCHAR);
		traceExit(m);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		final String m = traceEntry("setTime(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		setParameter(parameterIndex, x, Types.TIME);
		traceExit(m);
	}

	/**
	 * The time-of-day fields read in the calendar's zone are rebuilt in the default zone, and
	 * milliseconds are dropped.
	 */
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		final String m = traceEntry("setTime(parameterIndex=%,d, x=%s, cal=%s)", parameterIndex, x, cal);
		Calendar safeCal = toSafeCalendar(cal);
		safeCal.setTime(x);
		int h = safeCal.get(Calendar.HOUR_OF_DAY);
		int min = safeCal.get(Calendar.MINUTE);
		int s = safeCal.get(Calendar.SECOND);
		Time normalized = new Time(h, min, s);
		setParameter(parameterIndex, normalized, Types.TIME);
		traceExit(m);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		final String m = traceEntry("setTimestamp(parameterIndex=%,d, x=%s)", parameterIndex, x);
		setParameter(parameterIndex, x, Types.TIMESTAMP);
		traceExit(m);
	}

	/**
	 * Fields are read in the calendar's zone and rebuilt in the default zone. The year is offset
	 * by 1900, the month is 0-based, and the nanoseconds are copied unchanged from x.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		final String m = traceEntry("setTimestamp(parameterIndex=%,d, x=%s, cal=%s)",
				parameterIndex, x, cal);
		Calendar safeCal = toSafeCalendar(cal);
		safeCal.setTime(x);
		int y = safeCal.get(Calendar.YEAR) - 1900;
		int mnh = safeCal.get(Calendar.MONTH);
		int d = safeCal.get(Calendar.DAY_OF_MONTH);
		int h = safeCal.get(Calendar.HOUR_OF_DAY);
		int mn = safeCal.get(Calendar.MINUTE);
		int s = safeCal.get(Calendar.SECOND);
		Timestamp normalized = new Timestamp(y, mnh, d, h, mn, s, x.getNanos());
		setParameter(parameterIndex, normalized, Types.TIMESTAMP);
		traceExit(m);
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		final String m = traceEntry(
				"setUnicodeStream(parameterIndex=%,d, x=%s, length=%s)",
				parameterIndex, x, length);
		checkToThrowSQLFeatureNotSupportedException("setUnicodeStream()");
		traceExit(m);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		final String m = traceEntry("setURL(parameterIndex=%,d, x=%s)",
				parameterIndex, x);
		checkToThrowSQLFeatureNotSupportedException("setURL()");
		traceExit(m);
	}

	/**
	 * The two factories differ only in which CmbuBufferFactory method they call. Both read
	 * sectionNumber and the character conversion when called, not when created.
	 */
	private final ParamsBufferFactory bufferFactoryForUpdate = new ParamsBufferFactory() {
		@Override
		public CmbuHlParamsBuffer createParamsBuffer(
				List<TypedValue> params) throws SQLException {
			return CmbuBufferFactory.getFactory().createParamsBufferForUpdate(
					params, sectionNumber, getCharacterConversion(), 0);

		}
	};

	private final ParamsBufferFactory bufferFactoryForQuery = new ParamsBufferFactory() {
		@Override
		public CmbuHlParamsBuffer createParamsBuffer(
				List<TypedValue> params) throws SQLException {
			return CmbuBufferFactory.getFactory().createParamsBuffer(
					params, sectionNumber, getCharacterConversion(), 0);

		}
	};

	/**
	 * The value's timezone must match the requested form, or IllegalArgumentException is thrown,
	 * which conversion wraps. The precision passed on is 12 for the DB2 and DRDAorDB2 database
	 * types and 6 otherwise.
	 */
	private String timestampToString(DvTimestamp ts, boolean withTimezone) {
		if (withTimezone && !ts.hasTimezone())
			throw new IllegalArgumentException("specified timestamp has no timezone data.");
		if (!withTimezone && ts.hasTimezone())
			throw new IllegalArgumentException("specified timestamp has timezone data but was stringified without it.");

		int precision = !getDatabaseType().equals(DvDatabaseType.DB2)
		&& !getDatabaseType().equals(DvDatabaseType.DRDAorDB2)
				? 6 : 12;
		return ts.toTargetString(precision);
	}

	/**
	 * Builds one entry per used SQLVAR. Nullability and mode are always reported as unknown, and
	 * signedness is true only for JDBC types whose Java class is a Number.
	 */
	protected DvParametersMetaData toDvParametersMetaData(
			SqldaBuffer sqldaBuffer) throws SQLException {
		assert sqldaBuffer != null;
		int pCount = sqldaBuffer.getSqlvarCount();
		int usedCount = sqldaBuffer.getSqlvarUsedCount();
		DvParameterMetaData[] paramsForMetaData = new DvParameterMetaData[usedCount];

		// Iterates over every SQLVAR but skips those at or beyond the used count, leaving them out
		// of the array.
		for (int i = 0; i < pCount; i++) {
			String name = sqldaBuffer.getColumnName(i);
			int scale = sqldaBuffer.getColumnScale(i);
			int precision = sqldaBuffer.getColumnPrecision(i);
			int db2type = sqldaBuffer.getNativeColumnType(i);
			int colLength = sqldaBuffer.getColumnLength(i);
			if (i >= usedCount)
				continue;
			{
				int type = Db2TypeInfo.matchDb2TypeToJdbcType(db2type, colLength);
				String className = JdbcTypes.getColumnClassName(type);
				String typeName = Db2TypeInfo.getDb2TypeName(db2type, colLength);
				boolean signed = Number.class.isAssignableFrom(JdbcTypes.classFromType(type));
				int nullable = ParameterMetaData.parameterNullableUnknown;
				int mode = ParameterMetaData.parameterModeUnknown;
				switch (type) {
					// For a timestamp, the SQLDA scale serves as precision and 20 less as scale:
					// 26 gives precision 26 and scale 6.
					case Types.TIMESTAMP :
						precision = scale;
						scale = scale - 20;
						break;
					// For a timestamp with timezone, the scale is the column length minus 148 and
					// the precision is 26 more: length 154 gives scale 6 and precision 32.
					case Types.TIMESTAMP_WITH_TIMEZONE :
						scale = colLength - 148;
						precision = scale + 26;
						break;
					default :
						break;
				}
				
				// Clamps any negative result, such as a timestamp scale below 20, to 0.
				if (scale < 0) {
					scale = 0;
				}
				paramsForMetaData[i] = new DvParameterMetaData(name, className,
						nullable, signed, mode, scale, precision, type,
						typeName);
			}
		}
		return new DvParametersMetaData(paramsForMetaData);
	}

	/**
	 * Cloning keeps the setters from changing a calendar the caller passed in.
	 */
	private Calendar toSafeCalendar(Calendar cal) {
		Calendar safeCal;
		if (cal == null) {
			safeCal = Calendar.getInstance();
		} else {
			safeCal = (Calendar) cal.clone();
		}
		return safeCal;
	}

	@Override
	public String toString() {
		return String.format("%s[sql=%s, api=%s]", super.toString(), nativeSql, api);
	}
	/**
	 * Called from setParameter only for non-null values. Any exception, including an SQLException,
	 * is wrapped as a value conversion exception naming the db2Type and JDBC type.
	 */
	protected void tryConvertToTargetType(int parameterIndex, TypedValue typedValue) throws SQLException {
		
		/*
		 * Any conversion failure is wrapped into a value conversion exception.
		 */
		try {
			tryConvertToTargetTypeNoWrapEx(parameterIndex, typedValue);
		} catch (Exception e) {
			throw throwing(DvAbstractResultSet.valueConversionException( e, typedValue.db2Type+"", typedValue.type+""));
		}
		
	}

	/**
	 * Converts the parameter value from its JDBC type to a value matching the
	 * DB2 type of the target column.
	 */
	private void tryConvertToTargetTypeNoWrapEx( int parameterIndex, TypedValue typedValue ) throws Exception {
		// Converted before the main switch so that the numeric branch handles booleans. true into
		// a column typed 496 becomes short 1 and then Integer 1.
		if(typedValue.type == Types.BOOLEAN){
				
			typedValue.value = (short)( (boolean)(Boolean)typedValue.value?1:0 );
			typedValue.type = Types.SMALLINT;
		}
		// A Clob for a column that is no LOB goes as its text, which the string cases below
		// convert as for setString.
		if ((typedValue.type == Types.CLOB || typedValue.type == Types.NCLOB) && !isLobType(typedValue.db2Type)) {
			Clob clob = (Clob) typedValue.value;
			typedValue.value = clob.getSubString(1, (int) clob.length());
			typedValue.type = Types.VARCHAR;
		}
		
		// The caller guarantees a non-null value. The string form is taken after the Clob step, so
		// it holds the Clob's text.
		final String valueToString = typedValue.value.toString();

		switch(typedValue.type){
			case Types.LONGNVARCHAR :
			case Types.NCHAR :
			case Types.NVARCHAR :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR : {
				switch (typedValue.db2Type) {
					// Date.valueOf accepts only the yyyy-[m]m-[d]d form, so other text fails and
					// is wrapped by the caller. The value goes out normalized as a String.
					case 384 :
					case 385 :
						typedValue.value = Date.valueOf(valueToString).toString();
						break;
					// Time.valueOf accepts only hh:mm:ss and sends the normalized text.
					case 388 :
					case 389 :
						typedValue.value = Time.valueOf(valueToString).toString();
						break;
					case 392 :
					case 393 :
						typedValue.value = timestampToString(DvTimestamp.valueOf(valueToString), false);
						break;
					// Text for these column types is wrapped in a connection Clob, so the LOB
					// paths handle it.
					case 408 :
					case 409 : {
						Clob clob = getConnection().createClob();
						clob.setString(1, valueToString);
						typedValue.value = clob;
						typedValue.type = Types.CLOB;
						break;
					}
					// Parsed as double, then narrowed to Float when the slot's data size is at
					// most 4 and the value fits. "1.5" becomes Float 1.5, while "1e300" stays
					// Double.
					case 480 :
					case 481 : {
						double df = Double.valueOf(valueToString);
						typedValue.value = df;
						typedValue.type = Types.DOUBLE;
						if (typedValue.getDataSize() <= 4 && -Float.MAX_VALUE <= df
								&& df <= Float.MAX_VALUE) {
							typedValue.value = Float.valueOf(valueToString);
							typedValue.type = Types.FLOAT;
						}
						break;
					}
					// new BigDecimal throws NumberFormatException on text that is not a number;
					// the caller wraps it.
					case 484 :
					case 485 :
					case 996 :
					case 997 :
						typedValue.value = new BigDecimal(valueToString);
						typedValue.type = Types.DECIMAL;
						break;
					// The valueOf parses reject out-of-range text: "3000000000" fails for the
					// Integer column types.
					case 492 :
					case 493 :
						typedValue.value = Long.valueOf(valueToString);
						typedValue.type = Types.BIGINT;
						break;
					case 496 :
					case 497 :
						typedValue.value = Integer.valueOf(valueToString);
						typedValue.type = Types.INTEGER;
						break;
					case 500 :
					case 501 :
						typedValue.value = Short.valueOf(valueToString);
						typedValue.type = Types.SMALLINT;
						break;
					// Text for these column types becomes an SQLXML from the connection.
					case 988 :
					case 989 : {
						SQLXML sqlxml = getConnection().createSQLXML();
						sqlxml.setString(valueToString);
						typedValue.value = sqlxml;
						typedValue.type = Types.SQLXML;
						break;
					}
					case 2448 :
					case 2449 :
						typedValue.value = timestampToString(DvTimestamp.valueOf(valueToString), true);
						break;
					// Other column types keep the string unchanged.
					default :
						break;
				}
				break;
			}
			case Types.TINYINT :
			case Types.BIGINT :
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.INTEGER :
			case Types.SMALLINT :
			case Types.FLOAT :
			case Types.REAL :
			case Types.DOUBLE :{
				// The cast holds because every JDBC type listed here is set only with Number
				// values.
				final Number number = (Number)typedValue.value;

				/*
				 * Store the value in typedValue.value after knowing target type.
				 */
				switch(typedValue.db2Type){
					// These column types take the number's toString text as VARCHAR; a BigDecimal
					// may give exponent form, such as 1E+3.
					case 448 :
					case 449 :
					case 452 :
					case 453 :{
						typedValue.value = valueToString;
						typedValue.type = Types.VARCHAR;
						break;
					}
					case 480 :
					case 481 :{
						// A column with a data size of at most 4 keeps FLOAT and REAL values as
						// they are, and narrows other numbers to float when in range. Larger
						// columns always get a double.
						if (typedValue.getDataSize() <= 4) {
							switch ( typedValue.type ){
								case Types.FLOAT :
								case Types.REAL:{
									break;
								}
								default : {
									double df = number.doubleValue();
									typedValue.value = df;
									typedValue.type = Types.DOUBLE;					
									if(-Float.MAX_VALUE <= df && df <= Float.MAX_VALUE){
										typedValue.value = number.floatValue();
										typedValue.type = Types.FLOAT;
									}
									break;
								}
							}
						} else {
							typedValue.value = number.doubleValue();
							typedValue.type = Types.DOUBLE;
						}
						break;
					}
					// Decimals pass through unchanged. Floating values go through
					// BigDecimal.valueOf(double), so 0.1 stays 0.1, and other numbers go through
					// longValue().
					case 484 :
					case 485 :{
						switch (typedValue.type) {
							case Types.NUMERIC :
							case Types.DECIMAL :
								break;
							case Types.FLOAT :
							case Types.REAL :
							case Types.DOUBLE :
								typedValue.value = BigDecimal.valueOf(number.doubleValue());
								typedValue.type = Types.DECIMAL;
								break;
							default :
								typedValue.value = BigDecimal.valueOf(number.longValue());
								typedValue.type = Types.DECIMAL;
								break;
						}
						break;
					}
					// longValue() drops any fraction, so 2.9 is sent as 2.
					case 492 :
					case 493 :{
						long dv = number.longValue(); 
						typedValue.value = dv;							
						typedValue.type = Types.BIGINT;
						break;
					}
					case 496 :
					case 497 :{
						// Range-checked on the long value: 3,000,000,000 throws, while
						// 2,147,483,647 passes.
						long dv = number.longValue(); 
						if(Integer.MIN_VALUE <= dv && dv <= Integer.MAX_VALUE){
							typedValue.value = number.intValue();
							typedValue.type = Types.INTEGER;
						} else {
							throw throwingSQLException("casting %d to Integer causes overflow", dv);
						}
						break;
					}
					case 500 :
					case 501 :{
						// The same check for short: 40,000 throws, while 32,767 passes.
						long dv = number.longValue(); 
						if(Short.MIN_VALUE <= dv && dv <= Short.MAX_VALUE){
							typedValue.value = number.shortValue();
							typedValue.type = Types.SMALLINT;
						} else {
							throw throwingSQLException("Casting %d to Short causes overflow", dv);
						}
						break;
					}

					/*
					 * If double/float is NaN or infinite, it is sent as a string.
					 */
					case 996 :
					case 997 : {
						typedValue.type = Types.DECIMAL;
						// A BigDecimal keeps its value and only its type is set to DECIMAL.
						if( number instanceof BigDecimal ){
						} else if( Double.isNaN(number.doubleValue()) ){
							typedValue.type = Types.VARCHAR;
							typedValue.value = "NaN";
						} else if(Double.isInfinite(number.doubleValue())){
							typedValue.type = Types.VARCHAR;
							typedValue.value = number.doubleValue() > 0 ? "Infinity" : "-Infinity";
						} else if (number instanceof Float || number instanceof Double)
							typedValue.value = BigDecimal.valueOf(number.doubleValue());
						else
							typedValue.value = BigDecimal.valueOf(number.longValue());
						break;
					}
					default :
						break;
				}
				break;
			}
			// Bytes are wrapped as a Blob or as SQLXML for the matching column types; other column
			// types keep the array.
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY : {	
				switch(typedValue.db2Type){

					case 404 :
					case 405 :{
						Blob blob = getConnection().createBlob();
						byte[] bytes = (byte[])typedValue.value;
						blob.setBytes(1, bytes);
						typedValue.value = blob;
						typedValue.type = Types.BLOB;
						break;
					}

					case 988 :
					case 989 :{
						SQLXML sqlxml = getConnection().createSQLXML();

						byte[] bytes = (byte[])typedValue.value;
						try(OutputStream os = sqlxml.setBinaryStream()){
							os.write(bytes);

						} catch (IOException e) {
							throw throwingSQLException(e, "parameterIndex=%,d, typedValue=%s", parameterIndex, typedValue);
						}
						typedValue.value = sqlxml;
						typedValue.type = Types.SQLXML;
						break;
					}
					default :
						break;
				}	
				break;
			}
			// Dates always go out as VARCHAR: as a full timestamp string for columns typed
			// 392/393, and otherwise as Date.toString().
			case Types.DATE: {
				switch(typedValue.db2Type){
					case 392 :
					case 393 : {						
						DvTimestamp timestamp = DvTimestamp.valueOf( (Date)typedValue.value );

						typedValue.value = timestampToString(timestamp, false);
						break;
					}

					default :
						typedValue.value = valueToString;
						break;
				}
				typedValue.type = Types.VARCHAR;
				break;
			}

			// Times always go out as VARCHAR. Except for columns typed 392/393, colons become
			// dots, so 12:34:56 is sent as 12.34.56.
			case Types.TIME : {
				switch(typedValue.db2Type){
					case 392 :
					case 393 :{
						DvTimestamp timestamp = DvTimestamp.valueOf((Time)typedValue.value);
						typedValue.value = timestampToString(timestamp, false);
						break;
					}
					default :
						typedValue.value = valueToString.replace(':','.');
						break;
				}
				typedValue.type = Types.VARCHAR;
				break;
			}
			case Types.TIMESTAMP :
			case Types.TIMESTAMP_WITH_TIMEZONE :
			{
				// Initially true only for columns typed 2448/2449; columns of other types adopt
				// the value's own flag below.
				boolean columnHasTimezone =  typedValue.db2Type == 2448
				|| typedValue.db2Type == 2449;

				DvTimestamp timestamp;
				// Only an object whose class is exactly java.util.Date takes the second branch.
				// Everything else that is not a Calendar is cast to java.sql.Timestamp, and a
				// failed cast is wrapped by the caller.
				if(typedValue.value instanceof Calendar){
					timestamp = DvTimestamp.valueOf((Calendar)typedValue.value, columnHasTimezone);
				} else if(typedValue.value.getClass().equals(java.util.Date.class)){
					timestamp = DvTimestamp.valueOf((java.util.Date)typedValue.value);
				} else { 
					timestamp = DvTimestamp.valueOf((java.sql.Timestamp)typedValue.value);
				}

				
				// Columns without timezone reject values that carry one, and columns with timezone
				// require one.
				switch(typedValue.db2Type){
					case 384 :
					case 385 :
					case 388 :
					case 389 :
					case 392 :
					case 393 :{
						if(timestamp.hasTimezone())
							throw throwingSQLException("given Timestamp value has timezone but is applied on a column without timezone");
						break;
					}
					case 2448 :
					case 2449 :{
						
						if(!timestamp.hasTimezone())
							throw throwingSQLException("given Timestamp value has no timezone but is applied on a column with timezone");
						break;
					}
					default:
						columnHasTimezone = timestamp.hasTimezone();
						break;
				}
						
				// Date and time columns get only their part of the timestamp; every other column
				// gets the full string at the server-dependent precision.
				switch(typedValue.db2Type){
					case 384 :
					case 385 :{
						typedValue.value = timestamp.toDate().toString();
						break;
					}
					case 388 :
					case 389 :{
						typedValue.value =  timestamp.toTime().toString();
						break;
					}
					default :{
						typedValue.value = timestampToString(timestamp, columnHasTimezone);
						break;
					}
				}
				typedValue.type = Types.VARCHAR;
				break;
			}
			default :
				break;
		}
	}

	
	/**
	 * Lets the LOB-aware buffer code build either the query or the update flavour of a params
	 * buffer without knowing which.
	 */
	private interface ParamsBufferFactory {
		CmbuHlParamsBuffer createParamsBuffer(List<TypedValue> params)
				throws SQLException;
	}

	/**
	 * One cell value for a parameter in a PreparedStatement call, part of the
	 * CmbuParamsBuffer. The value is stored with its Java standard JDBC type
	 * and the DB2 type of the parameter.
	 */
	public static final class TypedValue {
		/**
		 * Used by check() and getTypeInfo() to build their exceptions.
		 */
		static final DvLogger logger = DvLogger.createFormatterLogger(TypedValue.class);

		/** The value stored. */
		public Object value = SQL_NULL;

		/** The Java JDBC type of the stored value. */
		public int type = UNTYPED;
		public String typeName;
		public int db2Type = UNTYPED;
		/**
		 * -1 marks a varying length, whose size is derived from the value.
		 */
		public int columnLength = DvPreparedStatement.TypedValue.VARYING_LENGTH;
		public int scale;
		public boolean isMarker;
		public int batchIndex = -1;
		public int valueIndex = -1;
		public boolean isBaseSQLVAR = true; // false if this object represents a
											// second level sqlvar
		public int ccsid;
		public CharsetProxy charset;

		private static final int VARYING_LENGTH = -1;

		/**
		 * The charset is derived from CCSID 0 until another constructor overrides it.
		 */
		public TypedValue(int db2Type, int columnLength) {
			this.db2Type = db2Type;
			this.columnLength = columnLength;
			this.charset = Charsets.toCharsetFromCcsid(0);
		}

		/**
		 * The copy shares the value reference, so a LOB or stream in it is the same object as in
		 * the original.
		 */
		public TypedValue(TypedValue other) {
			this.value = other.value;
			this.type = other.type;
			this.typeName = other.typeName;
			this.db2Type = other.db2Type;
			this.columnLength = other.columnLength;
			this.scale = other.scale;
			this.isMarker = other.isMarker;
			this.batchIndex = other.batchIndex;
			this.valueIndex = other.valueIndex;
			this.isBaseSQLVAR = other.isBaseSQLVAR;
			this.ccsid = other.ccsid;
			this.charset = other.charset;
		}

		public TypedValue(int db2Type, int columnLength, int ccsid) {
			this(db2Type, columnLength);
			this.ccsid = ccsid;
			this.charset = Charsets.toCharsetFromCcsid(ccsid);
		}

		public TypedValue(int db2Type, int columnLength, CharsetProxy charset) {
			this(db2Type, columnLength);
			this.charset = charset;

		}

		/**
		 * Applies only to base entries. A null value with no JDBC type fails, reporting the
		 * 0-based index as 1-based; after clear() a slot fails until a setter runs again.
		 */
		public void check(int index) throws SQLException {
			if (isBaseSQLVAR && value == SQL_NULL && type == UNTYPED)
				throw logger.throwingSQLException(
						"The value at column %d is null and its type was not set. Call one of the java.sql.PreparedStatment set APIs",
						index + 1);
		}

		/**
		 * db2Type and columnLength are kept, so the server-described type survives clearing.
		 */
		public void clear() {
			value = SQL_NULL;
			type = UNTYPED;
		}

		public int getByteSize() throws SQLException {
			// For varying-length types, -1 is passed so the size is computed from the value.
			int columnLengthArg = DrdaConstants.isVarLength(db2Type) ? -1
					: columnLength;
			return CmbuRowData.getByteSize(getTypeInfo(), columnLengthArg,
					getPrecision(), this.value, charset);
		}

		public int getByteSize(int dataSize) throws SQLException {
			return CmbuRowData.getByteSize(getTypeInfo(), dataSize);
		}

		/**
		 * Extension entries report their stored length directly, which for LOBs is the byte size
		 * set in modifyLobParams.
		 */
		public int getDataSize() throws SQLException {
			return isBaseSQLVAR ? getDataSize(getTypeInfo()) : columnLength;
		}

		public int getDataSize(TypeInfo typeInfo) throws SQLException {
			int columnLengthArg = DrdaConstants.isVarLength(db2Type) ? -1
					: columnLength;
			return CmbuRowData.getDataSize(typeInfo, columnLengthArg,
					getPrecision(), this.value, charset);

		}

		/**
		 * Graphic types count double-byte characters, so a 20-byte value gives a length of 10.
		 */
		public int getSqlvarLength() throws SQLException {
			return isDbcs() ? getDataSize() / 2 : getDataSize();
		}


		private boolean isDbcs() {
			return DrdaConstants.isGraphic(db2Type);
		}

		public byte getPrecision() {
			/*
			 * Returns the precision of BigDecimal & real decimal type, not the column type
			 */
			byte p;
			if (isDecimal()) {
				final BigDecimal bd = (BigDecimal) value;

				// A fraction whose scale exceeds its precision gets scale plus one, capped at 31.
				// 0.005 has scale 3 and precision 1, so it gives 4, while 12.5 gives its precision
				// 3. Values that are not decimals give 0.
				if ((bd.scale() > bd.precision()) && bd.abs().compareTo(BigDecimal.ONE) < 0) {
					p = (byte) Math.min(31, (bd.scale() + 1));
				} else {
					p = (byte) bd.precision();
				}
			} else {
				p = 0;
			}
			return p;
		}

		public byte getScale() {
			/*
			 * Returns the scale of BigDecimal's, not the column scale of DECIMAL
			 */
			return isDecimal() ? (byte) ((BigDecimal) value).scale() : 0;
		}

		/**
		 * Turns a missing type into an SQLException that names this value.
		 */
		private TypeInfo getTypeInfo() throws SQLException {
			final TypeInfo typeInfo = tryGetTypeInfo();
			if (typeInfo == null) {
				throw logger
						.throwingSQLException(
								"DvPreparedStatement.TypedValue type not implemented: %s",
								this);
			}
			return typeInfo;
		}

		/**
		 * True only when both the column type is 484/485 and the value is already a BigDecimal, as
		 * the numeric conversion leaves it.
		 */
		public boolean isDecimal() {
			return (db2Type == 484 || db2Type == 485) && value instanceof BigDecimal;
		}

		@Override
		public String toString() {
			return String.format(
					"%s [value=%s, type=%d, db2Type=%d (%s)]",
					super.toString(),
					value,
					type,
					db2Type,
					DrdaConstants.getTypeName(db2Type));
		}

		/**
		 * Version that does not report errors.
		 * 
		 * @return null if the type cannot be determined.
		 */
		TypeInfo tryGetTypeInfo() {
			// With no db2Type set, the type is inferred from the value's Java class, and a null
			// value gives null.
			return db2Type == UNTYPED ? (value != null ? Db2TypeInfo.tryFromJavaType(value.getClass()) : null) : Db2TypeInfo
					.fromDb2Type(db2Type);
		}
	}
}
