package com.rs.jdbc.dv;

/**
 * Holds shared SQLSTATE tokens. NO_SUBCLASS fills the 3-character subclass slot, so a class-only
 * state reads like "00000".
 */
public final class SqlStateConstants {

  /*
   * 3-character token indicating a class has no subclasses.
   */
  public static final String NO_SUBCLASS = "000"; //$NON-NLS-1$

}
