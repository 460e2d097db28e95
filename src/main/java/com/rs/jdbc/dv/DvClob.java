/*
 * Implements a JDBC character large object whose text, once materialized, lives in a
 * StringBuilder. A CLOB attached to a result set column is read lazily: reify pulls the text
 * through getCharacterStream, which decodes the one-time native binary stream with the LOB's
 * charset. Every write goes through reifyOrAllocate first and pads with spaces via appendSpace, so
 * writing past the end never leaves gaps. Public positions are 1-based and are turned into 0-based
 * indexes before the builder is touched.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.ReaderInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

public class DvClob extends DvLobBase implements Clob
{

	/**
	 * The content is not read here; columnIndex and lobSize are used later when the native stream
	 * is requested.
	 */
	public DvClob(DvAbstractResultSet parent, int colIndex, int handle)
	{
		super(parent, colIndex, handle);
	}

	/**
	 * Both standalone constructors call reifyOrAllocate so that later reads use the in-memory
	 * builder.
	 */
	public DvClob(DvConnection<?> conn) throws SQLException
	{
		super(conn.getPayloadCharset());
		reifyOrAllocate();
	}

	public DvClob(CharsetProxy charset) throws SQLException
	{
		super(charset);
		reifyOrAllocate();
	}

	/** We use a lazy reification */
	private StringBuilder materializedLob;

	/** Set once the native stream of a non-materialized CLOB has been handed out */
	boolean hasAlreadyGotStream=false;

	/**
	 * @return the materialized CLOB or <tt>null</tt> if the LOB is not
	 *         reified...
	 */
	protected StringBuilder getMaterializedLob()
	{
		return materializedLob;
	}

	/**
	 * @param materializedClob
	 *            is set materialized CLOB to the passed value
	 */
	protected void setMaterializedLob(StringBuilder materializedClob)
	{
		this.materializedLob=materializedClob;
	}

	/**
	 * Without content in memory, this reifies an attached CLOB or allocates an empty one, so the
	 * result is a character count and never lobSize.
	 */
	@Override public long length() throws SQLException
	{
		if (getMaterializedLob()!=null)
			return getMaterializedLob().length();
		reifyOrAllocate();
		return getMaterializedLob().length();
	}

	/**
	 * Only drops the builder; getByteSize then falls back to lobSize, and other calls reify or
	 * allocate again.
	 */
	@Override public void free() throws SQLException
	{
		setMaterializedLob(null);
	}

	/**
	 * Counts encoded bytes, not characters: with UTF-8 the text "é" has length 1 but a byte size
	 * of 2. Without content in memory it returns lobSize unchanged.
	 */
	@Override public long getByteSize()
	{
		if (getMaterializedLob()!=null)
		{
			String s=getMaterializedLob().toString();
			byte[] byteRep=getCharset().getBytes(s);
			return byteRep.length;
		}
		return lobSize;
	}

	/**
	 * Materialized content is encoded afresh on each call, so this path can repeat; otherwise only
	 * one DvBinaryStream is handed out, and a second request throws.
	 */
	@Override public InputStream getNativeBinaryStream() throws SQLException
	{
		if (getMaterializedLob()!=null)
		{
			String s=getMaterializedLob().toString();
			byte[] byteRep=getCharset().getBytes(s);
			return new ByteArrayInputStream(byteRep);
		}
		else
		{
			if (!hasAlreadyGotStream)
			{
				hasAlreadyGotStream=true;
				return new DvBinaryStream(DvClob.this, columnIndex, lobSize);
			}
			else
			{
				throw throwing(makeDoubleInstantiationException());
			}

		}
	}

	/**
	 * Example: on "abcdef", lpos 2 and length 3 give pos 1 and return "bcd"; lpos 5 and length 3
	 * exceed the 6 characters and throw.
	 */
	@Override public String getSubString(final long lpos, final int length) throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE||length<=0)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		reifyOrAllocate();
		if (pos+length>length())
			throw throwing(makeRightBoundaryCheckException());
		final String s=getMaterializedLob().toString();
		return s.substring(pos, pos+length);
	}

	/**
	 * The decoding path consumes the one-time native stream, so reify throws if a caller has
	 * already taken this reader.
	 */
	@Override public Reader getCharacterStream() throws SQLException
	{
		if (getMaterializedLob()!=null)
			return new StringReader(getMaterializedLob().toString());
		else
		{
			InputStream bis=getNativeBinaryStream();
			return new InputStreamReader(bis, getCharset().getCharset());
		}
	}

	@Override public InputStream getAsciiStream() throws SQLException
	{
		return new ReaderInputStream(getCharacterStream(), StandardCharsets.US_ASCII);
	}

	/**
	 * Example: in "abcabc", pattern "c" with lstart 4 searches from index 3, finds index 5 and
	 * returns 6; no match gives -1.
	 */
	@Override public long position(final String pattern, final long lstart) throws SQLException
	{
		if (lstart<1||lstart>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int start=(int)(lstart-1);
		reifyOrAllocate();
		final int ret=materializedLob.indexOf(pattern, start);
		return ret==-1?-1:ret+1;
	}

	/**
	 * An empty pattern CLOB is rejected rather than matched; the whole pattern text is fetched
	 * with getSubString.
	 */
	@Override public long position(final Clob searchstr, final long start) throws SQLException
	{
		if (searchstr.length()<1||searchstr.length()>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		return position(searchstr.getSubString(1, (int)searchstr.length()), start);
	}

	@Override public int setString(final long pos, final String str) throws SQLException
	{
		return setString(pos, str, 0, str.length());
	}

	/**
	 * Example: on "ab", setString(5, "xy") pads to "ab    " and then replaces indexes 4 to 6,
	 * giving "ab  xy". The padding keeps replace from getting a start index past the end.
	 */
	@Override public int setString(final long lpos, final String str, final int offset, final int len)
	throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE||len<=0||offset<0)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		String substr=str.substring(offset, offset+len);
		reifyOrAllocate();
		appendSpace(pos+substr.length());
		getMaterializedLob().replace(pos, pos+substr.length(), substr);
		return substr.length();
	}

	@Override public OutputStream setAsciiStream(final long lpos) throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		reifyOrAllocate();

		// Bytes collect in the stream's buffer. Each flush decodes the whole buffer as US-ASCII
		// and rewrites it from pos, and close flushes once more.
		return new ByteArrayOutputStream()
		{
			/**
			 * {@inheritDoc}
			 * 
			 * @see java.io.ByteArrayOutputStream#flush()
			 */
			@Override public void flush() throws IOException
			{
				byte[] bytes=toByteArray();
				String substr=new String(bytes, StandardCharsets.US_ASCII.name());
				appendSpace(pos+substr.length());
				getMaterializedLob().replace(pos, pos+substr.length(), substr);
				super.flush(); // just to follow conventions...
			}

			/**
			 * {@inheritDoc}
			 * 
			 * @see java.io.ByteArrayOutputStream#close()
			 */
			@Override public void close() throws IOException
			{
				flush();
				super.close();
			}
		};
	}

	@Override public Writer setCharacterStream(final long lpos) throws SQLException
	{

		if (lpos<1||lpos>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		reifyOrAllocate();
		// As with setAsciiStream, each flush writes the writer's entire buffer at pos, so text
		// flushed earlier is overwritten, not appended.
		return new StringWriter()
		{
			/**
			 * {@inheritDoc}
			 * 
			 * @see java.io.StringWriter#flush()
			 */
			@Override public void flush()
			{
				StringBuffer buf=getBuffer();
				String substr=buf.toString();
				appendSpace(pos+substr.length());
				getMaterializedLob().replace(pos, pos+substr.length(), substr);
				super.flush(); // just to follow conventions...
			}

			/**
			 * {@inheritDoc}
			 * 
			 * @see java.io.StringWriter#close()
			 */
			@Override public void close() throws IOException
			{
				flush();
				super.close();
			}

		};
	}

	/**
	 * Growing pads with spaces, not zero bytes, so truncate(5) on "ab" gives "ab   "; shrinking
	 * deletes the tail.
	 */
	@Override public void truncate(final long len) throws SQLException
	{
		if (len<0||len>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		reifyOrAllocate();
		if (length()==len)
		{
			return;
		}
		if (length()<len)
			appendSpace((int)len);
		else
			getMaterializedLob().delete((int)len, (int)length());
	}

	/**
	 * The reader wraps a separate substring, so later writes to this CLOB do not change what it
	 * returns.
	 */
	@Override public Reader getCharacterStream(final long lpos, final long length) throws SQLException
	{
		if (lpos<1||lpos>Integer.MAX_VALUE||length<=0||length>Integer.MAX_VALUE)
			throw throwing(makeRangeCheckException());
		final int pos=(int)(lpos-1);
		// A range past the end is rejected once the content is materialized.
		if (getMaterializedLob()==null)
			reify();
		if (pos+length>getMaterializedLob().length())
			throw throwing(makeRightBoundaryCheckException());
		final String str=getMaterializedLob().toString();
		final String substr=str.substring(pos, pos+(int)length);
		return new StringReader(substr);
	}

	/**
	 * Only an attached CLOB is read from its stream; otherwise, or when reify leaves no content,
	 * an empty builder is used.
	 */
	protected void reifyOrAllocate() throws SQLException
	{
		if (getMaterializedLob()==null&&isAttached())
			reify();
		if (getMaterializedLob()==null)
		{
			setMaterializedLob(new StringBuilder());
		}
	}

	@Override
	void reify() throws SQLException
	{
		if (getMaterializedLob()!=null)
			return;
		// getCharacterStream must run while the builder is still null, so that it decodes the
		// native stream instead of reading an empty builder. The builder is set only afterwards.
		try (Reader reader=getCharacterStream())
		{
			setMaterializedLob(new StringBuilder());
			while (true)
			{
				int c=reader.read();
				if (c<0)
					break;
				getMaterializedLob().append((char)c);
			}
		}
		catch (IOException e)
		{
			throw throwingSQLException(e, "this=%s", this);
		}
	}

	static final char SPACE_CHARACTER=' ';

	/** Since clobs cannot have gaps, fill with spaces if necessary. */
	void appendSpace(int finalLength)
	{
		// Does nothing when the content already reaches finalLength, so writes inside the existing
		// text never pad.
		while (getMaterializedLob().length()<finalLength)
			getMaterializedLob().append(SPACE_CHARACTER);
	}

}
