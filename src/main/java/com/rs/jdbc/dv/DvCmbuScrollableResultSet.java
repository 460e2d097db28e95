package com.rs.jdbc.dv;

import com.rs.jdbc.dv.cmbu.CmbuHlSqldaBuffer;
import com.rs.jdbc.dv.cmbu.CmbuRowData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable result set that keeps every chunk of rows fetched so far, so the cursor can move back
 * into earlier chunks. Rows are numbered from 1 across all chunks, and position 0 means before the
 * first row.
 */
public class DvCmbuScrollableResultSet extends DvCmbuResultSet {

    /**
     * Marks a count that has not been computed yet.
     */
    private static final int TO_BE_COMPUTED = -1;

    /**
     * A large result set is broken up into several chunks.
     */
    class ChunkOfRows {
        final CmbuRowData buffer;
        final int firstRow;
        /**
         * Computed on first use by walking the buffer, then cached for the life of the chunk.
         */
        int count = TO_BE_COMPUTED;

        public ChunkOfRows(final CmbuRowData rowData, final int firstRow) {
            this.buffer = rowData;
            this.firstRow = firstRow;
        }

        boolean contains(final int rowRequest) throws SQLException {
            // lastRow() may walk the whole buffer the first time it is called for this chunk.
            return rowRequest >= firstRow && rowRequest <= lastRow();
        }

        int getRowCount() throws SQLException {
            if (count == TO_BE_COMPUTED) {
                // Counting moves the buffer, so the old position is saved and then restored by
                // replaying next() that many times; the cost grows with the number of rows.
                final int save = buffer.getPosition();
                count = 0;
                buffer.reset();
                while (buffer.next() == 0) {
                    count++;
                }
                // Restore state
                buffer.reset();
                for (int i = 0; i < save; i++) {
                    buffer.next();
                }
            }
            return count;
        }

        int lastRow() throws SQLException {
            // For example, a chunk starting at row 101 with 50 rows ends at row 150. An empty
            // chunk gives firstRow - 1, so contains() is false for every row.
            return firstRow + getRowCount() - 1;
        }

        /**
         * Moves the buffer of this chunk back by one row.
         *
         * @return whether the buffer is now on a row of this chunk.
         * @throws IllegalStateException
         *             if the current position of the buffer is unexpected.
         */
        boolean previous() throws SQLException {
            // Buffer position 0 is before the chunk's first row; -1 is past its end, which steps
            // back onto the last row. Any other negative value throws.
            int pos = buffer.getPosition();
            if (pos == 0) {
                return false;
            }
            if (pos > 0) {
                pos--;
            }
            else if (pos == -1) {
                pos = getRowCount();
            }
            else {
                throw new IllegalStateException("Unexpected position " + pos);
            }
            // The buffer only moves forward, so stepping back means a reset and a replay of pos
            // rows.
            buffer.reset();
            for (int i = 0; i < pos; i++) {
                buffer.next();
            }
            // Points the outer result set's row data at this chunk's buffer.
            rowData = buffer;
            return pos > 0 && pos != -1;
        }
    }

    /** The chunks in this result set. */
    private final List<ChunkOfRows> chunks = new ArrayList<>();
    /** Rows in the result set. -1 means not yet known. Total across chunks. */
    int totalRowCount = TO_BE_COMPUTED;
    private ChunkOfRows currentChunk;

    public DvCmbuScrollableResultSet(final DvStatement dvStatement, final CmbuHlSqldaBuffer hlSqldaBuffer, final String sql, final int mapReduceClientNumber, final int mapReduceClientCount,
            final boolean useRowDataCache) throws SQLException, IOException {
        super(dvStatement, hlSqldaBuffer, sql, mapReduceClientNumber, mapReduceClientCount, useRowDataCache);
        // The first chunk holds the rows already read by the superclass constructor and starts at
        // row 1.
        chunks.add(currentChunk = new ChunkOfRows(rowData, 1));
    }

    private ChunkOfRows firstChunk() {
        return chunks.get(0);
    }

    private ChunkOfRows lastChunk() {
        return chunks.get(chunks.size() - 1);
    }

    /**
     * Returns the total row count or 0 if the result set is empty.
     *
     * @return the total row count across all chunks.
     * @throws SQLException
     *             upon error counting the rows.
     */
    int getTotalRowCount() throws SQLException {
        // Cached sum over the chunks; requestMoreRows resets it whenever a chunk is added.
        if (totalRowCount == TO_BE_COMPUTED) {
            totalRowCount = 0;
            for (final ChunkOfRows chunk : chunks) {
                totalRowCount += chunk.getRowCount();
            }
        }
        return totalRowCount;
    }

    @Override
    protected void beforeFirst0() throws SQLException {
        setCurrentChunk(firstChunk());
        position = 0;
    }

    @Override
    protected boolean absolute0(final int rowRequest) throws SQLException {
        if (isEmpty()) {
            return false;
        }
        if (rowRequest == 0) {
            beforeFirst0();
            return false;
        }
        if (rowRequest == -1) {
            return last0();
        }
        if (rowRequest < 0) { // convert to relative to last row
            last0();
            return relative0(rowRequest + 1);
        }
        if (currentChunk.contains(rowRequest)) {
            currentChunk.buffer.reset();
            rowData = currentChunk.buffer;
            // Replays rows from the chunk start. For example, row 105 in a chunk starting at 101
            // takes 5 calls to next.
            for (int i = 0; i < rowRequest - currentChunk.firstRow + 1; i++) {
                next(null);
            }
            position = rowRequest;
            return true;
        }
        // A row past the rows fetched so far needs the remaining chunks; the buffers are left
        // after the last row, so previous() steps back onto it.
        if (rowRequest > getTotalRowCount()) {
            afterLast0();
        }
        // A row past the total leaves the cursor after the last row (position -1).
        if (rowRequest > getTotalRowCount()) {
            position = -1;
            return false;
        }
        for (final ChunkOfRows chunk : chunks) {
            if (chunk.contains(rowRequest)) {
                currentChunk = chunk;
                currentChunk.buffer.reset();
                rowData = currentChunk.buffer;
                for (int i = 0; i < rowRequest - currentChunk.firstRow + 1; i++) {
                    next(null);
                }
                position = rowRequest;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isLast0() throws SQLException {
        // position > 0 excludes both before-first (0) and after-last (-1).
        return position > 0 && position == getTotalRowCount();
    }

    /**
     * @throws SQLException
     *             upon an error moving past the last row.
     */
    @Override
    protected void afterLast0() throws SQLException {
        // Walks forward until next() fails, reading every remaining row on the way.
        while (next()) {
            // loop searching for last row
        }
    }

    @Override
    protected boolean previous0() throws SQLException {
        // When the chunk cannot step back, the cursor moves to the end of the previous chunk.
        // Before the first chunk's first row it becomes position 0.
        boolean answer = currentChunk.previous();
        if (!answer) {
            final int index = chunks.indexOf(currentChunk);
            if (index <= 0) {
                position = 0;
                return false;
            }
            setCurrentChunk(index - 1);
            // Move the current point to the end of the chunk
            for (int i = 0; i < currentChunk.getRowCount(); i++) {
                currentChunk.buffer.next();
            }
            answer = true;
        }
        // Buffer position is 1-based within the chunk. For example, firstRow 101 and buffer
        // position 3 give row 103.
        position = currentChunk.firstRow + currentChunk.buffer.getPosition() - 1;
        return answer;
    }

    @Override
    protected boolean first0() throws SQLException {
        beforeFirst();
        return next();
    }

    private void setCurrentChunk(final int index) {
        setCurrentChunk(chunks.get(index));
    }

    private void setCurrentChunk(final ChunkOfRows chunk) {
        currentChunk = chunk;
        rowData = currentChunk.buffer;
        rowData.reset();
        // The buffer is reset to before its first row. Callers that need a different position set
        // it afterwards, as beforeFirst0 sets 0.
        position = currentChunk.firstRow;
    }

    /**
     * Request more rows, which, in a scrollable cursor, means starting a new chunk.
     *
     */
    @Override
    void requestMoreRows(DvConnection<?> dvConn) throws SQLException, IOException {
        // After scrolling back, moving forward reuses the chunk that is already held instead of
        // fetching again.
        final int index = chunks.indexOf(currentChunk);
        if (index + 1 < chunks.size()) {
            // we already have a chunk to go to
            setCurrentChunk(index + 1);
            return;
        }
        // Start a new chunk
        final int rowsSoFar = getTotalRowCount();
        resultRowsBytes = null;
        super.requestMoreRows(dvConn);
        chunks.add(currentChunk = new ChunkOfRows(rowData, rowsSoFar + 1));
        // The new chunk's row count is unknown, so the total must be recounted.
        totalRowCount = TO_BE_COMPUTED;
    }

    /**
     * @return whether the cursor is on the last row.
     * @throws SQLException
     *             upon an error moving to the last row.
     */
    @Override
    protected boolean last0() throws SQLException {
        if (isLast0()) {
            return true;
        }
        // Runs off the end of the last chunk, then previous0 steps back onto its last row.
        setCurrentChunk(lastChunk());
        while (next0()) {
            // Go through all the rows in the last chunk.
        }
        return previous0();
    }

    /**
     * Closes this ResultSet and drops its chunks.
     *
     * @throws SQLException
     *             if closing fails.
     */
    @Override
    protected void closeImpl() throws SQLException {
        super.closeImpl();
        // Drops the buffers; currentChunk is null from here on.
        chunks.clear();
        currentChunk = null;
        totalRowCount = TO_BE_COMPUTED;
    }

    void dump(final String msg) {
        // Debug output to standard out. It reads currentChunk, so it can only be called before
        // close.
        System.out.format(msg + ":\tpos: %s, firstRow: %s, rows: %s, chunkPos: %s, totalRowCount: %s, chunks: %s, rowData:%s%n", position, currentChunk.firstRow, currentChunk.count,
                currentChunk.buffer.getPosition(), totalRowCount, chunks.size(), rowData);
    }

}
