package com.rs.jdbc.dv;

import java.util.Collection;

/** Provides the warnings collected by a copy operation. */
public interface DvFastWarningCopy {
  /** get Warnings List */
  Collection<Warning> getWarningsList();

  /**
   * One warning's message, SQL state and vendor code, fixed at construction.
   */
  static class Warning {
    final String message;
    final String sqlState;
    final int sqlCode;

    public Warning(
        final String message,
        final String sqlState,
        final int sqlCode) {
      super();
      this.message = message;
      this.sqlState = sqlState;
      this.sqlCode = sqlCode;
    }
  }
}
