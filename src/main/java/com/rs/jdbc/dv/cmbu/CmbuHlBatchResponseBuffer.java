package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a series of HL reply bodies.
 * If response data length is not enough to build all HL bodies of the batch,
 * then raise a SQL Exception.
 */
public final class CmbuHlBatchResponseBuffer extends CmbuBaseSegment implements Iterable<CmbuHlBody> {

    private final List<CmbuHlBody> hlBodies = new ArrayList<CmbuHlBody>();
    
    public static CmbuHlBatchResponseBuffer wrap(final ByteBuffer byteBuffer, final int batchSize, final CmbuCharacterConversion charset)
            throws SQLException {

        return new CmbuHlBatchResponseBuffer(byteBuffer, batchSize, charset);
    }

    private CmbuHlBatchResponseBuffer(final ByteBuffer byteBuffer, final int batchSize, final CmbuCharacterConversion charset)
            throws SQLException {
        super(byteBuffer, charset);

        final int totalSize = size();
        // Bodies are fixed 256-byte blocks starting at byte 628; a batch of 3 uses bytes
        // 628..1395, so size() must be at least 1396.
        int bodyOffset = 628;  // offset of the first HL body
        int num = 0;

        // Stops at batchSize even when the buffer holds more bodies. Any bytes after the last
        // needed body are ignored.
        while (bodyOffset + CmbuHlBody.CMBUHLEN <= totalSize
                && num < batchSize) {
            final CmbuHlBody body = new CmbuHlBody(getByteBuffer(), offset + bodyOffset, CmbuHlBody.CMBUHLEN, charset);
            // The bodies are validated by the reader in turn, after it took the counts of the
            // bodies before a failing one.
            hlBodies.add(body);
            bodyOffset += CmbuHlBody.CMBUHLEN;
            num ++;
        }
        // A batchSize of zero or less yields an empty list and no error.
        if (num < batchSize) {
            throw logger.throwing(new CmbuSqlException("Response data length is not enough to build all HL bodies",
                    getSecondMessage(), null, getAbendCode(), 0, 0, 0, 0, null));
        }
    }

    @Override
    protected void describeFields(final StringBuilder sb) throws SQLException {

        super.describeFields(sb);

        for (CmbuHlBody hlBody : hlBodies) {
            hlBody.describeFields(sb);
        }
    }
    
    /*
     * Get array of row count of batch entries
     */
    public int[] getRowCounts() {
        // Entries keep batch order: index i is the i-th body read from the buffer.
        final int[] ret = new int[hlBodies.size()];
        int i = 0;
        for (CmbuHlBody body : hlBodies) {
            ret[i++] = body.getRowCount();
        }
        
        return ret;
    }

    /*
     * Iterate over HL bodies to let caller react to their contents
     */
    @Override
    public Iterator<CmbuHlBody> iterator()
    {
        return hlBodies.iterator();
    }
}
