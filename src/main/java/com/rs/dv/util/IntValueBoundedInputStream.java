package com.rs.dv.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream that will only read up to the specified value.
 *
 */
public class IntValueBoundedInputStream extends FilterInputStream {

    private final int boundary;
    private boolean boundaryHit;

    public IntValueBoundedInputStream(final InputStream in, final int boundary) {
        super(in);
        this.boundary = boundary;
    }

    @Override
    public int available() throws IOException {
        return boundaryHit ? 0 : super.available();
    }

    @Override
    public int read() throws IOException {
        if (boundaryHit) return -1;

        final int read = super.read();
        if (read == boundary) {
            boundaryHit = true;
            return -1;
        } else {
            return read;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (boundaryHit) return -1;

        final int read = super.read(b);

        // super.read(b) delegates to read(b, 0, len), which may already have hit the boundary
        if (boundaryHit) return read;

        // continue until the boundary is found in the byte array
        for (int pos = 0; pos < read; pos++) {
            if (boundaryHit || b[pos] == boundary) {
                boundaryHit = true;
                // Bytes after the boundary in this chunk are already taken from the underlying
                // stream. A boundary at the first position returns 0, not -1.
                return pos;
            }
        }
        return read;
    }

    @Override
    public int read(byte[] b, final int off, final int len) throws IOException {
        if (boundaryHit) return -1;

        final int read = super.read(b, off, len);

        if (boundaryHit) return read;

        // continue until the boundary is found in the byte array
        for (int pos = off; pos < off + read; pos++) {
            if (boundaryHit || (b[pos] & 0xFF) == boundary) {
                boundaryHit = true;
                return pos - off;
            }
        }
        return read;
    }
}
