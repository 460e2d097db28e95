package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * BLOB.
 *  A BLOB is a database-specific type intended to represent binary
 *   string data from the database. Once materialized, the data is held in memory as
 * raw bytes. The native stream of a non-materialized BLOB can only be obtained once.
 */
public class DvBlob extends DvLobBase implements Blob
{
	/**
	 * Attached BLOB for a result set column; bytes stay in the database until read or reified.
	 */
	public DvBlob(DvAbstractResultSet parent, int colIndex, int handle)
	{
		super(parent, colIndex, handle);	
	}

	/**
	 * Materialized during construction, so materializedLob is non-null from the start.
	 */
	public DvBlob(CharsetProxy charset) throws SQLException
	{
		super(charset);
		reifyOrAllocate();
	}

	/**
	 * The given array is used as already materialized content; its full length counts as the size.
	 */
	public DvBlob(DvAbstractResultSet parent, byte[] clob)
	{
		super(parent, -1, -1);
		this.materializedLob=clob;
		this.materializedSize=clob.length;
	}

	/**
	 * Content length; materializedLob can be longer because allocation rounds up to whole chunks.
	 */
	int materializedSize=-1;

	byte[] materializedLob;

	private static final int ALLOCATION_CHUNK_SIZE=4096;

	@Override public long length() throws SQLException
	{
		return getByteSize();
	}

	/**
	 * The row holds a locator, not the size, so an attached BLOB is reified first, as DvClob does
	 * for length(). Once bytes are in memory, materializedSize is the size, since writes and
	 * truncate change only materializedSize.
	 */
	@Override public long getByteSize() throws SQLException
	{
		if (materializedLob==null&&isAttached())
			reify();
		if (materializedLob!=null)
			return materializedSize;
		return lobSize;
	}

	@Override public byte[] getBytes(final long lpos, final int length) throws SQLException
	{
		// JDBC positions are 1-based; the upper bound keeps the int cast exact.
		if (lpos<1||length<=0||lpos>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		// Checked before reify, so an out-of-range request never reads the stream. With length 10,
		// position 1 and length 10 pass, but length 11 fails.
		if (length()<pos+length)
			throw throwing(makeRightBoundaryCheckException());
		if (materializedLob==null)
			reify();
		final byte[] ret=new byte[length];
		System.arraycopy(materializedLob, pos, ret, 0, length);
		return ret;
	}

	@Override public InputStream getBinaryStream() throws SQLException
	{
		return getNativeBinaryStream();
	}

	@Override public InputStream getNativeBinaryStream() throws SQLException
	{
		if (materializedLob!=null)
			return new ByteArrayInputStream(materializedLob, 0, materializedSize);
		else
		{
			// The native stream is handed out once only; reify also reads through getBinaryStream
			// and so uses this same one-time stream.
			if (!hasGotStreamTwice)
			{
				hasGotStreamTwice=true;
				return new DvBinaryStream(this, columnIndex, lobSize);
			}
			else
				throw throwing(makeDoubleInstantiationException());
		}
	}

	boolean hasGotStreamTwice=false;

	@Override public long position(final byte[] pattern, final long lstart) throws SQLException
	{
		if (lstart<1||lstart>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int start=(int)(lstart-1);
		final long blobLength=length();
		// A pattern reaching past the end cannot match, and this is decided without materializing.
		// With length 10, a 4-byte pattern and start index 7, 11 > 10 gives -1.
		if (pattern.length+start>blobLength)
			return -1;
		reifyOrAllocate();
		// not speed optimized
		for (int i=start; i<=blobLength-pattern.length; i++)
		{
			boolean patternFound=true;
			for (int j=0; j<pattern.length; ++j)
			{
				if (materializedLob[i+j]!=pattern[j])
				{
					patternFound=false;
					break;
				}
			}
			if (patternFound)
				return i+1;
		}
		return -1;
	}

	@Override public long position(final Blob pattern, final long lstart) throws SQLException
	{
		// The pattern must be non-empty and fit an int, because getBytes takes an int length.
		if (pattern.length()<1||pattern.length()>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		return position(pattern.getBytes(1, (int)pattern.length()), lstart);
	}

	@Override public int setBytes(final long pos, final byte[] bytes) throws SQLException
	{
		return setBytes(pos, bytes, 0, bytes.length);
	}

	@Override public int setBytes(final long lpos, final byte[] bytes, final int offset, final int len)
	throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE||len<=0||offset<0)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		reifyOrAllocate();
		// Capacity is grown before the copy so the target range exists in the array.
		grow(pos+len);
		System.arraycopy(bytes, offset, materializedLob, pos, len);
		// Size only grows; overwriting inside the content leaves it unchanged.
		this.materializedSize=Math.max(materializedSize, pos+len);
		return len;
	}

	@Override public OutputStream setBinaryStream(final long lpos) throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		reifyOrAllocate();
		// Bytes reach the BLOB only on flush or close; each flush writes the whole buffer again
		// from pos.
		return new ByteArrayOutputStream()
		{
			/**
			 * {@inheritDoc}
			 * @see java.io.ByteArrayOutputStream#flush()
			 */
			@Override public void flush() throws IOException
			{
				byte[] bytes=toByteArray();
				grow(pos+bytes.length);
				System.arraycopy(bytes, 0, materializedLob, pos, bytes.length);
				materializedSize=Math.max(materializedSize, pos+bytes.length);
				super.flush(); // just to follow conventions...
			}

			/**
			 * {@inheritDoc}
			 * @see java.io.ByteArrayOutputStream#close()
			 */
			@Override public void close() throws IOException
			{
				flush();
				super.close();
			}
		};
	}

	@Override public void truncate(final long len) throws SQLException
	{
		if (len<0||len>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		// An unchanged length returns without materializing.
		if (length()==len)
		{
			return;
		}
		reifyOrAllocate();
		// Shrinking keeps the array, zeroes the bytes past the new end and lowers materializedSize;
		// growing enlarges the array first.
		if (len<materializedSize)
			Arrays.fill(materializedLob, (int)len, materializedSize, (byte)0);
		if (materializedLob.length<len)
			grow((int)len);
		this.materializedSize=(int)len;
	}

	@Override public InputStream getBinaryStream(final long lpos, final long length)
	throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE||length<=0||length>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		// Bounds are checked before reify, as in getBytes.
		if (pos+length>length())
			throw throwing(makeRightBoundaryCheckException());
		if (materializedLob==null)
			reify();
		return new ByteArrayInputStream(materializedLob, pos, (int)length);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void free() throws SQLException
	{
		materializedLob=null;
	}

	/**
	 * Afterwards materializedLob is never null; a detached BLOB gets an empty array of size 0.
	 */
	private void reifyOrAllocate() throws SQLException
	{
		if (materializedLob==null&&isAttached())
			reify();
		if (materializedLob==null)
		{
			materializedLob=new byte[0];
			this.materializedSize=0;
		}
	}

	/** Rounds the requested length up to the next whole allocation chunk. */
	int calcAllocSize(int newLength)
	{
		// Always adds one chunk past the floor: 100 -> 4096, 4096 -> 8192, 0 -> 4096.
		return ((newLength/ALLOCATION_CHUNK_SIZE)+1)*ALLOCATION_CHUNK_SIZE;
	}

	void grow(int newLength)
	{
		assert materializedLob!=null;
		// Capacity only grows; Arrays.copyOf keeps the existing bytes.
		if (newLength>materializedLob.length)
		{
			final int sizeToAlloc=calcAllocSize(newLength);
			materializedLob=Arrays.copyOf(materializedLob, sizeToAlloc);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.rs.jdbc.dv.DvLobBase#reify()
	 */
	@Override
	void reify() throws SQLException
	{
		if (materializedLob!=null)
			return;
		try (InputStream is=getBinaryStream())
		{
			// The stream is read to its end; its length is the size.
			final ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			IOUtils.copy(is, bytes);
			this.materializedSize=bytes.size();
			materializedLob=bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw throwingSQLException(e, "materializedLob=%s", materializedLob);
		}
	}
}
