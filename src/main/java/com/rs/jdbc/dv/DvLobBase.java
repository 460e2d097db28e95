package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.SQLExceptions;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Base class for all LOB objects.
 */
public abstract class DvLobBase extends DvChildObject<DvAbstractResultSet>
{

    /** 
     * Size (locator) of this LOB, or -1 if the LOB is not attached to a result set.
     */
    protected int lobSize;
    
    /** 
     * Column index for this LOB, or -1 if the LOB is not attached to a result set.
     */
    protected int columnIndex;

    /**
     * Character set of this LOB.
     */
    private final CharsetProxy charset;
    
    /**
     * Creates an unattached instance from the specified charset.
     */
    public DvLobBase(final CharsetProxy charset)
    {

        // An unattached LOB has no parent result set.
        super(null);
        
        ///////////////////////////////////////////////////////////////////////
        // PRECONDITIONS
        ///////////////////////////////////////////////////////////////////////
        Objects.requireNonNull (charset, "charset");
                
        // A value of -1 in both fields marks the LOB as unattached; isAttached relies on this
        // pairing.
        this.lobSize = -1;
        this.columnIndex = -1;
        this.charset = charset;
 
    }

    /**
     * Creates an instance from the specified resultset, column index and lob size. 
     */
    public DvLobBase(final DvAbstractResultSet rs, final int columnIndex, final int size)
    {

        // rs must be non-null, because the charset is read from it below.
        super(rs);

        this.columnIndex = columnIndex;
        this.lobSize = size;
        // An attached LOB always shares its result set's charset.
        this.charset = rs.getCharset();

    }
    
    /**
     * The LOB counts as attached only when neither field is -1. An instance built with size -1
     * from a result set is still reported as unattached.
     */
    public boolean isAttached()
    {
        return (this.lobSize != -1 && this.columnIndex != -1);
    }

    public abstract long getByteSize() throws SQLException;
    
    public abstract InputStream getNativeBinaryStream () throws SQLException;

    /**
     * These factories return the exception rather than throwing it, so callers write "throw
     * makeXxxException()".
     */
    public static SQLException makeRangeCheckException ()
    {

        return SQLExceptions.wrap ("Position/length must be positive, not null and less than MAXINT");
        
    }

    public static SQLException makeRightBoundaryCheckException ()
    {

        return SQLExceptions.wrap ("Requested range crosses right boundary");
        
    }

    public static SQLException makeDoubleInstantiationException ()
    {
        
        return SQLExceptions.wrap ("Cannot re-read or instantiate LOB twice");
        
    }

    /**
     * @return The charset assigned to this LOB.
     */
    CharsetProxy getCharset ()
    {

        return this.charset;
        
    }
    
    // Defined by concrete classes
    abstract void reify () throws SQLException;

}
