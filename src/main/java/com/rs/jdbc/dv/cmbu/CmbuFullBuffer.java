/*
 * Top-level PDU buffer of a given size that uses the IBM default charset. When a body has been
 * set, its description follows the base description.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Charsets;

import java.sql.SQLException;

/**
 * Top level buffer in a PDU.
 * 
 *
 */
public class CmbuFullBuffer extends CmbuBaseSegment {

	/**
	 * Chained buffers begin scanning for segments at this offset.
	 */
	public static final int BASE_BYTE_SIZE = 628;

	private CmbuBody body;

	public static CmbuFullBuffer create(int byteSize) {
		return new CmbuFullBuffer(byteSize, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT));
	}

	/**
	 * @param length
	 */
	private CmbuFullBuffer(int length, CmbuCharacterConversion charset) {
		super(length, charset);
	}

	public void setBody(CmbuBody bodyArg) {
		this.body = bodyArg;
	}

	@Override
	public void describe(StringBuilder sb) throws SQLException {
		super.describe(sb);
		if (body != null) {
			body.describe(sb);
		}
	}

}
