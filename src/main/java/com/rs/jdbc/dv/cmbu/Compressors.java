package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.OpenByteArrayOutputStream;
import com.rs.jdbc.dv.DvCompressionType;
import com.rs.jdbc.dv.DvLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * Static helpers that pick CMBU, zlib or pass-through handling by DvCompressionType. The
 * ByteBuffer overloads use the whole backing array, ignoring position, limit and array offset, so
 * buffers must be array-backed and writable.
 */
public final class Compressors {
    static final DvLogger logger = DvLogger.createFormatterLogger(Compressors.class);

    /**
     * Compresses the given {@code decompressed} using {@link CmbuCompressor}.
     *
     * @param decompressed uncompressed data. must not be {@code null}
     * @return the compressed data represented by the byte array. must not
     *         be {@code null}
     */
    public static byte[] cmbuCompress(byte[] decompressed) {
        // The input length is only the starting capacity; the stream grows if the output is
        // larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(decompressed.length);
        return new CmbuCompressor(decompressed, out).compressToByteArray();
    }

    /**
     * Compresses the backing array of the given {@code decompressed} using
     * {@link CmbuCompressor}.
     *
     * @param decompressed uncompressed data. must not be {@code null}
     * @return the compressed data. must not be {@code null}
     */
    public static ByteBuffer cmbuCompress(ByteBuffer decompressed) {
        // Every byte of the backing array is compressed, including any past the limit.
        return ByteBuffer.wrap(cmbuCompress(decompressed.array()));
    }

    /**
     * Compresses the backing array of the given {@code decompressed} using
     * {@link CmbuCompressor}.
     *
     * @param decompressed source for the uncompressed data. must not be {@code null}
     * @param compressed the OpenByteArrayOutputStream to which the compressed data
     *         is written. must not be {@code null}
     */
    public static void cmbuCompress(ByteBuffer decompressed, OpenByteArrayOutputStream compressed) {
        new CmbuCompressor(decompressed.array(), compressed).compress();
    }

    /**
     * Decompresses the given {@code compressed} using {@link CmbuCompressors}.
     *
     * @param compressed compressed data. must not be {@code null}
     * @return the decompressed data represented by the byte array. must not
     *         be {@code null}
     * @throws IOException
     */
    public static byte[] cmbuDecompress(byte[] compressed) throws IOException {
        return CmbuCompressors.decompress(compressed, 0, compressed.length);
    }

    /**
     * Decompresses the given {@code compressed} using {@link CmbuCompressors}. If the
     * decompressor returns the same backing array, the {@code compressed} ByteBuffer
     * itself is returned with its position reset to zero.
     *
     * @param compressed compressed data. must not be {@code null}
     * @return the decompressed data. must not be {@code null}
     * @throws IOException
     */
    public static ByteBuffer cmbuDecompress(ByteBuffer compressed) throws IOException {
        byte[] array = compressed.array();
        // Reads from index 0 up to the limit, whatever the current position.
        byte[] cmbuDecompress = CmbuCompressors.decompress(array, 0, compressed.limit());
        // When the same array comes back, the buffer is rewound so callers can read it from the
        // start.
        if (cmbuDecompress == array) {
            compressed.position(0);
            return compressed;
        }
        return ByteBuffer.wrap(cmbuDecompress);
    }

    /**
     * Compresses {@code source}, placing the result into {@code dest}.
     *
     * @param compressionType DvCompressionType to use
     * @param compressionThresholdBytes If {@code source.position()} is less than this value,
     *        nothing is written to {@code dest}.
     * @param source source with the uncompressed data. must not be {@code null}
     * @param dest destination for the compressed data. must not be {@code null}
     * @throws IllegalArgumentException if {@code compressionType} is not supported.
     * @throws IOException
     */
    public static void compress(DvCompressionType compressionType,
            int compressionThresholdBytes, ByteBuffer source, OpenByteArrayOutputStream dest)
            throws IOException {
        // Position is taken as the amount of data written so far. For example, with a threshold of
        // 100 and a position of 60, dest stays untouched and the caller must fall back on the
        // source.
        if (source.position() < compressionThresholdBytes) return;
        switch (compressionType) {
            case CMBU:
                cmbuCompress(source, dest);
                break;
            case ZLIB_NO_WRAP:
                zlibCompress(source, dest);
                break;
            case UNCOMPRESSED:
                // Copies the full backing array, not just the bytes before the position.
                dest.write(source.array());
                break;
            case CMBV:
                // force the CMBV eyecatcher in the source buffer before copying it out
                source.put(3, CmbuBuffer.CMBV_EYECATCHER[3]);
                dest.write(source.array());
                break;
            default:
                throw logger.throwingIllegalArgumentException(Objects.toString(compressionType));
        }
    }

    /**
     * Returns either a new buffer or source itself. A below-threshold or UNCOMPRESSED source comes
     * back with its position unchanged; only CMBV is rewound.
     */
    public static ByteBuffer compress(DvCompressionType compressionType, int compressionLevel,
            int compressionThresholdBytes, ByteBuffer source) throws IOException {
        if (source.position() < compressionThresholdBytes) return source;
        switch (compressionType) {
            case CMBU:
                return cmbuCompress(source);
            case ZLIB_NO_WRAP:
                return zlibCompress(source, compressionLevel);
            case UNCOMPRESSED:
                return source;
            case CMBV:
                // force the CMBV eyecatcher in the source buffer and return it rewound
                source.put(3, CmbuBuffer.CMBV_EYECATCHER[3]);
                source.position(0);
                return source;
            default:
                throw logger.throwingIllegalArgumentException(Objects.toString(compressionType));
        }
    }

    /**
     * Returns the compression type of the data at {@code offset} in the backing array
     * of {@code compressed}.
     *
     * @param compressed
     * @param offset
     * @return the compression type
     */
    public static DvCompressionType getCompressionType(ByteBuffer compressed, int offset) {
        return CmbuCompressors.getCompressionType(compressed.array(), offset);
    }

    static byte[] zlibCompress(byte[] source, int compressionLevel, boolean nowrap)
            throws IOException {
        ByteArrayOutputStream dest = new ByteArrayOutputStream(source.length);
        // The eyecatcher goes in first so the compressed stream follows it.
        dest.write(CmbuBuffer.CMBZ_EYECATCHER);
        ZlibCompressor.INSTANCE
                .compress(source, CmbuBuffer.CMBZ_EYECATCHER.length, dest, compressionLevel, nowrap);
        return dest.toByteArray();
    }

    /**
     * Compress {@code decompressed} behind {@link CmbuBuffer#CMBZ_EYECATCHER} using zlib
     * without the zlib wrapper.
     *
     * @param decompressed must not be {@code null}
     * @param compressionLevel zlib compression level
     * @return the result of compressing {@code decompressed}. uses a byte[] and so
     *         is unbounded in size. must not be {@code null}
     * @throws IOException
     */
    static ByteBuffer zlibCompress(ByteBuffer decompressed, int compressionLevel)
            throws IOException {
        return ByteBuffer.wrap(zlibCompress(
                decompressed.array(), compressionLevel, ZlibConstants.NO_WRAP));
    }

    /**
     * Compress {@code decompressed} behind {@link CmbuBuffer#CMBZ_EYECATCHER} using zlib
     * with the compressor's default level.
     *
     * @param decompressed must not be {@code null}.
     * @param compressed destination for the result of compressing {@code decompressed}. must not be {@code null}
     * @throws IOException
     */
    static void zlibCompress(ByteBuffer decompressed, OpenByteArrayOutputStream compressed)
            throws IOException {
        compressed.write(CmbuBuffer.CMBZ_EYECATCHER);
        // A negative level leaves the choice of level to the compressor.
        ZlibCompressor.INSTANCE.compress(decompressed.array(), compressed, -1);
    }

    /**
     * Decompress {@code source}[{@code offset} to {@code offset+length}) into {@code output}
     * using the given {@code nowrap} value and using a zlib buffer size of {@code internalBufLen}.
     *
     * <p>This method does not place the {@link CmbuBuffer#CMBZ_EYECATCHER} magic bytes into
     * the {@code output}.
     *
     * @param source must not be {@code null}
     * @param offset zero-based offset into {@code source}
     * @param length number of bytes in {@code source} to decompress
     * @param output stream to write the result of decompressing {@code source}. must
     *        not be {@code null}
     * @param nowrap the {@link Inflater} nowrap value
     * @param internalBufLen size in bytes to use for the internal zlib buffer
     * @throws IOException
     */
    static void zlibDecompress(
            byte[] source, int offset, int length,
            OutputStream output,
            boolean nowrap, int internalBufLen) throws IOException {
        // nowrap must match how the data was deflated. With true, a raw deflate stream without the
        // zlib header or checksum is expected.
        Inflater decompressor = new Inflater(nowrap);
        // internalBufLen must be positive or the constructor throws IllegalArgumentException.
        InflaterOutputStream decompressingOutputStream =
                new InflaterOutputStream(output, decompressor, internalBufLen);
        // Closing finishes inflation and also closes output, so callers cannot keep writing to it
        // afterwards. Corrupt input surfaces as a ZipException.
        try (InflaterOutputStream stream = decompressingOutputStream) {
            stream.write(source, offset, length);
        } finally {
            decompressor.end();
        }
    }
}
