package com.rs.jdbc.dv.drda;

import java.sql.SQLException;

/**
 * Classifies DB2 SQL type codes. An odd code is the nullable form of the even code below it.
 */
public final class DrdaConstants {

    /**
     * @return the DB2 name of the type, for messages, or "UNKNOWN".
     */
    public static String getTypeName(final int db2Type) {
        try {
            return Db2TypeInfo.getDb2TypeName(db2Type, 8);
        } catch (final SQLException e) {
            return "UNKNOWN";
        }
    }

    /**
     * @return true for the double-byte types GRAPHIC, VARGRAPHIC, LONG VARGRAPHIC and DBCLOB.
     */
    public static boolean isGraphic(final int db2Type) {
        switch (db2Type & ~1) {
        case 412:
        case 464:
        case 468:
        case 472:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return true for the types whose length comes with each value: the VAR and LONG VAR types,
     *         VARBINARY, the LOBs and XML.
     */
    public static boolean isVarLength(final int db2Type) {
        switch (db2Type & ~1) {
        case 404:
        case 408:
        case 412:
        case 448:
        case 456:
        case 464:
        case 472:
        case 908:
        case 988:
            return true;
        default:
            return false;
        }
    }

    private DrdaConstants() {
    }

}
