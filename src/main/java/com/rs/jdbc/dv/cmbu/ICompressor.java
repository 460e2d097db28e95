package com.rs.jdbc.dv.cmbu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Callers may write a header into dest first, so the compressed bytes must follow whatever dest
 * already holds.
 */
interface ICompressor {

    /**
     * Compress {@code source} to {@code dest} using the given {@code advisoryCompressionLevel}.
     *
     * @param source the uncompressed bytes. must not be {@code null}.
     * @param dest where to put the compressed {@code source}. must not be {@code null}.
     * @param advisoryCompressionLevel the aggressiveness of the compression algorithm; if
     *        negative, the compressor chooses the compression level
     */
    void compress(byte[] source, ByteArrayOutputStream dest, int advisoryCompressionLevel)
            throws IOException;
}
