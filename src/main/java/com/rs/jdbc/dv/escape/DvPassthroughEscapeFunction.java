package com.rs.jdbc.dv.escape;

import java.util.Map;

/**
 * An escape function for JDBC escapes. This implementation passes an escape
 * function through unevaluated: the unescaped value is the function name
 * followed by its unprocessed arguments.
 */
class DvPassthroughEscapeFunction extends DvAbstractEscapeFunction {
    /**
     * The lowercase key matches the lookup in DvEscapeProcessor; the name keeps its original
     * spelling.
     */
    static void put(Map<String, DvEscapeFunction> map, String name) {
        map.put(name.toLowerCase(DvEscapeProcessor.KEY_LOCALE), new DvPassthroughEscapeFunction(name));
    }
    
    /**
     * Constructor.
     */
    DvPassthroughEscapeFunction(String name) {
	super(name);
    }

    /**
     * {@inheritDoc}.
     * 
     * Note: The default implementation does not process function arguments.
     */
    @Override
    public Result unescape(String string) {
	// The spelling registered from metadata is used, not the one in the SQL: {abs (-3)} with ABS
	// registered gives "ABS(-3)".
	return new DvResultImpl(this, getName() + string);
    }
}
