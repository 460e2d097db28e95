/*
 * Implements JDBC DatabaseMetaData for one connection. Capability questions get fixed values.
 * Catalog questions are answered either by SQL over views named by the data source's catalog
 * prefix or from column descriptions and rows held in memory. Public JDBC methods log each call
 * through traceEntry and traceExit and pass lookups to get...0 helpers, many of which subclasses
 * can override. For server lookups, getPrepareMetadataSql decides on each call between literal SQL
 * run on a fresh statement and a parameterised statement that is prepared on first use, kept in a
 * ps field and re-bound on later calls. The synchronized helpers bind and execute a cached
 * statement as one step, and closeImpl closes and clears every cached statement.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

/**
 * Abstract base for the metadata object. Subclasses must supply the transaction isolation answers
 * and getSchema. They may also override the SQL builders, the getTables column hooks,
 * tableTypeClass and tableTypesColumnMetaData to fit another catalog layout. Connection and
 * data-source access, tracing, and the executeQuery and prepareMetaDataStatement helpers used here
 * are inherited from the parent class.
 */
public abstract class DvAbstractDatabaseMetaData extends DvAbstractConnectionChildObject implements DatabaseMetaData {

	/**
	 * A single backslash. getSearchStringEscape returns it and likeParam writes it after ESCAPE.
	 * It is also one of the three characters that make likeParam choose LIKE over =, so an escaped
	 * literal such as MY\_TAB still goes through LIKE and the escape takes effect.
	 */
	private static final String ESCAPE_CHAR     = "\\";

	/**
	 * Catalog is multi-part name separated by periods.
	 */
	private static final String CATALOG_SEPARATOR  = ".";

	/**
	 * Reported by both getMaxColumnNameLength and getMaxCursorNameLength, so changing it moves
	 * both answers. The schema and procedure name limits use their own literals (18 and 128).
	 */
	private static final int MAX_NAME_LENGTH           = 30;
	/**
	 * Each ps field caches one lookup's parameterised statement. It stays null until the first
	 * call made with prepare on, is reused with fresh bindings on every later call, and is closed
	 * and reset to null by closeImpl. Subclasses can also reach the protected ones (column
	 * privileges, columns, primary keys, tables). A subclass that changes their SQL must keep the
	 * marker order that the binding code here expects.
	 */
	private PreparedStatement psGetBestRowIdentifier;
	protected PreparedStatement psGetColumnPrivileges;
	protected PreparedStatement psGetColumns;
	private PreparedStatement psGetCrossReference;
	private PreparedStatement psGetExportedKeys;
	private PreparedStatement psGetImportedKeys;
	private PreparedStatement psGetIndexInfo;

	protected PreparedStatement psGetPrimaryKeys;
	private PreparedStatement psGetSchema;
	private PreparedStatement psGetTablePrivileges;
	protected PreparedStatement psGetTables;

	/**
	 * Contract for the enum returned by tableTypeClass. getTables0 casts every constant to this
	 * interface: getTableType gives the code compared in the type column, and getName gives the
	 * label returned in TABLE_TYPE. An enum that does not implement it fails with a
	 * ClassCastException at those casts.
	 */
	protected static interface TableTypeEnum {

		String getName();
		String getTableType();
	}

	/**
	 * Default table types. Each constant pairs a JDBC name with the code stored in the type
	 * column. The constant names are the JDBC names with spaces turned into underscores, which is
	 * the form getTables0 looks up with Enum.valueOf, so SYSTEM TABLE resolves to SYSTEM_TABLE.
	 * Only the first character of a code is used in the CASE that labels rows.
	 */
	private enum TableType implements TableTypeEnum {
		
		ALIAS("ALIAS", "A"),
		
		SYSTEM_TABLE("SYSTEM TABLE", "?"),
		
		TABLE("TABLE", "T"),
		
		VIEW("VIEW", "V"),
		
		GLOBAL_TEMPORARY("GLOBAL TEMPORARY", "G");
		
		private final String name;
		private final String tableType;
		
		private TableType(String name, String tableType) {
			this.name = name;
			this.tableType = tableType;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getTableType() {
			return this.tableType;
		}
	}

	/**
	 * Binds this metadata object to its owning connection through the parent constructor. No
	 * statement is prepared until a lookup needs one.
	 */
	public DvAbstractDatabaseMetaData(DvConnection<?> dvObject) {
		super(dvObject);
	}

	/**
	 * The fixed-answer methods share one shape. traceEntry returns a label for the call, and
	 * traceExit logs that label with the same literal that is then returned, so the trace shows
	 * the answer given. To change an answer, change both the traceExit argument and the return
	 * value.
	 */
	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		String method = traceEntry("allTablesAreSelectable()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		String method = traceEntry("autoCommitFailureClosesAllResultSets()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	/**
	 * Closes every cached metadata statement and nulls its field, so a lookup made afterwards
	 * prepares a new statement instead of reusing a closed one. Fields that were never prepared,
	 * for example because prepare mode was off, are skipped by the null checks.
	 */
	@Override
	protected void closeImpl() throws SQLException {
		if (psGetBestRowIdentifier != null) {
			psGetBestRowIdentifier.close();
			psGetBestRowIdentifier = null;
		}
		if (psGetColumnPrivileges != null) {
			psGetColumnPrivileges.close();
			psGetColumnPrivileges = null;
		}
		if (psGetColumns != null) {
			psGetColumns.close();
			psGetColumns = null;
		}
		if (psGetCrossReference != null) {
			psGetCrossReference.close();
			psGetCrossReference = null;
		}
		if (psGetExportedKeys != null) {
			psGetExportedKeys.close();
			psGetExportedKeys = null;
		}
		if (psGetImportedKeys != null) {
			psGetImportedKeys.close();
			psGetImportedKeys = null;
		}
		if (psGetIndexInfo != null) {
			psGetIndexInfo.close();
			psGetIndexInfo = null;
		}
		if (psGetPrimaryKeys != null) {
			psGetPrimaryKeys.close();
			psGetPrimaryKeys = null;
		}
		if (psGetSchema != null) {
			psGetSchema.close();
			psGetSchema = null;
		}
		if (psGetTablePrivileges != null) {
			psGetTablePrivileges.close();
			psGetTablePrivileges = null;
		}
		if (psGetTables != null) {
			psGetTables.close();
			psGetTables = null;
		}
	}

	/**
	 * Builds a result set held in memory from the given column descriptions and row array instead
	 * of querying the server. A fresh statement from the owning connection is passed in, which
	 * ties the result to that connection. The lookups that answer from constants use it, such as
	 * getTypeInfo, getTableTypes and the empty-result methods.
	 */
	protected ResultSet createLocalResultSet(DvColumnMetaData[] dvColumnMetaData, Object[][] data) throws SQLException {
		return DvInMemoryResultSet.create(getDvConnection().createDvStatement(), dvColumnMetaData, data);
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		String method = traceEntry("dataDefinitionCausesTransactionCommit()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		String method = traceEntry("dataDefinitionIgnoredInTransactions()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		String method = traceEntry("deletesAreDetected(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Runs literal SQL on a fresh statement from the connection through the inherited two-argument
	 * overload. Only the non-prepared branches call it, so each such lookup gets its own statement
	 * and leaves no ps field set.
	 */
	protected ResultSet executeQuery(final String sql) throws SQLException {
		return executeQuery(getDvConnection().createDvStatement(), sql);
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		String method = traceEntry("generatedKeyAlwaysReturned()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Sends no server query: getAttributes0 ignores all four arguments and returns only a fixed
	 * column layout. Its result is handed straight through traceExit, which returns it.
	 */
	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		String method = traceEntry("getAttributes(catalog=%s, schemaPattern=%s, typeNamePattern=%s, attributeNamePattern=%s)",
				catalog, schemaPattern, typeNamePattern, attributeNamePattern);
		ResultSet result = getAttributes0(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
		return traceExit(method, result);
	}
	  /**
	   * Describes the 21 attribute columns, each built with java.lang.String as its class name, in
	   * the JDBC order for getAttributes. They are paired with DvInMemoryResultSet.EMPTY_DATA, so
	   * callers see the column layout but no attribute rows.
	   */
	  private ResultSet getAttributes0(final String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {
				
				new DvColumnMetaData("", "java.lang.String", 128, "TYPE_CAT", "TYPE_CAT", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "TYPE_SCHEM", "TYPE_SCHEM", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "TYPE_NAME", "TYPE_NAME", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ATTR_NAME", "ATTR_NAME", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "DATA_TYPE", "DATA_TYPE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ATTR_TYPE_NAME", "ATTR_TYPE_NAME", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ATTR_SIZE", "ATTR_SIZE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "DECIMAL_DIGITS", "DECIMAL_DIGITS", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "NUM_PREC_RADIX", "NUM_PREC_RADIX", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "NULLABLE", "NULLABLE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "REMARKS", "REMARKS", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ATTR_DEF", "ATTR_DEF", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SQL_DATA_TYPE", "SQL_DATA_TYPE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SQL_DATETIME_SUB", "SQL_DATETIME_SUB", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "CHAR_OCTET_LENGTH", "CHAR_OCTET_LENGTH", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ORDINAL_POSITION", "ORDINAL_POSITION", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "IS_NULLABLE", "IS_NULLABLE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SCOPE_CATALOG", "SCOPE_CATALOG", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SCOPE_SCHEMA", "SCOPE_SCHEMA", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SCOPE_TABLE", "SCOPE_TABLE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SOURCE_DATA_TYPE", "SOURCE_DATA_TYPE", 12, 12, "",  0,  0,
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
			};
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	/**
	 * Passes the traceEntry label on as the api argument. prepareMetaDataStatement receives it if
	 * this call is the one that prepares the cached statement.
	 */
	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table,
			int scope, boolean nullable) throws SQLException {
		String method = traceEntry("getBestRowIdentifier(catalog=%s, schema=%s, table=%s, scope=%s, nullable=%s)",
				catalog, schema, table, scope, nullable);
		return traceExit(method, getBestRowIdentifier0(catalog, schema, table, scope, nullable, method));
	}
	/**
	 * Synchronized so that one caller's binding and execution of the shared psGetBestRowIdentifier
	 * cannot interleave with another's. The catalog is only passed to the SQL builder, and scope
	 * goes in as its decimal text (1 becomes "1"). The default builder uses neither of these, nor
	 * the nullable flag, and filters on the schema and table alone. A null schema or table becomes
	 * % first.
	 */
	protected synchronized ResultSet getBestRowIdentifier0(String catalog, String schema, String table,
			int scope, boolean nullable, final String api) throws SQLException {
		// Turns nullable into Y or N for a builder or statement that takes it as a third value. It
		// is computed before the branch so the literal path and the prepared path see the same
		// flag.
		final String isNullable = nullable ? "Y" : "N";
		final boolean prepare = getPrepareMetadataSql();
		final String schemaPattern = toAllIfNullPattern(schema);
		final String tablePattern = toAllIfNullPattern(table);
		// With prepare off, the SQL is built with quoted literals and run at once on every call.
		// With prepare on, it is built with markers only when no statement is cached yet, so the
		// first call's text from getBestRowIdentifierSql serves all later calls.
		if (psGetBestRowIdentifier == null || !prepare) {
			String sql = getBestRowIdentifierSql(param(prepare, catalog), param(prepare, schemaPattern),
					param(prepare, tablePattern), Integer.toString(scope), param(prepare, isNullable));
			if (!prepare) {
				return executeQuery(sql);
			}
  			if (psGetBestRowIdentifier == null) {
				psGetBestRowIdentifier = prepareMetaDataStatement(sql, api);
			}
		}
		// Markers 1 and 2 receive the schema and table patterns in that order, matching their
		// order in the default WHERE clause. An overriding builder has to place its markers the
		// same way.
		psGetBestRowIdentifier.setString(1, schemaPattern);
		psGetBestRowIdentifier.setString(2, tablePattern);
		// Subclasses may add a third parameter for the nullable flag
		if (psGetBestRowIdentifier.getParameterMetaData().getParameterCount() == 3) {
			psGetBestRowIdentifier.setString(3, isNullable);
		}
		return psGetBestRowIdentifier.executeQuery();
	}

	/**
	 * Default SQL against the SPECIALCOLS view under the catalog prefix. It renames PRECISION,
	 * LENGTH and SCALE to the JDBC column names and orders by SCOPE, position 1. Schema and table
	 * are compared with a plain LIKE without an ESCAPE clause, unlike the likeParam-based lookups.
	 * The values arrive from param already quoted, or as markers.
	 */
	protected String getBestRowIdentifierSql(String catalog, String schema, String table, String scope, String nullable) {
		return new StringBuilder()
				.append("SELECT SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, PRECISION as COLUMN_SIZE, LENGTH as BUFFER_LENGTH, SCALE as DECIMAL_DIGITS, PSEUDO_COLUMN FROM ")
				.append(getCatalogPrefix()).append(".SPECIALCOLS")
				.append(" WHERE (TABLE_OWNER LIKE ").append(schema).append(") and (TABLE_NAME LIKE ").append(table)
				.append(") ORDER BY 1").toString();
	}

	/**
	 * Every server lookup names its catalog views as this prefix, a period and the view name, such
	 * as the prefix followed by .COLUMNS. The value read from the data source therefore decides
	 * which catalog is queried.
	 */
	protected String getCatalogPrefix() {
		return getDvDataSource().getCatalogPrefixString();
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		String method = traceEntry("getCatalogs()");
		ResultSet result = getCatalogs0();
		traceExit(method, result);
		return result;
	}
	/**
	 * Protected so a subclass can return real catalogs. The default returns a single TABLE_CAT
	 * column with DvInMemoryResultSet.EMPTY_DATA as its rows.
	 */
	protected ResultSet getCatalogs0() throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {
				new DvColumnMetaData("", "java.lang.String", 128, "TABLE_CAT", "TABLE_CAT", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
		};
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	/**
	 * A period, matching the dotted prefix-plus-view names the lookups build. getExportedKeys0
	 * calls this method to join its prefix and view name, so that path also writes trace entries
	 * for it.
	 */
	@Override
	public String getCatalogSeparator() throws SQLException {
		String method = traceEntry("getCatalogSeparator()");
		String result = CATALOG_SEPARATOR;
		traceExit(method, CATALOG_SEPARATOR);
		return CATALOG_SEPARATOR;
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		String method = traceEntry("getCatalogTerm()");
		String result = "DATABASE NAME";
		traceExit(method, "DATABASE NAME");
		return "DATABASE NAME";
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		String method = traceEntry("getClientInfoProperties()");
		ResultSet result = getClientInfoProperties0();
		traceExit(method, result);
		return result;
	}
	/**
	 * Four columns: NAME, MAX_LEN, DEFAULT_VALUE and DESCRIPTION. MAX_LEN is the only one
	 * described with java.lang.Integer. No client info properties are listed, so the rows are
	 * DvInMemoryResultSet.EMPTY_DATA.
	 */
	private ResultSet getClientInfoProperties0() throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {
				
				new DvColumnMetaData("", "java.lang.String", 128, "NAME", "NAME", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer", 11, "MAX_LEN", "MAX_LEN", 4, 4, "",  10,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "DEFAULT_VALUE", "DEFAULT_VALUE", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "DESCRIPTION", "DESCRIPTION", 12, 12, "",  0,  0, 
						"", 	"", 	false, 	false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
		};
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException {
		String method = traceEntry("getColumnPrivileges(catalog=%s, schema=%s, table=%s, columnNamePattern=%s)",
				catalog, schema, table, columnNamePattern);
		ResultSet result = getColumnPrivileges0(catalog, schema, table, columnNamePattern, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Schema and column name are patterns: a null becomes % and the value goes through likeParam.
	 * The table name is compared with = and is not converted. PRIVILEGE and IS_GRANTABLE are the
	 * constants '' and 0 rather than columns of COLUMNPRIVS. ORDER BY 4, 7 sorts by COLUMN_NAME
	 * and then PRIVILEGE.
	 */
	protected synchronized ResultSet getColumnPrivileges0(String catalog, String schema, String table,
			String columnNamePattern, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schema);
		String actualColumnNamePattern = toAllIfNullPattern(columnNamePattern);
		// In prepare mode, likeParam writes LIKE with a marker for both patterns whatever they
		// contain. This lets the single cached statement serve later calls whose patterns have no
		// wildcards.
		if (psGetColumnPrivileges == null || !prepare) {
			final String sql = new StringBuilder()
					.append("SELECT TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, '' as PRIVILEGE, 0 as IS_GRANTABLE FROM ")
					.append(getCatalogPrefix()).append(".COLUMNPRIVS")
					.append(" WHERE (TABLE_OWNER ").append(likeParam(prepare, actualSchemaPattern))
					.append(") and (TABLE_NAME = ").append(param(prepare, table)).append(") and (COLUMN_NAME ")
					.append(likeParam(prepare, actualColumnNamePattern)).append(")")
					.append(" ORDER BY 4, 7").toString();
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetColumnPrivileges = prepareMetaDataStatement(sql, api);
		}
		// Marker order is schema, table, column, the order in which the WHERE clause was written.
		// The cached statement is correct only while the bindings and the clause stay in step.
		psGetColumnPrivileges.setString(1, actualSchemaPattern);
		psGetColumnPrivileges.setString(2, table);
		psGetColumnPrivileges.setString(3, actualColumnNamePattern);
		return psGetColumnPrivileges.executeQuery();
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		String method = traceEntry("getColumns(catalog=%s, schemaPattern=%s, tableNamePattern=%s, columnNamePattern=%s)",
				catalog, schemaPattern, tableNamePattern, columnNamePattern);
		ResultSet resultSet = getColumns0(catalog, schemaPattern, tableNamePattern, columnNamePattern, method);
		traceExit(method, resultSet);
		return resultSet;
	}
	/**
	 * Builds one query over the COLUMNS view that reshapes its columns into the JDBC getColumns
	 * layout. Depending on prepare mode, the query is prepared once or run as literal SQL on each
	 * call. All three patterns default to % when null, and the catalog is not used. For example,
	 * getColumns(null, null, "EMP%", null) with prepare off compares owner, table and column name
	 * with LIKE and ESCAPE, because every value contains %.
	 */
	protected synchronized ResultSet getColumns0(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		String actualTableNamePattern = toAllIfNullPattern(tableNamePattern);
		String actualColumnNamePattern = toAllIfNullPattern(columnNamePattern);
		// The DATA_TYPE CASE maps the view's type names to java.sql.Types codes, and the first
		// matching WHEN wins. FLOAT is therefore split by LENGTH: 16 gives DECIMAL, 8 gives DOUBLE
		// and 4 gives REAL, and a name that matches no branch yields Types.NULL (0). Several names
		// share a code; CHAR, CSTR and GRAPHIC all give CHAR (1). The Types constants are
		// concatenated into the text when it is built, so their values are fixed in the SQL.
		if (psGetColumns == null || !prepare) {
			/*
			DATA_TYPE
			Data type of the column, returned as a SMALLINT value that represents a 
			JDBC SQL type. If the return value is DISTINCT, the base type is available 
			in the SOURCE_DATA_TYPE column. For the LOB type, the value in this column 
			represents the JDBC SQL type that is used to transfer data from the server 
			to the client to represent the LOB. For more information, see 
			Data types for LOBs over JDBC.
			
			TYPE_NAME
			Data source-dependent type name. For a user-defined type or reference type, 
			this name is its qualified type name. For more information, see Data types for 
			LOBs over JDBC.
			
			COLUMN_NAME
			Column name.
			
			precision
			For a DB2® for Linux®, UNIX®, and Windows® source, this is 
			the number of decimal digits for a decimal or numeric column, the number of 
			binary digits for a floating-point column, or the number of characters or bytes 
			for a character-based column. With LOB values or XML columns, precision is 
			the length of the data. With distinct type columns, precision is the number of 
			decimal digits for the numeric class from which the distinct type was derived, or 
			the length of the character-based base type.
			
			For a DB2 for z/OS®, IBM® Informix®, 
			and DB2 for IBM i source, this is the number of decimal digits for a 
			numeric column, the number of binary digits for a floating-point column, or 
			the number of characters (bytes are not returned) for a character-based 
			column. With LOB values, precision is the length of the data. With distinct 
			type columns, precision is the number of decimal digits for the numeric class 
			from which the distinct type was derived, or the length of the character-based 
			base type.
			 */
			
			final String sql = new StringBuilder()
					.append("SELECT TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, " + "(CASE " +
							"WHEN TYPE_NAME = 'BINARY' THEN " + Types.BINARY + " " +                        // -2
							"WHEN TYPE_NAME = 'BLOB' THEN " + Types.BLOB    + " " +                        // 2004
							"WHEN TYPE_NAME = 'BLOB_LOCATOR' THEN " + Types.BLOB    + " " +                 // 2004
							"WHEN TYPE_NAME = 'CHAR' THEN " + Types.CHAR + " " +                            // 1
							"WHEN TYPE_NAME = 'CLOB' THEN " + Types.CLOB + " " +                            // 2005
							"WHEN TYPE_NAME = 'CLOB_LOCATOR' THEN " + Types.BLOB    + " " +                 // 2004
							"WHEN TYPE_NAME = 'DBCLOB' THEN " + Types.CLOB + " " +                          // 2005
							"WHEN TYPE_NAME = 'DBCLOB_LOCATOR' THEN " + Types.BLOB    + " " +               // 2004
							"WHEN TYPE_NAME = 'CSTR' THEN " + Types.CHAR + " " +                            // 1
							"WHEN TYPE_NAME = 'DATE' THEN " + Types.DATE + " " +                            // 91
							"WHEN TYPE_NAME = 'GRAPHIC' THEN " + Types.CHAR + " " +                         // 1
							"WHEN TYPE_NAME = 'VARCHAR' THEN " + Types.VARCHAR + " " +                      // 12
							"WHEN TYPE_NAME = 'VARBINARY' THEN " + Types.VARBINARY + " " +                  // -3
							"WHEN TYPE_NAME = 'LSTR' THEN " + Types.VARCHAR + " " +                         // 12
							"WHEN TYPE_NAME = 'LONG' THEN " + Types.LONGVARCHAR + " " +                     // -1
							"WHEN TYPE_NAME = 'LONGRAPH' THEN " + Types.LONGVARCHAR + " " +                 // -1
							"WHEN TYPE_NAME = 'VARGRAPH' THEN " + Types.VARCHAR + " " +                     // 12
							"WHEN TYPE_NAME = 'VARGRAPHIC' THEN " + Types.VARCHAR + " " +                   // 12
							"WHEN TYPE_NAME = 'SMALL' THEN " + Types.SMALLINT + " " +                       // 5
							"WHEN TYPE_NAME = 'SMALLINT' THEN " + Types.SMALLINT + " " +                    // 5
							"WHEN TYPE_NAME = 'INTEGER' THEN " + Types.INTEGER + " " +                      // 4
							"WHEN TYPE_NAME = 'BIGINT' THEN " + Types.BIGINT + " " +                        // -5
							"WHEN TYPE_NAME = 'DECIMAL' THEN " + Types.DECIMAL + " " +                      // 3
							"WHEN TYPE_NAME = 'DECFLOAT' THEN " + Types.DECIMAL + " " +                     // 3
							"WHEN TYPE_NAME = 'ZONED' THEN " + Types.DECIMAL + " " +                        // 3
							"WHEN TYPE_NAME = 'NUMERIC' THEN " + Types.DECIMAL + " " +                      // 3
							"WHEN TYPE_NAME = 'FLOAT' AND LENGTH = 16 THEN " + Types.DECIMAL + " " +        // 3 "DECIMAL(34)"
							"WHEN TYPE_NAME = 'FLOAT' AND LENGTH = 8 THEN " + Types.DOUBLE + " " +          // 8
							"WHEN TYPE_NAME = 'FLOAT' AND LENGTH = 4 THEN " + Types.REAL + " " +            // 7
							"WHEN TYPE_NAME = 'TIME' THEN " + Types.TIME + " " +                            // 92
							"WHEN TYPE_NAME = 'TIMESTAMP' THEN " + Types.TIMESTAMP + " " +                  // 93
							"WHEN TYPE_NAME = 'ROWID' THEN " + Types.ROWID + " " +                          // -8
							"ELSE " + Types.NULL + " " +                                                    // 0
							"END) AS DATA_TYPE, " +
							"(CASE " +
							"WHEN TYPE_NAME = 'TIMESTMP' THEN 'TIMESTAMP' ELSE TYPE_NAME END) AS TYPE_NAME, " + 
							"(CASE " +
							"WHEN TYPE_NAME = 'SMALLINT' THEN 5 " +                                         // 5
							"WHEN TYPE_NAME = 'INTEGER' THEN 10 " +                                         // 10
							"WHEN TYPE_NAME = 'BIGINT' THEN 19 " +                                          // 19
							"WHEN TYPE_NAME = 'FLOAT' THEN (LENGTH*2 - 1) " +
							"WHEN TYPE_NAME = 'DECFLOAT' AND LENGTH = 8 THEN 16 " +                         // 16 "DOUBLE"
							"WHEN TYPE_NAME = 'DECFLOAT' AND LENGTH = 16 THEN 34 " +                        // 34 "DECIMAL(34)"
							"WHEN TYPE_NAME = 'DATE' THEN 10 " +                                            // 10
							"WHEN TYPE_NAME = 'TIME' THEN 8 " +                                             // 8
							"WHEN TYPE_NAME = 'TIMESTAMP' THEN 26 " +                                       // 26
							"WHEN TYPE_NAME = 'ROWID' THEN 40 " +                                           // 40
							"WHEN TYPE_NAME = 'XML' THEN 2147483647 " +
							"WHEN TYPE_NAME = 'DECIMAL' THEN PRECISION " +
							"ELSE LENGTH END) AS COLUMN_SIZE, " +
							"(CASE  " +
							"WHEN TYPE_NAME = 'XML' THEN 2147483647  " +
							"WHEN TYPE_NAME = 'DECFLOAT' AND LENGTH = 8 THEN 23   " +
							"WHEN TYPE_NAME = 'DECFLOAT' AND LENGTH = 16 THEN 42   " +
							"ELSE LENGTH END) AS BUFFER_LENGTH, " +
							"SCALE AS DECIMAL_DIGITS, " +
							"10 AS NUM_PREC_RADIX, " + 
							"(CASE WHEN NULLABLE = 'Y' THEN " + DatabaseMetaData.columnNullable + " ELSE " + DatabaseMetaData.columnNoNulls + " END) AS NULLABLE, " +
							"REMARKS, " + 
							"DEFAULTVALUE AS COLUMN_DEF, " + 
							"0 AS SQL_DATA_TYPE, " + 
							"0 AS SQL_DATETIME_SUB, " + 
							"0 AS CHAR_OCTET_LENGTH, " + 
							"COLUMN_NUMBER AS ORDINAL_POSITION, " +
							"(CASE WHEN NULLABLE = 'Y' THEN 'YES' ELSE 'NO' END) AS IS_NULLABLE, " +
							"NULLIF(1,1) AS SCOPE_CATALOG, " + 
							"NULLIF(1,1) AS SCOPE_SCHEMA, " + 
							"NULLIF(1,1) AS SCOPE_TABLE, " +
							"NULLIF(1,1) AS SOURCE_DATA_TYPE, " +
							"'' AS IS_AUTOINCREMENT, " +
							"'' AS IS_GENERATEDCOLUMN FROM ")
					.append(getCatalogPrefix()).append(".COLUMNS")
					.append(" WHERE (TABLE_OWNER ").append(likeParam(prepare, actualSchemaPattern))
					.append(") and (TABLE_NAME ").append(likeParam(prepare, actualTableNamePattern))
					.append(") and (COLUMN_NAME ").append(likeParam(prepare, actualColumnNamePattern)).append(")")
					.append(" ORDER BY 2, 3, 17").toString();
			// COLUMN_SIZE comes from a second CASE: fixed digits for the integer and datetime
			// types, LENGTH*2 - 1 for FLOAT (LENGTH 8 gives 15, 4 gives 7), 16 or 34 for DECFLOAT
			// of length 8 or 16, PRECISION for DECIMAL and LENGTH otherwise. NULLIF(1,1) yields
			// SQL NULL for the three SCOPE columns and SOURCE_DATA_TYPE. ORDER BY 2, 3, 17 sorts
			// by TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION, the seventeenth select item.
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetColumns = prepareMetaDataStatement(sql, api);
		}
		// Bound in WHERE-clause order: schema, table, column. NULLABLE and IS_NULLABLE both come
		// from the view's Y flag. A column flagged Y reports columnNullable (1) and YES; any other
		// value reports columnNoNulls (0) and NO.
		psGetColumns.setString(1, actualSchemaPattern);
		psGetColumns.setString(2, actualTableNamePattern);
		psGetColumns.setString(3, actualColumnNamePattern);
		return psGetColumns.executeQuery();
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog,
			String parentSchema, String parentTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		String method = traceEntry("getCrossReference(parentCatalog=%s, parentSchema=%s, parentTable=%s, foreignCatalog=%s, foreignSchema=%s, foreignTable=%s)",
				parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
		ResultSet result = getCrossReference0(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable,
				method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Only the schemas are patterns here (a null becomes %), and both catalogs are ignored. The
	 * parent and foreign table names are compared with =, then each owner with a plain LIKE
	 * without ESCAPE. Rows are ordered by the foreign side and KEY_SEQ, and DEFERRABILITY is taken
	 * from FKTABLE_TYPE.
	 */
	protected synchronized ResultSet getCrossReference0(String parentCatalog,
			String parentSchema, String parentTable, String foreignCatalog,
			String foreignSchema, String foreignTable, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualParentSchemaPattern = toAllIfNullPattern(parentSchema);
		String actualForeignSchemaPattern = toAllIfNullPattern(foreignSchema);
		if (psGetCrossReference == null || !prepare) {
			final String sql = new StringBuilder()
					.append("SELECT PKTABLE_QUALIFIER as PKTABLE_CAT, PKTABLE_OWNER as PKTABLE_SCHEM, PKTABLE_NAME as PKTABLE_NAME, PKCOLUMN_NAME, FKTABLE_QUALIFIER as FKTABLE_CAT, FKTABLE_OWNER as FKTABLE_SCHEM, FKTABLE_NAME, FKCOLUMN_NAME, KEY_SEQ, UPDATE_RULE, DELETE_RULE, FK_NAME, PK_NAME, FKTABLE_TYPE as DEFERRABILITY FROM ")
					.append(getCatalogPrefix()).append(".FOREIGNKEYS")
					.append(" WHERE PKTABLE_NAME = ").append(param(prepare, parentTable))
					.append(" AND FKTABLE_NAME = ").append(param(prepare, foreignTable))
					.append(" and (PKTABLE_OWNER LIKE ").append(param(prepare, actualParentSchemaPattern))
					.append(") and (FKTABLE_OWNER LIKE ").append(param(prepare, actualForeignSchemaPattern)).append(")")
					.append(" ORDER BY FKTABLE_QUALIFIER, FKTABLE_OWNER, FKTABLE_NAME, KEY_SEQ").toString();
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetCrossReference = prepareMetaDataStatement(sql, api);
		}
		// Bound in the marker order of the SQL above: parent table, foreign table, parent schema,
		// foreign schema. This differs from the argument order, so reordering the WHERE clause
		// requires reordering these calls.
		psGetCrossReference.setString(1, parentTable);
		psGetCrossReference.setString(2, foreignTable);
		psGetCrossReference.setString(3, actualParentSchemaPattern);
		psGetCrossReference.setString(4, actualForeignSchemaPattern);
		return psGetCrossReference.executeQuery();
	}

	/**
	 * The database major, minor and product versions are each obtained from the connection
	 * whenever they are asked for.
	 */
	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		String method = traceEntry("getDatabaseMajorVersion()");
		int result = getDvConnection().getDatabaseMajorVersion();
		traceExit(method, result);
		return result;
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		String method = traceEntry("getDatabaseMinorVersion()");
		int result = getDvConnection().getDatabaseMinorVersion();
		traceExit(method, result);
		return result;
	}

	/**
	 * Reports the name of the data source's configured database type rather than asking the
	 * server.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException {
		String method = traceEntry("getDatabaseProductName()");
		String result = getDvDataSource().getDatabaseType().name();
		traceExit(method, result);
		return result;
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		String method = traceEntry("getDatabaseProductVersion()");
		String result = getDvConnection().getDatabaseProductVersion();
		traceExit(method, result);
		return result;
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		String method = traceEntry("getDefaultTransactionIsolation()");
		int result = getDefaultTransactionIsolation0();
		traceExit(method, result);
		return result;
	}
	
	/**
	 * Supplies the value getDefaultTransactionIsolation reports. It is not declared to throw
	 * SQLException, so implementations cannot fail with a checked exception here.
	 */
	protected abstract int getDefaultTransactionIsolation0();

	/**
	 * The driver name and versions come from static methods of DvVersion and DvDriver rather than
	 * from the connection.
	 */
	@Override
	public int getDriverMajorVersion() {
		String method = traceEntry("getDriverMajorVersion()");
		int result = DvVersion.getDriverMajorVersion();
		traceExit(method, result);
		return result;
	}

	@Override
	public int getDriverMinorVersion() {
		String method = traceEntry("getDriverMinorVersion()");
		int result = DvVersion.getDriverMinorVersion();
		traceExit(method, result);
		return result;
	}

	@Override
	public String getDriverName() throws SQLException {
		String method = traceEntry("getDriverName()");
		String result = DvDriver.getDriverName();
		traceExit(method, result);
		return result;
	}
	
	@Override
	public String getDriverVersion() throws SQLException {
		String method = traceEntry("getDriverVersion()");
		String result = DvVersion.getDriverVersion();
		traceExit(method, result);
		return result;
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		String method = traceEntry("getExportedKeys(catalog=%s, schema=%s, table=%s)",
				catalog, schema, table);
		ResultSet result = getExportedKeys0(catalog, schema, table, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Finds the foreign keys that reference the given table: FOREIGNKEYS rows whose primary-key
	 * owner and table match, ordered by the referencing side and KEY_SEQ. Schema and table both
	 * default to % when null and are compared with a plain LIKE. getCatalogSeparator joins the
	 * view name to the prefix, giving the same period that the other lookups write directly.
	 * DEFERRABILITY is taken from PKTABLE_TYPE.
	 */
	protected synchronized ResultSet getExportedKeys0(String catalog, String schema,
			String table, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schema);
		String actualTableNamePattern = toAllIfNullPattern(table);
		// The SQL is built only when no statement is cached. With prepare off nothing is ever
		// stored, so the field stays null and every call rebuilds and runs the literal SQL.
		if (psGetExportedKeys == null) {
			final String sql = new StringBuilder("select PKTABLE_QUALIFIER as PKTABLE_CAT, PKTABLE_OWNER as PKTABLE_SCHEM, PKTABLE_NAME, PKCOLUMN_NAME, " +
					"FKTABLE_QUALIFIER as FKTABLE_CAT, FKTABLE_OWNER as FKTABLE_SCHEM, FKTABLE_NAME, FKCOLUMN_NAME, KEY_SEQ, UPDATE_RULE, DELETE_RULE ," +
					" FK_NAME, PK_NAME, PKTABLE_TYPE as DEFERRABILITY from ").append(getCatalogPrefix()).append(getCatalogSeparator()).append("FOREIGNKEYS ")
					.append("where (PKTABLE_OWNER LIKE ").append(param(prepare, actualSchemaPattern)).append(") " +
							"and (PKTABLE_NAME LIKE ").append(param(prepare, actualTableNamePattern)).append(") " +
							"order by FKTABLE_QUALIFIER, FKTABLE_OWNER, FKTABLE_NAME, KEY_SEQ")
					.toString();
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetExportedKeys = prepareMetaDataStatement(sql, api);
		}
		// Marker 1 is the primary-key owner pattern and marker 2 the primary-key table pattern, as
		// written in the WHERE clause.
		psGetExportedKeys.setString(1, actualSchemaPattern);
		psGetExportedKeys.setString(2, actualTableNamePattern);
		return psGetExportedKeys.executeQuery();
	}

	/**
	 * The characters, beyond letters, digits and underscore, that may appear in unquoted names,
	 * returned as one string of three characters.
	 */
	@Override
	public String getExtraNameCharacters() throws SQLException {
		String method = traceEntry("getExtraNameCharacters()");
		String result = "$#@";
		traceExit(method, "$#@");
		return "$#@";
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
			throws SQLException {
		String method = traceEntry("getFunctionColumns(catalog=%s, schemaPattern=%s, functionNamePattern=%s, columnNamePattern=%s)",
				catalog, schemaPattern, functionNamePattern, columnNamePattern);
		ResultSet result = getFunctionColumns0(catalog, schemaPattern, functionNamePattern, columnNamePattern);
		traceExit(method, result);
		return result;
	}
	/**
	 * Seventeen function-column descriptions in the JDBC getFunctionColumns order, with no rows.
	 * None of the arguments affects the result.
	 */
	private ResultSet getFunctionColumns0(String catalog, String schemaPattern, String functionNamePattern, final String columnNamePattern) throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {
				
				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_CAT", "FUNCTION_CAT", 12, 12, "",  0,  0, "", "", 
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_SCHEM", "FUNCTION_SCHEM", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_NAME", "FUNCTION_NAME", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "COLUMN_NAME", "COLUMN_NAME", 12, 12, "",  0,  0, "", "", 
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "COLUMN_TYPE", "COLUMN_TYPE", 4, 4, "",  0,  0, "", "", 
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer", 6, "DATA_TYPE", "DATA_TYPE", 5, 5, "",  5,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "TYPE_NAME", "TYPE_NAME", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer", 11, "PRECISION", "PRECISION", 4, 4, "",  10,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "LENGTH", "LENGTH", 4, 4, "",  10,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "SCALE", "SCALE", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "RADIX", "RADIX", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "NULLABLE", "NULLABLE", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "REMARKS", "REMARKS", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "CHAR_OCTET_LENGTH", "CHAR_OCTET_LENGTH", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "ORDINAL_POSITION", "ORDINAL_POSITION", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String", 128, "IS_NULLABLE", "IS_NULLABLE", 12, 12, "",  0,  0, "", "", 
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "SPECIFIC_NAME", "SPECIFIC_NAME", 12, 12, "",  0,  0, "", "", 
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),
				};
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		String method = traceEntry("getFunctions(catalog=%s, schemaPattern=%s, functionNamePattern=%s)",
				catalog, schemaPattern, functionNamePattern);
		ResultSet result = getFunctions0(catalog, schemaPattern, functionNamePattern);
		traceExit(method, result);
		return result;
	}
	/**
	 * Protected, unlike getFunctionColumns0, so a subclass can list real functions. The default
	 * gives six columns and no rows.
	 */
	protected ResultSet getFunctions0(String catalog, String schemaPattern, final String functionNamePattern) throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {
				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_CAT", "FUNCTION_CAT", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_SCHEM", "FUNCTION_SCHEM", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_NAME", "FUNCTION_NAME", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "REMARKS", "REMARKS", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "FUNCTION_TYPE", "FUNCTION_TYPE", 4, 4, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				new DvColumnMetaData("", "java.lang.String", 128, "SPECIFIC_NAME", "SPECIFIC_NAME", 12, 12, "",  0,  0, "", "",
						false, false, false, false, DatabaseMetaData.columnNullableUnknown, true, false, false, false),

				};
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	/**
	 * The select list for getTables0. The caller's fragment of WHEN ... THEN clauses is wrapped in
	 * CASE ... ELSE '' END, so a type code with no WHEN gets an empty TABLE_TYPE. The five TYPE
	 * and REF columns are NULL through NULLIF(1,1). The string starts with a space because
	 * getTables0 appends it directly after SELECT.
	 */
	protected String getGetTablesColumnsSql(String tableTypeCases) {
		return new StringBuilder(" TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME,")
				.append(" (CASE").append(tableTypeCases).append(" ELSE '' END) AS TABLE_TYPE,")
				.append(" REMARKS,")
				.append(" NULLIF(1,1) as TYPE_CAT,")
				.append(" NULLIF(1,1) as TYPE_SCHEM,")
				.append(" NULLIF(1,1) as TYPE_NAME,")
				.append(" NULLIF(1,1) as SELF_REFERENCING_COL_NAME,")
				.append(" NULLIF(1,1) as REF_GENERATION")
				.toString();
	}

	/**
	 * Column-name hooks that getTables0 writes into its WHERE clause for the owner, table name and
	 * type. A subclass whose getTablesFromClause reads a different view can rename them without
	 * rewriting the query.
	 */
	protected String getGetTablesOwnerColumn() {
		return "TABLE_OWNER";
	}

	protected String getGetTablesTableNameColumn() {
		return "TABLE_NAME";
	}
	protected String getGetTablesTypeColumn() {
		return "TABLE_TYPE";
	}
	/**
	 * A double quote. Unquoted identifiers are reported as stored in upper case, while quoted
	 * identifiers keep mixed case, as the stores and supports answers below state.
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException {
		String method = traceEntry("getIdentifierQuoteString()");
		String result = "\"";
		traceExit(method, "\"");
		return "\"";
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		String method = traceEntry("getImportedKeys(catalog=%s, schema=%s, table=%s)",
				catalog, schema, table);
		ResultSet result = getImportedKeys0(catalog, schema, table, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Finds the keys the given table imports: FOREIGNKEYS rows whose foreign-key owner and table
	 * equal the arguments exactly. Neither argument goes through toAllIfNullPattern, and the
	 * catalog is ignored. Rows are ordered by the referenced table and KEY_SEQ, and DEFERRABILITY
	 * is the constant importedKeyNotDeferrable (7).
	 */
	protected synchronized ResultSet getImportedKeys0(String catalog, String schema,
			String table, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		// The rule CASEs turn the view's one-letter codes into JDBC constants: A becomes
		// importedKeyNoAction (3), C importedKeyCascade (0), N importedKeySetNull (2), and any
		// other code importedKeyRestrict (1). For example, a row whose DELETE_RULE is N reports 2.
		// With prepare off the field stays null, so the text is rebuilt on each call.
		if (psGetImportedKeys == null) {
			final String sql = "SELECT PKTABLE_QUALIFIER as PKTABLE_CAT, PKTABLE_OWNER as PKTABLE_SCHEM, PKTABLE_NAME, PKCOLUMN_NAME, FKTABLE_QUALIFIER as FKTABLE_CAT, FKTABLE_OWNER as FKTABLE_SCHEM, FKTABLE_NAME, FKCOLUMN_NAME, KEY_SEQ, "
					+ "(CASE WHEN UPDATE_RULE = 'A' THEN " + DatabaseMetaData.importedKeyNoAction + " "
					+ "WHEN UPDATE_RULE = 'C' THEN " + DatabaseMetaData.importedKeyCascade + " "
					+ "WHEN UPDATE_RULE = 'N' THEN " + DatabaseMetaData.importedKeySetNull
					+ " ELSE " + DatabaseMetaData.importedKeyRestrict + " END) AS UPDATE_RULE, "
					+ "(CASE WHEN DELETE_RULE = 'A' THEN " + DatabaseMetaData.importedKeyNoAction + " "
					+ "WHEN DELETE_RULE = 'C' THEN " + DatabaseMetaData.importedKeyCascade + " "
					+ "WHEN DELETE_RULE = 'N' THEN " + DatabaseMetaData.importedKeySetNull
					+ " ELSE " + DatabaseMetaData.importedKeyRestrict + " END) AS DELETE_RULE, "
					+ "FK_NAME, PK_NAME, "
					+ DatabaseMetaData.importedKeyNotDeferrable + " as DEFERRABILITY FROM "
					+ getCatalogPrefix() + ".FOREIGNKEYS"
					+ " WHERE FKTABLE_OWNER = " + param(prepare, schema)
					+ " AND FKTABLE_NAME = " + param(prepare, table)
					+ " ORDER BY PKTABLE_QUALIFIER, PKTABLE_OWNER, PKTABLE_NAME, KEY_SEQ";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetImportedKeys = prepareMetaDataStatement(sql, api);
		}
		// Bound schema first, then table, matching the FKTABLE_OWNER and FKTABLE_NAME markers.
		psGetImportedKeys.setString(1, schema);
		psGetImportedKeys.setString(2, table);
		return psGetImportedKeys.executeQuery();
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table,
			boolean unique, boolean approximate) throws SQLException {
		String method = traceEntry("getIndexInfo(catalog=%s, schema=%s, table=%s, unique=%s, approximate=%s)",
				catalog, schema, table, unique, approximate);
		ResultSet result = getIndexInfo0(catalog, schema, table, unique, approximate, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Reads STATISTICS rows for an exact schema and table name; approximate and the catalog are
	 * not used. The unique flag becomes a pattern on the view's NON_UNIQUE column: U when only
	 * unique indexes are wanted, % otherwise. With prepare off, U has no wildcard, so likeParam
	 * writes an equality test, while % gives LIKE. In prepare mode both go to the same LIKE
	 * marker.
	 */
	protected synchronized ResultSet getIndexInfo0(String catalog, String schema,
			String table, boolean unique, boolean approximate, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualUniquePattern = unique ? "U" : "%";
		if (psGetIndexInfo == null) {
			// NON_UNIQUE is rewritten to 0 for U and 1 otherwise, and TYPE is the constant 3, the
			// value of tableIndexOther. ORDER BY 4 DESC, 7, 5, 6, 8 sorts by that flag descending,
			// then TYPE, INDEX_QUALIFIER, INDEX_NAME and ORDINAL_POSITION. Rows with flag 1
			// therefore come before rows with flag 0.
			final String sql = "SELECT TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME, (CASE WHEN NON_UNIQUE = 'U' THEN 0 ELSE 1 END) AS NON_UNIQUE, INDEX_QUALIFIER, INDEX_NAME, 3 AS TYPE, SEQ_IN_INDEX as ORDINAL_POSITION, COLUMN_NAME, COLLATION as ASC_OR_DESC, CARDINALITY, PAGES, FILTER_CONDITION, TABLE_TYPE FROM "
					+ getCatalogPrefix() + ".STATISTICS"
					+ " WHERE NON_UNIQUE " + likeParam(prepare, actualUniquePattern)
					+ " AND TABLE_OWNER = " + param(prepare, schema)
					+ " AND TABLE_NAME = " + param(prepare, table)
					+ " ORDER BY 4 DESC, 7, 5, 6, 8";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetIndexInfo = prepareMetaDataStatement(sql, api);
		}
		// Clears the values left by the previous call before binding the unique pattern, schema
		// and table to markers 1 to 3.
		psGetIndexInfo.clearParameters();
		psGetIndexInfo.setString(1, actualUniquePattern);
		psGetIndexInfo.setString(2, schema);
		psGetIndexInfo.setString(3, table);
		return psGetIndexInfo.executeQuery();
	}

	/**
	 * Together with getJDBCMinorVersion, this reports JDBC 4.1.
	 */
	@Override
	public int getJDBCMajorVersion() throws SQLException {
		String method = traceEntry("getJDBCMajorVersion()");
		int result = 4;
		traceExit(method, 4);
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		String method = traceEntry("getJDBCMinorVersion()");
		int result = 1;
		traceExit(method, 1);
		return 1;
	}

	/**
	 * The same 32704 is returned by getMaxCharLiteralLength and getMaxRowSize and appears in
	 * several getTypeInfo rows, such as LONG VARCHAR and VARBINARY. These answers stay consistent
	 * only if they are changed together.
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		String method = traceEntry("getMaxBinaryLiteralLength()");
		int result = 32704;
		traceExit(method, 32704);
		return 32704;
	}

	/**
	 * By the JDBC metadata convention, zero means there is no limit or the limit is unknown. The
	 * same reading applies to the zero answers of the getMaxColumnsIn... methods,
	 * getMaxColumnsInTable and getMaxConnections below.
	 */
	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		String method = traceEntry("getMaxCatalogNameLength()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		String method = traceEntry("getMaxCharLiteralLength()");
		int result = 32704;
		traceExit(method, 32704);
		return 32704;
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		String method = traceEntry("getMaxColumnNameLength()");
		int result = MAX_NAME_LENGTH;
		traceExit(method, MAX_NAME_LENGTH);
		return MAX_NAME_LENGTH;
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		String method = traceEntry("getMaxColumnsInGroupBy()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		String method = traceEntry("getMaxColumnsInIndex()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		String method = traceEntry("getMaxColumnsInOrderBy()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		String method = traceEntry("getMaxColumnsInSelect()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		String method = traceEntry("getMaxColumnsInTable()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxConnections() throws SQLException {
		String method = traceEntry("getMaxConnections()");
		int result = 0;
		traceExit(method, 0);
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		String method = traceEntry("getMaxCursorNameLength()");
		int result = MAX_NAME_LENGTH;
		traceExit(method, MAX_NAME_LENGTH);
		return MAX_NAME_LENGTH;
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		String method = traceEntry("getMaxIndexLength()");
		int result = 2000;
		traceExit(method, 2000);
		return 2000;
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		String method = traceEntry("getMaxProcedureNameLength()");
		int result = 128;
		traceExit(method, 128);
		return 128;
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		String method = traceEntry("getMaxRowSize()");
		int result = 32704;
		traceExit(method, 32704);
		return 32704;
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		String method = traceEntry("getMaxSchemaNameLength()");
		int result = 18;
		traceExit(method, 18);
		return 18;
	}

	/**
	 * 2 * 1024 * 1024 evaluates to 2097152. The expression is written three times (the local, the
	 * traceExit argument and the return value), so all three must change together.
	 */
	@Override
	public int getMaxStatementLength() throws SQLException {
		String method = traceEntry("getMaxStatementLength()");
		int result = 2 * 1024 * 1024;
		traceExit(method, 2 * 1024 * 1024);
		return 2 * 1024 * 1024;
	}

	@Override
	public int getMaxStatements() throws SQLException {
		String method = traceEntry("getMaxStatements()");
		int result = 50;
		traceExit(method, 50);
		return 50;
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		String method = traceEntry("getMaxTablesInSelect()");
		int result = 200;
		traceExit(method, 200);
		return 200;
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		String method = traceEntry("getMaxUserNameLength()");
		int result = 8;
		traceExit(method, 8);
		return 8;
	}

	/**
	 * Returned as one comma-separated string, the JDBC form for function lists. getSystemFunctions
	 * below returns a single name in the same form.
	 */
	@Override
	public String getNumericFunctions() throws SQLException {
		String method = traceEntry("getNumericFunctions()");
		String result = "ABS,RAND,ROUND";
		traceExit(method, "ABS,RAND,ROUND");
		return "ABS,RAND,ROUND";
	}
	
	/**
	 * Read from the data source on each lookup: true selects the cached, parameterised path and
	 * false the literal SQL path. A subclass can override it to force either path.
	 */
	protected boolean getPrepareMetadataSql() {
		return getDvDataSource().getPrepareMetadataSql();
	}

	/**
	 * The catalog is traced but not passed on, because getPrimaryKeys0 takes only the schema and
	 * table.
	 */
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		String method = traceEntry("getPrimaryKeys(catalog=%s, schema=%s, table=%s)",
				catalog, schema, table);
		ResultSet result = getPrimaryKeys0(schema, table, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Uses the same two-path scheme as the other lookups, but the SQL comes from the overridable
	 * getPrimaryKeysSql. That method receives the prepare flag so it can write markers or quoted
	 * values. Whatever it builds must expose the schema as marker 1 and the table as marker 2,
	 * since those are bound here.
	 */
	protected synchronized ResultSet getPrimaryKeys0(String schema, String table, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		if (psGetPrimaryKeys == null || !prepare) {
			String sql = getPrimaryKeysSql(prepare, schema, table);
			if (!prepare) {
				return executeQuery(sql);
			} else {
				psGetPrimaryKeys = prepareMetaDataStatement(sql, api);
			}
		}
		psGetPrimaryKeys.setString(1, schema);
		psGetPrimaryKeys.setString(2, table);
		return psGetPrimaryKeys.executeQuery();
	}
	
	/**
	 * Exact-match lookup on PRIMARYKEYS. Both names are compared with =, not LIKE, and a null is
	 * not replaced by %, so a value such as EMP% matches only a table literally named that. Rows
	 * are ordered by qualifier, owner, table and KEY_SEQ.
	 */
	protected String getPrimaryKeysSql(final boolean prepare, String schema, String table) {
		return "SELECT TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME FROM "
        + getCatalogPrefix() + ".PRIMARYKEYS" + " WHERE TABLE_OWNER = " + param(prepare, schema)
        + " AND TABLE_NAME = " + param(prepare, table) + " ORDER BY TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, KEY_SEQ";
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
			throws SQLException {
		String method = traceEntry("getProcedureColumns(catalog=%s, schemaPattern=%s, procedureNamePattern=%s, columnNamePattern=%s)",
				catalog, schemaPattern, procedureNamePattern, columnNamePattern);
		// Passes the fixed text getProcedureColumns as api, instead of the trace label the other
		// lookups pass.
		ResultSet result = getProcedureColumns0(catalog, schemaPattern, procedureNamePattern, columnNamePattern, "getProcedureColumns");
		traceExit(method, result);
		return result;
	}
	/**
	 * The default gives no rows and passes null column metadata, so the shape of the result
	 * depends on DvInMemoryResultSet.create. This method and getProcedures0 are protected so that
	 * subclasses can return real procedures.
	 */
	protected ResultSet getProcedureColumns0(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern,
			String api) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		String method = traceEntry("getProcedures(catalog=%s, schemaPattern=%s, procedureNamePattern=%s)",
				catalog, schemaPattern, procedureNamePattern);
		ResultSet result = getProcedures0(catalog, schemaPattern, procedureNamePattern, method);
		traceExit(method, result);
		return result;	
	}
	protected ResultSet getProcedures0(String catalog, String schemaPattern, String procedureNamePattern, String api) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		String method = traceEntry("getProcedureTerm()");
		String result = "STORED PROCEDURE";
		traceExit(method, "STORED PROCEDURE");
		return "STORED PROCEDURE";
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		String method = traceEntry("getPseudoColumns(catalog=%s, schemaPattern=%s, tableNamePattern=%s, columnNamePattern=%s)",
				catalog, schemaPattern, tableNamePattern, columnNamePattern);
		ResultSet result = getPseudoColumns0(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		traceExit(method, result);
		return result;
	}
	/**
	 * Private and fixed: pseudo columns, super tables, super types and UDTs all answer with null
	 * metadata and DvInMemoryResultSet.EMPTY_DATA, whatever the arguments.
	 */
	private ResultSet getPseudoColumns0(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		String method = traceEntry("getResultSetHoldability()");
		// CLOSE_CURSORS_AT_COMMIT is the default reported here, although
		// supportsResultSetHoldability below accepts both holdability values.
		int result = ResultSet.CLOSE_CURSORS_AT_COMMIT;
		traceExit(method, ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public abstract String getSchema() throws SQLException;

	@Override
	public ResultSet getSchemas() throws SQLException {
		String method = traceEntry("getSchemas()");
		// getSchemas0 turns the null schema pattern into %, so this lists every owner found in
		// TABLES.
		ResultSet resultSet = getSchemas0(null, null, method);
		traceExit(method, resultSet);
		return resultSet;
	}
	
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		String method = traceEntry("getSchemas(catalog=%s, schemaPattern=%s)",
				catalog, schemaPattern);
		ResultSet result = getSchemas0(catalog, schemaPattern, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Lists the distinct TABLE_OWNER values from the TABLES view as TABLE_SCHEM, ordered by owner,
	 * with TABLE_CATALOG set to NULL through NULLIF(1,1). Schemas are derived from tables, so an
	 * owner with no rows in TABLES does not appear. The catalog is ignored.
	 */
	protected synchronized ResultSet getSchemas0(String catalog, String schemaPattern, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		// The SQL is built only when no statement is cached. With prepare off nothing is stored,
		// so every call rebuilds the text; with prepare on, the single marker receives the
		// pattern.
		if (psGetSchema == null) {
			String sql = "SELECT DISTINCT TABLE_OWNER AS TABLE_SCHEM, NULLIF(1,1) AS TABLE_CATALOG FROM " + getCatalogPrefix()
	          + ".TABLES where (TABLE_OWNER " + likeParam(prepare, actualSchemaPattern) + ") ORDER BY TABLE_OWNER";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetSchema = prepareMetaDataStatement(sql, api);
		}
		psGetSchema.setString(1, actualSchemaPattern);
		return psGetSchema.executeQuery();
  }  

	@Override
	public String getSchemaTerm() throws SQLException {
		String method = traceEntry("getSchemaTerm()");
		String result = "SCHEMA";
		traceExit(method, "SCHEMA");
		return "SCHEMA";
	}

	/**
	 * Callers put this backslash before % or _ to make it literal. The escaped pattern still
	 * contains a trigger character, so likeParam writes LIKE with an ESCAPE clause and the escape
	 * takes effect.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException {
		String method = traceEntry("getSearchStringEscape()");
		String result = ESCAPE_CHAR;
		traceExit(method, ESCAPE_CHAR);
		return ESCAPE_CHAR;
	}

	/**
	 * A fixed comma-separated list, returned exactly as concatenated with no trimming or
	 * de-duplication. Editing an entry means editing the literal itself.
	 */
	@Override
	public String getSQLKeywords() throws SQLException {
		String method = traceEntry("getSQLKeywords()");
		final String result = "ADD,ALL,ALTER,AND,ANY,AS,AUDIT," +
				"BETWEEN,BUFFERPOOL,BY," +
				"CALL,CASE,CAPTURE,CHAR,CHARACTER,CHECK,CLUSTER,COLLECTION,COLUMN,CONCAT,CONSTRAINT,COUNT,CURRENT,CURRENT_DATE,CURRENT_TIME,CURRENT_TIMESTAMP,CURSOR," +
				"DATABASE,DAY,DAYS,DEFAULT,DELETE,DESCRIPTOR,DISTINCT,DOUBLE,DROP," +
				"EDITPROC,END-EXEC (1),ERASE ,SCAPE,EXCEPT,EXECUTE,EXISTS," +
				"FIELDPROC,FOR ,FROM,FULL," +
				"GO,GOTO,GRANT,GROUP," +
				"HAVING,HOUR,HOURS," +
				"IMMEDIATE,IN,INDEX,INNER,INOUT,INSERT,INTO,IS,REFERENCES,JOIN," +
				"KEY," +
				"LEFT,LIKE,LOCKMAX,LOCKSIZE," +
				"MICROSECOND,MICROSECONDS,MINUTE,MINUTES,MONTH,MONTHS," +
				"NOT,NULL,NUMPARTS," +
				"OBID,OF,ON,OPTIMIZE,OR,ORDER,OUT,OUTER," +
				"PACKAGE,PART,PLAN,PRECISION,PRIQTY,PRIVILEGES,PROGRAM," +
				"REFERENCES,RIGHT," +
				"SECOND,SECONDS,SECQTY,SELECT,SET,SOME,STOGROUP,SUBPAGES,SYNONYM," +
				"TABLE,TABLESPACE,TO," +
				"UNION,UNIQUE,UPDATE,USER,USING," +
				"VALIDPROC,VALUES,VCAT,VIEW,VOLUMES," +
				"WHERE,WITH," +
				"YEAR,YEARS";
		traceExit(method, result);
		return result;
	}

	/**
	 * sqlStateSQL tells callers that SQLSTATE values follow the SQL standard convention rather
	 * than the X/Open one.
	 */
	@Override
	public int getSQLStateType() throws SQLException {
		String method = traceEntry("getSQLStateType()");
		int result = DatabaseMetaData.sqlStateSQL;
		traceExit(method, DatabaseMetaData.sqlStateSQL);
		return DatabaseMetaData.sqlStateSQL;
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		String method = traceEntry("getSuperTables(catalog=%s, schemaPattern=%s, tableNamePattern=%s)",
				catalog, schemaPattern, tableNamePattern);
		ResultSet result = getSuperTables0(catalog, schemaPattern, tableNamePattern);
		traceExit(method, result);
		return result;
	}
	private ResultSet getSuperTables0(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		String method = traceEntry("getSuperTypes(catalog=%s, schemaPattern=%s, typeNamePattern=%s)",
				catalog, schemaPattern, typeNamePattern);
		ResultSet result = getSuperTypes0(catalog, schemaPattern, typeNamePattern);
		traceExit(method, result);
		return result;
	}
	private ResultSet getSuperTypes0(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		String method = traceEntry("getSystemFunctions()");
		String result= "IFNULL";
		traceExit(method, "IFNULL");
		return "IFNULL";
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		String method = traceEntry("getTablePrivileges(catalog=%s, schemaPattern=%s, tableNamePattern=%s)",
				catalog, schemaPattern, tableNamePattern);
		ResultSet result = getTablePrivileges0(catalog, schemaPattern, tableNamePattern, method);
		traceExit(method, result);
		return result;
	}
	/**
	 * Schema and table are both patterns here: a null becomes % and the value goes through
	 * likeParam. PRIVILEGE and IS_GRANTABLE are constants. ORDER BY 1, 2, 3, 6 sorts by catalog,
	 * schema, table and then PRIVILEGE. The SQL is built only when no statement is cached, so with
	 * prepare off it is rebuilt on each call.
	 */
	protected synchronized ResultSet getTablePrivileges0(String catalog, String schemaPattern,
			String tableNamePattern, final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		String actualTableNamePattern = toAllIfNullPattern(tableNamePattern);
		if (psGetTablePrivileges == null) {
			final String sql = new StringBuilder()
					.append("SELECT TABLE_QUALIFIER as TABLE_CAT, TABLE_OWNER as TABLE_SCHEM, TABLE_NAME, GRANTOR, GRANTEE, '' as PRIVILEGE, 0 as IS_GRANTABLE FROM ")
					.append(getCatalogPrefix()).append(".TABLEPRIVS")
					.append(" WHERE (TABLE_OWNER ").append(likeParam(prepare, actualSchemaPattern))
					.append(") and (TABLE_NAME ").append(likeParam(prepare, actualTableNamePattern)).append(")")
					.append(" ORDER BY 1, 2, 3, 6").toString();
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetTablePrivileges = prepareMetaDataStatement(sql, api);
		}
		psGetTablePrivileges.setString(1, actualSchemaPattern);
		psGetTablePrivileges.setString(2, actualTableNamePattern);
		return psGetTablePrivileges.executeQuery();
	}

	/**
	 * The catalog is traced but not passed on. The types array is traced with Arrays.toString, so
	 * a null array is logged as null.
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, final String[] types) throws SQLException {
		String method = traceEntry("getTables(catalog=%s, schemaPattern=%s, tableNamePattern=%s, types=%s)",
				catalog, schemaPattern, tableNamePattern, Arrays.toString(types));
		ResultSet result = getTables0(schemaPattern, tableNamePattern, types, method);
		traceExit(method, result);
		return result;
	}

	

	/**
	 * Filters the tables view by type, owner and name. The type test has two arms joined by OR: a
	 * LIKE on the type column against actualTypePattern, and an IN list of codes built from the
	 * requested names. The IN list has one entry per enum constant, so the SQL has a fixed count
	 * of markers (1 + constants + 2). The generic T lets an enum returned by a subclass's
	 * tableTypeClass stand in for TableType.
	 */
	protected synchronized <T extends Enum<T>> ResultSet getTables0(String schemaPattern, String tableNamePattern, final String[] types,
			final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		String actualTableNamePattern = toAllIfNullPattern(tableNamePattern);
		// A null types array means all types: % makes the LIKE arm match every row. Otherwise the
		// pattern is the empty string, so that arm matches only an empty type column and the IN
		// list decides. With prepare off, "" has no wildcard, so likeParam writes an equality
		// test.
		String actualTypePattern = (types == null) ? "%" : "";
		
    Class<T> tableTypeEnum = tableTypeClass();
    // With the default TableType this is 5. It sizes the code array, and through it the IN list
    // and the marker count.
    final int tteLength = tableTypeEnum.getEnumConstants().length;
		final int inputTypesLen = (types == null) ? 0 : types.length;
		/*
		 * One slot per table type constant. The first slots hold the single-character
		 * codes of the requested type names, in the order given (an unknown or repeated
		 * name takes no slot); the remaining slots are "". For example, if they pass in "TABLE",
		 * then it will look like this: {"T", "", "", "", ""}
		 */
  	String[] tableTypeStrings = new String[tteLength];
		// Slots fill in the order of types, not the enum position, so {"VIEW"} puts "V" in slot 0.
		// Enum.valueOf is case-sensitive: "table" finds no constant and takes no slot.
		int slot = 0;
		// Each element of types must be non-null, since replace is called on it directly. For
		// example, {"SYSTEM TABLE"} becomes SYSTEM_TABLE, and its code fills slot 0.
		for (int i = 0; i < inputTypesLen; i++) {
			// See if we have a match on the incoming type names
			// DB2 type names have white space in them which we'll turn into underscores
			String tableTypeName = types[i].replace(' ', '_');
			try {
				T tableType = Enum.valueOf(tableTypeEnum, tableTypeName);
				String tableTypeCode = ((TableTypeEnum)tableType).getTableType();
				// Slots not yet filled are still null during the loop, and List.contains handles
				// null elements, so the check works on the partly filled array. While the enum's
				// codes are distinct, this check keeps slot within the array however long types
				// is.
				if (!Arrays.asList(tableTypeStrings).contains(tableTypeCode)) {
					tableTypeStrings[slot++] = tableTypeCode;
				}
			} catch (IllegalArgumentException e) {
			}

		}
		// Replaces the remaining nulls with "". Every slot then becomes a quoted empty literal or
		// a bound empty string, and an empty code matches only rows whose type column is empty.
		for (int i = slot; i < tteLength; i++) {
			tableTypeStrings[i] = "";
		}
	  
		// In prepare mode, the text depends only on the enum and not on the requested types, which
		// reach the statement only through bindings. One cached statement therefore fits any types
		// array. tableTypeClass must keep returning the same enum once psGetTables exists, because
		// the bindings below count markers from it.
		if (psGetTables == null || !prepare) {
			StringBuilder tableTypeCaseBuilder = new StringBuilder();		

			String tablesTypeColumn = getGetTablesTypeColumn();
			
			// One WHEN per enum constant turns the stored code back into the JDBC name, quoted by
			// Strings.singleQuoted; for the default enum this includes WHEN TABLE_TYPE = 'V' THEN
			// 'VIEW'. Only the first character of each code is compared.
			for (T tt : tableTypeEnum.getEnumConstants()) {
				char tableTypeChar = ((TableTypeEnum)tt).getTableType().charAt(0);
				String tableTypeName = ((TableTypeEnum)tt).getName();
				tableTypeCaseBuilder
					.append(" WHEN " + tablesTypeColumn + " = ").append(Strings.singleQuoted(tableTypeChar));
				tableTypeCaseBuilder
					.append(" THEN ").append(Strings.singleQuoted(tableTypeName));
  		}
			
			// Comma-separated list with one entry per slot of tableTypeStrings,
			// single-quoted (or parameter markers when preparing).
			StringBuilder tableTypeBuilder = new StringBuilder("(");
			// Every slot holds a code or '', so none is appended as the word null.
			for (int i = 0; i < tteLength; i++) {
				// Example:'T', '', '', '', ''
				tableTypeBuilder.append(param(prepare, tableTypeStrings[i]));
				if (i < tteLength - 1) {
					tableTypeBuilder.append(',');
					tableTypeBuilder.append(' ');
				}
			}
			tableTypeBuilder.append(")");
			// Assembled as SELECT, then the select list from getGetTablesColumnsSql and the FROM
			// from getTablesFromClause. Next comes WHERE (type LIKE pattern OR type IN list) AND
			// the owner test AND the name test. ORDER BY 4, 2, 3 sorts by TABLE_TYPE, TABLE_SCHEM
			// and TABLE_NAME. With prepare off and types {"VIEW"}, the IN list holds the V code
			// followed by four empty literals.
			final String sql = 
					"SELECT"
					+ getGetTablesColumnsSql(tableTypeCaseBuilder.toString()) 
					+ " FROM " + getTablesFromClause() + " WHERE ("
					+ tablesTypeColumn + " " + likeParam(prepare, actualTypePattern)
					+ " OR " + tablesTypeColumn + " IN " + tableTypeBuilder.toString() + ")"
					+ " AND ("
					+ getGetTablesOwnerColumn() + " " + likeParam(prepare, actualSchemaPattern)
					+ ")"
					+ " AND ("
					+ getGetTablesTableNameColumn() + " " + likeParam(prepare, actualTableNamePattern)
					+ ")"
					+ " ORDER BY 4, 2, 3";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetTables = prepareMetaDataStatement(sql, api);
		}
		// Markers are bound in SQL order: 1 is the type pattern, 2 through tteLength + 1 are the
		// slot codes, then come the owner and name patterns.
		psGetTables.setString(1, actualTypePattern);
		for (int i = 0; i < tableTypeStrings.length; i++) {
			psGetTables.setString(i + 2, tableTypeStrings[i]);
		}
		// With five constants, the owner pattern lands at marker 7 and the table-name pattern at
		// marker 8, eight markers in all.
		psGetTables.setString(tteLength + 2, actualSchemaPattern);
		psGetTables.setString(tteLength + 3, actualTableNamePattern);
		return psGetTables.executeQuery();
	}

	/**
	 * Overridable FROM target. A subclass that reads another view pairs this with the column-name
	 * hooks above.
	 */
	protected String getTablesFromClause() {
		return getCatalogPrefix() + ".TABLES";
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		String method = traceEntry("getTableTypes()");
		ResultSet result = getTableTypes0(method);
		traceExit(method, result);
		return result;
	}
	/**
	 * The rows are listed by hand from TableType rather than generated from tableTypeClass. They
	 * show ALIAS, SYSTEM TABLE, TABLE and VIEW regardless of the enum in use, and a new constant
	 * adds no row unless it is added here. The single column comes from tableTypesColumnMetaData.
	 */
	protected ResultSet getTableTypes0(String api) throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = tableTypesColumnMetaData();
		return createLocalResultSet(dvColumnMetaData,
				new Object[][] {
					{TableType.ALIAS.getName()},
					{TableType.SYSTEM_TABLE.getName()},
					{TableType.TABLE.getName()},
					{TableType.VIEW.getName()},
					});
	}

	public abstract int getTransactionIsolation() throws SQLException;

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		String method = traceEntry("getTypeInfo()");
		ResultSet result = getTypeInfo0();
		traceExit(method, result);
		return result;
	}
	/**
	 * Answers from a fixed table of 18 column descriptions and one row per type. Every row must
	 * hold 18 values in the same order as the descriptions. Several names report the same
	 * DATA_TYPE; for example, VARBINARY and VARCHAR() FOR BIT DATA both give Types.VARBINARY.
	 */
	private ResultSet getTypeInfo0() throws SQLException {
		final DvColumnMetaData[] dvColumnMetaData = {				
				new DvColumnMetaData("", "java.lang.String",	128, "TYPE_NAME",			"TYPE_NAME",		12, 12, "",  0,  0, "", "", 
						false, false, 	false, 	false, DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer", 6, "DATA_TYPE",				"DATA_TYPE",		5, 5, "",  5,  0, "", "", 
						false, false, 	false, 	false, DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),			// Int
				
				new DvColumnMetaData("", "java.lang.Integer",		11,		"PRECISION",			"PRECISION",		4, 4, "",  10,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String",		128,	"LITERAL_PREFIX",	"LITERAL_PREFIX",	12, 12, "",  0,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String",		128,	"LITERAL_SUFFIX",	"LITERAL_SUFFIX",	12, 12, "",  0,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String",		128,	"CREATE_PARAMS",		"CREATE_PARAMS",	12, 12, "",  0,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",		11,		"NULLABLE",			"NULLABLE",			4, 4, "",  10,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Boolean",		1,		"CASE_SENSITIVE",	"CASE_SENSITIVE",	-7, -7, "",  1,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	6,		"SEARCHABLE",			"SEARCHABLE",		5, 5, "",  5,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),							// short
				
				new DvColumnMetaData("", "java.lang.Boolean",		1,		"UNSIGNED_ATTRIBUTE",	"UNSIGNED_ATTRIBUTE",	-7, -7, "",  1,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Boolean",		1,		"FIXED_PREC_SCALE",	"FIXED_PREC_SCALE",		-7, -7, "",  1,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Boolean",		1,			"AUTO_INCREMENT",		"AUTO_INCREMENT",		-7, -7, "",  1,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.String",	128,				"LOCAL_TYPE_NAME",		"LOCAL_TYPE_NAME",		12, 12, "",  0,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	6,					"MINIMUM_SCALE",		"MINIMUM_SCALE",		5, 5, "",  5,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	6,					"MAXIMUM_SCALE",		"MAXIMUM_SCALE",		5, 5, "",  5,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	11,			"SQL_DATA_TYPE",		"SQL_DATA_TYPE",		4, 4, "",  10,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	11,			"SQL_DATETIME_SUB",		"SQL_DATETIME_SUB",		4, 4, "",  10,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
				
				new DvColumnMetaData("", "java.lang.Integer",	11,		"NUM_PREC_RADIX",		"NUM_PREC_RADIX",		4, 4, "",  10,  0, "", "", 
						false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),						// int
		};
		
		// Each row starts with TYPE_NAME, DATA_TYPE and PRECISION, then the literal prefix and
		// suffix, CREATE_PARAMS, and so on. BLOB, CLOB, DBCLOB and XML report Integer.MAX_VALUE as
		// PRECISION. DECIMAL and NUMERIC give MINIMUM_SCALE 0 and MAXIMUM_SCALE 31, and TIMESTAMP
		// gives 6 and 6.
		final Object[][] data = {
				{"BIGINT", Types.BIGINT, 19, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "BIGINT", 0, 0, null, null, 0},
				{"BINARY", Types.BINARY, 255, "X'", "'", "(length)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typeSearchable, null, "false", null, "BINARY", null, null, null, null, null},
				{"BLOB", Types.BLOB, Integer.MAX_VALUE, null, null, "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typePredChar, null, "false", null, "BLOB", null, null, null, null, null},
				{"CHAR() FOR BIT DATA", Types.BINARY, 255, "X'", "'", "(length)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typeSearchable, null, "false", null, "CHAR() FOR BIT DATA", null, null, null, null, null},
				{"CHAR", Types.CHAR, 255, "'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "CHAR", null, null, null, null, null},
				{"CLOB", Types.CLOB, Integer.MAX_VALUE, "'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typePredChar, null, "false", null, "CLOB", null, null, null, null, null},				// int max size
				{"DATE", Types.DATE, 10, "{d '", "'}", null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, null, "false", null, "DATE", null, null, null, null, null},
				{"DBCLOB", Types.CLOB, Integer.MAX_VALUE, "'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typePredChar, null, "false", null, "DBCLOB", null, null, null, null, null},
				{"DECFLOAT", Types.DECIMAL, 34, null, null, "(Precision)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "DECIMAL", 0, 0, null, null, 10},
				{"DECIMAL", Types.DECIMAL, 31, null, null, "(Precision,scale)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "DECIMAL", 0, 31, null, null, 10},
				{"DOUBLE", Types.DOUBLE, 15, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "DOUBLE", null, null, null, null, 10},
				{"FLOAT", Types.FLOAT, 15, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "FLOAT", null, null, null, null, 10},
				{"GRAPHIC", Types.CHAR, 127, "G'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "GRAPHIC", null, null, null, null, null},
				{"INTEGER", Types.INTEGER, 10, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "INTEGER", 0, 0, null, null, 10},
				{"LONG VARCHAR FOR BIT DATA", Types.LONGVARBINARY, 32704, "X'", "'", null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredChar, null, "false", null, "LONG VARCHAR FOR BIT DATA", null, null, null, null, null},
				{"LONG VARCHAR", Types.LONGVARCHAR, 32704, "'", "'", null, DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "LONG VARCHAR", null, null, null, null, null},
				{"LONG VARGRAPHIC", Types.LONGVARCHAR, 16352, "G'", "'", null, DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "LONG VARGRAPHIC", null, null, null, null, null},
				{"NUMERIC", Types.NUMERIC, 31, null, null, "(Precision,scale)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "NUMERIC", 0, 31, null, null, 10},
				{"REAL", Types.REAL, 7, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "FLOAT(4)", null, null, null, null, 10},
				{"ROWID", Types.BINARY, 40, null, null, "not null generated always", DatabaseMetaData.typeNoNulls, "false", DatabaseMetaData.typePredBasic, "true", "false", "false", "ROWID", null, null, null, null, null},
				{"SMALLINT", Types.SMALLINT, 5, null, null, null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, "false", "false", "false", "SMALLINT", 0, 0, null, null, 10},
				{"TIME", Types.TIME, 8, "{t '", "'}", null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, null, "false", null, "TIME", null, null, null, null, null},
				{"TIMESTAMP", Types.TIMESTAMP, 26, "{ts '", "'}", null, DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typePredBasic, null, "false", null, "TIMESTAMP", 6, 6, null, null, null},
				{"VARBINARY", Types.VARBINARY, 32704, "X'", "'", "(Max length)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typeSearchable, null, "false", null, "VARCHAR() FOR BIT DATA", null, null, null, null, null},
				{"VARCHAR() FOR BIT DATA", Types.VARBINARY, 32704, "X'", "'", "(Max length)", DatabaseMetaData.typeNullable, "false", DatabaseMetaData.typeSearchable, null, "false", null, "VARCHAR() FOR BIT DATA", null, null, null, null, null},
				{"VARCHAR", Types.VARCHAR, 32698, "'", "'", "(Max length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "VARCHAR", null, null, null, null, null},
				{"VARGRAPHIC", Types.VARCHAR, 16352, "G'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typeSearchable, null, "false", null, "VARGRAPHIC", null, null, null, null, null},
				{"XML", Types.CLOB, Integer.MAX_VALUE, "'", "'", "(length)", DatabaseMetaData.typeNullable, "true", DatabaseMetaData.typePredChar, null, "false", null, "XML", null, null, null, null, null}
		};
		return createLocalResultSet(dvColumnMetaData, data);
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, final int[] types) throws SQLException {
		String method = traceEntry("getUDTs(catalog=%s, schemaPattern=%s, typeNamePattern=%s, types=%s)",
				catalog, schemaPattern, typeNamePattern, types);
		ResultSet result = getUDTs0(catalog, schemaPattern, typeNamePattern, types);
		traceExit(method, result);
		return result;
	}
	private ResultSet getUDTs0(String catalog, String schemaPattern, String typeNamePattern, final int[] types) throws SQLException {
		return createLocalResultSet(null, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public String getURL() throws SQLException {
		String method = traceEntry("getURL()");
		String result = getDvConnection().getDvDataSource().getUrl();
		traceExit(method, result);
		return result;
	}

	@Override
	public String getUserName() throws SQLException {
		String method = traceEntry("getUserName()");
		String result = getDvConnection().getDvCredentials().getName();
		traceExit(method, result);
		return result;
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		String method = traceEntry("getVersionColumns(catalog=%s, schema=%s, table=%s)",
				catalog, schema, table);
		ResultSet result = getVersionColumns0(catalog, schema, table);
		traceExit(method, result);
		return result;
	}
	/**
	 * Eight version-column descriptions with no rows, so callers learn the layout but never
	 * receive a column. The arguments are ignored.
	 */
	private ResultSet getVersionColumns0(String catalog, String schema, String table) throws SQLException {
    final DvColumnMetaData[] dvColumnMetaData = {
    		
    		new DvColumnMetaData("", "java.lang.Short",		6,		"SCOPE", 			"SCOPE", 			5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.String",	128,	"COLUMN_NAME", 		"COLUMN_NAME", 		12, 12, "",  0,  0, 
            "", 	"", 	false, 	false, false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.Integer",	6,		"DATA_TYPE", 		"DATA_TYPE", 		5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.String",	128,	"TYPE_NAME", 		"TYPE_NAME", 		12, 12, "",  0,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.Integer",	6,		"COLUMN_SIZE", 		"COLUMN_SIZE", 		5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.Integer",	6,		"BUFFER_LENGTH", 	"BUFFER_LENGTH", 	5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.Short",		6,		"DECIMAL_DIGITS",	"DECIMAL_DIGITS",	5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    		
    		new DvColumnMetaData("", "java.lang.Short",		6,		"PSEUDO_COLUMN", 	"PSEUDO_COLUMN", 	5, 5, "",  5,  0, 
            "", 	"", 	false, false, 	false, 	false, 	DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
   };
		return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		String method = traceEntry("insertsAreDetected(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		String method = traceEntry("isCatalogAtStart()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Database-kind flags that callers can branch on. All three return false here and are not
	 * traced; a subclass may override them.
	 */
	public boolean isDb2() {
		return false;
	}

	public boolean isDb2Luw() {
		return false;
	}

	public boolean isDvs() {
		return false;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		String method = traceEntry("isReadOnly()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Chooses the operator from the pattern. If it contains '%', '_' or the escape character, the
	 * result is like <value> ESCAPE '\'; otherwise it is = <value>. likePattern must not be null,
	 * which is why callers first pass it through toAllIfNullPattern. With prepare true the value
	 * is a marker and the operator is always LIKE, since the cached statement serves later patterns.
	 */
	protected String likeParam(final boolean prepare, final String likePattern) {
		// Examples with prepare off: EMP% gives like, the quoted value and ESCAPE with a
		// backslash, while EMP gives = and the quoted value. With prepare on, both give like, the
		// marker and the ESCAPE clause.
		String value = param(prepare, likePattern);
		return prepare || likePattern.contains("%") || likePattern.contains("_") || likePattern.contains(ESCAPE_CHAR)
				? String.format("like %s ESCAPE '%s'", value, ESCAPE_CHAR)
				: String.format("= %s", value);
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		String method = traceEntry("nullPlusNonNullIsNull()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		String method = traceEntry("nullsAreSortedAtEnd()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		String method = traceEntry("nullsAreSortedAtStart()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Nulls sort as the highest values, so of the four nullsAreSorted answers only this one is
	 * true.
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		String method = traceEntry("nullsAreSortedHigh()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		String method = traceEntry("nullsAreSortedLow()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * None of the six own and others visibility methods, nor the three detection methods,
	 * distinguishes result-set types: every type argument gets false.
	 */
	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		String method = traceEntry("othersDeletesAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		String method = traceEntry("othersInsertsAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		String method = traceEntry("othersUpdatesAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		String method = traceEntry("ownDeletesAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		String method = traceEntry("ownInsertsAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		String method = traceEntry("ownUpdatesAreVisible(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Three outcomes. In prepare mode it returns the marker string whatever the value, so the
	 * value must be bound later. Otherwise a null stays null, which string concatenation writes as
	 * the word null, and any other value is quoted by Strings.singleQuoted. The pattern-taking
	 * lookups pass nulls through toAllIfNullPattern before calling this.
	 */
	protected String param(final boolean prepare, final Object value) {
		return prepare ? DvPreparedStatement.PARAM_MARKER_STRING :
			value == null ? null :
			Strings.singleQuoted(value);
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		String method = traceEntry("storesLowerCaseIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		String method = traceEntry("storesLowerCaseQuotedIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		String method = traceEntry("storesMixedCaseIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		String method = traceEntry("storesMixedCaseQuotedIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Unquoted identifiers are reported as stored in upper case. This is the only
	 * stores...Identifiers method that returns true.
	 */
	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		String method = traceEntry("storesUpperCaseIdentifiers()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		String method = traceEntry("storesUpperCaseQuotedIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		String method = traceEntry("supportsANSI92EntryLevelSQL()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		String method = traceEntry("supportsANSI92FullSQL()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		String method = traceEntry("supportsANSI92IntermediateSQL()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		String method = traceEntry("supportsBatchUpdates()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		String method = traceEntry("supportsCatalogsInIndexDefinitions()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		String method = traceEntry("supportsCatalogsInPrivilegeDefinitions()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		String method = traceEntry("supportsCatalogsInProcedureCalls()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		String method = traceEntry("supportsCatalogsInTableDefinitions()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		String method = traceEntry("supportsColumnAliasing()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		String method = traceEntry("supportsConvert()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	/**
	 * Answers true for every pair of type codes without checking them, like the no-argument
	 * supportsConvert.
	 */
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		String method = traceEntry("supportsConvert(fromType=%s, toType=%s)", fromType, toType);
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		String method = traceEntry("supportsCoreSQLGrammar()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		String method = traceEntry("supportsCorrelatedSubqueries()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	/**
	 * Transactions are reported as covering data manipulation only, matching
	 * supportsDataManipulationTransactionsOnly returning true.
	 */
	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		String method = traceEntry("supportsDataDefinitionAndDataManipulationTransactions()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		String method = traceEntry("supportsDataManipulationTransactionsOnly()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		String method = traceEntry("supportsDifferentTableCorrelationNames()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		String method = traceEntry("supportsExpressionsInOrderBy()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		String method = traceEntry("supportsExtendedSQLGrammar()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		String method = traceEntry("supportsFullOuterJoins()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		String method = traceEntry("supportsGetGeneratedKeys()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		String method = traceEntry("supportsGroupBy()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		String method = traceEntry("supportsGroupByBeyondSelect()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		String method = traceEntry("supportsGroupByUnrelated()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		String method = traceEntry("supportsIntegrityEnhancementFacility()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		String method = traceEntry("supportsLikeEscapeClause()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		String method = traceEntry("supportsLimitedOuterJoins()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		String method = traceEntry("supportsMinimumSQLGrammar()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		String method = traceEntry("supportsMixedCaseIdentifiers()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		String method = traceEntry("supportsMixedCaseQuotedIdentifiers()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		String method = traceEntry("supportsMultipleOpenResults()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		String method = traceEntry("supportsMultipleResultSets()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		String method = traceEntry("supportsMultipleTransactions()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		String method = traceEntry("supportsNamedParameters()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		String method = traceEntry("supportsNonNullableColumns()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	/**
	 * Cursors and statements are reported to stay open across a commit. Across a rollback,
	 * statements stay open but cursors do not.
	 */
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		String method = traceEntry("supportsOpenCursorsAcrossCommit()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		String method = traceEntry("supportsOpenCursorsAcrossRollback()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		String method = traceEntry("supportsOpenStatementsAcrossCommit()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		String method = traceEntry("supportsOpenStatementsAcrossRollback()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		String method = traceEntry("supportsOrderByUnrelated()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		String method = traceEntry("supportsOuterJoins()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		String method = traceEntry("supportsPositionedDelete()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		String method = traceEntry("supportsPositionedUpdate()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsResultSetConcurrency(final int type, final int concurrency) throws SQLException {
		String method = traceEntry("supportsResultSetConcurrency(type=%s, concurrency=%s)", type, concurrency);

		// Values that Checker rejects get false before any combination is tested.
		if (!Checker.isResultSetType(type) || !Checker.isResultSetConcurrency(concurrency)) {
			return false;
		}
		// Three pairs are supported: forward-only read-only, scroll-insensitive read-only and
		// forward-only updatable. For example, TYPE_SCROLL_INSENSITIVE with CONCUR_UPDATABLE
		// returns false, as does any pair with TYPE_SCROLL_SENSITIVE.
		boolean result = ((type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY)
				|| (type == ResultSet.TYPE_SCROLL_INSENSITIVE && concurrency == ResultSet.CONCUR_READ_ONLY)
				|| (type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_UPDATABLE)
				);
		traceExit(method, result);
		return result;
	}

	@Override
	public boolean supportsResultSetHoldability(final int holdability) throws SQLException {
		String method = traceEntry("supportsResultSetHoldability(holdability=%s)", holdability);
		if (!Checker.isResultSetHoldability(holdability)) {
			return false;
		}
		// Any holdability that passes Checker and equals one of the two JDBC constants is
		// accepted. So HOLD_CURSORS_OVER_COMMIT (1) and CLOSE_CURSORS_AT_COMMIT (2) both give
		// true.
		boolean result = holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT
				|| holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
		traceExit(method, result);
		return result;
	}

	@Override
	public boolean supportsResultSetType(final int type) throws SQLException {
		String method = traceEntry("supportsResultSetType(type=%s)", type);
		if (!Checker.isResultSetType(type)) {
			return false;
		}
		// TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE are supported, while TYPE_SCROLL_SENSITIVE
		// gives false, in line with supportsResultSetConcurrency.
		boolean result = type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
		traceExit(method, result);
		return result;
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		String method = traceEntry("supportsSavepoints()");
		// Asks the data source's database type instead of returning a constant, so the answer
		// depends on configuration.
		boolean result = getDvDataSource().getDatabaseType().supportsSavepoints();
		traceExit(method, result);
		return result;
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		String method = traceEntry("supportsSchemasInDataManipulation()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		String method = traceEntry("supportsSchemasInIndexDefinitions()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		String method = traceEntry("supportsSchemasInPrivilegeDefinitions()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		String method = traceEntry("supportsSchemasInProcedureCalls()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		String method = traceEntry("supportsSchemasInTableDefinitions()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		String method = traceEntry("supportsSelectForUpdate()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		String method = traceEntry("supportsStatementPooling()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		String method = traceEntry("supportsStoredFunctionsUsingCallSyntax()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		String method = traceEntry("supportsStoredProcedures()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		String method = traceEntry("supportsSubqueriesInComparisons()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		String method = traceEntry("supportsSubqueriesInExists()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		String method = traceEntry("supportsSubqueriesInIns()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		String method = traceEntry("supportsSubqueriesInQuantifieds()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		String method = traceEntry("supportsTableCorrelationNames()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(final int level) throws SQLException {
		String method = traceEntry("supportsTransactionIsolationLevel(level=%s)", level);
		boolean result = supportsTransactionIsolationLevel0(level);
		traceExit(method, result);
		return result;
	}
	/**
	 * Every level that Checker accepts is supported except TRANSACTION_NONE. For example,
	 * TRANSACTION_READ_COMMITTED (2) gives true and TRANSACTION_NONE (0) gives false.
	 */
	private boolean supportsTransactionIsolationLevel0(final int level) {
		if (!Checker.isTransactionIsolationLevel(level)) {
			return false;
		}
		return level != Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		String method = traceEntry("supportsTransactions()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		String method = traceEntry("supportsUnion()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		String method = traceEntry("supportsUnionAll()");
		boolean result = true;
		traceExit(method, true);
		return true;
	}
	
	/**
	 * Returns TableType.class through a raw Class cast so that the generic signature fits any
	 * enum. The cast is unchecked, so an override must return an enum that implements
	 * TableTypeEnum, or getTables0 fails at its casts.
	 */
	protected <T extends Enum<T>> Class<T> tableTypeClass() {
		return (Class<T>) (Class) TableType.class;
	}
	
	/**
	 * The one TABLE_TYPE column used by getTableTypes0. A subclass that changes those rows can
	 * change this layout to match.
	 */
	protected DvColumnMetaData[] tableTypesColumnMetaData() {
    final DvColumnMetaData[] dvColumnMetaData = {	
    		new DvColumnMetaData("", "java.lang.String", 128, 	"TABLE_TYPE", 			"TABLE_TYPE", 	12, 12, "",  0,  0, 
        		"", 	"", 	false, false, false, 	false, DatabaseMetaData.columnNullableUnknown, 	true, false, false, false),
    };
    return dvColumnMetaData;
	}
	
	/**
	 * A null becomes %, the LIKE wildcard for any string. Other values, including "", pass through
	 * unchanged, so an empty pattern does not mean all. Despite the parameter name, the lookups
	 * use it for schema, table and column patterns alike.
	 */
	protected  String toAllIfNullPattern(String schemaPattern) {
		return schemaPattern == null ? "%" : schemaPattern;
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		String method = traceEntry("updatesAreDetected(type=%s)", type);
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	/**
	 * Both local-file answers are false: usesLocalFiles and usesLocalFilePerTable report no table
	 * storage in local files.
	 */
	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		String method = traceEntry("usesLocalFilePerTable()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		String method = traceEntry("usesLocalFiles()");
		boolean result = false;
		traceExit(method, false);
		return false;
	}

}
