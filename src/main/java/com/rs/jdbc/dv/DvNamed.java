/*
 * Holds a name that equality and hashing use: two objects are equal only when they have exactly
 * the same class and their names match, with two null names counting as a match.
 */
package com.rs.jdbc.dv;

import java.util.Objects;

/**
 * An immutable named object.
 */
public abstract class DvNamed {

    private final String name;

    protected DvNamed(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj != null && getClass() == obj.getClass() && Objects.equals(this.name, ((DvNamed) obj).name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name);
    }

    @Override
    public String toString() {
        // Gives only the simple class name, without the name itself.
        return getClass().getSimpleName();
    }

}
