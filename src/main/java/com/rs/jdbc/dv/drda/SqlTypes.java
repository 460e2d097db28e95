package com.rs.jdbc.dv.drda;

/**
 * This class contains items that are related to the DRDA SQL types.
 *
 */
@Deprecated
public final class SqlTypes {

    /**
     * This returns an SQL type that is the base SQL type code that does not allow for NULL.
     * SQL type codes that allow for NULL are odd, and the non-NULL allowing type is the type below it (even).
     * 
     * @param sqlType This is the incoming SQL type.
     * @return This returns an even SQL type code.  This is the non-NULL type.
     */
    protected static int toNonNullDb2Type(final int sqlType) {
        // Clears the low bit: 497 becomes 496, and an even code is returned unchanged.
        return (sqlType & 0xfffffffe);
    }

    /**
     * This method converts the DB2 SQL type code into a JDBC type.
     * 
     * <p>Certain types are subtypes of an SQL type, so further checking is required in order to make the determination of what the
     * actual column type is.
     */
    @Deprecated
    public static int mapDb2SqlTypeToJdbcType(final int sqlType, final long length, final int ccsid) {

        /*
         * The documentation for DRDA explains that types are even numbered. However, they may
         * be odd numbered. Mostly this is to denote whether the column is nullable or not.
         * Since we are not concerned about nullability here, we use the even number type to
         * map to a JDBC type, which does not care about nullability.
         */
        switch (SqlTypes.toNonNullDb2Type(sqlType)) {
            // Each case covers both the nullable (odd) and non-nullable (even) form of a code.
            // length is consulted only for code 480 and ccsid only for the character codes; other
            // codes ignore both.
            case 384:
                return java.sql.Types.DATE;
            case 388:
                return java.sql.Types.TIME;
            case 392:
                return java.sql.Types.TIMESTAMP;
            case 404:
            case 960:
                return java.sql.Types.BLOB;
            case 408:
            case 964:
                return java.sql.Types.CLOB;
            case 412:
            case 968:
                return java.sql.Types.NCLOB;
            case 448:
            case 464:
                if (ccsid != 65535 && ccsid != 0) { // 65535 and 0 == FOR BIT DATA
                    return java.sql.Types.VARCHAR;
                }
                return java.sql.Types.VARBINARY;
            case 452:
                if (ccsid != 65535 && ccsid != 0) {
                    return java.sql.Types.CHAR;
                }
                return java.sql.Types.BINARY;
            case 453:
                return java.sql.Types.NCHAR;
            case 456:
            case 472:
                if (ccsid != 65535 && ccsid != 0) {
                    return java.sql.Types.LONGVARCHAR;
                }
                return java.sql.Types.LONGVARBINARY;
            case 460:
            case 468:
                return java.sql.Types.CHAR;
            case 476:
                return java.sql.Types.VARCHAR;
            case 480:
                // The floating point type depends on the length
                if (length == 16L) {
                    return java.sql.Types.DECIMAL;
                } else if (length == 8L) {
                    return java.sql.Types.DOUBLE;
                } else if (length == 4L) {
                    return java.sql.Types.REAL;
                } else {
                    return java.sql.Types.FLOAT;
                }
            case 484:
            case 488:
            case 996:
                return java.sql.Types.DECIMAL;
            case 492:
                return java.sql.Types.BIGINT;
            case 496:
                return java.sql.Types.INTEGER;
            case 500:
                return java.sql.Types.SMALLINT;
            case 504:
                return java.sql.Types.NUMERIC;
            case 904:
                return java.sql.Types.ROWID;
            case 908:
                return java.sql.Types.VARBINARY;
            case 912:
                return java.sql.Types.BINARY;
            case 988:
                return java.sql.Types.SQLXML;
            case 2448:
                return java.sql.Types.TIMESTAMP_WITH_TIMEZONE;

            default:
                // Unknown codes print to standard output and return 0, the value of
                // java.sql.Types.NULL, so callers cannot tell them apart from a NULL type.
                System.out.format("unknown column type %s", sqlType);
                return 0;
        }
    }

    /**
     * Constructor is private.
     */
    private SqlTypes() {
    }
}
