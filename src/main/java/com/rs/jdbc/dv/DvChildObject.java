package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.nio.ByteBuffer;
import java.sql.SQLException;

import org.apache.logging.log4j.Marker;

/**
 * A DvChildObject is anything in our jdbc driver that has a parent object such as
 * a connection or a statement.
 */
public class DvChildObject<P extends DvChildObject<?>> extends DvLogger
{

	/**
	 * the parent object of this object
	 */
	private final P parent;

	/**
	 * Create a new child object
	 * 
	 * @param parent
	 *            the parent, may be <tt>null</tt>
	 */
	public DvChildObject(final P parent)
	{
		super();
		this.parent=parent;
	}

	/**
	 * Create a new child object
	 * 
	 * @param parent
	 *            the parent, may be <tt>null</tt>
	 * @param id
	 *            optional identifiers
	 */
	public DvChildObject(final P parent, final Object... id)
	{
		super(id);
		this.parent=parent;
	}

	@Override
	protected void describeFields(final StringBuilder output) throws SQLException
	{
		super.describeFields(output);
		// Calls parent.getSimpleString() only when a parent is set, since the constructors
		// accept null.
		describeInstanceVariable(output, "parent", parent!=null?parent.getSimpleString():null);
	}

	/**
	 * @return the parent
	 */
	public P getParent()
	{
		return parent;
	}

	/** @return the parent's payload charset, or <tt>null</tt> without a parent */
	public CharsetProxy getPayloadCharset()
	{
		// Each level delegates upward, so the charset comes from the root of the parent chain.
		return parent!=null?parent.getPayloadCharset():null;
	}

	/** @return the parent's metadata charset, or <tt>null</tt> without a parent */
	public CharsetProxy getMetaDataCharset()
	{
		return parent!=null?parent.getMetaDataCharset():null;
	}

	/**
	 * We have an alternative API for trace() into the
	 * parent class
	 * 
	 * @param marker
	 *            the marker triggering this trace()
	 * @param data
	 *            the binary data
	 * @param length
	 *            the number of bytes to use in the binary data
	 * @param traceTemplate
	 *            the parameterized text to write
	 * @param args
	 *            the parameters into the text
	 */
	protected void trace(Marker marker, byte[] data, int length, String traceTemplate, Object... args)
	{
		trace(marker, data, length, getPayloadCharset(), traceTemplate, args);
	}

	/**
	 * We have an alternative API for trace() into the
	 * parent class
	 * 
	 * @param marker
	 *            the marker triggering this trace()
	 * @param buf
	 *            the {@link ByteBuffer} to trace
	 * @param traceTemplate
	 *            the text to write
	 */
	protected void trace(Marker marker, ByteBuffer buf, String traceTemplate)
	{
		// Checked first so the buffer is not touched when tracing is off.
		if(isTraceEnabled(marker))
		{
			// Uses the backing array directly, so only array-backed buffers work; bytes 0 to limit
			// are traced regardless of position.
			final byte[] b=buf.array();
			trace(marker, b, buf.limit(), getPayloadCharset(), traceTemplate, (Object[])null);
		}
	}

	/**
	 * We have an alternative API for trace() into the
	 * parent class
	 * 
	 * @param marker
	 *            the marker triggering this trace()
	 * @param buf
	 *            the {@link ByteBuffer} to trace
	 * @param traceTemplate
	 *            the parameterized text to write
	 * @param args
	 *            the parameters into the text
	 */
	protected void trace(Marker marker, ByteBuffer buf, String traceTemplate, Object... args)
	{
		trace(marker, buf, buf.limit(), getPayloadCharset(), traceTemplate, args);
	}

}
