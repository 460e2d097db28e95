/*
 * Builds describe() text in two parts. First comes a header line with the class's simple name and
 * its hash code in full hex. Then come the lines a subclass appends in describeFields, usually one
 * indented "name: value" line for each describeInstanceVariable call.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Integers;
import com.rs.dv.util.Strings;

import java.sql.SQLException;

/**
 * This class provides a default implementation of its super-interface methods.
 */
public abstract class DvDescribableObject implements DvDescribable {
    
    public static final String DESCRIBE_INDENT1 = "   ";
    public static final String DESCRIBE_INDENT2 = DESCRIBE_INDENT1 + DESCRIBE_INDENT1; 
    
    /**
     * Computed once when the instance is created, so every describe call prints the same header.
     */
    private final String simpleString = getClass().getSimpleName() + "@" + Integers.toFullHexString(hashCode());

    @Override
    public String describe() throws SQLException {
        StringBuilder sb = new StringBuilder();
        describe(sb);
        return sb.toString();
    }

    public void describe(StringBuilder sb) throws SQLException {
        sb.append(getSimpleString()).append(Strings.EOL);
        describeFields(sb);
    }

    /**
     * Override if needed.
     */
    protected void describeFields(StringBuilder sb) throws SQLException {
    }

    protected void describeInstanceVariable(StringBuilder sb, String name, Object value) {
        sb.append(DESCRIBE_INDENT1);
        sb.append(name);
        sb.append(": ");
        // StringBuilder.append(Object) prints a null value as "null".
        sb.append(value);
        sb.append(Strings.EOL);
    }

    protected String getSimpleString() {
        return simpleString;
    }
}
