/*
 * Implements the shared half of a JDBC connection that talks a Cmbu buffer protocol, while
 * subclasses chosen through DvWireType supply send, receive, the request round trip and wire
 * timeouts. connect logs on with AES, Kerberos or the ordinary mechanism, then validates the reply
 * segments and settles buffer size, compression, version data and MapReduce children before
 * marking itself open. Statement factories pass SQL through nativeSQL0 and pick legacy, callable,
 * MDI or MapReduce statement classes, copying max rows into each. Section numbers are lent from
 * four synchronized priority queues split by holdability. Commit, rollback, auto-commit and
 * savepoints all go through the same execute path.
 */
package com.rs.jdbc.dv;

import com.rs.dv.net.Domains;
import com.rs.dv.util.Bytes;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.CryptoUtils;
import com.rs.dv.util.Environment;
import com.rs.dv.util.Integers;
import com.rs.dv.util.Strings;
import com.rs.dv.util.SystemProperties;
import com.rs.jdbc.dv.cmbu.CmbuAlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuAlSegment;
import com.rs.jdbc.dv.cmbu.CmbuAtSegment;
import com.rs.jdbc.dv.cmbu.CmbuBaseSegment;
import com.rs.jdbc.dv.cmbu.CmbuBiSegment;
import com.rs.jdbc.dv.cmbu.CmbuBuffer;
import com.rs.jdbc.dv.cmbu.CmbuBufferChain;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuChainedLogonBuffer;
import com.rs.jdbc.dv.cmbu.CmbuCharacterConversion;
import com.rs.jdbc.dv.cmbu.CmbuLgSegment;
import com.rs.jdbc.dv.cmbu.CmbuSqlException;
import com.rs.jdbc.dv.escape.DvEscapeProcessor;
import com.rs.jdbc.dv.log.DvFlowLogger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.spec.InvalidKeySpecException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Abstract base typed by C, the closeable transport object each subclass owns; the socket kind
 * uses java.net.Socket. Its parent object is always the DvDataSource, from which limits, timeouts
 * and feature flags are read. Instance fields hold per-connection state, while the three static
 * statistics objects collect totals across all instances of this class.
 */
public abstract class DvConnection<C extends Closeable> extends DvCloseableObject<DvDataSource>
	implements java.sql.Connection {

	/**
	 * Sentinel meaning no section number. Every range below starts at 1, so zero can never be
	 * lent. returnSectionNumber treats it as a no-op, so a statement that never borrowed can hand
	 * it back without error.
	 */
	private static final int NO_SECTION_NUMBER = 0;

	// Section number queues, split by cursor holdability into a normal and an extended range.
	private static final String SECTION_NUMBERS_HOLD_EXT = "sectionNumbersHoldExt";
	/**
	 * Keys of the four queues built by createSectionNumbersMap. Borrowing and returning look
	 * queues up by these keys alone, so each key used there must have been registered through
	 * init.
	 */
	private static final String SECTION_NUMBERS_NO_HOLD_EXT = "sectionNumbersNoHoldExt";
	private static final String SECTION_NUMBERS_HOLD = "sectionNumbersHold";
	private static final String SECTION_NUMBERS_NO_HOLD = "sectionNumbersNoHold";
	/**
	 * Inclusive bounds of the four ranges. No-hold normal is 1–50 and hold normal is 51–100;
	 * no-hold extended is 101–500 and hold extended is 501–900. A fresh connection therefore has
	 * 50 + 50 + 400 + 400 = 900 free numbers. Because the ranges do not overlap,
	 * returnSectionNumber can route a number back to its queue from its value alone.
	 */
	protected static final int SECTION_NUM_NO_HOLD_MIN = 1;
	protected static final int SECTION_NUM_NO_HOLD_MAX = 50;
	protected static final int SECTION_NUM_HOLD_MIN = 51;
	protected static final int SECTION_NUM_HOLD_MAX = 100;
	protected static final int SECTION_NUM_NO_HOLD_EXT_MIN = 101;
	protected static final int SECTION_NUM_NO_HOLD_EXT_MAX = 500;
	protected static final int SECTION_NUM_HOLD_EXT_MIN = 501;
	protected static final int SECTION_NUM_HOLD_EXT_MAX = 900;
	/**
	 * Prefix of the version string that getDatabaseProductVersion builds when isDb2 holds.
	 */
	private static final String DB2_FOR_ZOS = "DSN";

	/**
	 * Maps a wire kind to its concrete connection class. Each constant's createConnection only
	 * forwards its four arguments to that class's constructor; it neither connects nor logs on.
	 */
	public static enum DvWireType {

		IN_MEMORY {

			@Override
			public DvConnection<?> createConnection(DvDataSource dvDataSource,
				DvCredentials dvCredentials, DvServerSpec dvServerSpec, int mapReduceClientNumber)
				throws UnknownHostException, IOException, SQLException, GeneralSecurityException,
				URISyntaxException {
				return new DvInMemoryConnection(dvDataSource, dvCredentials, dvServerSpec,
					mapReduceClientNumber);
			}

		},

		SOCKET {

			@Override
			public DvConnection<Socket> createConnection(DvDataSource dvDataSource,
				DvCredentials credentials, DvServerSpec serverSpec, int mapReduceClientNumber)
				throws UnknownHostException, IOException, SQLException, GeneralSecurityException,
				URISyntaxException {
				return new DvSocketConnection(dvDataSource, credentials, serverSpec,
					mapReduceClientNumber);
			}

		},

		SOCKET_CHANNEL {

			@Override
			public DvSocketChannelConnection createConnection(DvDataSource dvDataSource,
				DvCredentials credentials, DvServerSpec serverSpec, int mapReduceClientNumber)
				throws UnknownHostException, IOException, SQLException {
				return new DvSocketChannelConnection(dvDataSource, credentials, serverSpec,
					mapReduceClientNumber);
			}

		};

		/**
		 * Returns the kinds meant for normal runtime use, leaving IN_MEMORY out. A new array is
		 * built on each call, so a caller may change it without affecting later calls.
		 */
		public static DvWireType[] getRuntimeDvWireTypes() {
			return new DvWireType[] { SOCKET, SOCKET_CHANNEL };
		}

		public abstract DvConnection<?> createConnection(DvDataSource dvDataSource,
			DvCredentials dvCredentials, DvServerSpec dvServerSpec, int mapReduceClientNumber)
			throws UnknownHostException, IOException, SQLException, GeneralSecurityException,
			URISyntaxException;

	}

	/**
	 * Shared by every instance. saveCompressionStats and saveDecompressionStats add each sample
	 * both here and to the per-connection objects, and closeImpl logs both levels side by side.
	 */
	private static final DvCompressionStats AllCompressionStats = new DvCompressionStats(
		"All " + DvCompressionStats.class.getSimpleName());
	private static final DvDecompressionStats AllDecompressionStats = new DvDecompressionStats(
		"All " + DvDecompressionStats.class.getSimpleName());

	/**
	 * Aggregate timer fed by saveRoundtripStats, which adds each connection's roundtripStats into
	 * it.
	 */
	private static final DvTimeStat AllRoundtripStats = new DvTimeStat("All Connection Roundtrip");

	public static DvAbstractCompressionStats getAllCompressionStats() {
		return AllCompressionStats;
	}

	public static DvAbstractCompressionStats getAllDecompressionStats() {
		return AllDecompressionStats;
	}

	/**
	 * @return Accumulates data for all DvConnection.
	 */
	public static DvTimeStat getAllRoundtripStats() {
		return AllRoundtripStats;
	}

	/**
	 * Starts true as JDBC requires. Only setAutoCommit0 and setAutoCommit_ change it. While it is
	 * true, commit0 and rollback0 send nothing to the server.
	 */
	private boolean autoCommit = true;

	/**
	 * Protected counters that no code in this class assigns. They are printed in closeImpl's
	 * statistics, and the write count is also exposed through getBufferWriteCount.
	 */
	protected long bufferWriteCount;
	protected long bufferReadCount;

	/**
	 * Per-connection counterparts of the static totals, labelled with getSimpleString().
	 * getResultBytesCountC and getResultBytesCountD read the source and destination sizes of the
	 * decompression object.
	 */
	private final DvCompressionStats compressionStats = new DvCompressionStats(getSimpleString());

	private final DvDecompressionStats decompressionStats = new DvDecompressionStats(
		getSimpleString());

	private DvAbstractDatabaseMetaData dvAbstractDatabaseMetaData;
	private final DvCredentials dvCredentials;

	/**
	 * Zero means not yet resolved. The JDBC holdability constants are 1 and 2, so zero cannot
	 * collide with a real value. getHoldability0 fills it from the metadata on first use, and
	 * setHoldability replaces it with a checked value.
	 */
	private int holdability;

	/**
	 * Taken from the LG segment in connect. getDatabaseProductVersion shows it in parentheses when
	 * isDb2 is false.
	 */
	private byte internalProductNumber;

	/**
	 * Child connections opened by connect(int, DvCredentials). The list is empty on a child
	 * connection or when MapReduce is not negotiated, and isNotMapReduce relies on that emptiness.
	 * closeImpl closes every entry after the connection's own wire.
	 */
	private final ArrayList<DvConnection<?>> mapReduceConnections = new ArrayList<>(0);

	/**
	 * Set during connect: the negotiated child count on a master, the data-source count on a
	 * child, and otherwise left at 0. Every statement constructor and Checker.checkMapReduce
	 * receive it.
	 */
	private int mapReduceClientCount;
	/**
	 * Smaller of the data source and server limits, assigned in connect; it reads 0 before logon.
	 */
	private int maximumBufferSize;
	private int maxRows;
	/**
	 * Stored by setNetworkTimeout0 next to networkTimeoutMillis; this class only keeps it and
	 * never reads it back.
	 */
	private Executor networkTimeoutExecutor;
	/**
	 * Starts from the data source's long value cast to int, and is replaced by setNetworkTimeout0.
	 * getNetworkTimeout0 returns it unchanged.
	 */
	private int networkTimeoutMillis;
	/**
	 * Gives unnamed savepoint ids 0, 1, 2 and so on. getAndIncrement keeps ids distinct even when
	 * threads create savepoints concurrently.
	 */
	private final AtomicInteger nextSavepointId = new AtomicInteger(0);

	/**
	 * Version after connect's trimming. getDatabaseMajorVersion, getDatabaseMinorVersion and
	 * getDatabaseProductVersion split it on dots, so they need connect to have run.
	 */
	private String productVersion;

	/**
	 * Local flag only; setReadOnly changes it without contacting the server.
	 */
	private boolean readOnly;
	/**
	 * Consulted by checkNoTransaction. commit0 and rollback0 clear it after a successful exchange,
	 * and setInTransaction sets it from other classes.
	 */
	private boolean inTransaction;

	/**
	 * Timer for this connection. Its last duration, in microseconds, is sent inside commit and
	 * rollback buffers, and execute(CmbuBuffer) stops it when the exchange fails with an
	 * IOException.
	 */
	private final DvTimeStat roundtripStats = new DvTimeStat("Connection Roundtrip");

	/**
	 * Protected and exposed through getServerCompressionType; no code in this class assigns it.
	 */
	protected DvCompressionType serverCompressionType;

	/**
	 * Null until getClientInfo0 fills defaults or setClientInfo(Properties) installs a copy.
	 */
	private Properties clientInfo;

	/**
	 * Cached by the first getSchema call; setSchema does not change it.
	 */
	private String schema;

	private DvEscapeProcessor dvEscapeProcessor;

	/**
	 * Transport owned by this connection. closeImpl closes it only after the close buffer has been
	 * sent, and toString prints it.
	 */
	private final C wireConnection;

	private final DvServerSpec dvServerSpec;

	private final int mapReduceClientNumber;

	/**
	 * Null unless the data source had MapReduce client or parallel I/O enabled at construction.
	 * closeImpl checks for null, but submit and the MapReduce statement builders call it directly.
	 */
	private final ExecutorService mapReduceExecutorService;

	/**
	 * Protected volatile flag left to subclasses; nothing in this class reads or writes it.
	 */
	protected volatile boolean writeNotRead;

	/**
	 * Unmodifiable map, but the queues inside it stay mutable. They are changed only through the
	 * synchronized borrow and return helpers, which lock on this connection.
	 */
	private final Map<String, PriorityBlockingQueue<Short>> sectionNumbersMap;

	/**
	 * Copied from the BI segment in connect and exposed by doesServerHaveCcsid1208BugFix.
	 */
	private boolean serverHas1208BugFix;

	/**
	 * Initially taken from the base segment in connect; setExternalTracingEnabled may override it
	 * later.
	 */
	private boolean externalTracingEnabled;

	/**
	 * Raw LG product version, kept without the trimming that productVersion gets. isShadowServer
	 * tests its prefix, so it must be set by connect first.
	 */
	private String serverVersion;

	/**
	 * Builds the object without any network traffic, so connect must run afterwards to log on. The
	 * super constructor receives the data source host passed through Domains.reverse, together
	 * with the port. The credentials are stored through safeCopy, and max rows and the network
	 * timeout start from the data source.
	 */
	DvConnection(DvDataSource dvDataSource, DvCredentials dvCredentials, DvServerSpec dvServerSpec,
		int mapReduceClientNumber, C wireConnection, CharsetProxy charset) {
		super(dvDataSource, Domains.reverse(dvDataSource.getHost()),
			Integer.valueOf(dvDataSource.getPort()));
		// Each connection builds its own queues, so section numbers never cross between
		// connections.
		this.sectionNumbersMap = createSectionNumbersMap();
		this.dvServerSpec = dvServerSpec;
		this.mapReduceClientNumber = mapReduceClientNumber;
		this.wireConnection = wireConnection;
		this.dvCredentials = dvCredentials.safeCopy();
		this.maxRows = dvDataSource.getMaximumRows();
		this.networkTimeoutMillis = (int) dvDataSource.getNetworkTimeoutMillis();
		// A cached thread pool is created only for MapReduce or parallel I/O; otherwise the field
		// stays null, which closeImpl guards against.
		mapReduceExecutorService = (dvDataSource.isMapReduceClientEnabled()
			|| dvDataSource.isParallelIoEnabled() ? Executors.newCachedThreadPool() : null);
	}

	/**
	 * Builds the conversion object for a charset from the data source settings. Logon and close
	 * buffers always pass Charsets.IBM_DEFAULT, while commit and rollback pass the payload
	 * charset.
	 */
	CmbuCharacterConversion getCharacterConversion(CharsetProxy charset) {
		return CmbuCharacterConversion.valueOf(charset, getDvDataSource());
	}

	/**
	 * Counts the free numbers in all four queues: 900 on a fresh connection, one less for each
	 * number lent out. Each size is read separately, so under concurrent borrowing the total is
	 * only a snapshot.
	 */
	int countSectionNumbers() {
		int answer = sectionNumbersMap.get(SECTION_NUMBERS_HOLD).size();
		answer += sectionNumbersMap.get(SECTION_NUMBERS_HOLD_EXT).size();
		answer += sectionNumbersMap.get(SECTION_NUMBERS_NO_HOLD).size();
		answer += sectionNumbersMap.get(SECTION_NUMBERS_NO_HOLD_EXT).size();
		return answer;
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		String e = traceEntry("abort(%s)", executor);
		abort0(executor);
		traceExit(e);
	}

	/**
	 * Returns quietly on a closed connection, so a repeated abort does nothing. Otherwise the
	 * null-executor test and the SQL permission check come before any state changes.
	 */
	private void abort0(Executor executor) throws SQLException {
		if (isClosed()) {
			return;
		}
		if (executor == null) {
			throw throwingSQLException("Executor is null");
		}
		Checker.checkSQLPermission("callAbort");
		// Only closeImpl is scheduled on the caller's executor, so the server close and socket
		// close happen off the calling thread. A failure there surfaces as an unchecked wrapper in
		// the executor thread, not to the abort caller.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// closeImpl, because close does nothing once the connection is marked closed.
					DvConnection.this.closeImpl();
				} catch (SQLException e) {
					throw throwing(DvSqlRuntimeException.wrap(e));
				}
			}
		});
		// Marks closed at once, without waiting for the scheduled close, so isClosed is true and
		// checkOpen fails immediately after abort returns.
		markClosed();
	}

	/**
	 * Maps a JDBC holdability to its pair of queues. HOLD_CURSORS_OVER_COMMIT draws from 51–100,
	 * then from 501–900; CLOSE_CURSORS_AT_COMMIT draws from 1–50, then from 101–500. Any other
	 * value fails before a queue is touched.
	 */
	short borrowSectionNumber(int resultSetHoldability) throws SQLException {
		String m = traceEntry("borrowSectionNumber()");
		short result = NO_SECTION_NUMBER;
		switch (resultSetHoldability) {
			case ResultSet.HOLD_CURSORS_OVER_COMMIT:
				result = borrowSectionNumber(SECTION_NUMBERS_HOLD, SECTION_NUMBERS_HOLD_EXT);
				break;
			case ResultSet.CLOSE_CURSORS_AT_COMMIT:
				result = borrowSectionNumber(SECTION_NUMBERS_NO_HOLD, SECTION_NUMBERS_NO_HOLD_EXT);
				break;
			default:
				throw throwingSQLException("Unexpected result set holdability %s",
					Integer.valueOf(resultSetHoldability));
		}
		traceExit(m, result);
		return result;
	}

	/**
	 * Takes the lowest free section number from the normal queue, or from the extended queue when the
	 * normal one is empty.
	 */
	private synchronized short borrowSectionNumber(String normalQueueKey,
		String extendedQueueKey) {
		PriorityBlockingQueue<Short> normalQueue = sectionNumbersMap.get(normalQueueKey);
		PriorityBlockingQueue<Short> extendedQueue = sectionNumbersMap.get(extendedQueueKey);
		String borrowQueueKey = normalQueueKey;
		PriorityBlockingQueue<Short> borrowQueue = normalQueue;
		// The extended queue is used only while the normal one is empty. For example, after 50
		// no-hold numbers are lent, the 51st no-hold borrow returns 101; once 7 is returned, the
		// next borrow gets 7 again.
		if (normalQueue.isEmpty()) {
			debug("Queue %s is empty → borrow from %s", normalQueueKey, extendedQueueKey);
			borrowQueueKey = extendedQueueKey;
			borrowQueue = extendedQueue;
		}
		debug("Borrowing from %s, size=%,d, hashCode=0x%s", borrowQueueKey,
			Integer.valueOf(borrowQueue.size()), Integers.toFullHexString(borrowQueue.hashCode()));
		trace("%s = %s", borrowQueueKey, borrowQueue);
		// Both queues empty means all 450 numbers of this holdability (50 + 400) are lent. The
		// caller then gets an unchecked NoSuchElementException rather than an SQLException.
		if (borrowQueue.isEmpty()) {
			throw throwing(new NoSuchElementException(
				DvMessages.wrap("normalQueueKey=%s, extendedQueueKey=%s", normalQueueKey,
					extendedQueueKey)));
		}
		// remove takes the head, which is the smallest Short under natural ordering, so numbers
		// are reused lowest first. Because the method is synchronized, the emptiness tests and the
		// removal cannot interleave with another borrow or return on this connection.
		return borrowQueue.remove();
	}

	/**
	 * Throws only when auto-commit is off and inTransaction is set; with auto-commit on, the
	 * transaction flag is ignored.
	 */
	protected void checkNoTransaction() throws SQLException {
		if (!autoCommit && isInTransaction()) {
			throw throwingSQLException("%s is in a transaction: %s", getClass().getSimpleName(), this);
		}
	}

	/**
	 * Shuts down the executor, closes the metadata, sends a close buffer to the server, and then
	 * closes the wire. The outer finally closes the child connections and logs statistics even
	 * when an earlier step threw.
	 */
	@Override
	protected void closeImpl() throws SQLException {
		if (getExecutorService() != null) {
			getExecutorService().shutdown();
		}
		try {
			try {
				// A metadata close failure is logged through catching and does not stop the server
				// close that follows.
				if (dvAbstractDatabaseMetaData != null) {
					dvAbstractDatabaseMetaData.close();
					dvAbstractDatabaseMetaData = null;
				}
			} catch (SQLException e) {
				catching(e);
			}
			try {

				debug(DvMarkers.CLOSE, "Closing connection %s", this);
				// The close request uses the login timeout and forces CMBU compression, like the
				// logon exchanges. An IOException here becomes an SQLException, but the inner
				// finally still closes the wire.
				CmbuAlBuffer closeBuffer = getBufferFactory()
					.createCloseConnectionBuffer(getCharacterConversion(Charsets.IBM_DEFAULT));
				execute(closeBuffer.getByteBuffer(), getDvDataSource().getLoginTimeoutMillis(),
					DvCompressionType.CMBU);
			} catch (IOException e) {
				throw throwingSQLException(e, "Problem closing %s", this);
			}

			finally {
				// Runs whether or not the close buffer was delivered, so the transport is released
				// even when the server cannot be reached.
				if (wireConnection != null)
					try {
						debug(DvMarkers.CLOSE, "%s closing socket %s", getSimpleString(), wireConnection);
						wireConnection.close();
					} catch (IOException e) {
						throw throwingSQLException(e, "Problem closing socket %s for %s",
							wireConnection, this);
					}
			}

		}

		finally {
			// Close MapReduce connections.
			for (Connection connection : mapReduceConnections) {
				// Each child closes independently, and its SQLException is only warned about, so
				// one failing child does not leave the others open.
				try {
					debug(DvMarkers.CLOSE, "%s closing MapReduce connection %s", getSimpleString(),
						this);
					connection.close();
				} catch (SQLException e) {
					warn("SQLException closing MapReduce connection", e);
				}
			}
			// Statistics are formatted only when the STATS marker is enabled, so the string
			// building costs nothing otherwise.
			if (isDebugEnabled(DvMarkers.STATS)) {
				// A positive client number marks a child connection; the master uses 0 or less,
				// matching connect's test.
				String type = mapReduceClientNumber > 0 ? "MapReduce" : "master";
				debug(DvMarkers.STATS, "%s close statistics for %s connection %,d %s",
					getSimpleString(), type, Integer.valueOf(mapReduceClientNumber), this);
				debug(DvMarkers.STATS, "%s close statistics: bufferWriteCount=%,d",
					getSimpleString(), Long.valueOf(bufferWriteCount));
				debug(DvMarkers.STATS, "%s close statistics: bufferReadCount=%,d",
					getSimpleString(), Long.valueOf(bufferReadCount));
				debug(DvMarkers.STATS, "%s close statistics: %s", getSimpleString(),
					compressionStats);
				debug(DvMarkers.STATS, "%s close statistics: %s", getSimpleString(),
					decompressionStats);
				debug(DvMarkers.STATS, "%s close statistics: %s", getSimpleString(),
					AllCompressionStats);
				debug(DvMarkers.STATS, "%s close statistics: %s", getSimpleString(),
					AllDecompressionStats);
				DvFlowLogger.logTraceEnterMap(getLogger());
			}
		}
	}

	@Override
	public void commit() throws SQLException {
		String m = traceEntry("commit()");
		checkOpen();
		commit0();
		traceExit(m);
	}

	/**
	 * With auto-commit on, strict JDBC compliance turns commit into an error; otherwise it is a
	 * silent no-op and nothing reaches the server.
	 */
	private void commit0() throws SQLException {
		if (autoCommit) {
			if (getDvDataSource().getStrictJdbcCompliance()) {
				throw throwingSQLException("Commit not allowed when autoCommit is on");
			}
			return;
		}
		// The commit buffer carries the last round-trip duration as whole microseconds. The
		// transaction flag is cleared only after execute returns without throwing.
		execute(getBufferFactory().createCommitBuffer(getCharacterConversion(getPayloadCharset()),
			roundtripStats.getLastDurationMicrosecondsAsInt()));
		setInTransaction(false);
	}

	/**
	 * Holder for the five reply segments that each logon variant returns to connect. In AES logon
	 * the AT and BI segments come from the first reply and the others from the second.
	 */
	class LogonResult {
		final CmbuBaseSegment baseBuffer;
		final CmbuAtSegment atSegment;
		final CmbuBiSegment biSegment;
		final CmbuLgSegment lgSegment;
		final CmbuAlSegment alSegment;

		public LogonResult(CmbuBaseSegment baseBuffer, CmbuAtSegment atSegment,
			CmbuBiSegment biSegment, CmbuLgSegment lgSegment, CmbuAlSegment alSegment) {
			super();
			this.baseBuffer = baseBuffer;
			this.atSegment = atSegment;
			this.biSegment = biSegment;
			this.lgSegment = lgSegment;
			this.alSegment = alSegment;
		}

	}

	/**
	 * AES logon in two round trips. The first sends a Diffie-Hellman buffer and reads the server's
	 * key from the BI segment. The second sends a logon chain built with that key and reads the LG
	 * and AL segments. The register15 test is applied only to the second reply.
	 */
	DvConnection<C>.LogonResult aesLogon(final DvCredentials dvCredentialsArg)
		throws SQLException, IOException {
		final DvDataSource dvDataSource = getDvDataSource();
		// Identifies the client by local host name, user name and processor count; the data source
		// supplies the rest.
		CmbuBufferChain dhBuffer = getBufferFactory().createDiffieHellmanBuffer(dvDataSource, 0,
			InetAddress.getLocalHost().getHostName(), SystemProperties.getUserName(""),
			Runtime.getRuntime().availableProcessors());
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, dhBuffer, "%s DH Buffer: ",
			getSimpleString());
		ByteBuffer cmbuLogonRequestByteBuffer = dhBuffer.toByteBuffer();
		ByteBuffer cmbuLogonResponseBuffer = execute(cmbuLogonRequestByteBuffer,
			dvDataSource.getLoginTimeoutMillis(), DvCompressionType.CMBU);
		// Both wrappers of the first reply read this clone rather than the buffer returned by
		// execute.
		ByteBuffer cmbuLogonResponseBufferClone = Bytes.clone(cmbuLogonResponseBuffer);

		// Get the base segment for status tests.
		CmbuBaseSegment baseBuffer = CmbuBaseSegment.wrap(cmbuLogonResponseBufferClone,
			getCharacterConversion(Charsets.IBM_DEFAULT), false);
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, baseBuffer,
			"%s Connect response base segment [1/3]: ", getSimpleString());
		// Continue parsing further segments.
		CmbuChainedLogonBuffer chainedBuffer = CmbuChainedLogonBuffer.wrap(
			cmbuLogonResponseBufferClone, getCharacterConversion(Charsets.IBM_DEFAULT));
		CmbuAtSegment atSegment = chainedBuffer.getAtSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, atSegment,
			"%s Connect response AT segment [2/3]: ", getSimpleString());
		// The BI segment from this first reply supplies the Diffie-Hellman key below and is also
		// handed on to connect.
		CmbuBiSegment biSegment = chainedBuffer.getBiSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, biSegment,
			"%s Connect response BI segment [3/3]: ", getSimpleString());
		CmbuBufferChain dhLogonBuffer;
		// The listed cryptographic failures from building the encrypted chain all become one
		// SQLException, so callers see the same exception type as for a rejected logon.
		try {
			dhLogonBuffer = getBufferFactory().createLogonDhBufferChain(dvDataSource,
				dvCredentialsArg, biSegment.getDiffieHellmanKey(),
				InetAddress.getLocalHost().getHostName(), SystemProperties.getUserName(""),
				new File("").getAbsolutePath(), getPayloadCharset(), dvDataSource.toSafeConnectString());
		} catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException
			| NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
			| BadPaddingException e) {
			throw throwingSQLException(e, "exception creating AES logon buffer");
		}
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, dhLogonBuffer,
			"%s DH Logon Buffer: ", getSimpleString());
		ByteBuffer dhLogonRequestByteBuffer = dhLogonBuffer.toByteBuffer();
		ByteBuffer dhLogonResponseBuffer = execute(dhLogonRequestByteBuffer,
			dvDataSource.getLoginTimeoutMillis(), DvCompressionType.CMBU);
		// Get the base segment for status tests.
		baseBuffer = CmbuBaseSegment.wrap(dhLogonResponseBuffer,
			getCharacterConversion(Charsets.IBM_DEFAULT), false);
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, baseBuffer,
			"%s Connect response base segment [1/3]: ", getSimpleString());
		int register15 = baseBuffer.getRegister15();
		// A nonzero register15 means the server refused the logon. Its abend code and both
		// messages go into a CmbuSqlException with the rejected-establishment SQL state.
		if (register15 != 0) {
			int abendCode = baseBuffer.getAbendCode();
			String message1 = baseBuffer.getFirstMessage();
			String message2 = baseBuffer.getSecondMessage();
			throw throwing(new CmbuSqlException(message1, message2,
				SqlState.CX_SERVER_REJECTED_ESTABLISHMENT, abendCode, 0, register15, 0, 0,
				baseBuffer.describe()));
		}
		// Continue parsing further segments.
		chainedBuffer = CmbuChainedLogonBuffer.wrap(dhLogonResponseBuffer,
			getCharacterConversion(Charsets.IBM_DEFAULT));
		CmbuLgSegment lgSegment = chainedBuffer.getLgSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, lgSegment,
			"%s Connect response LG segment [2/3]: ", getSimpleString());
		CmbuAlSegment alSegment = chainedBuffer.getAlSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, alSegment,
			"%s Connect response AL segment [3/3]: ", getSimpleString());
		return new LogonResult(baseBuffer, atSegment, biSegment, lgSegment, alSegment);
	}

	/**
	 * Ordinary logon in a single round trip. The request chain carries credentials, the requested
	 * MapReduce count, host, user, working directory, processor count, payload charset and the
	 * safe connect string. The reply holds the base, AT, BI, LG and AL segments in that order.
	 */
	DvConnection<C>.LogonResult ordinaryLogon(final DvCredentials dvCredentialsArg,
		int mrConnectionCount) throws SQLException, IOException {
		// Ordinary logon
		final DvDataSource dvDataSource = getDvDataSource();
		CmbuBufferChain createLogonBufferChain = getBufferFactory().createLogonBufferChain(
			dvDataSource, dvCredentialsArg, mrConnectionCount,
			InetAddress.getLocalHost().getHostName(), SystemProperties.getUserName(""),
			new File("").getAbsolutePath(), Runtime.getRuntime().availableProcessors(),
			getPayloadCharset(), dvDataSource.toSafeConnectString());
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, createLogonBufferChain,
			"%s Connect request buffer chain: ", getSimpleString());
		ByteBuffer cmbuLogonRequestByteBuffer = createLogonBufferChain.toByteBuffer();
		ByteBuffer cmbuLogonResponseBuffer = execute(cmbuLogonRequestByteBuffer,
			dvDataSource.getLoginTimeoutMillis(), DvCompressionType.CMBU);
		// Get the base segment for status tests.
		CmbuBaseSegment baseBuffer = CmbuBaseSegment.wrap(cmbuLogonResponseBuffer,
			getCharacterConversion(Charsets.IBM_DEFAULT), false);
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, baseBuffer,
			"%s Connect response base segment [1/5]: ", getSimpleString());
		int register15 = baseBuffer.getRegister15();
		// A nonzero register15 means the server refused the logon. The base segment's abend code
		// and messages become a CmbuSqlException before any further segment is parsed.
		if (register15 != 0) {
			int abendCode = baseBuffer.getAbendCode();
			String message1 = baseBuffer.getFirstMessage();
			String message2 = baseBuffer.getSecondMessage();
			throw throwing(new CmbuSqlException(message1, message2,
				SqlState.CX_SERVER_REJECTED_ESTABLISHMENT, abendCode, 0, register15, 0, 0,
				baseBuffer.describe()));
		}
		// Continue parsing further segments.
		CmbuChainedLogonBuffer chainedBuffer = CmbuChainedLogonBuffer.wrap(cmbuLogonResponseBuffer,
			getCharacterConversion(Charsets.IBM_DEFAULT));
		CmbuAtSegment atSegment = chainedBuffer.getAtSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, atSegment,
			"%s Connect response AT segment [2/5]: ", getSimpleString());
		CmbuBiSegment biSegment = chainedBuffer.getBiSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, biSegment,
			"%s Connect response BI segment [3/5]: ", getSimpleString());
		CmbuLgSegment lgSegment = chainedBuffer.getLgSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, lgSegment,
			"%s Connect response LG segment [4/5]: ", getSimpleString());
		CmbuAlSegment alSegment = chainedBuffer.getAlSegment();
		traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, alSegment,
			"%s Connect response AL segment [5/5]: ", getSimpleString());
		return new LogonResult(baseBuffer, atSegment, biSegment, lgSegment, alSegment);
	}

	/**
	 * Kerberos logon. A JAAS LoginContext named "com.rs.jdbc.dv" first authenticates the subject
	 * with the stored credentials. GSS-API code running as that subject then creates a security
	 * context, whose first token is sent inside the logon chain. The reply is parsed like the
	 * ordinary logon.
	 */
	DvConnection<C>.LogonResult kerberosLogon(final DvCredentials dvCredentialsArg,
		int mrConnectionCount) throws SQLException, IOException {
		final DvDataSource dvDataSource = getDvDataSource();
		Subject kerberosSubject = new Subject();
		try {
			LoginContext lc = new LoginContext("com.rs.jdbc.dv", kerberosSubject,
				new CallbackHandler() {
					public void handle(Callback[] callbacks)
						throws IOException, UnsupportedCallbackException {

						// Answers only name and password callbacks; any other callback type makes
						// the handler throw UnsupportedCallbackException, which fails the login.
						for (int i = 0; i < callbacks.length; i++) {
							if (callbacks[i] instanceof NameCallback) {
								NameCallback nc = (NameCallback) callbacks[i];
								nc.setName(dvCredentialsArg.getName());
							} else if (callbacks[i] instanceof PasswordCallback) {
								PasswordCallback pc = (PasswordCallback) callbacks[i];
								// The stored password is decrypted to chars, with the data
								// source's upper-case setting passed along to the decryption call.
								char[] pwdChars = CryptoUtils.decryptPasswordToChars(
									dvCredentialsArg.getPassword(), dvDataSource.getPasswordToUpperCase());
								pc.setPassword(pwdChars);
							} else {
								throw new UnsupportedCallbackException(callbacks[i]);
							}
						}
					}
				});
			// A LoginException from JAAS is rethrown as an SQLException before any network
			// traffic, so a rejected ticket never reaches the server.
			lc.login();
		} catch (LoginException e) {
			throw throwingSQLException(e);
		}
		try {
			// Subject.doAs runs the action with the credentials just obtained, so GSS credential
			// lookup can use the ticket the JAAS login stored in the subject.
			return Subject.doAs(kerberosSubject, new PrivilegedExceptionAction<DvConnection<C>.LogonResult>() {
				// Builds the mechanism Oid; it is used both for the client credential and for the
				// security context.
				private Oid createKerberosOid() throws GSSException {
					return new Oid("1.2.840.113554.1.2.2");
				}

				public LogonResult run() throws Exception {
					// The credential is created for initiating only, and its lifetime argument is
					// in seconds as the GSS-API signature defines.
					GSSManager manager = GSSManager.getInstance();
					// Identify the client to be authenticated.
					GSSName clientName = manager.createName(dvCredentialsArg.getName(), GSSName.NT_USER_NAME);
					// Create GSSCredential for the client.
					GSSCredential clientCred = manager.createCredential(clientName,
						28800, createKerberosOid(), GSSCredential.INITIATE_ONLY);
					// Identify the server to be authenticated.
					String serverName = getDvDataSource().getKerberosServerPrincipal();
					GSSName serverGssName = manager.createName(serverName, GSSName.NT_USER_NAME);
					// Instantiate and initialize a security context.
					GSSContext context = manager.createContext(serverGssName, createKerberosOid(),
						clientCred, GSSContext.DEFAULT_LIFETIME);
					// Requests mutual authentication and integrity but no confidentiality for the
					// context.
					context.requestMutualAuth(true);
					context.requestConf(false);
					context.requestInteg(true);

					// Token to send to the server.
					byte[] kBlob = context.initSecContext(new byte[0], 0, 0);
					
					CmbuBufferChain logonBufferChain = getBufferFactory().createLogonKerberosBufferChain(dvDataSource,
						dvCredentialsArg, kBlob, mrConnectionCount,
						InetAddress.getLocalHost().getHostName(), SystemProperties.getUserName(""), new File("").getAbsolutePath(),
						Runtime.getRuntime().availableProcessors(), getPayloadCharset(), dvDataSource.toSafeConnectString());

					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, logonBufferChain, "%s Connect request buffer chain: ", getSimpleString());
					ByteBuffer cmbuLogonRequestByteBuffer = logonBufferChain.toByteBuffer();
					// The token travels in a logon chain sent with the login timeout and CMBU
					// compression, the same as in the other logon paths.
					ByteBuffer cmbuLogonResponseBuffer = execute(cmbuLogonRequestByteBuffer, dvDataSource.getLoginTimeoutMillis(), DvCompressionType.CMBU);
					// Get the base segment for status test.
					CmbuBaseSegment baseBuffer = CmbuBaseSegment.wrap(cmbuLogonResponseBuffer, getCharacterConversion(Charsets.IBM_DEFAULT), false);
					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, baseBuffer, "%s Connect response base segment [1/5]: ", getSimpleString());
					// A nonzero register15 rejects the logon. The resulting exception leaves doAs
					// inside a PrivilegedActionException and is rewrapped below.
					int register15 = baseBuffer.getRegister15();
					if (register15 != 0) {
						int abendCode = baseBuffer.getAbendCode();
						String message1 = baseBuffer.getFirstMessage();
						String message2 = baseBuffer.getSecondMessage();
						throw throwing(
							new CmbuSqlException(message1, message2, SqlState.CX_SERVER_REJECTED_ESTABLISHMENT, abendCode, 0, register15, 0, 0, baseBuffer.describe()));
					}
					// Continue parsing further segments.
					CmbuChainedLogonBuffer chainedBuffer = CmbuChainedLogonBuffer.wrap(cmbuLogonResponseBuffer, getCharacterConversion(Charsets.IBM_DEFAULT));
					CmbuAtSegment atSegment = chainedBuffer.getAtSegment();
					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, atSegment, "%s Connect response AT segment [2/5]: ", getSimpleString());
					CmbuBiSegment biSegment = chainedBuffer.getBiSegment();
					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, biSegment, "%s Connect response BI segment [3/5]: ", getSimpleString());
					 CmbuLgSegment lgSegment = chainedBuffer.getLgSegment();
					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, lgSegment, "%s Connect response LG segment [4/5]: ", getSimpleString());
					 CmbuAlSegment alSegment = chainedBuffer.getAlSegment(); 
					traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, alSegment, "%s Connect response AL segment [5/5]: ", getSimpleString());
				
					return new LogonResult(baseBuffer, atSegment, biSegment, lgSegment, alSegment);
				}
			});
		} catch (PrivilegedActionException pae) {
			throw throwingSQLException(pae);
		}
	}

	/**
	 * Logs on and prepares the connection. The object is marked closed first and marked open only
	 * at the end, so any failure along the way leaves it unusable. Children are opened before
	 * markOpen, so the master is not open until its children exist.
	 */
	void connect(DvCredentials dvCredentialsArg) throws IOException, SQLException {
		markClosed();
		String method = traceEntry("connect(dvCredentials=%s)", dvCredentialsArg);
		final DvDataSource dvDataSource = getDvDataSource();
		int dsMaximumBufferSize = dvDataSource.getMaximumBufferSize();
		DvServerSpecList serverSpecList = dvDataSource.getMapReduceClient();
		// With a ranged list the highest client number stands for the count; otherwise the list's
		// count is used. For example, a ranged list covering clients 3–6 yields its maximum client
		// number rather than 4.
		int mrConnectionCount =
			// Mapper or Combiner has precedence over data source.
			(serverSpecList != null
				? (serverSpecList.isRanged() ? serverSpecList.getMapReduceMaxClientNumber()
					: serverSpecList.getMapReduceClientCount())
				: dvDataSource.getMapReduceClientCount());
		DvConnection<C>.LogonResult logonResult;
		// The mechanism name is compared case-insensitively. AES ignores the MapReduce count,
		// while Kerberos receives credentials from getNotUpperCased.
		if (dvDataSource.getAuthenticationMechanism().equalsIgnoreCase("AES")) {
			logonResult = aesLogon(dvCredentialsArg);
		}
		
		else if (dvDataSource.getAuthenticationMechanism().equalsIgnoreCase("KERBEROS")) {
			logonResult = kerberosLogon(dvCredentialsArg.getNotUpperCased(), mrConnectionCount);
		} else {
			// Any unrecognised name is logged at info level and falls through to the ordinary
			// logon rather than failing.
			if (!dvDataSource.getAuthenticationMechanism().equalsIgnoreCase("DEFAULT")) {
				info("Requested authentication mechanism is unknown: %s. Will use DEFAULT. ",
					dvDataSource.getAuthenticationMechanism());
			}
			logonResult = ordinaryLogon(dvCredentialsArg, mrConnectionCount);
		}
		CmbuBaseSegment baseBuffer = logonResult.baseBuffer;
		CmbuAtSegment atSegment = logonResult.atSegment;
		CmbuBiSegment biSegment = logonResult.biSegment;
		CmbuLgSegment lgSegment = logonResult.lgSegment;
		CmbuAlSegment alSegment = logonResult.alSegment;
		// Runs after whichever logon path ran, so AL return codes, licensing and compression are
		// checked the same way for all three mechanisms.
		validateLogon(baseBuffer, atSegment, biSegment, lgSegment, alSegment);
		int serverMxbu = biSegment.getMaximumBufferSize();
		// For example, a data source limit of 1,048,576 bytes against a server limit of 262,144
		// gives 262,144, and the warning below reports the reduction.
		maximumBufferSize = Math.min(dsMaximumBufferSize, serverMxbu);
		debug(
			"%s maximumBufferSize = min(dataSource = %,d bytes, server = %,d bytes) → %,d bytes",
			getSimpleString(), Integer.valueOf(dsMaximumBufferSize), Integer.valueOf(serverMxbu),
			Integer.valueOf(maximumBufferSize));
		if (dsMaximumBufferSize > serverMxbu) {
			warn(
				"You requested the maximum buffer size to be %,d bytes, but the server can only do up to %,d, using %,d.",
				Integer.valueOf(dsMaximumBufferSize), Integer.valueOf(serverMxbu),
				Integer.valueOf(maximumBufferSize));
		}
		// Both values come from the LG segment, but productVersion switches to the AL segment's
		// version when isDb2 holds. It is trimmed with Strings.stripEndChars against the NUL
		// character before being stored.
		serverVersion = lgSegment.getProductVersion();
		productVersion = Strings.stripEndChars(isDb2() ? alSegment.getDb2Version()
			: lgSegment.getProductVersion(), (char) 0);
		internalProductNumber = lgSegment.getInternalProductNumber();
		debug("%s Connected to DV server version %s", getSimpleString(), getDatabaseProductVersion());

		// Set MapReduce parameters.
		int dsMapReduceClientNumber = dvDataSource.getMapReduceClientNumber();
		boolean bisMapReduceEnabled = biSegment.isMapReduceEnabled();
		// Only a master connection (data source client number below 1) with a MapReduce client
		// list opens children, and only when the server enables MapReduce. For example, 8
		// requested against a server maximum of 4 tasks sets mapReduceClientCount to 4.
		if (bisMapReduceEnabled && dsMapReduceClientNumber < 1 && serverSpecList != null) {
			// Server says we are MapReduce-enabled.
			byte serverMapReduceClientCount = biSegment.getMapReduceMaximumTasks();
			mapReduceClientCount = Math.min(mrConnectionCount, serverMapReduceClientCount);
			debug(
				"%s Set mapReduceConnectionCount = min(client = %,d, server = %,d) → %,d",
				getSimpleString(), Integer.valueOf(mrConnectionCount), Byte.valueOf(serverMapReduceClientCount),
				Integer.valueOf(mapReduceClientCount));
			connect(mapReduceClientCount, dvCredentialsArg);
		}
		// A positive data source client number marks this connection as a child. Its count then
		// comes straight from the data source instead of from the server.
		if (dsMapReduceClientNumber > 0) {
			// This connection is MapReduce.
			mapReduceClientCount = dvDataSource.getMapReduceClientCount();
			debug("%s Set mapReduceConnectionCount from DS = %,d", getSimpleString(),
				Integer.valueOf(mapReduceClientCount));
		}
		debug(
			"%s Response BIS mapReduceEnabled = %s, DS mapReduceClientNumber = %,d, mapReduceConnectionCount = %,d",
			getSimpleString(), Boolean.valueOf(bisMapReduceEnabled),
			Integer.valueOf(dsMapReduceClientNumber), Integer.valueOf(mapReduceClientCount));

		// Read only after all checks above passed, since validateLogon or the child connections
		// may still throw before this point.
		serverHas1208BugFix = biSegment.doesServerHaveCcsid1208BugFix();
		externalTracingEnabled = baseBuffer.isExternalTracingEnabled();

		// Opening happens last, so checkOpen in the statement factories fails until the whole
		// logon sequence has finished.
		markOpen();

		traceExit(method);
	}

	/**
	 * Opens one child connection per client number of each server spec. Each child comes from a
	 * clone of the data source pointed at that spec's host and port. The clone's MapReduce list is
	 * cleared, so the child's own connect sees no list and opens no children.
	 */
	private void connect(int totalMapReduceTasks, DvCredentials dvCredentialsArg)
		throws SQLException {
		DvDataSource dvDataSource = getDvDataSource();
		try {
			DvServerSpecList serverSpecList = dvDataSource.getMapReduceClient();
			debug("Creating %,d MapReduce connections for %s", Integer.valueOf(totalMapReduceTasks),
				serverSpecList);
			// Reserves room for the negotiated total, although the loop adds one connection per
			// client number in each spec.
			mapReduceConnections.ensureCapacity(totalMapReduceTasks);
			for (DvServerSpec serverSpec : serverSpecList) {
				DvDataSource dvDataSourceClone = (DvDataSource) dvDataSource.clone();
				// Keep MapReduce clients list empty for MapReduce connections.
				dvDataSourceClone.setMapReduceClient((DvServerSpecList) null);
				dvDataSourceClone.setHost(serverSpec.getHost());
				dvDataSourceClone.setPort(serverSpec.getPort());

				int bindIdex = 0;
				// The bind list is read once per spec before the loop, because the loop overwrites
				// the clone's list with a single address each time.
				String safeConnectString = dvDataSourceClone.toSafeConnectString();
				List<InetSocketAddress> bindSocketAddressList = dvDataSourceClone
					.getBindInetSocketAddressList();

				int mrConnectionCount = serverSpec.getMapReduceClientCount();
				// A ranged spec uses its own start and end client numbers; otherwise clients are
				// numbered 1 up to the spec's count. For example, a plain spec with count 3 yields
				// clients 1, 2 and 3.
				int mrStart =
					(serverSpec.isRanged() ? serverSpec.getMapReduceStartClientNo() : 1);
				int mrEnd = (serverSpec.isRanged() ? serverSpec.getMapReduceEndClientNo()
					: mrConnectionCount);
				debug("Creating %,d out of %,d MapReduce connections for %s",
					Integer.valueOf(mrConnectionCount), Integer.valueOf(totalMapReduceTasks),
					safeConnectString);
				// Creates Wire Clients.
				for (int mrClientNumber = mrStart; mrClientNumber <= mrEnd; ++mrClientNumber) {
					// Bind round robin among the data source bind addresses.
					if (!bindSocketAddressList.isEmpty()) {
						// The index is reset to 0 for each spec and wraps at the list end. For
						// example, two addresses and three clients bind to addresses 0, 1 and 0.
						if (bindIdex >= bindSocketAddressList.size()) {
							bindIdex = 0;
						}
						dvDataSourceClone.setBindInetSocketAddressList(
							bindSocketAddressList.get(bindIdex++));
					}
					debug("Creating MapReduce connection client %,d of %,d out of %,d to %s",
						Integer.valueOf(mrClientNumber), Integer.valueOf(mrEnd),
						Integer.valueOf(totalMapReduceTasks), serverSpec.toPropertyValue());
					// Each child connects fully inside getDvConnection before being added. A
					// failure propagates and leaves the children already added in the list, where
					// closeImpl can close them.
					mapReduceConnections.add(dvDataSourceClone.getDvConnection(dvCredentialsArg,
						serverSpec, mrClientNumber));
				}
			}
			debug("Created %,d MapReduce connections for %s", Integer.valueOf(totalMapReduceTasks),
				serverSpecList);
		} catch (CloneNotSupportedException e) {
			throw throwingSQLException(e, "%s, dvDataSource=%s", e, dvDataSource);
		}
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		String m = traceEntry("createArrayOf(typeName=%s, elements=%s)", typeName, elements);
		checkToThrowSQLFeatureNotSupportedException("createArrayOf()");
		checkOpen();
		// Not supported yet.
		Array result = null;
		traceExit(m, result);
		return result;
	}

	@Override
	public Blob createBlob() throws SQLException {
		String m = traceEntry("createBlob()");
		checkOpen();
		// Blob and SQLXML objects get only the payload charset, whereas Clob and NClob objects
		// receive the connection itself.
		Blob result = new DvBlob(getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public Clob createClob() throws SQLException {
		String m = traceEntry("createClob()");
		checkOpen();
		Clob result = new DvClob(this);
		traceExit(m, result);
		return result;
	}

	/**
	 * Uses default type, concurrency and holdability and the payload charset; the overload below
	 * lets the caller pick the charset.
	 */
	public DvStatement createDvStatement() throws SQLException {
		String m = traceEntry("createDvStatement()");
		checkOpen();
		DvStatement result = createStatement0(getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	public DvStatement createDvStatement(CharsetProxy charset) throws SQLException {
		String m = traceEntry("createDvStatement(charset=%s)", charset);
		checkOpen();
		DvStatement result = createStatement0(charset);
		traceExit(m, result);
		return result;
	}

	/**
	 * The resolved holdability is applied, which may fetch it from the metadata on first use.
	 */
	DvStatement createDvStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		String m = traceEntry("createDvStatement(resultSetType=%s, resultSetConcurrency=%s)",
			Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency));
		checkOpen();
		DvStatement result = createStatement0(resultSetType, resultSetConcurrency,
			getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public NClob createNClob() throws SQLException {
		String m = traceEntry("createNClob()");
		checkOpen();
		NClob result = new DvNClob(this);
		traceExit(m, result);
		return result;
	}

	/**
	 * Builds the four queues, each full of its whole range in ascending order, and wraps the map
	 * as unmodifiable so no queue can be added or replaced later.
	 */
	Map<String, PriorityBlockingQueue<Short>> createSectionNumbersMap() {
		HashMap<String, PriorityBlockingQueue<Short>> tempMap = new HashMap<>(4);
		init(SECTION_NUMBERS_NO_HOLD, SECTION_NUM_NO_HOLD_MIN, SECTION_NUM_NO_HOLD_MAX, tempMap);
		init(SECTION_NUMBERS_HOLD, SECTION_NUM_HOLD_MIN, SECTION_NUM_HOLD_MAX, tempMap);
		init(SECTION_NUMBERS_NO_HOLD_EXT, SECTION_NUM_NO_HOLD_EXT_MIN, SECTION_NUM_NO_HOLD_EXT_MAX,
			tempMap);
		init(SECTION_NUMBERS_HOLD_EXT, SECTION_NUM_HOLD_EXT_MIN, SECTION_NUM_HOLD_EXT_MAX,
			tempMap);
		return Collections.unmodifiableMap(tempMap);
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		String m = traceEntry("createSQLXML()");
		checkOpen();
		SQLXML result = new DvSQLXML(getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public Statement createStatement() throws SQLException {
		String m = traceEntry("createStatement()");
		checkOpen();
		Statement result = createStatement0(getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException {
		String m = traceEntry("createStatement(resultSetType=%s, resultSetConcurrency=%s)",
			Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency));
		checkOpen();
		DvStatement result = createStatement0(resultSetType, resultSetConcurrency,
			getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency,
		int resultSetHoldability) throws SQLException {
		String m = traceEntry(
			"createStatement(resultSetType=%s, resultSetConcurrency=%s, resultSetHoldability=%s)",
			Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency),
			Integer.valueOf(resultSetHoldability));
		checkOpen();
		Statement result = createStatement0(resultSetType, resultSetConcurrency, resultSetHoldability,
			getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	/**
	 * Defaults to forward-only, read-only and the connection's current holdability.
	 */
	private DvStatement createStatement0(CharsetProxy charset) throws SQLException {
		return createStatement0(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
			getHoldability(), charset);
	}

	private DvStatement createStatement0(int resultSetType, int resultSetConcurrency,
		int resultSetHoldability, CharsetProxy charset) throws SQLException {
		DvStatement dvStatement;
		// A legacy database type gets DvLegacyStatement; both constructors receive false as their
		// last argument.
		if (getDatabaseType().isLegacy()) {
			dvStatement = new DvLegacyStatement(this, resultSetType, resultSetConcurrency,
				resultSetHoldability, charset, false);
		} else {
			dvStatement = new DvStatement(this, resultSetType, resultSetConcurrency,
				resultSetHoldability, charset, false);
		}
		// The connection's max rows is copied when the statement is created, so a later setMaxRows
		// on the connection does not affect existing statements.
		dvStatement.setMaxRows(getMaxRows());
		return dvStatement;
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		String m = traceEntry("createStruct(typeName=%s, attributes=%s)", typeName, attributes);
		checkToThrowSQLFeatureNotSupportedException("createStruct()");
		checkOpen();
		// Not supported yet.
		return traceExit(m, null);
	}

	public boolean doesServerHaveCcsid1208BugFix() {
		return serverHas1208BugFix;
	}

	/**
	 * Writes exactly two characters for one version component: "123" gives "12", "7" gives "07",
	 * and "" gives "00".
	 */
	private void ensureTwoDigits(StringBuilder sb, String versionComponent) {
		if (versionComponent.length() >= 2) {
			sb.append(versionComponent.substring(0, 2));
		} else if (versionComponent.length() == 1) {
			sb.append("0").append(versionComponent);
		} else {
			sb.append("00");
		}
	}

	/**
	 * Without an override the null compression type is passed on, so the subclass applies its own
	 * choice.
	 */
	ByteBuffer execute(ByteBuffer requestByteBuffer, long queryTimeoutMillis)
		throws IOException, SQLException {
		return execute(requestByteBuffer, queryTimeoutMillis, null);
	}

	ByteBuffer execute(ByteBuffer requestByteBuffer, long timeoutMillis,
		DvCompressionType overrideCompressionType) throws IOException, SQLException {
		// Wraps the single request in a list of one so that every request goes through the
		// abstract list-based execute.
		List<ByteBuffer> requestList = new ArrayList<>(1);
		requestList.add(requestByteBuffer);
		return execute(requestList, timeoutMillis, overrideCompressionType, null);
	}

	/**
	 * Used for commit and rollback. It passes a timeout of 0 and no compression override, and on
	 * an IOException it stops roundtripStats before wrapping the error in an SQLException.
	 */
	private void execute(CmbuBuffer buffer) throws SQLException {
		try {
			execute(buffer.getByteBuffer(), 0L, null);
		} catch (IOException e) {
			roundtripStats.stop();
			throw throwingSQLException(e, "buffer=%s", buffer);
		}
	}

	/**
	 * Sends many request ByteBuffers and returns one response ByteBuffer.
	 * @param requestList Request payload of ByteBuffers.
	 * @param timeoutMillis Query or login timeout milliseconds.
	 * @param overrideCompressionType Sent compression type, may be null.
	 * @param responseHandler Handler for the response, may be null.
	 * @return the response ByteBuffer.
	 * @throws IOException
	 * @throws SQLException
	 */
	abstract ByteBuffer execute(List<ByteBuffer> requestList, long timeoutMillis,
		DvCompressionType overrideCompressionType, ResponseHandler responseHandler)
		throws IOException, SQLException;

	/**
	 * Formats the SQL and runs it on a new statement that try-with-resources closes. The statement
	 * comes from createStatement, so this fails on a closed connection.
	 */
	private int executeUpdate(String format, Object... args) throws SQLException {
		try (Statement stmt = this.createStatement()) {
			return stmt.executeUpdate(String.format(format, args));
		}
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		String m = traceEntry("getAutoCommit()");
		boolean result = autoCommit;
		checkOpen();
		traceExit(m, result);
		return result;
	}

	private CmbuBufferFactory getBufferFactory() {
		return CmbuBufferFactory.getFactory();
	}

	long getBufferWriteCount() {
		return bufferWriteCount;
	}

	/**
	 * Chooses the prefix of server procedure calls, as in isValid's "CALL DVS_SERVER('PING')" or
	 * "CALL SHADOW_SERVER('PING')".
	 */
	String getCallDvsPrefix() {
		return isShadowServer() ? "SHADOW" : "DVS";

	}

	@Override
	public String getCatalog() throws SQLException {
		String m = traceEntry("getCatalog()");
		checkOpen();
		// Not supported yet.
		String result = null;
		traceExit(m, result);
		return result;
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		String m = traceEntry("getClientInfo()");
		checkOpen();
		// A clone is returned, so callers changing the result do not alter the connection's stored
		// client info.
		Properties result = (Properties) getClientInfo0().clone();
		traceExit(m, result);
		return result;
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		String m = traceEntry("getClientInfo(name=%s)", name);
		checkOpen();
		String result = getClientInfo0().getProperty(name);
		traceExit(m, result);
		return result;
	}

	/**
	 * Lazily fills three default entries: client user, application name and local host name. A
	 * failed host-name lookup becomes an SQLException, and the field stays null, so the next call
	 * tries again.
	 */
	private Properties getClientInfo0() throws SQLException {
		if (clientInfo == null) {
			clientInfo = new Properties();
			clientInfo.put("ClientUser", SystemProperties.getUserName(""));
			clientInfo.put("ApplicationName", "JAVA.EXE");
			try {
				clientInfo.setProperty("ClientHostName", InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				throw throwingSQLException(e, "Can't get local host.");
			}
		}
		return clientInfo;
	}

	protected int getCompressionLevel() {
		return getDvDataSource().getCompressionLevel();
	}

	public DvAbstractCompressionStats getCompressionStats() {
		return compressionStats;
	}

	protected int getCompressionThresholdBytes() {
		return this.getDvDataSource().getCompressionThresholdBytes();
	}

	protected DvCompressionType getCompressionType() {
		return this.getDvDataSource().getCompressionType();
	}

	public int getDatabaseMajorVersion() {
		// Takes the text before the first dot: "10.4" gives 10. The minor version takes the second
		// piece, so "10.4" gives 4.
		String[] split = productVersion.split("\\.");
		return Integer.parseInt(split[0]);
	}

	public int getDatabaseMinorVersion() {
		String[] split = productVersion.split("\\.");
		return Integer.parseInt(split[1]);
	}

	/**
	 * @return a DB2 like string such as "DSN1004" for DB2, otherwise the product version followed by
	 *         the internal product number.
	 */
	String getDatabaseProductVersion() {
		// When isDb2 holds, the prefix is followed by two digits each for the major and minor
		// components and then the first character of a third. So "10.4" gives "DSN1004", and
		// "9.1.3" gives "DSN09013". Otherwise productVersion "2.1" with product number 5 gives
		// "2.1 (5)".
		if (this.getDatabaseType().isDb2()) {
			StringBuilder sb = new StringBuilder();
			sb.append(DB2_FOR_ZOS);
			String[] versionComponents = productVersion.split("\\.");
			if (versionComponents.length > 0) {
				ensureTwoDigits(sb, versionComponents[0]);
			}
			if (versionComponents.length > 1) {
				ensureTwoDigits(sb, versionComponents[1]);
			}
			if (versionComponents.length > 2) {
				sb.append(versionComponents[2].substring(0, 1));
			}
			return sb.toString();
		} else {
			return String.format("%s (%s)", productVersion, Byte.valueOf(internalProductNumber));
		}
	}

	/**
	 * Convenience method to get the DvDatabaseType of the data source.
	 * @return The current database type.
	 */
	DvDatabaseType getDatabaseType() {
		return getDvDataSource().getDatabaseType();
	}

	public DvAbstractCompressionStats getDecompressionStats() {
		return decompressionStats;
	}

	DvCredentials getDvCredentials() {
		return dvCredentials;
	}

	/** The parent is always a DvDataSource. */
	DvDataSource getDvDataSource() {
		return getParent();
	}

	DvEscapeProcessor getDvEscapeProcessor() throws SQLException {
		// Deferred creation because depends on MetaData
		if (dvEscapeProcessor == null) {
			dvEscapeProcessor = new DvEscapeProcessor(getMetaData0());
		}
		return dvEscapeProcessor;
	}

	DvServerSpec getDvServerSpec() {
		return dvServerSpec;
	}

	ExecutorService getExecutorService() {
		return mapReduceExecutorService;
	}

	@Override
	public int getHoldability() throws SQLException {
		String m = traceEntry("getHoldability()");
		checkOpen();
		int result = getHoldability0();
		traceExit(m, result);
		return result;
	}

	/**
	 * Resolves through getMetaData rather than getMetaData0, so the open check runs again on first
	 * use.
	 */
	private synchronized int getHoldability0() throws SQLException {
		// Synchronized for thread-safe lazy initialization.
		if (holdability == 0) {
			holdability = getMetaData().getResultSetHoldability();
		}
		return holdability;
	}

	/**
	 * @return the internal product number.
	 */
	public byte getInternalProductNumber() {
		return internalProductNumber;
	}

	int getMapReduceClientCount() {
		return mapReduceClientCount;
	}

	int getMapReduceClientNumber() {
		return mapReduceClientNumber;
	}

	List<DvConnection<?>> getMapReduceConnections() {
		return mapReduceConnections;
	}

	int getMaximumBufferSize() {
		return maximumBufferSize;
	}

	public int getMaxRows() {
		return this.maxRows;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		String m = traceEntry("getMetaData()");
		checkOpen();
		DatabaseMetaData result = getMetaData0();
		traceExit(m, result);
		return result;
	}

	/**
	 * Picks the metadata class by database type, with isDb2 checked before the legacy type, and
	 * caches it. closeImpl closes the cached object and nulls the field.
	 */
	public synchronized DvAbstractDatabaseMetaData getMetaData0() {
		if (dvAbstractDatabaseMetaData == null) {
			if (isDb2()) {
				dvAbstractDatabaseMetaData = new DvDb2DatabaseMetaData(this);
			} else if (getDatabaseType().isLegacy()) {
				dvAbstractDatabaseMetaData = new DvLegacyDatabaseMetadata(this);
			} else {
				dvAbstractDatabaseMetaData = new DvsDatabaseMetaData(this);
			}
		}
		return dvAbstractDatabaseMetaData;
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		String m = traceEntry("getNetworkTimeout()");
		checkOpen();
		int result = getNetworkTimeout0();
		traceExit(m, result);
		return result;
	}

	/**
	 * Package-level read without the open check that the public getNetworkTimeout performs.
	 */
	int getNetworkTimeout0() {
		return networkTimeoutMillis;
	}

	public String getProductVersion() {
		return productVersion;
	}

	long getResultBytesCountC() {
		return decompressionStats.getSourceSize();
	}

	long getResultBytesCountD() {
		return decompressionStats.getDestSize();
	}

	public DvTimeStat getRoundtripStats() {
		return roundtripStats;
	}

	@Override
	public String getSchema() throws SQLException {
		String m = traceEntry("getSchema()");
		checkOpen();
		// The schema is asked of the metadata once and then served from the field.
		if (schema == null) {
			schema = getMetaData0().getSchema();
		}
		String result = schema;
		traceExit(m, result);
		return result;
	}

	DvCompressionType getServerCompressionType() {
		return serverCompressionType;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		String m = traceEntry("getTransactionIsolation()");
		checkOpen();
		int result = getMetaData0().getTransactionIsolation();
		traceExit(m, result);
		return result;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		String m = traceEntry("getTypeMap()");
		checkOpen();
		// A fresh empty map on each call; setTypeMap stores nothing, so no mapping is kept.
		Map<String, Class<?>> result = new HashMap<>();
		traceExit(m, result);
		return result;
	}

	C getWireConnection() {
		return wireConnection;
	}

	/**
	 * Fills a queue with every value from start to end inclusive. For example, 101–500 adds 400
	 * entries; the capacity argument is one short of that, but it is only an initial size for an
	 * unbounded queue.
	 */
	private void init(String name, int start, int end, Map<String, PriorityBlockingQueue<Short>> map) {
		PriorityBlockingQueue<Short> sectionNumberQueue =
			new PriorityBlockingQueue<Short>(end - start);
		for (short i = (short) start; i <= end; ++i) {
			sectionNumberQueue.add(Short.valueOf(i));
		}
		debug("Created priority queue %s: start=%s, end=%s, size=%s, hashCode=0x%s", name,
			Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(sectionNumberQueue.size()),
			Integers.toFullHexString(sectionNumberQueue.hashCode()));
		trace("%s  = %s", name, sectionNumberQueue);
		map.put(name, sectionNumberQueue);
	}

	boolean isDb2() {
		return getDatabaseType().isDb2();
	}

	/**
	 * Whether a missing server JDBC license is tolerated because the driver runs in its own test
	 * environment or inside the studio.
	 * @return Whether this environment is licensed.
	 */
	private boolean isEnvironmentLicensed() {
		// && binds tighter than ||, so this is (test class present and assertion class present) or
		// running inside the studio.
		return
		// Development environment self test
		ClassLoader.getSystemResource("com/rs/jdbc/dv/DvDriverTest.class") != null
			&& ClassLoader.getSystemResource("org/junit/Assert.class") != null
			// Running inside studio?
			|| new Environment().insideStudio();
	}

	public boolean isExternalTracingEnabled() {
		return externalTracingEnabled;
	}

	boolean isInTransaction() {
		return inTransaction;
	}

	/**
	 * True when no children exist or when this connection is itself a child, which is when the
	 * data-source client number is positive.
	 */
	boolean isNotMapReduce(int dsMapReduceClientNumber) {
		return getMapReduceConnections().isEmpty() || dsMapReduceClientNumber > 0;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		String m = traceEntry("isReadOnly()");
		checkOpen();
		boolean result = readOnly;
		traceExit(m, result);
		return result;
	}

	boolean isShadowServer() {
		// Needs serverVersion from connect; the data source compatibility flag alone is also
		// enough to choose the SHADOW prefix.
		return serverVersion.startsWith("07") || getDvDataSource().isShadowCompatibilityEnabled();
	}

	/**
	 * Tests if the connection is still alive by calling the server PING procedure.
	 * @param timeout at most <code>timeout</code> seconds before considering the connection dead
	 * @return <code>true</code> if the connection is still alive; <code>false</code> otherwise.
	 * @throws SQLException
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		String m = traceEntry("isValid(int timeout=%s)", Integer.valueOf(timeout));
		if (isClosed()) {
			return traceExit(m, false);
		}
		boolean result = true;
		// A closed connection returns false without a round trip. Only failures during execution
		// count as invalid; an SQLException from prepareCall propagates to the caller. The DVS
		// form matches DVS_PING_PAT, so it is sent with the IBM default charset.
		try (CallableStatement cs = prepareCall("CALL " + getCallDvsPrefix() + "_SERVER('PING')")) {
			try {
				// The JDBC timeout in seconds is used as the query timeout, so a server that does
				// not answer in time makes execute fail and the result false.
				cs.setQueryTimeout(timeout);
				cs.execute();
				result = true;
			} catch (SQLException e) {
				debug("exception during isValid(): %s", e);
				result = false;
			}
		}
		traceExit(m, result);
		return result;
	}

	/**
	 * Submits one task per child connection, each building a DvCallableStatement on that child.
	 * The returned wrapper holds the futures, so preparation runs in parallel and is awaited by
	 * the wrapper, not here.
	 */
	private CallableStatement mapReduceCallableStatement(String method, final String userSql,
		final String nativeSql, final int resultSetType, final int resultSetConcurrency,
		CharsetProxy charset) throws SQLException {
		int mrCount = mapReduceConnections.size();
		List<Future<DvCallableStatement>> futureList =
			new ArrayList<Future<DvCallableStatement>>(mrCount);
		for (int connIndex = 0; connIndex < mrCount; ++connIndex) {
			final DvConnection<?> dvConn = mapReduceConnections.get(connIndex);
			final int mrClientNumber = dvConn.getMapReduceClientNumber();
			final DvServerSpec connServerSpec = dvConn.getDvServerSpec();
			// A ranged spec reports its maximum client number as the client count; otherwise the
			// number of children is used. For example, 4 unranged children each get count 4 and
			// their own numbers.
			final int mrClientCount =
				(connServerSpec.isRanged() ? connServerSpec.getMapReduceMaxClientNumber()
					: mrCount);
			String mrTaskDesc =
				String.format("MapReduce prepare statement task %,d for %s",
					Integer.valueOf(mrClientNumber), dvConn.getDvServerSpec());
			Callable<DvCallableStatement> callable = new Callable<DvCallableStatement>() {
				@Override
				public DvCallableStatement call() throws Exception {
					DvCallableStatement dvPs =
						new DvCallableStatement(dvConn, method, nativeSql, resultSetType,
							resultSetConcurrency, getHoldability(), charset, mrClientNumber,
							mrClientCount);
					dvPs.setMaxRows(getMaxRows());
					return dvPs;
				}
			};
			// Needs the executor built in the constructor, which exists only when MapReduce client
			// or parallel I/O was enabled.
			futureList.add(submit(mrTaskDesc, callable));
		}
		return new DvMapReduceCallableStatement(this, futureList, resultSetType,
			resultSetConcurrency, getHoldability(), charset, userSql, nativeSql);
	}

	/**
	 * Same fan-out as the callable version, but builds a DvPreparedStatement on each child and
	 * wraps the futures in DvMapReducePreparedStatement.
	 */
	private PreparedStatement mapReducePreparedStatement(String method, final String userSql,
		final String nativeSql, final int resultSetType, final int resultSetConcurrency,
		CharsetProxy charset) throws SQLException {
		int mrCount = mapReduceConnections.size();
		List<Future<DvPreparedStatement>> prepareFutureList =
			new ArrayList<Future<DvPreparedStatement>>(mrCount);
		for (int connIndex = 0; connIndex < mrCount; ++connIndex) {
			final DvConnection<?> dvConn = mapReduceConnections.get(connIndex);
			final int mrClientNumber = dvConn.getMapReduceClientNumber();
			final DvServerSpec connServerSpec = dvConn.getDvServerSpec();
			final int mrClientCount =
				(connServerSpec.isRanged() ? connServerSpec.getMapReduceMaxClientNumber()
					: mrCount);
			String mrTaskDesc =
				String.format("MapReduce prepare statement task %,d for %s",
					Integer.valueOf(mrClientNumber), dvConn.getDvServerSpec());
			Callable<DvPreparedStatement> callable = new Callable<DvPreparedStatement>() {
				@Override
				public DvPreparedStatement call() throws Exception {
					DvPreparedStatement dvPs =
						new DvPreparedStatement(dvConn, method, nativeSql, resultSetType,
							resultSetConcurrency, getHoldability(), charset, mrClientNumber,
							mrClientCount);
					dvPs.setMaxRows(getMaxRows());
					return dvPs;
				}
			};
			prepareFutureList.add(submit(mrTaskDesc, callable));
		}
		return new DvMapReducePreparedStatement<DvPreparedStatement>(this, prepareFutureList,
			resultSetType, resultSetConcurrency, getHoldability(), charset, userSql, nativeSql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		String m = traceEntry("nativeSQL(sql=\"%s\")", sql);
		checkOpen();
		String result = nativeSQL0(sql, true).getSql();
		traceExit(m, result);
		return result;
	}

	/**
	 * When escape processing is on, the processor is built from the metadata on first use; the
	 * database type then rewrites the SQL for read-only concurrency and the data source's
	 * select-for-read-only flag.
	 */
	DvNativeSql nativeSQL0(String sql, boolean escapeProcessing) throws SQLException {
		DvEscapeProcessor escapeProcessor = escapeProcessing ? getDvEscapeProcessor() : null;
		DvDatabaseType databaseType = getDatabaseType();
		DvNativeSql dvNativeSql =
			databaseType.nativeSql(sql, ResultSet.CONCUR_READ_ONLY,
				getDvDataSource().getSelectForReadOnly(), escapeProcessing, escapeProcessor);
		return dvNativeSql;
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		String m = traceEntry("prepareCall(sql=\"%s\")", sql);
		checkOpen();
		CallableStatement result = prepareCall0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException {
		String m = traceEntry(
			"prepareCall(sql=\"%s\", resultSetType=%s, resultSetConcurrency=%s)",
			sql, Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency));
		checkOpen();
		CallableStatement result = prepareCall0(m, sql, resultSetType, resultSetConcurrency,
			getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
		int resultSetHoldability) throws SQLException {
		String m = traceEntry(
			"prepareCall(sql=\"%s\", resultSetType=%s, resultSetConcurrency=%s, resultSetHoldability=%s)",
			sql, Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency),
			Integer.valueOf(resultSetHoldability));
		checkOpen();
		CallableStatement result = prepareCall0(m, sql, resultSetType, resultSetConcurrency,
			resultSetHoldability, getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	/**
	 * Package-level variant that lets the caller choose the charset while keeping forward-only,
	 * read-only defaults.
	 */
	CallableStatement prepareCall(String sql, String api, CharsetProxy charset) throws SQLException {
		String m = traceEntry("prepareCall(sql=\"%s\", api=%s, charset=%s)", sql, api, charset);
		checkOpen();
		CallableStatement result = prepareCall0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), charset);
		traceExit(m, result);
		return result;
	}

	/**
	 * Server DVS_ procedure calls, which are always sent with the IBM default charset.
	 */
	private static final Pattern DVS_PING_PAT = Pattern.compile("CALL\\s+DVS_.*",
		Pattern.CASE_INSENSITIVE);

	/**
	 * Translates the SQL and then picks the statement class. Legacy types split explicit CALLs
	 * from implicit result-set requests by the user SQL, non-legacy types split MDI calls from
	 * ordinary calls, and a master with children gets the MapReduce wrapper.
	 */
	private CallableStatement prepareCall0(String m, String userSql, int resultSetType,
		int resultSetConcurrency, int resultSetHoldability, CharsetProxy charsetArg)
		throws SQLException {
		debug(DvMarkers.SQL_QUERY_USER, userSql);
		// Translate escaped when ad hoc CALL.
		DvNativeSql nativeSqlObj = nativeSQL0(userSql, true);
		String nativeSql = nativeSqlObj.getSql();
		String cleanUserSql = nativeSqlObj.getUserSql();
		debug(DvMarkers.SQL_QUERY_SERVER, nativeSql);
		int dsMapReduceClientNumber = getDvDataSource().getMapReduceClientNumber();
		// Validates the data-source client number against the negotiated count before any
		// statement is built.
		Checker.checkMapReduce(dsMapReduceClientNumber, mapReduceClientCount);
		CharsetProxy payloadCharset = charsetArg;
		// Native SQL matching CALL DVS_ in any case overrides the caller's charset with the IBM
		// default.
		if (DVS_PING_PAT.matcher(nativeSql).matches()) {
			payloadCharset = Charsets.IBM_DEFAULT;
		}
		if (isNotMapReduce(dsMapReduceClientNumber)) {
			CallableStatement result;
			if (getDatabaseType().isLegacy()) {
				// For a legacy type the translated SQL is expected to be a CALL even when the
				// user's SQL was not one; the user SQL then decides between the explicit and
				// implicit classes.
				assert getDatabaseType().isCall(nativeSql);
				if (getDatabaseType().isCall(cleanUserSql)) {
					// Normal CALL in legacy mode.
					result =
						new DvLegacyCallableStatementExplicit(this, m, nativeSql,
							resultSetType, resultSetConcurrency, resultSetHoldability,
							payloadCharset, dsMapReduceClientNumber, mapReduceClientCount);
				} else {
					// Implicit RESULT SET in legacy mode.
					result =
						new DvLegacyCallableStatementImplicit(this, cleanUserSql, resultSetType,
							resultSetConcurrency, resultSetHoldability, payloadCharset,
							dsMapReduceClientNumber, mapReduceClientCount);
				}
			} else {
				// Normal and RESULT SET modes.
				if (getDatabaseType().isMDICall(nativeSql)) {
					result =
						new DvMDICallableStatement(this, m, nativeSql, resultSetType,
							resultSetConcurrency, resultSetHoldability, payloadCharset,
							dsMapReduceClientNumber, mapReduceClientCount);
				} else {
					result =
						new DvCallableStatement(this, m, nativeSql, resultSetType,
							resultSetConcurrency, resultSetHoldability, payloadCharset,
							dsMapReduceClientNumber, mapReduceClientCount);
				}
			}
			// The connection's max rows is copied into the single-connection statement; the
			// MapReduce path copies it inside each child task instead.
			result.setMaxRows(getMaxRows());
			return result;
		}

		return mapReduceCallableStatement(m, userSql, nativeSql, resultSetType, resultSetConcurrency,
			payloadCharset);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		String m = traceEntry("prepareStatement(sql=\"%s\")", sql);
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
		throws SQLException {
		String m = traceEntry("prepareStatement(sql=\"%s\", autoGeneratedKeys=%s)", sql,
			Integer.valueOf(autoGeneratedKeys));
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException {
		String m = traceEntry("prepareStatement(resultSetType=%s, resultSetConcurrency=%s)",
			Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency));
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, resultSetType, resultSetConcurrency,
			getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
		int resultSetHoldability) throws SQLException {
		String m = traceEntry(
			"prepareStatement(resultSetType=%s, resultSetConcurrency=%s, resultSetHoldability=%s)",
			Integer.valueOf(resultSetType), Integer.valueOf(resultSetConcurrency),
			Integer.valueOf(resultSetHoldability));
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, resultSetType, resultSetConcurrency,
			resultSetHoldability, getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		String m = traceEntry("prepareStatement(sql=\"%s\", columnIndexes=%s)", sql, columnIndexes);
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	/**
	 * The api argument stands in for the traced method name that the public overloads pass to
	 * prepareStatement0.
	 */
	PreparedStatement prepareStatement(String sql, String api, CharsetProxy charset)
		throws SQLException {
		String m = traceEntry("prepareStatement(sql=\"%s\", api=\"%s\")", sql, api);
		checkOpen();
		PreparedStatement result =
			prepareStatement0(api, sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, getHoldability(), charset);
		traceExit(m, result);
		return result;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		String m = traceEntry("prepareStatement(sql=\"%s\", columnNames=%s)", sql, columnNames);
		checkOpen();
		PreparedStatement result = prepareStatement0(m, sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, getHoldability(), getPayloadCharset());
		traceExit(m, result);
		return result;
	}

	/**
	 * CALL statements and every statement on a legacy type go through prepareCall0, so they come
	 * back as callable statements. Only SELECTs on a master with children use the MapReduce
	 * wrapper; everything else gets one DvPreparedStatement.
	 */
	private PreparedStatement prepareStatement0(String method, String userSql, int resultSetType,
		int resultSetConcurrency, int resultSetHoldability, CharsetProxy charset)
		throws SQLException {
		DvDatabaseType databaseType = getDatabaseType();
		// The user SQL is trimmed before the CALL test, so leading whitespace does not hide a
		// CALL.
		if (databaseType.isCall(userSql.trim()) || databaseType.isLegacy()) {
			return prepareCall0(method, userSql, resultSetType, resultSetConcurrency,
				resultSetHoldability, charset);
		}
		debug(DvMarkers.SQL_QUERY_USER, userSql);
		String nativeSql = nativeSQL0(userSql, true).getSql();
		debug(DvMarkers.SQL_QUERY_SERVER, nativeSql);
		int dsMapReduceClientNumber = getDvDataSource().getMapReduceClientNumber();
		Checker.checkMapReduce(dsMapReduceClientNumber, mapReduceClientCount);
		if (databaseType.isSelect(nativeSql) && !isNotMapReduce(dsMapReduceClientNumber)) {
			return mapReducePreparedStatement(method, userSql, nativeSql, resultSetType,
				resultSetConcurrency, charset);
		}
		DvPreparedStatement pStmt =
			new DvPreparedStatement(this, method, nativeSql, resultSetType, resultSetConcurrency,
				resultSetHoldability, charset, dsMapReduceClientNumber, mapReduceClientCount);
		pStmt.setMaxRows(getMaxRows());
		return pStmt;
	}

	/**
	 * Receive a ByteBuffer from a binary wire.
	 * @throws SQLException
	 */
	abstract ByteBuffer receive() throws IOException, SQLException;

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		String m = traceEntry("releaseSavepoint(savepoint=%s)", savepoint);
		checkOpen();
		checkToThrowSQLFeatureNotSupportedException("releaseSavepoint()");
		traceExit(m);
	}

	/**
	 * Routes a number back by holdability and value. With HOLD_CURSORS_OVER_COMMIT, 72 goes to the
	 * hold queue, 650 to the extended hold queue, and 30 is rejected as out of range. Zero skips
	 * all checks.
	 */
	void returnSectionNumber(short sectionNumber, int resultSetHoldability)
		throws SQLException {
		String m = traceEntry("returnSectionNumber(sectionNumber=%,d)", Short.valueOf(sectionNumber));
		if (sectionNumber != DvConnection.NO_SECTION_NUMBER) {
			switch (resultSetHoldability) {
				case ResultSet.HOLD_CURSORS_OVER_COMMIT:
					if (sectionNumber >= SECTION_NUM_HOLD_MIN && sectionNumber <= SECTION_NUM_HOLD_MAX) {
						returnSectionNumber(sectionNumber, SECTION_NUMBERS_HOLD);
					} else if (sectionNumber >= SECTION_NUM_HOLD_EXT_MIN
						&& sectionNumber <= SECTION_NUM_HOLD_EXT_MAX) {
						returnSectionNumber(sectionNumber, SECTION_NUMBERS_HOLD_EXT);
					} else {
						throw throwingSQLException(
							"Section number out of range, holdability=%s, sectionNumber=%s",
							Integer.valueOf(resultSetHoldability), Short.valueOf(sectionNumber));
					}
					break;
				case ResultSet.CLOSE_CURSORS_AT_COMMIT:
					if (sectionNumber >= SECTION_NUM_NO_HOLD_MIN && sectionNumber <= SECTION_NUM_NO_HOLD_MAX) {
						returnSectionNumber(sectionNumber, SECTION_NUMBERS_NO_HOLD);
					} else if (sectionNumber >= SECTION_NUM_NO_HOLD_EXT_MIN
						&& sectionNumber <= SECTION_NUM_NO_HOLD_EXT_MAX) {
						returnSectionNumber(sectionNumber, SECTION_NUMBERS_NO_HOLD_EXT);
					} else {
						throw throwingSQLException(
							"Section number out of range, holdability=%s, sectionNumber=%s",
							Integer.valueOf(resultSetHoldability), Short.valueOf(sectionNumber));
					}
					break;
				default:
					throw throwingSQLException(
						"Unexpected result set holdability %s, sectionNumber=%s",
						Integer.valueOf(resultSetHoldability), Short.valueOf(sectionNumber));

			}
		}
		traceExit(m);
	}

	/**
	 * Synchronized on this connection, like borrowing, so a returned number is either fully in its
	 * queue or not yet visible to a concurrent borrow.
	 */
	private synchronized void returnSectionNumber(short secNumber, String queueKey) {
		PriorityBlockingQueue<Short> queue = sectionNumbersMap.get(queueKey);
		debug("Returning %s to queue %s", Short.valueOf(secNumber), queueKey);
		queue.add(Short.valueOf(secNumber));
	}

	@Override
	public void rollback() throws SQLException {
		String m = traceEntry("rollback()");
		checkOpen();
		rollback0();
		traceExit(m);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		String m = traceEntry("rollback(savepoint=%s)", savepoint);
		checkOpen();
		rollback0(savepoint);
		traceExit(m);
	}

	/**
	 * Mirrors commit0: a no-op or a strict-compliance error while auto-commit is on. Otherwise a
	 * rollback buffer carrying the last round-trip time is sent and the transaction flag is
	 * cleared.
	 */
	private void rollback0() throws SQLException {
		if (autoCommit) {
			if (getDvDataSource().getStrictJdbcCompliance()) {
				throw throwingSQLException("Rollback not allowed when autoCommit is on");
			}
			return;
		}
		execute(getBufferFactory().createRollbackBuffer(getCharacterConversion(getPayloadCharset()),
			roundtripStats.getLastDurationMicrosecondsAsInt()));
		setInTransaction(false);
	}

	/**
	 * A null savepoint fails first. When isDb2 holds, rollback is a ROLLBACK TO SAVEPOINT
	 * statement using the savepoint's name; for other types the feature check decides whether it
	 * throws.
	 */
	private void rollback0(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			throw throwingSQLException("null savepoint");
		}
		if (isDb2()) {
			executeUpdate("ROLLBACK TO SAVEPOINT %s", DvAbstractSavepoint.getName(savepoint));
		} else {
			checkToThrowSQLFeatureNotSupportedException("rollback(Savepoint)");
		}
	}

	/**
	 * Records the sample in the static and per-connection statistics and returns their ratio from
	 * DvAbstractCompressionStats.ratio, for the caller to use.
	 */
	protected double saveCompressionStats(int sourceSize, int destSize) {
		AllCompressionStats.save(sourceSize, destSize);
		compressionStats.save(sourceSize, destSize);
		return DvAbstractCompressionStats.ratio(sourceSize, destSize);
	}

	protected double saveDecompressionStats(int sourceSize, int destSize) {
		AllDecompressionStats.save(sourceSize, destSize);
		decompressionStats.save(sourceSize, destSize);
		return DvAbstractCompressionStats.ratio(sourceSize, destSize);
	}

	/**
	 * Adds this connection's timer into the static aggregate; the per-connection timer is not
	 * reset here.
	 */
	protected void saveRoundtripStats() {
		AllRoundtripStats.save(roundtripStats);
	}

	/**
	 * Sends a ByteBuffer over a binary wire.
	 * @param input additional payload.
	 * @throws IOException
	 * @throws SQLException
	 */
	public void send(ByteBuffer input) throws IOException, SQLException {
		// Sends with a null compression type, leaving the choice to the subclass.
		send(input, null);
	}

	/**
	 * Sends a ByteBuffer over a binary wire.
	 * @param input additional payload.
	 * @param compressionType suggested compression type.
	 * @throws IOException
	 * @throws SQLException
	 */
	public abstract void send(ByteBuffer input, DvCompressionType compressionType)
		throws IOException, SQLException;

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		String m = traceEntry("setAutoCommit(autoCommit=%s)", Boolean.valueOf(autoCommit));
		checkOpen();
		setAutoCommit0(autoCommit);
		traceExit(m);
	}

	// Sets the local flag only, without contacting the server.
	void setAutoCommit_(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * An unchanged value returns without contacting the server. The local flag is updated only
	 * after the statement succeeds, so a failure keeps the old mode.
	 */
	private void setAutoCommit0(boolean autoCommit) throws SQLException {
		if (this.autoCommit == autoCommit) {
			return;
		}
		String onOff = (autoCommit ? "ON" : "OFF");
		// Produces "SET AUTO-ON" or "SET AUTO-OFF", sent as an update through a temporary
		// statement.
		executeUpdate("%s %s-%s", "SET", "AUTO", onOff);
		this.autoCommit = autoCommit;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		String m = traceEntry("setCatalog(catalog=%s)", catalog);
		checkOpen();
		// Not supported yet.
		traceExit(m);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		String m = traceEntry("setClientInfo(properties=%s)", properties);
		checkOpenClientInfo();
		// Replaces the whole set with a copy, so the lazily created defaults are discarded and
		// later changes to the caller's object do not leak in.
		clientInfo = (Properties) properties.clone();
		traceExit(m);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		String m = traceEntry("setClientInfo(name=%s, value=%s)", name, value);
		checkOpenClientInfo();
		try {
			// Ensures the defaults exist before adding one entry. A host-lookup failure is
			// attached as the next exception of an SQLClientInfoException, because this method may
			// only throw that type.
			getClientInfo0();
		} catch (SQLException e) {
			SQLClientInfoException ee = new SQLClientInfoException();
			ee.setNextException(e);
			throw throwing(ee);
		}
		clientInfo.setProperty(name, value);
		traceExit(m);
	}

	public void setExternalTracingEnabled(boolean value) {
		this.externalTracingEnabled = value;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		String m = traceEntry("setHoldability(holdability=%s)", Integer.valueOf(holdability));
		checkOpen();
		// Stores the value returned by the holdability check, which replaces any value resolved
		// lazily from the metadata.
		this.holdability = Checker.checkResultSetHoldability(holdability);
		traceExit(m);
	}

	void setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}

	public void setMaxRows(int maxRows) throws SQLDataException {
		String m = traceEntry("setMaxRows(maxRows=%,d)", Integer.valueOf(maxRows));
		// Validated before being stored. Only statements created after the call see the new value,
		// since each statement copies it at construction.
		Checker.checkMaxRows(maxRows);
		this.maxRows = maxRows;
		traceExit(m);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		String m = traceEntry("setNetworkTimeout(executor=%s, milliseconds=%s)", executor,
			Integer.valueOf(milliseconds));
		checkOpen();
		setNetworkTimeout0(executor, milliseconds);
		traceExit(m);
	}

	/**
	 * Requires the SQL permission and a non-negative value. Both fields are assigned before
	 * setWireTimeout runs, so they keep the new values even when the wire call fails with an
	 * IOException.
	 */
	private void setNetworkTimeout0(Executor executor, int milliseconds) throws SQLException {
		Checker.checkSQLPermission("setNetworkTimeout");
		if (milliseconds < 0) {
			throw throwingSQLException("milliseconds (%,d) < 0", Integer.valueOf(milliseconds));
		}
		networkTimeoutMillis = milliseconds;
		networkTimeoutExecutor = executor;
		try {
			setWireTimeout(executor, milliseconds);
		} catch (IOException e) {
			throw throwingSQLException(e, "setWireTimeout(executor=%s, milliseconds=%,d)", executor,
				Integer.valueOf(milliseconds));
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		String m = traceEntry("setReadOnly(readOnly=%s)", Boolean.valueOf(readOnly));
		checkOpen();
		// Read-only may change only outside an open manual transaction; the flag is not sent to
		// the server.
		checkNoTransaction();
		this.readOnly = readOnly;
		traceExit(m);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		String m = traceEntry("setSavepoint()");
		checkOpen();
		Savepoint result = setSavepoint0();
		traceExit(m, result);
		return result;
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		String m = traceEntry("setSavepoint(name=%s)", name);
		checkOpen();
		Savepoint result = setSavepoint0(name);
		traceExit(m, result);
		return result;
	}

	/**
	 * When isDb2 holds, an unnamed savepoint gets the next id and is created on the server before
	 * being returned. For other types the feature check decides whether it throws; if it does not,
	 * null is returned.
	 */
	private DvAbstractSavepoint setSavepoint0() throws SQLException {
		if (isDb2()) {
			int savepointId = nextSavepointId.getAndIncrement();
			DvUnnamedSavepoint dvSavepoint = new DvUnnamedSavepoint(this, savepointId);
			setSavepoint0(dvSavepoint);
			return dvSavepoint;
		} else {
			checkToThrowSQLFeatureNotSupportedException("setSavepoint()");
		}
		return null;
	}

	private void setSavepoint0(DvAbstractSavepoint dvSavepoint) throws SQLException {
		// Savepoints are created through plain SQL with ON ROLLBACK RETAIN CURSORS, so open
		// cursors survive a rollback to them.
		executeUpdate("SAVEPOINT %s ON ROLLBACK RETAIN CURSORS", dvSavepoint.getName());
	}

	/**
	 * Named counterpart of the method above: the name is used as given, and null is returned for a
	 * non-matching database type when the feature check does not throw.
	 */
	private DvNamedSavepoint setSavepoint0(String name) throws SQLException {
		if (isDb2()) {
			DvNamedSavepoint dvSavepoint = new DvNamedSavepoint(this, name);
			setSavepoint0(dvSavepoint);
			return dvSavepoint;
		} else {
			checkToThrowSQLFeatureNotSupportedException("setSavepoint(String)");
		}
		return null;
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		String m = traceEntry("setSchema(schema=%s)", schema);
		checkOpen();
		// Not supported yet.
		traceExit(m);
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		String m = traceEntry("setTransactionIsolation(level=%s)", Integer.valueOf(level));
		checkOpen();
		traceExit(m);
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		String m = traceEntry("setTypeMap(map=%s)", map);
		checkOpen();
		// Not supported yet.
		traceExit(m);
	}

	/**
	 * Subclasses apply the timeout to their transport; an IOException becomes an SQLException in
	 * setNetworkTimeout0.
	 */
	protected abstract void setWireTimeout(Executor executor, int milliseconds)
		throws IOException;

	<T> Future<T> submit(String taskDesc, Callable<T> callable) {
		debug("Submitting %s: %s", taskDesc, callable);
		// Uses the executor created in the constructor, which exists only when MapReduce client or
		// parallel I/O was enabled on the data source.
		Future<T> future = getExecutorService().submit(callable);
		debug("Submitted %s: %s → %s", taskDesc, callable, future);
		return future;
	}

	@Override
	public String toString() {
		return super.toString() + "[connection=" + wireConnection + "]";
	}

	/**
	 * Checks the AL return and reason codes, then the JDBC license, then compression. The
	 * compression step may rewrite the data source's compression type and add a warning instead of
	 * failing.
	 */
	private void validateLogon(CmbuBaseSegment baseBuffer, CmbuAtSegment atSegment,
		CmbuBiSegment biSegment, CmbuLgSegment lgSegment, CmbuAlSegment alSegment)
		throws SQLException {
		int registerJ = baseBuffer.getRegister15();
		int reasonCode = alSegment.getReasonCode();
		int returnCode = alSegment.getReturnCode();
		// Either code being nonzero rejects the logon; here the abend code slot gets 0 and the AL
		// codes fill the reason and return slots instead.
		if (reasonCode != 0 || returnCode != 0) {
			String message1 = baseBuffer.getFirstMessage();
			String message2 = baseBuffer.getSecondMessage();
			SqlState sqlState = SqlState.CX_SERVER_REJECTED_ESTABLISHMENT;
			throw throwing(new CmbuSqlException(message1, message2, sqlState, 0, reasonCode,//
				registerJ, returnCode, 0, //
				baseBuffer.describe()));
		}

		boolean jdbcLicensed = biSegment.isJdbcLicensed();
		// A server without the JDBC license is refused unless isEnvironmentLicensed accepts the
		// local environment.
		if (!jdbcLicensed && !isEnvironmentLicensed()) {
			throw throwingSQLException("The server is not licensed for JDBC.");
		}

		byte supportedCompressionTypes = biSegment.getDataCompressionCapability();
		// Capabilities are bit flags. For example, a requested flag of 4 against a server byte of
		// 3 shares no bits, which triggers the fallback search below.
		if ((getCompressionType().flagValue & supportedCompressionTypes) == 0) {
			String supportedCompressionTypesStr = "";
			for (DvCompressionType ctype : this.getDvDataSource().getCompressionCapability()) {
				if ((ctype.flagValue & supportedCompressionTypes) != 0) {
					supportedCompressionTypesStr += ctype + ", ";
				}
			}
			// Fail over from the requested type to the first supported compression type.
			for (DvCompressionType ctype : this.getDvDataSource().getCompressionCapability()) {
				// The first type in the data source's capability list that shares a bit with the
				// server byte wins. It is stored on the shared data source, so later connections
				// from it request that type too.
				if ((ctype.flagValue & supportedCompressionTypes) != 0) {
					String warningStr = String.format(
						"Requested compression type %s is not supported by the server. " + //
							"Fail-over to the next supported compression type: %s. " + //
							"Supported types are: %s",
						getCompressionType(), ctype, supportedCompressionTypesStr);
					this.warn(warningStr);
					this.addSQLWarning(warningStr, "", 0);
					this.getDvDataSource().setCompressionType(ctype);
					return;
				}
			}
			// Reached only when no type in the data source's capability list matches the server,
			// so the logon fails after the session is already established.
			throw this.throwingSQLException(
				String.format("The server does not support requested compression type %s. " + //
					"Supported compression types are: %s",
					getCompressionType(), supportedCompressionTypesStr));
		}
	}

}
