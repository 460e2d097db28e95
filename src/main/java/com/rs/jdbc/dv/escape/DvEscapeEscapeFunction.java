package com.rs.jdbc.dv.escape;

import com.rs.jdbc.dv.DvLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the JDBC "escape" escape. This allows applications to
 * escape certain magic characters found in LIKE expressions.
 * <p>
 * The <tt>escape</tt> escape processing works like this:
 * 
 * <pre>
 * escape-function     :== '{' escape-definition '}'
 * escape-definition   :== 'escape' string-literal 
 * string-literal      :== a single character enclosed in single quotes
 * </pre>
 * 
 * @see DvEscapeFunction
 * @see DvEscapeProcessor
 */
public final class DvEscapeEscapeFunction extends DvAbstractEscapeFunction {
    
    /**
     * The logger for this class.
     */
    static final DvLogger logger = DvLogger.createFormatterLogger(DvEscapeEscapeFunction.class);

    /**
     * Key of the escape character (a Character) in the result.
     */
    public static final String KEY_ESCAPE_CHAR = "escapeChar";
    
    /**
     * Name of the escape escape function.
     */
    static final String NAME = "escape";

    /**
     * Constructor of a {@code escape} escape processor.
     */
    public DvEscapeEscapeFunction() {
	super(NAME);
    }


    /**
     * Process the {@code escape} escape.
     * 
     * @param token the escaped escape expression
     * @throws SQLException if token is not valid {@code escape} escape or other
     *                      error
     */
    @Override
    public Result unescape(String token) throws SQLException {
	// Check overall number of parts are correct
	String[] parts = token.split("'");
	// String.split drops trailing empty strings, so "'x'" gives ["", "x"], while "''" gives no
	// parts at all and fails here.
	if (parts.length < 2)
	    throw logger.throwingSQLException("Not enough parts in \"%s\", expected \"escape 'char'\"", token);
	// Any text after the closing quote becomes a third part, e.g. "'x' y".
	if (parts.length > 2)
	    throw logger.throwingSQLException("Too many parts in \"%s\", expected \"escape 'char'\"", token);

	// Validate escape character
	String escapeString = parts[1];
	// Exactly one character must sit between the quotes.
	if (escapeString.length() != 1)
	    throw logger.throwingSQLException("Too many parts in escape char \"%s\", expected one character", token);
	
	// Get the escape char
	char escapeChar = escapeString.charAt(0);
	
	// Create map with all results
	Map<String, Character> map = new HashMap<String, Character>(2);
	// Stored as a Character under KEY_ESCAPE_CHAR; read it back with getChar.
	map.put(KEY_ESCAPE_CHAR, escapeChar);
	
	// return create result
	return new DvResultImpl(this, "", map);
    }
}
