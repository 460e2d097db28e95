/*
 * Holds an ordered list of CmbuBuffer segments that share one character conversion and packs them
 * into a single byte array for sending. Segments are appended or inserted by position, and several
 * lookups depend on fixed list indexes, so the order of additions matters. toByteBuffer and size
 * walk the same list and must agree on the 4-byte padding of each segment.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvDescribable;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A chain of CmbuBuffers
 */
public final class CmbuBufferChain implements Iterable<CmbuBuffer>, DvDescribable {

    public CmbuBufferChain(int initialCapacity, CmbuCharacterConversion charset) {
        segments = new ArrayList<>(initialCapacity);
        this.charset = charset;
    }

    public CmbuBaseSegment addCmbuBaseSegment() {
        CmbuBaseSegment baseBuffer = CmbuBaseSegment.create(charset);
        // The function code is set before the segment joins the list, so the segment is already
        // complete when callers receive it.
        baseBuffer.setFunctionCode((byte) 8);
        addSegment(baseBuffer);
        return baseBuffer;
    }

    public void addSegment(CmbuBuffer buffer) {
        segments.add(buffer);
    }

    @Override
    public String describe() throws SQLException {
        StringBuilder sb = new StringBuilder();
        describe(sb);
        return sb.toString();
    }

    public void describe(StringBuilder sb) throws SQLException {
        sb.append(getClass().getSimpleName()).append(Strings.EOL);
        describeSegments(sb);
    }

    private void describeSegments(StringBuilder sb) throws SQLException {
        for (CmbuBuffer segment : this) {
            segment.describe(sb);
        }
    }

    @Override
    public Iterator<CmbuBuffer> iterator() {
        return segments.iterator();
    }

    /**
     * Each segment's own length field is rounded up to a multiple of 4. For example, segments of
     * 13 and 16 bytes give 16 + 16 = 32.
     */
    public int size() {
        int size = 0;
        for (CmbuBuffer segment : this) {
            size += CmbuBuffer.roundUpTo4(segment.size());
        }
        return size;
    }

    public ByteBuffer toByteBuffer() {
        int buflen = 0;
        byte[] bytes = new byte[size()];
        for (CmbuBuffer segment : this) {
            int sz = segment.size();
            int padded = CmbuBuffer.roundUpTo4(sz);
            // Only sz bytes are copied, starting at index 0 of each segment's backing array. The
            // padding bytes stay zero because the target array is new.
            System.arraycopy(segment.getBytes(), 0, bytes, buflen, sz);
            buflen += padded;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The padded total overwrites the length field of the first copied segment, for example 32
        // in the case above. If the chain is empty, the array has no bytes and putInt throws
        // IndexOutOfBoundsException.
        buffer.putInt(CmbuBuffer.LENGTH_OFFSET, buflen);
        return buffer;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CmbuBufferChain [size=");
        builder.append(size());
        builder.append(", segments=");
        builder.append(segments);
        builder.append(", charset=");
        builder.append(charset);
        builder.append("]");
        return builder.toString();
    }

    // Return null if not yet set
    CmbuLgSegment getLgSegment() {
        CmbuLgSegment segment = null;
        try {
            // Any failure here, whether fewer than four segments or a segment of another type at
            // index 3, yields null.
            segment = (CmbuLgSegment) segments.get(3);
        } catch (Exception e) {
            // Just return null if not yet set.
        }
        return segment;
    }

    public void addTraceSegment(String trace) {
        // Inserting at index 1 shifts every later segment, so position-based lookups such as the
        // one in getLgSegment see different segments afterward. The list needs at least one
        // segment for this insert to succeed.
        segments.add(1, CmbuTdSegment.create(trace, charset));
    }

    public CmbuBuffer getFirstSegment() {
        return segments.get(1);
    }

    private final List<CmbuBuffer> segments;
    private final CmbuCharacterConversion charset;
}
