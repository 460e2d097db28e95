package com.rs.jdbc.dv.drda.decimal;

/**
 * The class DPDFormatUtils provides methods to read and write 3 decimal digits in DPD format
 * (Densely Packed Decimal). The DPD format is defined by the specification IEEE 754-2008, which
 * describes floating point arithmetic.
 * <p>
 * The DPD format defines the conversion of a set of 3 decimal digits into 10 data bits.
 * Digits below 8 are stored with 3 bits each, digits of 8 or 9 are stored with 1 bit each,
 * and the bits 3, 4, 6, 7 and 8 of the DPD format tell which of the digits are 8 or 9.
 * The bits of the DPD format are numbered 0..9, starting with the most significant bit.
 */
public class DPDFormatUtils 
{
    // Bit mask of the bits 3, 4, 6, 7 and 8 of the DPD format
    private static final int bit34678DBM = ( 1 << 1 ) | ( 1 << 2 ) | ( 1 << 3 ) | ( 1 << 5 ) | ( 1 << 6 );
    
    // Bit mask for the bit 6 of the DPD format
    private static final int bit6DBM = 1 << 3;

    // Bit mask for the bits 0,1 and 2 of the DPD format
    private static final int bit012DBM = ( 1 << 7 ) | ( 1 << 8 ) | ( 1 << 9 );
    
    // Bit mask for the bits 0 and 1 of the DPD format
    private static final int bit01DBM = ( 1 << 8 ) | ( 1 << 9 );
    
    // Bit mask of the bits 3,4 and 5 of the DPD format
    private static final int bit345DBM = ( 1 << 4 ) | ( 1 << 5 ) | ( 1 << 6 );
    
    // Bit mask for the bit 5 of the DPD format
    private static final int bit5DBM = 1 << 4;
    
    // Bit mask for the bit 2 of the DPD format
    private static final int bit2DBM = 1 << 7;
    
    // Bit mask for the bit 3 and 4 of the DPD format
    private static final int bit34DBM = ( 1 << 5 ) | ( 1 << 6 );

    // Bit mask for the bit 7,8 and 9 of the DPD format
    private static final int bit789DBM = ( 1 << 0 ) | ( 1 << 1 ) | ( 1 << 2 );
    
    // Bit mask for the bit 9 of the DPD format
    private static final int bit9DBM = 1;
    
    // Bit mask for the bit 6,7 and 8 of the DPD format
    private static final int bit678DBM = ( 1 << 1 ) | ( 1 << 2 ) | ( 1 << 3 );

    // Values for the bits 6,7 and 8 of the DPD format.
    private static final int bit678_100DBM = 1 << 3;
    /**
     * Bits 6, 7, 8 read 101 when only digit 2 is 8 or 9, and 110 when only digit 1 is.
     */
    private static final int bit678_101DBM = ( 1 << 3 ) | ( 1 << 1 );
    private static final int bit678_110DBM = ( 1 << 3 ) | ( 1 << 2 );

    // Values of the bits 3,4,6,7 and 8 of the DPD format.
    private static final int bit34678_00111DBM = bit678DBM;
    /**
     * DPD bit k sits at int bit 9 - k, so DPD bit 4 is 1 << 5 and DPD bit 3 is 1 << 6; 01111
     * therefore adds only 1 << 5.
     */
    private static final int bit34678_01111DBM = bit34678_00111DBM | ( 1 << 5 );
    private static final int bit34678_10111DBM = bit34678_00111DBM | ( 1 << 6 );
    private static final int bit34678_11111DBM = bit34678_00111DBM | bit34678DBM;
    
    /**
     * Unpacks the specified packed decimal digits (DPD). The returned array will have the size 3.
     * Please use the least significant 10 bits of the argument data for the unpacking.
     * @param data A value containing the coded number of 3 decimal digits.
     * @return A value array of size 3 containing the corresponding digits.
     */
    public static int[] unpackDPD( int data )
    {
        // Every 10-bit pattern matches exactly one branch below: bit 6 clear, or bits 7, 8 equal
        // to 00, 01 or 10, or 11 split four ways by bits 3, 4. So the zero-filled array is always
        // overwritten.
        int[] result = new int[3];
        // Bits above the tenth are masked off here and in every branch.
        int base = data & bit34678DBM;

        // Find out how we encoded the 3 digits
        if( ( base & bit6DBM ) == 0 ) // bit 6 is zero => All digits are below 8 (3 * D10)
        {
            // Example: 163 (binary 0010100011) unpacks to 1, 2, 3 from the 3-bit fields at bits
            // 0-2, 3-5 and 7-9.
            result[0] = ( data & bit012DBM ) >> 7;
            result[1] = ( data & bit345DBM ) >> 4;
            result[2] = data & bit789DBM;
        }
        else if( ( ( base & bit678DBM ) ^ bit678_100DBM ) == 0 ) // Only digit 3 is >= 8
        {
            result[0] = ( data & bit012DBM ) >> 7;
            result[1] = ( data & bit345DBM ) >> 4;
            // An 8 or 9 needs only its low bit, kept in bit 9.
            result[2] = ( data & bit9DBM ) | 8;
        }
        else if( ( ( base & bit678DBM ) ^ bit678_101DBM ) == 0 ) // Only digit 2 is >= 8
        {
            result[0] = ( data & bit012DBM ) >> 7;
            result[1] = ( ( data & bit5DBM ) >> 4 ) | 8;
            // Digit 3's upper two bits are moved into bits 3 and 4 to make room for the flags.
            // Shifting right by 4 puts them back at weights 4 and 2.
            result[2] = ( ( data & bit34DBM ) >> 4 ) | ( data & bit9DBM );
        }
        else if( ( ( base & bit678DBM ) ^ bit678_110DBM ) == 0 ) // Only digit 1 is >= 8
        {
            result[0] = ( ( data & bit2DBM ) >> 7 ) | 8;
            result[1] = ( data & bit345DBM ) >> 4;
            // Here digit 3's upper bits sit in bits 0 and 1, since digit 1 needs only bit 2.
            result[2] = ( ( data & bit01DBM ) >> 7 ) | ( data & bit9DBM );
        }
        else if( ( ( base & bit34678DBM ) ^ bit34678_00111DBM ) == 0 ) // Only digit 3 is < 8
        {
            result[0] = ( ( data & bit2DBM ) >> 7 ) | 8;
            result[1] = ( ( data & bit5DBM ) >> 4 ) | 8;
            result[2] = ( ( data & bit01DBM ) >> 7 ) | ( data & bit9DBM );
        }
        else if( ( ( base & bit34678DBM ) ^ bit34678_01111DBM ) == 0 ) // Only digit 2 is < 8
        {
            result[0] = ( ( data & bit2DBM ) >> 7 ) | 8;
            result[1] = ( ( data & bit01DBM ) >> 7 ) | ( ( data & bit5DBM ) >> 4 );
            result[2] = ( data & bit9DBM ) | 8;
        }
        else if( ( ( base & bit34678DBM ) ^ bit34678_10111DBM ) == 0 ) // Only digit 1 is < 8
        {
            result[0] = ( data & bit012DBM ) >> 7;
            result[1] = ( ( data & bit5DBM ) >> 4 ) | 8;
            result[2] = ( data & bit9DBM ) | 8;
        }
        else if( ( ( base & bit34678DBM ) ^ bit34678_11111DBM ) == 0 ) // All digits are >= 8
        {
            // Example: 255 (binary 0011111111) unpacks to 9, 9, 9.
            result[0] = ( ( data & bit2DBM ) >> 7 ) | 8;
            result[1] = ( ( data & bit5DBM ) >> 4 ) | 8;
            result[2] = ( data & bit9DBM ) | 8;
        }
        
        return( result );
    }

    /**
     * Packs the specified decimal digits to a DPD format value
     * @param digit1 Most significant decimal digit of value range 0..9
     * @param digit2 Next significant decimal digit of value range 0..9
     * @param digit3 Least significant decimal digit of value range 0..9
     * @return Value containing the result
     */
    public static int packDPD( int digit1,
                               int digit2,
                               int digit3 )
    {
        int result;
        // Each digit sets one flag if it is 8 or 9: weight 4 for digit 1, 2 for digit 2, 1 for
        // digit 3. Only digits 0..9 give a valid declet, and the inputs are not checked.
        int combination = ( ( digit1 & 8 ) >> 1 ) |
                          ( ( digit2 & 8 ) >> 2 ) |
                          ( ( digit3 & 8 ) >> 3 ); 
        
        switch( combination )
        {
        case 0: // All digits are below 8 => Return all digits as plain 3 * D10
            // Example: 1, 2, 3 packs to 128 + 32 + 3 = 163.
            result = ( digit1 << 7 ) | ( digit2 << 4 ) | digit3;
            break;

        case 1: // Only the least significant digit 3 is >= 8
            // Example: 1, 2, 9 packs to 128 + 32 + 1 + 8 = 169.
            result = ( digit1 << 7 ) | ( digit2 << 4 ) | ( digit3 & 1 ) | bit678_100DBM; 
            break;

        case 2: // Only digit 2 is >= 8
            result = ( digit1 << 7 ) | ( ( digit3 & 6 ) << 4 ) | ( ( digit2 & 1 ) << 4 ) | ( digit3 & 1 ) | bit678_101DBM;
            break;

        case 3: // Only digit 1 is < 8
            result = ( digit1 << 7 ) | ( ( digit2 & 1 ) << 4 ) | ( digit3 & 1 ) | bit34678_10111DBM;
            break;

        case 4: // Only digit 1 is >= 8
            result = ( ( digit3 & 6 ) << 7 ) | ( ( digit1 & 1 ) << 7 ) | ( digit2 << 4 ) | ( digit3 & 1 ) | bit678_110DBM;
            break;

        case 5: // Only digit 2 is < 8
            result = ( ( digit2 & 6 ) << 7 ) | ( ( digit1 & 1 ) << 7 ) | ( ( digit2 & 1 ) << 4 ) | ( digit3 & 1 ) | bit34678_01111DBM;
            break;

        case 6: // Only digit 3 is < 8
            result = ( ( digit3 & 6 ) << 7 ) | ( ( digit1 & 1 ) << 7 ) | ( ( digit2 & 1 ) << 4 ) | ( digit3 & 1 ) | bit34678_00111DBM;
            break;

        case 7: // All digits are >= 8
            // Example: 9, 9, 9 packs to 128 + 16 + 1 + 110 = 255.
            result = ( ( digit1 & 1 ) << 7 ) | ( ( digit2 & 1 ) << 4 ) | ( digit3 & 1 ) | bit34678_11111DBM;
            break;

        // combination is an OR of three single bits, so it is always 0..7 and this branch is not
        // reached.
        default:
            throw new RuntimeException();           
        }

        return( result );
    }
}
