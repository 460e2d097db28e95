/*
 * Holds two separate ways of protecting a password. The first reversibly masks a password by
 * XORing its bytes with the cycled KEYS table. encryptPasswordToChars writes the result as hex
 * behind a two-digit marker that isEncrypted recognizes, and decryptPasswordToChars reverses it.
 * encryptPasswordToBytes returns the raw masked bytes, turning a hex form back into clear text
 * first. The second runs a Diffie-Hellman exchange over the fixed group DH_p/DH_g: DH_KEY is this
 * side's public value, and aesEncrypt combines the peer's public value with the private DH_a to
 * derive an AES-256 key and encrypt the password. All state is static and set when the class
 * loads.
 */
package com.rs.dv.util;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

    private final static int HEX_RADIX = 16;
    /**
     * Code of a lower case 's': 162 in EBCDIC on z/OS, 115 elsewhere.
     */
    private static final int LOWER_CASE_S = isOs390() ? 162 : 115;
    /**
     * Period of the key cycle and the minimum length of encryptPasswordToBytes output; aesEncrypt
     * also uses it as the cutoff between its single-block and 200-byte layouts.
     */
    private static final int PASSWORD_LENGTH = 8;

    /**
     * XOR keys used to obscure a password, cycled through in 1-byte increments.
     */
    private final static int[] KEYS = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private static final char[] EMPTY_CHAR_ARRAY = new char[0];

    /**
     *
     * Decrypts a password produced by {@link #encryptPasswordToChars(char[])}: the first 2 characters are the hex code
     * of 's' (lower case S) followed by the hex of the XOR'd bytes of the password. Input that is not encrypted is
     * returned as is.
     *
     *
     * @param cipherText encrypted password
     * @param passwordToUpperCase whether to upper case the decrypted characters
     * @return decrypted password
     */
    public static char[] decryptPasswordToChars(final char[] cipherText, final boolean passwordToUpperCase) {
        // Anything isEncrypted rejects, including null and arrays shorter than 4 chars, comes back
        // as the same array, not a copy.
        if (!isEncrypted(cipherText)) {
            return cipherText;
        }
        String strOut = "";
        // i walks the hex pairs after the 2-char marker while j counts decoded bytes, so the key
        // index starts at 0 for the first payload byte, as in encryptPasswordToChars. Example: the
        // marker followed by 8 hex chars decodes to 4 chars.
        for (int i = 2, num = cipherText.length, j = 0; i < num; i += 2, j++) {
            final String tmp = String.valueOf(cipherText, i, 2);
            final char ch;
            // A non-hex pair, or an odd length that leaves one trailing character so
            // String.valueOf throws, lands in the catch, and the undecoded input is then returned
            // whole instead of a partial result.
            try {
                ch = (char) (Integer.parseInt(tmp, HEX_RADIX) ^ KEYS[j % PASSWORD_LENGTH]);
                if (passwordToUpperCase) {
                    strOut += Character.toUpperCase(ch);
                    continue;
                }
                strOut += ch;
            } catch (final Exception e) {
                System.out.println(e);
                return cipherText;
            }
        }
        // Trailing blanks are stripped because encryptPasswordToChars pads short passwords with
        // spaces up to 4 characters; on z/OS the blank matched is '@'. A password that really ends
        // in blanks loses them on the round trip.
        final char blankCh = isOs390() ? '@' : ' ';
        return Strings.stripEndChars(strOut, blankCh).toCharArray();
    }

    /**
     *
     * Encrypts the given password chars and places them into a byte array.
     *
     *
     * @param userChars  a password
     * @param charset what charset to use when converting a String into bytes.
     *
     */
    public static byte[] encryptPasswordToBytes(final char[] userChars, final CharsetProxy charset, final boolean passwordToUpperCase) {
        // An already encrypted hex form is decrypted first, so the mask is applied to the clear
        // bytes and not to the hex text.
        final char[] password = isEncrypted(userChars) ? decryptPasswordToChars(userChars, passwordToUpperCase) : userChars;

        final byte[] pwd = String.valueOf(password).getBytes(charset.getCharset());
        // The output is at least PASSWORD_LENGTH bytes, so end always equals pwd.length, and
        // longer passwords keep their full length.
        final byte[] obf = new byte[Math.max(PASSWORD_LENGTH, pwd.length)];
        final int end = Math.min(pwd.length, obf.length);

        for (int i = 0; i < end; i++) {
            obf[i] = (byte) (KEYS[i % PASSWORD_LENGTH] ^ pwd[i]);
        }

        // Pad short passwords with XOR'd spaces.
        final byte spaceByte = " ".getBytes(charset.getCharset())[0];

        // Example: a 3-byte password fills positions 0..2 from pwd and positions 3..7 with the
        // masked space byte of the same charset; KEYS[i] stays in range because obf has exactly 8
        // bytes in this branch.
        if (pwd.length < PASSWORD_LENGTH) {
            for (int i = pwd.length; i < obf.length; i++) {
                obf[i] = (byte) (KEYS[i] ^ spaceByte);
            }
        }

        return obf;
    }

    /**
     *
     * Produces an encrypted password: the first 2 characters are the hex code of 's' (lower case S) followed by the hex
     * of the XOR'd bytes of the password.
     *
     * @param password
     * @return encrypted password
     */
    public static char[] encryptPasswordToChars(final char[] password) {
        // Already encrypted input is returned unchanged, so calling this twice does not encrypt
        // twice.
        if (isEncrypted(password)) {
            return password;
        }
        String strIn = String.valueOf(password);
        final int num = strIn.length();
        // Empty input yields an empty array rather than the marker alone.
        if (num == 0) {
            return EMPTY_CHAR_ARRAY;
        }
        // Pad short passwords with spaces to at least 4 characters.
        if (num < 4) {
            // Padding to 4 characters keeps the result at least 10 chars long, above the 4 that
            // isEncrypted requires; decryptPasswordToChars strips these spaces again.
            for (int i = num; i < 4; i++) {
                strIn += " ";
            }
        }
        // Uses the platform default charset, unlike encryptPasswordToBytes, which takes its
        // charset as a parameter.
        final byte[] inChars = strIn.getBytes();
        // The marker is the hex of LOWER_CASE_S and is two digits in both cases: 73 for 115, a2
        // for 162.
        String strOut = Integer.toHexString(LOWER_CASE_S);
        for (int i = 0; i < inChars.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, so each byte encodes as one or two
            // hex digits. A single digit gets a leading zero so that every byte is exactly two
            // chars wide, as the decoder expects. Example: a value of 10 becomes 0a.
            final int tmpi = inChars[i] & 0xFF;
            final String tmp = Integer.toHexString(tmpi ^ KEYS[i % PASSWORD_LENGTH]);
            if (tmp.length() == 1) {
                strOut += "0";
            }
            strOut += tmp;
        }
        return strOut.toCharArray();
    }

    public static boolean isEncrypted(final char[] string) {
        if (string == null) {
            return false;
        }
        final int num = string.length;
        if (num < 4) {
            /*
             * requires the 2 hex digit marker followed by at least one encrypted byte
             */
            return false;
        }

        final String tmp = String.valueOf(string, 0, 2);
        final char ch;
        try {
            // Any parse failure, such as non-hex chars in the first two positions, just means not
            // encrypted. Any input of 4 or more chars whose first two chars parse to LOWER_CASE_S
            // counts as encrypted.
            ch = (char) Integer.parseInt(tmp, HEX_RADIX);
        } catch (final Exception e) {
            return false;
        }
        return ch == LOWER_CASE_S;
    }

    private static boolean isOs390() {
        // Reads os.name on each call; it also runs during class initialization for LOWER_CASE_S.
        return System.getProperty("os.name").indexOf("390") != -1;
    }
    private static byte DH_p_bytes[] = {
            (byte) 0xf2,
            (byte) 0x4f,
            (byte) 0x63,
            (byte) 0x15,
            (byte) 0x0e,
            (byte) 0xaa,
            (byte) 0x97,
            (byte) 0xcc,
            (byte) 0xe7,
            (byte) 0x8f,
            (byte) 0x57,
            (byte) 0x10,
            (byte) 0xc4,
            (byte) 0x5f,
            (byte) 0xaf,
            (byte) 0xbe,
            (byte) 0xb7,
            (byte) 0x1c,
            (byte) 0xf6,
            (byte) 0xa8,
            (byte) 0x72,
            (byte) 0x4f,
            (byte) 0x63,
            (byte) 0x14,
            (byte) 0x0e,
            (byte) 0xaa,
            (byte) 0x97,
            (byte) 0xcc,
            (byte) 0xe7,
            (byte) 0x8f,
            (byte) 0x57,
            (byte) 0x10,
            (byte) 0xc4,
            (byte) 0x5f,
            (byte) 0xaf,
            (byte) 0xbe,
            (byte) 0xb7,
            (byte) 0x1c,
            (byte) 0xf6,
            (byte) 0xa8,
            (byte) 0x72,
            (byte) 0x4f,
            (byte) 0x63,
            (byte) 0x13,
            (byte) 0x08,
            (byte) 0xe3,
            (byte) 0x2b,
            (byte) 0x26,
            (byte) 0xea,
            (byte) 0x15,
            (byte) 0x94,
            (byte) 0x88,
            (byte) 0x9c,
            (byte) 0xbb,
            (byte) 0xfc,
            (byte) 0x91,
            (byte) 0xf6,
            (byte) 0xdf,
            (byte) 0x75,
            (byte) 0x24,
            (byte) 0x35,
            (byte) 0x2e,
            (byte) 0xf9,
            (byte) 0x79
    };
    /**
     * Read as unsigned so that a set high bit in the first byte cannot make the modulus negative;
     * DH_g below is built the same way.
     */
    private static BigInteger DH_p = new BigInteger(1, DH_p_bytes);
    private static byte DH_g_bytes[] = {
            (byte) 0xe8,
            (byte) 0xce,
            (byte) 0x9e,
            (byte) 0x08,
            (byte) 0x44,
            (byte) 0xc6,
            (byte) 0x7a,
            (byte) 0x00,
            (byte) 0x9f,
            (byte) 0xb7,
            (byte) 0x84,
            (byte) 0x3c,
            (byte) 0xd9,
            (byte) 0x45,
            (byte) 0xa0,
            (byte) 0x58,
            (byte) 0x93,
            (byte) 0x5d,
            (byte) 0xa5,
            (byte) 0x1b,
            (byte) 0x02,
            (byte) 0x8a,
            (byte) 0x49,
            (byte) 0xe5,
            (byte) 0xa9,
            (byte) 0x1f,
            (byte) 0x83,
            (byte) 0x1b,
            (byte) 0x78,
            (byte) 0x36,
            (byte) 0x44,
            (byte) 0x91,
            (byte) 0xcd,
            (byte) 0x0e,
            (byte) 0x0a,
            (byte) 0x8f,
            (byte) 0x72,
            (byte) 0x34,
            (byte) 0x5d,
            (byte) 0xf8,
            (byte) 0x07,
            (byte) 0x69,
            (byte) 0x54,
            (byte) 0x99,
            (byte) 0x26,
            (byte) 0xfd,
            (byte) 0x16,
            (byte) 0xec,
            (byte) 0xd6,
            (byte) 0xf6,
            (byte) 0x85,
            (byte) 0x94,
            (byte) 0x81,
            (byte) 0x64,
            (byte) 0x7c,
            (byte) 0xa9,
            (byte) 0xef,
            (byte) 0xb2,
            (byte) 0xba,
            (byte) 0xac,
            (byte) 0x7b,
            (byte) 0xc0,
            (byte) 0x9a,
            (byte) 0x92
    };
    private static BigInteger DH_g = new BigInteger(1, DH_g_bytes);
    /**
     * Static initializers run in text order, so DH_p and DH_g must stay above this line and DH_KEY
     * below it, or generatePrivateExponent and gToTheXModp would read null. A fresh private
     * exponent is drawn on each class load, so DH_KEY differs between JVM runs.
     */
    private static final BigInteger DH_a = generatePrivateExponent();

    private static BigInteger generatePrivateExponent() {
        final SecureRandom random = new SecureRandom();
        BigInteger x;
        do {
            // Draws uniformly from 0 up to 2^(bitLength-1) - 1, one bit shorter than DH_p, so x is
            // always below p; 0 and 1 are redrawn, so x is at least 2.
            x = new BigInteger(DH_p.bitLength() - 1, random);
        } while (x.compareTo(BigInteger.ONE) <= 0);
        return x;
    }

    private static BigInteger gToTheXModp(final BigInteger x) {
        return DH_g.modPow(x, DH_p);
    }

    /**
     * Normalizes to exactly the modulus byte length, 64. toByteArray may add a leading zero sign
     * byte, giving 65 bytes, and the extra front byte is dropped. A smaller value gives fewer
     * bytes and is left-padded with zeros; for example, 62 bytes become 2 zeros followed by the
     * 62.
     */
    private static byte[] toModulusLengthBytes(final BigInteger value) {
        final byte[] bytes = value.toByteArray();
        final int len = DH_p_bytes.length;
        if (bytes.length == len) {
            return bytes;
        }
        final byte[] out = new byte[len];
        if (bytes.length > len) {
            System.arraycopy(bytes, bytes.length - len, out, 0, len);
        } else {
            System.arraycopy(bytes, 0, out, len - bytes.length, bytes.length);
        }
        return out;
    }

    /**
     * The public value g^a mod p that the caller sends to the peer; the peer's reply is then
     * passed to aesEncrypt.
     */
    public static final byte[] DH_KEY = toModulusLengthBytes(gToTheXModp(DH_a));
    private static final String ALGORITHM = "DiffieHellman";
    private static final String CIPHER = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * dhBbytes must be the peer's unsigned big-endian public value in the same group and at least
     * 40 bytes long, because bytes 24..39 also serve as the IV.
     */
    public static byte[] aesEncrypt(final byte[] dhBbytes, final char[] password) throws NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        BigInteger dhB = new BigInteger(1, dhBbytes);
        KeySpec publicKeySpec = new DHPublicKeySpec(dhB, DH_p, DH_g);
        PublicKey serverPublicKey = keyFactory.generatePublic(publicKeySpec);

        // The agreement pairs the fixed private exponent DH_a with the peer's key. init must come
        // before doPhase, and doPhase with true marks the last phase before generateSecret.
        KeyAgreement keyAgreement = KeyAgreement.getInstance(ALGORITHM);
        KeySpec privateKeySpec = new DHPrivateKeySpec(DH_a, DH_p, DH_g);
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
        keyAgreement.init(privateKey);
        keyAgreement.doPhase(serverPublicKey, true);
        byte[] sharedSecret = keyAgreement.generateSecret();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // Hashes the two 32-byte halves of the shared secret separately, so the secret must be at
        // least 64 bytes long, the modulus length. digest resets the MessageDigest, so the second
        // update starts from a clean state.
        sha1.update(sharedSecret, 0, 32);
        byte[] first = sha1.digest();
        sha1.update(sharedSecret, 32, 32);
        byte[] second = sha1.digest();

        // Builds a 32-byte AES-256 key from the two 20-byte hashes. Bytes 0..11 come from first,
        // bytes 12..19 are first[12..19] XOR second[0..7], and bytes 20..31 come from
        // second[8..19].
        byte[] secretAesKeyBytes = new byte[32];
        // First 12 bytes of first SHA
        System.arraycopy(first, 0, secretAesKeyBytes, 0, 12);
        // XOR bytes 12-19 of first SHA with first 8 bytes of second SHA
        for (int i = 0; i < 8; i++) {
            secretAesKeyBytes[12 + i] = (byte) (first[12 + i] ^ second[i]);
        }
        // Last 12 bytes of second SHA
        System.arraycopy(second, 8, secretAesKeyBytes, 20, 12);

        SecretKeySpec secretAesKeySpec = new SecretKeySpec(secretAesKeyBytes, CIPHER);
        Cipher aesCipher = Cipher.getInstance(TRANSFORMATION);
        aesCipher.init(Cipher.ENCRYPT_MODE, secretAesKeySpec, new IvParameterSpec(dhBbytes, 24, 16));
        // Encoded with Charsets.IBM_DEFAULT, so the length checks below count encoded bytes, not
        // chars.
        byte[] pwdBytes = new String(password).getBytes(Charsets.IBM_DEFAULT.getCharset());
        byte[] encryptedPassword;

        // Passwords of up to 8 bytes go into one 16-byte block of eight 0x40 filler bytes and
        // eight 0x08 bytes, with the password copied over the start. Example: a 3-byte password
        // leaves five filler bytes; PKCS5 then appends a full padding block, so the ciphertext is
        // 32 bytes.
        if (pwdBytes.length <= PASSWORD_LENGTH) {
            final byte pwdBytesToEncrypt[] = {
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x40,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08,
                    (byte) 0x08
            };
            System.arraycopy(pwdBytes, 0, pwdBytesToEncrypt, 0, Math.min(pwdBytes.length, 16));
            encryptedPassword = aesCipher.doFinal(pwdBytesToEncrypt);
            return encryptedPassword;
        } else {
            // Longer passwords use a 200-byte buffer filled with the count of unused bytes.
            // Example: 20 bytes leave 180, so every byte starts as 180 and the password overwrites
            // the first 20. At 200 bytes or more nothing is filled and bytes past 200 are cut off.
            // PKCS5 then pads the 200 bytes to 208 bytes of ciphertext.
            final int PASSPHRASE_LENGTH = 200;
            final byte pwdBytesToEncrypt[] = new byte[PASSPHRASE_LENGTH];
            if (pwdBytes.length < PASSPHRASE_LENGTH) {
                Arrays.fill(pwdBytesToEncrypt, (byte) (PASSPHRASE_LENGTH - pwdBytes.length));
            }
            System.arraycopy(pwdBytes, 0, pwdBytesToEncrypt, 0, Math.min(pwdBytes.length, 200));
            encryptedPassword = aesCipher.doFinal(pwdBytesToEncrypt);
            return encryptedPassword;
        }
    }
}
