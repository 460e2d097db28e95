/*
 * Answers JDBC metadata queries for a DVS connection, mostly with fixed values that are logged
 * through traceEntry and traceExit before being returned. Procedure and procedure-column lookups
 * are routed by the data source's catalog prefix: SDBMAP sends them to a server-side _MAP call,
 * and any other prefix goes to the inherited implementation. The callable statements for those
 * calls are prepared on first use and kept on the instance for later lookups. The default
 * isolation level is a static shared by every instance and can be replaced through the static
 * setter.
 */
package com.rs.jdbc.dv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Implement the {@link java.sql.DatabaseMetaData} interface. The service provider may
 * provide functionality that may not conform to all RDBMS/JDBC standards
 * 
 */
public final class DvsDatabaseMetaData extends DvAbstractDatabaseMetaData {
  /**
   * Shared by every instance and read by getDefaultTransactionIsolation0, so a change through
   * setDefaultTransactionIsolationLevel also affects metadata objects that already exist.
   */
  private static int defaultTransactionIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;
  /**
   * Prepared on the first SDBMAP column lookup and then reused; re-executing it closes any result
   * set it returned earlier, as JDBC statements do.
   */
  private CallableStatement csGetProcedureColumns;
  private CallableStatement csGetProcedures;

  public DvsDatabaseMetaData(DvConnection<?> dvObject) {
    super(dvObject);
  }

  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    final String method = traceEntry("allProceduresAreCallable()");
    final boolean result = false;
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    final String method = traceEntry("doesMaxRowSizeIncludeBlobs()");
    final boolean result = true;
    traceExit(method, result);
    return result;
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    final String method = traceEntry("getMaxTableNameLength()");
    // Fixed value reported to callers, not read from the server.
    final int result = 50;
    traceExit(method, result);
    return result;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    final String method = traceEntry("getRowIdLifetime()");
    final RowIdLifetime result = RowIdLifetime.ROWID_UNSUPPORTED;
    traceExit(method, result);
    return result;
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    final String method = traceEntry("getTimeDateFunctions()");
    // An empty list means no time and date functions are advertised.
    final String result = ""; //$NON-NLS-1$
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isDvs() {
    return true;
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    final String method = traceEntry("locatorsUpdateCopy()");
    final boolean result = false;
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    final String method = traceEntry("supportsAlterTableWithAddColumn()");
    final boolean result = false;
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    final String method = traceEntry("supportsAlterTableWithDropColumn()");
    final boolean result = false;
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    final String method = traceEntry("supportsCatalogsInDataManipulation()");
    final boolean result = false;
    traceExit(method, result);
    return result;
  }

  @Override
  public String getSchema() {
    // Trims padding from the data source's current schema, and returns null when no schema is set.
    return getDvDataSource().getCurrentSchema() != null ? getDvDataSource().getCurrentSchema().trim() : null;
  }

  @Override
  public String getStringFunctions() throws SQLException {
    final String method = traceEntry("getStringFunctions()");
    final String result = "LCASE,LEFT,LENGTH,LTRIM,REPLACE,RIGHT,RTRIM,SUBSTR,UCASE"; //$NON-NLS-1$
    traceExit(method, result);
    return result;
  }

  @Override
  protected ResultSet getProcedures0(String catalog, String schemaPattern, String procedureNamePattern, String api) throws SQLException {
    // Only the SDBMAP prefix uses the _MAP call; any other prefix reaches the superclass with the
    // same arguments.
    if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SDBMAP) {
      return getDvsProcedures(catalog, schemaPattern, procedureNamePattern, api);
    } else {
      return super.getProcedures0(catalog, schemaPattern, procedureNamePattern, api);
    }
  }

  @Override
  protected int getDefaultTransactionIsolation0() {
    return defaultTransactionIsolationLevel;
  }

  private ResultSet getDvsProcedures(String catalog, String schemaPattern, String procedureNamePattern, String api) throws SQLException {
    if (csGetProcedures == null) {
      // The catalog argument is not sent; the schema and procedure-name patterns fill the two
      // placeholders, and api is passed on to prepareMetaDataCall.
      csGetProcedures = prepareMetaDataCall("call " + getDvConnection().getCallDvsPrefix() + "_MAP('META','PROCEDURES','','SDBMAP',?,?,'')", api); //$NON-NLS-1$
    }

    // Parameters are rebound on each call because the statement is shared across lookups.
    csGetProcedures.setString(1, schemaPattern);
    csGetProcedures.setString(2, procedureNamePattern);

    return csGetProcedures.executeQuery();
  }

  @Override
  protected ResultSet getProcedureColumns0(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern, String api)
      throws SQLException {
    if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SDBMAP) {
      return getDvsProceduresColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern, api);
    } else {
      return super.getProcedureColumns0(catalog, schemaPattern, procedureNamePattern, columnNamePattern, api);
    }
  }

  private ResultSet getDvsProceduresColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern, String api)
      throws SQLException {
    if (csGetProcedureColumns == null) {
      // Same shape as the procedures call, with a third placeholder for the column-name pattern.
      csGetProcedureColumns = prepareMetaDataCall("call " + getDvConnection().getCallDvsPrefix() + "_MAP('META','PROCEDURECOLUMNS','','SDBMAP',?,?,?)", //$NON-NLS-1$
          api );
    }

    csGetProcedureColumns.setString(1, schemaPattern);
    csGetProcedureColumns.setString(2, procedureNamePattern);
    csGetProcedureColumns.setString(3, columnNamePattern);

    return csGetProcedureColumns.executeQuery();
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    // Always reports READ_COMMITTED, independent of the static default returned by
    // getDefaultTransactionIsolation0.
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  public static int getDefaultTransactionIsolationLevel() {
    return defaultTransactionIsolationLevel;
  }

  /**
   * The value is stored as given, with no range check, and all instances see it.
   */
  public static void setDefaultTransactionIsolationLevel(int value) {
    defaultTransactionIsolationLevel = value;
  }
}
