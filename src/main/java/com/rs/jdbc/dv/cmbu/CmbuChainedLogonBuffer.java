/*
 * Parses a logon buffer into AT, BI, LG and AL segments and keeps them for the getters. Starting
 * at the base size rounded up to four, parseSegments follows each parsed segment header to the
 * next start. That next start is the previous start plus its length rounded up to four. Segments
 * with any other eyecatcher are stepped over without being added.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

public final class CmbuChainedLogonBuffer extends CmbuChainedBuffer {

	/**
	 * Each field holds the last segment of its kind met by parseSegments, or null if none was
	 * seen.
	 */
	private CmbuAtSegment atSegment;
	private CmbuBiSegment biSegment;
	private CmbuLgSegment lgSegment;
	private CmbuAlSegment alSegment;

	/**
	 * The validate flag is handed straight to the superclass constructor; the two-argument form
	 * leaves that choice to the superclass.
	 */
	public static CmbuChainedLogonBuffer wrap(ByteBuffer bytes, CmbuCharacterConversion charset, boolean validate)
			throws SQLException {
		return new CmbuChainedLogonBuffer(bytes, charset, validate);
	}

	public static CmbuChainedLogonBuffer wrap(ByteBuffer bytes, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuChainedLogonBuffer(bytes, charset);
	}

	private CmbuChainedLogonBuffer(ByteBuffer bytes, CmbuCharacterConversion charset)
			throws SQLException {
		super(bytes, charset);
	}

	private CmbuChainedLogonBuffer(ByteBuffer bytes, CmbuCharacterConversion charset, boolean validate)
			throws SQLException {
		super(bytes, charset, validate);
	}

	@Override
	protected void parseSegments() throws SQLException {
		// The walk ends when parseSegment returns null; e.g. a segment starting at 628 with length
		// 22 leads to the next one at 628 + 24 = 652.
		for (SegmentInfo seg = parseSegment(CmbuBuffer.roundUpTo4(CmbuFullBuffer.BASE_BYTE_SIZE)); seg != null; seg = parseSegment(seg.start+CmbuBuffer.roundUpTo4(seg.length))) {
        	if (Arrays.equals(seg.eyeCatcher, CmbuAtSegment.AT_EYECATCHER)) {
				addSegment(atSegment = CmbuAtSegment.wrap(getByteBuffer(),seg.start, seg.length, charset));
		} 
        else if (Arrays.equals(seg.eyeCatcher, CmbuBiSegment.BI_EYECATCHER)) {
				addSegment(biSegment = CmbuBiSegment.wrap(getByteBuffer(),seg.start, seg.length, charset));
		} 
        else if (Arrays.equals(seg.eyeCatcher, CmbuLgSegment.LG_EYECATCHER)) {
				addSegment(lgSegment = CmbuLgSegment.wrap(getByteBuffer(),seg.start, seg.length, charset));
		} 
        else if (Arrays.equals(seg.eyeCatcher, CmbuAlSegment.AL_EYECATCHER)) {
				// Unlike the other three kinds, the AL segment is wrapped from its start alone,
				// without the parsed length.
				addSegment(alSegment = CmbuAlSegment.wrap(getByteBuffer(), seg.start, charset));
		}

		}
	}

	public CmbuAlSegment getAlSegment() {
		return alSegment;
	}

	public CmbuAtSegment getAtSegment() {
		return atSegment;
	}

	public CmbuBiSegment getBiSegment() {
		return biSegment;
	}

	public CmbuLgSegment getLgSegment() {
		return lgSegment;
	}

}
