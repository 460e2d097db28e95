package com.rs.jdbc.dv;

import com.rs.dv.util.Validator;

/**
 * Enumeration of DV possible states of {@code SQLState}. These states are not
 * included in {@link SqlStateClass} (which defines the 2-character class code)
 * but are included here (which lists the full 5-character code of each opaque
 * subclass under a parent class).
 */
public enum SqlState {

  // Class 08 (Connection Exception)
  // Subclass 003 (Connection does not exist)
  CX_CONNECTION_DOES_NOT_EXIST(SqlStateClass.CONNECTION_EXCEPTION, "003"), //$NON-NLS-1$
  // Subclass 000 (No Subclass)
  CX_CONNECTION_EXCEPTION(SqlStateClass.CONNECTION_EXCEPTION),
  // Subclass 006 (Connection failure)
  CX_CONNECTION_FAILURE(SqlStateClass.CONNECTION_EXCEPTION, "006"), //$NON-NLS-1$
  // Subclass 002 (Connection name in use)
  CX_CONNECTION_NAME_IN_USE(SqlStateClass.CONNECTION_EXCEPTION, "002"), //$NON-NLS-1$
  // Subclass 004 (SQL-server rejected establishment of SQL-connection)
  CX_SERVER_REJECTED_ESTABLISHMENT(SqlStateClass.CONNECTION_EXCEPTION, "004"), //$NON-NLS-1$
  // Subclass 007 (Transaction resolution unknown)
  CX_TRANSACTION_RESOLUTION_UNKNOWN(SqlStateClass.CONNECTION_EXCEPTION, "007"), //$NON-NLS-1$
  // Subclass 001 (SQL-client unable to establish SQL-connection)
  CX_UNABLE_TO_ESTABLISH_CONNECTION(SqlStateClass.CONNECTION_EXCEPTION, "001"), //$NON-NLS-1$

  // Class 00 (Successful Completion)
  // Subclass 000 (No Subclass)
  UNQUALIFIED_SUCCESSFUL_COMPLETION(
      SqlStateClass.UNQUALIFIED_SUCCESSFUL_COMPLETION);

  private final SqlStateClass sqlStateClass;
  private final String subclassCode;

  private SqlState(SqlStateClass clazz) {
    // Class-only states get the "000" subclass. For example, CX_CONNECTION_EXCEPTION has the code
    // "08" + "000" = "08000".
    this(clazz, SqlStateConstants.NO_SUBCLASS);
  }

  private SqlState(SqlStateClass clazz, String subclass) {
    this.sqlStateClass = clazz;
    // The subclass is held to exactly 3 characters. With the 2-character class code, every full
    // code is 5 characters long.
    this.subclassCode = Validator.requireExactLength(subclass, 3);
  }

  /**
   * Gets the full 5-character code (class code followed by subclass code).
   */
  public String getCode() {
    // Example: CX_CONNECTION_FAILURE gives "08" + "006" = "08006".
    return sqlStateClass.getCode() + subclassCode;
  }

  /**
   * Gets the enumeration of {@code SqlStateClass} for the parent state.
   */
  public SqlStateClass getSqlStateClass() {
    return sqlStateClass;
  }

  /**
   * Gets the 3-character subclass code.
   */
  public String getSubclassCode() {
    return subclassCode;
  }

  @Override
  public String toString() {
    // Adds the code to the constant name, e.g. "CX_CONNECTION_FAILURE(08006)".
    return super.toString() + "(" + getCode() + ")";
  }

}
