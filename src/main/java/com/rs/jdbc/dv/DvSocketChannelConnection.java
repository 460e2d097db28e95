/*
 * Carries driver requests over a blocking NIO socket channel as length-prefixed, possibly
 * compressed frames. The constructor opens the channel to the data source's host and port, hands
 * it to the superclass and then runs connect. execute sends each request buffer and waits for its
 * reply before sending the next. send writes a 4-byte big-endian length header and then the
 * compressed payload; receive reads the header, reads exactly that many bytes, records the
 * server's compression type and decompresses.
 */
package com.rs.jdbc.dv;

import com.rs.jdbc.dv.cmbu.Compressors;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.logging.log4j.Marker;

public final class DvSocketChannelConnection extends DvConnection<SocketChannel> {

	/**
	 * Opening and connecting happen in one call, so a refused or unreachable host fails with an
	 * IOException before the superclass constructor runs.
	 */
	private static SocketChannel createSocketChannel(final DvDataSource dvDataSource) throws IOException {
		final InetSocketAddress remote = new InetSocketAddress(dvDataSource.getHost(), dvDataSource.getPort());
		dvDataSource.debug(DvMarkers.COMM, "SocketChannel open(remote=%s)", remote);
		final SocketChannel sc = SocketChannel.open(remote);
		dvDataSource.debug(DvMarkers.COMM, "SocketChannel opened: %s", remote);
		return sc;
	}

	DvSocketChannelConnection(DvDataSource dvDataSource, DvCredentials credentials, DvServerSpec serverSpec,
			int mapReduceClientNumber) throws UnknownHostException, IOException, SQLException {
		super(dvDataSource, credentials, serverSpec, mapReduceClientNumber, createSocketChannel(dvDataSource), null);
		// connect runs only after the superclass holds the open channel, which send and receive
		// reach through getWireConnection.
		connect(credentials);
	}

	@Override
	ByteBuffer execute(List<ByteBuffer> uncompressedList, long queryTimeoutMillis,
			final DvCompressionType overrideCompressionType, ResponseHandler responseHandler)
			throws IOException, SQLException {
		getRoundtripStats().start();
		try {
			// An empty list sends nothing and returns null; replies to earlier buffers reach the
			// caller only through responseHandler, since just the last one is returned.
			ByteBuffer replyBuffer = null;
			for (ByteBuffer byteBuffer : uncompressedList) {
				send(byteBuffer, overrideCompressionType);
				replyBuffer = receive();
				if (responseHandler != null) { // Check if user wants a call back when a response is received
					responseHandler.received(replyBuffer);
				}
			}
			return replyBuffer;
		} finally {
			getRoundtripStats().stop();
			saveRoundtripStats();
		}
	}

	@Override
	ByteBuffer receive() throws IOException {
		debug(DvMarkers.COMM, "Reading from %s...", getWireConnection());
		// 4-byte length prefix of the compressed payload
		final ByteBuffer rHeader = ByteBuffer.allocate(4);
		readAll(rHeader);
		rHeader.flip();
		trace(DvMarkers.BUFFER_HEADER, rHeader, "Read response header");
		final int payloadLength = rHeader.getInt();
		final ByteBuffer rPayloadCompressed = readPayload(payloadLength);
		bufferReadCount++;
		trace(DvMarkers.BUFFER_COMPRESSED, rPayloadCompressed, "Read response (compressed)");
		// The compression type is read from absolute index 0 of the raw payload, before
		// decompression.
		serverCompressionType = Compressors.getCompressionType(rPayloadCompressed, 0);
		final ByteBuffer rPayloadDecompressed = Compressors.cmbuDecompress(rPayloadCompressed);
		final double ratio = saveDecompressionStats(payloadLength, rPayloadDecompressed.capacity());
		trace(DvMarkers.BUFFER_DECOMPRESSED, rPayloadDecompressed, "Decompressed response (%.1f%%)", 100 - ratio);
		return rPayloadDecompressed;
	}

	SocketChannel getSocketChannel() {
		return getWireConnection();
	}

	@Override
	public boolean isClosed() {
		final String method = traceEntry("isClosed()");
		boolean isClosed = !getSocketChannel().isOpen();
		traceExit(method, isClosed);
		return isClosed;
	}

	void readAll(final ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			// read returns -1 at end of stream, which becomes an EOFException; a zero-byte read
			// just loops again.
			if (getSocketChannel().read(buffer) < 0) {
				throw new EOFException("Connection closed by peer");
			}
		}
	}

	private ByteBuffer readPayload(final int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid response length: " + length);
		}
		// The buffer starts at no more than 64 KiB and doubles only as data arrives, so a large
		// declared length is not allocated up front; for 200000 bytes it grows 65536, 131072, then
		// 200000. A length of zero yields an empty buffer without reading.
		ByteBuffer buffer = ByteBuffer.allocate(Math.min(length, 64 * 1024));
		// The loop ends only when capacity equals length and the buffer is full; the buffer is
		// returned unflipped.
		while (buffer.capacity() < length || buffer.hasRemaining()) {
			if (!buffer.hasRemaining()) {
				// Doubling in long arithmetic keeps the product from overflowing int before
				// Math.min caps it at length.
				final ByteBuffer larger = ByteBuffer.allocate((int) Math.min(length, buffer.capacity() * 2L));
				buffer.flip();
				larger.put(buffer);
				buffer = larger;
			}
			if (getSocketChannel().read(buffer) < 0) {
				throw new EOFException("Connection closed by peer");
			}
		}
		return buffer;
	}

	@Override
	public void send(final ByteBuffer uncompressedRequest, final DvCompressionType overrideCompressionType)
			throws IOException, SQLException {
		trace(DvMarkers.BUFFER_UNCOMPRESSED, uncompressedRequest, "Uncompressed request buffer");
		// The capacity, not the remaining bytes, is the size recorded in the compression
		// statistics.
		final int sourceSize = uncompressedRequest.capacity();
		final DvCompressionType compressionType = overrideCompressionType == null ? getCompressionType()
				: overrideCompressionType;
		final ByteBuffer sPayload = Compressors.compress(compressionType, getCompressionLevel(),
				getCompressionThresholdBytes(), uncompressedRequest);
		// 4-byte length prefix of the compressed payload
		final ByteBuffer sHeader = ByteBuffer.allocate(4);
		final int destSize = sPayload.capacity();
		sHeader.putInt(destSize);
		sHeader.flip();
		writeAll(DvMarkers.BUFFER_HEADER, sHeader, "Write header", (Object[]) null);
		final double ratio = saveCompressionStats(sourceSize, destSize);
		// An UNCOMPRESSED request comes back from compress unrewound; the whole buffer is sent.
		sPayload.rewind();
		writeAll(DvMarkers.BUFFER_COMPRESSED, sPayload, "Write compressed (%.1f%%) payload", 100 - ratio);
		bufferWriteCount++;
	}

	@Override
	protected void setWireTimeout(Executor executor, int milliseconds) {
		// Intentionally a no-op for socket channel connections.
	}

	private void writeAll(final Marker marker, final ByteBuffer buffer, final String title, final Object... args)
			throws IOException {
		trace(marker, buffer, title, args);
		// A single write may send only part of the buffer, so it repeats until nothing remains.
		while (buffer.hasRemaining()) {
			getSocketChannel().write(buffer);
		}
	}
}
