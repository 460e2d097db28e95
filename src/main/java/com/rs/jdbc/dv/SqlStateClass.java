/*
 * Lists SQLSTATE class codes, each pairing a two-character code with readable condition text;
 * SqlState appends a three-character subclass to getCode to form a full five-character state.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Validator;

/**
 * Enumeration of DV possible values of {@code SQL_STATE_CLASS}.
 */
public enum SqlStateClass {

  ASSIGN_TO_ORDERING_COLUMNS(SqlStateCategory.X, "0V", //$NON-NLS-1$
      "Attempt to assign to ordering column"), //$NON-NLS-1$

  CARDINALITY_VIOLATION(SqlStateCategory.X, "21", //$NON-NLS-1$
      "Cardinality violation"), //$NON-NLS-1$

  CONNECTION_EXCEPTION(SqlStateCategory.X, "08", //$NON-NLS-1$
      "Connection exception"), //$NON-NLS-1$

  CURSOR_SENSITIVITY_EXCEPTION(SqlStateCategory.X, "36", //$NON-NLS-1$
      "Cursor sensitivity exception"), //$NON-NLS-1$

  DATA_EXCEPTION(SqlStateCategory.X, "22", "Data exception"), //$NON-NLS-1$ //$NON-NLS-2$

  NON_UPDATABLE_COLUMN(SqlStateCategory.X, "0U", //$NON-NLS-1$
      "Attempt to assign to non-updatable column"), //$NON-NLS-1$

  UNQUALIFIED_SUCCESSFUL_COMPLETION(SqlStateCategory.S, "00", //$NON-NLS-1$
      "SQL statement execution was successful and did not result in "
          + "any type of warning or exception condition."); //$NON-NLS-1$

  private final String code;
  private final String condition;

  private SqlStateClass(SqlStateCategory category, String code,
      String condition) {
    // Validator.requireExactLength checks that each class code is exactly two characters, which
    // SqlState.getCode depends on to build five-character states.
    Validator.requireExactLength(code, 2);
    this.code = code;
    this.condition = condition;
  }

  public String getCode() {
    return code;
  }

  public String getCondition() {
    return condition;
  }

  @Override
  public String toString() {
    // Returns only the constant name, unlike SqlState, which appends its code in parentheses.
    return super.toString();
  }

}
