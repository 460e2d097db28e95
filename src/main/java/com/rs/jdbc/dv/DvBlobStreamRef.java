package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A BLOB that only refers to a caller-supplied stream of known length.
 */
public class DvBlobStreamRef extends DvLobBase
{
	/**
	 * The same stream is returned on every call, so a read by one caller consumes it for all.
	 */
	private final InputStream is;
	private final int streamLength;

	public DvBlobStreamRef(InputStream is, int streamLength, CharsetProxy charset)
	{
		super(charset);
		this.is=is;
		this.streamLength=streamLength;
	}

	/**
	 * Never materializes; content is available only through the stream.
	 */
	@Override void reify() throws SQLException
	{
		// the reference case can't reify itself
	}

	@Override
	public long getByteSize() throws SQLException
	{
		return streamLength;
	}

	@Override
	public InputStream getNativeBinaryStream() throws SQLException
	{
		return is;
	}
}
