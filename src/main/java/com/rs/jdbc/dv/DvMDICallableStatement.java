/*
 * Callable statement for SQL that the database type reports as an MDI call. Its parameters come
 * from &key=value pairs in the native SQL rather than from ordinary markers. Each pair becomes two
 * entries in params, the key text first and then the value. prepare runs the base preparation and
 * then overrides its counts to 0 output parameters and 1 result set. beforeExecute tags every
 * entry in the call buffer by position.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.cmbu.CmbuHlCallableStatementBuffer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DvMDICallableStatement extends DvCallableStatement
{
    
    public DvMDICallableStatement (final DvConnection<?> dvObject,
                                   final String api,
                                   final String sql,
                                   final int resultSetType,
                                   final int resultSetConcurrency,
                                   final int resultSetHoldability,
                                   final CharsetProxy charset,
                                   final int mrClientNumber,
                                   final int mrClientCount)
        throws SQLException
    {
    
        super (dvObject, api, sql,
               resultSetType,
               resultSetConcurrency,
               resultSetHoldability,
               charset, mrClientNumber, mrClientCount);
        
        assert getDatabaseType().isMDICall (sql);
    }
    
    @Override
    protected int prepare (short pCount, String api, CharsetProxy charset, int mrClientNo, int mrClientMax) throws SQLException
    {
        // The procedure name is emptied before the base prepare runs.
        this.procedureName = "";
        int ret = super.prepare (pCount, api, charset, mrClientNo, mrClientMax);
        // change counting from base class to meet MDI parms format
        this.outputParamsCount = 0;
        this.resultSetCount = 1;
        return ret;
    }
    
    /**
     * Matches &name=value, where the value is a double-quoted string, a single-quoted string or a
     * run of non-whitespace, with the quotes kept in group 2. For &A=1 &B='x y' it yields (A, 1)
     * and then (B, 'x y').
     */
    private static final Pattern
        KEY_VAL_PAT = 
            Pattern.compile ("&([^\\s]+)\\s*=\\s*(\".*?\"|'.*?'|[^\\s]+)",
                             Pattern.CASE_INSENSITIVE);
    
    
    /**
     * Adds the key-or-value flag that beforeExecute reads when it sets each entry's parameter
     * class.
     */
    class ParamInfoEx extends ParamInfo
    {
        boolean isKey;
    }    

    @Override
    protected short countParameters () throws SQLException
    {
        this.params = new ArrayList<> ();

        final Matcher mat = KEY_VAL_PAT.matcher (this.nativeSql);
        while (mat.find ())
        {
            final String key = mat.group (1);
            final String value = mat.group (2);

            ParamInfoEx param = new ParamInfoEx ();
            
            // A key equal to the marker string is flagged as a marker, but the entry still stores
            // its text in the form &key=.
            param.isMarker = key.equals (PARAM_MARKER_STRING);
            param.isKey = true;
            param.value = "&" + key + "=";
            this.params.add(param);

            param = new ParamInfoEx ();
            
            param.isMarker = value.equals (PARAM_MARKER_STRING);
            param.isKey = false;
            // Marker values store null, while literal values keep their matched text, quotes
            // included.
            param.value = param.isMarker ? null : value; 
            this.params.add(param);
        }
        
        // Two entries per pair, so three pairs give 6.
        return (short) this.params.size ();
    }

    @Override
    protected void beforeExecute (CmbuHlCallableStatementBuffer callWithParams) throws SQLException
    {
        // The index follows list order, so the classes line up with the entries countParameters
        // added. The cast below fails for any ParamInfo in params that is not a ParamInfoEx.
        int i = 0;
        for (ParamInfo param : this.params)
        {
            final ParamInfoEx pex = (ParamInfoEx) param;
            
            // parameter class 4 marks a key, 5 a value
            callWithParams.setParameterClass (i, pex.isKey ? 
                    (byte) 4 : 
                    (byte) 5);
            i++;
        }
    }

}
