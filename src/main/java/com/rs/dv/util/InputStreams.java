package com.rs.dv.util;

import com.rs.jdbc.dv.DvLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * Utility methods to handle InputStream objects.
 *
 */
public final class InputStreams {
    /**
     * Number of bytes in buffer header to specify the length of the buffer.
     */
    public static final int SIZE_OF_LENGTH_HEADER = 4/*bytes*/;


    public static final DvLogger logger =
            DvLogger.createFormatterLogger(InputStreams.class);
    /**
     * Result code for the end of stream, matches {@link InputStream#read()}
     * behaviour.
     */
    public static final int EOS = -1;
    /**
     * URI scheme for classpath resources.
     */
    public static final String SCHEME_CLASSPATH = "classpath";


    /**
     * A null loader falls back to the system class loader; a missing resource returns null rather
     * than throwing.
     */
    public static InputStream fromClasspathResource(final ClassLoader classLoader, final URI uri) {
        ClassLoader theClassLoader = classLoader == null ?
                ClassLoader.getSystemClassLoader() : classLoader;

        // retrieve a classpath resource
        return theClassLoader.getResourceAsStream(uri.getSchemeSpecificPart());
    }

    /**
     * This method will open an InputStream from the specified url or path.
     *
     * @throws java.net.URISyntaxException if the given argument does not comply with the URI specification
     * @throws MalformedURLException       if no protocol is specified or this protocol is unknown
     * @throws IOException                 if there is a problem trying to read from the specified path or url
     */
    public static InputStream fromUrlOrPath(
            final String pathOrUrl, final ClassLoader classLoader)
            throws URISyntaxException, MalformedURLException, IOException {
        final URI uri = Strings.toURI(pathOrUrl);
        final String scheme = uri.getScheme();

        // A string without a scheme is opened as a file path as given.
        if (scheme == null) {
            // obtain a file resource
            return new FileInputStream(pathOrUrl);
        } else if (SCHEME_CLASSPATH.equalsIgnoreCase(scheme)) {
            return fromClasspathResource(classLoader, uri);
        } else {
            return uri.toURL().openStream();
        }
    }

    public static boolean isClasspathScheme(final String pathOrUrl) {
        final URI uri = Strings.toURI(pathOrUrl);
        final String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        } else if (SCHEME_CLASSPATH.equalsIgnoreCase(scheme)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps reading until at least min bytes have arrived, each read asking for up to the
     * remaining max, so the total can exceed min. The buffer must hold max bytes from offset.
     */
    private static int readAtLeast(final InputStream inputStream, final byte[] buffer,
                                   final int offset, final int min, final int max)
            throws IOException {
        int remainMin = min;
        int remainMax = max;
        int curOffset = offset;
        int actual;

        while (remainMin > 0) {
            actual = inputStream.read(buffer, curOffset, remainMax);
            if (actual == -1) {
                // unexpected end of stream?
                throw logger.throwingIOException(
                        "Unexpected end of input stream %s (read %,d out of an expected %,d bytes)",
                        inputStream, curOffset - offset, min);
            }
            remainMin -= actual;
            remainMax -= actual;
            curOffset +=  actual;
        }

        // For example, with min 4 and max 1024, a first read of 600 returns 600.
        return curOffset - offset;
    }

    /**
     * Read exactly "length" bytes from stream into buffer starting at offset.
     *
     * @param inputStream is the input stream to read
     */
    public static byte[] readExactly(final InputStream inputStream, final byte[] buffer,
                                     final int offset, final int length) throws IOException {
        int remain = length;
        int curOffset = offset;
        int actual = 0;

        while (remain > 0) {
            actual = inputStream.read(buffer, curOffset, remain);
            if (actual == EOS) {
                // unexpected end of stream?
                throw logger.throwingIOException(
                        "Unexpected end of input stream %s (read %,d out of an expected %,d bytes)",
                        inputStream, length - remain, length);
            }
            remain -= actual;
            curOffset +=  actual;
        }

        return buffer;
    }

    /**
     * Read exactly "length" bytes from the stream into a new buffer or fail
     *
     * @throws IOException if it is not possible to read all bytes
     */
    public static byte[] readExactly(final InputStream inputStream, final int length)
            throws IOException {
        byte[] buffer = new byte[length];
        return readExactly(inputStream, buffer, 0, length);
    }

    /**
     * Reads a 4-byte length header at offset, then exactly that many payload bytes after it, in
     * reads of at most chunkSize. The buffer must hold offset + 4 + header value bytes.
     */
    public static int readLengthAndBuffer(
            final String logMsgPrefix, final InputStream inputStream, final int chunkSize,
            final byte[] buffer, final int offset) throws IOException {
        //read buffer length first
        int sizeOfLengthHeader = SIZE_OF_LENGTH_HEADER;
        // The first read may already carry part or all of the payload beyond the header.
        int actual =
                readAtLeast(inputStream, buffer, offset, sizeOfLengthHeader, chunkSize);

        // get the expected response buffer size
        int headerLength = ByteBuffer.wrap(buffer).getInt(offset);

        if (headerLength < 0) {
            throw logger.throwingIOException("%s result buffer length header is negative %,d (0x%x), total read=%,d from %s",
                    logMsgPrefix, headerLength, headerLength, actual, inputStream);
        }
        // debug info
        logger.debug("%s read " + SIZE_OF_LENGTH_HEADER + " byte buffer header, value=%,d (0x%x), total read=%,d from %s",
                logMsgPrefix, headerLength, headerLength, actual, inputStream);

        // Bytes of payload still missing, e.g. a header of 100 and a first read of 60 leave 100 -
        // 56 = 44.
        int remain = headerLength - (actual - SIZE_OF_LENGTH_HEADER);

        // Bytes read past the declared length stay in the buffer and are not counted in the
        // result.
        if (remain <= 0) {
            // got all in one read
            return headerLength;
        }

        int askRead;
        int curOffset = offset + actual;

        while (remain > 0) {
            askRead = Math.min(remain, chunkSize);
            actual = inputStream.read(buffer, curOffset, askRead);

            if (actual == EOS) {
                // unexpected end of stream?
                throw logger.throwingIOException("%s Communication error. A response was expected from the " +
                                "server on %s but was not received (unexpected end of input stream after " +
                                "reading %,d out of an expected %,d bytes, current request=%,d bytes). Please " +
                                "check the server TraceBrowse for any associated error messages.",
                        logMsgPrefix, inputStream, headerLength - remain, headerLength, askRead);
            }
            remain -= actual;
            curOffset += actual;
        }

        // The returned value is the payload length and excludes the 4 header bytes.
        return headerLength;
    }
}
