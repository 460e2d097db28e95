// Stand-in for the remote database server: its half of the AES logon, a Diffie-Hellman key exchange
// on the driver's group and the AES decryption of the password it then receives.
package com.rs.dv.standin;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the remote database server: one AES logon. The first round trip brings the client's
 * 64-byte Diffie-Hellman public key in BI and takes back the server's; the second brings the
 * password, AES-256-CBC encrypted with a key made from the shared secret (bytes 0-11 of the SHA-1
 * of its first half, bytes 12-19 of that XOR bytes 0-7 of the SHA-1 of its second half, bytes 8-19
 * of the second) and bytes 24-39 of the server key as IV.
 */
final class AesLogon {

    /** The 512-bit group the driver uses. */
    private static final BigInteger P = new BigInteger(
            "F24F63150EAA97CCE78F5710C45FAFBEB71CF6A8724F63140EAA97CCE78F5710C45FAFBEB71CF6A8724F631308E32B26EA1594889CBBFC91F6DF7524352EF979", 16);

    private static final BigInteger G = new BigInteger(
            "E8CE9E0844C67A009FB7843CD945A058935DA51B028A49E5A91F831B78364491CD0E0A8F72345DF80769549926FD16ECD6F6859481647CA9EFB2BAAC7BC09A92", 16);

    private static final int HALF = Logon.KEY_LENGTH / 2;

    private final byte[] serverKey;

    private final byte[] secret;

    /**
     * @param clientKey the client's public key from the BI segment
     */
    AesLogon(final byte[] clientKey) {
        final BigInteger exponent = new BigInteger(P.bitLength() - 1, new SecureRandom()).setBit(0);
        this.serverKey = toKeyBytes(G.modPow(exponent, P));
        this.secret = toKeyBytes(new BigInteger(1, clientKey).modPow(exponent, P));
    }

    private static byte[] toKeyBytes(final BigInteger value) {
        final byte[] bytes = value.toByteArray();
        final byte[] key = new byte[Logon.KEY_LENGTH];
        final int length = Math.min(bytes.length, key.length);
        System.arraycopy(bytes, bytes.length - length, key, key.length - length, length);
        return key;
    }

    byte[] serverKey() {
        return serverKey.clone();
    }

    /**
     * @param encrypted the encrypted, padded password or passphrase from the LG segment
     * @param length its length in bytes
     * @return the password, EBCDIC decoded and trimmed, or an empty string if it does not decrypt
     */
    String decrypt(final byte[] encrypted, final int length) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(secret, 0, HALF);
            final byte[] first = sha1.digest();
            sha1.update(secret, HALF, HALF);
            final byte[] second = sha1.digest();
            final byte[] key = new byte[32];
            System.arraycopy(first, 0, key, 0, 12);
            for (int i = 0; i < 8; i++) {
                key[12 + i] = (byte) (first[12 + i] ^ second[i]);
            }
            System.arraycopy(second, 8, key, 20, 12);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(serverKey, 24, 16));
            final byte[] clear = cipher.doFinal(encrypted);
            return new String(Arrays.copyOf(clear, Math.min(length, clear.length)), SqlText.EBCDIC).trim();
        } catch (final GeneralSecurityException e) {
            return "";
        }
    }
}
