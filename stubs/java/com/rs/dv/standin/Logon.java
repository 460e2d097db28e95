// Stand-in for the remote database server: reads the driver's logon chain (AT, BI, LG and AL
// segments) and builds the logon reply from it.
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the remote database server: a logon request, the chained buffer of base segment
 * (function code 8), AT, BI, LG and AL segments. Each segment starts with a 2-byte EBCDIC
 * eyecatcher and has its length at +4; segments are padded to 4 bytes. The reply echoes the chain
 * with the server's answers filled in.
 */
final class Logon {

    private static final int BI = 0xC2C9;

    private static final int LG = 0xD3C7;

    private static final int AL = 0xC1D3;

    /** KT: the Kerberos token, its length at +28 and the bytes from +32. */
    private static final int KT = 0xD2E3;

    private static final int KT_TOKEN_LENGTH = 28;

    private static final int KT_TOKEN = 32;

    private static final int REGISTER15_OFFSET = 36;

    private static final int FLAGS_OFFSET = 45;

    /** BI: compression capability, maximum buffer size and licence flags. */
    private static final int BI_COMPRESSION = 18;

    private static final int BI_LICENSE_FLAGS = 31;

    private static final int BI_MAXIMUM_BUFFER_SIZE = 39;

    /** BI, AES logon: encryption method 1, then the length and the Diffie-Hellman public key. */
    private static final int BI_ENCRYPTION_METHOD = 63;

    private static final int BI_KEY_LENGTH = 64;

    private static final int BI_KEY = 65;

    private static final int AES_ENCRYPTION = 1;

    static final int KEY_LENGTH = 64;

    /** CMBU 0x80, UNCOMPRESSED 0x40, CMBV 0x04 and ZLIB_NO_WRAP 0x02. */
    private static final byte ALL_COMPRESSIONS = (byte) 0xC6;

    private static final int JDBC_LICENSED = 0x01;

    /** LG: user, password, new password, flags, client CCSID, passphrases, product version. */
    private static final int LG_USER = 16;

    private static final int LG_PASSWORD = 24;

    private static final int LG_NEW_PASSWORD = 32;

    private static final int LG_FLAGS = 40;

    private static final int LG_CCSID = 46;

    private static final int LG_PASSPHRASE = 354;

    private static final int LG_NEW_PASSPHRASE = 456;

    private static final int LG_PRODUCT_VERSION = 2944;

    private static final int LG_PRODUCT_NUMBER = 3020;

    /** LG, AES logon: the encrypted password (32 bytes) or passphrase (208 bytes). */
    private static final int LG_AES_PASSWORD = 2956;

    private static final int LG_AES_PASSPHRASE = 3024;

    private static final int PASSPHRASE_FLAG = 0x02;

    /** AL: DB2 version, reason and return code. */
    private static final int AL_VERSION = 16;

    private static final int AL_REASON = 24;

    private static final int AL_RETURN_CODE = 28;

    private final byte[] bytes;

    private final ByteBuffer buffer;

    private int bi = -1;

    private int lg = -1;

    private int al = -1;

    private int kt = -1;

    Logon(final Request request) {
        this.bytes = request.bytes().clone();
        this.buffer = ByteBuffer.wrap(bytes);
        for (int segment = Request.BASE_SIZE; segment + 8 <= bytes.length;) {
            final int length = buffer.getInt(segment + 4);
            switch (buffer.getShort(segment) & 0xFFFF) {
            case BI:
                bi = segment;
                break;
            case LG:
                lg = segment;
                break;
            case AL:
                al = segment;
                break;
            case KT:
                kt = segment;
                break;
            default:
                break;
            }
            if (length <= 0) {
                break;
            }
            segment += (length + 3) & ~3;
        }
    }

    /**
     * @return whether the chain holds the BI, LG and AL segments a logon needs
     */
    boolean isComplete(final boolean afterKeyExchange) {
        return (bi >= 0 || afterKeyExchange) && lg >= 0 && al >= 0;
    }

    /**
     * @return whether this is the first round trip of an AES logon: BI with the client's key, no LG
     */
    boolean isKeyExchange() {
        return bi >= 0 && lg < 0 && bytes[bi + BI_ENCRYPTION_METHOD] == AES_ENCRYPTION && bytes[bi + BI_KEY_LENGTH] == KEY_LENGTH;
    }

    /**
     * @return the GSS token of a KERBEROS logon, or null
     */
    byte[] kerberosToken() {
        return kt < 0 ? null : Arrays.copyOfRange(bytes, kt + KT_TOKEN, kt + KT_TOKEN + buffer.getInt(kt + KT_TOKEN_LENGTH));
    }

    byte[] clientKey() {
        return Arrays.copyOfRange(bytes, bi + BI_KEY, bi + BI_KEY + KEY_LENGTH);
    }

    /**
     * @return the AES-encrypted password or passphrase of the second round trip of an AES logon
     */
    byte[] aesPassword() {
        return isPassphrase() ? Arrays.copyOfRange(bytes, lg + LG_AES_PASSPHRASE, lg + LG_AES_PASSPHRASE + 208)
                : Arrays.copyOfRange(bytes, lg + LG_AES_PASSWORD, lg + LG_AES_PASSWORD + 32);
    }

    /**
     * @return the length of the passphrase, or 8 for a password
     */
    int passwordLength() {
        return isPassphrase() ? buffer.getShort(lg + LG_PASSPHRASE) : 8;
    }

    String user() {
        return text(lg + LG_USER, 8);
    }

    String password() {
        return isPassphrase() ? text(lg + LG_PASSPHRASE + 2, buffer.getShort(lg + LG_PASSPHRASE)) : text(lg + LG_PASSWORD, 8);
    }

    String newPassword() {
        return isPassphrase() ? text(lg + LG_NEW_PASSPHRASE + 2, buffer.getShort(lg + LG_NEW_PASSPHRASE)) : text(lg + LG_NEW_PASSWORD, 8);
    }

    /**
     * @return the CCSID of the client charset, from the first number of its name
     */
    int ccsid() {
        return buffer.getShort(lg + LG_CCSID) & 0xFFFF;
    }

    int maximumBufferSize() {
        return buffer.getInt(bi + BI_MAXIMUM_BUFFER_SIZE);
    }

    /**
     * Builds the reply to an accepted logon: the request chain with register 15 zero, no tracing,
     * every compression, the given buffer size, MapReduce as asked for (the flag and task count echoed), the JDBC licence not granted,
     * the product versions set, AL reason and return code zero, and the passwords blanked out.
     *
     * @param maximumBufferSize the buffer size the server offers
     * @return the uncompressed reply
     */
    byte[] accept(final int maximumBufferSize) {
        buffer.putInt(REGISTER15_OFFSET, 0);
        buffer.put(FLAGS_OFFSET, (byte) 0x01);
        if (bi < 0) {
            return acceptLogon();
        }
        buffer.put(bi + BI_COMPRESSION, ALL_COMPRESSIONS);
        buffer.putInt(bi + BI_MAXIMUM_BUFFER_SIZE, maximumBufferSize);
        buffer.put(bi + BI_LICENSE_FLAGS, (byte) (buffer.get(bi + BI_LICENSE_FLAGS) & ~JDBC_LICENSED));
        return lg < 0 ? bytes : acceptLogon();
    }

    /**
     * Answers the first round trip of an AES logon: the chain of AT and BI, with the server's key.
     */
    byte[] acceptKeyExchange(final byte[] serverKey, final int maximumBufferSize) {
        buffer.put(bi + BI_KEY, serverKey);
        return accept(maximumBufferSize);
    }

    private byte[] acceptLogon() {
        Arrays.fill(bytes, lg + LG_PASSWORD, lg + LG_FLAGS, (byte) 0);
        Arrays.fill(bytes, lg + LG_PASSPHRASE, lg + LG_NEW_PASSPHRASE + 102, (byte) 0);
        buffer.put(lg + LG_PRODUCT_VERSION, "01.01.00".getBytes(SqlText.EBCDIC));
        buffer.put(lg + LG_PRODUCT_NUMBER, (byte) 1);
        buffer.put(al + AL_VERSION, Arrays.copyOf("12.1.0".getBytes(SqlText.EBCDIC), 8));
        buffer.putInt(al + AL_REASON, 0);
        buffer.putInt(al + AL_RETURN_CODE, 0);
        return bytes;
    }

    private boolean isPassphrase() {
        return (buffer.get(lg + LG_FLAGS) & PASSPHRASE_FLAG) != 0;
    }

    /**
     * @return EBCDIC text without the blank or zero padding
     */
    private String text(final int offset, final int length) {
        return new String(bytes, offset, Math.max(0, Math.min(length, 100)), SqlText.EBCDIC).trim();
    }
}
