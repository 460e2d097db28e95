/*
 * A connection with no transport behind it: execute and receive always return null, and send and
 * setWireTimeout do nothing with their arguments. Only the constructor does real work, handing the
 * data source, credentials, server spec and client number to DvConnection.
 */
package com.rs.jdbc.dv;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executor;

class DvInMemoryConnection extends DvConnection<Closeable> {
  /** constructor with parameters: dvDataSource, dvCredentials, dvServerSpec, mapReduceClientNumber */
  DvInMemoryConnection(
      final DvDataSource dvDataSource,
      final DvCredentials dvCredentials,
      final DvServerSpec dvServerSpec,
      final int mapReduceClientNumber) {
    // The last two constructor arguments are passed as null.
    super(dvDataSource, dvCredentials, dvServerSpec, mapReduceClientNumber, null, null);
  }

  /** execute */
  @Override
  ByteBuffer execute(
      final List<ByteBuffer> uncompressedRequest,
      final long queryTimeoutMillis,
      final DvCompressionType overrideCompressionType,
      final ResponseHandler responseHandler)
      throws IOException,
      SQLException {
    // stub
    return null;
  }

  /**
   * Always returns null; no bytes are read.
   */
  @Override
  ByteBuffer receive()
      throws IOException,
      SQLException {
    // Stub
    return null;
  }

  /**
   * Ignores the buffer and the compression override.
   */
  @Override
  public void send(
      final ByteBuffer input,
      DvCompressionType overrideCompressionType)
      throws IOException,
      SQLException {
  }

  /**
   * The timeout and executor are ignored.
   */
  @Override
  protected void setWireTimeout(
      final Executor executor,
      final int milliseconds)
      throws IOException {
    // stub
  }
}
