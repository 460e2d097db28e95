// Stand-in for the remote database server: the compression form of a request (CMBV, uncompressed,
// CMBU run-length or zlib), which the stand-in answers in the same form and row format.
package com.rs.dv.standin;

import com.rs.jdbc.dv.cmbu.Compressors;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * Stand-in for the remote database server: the form a payload travels in, told by its first bytes.
 * The driver reads each reply by its own form: CMBV replies carry variable-length rows, the others
 * fixed-length rows, and a CMBU reply has its row area run-length compressed a second time.
 */
enum WireForm {

    /** "CMBV": the buffer as it is, with the last eyecatcher byte E5. */
    CMBV,

    /** "CMBU": the buffer as it is. */
    UNCOMPRESSED,

    /** CMBU run-length runs, starting 83 C3 D4 C2 E4 for a whole buffer. */
    CMBU,

    /** "CMBZ" and the raw deflate stream of the buffer from byte 4. */
    ZLIB;

    private static final byte[] CMB = { (byte) 0xC3, (byte) 0xD4, (byte) 0xC2 };

    private static final byte CMBU_LAST = (byte) 0xE4;

    private static final byte CMBV_LAST = (byte) 0xE5;

    private static final byte CMBZ_LAST = (byte) 0xE9;

    /**
     * @param payload a request payload as the driver sent it
     * @return its form
     */
    static WireForm of(final byte[] payload) {
        if (payload.length < 4 || !Arrays.equals(CMB, Arrays.copyOf(payload, 3))) {
            return CMBU;
        }
        switch (payload[3]) {
        case CMBV_LAST:
            return CMBV;
        case CMBU_LAST:
            return UNCOMPRESSED;
        case CMBZ_LAST:
            return ZLIB;
        default:
            return CMBU;
        }
    }

    /**
     * @return whether rows go in the fixed-length format
     */
    boolean fixedRows() {
        return this != CMBV;
    }

    /**
     * CMBU only: compresses the rows written from {@code start} to the buffer's position in place.
     *
     * @param out the reply data
     * @param start where the rows begin
     */
    void compressRows(final ByteBuffer out, final int start) {
        if (this == CMBU && out.position() > start) {
            final byte[] rows = Compressors.cmbuCompress(Arrays.copyOfRange(out.array(), start, out.position()));
            out.position(start);
            out.put(rows);
        }
    }

    /**
     * @param reply an uncompressed reply with the CMBV eyecatcher
     * @return the reply in this form
     */
    byte[] encode(final byte[] reply) {
        if (this == CMBV) {
            return reply;
        }
        reply[3] = CMBU_LAST;
        if (this == UNCOMPRESSED) {
            return reply;
        }
        if (this == CMBU) {
            return Compressors.cmbuCompress(reply);
        }
        final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(reply, 4, reply.length - 4);
        deflater.finish();
        final ByteArrayOutputStream out = new ByteArrayOutputStream(reply.length);
        out.write(CMB, 0, CMB.length);
        out.write(CMBZ_LAST);
        final byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }
}
