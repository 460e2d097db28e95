/*
 * Holds one column's description in final fields that the constructor sets once and the getters
 * read back. Equality, hashing and text all go through values(), which lists all twenty-one fields
 * in constructor order. Two instances with the same values are therefore equal and hash alike, so
 * they can serve as map or set keys.
 */
package com.rs.jdbc.dv;

import java.util.Arrays;

/**
 * The description of one result set column, as {@link DvResultSetMetaData} reports it.
 */
public class DvColumnMetaData {

    private final boolean autoIncrement;
    private final boolean caseSensitive;
    private final String catalogName;
    private final String columnClassName;
    private final int columnDisplaySize;
    private final String columnLabel;
    private final String columnName;
    private final int columnType;
    private final String columnTypeName;
    private final boolean currency;
    private final boolean definitelyWritable;
    /**
     * Kept next to the JDBC type in columnType; it has no getter here and shows up only in equals,
     * hashCode and toString.
     */
    private final int nativeType;
    /**
     * An int rather than a boolean, as isNullable returns it.
     */
    private final int nullable;
    private final int precision;
    private final boolean readOnly;
    private final int scale;
    private final String schemaName;
    private final boolean searchable;
    private final boolean signed;
    private final String tableName;
    private final boolean writable;

    /**
     * The parameter order differs from the field order: nativeType comes right after columnType,
     * the boolean flags come after tableName, and nullable sits between definitelyWritable and
     * readOnly. Callers pass these arguments by position and many share a type, so two swapped
     * arguments still compile and silently describe the wrong column.
     */
    public DvColumnMetaData(final String catalogName,
            final String columnClassName,
            final int columnDisplaySize,
            final String columnLabel,
            final String columnName,
            final int columnType,
            final int nativeType,
            final String columnTypeName,
            final int precision,
            final int scale,
            final String schemaName,
            final String tableName,
            final boolean autoIncrement,
            final boolean caseSensitive,
            final boolean currency,
            final boolean definitelyWritable,
            final int nullable,
            final boolean readOnly,
            final boolean searchable,
            final boolean signed,
            final boolean writable) {
        this.catalogName = catalogName;
        this.columnClassName = columnClassName;
        this.columnDisplaySize = columnDisplaySize;
        this.columnLabel = columnLabel;
        this.columnName = columnName;
        this.columnType = columnType;
        this.nativeType = nativeType;
        this.columnTypeName = columnTypeName;
        this.precision = precision;
        this.scale = scale;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.currency = currency;
        this.definitelyWritable = definitelyWritable;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.searchable = searchable;
        this.signed = signed;
        this.writable = writable;
    }

    /**
     * Boxes every field into a new array in constructor parameter order. equals, hashCode and
     * toString rely on this array, so a field added to the class must also be added here or those
     * three methods will ignore it.
     */
    private Object[] values() {
        return new Object[] { catalogName, columnClassName, columnDisplaySize, columnLabel, columnName, columnType, nativeType, columnTypeName, precision, scale, schemaName, tableName, autoIncrement, caseSensitive, currency, definitelyWritable, nullable, readOnly, searchable, signed, writable };
    }

    @Override
    public boolean equals(final Object obj) {
        // The class must match exactly, so a subclass instance never equals a base instance.
        // Arrays.equals compares element by element and treats two nulls as equal, so columns with
        // no catalog or schema can still match.
        return this == obj || obj != null && getClass() == obj.getClass() && Arrays.equals(values(), ((DvColumnMetaData) obj).values());
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getColumnClassName() {
        return columnClassName;
    }

    public int getColumnDisplaySize() {
        return columnDisplaySize;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isCurrency() {
        return currency;
    }

    public boolean isDefinitelyWritable() {
        return definitelyWritable;
    }

    public int isNullable() {
        return nullable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isWritable() {
        return writable;
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use the same values() array.
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        // Prints the simple class name followed by the bracketed, comma-separated values in
        // constructor order, for example DvColumnMetaData[cat, java.lang.String, 10, ...].
        return getClass().getSimpleName() + Arrays.toString(values());
    }

}
