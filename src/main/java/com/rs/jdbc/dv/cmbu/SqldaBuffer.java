/*
 * Reads and builds an SQLDA held in a byte array: a 16-byte header (eyecatcher, byte count
 * SQLDABC, total entries SQLN, used entries SQLD) followed by one 44-byte SQLVAR entry per
 * variable. A wrapped existing SQLDA is read through reify, which caches the size, both counts and
 * one SqlvarBuffer view per entry. A newly built SQLDA has its header written by init, which
 * mirrors the values into the same cached fields. Column accessors go through getSqlVar, which
 * calls reify on first use. toColumnMetaDataArray turns the used entries into JDBC column
 * metadata, and describeFields renders a readable dump of the header and entries.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.JdbcTypes;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvAbstractResultSet;
import com.rs.jdbc.dv.DvColumnMetaData;
import com.rs.jdbc.dv.DvMessages;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A {@link SqldaBuffer} exposes an API to examine and manipulate an SQLDA.
 */
public final class SqldaBuffer extends CmbuBuffer {

	// EBCDIC eyecatchers of the simple and the doubled SQLDA
	static final byte[] SQLDA_EYECATCHER = {-30, -40, -45, -60, -63, 64, 64, 64};
	/**
	 * init writes this eyecatcher instead of SQLDA_EYECATCHER when the total count is exactly
	 * twice the used count.
	 */
	static final byte[] SQLDA2_EYECATCHER = {-30, -40, -45, -60, -63, 64, -14, 64};

	static final int SQRWIDLN = 26;
	static final int SQCLMX = 7500;
	static final int SQCLMXV8 = 750;
	static final int SQMXBKFC = 32767;
	static final int SQMXQRLN = 32704;
	static final int SQMXQREX = 2097152;
	static final int SQMXQRLG = 30000;
	static final int SQMXDCPR = 31;
	static final int SQMXSRFX = 254;
	static final int SQMXSRLN = 32767;
	static final int SQMXLBLN = 67108864;
	static final int SQMXCLNA = 30;
	static final int SQMXSCBN = 50;
	static final int SQMXSCBW = 100;
	static final int SQMXSCX = 400;
	static final int SQMXSCXN = 500;
	static final int SQMXSCXW = 900;
	static final int SQLSECSP = 1000;
	static final int SQLSECCU = 1100;
	static final int SQLSECXU = 1500;
	static final int SQPATYUN = 0;
	static final int SQPATYIN = 1;
	static final int SQPATYIO = 2;
	static final int SQPARSCL = 3;
	static final int SQPATYOU = 4;
	public static final int SQLENTB = 100;
	public static final int SQLCODE_NEEDMORE = -1;
	public static final int SQLCODE_LENGTH = 4;

	// Field offsets and field lengths
	static final int SQLDAID_OFFSET = 0;
	/**
	 * Each offset is the previous offset plus its length, so the header spans 8 + 4 + 2 + 2 = 16
	 * bytes, the value of SQLDASZ.
	 */
	static final int SQLDAID_LENGTH = 8;
	static final int SQLDABC_OFFSET = 8;
	static final int SQLDABC_LENGTH = 4;
	static final int SQLN_OFFSET = 12;
	static final int SQLN_LENGTH = 2;
	static final int SQLD_OFFSET = 14;
	static final int SQLD_LENGTH = 2;

	/** Size of the SQLDA header in bytes. */
	public static final int SQLDASZ = SQLDAID_LENGTH + SQLDABC_LENGTH + SQLN_LENGTH + SQLD_LENGTH;

	/**
	 * Offsets from here on are relative to the start of one SQLVAR entry, not the SQLDA.
	 */
	static final int SQLTYPE_OFFSET = 0;
	static final int SQLTYPE_LENGTH = 2;
	static final int SQTYDN = 268;
	static final int SQTYDT = 384;
	static final int SQTYTM = 388;
	static final int SQTYTMSP = 392;
	static final int SQTYNUGF = 400;
	static final int SQTYBLOB = 404;
	static final int SQTYCLOB = 408;
	static final int SQTYDBCB = 412;
	static final int SQTYVASR = 448;
	static final int SQTYCHSR = 452;
	static final int SQTYLGSR = 456;
	static final int SQTYNUSR = 460;
	static final int SQTYVAGF = 464;
	static final int SQTYGFSR = 468;
	static final int SQTYLGGF = 472;
	static final int SQTYFL = 480;
	static final int SQTYDC = 484;
	static final int SQTYDWIN = 492;
	static final int SQTYFWIN = 496;
	static final int SQTYHWIN = 500;
	static final int SQTYLDDC = 504;
	static final int SQTYRWID = 904;
	static final int SQTYVABI = 908;
	static final int SQTYBISR = 912;
	static final int SQTYBLFL = 916;
	static final int SQTYCLFL = 920;
	static final int SQTYDBFL = 924;
	static final int SQTYBLBL = 960;
	static final int SQTYCLBL = 964;
	static final int SQTYDBCL = 968;
	static final int SQTYDCFL = 996;
	static final int SQTYXML = 988;
	static final int SQTYTSWZ = 2448;
	static final int SQTYPARM = 10000;
	static final int SQTYNLDA = 10002;
	static final int SQTYNODA = 10004;
	static final int SQTYUDDC = 10008;
	static final int SQTYSCIN = 10012;
	/**
	 * toColumnMetaDataArray applies the same low-bit test with a literal 1: an odd type such as
	 * 449 is reported nullable, and 448 is not.
	 */
	static final int SQTYINDC = 1;
	static final int SQLLEN_OFFSET = 2;
	static final int SQLLEN_LENGTH = 2;
	/**
	 * Precision and scale sit at offsets 2 and 3, on top of the two-byte SQLLEN, so the same bytes
	 * read either as one length or as a precision byte plus a scale byte.
	 */
	static final int SQLPRCSN_OFFSET = 2;
	static final int SQLPRCSN_LENGTH = 1;
	static final int SQLSCALE_OFFSET = 3;
	static final int SQLSCALE_LENGTH = 1;
	static final int SQLDATA_OFFSET = 4;
	static final int SQLDATA_LENGTH = 4;
	static final int SQLCCAS = 437;
	static final int SQLCCU6 = 1200;
	static final int SQLCCU8 = 1208;
	/**
	 * toColumnMetaDataArray compares an entry's SQLDATA field with this value to name binary and
	 * varbinary columns FOR BIT DATA.
	 */
	static final int SQLCCBI = 65535;
	static final int SQLIND_OFFSET = 8;
	static final int SQLIND_LENGTH = 4;
	static final int SQLNLDA = -1;
	static final int SQLNLNM = -2;
	static final int SQLNLOH = -3;
	static final int SQLNAME_LENGTH_OFFSET = 12;
	static final int SQLNAME_LENGTH_LENGTH = 2;
	static final int SQLNAME_OFFSET = 14;
	static final int SQLNAME_LENGTH = 30;
	static final short SQLNAME_LENGTH_CCSID_INDICATOR = 8;
	static final int SQLNAMEL = 32;
	static final int SQLPAOF = 8;
	static final int SQLMDOF = 9;
	static final int SQLMDNN = 0;
	static final int SQLMDLO = 1;
	static final int SQLMDVL = 1;
	static final int SQLMDKY = 2;
	static final int SQLMDDA = 3;
	public static final int SQLMDKN = 4;
	public static final int SQLMDKD = 5;
	static final int SQLMDHI = 9;
	static final int SQLKYNA = 10;
	static final int SQLKYVL = 11;
	static final int SQLOPOF = 10;
	static final int SQLOPEQ = 1;
	static final int SQLOPNE = 2;
	static final int SQLOPGE = 3;
	static final int SQLOPGT = 4;
	static final int SQLOPLE = 5;
	static final int SQLOPLT = 6;
	static final int SQLPMOF = 10;
	static final int SQLEXPR = 14;
	static final int SQLEXLN = 18;
	static final int SQLDALN = 22;
	static final int SQLARSZ = 26;

	/** SQLVAR entry length in bytes */
	public static final int SQLVASZ = 44;

	// LOB extensions to the SQLDA
	static final int SQLPMOF_OFFSET = SQLPMOF + 12;
	/**
	 * The derived values are 10 + 12 = 22, 9 + 14 = 23, 14 + 14 = 28 and 18 + 14 = 32.
	 */
	static final int SQLMDOF_OFFSET = SQLMDOF + 14;
	static final int SQLEXPR_OFFSET = SQLEXPR + 14;
	static final int SQLEXLN_OFFSET = SQLEXLN + 14;
	static final int SQLLONGL_OFFSET = 0;
	static final int SQLLONGL_LENGTH = 4;
	static final int SQLVRS01_OFFSET = 4;
	static final int SQLVRS01_LENGTH = 4;
	/**
	 * 4 + 4 = 8, the same position as SQLIND_OFFSET, so in an extension entry the data length
	 * occupies the indicator's bytes.
	 */
	static final int SQLDATAL_OFFSET = SQLDATA_OFFSET + 4;
	static final int SQLDATAL_LENGTH = 4;
	static final int SQLTNAME_LENGTH_OFFSET = 12;
	static final int SQLTNAME_LENGTH_LENGTH = 2;
	static final int SQLTNAME_OFFSET = 14;
	static final int SQLTNAME_LENGTH = 30;
	static final int SQLTNAMEL = 32;
	static final int SQLLFG1_OFFSET = 14;
	static final int SQLLFG1_LENGTH = 1;
	static final int SQLLF1BF = 128;
	static final int SQLLF1CF = 64;
	static final int SQLLF1DB = 32;
	static final int SQLLF1XM = 8;
	static final int SQLLF1FG = 2;
	static final int SQLLF1NL = 1;
	static final int SQLVRS02_OFFSET = SQLLFG1_OFFSET + 1;
	static final int SQLVRS02_LENGTH = 1;
	static final int SQLLLLCP_OFFSET = 16;
	static final int SQLLLLCP_LENGTH = 4;
	static final int SQLLLSIZ_OFFSET = SQLLLLCP_OFFSET + SQLLLLCP_LENGTH;
	static final int SQLLLSIZ_LENGTH = 4;
	static final int SQLLLBMV_OFFSET = SQLLLSIZ_OFFSET + SQLLLSIZ_LENGTH;
	static final int SQLLLBMV_LENGTH = 4;
	static final int SQLLLBST_OFFSET = SQLLLBMV_OFFSET + SQLLLBMV_LENGTH;
	static final int SQLLLBST_LENGTH = 4;
	static final int SQLLLBSZ_OFFSET = SQLLLBST_OFFSET + SQLLLBST_LENGTH;
	static final int SQLLLBSZ_LENGTH = 4;
	/**
	 * BFC shares offset 28 with BST and BNI shares offset 32 with BSZ, following the chain 16, 20,
	 * 24, 28, 32 built above.
	 */
	static final int SQLLLBFC_OFFSET = SQLLLBST_OFFSET;
	static final int SQLLLBFC_LENGTH = 4;
	static final int SQLLLBNI_OFFSET = SQLLLBSZ_OFFSET;
	static final int SQLLLBNI_LENGTH = 2;

	// Pointer chain fields
	static final int SQLALN_OFFSET = 0;
	/**
	 * Each chain of offsets is built from the previous offset plus its length, giving 0, 4, 6, 7,
	 * 8 and 12, for 16 bytes per element.
	 */
	static final int SQLALN_LENGTH = 4;
	static final int SQLACLTY_OFFSET = SQLALN_OFFSET + SQLALN_LENGTH;
	static final int SQLACLTY_LENGTH = 2;
	static final int SQLADCPR_OFFSET = SQLACLTY_OFFSET + SQLACLTY_LENGTH;
	static final int SQLADCPR_LENGTH = 1;
	static final int SQLADCSC_OFFSET = SQLADCPR_OFFSET + SQLADCPR_LENGTH;
	static final int SQLADCSC_LENGTH = 1;
	static final int SQLADATA_OFFSET = SQLADCSC_OFFSET + SQLADCSC_LENGTH;
	static final int SQLADATA_LENGTH = 4;
	static final int SQLAINVA_OFFSET = SQLADATA_OFFSET + SQLADATA_LENGTH;
	static final int SQLAINVA_LENGTH = 4;
	static final int SQLVLN_OFFSET = 0;
	static final int SQLVLN_LENGTH = 4;
	static final int SQLVCLTY_OFFSET = SQLVLN_OFFSET + SQLVLN_LENGTH;
	static final int SQLVCLTY_LENGTH = 2;
	static final int SQLVDCPR_OFFSET = SQLVCLTY_OFFSET + SQLVCLTY_LENGTH;
	static final int SQLVDCPR_LENGTH = 1;
	static final int SQLVDCSC_OFFSET = SQLVDCPR_OFFSET + SQLVDCPR_LENGTH;
	static final int SQLVDCSC_LENGTH = 1;
	static final int SQLVDATA_OFFSET = SQLVDCSC_OFFSET + SQLVDCSC_LENGTH;
	static final int SQLVDATA_LENGTH = 4;
	static final int SQLVINVA_OFFSET = SQLVDATA_OFFSET + SQLVDATA_LENGTH;
	static final int SQLVINVA_LENGTH = 4;

	/** Length of the eyecatcher plus the SQLDABC field. */
	static final int SQLDA_HEADER_SIZE = SQLDA_EYECATCHER.length + CmbuBuffer.FieldType.INT.length();

	/**
	 * SqlvarBuffer views are wrapped over this buffer at getOffset() plus the header and entry
	 * offset, so the entries share its backing bytes.
	 */
	private final ByteBuffer all;
	private int size;
	private short sqlvarCount;
	private short sqlvarUsedCount;
	/**
	 * Stays null until reify runs; getSqlVar triggers reify on first use, which also rereads the
	 * size and counts from the bytes.
	 */
	private SqlvarBuffer[] sqlvars;

	/**
	 * Reads an existing SQLDA: the header and entries are taken from the bytes already in parent.
	 */
	public static SqldaBuffer wrap(final ByteBuffer parent, final int offset, final int length, final CmbuCharacterConversion charset)
	throws SQLException {
		return new SqldaBuffer(parent, offset, length, charset);
	}

	/**
	 * Writes a fresh header into parent when totalParameterCount is positive. With zero or a
	 * negative count nothing is written and the cached counts stay 0.
	 */
	public static SqldaBuffer wrap(final ByteBuffer parent, final int offset, final int length,
			short totalParameterCount, short usedParameterCount, final CmbuCharacterConversion charset) throws SQLException {
		return new SqldaBuffer(parent, offset, length, totalParameterCount, usedParameterCount, charset);
	}

	/**
	 * No entries gives 0 bytes rather than a bare header; three entries give 16 + 3 * 44 = 148
	 * bytes.
	 */
	public static int sizeOf(final int parameterCount) {
		return parameterCount == 0 ? 0 : SQLDASZ + parameterCount * SQLVASZ;
	}

	/**
	 * The -1 counts make the delegate skip init, so nothing is written; reify then loads every
	 * cached field from the existing bytes.
	 */
	private SqldaBuffer(final ByteBuffer parent, final int offset, final int length, final CmbuCharacterConversion charset)
	throws SQLException {
		this(parent, offset, length, (short) -1, (short) -1, charset);
		reify();
	}

	private SqldaBuffer(final ByteBuffer outer, final int offset, final int length, final short totalParameterCount,
			final short usedParameterCount, final CmbuCharacterConversion charset) throws SQLException {
		// ByteBuffer.array() throws for a buffer that has no accessible array, so outer must be
		// array-backed and writable.
		super(outer.array(), offset, length, charset);
		this.all = outer;
		if (totalParameterCount > 0) {
			init(totalParameterCount, usedParameterCount);
			// isDoubled here reads the counts init has just cached, so it picks the same
			// eyecatcher init wrote before validate checks it.
			validate(isDoubled() ? SQLDA2_EYECATCHER : SQLDA_EYECATCHER);
		}
	}

	/**
	 * sqlvarCount must be set before the loop because getBufferSqlVar bounds-checks against
	 * getSqlvarCount(). A negative SQLN makes the array allocation throw
	 * NegativeArraySizeException.
	 */
	private void reify() throws SQLException {
		size = getBufferSize();
		sqlvarCount = getBufferSqlvarCount();
		sqlvarUsedCount = getBufferSqlvarUsedCount();
		sqlvars = new SqlvarBuffer[sqlvarCount];
		for (int i = 0; i < sqlvarCount; i++)
			sqlvars[i] = getBufferSqlVar(i);
	}

	/**
	 * Allocates sizeOf(totalParameterCount) bytes. With zero entries the buffer is empty, no
	 * header is written and both counts stay 0.
	 */
	public SqldaBuffer(final short totalParameterCount, final short usedParameterCount, final CmbuCharacterConversion charset) throws SQLException {
		super(sizeOf(totalParameterCount), charset);
		this.all = getByteBuffer();
		if (totalParameterCount != 0)
			init(totalParameterCount, usedParameterCount);
	}

	/**
	 * Builds a simple SQLDA, where the used count equals the total count.
	 */
	public SqldaBuffer(final short totalParameterCount, final CmbuCharacterConversion charset) throws SQLException {
		this(totalParameterCount, totalParameterCount, charset);
	}

	/**
	 * Only used entries get the full line of type, length, precision, scale, data, indicator and
	 * size. Entries past the used count print just their LOB lengths.
	 */
	@Override
	protected void describeFields(final StringBuilder sb) throws SQLException {
		describeField(sb, "EyeCatcher (EYECATCHER)", SQLDAID_OFFSET, SQLDA_EYECATCHER.length, CmbuBuffer.FieldType.BYTE_ARRAY);
		describeField(sb, "ByteLength (SQLDABC)", SQLDABC_OFFSET, CmbuBuffer.FieldType.INT);
		describeField(sb, "TotalVars (SQLN)", SQLN_OFFSET, CmbuBuffer.FieldType.SHORT);
		describeField(sb, "PertinentVars (SQLD)", SQLD_OFFSET, CmbuBuffer.FieldType.SHORT);
		final int totalVars = getSqlvarCount();
		final int usedVars = getSqlvarUsedCount();
		int bytesPerRow = 0;
		// Points at the first SQLVAR, just past the SQLD field; each entry's printed hex offset
		// adds 44 bytes per index.
		int varsOffset = offset + SQLD_OFFSET + CmbuBuffer.FieldType.SHORT.length();
		for (int i = 0; i < usedVars; i++) {
			sb.append("      ").append("name: ").append(getColumnName(i))
			.append(", nameLength: ").append(getSqlVar(i).getNameLength())
			.append(", offset: ").append("0x").append(Integer.toHexString(varsOffset + SQLVASZ * i))
			.append(", type: ");
			int db2ColumnType = getNativeColumnType(i);
			describeIntField(sb, db2ColumnType);
			if (db2ColumnType != 0)
				sb.append(" ").append(DrdaConstants.getTypeName(db2ColumnType));
			sb.append(", length: ");
			describeIntField(sb, getColumnLength(i));
			sb
			.append(", precision: ").append(getColumnPrecision(i))
			.append(", scale: ").append(getColumnScale(i))
			.append(", data: ");
			describeIntField(sb, getColumnData(i));
			sb.append(", indicator: ");
			describeIntField(sb, getColumnIndicator(i));
			// A failing size calculation is reported inline so the dump goes on; that entry adds
			// nothing to BytesPerRow.
			try {
				int varBytes = CmbuRowData.getByteSize(getSqlVar(i));
				sb.append(", bytes: ").append(varBytes);
				bytesPerRow += varBytes;
			} catch (Exception e) {
				sb.append(", bytes: ").append("getByteSize() failed");
			}
			// An entry with an empty name is shown with its parameter type instead.
			if (getSqlVar(i).getNameLength() == 0)
				sb.append(", paramType: ").append(getSqlVar(i).getParameterType());
			sb.append(", extendedLength: ");
			describeIntField(sb, getSqlVar(i).getExtendedLength());
			sb.append(Strings.EOL);
		}
		// In a doubled SQLDA these are the second-half entries, such as indexes 3 to 5 when 3 of 6
		// are used.
		for (int i = usedVars; i < totalVars; i++) {
			sb
			.append("      ").append("lobLength: ").append(getSqlVar(i).getLobLength())
			.append(", lobDataLength: ").append(getSqlVar(i).getLobDataLength())
			.append(Strings.EOL);
		}
		sb.append("   ").append("BytesPerRow: ").append(bytesPerRow).append(Strings.EOL);
	}

	/**
	 * Each accessor goes through getSqlVar, so the first call on an unreified buffer reads the
	 * whole SQLDA.
	 */
	public int getColumnData(final int column) throws SQLException { return getSqlVar(column).getData(); }
	public int getColumnIndicator(final int column) throws SQLException { return getSqlVar(column).getIndicator(); }
	public int getColumnLength(final int column) throws SQLException { return getSqlVar(column).getLength(); }
	public String getColumnName(final int column) throws SQLException { return getSqlVar(column).getName(); }
	public int getColumnPrecision(final int column) throws SQLException { return getSqlVar(column).getPrecision(); }
	public int getColumnScale(final int column) throws SQLException { return getSqlVar(column).getScale(); }
	public int getNativeColumnType(final int column) throws SQLException { return getSqlVar(column).getType(); }

	/**
	 * Returns the cached SQLDABC value, which is 0 until reify or init has run.
	 */
	public int getSize() { return this.size; }

	private int getBufferSize() { return getInt(SQLDABC_OFFSET); }

	/**
	 * Indexes outside the cached array fail with the array's own ArrayIndexOutOfBoundsException,
	 * not the message built in getBufferSqlVar.
	 */
	public SqlvarBuffer getSqlVar(final int index) throws SQLException {
		if (this.sqlvars == null)
			reify();
		return this.sqlvars[index];
	}

	private SqlvarBuffer getBufferSqlVar(final int index) throws SQLException {
		if ( ! ((index < getSqlvarCount()) && (index >= 0)))
			throw logger.throwing(new IndexOutOfBoundsException(DvMessages.wrap("SQLVAR index %,d in SQLDA with %,d entries.", index, getSqlvarCount())));
		// Entry i starts 16 + i * 44 bytes past the SQLDA start; index 2 starts 104 bytes in.
		return SqlvarBuffer.wrap(this.all, getOffset() + SQLDASZ + index * SQLVASZ, SQLVASZ, super.charset);
	}

	public short getSqlvarCount() { return this.sqlvarCount; }

	private short getBufferSqlvarCount() { return getShort(SQLN_OFFSET); }

	public short getSqlvarUsedCount() { return this.sqlvarUsedCount; }

	private short getBufferSqlvarUsedCount() { return getShort(SQLD_OFFSET); }

	/**
	 * (6, 3) is doubled and (3, 3) is simple, while (5, 3) throws. Because 0 equals 2 * 0, (0, 0)
	 * also counts as doubled.
	 */
	private void init(final short totalParameterCount, final short usedParameterCount) throws SQLException {
		boolean isDoubled = isDoubled(totalParameterCount, usedParameterCount);
		if ( ! isDoubled && (totalParameterCount != usedParameterCount))
			throw logger.throwingSQLException("Constructed SQLDA is neither DOUBLED nor SIMPLE: total args: %d, used: %d ", 
					totalParameterCount, usedParameterCount);
		put(isDoubled ? SQLDA2_EYECATCHER : SQLDA_EYECATCHER);
		int sqldaSize = sizeOf(totalParameterCount);
		// Each header value is also cached, so getters work without reify. sqlvars stays null, so
		// the first getSqlVar still rereads the bytes.
		putInt(SQLDABC_OFFSET, sqldaSize); size = sqldaSize;
		putShort(SQLN_OFFSET, totalParameterCount); sqlvarCount = totalParameterCount;
		putShort(SQLD_OFFSET, usedParameterCount); sqlvarUsedCount = usedParameterCount;
	}

	/**
	 * Before reify or init both counts are 0, so this returns true.
	 */
	public boolean isDoubled() { return isDoubled(getSqlvarCount(), getSqlvarUsedCount()); }

	private boolean isDoubled(final short total, final short used) { return (total == 2 * used); }

	/**
	 * Builds one metadata object per used entry; entries past SQLD are never read.
	 */
	public DvColumnMetaData[] toColumnMetaDataArray() throws SQLException {
		DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[getSqlvarUsedCount()];
		for (int i = 0; i < dvColumnMetaData.length; i++) {
			int length = getColumnLength(i);
			int precision = getColumnPrecision(i);
			int scale = getColumnScale(i);
			String name = getColumnName(i);
			int nativeType = getNativeColumnType(i);
			int nullable = ((nativeType & 1) != 0) ? 1 /* ResultSetMetaData.columnNullable */ : 0 /* ResultSetMetaData.columnNoNulls */;
			// The mapping takes the length as well as the native type, so one type code can map to
			// different JDBC types.
			int type = Db2TypeInfo.matchDb2TypeToJdbcType(nativeType, length);
			switch (type) {
			case Types.TIMESTAMP:
				// The old scale becomes the precision and is then reduced by 20; a scale byte of
				// 26 gives precision 26 and scale 6.
				precision = scale;
				scale -= 20;
				break;
			case Types.TIMESTAMP_WITH_TIMEZONE:
				// Scale and precision come from the length alone; a length of 160 gives scale 12
				// and precision 38.
				scale = length - 148;
				precision = scale + 26;
				break;
			}
			// Clamps any negative result of the arithmetic above, and any negative raw scale, to
			// 0.
			if (scale < 0) scale = 0;
			// LOB columns report their LOB data length as precision, and binary columns report
			// their SQLLEN.
			if ((type == Types.BLOB) || (type == Types.CLOB) || (type == Types.NCLOB))
				precision = getSqlVar(i).getLobDataLength();
			if ((type == Types.BINARY) || (type == Types.VARBINARY) || (type == Types.LONGVARBINARY))
				precision = getSqlVar(i).getLength();
			int displaySize = JdbcTypes.getColumnDisplaySize(type, scale, precision, length);
			String className = JdbcTypes.getColumnClassName(type);
			String typeName = Db2TypeInfo.getDb2TypeName(nativeType, length);
			if ((type == Types.BINARY) && (getColumnData(i) == SQLCCBI))
				typeName = "CHAR FOR BIT DATA";
			if (((type == Types.VARBINARY) || (type == Types.LONGVARBINARY)) && (getColumnData(i) == SQLCCBI))
				typeName = "VARCHAR FOR BIT DATA";
			dvColumnMetaData[i] = new DvColumnMetaData("", className, displaySize, name, name, type, nativeType,
					typeName, precision, scale, "", "", false, false, false, false, nullable, false, false, 
					DvAbstractResultSet.isNumericType(type), false);
		}
		return dvColumnMetaData;
	}
}
