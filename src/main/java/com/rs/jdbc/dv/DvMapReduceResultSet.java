package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads rows from a series of DvCmbuResultSets that worker threads hand over through the read
 * queue. A result set that runs out of rows and needs more goes back to the workers on the more
 * queue. The expectedSqlEntb counter and the stop flag are shared with the workers.
 */
class DvMapReduceResultSet extends DvAbstractResultSet {

    /**
     * Static, so this total spans every instance. It holds the nanoseconds spent in read-queue
     * polls that returned a result set.
     */
    static long pollNanosResultSets;

    /**
     * Static total of the nanoseconds spent in read-queue polls that timed out empty.
     */
    static long pollNanosNull;

    protected DvCmbuResultSet currentCmbuResultSet;

    /**
     * Number of end-of-table results still expected. next() decrements it and keeps waiting on the
     * read queue while it is above zero.
     */
    private final AtomicInteger expectedSqlEntb;

    protected final List<Future<Void>> futureList;

    private final long pollTimeoutMillis;

    /**
     * MapReduce statistics: row counts recorded per result set at end of table.
     */
    private final Map<String, List<Long>> resultSetRowCounts;

    private final BlockingQueue<DvCmbuResultSet> rsMoreQueue;

    private final BlockingQueue<DvCmbuResultSet> rsReadQueue;

    /**
     * Atomically indicates to worker threads to stop processing.
     */
    private final AtomicBoolean stop;

    private final boolean mrQueueSizeStats;

    private final DvLongStat moreQueueSizeStat = new DvLongStat("RsMoreQueueSize");

    private final DvLongStat readQueueSizeStat = new DvLongStat("RsReadQueueSize");

    /**
     * Blocks until a worker delivers the first result set. If every future finishes first,
     * currentCmbuResultSet is left null.
     */
    protected DvMapReduceResultSet(final DvStatement dvStatement, final AtomicInteger expectedSqlEntb,
            final BlockingQueue<DvCmbuResultSet> rsReadQueue, final BlockingQueue<DvCmbuResultSet> rsMoreQueue, final List<Future<Void>> futureList,
            final AtomicBoolean stop)
            throws SQLException, InterruptedException, ExecutionException {
        super(dvStatement);
        this.stop = stop;
        this.expectedSqlEntb = expectedSqlEntb;
        this.rsReadQueue = rsReadQueue;
        this.rsMoreQueue = rsMoreQueue;
        this.futureList = futureList;
        final DvDataSource dvDataSource = dvStatement.getDvDataSource();
        this.pollTimeoutMillis = dvDataSource.getMapReducePollTimeoutMillis();
        this.mrQueueSizeStats = dvDataSource.getMapReduceQueueStats();
        this.resultSetRowCounts = new HashMap<>(futureList.size());
        // Take and wait for the first ResultSet.
        this.currentCmbuResultSet = takeReadResultSet(getSimpleString());
    }

    /**
     * Waits for each worker in list order. The first InterruptedException or ExecutionException is
     * thrown, and the later futures are then not waited on.
     */
    private void closeFutures() throws SQLException {
        debug(DvMarkers.CLOSE, "Getting %,d %s futures: %s", futureList.size(), getSimpleString(), futureList);
        for (int i = 0; i < futureList.size(); i++) {
            final Future<Void> future = futureList.get(i);
            try {
                debug(DvMarkers.CLOSE, "Getting %s future %,d: %s", getSimpleString(), i, future);
                future.get();
            } catch (final InterruptedException | ExecutionException e) {
                throw throwingSQLException(e);
            }
        }
    }

    @Override
    protected void closeImpl() throws SQLException {
        // The stop flag is raised before waiting, so workers can see it and finish. The queues are
        // drained after waiting on the futures, even when one failed; that failure is thrown after
        // the closes.
        setStop();
        SQLException closeEx = null;
        try {
            closeFutures();
        } catch (final SQLException e) {
            closeEx = e;
        }

        final List<DvCmbuResultSet> closeList = new ArrayList<>();
        rsMoreQueue.drainTo(closeList);
        rsReadQueue.drainTo(closeList);
        // The current result set is in no queue, so it is closed with the drained ones.
        if (currentCmbuResultSet != null) {
            closeList.add(currentCmbuResultSet);
        }
        debug(DvMarkers.CLOSE, "Closing %,d worker result sets in %s", closeList.size(), getSimpleString());
        long allRowCounts = 0;
        // The row count is read before close. A failed close is kept as a suppressed exception and
        // the loop goes on, so every drained result set gets a close call.
        for (final DvCmbuResultSet dvCmbuResultSet : closeList) {
            try {
                allRowCounts += dvCmbuResultSet.getRowCount();
                dvCmbuResultSet.close();
            } catch (final SQLException e) {
                if (closeEx == null) {
                    closeEx = new SQLException("Closing " + getSimpleString());
                }
                closeEx.addSuppressed(e);
            }
        }
        if (isDebugEnabled(DvMarkers.STATS)) {
            debug(DvMarkers.STATS, "Closed %,d MapReduce result sets, read %,d rows", closeList.size(), allRowCounts);
            if (mrQueueSizeStats) {
                debug(DvMarkers.STATS, "Closed MapReduce %s", moreQueueSizeStat);
                debug(DvMarkers.STATS, "Closed MapReduce %s", readQueueSizeStat);
            }
        }
        // One SQLException carries all close failures, and it is thrown only after every close was
        // tried.
        if (closeEx != null) {
            throw throwing(closeEx);
        }
    }

    /**
     * Polls the rsReadQueue for a ResultSet from a worker thread.
     *
     * Each poll waits up to the configured poll timeout. When a poll times out,
     * the worker futures are checked; once all of them are done, there is
     * nothing more to read.
     *
     * @param who
     *            Caller information.
     * @return A CmbuResultSet object, or null when all workers are done.
     * @throws InterruptedException
     *             Polling the read queue, or getting a worker future.
     * @throws ExecutionException
     *             Getting a worker future.
     */
    private DvCmbuResultSet takeReadResultSet(final String who) throws InterruptedException, ExecutionException {
        // Each timed-out poll checks the futures. The method returns null only when a poll times
        // out and every future is done.
        while (true) {
            if (isDebugEnabled()) {
                debug(
                        "%s polling(%,d millis) ResultSet from read queue (size = %,d) %s; more queue (size = %,d) %s, remainingSqlEntb = %,d",
                        who, pollTimeoutMillis, rsReadQueue.size(), rsReadQueue, rsMoreQueue.size(), rsMoreQueue, expectedSqlEntb.get());
            }
            final long pollStart = System.nanoTime();
            // Assigns the field directly, so a timed-out poll also sets currentCmbuResultSet to
            // null.
            this.currentCmbuResultSet = rsReadQueue.poll(pollTimeoutMillis, TimeUnit.MILLISECONDS);
            final long pollEnd = System.nanoTime();
            if (currentCmbuResultSet != null) {
                // Got a ResultSet from a worker thread.
                synchronized (DvMapReduceResultSet.class) {
                    pollNanosResultSets += pollEnd - pollStart;
                }
                if (mrQueueSizeStats) {
                    readQueueSizeStat.save(rsReadQueue.size());
                }
                debug("%s took ResultSet %s from read queue", who, currentCmbuResultSet);
                return currentCmbuResultSet;
            }
            synchronized (DvMapReduceResultSet.class) {
                pollNanosNull += pollEnd - pollStart;
            }
            int done = 0;
            for (final Future<Void> future : futureList) {
                if (future.isDone()) {
                    done++;
                    // get() on a done future does not block. It rethrows a worker failure as
                    // ExecutionException.
                    future.get();
                }
            }
            // With an empty future list, done and size are both 0, so null is returned after the
            // first timed-out poll.
            if (done == futureList.size()) {
                debug("%s all Futures are done", who, currentCmbuResultSet);
                break;
            }
        }
        return null;
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Requires a current result set; it is null once all workers finished without delivering
        // one.
        return setWasNull(currentCmbuResultSet.wasNull());
    }

    @Override
    boolean isEmpty() {
        // Always false, since emptiness is not known until the workers deliver.
        return false;
    }

    @Override
    protected InputStream getBinaryInputStream(int columnIndex) throws SQLException {
        return currentCmbuResultSet.getBinaryInputStream(columnIndex);
    }

    @Override
    protected byte[] getBytes0(int columnIndex) throws SQLException {
        return currentCmbuResultSet.getBytes0(columnIndex);
    }

    @Override
    protected synchronized DvResultSetMetaData getDvResultSetMetaData() throws SQLException {
        // Metadata comes from whichever result set is current on first call and is then cached.
        // Later result sets are read with that same metadata.
        if (resultSetMetaData == null) {
            resultSetMetaData = currentCmbuResultSet.getDvResultSetMetaData();
        }
        return resultSetMetaData;
    }

    @Override
    InputStream getInputStream(int columnIndex, CharsetProxy charset) throws SQLException {
        return currentCmbuResultSet.getInputStream(columnIndex, charset);
    }

    DvLongStat getMoreQueueSizeStat() {
        return moreQueueSizeStat;
    }

    @Override
    Object getObject0(int columnIndex) throws SQLException {
        return currentCmbuResultSet.getObject0(columnIndex);
    }

    long getPollNanosResultSets() {
        return pollNanosResultSets;
    }

    long getPollNanosNull() {
        return pollNanosNull;
    }

    @Override
    Reader getReader(int columnIndex) throws SQLException {
        return currentCmbuResultSet.getReader(columnIndex);
    }

    DvLongStat getReadQueueSizeStat() {
        return readQueueSizeStat;
    }

    Map<String, List<Long>> getResultSetRowCounts() {
        return resultSetRowCounts;
    }

    @Override
    String getString0(int columnIndex) throws SQLException {
        return currentCmbuResultSet.getString0(columnIndex);
    }

    /**
     * Advances to the next row of the current CmbuResultSet. When it has no
     * more rows, either at end of table (100) or needing more rows (-1), takes
     * further CmbuResultSets from the read queue until one yields a row or no
     * more SQLENTB results are expected. A CmbuResultSet that needs more rows
     * is added to the more queue.
     *
     * When the maximum row count has been reached, the stop flag is set.
     *
     * @param dvConn
     *            Connection parent.
     * @return true if a row is available.
     * @throws SQLException
     *             Reading rows or waiting on worker threads.
     */
    @Override
    protected boolean next(final DvConnection<?> dvConn) throws SQLException {
        final String sig;
        if (isDebugEnabled()) {
            sig = "next(dvConn=" + dvConn + ")";
        } else {
            sig = "next(DvConnection)";
        }
        final String entry = traceEntry(sig);
        boolean hasNext = false;
        // Once max rows is reached, no row is read and hasNext stays false.
        if (currentCmbuResultSet != null && !hasMaxRows()) {
            hasNext = currentCmbuResultSet.next(null);

            if (hasNext) {
                rowCount++;
            } else {
                // No more rows in current CmbuResultSet.
                final int sqlCode = currentCmbuResultSet.getSqlCode();
                // SQL code 100 is end of table and accounts for one expected end-of-table result.
                // -1 does not decrement, because that result set will come back with more rows.
                if (sqlCode == 100) {
                    expectedSqlEntb.decrementAndGet();
                    // Need a new ResultSet from the next table. Only record end-of-table for 100.
                    recordEndOfTable();
                }
                if (isDebugEnabled()) {
                    final String sqlCodeMsg;
                    switch (sqlCode) {
                        case -1:
                            sqlCodeMsg = "needs more rows";
                            break;
                        case 100:
                            sqlCodeMsg = "at end of table";
                            break;
                        default:
                            sqlCodeMsg = "SQL code " + sqlCode;
                            break;
                    }
                    debug("%s %s for ResultSet %s, SQL code = %d, rows = %,d, remainingSqlEntb = %,d", sig, sqlCodeMsg, currentCmbuResultSet,
                            sqlCode, rowCount, expectedSqlEntb.get());
                }
                if (sqlCode == -1) {
                    if (isDebugEnabled()) {
                        debug("%s adding ResultSet %s to more queue (size = %,d) %s; read queue (size = %,d) %s, remainingSqlEntb = %,d", sig,
                                currentCmbuResultSet, rsMoreQueue.size(), rsMoreQueue, rsReadQueue.size(), rsReadQueue, expectedSqlEntb.get());
                    }
                    // The result set goes back to the workers through the more queue and is not
                    // closed here.
                    rsMoreQueue.add(currentCmbuResultSet);
                    if (mrQueueSizeStats) {
                        moreQueueSizeStat.save(rsMoreQueue.size());
                    }
                }
                // For (1) end of table (100) or
                // (2) needing more rows (-1),
                // look for another ResultSet to read from our read queue.
                if (sqlCode == 100 || sqlCode == -1) {
                    // Keeps taking result sets until one yields a row or the counter reaches zero.
                    // A taken result set without rows that needs more rows (-1) goes back to the
                    // more queue; any other is recorded as end of table and decrements the
                    // counter. Example: counter 2, the first taken set is at its end (counter 1),
                    // then the poll returns null (counter 0), so the loop exits with hasNext false.
                    boolean finished = sqlCode == 100;
                    while (expectedSqlEntb.get() > 0) {
                        // We expect at least 1 more call to SQLENTB.
                        // We expect a worker to give us another ResultSet to read.
                        try {
                            if (finished) {
                                currentCmbuResultSet.close();
                            }
                            currentCmbuResultSet = takeReadResultSet(sig);
                            if (currentCmbuResultSet == null) {
                                hasNext = false;
                            } else {
                                hasNext = currentCmbuResultSet.next(null);
                                if (hasNext) {
                                    rowCount++;
                                    break;
                                }
                                if (currentCmbuResultSet.getSqlCode() == -1) {
                                    rsMoreQueue.add(currentCmbuResultSet);
                                    finished = false;
                                    continue;
                                }
                                recordEndOfTable();
                                if (isDebugEnabled()) {
                                    debug("%s SQLENTB check for ResultSet %s, SQL code = %d, rows = %,d, remainingSqlEntb = %,d", sig,
                                            currentCmbuResultSet, currentCmbuResultSet.getSqlCode(), rowCount, expectedSqlEntb.get());
                                }
                            }
                            finished = currentCmbuResultSet != null;
                            expectedSqlEntb.decrementAndGet();
                        } catch (final InterruptedException | ExecutionException e) {
                            throw throwingSQLException(e, "entry=%s", sig);
                        }
                    }
                }
            }
        } else if (currentCmbuResultSet != null) { // Max rows
            // Tell the worker threads to stop.
            setStop();
        }
        return traceExit(entry, hasNext);
    }

    /**
     * Appends the row count under the result set's simple string. Repeated keys collect several
     * counts in one list.
     */
    private void recordEndOfTable() {
        final String key = currentCmbuResultSet.getSimpleString();
        final Long currentRowCount = Long.valueOf(currentCmbuResultSet.getRowCount());
        debug("Record end of table, %s row count = %,d", key, currentRowCount);
        // Record row count of the current ResultSet before we switch to the
        // next ResultSet.
        List<Long> list;
        list = resultSetRowCounts.get(key);
        if (list == null) {
            list = new ArrayList<>(resultSetRowCounts.size());
        }
        list.add(currentRowCount);
        resultSetRowCounts.put(key, list);
    }

    /**
     * Sets the stop flag.
     */
    void setStop() {
        // compareAndSet, so only the first caller logs. The flag is never reset here.
        if (stop.compareAndSet(false, true)) {
            debug("%s setting stop flag", getSimpleString());
        }
    }
}
