package com.rs.jdbc.dv.cmbu;

/**
 * NO_WRAP is not final, so a runtime change affects every later compress call.
 */
final class ZlibConstants {
    // Suppresses ZLIB header and trailer info
    static boolean NO_WRAP = true;
}
