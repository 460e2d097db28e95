/*
 * Stores one parameter's nine descriptive values in final fields that are set once and read
 * through getters. equals, hashCode and toString all use values(), so instances with identical
 * values are interchangeable, including as map keys.
 */
package com.rs.jdbc.dv;

import java.util.Arrays;

/**
 * The description of one statement parameter, as {@link DvParametersMetaData} reports it.
 */
public class DvParameterMetaData {

    private final String className;
    private final int mode;
    private final String name;
    private final int nullable;
    private final int precision;
    private final int scale;
    private final boolean signed;
    private final int type;
    private final String typeName;

    /**
     * Arguments are positional, and five of them are ints (nullable, mode, scale, precision,
     * type), so swapped arguments still compile. Note that scale comes before precision here.
     */
    public DvParameterMetaData(final String name,
            final String className,
            final int nullable,
            final boolean signed,
            final int mode,
            final int scale,
            final int precision,
            final int type,
            final String typeName) {
        this.name = name;
        this.className = className;
        this.nullable = nullable;
        this.signed = signed;
        this.mode = mode;
        this.scale = scale;
        this.precision = precision;
        this.type = type;
        this.typeName = typeName;
    }

    /**
     * Must list every field, in constructor order, or equals, hashCode and toString will ignore
     * that field.
     */
    private Object[] values() {
        return new Object[] { name, className, nullable, signed, mode, scale, precision, type, typeName };
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires exactly the same class, so an instance of a subclass never compares equal to an
        // instance of this class.
        return this == obj || obj != null && getClass() == obj.getClass() && Arrays.equals(values(), ((DvParameterMetaData) obj).values());
    }

    public String getClassName() {
        return className;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getNullable() {
        return nullable;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSigned() {
        return signed;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(values());
    }

}
