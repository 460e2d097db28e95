/*
 * Gives typed read and write access to one fixed-layout HL body held inside a shared ByteBuffer,
 * using the byte offsets and lengths declared as constants. CmbuHlBatchResponseBuffer builds one
 * instance per 256-byte slot of a batch reply, reads getRowCount from each and lets its caller
 * iterate over them. validate takes the enclosing segment and turns its error codes and this
 * body's codes into a CmbuSqlException. Setters write header values such as statement type and
 * section number in place. describeFields walks the same layout in offset order to build a
 * readable dump, which subclasses extend with data past the fixed area.
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * The fixed fields tile bytes 0 to 255 with no gaps, from the reason code at 0-3 up to the
 * reserved CMBUHLR5 at 248-255, so an instance needs at least CMBUHLEN bytes for every getter and
 * setter to stay inside its slice.
 */
public class CmbuHlBody extends CmbuBuffer {

    /**
     * Public factory taking the same arguments as the protected constructor; byteLength may exceed
     * CMBUHLEN when data follows the fixed fields, as CmbuHlBodySql describes.
     */
    public static CmbuHlBody wrap(final ByteBuffer byteBuffer, final int offset, final int byteLength, final CmbuCharacterConversion charset) {
        return new CmbuHlBody(byteBuffer, offset, byteLength, charset);
    }

    /*
     * Minimum HL length
     */
    public static final int CMBUHLEN = 256;

    static final int CMBUHLXL = 1024;

    static final int CMBUHLTO = 1280;

    /**
     * All offsets below are relative to the start of this body; the batch buffer passes the
     * absolute position of each slot to the constructor, and the getters then read, for example,
     * the reason code at relative 0.
     */
    static final int CMBUHLRE_OFFSET = 0;
    static final int CMBUHLRE_LENGTH = 4;

    static final int CMBUHLRC_OFFSET = 4;
    static final int CMBUHLRC_LENGTH = 4;

    static final int CMBUHLAB_OFFSET = 8;
    static final int CMBUHLAB_LENGTH = 4;

    static final int CMBUHLSQ_OFFSET = 12;
    static final int CMBUHLSQ_LENGTH = 4;

    /**
     * The row count at bytes 16-19 is what getRowCount returns and what
     * CmbuHlBatchResponseBuffer.getRowCounts gathers for each batch entry.
     */
    static final int CMBUHLCN_OFFSET = 16;
    static final int CMBUHLCN_LENGTH = 4;

    /**
     * Statement type, section number and statement number are 2-byte fields at 20, 22 and 24,
     * filled by the short setters further down.
     */
    static final int CMBUHLTY_OFFSET = 20;
    static final int CMBUHLTY_LENGTH = 2;

    static final int CMBUHLSC_OFFSET = 22;
    static final int CMBUHLSC_LENGTH = 2;

    static final int CMBUHLNM_OFFSET = 24;
    static final int CMBUHLNM_LENGTH = 2;

    static final int CMBUHLOP_OFFSET = 26;
    static final int CMBUHLOP_LENGTH = 2;

    static final int CMBUHLDB_OFFSET = 28;
    static final int CMBUHLDB_LENGTH = 8;

    static final int CMBUHLTM_OFFSET = 36;
    static final int CMBUHLTM_LENGTH = 8;

    static final int CMBUHLST_OFFSET = 44;
    static final int CMBUHLST_LENGTH = 5;

    static final int CMBUHLF2_OFFSET = 49;
    static final int CMBUHLF2_LENGTH = 1;
      /**
       * Bit mask for the flag byte at CMBUHLF2_OFFSET (49); the indented constants after each
       * one-byte field are masks for that byte.
       */
      static final int CMBUHL2V = 0x80;
    static final int CMBUHLFH_OFFSET = 50;
    static final int CMBUHLFH_LENGTH = 1;
      /**
       * Masks for the flag byte at 50, which getExecutionFlags1 and setExecutionFlags1 read and
       * write whole; CMBUHLLB is public so code outside the package can test that bit.
       */
      static final int CMBUHLLG = 0x80;
      public static final int CMBUHLLB = 0x40;

    static final int CMBUHLFG_OFFSET = 51;
    static final int CMBUHLFG_LENGTH = 1;
      /**
       * The eight masks 0x80 down to 0x01 cover every bit of the byte at 51, which
       * setExecutionFlags2 writes whole, so a caller combines them with | before the call.
       */
      static final int CMBUHLPM = 0x80;
      static final int CMBUHLIG = 0x40;
      static final int CMBUHLCB = 0x20;
      static final int CMBUHLSI = 0x10;
      static final int CMBUHLAS = 0x08;
      static final int CMBUHLUS = 0x04;
      static final int CMBUHLEX = 0x02;
      static final int CMBUHLIB = 0x01;

    static final int CMBUHLRS_OFFSET = 52;
    static final int CMBUHLRS_LENGTH = 2;

    static final int CMBUIMCU_OFFSET = 54;
    static final int CMBUIMCU_LENGTH = 2;

    static final int CMBUHLSZ_OFFSET = 56;
    static final int CMBUHLSZ_LENGTH = 4;

    static final int CMBUHLRV_OFFSET = 60;
    static final int CMBUHLRV_LENGTH = 4;

    static final int CMBUHLR3_OFFSET = 64;
    static final int CMBUHLR3_LENGTH = 4;

    static final int CMBUHLCI_OFFSET = 68;
    static final int CMBUHLCI_LENGTH = 8;

    static final int CMBUHLOE = 0x2c0;
    static final int CMBUHLOL = 76;

    /**
     * 0x4c is 76, so the generic user id fills bytes 76-83, right after the client identifier at
     * 68-75.
     */
    static final int CMBUHLGN_OFFSET = 0x4c;
    static final int CMBUHLGN_LENGTH = 8;

    /**
     * Bytes 84-85 hold a count that describeFields uses as the length of the extended user id
     * dump.
     */
    static final int CMBUHLXZ_OFFSET = 0x54;
    static final int CMBUHLXZ_LENGTH = 2;

    static final int CMBUHLXN = 128;

    /**
     * The extended user id area spans 0x56 (86) to 213, 128 bytes, ending just before CMBUHLM1 at
     * 214.
     */
    static final int CMBUHLXU_OFFSET = 0x56;
    static final int CMBUHLXU_LENGTH = 128;

    /**
     * The accounting token shares offset 0x56 with CMBUHLXU, and it and the next three fields lie
     * inside that 128-byte area: 86+32 gives 0x76 (118) for the user name, 118+16 gives 0x86 (134)
     * for the application name, and 134+32 gives 0xa6 (166) for the workstation name, which ends
     * at 197.
     */
    static final int CMBUATKN_OFFSET = 0x56;
    static final int CMBUATKN_LENGTH = 32;

    static final int CMBUSIID_OFFSET = 0x76;
    static final int CMBUSIID_LENGTH = 16;

    static final int CMBUAPPL_OFFSET = 0x86;
    static final int CMBUAPPL_LENGTH = 32;

    static final int CMBUWSNA_OFFSET = 0xa6;
    static final int CMBUWSNA_LENGTH = 32;

    static final int CMBUHLM1_OFFSET = 214;
    static final int CMBUHLM1_LENGTH = 1;  // so this offset is not 2-aligned

    static final int CMBUHLMN_OFFSET = 215;
    static final int CMBUHLMN_LENGTH = 1;  // so this offset is 2-aligned

    static final int CMBUHLIO_OFFSET = 216;
    static final int CMBUHLIO_LENGTH = 4;

    static final int CMBUHLCP_OFFSET = 220;
    static final int CMBUHLCP_LENGTH = 8;  // so this offset is 4-aligned

    static final int CMBUHLSR_OFFSET = 228;
    static final int CMBUHLSR_LENGTH = 8;

    static final int CMBUHLVN_OFFSET = 236;
    static final int CMBUHLVN_LENGTH = 1;

    static final int CMBUHLVI_OFFSET = 237;
    static final int CMBUHLVI_LENGTH = 1;

    static final int CMBUHLVT_OFFSET = 238;
    static final int CMBUHLVT_LENGTH = 2;

    static final int CMBUHLVM_OFFSET = 240;
    static final int CMBUHLVM_LENGTH = 8;

    /**
     * The reserved bytes 248-255 end the layout exactly at 256, the value of both CMBUHLEN and
     * CMBUHLLN.
     */
    static final int CMBUHLR5_OFFSET = 248;
    static final int CMBUHLR5_LENGTH = 8;
    
    /*
     * Minimum HL Subsystem Length
     */
    static final int CMBUHLLN = 256;

    /*
     * Use SQL statement type codes (*)CMBUHLTY (CMBUSQST)
     */
    static final int SQSTTYOC = 3;  // Open cursor
    /**
     * These statement type codes range from 3 to 893 and all fit the 2-byte field at
     * CMBUHLTY_OFFSET, so they pass to setStatementType with a plain short cast.
     */
    static final int SQSTTYFC = 4;  // Fetch cursor
    static final int SQSTTYCC = 5;  // Close cursor
    static final int SQSTSCRL = 6;        //Scrollable cursor
    static final int SQSTSCAB = 7;        //Absolute cursor move
    static final int SQSTSCBF = 8;        //Fetch before
    static final int SQSTSCAF = 9;        //Fetch after
    static final int SQSTSCPI = 10;       //Relative cursor move
    static final int SQSTSCCR = 11;       //Current row move
    static final int SQSTSCFR = 12;       //Fetch with rewind
    static final int SQSTSCLS = 13;       //Fetch last
    static final int SQSTTYPR = 14;  // Prepare
    static final int SQSTTYEX = 15;  // Execute
    static final int SQSTTYEI = 16;  // Execute immediate
    static final int SQSTTYDC = 17;  // Describe cursor
    static final int SQSTEXPL = 18;  // Explain
    static final int SQSTBKFC = 35;        //Bulk Fetch cursor
    static final int SQSTBKRL = 36;
    static final int SQSTBKAB = 37;
    static final int SQSTBKPI = 38;
    static final int SQSTBKCR = 39;
    static final int SQSTBKFR = 40;
    static final int SQSTBKLS = 41;
    static final int SQSTBKUR = 44;
    static final int SQSTBKDL = 45;        //Bulk Load Use Blast CALL
    static final int SQSTBKPR = 52;  // Bulk Prepare
    static final int SQSTTRNC = 229;  // Truncate table
    static final int SQSTTYSI = 231;  // Select into
    static final int SQSTINSR = 232;  // Insert
    static final int SQSTDELE = 233;  // Delete
    static final int SQSTUPDT = 234;  // Update
    static final int SQSTSQID = 259;  // SQL ID prepare
    static final int SQSTGRNT = 268;  // Grant object
    static final int SQSTREVO = 271;  // Revoke object
    static final int SQSTTYRO = 277;  // Rollback
    static final int SQSTLKTB = 278;  // Lock object
    static final int SQSTCRVW = 308;  // Create view
    static final int SQSTTYCM = 310;  // Commit
    static final int SQSTCRDB = 710;  // Create database
    static final int SQSTCRTS = 716;  // Create table space
    static final int SQSTCRST = 719;  // Create stogroup
    static final int SQSTCRTB = 721;  // Create table
    static final int SQSTCRIX = 726;  // Create index
    static final int SQSTCRSY = 728;  // Create synonym
    static final int SQSTDPVW = 729;  // Drop view
    static final int SQSTDPSY = 730;  // Drop synonym
    static final int SQSTDPIX = 731;  // Drop index
    static final int SQSTDPTB = 732;  // Drop table
    static final int SQSTDPTS = 733;  // Drop table Space
    static final int SQSTDPDB = 734;  // Drop database
    static final int SQSTDPST = 735;  // Drop stogroup
    static final int SQSTALST = 736;  // Alter stogroup
    static final int SQSTALTS = 738;  // Alter table space
    static final int SQSTALIX = 739;  // Alter index
    static final int SQSTALTB = 740;  // Alter table
    static final int SQSTCMON = 741;  // Comment On
    static final int SQSTLBON = 742;  // Label On
    static final int SQSTSEPK = 745;  // Select processing key
    static final int SQSTTYSE = 746;  // Select
    static final int SQSTT1CT = 747;  // Fetch
    static final int SQSTT1CR = 748;  // Fetch with rewind
    static final int SQSTT1CN = 749;  // Reposition cursor
    static final int SQSTCRAL = 755;  // Create alias
    static final int SQSTDPAL = 759;  // Drop alias
    static final int SQSTSEDG = 768;
    static final int SQSTT2CT = 769;  // Fetch
    static final int SQSTT2CR = 770;  // Fetch with rewind
    static final int SQSTT2CN = 771;  // Reopen cursor
    static final int SQSTSECN = 772;  //Select cursor
    static final int SQSTRLCN = 773;  //Declare cursor
    static final int SQSTRLCU = 774;  // Create subject cursor
    static final int SQSTRLAL = 775;  // Access Table

    static final int SQSTSERL = 781; // Release savepoint
    static final int SQSTCAPR = 782; // Acquire savepoint
    static final int SQSTALCU = 795;

    static final int SQSTDCPR = 797; // Disconnect to remote site
    static final int SQSTFCPR = 799; // Acquire files/Alloc buffers

    static final int SQSTCLPR = 800;//Disconnect other site
    static final int SQSTDCCU = 801;//Declare subject cursor
    static final int SQSTDCIN = 803;//Stored procedure
    static final int SQSTFLOC = 811  ;//Load

    static final int SQSTSPTH = 824;//Set Path

    static final int SQSTSVSE = 854;// Savepoint
    static final int SQSTSVRL = 855;// ReleaseSavepoint

    static final int SQSTGTDG = 875; // Get Diagnostics

    static final int SQSTMRGE = 893; // Merge

    /*
     * Use SQL statement type codes (*)CMBUHLTY (internal)
     */
    static final int SQSTHPPR = 65441;
    /**
     * The internal codes run from 65441 to 65532, above Short.MAX_VALUE (32767), so a (short) cast
     * for setStatementType yields a negative number, for example 65441 becomes -95, while the 16
     * bits stored stay 0xFFA1.
     */
    static final int SQSTHPOC = 65442;
    static final int SQSTHPFC = 65443;
    static final int SQSTHPCC = 65444;
    static final int SQSTIFCC = 65445;
    static final int SQSTIPWR = 65446;

    static final int SQSTSEOP = 65447;
    static final int SQSTSECL = 65448;
    static final int SQSTINPT = 65449;
    static final int SQSTINSC = 65450;

    static final int SQSTINGD = 65451;
    static final int SQSTLBIB = 65452;
    static final int SQSTLBID = 65453;
    static final int SQSTLBIA = 65454;

    static final int SQSTLBIC = 65455;
    static final int SQSTXAEP = 65456;
    static final int SQSTXAEC = 65457;
    static final int SQSTXAER = 65458;

    static final int SQSTINDI = 65459;
    static final int SQSTPRDI = 65460;
    static final int SQSTDBSG = 65461;

    static final int SQSTLBPG = 65462;
    static final int SQSTLBFL = 65463;
    static final int SQSTLBLN = 65464;

    static final int SQSTLBGT = 65465;
    static final int SQSTLBPT = 65466;
    static final int SQSTCAOP = 65467; // Cursor AnchorOpen
    static final int SQSTBYPR = 65468; // Byte PRefetch
    static final int SQSTCARS = 65469; // Cursor AnchorReset Scan

    static final int SQSTFCRS = 65470; // File CommitReSet
    static final int SQSTXABC = 65471; // XA Begin Component

    static final int SQSTXABR = 65472; // XA BRanches
    static final int SQSTXAFG = 65473; // XA Flags
    static final int SQSTXARC = 65474; // XA Recover from File

    static final int SQSTXARO = 65475; // XA ROllback
    static final int SQSTXACM = 65476; // XA CoMmit
    static final int SQSTXAPR = 65477; // XA PRepare
    static final int SQSTXAEN = 65478; // XA END
    static final int SQSTXAST = 65479; // XA STart

    static final int SQSTAULT = 65480;
    static final int SQSTSTLT = 65481;

    static final int SQSTINRO = 65482;
    static final int SQSTTYPN = 65483; // Prepare
    static final int SQSTINCN = 65484; // Execute
    static final int SQSTINRL = 65485;  // Rebind

    static final int SQSTINDG = 65486;
    static final int SQSTINPK = 65487;
    static final int SQSTINSQ = 65488;
    static final int SQSTTYAT = 65489; // Alter Index

    static final int SQSTTYBD = 65490; // Browse Tabledef
    static final int SQSTTYLG = 65491; // Load Data
    static final int SQSTTYBI = 65492;  // Browse Indexdef

    static final int SQSTAUDL = 65493;
    static final int SQSTAUIS = 65494;
    static final int SQSTAUUP = 65495;
    static final int SQSTAUOC = 65496;

    static final int SQSTPREX = 65497;
    static final int SQSTSTDL = 65498;
    static final int SQSTSTIS = 65499;
    static final int SQSTSTUP = 65500;

    static final int SQSTTYSO = 65501;
    static final int SQSTTYIH = 65502;
    static final int SQSTTYCR = 65503;

    static final int SQSTTYCA = 65504;
    static final int SQSTTYBO = 65505;
    static final int SQSTTYBL = 65506;
    static final int SQSTTYBC = 65507;

    static final int SQSTTYIR = 65508;
    static final int SQSTTYIN = 65509;
    static final int SQSTTYIP = 65510;

    static final int SQSTCLCL = 65511;
    static final int SQSTCLOP = 65512;

    static final int SQSTTYPO = 65513;
    static final int SQSTTYIL = 65514;
    static final int SQSTTYIO = 65515;
    static final int SQSTTYIX = 65516;

    static final int SQSTTYIT = 65517;
    static final int SQSTTYRS = 65518;
    static final int SQSTTYSL = 65519;

    static final int SQSTTYCN = 65520;
    static final int SQSTTYOP = 65521;
    static final int SQSTTYCL = 65522;

    static final int SQSTTYDI = 65523;
    static final int SQSTTYTR = 65524;
    static final int SQSTTYTI = 65525;

    static final int SQSTTYIC = 65526;
    static final int SQSTTYIF = 65527;
    static final int SQSTTYID = 65528;

    static final int SQSTTYGC = 65529;
    static final int SQSTTYBF = 65530;
    static final int SQSTTYLF = 65531;

    static final int SQSTTYDO = 65532;

    static final int SQST00UP = 0x0001;
    static final int SQST00DP = 0x0002;

    /**
     * Byte length passed at construction and returned by getSize; it can be larger than the fixed
     * 256-byte layout when extra data follows.
     */
    private final int size;

    /**
     * @param byteBuffer containing all the data
     * @param offset of content in byteBuffer
     * @param byteLength of content
     * @param charset character set for byteBuffer
     */
    protected CmbuHlBody(final ByteBuffer byteBuffer, final int offset, final int byteLength, final CmbuCharacterConversion charset) {

        // The base class keeps the buffer, offset, length and charset; the length is also kept in
        // size for getSize.
        super(byteBuffer, offset, byteLength, charset);
        this.size = byteLength;
    }

    /**
     * Appends the base class description first, then one entry per field in ascending offset
     * order; fixed-width numeric types take no length, while strings and byte arrays pass their
     * declared length.
     */
    @Override
    protected void describeFields(final StringBuilder sb) throws SQLException {

        super.describeFields(sb);

        describeField(sb, "ReasonCode (CMBUHLRE)", CMBUHLRE_OFFSET, FieldType.INT);
        describeField(sb, "ReturnCode (CMBUHLRC)", CMBUHLRC_OFFSET, FieldType.INT);
        describeField(sb, "AbendCode (CMBUHLAB)", CMBUHLAB_OFFSET, FieldType.INT);
        describeField(sb, "SqlCode (CMBUHLSQ)", CMBUHLSQ_OFFSET, FieldType.INT);
        describeField(sb, "RowCount (CMBUHLCN)", CMBUHLCN_OFFSET, FieldType.INT);

        describeField(sb, "StatementType (CMBUHLTY)", CMBUHLTY_OFFSET, FieldType.SHORT);
        describeField(sb, "SectionNumber (CMBUHLSC)", CMBUHLSC_OFFSET, FieldType.SHORT);
        describeField(sb, "StatementNumber (CMBUHLNM)", CMBUHLNM_OFFSET, FieldType.SHORT);
        describeField(sb, "OptimizeForNRows (CMBUHLOP)", CMBUHLOP_OFFSET, FieldType.SHORT);
        describeField(sb, "DbrmName (CMBUHLDB)", CMBUHLDB_OFFSET, CMBUHLDB_LENGTH, FieldType.STRING);

        // The timestamp and SQLSTATE bytes are dumped raw here, whereas getSqlState decodes the
        // same 5 SQLSTATE bytes as text.
        describeField(sb, "DbrmTimestamp (CMBUHLTM)", CMBUHLTM_OFFSET, CMBUHLTM_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "SqlStateDataArea (CMBUHLST)", CMBUHLST_OFFSET, CMBUHLST_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "AdditionalHliFlagBits (CMBUHLF2)", CMBUHLF2_OFFSET, FieldType.BYTE);

        describeField(sb, "ExecutionFlags1(CMBUHLFH)", CMBUHLFH_OFFSET, FieldType.BYTE);

        describeField(sb, "ExecutionFlags2(CMBUHLFG)", CMBUHLFG_OFFSET, FieldType.BYTE);

        describeField(sb, "ResultSetCount (CMBUHLRS)", CMBUHLRS_OFFSET, FieldType.SHORT);
        describeField(sb, "ExecuteImmediateSubjectCursor (CMBUIMCU)", CMBUIMCU_OFFSET, FieldType.SHORT);

        describeField(sb, "TotalRowSize (CMBUHLSZ)", CMBUHLSZ_OFFSET, FieldType.INT);
        describeField(sb, "ReturnedValueFromIbmStoredProc (CMBUHLRV)", CMBUHLRV_OFFSET, FieldType.INT);

        describeField(sb, "ClientIdentifier (CMBUHLCI)", CMBUHLCI_OFFSET, CMBUHLCI_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "GenericUserid (CMBUHLGN)", CMBUHLGN_OFFSET, CMBUHLGN_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "ExtendedUseridSize (CMBUHLXZ)", CMBUHLXZ_OFFSET, FieldType.SHORT);
        // The dump length comes from the 2-byte count at 84 at run time, not from CMBUHLXU_LENGTH;
        // a count of 10 shows only bytes 86-95.
        describeField(sb, "ExtendedUserid (CMBUHLXU)", CMBUHLXU_OFFSET, getShort(CMBUHLXZ_OFFSET), FieldType.STRING);

        describeField(sb, "AccountingToken (CMBUATKN)", CMBUATKN_OFFSET, CMBUATKN_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "UserName (CMBUSIID)", CMBUSIID_OFFSET, CMBUSIID_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "ApplicationName (CMBUAPPL)", CMBUAPPL_OFFSET, CMBUAPPL_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "WorkstationName (CMBUWSNA)", CMBUWSNA_OFFSET, CMBUWSNA_LENGTH, FieldType.BYTE_ARRAY);

        describeField(sb, "MapReduceClientNumber(CMBUHLM1)", CMBUHLM1_OFFSET, FieldType.BYTE);

        describeField(sb, "MapReduceClients(CMBUHLMN)", CMBUHLMN_OFFSET, FieldType.BYTE);

        describeField(sb, "PhysicalRecords (CMBUHLIO)", CMBUHLIO_OFFSET, FieldType.INT);
        // CPU and SRB times are 8-byte values at 220 and 228, read as longs.
        describeField(sb, "CpuTime (CMBUHLCP)", CMBUHLCP_OFFSET, FieldType.LONG);
        describeField(sb, "SrbTime (CMBUHLSR)", CMBUHLSR_OFFSET, FieldType.LONG);

        describeField(sb, "VpdMemberCount (CMBUHLVN)", CMBUHLVN_OFFSET, FieldType.BYTE);
        describeField(sb, "VpdIoThreads (CMBUHLVI)", CMBUHLVI_OFFSET, FieldType.BYTE);
        describeField(sb, "VpdGroupFormationTimeout (CMBUHLVT)", CMBUHLVT_OFFSET, FieldType.SHORT);
        describeField(sb, "VpdGroupName (CMBUHLVM)", CMBUHLVM_OFFSET, CMBUHLVM_LENGTH, FieldType.STRING);
    }

    /**
     * Reads this body's abend code at 8; validate instead takes the abend code from the enclosing
     * segment.
     */
    public int getAbendCode() {

        return getInt(CMBUHLAB_OFFSET);
    }

    /**
     * Java byte is signed, so a stored value of 0x80 or higher comes back negative, for example
     * 0xC8 as -56.
     */
    public byte getMapReduceClientNumber() {

        return get(CMBUHLM1_OFFSET);
    }

    public byte getMapReduceClientCount() {

        return get(CMBUHLMN_OFFSET);
    }

    public int getReasonCode() {

        return getInt(CMBUHLRE_OFFSET);
    }

    /**
     * The return code at 4 only goes into the exception built by validate and never takes part in
     * its pass test.
     */
    public int getReturnCode() {

        return getInt(CMBUHLRC_OFFSET);
    }

    /**
     * Bytes 16-19; CmbuHlBatchResponseBuffer copies this value from each body into the array
     * returned by getRowCounts.
     */
    public int getRowCount() {

        return getInt(CMBUHLCN_OFFSET);
    }

    /**
     * Returns the construction length, not the 256-byte fixed size, so for a body built with
     * trailing data it includes that data.
     */
    public int getSize() {

        return size;
    }

    public int getSqlCode() {

        return getInt(CMBUHLSQ_OFFSET);
    }

    public byte getExecutionFlags1() {

        return get(CMBUHLFH_OFFSET);
    }

    /**
     * Replaces all eight flag bits at 50 at once; to change one bit, read getExecutionFlags1,
     * apply a mask such as CMBUHLLB, and write the result back.
     */
    public void setExecutionFlags1(byte value) {
    
        put(CMBUHLFH_OFFSET, value);
    }

    /**
     * Also writes the whole byte at 51; with no matching getter, callers build the value from the
     * CMBUHLPM to CMBUHLIB masks.
     */
    public void setExecutionFlags2(byte value) {
    
        put(CMBUHLFG_OFFSET, value);
    }

    public void setMapReduceClientNumber(byte value) {
    
        put(CMBUHLM1_OFFSET, value);
    }

    public void setMapReduceClientCount(byte value) {
    
        put(CMBUHLMN_OFFSET, value);
    }

    /**
     * Section number, statement number and statement type are written as 2-byte values at 22, 24
     * and 20.
     */
    public void setSectionNumber(short value) {

        putShort(CMBUHLSC_OFFSET, value);
    }

    public void setStatementNumber(short value) {

        putShort(CMBUHLNM_OFFSET, value);
    }

    public void setStatementType(short value) {

        putShort(CMBUHLTY_OFFSET, value);
    }

    /**
     * Combines error fields from two places: register 15, abend code and both messages come from
     * the given segment, while reason code, SQL code and return code come from this body. The call
     * passes only if register 15, reason code and abend code are all zero and the SQL code is not
     * negative.
     */
    public void validate(CmbuBaseSegment cmbuBaseSegment) throws SQLException {

        int rc15 = cmbuBaseSegment.getRegister15();
        int abendCode = cmbuBaseSegment.getAbendCode();
        int reasonCode = getReasonCode();
        int sqlCode = getSqlCode();
        String firstMessage = cmbuBaseSegment.getFirstMessage();

        // Example: rc15 0, reason 0, abend 0 and sqlCode 100 pass with a debug log entry; sqlCode
        // -204 or any nonzero reason code falls through to the throw.
        if (rc15 == 0 && reasonCode == 0 && abendCode == 0 && sqlCode >= 0) {

            if (sqlCode > 0) {
                
                logger.debug("Non-zero SQLCODE: " + sqlCode);
            }

            // A first message on a passing call is logged as a warning but does not fail it;
            // isEmpty is called on it, so it must not be null.
            if (!firstMessage.isEmpty()) {

              logger.warn("FirstMessage field non-empty: %s", firstMessage);
            }

            return;
        }

        // The second message and return code are read only on the failure path, and every
        // collected value goes into the exception.
        String secondMessage = cmbuBaseSegment.getSecondMessage();
        int returnCode = getReturnCode();

        throw logger.throwing(new CmbuSqlException(firstMessage, secondMessage, null, abendCode, reasonCode, rc15, returnCode, sqlCode, null));
    }

    /**
     * Decodes the 5 bytes at 44 through the body's charset and trims surrounding whitespace, so a
     * field of spaces yields an empty string.
     */
    public String getSqlState() {

        return getString(CMBUHLST_OFFSET, CMBUHLST_LENGTH).trim();
    }

    /**
     * Writes through putEbcdic into the 8 bytes at 240, the same field describeFields shows as a
     * string.
     */
    public void setVpdGroupName(String value) {
    
        putEbcdic(value, CMBUHLVM_OFFSET, CMBUHLVM_LENGTH);
    }

    /**
     * Member count and IO thread count are single bytes at 236 and 237; the group formation
     * timeout below is the 2-byte field at 238.
     */
    public void setVpdMemberCount(byte value) {
    
        put(CMBUHLVN_OFFSET, value);
    }

    public void setVpdIoThreads(byte value) {
    
        put(CMBUHLVI_OFFSET, value);
    }

    public void setVpdGroupFormationTimeout(short value) {
    
        putShort(CMBUHLVT_OFFSET, value);
    }
}
