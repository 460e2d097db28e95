package com.rs.jdbc.dv;

/**
 * The allowed encryption modes. NOENCRYPTION is deprecated; the
 * equivalent non-secure mode is NONE.
 */
public enum DvEncryptionMethod {
  @Deprecated
  NOENCRYPTION {
    boolean isSecure() {
      return false;
    }
  },

  NONE {
    boolean isSecure() {
      return false;
    }
  },

  SSL {
    boolean isSecure() {
      return true;
    }
  };

  /**
   * Only SSL reports secure; NOENCRYPTION and NONE both report false.
   */
  abstract boolean isSecure();
}
