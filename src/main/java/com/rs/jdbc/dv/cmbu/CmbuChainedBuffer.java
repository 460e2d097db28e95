package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A CMBU buffer made of a base segment followed by chained segments.
 */
class CmbuChainedBuffer extends CmbuBuffer {

	/**
	 * Constructor that builds the base buffer and the subsegments.
	 * 
	 * @param byteBuffer the ByteBuffer containing the chained buffer
	 * @param charset CharsetProxy for converting bytes
	 * @throws SQLException
	 */
	protected CmbuChainedBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		// The offset is the ByteBuffer position at entry, and the base segment is parsed from the
		// same ByteBuffer.
		super(byteBuffer, charset);
		this.baseBuffer = new CmbuBaseSegment(byteBuffer, charset);
		// This is checked only when assertions are enabled.
		assert this.baseBuffer.isChained();
		// The list must exist before parseSegments runs, since overrides add to it.
		this.segments = new ArrayList<CmbuBuffer>();
		// This is called from the constructor, before any subclass field initializers run, so
		// overrides must not depend on subclass fields.
		parseSegments();
	}

	/**
	 * Constructor that builds the base buffer and the subsegments.
	 * 
	 * @param bytes the buffer containing the chained buffer
	 * @param charset CharsetProxy for converting bytes
	 * @throws SQLException
	 */
	protected CmbuChainedBuffer(byte[] bytes, CmbuCharacterConversion charset) throws SQLException {
		this(ByteBuffer.wrap(bytes), charset);
	}

	protected CmbuChainedBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset, boolean validate) throws SQLException {
		super(byteBuffer, charset);
		this.baseBuffer = new CmbuBaseSegment(byteBuffer, charset, validate);
		assert this.baseBuffer.isChained();
		this.segments = new ArrayList<CmbuBuffer>();
		parseSegments();
	}

	/**
	 * Parse the segments that follow the base segment of this buffer.
	 * 
	 * @throws SQLException
	 */
	protected void parseSegments() throws SQLException {

	}

	/**
	 * Add a CMBU segment to the end of this chain.
	 * 
	 * @param buffer the CmbuBuffer for this segment to create a segment from
	 */
	public void addSegment(CmbuBuffer buffer) {
		segments.add(buffer);
	}

	/**
	 * Get the base buffer.
	 * 
	 * @return the base buffer.
	 */
	public CmbuBaseSegment getBaseBuffer() {
		return baseBuffer;
	}

	/**
	 * Parse a segment. Get its eye catcher and length.
	 * 
	 * @param offsetArg the offset of the segment
	 * @return a SegmentInfo with the eye catcher, offset and length, or null if the remainder is not large enough to
	 *         define the segment.
	 */
	protected SegmentInfo parseSegment(int offsetArg) {
		// The first check is against the requested offset, before the buffer is moved.
		if (getByteBuffer().limit() - offset - offsetArg < SEGMENT_HEADER_SIZE)
			return null;
		// Refuses a start past the limit before position(int) is called.
		if (getByteBuffer().limit() < offsetArg)
			return null;
		position(offsetArg);
		// The check is repeated after moving to the segment start.
		if (getByteBuffer().remaining() < SEGMENT_HEADER_SIZE)
			return null;
		// Get the eye catcher
		byte[] ec = new byte[getEyecatcherSize()];
		get(ec);
		// Get the length.
		return new SegmentInfo(ec, offsetArg, getInt(offsetArg + LENGTH_OFFSET));
	}

	@Override
	public String describe() throws SQLException {
		StringBuilder builder = new StringBuilder();
		// The base segment is described first, then the chained segments in the order they were
		// added.
		baseBuffer.describe(builder);
		for (CmbuBuffer segment : segments) {
			segment.describe(builder);
		}
		return builder.toString();

	}

	protected static class SegmentInfo {
		/**
		 * start is relative to this buffer's offset; length is taken as read from the segment
		 * header.
		 */
		public SegmentInfo(byte[] eyeCatcher, int start, int length) {
			this.eyeCatcher = eyeCatcher;
			this.start = start;
			this.length = length;
		}

		final byte[] eyeCatcher;
		final int start;
		final int length;
	}

	protected final List<CmbuBuffer> segments;
	protected final CmbuBaseSegment baseBuffer;

}
