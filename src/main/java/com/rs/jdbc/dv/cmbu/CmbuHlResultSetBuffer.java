/*
 * Reads the bytes of a query response, with a header, an SQLDA that describes the columns, and
 * then row data. The wrap overloads differ in where the segment starts, whether an SQLDA is
 * supplied, and which flags apply. getRowData picks a variable-length row reader for CMBV
 * compression and a fixed-length reader for any other type, and gives both the SQLDA, charset and
 * 1208 flag. getNextResultSet builds another instance over the same bytes starting where this
 * one's data ends. Each such instance has multipleResultSets set, so callers can walk through
 * consecutive result sets.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvCompressionType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class CmbuHlResultSetBuffer extends CmbuHlSqldaBuffer {

	/**
	 * multipleResultSets only affects how getDataByteBuffer locates the rows, and
	 * serverHas1208BugFix is only forwarded to the row readers; the offset-only constructors set
	 * both to false.
	 */
	private final boolean multipleResultSets, serverHas1208BugFix;

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, CmbuCharacterConversion charset,
			DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		return wrap(byteBuffer, false, charset, compressionType, serverHas1208BugFix);
	}

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, boolean multipleResultSets,
			CmbuCharacterConversion charset, DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		return new CmbuHlResultSetBuffer(byteBuffer, multipleResultSets, charset, compressionType, serverHas1208BugFix);
	}

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		return new CmbuHlResultSetBuffer(byteBuffer, sqlda, charset, compressionType, serverHas1208BugFix);
	}

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, int offset,
			CmbuCharacterConversion charset, DvCompressionType compressionType) throws SQLException {
		return new CmbuHlResultSetBuffer(byteBuffer, offset, charset, compressionType);
	}

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, int offset, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, DvCompressionType compressionType) {
		return new CmbuHlResultSetBuffer(byteBuffer, offset, sqlda, charset, compressionType);
	}

	public static CmbuHlResultSetBuffer wrap(ByteBuffer byteBuffer, int offset, int startOfResultSetSqlda,
			boolean multipleResultSets, CmbuCharacterConversion charset, DvCompressionType compressionType, boolean serverHas1208BugFix)
			throws SQLException {
		return new CmbuHlResultSetBuffer(byteBuffer, offset, startOfResultSetSqlda, multipleResultSets, charset, compressionType, serverHas1208BugFix);
	}

	private CmbuHlResultSetBuffer(ByteBuffer byteBuffer, boolean multipleResultSets, CmbuCharacterConversion charset,
			DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		super(byteBuffer, charset);
		// dvCompressionType is inherited from the superclass, and each constructor has to set it
		// because getRowData and getNextResultSet read it.
		this.dvCompressionType = compressionType;
		this.multipleResultSets = multipleResultSets;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	private CmbuHlResultSetBuffer(ByteBuffer cmbuQueryResponseBuffer, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		super(cmbuQueryResponseBuffer, sqlda, charset);
		this.dvCompressionType = compressionType;
		this.multipleResultSets = false;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	private CmbuHlResultSetBuffer(ByteBuffer byteBuffer, int offset,
			CmbuCharacterConversion charset, DvCompressionType compressionType) throws SQLException {
		super(byteBuffer, offset, charset);
		this.dvCompressionType = compressionType;
		this.multipleResultSets = false;
		this.serverHas1208BugFix = false;
	}

	private CmbuHlResultSetBuffer(ByteBuffer byteBuffer, int offset, SqldaBuffer sqlda,
			CmbuCharacterConversion charset, DvCompressionType compressionType) {
		super(byteBuffer, offset, sqlda, charset);
		this.dvCompressionType = compressionType;
		this.multipleResultSets = false;
		this.serverHas1208BugFix = false;
	}

	private CmbuHlResultSetBuffer(ByteBuffer byteBuffer, int offset, int startOfResultSetSqlda,
			boolean multipleResultSets, CmbuCharacterConversion charset, DvCompressionType compressionType, boolean serverHas1208BugFix) throws SQLException {
		super(byteBuffer, offset, startOfResultSetSqlda, charset);
		this.dvCompressionType = compressionType;
		this.multipleResultSets = multipleResultSets;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	@Override
	public CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException {
		ByteBuffer dataByteBuffer = getDataByteBuffer(multipleResultSets, resultRowsBytes);
		// A null or empty data buffer means zero rows, so callers get null and not an empty
		// reader.
		if (dataByteBuffer == null || dataByteBuffer.limit() == 0)
			return null; // zero rows
		// The current position marks where the rows start. It is saved before the position is
		// reset to 0, so the reader sees the whole buffer and receives that start as an explicit
		// offset; if the position was 120, reading begins at absolute byte 120.
		int off = dataByteBuffer.position();
		dataByteBuffer.position(0);
		// Only CMBV selects the variable-length reader; every other value, including null, falls
		// through to the fixed-length reader.
		if (dvCompressionType == DvCompressionType.CMBV) {
			return CmbuVariableRowData.wrap(dataByteBuffer, off, getSqldaBuffer(), charset, serverHas1208BugFix);
		} else {
			return CmbuFixedRowData.wrap(dataByteBuffer, off, getSqldaBuffer(), charset, serverHas1208BugFix);
		}
	}

	@Override
	public CmbuHlSqldaBuffer getNextResultSet() throws SQLException, IOException {
		// The next result set reuses this segment's backing buffer and offset, and takes
		// endOfDataOffset() as the start of its SQLDA. Calling this again on the returned object
		// moves one result set further each time.
		return new CmbuHlResultSetBuffer(getByteBuffer(), offset, endOfDataOffset(), true, charset, dvCompressionType, serverHas1208BugFix);
	}

}
