package com.rs.jdbc.dv.escape;

/**
 * Base of the escape functions: holds the function name.
 */
abstract class DvAbstractEscapeFunction implements DvEscapeFunction {

    private final String name;

    DvAbstractEscapeFunction(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
