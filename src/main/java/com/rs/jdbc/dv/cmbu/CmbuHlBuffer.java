/*
 * Gives typed access to an HLBU byte layout whose body starts 628 bytes into the segment and is
 * read and written through a CmbuHlBody. The public getters and setters here all forward to that
 * body. A request instance comes from create, which allocates the 884-byte base size and sets
 * function code 2. A received instance comes from wrap, which validates the body and then copies
 * its external-tracing setting onto the connection. Each constructor builds the body view last,
 * because newHlBody relies on the size() and offset that the superclass constructor has just set
 * up.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvConnection;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CmbuHlBuffer extends CmbuBaseSegment {

	static final int CMBUHLRE_OFFSET = 628; // Offset to HLRE from start of HLBU.
	public static final int CMBUHLEN = 884; // Length of base HLBU without a large QUERY string.

	private final CmbuHlBody hlBody;

	public static CmbuHlBuffer create(CmbuCharacterConversion charset) {
		return new CmbuHlBuffer(CMBUHLEN, charset);
	}

	public static CmbuHlBuffer wrap(ByteBuffer byteBuffer, CmbuCharacterConversion charset, DvConnection connection)
			throws SQLException {
		CmbuHlBuffer answer = new CmbuHlBuffer(byteBuffer, charset);
		// Wrapping a received buffer changes connection-wide state: tracing on the connection
		// follows whatever the wrapped body reports.
		connection.setExternalTracingEnabled(answer.isExternalTracingEnabled());
		return answer;
	}

	protected CmbuHlBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		super(byteBuffer, charset, false);
		hlBody = newHlBody();
		// Only the path that wraps received bytes validates, and a failed check surfaces as
		// SQLException before the object is returned.
		hlBody.validate(this);
	}

	protected CmbuHlBuffer(int length, CmbuCharacterConversion charset) {
		super(length, charset);
		// Only freshly allocated buffers are given function code 2; the wrap and offset
		// constructors keep whatever code the bytes already hold.
		setFunctionCode((byte) 2);
		hlBody = newHlBody();
	}

	protected CmbuHlBuffer(ByteBuffer byteBuffer, int offset, CmbuCharacterConversion charset) {
		super(byteBuffer, offset, charset);
		hlBody = newHlBody();
	}

	protected CmbuHlBody newHlBody() {
		// The body covers everything after the first 628 bytes, so a base 884-byte buffer gives a
		// 256-byte body.
		int sizeOfHlBody = size() - CMBUHLRE_OFFSET;
		// The body start is relative to this segment's offset, so with the offset constructor at
		// offset 100 the body begins at byte 728 of the backing buffer.
		return CmbuHlBody.wrap(getByteBuffer(), offset + CMBUHLRE_OFFSET, sizeOfHlBody, charset);
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		super.describeFields(sb);
		hlBody.describeFields(sb);
	}

	public int getRowCount() {
		return hlBody.getRowCount();
	}

	public byte getExecutionFlags1() {
		return hlBody.getExecutionFlags1();
	}

	public void setExecutionFlags1(byte value) {
		hlBody.setExecutionFlags1(value);
	}

	public void setExecutionFlags2(byte value) {
		hlBody.setExecutionFlags2(value);
	}

	public void setSectionNumber(short value) {
		hlBody.setSectionNumber(value);
	}

	public void setStatementNumber(short value) {
		hlBody.setStatementNumber(value);
	}

	public void setStatementType(short value) {
		hlBody.setStatementType(value);
	}

	CmbuHlBody getBody() {
		return hlBody;
	}

	public String getSqlState() {
		return hlBody.getSqlState();
	}

	public int getSqlCode() {
		return hlBody.getSqlCode();
	}

}
