package com.rs.jdbc.dv.escape;

import com.rs.jdbc.dv.DvLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides an implementation of the "limit" escape to process
 * the SELECT limit clause.
 * 
 * The SQL syntax of the "limit" escape is:
 * 
 * <pre>
 * '{' 'limit' [ 'rows' ] number-rows [ result-offset ] '}'
 * 
 * number-rows   :== maximum number of rows to return; required
 * result-offset :== 0-based offset in rows of first row returned; optional
 * </pre>
 * 
 * The escape is transformed into SQL using the format template of this
 * instance, with the number of rows and the row offset (0 if absent)
 * substituted. Both values are parsed as longs and must not be negative.
 */
public final class DvLimitEscapeFunction extends DvAbstractEscapeFunction {
    
    /**
     * The logger for this package.
     */
    static final DvLogger logger = DvLogger.createFormatterLogger(DvEscapeEscapeFunction.class);

    /**
     * Regular limit function used by DVS.
     */
    static final DvLimitEscapeFunction DVS = new DvLimitEscapeFunction(
	    "limit %d offset %d");

    /**
     * DB2-specific limit function.
     */
    static final DvLimitEscapeFunction DB2 = new DvLimitEscapeFunction(
	    "fetch first %d rows only");

    /**
     * Key for Long.
     */
    public static final String KEY_MAX_ROWS = "maxRows";

    /**
     * Key for Long.
     */
    public static final String KEY_ROW_OFFEST = "rowOffset";

    /**
     * Name of the limit escape function.
     */
    static final String NAME = "limit";

    /**
     * Format template used to substitute maxRows and rowOffset into limit escape.
     */
    private final String format;

    /**
     * Constructor of a {@code limit} escape processor.
     */
    public DvLimitEscapeFunction(String limitTemplate) {
	super(NAME);
	format = limitTemplate;
    }

    /**
     * Process the {@code limit} escape.
     * 
     * @param token the escaped limit expression
     * @throws SQLException if token is not valid {@code limit} escape or other
     *                      error
     */
    @Override
    public Result unescape(String token) throws SQLException {
	// Check overall number of parts are correct
	String[] parts = token.split("\\s+");
	// Splits on runs of whitespace characters, so consecutive spaces produce no empty parts.
	if (parts.length > 3)
	    throw logger
		    .throwingSQLException("Too many parts in \"%s\", "
			    + "expected \"limit [rows] MaxRows [RowOffset]\"", token);

	// Read the row count
	int partIdx = 0;
	String tok = parts[partIdx++];

	// Make case insensitive data by lower case
	String lowerCase = tok.toLowerCase(Locale.ROOT);

	// Look for an optional 'rows'
	boolean rows = "rows".equals(lowerCase);
	if (rows) {
	    // Read row count following 'rows'
	    if (partIdx >= parts.length)
		throw logger.throwingSQLException("Missing row count in \"%s\", "
			+ "expected \"limit [rows] MaxRows [RowOffset]\"", token);
	    tok = parts[partIdx++];
	}

	// Parses the maximum number of rows
	long maxRows;
	try {
	    maxRows = Long.valueOf(tok);
	} catch (NumberFormatException e) {
	    throw logger.throwingSQLException("Invalid maximum row limit \"%s\" in \"%s\"", tok, token);
	}
	if (maxRows < 0L)
	    throw logger.throwingSQLException("Maximum row limit must be " + "greater or equal than 0: %,d in \"%s\"",
		    maxRows, token);

	// See if there is a row start offset
	long rowOffset = 0L;
	// The offset is optional and defaults to 0.
	if (partIdx < parts.length)
	    rowOffset = Long.valueOf(parts[partIdx++]);

	// Rows offsets can be any zero-based offset into number of rows
	if (rowOffset < 0L)
	    throw logger.throwingSQLException("Row offset must be greater or equal "
		    + "than 0: %,d in \"%s\"", rowOffset, token);

	// Create map with all results
	Map<String, Long> map = new HashMap<String, Long>(2);
	// These literals equal KEY_MAX_ROWS and KEY_ROW_OFFEST.
	map.put("maxRows", Long.valueOf(maxRows));
	map.put("rowOffset", Long.valueOf(rowOffset));

	// With the DVS template {limit 10 20} gives "limit 10 offset 20"; the DB2 template has one %d,
	// so the offset is ignored: "fetch first 10 rows only".
	String sql = String.format(format, maxRows, rowOffset);
	return new DvResultImpl(this, sql, map);
    }

    @Override
    public String toString() {
	return "DvLimitEscapeFunction[name=" + getName() + ", format=" + format + "]";
    }

}
