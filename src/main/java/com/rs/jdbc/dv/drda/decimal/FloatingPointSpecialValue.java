package com.rs.jdbc.dv.drda.decimal;

/**
 * The class FloatingPointSpecalValue is a representation of special numbers of decimal floating point types,
 * like DF16 and DF34, where DFN states a decimal floating point type with N digits. Those numbers
 * are characterized by a special bit pattern. For example, the so called NaN (quiet not a number) numbers
 * are produced by the division 0/0. Each of the constants <code>FloatingPointSpecialValue.POSITIVE_*</code>
 * and <code>FloatingPointSpecialValue.NEGATIVE_*</code> is a unique constant representation of one
 * special value. The difference between positive and negative values is its sign.
 * In other words, the corresponding object represents the following special numbers:
 * <table cellspacing="0" cellpadding="2" border="1" summary="Detailed representation of the unique floating point special values">
 *   <tr bgcolor="#FF9900"><td><b>Unique value</b></td><td><b>Value description</b></td></tr>
 *   <tr><td>POSITIVE_NAN</td><td>+NaN, +qNaN, quiet not a number</td></tr>
 *   <tr><td>NEGATIVE_NAN</td><td>-NaN, -qNaN, quiet not a number</td></tr>
 *   <tr><td>POSITIVE_SNAN</td><td>+sNaN, signaling not a number</td></tr>
 *   <tr><td>NEGATIVE_SNAN</td><td>-sNaN, signaling not a number</td></tr>
 *   <tr><td>POSITIVE_INFINITY</td><td>+inf, +infinity (+1/+0)</td></tr>
 *   <tr><td>NEGATIVE_INFINITY</td><td>-inf, -infinity (-1/+0)</td></tr>
 * </table>
 */
public class FloatingPointSpecialValue
{
    /**
     * Unique code of the positive NaN value
     */
    public static final int CODE_POSITIVE_NAN = 0;

    /**
     * Unique code of the negative NaN value
     */
    public static final int CODE_NEGATIVE_NAN = 1;

    /**
     * Unique code of the positive SNaN value
     */
    public static final int CODE_POSITIVE_SNAN = 2;

    /**
     * Unique code of the negative SNaN value
     */
    public static final int CODE_NEGATIVE_SNAN = 3;

    /**
     * Unique code of the positive INF value
     */
    public static final int CODE_POSITIVE_INF = 4;

    /**
     * Unique code of the negative INF value
     */
    public static final int CODE_NEGATIVE_INF = 5;

    /**
     * Special Not-A-Number value (+NaN)
     */
    public static final FloatingPointSpecialValue POSITIVE_NAN  = new FloatingPointSpecialValue( CODE_POSITIVE_NAN );

    /**
     * Special Not-A-Number value (-NaN)
     */
    public static final FloatingPointSpecialValue NEGATIVE_NAN  = new FloatingPointSpecialValue( CODE_NEGATIVE_NAN );

    /**
     * Special Signaling Not-A-Number value (+SNaN)
     */
    public static final FloatingPointSpecialValue POSITIVE_SNAN = new FloatingPointSpecialValue( CODE_POSITIVE_SNAN );

    /**
     * Special Signaling Not-A-Number value (-SNaN)
     */
    public static final FloatingPointSpecialValue NEGATIVE_SNAN = new FloatingPointSpecialValue( CODE_NEGATIVE_SNAN );

    /**
     * Special Infinity value ( +INF )
     */
    public static final FloatingPointSpecialValue POSITIVE_INFINITY = new FloatingPointSpecialValue( CODE_POSITIVE_INF );

    /**
     * Special Infinity value ( -INF )
     */
    public static final FloatingPointSpecialValue NEGATIVE_INFINITY = new FloatingPointSpecialValue( CODE_NEGATIVE_INF );

    
    // Unique code value of the current object
    private final int m_iCode;

    /**
     * Creates a new object of the FloatingPointSpecialValue class, which represents the decimal
     * floating point value with the specified code.
     * @param iCode The unique code of the special value to represent.
     */
    private FloatingPointSpecialValue( int iCode )
    {
        // The constructor is private, so the six constants are the only instances and each code
        // 0..5 belongs to exactly one of them.
        m_iCode = iCode;
    }

    /**
     * Returns the unique code (one of the CODE_* constants) of the special value represented by the
     * current FloatingPointSpecialValue object.
     * @return The unique code of the special value represented by the current FloatingPointSpecialValue object.
     */
    public int getUniqueCode()
    {
        return( m_iCode );
    }
    
    /**
     * Indicates whether the represented value is a NaN number.
     * @return True, if the represented number is a NaN number (not a number), otherwise false.
     */
    public boolean isNaN()
    {
        return( ( m_iCode == CODE_NEGATIVE_NAN ) || ( m_iCode == CODE_POSITIVE_NAN ) );
    }

    /**
     * Indicates whether the represented value is a SNaN number.
     * @return True, if the represented number is a SNaN number (signaling not a number), otherwise false.
     */
    public boolean isSNaN()
    {
        return( ( m_iCode == CODE_NEGATIVE_SNAN ) || ( m_iCode == CODE_POSITIVE_SNAN ) );
    }
    
    /**
     * Indicates whether the represented value is an infinity value.
     * @return True, if the represented number is positive or negative infinity, otherwise false.
     */
    public boolean isInfinity()
    {
        return( ( m_iCode == CODE_NEGATIVE_INF ) || ( m_iCode == CODE_POSITIVE_INF ) );
    }
    
    /**
     * Compares the represented value with the specified FloatingPointSpecialValue object.
     * @param value The FloatingPointSpecialValue object to compare with the represented value.
     * @return +1 if the represented value is greater than the specified value, -1 if the represented value is
     * smaller than the specified one, or 0 if they are equal.
     */
    public int compareTo( FloatingPointSpecialValue value )
    {
        // The order comes from getCompareValue, not the code: POSITIVE_NAN (code 0) compares
        // greater than NEGATIVE_INF (code 5). A null argument throws NullPointerException.
        int iCmpValue       = getCompareValue();
        int iOthersCmpValue = value.getCompareValue();

        if( iCmpValue == iOthersCmpValue )
        {
            return( 0 );
        }

        return( iCmpValue > iOthersCmpValue ? 1 : -1 );
    }

    /**
     * Indicates whether the specified object is equal to the current one. To be more
     * precise: If and only if the specified object is of the same type (or a sub class)
     * of FloatingPointSpecialValue and if this object represents the same unique value.
     * @param obj Object to compare
     * @return True, only if if the specified object is of the same type (or a sub class) of
     * FloatingPointSpecialValue and if this object represents the same unique value,
     */
    @Override
    public boolean equals( Object obj )
    {
        // Equality depends only on the code, which keeps it consistent with hashCode.
        if( obj instanceof FloatingPointSpecialValue )
        {
            return( m_iCode == ( (FloatingPointSpecialValue)obj ).m_iCode );
        }
        return( false );
    }

    /**
     * Returning the code gives objects that are equal under equals the same hash value.
     */
    @Override
    public int hashCode()
    {
        return( m_iCode );    
    }

    // Returns a comparable value for the represented floating point special value,
    // with the property:
    //   POSITIVE_NAN > POSITIVE_SNAN > POSITIVE_INF > NEGATIVE_INF > NEGATIVE_SNAN > NEGATIVE_NAN
    private int getCompareValue()
    {
        int iCmpValue;

        switch( m_iCode )
        {
        // Values 0..5 follow the order in the comment above: NaN outermost, then SNaN, then
        // infinity, mirrored by sign.
        case CODE_POSITIVE_NAN:
            iCmpValue = 5;
            break;

        case CODE_NEGATIVE_NAN:
            iCmpValue = 0;
            break;

        case CODE_POSITIVE_SNAN:
            iCmpValue = 4;
            break;

        case CODE_NEGATIVE_SNAN:
            iCmpValue = 1;
            break;

        case CODE_POSITIVE_INF:
            iCmpValue = 3;
            break;

        case CODE_NEGATIVE_INF:
            iCmpValue = 2;
            break;

        default:
            // Reached only for a code outside 0..5, which none of the six constants holds.
            throw new IllegalStateException( "Unknown special value." );
        }

        return( iCmpValue );
    }
}
