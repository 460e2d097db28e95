package com.rs.jdbc.dv.drda;

import com.rs.jdbc.dv.DvLogger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

/**
 * Static helpers for the DRDA wire format: JDBC-to-DRDA type codes, packed decimal encoding and
 * decoding, byte-order reads, and conversion between IEEE 754 and IBM hexadecimal floating point.
 */
public final class DrdaUtils {

    static final DvLogger logger = DvLogger.createFormatterLogger(DrdaUtils.class);
    /**
     * Not final, so these lengths can be changed at runtime; mapJdbcTypeToDrdaType reads them on
     * every call.
     */
    static int LONGVARCHAR_MAX_LEN = 32700;
    static int LONGVARBINARY_MAX_LEN = 32700;

    /**
     * Maximum precision of a DRDA DECIMAL value supported by this driver.
     */
    public static final int MAX_DECIMAL_PRECISION = 31;

    public static final int BIG_ENDIAN = 1;
    public static final int LITTLE_ENDIAN = 2;

    /**
     * Returns the DRDA code for a java.sql.Types value and stores its byte length in outlen[0],
     * which must have at least one element. A length of -1 means the length depends on the value.
     * Every code in the switch is the odd, nullable form, so VARCHAR gives 51 when nullable and 50
     * otherwise. Unsupported or unknown types throw SQLException and leave outlen untouched.
     */
    public static int mapJdbcTypeToDrdaType(int jtype, boolean nullable, int[] outlen)
            throws SQLException {
        int drdaType = 0;
        switch (jtype) {
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
                drdaType = 53;
                outlen[0] = LONGVARCHAR_MAX_LEN;
                break;
            case Types.NCHAR:
            case Types.CHAR:
                drdaType = 63;
                outlen[0] = -1;
                break;
            case Types.NVARCHAR:
            case Types.VARCHAR:
                drdaType = 51;
                outlen[0] = -1;
                break;
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
                drdaType = 5;
                outlen[0] = 2;
                break;
            case Types.BIGINT:
                drdaType = 23;
                outlen[0] = 8;
                break;
            case Types.LONGVARBINARY:
                drdaType = 43;
                outlen[0] = LONGVARBINARY_MAX_LEN;
                break;
            case Types.VARBINARY:
            case Types.BINARY:
                drdaType = 41;
                outlen[0] = -1;
                break;
            case Types.NULL:
            case Types.OTHER:
            case Types.DISTINCT:
            case Types.STRUCT:
            case Types.ARRAY:
            case Types.REF:
                throw logger.throwingSQLException("JDBC type %s not supported yet", jtype);
            case Types.NUMERIC:
            case Types.DECIMAL:
                drdaType = 15;
                outlen[0] = -1;
                break;
            case Types.INTEGER:
                drdaType = 3;
                outlen[0] = 4;
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                drdaType = 11;
                outlen[0] = 8;
                break;
            case Types.REAL:
                drdaType = 13;
                outlen[0] = 4;
                break;
            case Types.BOOLEAN:
                drdaType = 191;
                outlen[0] = 1;
                break;
            case Types.DATE:
                drdaType = 33;
                outlen[0] = 10;
                break;
            case Types.TIME:
                drdaType = 35;
                outlen[0] = 8;
                break;
            case Types.TIMESTAMP:
                drdaType = 37;
                outlen[0] = 29;
                break;
            case Types.JAVA_OBJECT:
                drdaType = 81;
                outlen[0] = -1;
                break;
            case Types.BLOB:
                drdaType = 201;
                outlen[0] = 32772;
                break;
            case Types.CLOB:
                drdaType = 207;
                outlen[0] = 32772;
                break;
            default:
                throw logger.throwingSQLException("Unrecognized SQL type: %s", jtype);
        }
        // The non-nullable DRDA type is one below the nullable one
        if (!nullable) {
            // The result is even here, which isNullable reports as not nullable.
            drdaType = drdaType - 1;
        }
        return drdaType;
    }

    /**
     * Row i holds 10^(9*(i+1)) as big-endian 32-bit words. computeMagnitude multiplies base-10^9
     * groups by these rows, so it handles at most four groups (36 digits).
     */
    private static final int[][] tenRadixMagnitude =
    {
        // 10^9 as 32-bit words
        { 0x3b9aca00 },
        // 10^18 as 32-bit words
        { 0xde0b6b3, 0xa7640000 },
        // 10^27 as 32-bit words
        { 0x33b2e3c, 0x9fd0803c, 0xe8000000 }
    };

    /**
     * Convert a {@code BigDecimal} to a packed decimal byte array.
     *
     * @param buffer Buffer for receiving the resulting bytes.
     * @param offset Initial position (offset into buffer) for the packed decimal bytes.
     * @param b The {@code BigDecimal} value to covert into packed decimal bytes.
     * @param declaredPrecision Precision (total digits) declared in DRDA.
     * @param declaredScale Scale; number of digits after decimal point declared in DRDA.
     * @return The number of bytes used in the buffer for the packed decimal bytes.
     */
    public static final int bigDecimalToPackedDecimalBytes(byte[] buffer, int offset, BigDecimal b,
            int declaredPrecision, int declaredScale)
            throws SQLException {
        // The buffer needs declaredPrecision / 2 + 1 bytes from offset, and b must not be null.
        // Each byte holds two digits; the last byte holds the final digit and the sign nibble, so
        // an even precision gets a leading zero nibble.
        if (declaredPrecision > MAX_DECIMAL_PRECISION) {
            throw logger.throwingSQLException(
                    "declaredPrecision %,d > %s", declaredPrecision, MAX_DECIMAL_PRECISION);
        }
        // Counts every unscaled digit, including fraction digits dropped later, so more than 31 of
        // them are rejected even when the truncated value would fit.
        String unscaledStr = b.unscaledValue().abs().toString();
        int bigPrecision = unscaledStr.length();
        if ( bigPrecision > MAX_DECIMAL_PRECISION ) {
            throw logger.throwingSQLException(
                    "declaredPrecision %,d > %s", bigPrecision, MAX_DECIMAL_PRECISION);
        }
        int bigScale = b.scale(); // may be less than actual number of digits after decimal point
        int bigWholeIntegerLength = bigPrecision - bigScale;
        // Zero is a special case. Because of this: 0.xyz, we may have a 0 scale and 3 precision.
        // Zero is also a special case for packed decimal representation, where there is an odd
        // number of digits. In this case, as opposed to packing bytes with two digits each, there
        // will be a zero at the beginning, which will be paired with the sign at the end.
        if ( bigWholeIntegerLength > 0 && !unscaledStr.equals("0") ) {
            // Only the integer part is checked: 123.4 against DECIMAL(4,2) has 3 whole digits
            // where 2 are allowed and throws. Values with no integer digits, such as 0.005, skip
            // the check.
            int declaredWholeIntegerLength = (declaredPrecision - declaredScale);
            if ( bigWholeIntegerLength > declaredWholeIntegerLength ) {
                throw logger.throwingSQLException(
                        "NUMERIC_OVERFLOW: bigWholeIntegerLength %,d > declaredWholeIntegerLength %,d",
                        bigWholeIntegerLength, declaredWholeIntegerLength);
            }
        }
        // Set to appropriate array values depending on different scenarios
        int bigIndex;
        // (packedIndex + 1) / 2 is the byte index for the digit position being written; it moves
        // left one byte per step of 2.
        int packedIndex = declaredPrecision - 1;
        // Case 1 drops fraction digits beyond declaredScale without rounding: 12.345 (unscaled
        // "12345", scale 3) with declaredScale 1 gives bigIndex 2, so the digits written are 1, 2,
        // 3, i.e. 12.3.
        if (bigScale >= declaredScale) {
            bigIndex = bigPrecision - 1 - (bigScale - declaredScale);
            // Case 1
            if (bigIndex < 0) { // |d| < pow(10,-s)
                // Every digit lies beyond declaredScale, so only the sign is written and all
                // digits become zero; -0.001 at scale 2 encodes as zero with sign nibble 0x0d.
                buffer[offset + (packedIndex + 1) / 2] =
                        ((b.signum() >= 0) ? (byte) 0x0c : (byte) 0x0d);
            } else {
                buffer[offset + (packedIndex + 1) / 2] = (byte) (((unscaledStr
                        .charAt(bigIndex) - '0') << 4)
                        + ((b.signum() >= 0) ? 0x0c : 0x0d));
            }
            packedIndex -= 2;
            bigIndex -= 2;
        } else {
            // Case 2
            bigIndex = declaredScale - bigScale - 1;
            buffer[offset + (packedIndex + 1) / 2] =
                    ((b.signum() >= 0) ? (byte) 0x0c : (byte) 0x0d);
            packedIndex -= 2;
            bigIndex -= 2;
            for (; bigIndex >= 0; bigIndex -= 2) {
                buffer[offset + (packedIndex + 1) / 2] = 0;
                packedIndex -= 2;
            }
            // bigIndex is -1 when one padding zero remains and -2 when none does; either way it is
            // then reset to the next unscaled digit pair.
            if (bigIndex == -1) {
                buffer[offset + (packedIndex + 1) / 2] =
                        (byte) ((byte) (unscaledStr.charAt(bigPrecision - 1) - '0') << 4);
                packedIndex -= 2;
                bigIndex = bigPrecision - 3;
            } else {
                bigIndex = bigPrecision - 2;
            }
        }
        for (; bigIndex >= 0; bigIndex -= 2) {
            buffer[offset + (packedIndex + 1) / 2] =
                    (byte) (((unscaledStr.charAt(bigIndex) - '0') << 4) + (unscaledStr.charAt(
                            bigIndex + 1) - '0'));
            packedIndex -= 2;
        }
        // An odd count of remaining digits leaves the leading digit alone in the low nibble of its
        // byte.
        if (bigIndex == -1) {
            buffer[offset + (packedIndex + 1) / 2] = (byte) (unscaledStr.charAt(0) - '0');
            packedIndex -= 2;
        }
        // Zero-fills the leading bytes the digits did not reach; >= -1 includes byte 0, which
        // packedIndex -1 addresses for an even precision.
        for (; packedIndex >= -1; packedIndex -= 2) {
            buffer[offset + (packedIndex + 1) / 2] = 0x00;
        }

        // Always the full packed length, e.g. 3 bytes for precision 4 or 5 and 16 for 31.
        return declaredPrecision / 2 + 1;
    }

    /**
     * Convert the next 8 bytes, starting at position in the buffer, to a long (big-endian).
     *
     * @param buffer The buffer of bytes.
     * @param offset The position offset of the first byte for the long.
     * @return A long value created from the next 8 bytes.
     */
    public static long bigEndianBytesToLong(byte[] buffer, int offset) {
        // Masking with 0xFFL stops negative bytes from sign-extending; the shifted bytes never
        // overlap, so + acts as |.
        return
        // byte 0 (0xff00000000000000)
                ((buffer[offset + 0] & 0xFFL) << 56)
                // byte 1 (0x00ff000000000000)
                        + ((buffer[offset + 1] & 0xFFL) << 48)
                        // byte 2 (0x0000ff0000000000)
                        + ((buffer[offset + 2] & 0xFFL) << 40)
                        // byte 3 (0x000000ff00000000)
                        + ((buffer[offset + 3] & 0xFFL) << 32)
                        // byte 4 (0x00000000ff000000)
                        + ((buffer[offset + 4] & 0xFFL) << 24)
                        // byte 5 (0x0000000000ff0000)
                        + ((buffer[offset + 5] & 0xFFL) << 16)
                        // byte 6 (0x000000000000ff00)
                        + ((buffer[offset + 6] & 0xFFL) << 8)
                        // byte 7 (0x00000000000000ff)
                        + ((buffer[offset + 7] & 0xFFL) << 0);
    }

    /**
     * Convert an array of base-10^9 groups (most significant first) into a binary unsigned
     * magnitude of the same length.
     *
     * @param input Input unsigned integer array.
     * @return Binary magnitude, most significant word first.
     */
    private static int[] computeMagnitude(int[] input) {
        // Each input element must be below 10^9. Group input[length - 2 - i] is multiplied by row
        // i of tenRadixMagnitude and added in from the least significant word. Three groups stay
        // below 10^27 < 2^96 and four below 10^36 < 2^128, so the result fits in one 32-bit word
        // per group.
        int length = input.length;

        // Method assumes magnitude is 2 integers or greater
        int[] mag = new int[length];
        mag[length - 1] = input[length - 1];

        for (int i = 0; i < length - 1; i++) {
            int carry = 0;
            int j = tenRadixMagnitude[i].length - 1, k = length - 1;
            for (; j >= 0; j--, k--) {
                // Multiply digit by mag array element
                long product = ((input[length - 2 - i] & 0xffffffffL) * (tenRadixMagnitude[i][j]
                        & 0xffffffffL)) + (mag[k] & 0xffffffffL) + (carry & 0xffffffffL);

                // A 32x32-bit product plus two 32-bit addends is at most 2^64 - 1, so the unsigned
                // long cannot overflow.
                carry = (int) (product >>> 32);
                mag[k] = (int) (product & 0xffffffffL);
            }
            // This word is still zero from earlier rounds, so assigning the carry loses nothing.
            mag[k] = carry;
        }
        return mag;
    }

    /**
     * Get a long from the buffer in the desired byte ordering.
     *
     * @param buffer The buffer
     * @param offset Position in the buffer of the first byte
     * @param byteOrder The desired byte order to use in interpreting the number
     * @return long integer interpreted from the given data.
     */
    public static long getLong(byte[] buffer, int offset, int byteOrder) {
        // Any other byteOrder throws IllegalArgumentException.
        long ret = 0L;
        switch (byteOrder) {
            case BIG_ENDIAN:
                ret = bigEndianBytesToLong(buffer, offset);
                break;
            case LITTLE_ENDIAN:
                ret = littleEndianBytesToLong(buffer, offset);
                break;
            default:
                throw logger.throwingIllegalArgumentException(Objects.toString(byteOrder));
        }
        return ret;
    }

    /**
     * Agrees with mapJdbcTypeToDrdaType, which returns the odd code for nullable columns and one
     * less otherwise.
     */
    public static boolean isNullable(int fdocaType) {
        // Odd fdoca types are of null capable types
        return ((fdocaType & 0x01) == 0x01);
    }

    /**
     * Convert the next 8 bytes, starting at position in the buffer, to a long (little-endian).
     *
     * @param buffer The buffer of bytes.
     * @param offset The position offset of the first byte for the long.
     * @return A long value created from the next 8 bytes.
     */
    public static long littleEndianBytesToLong(byte[] buffer, int offset) {
        return
        // byte 0 (0x00000000000000ff)
                ((buffer[offset + 0] & 0xFFL) << 0)
                // byte 1 (0x000000000000ff00)
                        + ((buffer[offset + 1] & 0xFFL) << 8)
                        // byte 2 (0x0000000000ff0000)
                        + ((buffer[offset + 2] & 0xFFL) << 16)
                        // byte 3 (0x00000000ff000000)
                        + ((buffer[offset + 3] & 0xFFL) << 24)
                        // byte 4 (0x000000ff00000000)
                        + ((buffer[offset + 4] & 0xFFL) << 32)
                        // byte 5 (0x0000ff0000000000)
                        + ((buffer[offset + 5] & 0xFFL) << 40)
                        // byte 6 (0x00ff000000000000)
                        + ((buffer[offset + 6] & 0xFFL) << 48)
                        // byte 7 (0xff00000000000000)
                        + ((buffer[offset + 7] & 0xFFL) << 56);
    }

    /**
     * Method to convert a nybble (4 bits) array to an integer base-10...
     *
     * @param bytes Byte array
     * @param start Position (nybble position) in byte (byte position = nybble position / 2)
     * @param len The number of nybbles to translate
     * @return int number retrieved from hex digits.
     */
    private static int packedNybblesToInt(byte[] bytes, int offset, int start, int len) {

        // Nibble 0 is the high nibble of bytes[offset]; len nibbles from start are read as decimal
        // digits, e.g. start 1, len 4 reads nibbles 1 to 4. Nine digits fit an int; len 0 returns
        // 0.
        int num = 0;

        // Loop index, i. If start is odd, process first nybble and set i to next byte.
        int i = start / 2;
        if (start % 2 != 0) {
            num += (bytes[offset + i] & 0x0F);
            i++;
        }
        int end = start + len - 1;
        for (; i < (end + 1) / 2; i++) {
            num = num * 10 + ((bytes[offset + i] & 0xF0) >>> 4);
            num = num * 10 + (bytes[offset + i] & 0x0F);
        }
        if (end % 2 == 0) {
            num = num * 10 + ((bytes[offset + i] & 0xF0) >>> 4);
        }
        return num;
    }

    /**
     * Method to convert a nybble (4 bits) array to a long base-10...
     *
     * @param bytes Byte array
     * @param start Position (nybble position) in byte (byte position = nybble position / 2)
     * @param len The number of nybbles to translate
     * @return long number retrieved from hex digits.
     */
    private static long packedNybblesToLong(byte[] bytes, int offset, int start, int len) {

        // Same layout as packedNybblesToInt; up to 18 digits fit a long.
        long num = 0;

        // Loop index, i. If start is odd, process first nybble and set i to next byte.
        int i = start / 2;
        if (start % 2 != 0) {
            num += (bytes[offset + i] & 0x0F);
            i++;
        }
        int end = start + len - 1;
        for (; i < (end + 1) / 2; i++) {
            num = num * 10 + ((bytes[offset + i] & 0xF0) >>> 4);
            num = num * 10 + (bytes[offset + i] & 0x0F);
        }
        if (end % 2 == 0) {
            num = num * 10 + ((bytes[offset + i] & 0xF0) >>> 4);
        }
        return num;
    }

    public static BigDecimal readBigDecimal(byte[] buffer, int pos, int precision, int scale) {
        BigDecimal result;

        // Digits fill len * 2 - 1 nibbles, so precision 4 or 5 uses 3 bytes, with a leading zero
        // nibble when even.
        int len = precision / 2 + 1;

        // Only 0x0D reads as negative; any other sign nibble reads as positive.
        int sign = (((buffer[pos + len - 1] & 0x0F)) == 0x0D) ? -1 : 1;

        if (precision <= 18) {
            long value = packedNybblesToLong(buffer, pos, 0, len * 2 - 1);

            if (sign < 0) {
                value = -value;
            }
            result = BigDecimal.valueOf(value, scale); // Apply scale

            // Update position
            pos = pos + len;
        } else if (precision <= 27) {
            // Splits the digits into base-10^9 groups from the right: no1 is the last nine, no2
            // the nine before, no3 the rest. For precision 27 (len 14) they start at nibbles 18, 9
            // and 0.
            int no1 = packedNybblesToInt(buffer, pos, (len - 5) * 2, 9);
            int no2 = packedNybblesToInt(buffer, pos, (len - 10) * 2 + 1, 9);
            int no3 = packedNybblesToInt(buffer, pos, 0, (len - 10) * 2 + 1);

            // Convert the base-10^9 groups to a binary magnitude
            int[] rvalue = computeMagnitude(new int[]{ no3, no2, no1 });
            byte[] magnitude = new byte[12];
            magnitude[0] = (byte) (rvalue[0] >>> 24);
            magnitude[1] = (byte) (rvalue[0] >>> 16);
            magnitude[2] = (byte) (rvalue[0] >>> 8);
            magnitude[3] = (byte) rvalue[0];
            magnitude[4] = (byte) (rvalue[1] >>> 24);
            magnitude[5] = (byte) (rvalue[1] >>> 16);
            magnitude[6] = (byte) (rvalue[1] >>> 8);
            magnitude[7] = (byte) rvalue[1];
            magnitude[8] = (byte) (rvalue[2] >>> 24);
            magnitude[9] = (byte) (rvalue[2] >>> 16);
            magnitude[10] = (byte) (rvalue[2] >>> 8);
            magnitude[11] = (byte) rvalue[2];

            // A negative sign with an all-zero magnitude yields zero.
            result = new BigDecimal(new BigInteger(sign, magnitude), scale);

            // Update position
            pos = pos + len;
        } else if (precision <= 31) {
            // For precision 31 (len 16) the groups start at nibbles 22, 13, 4 and 0, the last four
            // digits long.
            int no1 = packedNybblesToInt(buffer, pos, (len - 5) * 2, 9);
            int no2 = packedNybblesToInt(buffer, pos, (len - 10) * 2 + 1, 9);
            int no3 = packedNybblesToInt(buffer, pos, (len - 14) * 2, 9);
            int no4 = packedNybblesToInt(buffer, pos, 0, (len - 14) * 2);

            // Convert the base-10^9 groups to a binary magnitude
            int[] rvalue = computeMagnitude(new int[]{ no4, no3, no2, no1 });
            byte[] magnitude = new byte[16];
            magnitude[0] = (byte) (rvalue[0] >>> 24);
            magnitude[1] = (byte) (rvalue[0] >>> 16);
            magnitude[2] = (byte) (rvalue[0] >>> 8);
            magnitude[3] = (byte) rvalue[0];
            magnitude[4] = (byte) (rvalue[1] >>> 24);
            magnitude[5] = (byte) (rvalue[1] >>> 16);
            magnitude[6] = (byte) (rvalue[1] >>> 8);
            magnitude[7] = (byte) rvalue[1];
            magnitude[8] = (byte) (rvalue[2] >>> 24);
            magnitude[9] = (byte) (rvalue[2] >>> 16);
            magnitude[10] = (byte) (rvalue[2] >>> 8);
            magnitude[11] = (byte) rvalue[2];
            magnitude[12] = (byte) (rvalue[3] >>> 24);
            magnitude[13] = (byte) (rvalue[3] >>> 16);
            magnitude[14] = (byte) (rvalue[3] >>> 8);
            magnitude[15] = (byte) rvalue[3];

            result = new BigDecimal(new BigInteger(sign, magnitude), scale);

            // Update position
            pos = pos + len;
        } else {
            // Update position
            pos = pos + len;

            throw logger.throwingIllegalArgumentException("Decimal may only be up to 31 digits.");
        }

        return result;
    }

    // Converts IBM hexadecimal floating point bits to IEEE 754 double bits
    public static long ibmTof64i(long ibm) {
        // Input is IBM format: sign bit, 7-bit base-16 exponent biased by 64, 56-bit fraction with
        // no hidden bit. Output is raw IEEE double bits for Double.longBitsToDouble.
        int[] res = {0, 0};
        int[] frac = {0, 0};
        res[0] = (int) (ibm >>> 32);
        res[1] = (int) (ibm & ~0L);

        int sign, exp, tmpfrac;
        sign = res[0] >>> 31;
        exp = (res[0] & 0x7f000000) >>> 24;
        frac[0] = res[0] & 0x00ffffff;
        frac[1] = res[1] & ~0;

        // do the lshift 8 over 2 ints
        tmpfrac = frac[1] >>> 24; /* carry the top byte into frac[0] */
        frac[0] <<= 8;
        frac[0] |= tmpfrac;
        frac[1] <<= 8;

        // A zero fraction gives +0.0 whatever the sign and exponent bits.
        if ((frac[0] == 0) && (frac[1] == 0)) {
            sign = 0;
            exp = 0;
        } else {
            /*
             * Normalize fraction and adjust exponent.
             */
            exp = ((exp - 64) << 2) + 1023;
            int tmp;
            // Each base-16 step is 4 binary steps, rebased to 1023; every left shift until a 1 bit
            // leaves the top lowers it by one, and that bit becomes the hidden bit. The exponent
            // stays between 711 and 1274, so the double is always normal and finite.
            do {
                tmp = frac[0]; /* save bits shifted off */
                tmpfrac = frac[1] >>> 31;
                frac[0] <<= 1;
                frac[0] |= tmpfrac;
                frac[1] <<= 1;
                exp--;
            } while ((0x80000000 & tmp) == 0); /* extra bit shifted off? */
            // do the >>12 over 2 ints
            tmpfrac = frac[0] << 20;
            frac[0] = frac[0] >>> 12;
            frac[1] = frac[1] >>> 12;
            frac[1] = (frac[1] | tmpfrac);
        }
        res[0] = frac[0] | (exp << 20) | (sign << 31);
        res[1] = frac[1];
        return ((res[0] & 0xffffffffL) << 32) + (res[1] & 0xffffffffL);
    }

    // Converts an IEEE 754 double to IBM hexadecimal floating point bits
    public static long ieeeToibm64(double ieee) {
        long sign, exp, exp2bits, tmpman;
        boolean zeroflag;
        long[] mantissa = new long[2]; // in java have to emulate a 64-bit int
        long[] ibmw = new long[2];
        long ibmi;
        long ieeei;

        // Returns IBM hexadecimal bits: sign, 7-bit base-16 exponent biased by 64, 56-bit
        // fraction. Each mantissa element emulates an unsigned 32-bit word, masked after every
        // left shift. 1.0 gives 0x4110000000000000.
        ieeei = Double.doubleToLongBits(ieee); // this is the ieee bits

        mantissa[1] = ieeei & 0xffffffffL;
        // >> sign-extends a negative high word, so sign is -1; masked after << 31 it still sets
        // only bit 31.
        mantissa[0] = ieeei >> 32;
        // check the sign
        sign = (mantissa[0]) >> 31;
        long tmp = mantissa[1] >> 31;
        // shift the sign bit out over both words
        mantissa[0] = (mantissa[0] << 1);
        mantissa[0] &= 0xffffffffL; // throw the upper bits of an int
        mantissa[0] = (mantissa[0] | tmp);
        mantissa[1] = (mantissa[1] << 1);
        mantissa[1] &= 0xffffffffl;

        // take the exponent and shift it out over both words
        exp = mantissa[0] >> 21;
        tmp = mantissa[1] >> 21;

        mantissa[0] = (mantissa[0] << 11);
        mantissa[0] &= 0xffffffffl; // throw the upper bits of an int
        mantissa[0] = (mantissa[0] | tmp);
        mantissa[1] = (mantissa[1] << 11);
        mantissa[1] &= 0xffffffffl;

        zeroflag = false;
        if (Double.isInfinite(ieee) || Double.isNaN(ieee)) {
            mantissa[0] = 0xffffffffl;
            mantissa[1] = 0xffffffffl;

            exp = 127;
            zeroflag = true;
        } else if (exp > 0) {
            // The top bit becomes the hidden 1, so the mantissa reads 0.1f. A denormal keeps
            // exponent 0 without a hidden bit; zero is forced to +0.
            tmp = ((mantissa[0]) << 31);
            tmp &= 0xffffffffl;
            mantissa[0] = mantissa[0] >> 1;
            mantissa[1] = mantissa[1] >> 1;
            mantissa[1] = (mantissa[1] | tmp);
            // and insert the invisible msb
            mantissa[0] = (mantissa[0] | 0x80000000L);
        } else // denormalised number
        if ((mantissa[0] == 0) && (mantissa[1] == 0)) {// check for 0 zero
            zeroflag = true;
            sign = 0;
        }

        if (!zeroflag) {
            // 1.f x 2^(e - 1023) equals 0.1f x 2^(e - 1022), and IBM 0.m x 16^(x - 64) equals 0.m
            // x 2^(4x - 256), so 4x = e - 766. A negative result is denormalized by shifting right
            // until it reaches 0.
            exp = exp - 766; // rebias the exponent
            while (exp < 0) {
                tmp = ((mantissa[0]) << 31);
                tmp &= 0xffffffffl;
                mantissa[0] = mantissa[0] >> 1;
                mantissa[1] = mantissa[1] >> 1;
                mantissa[1] = (mantissa[1] | tmp);
                exp++;
            }
            exp2bits = ((exp << 30));
            exp2bits &= 0xffffffffl;

            exp2bits = (exp2bits >> 30);
            // Rounds the binary exponent up to a multiple of 4, shifting the mantissa right by the
            // same amount. For 1.0: 1023 - 766 = 257, padded to 260 with a shift of 3, giving IBM
            // exponent 65 (0x41).
            if (exp2bits != 0) { // pad to next multiple of 4
                exp2bits = 4 - exp2bits; // the bits to add on.
                exp = exp + exp2bits;
                tmpman = ((mantissa[0]) << (32 - exp2bits));
                tmpman &= 0xffffffffl;

                mantissa[0] = mantissa[0] >> exp2bits;
                mantissa[1] = mantissa[1] >> exp2bits;
                mantissa[1] = (mantissa[1] | tmpman);
            }
            exp = exp >> 2; // ibm exp is 4 * greater

            // above thing should have achieved multiple of four,
            // pad the higher order things back into the mantissa
            while (mantissa[0] < 0x10000000 && exp > 0) {
                mantissa[1] = (mantissa[1] << 4);
                mantissa[1] &= 0xffffffffl;
                tmp = (int) (mantissa[1] >> 28);
                tmp &= 0xf;

                mantissa[0] = mantissa[0] << 4;
                mantissa[0] &= 0xffffffffl;
                mantissa[0] = (mantissa[0] | tmp);
                exp--;
            }
            // The largest finite exponent 2046 gives (2046 - 766) / 4 = 320 > 127, so such values
            // clamp to the largest IBM magnitude.
            if (exp > 127) {
                mantissa[0] = 0xffffffffl;
                mantissa[1] = 0xffffffffl;
                exp = 127;
            } else if (exp < 0) {
                mantissa[0] = 0L;
                mantissa[1] = 0L;
                exp = 0;
                sign = 0;
            }
        }

        // shift the mantissa right by 8 over both words
        tmp = mantissa[0] << 24;
        tmp &= 0xffffffffl;

        mantissa[0] = mantissa[0] >> 8;
        mantissa[1] = mantissa[1] >> 8;
        mantissa[1] = (mantissa[1] | tmp);

        /*
         * and insert the sign and exponent.
         */
        ibmw[0] = (mantissa[0] | (exp << 24)) & 0xffffffffl | (sign << 31) & 0xffffffffl;
        ibmw[1] = mantissa[1];
        ibmi = ibmw[0];
        ibmi = ibmi << 32;
        ibmi = ibmi | (ibmw[1] & 0xffffffffl);

        return ibmi; // return ibm long
    }

    public static byte[] ieeeToibm64b(double ieee) {

        byte[] ret = new byte[8];
        long ibmi;
        long[] ibmw = new long[2];

        ibmi = ieeeToibm64(ieee);

        ibmw[0] = ((ibmi >> 32) & 0xffffffffl);
        ibmw[1] = (ibmi & 0xffffffffl);

        ret[0] = (byte) (ibmw[0] >> 24);
        ret[1] = (byte) (ibmw[0] >> 16);
        ret[2] = (byte) (ibmw[0] >> 8);
        ret[3] = (byte) (ibmw[0]);

        ret[4] = (byte) (ibmw[1] >> 24);
        ret[5] = (byte) (ibmw[1] >> 16);
        ret[6] = (byte) (ibmw[1] >> 8);
        ret[7] = (byte) (ibmw[1]);

        return ret;
    }

    public static long ieeeToibm32(float ieee) {
        /*
         * from sign, exponent and fraction produces a sign, exponent and fraction for ibm
         */
        long sign, exp, tmp, mantissa, exp2bit;
        boolean zeroflag;
        long ibmi;

        // IBM single format in the low 32 bits: sign, 7-bit exponent biased by 64, 24-bit
        // fraction. 1.0f gives 0x41100000.
        zeroflag = false;
        ibmi = (long) Float.floatToIntBits(ieee); // this is the ieee bits
        sign = ibmi >> 31;
        exp = (ibmi << 1);
        exp &= 0xffffffffl;
        exp = exp >> 24;
        mantissa = ibmi << 9; // lop off sign and exponent
        mantissa &= 0xffffffffl;

        if (Float.isInfinite(ieee) || Float.isNaN(ieee)) {
            mantissa = 0xffffffffl;

            exp = 127;
            zeroflag = true;
        }

        if (exp > 0) // add back invisible packed fraction bit
        {
            mantissa = mantissa >> 1;
            mantissa = mantissa | 0x80000000L;
        } else if (mantissa == 0) { // check for 0
            zeroflag = true;
            sign = 0;
        }

        if (!zeroflag) {
            // Float bias 127 gives 4x = e - 126 + 256 = e + 130. Exponents 1 to 254 become IBM
            // exponents 33 to 96 after padding, so no clamp is needed.
            exp = exp + 126 + 4; // rebias the exponent
            exp2bit = (exp & 0x00000003);
            if (exp2bit != 0) { // pad to multiple of 4
                mantissa = (mantissa >> (4 - exp2bit));
                exp = exp + 4 - exp2bit;
            }
            exp = exp >> 2;

            // above thing should have achieved multiple of four,
            // pad the higher order things back into the mantissa
            while (mantissa < 0x10000000 && exp > 0) {
                mantissa = (mantissa << 4);
                mantissa &= 0xffffffffl;
                exp--;
            }
        }
        // assemble sign, exponent and fraction

        tmp = sign << 31;
        tmp &= 0xffffffffl;
        ibmi = (exp << 24);
        ibmi &= 0xffffffffl;
        // >> binds tighter than |, so only the mantissa is shifted; the final shift drops up to
        // three fraction bits.
        ibmi = (ibmi | mantissa >> 8 | tmp);
        return ibmi; // return ibm long
    }

    public static byte[] ieeeToibm32b(float fl) {
        byte[] ret = new byte[4];
        long ibmi;
        ibmi = DrdaUtils.ieeeToibm32(fl);
        ret[0] = (byte) (ibmi >> 24);
        ret[1] = (byte) (ibmi >> 16);
        ret[2] = (byte) (ibmi >> 8);
        ret[3] = (byte) (ibmi);
        return ret;
    }

}
