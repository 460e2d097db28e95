/*
 * Builds the request buffers and buffer chains that the driver sends to the data virtualization
 * server. These cover logon chains (plain, Diffie-Hellman and Kerberos), SQL and
 * prepared-statement requests, commit, rollback, savepoint, XA and LOB control requests, batch
 * requests split to a maximum size, piecewise putNext chunks for oversized parameter data, and
 * trace-data uploads. Almost every HL buffer is made through createHlBuffer or createParamsBuffer
 * and ends in the two init overloads, which stamp the statement type, section number, a fixed
 * statement number, execution flags and the caller's server time. The logon builders add segments
 * to a chain in a fixed order: base, then AT and BI, then LG and AL, then credential fields or a
 * KT segment. Helper methods encode and decode credentials by XOR with KEYS in a hex text form
 * tagged by LOWER_CASE_S.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.CryptoUtils;
import com.rs.dv.util.Environment;
import com.rs.dv.util.Strings;
import com.rs.jdbc.dv.DvCredentials;
import com.rs.jdbc.dv.DvDataSource;
import com.rs.jdbc.dv.DvLogger;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;
import com.rs.jdbc.dv.DvVersion;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.transaction.xa.Xid;

import org.apache.logging.log4j.core.LogEvent;

/**
 * Singleton factory with no instance fields of its own; all its constants are static. It extends
 * DvLogger so the XA path can build its SQLException through throwingSQLException and trace output
 * can use getSimpleString.
 */
public final class CmbuBufferFactory extends DvLogger {

    /**
     * Eight-byte value written as the new password in the short-password logon path when the
     * credential carries no "/new" part; its length equals PASSWORD_LENGTH.
     */
    private static final byte[] ALL_BLANKS_PWD = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Shared empty result returned by encryptPasswordToChars for zero-length input, so no new
     * array is allocated for that case.
     */
    private final static char[] EMPTY_CHAR_ARRAY = new char[0];

    /**
     * Radix used to parse the two-character hex groups in isEncrypted and decryptPasswordToChars.
     */
    private final static int HEX_RADIX = 16;

    /**
     * Eager singleton returned by getFactory and used again inside
     * createPreparedStatementSplitBuffers.
     */
    private static final CmbuBufferFactory INSTANCE = new CmbuBufferFactory();

    /**
     * Per-position key for the credential encoding: the character or byte at position i is XORed
     * with KEYS[i % 8], so the key repeats every eight positions.
     */
    private static final int[] KEYS = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Boundary between the two logon credential layouts: an encoded password of at most this many
     * bytes goes into the password fields, and a longer one goes into the passphrase fields with
     * logon flag bit 2.
     */
    private final static int PASSWORD_LENGTH = 8;

    /**
     * Section number that the three-argument createHlBuffer applies. Commit, rollback and XA
     * recover replace it with 0 afterward, but the savepoint buffer keeps it.
     */
    private static final short DEFAULT_SECTION_NUMBER = 0x33;

    /**
     * Section number that createExecuteImmediateBuffer always writes; the sectionNumber argument
     * of that method is not used for it.
     */
    private static final short EXECUTE_IMMEDIATE_SECTION_NUMBER = 0x385;

    /**
     * Size of the combined gtrid plus bqual array sent in XA requests. The Xid interface limits
     * each part to 64 bytes, so 128 holds both, and the unused tail stays zero.
     */
    private static final int XID_LENGTH = 128;

    public static CmbuBufferFactory getFactory() {
        return INSTANCE;
    }

    /**
     * Package-level shortcut that builds a bare HL buffer with DEFAULT_SECTION_NUMBER; commit,
     * rollback, XA recover and savepoint all go through it.
     */
    CmbuHlBuffer createHlBuffer(CmbuCharacterConversion charset, int statementType, int lastTimeMicros) {
        return createHlBuffer(charset, statementType, DEFAULT_SECTION_NUMBER, lastTimeMicros);
    }

    /**
     * Creates buffer to issue commits.
     *
     * @param charset the character conversion
     * @param lastTimeMicros server time to use
     * @return the buffer
     */
    public CmbuHlBuffer createCommitBuffer(CmbuCharacterConversion charset, int lastTimeMicros) {
        // Statement type 310 goes through init, which sets statement number 1615 and the default
        // section. Both are then overwritten with 0, so the order of these calls matters.
        final CmbuHlBuffer buf = createHlBuffer(charset, 310, lastTimeMicros);
        buf.setStatementNumber((short) 0);
        buf.setSectionNumber((short) 0);
        return buf;
    }

    /**
     * The SQL text travels inside the HL SQL buffer with statement type 16, flags 32 and
     * EXECUTE_IMMEDIATE_SECTION_NUMBER.
     */
    public CmbuHlBuffer createExecuteImmediateBuffer(String sql, CmbuCharacterConversion charset, short sectionNumber,
            int lastTimeMicros) {
        CmbuHlSqlBuffer hlBuffer = CmbuHlSqlBuffer.create(sql, charset);
        init(hlBuffer, (short) 16, EXECUTE_IMMEDIATE_SECTION_NUMBER, (byte) 32,
                lastTimeMicros);
        return hlBuffer;
    }

    /**
     * Creates chain of buffers needed to issue a  batch Execute Immediate call.
     */
    public List<CmbuBufferChain> createExecuteBatchBuffer(
        List<String> sqlList,
        CmbuCharacterConversion charset,
        short sectionNumber,
        int lastTimeMicros,
        int maxBufferSize
    ) {
        // Each returned chain starts with its own base segment that carries flags 32 and the
        // server time. The per-statement segments then carry only the statement type and section,
        // so one request may hold many statements.
        List<CmbuBufferChain> bufferList = new ArrayList<>();
        final int size = sqlList.size();
        // The first chain is created before the loop, so an empty sqlList still yields a list with
        // one chain that holds only the base segment. Every chain is created with the total
        // statement count as its size argument.
        CmbuBufferChain bufferChain = new CmbuBufferChain(size, charset);
        CmbuBaseSegment baseSegment = bufferChain.addCmbuBaseSegment();
        baseSegment.setFlags((byte) 32);
        baseSegment.setTimeInMicroseconds(lastTimeMicros);
        bufferList.add(bufferChain);

        for (String sql : sqlList) {
            // Each statement becomes its own HL SQL segment, built with the same character
            // conversion as the chain.
            CmbuHlSqlSegment hlSegment = CmbuHlSqlSegment.create(sql, charset);
            // Only the body is initialized here, with type 16 and the caller's section number.
            // Flags and time live on the chain's base segment, not on each segment.
            init(hlSegment.getBody(), (short) 16, sectionNumber);
            // The frame adds a 4-byte length header, and each segment is padded to 4 bytes.
            if (bufferChain.size() + CmbuBuffer.roundUpTo4(hlSegment.size()) + 4 > maxBufferSize) {
                // The new chain is set up exactly like the first one, with a base segment, flags
                // 32 and the same time, and is added to the result before it receives the segment.
                bufferChain = new CmbuBufferChain(size, charset);
                baseSegment = bufferChain.addCmbuBaseSegment();
                baseSegment.setFlags((byte) 32);
                baseSegment.setTimeInMicroseconds(lastTimeMicros);
                bufferList.add(bufferChain);
            }
            bufferChain.addSegment(hlSegment);
        }

        return bufferList;
    }

    public List<CmbuHlParamsBatchBuffer> createExecuteBatchBufferPs(
        List<List<TypedValue>> valueListBatch,
        CmbuCharacterConversion charset,
        short sectionNumber,
        int lastTimeMicros,
        int maxBufferSize
    ) throws SQLException {

        // Two passes. The first finds per-column maximum sizes across all rows, so every split
        // buffer shares one column layout. The second groups rows into buffers under
        // maxBufferSize. valueListBatch must be non-empty because get(0) is read directly.
        List<CmbuHlParamsBatchBuffer> batchBufferList = new ArrayList<>();
        List<List<TypedValue>> tmpValueListBatch = new ArrayList<>();

        // The running request size starts with the HL overhead measured for the first row; row
        // data is added in the second pass.
        int bSize = CmbuHlParamsBatchBuffer.sizeOfHlBuffer(valueListBatch.get(0));
        final int valuesTotal = valueListBatch.get(0).size();
        // All four per-column arrays are sized from the first row, so every row is expected to
        // carry that many values in the same column order.
        int[] columnsByteSize = new int[valuesTotal];
        int[] columnsDataSize = new int[valuesTotal];
        int[] columnsSignificand = new int[valuesTotal];
        int[] columnsScale = new int[valuesTotal];

        for (List<TypedValue> typedValueList : valueListBatch) {
            int i = 0;
            for (TypedValue tv : typedValueList) {
                // For non-decimal values, each column keeps the largest data size and the largest
                // byte size seen in any row.
                if (!tv.isDecimal()) {
                    int dataSize = tv.getDataSize();
                    int byteSize = tv.getByteSize(dataSize);
                    if (columnsByteSize[i] < byteSize) {
                        columnsByteSize[i] = byteSize;
                    }
                    if (columnsDataSize[i] < dataSize) {
                        columnsDataSize[i] = dataSize;
                    }

                } else {
                    // Decimals track integer digits (precision minus scale) and scale separately,
                    // so that the combined precision fits every row. Example: DECIMAL(5,2) gives 3
                    // and 2, and DECIMAL(4,3) gives 1 and 3. The column becomes precision 3 + 3 =
                    // 6 with scale 3, so both 123.45 and 1.234 fit.
                    int scale = tv.getScale();
                    int significand = tv.getPrecision() - scale;
                    if (columnsSignificand[i] < significand) {
                        columnsSignificand[i] = significand;
                    }
                    if (columnsScale[i] < scale) {
                        columnsScale[i] = scale;
                    }

                    int maxScale = columnsScale[i];
                    int maxPrecision = columnsSignificand[i] + maxScale;
                    // The packed byte length is recomputed from the running maximum precision on
                    // every decimal row, so it grows as later rows widen the column.
                    int dataSize = CmbuRowData.decimalByteLength(maxPrecision);
                    int byteSize = tv.getByteSize(dataSize);

                    // Unlike the non-decimal branch, byteSize is assigned, not compared. It is
                    // derived from the current value for the current maximum data size.
                    columnsByteSize[i] = byteSize;

                    // data size packs the max precision and the max scale
                    columnsDataSize[i] = (short) (maxPrecision << 8 | maxScale);
                }

                i++;
            }
        }

        for (List<TypedValue> typedValueList : valueListBatch) {
            // The row size comes only from the shared columnsByteSize, so it is the same for every
            // row even though it is recomputed on each pass of the loop.
            int bTypedValueListSize = CmbuHlParamsBatchBuffer.sizeOfColumns(columnsByteSize);
            // The reply holds one HL body per row after the base segment, so it bounds the rows too.
            // Both frames add a 4-byte length header.
            if (((bSize + bTypedValueListSize) + 4 > maxBufferSize
                    || CmbuFullBuffer.BASE_BYTE_SIZE + CmbuHlBody.CMBUHLEN * (tmpValueListBatch.size() + 1) + 4 > maxBufferSize)
                    && !tmpValueListBatch.isEmpty()) {
                batchBufferList.add(
                    createExecuteBatchBufferPs(
                        tmpValueListBatch,
                        sectionNumber,
                        lastTimeMicros,
                        charset,
                        columnsByteSize,
                        columnsDataSize));
                // The new group starts with this row already counted: the HL overhead measured for
                // this row plus one row of column data. The row itself is added to the cleared
                // list just below.
                bSize = CmbuHlParamsBatchBuffer.sizeOfHlBuffer(typedValueList) + bTypedValueListSize;
                tmpValueListBatch.clear();
            } else {
                bSize += bTypedValueListSize;
            }
            tmpValueListBatch.add(typedValueList);
        }

        // Remaining rows form the last buffer. Because the input is non-empty, the method always
        // returns at least one buffer.
        if (!tmpValueListBatch.isEmpty()) {
            batchBufferList.add(
                createExecuteBatchBufferPs(
                    tmpValueListBatch,
                    sectionNumber,
                    lastTimeMicros,
                    charset,
                    columnsByteSize,
                    columnsDataSize));
        }
        return batchBufferList;
    }

    /**
     * Creates a buffer to assist in implementing {@link java.sql.Statement#executeBatch} on top
     * of data virtualization's Prepare and Execute calls. This will execute all of the assigned values for each
     * set of parameters
     *
     * @param valueListBatch list of lists of typed values. Each inner list corresponds to one of the prepared statement's
     *                       values
     * @return the buffer
     */
    public CmbuHlParamsBatchBuffer createExecuteBatchBufferPs(
        List<List<TypedValue>> valueListBatch,
        short sectionNumber,
        int lastTimeMicros,
        CmbuCharacterConversion charset,
        int[] columnsByteSize,
        int[] columnsDataSize
    ) throws SQLException {
        // The buffer layout is built from the shared column arrays, so each row uses the
        // batch-wide maximum sizes rather than its own sizes.
        CmbuHlParamsBatchBuffer hlBuffer =
            CmbuHlParamsBatchBuffer.create(valueListBatch, charset, columnsByteSize, columnsDataSize);

        // Statement type 15 matches createParamsBufferForUpdate. init runs before the values are
        // written, and then each row and parameter is placed by its batch and parameter index.
        init(hlBuffer, (short) 15, sectionNumber, (byte) 32, lastTimeMicros);
        for (int batchIndex = 0; batchIndex < valueListBatch.size(); batchIndex++) {
            List<TypedValue> oneSetOfParams = valueListBatch.get(batchIndex);
            for (int paramIndex = 0; paramIndex < oneSetOfParams.size(); paramIndex++) {
                hlBuffer.setValue(batchIndex, paramIndex, oneSetOfParams.get(paramIndex));
            }
        }
        return hlBuffer;
    }
    /**
     * Returns the logon buffer chain.
     *
     * @param dvDataSource            the data source
     * @param dvCredentialsIn         user and password information. If null, is taken from the dvDataSource.
     * @param mapReduceConnectionCount number of map reduce connections
     * @return the logon buffer chain
     */
    public CmbuBufferChain createLogonBufferChain(
        DvDataSource dvDataSource,
        DvCredentials dvCredentialsIn,
        int mapReduceConnectionCount,
        String clientHostName,
        String clientUserName,
        String clientExeDirectoryName,
        int clientProcessorCount,
        CharsetProxy charset,
        String connectString
    ) throws SQLException {

        // The chain receives base, AT and BI segments, then LG and AL segments, which is five in
        // total, matching the size given here. Segment text uses the default character conversion
        // chosen for the data source, not the connection charset.
        final CmbuBufferChain bufferChain = new CmbuBufferChain(5, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));

        fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName, clientProcessorCount, bufferChain);

        final CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(dvDataSource, clientHostName, clientUserName, clientExeDirectoryName, charset,
                connectString, bufferChain);

        // user
        final DvCredentials dvCredentials = dvCredentialsIn != null ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());

        // if forcing encode user to encrypted string OR the user is already encrypted. In the latter case, encryptPassword will
        // decrypt it. The indicator flag in buffer will be set in the same way so that DV will know user is encrypted.
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            final byte[] encodedUser =
                encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte) (logonFlags | 1));
        }

        // The stored password may carry "old/new" to change the password. Example: "abc/xyz" sends
        // "abc" and sets the new password to "xyz". A slash at index 0 is not treated as a
        // separator, so "/xyz" is sent whole as the password.
        String passwordAndNewPsw = new String(dvCredentials.getPassword());
        String password = passwordAndNewPsw;
        int slash = passwordAndNewPsw.indexOf('/');
        if (slash > 0) {
            password = passwordAndNewPsw.substring(0,slash);
        }

        // encryptPasswordToBytes pads its result to at least eight bytes, so any password of up to
        // eight encoded bytes produces exactly eight bytes and takes the password branch.
        byte[] pwdBytes = encryptPasswordToBytes(password.toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
        if (pwdBytes.length <= PASSWORD_LENGTH) {
            byte[] newPassword = ALL_BLANKS_PWD;
            // Without a slash the new-password field gets ALL_BLANKS_PWD. With a slash, the text
            // after it is encoded using the same upper-case setting as the password.
            if (slash > 0) {
                newPassword = encryptPasswordToBytes(passwordAndNewPsw.substring(slash+1).toCharArray(),
                        Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            }
            lgSegment.setPassword(pwdBytes);
            lgSegment.setNewPassword(newPassword);
        } else {
            // get the non-uppercased password from DvCredentials
            assert dvCredentials.getNotUpperCased() != null;
            // Passphrases keep their original case, so they are read from the credentials without
            // upper-casing. The assert is checked only when assertions are enabled.
            passwordAndNewPsw = new String(dvCredentials.getNotUpperCased().getPassword());
            password = passwordAndNewPsw;
            slash = passwordAndNewPsw.indexOf('/');
            if (slash > 0) {
                password = passwordAndNewPsw.substring(0,slash);
            }
            // regardless of whether the password is encrypted or not, server expects encrypted "passphrase".
            byte[] pfBytes = encryptPasswordToBytes(password.toCharArray(), Charsets.IBM_DEFAULT, false); // do not auto-upper-case
            // type 2 password, use personal passphrase
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte) (logonFlags | 2));
            lgSegment.setPassphraseLength((short) pfBytes.length);
            lgSegment.setPassphrase(pfBytes);
            // A new passphrase is written only when the original-case text has a slash after the
            // first character; otherwise those fields keep whatever CmbuLgSegment.create left
            // there.
            if (slash > 0) {
                byte[] pfnBytes = encryptPasswordToBytes(passwordAndNewPsw.substring(slash+1).toCharArray(), Charsets.IBM_DEFAULT, false); // do not auto-upper-case
                lgSegment.setNewPassphraseLength((short) pfnBytes.length);
                lgSegment.setNewPassphrase(pfnBytes);
            }
        }
        return bufferChain;
    }

    public CmbuBufferChain createDiffieHellmanBuffer(
        DvDataSource dvDataSource,
        int mapReduceConnectionCount,
        String clientHostName,
        String clientUserName,
        int clientProcessorCount
    ) throws SQLException {

        // First step of the Diffie-Hellman logon: a three-segment chain of base, AT and BI, where
        // BI announces encryption method 1 and carries the client key from CryptoUtils. The
        // server's reply supplies the dhB later passed to createLogonDhBufferChain.
        CmbuBufferChain bufferChain = new CmbuBufferChain(3, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        CmbuBiSegment biSegment = fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName,
                clientProcessorCount, bufferChain);
        biSegment.setEncryptionMethod((byte) 1);
        biSegment.setDiffieHellmanKey(CryptoUtils.DH_KEY);
        return bufferChain;
    }

    private CmbuBiSegment fillLogonAtAndBiSegments(
        DvDataSource dvDataSource,
        int mapReduceConnectionCount,
        String clientHostName,
        int clientProcessorCount,
        CmbuBufferChain bufferChain
    ) throws SQLException {
        // The base segment is added first, so AT and BI follow it in the chain; callers that build
        // LG and AL afterward rely on this order.
        bufferChain.addCmbuBaseSegment();
        final CmbuAtSegment atSegment = CmbuAtSegment.create(
                CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        atSegment.setProgramName("OPDBTP");
        // The processor count is cast to short, and the map-reduce task count further down is cast
        // to byte; each cast keeps only the low bits of the int.
        atSegment.setProcessorCount((short) clientProcessorCount);
        atSegment.setFunctionalLevel((byte) 0);
        atSegment.setNewPortNumber((short) -1);
        atSegment.setHostName(clientHostName);
        atSegment.setClientMachineIdentifier(-1L);
        bufferChain.addSegment(atSegment);

        // The returned BI segment is already in the chain, and callers such as
        // createDiffieHellmanBuffer set further fields on it afterward.
        final CmbuBiSegment biSegment = CmbuBiSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        biSegment.setLength((short) 450);
        biSegment.setDataCompressionCapability(dvDataSource.getCompressionCapability());
        biSegment.setMoreApplicationFlags3((byte) 0xC0);
        biSegment.setPointerEncodingCapability((byte) 0x12);
        biSegment.setDataEncodingCapability((byte) 0x97);
        biSegment.setDataEncodingCapability2((byte) 0xC8);
        biSegment.setApplicationFunctionFlags((byte) 0x82);
        biSegment.setMoreApplicationFunctionFlags1((byte) 0x7F);
        // The base value is 0xE8, and bit 2 is added when column name correlation ids are enabled
        // on the data source. Example: enabled gives 0xE8 | 2 = 0xEA, disabled leaves 0xE8.
        byte moreAppFlags1 = (byte) (0xE8 |
                (dvDataSource.getAdabasColumnNameCorrelationIds() ? 2 : 0));
        biSegment.setMoreApplicationFlags1(moreAppFlags1);
        biSegment.setMoreApplicationFlags2((byte) 0x3E);
        biSegment.setProcessingFunctionFlags(12525711);
        // XA support adds bit 16 through addMoreApplicationFunctionFlags3, rather than replacing
        // that byte. A configured transaction manager separately sets manager type 4.
        if (dvDataSource.getXaEnabled()) {
            biSegment.addMoreApplicationFunctionFlags3((byte) 16);
        }
        if (dvDataSource.getXaTransactionManager() != null) {
            biSegment.setTransactionManagerType((byte) 4);
        }
        biSegment.setOdbcCatalogLevel((byte) 7);
        // The maximum buffer size advertised here is taken from the data source.
        biSegment.setMaximumBufferSize(dvDataSource.getMaximumBufferSize());
        biSegment.setDbmsType(dvDataSource.getDatabaseType().value());
        biSegment.setMaxColumns((short) 20000);
        biSegment.setLookasideConversionBufferSize((short) 400);
        biSegment.setCurrentFunctionalLevel((byte) 4);
        biSegment.setLobFunctionalityRequested((byte) 0x80);
        biSegment.setMaxSqlStringLength(2097152);
        biSegment.setMapReduceEnabled(dvDataSource.isMapReduceClientEnabled());
        // The byte cast keeps the low 8 bits, so counts above 127 become negative values.
        biSegment.setMapReduceMaximumTasks((byte) mapReduceConnectionCount);
        bufferChain.addSegment(biSegment);
        return biSegment;
    }

    public CmbuBufferChain createLogonDhBufferChain(
        DvDataSource dvDataSource,
        DvCredentials dvCredentialsIn,
        byte[] dhB,
        String clientHostName,
        String clientUserName,
        String clientExeDirectoryName,
        CharsetProxy charset,
        String connectString
    ) throws
        SQLException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        InvalidKeySpecException,
        NoSuchPaddingException,
        InvalidAlgorithmParameterException,
        IllegalBlockSizeException,
        BadPaddingException {

        // Second Diffie-Hellman step. The chain has base, LG and AL segments only, because AT and
        // BI were sent by createDiffieHellmanBuffer. Passwords are decoded to characters and
        // AES-encrypted with the server value dhB, instead of using the KEYS encoding.
        CmbuBufferChain bufferChain = new CmbuBufferChain(3, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));

        bufferChain.addCmbuBaseSegment();

        final CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(
            dvDataSource,
            clientHostName,
            clientUserName,
            clientExeDirectoryName,
            charset,
            connectString,
            bufferChain
        );

        // user
        final DvCredentials dvCredentials = dvCredentialsIn != null ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());

        // if forcing encode user to encrypted string OR the user is already encrypted. In the latter case, encryptPassword will
        // decrypt it. The indicator flag in buffer will be set in the same way so that DV will know user is encrypted.
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            final byte[] encodedUser =
                encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte) (logonFlags | 1));
        }

        String passwordAndNewPsw = new String(dvCredentials.getPassword());
        String password = passwordAndNewPsw;
        char[] newPassword = null;
        int slash = passwordAndNewPsw.indexOf('/');
        if (slash > 0) {
            password = passwordAndNewPsw.substring(0,slash);
        }
        // Only text in the tagged hex form is decoded, and only decoded text is upper-cased. A
        // plain password is returned unchanged, in its original case.
        char[] pwdChars = decryptPasswordToChars(password.toCharArray(), dvDataSource.getPasswordToUpperCase());

        // Here the threshold applies to the character count of the decoded password, not to an
        // encoded byte count. Example: a nine-character password takes the passphrase branch.
        if (pwdChars.length <= PASSWORD_LENGTH) {
            byte[] encryptedPassword = CryptoUtils.aesEncrypt(dhB, pwdChars);
            lgSegment.setAesEncryptedPassword(encryptedPassword);
        } else {
            // get the non-uppercased password from DvCredentials
            assert dvCredentials.getNotUpperCased() != null;
            passwordAndNewPsw = new String(dvCredentials.getNotUpperCased().getPassword());
            password = passwordAndNewPsw;
            slash = passwordAndNewPsw.indexOf('/');
            if (slash > 0) {
                password = passwordAndNewPsw.substring(0, slash);
            }
            // The passphrase path decodes the original-case text without upper-casing, sets logon
            // flag bit 2, and records the passphrase length in characters. Any "/new" part after
            // the slash is dropped on this path.
            char[] pfChars = decryptPasswordToChars(password.toCharArray(), false); // do not uppercase
            // type 2 password, use personal passphrase
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte) (logonFlags | 2));
            byte[] encryptedPassword = CryptoUtils.aesEncrypt(dhB, pfChars);
            lgSegment.setAesEncryptedPassphrase(encryptedPassword);
            lgSegment.setPassphraseLength((short) pfChars.length);
        }

        return bufferChain;
    }

    public CmbuBufferChain createLogonKerberosBufferChain(
        DvDataSource dvDataSource,
        DvCredentials dvCredentialsIn,
        byte[] kBlob,
        int mapReduceConnectionCount,
        String clientHostName,
        String clientUserName,
        String clientExeDirectoryName,
        int clientProcessorCount,
        CharsetProxy charset,
        String connectString
    ) throws SQLException {

        // The Kerberos chain holds the same base, AT, BI, LG and AL segments as the plain logon,
        // with no password fields. Instead, a KT segment carrying the caller's kBlob is appended
        // last.
        CmbuBufferChain bufferChain = new CmbuBufferChain(5, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));

        fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName, clientProcessorCount, bufferChain);

        final CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(dvDataSource, clientHostName, clientUserName, clientExeDirectoryName, charset,
                connectString, bufferChain);

        // user
        final DvCredentials dvCredentials = dvCredentialsIn != null ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());

        // if forcing encode user to encrypted string OR the user is already encrypted. In the latter case, encryptPassword will
        // decrypt it. The indicator flag in buffer will be set in the same way so that DV will know user is encrypted.
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            final byte[] encodedUser =
                    encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte) (logonFlags | 1));
        }

        /*
        Length & LAN ID Valid Flags
         */
        lgSegment.setKerberosFlags((byte) 0xA0);

        final CmbuKtSegment ktSegment = new CmbuKtSegment(kBlob, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        bufferChain.addSegment(ktSegment);

        return bufferChain;
    }

    /**
     * Builds the AL segment (subsystem, plan, request module and driver build details) and the LG
     * segment (client, application and logon flags). It embeds AL inside LG and then adds LG
     * followed by AL to the chain, so both also appear as separate segments.
     */
    private CmbuLgSegment fillLogonAlAndLgSegments(
        DvDataSource dvDataSource,
        String clientHostName,
        String clientUserName,
        String clientExeDirectoryName,
        CharsetProxy charset,
        String connectString,
        CmbuBufferChain bufferChain
    ) {
        // information
        final CmbuAlSegment alBuffer = CmbuAlSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        alBuffer.setSubsystemName(dvDataSource.getSubsystem());
        alBuffer.setPlanName(dvDataSource.getPlan());
        alBuffer.setFunctionName("OPEN");
        alBuffer.setDbrmName(dvDataSource.getDatabaseRequestModule());

        // A fixed eight-byte value sent on every logon; it is not derived from the data source or
        // the build.
        alBuffer.setDbrmTimestamp(new byte[] { (byte) 0x0D, (byte) 0x9E, (byte) 0x7E, (byte) 0x2D, (byte) 0x08, (byte) 0xF1, (byte) 0xF0, (byte) 0xF1 });
        alBuffer.setCatalogPrefix(dvDataSource.getCatalogPrefixString());
        alBuffer.setOdbcVersion((byte) DvVersion.getDriverMajorVersion());
        alBuffer.setOdbcRelease((byte) DvVersion.getDriverMinorVersion());
        // The build time drives the compile date fields. The year is stored as an offset from
        // 1900, and the month is shifted by one because Calendar.MONTH counts from 0, so January
        // is sent as 1.
        final long lastCompiled = DvVersion.getCompileTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastCompiled);
        // The modulo keeps the last four decimal digits. Example: maintenance version 123456 is
        // sent as 3456.
        alBuffer.setOdbcModification((short) (DvVersion.getMaintVersion() % 10000));
        alBuffer.setOdbcCompileYear((byte) (cal.get(Calendar.YEAR) - 1900));
        alBuffer.setOdbcCompileMonth((byte) (cal.get(Calendar.MONTH) + 1));
        alBuffer.setOdbcCompileDay((byte) cal.get(Calendar.DAY_OF_MONTH));

        // connection
        final CmbuLgSegment lgSegment =
            CmbuLgSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        lgSegment.setLanId(clientUserName);
        lgSegment.setDomainName("NOT AVAILABLE");
        lgSegment.setDriverVersionLevelNumber((byte) DvVersion.getDriverMajorVersion());
        lgSegment.setHostName(clientHostName);
        lgSegment.setApplicationName(dvDataSource.getApplicationName());
        lgSegment.setApplicationModuleName("JAVA.EXE");
        lgSegment.setGenericConnectionName("");
        lgSegment.setGenericTransactionName(dvDataSource.getCicsTransactionName());
        lgSegment.setExeDirectoryName(clientExeDirectoryName);
        lgSegment.setXmlColumnDatatype(CmbuLgSegment.XmlColumnDatatype.CLOB);
        lgSegment.setEmbeddedAlSegment(alBuffer);
        lgSegment.setOdbcData(connectString);
        Environment environment = new Environment();
        boolean insideStudio = environment.insideStudio();
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing or other
        // property value counts as false.
        boolean isSuperUser = Boolean.parseBoolean(System.getProperty("DV_DRIVER_CLIENT_SUPERUSER"));
        // Bit 0x10 is always set. Bit 8 is set when the super-user property or insideStudio holds,
        // and bit 4 only when one of those holds and server trace is not deactivated. Examples: an
        // ordinary client gives 0x10, and a super user with trace active gives 0x1C. Callers OR in
        // bits 1 and 2 later.
        lgSegment.setLogonFlags((byte) (0x10 |
                (isSuperUser || insideStudio ? 8 : 0) |
                (!(isSuperUser || insideStudio) || dvDataSource.getDeactivateServerTrace() ? 0 : 4)));
        lgSegment.setUserParameter(dvDataSource.getUserParam());

        // embed the client charset - it will be used as the DRIVER_CCSID at the server
        lgSegment.setCcsid(Charsets.toCcsidFromCharset(charset));

        // Exact, case-sensitive matching against "AZK" and "QMF". Any other value, including the
        // default empty string, sets no special key.
        final String specialClientProp = System.getProperty("DV_DRIVER_CLIENT_APPLICATION", "");
        switch (specialClientProp) {
            case "AZK":
                lgSegment.setSpecialKeyAzk();
                break;
            case "QMF":
                lgSegment.setSpecialKeyQmf();
                break;
            default:
                break;
        }

        // The order LG then AL is part of the chain layout, following whatever segments the caller
        // added before.
        bufferChain.addSegment(lgSegment);
        bufferChain.addSegment(alBuffer);
        return lgSegment;
    }

    public CmbuHlBuffer createSqlBuffer(String sql, CmbuCharacterConversion charset, short sectionNumber, int lastTimeMicros,
            int mrClientNo, int mrClientCount) {
        // Short form: the caller's map-reduce values are passed through, with an empty VPD group
        // name and zero VPD timeout, thread count and member count.
        return createSqlBuffer(sql, charset, sectionNumber, lastTimeMicros, mrClientNo, mrClientCount, "",
                (short) 0, (byte) 0, (byte) 0);
    }

    public CmbuHlBuffer createSqlBuffer(String sql, CmbuCharacterConversion charset, short sectionNumber, int lastTimeMicros,
            int mrClientNo, int mrClientCount, String vpdGroupName, short vpdGroupFormationTimeout, byte vpdIoThreads, byte vpdMemberCount) {
        final CmbuHlSqlBuffer hlBuffer = CmbuHlSqlBuffer.create(sql, charset);
        // Statement type -23 is also used for callable statements. The VPD and map-reduce fields
        // go on the body after init has run.
        init(hlBuffer, (short) -23, sectionNumber, (byte) 32, lastTimeMicros);
        final CmbuHlBody body = hlBuffer.getBody();
        body.setMapReduceClientNumber((byte) mrClientNo);
        body.setMapReduceClientCount((byte) mrClientCount);
        body.setVpdGroupName(vpdGroupName);
        body.setVpdGroupFormationTimeout(vpdGroupFormationTimeout);
        body.setVpdIoThreads(vpdIoThreads);
        body.setVpdMemberCount(vpdMemberCount);
        return hlBuffer;
    }

    public CmbuHlBuffer createFetchBuffer(CmbuCharacterConversion charset, short sectionNumber, int lastTimeMicros) {
        return createHlBuffer(charset, 4, sectionNumber, lastTimeMicros);
    }

    public CmbuHlBuffer createCloseCursorBuffer(CmbuCharacterConversion charset, short sectionNumber, int lastTimeMicros) {
        return createHlBuffer(charset, 5, sectionNumber, lastTimeMicros);
    }

    private CmbuHlBuffer createHlBuffer(CmbuCharacterConversion charset, int statementType, short sectionNumber, int lastTimeMicros) {
        final CmbuHlBuffer hlBuffer = CmbuHlBuffer.create(charset);
        init(hlBuffer, (short) statementType, sectionNumber, (byte) 32, lastTimeMicros);
        return hlBuffer;
    }

    public CmbuHlPreparedStatementBuffer createPsQueryBuffer(
        String query,
        short parameterCount,
        short sectionNumber,
        CmbuCharacterConversion charset,
        int lastTimeMicros,
        int mrClientNumber,
        int mrClientCount,
        String vpdGroupName,
        short vpdGroupFormationTimeout, byte vpdIoThreads, byte vpdMemberCount
    ) throws SQLException {
        // At least one parameter slot is always allocated. Example: a statement with 0 markers
        // gets a buffer with 1 slot, while 3 markers get 3. Statement type -76 distinguishes this
        // prepare request.
        CmbuHlPreparedStatementBuffer hlBuffer = CmbuHlPreparedStatementBuffer.create(query, (short) Math.max(1, parameterCount), charset);
        init(hlBuffer, (short) -76, sectionNumber, (byte) 32, lastTimeMicros);
        CmbuHlBody body = hlBuffer.getBody();
        body.setMapReduceClientNumber((byte) mrClientNumber);
        body.setMapReduceClientCount((byte) mrClientCount);
        body.setVpdGroupName(vpdGroupName);
        body.setVpdGroupFormationTimeout(vpdGroupFormationTimeout);
        body.setVpdIoThreads(vpdIoThreads);
        body.setVpdMemberCount(vpdMemberCount);
        return hlBuffer;
    }

    public CmbuHlCallableStatementBuffer createCallableQueryBuffer(
        String sql,
        List<TypedValue> parameters,
        boolean truncate,
        short sectionNumber,
        CmbuCharacterConversion charset,
        int lastTimeMicros
    ) throws SQLException {

        // The SQL text may be shortened by truncateCallStatement before the buffer is sized. Only
        // parameters flagged isBaseSQLVAR receive values, at their index in the full parameter
        // list.
        final CmbuHlCallableStatementBuffer hlBuffer = CmbuHlCallableStatementBuffer.create(
                truncate ? truncateCallStatement(sql) : sql, parameters, charset);
        init(hlBuffer, (short) -23, sectionNumber, (byte) 32, lastTimeMicros);
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).isBaseSQLVAR) {
                hlBuffer.setValue(i, parameters.get(i));
            }
        }
        return hlBuffer;
    }

    // keeps the statement up to and including the first '(' and appends an ellipsis

    private String truncateCallStatement(String sql) {
        // indexOf returns -1 when there is no parenthesis, so adding 1 gives 0, which marks that
        // case. Examples: "CALL P(?, ?)" becomes "CALL P(..." and "CALL P()" and "CALL P" are
        // returned unchanged.
        int leftParen = sql.indexOf('(') + 1;
        String elipsis = "...";
        if (leftParen == 0 || sql.charAt(leftParen) == ')') {
            leftParen = sql.length();
            elipsis = "";
        }
        return sql.substring(0, leftParen) + elipsis;
    }

    /**
     * Creates buffer to issue rollback.
     *
     * @param charset the character conversion
     * @param lastTimeMicros server time to use
     * @return the buffer
     */
    public CmbuHlBuffer createRollbackBuffer(CmbuCharacterConversion charset, int lastTimeMicros) {
        // Same pattern as commit, but with statement type 277; statement and section numbers are
        // zeroed after init.
        final CmbuHlBuffer buf = createHlBuffer(charset, 277, lastTimeMicros);
        buf.setStatementNumber((short) 0);
        buf.setSectionNumber((short) 0);
        return buf;
    }

    public CmbuHlBuffer createXaRecoverBuffer(CmbuCharacterConversion charset, int lastTimeMicros) {
        // The value 65474 equals XaOperation.RECOVER. This variant sends it as a bare HL buffer
        // with no parameters, and the short cast in init stores it as -62.
        final CmbuHlBuffer buf = createHlBuffer(charset, 65474, lastTimeMicros);
        buf.setStatementNumber((short) 0);
        buf.setSectionNumber((short) 0);
        return buf;
    }

    public CmbuHlParamsBuffer createParamsBuffer(List<TypedValue> parameters, short sectionNumber,
                CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        // Plain parameter execution uses statement type 3, while createParamsBufferForUpdate uses
        // 15, the same type as the prepared-statement batch.
        return createParamsBuffer(3, parameters, sectionNumber, charset, lastTimeMicros);
    }

    public CmbuHlParamsBuffer createParamsBufferForUpdate(List<TypedValue> parameters, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        return createParamsBuffer(15, parameters, sectionNumber, charset, lastTimeMicros);
    }

    /**
     * Statement type codes for XA requests. init casts them to short, so the high values become
     * negative. Example: 65479 is stored as -57.
     */
    public static enum XaOperation {
        START(65479),
        END(65478),
        COMMIT(65476),
        PREPARE(65477),
        ROLLBACK(65475),
        RECOVER(65474),
        FORGET(65473);

        public final int statementType;

        XaOperation(int statementType) {
            this.statementType = statementType;
        }
    }

    public CmbuHlParamsBuffer createXaParamsBuffer(XaOperation xaop, Xid xid, int flags,
            short sectionNumber, CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException, UnsupportedEncodingException {
        // Parameters are added in a fixed order that the server reads by position: format id,
        // gtrid length, bqual length, the 128-byte xid, the hash, flags, then the hash again. Type
        // code 496 is used for the integers and 452 for the fixed-length string.
        List<TypedValue> parameters = new ArrayList<TypedValue>();
        TypedValue formatIdParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        formatIdParam.value = xid.getFormatId();
        parameters.add(formatIdParam);

        final TypedValue gtridLengthParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        byte[] gtrid = xid.getGlobalTransactionId();
        gtridLengthParam.value = gtrid.length;
        parameters.add(gtridLengthParam);


        final TypedValue bqualLengthParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        byte[] bqual = xid.getBranchQualifier();
        bqualLengthParam.value = bqual.length;
        parameters.add(bqualLengthParam);

        final byte[] xidBytes = new byte[XID_LENGTH];
        // The branch qualifier is packed right after the global id, and the rest of the 128 bytes
        // stays zero. System.arraycopy throws if the two parts together exceed 128 bytes.
        System.arraycopy(gtrid, 0, xidBytes, 0, gtrid.length);
        System.arraycopy(bqual, 0, xidBytes, gtrid.length, bqual.length);
        final TypedValue xidParam = new TypedValue(452, xidBytes.length);
        // The bytes become a string through the connection charset name, which is why this method
        // declares UnsupportedEncodingException.
        xidParam.value = new String(xidBytes, charset.getCharsetProxy().name());
        parameters.add(xidParam);

        // xid hash is built from the MD5 digest of gtrid + bqual, i.e. of xidBytes
        final String algorithm = "MD5";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider becomes an SQLException through the inherited
            // throwingSQLException.
            throw throwingSQLException(e, "Can't get message digest algorithm \"%s\"", algorithm);
        }

        // The digest covers all 128 bytes, zero tail included. Its 16 bytes are read as four
        // big-endian ints (ByteBuffer's default order) and XORed together. Example: words a, b, c
        // and d give a ^ b ^ c ^ d.
        byte[] digest = md.digest(xidBytes);
        ByteBuffer digbb = ByteBuffer.wrap(digest);
        int xidhash = 0;
        for (int i = 0; i < digest.length; i = i + 4) {
            int hashPart = digbb.getInt(i);
            xidhash = xidhash ^ hashPart;
        }
        TypedValue xidHashParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xidHashParam.value = xidhash;
        parameters.add(xidHashParam);

        TypedValue xaFlagsParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xaFlagsParam.value = flags;
        parameters.add(xaFlagsParam);

        final TypedValue xidHash2Param = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xidHash2Param.value = xidhash;
        parameters.add(xidHash2Param);

        // The XA operation chooses the statement type, and all seven parameters have isBaseSQLVAR
        // set by TypedValue, so createParamsBuffer writes every value.
        CmbuHlParamsBuffer xaParamsBuffer = createParamsBuffer(xaop.statementType, parameters,
                sectionNumber, charset, lastTimeMicros);
        return xaParamsBuffer;
    }

    public CmbuHlParamsBuffer createFetchLobBuffer(List<TypedValue> parameters, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        // The LOB requests differ only in statement type: 65465 for fetch, 65454 for locator
        // assignment and 65455 for concatenation.
        return createParamsBuffer(65465, parameters, sectionNumber, charset, lastTimeMicros);
    }

    public CmbuHlParamsBuffer createAssignLobToLobLocatorBuffer(List<TypedValue> parameters, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        return createParamsBuffer(65454, parameters, sectionNumber, charset, lastTimeMicros);
    }

    public CmbuHlParamsBuffer createConcatLobBuffer(List<TypedValue> parameters, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        return createParamsBuffer(65455, parameters, sectionNumber, charset, lastTimeMicros);
    }

    private CmbuHlParamsBuffer createParamsBuffer(int statementType, List<TypedValue> parameters, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        // The buffer is sized from the full parameter list and initialized with flags 32 before
        // any value is written. Values are then written only for isBaseSQLVAR parameters, at their
        // list index.
        final CmbuHlParamsBuffer hlBuffer = CmbuHlParamsBuffer.create(parameters, charset);
        init(hlBuffer, (short) statementType, sectionNumber, (byte) 32, lastTimeMicros);

        for (int i = 0; i < parameters.size(); i++) {
            TypedValue param = parameters.get(i);
            if (param.isBaseSQLVAR) {
                hlBuffer.setValue(i, param);
            }
        }

        return hlBuffer;
    }

    /**
     * Returns buffer list used for putNext function.
     *
     * @param logger    the logger
     * @param realParams full set of putNext parameters
     * @param mxbu maximum buffer size
     * @param charset the character conversion
     * @param lastTimeMicros last time to use
     * @param sectionNumber sectionNumber to be used
     * @return list with one buffer per chunk
     * @throws SQLException when invalid values are present
     */
    public List<CmbuHlBuffer> createPutNextSegmentBuffers(DvLogger logger, ByteBuffer realParams, int mxbu, short sectionNumber,
            CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {

        // each of these buffers will contain some metadata and one putNext piece. So each piece
        // size must be smaller than mxbu - sum(metadata). At the moment sum(metadata) comes to 1130, so:
        final List<CmbuHlBuffer> buffers = new ArrayList<>();
        final int bufferSizeWithoutLobData = 1130;
        // Each chunk leaves room for the fixed 1130 bytes of request overhead. Example: mxbu 32000
        // gives chunks of 30870 bytes.
        final int chunkSize = mxbu - bufferSizeWithoutLobData;
        // Data is read from the buffer's current position up to its limit, and chunkOffset tracks
        // the read start separately from the buffer position.
        final int sizeOfSqldaPlusParams = realParams.limit() - realParams.position();

        // chop and add buffers until byte array terminates
        int chunkOffset = realParams.position();
        int realChunkSize;
        // Example: 70000 bytes with chunkSize 30870 give chunks of 30870, 30870 and 8260 bytes.
        // Every chunk repeats the declared total of 70000.
        for (int bytesLeft = sizeOfSqldaPlusParams; bytesLeft > 0; bytesLeft -= realChunkSize) {
            // create individual piece buffers with corresponding sqlda member values
            List<TypedValue> parameters = new ArrayList<TypedValue>();

            // "new or continue" flag: 1 letter string with "N" or "C" respectively
            final TypedValue newOrContinue = new TypedValue(452, 1);
            // Only the first chunk is marked "N"; it is recognised because bytesLeft still equals
            // the full size.
            newOrContinue.value = (bytesLeft == sizeOfSqldaPlusParams) ? "N" : "C";
            parameters.add(newOrContinue);

            // "piecetype" flag: string with "P"
            final TypedValue paramOrMarker = new TypedValue(452, 1);
            paramOrMarker.value = "P";
            parameters.add(paramOrMarker);

            // "declared_length" integer, which is the total number of bytes to be sent
            final TypedValue totalSizeParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
            totalSizeParam.value = sizeOfSqldaPlusParams;
            parameters.add(totalSizeParam);

            // "length" integer, which is the number of bytes in the following data member of the SQLDA, i.e. the size
            // of this chunk
            final TypedValue chunkSizeParam = new TypedValue(496, CmbuBuffer.FieldType.INT.length());
            // The last chunk is shorter whenever the total is not a multiple of chunkSize, and its
            // length parameter reflects that.
            realChunkSize = Math.min(bytesLeft, chunkSize);
            chunkSizeParam.value = realChunkSize;
            parameters.add(chunkSizeParam);

            // "data" object - which is the piece itself, wrapped in a CmbuStreamDescriptor
            final TypedValue dataParam = new TypedValue(404, -1);
            final byte[] dataBytes = new byte[realChunkSize];
            // The position is reset on every pass, because get advances it and the loop relies on
            // chunkOffset instead.
            realParams.position(chunkOffset);
            realParams.get(dataBytes);
            // The chunk is copied into its own array, so later changes to realParams do not affect
            // chunks already built.
            dataParam.value = new CmbuStreamDescriptor(new ByteArrayInputStream(dataBytes), dataBytes.length);
            parameters.add(dataParam);

            // now create
            CmbuHlParamsBuffer chunkBuffer = createParamsBuffer(
                    65466, parameters, sectionNumber, charset, lastTimeMicros);

            // buffer cannot be larger than maximum buffer size for normal chunks.
            // since chunkSize is picked dynamically.
            if (realChunkSize == chunkSize) {
                // These asserts run only when assertions are enabled. A full chunk is expected to
                // fill mxbu exactly, which holds only while the 1130-byte overhead figure matches
                // the real layout.
                assert chunkBuffer.getByteBuffer().limit() == mxbu;
            } else {
                assert chunkBuffer.getByteBuffer().limit() <= mxbu;
            }

            // set scale and precision values of the putNext sqlda members
            chunkBuffer.getSqldaBuffer().getSqlVar(0).setScale((byte) 1);
            chunkBuffer.getSqldaBuffer().getSqlVar(1).setScale((byte) 1);
            chunkBuffer.getSqldaBuffer().getSqlVar(2).setScale((byte) 4);
            chunkBuffer.getSqldaBuffer().getSqlVar(3).setScale((byte) 4);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setLength(-1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setScale((byte) -1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setPrecision((byte) -1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setExtendedLength(0);

            logger.trace(DvMarkers.BUFFER_PARAM, chunkBuffer.getBytes(), chunkBuffer.getByteBuffer().limit(),
                    charset.getCharsetProxy(), "chunk", (Object[]) null);
            logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, chunkBuffer, "%s Chunk: ", getSimpleString());

            // then add pieces
            buffers.add(chunkBuffer);
            // The offset advances by the size just copied, matching the loop's bytesLeft
            // decrement.
            chunkOffset += realChunkSize;
        }
        return buffers;
    }

    public List<CmbuHlBuffer> createPreparedStatementSplitBuffers(DvLogger logger, CmbuHlParamsBuffer fullExecBuffer, int mxbu,
                short sectionNumber, CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {
        // get realParams via preparedStatement buffer:
        int startOfSqldaPlusParams = fullExecBuffer.getSqldaBuffer().getOffset();
        // The region sent in pieces runs from the SQLDA offset to the limit of the fully built
        // execute buffer.
        int sizeOfSqldaPlusParams = fullExecBuffer.getByteBuffer().limit() - startOfSqldaPlusParams;

        // wrap with an offset sets position to the SQLDA start and limit to the buffer's end, and
        // it shares the backing array. createPutNextSegmentBuffers therefore reads exactly that
        // region without copying first.
        ByteBuffer realParams = ByteBuffer.wrap(fullExecBuffer.getByteBuffer().array(), startOfSqldaPlusParams, sizeOfSqldaPlusParams);
        final byte[] array = realParams.array();
        // The trace receives the whole backing array with realParams.limit(), which equals the
        // execute buffer's limit, so the bytes before the SQLDA are included too.
        logger.trace(DvMarkers.BUFFER_PARAM, array, realParams.limit(), charset.getCharsetProxy(), "realParams",
                (Object[]) null);

        // Put together buffer list
        List<CmbuHlBuffer> buffers = createPutNextSegmentBuffers(logger, realParams, mxbu, sectionNumber, charset, lastTimeMicros);

        // finally build last buffer, which contains no LOB data and no parameters
        final List<TypedValue> withoutParams = new ArrayList<>();
        // The closing buffer is a type-15 request with no parameters, sent after all putNext
        // pieces.
        final CmbuHlParamsBuffer lastBuffer = getFactory().createParamsBufferForUpdate(
                withoutParams,
                sectionNumber,
                charset,
                lastTimeMicros);
        // This replaces the execution flags 2 value 8 written by init, and differs from every
        // preceding piece.
        lastBuffer.setExecutionFlags2((byte) 0x80);
        logger.trace(DvMarkers.BUFFER_PARAM, lastBuffer.getBytes(), lastBuffer.getByteBuffer().limit(), charset.getCharsetProxy(), "last chunk",
                (Object[]) null);
        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, lastBuffer, "%s Last piece: ", getSimpleString());
        buffers.add(lastBuffer);

        return buffers;
    }

    public List<CmbuHlBuffer> createCallableStatementSplitBuffers(DvLogger logger, CmbuHlCallableStatementBuffer fullCallableBuffer, String nativeSql, int mxbu,
                short sectionNumber, CmbuCharacterConversion charset, int lastTimeMicros) throws SQLException {

        // get realParams via callableStatement buffer:
        int startOfSqldaPlusParams = fullCallableBuffer.getSqlda().getOffset();
        // Same splitting as the prepared-statement path, but the region starts at the callable
        // buffer's SQLDA offset.
        int sizeOfSqldaPlusParams = fullCallableBuffer.getByteBuffer().limit() - startOfSqldaPlusParams;

        ByteBuffer realParams = ByteBuffer.wrap(fullCallableBuffer.getByteBuffer().array(), startOfSqldaPlusParams, sizeOfSqldaPlusParams);
        final byte[] array = realParams.array();
        logger.trace(DvMarkers.BUFFER_PARAM, array, realParams.limit(), charset.getCharsetProxy(), "realParams",
                (Object[]) null);

        // Put together buffer list
        List<CmbuHlBuffer> buffers = createPutNextSegmentBuffers(logger, realParams, mxbu, sectionNumber, charset, lastTimeMicros);

        // finally build last buffer, which contains no LOB data but the CALL statement itself
        final CmbuHlBuffer lastBuffer = createSqlBuffer(nativeSql, charset, sectionNumber, lastTimeMicros, 0, 0);
        lastBuffer.setExecutionFlags2((byte) 0x80);
        logger.trace(DvMarkers.BUFFER_PARAM, lastBuffer.getBytes(), lastBuffer.getByteBuffer().limit(), charset.getCharsetProxy(), "last chunk",
                (Object[]) null);
        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, lastBuffer, "%s Last piece: ", getSimpleString());
        buffers.add(lastBuffer);

        return buffers;
    }

    public CmbuHlBuffer createSavepointBuffer(CmbuCharacterConversion charset, int lastTimeMicros) {
        // Savepoint type 854 keeps DEFAULT_SECTION_NUMBER and statement number 1615, unlike commit
        // and rollback, which zero both.
        return createHlBuffer(charset, 854, lastTimeMicros);
    }

    public CmbuAlBuffer createCloseConnectionBuffer(CmbuCharacterConversion charset) {
        // The close request is an AL buffer, not an HL buffer, so no init runs and no time or
        // flags are stamped.
        CmbuAlBuffer buffer = CmbuAlBuffer.create(charset);
        buffer.setFunctionName("CLOSE");
        buffer.setCloseType("SYNC");
        return buffer;
    }

    /**
     * Creates a "tracedata" operation buffer.
     *
     * @param events     events for which data should be send
     * @param maxBufferSize max buffer size which this buffer must not exceed
     * @return a tracedata buffer, which contains a selection of events from the collection.
     *         Events already included in the buffer are removed from the collection.
     */
    public CmbuBuffer createTraceDataBuffer(Collection<LogEvent> events, int maxBufferSize) {
        // Events are taken in iteration order until the first one that does not fit; smaller
        // events after it are left for a later call. Each event taken is removed from the caller's
        // collection.
        List<CmbuTraceDataEntry> entries = new ArrayList<>();
        int totalTraceBodySize = 12; // 12 bytes for the constant tracedata header
        for (LogEvent logEvent : events) {
            CmbuTraceDataEntry entry = CmbuTraceDataEntry.create(logEvent);
            // The 628 bytes come before the 12-byte header, so the buffer size is 628 + header +
            // entries. Example with maxBufferSize 1000: a 300-byte entry needs 940 and fits, and a
            // further 100-byte entry would need 1040, so the loop stops.
            if (628 + totalTraceBodySize + entry.size() > maxBufferSize) {
                break;
            }
            totalTraceBodySize += entry.size();
            entries.add(entry);
            events.remove(logEvent);
        }
        // Null is returned when nothing fits, including when the collection is empty, so callers
        // must check for it.
        if (entries.isEmpty()) {
            return null;
        }

        // now, since no charset conversion happens, use CmbuFullBuffer
        CmbuFullBuffer buffer = CmbuFullBuffer.create(628 + totalTraceBodySize);
        buffer.setFunctionCode((byte) 16);
        int entryOffset = 640;   // body offset plus 12 bytes for the constant tracedata header
        for (CmbuTraceDataEntry entry : entries) {
            // Entries are copied back to back from offset 640 in selection order, so the total
            // written matches the size computed in the loop.
            buffer.put(entryOffset, entry.getBytes());
            entryOffset += entry.size();
        }
        return buffer;
    }

    char[] decryptPasswordToChars(final char[] cipherText, boolean passwordToUpperCase) {
        // Untagged input is returned as is, without upper-casing. Tagged input is two tag
        // characters followed by hex pairs, one pair per output character.
        if (!isEncrypted(cipherText)) {
            return cipherText;
        }

        String strOut = "";
        final int num = cipherText.length;

        // i walks the hex pairs after the tag, and j counts output characters so the key cycles
        // every eight. Example: ten input characters yield four output characters.
        for (int i = 2, j = 0; i < num; i += 2, ++j) {
            final String tmp = String.valueOf(cipherText, i, 2);
            char ch;
            try {
                // Any parse failure, including an odd length that makes the final two-character
                // read run past the end, returns the input unchanged.
                ch = (char) (Integer.parseInt(tmp, HEX_RADIX) ^ KEYS[j % 8]);
                if (passwordToUpperCase) {
                    ch = Character.toUpperCase(ch);
                }
            } catch (Exception e) {
                System.out.println(e);
                return cipherText;
            }

            strOut = strOut + ch;
        }

        // Trailing padding is stripped. The pad character is 0x40 when isOs390 holds and an ASCII
        // space otherwise, matching the blanks the encoders add.
        char blankCh = isOs390() ? (char) 0x40 : ' ';
        return Strings.stripEndChars(strOut, blankCh).toCharArray();
    }

    byte[] encryptPasswordToBytes(final char[] value, CharsetProxy charset, boolean passwordToUpperCase) {
        // Tagged input is decoded first, and upper-casing applies only on that path. A plain value
        // keeps its case even when passwordToUpperCase is set.
        final char[] password = isEncrypted(value) ? decryptPasswordToChars(value, passwordToUpperCase) : value;

        final byte[] pwd = String.valueOf(password).getBytes(charset.getCharset());
        // The result is at least eight bytes long. Example: "abc" gives 3 key-mixed bytes plus 5
        // key-mixed spaces, and a twelve-character value gives 12 bytes with no padding.
        // Multi-byte charsets can make the byte count larger than the character count.
        final byte[] obf = new byte[Math.max(8, pwd.length)];
        for (int i = 0; i < pwd.length; i++) {
            obf[i] = (byte)(KEYS[i % KEYS.length] ^ pwd[i]);
        }

        // fills unused area of password field with blanks, use proper value
        byte spaceByte = " ".getBytes(charset.getCharset())[0];
        for (int i = pwd.length; i < obf.length; i++) {
            obf[i] = (byte)(KEYS[i % KEYS.length] ^ spaceByte);
        }
        return obf;
    }

    /**
     * Tag value that marks encoded text; the first two hex digits must equal it. It is chosen once
     * at class load through isOs390, so it depends on os.name at that moment.
     */
    private final static int LOWER_CASE_S = isOs390() ? 0xa2 : 0x73;

    char[] encryptPasswordToChars(final char[] plainText) {
        // Already-tagged input is returned as is, so encoding is never applied twice.
        if (isEncrypted(plainText)) {
            return plainText;
        }

        String strIn = String.valueOf(plainText);
        final int num = strIn.length();

        if (num == 0) {
            return EMPTY_CHAR_ARRAY;
        }

        // Input shorter than four characters is padded with spaces, so the result always passes
        // the four-character check in isEncrypted. Example: "ab" becomes "ab  ", giving 2 tag
        // characters plus 8 hex digits.
        if (num < 4) {
            for (int i = num; i < 4; ++i) {
                strIn = strIn + " ";
            }
        }

        // getBytes without an argument uses the platform default charset, unlike
        // encryptPasswordToBytes, which uses the charset it is given.
        byte[] inChars = strIn.getBytes();

        String strOut = Integer.toHexString(LOWER_CASE_S);

        for (int i = 0; i < inChars.length; ++i) {
            int tmpi = inChars[i] & 0xff;
            String tmp = Integer.toHexString(tmpi ^ KEYS[i % 8]);
            // Single-digit hex values get a leading zero so that every byte takes exactly two
            // characters. Example: 0x5 is written as "05", which keeps the pairs aligned for
            // decryptPasswordToChars.
            if (tmp.length() == 1) {
                strOut = strOut + "0";
            }
            strOut = strOut + tmp;
        }

        return strOut.toCharArray();
    }

    /**
     * The header flags and time are set first, and then the body; every HL buffer in this class
     * passes through here with flags 32.
     */
    private void init(CmbuHlBuffer hlBuffer, short statementType, short sectionNumber, byte flags, int lastTimeMicros) {
        hlBuffer.setFlags(flags);
        hlBuffer.setTimeInMicroseconds(lastTimeMicros);
        init(hlBuffer.getBody(), statementType, sectionNumber);
    }

    /**
     * Body-only initialization, also used directly for batch segments whose header fields live on
     * the chain's base segment.
     */
    private void init(CmbuHlBody hlBody, short statementType, short sectionNumber) {
        hlBody.setStatementType(statementType);
        hlBody.setSectionNumber(sectionNumber);
        // Every body gets statement number 1615. Commit, rollback and XA recover overwrite it with
        // 0 after init.
        hlBody.setStatementNumber((short) 1615);
        hlBody.setExecutionFlags1((byte) 0x80);
        // init always writes execution flags 2 as 8; the split builders replace it with 0x80 on
        // their last buffer.
        hlBody.setExecutionFlags2((byte) 8);
    }

    /**
     * Returns whether the character array is an encrypted secret
     */
    public boolean isEncrypted(char[] string) {
        // Null returns false, and so does anything shorter than four characters, the minimum
        // length encryptPasswordToChars produces.
        if (string == null) return false;

        final int num = string.length;

        if (num < 4) {
            return false;
        }

        final String tmp = String.valueOf(string, 0, 2);

        char ch;
        try {
            // Non-hex leading characters raise an exception and return false. A plain value whose
            // first two characters happen to spell the tag in hex is treated as encoded.
            ch = (char) (Integer.parseInt(tmp, HEX_RADIX));
        } catch (Exception e) {
            return false;
        }

        return ch == LOWER_CASE_S;
    }

    private static boolean isOs390() {
        // The platform check looks for "390" anywhere in os.name, and it decides both the tag
        // value and the pad character stripped after decoding.
        return System.getProperty("os.name").indexOf("390") != -1;
    }
}
