/*
 * Builds or reads an 82-byte segment that starts with a two-byte eyecatcher. create starts a new
 * buffer and writes the eyecatcher and both length fields, and the setters then fill fixed
 * offsets. wrap views bytes already received and passes AT_EYECATCHER to validate, whose
 * SQLException reaches the caller. The offset constants below define the layout, and
 * describeFields lists the same layout for a readable dump.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class CmbuAtSegment extends CmbuBuffer {

	static final byte[] AT_EYECATCHER = new byte[] { (byte) 0xC1, (byte) 0xE3 };

	/**
	 * This is the sum of the field layout: each field begins where the previous one ends (16 + 8 =
	 * 24, 24 + 4 = 28, …), and the last field starts at 74 and spans 8 bytes, so 74 + 8 = 82.
	 */
	static final int BYTE_SIZE = 82;

	@Override
	protected void describeFields(StringBuilder sb) {
		describeField(sb, "EyeCatcher (EYECATCHER)", 0, AT_EYECATCHER.length, FieldType.BYTE_ARRAY);
		describeField(sb, "ByteLength (LENGTH)", 4, FieldType.INT);
		describeField(sb, "ProgramName (CMBUPGNA)", CMBUPGNA_OFFSET, CMBUPGNA_LENGTH, FieldType.STRING);
		describeField(sb, "VirtualConnectionId (CMBUATVC)", CMBUATVC_OFFSET, FieldType.INT);
		describeField(sb, "CpuCount (CMBUATCC)", CMBUATCC_OFFSET, FieldType.SHORT);
		describeField(sb, "FunctionalLevel (CMBUATLV)", CMBUATLV_OFFSET, FieldType.BYTE);
		describeField(sb, "HostName (CMBUHONA)", CMBUHONA_OFFSET, CMBUHONA_LENGTH, FieldType.STRING);
		describeField(sb, "PortNumber (CMBUATPO)", CMBUATPO_OFFSET, FieldType.SHORT);
		describeField(sb, "SmfCpuId (CMBUATSM)", CMBUATSM_OFFSET, FieldType.INT);
		describeField(sb, "ServerSubsystem (CMBUATSU)", CMBUATSU_OFFSET, CMBUATSU_LENGTH, FieldType.STRING);
		describeField(sb, "ConnectionId (CMBUATCN)", CMBUATCN_OFFSET, FieldType.INT);
		describeField(sb, "MachineId (CMBUATMI)", CMBUATMI_OFFSET, CMBUATMI_LENGTH, FieldType.BYTE_ARRAY);
		describeField(sb, "ApplicationId (CMBUATAI)", CMBUATAI_OFFSET, FieldType.INT);
		describeField(sb, "DefaultSchema (CMBUATSC)", CMBUATSC_OFFSET, CMBUATSC_LENGTH, FieldType.STRING);
	}

	private CmbuAtSegment(ByteBuffer bb, int offset, int length, CmbuCharacterConversion charset) throws SQLException {
		super(bb, offset, length, charset);
		validate(AT_EYECATCHER);
	}

	private CmbuAtSegment(CmbuCharacterConversion charset) {
		// The eyecatcher is written first and the two lengths next, so a new segment carries its
		// tag and the size 82 before any setter runs.
		super(BYTE_SIZE, charset);
		put(AT_EYECATCHER);
		setPrefixAndStructureLength();
		setTotalLength();
	}

	/**
	 * Writes all 8 bytes of CMBUATMI_LENGTH as one long, while describeFields dumps the same bytes
	 * as a byte array.
	 */
	public void setClientMachineIdentifier(long id) {
		putLong(CMBUATMI_OFFSET, id);
	}

	public void setFunctionalLevel(byte value) {
		put(CMBUATLV_OFFSET, value);
	}

	/**
	 * Unlike setProgramName, this passes false as the extra argument to putEbcdic; the 16-byte
	 * field width bounds the name.
	 */
	public void setHostName(String name) {
		putEbcdic(name, CMBUHONA_OFFSET, CMBUHONA_LENGTH, false);
	}

	public void setNewPortNumber(short value) {
		putShort(CMBUATPO_OFFSET, value);
	}

	/**
	 * The offset is AT_EYECATCHER.length, so the short lands in bytes 2 and 3, just ahead of the
	 * int that setTotalLength writes at bytes 4 to 7.
	 */
	public void setPrefixAndStructureLength() {
		putShort(AT_EYECATCHER.length, (short) BYTE_SIZE);
	}

	public void setProcessorCount(short value) {
		putShort(CMBUATCC_OFFSET, value);
	}

	public void setProgramName(String name) {
		putEbcdic(name, CMBUPGNA_OFFSET, CMBUPGNA_LENGTH);
	}

	public void setTotalLength() {
		putInt(4, BYTE_SIZE);
	}

	static final int CMBUPGNA_OFFSET = 16;

	static final int CMBUPGNA_LENGTH = 8;

	static final int CMBUATVC_OFFSET = 24;

	static final int CMBUATVC_LENGTH = 4;

	static final int CMBUATCC_OFFSET = 28;

	static final int CMBUATCC_LENGTH = 2;

	static final int CMBURS05_OFFSET = 30;

	static final int CMBURS05_LENGTH = 1;

	static final int CMBUATLV_OFFSET = 31;

	static final int CMBUATLV_LENGTH = 1;

	static final int CMBUHONA_OFFSET = 32;

	static final int CMBUHONA_LENGTH = 16;

	static final int CMBUATPO_OFFSET = 48;

	static final int CMBUATPO_LENGTH = 2;

	static final int CMBUATOK = -1;

	static final int CMBUATSM_OFFSET = 50;

	static final int CMBUATSM_LENGTH = 4;

	static final int CMBUATSU_OFFSET = 54;

	static final int CMBUATSU_LENGTH = 4;

	static final int CMBUATCN_OFFSET = 58;

	static final int CMBUATCN_LENGTH = 4;

	static final int CMBUATMI_OFFSET = 62;

	static final int CMBUATMI_LENGTH = 8;

	static final int CMBUATAI_OFFSET = 70;

	static final int CMBUATAI_LENGTH = 4;

	static final int CMBUATSC_OFFSET = 74;

	static final int CMBUATSC_LENGTH = 8;

	public static CmbuAtSegment create(CmbuCharacterConversion charset) {
		return new CmbuAtSegment(charset);
	}

	public static CmbuAtSegment wrap(ByteBuffer bb, int offset, int length, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuAtSegment(bb, offset, length, charset);
	}
}
