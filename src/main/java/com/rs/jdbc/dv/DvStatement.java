/*
 * Runs SQL for a JDBC statement over the DV binary protocol: it builds request buffers with
 * CmbuBufferFactory, sends them on the parent DvConnection and turns replies into result sets,
 * update counts and warnings. The public execute, executeQuery and executeUpdate overloads lead to
 * execute0, executeQuery0 and executeUpdate0. Each translates the SQL with nativeSql and then
 * picks a path: a CallableStatement for CALL text, the connection's commit or rollback for those
 * bare keywords, a single-connection query, a parallel I/O query or a MapReduce fan-out across
 * several connections. The multi-connection paths run Callable tasks that pass DvCmbuResultSet
 * objects through a read queue and a more queue shared with the consuming result set. They stop
 * when the shared expectedSqlEntb counter reaches zero or the stop flag is set. A section number
 * borrowed at construction names this statement's cursor in every request and is handed back on
 * close.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.cmbu.CmbuBuffer;
import com.rs.jdbc.dv.cmbu.CmbuBufferChain;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuChainedHlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuCharacterConversion;
import com.rs.jdbc.dv.cmbu.CmbuHlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlSegment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements JDBC's {@link Statement} for the DV efficient binary protocol.
 *
 */
public class DvStatement extends DvCloseableObject<DvConnection<?>> implements Statement {

	/**
	 * Marks that no section number is held, either because the statement is a proxy or because the
	 * number was already returned; returnSectionNumber hands back only values that differ from it.
	 */
	private static final int NO_SECTION_NUMBER = 0;

	/**
	 * Shared zero-length result that executeBatch returns for an empty batch, so no array is
	 * allocated on each call.
	 */
	protected static final int[] EMPTY_INT_ARRAY = new int[0];

	/**
	 * Update count meaning no count is available; it is set before every execution and stays set
	 * when a result set becomes the current result.
	 */
	protected static final int NO_RESULTS = -1;

	/**
	 * Validated once in the constructor and fixed for the statement's life; resultSetType also
	 * decides in executeQuery whether a scrollable result set class is built.
	 */
	private final int resultSetType;
	private final int resultSetConcurrency;
	private final int resultSetHoldability;

	/**
	 * Validated by Checker in the setters; this class only stores these values and reports them
	 * through the JDBC getters.
	 */
	private int fetchDirection;
	private int fetchSize;
	private int maxRows;

	/**
	 * Stored and returned as given by setRowOffset, with no range check.
	 */
	private int rowOffset;
	/**
	 * Integer.MAX_VALUE stands for no limit: both the constructor and setMaxFieldSize map 0 to it,
	 * so getMaxFieldSize reports Integer.MAX_VALUE rather than 0.
	 */
	private int maxFieldSize = Integer.MAX_VALUE;

	private boolean poolable;
	private boolean closeOnCompletion;
	/**
	 * Passed to the connection's nativeSQL0 on every translation, so a change affects only SQL
	 * executed or batched after it.
	 */
	private boolean escapeProcessing = true;

	/**
	 * Current result of the last execution; it is closed and cleared before each new execution and
	 * on close, and replaced through setResultSet so the getter arrays are resized with it.
	 */
	protected DvAbstractResultSet resultSet;

	/**
	 * Holds the last update count, or NO_RESULTS when the current result is a result set or
	 * nothing has run.
	 */
	protected int updateCount = NO_RESULTS;

	/**
	 * Timeout in milliseconds passed to every connection execute call made by this statement.
	 */
	private long queryTimeoutMillis = 0L;

	/**
	 * Holds SQL already translated by nativeSql, so executeBatch sends the entries as they are; it
	 * is emptied by clearBatch or after a batch whose replies were all handled.
	 */
	protected final List<String> batch = new ArrayList<>();

	/**
	 * Cursor section this statement uses in query, update, fetch, batch and close-cursor requests.
	 */
	protected short sectionNumber = NO_SECTION_NUMBER;

	/**
	 * Written by cancel; volatile so a write from another thread is visible to the thread running
	 * the statement.
	 */
	private volatile boolean canceled;

	/**
	 * Thread that last sent a request through execute; volatile because cancel reads it from
	 * another thread.
	 */
	private volatile Thread executeThread;

	/**
	 * Delegate created for CALL text, and for every update on legacy database types. Only one is
	 * kept, so each new delegation closes the previous one first.
	 */
	private CallableStatement callableStatement;

	private final CharsetProxy charset;
	/**
	 * Read once from the data source; fillValues caches rows only when the read queue size has
	 * reached it, and never when it is negative.
	 */
	private final int mapReduceFillValueThreshold;
	/**
	 * Counts fillValues calls that got past the early returns and began caching rows.
	 */
	private int fillValuesCount;

	/**
	 * One slot per column of the current result set, filled by setGetApi using 1-based column
	 * indexes. fillValues uses it to pick the getter that pre-reads each column, and getApisArgs
	 * holds the matching extra argument such as a scale, Calendar or Class.
	 */
	private DvAbstractResultSet.GetApi[] getApis;
	private Object[] getApisArgs;

	/**
	 * Constructs a new instance.
	 *
	 * @param dvConnection
	 *            {@link DvConnection}
	 * @param resultSetType
	 *            Either {@link ResultSet#TYPE_FORWARD_ONLY}, {@link ResultSet#TYPE_SCROLL_INSENSITIVE}
	 *            or {@link ResultSet#TYPE_SCROLL_SENSITIVE}.
	 * @param resultSetConcurrency
	 *            Either {@link ResultSet#CONCUR_READ_ONLY} or {@link ResultSet#CONCUR_UPDATABLE}.
	 * @param resultSetHoldability
	 *            Either {@link ResultSet#CLOSE_CURSORS_AT_COMMIT} or {@link ResultSet#HOLD_CURSORS_OVER_COMMIT}.
	 * @param charset
	 *            The character set used to encode and decode.
	 * @param proxy
	 *            Whether this is a proxy, in which case we will not borrow a section number.
	 * @throws SQLException
	 *             Thrown when an error occurs.
	 */
	DvStatement(final DvConnection<?> dvConnection, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability, final CharsetProxy charset,
			final boolean proxy) throws SQLException {
		// The parent connection is registered first, because getConnection and the section-number
		// borrowing below go through it.
		super(dvConnection);
		final DvDataSource dvDataSource = dvConnection.getDvDataSource();
		// The validated values are stored and also used in the unsupported-feature messages below.
		this.resultSetType = Checker.checkResultSetType(resultSetType);
		this.resultSetConcurrency = Checker.checkResultSetConcurrency(resultSetConcurrency);
		this.resultSetHoldability = Checker.checkResultSetHoldability(resultSetHoldability);
		this.charset = charset;
		// The connection's metadata decides whether the requested type, concurrency and
		// holdability are supported; a null connection or null metadata skips all three checks.
		final Connection connection = getConnection();
		if (connection != null) {
			final DatabaseMetaData metaData = connection.getMetaData();
			if (metaData != null) {
				if (!metaData.supportsResultSetType(resultSetType)) {
					throw throwingSQLFeatureNotSupportedException("Unsupported ResultSet type: %d", this.resultSetType);
				}
				if (!metaData.supportsResultSetConcurrency(resultSetType, resultSetConcurrency)) {
					throw throwingSQLFeatureNotSupportedException("Unsupported ResultSet concurrency: {%d,%d}", this.resultSetType, this.resultSetConcurrency);
				}
				if (!metaData.supportsResultSetHoldability(resultSetHoldability)) {
					throw throwingSQLFeatureNotSupportedException("Unsupported ResultSet holdability: %d", this.resultSetHoldability);
				}
			}
		}
		this.fetchDirection = ResultSet.FETCH_FORWARD;
		// Proxies borrow nothing; otherwise the connection lends a number keyed by holdability,
		// and returnSectionNumber gives it back with the same holdability.
		this.sectionNumber = proxy ? NO_SECTION_NUMBER : dvConnection.borrowSectionNumber(resultSetHoldability);
		// Starts as the creating thread until the first execute call replaces it.
		this.executeThread = Thread.currentThread();
		this.mapReduceFillValueThreshold = dvDataSource.getMapReduceRowCacheThreshold();
		// Replaces the field's default with the data source's maximum field size; 0 is no limit.
		this.maxFieldSize = dvDataSource.getMaximumFieldSize() == 0 ? Integer.MAX_VALUE : dvDataSource.getMaximumFieldSize();
	}

	@Override
	public void addBatch(final String sql) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("addBatch(sql=%s)", sql);
		// TRACE OFF
		checkOpen();
		// Translation happens now, so a later setEscapeProcessing change does not alter entries
		// already in the batch.
		addBatch0(sql);
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	private void addBatch0(final String userSql) throws SQLException {
		debug(DvMarkers.SQL_BATCH_USER, userSql);
		final String nativeSql = nativeSql(userSql).getSql();
		debug(DvMarkers.SQL_BATCH_SERVER, nativeSql);
		batch.add(nativeSql);
		debug("Added batch item #%,d", batch.size());
	}

	@Override
	public void cancel() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("cancel()");
		// TRACE OFF
		checkOpen();
		canceled = true;
		// Cancellation is only flagged; the executing thread is not interrupted.
		final Thread localExecuteThread = executeThread;
		if (localExecuteThread != null) {
		}
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * Throws only for TYPE_FORWARD_ONLY; scroll-insensitive and scroll-sensitive statements both
	 * pass.
	 */
	void checkScrollable() throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw throwingSQLException("Result set cursor may move only forward as specifed by ResultSet.TYPE_FORWARD_ONLY");
		}
	}

	/**
	 * Throws only for CONCUR_READ_ONLY; CONCUR_UPDATABLE passes.
	 */
	void checkUpdatable() throws SQLException {
		if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
			throw throwingSQLException("Result set object may not be updated");
		}
	}

	@Override
	public void clearBatch() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("clearBatch()");
		// TRACE OFF
		checkOpen();
		clearBatch0();
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	protected void clearBatch0() throws SQLException {
		batch.clear();
	}

	@Override
	protected void closeImpl() throws SQLException {
		debug(DvMarkers.CLOSE, "Closing statement %s", getSimpleString());
		// The update count is cleared and the current result set closed before the section number
		// is returned and reset to zero.
		updateCount = NO_RESULTS;
		closeResultSet();
		returnSectionNumber();
		// Close any callable statement created for a CALL
		if (callableStatement != null) {
			callableStatement.close();
		}
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("closeOnCompletion()");
		// TRACE OFF
		checkOpen();
		this.closeOnCompletion = true;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * The field is nulled after closing, so a second call does nothing.
	 */
	protected void closeResultSet() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
	}

	/**
	 * Sends one request with this statement's timeout and records the calling thread for cancel.
	 * The connection is marked as in a transaction only after a reply returns; an IOException
	 * skips that mark.
	 */
	ByteBuffer execute(final ByteBuffer byteBuffer) throws IOException, SQLException {
		{
			executeThread = Thread.currentThread();
			final DvConnection<?> dvConnection = getDvConnection();
			final ByteBuffer buffer = dvConnection.execute(byteBuffer, queryTimeoutMillis);
			dvConnection.setInTransaction(true);
			return buffer;
		}
	}

	/**
	 * Multi-buffer form used by executeBatch: the connection sends the buffers and hands replies
	 * to responseHandler. Unlike the single-buffer form, it does not mark the connection as in a
	 * transaction.
	 */
	ByteBuffer execute(final List<ByteBuffer> queryRequest, final ResponseHandler responseHandler) throws IOException, SQLException {
		executeThread = Thread.currentThread();
		return getDvConnection().execute(queryRequest, queryTimeoutMillis, null, responseHandler);
	}

	@Override
	public boolean execute(final String sql) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("execute(sql=%s)", sql);
		// TRACE OFF
		checkOpen();
		final boolean result = execute0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("execute(sql=%s, autoGeneratedKeys=%s)", sql, autoGeneratedKeys);
		// TRACE OFF
		checkOpen();
		Checker.checkAutoGeneratedKeys(autoGeneratedKeys);
		final boolean result = execute0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	/**
	 * columnIndexes is traced but otherwise unused; the SQL runs as in the plain execute.
	 */
	@Override
	public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("execute(sql=%s, columnIndexes=%s)", sql, columnIndexes);
		// TRACE OFF
		checkOpen();
		final boolean result = execute0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	/**
	 * columnNames is traced but otherwise unused; the SQL runs as in the plain execute.
	 */
	@Override
	public boolean execute(final String sql, final String[] columnNames) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("execute(sql=%s, columnNames=%s)", sql, columnNames);
		// TRACE OFF
		checkOpen();
		final boolean result = execute0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	/**
	 * Used with matches(), so the whole translated SQL must match, ignoring case: "set  auto-on"
	 * captures ON, while any text before or after, such as a trailing semicolon, makes it fail.
	 */
	private static final Pattern SET_AUTO_PATTERN = Pattern.compile("SET\\s+AUTO-(ON|OFF)", Pattern.CASE_INSENSITIVE);

	private boolean execute0(final String sql) throws SQLException {
		// Warnings from the previous execution are cleared first, so only this execution's
		// warnings remain.
		clearWarnings0();
		debug(DvMarkers.SQL_QUERY_USER, sql);
		final String nativeSql = nativeSql(sql).getSql();
		debug(DvMarkers.SQL_QUERY_SERVER, nativeSql);
		updateCount = NO_RESULTS;
		// Close any callable statement left from a previous CALL
		if (callableStatement != null) {
			callableStatement.close();
		}
		callableStatement = null;
		closeResultSet();
		String autoCommitValue = null;
		// SELECT text returns true with the new result set as current; updateCount stays
		// NO_RESULTS.
		if (isSelect(nativeSql)) {
			setResultSet(executeQuery0(nativeSql));
			return true;
		}
		// CALL text goes to a CallableStatement prepared from the original user SQL rather than
		// the translated text. Its result set or its update count becomes this statement's, and
		// its warnings are copied here.
		if (isCall(nativeSql)) {
			callableStatement = getDvConnection().prepareCall(sql);
			final boolean hasResultSet = callableStatement.execute();
			if (hasResultSet) {
				setResultSet((DvAbstractResultSet) callableStatement.getResultSet());
			} else {
				updateCount = callableStatement.getUpdateCount();
			}
			copyWarnings(callableStatement);
			return hasResultSet;
		}
		// For DVS databases or shadow servers, a bare COMMIT or ROLLBACK (compared ignoring case,
		// with no surrounding text) goes to the connection's commit or rollback instead of the
		// server, and updateCount stays NO_RESULTS.
		if ((getDatabaseType().isDvs() || getDvConnection().isShadowServer()) && "COMMIT".equalsIgnoreCase(nativeSql)) {
			getDvConnection().commit();
			return false;
		}
		if ((getDatabaseType().isDvs() || getDvConnection().isShadowServer()) && "ROLLBACK".equalsIgnoreCase(nativeSql)) {
			getDvConnection().rollback();
			return false;
		}
		// SET AUTO-ON or SET AUTO-OFF is still sent to the server; the connection's auto-commit
		// flag changes only after executeUpdate0 returns without throwing.
		final Matcher matcher = SET_AUTO_PATTERN.matcher(nativeSql);
		if (matcher.matches()) {
			autoCommitValue = matcher.group(1);
		}
		updateCount = executeUpdate0(nativeSql);
		if (autoCommitValue != null) {
			getDvConnection().setAutoCommit_("ON".equalsIgnoreCase(autoCommitValue));
		}
		return false;
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeBatch()");
		// TRACE OFF
		checkOpen();
		final int[] result = executeBatch0();
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	protected int[] executeBatch0() throws SQLException {
		// An empty batch sends nothing and leaves warnings untouched.
		if (batch.isEmpty()) {
			return EMPTY_INT_ARRAY;
		}
		clearWarnings0();
		// Sized to the batch; slots whose replies never arrive stay 0 in the array carried by a
		// BatchUpdateException.
		final int[] updateCounts = new int[batch.size()];
		try {
			// The factory turns the translated entries into a list of buffer chains, given the
			// connection's maximum buffer size; each chain becomes one ByteBuffer, sent in list
			// order.
			final List<CmbuBufferChain> batchBufferList = CmbuBufferFactory.getFactory().createExecuteBatchBuffer(batch, getCharacterConversion(), sectionNumber, 0,
					getDvConnection().getMaximumBufferSize());
			final List<ByteBuffer> byteBufferList = new ArrayList<>(batchBufferList.size());
			for (final CmbuBufferChain cmbuBufferChain : batchBufferList) {
				final ByteBuffer queryRequest = cmbuBufferChain.toByteBuffer();
				byteBufferList.add(queryRequest);
				// TRACE ON
				trace(DvMarkers.BUFFER_DECOMPRESSED, queryRequest, "executeBatch");
				traceDescription(DvMarkers.BUFFER_DESCRIPTION, cmbuBufferChain, "%s executeBatch: ", getSimpleString());
				// TRACE OFF
			}
			execute(byteBufferList, new ResponseHandler() {

				// The index carries over from one reply to the next, so each reply segment fills
				// the next slot: three entries answered as replies of 2 and 1 segments fill slots
				// 0 and 1, then 2.
				int updateIndex = 0;

				@Override
				public void received(final ByteBuffer byteBuffer) throws SQLException {
					final CmbuChainedHlBuffer replyHlBuffer = new CmbuChainedHlBuffer(byteBuffer, getCharacterConversion());
					final List<CmbuBuffer> segments = replyHlBuffer.getSegments();
					for (final CmbuBuffer hlSegment : segments) {
						final CmbuHlSegment cmbuHlSegment = (CmbuHlSegment) hlSegment;
						// Each segment is validated against the reply's base buffer before its row
						// count is taken as that entry's update count.
						cmbuHlSegment.getBody().validate(replyHlBuffer.getBaseBuffer());
						updateCounts[updateIndex] = cmbuHlSegment.getRowCount();
						updateIndex += 1;
					}
				}

			});
			// Cleared only after every reply was handled; when an exception is thrown, the entries
			// stay in the batch.
			batch.clear();
		} catch (final IOException e) {
			// Both IOException and SQLException become a BatchUpdateException carrying the counts
			// filled so far.
			throw throwingBatchUpdateException(e, updateCounts);
		} catch (final SQLException e) {
			throw throwingBatchUpdateException(e, updateCounts);
		}
		return updateCounts;
	}

	/**
	 * Fans the query out to every map-reduce connection of the parent, one task each through
	 * mapReduce. All tasks share two queues sized to the connection count, a
	 * result-set-to-connection map, the expectedSqlEntb counter starting at that count, a future
	 * list and a stop flag; all of these are handed to DvMapReduceResultSet.
	 */
	private DvAbstractResultSet executeMapReduce(final String nativeSql) throws SQLException {
		final DvConnection<?> dvConnection = getDvConnection();
		final List<DvConnection<?>> mapReduceConnections = dvConnection.getMapReduceConnections();
		final int mrCount = mapReduceConnections.size();
		// Capacity equals the connection count: 4 connections leave room for 4 queued result sets,
		// and ArrayBlockingQueue.add throws IllegalStateException when the queue is full.
		final BlockingQueue<DvCmbuResultSet> rsReadQueue = new ArrayBlockingQueue<>(mrCount);
		final BlockingQueue<DvCmbuResultSet> rsMoreQueue = new ArrayBlockingQueue<>(mrCount);
		final Map<ResultSet, DvConnection<?>> rsConnMap = new ConcurrentHashMap<>(mrCount);
		final List<Future<Void>> futureList = new ArrayList<>(mrCount);
		final AtomicInteger expectedSqlEntb = new AtomicInteger(mrCount);
		debug("Sumbitting %,d MapReduce tasks", mrCount);
		final AtomicBoolean stop = new AtomicBoolean();
		for (int connIndex = 0; connIndex < mrCount; connIndex++) {
			final DvConnection<?> mrDvConn = mapReduceConnections.get(connIndex);
			mapReduce(mrDvConn, rsConnMap, this, nativeSql, mrCount, rsReadQueue, rsMoreQueue, expectedSqlEntb, futureList, stop, dvConnection);
		}
		try {
			// The result set's constructor can throw InterruptedException or ExecutionException;
			// both are wrapped as SQLException naming the SQL.
			return new DvMapReduceResultSet(this, expectedSqlEntb, rsReadQueue, rsMoreQueue, futureList, stop);
		} catch (final InterruptedException | ExecutionException e) {
			throw throwingSQLException(e, "nativeSql=%s", nativeSql);
		}
	}

	/**
	 * Runs the first query on the calling thread, then starts one background task that fetches up
	 * to the data source's parallel I/O buffer count of further result sets from it.
	 */
	private DvParallelIoResultSet executeParallelIo(final String nativeSql) throws SQLException {
		final DvConnection<?> dvConnection = getDvConnection();
		final int bufferCount = dvConnection.getDvDataSource().getParallelIoBufferCount();
		final int mrClientNumber = dvConnection.getDvDataSource().getMapReduceClientNumber();
		final int mrClientCount = dvConnection.getMapReduceClientCount();
		final String taskDesc = String.format("%s PIO task MRC(%,d/%,d)", this.getClass().getSimpleName(), mrClientNumber, mrClientCount);
		debug("%s getting ResultSet #1...", taskDesc);
		DvCmbuResultSet resultSet1;
		try {
			// Prepared statements run their own executeQuery; plain statements send the SQL with
			// the data source's map-reduce client number and the connection's client count.
			resultSet1 = (this instanceof DvPreparedStatement) ? ((DvPreparedStatement) this).executeQuery() : executeQuery(nativeSql, dvConnection, mrClientNumber, mrClientCount,
					getCharset());
		} catch (final IOException e) {
			throw throwingSQLException(e, "nativeSql=%s", nativeSql);
		}
		// TRACE ON
		debug("%s ResultSet #1 = %s", taskDesc, resultSet1);
		// TRACE OFF
		final int qSize = bufferCount + 1;
		final BlockingQueue<DvCmbuResultSet> rsReadQueue = new ArrayBlockingQueue<>(qSize);
		final BlockingQueue<DvCmbuResultSet> rsMoreQueue = new ArrayBlockingQueue<>(qSize);
		// Starts at 1 for the single query; the task keeps fetching only while it stays above
		// zero.
		final AtomicInteger expectedSqlEntb = new AtomicInteger(1);
		// The first result set is queued and mapped to the parent connection before the task
		// starts, so the consumer can read it at once.
		rsReadQueue.add(resultSet1);
		final Map<ResultSet, DvConnection<?>> rsConnMap = new ConcurrentHashMap<>(qSize);
		rsConnMap.put(resultSet1, dvConnection);
		final AtomicBoolean stop = new AtomicBoolean();
		final Future<Void> future = parallelIo(dvConnection, rsConnMap, this, resultSet1, taskDesc, nativeSql, bufferCount, rsReadQueue, rsMoreQueue, expectedSqlEntb, stop);
		try {
			return new DvParallelIoResultSet(this, expectedSqlEntb, rsReadQueue, rsMoreQueue, future, stop);
		} catch (final InterruptedException | ExecutionException e) {
			throw throwingSQLException(e, "nativeSql=%s", nativeSql);
		}
	}

	@Override
	public ResultSet executeQuery(final String sql) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeQuery(sql=%s)", sql);
		// TRACE OFF
		checkOpen();
		setResultSet(executeQuery0(sql));
		// TRACE ON
		return traceExit(entry, resultSet);
		// TRACE OFF
	}

	/**
	 * Same as executeQuery but returns DvAbstractResultSet; getGeneratedKeys0 runs its own SELECT
	 * through it.
	 */
	public DvAbstractResultSet executeDvQuery(final String sql) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeDvQuery(sql=%s)", sql);
		// TRACE OFF
		checkOpen();
		setResultSet(executeQuery0(sql));
		// TRACE ON
		return traceExit(entry, resultSet);
		// TRACE OFF
	}

	/**
	 * Sends one query on the given connection, which may be a map-reduce connection rather than
	 * the parent, using this statement's section number and timeout, and wraps the reply as a
	 * result set.
	 */
	DvCmbuResultSet executeQuery(final String nativeSql, final DvConnection<?> dvConn, final int mrClientNumber, final int mrClientCount, final CharsetProxy bufferCharset)
			throws IOException, SQLException {
		debug("%s executing query %s with mrClientNo=%,d, mrCount=%,d, sectionNumber=%,d, queryTimeoutMillis=%,d, nativeSql=%s", dvConn, this.getSimpleString(), mrClientNumber, mrClientCount,
				sectionNumber, queryTimeoutMillis, nativeSql);

		// The request carries the map-reduce client number and count plus the data source's VPD
		// group name, open timeout, I/O thread count and member count, encoded with the given
		// charset.
		final CmbuBuffer hlBuffer = CmbuBufferFactory.getFactory().createSqlBuffer(nativeSql, getCharacterConversion(bufferCharset), sectionNumber, 0, mrClientNumber, mrClientCount,
				getDvDataSource().getVpdGroupName(), getDvDataSource().getVpdGroupOpenTimeoutSeconds(), getDvDataSource().getVpdIoThreadCount(), getDvDataSource().getVpdGroupMemberCount());
		final ByteBuffer byteBuffer = hlBuffer.getByteBuffer();
		// TRACE ON
		traceDescription(DvMarkers.BUFFER_UNCOMPRESSED, hlBuffer, "%s %s.executeQuery(byteBuffer=%s, queryTimeoutMillis=%,d): ", this.getSimpleString(), dvConn.getSimpleString(), byteBuffer,
				queryTimeoutMillis);
		// TRACE OFF
		final ByteBuffer replyByteBuffer = dvConn.execute(byteBuffer, queryTimeoutMillis);
		// The transaction mark goes on the connection that answered, not necessarily the parent.
		dvConn.setInTransaction(true);
		// The reply is decoded with the same charset and with the answering connection's
		// compression type and its CCSID 1208 bug-fix flag.
		final CmbuHlResultSetBuffer resultSetBuffer = CmbuHlResultSetBuffer.wrap(replyByteBuffer, getCharacterConversion(bufferCharset), dvConn.getServerCompressionType(),
				dvConn.doesServerHaveCcsid1208BugFix());

		// Server warnings are recorded before the result set is built.
		readWarnings(resultSetBuffer);
		// Only TYPE_SCROLL_INSENSITIVE gets the scrollable class; forward-only and
		// scroll-sensitive statements both get a plain DvCmbuResultSet.
		if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			return new DvCmbuScrollableResultSet(this, resultSetBuffer, nativeSql, mrClientNumber, mrClientCount, true);
		}
		return new DvCmbuResultSet(this, resultSetBuffer, nativeSql, mrClientNumber, mrClientCount, true);
	}

	private DvAbstractResultSet executeQuery0(final String userSql) throws SQLException {
		updateCount = NO_RESULTS;
		closeResultSet();
		clearWarnings0();
		debug(DvMarkers.SQL_QUERY_USER, userSql);
		final String nativeSql = nativeSql(userSql).getSql();
		debug(DvMarkers.SQL_QUERY_SERVER, nativeSql);
		// CALL text is prepared from the user SQL rather than the translated text, after closing
		// any earlier delegate.
		if (isCall(nativeSql)) {
			if (callableStatement != null) {
				callableStatement.close();
			}
			callableStatement = getDvConnection().prepareCall(userSql);
			final DvAbstractResultSet ret = (DvAbstractResultSet) callableStatement.executeQuery();
			copyWarnings(callableStatement);
			return ret;
		}

		final DvConnection<?> dvConnection = getDvConnection();
		final DvDataSource dvDataSource = dvConnection.getDvDataSource();
		final int dsMapReduceClientNumber = dvDataSource.getMapReduceClientNumber();
		final int mapReduceConnectionCount = dvConnection.getMapReduceClientCount();
		// The client number is checked against the client count before any path is chosen.
		Checker.checkMapReduce(dsMapReduceClientNumber, mapReduceConnectionCount);

		// Order of choice: parallel I/O when the data source enables it; otherwise a single query
		// when the connection reports no map-reduce for this client number; otherwise the
		// MapReduce fan-out.
		if (dvDataSource.isParallelIoEnabled()) {
			return executeParallelIo(nativeSql);
		}
		if (dvConnection.isNotMapReduce(dsMapReduceClientNumber)) {
			try {
				return executeQuery(nativeSql, dvConnection, dsMapReduceClientNumber, mapReduceConnectionCount, getCharset());
			} catch (final IOException e) {
				// The IOException message is kept and the user's SQL is added for context.
				throw throwingSQLException(e, "%s, while executing userSql=%s", e.getMessage(), userSql);
			}
		}
		return executeMapReduce(nativeSql);
	}

	@Override
	public int executeUpdate(final String sql) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeUpdate(sql=%s)", sql);
		// TRACE OFF
		checkOpen();
		final int result = executeUpdate0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeUpdate(sql=%s, autoGeneratedKeys=%s)", sql, autoGeneratedKeys);
		// TRACE OFF
		checkOpen();
		Checker.checkAutoGeneratedKeys(autoGeneratedKeys);
		final int result = executeUpdate0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeUpdate(sql=%s, columnIndexes=%s)", sql, columnIndexes);
		// TRACE OFF
		checkOpen();
		// columnIndexes is traced but otherwise unused.
		final int result = executeUpdate0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("executeUpdate(sql=%s, columnNames=%s)", sql, columnNames);
		// TRACE OFF
		checkOpen();
		// columnNames is traced but otherwise unused.
		final int result = executeUpdate0(sql);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	private int executeUpdate0(final String userSql) throws SQLException {
		updateCount = NO_RESULTS;
		closeResultSet();
		clearWarnings0();
		debug(DvMarkers.SQL_UPDATE_USER, userSql);
		final String nativeSql = nativeSql(userSql).getSql();
		debug(DvMarkers.SQL_UPDATE_SERVER, nativeSql);
		String autoCommitValue = null;
		// On legacy database types every update goes through a CallableStatement prepared from the
		// user SQL, before any COMMIT, ROLLBACK or SET AUTO handling.
		if (getDatabaseType().isLegacy()) {
			if (callableStatement != null) {
				callableStatement.close();
			}
			callableStatement = getDvConnection().prepareCall(userSql);
			final int ret = callableStatement.executeUpdate();
			copyWarnings(callableStatement);
			return ret;
		}
		// Here only DVS databases route a bare COMMIT or ROLLBACK to the connection and return 0;
		// for shadow servers these reach the server as an execute-immediate request.
		if (getDatabaseType().isDvs() && "COMMIT".equalsIgnoreCase(nativeSql)) {
			getDvConnection().commit();
			return 0;
		}
		if (getDatabaseType().isDvs() && "ROLLBACK".equalsIgnoreCase(nativeSql)) {
			getDvConnection().rollback();
			return 0;
		}

		final Matcher matcher = SET_AUTO_PATTERN.matcher(nativeSql);
		if (matcher.matches()) {
			autoCommitValue = matcher.group(1);
		}
		// Sent as a single execute-immediate request on this statement's section number.
		final ByteBuffer queryRequest = CmbuBufferFactory.getFactory().createExecuteImmediateBuffer(nativeSql, getCharacterConversion(), sectionNumber, 0).getByteBuffer();
		try {
			final ByteBuffer responseBuffer = execute(queryRequest);
			final CmbuHlBuffer resultBuffer = CmbuHlBuffer.wrap(responseBuffer, getCharacterConversion(), getDvConnection());
			readWarnings(resultBuffer);
			traceDescription(DvMarkers.BUFFER_DESCRIPTION, resultBuffer, "%s executeUpdate: ", getSimpleString());
			// Auto-commit changes only after the reply is wrapped and its warnings are recorded,
			// so a failed reply leaves the flag as it was.
			if (autoCommitValue != null) {
				getDvConnection().setAutoCommit_("ON".equalsIgnoreCase(autoCommitValue));
			}
			// Stores and returns in one step, so getUpdateCount matches the value returned.
			return updateCount = resultBuffer.getRowCount();
		} catch (final IOException e) {
			throw throwingSQLException(e, "userSql=%s", userSql);
		}
	}

	protected void readWarnings(final CmbuHlBuffer resultBuffer) {
		final String sqlState = resultBuffer.getSqlState();
		final String firstMessage = resultBuffer.getFirstMessage();
		final int sqlCode = resultBuffer.getSqlCode();
		// No warning when the SQL code is 0, or when both SQLSTATE and message are empty; a
		// nonzero code with only a SQLSTATE still adds one.
		if (sqlCode == 0 || (!Strings.isNotEmpty(sqlState) && !Strings.isNotEmpty(firstMessage))) {
			return;
		}
		addSQLWarning(firstMessage, sqlState, sqlCode);
	}

	/**
	 * Pre-reads every remaining row of a result set into an Object[][] cache using the getter
	 * recorded for each column, then rewinds it and hands over the cache. Callers pass the current
	 * read-queue size and the data source's maximum initial cache size just before queuing the
	 * result set.
	 */
	protected DvCmbuResultSet fillValues(final DvCmbuResultSet cmbuResultSet, final int queueSize, final int maxInitialValuesSize) throws SQLException {
		cmbuResultSet.noValues();
		// -1 means never enable the caching
		if (queueSize < mapReduceFillValueThreshold || mapReduceFillValueThreshold < 0) {
			return cmbuResultSet;
		}
		// Getters are read from the result set's own statement.
		final DvAbstractResultSet.GetApi[] getApis = cmbuResultSet.getDvStatement().getGetApis();
		final Object[] getApiArgs = cmbuResultSet.getDvStatement().getGetApiArgs();
		// Nothing is cached until a getter has been recorded for the first column.
		if (getApis == null || getApis[0] == null) {
			return cmbuResultSet;
		}
		// TRACE ON
		debug("fillValues #%,d (resultSet=%s, queueSize=%,d), mapReduceFillValueThreshold=%,d)", fillValuesCount, cmbuResultSet, queueSize, mapReduceFillValueThreshold);
		// TRACE OFF
		Object[][] values = cmbuResultSet.getValues();
		// An earlier cache array held by the result set is reused; otherwise a new one is sized
		// from the row width.
		if (values == null) {
			// Fall back to the column display sizes when the row size is unknown
			int rowByteSize = cmbuResultSet.getRowData().getRowByteSize();
			if (rowByteSize <= 0) {
				rowByteSize = 0;
				final DvResultSetMetaData metaData = cmbuResultSet.getDvResultSetMetaData();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					rowByteSize += metaData.getColumnDisplaySize(i);
				}
			}
			// Initial row count is the smaller of maxInitialValuesSize and maximum buffer size
			// divided by row bytes: 32768-byte buffers and 100-byte rows guess 327 rows, cut to
			// 100 if the maximum is 100.
			final int maximumBufferSize = cmbuResultSet.getDvConnection().getMaximumBufferSize();
			final int rowCountGuess = maximumBufferSize / rowByteSize;
			values = new Object[Math.min(maxInitialValuesSize, rowCountGuess)][getApis.length];
		}
		fillValuesCount++;
		int rowCount = 0;
		// next(null) walks the rows; each column is read with its recorded getter.
		while (cmbuResultSet.next(null)) {
			// Row arrays left from a reused cache are refilled in place; a missing row is
			// allocated with one slot per getter.
			Object[] row = values[rowCount];
			if (row == null) {
				row = new Object[getApis.length];
			}
			for (int i = 0; i < row.length; i++) {
				final int columnIndex = i + 1;
				Object value = null;
				// Each extra argument is cast to what its getter needs, so the argument given to
				// setGetApi must match: an Integer scale, a Charset, a Calendar, a Class or a type
				// map.
				switch (getApis[i]) {
				case ARRAY:
					value = cmbuResultSet.getArray(columnIndex);
					break;
				case ASCII_STREAM:
					value = cmbuResultSet.getAsciiStream(columnIndex);
					break;
				case BIG_DECIMAL:
					value = cmbuResultSet.getBigDecimal(columnIndex);
					break;
				case BIG_DECIMAL_SCALE:
					value = cmbuResultSet.getBigDecimal(columnIndex, (Integer) getApiArgs[i]);
					break;
				case BINARY_INPUT_STREAM:
					value = cmbuResultSet.getInputStream(columnIndex, CharsetProxy.wrap((Charset) getApiArgs[i]));
					break;
				case BINARY_STREAM:
					value = cmbuResultSet.getBinaryInputStream(columnIndex);
					break;
				case BLOB:
					value = cmbuResultSet.getBlob(columnIndex);
					break;
				case BOOLEAN:
					value = cmbuResultSet.getBoolean(columnIndex);
					break;
				case BYTE:
					value = cmbuResultSet.getByte(columnIndex);
					break;
				case BYTES:
					value = cmbuResultSet.getBytes(columnIndex);
					break;
				case CHARACTER_STREAM:
					value = cmbuResultSet.getCharacterStream(columnIndex);
					break;
				case CLOB:
					value = cmbuResultSet.getClob(columnIndex);
					break;
				case DATE:
					value = cmbuResultSet.getDate(columnIndex);
					break;
				case DATE_CALENDAR:
					value = cmbuResultSet.getDate(columnIndex, (Calendar) getApiArgs[i]);
					break;
				case DOUBLE:
					value = cmbuResultSet.getDouble(columnIndex);
					break;
				case FLOAT:
					value = cmbuResultSet.getFloat(columnIndex);
					break;
				case INT:
					value = cmbuResultSet.getInt(columnIndex);
					break;
				case LONG:
					value = cmbuResultSet.getLong(columnIndex);
					break;
				case N_CHARACTER_STREAM:
					value = cmbuResultSet.getNCharacterStream(columnIndex);
					break;
				case N_CLOB:
					value = cmbuResultSet.getNClob(columnIndex);
					break;
				case N_STRING:
					value = cmbuResultSet.getNString(columnIndex);
					break;
				case OBJECT:
					value = cmbuResultSet.getObject(columnIndex);
					break;
				case OBJECT_MAP:
					value = cmbuResultSet.getObject(columnIndex, (Class<?>) getApiArgs[i]);
					break;
				case OBJECT_TYPE:
					value = cmbuResultSet.getObject(columnIndex, (Map<String, Class<?>>) getApiArgs[i]);
					break;
				case REF:
					value = cmbuResultSet.getRef(columnIndex);
					break;
				case ROW_ID:
					value = cmbuResultSet.getRowId(columnIndex);
					break;
				case SHORT:
					value = cmbuResultSet.getShort(columnIndex);
					break;
				case SQLXML:
					value = cmbuResultSet.getSQLXML(columnIndex);
					break;
				case STRING:
					value = cmbuResultSet.getString(columnIndex);
					break;
				case TIME:
					value = cmbuResultSet.getTime(columnIndex);
					break;
				case TIME_CALENDAR:
					value = cmbuResultSet.getTime(columnIndex, (Calendar) getApiArgs[i]);
					break;
				case TIMESTAMP:
					value = cmbuResultSet.getTimestamp(columnIndex);
					break;
				case TIMESTAMP_CALENDAR:
					value = cmbuResultSet.getTimestamp(columnIndex, (Calendar) getApiArgs[i]);
					break;
				case UNICODE_STREAM:
					value = cmbuResultSet.getUnicodeStream(columnIndex);
					break;
				case URL:
					value = cmbuResultSet.getURL(columnIndex);
					break;
				default:
					throw throwingSQLException("Caching not implemented for %s at index", getApis[i], i);
				}
				row[i] = value;
			}
			// Doubles before storing when this row would take the last slot: with length 4 and
			// rowCount 3, the array grows to 8, then row 3 is stored.
			if (rowCount + 1 == values.length) {
				final int newLength = values.length * 2;
				// TRACE ON
				debug("Growing fill values storage from %,d to %,d slots.", values.length, newLength);
				// TRACE OFF
				values = Arrays.copyOf(values, newLength);
			}
			values[rowCount] = row;
			rowCount++;
		}
		// The cursor is rewound after the pre-read; the row count handed over can be smaller than
		// the array length.
		cmbuResultSet.resetPosition();
		cmbuResultSet.setValues(values, rowCount);
		return cmbuResultSet;
	}

	/**
	 * Returns the character set used to encode and decode.
	 *
	 * @return the character set used to encode and decode.
	 */
	CharsetProxy getCharset() {
		return charset;
	}

	CmbuCharacterConversion getCharacterConversion() {
		// A new conversion is built from this statement's charset and the data source on each
		// call.
		return CmbuCharacterConversion.valueOf(getCharset(), getDvDataSource());
	}

	CmbuCharacterConversion getCharacterConversion(final CharsetProxy charset) {
		// Same as the no-argument form but with a caller-chosen charset, as map-reduce and
		// parallel I/O queries pass.
		return CmbuCharacterConversion.valueOf(charset, getDvDataSource());
	}

	@Override
	public Connection getConnection() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getConnection()");
		// TRACE OFF
		checkOpen();
		// Returns the parent DvConnection itself.
		final Connection result = getDvConnection();
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	DvDatabaseType getDatabaseType() {
		// The database type comes from the data source and decides CALL and SELECT detection and
		// the COMMIT, ROLLBACK and legacy routing.
		return getDvDataSource().getDatabaseType();
	}

	public DvConnection<?> getDvConnection() {
		return this.getParent();
	}

	public DvDataSource getDvDataSource() {
		return getDvConnection().getDvDataSource();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getFetchDirection()");
		// TRACE OFF
		checkOpen();
		final int result = fetchDirection;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int getFetchSize() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getFetchSize()");
		// TRACE OFF
		checkOpen();
		final int result = fetchSize;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	int getFillValuesCount() {
		return fillValuesCount;
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getGeneratedKeys()");
		// TRACE OFF
		checkOpen();
		final ResultSet result = getGeneratedKeys0();
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	private ResultSet getGeneratedKeys0() throws SQLException {
		// On DB2 the keys come from a SELECT of IDENTITY_VAL_LOCAL() run on this same statement,
		// which closes and replaces the current result set.
		if (getDvConnection().isDb2()) {
			final String sql = "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY";
			return this.executeDvQuery(sql);
		}
		// Other databases go through checkToThrowSQLFeatureNotSupportedException and get null when
		// it does not throw.
		checkToThrowSQLFeatureNotSupportedException("getGeneratedKeys()");
		return null;
	}

	DvAbstractResultSet.GetApi[] getGetApis() {
		return getApis;
	}

	Object[] getGetApiArgs() {
		return getApisArgs;
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getMaxFieldSize()");
		// TRACE OFF
		checkOpen();
		final int result = maxFieldSize;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	/**
	 * Untraced and without an open check, for internal readers.
	 */
	public int getMaxFieldSize0() {
		return maxFieldSize;
	}

	@Override
	public int getMaxRows() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getMaxRows()");
		// TRACE OFF
		checkOpen();
		final int result = maxRows;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return maxRows;
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getMoreResults()");
		// TRACE OFF
		checkOpen();
		// The no-argument form always asks to close the current result.
		return traceExit(entry, getMoreResults(Statement.CLOSE_CURRENT_RESULT));
	}

	@Override
	public boolean getMoreResults(final int current) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getMoreResults(current=%s)", current);
		// TRACE OFF
		checkOpen();
		// Any mode other than CLOSE_CURRENT_RESULT, or no current result set, closes the current
		// result set, clears the update count and reports no more results.
		if (current != Statement.CLOSE_CURRENT_RESULT || resultSet == null) {
			updateCount = NO_RESULTS;
			closeResultSet();
			return traceExit(entry, false);
		}
		// With CLOSE_CURRENT_RESULT and a current result set, the result set itself answers; this
		// method does not close it.
		return traceExit(entry, resultSet.getMoreResults());
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getQueryTimeout()");
		// TRACE OFF
		checkOpen();
		// Truncates to whole seconds: 1500 ms set through setQueryTimeout(1500, MILLISECONDS)
		// reads back as 1.
		final int result = (int) TimeUnit.MILLISECONDS.toSeconds(queryTimeoutMillis);
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getResultSet()");
		// TRACE OFF
		checkOpen();
		final ResultSet result = getResultSet0();
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	DvAbstractResultSet getResultSet0() {
		return resultSet;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getResultSetConcurrency()");
		// TRACE OFF
		checkOpen();
		final int result = resultSetConcurrency;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getResultSetHoldability()");
		// TRACE OFF
		checkOpen();
		final int result = resultSetHoldability;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public int getResultSetType() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getResultSetType()");
		// TRACE OFF
		checkOpen();
		final int result = resultSetType;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	DvTimeStat getRoundtripStats() {
		// The last round-trip duration from here is sent in fetch and close-cursor requests.
		return getDvConnection().getRoundtripStats();
	}

	public int getRowOffset() {
		return rowOffset;
	}

	protected DvCompressionType getServerCompressionType() {
		return getDvConnection().getServerCompressionType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("getUpdateCount()");
		// TRACE OFF
		checkOpen();
		final int result = updateCount;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	protected boolean isCall(final String sql) {
		// Detection belongs to the database type, so the same text can route differently on
		// different databases.
		return getDatabaseType().isCall(sql);
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("isCloseOnCompletion()");
		// TRACE OFF
		checkOpen();
		final boolean result = this.closeOnCompletion;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("isPoolable()");
		// TRACE OFF
		checkOpen();
		final boolean result = poolable;
		// TRACE ON
		traceExit(entry, result);
		// TRACE OFF
		return result;
	}

	protected boolean isSelect(final String sql) {
		// Detection belongs to the database type; execute0 treats matching text as a query.
		return getDatabaseType().isSelect(sql);
	}

	/**
	 * Submits through the parent connection one task for a single map-reduce connection. The task
	 * runs the first query on that connection, maps the result to the connection, queues it for
	 * reading and then serves the more queue through mapReduceQueues.
	 */
	protected void mapReduce(final DvConnection<?> dvConn, final Map<ResultSet, DvConnection<?>> rsConnMap, final DvStatement dvStatement, final String nativeSql, final int mrCount,
			final BlockingQueue<DvCmbuResultSet> rsReadQueue, final BlockingQueue<DvCmbuResultSet> rsMoreQueue, final AtomicInteger expectedSqlEntb, final List<Future<Void>> futureList,
			final AtomicBoolean stop, final DvConnection<?> parentDvConnection) {
		final int mrClientNumber = dvConn.getMapReduceClientNumber();
		final String taskDesc = String.format("%s MapReduce task %,d for %s", this.getClass().getSimpleName(), mrClientNumber, dvConn.getDvServerSpec());
		final Callable<Void> callable = new Callable<Void>() {
			@Override
			public Void call() throws IOException, SQLException, InterruptedException {
				final DvServerSpec dvServerSpec = dvConn.getDvServerSpec();
				// Ranged server specs use their maximum client number as the client count; others
				// use the number of map-reduce connections, such as 4.
				final int mrClientCount = dvServerSpec.isRanged() ? dvServerSpec.getMapReduceMaxClientNumber() : mrCount;
				debug("Starting %s with %s", taskDesc, dvConn);
				final DvCmbuResultSet cmbuResultSet = (dvStatement instanceof DvPreparedStatement) ? ((DvPreparedStatement) dvStatement).executeQuery() : executeQuery(nativeSql, dvConn,
						mrClientNumber, mrClientCount, getCharset());
				if (isDebugEnabled()) {
					debug("%s adding ResultSet #1 %s to read queue (size = %,d) %s; more queue (size = %,d) %s", taskDesc, cmbuResultSet, rsReadQueue.size(), rsReadQueue, rsMoreQueue.size(),
							rsMoreQueue);
					debug("Mapping %s \u2192 %s", cmbuResultSet.getSimpleString(), dvConn);
				}
				// The map entry is put before queuing, so whoever takes the result set from the
				// queue can find its connection.
				rsConnMap.put(cmbuResultSet, dvConn);
				rsReadQueue.add(cmbuResultSet);
				mapReduceQueues(taskDesc, rsConnMap, rsReadQueue, rsMoreQueue, expectedSqlEntb, stop);
				return null;
			}
		};
		// Each future goes into the shared list that executeMapReduce hands to
		// DvMapReduceResultSet.
		futureList.add(parentDvConnection.submit(taskDesc, callable));
	}

	/**
	 * Loops while expectedSqlEntb is above zero and stop is unset. Each pass takes a result set
	 * from the more queue, asks its own connection for more rows, passes it through fillValues and
	 * puts it back on the read queue.
	 */
	protected void mapReduceQueues(final String taskDesc, final Map<ResultSet, DvConnection<?>> rsConnMap, final BlockingQueue<DvCmbuResultSet> rsReadQueue,
			final BlockingQueue<DvCmbuResultSet> rsMoreQueue, final AtomicInteger expectedSqlEntb, final AtomicBoolean stop) throws InterruptedException, SQLException, IOException {
		if (isDebugEnabled()) {
			debug("%s reusing %,d result sets through more queue (size = %,d) %s; read queue (size = %,d) %s...", taskDesc, rsConnMap.size(), rsMoreQueue.size(), rsMoreQueue,
					rsReadQueue.size(), rsReadQueue);
		}
		// Starts at 1 because the first result set was queued before this loop; the count appears
		// only in log messages.
		int takeCount = 1;
		while (expectedSqlEntb.get() > 0 && !stop.get()) {
			takeCount++;
			if (isDebugEnabled()) {
				debug("%s taking ResultSet #%,d from more queue (size = %,d) %s; read queue (size = %,d) %s...", taskDesc, takeCount, rsMoreQueue.size(), rsMoreQueue,
						rsReadQueue.size(), rsReadQueue);
			}
			final DvDataSource dvDataSource = getDvDataSource();
			// The poll timeout is reread from the data source on each pass.
			final long pollTimeoutMillis = dvDataSource.getMapReducePollTimeoutMillis();
			final DvCmbuResultSet nextResultSet = take(rsMoreQueue, stop, pollTimeoutMillis);
			// take returns null only when stop was set while waiting, in which case the loop
			// condition then ends the task.
			if (nextResultSet != null) {
				debug("%s took ResultSet #%,d %s from more queue, getting more rows...", taskDesc, takeCount, nextResultSet);
				// Rows are requested on the connection mapped to that result set, which may differ
				// from the parent.
				nextResultSet.requestMoreRows(rsConnMap.get(nextResultSet));
				if (isDebugEnabled()) {
					debug("%s adding ResultSet %s to read queue (size = %,d) %s; more queue (size = %,d) %s", taskDesc, nextResultSet, rsReadQueue.size(), rsReadQueue,
							rsMoreQueue.size(), rsMoreQueue);
				}
				// fillValues sees the queue size before this add: with 2 already waiting and a
				// threshold of 2, the rows are cached.
				rsReadQueue.add(fillValues(nextResultSet, rsReadQueue.size(), dvDataSource.getMapReduceRowCacheMaximumInitialSize()));
			}
		}
		debug("Ending %s", taskDesc);
	}

	protected DvNativeSql nativeSql(final String sql) throws SQLException {
		// Translation runs through the connection with this statement's escape-processing flag.
		return getDvConnection().nativeSQL0(sql, escapeProcessing);
	}

	/**
	 * Task submitted on dvConn that requests up to targetBufferCount further result sets from
	 * resultSet1 over the parent connection, maps each to dvConn and queues it after fillValues.
	 * It then serves the more queue like a map-reduce task, unless stop is set or expectedSqlEntb
	 * has reached zero.
	 */
	private Future<Void> parallelIo(final DvConnection<?> dvConn, final Map<ResultSet, DvConnection<?>> rsConnMap, final DvStatement dvStatement, final DvCmbuResultSet resultSet1,
			final String taskDesc, final String nativeSql, final int targetBufferCount, final BlockingQueue<DvCmbuResultSet> rsReadQueue,
			final BlockingQueue<DvCmbuResultSet> rsMoreQueue, final AtomicInteger expectedSqlEntb, final AtomicBoolean stop) {
		final Callable<Void> callable = new Callable<Void>() {
			@Override
			public Void call() throws IOException, SQLException, InterruptedException {
				int addCount = 0;
				debug("%s getting up to %,d ResultSets...", taskDesc, targetBufferCount);
				// Stops early once the counter reaches zero or stop is set, even before
				// targetBufferCount result sets are added.
				while (expectedSqlEntb.get() > 0 && addCount < targetBufferCount && !stop.get()) {
					// Numbering starts at 2 because executeParallelIo already queued result set 1.
					final int rsNum = addCount + 2;
					debug("%s getting ResultSet #%,d of up to %,d...", taskDesc, rsNum, targetBufferCount);
					final DvCmbuResultSet nextResultSet = resultSet1.requestNextResultSet(getDvConnection());
					debug("%s ResultSet #%,d = %s, adding to read queue", taskDesc, rsNum, nextResultSet);
					rsConnMap.put(nextResultSet, dvConn);
					rsReadQueue.add(fillValues(nextResultSet, rsReadQueue.size(), getDvDataSource().getMapReduceRowCacheMaximumInitialSize()));
					addCount++;
				}
				if (!stop.get() && expectedSqlEntb.get() != 0) {
					mapReduceQueues(taskDesc, rsConnMap, rsReadQueue, rsMoreQueue, expectedSqlEntb, stop);
				} else {
					debug("Ending %s, stop=%s, expectedSqlEntb=%,d", taskDesc, stop, expectedSqlEntb.get());
				}
				return null;
			}
		};
		return dvConn.submit(taskDesc, callable);
	}

	/**
	 * Sends a fetch request for this statement's section number on the given connection and
	 * returns the raw reply; the last round-trip time in microseconds goes into the request.
	 */
	ByteBuffer requestMoreRows(final DvConnection<?> dvConnection) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("requestMoreRows()");
		// TRACE OFF
		final CmbuHlBuffer requestMoreBuffer = CmbuBufferFactory.getFactory().createFetchBuffer(getCharacterConversion(), sectionNumber, getRoundtripStats().getLastDurationMicrosecondsAsInt());
		// TRACE ON
		traceDescription(DvMarkers.BUFFER_DESCRIPTION, requestMoreBuffer, "%s requestMoreRows: ", getSimpleString());
		// TRACE OFF
		final ByteBuffer queryRequestBuffer = requestMoreBuffer.getByteBuffer();
		ByteBuffer cmbuQueryResponseBuffer;
		try {
			cmbuQueryResponseBuffer = dvConnection.execute(queryRequestBuffer, queryTimeoutMillis);
		} catch (final IOException e) {
			// The IOException is wrapped with the request buffer and timeout.
			throw throwingSQLException(e, "execute(queryRequestBuffer=%s, queryTimeoutMillis=%,d)", queryRequestBuffer, queryTimeoutMillis);
		}
		return traceExit(entry, cmbuQueryResponseBuffer);
	}

	private void returnSectionNumber() throws SQLException {
		// TRACE ON
		final String entry = traceEntry("returnSectionNumber(sectionNumber=%,d)", sectionNumber);
		// TRACE OFF
		if (sectionNumber != NO_SECTION_NUMBER) {
			getDvConnection().returnSectionNumber(sectionNumber, resultSetHoldability);
			// Reset to zero, the value of NO_SECTION_NUMBER, so a later call returns nothing
			// again.
			sectionNumber = 0;
		}
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * Sends a close-cursor request for this statement's section number on the parent connection,
	 * even when the result set belongs to another connection; that case is only logged as a
	 * warning.
	 */
	void sendCloseCursor(final DvCmbuResultSet dvCmbuResultSet) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("sendCloseCursor(dvCmbuResultSet=%s)", dvCmbuResultSet);
		// TRACE OFF
		debug(DvMarkers.CLOSE, "Closing cursor %,d for %s on %s", sectionNumber, dvCmbuResultSet.getSimpleString(), getDvConnection());
		if (getDvConnection() != dvCmbuResultSet.getDvConnection()) {
			warn(DvMarkers.CLOSE, "Closing cursor on %s instead of %s", getDvConnection(), dvCmbuResultSet.getDvConnection());
		}
		final CmbuHlBuffer buffer = CmbuBufferFactory.getFactory().createCloseCursorBuffer(getCharacterConversion(), sectionNumber, getRoundtripStats().getLastDurationMicrosecondsAsInt());
		// TRACE ON
		traceDescription(DvMarkers.BUFFER_DESCRIPTION, buffer, "%s sendCloseCursor(%s): ", getSimpleString(), dvCmbuResultSet);
		// TRACE OFF
		try {
			// Goes through execute(ByteBuffer), so the connection is marked as in a transaction
			// and the reply is discarded.
			execute(buffer.getByteBuffer());
			debug(DvMarkers.CLOSE, "Closed cursor %,d for %s", sectionNumber, dvCmbuResultSet.getSimpleString());
		} catch (final IOException e) {
			throw throwingSQLException(e, "sendCloseCursor() for %s on %s", dvCmbuResultSet, getDvConnection());
		}
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setCursorName(final String name) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setCursorName(name=%s)", name);
		// TRACE OFF
		checkOpen();
		// No cursor name is stored; the call goes through
		// checkToThrowSQLFeatureNotSupportedException.
		checkToThrowSQLFeatureNotSupportedException("setCursorName()");
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setEscapeProcessing(final boolean enable) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setEscapeProcessing(enable=%s)", enable);
		// TRACE OFF
		checkOpen();
		escapeProcessing = enable;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setFetchDirection(final int direction) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setFetchDirection(direction=%s)", direction);
		// TRACE OFF
		checkOpen();
		// Checker returns the validated direction, which is stored.
		fetchDirection = Checker.checkFetchDirection(direction);
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setFetchSize(final int rows) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setFetchSize(rows=%,d)", rows);
		// TRACE OFF
		checkOpen();
		// Checker returns the validated row count, which is stored.
		fetchSize = Checker.checkFetchSize(rows);
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * columnIndex is 1-based, and setResultSet must have sized getApis for the current result set
	 * first; column 1 writes slot 0.
	 */
	void setGetApi(final int columnIndex, final DvAbstractResultSet.GetApi getApi) {
		getApis[columnIndex - 1] = getApi;
	}

	/**
	 * Same as the two-argument form, also recording the argument fillValues passes to that getter.
	 */
	void setGetApi(final int columnIndex, final DvAbstractResultSet.GetApi getApi, final Object apiArg) {
		final int index = columnIndex - 1;
		getApis[index] = getApi;
		getApisArgs[index] = apiArg;
	}

	@Override
	public void setMaxFieldSize(final int max) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setMaxFieldSize(max=%,d)", max);
		// TRACE OFF
		checkOpen();
		Checker.checkMaxFieldSize(max);
		// 0 is stored as Integer.MAX_VALUE, matching the constructor's no-limit rule.
		maxFieldSize = max == 0 ? Integer.MAX_VALUE : max;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setMaxRows(final int max) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setMaxRows(max=%,d)", max);
		// TRACE OFF
		checkOpen();
		Checker.checkMaxRows(max);
		// Stored after Checker validation.
		maxRows = max;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setPoolable(final boolean poolable) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setPoolable(poolable=%s)", poolable);
		// TRACE OFF
		checkOpen();
		this.poolable = poolable;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	@Override
	public void setQueryTimeout(final int seconds) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setQueryTimeout(seconds=%,d)", seconds);
		// TRACE OFF
		checkOpen();
		// Seconds go through the TimeUnit form, which checks the range and converts to
		// milliseconds.
		setQueryTimeout(seconds, TimeUnit.SECONDS);
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	public void setQueryTimeout(final long duration, final TimeUnit timeUnit) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setQueryTimeout(duration=%,d, timeUnit=%s)", duration, timeUnit);
		// TRACE OFF
		checkOpen();
		// Negative durations are rejected; 0 is allowed and stored as 0 ms.
		if (duration < 0) {
			throw throwingSQLException("duration (%,d) < 0", duration);
		}
		// TimeUnit.toMillis saturates at Long.MAX_VALUE for very large durations instead of
		// overflowing.
		queryTimeoutMillis = timeUnit.toMillis(duration);
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * Sets the current result set and resets the per-column getter caches.
	 *
	 * @param newResultSet
	 *            The new current {@link DvAbstractResultSet}.
	 * @throws SQLException
	 *             Thrown when an error occurs.
	 */
	protected void setResultSet(final DvAbstractResultSet newResultSet) throws SQLException {
		this.resultSet = newResultSet;
		// The column count comes from the new result set's metadata: 5 columns give two 5-slot
		// arrays, empty until setGetApi fills them.
		final int columnCount = newResultSet.getDvResultSetMetaData().getColumnCount();
		getApis = new DvAbstractResultSet.GetApi[columnCount];
		getApisArgs = new Object[columnCount];
	}

	public void setRowOffset(final int rowOffset) throws SQLException {
		// TRACE ON
		final String entry = traceEntry("setRowOffset(max=%,d)", rowOffset);
		// TRACE OFF
		checkOpen();
		// Stored as given, with no range check.
		this.rowOffset = rowOffset;
		// TRACE ON
		traceExit(entry);
		// TRACE OFF
	}

	/**
	 * Polls again and again with the given timeout until a result set arrives or stop is set,
	 * returning null only in the second case; an InterruptedException propagates to the task.
	 */
	private DvCmbuResultSet take(final BlockingQueue<DvCmbuResultSet> blockingQueue, final AtomicBoolean stop, final long pollTimeoutMillis) throws InterruptedException {
		final String entry = getSimpleString();
		while (!stop.get()) {
			if (isDebugEnabled()) {
				debug("%s polling(%,d millis) ResultSet from more queue (size = %,d) %s", entry, pollTimeoutMillis, blockingQueue.size(), blockingQueue);
			}
			final long pollStart = System.nanoTime();
			final DvCmbuResultSet currentCmbuResultSet = blockingQueue.poll(pollTimeoutMillis, TimeUnit.MILLISECONDS);
			final long pollEnd = System.nanoTime();
			if (currentCmbuResultSet != null) {
				// Time spent in polls that returned a result set and in polls that timed out is
				// added to two static counters on DvMapReduceResultSet.
				DvMapReduceResultSet.pollNanosResultSets += pollEnd - pollStart;
				debug("%s took ResultSet %s from read queue", entry, currentCmbuResultSet);
				return currentCmbuResultSet;
			}
			DvMapReduceResultSet.pollNanosNull += pollEnd - pollStart;
		}
		return null;
	}
}
