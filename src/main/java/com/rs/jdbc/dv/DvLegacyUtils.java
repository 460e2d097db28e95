/*
 * Recognizes SQL written as CALL SHADOW_<type>('<inner sql>') and extracts the quoted inner
 * statement. A second pattern recognizes the same call with a single ? marker in place of the
 * literal. Both patterns ignore case and are anchored at both ends.
 */
package com.rs.jdbc.dv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DvLegacyUtils
{
    
    /**
     * Group 2 is reluctant, but the end anchor still makes it run to the last quote before the
     * closing parenthesis. For example, CALL SHADOW_DATA('SELECT 1') captures SELECT 1.
     */
    private static final Pattern WRAPPED_CALL_PATTERN =
        Pattern.compile ("^CALL\\s+SHADOW_(ADABAS|VSAM|DATA|IMSDB|VSAMCICS)\\s*\\(\\s*'(.*?)'\\s*\\)$",
                         Pattern.CASE_INSENSITIVE);
    
    private static final Pattern WRAPPED_CALL_MARKER_PATTERN =
            Pattern.compile ("^CALL\\s+SHADOW_(ADABAS|VSAM|DATA|IMSDB|VSAMCICS)\\s*\\(\\s*\\?\\s*\\)$",
                             Pattern.CASE_INSENSITIVE);
    
    private static final int WRAPPED_CALL_PATTERN_GROUP_DBTYPE = 1;
    private static final int WRAPPED_CALL_PATTERN_GROUP_INNER = 2;
    
    /**
     * Trims the input before matching, so surrounding whitespace is tolerated. Returns an empty
     * string rather than null when sql is not a wrapped call, and a null sql throws
     * NullPointerException from trim.
     */
    public static String extractInnerSql (final String sql)
    {
        
        final Matcher mat = WRAPPED_CALL_PATTERN.matcher (sql.trim ());
        
        if (!mat.find ())
            return "";
        
        return mat.group (WRAPPED_CALL_PATTERN_GROUP_INNER).trim ();
        
    }
    
    /**
     * Unlike extractInnerSql this does not trim, so leading whitespace makes the anchored pattern
     * fail.
     */
    public static boolean isLegacyCall (final String sql)
    {
        
        return WRAPPED_CALL_PATTERN.matcher (sql).find ();
        
    }
    
    public static boolean isEmptyLegacyCall (final String sql)
    {
        
        return WRAPPED_CALL_MARKER_PATTERN.matcher (sql).find ();
        
    }
    
}
