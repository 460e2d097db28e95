package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Chained buffer whose segments are HL segments found by scanning for their eyecatcher after the
 * fixed base area.
 */
public final class CmbuChainedHlBuffer extends CmbuChainedBuffer {

	public CmbuChainedHlBuffer(ByteBuffer bytes, CmbuCharacterConversion charset) throws SQLException {
		super(bytes, charset);
	}

	@Override
	protected void parseSegments() throws SQLException {
		final byte[] eyecatcher = new byte[2];

		final int bufferSize = size();
		// Scanning starts after the base area, so eyecatcher bytes inside it are never matched.
		int i = CmbuFullBuffer.BASE_BYTE_SIZE;
		while (i + eyecatcher.length <= bufferSize) {
			position(i);
			get(eyecatcher);

			if (Arrays.equals(CmbuHlSegment.HL_EYECATCHER, eyecatcher)) {
				// The segment is placed at this buffer's offset plus i in the shared byte buffer.
				final CmbuHlSegment hls = CmbuHlSegment.wrap(getByteBuffer(), offset + i, charset);
				// The body is not checked here: the reader validates each body in turn, after
				// taking the counts of the bodies before a failing one.
				logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION_CONNECT, hls, "%s HlSegment: ",
						getSimpleString());
				addSegment(hls);
				// Skip the whole segment, rounded up with roundUpTo4, so bytes inside it are not
				// rescanned as eyecatchers.
				i += CmbuBuffer.roundUpTo4(hls.size());
			} else {
				// keep scanning for the next HL eyecatcher
				i++;
			}
		}
	}

	public List<CmbuBuffer> getSegments() {
		return segments;
	}

}
