/*
 * Immutable row identifier that keeps its own copy of the given bytes. The hash is computed once
 * at construction, equality compares byte contents, and getBytes hands out a fresh copy so callers
 * cannot alter the stored id.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.HexDump;

import java.sql.RowId;
import java.util.Arrays;
import java.util.Objects;

public final class DvRowId implements RowId {
  private final int hash;
  private final byte[] id;

  /**
   * Construct a RowId with the given byte array
   * @param id
   */
  public DvRowId(byte[] id) {
    Objects.requireNonNull(id, "id");
    this.id = id.clone();
    this.hash = Arrays.hashCode(this.id);
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof DvRowId && Arrays.equals(this.id, ((DvRowId) obj).id));
  }

  @Override
  public byte[] getBytes() {
    return id.clone();
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public String toString() {
    return HexDump.bytesToHex(id, true);
  }
}
