package com.rs.jdbc.dv.cmbu;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream from getInputStream() belongs to whatever data the latest next() call moved to.
 */
interface IDecompressor {

    /**
     * Advance to the next set of decompressor-specific data.
     *
     * @return a decompressor-specific value describing the next data
     * @throws IOException if decompression fails
     */
    int next() throws IOException;

    /**
     * Returns the stream for the current data.
     *
     * @return an InputStream for the current data
     */
    InputStream getInputStream();
}
