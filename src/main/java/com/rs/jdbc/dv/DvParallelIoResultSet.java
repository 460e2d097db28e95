package com.rs.jdbc.dv;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * A {@link DvMapReduceResultSet} fed by a single worker future.
 * </p>
 */
final class DvParallelIoResultSet extends DvMapReduceResultSet {

    protected DvParallelIoResultSet(final DvStatement dvStatement, final AtomicInteger expectedSqlEntb,
            final BlockingQueue<DvCmbuResultSet> rsReadQueue, final BlockingQueue<DvCmbuResultSet> rsNeedsMoreQueue, final Future<Void> future,
            final AtomicBoolean stop) throws SQLException, InterruptedException, ExecutionException {
        // A fixed-size list of exactly one future, so the inherited future loops see a single
        // worker.
        super(dvStatement, expectedSqlEntb, rsReadQueue, rsNeedsMoreQueue, Arrays.asList(future), stop);
    }

    @Override
    protected void closeImpl() throws SQLException {
        // Replaces the inherited close. The queues are not drained, and only the current result
        // set is closed.
        setStop();
        if (isDebugEnabled(DvMarkers.STATS)) {
            debug(DvMarkers.STATS, "Closing PIO result set, read %,d rows", getRowCount());
            debug(DvMarkers.STATS, "Closing PIO result set %s", getMoreQueueSizeStat());
            debug(DvMarkers.STATS, "Closing PIO result set %s", getReadQueueSizeStat());
        }
        // With no current result set, the worker future is not waited on.
        if (this.currentCmbuResultSet != null) {
            debug(DvMarkers.CLOSE, "Waiting on %s", this.futureList);
            SQLException closeEx = null;
            try {
                this.futureList.get(0).get();
            } catch (final InterruptedException e) {
                // The worker may still use the connection, so the result set is not closed here.
                Thread.currentThread().interrupt();
                throw this.throwingSQLException(e);
            } catch (final ExecutionException e) {
                // The worker has ended, so the result set is still closed; its failure is thrown
                // after.
                closeEx = this.throwingSQLException(e);
            }
            this.currentCmbuResultSet.close();
            // Cleared so a second close skips this block.
            this.currentCmbuResultSet = null;
            if (closeEx != null) {
                throw closeEx;
            }
        }
    }
}
