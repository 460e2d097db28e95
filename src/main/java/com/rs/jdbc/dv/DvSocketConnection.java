/*
 * Opens a plain or SSL socket from the data source's settings, checks the server certificate's
 * host name, and then exchanges length-prefixed, optionally compressed buffers with the server.
 * Each frame is a 4-byte length header followed by the payload. send builds the frame in memory
 * and writes it in one call. receive reads a frame into a reused read buffer and decompresses it
 * into a second reused buffer. execute applies a per-call read timeout, sends each request and
 * waits for its reply before the next, then restores the earlier timeout; a buffer returned by
 * receive may be overwritten by the next receive.
 */
package com.rs.jdbc.dv;

import static com.rs.jdbc.dv.DvCompressionType.ZLIB_NO_WRAP;
import static com.rs.jdbc.dv.DvMarkers.BUFFER_COMPRESSED;
import static com.rs.jdbc.dv.DvMarkers.BUFFER_DECOMPRESSED;
import static com.rs.jdbc.dv.DvMarkers.BUFFER_UNCOMPRESSED;
import static com.rs.jdbc.dv.DvMarkers.COMM;
import static com.rs.jdbc.dv.DvMarkers.COMM_SOCKET;

import com.rs.dv.net.DefaultHostnameVerifier;
import com.rs.dv.net.ServerCertificateStrategy;
import com.rs.dv.util.Bytes;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.HexDump;
import com.rs.dv.util.IOUtils;
import com.rs.dv.util.InputStreams;
import com.rs.dv.util.OpenByteArrayOutputStream;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuCompressors;
import com.rs.jdbc.dv.cmbu.Compressors;
import com.rs.jdbc.dv.log.CollectionAppender;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Connection to the server over a plain or SSL socket.
 */
public final class DvSocketConnection extends DvConnection<Socket> {

    /** Four byte header of 0x0000. */
    private static final byte[] EMPTY_HEADER = new byte[4]; // Automatically initialized to 0

    /**
     * Static because its result is passed to the superclass constructor, before this instance
     * exists. Options are set on an unconnected socket because buffer sizes, timeouts and binding
     * must be in place before connect is called.
     */
    private static Socket createSocket(final DvDataSource dvDataSource)
            throws UnknownHostException, IOException, GeneralSecurityException, URISyntaxException {
        final SocketFactory socketFactory = dvDataSource.getSocketFactory();
        final String host = dvDataSource.getHost();
        final int port = dvDataSource.getPort();
        final String factoryClassName = socketFactory.getClass().getSimpleName();
        // Create an unconnected socket so options can be set before connecting with a timeout.
        dvDataSource.debug(COMM_SOCKET, "Creating new socket with %s", socketFactory);
        final Socket socket = socketFactory.createSocket();
        final String socketClassName = socket.getClass().getName();
        dvDataSource.debug(COMM_SOCKET, "%s new InetSocketAddress(host=%s, port=%s)", factoryClassName, host, port);
        final InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
        final int sendBufferSizeBytes = dvDataSource.getSocketSendBufferSizeBytes();
        // Zero or less keeps the platform default. The OS may round or cap the request, so the
        // size is read back and a mismatch only logs a warning.
        if (sendBufferSizeBytes > 0) {
            dvDataSource.debug(COMM_SOCKET, "%s %s setSendBufferSize(%,d)", socketClassName, socket, sendBufferSizeBytes);
            socket.setSendBufferSize(sendBufferSizeBytes);
            final int newSendBufferSizeBytes = socket.getSendBufferSize();
            if (sendBufferSizeBytes != newSendBufferSizeBytes) {
                dvDataSource.warn(COMM_SOCKET, "%s %s You requested SendBufferSize %,d but it is now %,d.", socketClassName, socket,
                        sendBufferSizeBytes, newSendBufferSizeBytes);
            }
        }
        final int receiveBufferSizeBytes = dvDataSource.getSocketReceiveBufferSizeBytes();
        // Handled like the send buffer: zero or less keeps the default, and an adjusted size only
        // warns.
        if (receiveBufferSizeBytes > 0) {
            dvDataSource.debug(COMM_SOCKET, "%s %s setReceiveBufferSize(%,d)", socketClassName, socket, receiveBufferSizeBytes);
            socket.setReceiveBufferSize(receiveBufferSizeBytes);
            final int newReceiveBufferSizeBytes = socket.getReceiveBufferSize();
            if (receiveBufferSizeBytes != newReceiveBufferSizeBytes) {
                dvDataSource.warn(COMM_SOCKET, "%s %s You requested ReceiveBufferSize %,d but it is now %,d.", socketClassName, socket,
                        receiveBufferSizeBytes, newReceiveBufferSizeBytes);
            }
        }
        // This SO_TIMEOUT is the socket's standing read timeout; execute replaces it per call and
        // restores it afterwards. Zero or less leaves the socket's own default.
        final int networkTimeoutMillis = (int) dvDataSource.getNetworkTimeoutMillis();
        if (networkTimeoutMillis > 0) {
            dvDataSource.debug(COMM_SOCKET, "%s %s setSoTimeout(%,d)", socketClassName, socket, networkTimeoutMillis);
            socket.setSoTimeout(networkTimeoutMillis);
        }
        // Keep-alive and TCP_NODELAY are always set explicitly, even when false.
        final boolean socketKeepAlive = dvDataSource.getSocketKeepAlive();
        dvDataSource.debug(COMM_SOCKET, "%s %s setKeepAlive(%s)", socketClassName, socket, socketKeepAlive);
        socket.setKeepAlive(socketKeepAlive);
        final boolean socketTcpNoDelay = dvDataSource.getSocketTcpNoDelay();
        dvDataSource.debug(COMM_SOCKET, "%s %s setSocketTcpNoDelay(%s)", socketClassName, socket, socketTcpNoDelay);
        socket.setTcpNoDelay(socketTcpNoDelay);

        // Only the first address in the bind list is used. Binding has to happen before connect.
        if (!dvDataSource.getBindInetSocketAddressList().isEmpty()) {
            final InetSocketAddress bindpoint = dvDataSource.getBindInetSocketAddressList().get(0);
            dvDataSource.debug(COMM_SOCKET, "%s bind(bindpoint=%s)", factoryClassName, bindpoint);
            socket.bind(bindpoint);
        }
        // Per Socket.connect, a timeout of 0 makes the connect wait without limit.
        final int loginTimeoutMillisInt = (int) dvDataSource.getLoginTimeoutMillis();
        dvDataSource.debug(COMM_SOCKET, "%s connect(endpoint=%s, timeout=%,d)", factoryClassName, inetSocketAddress, loginTimeoutMillisInt);
        socket.connect(inetSocketAddress, loginTimeoutMillisInt);
        dvDataSource.debug(COMM_SOCKET, "%s connected new socket: %s %s", factoryClassName, socketClassName, socket);
        // Reads back each option only when debug logging is on. A SocketException from
        // getOOBInline is logged in place of the value rather than aborting the connect.
        if (dvDataSource.isDebugEnabled()) {
            dvDataSource.debug(COMM_SOCKET, "Socket properties:");
            dvDataSource.debug(COMM_SOCKET, "%s InetAddress=%s", socket, socket.getInetAddress());
            dvDataSource.debug(COMM_SOCKET, "%s KeepAlive=%s", socket, socket.getKeepAlive());
            dvDataSource.debug(COMM_SOCKET, "%s LocalAddress=%s", socket, socket.getLocalAddress());
            dvDataSource.debug(COMM_SOCKET, "%s LocalPort=%s", socket, socket.getLocalPort());
            dvDataSource.debug(COMM_SOCKET, "%s LocalSocketAddress=%s", socket, socket.getLocalSocketAddress());
            try {
                dvDataSource.debug(COMM_SOCKET, "%s OOBInline=%s", socket, socket.getOOBInline());
            } catch (final SocketException e) {
                dvDataSource.debug(COMM_SOCKET, "%s OOBInline=%s", socket, e.toString());
            }
            dvDataSource.debug(COMM_SOCKET, "%s Port=%s", socket, socket.getPort());
            dvDataSource.debug(COMM_SOCKET, "%s ReceiveBufferSize=%,d", socket, socket.getReceiveBufferSize());
            dvDataSource.debug(COMM_SOCKET, "%s RemoteSocketAddress=%s", socket, socket.getRemoteSocketAddress());
            dvDataSource.debug(COMM_SOCKET, "%s ReuseAddress=%s", socket, socket.getReuseAddress());
            dvDataSource.debug(COMM_SOCKET, "%s SendBufferSize=%,d", socket, socket.getSendBufferSize());
            dvDataSource.debug(COMM_SOCKET, "%s SoLinger=%,d", socket, socket.getSoLinger());
            dvDataSource.debug(COMM_SOCKET, "%s SoTimeout=%,d", socket, socket.getSoTimeout());
            dvDataSource.debug(COMM_SOCKET, "%s TcpNoDelay=%s", socket, socket.getTcpNoDelay());
            dvDataSource.debug(COMM_SOCKET, "%s TrafficClass=%,d", socket, socket.getTrafficClass());
            // SSL properties are listed only when the factory produced an SSLSocket.
            if (socket instanceof SSLSocket) {
                final SSLSocket sslSocket = (SSLSocket) socket;
                dvDataSource.debug(COMM_SOCKET, "SSLSocket properties:");
                dvDataSource.debug(COMM_SOCKET, "%s EnabledCipherSuites=%s", socket, Arrays.toString(sslSocket.getEnabledCipherSuites()));
                dvDataSource.debug(COMM_SOCKET, "%s EnabledProtocols=%s", socket, Arrays.toString(sslSocket.getEnabledProtocols()));
                dvDataSource.debug(COMM_SOCKET, "%s EnableSessionCreation=%s", socket, sslSocket.getEnableSessionCreation());
                dvDataSource.debug(COMM_SOCKET, "%s NeedClientAuth=%s", socket, sslSocket.getNeedClientAuth());
                dvDataSource.debug(COMM_SOCKET, "%s SupportedCipherSuites=%s", socket, Arrays.toString(sslSocket.getSupportedCipherSuites()));
                dvDataSource.debug(COMM_SOCKET, "%s SupportedProtocols=%s", socket, Arrays.toString(sslSocket.getSupportedProtocols()));
                dvDataSource.debug(COMM_SOCKET, "%s UseClientMode=%s", socket, sslSocket.getUseClientMode());
                dvDataSource.debug(COMM_SOCKET, "%s WantClientAuth=%s", socket, sslSocket.getWantClientAuth());
            }
        }
        return socket;
    }

    private final InputStream in;

    private final OutputStream out;

    private byte[] resultBytesD;

    private final byte[] resultBytesC;

    private final int receiveBufferSize;

    /**
     * Setup runs in a fixed order: the socket is created and connected in the super call, the
     * buffers are sized, the SSL host name is checked, the streams are opened, and
     * connect(credentials) is called last.
     */
    DvSocketConnection(final DvDataSource dvDataSource, final DvCredentials credentials, final DvServerSpec dvServerSpec, final int mapReduceClientNumber)
            throws UnknownHostException, IOException, SQLException, GeneralSecurityException, URISyntaxException {
        super(dvDataSource, credentials, dvServerSpec, mapReduceClientNumber, createSocket(dvDataSource), null);
        // The read buffer is at least 262,144 bytes whatever the configured maximum; a maximum of
        // 32,768 still gets 262,144, while 1,048,576 gets 1,048,576. The decompression buffer
        // starts at the same length.
        this.resultBytesC = new byte[Math.max(262144, dvDataSource.getMaximumBufferSize())];
        this.resultBytesD = new byte[this.resultBytesC.length];
        try {
            // If the host name check fails, the already connected socket is closed here, because
            // the constructor throws and the caller never gets an object to close. A close failure
            // is attached as a suppressed exception.
            verify(dvDataSource);
        } catch (final SSLPeerUnverifiedException e) {
            try {
                this.getWireConnection().close();
            } catch (final IOException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
        // Size bound handed to each framed read: the smaller of the configured maximum and the
        // socket's actual receive buffer, e.g. 1,048,576 and 65,536 give 65,536.
        receiveBufferSize = Math.min(dvDataSource.getMaximumBufferSize(), this.getWireConnection().getReceiveBufferSize());
        // socket is open at this point (or else an exception has been thrown)
        this.out = this.getWireConnection().getOutputStream();
        debug(COMM, "%s output stream = %s", this, out);
        this.in = this.getWireConnection().getInputStream();
        debug(COMM, "%s input stream = %s", this, in);
        connect(credentials);
    }

    /**
     * Forwards log events buffered in a named collection appender to the server before a request
     * goes out. It does nothing if the connection is closed, no appender name is configured,
     * external tracing is off, or no appender has that name.
     */
    private void doTraceBrowseLogging() throws SQLException, IOException {
        if (super.isClosed()) {
            return;
        }
        final String traceBrowseAppender = getDvDataSource().getTraceBrowseAppender();
        if (traceBrowseAppender == null) {
            return;
        }
        if (!isExternalTracingEnabled()) {
            return;
        }
        // The cast expects the named appender to be a CollectionAppender; an appender of another
        // type under that name fails with ClassCastException.
        final CollectionAppender<Collection<LogEvent>> appender = (CollectionAppender<Collection<LogEvent>>) LoggerContext.getContext(false)
                .getConfiguration().getAppender(traceBrowseAppender);
        if (appender == null) {
            warn("Cannot find Collection log4j appender named %s", traceBrowseAppender);
            return;
        }
        Collection<LogEvent> events = appender.drain();
        while (!events.isEmpty()) {
            // Each trace buffer is capped by the connection's maximum buffer size and goes out as
            // a full round trip, waiting for the server's reply.
            final ByteBuffer byteBuffer = CmbuBufferFactory.getFactory().createTraceDataBuffer(events, getMaximumBufferSize()).getByteBuffer();
            if (byteBuffer != null) {
                if (isTraceEnabled()) {
                    // The hex dump goes to standard output, not the logger, and only when trace is
                    // enabled.
                    System.out.println(HexDump.hexDump(byteBuffer.array(), Charsets.IBM_DEFAULT.getCharset()));
                }
                send(byteBuffer);
                receive();
            }
        }
    }

    @Override
    ByteBuffer execute(final List<ByteBuffer> uncompressedRequestList, final long timeoutMillis, final DvCompressionType compressionType, final ResponseHandler responseHandler)
            throws IOException, SQLException {
        // Pending trace events go out before the round-trip timer starts and before the socket
        // timeout is changed.
        doTraceBrowseLogging();
        // Protect against SocketTimeoutException exception thrown by socket read.
        getRoundtripStats().start();
        // The long timeout is clamped to int for setSoTimeout, e.g. 5,000,000,000 becomes
        // 2,147,483,647. Zero or less falls back to the connection's network timeout.
        int queryTimeoutMillisInt = (int) (timeoutMillis > Integer.MAX_VALUE ? Integer.MAX_VALUE : timeoutMillis);
        final int actualTimeoutMillis = queryTimeoutMillisInt > 0 ? queryTimeoutMillisInt : getNetworkTimeout0();
        // The current SO_TIMEOUT is saved so the finally block can put it back.
        final int prevSoTimeoutMillis = getWireConnection().getSoTimeout();
        int curSoTimeoutMillis = 0;
        try {
            // setTimeout returns the value now in effect, e.g. saved 0 and target 30,000 sets and
            // returns 30,000.
            curSoTimeoutMillis = setTimeout(getWireConnection(), actualTimeoutMillis, prevSoTimeoutMillis);
            ByteBuffer replyBuffer = null;
            // A null compressionType makes send use the connection's own type. The handler sees
            // every reply; only the last is returned, and an empty list returns null.
            for (ByteBuffer byteBuffer : uncompressedRequestList) {
                send(byteBuffer, compressionType);
                replyBuffer = receive();
                if (responseHandler != null) {
                    responseHandler.received(replyBuffer);
                }
            }
            return replyBuffer;
        } catch (SocketTimeoutException se) {
            // A read that outlasts SO_TIMEOUT becomes a SQL timeout exception carrying the
            // socket's message.
            throw throwingSQLTimeoutException(se, se.getLocalizedMessage());
        } finally {
            getRoundtripStats().stop();
            saveRoundtripStats();
            // setTimeout makes no socket call when the values already match. Saved 0 with 30,000
            // in effect calls setSoTimeout(0); saved and in effect both 30,000 does nothing.
            setTimeout(getWireConnection(), prevSoTimeoutMillis, curSoTimeoutMillis);
        }
    }

    /**
     * Bytes read directly from this stream are no longer seen by receive, which expects each frame
     * to begin with its length header.
     */
    InputStream getSocketInputStream() {
        return this.in;
    }

    /**
     * Closed once marked closed, as abort does before its executor closes the socket, or once the
     * socket is closed.
     */
    @Override
    public boolean isClosed() {
        final String method = traceEntry("isClosed()");
        final boolean closed = super.isClosed() || this.getWireConnection().isClosed();
        traceExit(method, closed);
        return closed;
    }

    /**
     * Reads one framed response and returns it, decompressed if needed. The result is backed by
     * resultBytesC, resultBytesD or a replacement array.
     */
    @Override
    ByteBuffer receive() throws IOException, SQLException {
        final String mName = "receive()";
        final String entry = traceEntry(mName);
        // Read length then buffer.
        debug(COMM, "%s reading up to %,d bytes of header and buffer from %s from %s", mName, receiveBufferSize, in, this);
        // Cleared before each read and set by send, so it is true only between a write and the
        // start of the next read.
        writeNotRead = false;
        // Fills resultBytesC from index 0 with the 4-byte header and then the payload. The wrap
        // below skips the header and treats the returned count as the payload length.
        final int compressedBufferLength = InputStreams.readLengthAndBuffer(mName, in, receiveBufferSize, resultBytesC, 0);
        bufferReadCount++;
        final ByteBuffer compressedBuffer = ByteBuffer.wrap(resultBytesC, 4, compressedBufferLength);
        serverCompressionType = Compressors.getCompressionType(compressedBuffer, 4);
        trace(BUFFER_COMPRESSED, compressedBuffer, "read response (compression=%s)", serverCompressionType);
        final ByteBuffer cmbuResponseBuffer = CmbuCompressors.decompress(compressedBuffer, resultBytesD);
        // A ZLIB_NO_WRAP reply is recorded under the connection's own compression type, which the
        // later trace and debug lines then report.
        if (serverCompressionType == ZLIB_NO_WRAP) {
            serverCompressionType = getCompressionType();
        }
        if (cmbuResponseBuffer.array() != resultBytesC) {
            // resultBytesD may have been too small. Keep what the decompressor allocated.
            resultBytesD = cmbuResponseBuffer.array();
        }
        final double ratio = saveDecompressionStats(compressedBufferLength, cmbuResponseBuffer.limit());
        // The decompressed trace is skipped when the decompressor returned the very buffer it was
        // given.
        if (compressedBuffer != cmbuResponseBuffer) {
            trace(BUFFER_DECOMPRESSED, cmbuResponseBuffer, "read %s response (decompressed %.1f%%)", serverCompressionType, 100 - ratio);
        }
        debug(COMM, "%s %s read %,d %s bytes from %s; decompressed to %,d bytes", this, mName, compressedBufferLength, serverCompressionType, in, cmbuResponseBuffer.limit());
        return traceExit(entry, cmbuResponseBuffer);
    }

    /**
     * Compresses with the override type or, if it is null, the connection's type, then writes the
     * whole frame in one call.
     */
    @Override
    public void send(final ByteBuffer uncompressedRequest, final DvCompressionType overrideCompressionType) throws IOException, SQLException {
        trace(BUFFER_UNCOMPRESSED, uncompressedRequest, "Uncompressed request buffer");
        // Size checks and stats use the buffer's capacity, and the fallback below copies the
        // entire backing array. The request must therefore be a heap buffer whose array holds
        // exactly the request.
        final int sourceSize = uncompressedRequest.capacity();
        final OpenByteArrayOutputStream baos = new OpenByteArrayOutputStream(sourceSize + 4);
        // Skip 4-byte header that we will write once total compressed buffer size is known.
        baos.write(EMPTY_HEADER);
        final DvCompressionType compressionType = overrideCompressionType == null ? getCompressionType() : overrideCompressionType;
        Compressors.compress(compressionType, getCompressionThresholdBytes(), uncompressedRequest, baos);
        // Write 4-byte header which equals compressed buffer size.
        byte[] buffer = baos.getByteArray();
        int bufferSize = baos.size();
        // When compression grows the data, or the request is below the threshold and nothing was
        // written, the raw bytes are sent instead. For example, a 1,000-byte request that
        // compresses to 1,010 gives a 1,014-byte frame, which exceeds 1,004, so it goes out
        // uncompressed as 1,004 bytes.
        if (bufferSize > sourceSize + 4 || bufferSize == 4) {
            // Request is compressed, but does not compress well.
            // Fall back to UNCOMPRESSED.
            baos.reset();
            baos.write(EMPTY_HEADER);
            IOUtils.copy(new ByteArrayInputStream(uncompressedRequest.array()), baos);
            buffer = baos.getByteArray();
            bufferSize = baos.size();
        }
        // The limit covers the whole frame including its header. With a maximum of 32,768, a
        // 32,766-byte payload (32,770 in all) is rejected; a maximum of zero or less disables the
        // check.
        if (this.getMaximumBufferSize() > 0 && bufferSize > this.getMaximumBufferSize()) {
            throw throwingSQLException("The raw data buffer size (%d) of this request has exceeded the maximum network buffer size (%d)"
                    + " for this connection. Please ensure that the network buffer size for this connection (which is the smaller of the driver"
                    + " connect option MXBU setting and the server parameter NETWORKBUFFERSIZE setting)" + " is large enough to accommodate this request.", bufferSize,
                    this.getMaximumBufferSize());
        }
        final int payloadSize = bufferSize - 4;
        // The header holds the payload size only: a 1,004-byte frame gets a header of 1,000.
        Bytes.writeInt(payloadSize, buffer, 0);
        // Uncompressed sends skip the compression stats and the compressed-buffer trace.
        if (compressionType != DvCompressionType.UNCOMPRESSED) {
            final double ratio = saveCompressionStats(sourceSize, payloadSize);
            trace(BUFFER_COMPRESSED, buffer, bufferSize, "write %s compressed buffer (%.1f%%)", compressionType, 100 - ratio);
        }
        out.write(buffer, 0, bufferSize);
        writeNotRead = true;
        bufferWriteCount++;
    }

    /**
     * Sets the so-timeout if needed.
     *
     * @return the timeout now in effect on the socket
     * @throws SocketException
     */
    private int setTimeout(final Socket socket, final int millis, final int prevMillis) throws SocketException {
        final String method = traceEntry("setTimeout(socket=%s, milliseconds=%,d, prevMillis=%,d)", socket, millis, prevMillis);
        int currentMillis = prevMillis;
        // Worked cases: previous 5,000 and target 5,000 returns 5,000 with no socket call;
        // previous 5,000 and target 0 sets 0; previous -1, as setWireTimeout passes, always sets
        // the target.
        if (prevMillis >= 0) {
            // The timeout is known from before.
            if (prevMillis != millis) {
                // The target and previous are not the same, reset the timeout.
                currentMillis = millis;
            } else {
                // The socket's setSoTimeout has already been set to the given millis.
                return traceExit(method, currentMillis);
            }
        } else {
            // The previous timeout is unknown, ensure the timeout is set.
            currentMillis = millis;
        }
        debug(COMM_SOCKET, "%s %s setSoTimeout(milliseconds=%,d)", socket.getClass().getName(), socket, millis);
        socket.setSoTimeout(millis);
        return traceExit(method, currentMillis);
    }

    /**
     * Applies the given network timeout to the socket.
     *
     * @throws SocketException
     */
    @Override
    protected void setWireTimeout(final Executor executor, final int milliseconds) throws SocketException {
        // socket.setSoTimeout
        setTimeout(getWireConnection(), milliseconds, -1);
    }

    /**
     * Checks only SSL sockets, and only when a certificate host name is configured and the
     * strategy is Validate; in every other case the connection proceeds unchecked.
     */
    private void verify(final DvDataSource dvDataSource) throws SSLPeerUnverifiedException {
        final Socket socket = this.getWireConnection();
        if (socket instanceof SSLSocket) {
            if ((dvDataSource.getCertificateHostName() != null) && (dvDataSource.getServerCertificateStrategy() == ServerCertificateStrategy.Validate)) {
                final String certificateHostName = dvDataSource.getCertificateHostName();
                debug(COMM, "Verifying host name %s in certificate", certificateHostName);
                // SSLSocket.getSession completes the handshake first if it has not yet run.
                final SSLSession session = ((SSLSocket) socket).getSession();
                if (!verify(certificateHostName, session)) {
                    throw new SSLPeerUnverifiedException("Host name verification failed for '" + certificateHostName + "'");
                }
            }
        }
    }

    /**
     * Verifies the hostname contained in the request against the hostnames contained in the certificate subdomain of the server response.
     *
     * @param hostname
     *            hostname from the request
     * @param session
     *            SSL session returned by the server containing the certificate
     * @return false if hostname is not verified against the hostnames contained in the certificate subdomain of the server response
     * @see DefaultHostnameVerifier
     */
    private boolean verify(final String hostname, final SSLSession session) {
        try {
            final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();
            if (!hostnameVerifier.verify(hostname, session)) {
                // The message names the subject of the first peer certificate, which JSSE returns
                // as the server's own certificate.
                final Certificate[] certs = session.getPeerCertificates();
                final X509Certificate x509 = (X509Certificate) certs[0];
                final X500Principal x500Principal = x509.getSubjectX500Principal();
                throw throwing(new SSLPeerUnverifiedException(
                        "The host name '" + hostname + "' does not match the certificate subject provided by the peer (" + x500Principal.toString() + ")"));
            }
            return true;
        } catch (final SSLException e) {
            error(e.getMessage(), e);
            return false;
        }
    }
}
