package com.rs.jdbc.dv.escape;

import java.sql.SQLException;

/**
 * Common interface for all JDBC escape syntax functions.
 * 
 * @see DvEscapeProcessor
 */
public interface DvEscapeFunction {
    /**
     * Get the JDBC escape sytnax name of function without {}.
     * 
     * @return name of function
     */
    String getName();

    /**
     * Process an unescaped token or throw an SQLException if {@code token} is a
     * syntactically invalid for this function.
     * 
     * @param token without the JDBC escape { and }
     * @return a result object
     */
    Result unescape(String token) throws SQLException;

    /**
     * Get the result of evaluation this function.
     */
    interface Result {
	/**
	 * Get the function used to get this result.
	 * 
	 * @return associated function
	 */
	DvEscapeFunction getFunction();

	/**
	 * Get the unescaped result. The unescaped result can be used for further
	 * processing.
	 * 
	 * @return the unescaped token
	 */
	String getUnescaped();
	
	/**
	 * Get a result value.
	 * 
	 * @param key the value key
	 * @return value with passed {@code key} in returned {@code Map}
	 */
	Object get(String key);

	/**
	 * Get an int result value.
	 * 
	 * @param key the value key
	 * @return int value with passed {@code key} in returned {@code Map}
	 */
	int getInt(String key);
	
	/**
	 * Get a char result value.
	 * 
	 * @param key the value key
	 * @return char value with passed {@code key} in returned {@code Map}
	 */
	char getChar(String key);
    }
}
