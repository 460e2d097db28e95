/*
 * Collapses DV database types into two dialect names, DB2 or SQL92; other types return their enum
 * name.
 */
package com.rs.jdbc.dv;

final class ShadowCompatibility {
  public static String toShadow(DvDatabaseType dvDatabaseType) {
    switch (dvDatabaseType) {
      case DB2:
        return "DB2";
      case DRDAorDB2:
        return "DB2";
      case DVS:
        return "SQL92";
      case SQL92:
        return "SQL92";
    }
    return dvDatabaseType.name();
  }
}
