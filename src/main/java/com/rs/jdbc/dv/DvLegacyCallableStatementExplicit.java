/*
 * A callable statement for legacy databases whose SQL is a CALL. It builds parameter metadata by
 * reading the procedure name from the native SQL and asking the legacy database metadata for that
 * procedure's parameters. If that lookup yields no parameters, it falls back to the superclass
 * metadata. executeBatch0 checks legacy batches before handing them to the superclass.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DvLegacyCallableStatementExplicit
 *
 */
public class DvLegacyCallableStatementExplicit extends DvCallableStatement {
  public DvLegacyCallableStatementExplicit(
      final DvConnection<?> dvConnection,
      final String api,
      final String sql,
      final int resultSetType,
      final int resultSetConcurrency,
      final int resultSetHoldability,
      final CharsetProxy charset,
      final int mrClientNumber,
      final int mrClientCount)
      throws SQLException {
    super(dvConnection, api, sql, resultSetType, resultSetConcurrency, resultSetHoldability, charset, mrClientNumber, mrClientCount);
    // These are asserts only, so they are checked only when assertions are enabled.
    assert getDatabaseType().isLegacy();
    assert isCall(sql);
  }

  /** getParameterMetaData */
  @Override
  public ParameterMetaData getParameterMetaData()
      throws SQLException {
    final String method = traceEntry("getParameterMetaData()");
    ParameterMetaData result = getParameterMetaData0(method);
    // An empty result also covers the cases where getParameterMetaData0 could not get legacy
    // metadata or could not parse the procedure name.
    if (result.getParameterCount() == 0) {
      result = super.getParameterMetaData0();
    }
    traceExit(method, result);
    return result;
  }

  /**
   * Case-insensitive: for "CALL sch.proc(?, ?)", group 1 is "sch" and group 2 is "proc". Without a
   * qualifier, as in "CALL proc(?)", group 1 is null.
   */
  private static final Pattern CALL_PAT = Pattern.compile("CALL\\s*(?:(.*?)\\.)?(.*?)\\s*\\(.*?\\)", Pattern.CASE_INSENSITIVE);

  /** Get parameter meta-data. */
  private ParameterMetaData getParameterMetaData0(
      final String api)
      throws SQLException {
    final DatabaseMetaData dbmd = getConnection().getMetaData();
    assert dbmd instanceof DvLegacyDatabaseMetadata;
    if (!(dbmd instanceof DvLegacyDatabaseMetadata)) {
      debug("dbmd instanceof DvLegacyDatabaseMetadata failed");
      return DvParametersMetaData.EMPTY;
    }
    final DvLegacyDatabaseMetadata ldbmd = (DvLegacyDatabaseMetadata) dbmd;
    // The catalog is always null, and the schema is null when the CALL has no qualifier.
    final String catalog = null;
    final Matcher mat = CALL_PAT.matcher(this.nativeSql);
    final boolean found = mat.find();
    assert found;
    if (!found) {
      // could not parse the procedure name
      debug("mat.find() failed");
      return DvParametersMetaData.EMPTY;
    }
    final String schemaPattern = mat.group(1);
    final String procedureNamePattern = mat.group(2);
    final List<DvParameterMetaData> ret = new ArrayList<>();
    // Each row describes one procedure parameter. The class name is fixed at null and signed at
    // false. The result set is closed even if reading a row fails.
    try (final ResultSet rs = ldbmd.describeProcParams(api, catalog, schemaPattern, procedureNamePattern)) {
      while (rs.next()) {
        final String name = rs.getString("COLUMN_NAME");
        final String className = null;
        final int nullable = rs.getInt("NULLABLE");
        final boolean signed = false;
        final int mode = rs.getInt("COLUMN_TYPE");
        final int scale = rs.getInt("SCALE");
        final int precision = rs.getInt("PRECISION");
        final int type = rs.getInt("DATA_TYPE");
        final String typeName = rs.getString("TYPE_NAME");
        ret.add(new DvParameterMetaData(name, className, nullable, signed, mode, scale, precision, type, typeName));
      }
    }
    return new DvParametersMetaData(ret.toArray(new DvParameterMetaData[0]));
  }

  @Override
  protected int[] executeBatch0()
      throws SQLException {
    // For an empty legacy call, each batch entry is one String holding the inner SQL. A single
    // SELECT among the entries rejects the whole batch before anything runs, and the reported
    // update counts are an array of zeros, one per entry.
    if (DvLegacyUtils.isEmptyLegacyCall(this.nativeSql)) {
      // Statements that produce result sets are rejected in a legacy batch.
      for (final List<TypedValue> args : this.batch) {
        assert args.size() == 1;
        assert args.get(0).value instanceof String;
        final String innerSql = (String) args.get(0).value;
        if (isSelect(innerSql)) {
          throw throwingBatchUpdateException(
              "Statements that produce result sets are not allowed in batch commands.",
              new int[this.batch.size()]);
        }
      }
    }
    // Batches that pass the check, and all other statements, run through the superclass.
    return super.executeBatch0();
  }
}
