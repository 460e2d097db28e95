package com.rs.jdbc.dv.escape;

/**
 * An escape function for JDBC escapes. This implementation implements the d, t,
 * and ts escape functions which only echo their arguments for further
 * processing.
 */
class DvEchoArgumentsEscapeFunction extends DvAbstractEscapeFunction {
    /**
     * Constructor.
     * 
     * @param name the d, t, or ts function name
     */
    DvEchoArgumentsEscapeFunction(String name) {
	// The name is used as given; DvEscapeProcessor lowercases it for the lookup key, so the escape
	// name matches in any case.
	super(name);
    }
    
    /**
     * {@inheritDoc}
     * 
     * Note: the arguments are returned unchanged as the unescaped result.
     */
    @Override
    public Result unescape(String string) {
	// Only the text after the name is kept, so {ts '...'} becomes just the quoted literal.
	return new DvResultImpl(this, string);
    }
}
