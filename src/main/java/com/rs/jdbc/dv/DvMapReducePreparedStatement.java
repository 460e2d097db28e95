/*
 * Presents a list of prepared statements, each delivered through a Future, as one JDBC
 * PreparedStatement. Parameter setters, addBatch and clearParameters are fanned out through
 * callAll, which waits on each future in list order and repeats the call on its statement. A query
 * runs on the statements at once through mapReduce, whose tasks share two bounded queues, a
 * counter and a stop flag with the DvMapReduceResultSet that reads them. Updates and metadata go
 * to the first statement only. Closing waits for every future before closing each statement, and
 * it stops the open result set through setStop.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps the prepared statements of type S, one per map-reduce connection, behind one
 * PreparedStatement; S is the type that getFirstDvPreparedStatement returns.
 */
public class DvMapReducePreparedStatement<S extends DvPreparedStatement>
		extends DvStatement implements PreparedStatement {

	/**
	 * The futures' list order matters: index 0 serves every single-statement operation, and
	 * executeQuery0 pairs index i with the i-th task it submits.
	 */
	private final List<Future<S>> prepareFutureList;
	/**
	 * Used only to choose between query and update in execute0 and to give context in the error
	 * from executeQuery0.
	 */
	private final String userSql;
	/**
	 * The SQL text passed to every mapReduce task.
	 */
	private final String nativeSql;

	/**
	 * The futures may still be pending here; nothing waits on them until a setter, execute or
	 * close first needs a statement.
	 */
	DvMapReducePreparedStatement(DvConnection<?> dvObject,
			List<Future<S>> prepareFutureList, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability,
			CharsetProxy charset, String userSql, String nativeSql)
					throws SQLException {
		super(dvObject, resultSetType, resultSetConcurrency,
				resultSetHoldability, charset, true);
		setPoolable(true);
		this.prepareFutureList = prepareFutureList;
		this.userSql = userSql;
		this.nativeSql = nativeSql;
	}

	@Override
	public void addBatch() throws SQLException {
		// Each statement gets its own batch entry. If one call fails part-way, the earlier
		// statements keep the entry and the later ones never get it.
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.addBatch();
			}
		});
	}

	/**
	 * Runs apiDelegate on every statement in list order and stops at the first failure. An
	 * SQLException from the delegate propagates as is. Interruption or a failed preparation is
	 * wrapped, and a CancellationException is not caught here.
	 */
	protected void callAll(VoidApiDelegate apiDelegate) throws SQLException {
		for (Future<? extends DvPreparedStatement> futureDvPs : prepareFutureList) {
			try {
				// get() blocks until that statement is prepared, so one slow preparation delays
				// the call for every statement after it.
				apiDelegate.call(futureDvPs.get());
			} catch (InterruptedException | ExecutionException e) {
				throw throwingSQLException(e);
			}
		}
	}

	@Override
	public void clearParameters() throws SQLException {
		// Clears the parameters on every statement, so they stay in step for the next execution.
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.clearParameters();
			}
		});
	}

	@Override
	protected void closeImpl() throws SQLException {
		// The inherited close runs first; the stop signal and the closing of the wrapped
		// statements follow.
		super.closeImpl();
		// The cast holds for any result set stored by this class, because executeQuery0 always
		// builds a DvMapReduceResultSet.
		if (resultSet != null)
			((DvMapReduceResultSet) resultSet).setStop();
		debug(DvMarkers.CLOSE, "Getting %,d PS futures %s",
				prepareFutureList.size(), prepareFutureList);
		// First pass waits for every preparation to finish, without closing anything. If any
		// future failed or was cancelled, the first such failure is kept and thrown at the end.
		Exception failure = null;
		for (int i = 0; i < prepareFutureList.size(); i++) {
			Future<? extends DvPreparedStatement> futureDvPs = prepareFutureList
					.get(i);
			try {
				debug(DvMarkers.CLOSE, "Getting future %,d %s", i, futureDvPs);
				// Blocks until this preparation finishes. Any failure is kept, and the loop goes
				// on with the later futures.
				DvPreparedStatement dvPreparedStatement = futureDvPs.get();
				debug(DvMarkers.CLOSE, "%,d %s \u2192 %s", i, futureDvPs,
						dvPreparedStatement);
			} catch (CancellationException | InterruptedException
					| ExecutionException e) {
				// Only the first failure is kept; later ones are logged nowhere and dropped.
				if (failure == null)
					failure = e;
			}
		}
		debug(DvMarkers.CLOSE, "Closing %,d PSs in %s",
				prepareFutureList.size(), prepareFutureList);
		// Second pass closes each statement through try-with-resources. The futures are already
		// complete, so get() returns at once. A failure here is kept, and the loop goes on to close
		// the later statements.
		for (int i = 0; i < prepareFutureList.size(); i++) {
			Future<? extends DvPreparedStatement> futureDvPs = prepareFutureList
					.get(i);
			// When get() throws there is no statement to close. A future that failed in the first
			// pass fails again here, but the failure from the first pass is the one kept.
			try (DvPreparedStatement dvPreparedStatement = futureDvPs.get()) {
				debug(DvMarkers.CLOSE, "Closing PS %,d %s", i,
						dvPreparedStatement);
			} catch (CancellationException | InterruptedException
					| ExecutionException | SQLException e) {
				if (failure == null)
					failure = e;
			}
		}
		// Example: if futures 0 and 2 failed, the exception from future 0 is thrown, and only
		// after statement 1 has been closed.
		if (failure != null)
			throw throwingSQLException(failure);
	}

	@Override
	public boolean execute() throws SQLException {
		// Unlike executeQuery, this entry point checks that the statement is open before it runs.
		String method = traceEntry("execute()");
		checkOpen();
		return traceExit(method, execute0());
	}

	protected boolean execute0() throws SQLException {
		// The choice rests on userSql. A query stores its result set and returns true; anything
		// else stores the update count and returns false, as the JDBC execute contract requires.
		if (isSelect(userSql)) {
			setResultSet(executeQuery0());
			return true;
		} else {
			// updateCount is the inherited field; a query path leaves it as it was.
			updateCount = executeUpdate0();
			return false;
		}
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		String method = traceEntry("executeQuery()");
		// The result set is stored so that closeImpl can find it and set its stop flag.
		DvAbstractResultSet newResultSet = executeQuery0();
		setResultSet(newResultSet);
		return traceExit(method, newResultSet);
	}

	protected DvAbstractResultSet executeQuery0() throws SQLException {
		DvConnection<?> dvConnection = getDvConnection();
		List<DvConnection<?>> mapReduceConnections = dvConnection
				.getMapReduceConnections();
		// One task is submitted for each map-reduce connection of the parent connection, so
		// mrCount also sets the size of every shared structure.
		int mrCount = mapReduceConnections.size();
		return executeQuery0(mrCount);
	}

	protected DvAbstractResultSet executeQuery0(int mrCount)
			throws SQLException {
		DvConnection<?> dvConnection = getDvConnection();
		// The read queue, the "more" queue and the connection map are all sized to mrCount, one
		// slot per task.
		BlockingQueue<DvCmbuResultSet> rsReadQueue = new ArrayBlockingQueue<>(
				mrCount);
		BlockingQueue<DvCmbuResultSet> rsMoreQueue = new ArrayBlockingQueue<>(
				mrCount);
		Map<ResultSet, DvConnection<?>> rsConnMap = new ConcurrentHashMap<>(
				mrCount);
		List<Future<Void>> futureList = new ArrayList<>(mrCount);
		// Starts at mrCount and is shared by every mapReduce task and the result set.
		AtomicInteger expectedSqlEntb = new AtomicInteger(mrCount);
		debug("Sumbitting %,d MapReduce prepared statement executeQuery() tasks",
				mrCount);
		// A single flag is shared by all tasks and the result set; closeImpl reaches it through
		// setStop.
		AtomicBoolean stop = new AtomicBoolean();
		try {
			// Requires prepareFutureList to hold at least mrCount futures, or get(i) throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < mrCount; i++) {
				Future<? extends DvPreparedStatement> futureDvPs = prepareFutureList
						.get(i);
				// Blocks until statement i is prepared, so tasks are submitted one after another
				// in list order.
				DvPreparedStatement dvPrepStmt = futureDvPs.get();
				// Each task uses the statement's own connection, while the parent dvConnection is
				// passed alongside it.
				DvConnection<?> mrDvConn = dvPrepStmt.getDvConnection();
				// Every call receives the same queues, map, counter, future list and stop flag, so
				// all tasks feed one result set.
				mapReduce(mrDvConn, rsConnMap, dvPrepStmt, nativeSql, mrCount,
						rsReadQueue, rsMoreQueue, expectedSqlEntb, futureList,
						stop, dvConnection);
			}
			// Returned at once, while the submitted tasks may still be running; futureList lets
			// the result set wait on them.
			return new DvMapReduceResultSet(this, expectedSqlEntb, rsReadQueue,
					rsMoreQueue, futureList, stop);
		} catch (InterruptedException | ExecutionException e) {
			// userSql is added to the message so the failing query can be identified.
			throw throwingSQLException(e, "userSql=%s", userSql);
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		String method = traceEntry("executeUpdate()");
		return traceExit(method, executeUpdate0());
	}

	private int executeUpdate0() throws SQLException {
		try {
			// Only statement 0 runs the update. With three statements, the count comes from
			// statement 0, and statements 1 and 2 do not execute.
			return getFirstFuture().get().executeUpdate();
		} catch (InterruptedException | ExecutionException e) {
			throw throwingSQLException(e);
		}
	}

	/**
	 * Blocks until the first statement is prepared and returns it with its own type S.
	 */
	protected S getFirstDvPreparedStatement() throws SQLException {
		try {
			return getFirstFuture().get();
		} catch (InterruptedException | ExecutionException e) {
			throw throwingSQLException(e);
		}
	}

	/**
	 * The list must not be empty, or get(0) throws IndexOutOfBoundsException.
	 */
	protected Future<S> getFirstFuture() {
		return prepareFutureList.get(0);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			// The columns are described by statement 0 alone, without waiting on the others.
			return getFirstFuture().get().getMetaData();
		} catch (InterruptedException | ExecutionException e) {
			throw throwingSQLException(e);
		}
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Parameter metadata also comes from statement 0 only.
		return getFirstDvPreparedStatement().getParameterMetaData();
	}

	@Override
	public void setArray(int parameterIndex, final Array x)
			throws SQLException {
		// The same Array reference is handed to every statement in list order.
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setArray(parameterIndex, x);
			}
		});
	}

	@Override
	public void setAsciiStream(final int parameterIndex, final InputStream x)
			throws SQLException {
		// Every statement receives the same InputStream object, not a separate stream each.
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setAsciiStream(parameterIndex, x);
			}
		});
	}

	@Override
	public void setAsciiStream(final int parameterIndex, final InputStream x,
			final int length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The int and long length overloads forward their own width, so each statement
				// sees the same overload the caller used.
				dvPs.setAsciiStream(parameterIndex, x, length);
			}
		});
	}

	@Override
	public void setAsciiStream(final int parameterIndex, final InputStream x,
			final long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setAsciiStream(parameterIndex, x, length);
			}
		});
	}

	@Override
	public void setBigDecimal(final int parameterIndex, final BigDecimal x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The setters below share one pattern: the captured index and value are replayed
				// on each statement through callAll, and a failure leaves the earlier statements
				// set and the later ones unset.
				dvPs.setBigDecimal(parameterIndex, x);
			}
		});
	}

	@Override
	public void setBinaryStream(final int parameterIndex, final InputStream x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// One InputStream object is shared across all statements, as in setAsciiStream.
				dvPs.setBinaryStream(parameterIndex, x);
			}
		});
	}

	@Override
	public void setBinaryStream(final int parameterIndex, final InputStream x,
			final int length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setBinaryStream(parameterIndex, x, length);
			}
		});
	}

	@Override
	public void setBinaryStream(final int parameterIndex, final InputStream x,
			final long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setBinaryStream(parameterIndex, x, length);
			}
		});
	}

	@Override
	public void setBlob(final int parameterIndex, final Blob x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setBlob(parameterIndex, x);
			}
		});
	}

	@Override
	public void setBlob(final int parameterIndex, final InputStream inputStream)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same inputStream reference goes to each statement.
				dvPs.setBlob(parameterIndex, inputStream);
			}
		});
	}

	@Override
	public void setBlob(final int parameterIndex, final InputStream inputStream,
			final long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setBlob(parameterIndex, inputStream, length);
			}
		});
	}

	@Override
	public void setBoolean(final int parameterIndex, final boolean x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Primitive values are captured by value, so each statement gets an identical
				// copy.
				dvPs.setBoolean(parameterIndex, x);
			}
		});
	}

	@Override
	public void setByte(final int parameterIndex, final byte x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setByte(parameterIndex, x);
			}
		});
	}

	@Override
	public void setBytes(final int parameterIndex, final byte[] x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same byte array reference is passed to each statement.
				dvPs.setBytes(parameterIndex, x);
			}
		});
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Every statement gets the same Reader object.
				dvPs.setCharacterStream(parameterIndex, reader);
			}
		});
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			int length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setCharacterStream(parameterIndex, reader, length);
			}
		});
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setCharacterStream(parameterIndex, reader, length);
			}
		});
	}

	@Override
	public void setClob(final int parameterIndex, final Clob x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Clob reference is handed to each statement.
				dvPs.setClob(parameterIndex, x);
			}
		});
	}

	@Override
	public void setClob(final int parameterIndex, final Reader reader)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setClob(parameterIndex, reader);
			}
		});
	}

	@Override
	public void setClob(final int parameterIndex, final Reader reader,
			final long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setClob(parameterIndex, reader, length);
			}
		});
	}

	@Override
	public void setDate(final int parameterIndex, final Date x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Date reference goes to every statement.
				dvPs.setDate(parameterIndex, x);
			}
		});
	}

	@Override
	public void setDate(final int parameterIndex, final Date x,
			final Calendar cal) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Calendar object is passed to every statement with the date.
				dvPs.setDate(parameterIndex, x, cal);
			}
		});
	}

	@Override
	public void setDouble(final int parameterIndex, final double x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setDouble(parameterIndex, x);
			}
		});
	}

	@Override
	public void setFloat(final int parameterIndex, final float x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setFloat(parameterIndex, x);
			}
		});
	}

	@Override
	public void setInt(final int parameterIndex, final int x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setInt(parameterIndex, x);
			}
		});
	}

	@Override
	public void setLong(final int parameterIndex, final long x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setLong(parameterIndex, x);
			}
		});
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Reader is handed to each statement in list order.
				dvPs.setNCharacterStream(parameterIndex, value);
			}
		});
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value,
			long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setNCharacterStream(parameterIndex, value, length);
			}
		});
	}

	@Override
	public void setNClob(final int parameterIndex, final NClob value)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Each statement receives the same NClob reference.
				dvPs.setNClob(parameterIndex, value);
			}
		});
	}

	@Override
	public void setNClob(final int parameterIndex, final Reader reader)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setNClob(parameterIndex, reader);
			}
		});
	}

	@Override
	public void setNClob(final int parameterIndex, final Reader reader,
			final long length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setNClob(parameterIndex, reader, length);
			}
		});
	}

	@Override
	public void setNString(final int parameterIndex, final String value)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setNString(parameterIndex, value);
			}
		});
	}

	@Override
	public void setNull(final int parameterIndex, final int sqlType)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Sets the parameter to SQL NULL with the given type on every statement.
				dvPs.setNull(parameterIndex, sqlType);
			}
		});
	}

	@Override
	public void setNull(final int parameterIndex, final int sqlType,
			final String typeName) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setNull(parameterIndex, sqlType, typeName);
			}
		});
	}

	@Override
	public void setObject(final int parameterIndex, final Object x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same object reference is passed to every statement.
				dvPs.setObject(parameterIndex, x);
			}
		});
	}

	@Override
	public void setObject(final int parameterIndex, final Object x,
			final int targetSqlType) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setObject(parameterIndex, x, targetSqlType);
			}
		});
	}

	@Override
	public void setObject(final int parameterIndex, final Object x,
			final int targetSqlType, final int scaleOrLength)
					throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Both targetSqlType and scaleOrLength are forwarded unchanged to each statement.
				dvPs.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
			}
		});
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Ref reference goes to each statement.
				dvPs.setRef(parameterIndex, x);
			}
		});
	}

	@Override
	public void setRowId(final int parameterIndex, final RowId x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same RowId reference is passed to each statement.
				dvPs.setRowId(parameterIndex, x);
			}
		});
	}

	@Override
	public void setShort(final int parameterIndex, final short x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setShort(parameterIndex, x);
			}
		});
	}

	@Override
	public void setSQLXML(final int parameterIndex, final SQLXML xmlObject)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Every statement receives the same SQLXML object.
				dvPs.setSQLXML(parameterIndex, xmlObject);
			}
		});
	}

	@Override
	public void setString(final int parameterIndex, final String x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Each statement gets the same String value for this index.
				dvPs.setString(parameterIndex, x);
			}
		});
	}

	@Override
	public void setTime(final int parameterIndex, final Time x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setTime(parameterIndex, x);
			}
		});
	}

	@Override
	public void setTime(final int parameterIndex, final Time x,
			final Calendar cal) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The Calendar is shared by all statements, as in setDate.
				dvPs.setTime(parameterIndex, x, cal);
			}
		});
	}

	@Override
	public void setTimestamp(final int parameterIndex, final Timestamp x)
			throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				dvPs.setTimestamp(parameterIndex, x);
			}
		});
	}

	@Override
	public void setTimestamp(final int parameterIndex, final Timestamp x,
			final Calendar cal) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same Timestamp and Calendar references go to each statement.
				dvPs.setTimestamp(parameterIndex, x, cal);
			}
		});
	}

	@Override
	public void setUnicodeStream(final int parameterIndex, final InputStream x,
			final int length) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// Like the other stream setters, this passes one InputStream object to every
				// statement.
				dvPs.setUnicodeStream(parameterIndex, x, length);
			}
		});
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		callAll(new VoidApiPreparedStatementDelegate() {
			@Override
			public void call(DvPreparedStatement dvPs) throws SQLException {
				// The same URL reference is handed to each statement.
				dvPs.setURL(parameterIndex, x);
			}
		});
	}

	/**
	 * Fixes the type parameter to DvPreparedStatement, so every anonymous delegate above names one
	 * type and can call any PreparedStatement method on each wrapped statement.
	 */
	private interface VoidApiPreparedStatementDelegate
			extends
				VoidApiDelegate<DvPreparedStatement> {
	}

	/**
	 * A single-method callback that callAll runs once for each prepared statement; it returns
	 * nothing and may throw SQLException, which callAll propagates unchanged.
	 */
	protected static interface VoidApiDelegate<P extends DvPreparedStatement> {
		void call(P ps) throws SQLException;
	}
}
