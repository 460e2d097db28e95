package com.rs.jdbc.dv;

import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams the bytes of a LOB that the server holds behind a locator. Each read past the bytes at
 * hand sends a LOB get request (locator, 1-based position, length) on the statement of the
 * result set the LOB came from; the reply is a one-row result set whose first column holds the
 * next piece, and an empty piece ends the stream.
 */
class DvBinaryStream extends InputStream {

    /** The bytes of a LOB get request that are not LOB data. */
    private static final int REQUEST_OVERHEAD = 1130;

    private final int columnIndex;
    private final DvLobBase lob;
    private final int locator;
    private byte[] piece = new byte[0];
    private int pieceIndex;
    private long position = 1;
    private boolean end;

    DvBinaryStream(final DvLobBase lob, final int columnIndex, final int lobSize) {
        this.lob = lob;
        this.columnIndex = columnIndex;
        this.locator = lobSize;
    }

    private boolean fill() throws IOException {
        if (pieceIndex < piece.length) {
            return true;
        }
        if (end) {
            return false;
        }
        final DvStatement statement = lob.getParent().getDvStatement();
        final DvConnection<?> connection = statement.getDvConnection();
        try {
            final List<TypedValue> parameters = new ArrayList<>();
            parameters.add(intValue(locator));
            parameters.add(intValue((int) position));
            parameters.add(intValue(Math.max(1, connection.getMaximumBufferSize() - REQUEST_OVERHEAD)));
            final ByteBuffer request = CmbuBufferFactory.getFactory().createFetchLobBuffer(parameters, statement.sectionNumber, statement.getCharacterConversion(), 0).getByteBuffer();
            final ByteBuffer reply = statement.execute(request);
            final CmbuHlResultSetBuffer resultSetBuffer = CmbuHlResultSetBuffer.wrap(reply, statement.getCharacterConversion(), connection.getServerCompressionType(),
                    connection.doesServerHaveCcsid1208BugFix());
            final DvStatement replyStatement = new DvStatement(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 1, lob.getCharset(), false);
            try (DvAbstractResultSet rs = new DvCmbuResultSet(replyStatement, resultSetBuffer, "lobget", 0, 0, true)) {
                replyStatement.setResultSet(rs);
                final byte[] bytes = rs.next() ? rs.getBytes(1) : null;
                piece = bytes == null ? new byte[0] : bytes;
            }
        } catch (final SQLException e) {
            throw new IOException(String.format("LOB get of column %d failed: %s", columnIndex, e.getMessage()), e);
        }
        pieceIndex = 0;
        position += piece.length;
        end = piece.length == 0;
        return !end;
    }

    private static TypedValue intValue(final int value) {
        final TypedValue typedValue = new TypedValue(496, 4);
        typedValue.value = value;
        return typedValue;
    }

    @Override
    public int read() throws IOException {
        return fill() ? piece[pieceIndex++] & 0xFF : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        final int n = Math.min(len, piece.length - pieceIndex);
        System.arraycopy(piece, pieceIndex, b, off, n);
        pieceIndex += n;
        return n;
    }

}
