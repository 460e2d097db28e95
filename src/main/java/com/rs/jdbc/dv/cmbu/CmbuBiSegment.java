package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvCompressionType;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.EnumSet;

/**
 * The body of a Cmbu BI message.
 * <p>
 * @see CmbuBody
 */
public final class CmbuBiSegment extends CmbuBuffer {
    
    /**
     * Two-byte marker at offset 0 of every BI segment. The wrapping constructor passes it to
     * validate, and the creating constructor writes it.
     */
    static final byte[] BI_EYECATCHER    = {(byte) 0xC2, (byte) 0xC9};
    /**
     * Fixed segment size. It is written as the short at offset 2 and as the int at offset 4, so
     * both copies change together with this value.
     */
    static final int    BYTE_SIZE        =  468;
    
    /**
     * Each OFFSET plus its LENGTH gives the next field's OFFSET, for example 16 + 2 = 18 and 59 +
     * 4 = 63. Keep this chain unbroken when adding or resizing a field.
     */
    static final int    CMBULNBI_OFFSET  =   16; // (s:2)
    static final int    CMBULNBI_LENGTH  =    2;// S(s)   *
    
    static final int    CMBUCMFG_OFFSET  =   18; // (b:1)
    static final int    CMBUCMFG_LENGTH  =    1;// B(*)
    public static final int CMBUCMSI     = 0x80;
    public static final int CMBUCMNN     = 0x40;
    public static final int CMBUCMCL     = 0x20;
    public static final int CMBUCMRW     = 0x10;
    public static final int CMBUCMLZ     = 0x08;
    public static final int CMBUCMBV     = 0x04;
    public static final int CMBUCMZC     = 0x02;
    
    static final int    CMBUMRTN_OFFSET  =   19; // (b:1)
    static final int    CMBUMRTN_LENGTH  =    1;// B(*)
    
    static final int    CMBUTRFG_OFFSET  =   20; // (b:1)
    static final int    CMBUTRFG_LENGTH  =    1;// B(*)
    public static final int CMBUTRSQ     = 0x80;
    public static final int CMBUTRUC     = 0x40;
    
    static final int    CMBUCMRS_OFFSET  =   21; // (b:1)
    static final int    CMBUCMRS_LENGTH  =    1;// B(*)
    
    static final int    CMBUPTCD_OFFSET  =   22; // (b:1)
    static final int    CMBUPTCD_LENGTH  =    1;// B(*)
    static final int    CMBUPTSI         = 0x80;// Server accepts surrogate IPX ID
    static final int    CMBUPTCO         = 0x40;// Server will use O Space IPX value
    static final int    CMBUPTOF         = 0x20;// Server can return offsets to O Space IPXs
    static final int    CMBUPTBK         = 0x10;// Server accepts Bunker Key IPXs
    static final int    CMBUPTRB         = 0x08;// Reserved
    static final int    CMBUPTRO         = 0x04;// Reserved
    static final int    CMBUPTNN         = 0x02;// Reserved
    static final int    CMBUPTEX         = 0x01;// Reserved

    static final int    CMBUPTSS_OFFSET  =   23; // (b:1)
    static final int    CMBUPTSS_LENGTH  =    1;// B(*)
    static final int    CMBUPTUC         = 0x80;// Server supports UCDP fetches in Table IPXs
    
    static final int    CMBUPTRS_OFFSET  =   24; // (b:2)
    static final int    CMBUPTRS_LENGTH  =    2;// H(*)
    
    static final int    CMBUDACD_OFFSET  =   26; // (b:1)
    static final int    CMBUDACD_LENGTH  =    1;// B(*)
    static final int    CMBUDAEB         = 0x80;
    static final int    CMBUDANN         = 0x40;
    static final int    CMBUDAAS         = 0x20;
    static final int    CMBUDASA         = 0x10;
    static final int    CMBUDASE         = 0x08;
    static final int    CMBUDAAT         = 0x04;
    static final int    CMBUDALG         = 0x02;
    static final int    CMBUDAGJ         = 0x01;

    // additional data encoding capabilities
    static final int    CMBUDAFG_OFFSET  =   27; // (b:1)
    static final int    CMBUDAFG_LENGTH  =    1;// B(*)
    static final int    CMBUDAFW         = 0x80;  // no longer sent
    static final int    CMBULBPL         = 0x40;  // WSRN Lob piecewise lob
    static final int    CMBUSCAL         = 0x20;  // WSRN Scalar functions ( Client CON/Svr Func {time, trunc, power})
    static final int    CMBUMRCP         = 0x10;  // MR general capability
    static final int    CMBUEXIM         = 0x08;  // Server exports LOBs not IPX %B_%R
    
    static final int    CMBUDARS_OFFSET  =   28; // (b:2)
    static final int    CMBUDARS_LENGTH  =    2;// H(*)
    
    // application function flags
    static final int    CMBUAPFU_OFFSET  =   30; // (b:1)
    static final int    CMBUAPFU_LENGTH  =    1;// B(*)
    static final int    CMBUAPD2         = 0x80;  // Generic handling of DB2 value format
    static final int    CMBUAPIM         = 0x40;  // Function under execution initiated from IM
    static final int    CMBUDF03         = 0x20;  // Removed: WSRA: EveryWare
    static final int    CMBUAPCP         = 0x10;  // EBU/Server data representation is Host T4 representation
    static final int    CMBUAPRP         = 0x08;  // Returning pointers is permitted
    static final int    CMBUAPNN         = 0x04;  // EBU/Server data representation is Host NUMERIC representation
    static final int    CMBUAPOD         = 0x02;  // Dis- and re-connect in  CLOSE unchained
    static final int    CMBUAPAO         = 0x01;  // Autocommit in obligation impl.
    
    static final int    CMBUAPFV_OFFSET  =   31; // (b:1)
    static final int    CMBUAPFV_LENGTH  =    1;// B(*)
    static final int    CMBUDF04         = 0x80;  // Removed: WSRA  LongName
    static final int    CMBUAPEX         = 0x40;  // EBU/Server understands CMBUFSCS
    static final int    CMBUAPRX         = 0x20;  // Destination is remote execution engine
    static final int    CMBUAPHX         = 0x10;  // Host is execution engine (ZOS/VM)
    static final int    CMBUAPXP         = 0x08;  // Destination is execution plan processor
    static final int    CMBUAPAS         = 0x04;  // ASCII connection (pre 9.0 VM server execution engine case)
    static final int    CMBUAPJK         = 0x02;  // JDBC/WSRN capable server
    static final int    CMBUAPJL         = 0x01;  // JDBC Licence granted
    
    static final int    CMBUAPFW_OFFSET  =   32; // (b:1)
    static final int    CMBUAPFW_LENGTH  =    1;// B(*)
    static final int    CMBUAPLB         = 0x80;  // LOBS supported
    static final int    CMBUAPAM         = 0x40;  // nested ASIS's supported
    static final int    CMBUAPDI         = 0x20;  // incarnation id encoding (pre 9.0 server if not.)
    static final int    CMBUAPWR         = 0x10;  // Behavior on warnings (obsolete)
    static final int    CMBUAPCK         = 0x08;  // Server return contains a CMBUCKxx array
    static final int    CMBUAPJC         = 0x04;  // JDBC/U L-X-L usage via CMBUCALV/CMBUCALN
    static final int    CMBUAPCN         = 0x02;  // LOBs in Continuous Mode supported
    static final int    CMBUAPNK         = 0x01;  // negotiated key flag
    
    static final int    CMBUAPRS_OFFSET  =   33; // (b:1)
    static final int    CMBUAPRS_LENGTH  =    1;// B(*)
    static final int    CMBUAPDN         = 0x80;  // DNM bindery suported
    static final int    CMBUAPDL         = 0x40;  // CMBUWFCS data length is an INT
    static final int    CMBUAPAC         = 0x20;  // DBCLOB continue flag (Accent switch.)
    static final int    CMBUXMLS         = 0x10;  // Server supports native XML datatype
    static final int    CMBUV9DT         = 0x08;  // Server supports V9 datatypes(char(max), varchar(max), etc..)
    static final int    CMBUSQEN         = 0x04;  // NEOON server, invert sequence numbers at server
    static final int    CMBUTSZN         = 0x02;  // LOB token supports size information present
    
    static final int    CMBUPRFU_OFFSET  =   34; // (b:1)
    static final int    CMBUPRFU_LENGTH  =    1;// B(*)
    static final int    CMBUPRTM         = 0x80;  // Send nulls instead of template
    static final int    CMBUPRNN         = 0x40;  // Send nulls instead of nullbytes
    static final int    CMBUPRWH         = 0x20;  // Send warnings in block mode
    static final int    CMBUPRWO         = 0x10;  // Send warnings in block mode onward build
    static final int    CMBUPRSN         = 0x08;  // CMBUFT_SIagl (CMBUSQLT) sqlnull copys to CMBUFT_SIndara (V2)
    static final int    CMBUPRST         = 0x04;  // Status with command generates CMBULNST
    static final int    CMBUPRCA         = 0x02;  // Certify CMBUFT_IPtra rows for active IPXs
    static final int    CMBUPRPR         = 0x01;  // Prepared statement present
    
    static final int    CMBUPRPS_OFFSET  =   35; // (b:1)
    static final int    CMBUPRPS_LENGTH  =    1;// B(*)
    static final int    CMBUPRAU         = 0x80;  // Update text is held
    static final int    CMBUPRMX         = 0x40;  // Update is max length since last ordinary fetch
    static final int    CMBUPRCV         = 0x20;  // Update is  CURRENT OF
    static final int    CMBUPRRS         = 0x10;  // Update is LONG RESEND
    static final int    CMBUPRLG         = 0x08;  // Append same update
    static final int    CMBUDF05         = 0x04;  // Removed: WSRA: WNM: WNM blocks returned on the final rmbm fetch of a cursor.
    static final int    CMBUPRMG         = 0x02;  // All fetches in this payload are from WNM remote cursor.
    static final int    CMBUPRPN         = 0x01;  // PREPARE is invoked by this function
    
    static final int    CMBUPRPT_OFFSET  =   36; // (b:1)
    static final int    CMBUPRPT_LENGTH  =    1;// B(*)
    static final int    CMBUPRLV         = 0x80;  // Current multirow locking in effect
    static final int    CMBUONWY         = 0x40;  // Obsolete
    static final int    CMBUDF06         = 0x20;  // Removed: WSRA: CS
    static final int    CMBUPRX2         = 0x10;  // CURRENT OF has a run time error
    static final int    CMBUPRKY         = 0x08;  // Rows contain Key fields
    static final int    CMBUPROP         = 0x04;  // Client will accept optimized PREP execution
    static final int    CMBUPRCR         = 0x02;  // Update has Keys only, should do non-Repeatable read
    static final int    CMBUPRMR         = 0x01;  // Update is multirow
    /**
     * No flags are named for byte 37, but setProcessingFunctionFlags always rewrites it as part of
     * its four-byte write.
     */
    static final int    CMBUPRR0_OFFSET  =   37; // (b:1)
    static final int    CMBUPRR0_LENGTH  =    1;// B(*)
    static final int    CMBUCTLV_OFFSET  =   38; // (b:1)
    static final int    CMBUCTLV_LENGTH  =    1;// B(*)
    static final int    CMBUCT00         = 0x00; // No Catalog support
    static final int    CMBUCT01         = 0x01; // ODBC 2 Support
    static final int    CMBUMXBU_OFFSET  =   39; // (i:4)
    static final int    CMBUMXBU_LENGTH  =    4;// I
    static final int    CMBUDBTY_OFFSET  =   43; // (b:1)
    static final int    CMBUDBTY_LENGTH  =    1;// B(*)
    public static final int CMBUDBD2     = 0x01;// Z/OS
    public static final int CMBUDBAD     = 0x02;// WNM
    public static final int CMBUDBVS     = 0x03;// VSE
    public static final int CMBUDBVC     = 0x04;// Architecture Unavailable
    public static final int CMBUDBIM     = 0x05;// IMS
    public static final int CMBUDBDA     = 0x06;// Windows
    public static final int CMBUDBSE     = 0x07;// Unix
    public static final int CMBUDBAL     = 0xFF;// Any DV dbms can process the application whenever encountered
    static final int    CMBUMXCL_OFFSET  =   44; // (s:2)
    static final int    CMBUMXCL_LENGTH  =    2;// S(s)   *
    static final int    CMBUCVBU_OFFSET  =   46; // (h:2)
    static final int    CMBUCVBU_LENGTH  =    2;// H
    static final int    CMBUFULV_OFFSET  =   48; // (b:1)
    static final int    CMBUFULV_LENGTH  =    1;// B(*)
    static final int    CMBUFUBA         = 0x00;// Bind as action
    static final int    CMBUFUST         = 0x01;// Supports Static SQL Binds Obsolete
    static final int    CMBUFUCH         = 0x02;// Supports Chained Bind Obsolete
    static final int    CMBUFUEB         = 0x03;// Obsolete, Env block threaded cursor support
    static final int    CMBUFUSC         = 0x04;// Supports Bind CLID feature
    static final int    CMBUVAOF_OFFSET  =   49; // (b:1)
    static final int    CMBUVAOF_LENGTH  =    1;// B(*)
    static final int    CMBUCNMD_OFFSET  =   50; // (b:1)
    static final int    CMBUCNMD_LENGTH  =    1;// B(*)
    static final int    CMBUCNPM         = 0x00;// Enables Conversation Mode
    static final int    CMBUCNBK         = 0x01;// Obsolete, Enables Block Mode
    static final int    CMBUCNTR         = 0x02;// Obsolete, enables (command) Trickle Mode
    static final int    CMBUCNTB         = 0x03;// Enables Table Mode
    static final int    CMBUCNMG         = 0x04;// Enables WNM stuff, protocol is CMBU_CNPM superset
    static final int    CMBUCALK_OFFSET  =   51; // (b:1)
    static final int    CMBUCALK_LENGTH  =    1;// B(*)
    static final int    CMBUCAEX         = 0x00;// Execute Mode
    static final int    CMBUCASH         = 0x01;// Shared Call Level Interface
    static final int    CMBUCAUP         = 0x02;// Update Mode
    static final int    CMBUCANN         = 0x03;// Not  used
    static final int    CMBUBIVC_OFFSET  =   52; // (i:4)
    static final int    CMBUBIVC_LENGTH  =    4;// I
    static final int    CMBUTRMG_OFFSET  =   56; // (b:1)
    static final int    CMBUTRMG_LENGTH  =    1;// B(*)
    static final int    CMBUTRNN         = 0x00;// No transaction manager
    static final int    CMBUTRTM         = 0x01;// Transaction manager in use
    static final int    CMBUTRTX         = 0x02;// TxPlex
    static final int    CMBUTRMT         = 0x03;// Obsolete Def Tx
    static final int    CMBUTRJV         = 0x04;// JTA/JTS via DVCIEP
    /**
     * Same value as CMBUTRJV, the highest transaction manager type defined here.
     */
    static final int    CMBUTRHI         = 0x04;
    static final int    CMBUHODB_OFFSET  =   57; // (b:1)
    static final int    CMBUHODB_LENGTH  =    1;// B(*)
    static final int    CMBUDBNO         = 0x00;// Don't use host debugger
    static final int    CMBUDBCB         = 0x01;// C-based debugger (e.g. io-MEMORY)
    static final int    CMBUDBPL         = 0x02;// PL/I-based debugger (TDP II or AODS/M)
    static final int    CMBUDBCG         = 0x03;// COBOL-based debugger (TDP II or AODS/M)
    static final int    CMBUDBCC         = 0x04;// CICS Command level
    static final int    CMBUDBHI         = 0x04;// high-water
    static final int    CMBULBFG_OFFSET  =   58; // (b:1)
    static final int    CMBULBFG_LENGTH  =    1;// B(*)
    static final int    CMBULBCB         = 0x80;//   Contains serverPassword or New passwd segments.
    static final int    CMBULBAB         = 0x40;//   Java Authentication class available on this server
    static final int    CMBUMXSQ_OFFSET  =   59; // (i:4)
    static final int    CMBUMXSQ_LENGTH  =    4;// I
    static final int    CMBUBIEM_OFFSET  =   63; // (b:1)
    static final int    CMBUBIEM_LENGTH  =    1;// B(*)
    static final int    CMBUBIE0         = 0x00;// No Encryption; clear text
    static final int    CMBUBIE1         = 0x01;// Diffie-Hellman with Data Encryption Standard (DES)
    static final int    CMBUBIE2         = 0x02;// Diffie-Hellman with AES 256
    static final int    CMBUBIKL_OFFSET  =   64; // (b:1)
    static final int    CMBUBIKL_LENGTH  =    1;// B(*)
    /**
     * The key occupies bytes 65 through 128 and is the last field laid out here. The length byte
     * at 64 must hold 64 for getDiffieHellmanKey to accept it.
     */
    static final int    CMBUBIEK_OFFSET  =   65; // (b:64)
    static final int    CMBUBIEK_LENGTH  =   64;// B


    /**
     * Factory method for creating a new, empty, CMBUBI segment.
     * <p>
     * @param charset Character conversion which will be used by the CMBUBI segment
     * @return CMBUBI segment
    */
    public static CmbuBiSegment create(final CmbuCharacterConversion charset) {
        // The new segment already carries the eyecatcher and both copies of BYTE_SIZE. CMBULNBI
        // still needs setLength.
        return new CmbuBiSegment(charset);
    }


    /**
     * Factory method to wrap an existing CMBUBI segment previously retrieved from the server.
     * Allocation of a separate buffer for the segment is avoided.
     * <p>
     * @param bytes Some bytes containing a CMBUBI segment previously retrieved from the server. If wrapping the
     *    CMBUBI segment is successful, then read access from the supplied wrapper will be valid for the life of the
     *    <code>bytes</code> object.
     * <p>
     * @param byteOffset Offset within the bytes object where the CMBUBI segment starts.
     * <p>
     * @param byteSize length of bytes object to use.
     * <p>
     * @return CMBUBI instance
     * <p>
     * @throws SQLException if the bytes are not large enough or they do not contain a valid CMBUBI segment.
    */
    public static CmbuBiSegment wrap(final ByteBuffer bytes,
                                     final int byteOffset,
                                     final int byteSize,
                                     final CmbuCharacterConversion charset) throws SQLException {
        // No copy is made, so the segment reads the caller's buffer directly for as long as that
        // buffer lives.
        return new CmbuBiSegment(bytes, byteOffset, byteSize, charset);
    }


    private CmbuBiSegment(final ByteBuffer bytes,
                          final int byteOffset,
                          final int byteSize,
                          final CmbuCharacterConversion charset) throws SQLException { // thrown by validate().
        super(bytes, byteOffset, byteSize, charset);
        // Rejects bytes that do not hold a BI segment, so wrap never hands back an unvalidated
        // instance.
        validate(BI_EYECATCHER);
    }


    private CmbuBiSegment(final CmbuCharacterConversion charset) {
        super(BYTE_SIZE, charset);
        // Only the eyecatcher and the two size fields are filled in here. Every capability byte
        // keeps whatever the fresh buffer holds until a setter is called.
        put(BI_EYECATCHER);
        setPrefixAndStructureLength();
        setTotalLength();
    }


    /**
     * Diagnostic dump in ascending offset order. The structure length at 2 and the bytes at 21,
     * 24-25, 28-29 and 37 are left out of it.
     */
    @Override protected void describeFields(final StringBuilder text) {
        describeField(text, "EyeCatcher (EYECATCHER)", 0, BI_EYECATCHER.length, FieldType.BYTE_ARRAY);
        describeField(text, "ByteLength (LENGTH)", 4, FieldType.INT);
        describeField(text, "SegmentLength (CMBULNBI)", CMBULNBI_OFFSET, FieldType.SHORT);
        describeField(text, "DataCompressionCapability (CMBUCMFG)", CMBUCMFG_OFFSET, FieldType.BYTE);
        describeField(text, "NumberOfMapReduceTasks (CMBUMRTN)", CMBUMRTN_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFlags3 (CMBUTRFG)", CMBUTRFG_OFFSET, FieldType.BYTE);
        describeField(text, "PointerEncodingCapability (CMBUPTCD)", CMBUPTCD_OFFSET, FieldType.BYTE);
        describeField(text, "GeneralServerSupportFlag (CMBUPTSS)", CMBUPTSS_OFFSET, FieldType.BYTE);
        describeField(text, "DataEncodingCapability (CMBUDACD)", CMBUDACD_OFFSET, FieldType.BYTE);
        describeField(text, "MoreDataEncodingCapability (CMBUDAFG)", CMBUDAFG_OFFSET, FieldType.BYTE);
        describeField(text, "ApplicationFunctionFlags (CMBUAPFU)", CMBUAPFU_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFunctionFlags1 (CMBUAPFV)", CMBUAPFV_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFlags1 (CMBUAPFW)", CMBUAPFW_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFlags2 (CMBUAPRS)", CMBUAPRS_OFFSET, FieldType.BYTE);
        describeField(text, "ProcessingFunctionFlags (CMBUPRFU)", CMBUPRFU_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFunctionFlags2 (CMBUPRPS)", CMBUPRPS_OFFSET, FieldType.BYTE);
        describeField(text, "MoreApplicationFunctionFlags3 (CMBUPRPT)", CMBUPRPT_OFFSET, FieldType.BYTE);
        describeField(text, "OdbcCatalogLevel (CMBUCTLV)", CMBUCTLV_OFFSET, FieldType.BYTE);
        describeField(text, "MaxBufferSize (CMBUMXBU)", CMBUMXBU_OFFSET, FieldType.INT);
        describeField(text, "DbmsType (CMBUDBTY)", CMBUDBTY_OFFSET, FieldType.BYTE);
        describeField(text, "MaxColumns (CMBUMXCL)", CMBUMXCL_OFFSET, FieldType.SHORT);
        describeField(text, "LookasideConversionBufferSize (CMBUCVBU)", CMBUCVBU_OFFSET, FieldType.SHORT);
        describeField(text, "CurrentFunctionalLevel (CMBUFULV)", CMBUFULV_OFFSET, FieldType.BYTE);
        describeField(text, "BindUnionOffset (CMBUVAOF)", CMBUVAOF_OFFSET, FieldType.BYTE);
        describeField(text, "ClientConnectionMode (CMBUCNMD)", CMBUCNMD_OFFSET, FieldType.BYTE);
        describeField(text, "CallLockValue (CMBUCALK)", CMBUCALK_OFFSET, FieldType.BYTE);
        describeField(text, "VirtualConnectionId (CMBUBIVC)", CMBUBIVC_OFFSET, FieldType.INT);
        describeField(text, "TransactionManagerType (CMBUTRMG)", CMBUTRMG_OFFSET, FieldType.BYTE);
        describeField(text, "HostDebuggingValue (CMBUHODB)", CMBUHODB_OFFSET, FieldType.BYTE);
        describeField(text, "LobFunctionalityRequested (CMBULBFG)", CMBULBFG_OFFSET, FieldType.BYTE);
        describeField(text, "MaxSqlStringLength (CMBUMXSQ)", CMBUMXSQ_OFFSET, FieldType.INT);
        describeField(text, "DesiredEncryptionMethod (CMBUBIEM)", CMBUBIEM_OFFSET, FieldType.BYTE);
        describeField(text, "DhPublicKeyLength (CMBUBIKL)", CMBUBIKL_OFFSET, FieldType.BYTE);
        describeField(text, "DhPublicKey (CMBUBIEK)", CMBUBIEK_OFFSET, CMBUBIEK_LENGTH,
                      FieldType.BYTE_ARRAY);

    }


    /**
     * This getter and the other byte getters return a signed byte. Values with bit 0x80 set read
     * back negative, so mask with 0xFF before comparing as unsigned.
     */
    public byte getDataCompressionCapability() {
        return get(CMBUCMFG_OFFSET);
    }


    public byte getDataEncodingCapability2() {
        return get(CMBUDAFG_OFFSET);
    }


    public byte getGeneralServerSupportFlag() {
        return get(CMBUPTSS_OFFSET);
    }


    /**
     * The byte is sign-extended to int before the AND, but the mask keeps only bit 0x80, so the
     * test is still exact.
     */
    public boolean doesServerHaveCcsid1208BugFix() {
        return (getGeneralServerSupportFlag() & CMBUPTUC) == CMBUPTUC;
    }


    /**
     * A task count above 127 comes back negative unless masked with 0xFF; for example, 200 reads
     * back as -56.
     */
    public byte getMapReduceMaximumTasks() {
        return get(CMBUMRTN_OFFSET);
    }


    public int getMaximumBufferSize() {
        return getInt(CMBUMXBU_OFFSET);
    }


    public byte getMoreApplicationFunctionFlags1() {
        return get(CMBUAPFV_OFFSET);
    }


    public byte getMoreApplicationFunctionFlags2() {
        return get(CMBUPRPS_OFFSET);
    }


    public byte getMoreApplicationFunctionFlags3() {
        return get(CMBUPRPT_OFFSET);
    }


    public boolean isJdbcLicensed() {
        // CMBUAPJL is the lowest bit (0x01) of byte 31.
        return (getMoreApplicationFunctionFlags1() & CMBUAPJL) == CMBUAPJL;
    }


    public boolean isMapReduceEnabled() {
        // CMBUMRCP is bit 0x10 of byte 27, the additional data encoding capabilities.
        return (getDataEncodingCapability2() & CMBUMRCP) == CMBUMRCP;
    }


    public void setApplicationFunctionFlags(final byte value) {
        put(CMBUAPFU_OFFSET, value);
    }


    public void setCurrentFunctionalLevel(final byte value) {
        put(CMBUFULV_OFFSET, value);
    }


    /**
     * Replaces the whole byte, so any compression bit not included in value is cleared.
     */
    public void setDataCompressionCapability(final byte value) {
        put(CMBUCMFG_OFFSET, value);
    }


    /**
     * Builds the byte by ORing each type's flagValue. An empty set writes 0, meaning no
     * compression capability is advertised.
     */
    public void setDataCompressionCapability(final EnumSet<DvCompressionType> compressionCapability) {
        byte value = 0;
        for (DvCompressionType dvCompressionType : compressionCapability) {
            value |= dvCompressionType.flagValue;
        }
        this.setDataCompressionCapability(value);
    }


    public void setDataEncodingCapability(final byte value) {
        put(CMBUDACD_OFFSET, value);
    }


    public void setDataEncodingCapability2(final byte value) {
        put(CMBUDAFG_OFFSET, value);
    }


    public void setDbmsType(final byte value) {
        put(CMBUDBTY_OFFSET, value);
    }


    /**
     * Writes CMBULNBI at offset 16. This is separate from the two BYTE_SIZE copies that the
     * constructor writes at offsets 2 and 4.
     */
    public void setLength(final short length) {
        putShort(CMBULNBI_OFFSET, length);
    }


    public void setLobFunctionalityRequested(final byte value) {
        put(CMBULBFG_OFFSET, value);
    }


    public void setLookasideConversionBufferSize(final short value) {
        putShort(CMBUCVBU_OFFSET, value);
    }


    /**
     * Read-modify-write, so the other capability bits in byte 27 keep their values.
     */
    public void setMapReduceEnabled(final boolean value) {
        final byte cur = this.getDataEncodingCapability2();
        // ~CMBUMRCP is 0xFFFFFFEF. After the AND and the cast back to byte, only bit 0x10 is
        // cleared.
        this.setDataEncodingCapability2(value ? (byte) (cur | CMBUMRCP) : (byte) (cur
                                                                                  & ~CMBUMRCP));
    }


    public void setMapReduceMaximumTasks(final byte value) {
        put(CMBUMRTN_OFFSET, value);
    }


    public void setMaxColumns(final short value) {
        putShort(CMBUMXCL_OFFSET, value);
    }


    public void setMaximumBufferSize(final int value) {
        putInt(CMBUMXBU_OFFSET, value);
    }


    public void setMaxSqlStringLength(final int value) {
        putInt(CMBUMXSQ_OFFSET, value);
    }


    /**
     * Byte 32, CMBUAPFW. This is not the byte that setMoreApplicationFlags3 writes.
     */
    public void setMoreApplicationFlags1(final byte value) {
        put(CMBUAPFW_OFFSET, value);
    }


    public void setMoreApplicationFlags2(final byte value) {
        put(CMBUAPRS_OFFSET, value);
    }


    /**
     * Writes byte 20, CMBUTRFG, even though the name suggests it belongs with the
     * CMBUAPFW/CMBUAPRS setters.
     */
    public void setMoreApplicationFlags3(final byte value) {
        put(CMBUTRFG_OFFSET, value);
    }


    public void setMoreApplicationFunctionFlags1(final byte value) {
        put(CMBUAPFV_OFFSET, value);
    }


    /**
     * Byte 35 is also overwritten by setProcessingFunctionFlags, so call this after that method or
     * the value is lost.
     */
    public void setMoreApplicationFunctionFlags2(final byte value) {
        put(CMBUPRPS_OFFSET, value);
    }


    /**
     * Byte 36 is also overwritten by setProcessingFunctionFlags, so call this after that method or
     * the value is lost.
     */
    public void setMoreApplicationFunctionFlags3(final byte value) {
        put(CMBUPRPT_OFFSET, value);
    }


    /**
     * Only ever sets bits and never clears them. Use setMoreApplicationFunctionFlags3 to clear a
     * bit.
     */
    public void addMoreApplicationFunctionFlags3(final byte flag) {
        final byte value = this.getMoreApplicationFunctionFlags3();
        this.setMoreApplicationFunctionFlags3((byte) (value | flag));
    }


    public void setOdbcCatalogLevel(final byte value) {
        put(CMBUCTLV_OFFSET, value);
    }


    public void setPointerEncodingCapability(final byte value) {
        put(CMBUPTCD_OFFSET, value);
    }


    public void setPrefixAndStructureLength() {
        // The short at offset 2 follows the two-byte eyecatcher directly. 468 fits in a signed
        // short, so the cast does not change the value.
        putShort(BI_EYECATCHER.length, (short) BYTE_SIZE);
    }


    public void setProcessingFunctionFlags(final int value) {
        // Writes four bytes, 34 through 37, covering CMBUPRFU, CMBUPRPS, CMBUPRPT and CMBUPRR0. If
        // the buffer is big-endian, the low three bytes of value land in bytes 34 to 36 and byte
        // 37 becomes 0; for example, 0x000080 becomes 0x00008000. Any flags set earlier in bytes
        // 35 and 36 are replaced.
        putInt(CMBUPRFU_OFFSET, value << 8);
    }


    public void setTotalLength() {
        // Int at offsets 4 through 7, shown as ByteLength in describeFields.
        putInt(4, BYTE_SIZE);
    }


    public void setTransactionManagerType(final byte value) {
        put(CMBUTRMG_OFFSET, value);
    }


    public void setEncryptionMethod(final byte value) {
        put(CMBUBIEM_OFFSET, value);
    }


    public byte[] getDiffieHellmanKey() {
        // 64 fits in a byte, so comparing the signed byte with it is exact. A mismatch raises an
        // unchecked RuntimeException, not SQLException.
        if (get(CMBUBIKL_OFFSET) != CMBUBIEK_LENGTH) {
            throw new RuntimeException("wrong DH key length");
        }
        // The 64-byte read below starts at this position, so keep the two calls together.
        position(CMBUBIEK_OFFSET);
        final byte[] answer = new byte[CMBUBIEK_LENGTH];
        get(answer);
        return answer;
    }


    public void setDiffieHellmanKey(final byte[] value) {
        // A null array fails here with NullPointerException. Any length other than 64 is rejected
        // before anything is written.
        if (value.length != CMBUBIEK_LENGTH) {
            throw new RuntimeException("wrong DH key length");
        }
        // The length byte is fixed at 64 so that getDiffieHellmanKey accepts the key written next.
        put(CMBUBIKL_OFFSET, (byte) CMBUBIEK_LENGTH);
        put(CMBUBIEK_OFFSET, value);
    }

}
