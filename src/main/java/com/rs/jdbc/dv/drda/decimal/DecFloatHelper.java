package com.rs.jdbc.dv.drda.decimal;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class provides static methods to read decFloat types (IEEE 754r) from byte arrays
 * and to write decFloat types to byte arrays.
 * 
 * Byte arrays with the size of 8 (decFloat(16)) and 16 (decFloat(34)) are supported. Special
 * values (positive/negative infinity/nan/snan) are supported as well.
 * <p>
 * Values of the type decFloat are encoded in the <i>Densely Packed Decimal</i> (DPD) format, which
 * is defined in the specification "IEEE Std 754r" of the Institute of Electrical and Electronics Engineers.
 * The first byte holds the sign bit, the combination field (most significant digit and the most
 * significant exponent bits) and further exponent bits, followed by the remaining exponent bits
 * and the declets of the remaining digits.
 */
public class DecFloatHelper
{
    // Number of decimal digits of decFloat(16)
    public static final int DF16_DIGITS_NUMBER = 16;
    
    // Number of decimal digits of decFloat(34)
    public static final int DF34_DIGITS_NUMBER = 34;

    // Exponent bias of decFloat(16)
    public static final int DF16_BIAS = 398; 
    
    // Exponent bias of decFloat(34)
    public static final int DF34_BIAS = 6176;
    
    // Minimum exponent of decFloat(16)
    public static final int DF16_MIN_EXP = -398;
    
    // Maximum exponent of decFloat(16)
    public static final int DF16_MAX_EXP = 369;
    
    // Minimum exponent of decFloat(34)
    public static final int DF34_MIN_EXP = -6176;
    
    // Maximum exponent of decFloat(34)
    public static final int DF34_MAX_EXP = 6111;
    
    // The bit with index 0
    private static final int bit0BM = 1 << 7; 

    // The bits with index 1,2,3 and 4
    private static final int bit1234BM = 0x78;
    
    // Combination of the bits with index 1 and 2
    private static final int bit12BM = ( 1 << 5 ) | ( 1 << 6 );

    // Combination the bits with index 3 and 4
    private static final int bit34BM = ( 1 << 3 ) | ( 1 << 4 );
    
    /**
     * 1 << 2 is the last bit of the five-bit combination field that follows the sign bit. It
     * carries the low bit of a leading 8 or 9. When bits 1..4 are all set, it tells NaN (set) from
     * infinity (clear).
     */
    private static final int bit4BM = 1 << 2;
    
    // The bits with index 3,4 and 5
    private static final int bit345BM = ( 1 << 2 ) | ( 1 << 3 ) | ( 1 << 4 );

    // The bits with index 5,6 and 7
    private static final int bit567BM = ( 1 << 0 ) | ( 1 << 1 ) | ( 1 << 2 );

    // The bits with index 6 and 7
    private static final int bit67BM = ( 1 << 0 ) | ( 1 << 1 );
    
    // The bit with index 6
    private static final int bit6BM = 1 << 1;
    
    // The first 6 bits of the byte.
    private static final int bit012345BM = bit0BM | bit1234BM | bit4BM;

    // The first 2 bits of the byte.
    private static final int bit01BM = bit0BM | ( 1 << 6 );

    // The bits with index 2,3,4,5,6 and 7.
    private static final int bit234567BM = ( 1 << 5 ) | bit345BM | bit567BM;

    // The bits with index 0,1,2 and 3.
    private static final int bit0123BM = bit01BM | bit12BM | ( 1 << 4 );

    // The bits with index 4,5,6 and 7.
    private static final int bit4567BM = ( 1 << 3 ) | bit567BM;

    // The bits 8 and 9 of a declet.
    private static final int bit89DBM = ( 1 << 0 ) | ( 1 << 1 );

    // The bits with index 6 and 7 of a 16 bit word
    private static final int bit67WBM  = bit67BM << 8;
    
    // The bits with index 4 and 5 of a 16 bit word
    private static final int bit45WBM = bit67BM << 10;
    
    // The bits with index 2 and 3 of a 16 bit word
    private static final int bit23WBM = bit67BM << 12;

    /**
     * Returns a byte array (decFloat(16)) representation of the specified decimal floating point
     * special value (+inf, -inf, nan,...).
     * @param specialValue The special value to set
     * @return A byte array (decFloat(16)) representation of the special value.
     */
    public static byte[] writeDecFloat16SpecialValue( FloatingPointSpecialValue specialValue )
    {
        // 16 digits / 2 gives 8 bytes, the decFloat(16) size; decFloat(34) uses 16 bytes.
        return( writeDecFloatSpecialValue( specialValue, DF16_DIGITS_NUMBER / 2 ) );
    }
    
    /**
     * Returns a byte array (decFloat(34)) representation of the specified decimal floating point
     * special value (+inf, -inf, nan,...).
     * @param specialValue The special value to set
     * @return A byte array (decFloat(34)) representation of the special value.
     */
    public static byte[] writeDecFloat34SpecialValue( FloatingPointSpecialValue specialValue )
    {
        return( writeDecFloatSpecialValue( specialValue, 16 ) );
    }

    /**
     * Returns a byte array representation of the specified decimal floating point special value
     * (+inf, -inf, nan,...). Only the first byte is set, all other bytes are zero.
     * @param value The special value to set
     * @param iRepresentationSize Size of the requested byte array representation in bytes
     * @return A byte array representation of the special value.
     */
    private static byte[] writeDecFloatSpecialValue( FloatingPointSpecialValue value, int iRepresentationSize )
    {
        byte[] data = new byte[iRepresentationSize];
        
        // Check the unique code of the special value and set it
        switch( value.getUniqueCode() )
        {
        case FloatingPointSpecialValue.CODE_NEGATIVE_INF:
            // Byte 0 holds the sign, then the combination field: 11110 marks infinity and 11111
            // marks NaN. The next bit (index 6) set marks a signaling NaN, and all other bytes
            // stay zero. Example: -inf gives 0xF8 and +NaN gives 0x7C.
            data[0] = (byte)( bit0BM | bit1234BM );
            break;

        case FloatingPointSpecialValue.CODE_POSITIVE_INF:
            data[0] = (byte)( bit1234BM );
            break;

        case FloatingPointSpecialValue.CODE_NEGATIVE_NAN:
            data[0] = (byte)( bit0BM | bit1234BM | bit4BM );
            break;

        case FloatingPointSpecialValue.CODE_POSITIVE_NAN:
            data[0] = (byte)( bit1234BM | bit4BM );
            break;

        case FloatingPointSpecialValue.CODE_NEGATIVE_SNAN:
            data[0] = (byte)( bit0BM | bit1234BM | bit4BM | bit6BM );
            break;

        case FloatingPointSpecialValue.CODE_POSITIVE_SNAN:
            data[0] = (byte)( bit1234BM | bit4BM | bit6BM );
            break;
        
        // Reached only for a code outside the six constants.
        default:
            throw new IllegalStateException( "Unknown special value." );
        }
        
        return( data );
    }

    /**
     * Encodes the specified number as decFloat(16) byte array. If the digits are simply too many,
     * rounding by 0.5 will be performed, e.g. DF16(0.1234567890123456789 ) will result
     * in a byte array, which represents the value 0.1234567890123457 (rounded). A number, which is too large will result in a positive or
     * negative infinity value (depending of its sign). A number with digits after the decimal point, which are out of range, will be
     * set to zero.
     * @param value Decimal number to encode.
     * @return The decFloat(16) byte array.
     */
    public static byte[] writeDecFloat16BigDecimal( BigDecimal value )
    {
        int[] data = new int[8]; // Data of the byte representation as int values (!). This is the reason why we cannot use type byte

        // Retrieve the unscaled BigInteger value and its scale property (exponent = -scale) from the BigDecimal object
        BigInteger unscaled = value.unscaledValue();
        int scale = value.scale();        
        
        int exp, iDigitsCount;
        BigDecimal rounded;
        BigInteger numberToWrite;
        // Zero counts as positive here, so a zero value is written with a clear sign bit.
        boolean bSign = getSign( unscaled );
        
        // Find out if there are too many digits
        if( ( iDigitsCount = getNumberOfDigits( unscaled ) ) > DF16_DIGITS_NUMBER )
        {
            // Yes. Round by 0.5 and create a new BigDecimal object with the desired scale 0
            int iTruncatingDigitsCount = iDigitsCount - DF16_DIGITS_NUMBER;
            // Example: unscaled 12345678901234567 with scale 18 has 17 digits. Dropping one digit
            // gives 1234567890123456.7, which rounds half up (ties away from zero) to
            // 1234567890123457, and exp = 1 - 18 = -17.
            rounded = new BigDecimal( unscaled ).movePointLeft( iTruncatingDigitsCount ).setScale( 0, BigDecimal.ROUND_HALF_UP );
            numberToWrite = rounded.unscaledValue();

            // Rounding up may have produced one more digit
            if( getNumberOfDigits( numberToWrite ) > DF16_DIGITS_NUMBER )
            {
                // Example: 99999999999999995 drops one digit to 9999999999999999.5, which rounds
                // to 10000000000000000 (17 digits). Dividing by ten is exact because the result is
                // a power of ten, and exp grows by one.
                numberToWrite = numberToWrite.divide( BigInteger.TEN );
                iTruncatingDigitsCount++;
            }
            
            // Calculate the adjusted exponent
            exp = iTruncatingDigitsCount - scale;
        }
        else
        {
            numberToWrite   = unscaled;
            // Up to 16 digits fit unchanged; a negative scale gives a positive exponent.
            exp = -scale;
        }

        // Truncate the value of exp, if it is out of range
        if( exp < DF16_MIN_EXP )
        {
            // The coefficient is dropped and zero is written with the smallest exponent. bSign
            // still follows the original value, so a negative input gives a negative zero.
            exp = DF16_MIN_EXP;
            numberToWrite = BigInteger.ZERO;
        }
        else
        if( exp > DF16_MAX_EXP )
        {
            // The number is too large => Return the postive or negative infinity value
            if( bSign )
            {
                return( writeDecFloat16SpecialValue( FloatingPointSpecialValue.POSITIVE_INFINITY ) );
            }

            return( writeDecFloat16SpecialValue( FloatingPointSpecialValue.NEGATIVE_INFINITY ) );
        }

        // Correct bias for encoding the exponent
        exp = exp + DF16_BIAS;

        // Write the digits of numberToWrite to an array
        int[] digits = getDigits( numberToWrite, DF16_DIGITS_NUMBER );

        // write the sign to the array[0]
        setDecFloatSign( bSign, data );

        // The most significant digit is stored in the combination field
        int digit1 = digits[0];
        
        // The declets of the remaining digits
        int[] declets = new int[5];
        
        // Pack the remaining digits into declets
        int i = 0, j = 1;
        // Java evaluates arguments left to right, so each call takes the next three digits: 1-3,
        // 4-6, up to 13-15. digits always has 16 entries here, because numberToWrite has at most
        // 16 digits.
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );

        // The biased exponent is 0..767 (369 + 398) and needs 10 bits. Its top two bits (mask 768)
        // go to the combination field, the next two end byte 0, and the last six start byte 1.
        // Example: value 1 has biased exponent 398 (binary 0110001110) and digit1 0, giving bytes
        // 0x22, 0x38, then zeros up to byte 7 = 0x01.
        int msb = exp & bit67WBM;

        // A leading 8 or 9 is stored as 11, the two exponent bits, then its low bit. A smaller
        // digit is stored as the two exponent bits followed by its three bits.
        if( digit1 >= 8 )
        {
            data[0] |= ( msb >> 5 );
            data[0] |= bit12BM;
            data[0] |= ( digit1 & 1 ) << 2;
        }
        else
        {
            data[0] |= ( msb >> 3 );
            data[0] |= ( digit1 & 7 ) << 2;                    
        }
        data[0] |= ( exp & 192 ) >> 6;

        // Write the 6 least significant exponent bits to the array
        data[1]  = ( exp & 63 ) << 2;
        
        // Write the 5 declets to the byte array
        data[7] = declets[4] & 255;
        // Declets run on from the last two bits of byte 1 across bytes 2..7 (2 + 48 = 50 bits).
        // Four declets fill every 40 bits, so the shifts repeat every 5 bytes.
        data[6] = declets[4] >> 8 | ( declets[3] & 63 ) << 2;
        data[5] = ( declets[2] & 15 ) << 4 | ( declets[3] >> 6 );
        data[4] = ( declets[1] & 3 ) << 6 | ( declets[2] >> 4 );
        data[3] = declets[1] >> 2;
        // data[1] already holds the exponent bits and only gets the declet bits by OR below;
        // assigning it after that would erase them.
        data[2] = declets[0] & 255;

        // Write the 2 most significant bits of the first declet
        data[1] |= declets[0] >> 8;
       
        // Every entry is at most 255, so the byte cast keeps all bits; entries of 128 and more
        // become negative bytes.
        return( convertToBytes( data ) );
}

    /**
     * Encodes the specified number as decFloat(34) byte array. If the digits are simply too many,
     * rounding by 0.5 will be performed, e.g. DF34(0.12345678901234567890123456789012341 )
     * will result in a byte array, which represents the value 0.1234567890123456789012345678901234 (rounded!).
     * A number, which is too large will result in a positive or negative infinity value (depending of its sign).
     * A number with digits after the decimal point, which are out of range, will be set to zero.
     * @param value Decimal number to encode.
     * @return The decFloat(34) byte array.
     */
    public static byte[] writeDecFloat34BigDecimal( BigDecimal value )
    {
        int[] data = new int[16]; // Data of the byte representation as int values (!). This is the reason why we cannot use type byte

        // Retrieve the unscaled BigInteger value and its scale property (exponent = -scale) from the BigDecimal object
        BigInteger unscaled = value.unscaledValue();
        int scale = value.scale();
        
        int exp, iDigitsCount;
        BigDecimal rounded;
        BigInteger numberToWrite;

        boolean bSign = getSign( unscaled ); 
        
        // Find out if there are too many digits
        if( ( iDigitsCount = getNumberOfDigits( unscaled ) ) > DF34_DIGITS_NUMBER )
        {
            // Yes. Round by 0.5 and create a new BigDecimal object with the desired scale 0
            int iTruncatingDigitsCount = iDigitsCount - DF34_DIGITS_NUMBER;
            // Same rounding as decFloat(16), keeping 34 digits.
            rounded = new BigDecimal( unscaled ).movePointLeft( iTruncatingDigitsCount ).setScale( 0, BigDecimal.ROUND_HALF_UP );
            numberToWrite = rounded.unscaledValue();

            // Rounding up may have produced one more digit
            if( getNumberOfDigits( numberToWrite ) > DF34_DIGITS_NUMBER )
            {
                numberToWrite = numberToWrite.divide( BigInteger.TEN );
                iTruncatingDigitsCount++;
            }
            
            // Calculate the adjusted exponent
            exp = iTruncatingDigitsCount - scale;
        }
        else
        {
            numberToWrite   = unscaled;
            exp = -scale;                        
        }

        // Truncate the value of exp, if it is out of range
        if( exp < DF34_MIN_EXP )
        {
            exp = DF34_MIN_EXP;
            numberToWrite = BigInteger.ZERO;
        }
        else
        if( exp > DF34_MAX_EXP )
        {
            // The number is too large => Return the postive or negative infinity value
            if( bSign )
            {
                return( writeDecFloat34SpecialValue( FloatingPointSpecialValue.POSITIVE_INFINITY ) );
            }

            return( writeDecFloat34SpecialValue( FloatingPointSpecialValue.NEGATIVE_INFINITY ) );            
        }

        // Correct bias for encoding the exponent
        exp = exp + DF34_BIAS;

        // Write the digits of numberToWrite to an array
        int[] digits = getDigits( numberToWrite, DF34_DIGITS_NUMBER );

        // write the sign to the array[0]
        setDecFloatSign( bSign, data );

        // The most significant digit is stored in the combination field
        int digit1 = digits[0];
        
        // The declets of the remaining digits
        int[] declets = new int[11];
        
        // Pack the remaining digits into declets
        int i = 0, j = 1;
        // Left-to-right argument evaluation makes these calls take digits 1-3 through 31-33 in
        // order.
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );
        declets[i++] = DPDFormatUtils.packDPD( digits[j++], digits[j++], digits[j++] );

        // The biased exponent is 0..12287 (6111 + 6176) and needs 14 bits. The top two (mask
        // 12288) go to the combination field, bits 10 and 11 end byte 0, bits 2..9 fill byte 1,
        // and bits 0 and 1 start byte 2. Example: value 1 has biased exponent 6176, giving bytes
        // 0x22, 0x08, 0x00.
        int msb = exp & 12288;
        if( digit1 >= 8 )
        {
            data[0] |= ( msb >> 9 );
            data[0] |= bit12BM;
            data[0] |= ( digit1 & 1 ) << 2;
        }
        else
        {
            data[0] |= ( msb >> 7 );
            data[0] |= ( digit1 & 7 ) << 2;                    
        }
        data[0] |= ( exp & 3072 ) >> 10;

        // Write the 10 least significant exponent bits to the array
        data[1] = ( exp >> 2 ) & 255;
        // data[2] gets the top six bits of declets[0] only by the OR at the end, which keeps these
        // two exponent bits.
        data[2] = ( exp & 3 ) << 6;
        
        // Write the 11 declets to the byte array
        data[15] = declets[10] & 255;
        // The 110 declet bits fill the last six bits of byte 2 and all of bytes 3..15 (6 + 13 * 8
        // = 110).
        data[14] = declets[10] >> 8 | ( declets[9] & 63 ) << 2;
        data[13] = ( declets[8] & 15 ) << 4 | ( declets[9] >> 6 );
        data[12] = ( declets[7] & 3 ) << 6 | ( declets[8] >> 4 );
        data[11] = declets[7] >> 2;        
        data[10] = declets[6] & 255;    
        data[9] = declets[6] >> 8 | ( declets[5] & 63 ) << 2;
        data[8] = ( declets[4] & 15 ) << 4 | ( declets[5] >> 6 );
        data[7] = ( declets[3] & 3 ) << 6 | ( declets[4] >> 4 );
        data[6] = declets[3] >> 2;
        data[5] = declets[2] & 255;
        data[4] = declets[2] >> 8 | ( declets[1] & 63 ) << 2;
        data[3] = ( declets[0] & 15 ) << 4 | ( declets[1] >> 6 );
        data[2] |= declets[0] >> 4;
       
        byte[] result = convertToBytes( data );
        
        return( result );
}

    /**
     * Interprets the specified decFloat(16) byte array and returns a new BigDecimal object initialized with its decimal number.
     * @param data Byte array (== decFloat(16)) of the decimal number.
     * @return New BigDecimal object initialized with the decimal number of the specified DF16 data.
     */
    public static BigDecimal readDecFloat16BigDecimal( byte[] data )
    {
        // Read the sign
        boolean bSign = getDecFloatSign( data ); 

        // Parse the exponent
        int digit1;
        // data[0] is sign-extended, but every use below is masked. This method does not test
        // isSpecialValue, so a special value is still decoded as a number.
        int b0 = data[0];
        int abcdCF = b0 & bit1234BM;
        int abCF = abcdCF & bit12BM;
        int msb;

        // Combination bits 11 mean a leading 8 or 9, with the exponent's top bits at indices 3 and
        // 4. Otherwise those bits are at indices 1 and 2 and the digit takes three bits.
        if( abCF == bit12BM )
        {
            msb = ( abcdCF & bit34BM ) << 5;
            digit1 = ( b0 & bit4BM ) >> 2 | 8;
        }
        else
        {
            msb = abCF << 3;
            digit1 = ( b0 & bit345BM ) >> 2;
        }        
        
        // Example: bytes 0x22 and 0x38 give 256 | 2 << 6 | 0x38 >> 2 = 256 + 128 + 14 = 398, which
        // is exponent 0 after the bias.
        int exp = msb |
                  ( b0 & bit67BM ) << 6 |
                  ( data[1] & 252 ) >> 2;

        // Adjust exponent
        exp -= DF16_BIAS;

        // Array, which will receive the 16 digits
        int[] digits = new int[DF16_DIGITS_NUMBER];
        digits[0] = digit1;

        // The declets of the remaining digits
        int[] declets = new int[DF16_DIGITS_NUMBER / 3];
        // 16 / 3 = 5 declets hold digits 1..15, at the same bit offsets writeDecFloat16BigDecimal
        // uses.
        declets[0] = ( data[1] & 3 ) << 8 | data[2] & 255;
        declets[1] = ( data[3] & 255 ) << 2 | ( data[4] & 192 ) >> 6;
        declets[2] = ( data[4] & 63 ) << 4 | ( data[5] & 240 ) >> 4;
        declets[3] = ( data[5] & 15 ) << 6 | ( data[6] & 252 ) >> 2;
        declets[4] = ( data[6] & 3 ) << 8 | data[7] & 255;
        
        // Decode the declets
        decodeDecimalDigits( declets, digits );
         
        // Create a new BigDecimal object from the decoded data and return it
        return( new BigDecimal( createStringRepresentation( bSign, digits, exp ) ) );        
    }

    /**
     * Interprets the specified decFloat(34) byte array and returns a new BigDecimal object initialized with its decimal number.
     * @param data Byte array (== decFloat(34)) of the decimal number.
     * @return New BigDecimal object initialized with the decimal number of the specified DF34 data.
     */
    public static BigDecimal readDecFloat34BigDecimal( byte[] data )
    {
        // Read the sign
        boolean bSign = getDecFloatSign( data ); 

         // Parse the exponent
        int digit1;
        int b0 = data[0];
        int abcdCF = b0 & bit1234BM;
        int abCF = abcdCF & bit12BM;
        int msb;

        if( abCF == bit12BM )
        {
            // Same layout as decFloat(16) but with 14 exponent bits, so the top two land at bits
            // 12 and 13.
            msb = ( abcdCF & bit34BM ) << 9;
            digit1 = ( b0 & bit4BM ) >> 2 | 8;
        }
        else
        {
            msb = abCF << 7;
            digit1 = ( b0 & bit345BM ) >> 2;
        }

        // Example: bytes 0x22, 0x08, 0x00 give 4096 | 2048 | 32 = 6176, which is exponent 0 after
        // the bias.
        int exp = msb |
                  ( b0 & bit67BM ) << 10 |
                  ( data[1] & 255 ) << 2 |
                  ( data[2] & 192 ) >> 6;

        exp -= DF34_BIAS;
        
        // Array, which will receive the 34 digits
        int[] digits = new int[DF34_DIGITS_NUMBER];
        digits[0] = digit1;

        // The declets of the remaining digits
        int[] declets = new int[DF34_DIGITS_NUMBER / 3];
        
        // 34 / 3 = 11 declets hold digits 1..33.
        declets[0] = ( data[2] & 63 ) << 4 | ( data[3] & 240 ) >> 4;
		declets[1] = ( data[3] & 15 ) << 6 | ( data[4] & 252 ) >> 2;
		declets[2] = ( data[4] & 3 ) << 8 | data[5] & 255;
		declets[3] = ( data[6] & 255 ) << 2 | ( data[7] & 192 ) >> 6;
		declets[4] = ( data[7] & 63 ) << 4 | ( data[8] & 240 ) >> 4;
		declets[5] = ( data[8] & 15 ) << 6 | ( data[9] & 252 ) >> 2;
		declets[6] = ( data[9] & 3 ) << 8 | data[10] & 255;
		declets[7] = ( data[11] & 255 ) << 2 | ( data[12] & 192 ) >> 6;
		declets[8] = ( data[12] & 63 ) << 4 | ( data[13] & 240 ) >> 4;
		declets[9] = ( data[13] & 15 ) << 6 | ( data[14] & 252 ) >> 2;
		declets[10] = ( data[14] & 3 ) << 8 | data[15] & 255;
        
        // Decode the declets
        decodeDecimalDigits( declets, digits );
         
        // Create a new BigDecimal object from the decoded data and return it
        return( new BigDecimal( createStringRepresentation( bSign, digits, exp ) ) );        
    }

    /**
     * Interprets the specified decFloat byte array (decFloat(16|34|...)) and returns the corresponding floating point special value (nan, snan, inf).
     * @param data Byte array (== decFloat(16|34|...)) of the decimal number.
     * @return FloatingPointSpecialValue The unique special value, which have been parsed.
     */
    public static FloatingPointSpecialValue readDecFloatSpecialValue( byte[] data )
    {
        FloatingPointSpecialValue result;

        // Read the sign
        boolean bSign = getDecFloatSign( data );
        int b0 = data[0];
        
        // The bits are read without testing isSpecialValue, so any array yields one of the six
        // constants. Index 5 clear means infinity, and index 6 set means signaling.
        if( ( b0 & bit4BM ) == 0 )
        {
             result = bSign ? FloatingPointSpecialValue.POSITIVE_INFINITY : FloatingPointSpecialValue.NEGATIVE_INFINITY;
        }
        else
        if( ( b0 & bit6BM ) == 0 )
        {
            result = bSign ? FloatingPointSpecialValue.POSITIVE_NAN : FloatingPointSpecialValue.NEGATIVE_NAN;                    
        }
        else
        {
            result = bSign ? FloatingPointSpecialValue.POSITIVE_SNAN : FloatingPointSpecialValue.NEGATIVE_SNAN;                    
        }
        
        return( result );
    }

    /**
     * Returns the type of the byte array (decfloat(16|34|...)).
     * @param data Byte array (decfloat(16|34|...))
     * @return True, the array represents a special value, otherwise false.
     */
    public static boolean isSpecialValue( byte[] data )
    {
        // A finite value written here never sets all of bits 1..4, because after combination bits
        // 11 the top exponent bits are at most 10. Only byte 0 is read, so any length of at least
        // 1 works.
        return( ( data[0] & bit1234BM ) == bit1234BM );
    }

    /**
     * Indicates whether the decFloat(16|34) byte array is positive or negative.
     * @param encodedData Byte array (decFloat(16|34))
     * @return True, the array represents a positive value, otherwise false.
     */
    public static boolean getDecFloatSign( byte[] encodedData )
    {
        // A clear sign bit means positive, so true stands for +.
        return( ( encodedData[0] & bit0BM ) == 0 );        
    }
 
    /**
     * Sets the sign property for the decFloat(16|34) data.
     * @param bSign New sign property (true: +, false: -)
     * @param data Data of the decFloat(16|34) byte array as int values
     */
    public static void setDecFloatSign( boolean bSign, int[] data )
    {
        if( !bSign )
        {
            // This only sets the bit and never clears it, so data[0] must start with bit 7 clear,
            // as the new arrays in the writers do.
            data[0] |= bit0BM;
        }        
    }
    
    /**
     * Decodes an array of declets. The declets are encoded using the packDPD method. The array
     * digits must have the capacity <code>3 * declets.length + 1</code>, because the decoded
     * digits are stored starting at index 1.
     * @param declets The declets, which have to be decoded.
     * @param digits The array, which holds the results from that decoding process
     */
    private static void decodeDecimalDigits( int[] declets,
                                             int[] digits )
    {
        // The result of unpacking a declet 
        int[] decodedDigits;
        // Digit 0 comes from the combination field, so decoding starts at index 1.
        int i, iIndex = 1;

        for( i = 0; i < declets.length; i++ )
        {
            decodedDigits   = DPDFormatUtils.unpackDPD( declets[i] );
            digits[iIndex++] = decodedDigits[0];
            digits[iIndex++] = decodedDigits[1];
            digits[iIndex++] = decodedDigits[2];
        }
    }

    /**
     * Creates a string representation of the number defined by the bSign, digits and iExp property.
     * @param bSign Sign of the represented number (true: +, false: -)
     * @param digits Digits of the represented number (from left 0..iDigitsNumber-1)
     * @param iExp Exponent of the represented number. A value !=0 will append "e'exp'" to the string.
     * @return Precise string representation of the number
     */
    private static String createStringRepresentation( boolean bSign,
                                                      int[] digits,
                                                      int iExp )
    {
        // Create the string buffer
        StringBuffer sb = new StringBuffer( digits.length + 1 );
                
        // Append the sign
        sb.append( bSign ? "" : "-" );
        
        // Append the digits
        for( int i = 0; i < digits.length; i++ )
        {
            // Leading zeros are kept and BigDecimal accepts them: "-0000000000000123e-2" gives
            // -1.23 with scale 2. BigDecimal has no negative zero, so a negative zero reads back
            // as 0.
            sb.append( digits[i] );
        }
        
        // Append the exponent, but only if it is != 0
        if( iExp != 0 )
        {
            sb.append( "e" );
            // An exponent of -17 gives a BigDecimal scale of 17, so the scale read back is the
            // negated exponent.
            sb.append( iExp );
        }
        
        return( sb.toString() );
    }

    /**
     * Returns the number of digits of the specified unscaled big integer value, which is
     * the string length of its absolute value.
     * @param number BigInteger value
     * @return Number of digits of the specified BigInteger value
     */
    private static int getNumberOfDigits( BigInteger number )
    {
        // Zero gives "0" and counts as one digit; abs keeps the sign out of the count.
        return( number.abs().toString().length() );
    }

    /**
     * Creates a byte array containing the same data as the specified int arrays.
     * @param data Data to convert
     * @return New byte array containing the converted data.
     */
    private static byte[] convertToBytes( int[] data )
    {
        byte[] result = new byte[data.length];

        for( int i = 0; i < data.length; i++ )
        {
            result[i] = (byte)data[i];
        }
        
        return( result );
    }

    /**
     * Grabs the sign of the specified big integer value.
     * @param number The value to parse
     * @return Sign of the specified big integer value (true: +, false:-)
     */
    private static boolean getSign( BigInteger number )
    {
        return( number.signum() >= 0 );
    }

    /**
     * Grabs the digits of the specified big integer value. If the length of the digits number exceeds
     * the specified size of the result, the size of the returned array adapts to the required length.
     * This leads to three different cases with respect to the size of the result array:
     * <ul><li>length  == iArraySize: simply return all digits</li>
     * <li>length  &lt; iArraySize: return all digits and add sufficient leading zeros</li>
     * <li>length  &gt; iArraySize: return all digits and provide a result array at the length number of digits</li></ul>
     * @param number The value to parse
     * @param iArraySize Size/Length of the array, which holds the digits.
     * @return Array, which contains the digits of <code>iArraySize</code> elements.
     */
    private static int[] getDigits( BigInteger number,
                                    int iArraySize )
    {
        String strNumber = number.abs().toString();
        int iDigitsCount = strNumber.length();
        
        if( iDigitsCount > iArraySize )
        {
            // The writers never reach this: their number has at most the requested digit count.
            iArraySize = iDigitsCount;
        }

        // Calculate the gap, the number of leading zeros
        int iGap = iArraySize - iDigitsCount;
        
        int[] result = new int[iArraySize];        

        for( int i = 0; i < iDigitsCount; i++ )
        {
            // Digits are right-aligned: 123 with size 16 gives 13 zeros, then 1, 2, 3.
            result[i + iGap] = strNumber.charAt( i ) - '0';        
        }
        
        return( result );
    }
}
