package com.rs.jdbc.dv.escape;

import com.rs.jdbc.dv.DvAbstractDatabaseMetaData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Processes JDBC escape sequences within SQL statements.
 */
public class DvEscapeProcessor {
    /**
     * Result class of escape processing of a SQL statement.
     */
    public static class ResultList {
	/**
	 * Constructor with a list of processed escapes.
	 * 
	 * @param unescaped the SQL with escapes processed
	 * @param list an Iterable class of the escapes
	 */
	ResultList(String unescaped, List<DvEscapeFunction.Result> list) {
	    this.unescaped = unescaped;
	    this.list = list;
	}

	/**
	 * Result list of each processed escape.
	 */
	private final List<DvEscapeFunction.Result> list;

	/**
	 * Unescaped result.
	 */
	private final String unescaped;

	/**
	 * Get the first instance of a processed a particular function.
	 * 
	 * @param clazz the particular class of a function used by {@code DvEscapeProcessor}
	 * @return the first result with a particular {@code DvEscapeFunction}
	 */
	public DvEscapeFunction.Result getFirstResult(Class<? extends DvEscapeFunction> clazz) {
	    // Results are kept in SQL order, so this returns the leftmost match; isInstance also
	    // matches subclasses.
	    for (DvEscapeFunction.Result result : list) {
		DvEscapeFunction function = result.getFunction();
		if (clazz.isInstance(function))
		    return result;
	    }
	    
	    // Null when no escape of that class was processed.
	    return null;
	}
	
	/**
	 * Get the unescaped result.
	 * 
	 * @return the unescaped result
	 */
	public String getUnescaped() {
	    return unescaped;
	}
    }

    /**
     * Fixed {@code Locale} used for escape keys and tokens.
     */
    static final Locale KEY_LOCALE = Locale.ROOT;

    /**
     * Closing brace of a JDBC escape sequence
     */
    private static final char ESC_CLOSE = '}';

    /**
     * Opening brace of a JDBC escape sequence
     */
    private static final char ESC_OPEN = '{';

    /**
     * Maping of JDBC escape syntax name to actual processing function.
     */
    private final Map<String, DvEscapeFunction> functionMap;

    /**
     * A return value in find used for not found.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Keys are lowercased with KEY_LOCALE to match the lowercased lookup in unescapeFunction; a
     * later function with the same name replaces an earlier one.
     */
    static void put(Map<String, DvEscapeFunction> map, DvEscapeFunction function) {
        String key = function.getName().toLowerCase(KEY_LOCALE);
        map.put(key, function);
    }

    private static void putCommon(DvAbstractDatabaseMetaData metaData,
            Map<String, DvEscapeFunction> tempMap) {
        put(tempMap, new DvEchoArgumentsEscapeFunction("d"));
        put(tempMap, new DvEchoArgumentsEscapeFunction("t"));
        put(tempMap, new DvEchoArgumentsEscapeFunction("ts"));

        // Without metadata no limit function is registered, so {limit ...} stays in the SQL
        // unchanged.
        if (metaData != null) {
            put(tempMap, (metaData.isDvs() || metaData.isDb2Luw()) 
                            ?  DvLimitEscapeFunction.DVS 
                            : DvLimitEscapeFunction.DB2);
        }
    }

    /**
     * Constructor.
     */
    public DvEscapeProcessor(DvAbstractDatabaseMetaData metaData) throws SQLException {
	Map<String, DvEscapeFunction> tempMap = new HashMap<>();
	putCommon(metaData, tempMap);
	
	// Passthrough functions are added after the common ones, so a metadata function named d, t, ts
	// or limit replaces that entry.
	if (metaData != null) {
	    addPassthrough(metaData.getNumericFunctions(), tempMap);
	    addPassthrough(metaData.getStringFunctions(), tempMap);
	    addPassthrough(metaData.getTimeDateFunctions(), tempMap);
	}
	
	// The map is read-only after construction.
	functionMap = Collections.unmodifiableMap(tempMap);
    }
    
    private void addPassthrough(String functions, Map<String, DvEscapeFunction> tempMap) {
        // Splits on commas with surrounding whitespace, e.g. "ABS , CEILING" gives ABS and
        // CEILING.
        for (String f : functions.split("\\s*,\\s*")) {
            DvPassthroughEscapeFunction.put(tempMap, f);
            }
    }

    /**
     * Find a character in a char array.
     * 
     * @param src    character array to search
     * @param start  starting index
     * @param findCh character to find
     * @return index of {@code findCh} or -1 if not found
     */
    private int find(char[] src, int start, char findCh) {
	for (int i = start; i < src.length; i++) {
	    char ch = src[i];
	    if (ch == findCh)
		return i;
	}
	
	return NOT_FOUND;
    }

    /**
     * Skip all the contiguous spaces starting at {@code start}.
     * 
     * @param sqlChars char array with data
     * @param start    starting position
     * @return number of spaces skipped
     */
    private int skipSpaces(char[] sqlChars, int start) {
	int i = start;
	// There is no bounds check; callers must ensure a non-space character follows, which the
	// closing brace provides.
	while (sqlChars[i] == ' ')
	    i++;
	return i - start;
    }

    /**
     * Separate a token into a name and arguments of a function. Single-quoted
     * or double-quoted arguments are allowed.
     * 
     * @param sqlChars passed SQL text as a char array
     * @param startIdx position of start of function with possibly leading spaces
     * @param count    length of function text
     * @return String[]{function name, arguments} or null if the text not a valid
     *             function
     */
    private String[] splitFunctionArgs(char[] sqlChars, int startIdx, int count) {
	int skipCount = skipSpaces(sqlChars, startIdx);
	int t = startIdx + skipCount;
	// te is the exclusive end of the escape text, the index of the closing brace.
	int te = t + (count - skipCount);

	int argsIdx = t;
	for (; argsIdx < te; argsIdx++) {
	    char ch = sqlChars[argsIdx];
	    // The name ends at the first quote, space or opening parenthesis.
	    if (ch == '\'' || ch == '\"' || ch == ' ' || ch == '(')
		break;
	}
	// An escape with no such delimiter, e.g. {foo}, is not a function and stays in the SQL as
	// written.
	if (argsIdx >= te)
	    return null;

	// Skip any more spaces
	int skipped = skipSpaces(sqlChars, argsIdx);
	argsIdx += skipped;

	// Find last character of function name
	int funcNameEnd = argsIdx - 1;
	// Steps back over the spaces skipped above. For "limit 10" this gives name "limit" and
	// arguments "10"; for "abs(x)", name "abs" and arguments "(x)".
	while (funcNameEnd > t && sqlChars[funcNameEnd] == ' ')
	    funcNameEnd--;

	// Extract function name and remaining characters as the arguments
	String function = String.valueOf(sqlChars, t, (funcNameEnd - t) + 1);
	// The arguments run to the closing brace, keeping any trailing spaces.
	String args = String.valueOf(sqlChars, argsIdx, (te - argsIdx));

	return new String[] { function, args };
    }

    /**
     * Unescape a JDBC escape.
     * 
     * @param sqlChars char array containing one and only one escape
     * @param start    offset into sqlChars of start of escape without {
     * @param count    number of chars in the escape without  { or }
     * @return the result of unescaping the passed escape
     */
    public DvEscapeFunction.Result unescapeFunction(char[] sqlChars, int start, int count) throws SQLException {
	String[] functionParse = splitFunctionArgs(sqlChars, start, count);
	if (functionParse == null)
	    return null;

	String key = functionParse[0].toLowerCase(KEY_LOCALE);
	DvEscapeFunction function = functionMap.get(key);
	// Unknown names return null, so the caller copies the escape verbatim.
	if (function == null)
	    return null;

	return function.unescape(functionParse[1]);
    }

    /**
     * Unescape all JDBC escapes within a SQL statement.
     * 
     * @param sql passed SQL statement
     * @return an Iterable of the processed JDBC escapes, never null
     */
    public ResultList unescapeSql(String sql) throws SQLException {
	// Collect the results of all processed escapes
	List<DvEscapeFunction.Result> unescapes = new ArrayList<>();

	// Leading and trailing whitespace of the statement is not kept in the output.
	char[] sqlChars = sql.trim().toCharArray();
	StringBuilder sb = new StringBuilder(sqlChars.length);
	
	for (int i = 0; i < sqlChars.length; i++) {
	    boolean normalCh = true;
	    
	    char ch = sqlChars[i];
	    if (ch == ESC_OPEN) {
		// Escapes do not nest: the first '}' after the '{' ends the escape, even inside a quoted
		// literal.
		int closeIdx = find(sqlChars, i, ESC_CLOSE);
		// sqlChars[i] is '{', so a found brace is always past i; this only excludes NOT_FOUND.
		if (closeIdx > i) {
		    int count = closeIdx - i - 1;
		    // An empty escape "{}" is copied as is.
		    if (count > 0) {
			DvEscapeFunction.Result unescapeResult = unescapeFunction(sqlChars, i + 1, count);
			if (unescapeResult != null) {
                            unescapes.add(unescapeResult);
                            sb.append(unescapeResult.getUnescaped());
                            // The loop increment moves past the closing brace
                            i = closeIdx;
                            normalCh = false;
			}
		    }
		}
	    }

	    // Plain text, and braces not consumed as an escape, are copied unchanged.
	    if (normalCh) {
                sb.append(ch);
	    }
	}
	
	return new ResultList(sb.toString(), unescapes);
    }
}
