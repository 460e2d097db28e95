/*
 * Run-length encodes a byte array into CMBU form. Each run becomes a flag byte: its two high bits
 * name the operand and its low six bits hold the run length minus one. Only COPY runs are followed
 * by their literal bytes. The constructor seeds the first run from byte zero, compress scans the
 * remaining bytes and switches among ZEROS, BLANKS and COPY, and output flushes the open run.
 * REPLICATE is never emitted.
 */
package com.rs.jdbc.dv.cmbu;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Compress the data.
 * 
 */
final class CmbuCompressor extends CmbuCompressors implements ICompressor {

    private CmbuCompressionOperand state;
    private final byte[] collector;
    private int count = 0;
    private ByteArrayOutputStream out;
    private final byte[] decompressed;
    private byte prevByte;

    /**
     * @param uncompressed
     * @param compressed
     */
    public CmbuCompressor(byte[] uncompressed, ByteArrayOutputStream compressed) {
        out = compressed;
        decompressed = uncompressed;

        // The input must hold at least one byte; an empty array fails here with an index
        // exception.
        prevByte = decompressed[0];
        // Holds at most one COPY run, which the six count bits cap at 64 bytes.
        collector = new byte[MAX_COUNT];
        switch (prevByte) {
            case 0:
                state = CmbuCompressionOperand.ZEROS;
                break;
            case EBCDIC_BLANK:
                state = CmbuCompressionOperand.BLANKS;
                break;
            default:
                state = CmbuCompressionOperand.COPY;
                collector[0] = prevByte;
        }
    }

    /**
     * array() hands over the whole backing array, not just the bytes between position and limit.
     */
    public CmbuCompressor(ByteBuffer toCompress) {
        this(toCompress.array(), new ByteArrayOutputStream());
    }

    public void compress() {
        byte eachByte;
        // Starts at index 1 because the constructor already took byte 0 into the first run.
        for (int i = 1; i < decompressed.length; i++) {
            eachByte = decompressed[i];
            if (eachByte == 0) {
                if (state == CmbuCompressionOperand.ZEROS) {
                    incrementCount();
                } else if (state == CmbuCompressionOperand.COPY && (i + 1) < decompressed.length && decompressed[i + 1] != 0) {
                    // If our state is COPY and the next character isn't
                    // also a zero, keep this zero in the copy run.
                    incrementCount();
                    // A lone zero between non-zero bytes stays in the COPY run; e.g. A 0 B becomes
                    // one COPY flag 0x82 followed by three bytes, instead of three separate runs.
                    collector[count] = eachByte;
                    prevByte = eachByte;
                    continue;
                } else {
                    // Flushes the previous run; count is then 0, meaning a run of one zero.
                    output();
                }
                state = CmbuCompressionOperand.ZEROS;
            } else if (eachByte == EBCDIC_BLANK) {
                if (state == CmbuCompressionOperand.BLANKS) {
                    incrementCount();
                } else {
                    output();
                }
                state = CmbuCompressionOperand.BLANKS;
            } else {
                if (state == CmbuCompressionOperand.COPY) {
                    incrementCount();
                    collector[count] = eachByte;
                } else {
                    output();
                    // After output, count is 0, so this byte opens the new COPY run at slot 0.
                    collector[count] = eachByte;
                }
                state = CmbuCompressionOperand.COPY;
            }
            prevByte = eachByte;
        }
        // Flushes the final open run, which always holds at least one byte.
        output();
    }

    /**
     * Encodes source into compressedDestination through a fresh instance, so this instance's own
     * input and run state stay as they were.
     */
    @Override
    public void compress(byte[] source, ByteArrayOutputStream compressedDestination, int compressionLevel) {
        out = compressedDestination;
        new CmbuCompressor(source, compressedDestination).compress();
    }

    /**
     * Starts up and returns the compressed version of the decompressed byte
     * array passed in.
     */
    public byte[] compressToByteArray() {
        compress();
        // Returns everything in out, including any bytes written there before this call.
        return out.toByteArray();
    }

    /**
     * At count 63 the run already holds 64 bytes. The next increment steps back to 63, flushes
     * that full run, and leaves count 0, so the triggering byte starts a fresh run.
     */
    private void incrementCount() {
        count++;
        if (count >= MAX_COUNT) {
            count--;
            output();
        }
    }

    private void output() {
        // A count of 0 to 63 fits in the low six bits; e.g. five blanks give 64 | 4 = 0x44.
        final byte flagByte = (byte) (state.getCode() | count);
        out.write(flagByte);
        if (state == CmbuCompressionOperand.COPY) {
            // Makes the last slot hold the run's final byte before count + 1 literal bytes are
            // written.
            collector[count] = prevByte;
            out.write(collector, 0, count + 1);
            Arrays.fill(collector, (byte) 0);
        }
        count = 0;
    }
}
