/*
 * Builds and reads a fixed-size block of 3484 bytes that carries logon data: user ids, password
 * and passphrase bytes, client names and flags. create() allocates a new block and stamps the
 * eyecatcher and both length fields, while wrap() lays the class over received bytes and checks
 * the eyecatcher. Each setter writes at an absolute offset taken from the constants at the end of
 * the class, so calls can come in any order. Variable-length text sits in a 2-byte size field
 * followed directly by a fixed-width area. describeFields reads those size fields back to decide
 * how many bytes of each area to print.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.Strings;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public final class CmbuLgSegment extends CmbuBuffer {

    /**
     * Picks which of two bytes setXmlColumnDatatype stores at CMBUXMTY_OFFSET.
     */
    static enum XmlColumnDatatype {
        BLOB, CLOB
    }

    /**
     * Starts an outgoing block whose eyecatcher and length fields are already filled in. Every
     * other field is left to the setters.
     */
    public static CmbuLgSegment create(CmbuCharacterConversion charset) {
        return new CmbuLgSegment(charset);
    }

    /**
     * Views byteSize bytes of an existing buffer from offset onward. Any SQLException raised while
     * the eyecatcher is checked reaches the caller, and no segment is returned.
     */
    public static CmbuLgSegment wrap(ByteBuffer bytes, int offset, int byteSize, CmbuCharacterConversion charset) throws SQLException {
        return new CmbuLgSegment(bytes, offset, byteSize, charset);
    }

    /**
     * Occupies the first two bytes of every block. The new-block constructor writes it, and the
     * wrapping constructor checks it.
     */
    static final byte[] LG_EYECATCHER = {-45, -57};

    /**
     * Matches the layout below: the last area, CMBULGRS, starts at 3280 and is 204 bytes long, so
     * it ends exactly at 3484.
     */
    static final int BYTE_SIZE = 3484;

    /**
     * The eyecatcher is put first, and then the same size, 3484, goes into two places: a short at
     * offset 2, just after the two eyecatcher bytes, and an int at offset 4.
     */
    private CmbuLgSegment(CmbuCharacterConversion charset) {
        super(BYTE_SIZE, charset);
        put(LG_EYECATCHER);
        setPrefixAndStructureLength();
        setTotalLength();
    }

    /**
     * Keeps the length fields exactly as received. Only the eyecatcher is checked, so a block with
     * a wrong length field still wraps.
     */
    private CmbuLgSegment(ByteBuffer bytes, int offset, int length, CmbuCharacterConversion charset) throws SQLException {
        super(bytes, offset, length, charset);
        validate(LG_EYECATCHER);
    }

    @Override
    protected void describeFields(StringBuilder sb) {
        describeField(sb, "EyeCatcher (EYECATCHER)", 0, LG_EYECATCHER.length, FieldType.BYTE_ARRAY);
        describeField(sb, "ByteLength (LENGTH)", 4, FieldType.INT);
        describeField(sb, "UserId (CMBUUSID)", CMBUUSID_OFFSET, CMBUUSID_LENGTH, FieldType.STRING);
        describeField(sb, "Password (CMBUPWSR)", CMBUPWSR_OFFSET, CMBUPWSR_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "NewPassword (CMBUNWPW)", CMBUNWPW_OFFSET, CMBUNWPW_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "Passphrase (CMBUGNPW)", CMBUGNPW_OFFSET, CMBUGNPW_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "NewPassphrase (CMBUGNNW)", CMBUGNNW_OFFSET, CMBUGNNW_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "LogonFlags (CMBULGFG)", CMBULGFG_OFFSET, FieldType.BYTE);
        describeField(sb, "KerberosFlags (CMBULGF2)", CMBULGF2_OFFSET, FieldType.BYTE);
        describeField(sb, "CCSID (CMBUSQCC)", CMBUSQCC_OFFSET, FieldType.SHORT);
        describeField(sb, "UserParameterLength (CMBUUSLN)", CMBUUSLN_OFFSET, FieldType.SHORT);
        describeField(sb, "UserParameterArea (CMBUUSPA)", CMBUUSPA_OFFSET, getShort(CMBUUSLN_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "LanIdSize (CMBULNSZ)", CMBULNSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "LanIdArea (CMBULNID)", CMBULNID_OFFSET, getShort(CMBULNSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "UserIdSize (CMBUUSSZ)", CMBUUSSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "UserIdArea (CMBUGNUS)", CMBUGNUS_OFFSET, getShort(CMBUUSSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "PasswordSize (CMBUPWSZ)", CMBUPWSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "PasswordArea (CMBUGNPW)", CMBUGNPW_OFFSET, getShort(CMBUPWSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "NewPasswordSize (CMBUNWSZ)", CMBUNWSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "NewPasswordArea (CMBUGNNW)", CMBUGNNW_OFFSET, getShort(CMBUNWSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "DomainNameSize (CMBUDNSZ)", CMBUDNSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "DomainNameArea (CMBUDNDA)", CMBUDNDA_OFFSET, getShort(CMBUDNSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "ServerNameSize (CMBUSRSZ)", CMBUSRSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "ServerNameArea (CMBUGNSR)", CMBUGNSR_OFFSET, getShort(CMBUSRSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "ApplicationNameSize (CMBUAPSZ)", CMBUAPSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "ApplicationNameArea (CMBUAPNA)", CMBUAPNA_OFFSET, getShort(CMBUAPSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "HostNameSize (CMBUHOSZ)", CMBUHOSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "HostNameArea (CMBUHOAR)", CMBUHOAR_OFFSET, getShort(CMBUHOSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "ApplicationMessageDigest (CMBUAPMD)", CMBUAPMD_OFFSET, CMBUAPMD_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "ApplicationModuleNameSize (CMBUMDSZ)", CMBUMDSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "ApplicationModuleNameArea (CMBUMDNA)", CMBUMDNA_OFFSET, getShort(CMBUMDSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "RpcUserIdSize (CMBURUSZ)", CMBURUSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "RpcUserIdArea (CMBURPUS)", CMBURPUS_OFFSET, getShort(CMBURUSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "RpcPasswordSize (CMBURPSZ)", CMBURPSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "RpcPasswordArea (CMBURPPW)", CMBURPPW_OFFSET, getShort(CMBURPSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "InternalNameSize (CMBUINSZ)", CMBUINSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "InternalNameArea (CMBUINNA)", CMBUINNA_OFFSET, getShort(CMBUINSZ_OFFSET), FieldType.STRING);
        describeField(sb, "GenericConnectionName (CMBUCNNA)", CMBUCNNA_OFFSET, CMBUCNNA_LENGTH, FieldType.STRING);
        describeField(sb, "GenericTransactionName (CMBUTRNA)", CMBUTRNA_OFFSET, CMBUTRNA_LENGTH, FieldType.STRING);
        describeField(sb, "CurrentPackagePathSize (CMBUPKSZ)", CMBUPKSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "CurrentPackagePath (CMBUPKPH)", CMBUPKPH_OFFSET, getShort(CMBUPKSZ_OFFSET), FieldType.STRING);
        describeField(sb, "AccountingTokenSize (CMBUACSZ)", CMBUACSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "AccountingToken (CMBUACTK)", CMBUACTK_OFFSET, getShort(CMBUACSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "ExeDirectoryNameSize (CMBUDISZ)", CMBUDISZ_OFFSET, FieldType.SHORT);
        describeField(sb, "ExeDirectoryName (CMBUDINA)", CMBUDINA_OFFSET, getShort(CMBUDISZ_OFFSET), FieldType.STRING);
        describeField(sb, "DataTypeForXmlColumns (CMBUXMTY)", CMBUXMTY_OFFSET, FieldType.BYTE);
        describeField(sb, "SpecialKey (CMBULGKY)", CMBULGKY_OFFSET, CMBULGKY_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "DsnaliDataArea (CMBULGAL)", CMBULGAL_OFFSET, CMBULGAL_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "GaijiTableName (CMBULGGJ)", CMBULGGJ_OFFSET, FieldType.INT);
        describeField(sb, "OdbcDataAreaSize (CMBUODSZ)", CMBUODSZ_OFFSET, FieldType.SHORT);
        describeField(sb, "OdbcDataArea (CMBUODBC)", CMBUODBC_OFFSET, getShort(CMBUODSZ_OFFSET), FieldType.BYTE_ARRAY);
        describeField(sb, "LatestSvfxBuildDate (CMBUHIFD)", CMBUHIFD_OFFSET, CMBUHIFD_LENGTH, FieldType.STRING);
        describeField(sb, "LatestSvfxBuildTime (CMBUHIFT)", CMBUHIFT_OFFSET, CMBUHIFT_LENGTH, FieldType.STRING);
        describeField(sb, "LatestSvfxBuildNumber (CMBUHIFI)", CMBUHIFI_OFFSET, CMBUHIFI_LENGTH, FieldType.STRING);
        describeField(sb, "ProductVersion (CMBUVRCD)", CMBUVRCD_OFFSET, CMBUVRCD_LENGTH, FieldType.STRING);
        describeField(sb, "MaxLobSize (CMBUMXLB)", CMBUMXLB_OFFSET, FieldType.INT);
        describeField(sb, "EncypheredLogonCredentials (CMBULGCT)", CMBULGCT_OFFSET, CMBULGCT_LENGTH, FieldType.BYTE_ARRAY);
        describeField(sb, "InternalProductNumber (CMBUVRNM)", CMBUVRNM_OFFSET, FieldType.BYTE);
        describeField(sb, "DriverVersionLevelNumber (CMBULGDL)", CMBULGDL_OFFSET, FieldType.BYTE);
        describeField(sb, "MaxCursors (CMBULGMC)", CMBULGMC_OFFSET, FieldType.SHORT);
    }

    /**
     * Reads the 8-byte area at 2944 as text.
     */
    public String getProductVersion() {
        return getString(CMBUVRCD_OFFSET, CMBUVRCD_LENGTH);
    }

    public byte getInternalProductNumber() {
        return get(CMBUVRNM_OFFSET);
    }

    /**
     * Callers should keep value within CMBUMDNA_LENGTH (32) characters, because the write width
     * follows value.length() and not the width of the area. A null value fails on length() before
     * anything is written.
     */
    public void setApplicationModuleName(String value) {
        putShort(CMBUMDSZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBUMDNA_OFFSET, value.length(), false);
    }

    /**
     * Uses the same size-then-area pattern as the module name, with a 100-byte area at 560. The
     * width is not capped, so callers keep value within 100 characters.
     */
    public void setDomainName(String value) {
        putShort(CMBUDNSZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBUDNDA_OFFSET, value.length(), false);
    }

    public void setDriverVersionLevelNumber(byte value) {
        put(CMBULGDL_OFFSET, value);
    }

    /**
     * Moves to CMBULGAL_OFFSET first so that the array put writes into the embedded area. It
     * copies bytes 16 through 271 of the AL segment and skips that segment's first 16 bytes.
     */
    public void setEmbeddedAlSegment(CmbuAlSegment alBuffer) {
        position(CMBULGAL_OFFSET);
        put(alBuffer.getBytes(), 16, CMBULGAL_LENGTH);
    }

    /**
     * Writes the size at 1116 and the text at 1118. The area holds 255 bytes, so callers keep
     * value within that.
     */
    public void setExeDirectoryName(String value) {
        putShort(CMBUDISZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBUDINA_OFFSET, value.length(), false);
    }

    /**
     * The area is a fixed 8 bytes with no size field, so the written width is always 8 whatever
     * the length of value.
     */
    public void setGenericConnectionName(String value) {
        putEbcdic(value, CMBUCNNA_OFFSET, CMBUCNNA_LENGTH, true);
    }

    /**
     * Works like setGenericConnectionName, using the 8-byte area at 1040.
     */
    public void setGenericTransactionName(String value) {
        putEbcdic(value, CMBUTRNA_OFFSET, CMBUTRNA_LENGTH, true);
    }

    /**
     * The host name area at 816 is only 64 bytes wide, so callers keep value within 64 characters.
     */
    public void setHostName(String value) {
        putShort(CMBUHOSZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBUHOAR_OFFSET, value.length(), false);
    }

    /**
     * Records the character count at 150 and writes the text into the 100-byte area at 152.
     */
    public void setLanId(String value) {
        putShort(CMBULNSZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBULNID_OFFSET, value.length(), false);
    }

    /**
     * Copies exactly CMBUNWPW_LENGTH (8) bytes into offset 32, whatever the size of the array.
     */
    public void setNewPassword(byte[] password) {
        put(CMBUNWPW_OFFSET, password, CMBUNWPW_LENGTH);
    }

    /**
     * Unlike the other size-then-area setters, this one calls the three-argument putEbcdic. The
     * area is 512 bytes at 2406.
     */
    public void setOdbcData(String value) {
        putShort(CMBUODSZ_OFFSET, (short) value.length());
        putEbcdic(value, CMBUODBC_OFFSET, value.length());
    }

    /**
     * Copies 8 bytes into offset 24, the area that getPassword reads back.
     */
    public void setPassword(byte[] password) {
        put(CMBUPWSR_OFFSET, password, CMBUPWSR_LENGTH);
    }

    /**
     * Fills the 64-byte area at 2956, which is separate from the plain 8-byte password field.
     */
    public void setAesEncryptedPassword(byte[] password) {
        put(CMBULGCT_OFFSET, password, CMBULGCT_LENGTH);
    }

    /**
     * Sets the size field for the passphrase area independently of its contents. setPassphrase
     * always writes 100 bytes, so this value is what marks how many of them count, and also how
     * many describeFields prints.
     */
    public void setPassphraseLength(short len) {
        putShort(CMBUPWSZ_OFFSET, len);
    }

    /**
     * Always writes the full 100-byte area at 356, so the real length has to be given through
     * setPassphraseLength.
     */
    public void setPassphrase(byte[] password) {
        put(CMBUGNPW_OFFSET, password, CMBUGNPW_LENGTH);
    }

    /**
     * Works like setPassphraseLength, for the size at 456 that describes the new-passphrase area
     * at 458.
     */
    public void setNewPassphraseLength(short len) {
        putShort(CMBUNWSZ_OFFSET, len);
    }

    public void setNewPassphrase(byte[] password) {
        put(CMBUGNNW_OFFSET, password, CMBUGNNW_LENGTH);
    }

    /**
     * Writes into the 256-byte area at 3024, which describeFields does not list.
     */
    public void setAesEncryptedPassphrase(byte[] password) {
        put(CMBULGEA_OFFSET, password, CMBULGEA_LENGTH);
    }

    /**
     * LG_EYECATCHER.length (2) is used as the offset, so the short lands right after the
     * eyecatcher. 3484 fits comfortably within a signed short.
     */
    public void setPrefixAndStructureLength() {
        putShort(LG_EYECATCHER.length, (short) BYTE_SIZE);
    }

    /**
     * Stores the CMBUKAZK constant as an int across the 4-byte key area. setSpecialKeyQmf writes
     * the same area, so whichever of the two runs last wins.
     */
    public void setSpecialKeyAzk() {
        putInt(CMBULGKY_OFFSET, CMBUKAZK);
    }

    public void setSpecialKeyQmf() {
        putInt(CMBULGKY_OFFSET, CMBUKCQD);
    }

    /**
     * Writes BYTE_SIZE as an int at offset 4, the field that describeFields labels ByteLength.
     */
    public void setTotalLength() {
        putInt(4, BYTE_SIZE);
    }

    /**
     * Converts the text into the fixed 8-byte area at 16. setUserIdBytes writes the same area, so
     * the later call wins.
     */
    public void setUserId(String userId) {
        putEbcdic(userId, CMBUUSID_OFFSET, CMBUUSID_LENGTH, true);
    }

    /**
     * Copies raw bytes with no conversion, taking exactly 8 bytes.
     */
    public void setUserIdBytes(byte[] userId) {
        put(CMBUUSID_OFFSET, userId, CMBUUSID_LENGTH);
    }

    /**
     * Any value other than BLOB, including null, produces the CLOB byte.
     */
    public void setXmlColumnDatatype(XmlColumnDatatype clob) {
        // EBCDIC 'B' (0xC2) for blob, 'C' (0xC3) for clob
        put(CMBUXMTY_OFFSET, (byte) ((clob == XmlColumnDatatype.BLOB) ? 0xC2 : 0xC3));
    }

    /**
     * name goes through Strings.toNonNullString before length() is called. The size field records
     * name.length(), capped at CMBUAPNA_LENGTH (50), and the write width is the full CMBUAPNA area.
     */
    public void setApplicationName(String name) {
        name = Strings.toNonNullString(name);
        // For example, "PAYROLL" records a size of 7, yet all 50 bytes of the area are still
        // written. A 70-character name records 50.
        putShort(CMBUAPSZ_OFFSET, (short) Math.min(name.length(), CMBUAPNA_LENGTH));
        putEbcdic(name, CMBUAPNA_OFFSET, CMBUAPNA_LENGTH, false);
    }

    public void setLogonFlags(byte value) {
        put(CMBULGFG_OFFSET, value);
    }

    /**
     * Callers test the returned byte against the CMBULG* masks declared below, such as CMBULGAU
     * (0x80).
     */
    public byte getLogonFlags() {
        return get(CMBULGFG_OFFSET);
    }

    /**
     * Fills the second flag byte at 41, whose bits are the CMBULGKT to CMBULGCS masks.
     */
    public void setKerberosFlags(byte value) {
        put(CMBULGF2_OFFSET, value);
    }

    /**
     * Returns a new 8-byte array. The read also moves the buffer position to 32, so any later
     * relative operation has to set its own position first.
     */
    public byte[] getPassword() {
        byte[] answer = new byte[CMBUPWSR_LENGTH];
        position(CMBUPWSR_OFFSET);
        get(answer);
        return answer;
    }

    /**
     * Works like getPassword for the 8 bytes at 32, and leaves the position at 40.
     */
    public byte[] getNewPassword() {
        byte[] answer = new byte[CMBUNWPW_LENGTH];
        position(CMBUNWPW_OFFSET);
        get(answer);
        return answer;
    }

    /**
     * The recorded size is not capped the way setApplicationName caps it. Callers therefore keep
     * userParam within 100 characters, so that the size matches what the 100-byte area can hold. A
     * null value becomes a non-null string first.
     */
    public void setUserParameter(String userParam) {
        userParam = Strings.toNonNullString(userParam);
        putShort(CMBUUSLN_OFFSET, (short) userParam.length());
        putEbcdic(userParam, CMBUUSPA_OFFSET, CMBUUSPA_LENGTH, false);
    }

    /**
     * The int is narrowed to a short. A CCSID above 32767 keeps its low 16 bits: 65535 is stored
     * as 0xFFFF and reads back through getShort as -1.
     */
    public void setCcsid(int ccsid) {
        putShort(CMBUSQCC_OFFSET, (short) ccsid);
    }
    /**
     * All offsets count from the start of the block. Each size field is followed directly by its
     * area. For example, CMBULNSZ at 150 plus 2 gives CMBULNID at 152, and 152 plus 100 gives the
     * next size field at 252.
     */
    static final int CMBUUSID_OFFSET = 16;
    static final int CMBUUSID_LENGTH = 8;

    static final int CMBUPWSR_OFFSET = 24;
    static final int CMBUPWSR_LENGTH = 8;

    static final int CMBUNWPW_OFFSET = 32;
    static final int CMBUNWPW_LENGTH = 8;
    /**
     * Bit masks for the single logon flag byte at 40, which setLogonFlags and getLogonFlags use.
     */
    static final int CMBULGFG_OFFSET = 40;
    static final int CMBULGFG_LENGTH = 1;
    static final int CMBULGAU = 0x80;  // AUTHENTICATION=SERVER (instead of no keyword, or CLIENT)
    static final int CMBULGTL = 0x40;  // TRACELEVEL=A (APPLICATION)
    static final int CMBULGVA = 0x20;  // VARCHAR SQL_C_CHAR FOR BIT DATA and 2-byte format
    static final int CMBULGDV = 0x10;  // RS requesting Access DaVe Read
    static final int CMBULGST = 0x08;  // SSLWRAPPER keyword processing
    static final int CMBULGTS = 0x04;  // TLS keywords processing
    static final int CMBULPHR = 0x02;  // LOGONDATA keyword parsing required
    static final int CMBULEUD = 0x01;  // use encrypted user id (in AES)

    /**
     * This range covers offsets 41 to 45 and overlaps CMBULGF2 at 41. The CCSID field then starts
     * at 46.
     */
    static final int CMBURS02_OFFSET = 41;
    static final int CMBURS02_LENGTH = 5;

    /**
     * The second flag byte, which shares offset 41 with the start of the CMBURS02 range.
     */
    static final int CMBULGF2_OFFSET = 41;
    static final int CMBULGF2_LENGTH = 1;
    static final int CMBULGKT = 0x80;  // Just use LG segment for KERBEROS
    static final int CMBULGBC = 0x40;  // force Big (or Sybase) Endian
    static final int CMBULGJC = 0x20;  // force LittleEndian
    static final int CMBULGOC = 0x10;  // force OS/400 UTF-16
    static final int CMBULGSC = 0x08;  // Shift conversion doing the right thing
    static final int CMBULGCS = 0x04;  // do not use cross-memory services

    static final int CMBUSQCC_OFFSET = 46;
    static final int CMBUSQCC_LENGTH = 2;

    /**
     * The 2-byte size at 48 sits right before the 100-byte user parameter area at 50, which ends
     * at 149.
     */
    static final int CMBUUSLN_OFFSET = 48;
    static final int CMBUUSLN_LENGTH = 2;

    static final int CMBUUSPA_OFFSET = 50;
    static final int CMBUUSPA_LENGTH = 100;

    static final int CMBULNSZ_OFFSET = 150;
    static final int CMBULNSZ_LENGTH = 2;

    static final int CMBULNID_OFFSET = 152;
    static final int CMBULNID_LENGTH = 100;

    static final int CMBUUSSZ_OFFSET = 252;
    static final int CMBUUSSZ_LENGTH = 2;

    static final int CMBUGNUS_OFFSET = 254;
    static final int CMBUGNUS_LENGTH = 100;

    static final int CMBUPWSZ_OFFSET = 354;
    static final int CMBUPWSZ_LENGTH = 2;

    static final int CMBUGNPW_OFFSET = 356;
    static final int CMBUGNPW_LENGTH = 100;

    static final int CMBUNWSZ_OFFSET = 456;
    static final int CMBUNWSZ_LENGTH = 2;

    static final int CMBUGNNW_OFFSET = 458;
    static final int CMBUGNNW_LENGTH = 100;

    static final int CMBUDNSZ_OFFSET = 558;
    static final int CMBUDNSZ_LENGTH = 2;

    static final int CMBUDNDA_OFFSET = 560;
    static final int CMBUDNDA_LENGTH = 100;

    static final int CMBUSRSZ_OFFSET = 660;
    static final int CMBUSRSZ_LENGTH = 2;

    static final int CMBUGNSR_OFFSET = 662;
    static final int CMBUGNSR_LENGTH = 100;

    static final int CMBUAPSZ_OFFSET = 762;
    static final int CMBUAPSZ_LENGTH = 2;

    /**
     * 50 bytes from 764 to 813. setApplicationName caps its recorded size to this width.
     */
    static final int CMBUAPNA_OFFSET = 764;
    static final int CMBUAPNA_LENGTH = 50;

    static final int CMBUHOSZ_OFFSET = 814;
    static final int CMBUHOSZ_LENGTH = 2;

    static final int CMBUHOAR_OFFSET = 816;
    static final int CMBUHOAR_LENGTH = 64;

    static final int CMBUAPMD_OFFSET = 880;
    static final int CMBUAPMD_LENGTH = 16;

    static final int CMBUMDSZ_OFFSET = 896;
    static final int CMBUMDSZ_LENGTH = 2;

    static final int CMBUMDNA_OFFSET = 898;
    static final int CMBUMDNA_LENGTH = 32;

    static final int CMBURUSZ_OFFSET = 930;
    static final int CMBURUSZ_LENGTH = 2;

    static final int CMBURPUS_OFFSET = 932;
    static final int CMBURPUS_LENGTH = 32;

    static final int CMBURPSZ_OFFSET = 964;
    static final int CMBURPSZ_LENGTH = 2;

    static final int CMBURPPW_OFFSET = 966;
    static final int CMBURPPW_LENGTH = 32;

    static final int CMBUINSZ_OFFSET = 998;
    static final int CMBUINSZ_LENGTH = 2;

    static final int CMBUINNA_OFFSET = 1000;
    static final int CMBUINNA_LENGTH = 32;

    static final int CMBUCNNA_OFFSET = 1032;
    static final int CMBUCNNA_LENGTH = 8;

    static final int CMBUTRNA_OFFSET = 1040;
    static final int CMBUTRNA_LENGTH = 8;

    static final int CMBUPKSZ_OFFSET = 1048;
    static final int CMBUPKSZ_LENGTH = 2;

    static final int CMBUPKPH_OFFSET = 1050;
    static final int CMBUPKPH_LENGTH = 32;

    static final int CMBUACSZ_OFFSET = 1082;
    static final int CMBUACSZ_LENGTH = 2;

    static final int CMBUACTK_OFFSET = 1084;
    static final int CMBUACTK_LENGTH = 32;

    static final int CMBUDISZ_OFFSET = 1116;
    static final int CMBUDISZ_LENGTH = 2;

    static final int CMBUDINA_OFFSET = 1118;
    static final int CMBUDINA_LENGTH = 255;

    /**
     * setXmlColumnDatatype writes a byte literal here instead of using the CMBUXMBL and CMBUXMCL
     * strings.
     */
    static final int CMBUXMTY_OFFSET = 1373;
    static final int CMBUXMTY_LENGTH = 1;
    static final String CMBUXMBL = "B";  // blob
    static final String CMBUXMCL = "C";  // clob

    static final int CMBURS06_OFFSET = 1374;
    static final int CMBURS06_LENGTH = 2;

    /**
     * Holds one of the two int constants that follow, written by setSpecialKeyAzk or
     * setSpecialKeyQmf.
     */
    static final int CMBULGKY_OFFSET = 1376;
    static final int CMBULGKY_LENGTH = 4;
    static final int CMBUKAZK = 127720974;
    static final int CMBUKCQD = 228649495;

    static final int CMBURS03_OFFSET = 1380;
    static final int CMBURS03_LENGTH = 152;

    /**
     * 256 bytes from 1532 to 1787, filled by setEmbeddedAlSegment.
     */
    static final int CMBULGAL_OFFSET = 1532;
    static final int CMBULGAL_LENGTH = 256;
    static final int CMBULGZL = 0x6EC;

    static final int CMBURS04_OFFSET = 1788;
    static final int CMBURS04_LENGTH = 612;

    /**
     * describeFields prints this 4-byte field as an int.
     */
    static final int CMBULGGJ_OFFSET = 2400;
    static final int CMBULGGJ_LENGTH = 4;

    static final int CMBUODSZ_OFFSET = 2404;
    static final int CMBUODSZ_LENGTH = 2;

    static final int CMBUODBC_OFFSET = 2406;
    static final int CMBUODBC_LENGTH = 512;

    static final int CMBUHIFD_OFFSET = 2918;
    static final int CMBUHIFD_LENGTH = 10;

    static final int CMBUHIFT_OFFSET = 2928;
    static final int CMBUHIFT_LENGTH = 8;

    static final int CMBUHIFI_OFFSET = 2936;
    static final int CMBUHIFI_LENGTH = 8;

    static final int CMBUVRCD_OFFSET = 2944;
    static final int CMBUVRCD_LENGTH = 8;

    static final int CMBUMXLB_OFFSET = 2952;
    static final int CMBUMXLB_LENGTH = 4;

    /**
     * The 64-byte area from 2956 to 3019 that setAesEncryptedPassword fills.
     */
    static final int CMBULGCT_OFFSET = 2956;
    static final int CMBULGCT_LENGTH = 64;
    static final int CMBUVRNM_OFFSET = 3020;
    static final int CMBUVRNM_LENGTH = 1;

    static final int CMBULGDL_OFFSET = 3021;
    static final int CMBULGDL_LENGTH = 1;

    static final int CMBULGMC_OFFSET = 3022;
    static final int CMBULGMC_LENGTH = 2;

    /**
     * The 256-byte area from 3024 to 3279 that setAesEncryptedPassphrase fills.
     */
    static final int CMBULGEA_OFFSET = 3024;
    static final int CMBULGEA_LENGTH = 256;
    /**
     * The final 204 bytes, from 3280 to 3483, which bring the block to exactly BYTE_SIZE.
     */
    static final int CMBULGRS_OFFSET = 3280;
    static final int CMBULGRS_LENGTH = 204;
}
