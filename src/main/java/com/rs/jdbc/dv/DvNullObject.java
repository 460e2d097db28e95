package com.rs.jdbc.dv;

/**
 * <p>
 * A child object with a {@code null} parent.
 * </p>
 */
public class DvNullObject extends DvChildObject<DvNullObject> {

    /**
     * A root object with no parent.
     */
    public DvNullObject() {
        super(null);
    }
}
