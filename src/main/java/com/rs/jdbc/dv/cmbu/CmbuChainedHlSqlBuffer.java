/*
 * Splits a chained buffer into HL SQL segments. It starts after the fixed base area and slides a
 * two-byte window forward one byte at a time until the HL eyecatcher appears. It then wraps a
 * segment at that index, registers it, and jumps past it.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;

import java.sql.SQLException;
import java.util.Arrays;

final class CmbuChainedHlSqlBuffer extends CmbuChainedBuffer {

	public CmbuChainedHlSqlBuffer(byte[] bytes, CmbuCharacterConversion charset) throws SQLException {
		super(bytes, charset);
	}

	@Override
	protected void parseSegments() throws SQLException {
		final byte[] eyecatcher = new byte[2];

		final int bufferSize = size();
		int i = CmbuFullBuffer.BASE_BYTE_SIZE;
		while (i + eyecatcher.length <= bufferSize) {
			position(i);
			get(eyecatcher);

			if (Arrays.equals(CmbuHlSegment.HL_EYECATCHER, eyecatcher)) {
				final CmbuHlSqlSegment hls = CmbuHlSqlSegment.wrap(getByteBuffer(), i, charset);
				logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, hls, "%s HlSqlSegment: ",
						getSimpleString());
				addSegment(hls);
				// Rounding the skip up to four bytes lands the scan on the next padded segment
				// start; e.g. a segment of size 10 moves i forward by 12.
				i += CmbuBuffer.roundUpTo4(hls.size());
			} else {
				// keep scanning for the next HL eyecatcher
				i++;
			}
		}
	}
}
