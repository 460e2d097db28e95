/*
 * Serves JDBC metadata for a legacy-type connection: most capability questions get fixed answers,
 * and some catalog queries return empty or one-row local result sets. Procedures, procedure
 * columns, parameter descriptions, primary keys, column privileges, tables and columns are instead
 * fetched from the server through executeMetaQuery, which builds a CALL SHADOW_MAP('meta', ...)
 * statement. When metadata preparation is on, each of those queries keeps its prepared call in a
 * field and reuses it, reaching that field through a small Storage callback. closeImpl releases
 * the cached calls declared here before handing over to the base class.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds cached prepared calls between metadata requests, so one instance belongs to one connection
 * and must be closed through closeImpl to release them.
 */
public class DvLegacyDatabaseMetadata extends DvAbstractDatabaseMetaData {

	/**
	 * Each field stays null until the first prepared-mode request of its kind, then holds the
	 * reusable call until closeImpl closes it and resets it to null.
	 */
	private PreparedStatement psGetProcedures;
	private PreparedStatement psGetProcedureColumns;
	private PreparedStatement psDescribeProcParams;

	public DvLegacyDatabaseMetadata(DvConnection<?> dvObject) {
		super(dvObject);
	}

	/**
	 * Like the other capability flags in this class, this records entry and exit with
	 * traceEntry/traceExit and returns a constant, without asking the server.
	 */
	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		final String method = traceEntry("allProceduresAreCallable()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		final String method = traceEntry("doesMaxRowSizeIncludeBlobs()");
		final boolean result = true;
		traceExit(method, result);
		return true;
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		// A fixed limit of 50 characters is reported for table names, whatever the server would
		// accept.
		final String method = traceEntry("getMaxTableNameLength()");
		final int result = 50;
		traceExit(method, result);
		return 50;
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
		// An empty list tells JDBC callers that no time and date functions are advertised; the
		// string, numeric and system-style getters here do the same.
		final String result = "";
		traceExit(method, result);
		return "";
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		final String method = traceEntry("locatorsUpdateCopy()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		final String method = traceEntry("supportsAlterTableWithAddColumn()");
		final boolean result = true;
		traceExit(method, result);
		return true;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		final String method = traceEntry("supportsAlterTableWithDropColumn()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		final String method = traceEntry("supportsCatalogsInDataManipulation()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public String getSchema() {
		// Without a current schema on the data source, the database type's enum name is reported
		// as the schema, and getSchemas0 shows the same value.
		if (getDvDataSource().getCurrentSchema() != null)
			return getDvDataSource().getCurrentSchema().trim();
		else return getDatabaseTypeName();
	}
	
	@Override
	public String getStringFunctions() throws SQLException {
		final String method = traceEntry("getStringFunctions()");
		final String result = "";
		traceExit(method, result);
		return "";
	}

	/**
	 * The default isolation and the current isolation are both fixed at READ_COMMITTED, so the
	 * value never depends on any setting made on the connection.
	 */
	@Override
	protected int getDefaultTransactionIsolation0() {
		return Connection.TRANSACTION_READ_COMMITTED;
	}
	
	@Override
	public int getTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		final String method = traceEntry("getNumericFunctions()");
		final String result = "";
		traceExit(method, result);
		return "";
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		final String method = traceEntry("allTablesAreSelectable()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		final String method = traceEntry("getCatalogTerm()");
		// The reported catalog term is the literal text SERVER-DEFINED, not the name of any server
		// object.
		final String result = "SERVER-DEFINED";
		traceExit(method, result);
		return "SERVER-DEFINED";
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		final String method = traceEntry("nullsAreSortedAtStart()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		final String method = traceEntry("supportsCorrelatedSubqueries()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		final String method = traceEntry("supportsExpressionsInOrderBy()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		final String method = traceEntry("supportsExtendedSQLGrammar()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		final String method = traceEntry("supportsGroupBy()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		final String method = traceEntry("supportsGroupByBeyondSelect()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		final String method = traceEntry("supportsLikeEscapeClause()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		final String method = traceEntry("supportsLimitedOuterJoins()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		final String method = traceEntry("supportsOuterJoins()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	/**
	 * This is the only query capability in this group reported as supported, which fits the
	 * CALL-based procedure metadata further down.
	 */
	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		final String method = traceEntry("supportsStoredProcedures()");
		final boolean result = true;
		traceExit(method, result);
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		final String method = traceEntry("supportsSubqueriesInComparisons()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		final String method = traceEntry("supportsSubqueriesInExists()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		final String method = traceEntry("supportsSubqueriesInIns()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		final String method = traceEntry("supportsSubqueriesInQuantifieds()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		final String method = traceEntry("supportsUnion()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		final String method = traceEntry("supportsUnionAll()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		final String method = traceEntry("supportsGetGeneratedKeys()");
		final boolean result = false;
		traceExit(method, result);
		return false;
	}


	/**
	 * Any base-class path that runs metadata through plain queries fails here with a "method
	 * disabled" error. Server metadata in this class goes only through prepareMetaDataCall inside
	 * executeMetaQuery.
	 */
	@Override protected ResultSet executeQuery(String sql) throws SQLException {
		throw throwingIllegalStateException("method disabled"); 	}

	/**
	 * Preparing through this route fails in the same way, so a base-class routine that reaches it
	 * stops with a "method disabled" error.
	 */
	@Override
	/* package */ PreparedStatement prepareMetaDataStatement(String sql, String api) throws SQLException {
		throw throwingIllegalStateException("method disabled"); 
	}

	//the metadata0 overrides implemented by returning an empty result:
	 @Override
	    protected synchronized ResultSet
	    getBestRowIdentifier0(String catalog, String schema, String table, int scope, boolean nullable, String api)
	throws SQLException
	    {
		 // Only the column layout of the JDBC result is built; EMPTY_DATA gives zero rows, so
		 // callers can read the columns but never get a row identifier.
		 DvColumnMetaData dvColumnMetaData[] = new DvColumnMetaData[] {dvShort("SCOPE"),dvString("COLUMN_NAME"),dvInt("DATA_TYPE"),
				 dvString("TYPE_NAME"),dvInt("COLUMN_SIZE"), dvInt("BUFFER_LENGTH"),dvShort("DECIMAL_DIGITS"),dvShort("PSEUDO_COLUMN")
		 };
	        // Cross references, exported keys, imported keys, index info and table privileges
	        // below follow the same pattern: a fixed column list with EMPTY_DATA.
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }

	    @Override
	    protected synchronized ResultSet
	    getCrossReference0(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
	String foreignSchema, String foreignTable, String api)
	throws SQLException
	    {
	        DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[] {
	            dvString("PKTABLE_CAT"),
	            dvString("PKTABLE_SCHEM"),
	            dvString("PKTABLE_NAME"),
	            dvString("PKCOLUMN_NAME"),
	            dvString("FKTABLE_CAT"),
	            dvString("FKTABLE_SCHEM"),
	            dvString("FKTABLE_NAME"),
	            dvString("FKCOLUMN_NAME"),
	            dvShort("KEY_SEQ"),
	            dvShort("UPDATE_RULE"),
	            dvShort("DELETE_RULE"),
	            dvString("FK_NAME"),
	            dvString("PK_NAME"),
	            dvShort("DEFERRABILITY")
	        };
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }

	    @Override
	    protected synchronized ResultSet
	    getExportedKeys0(String catalog, String schema, String table, String api)
	throws SQLException
	    {
	        DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[] {
	            dvString("PKTABLE_CAT"),
	            dvString("PKTABLE_SCHEM"),
	            dvString("PKTABLE_NAME"),
	            dvString("PKCOLUMN_NAME"),
	            dvString("FKTABLE_CAT"),
	            dvString("FKTABLE_SCHEM"),
	            dvString("FKTABLE_NAME"),
	            dvString("FKCOLUMN_NAME"),
	            dvShort("KEY_SEQ"),
	            dvShort("UPDATE_RULE"),
	            dvShort("DELETE_RULE"),
	            dvString("FK_NAME"),
	            dvString("PK_NAME"),
	            dvShort("DEFERRABILITY")
	        };
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }

	    @Override
	    protected synchronized ResultSet
	    getImportedKeys0(String catalog, String schema, String table, String api)
	throws SQLException
	    {
	        DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[] {
	            dvString("PKTABLE_CAT"),
	            dvString("PKTABLE_SCHEM"),
	            dvString("PKTABLE_NAME"),
	            dvString("PKCOLUMN_NAME"),
	            dvString("FKTABLE_CAT"),
	            dvString("FKTABLE_SCHEM"),
	            dvString("FKTABLE_NAME"),
	            dvString("FKCOLUMN_NAME"),
	            dvShort("KEY_SEQ"),
	            dvShort("UPDATE_RULE"),
	            dvShort("DELETE_RULE"),
	            dvString("FK_NAME"),
	            dvString("PK_NAME"),
	            dvShort("DEFERRABILITY")
	        };
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }

	    @Override
	    protected synchronized ResultSet
	    getIndexInfo0(String catalog, String schema, String table, boolean unique, boolean approximate, String api)
	throws SQLException
	    {
	        // Unlike the key results, NON_UNIQUE is built with dvBool, and CARDINALITY and PAGES
	        // use dvInt.
	        DvColumnMetaData dvColumnMetaData[] = new DvColumnMetaData[] {
	            dvString("TABLE_CAT"),
	            dvString("TABLE_SCHEM"),
	            dvString("TABLE_NAME"),
	            dvBool("NON_UNIQUE"),
	            dvString("INDEX_QUALIFIER"),
	            dvString("INDEX_NAME"),
	            dvShort("TYPE"),
	            dvShort("ORDINAL_POSITION"),
	            dvString("COLUMN_NAME"),
	            dvString("ASC_OR_DESC"),
	            dvInt("CARDINALITY"),
	            dvInt("PAGES"),
	            dvString("FILTER_CONDITION")
	        };
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }
	    
	    
	    /**
	     * The four dv* helpers build identical column descriptors except for the Java class name,
	     * a size value (128, 6, 6 or 1) and the java.sql.Types code. The column label and name are
	     * both the given name.
	     */
	    private static DvColumnMetaData dvString(String name)
	    {
	        return new DvColumnMetaData("", "java.lang.String", 128, name, name, Types.VARCHAR, Types.VARCHAR, "", 0, 0, "", "", false, false, false, false, 2, true, false, false, false);
	    }

	    private static DvColumnMetaData dvInt(String name)
	    {
	        return new DvColumnMetaData("", "java.lang.Integer", 6, name, name, Types.INTEGER, Types.INTEGER, "", 0, 0, "", "", false, false, false, false, 2, true, false, false, false);
	    }

	    private static DvColumnMetaData dvShort(String name)
	    {
	        return new DvColumnMetaData("", "java.lang.Short", 6, name, name, Types.SMALLINT, Types.SMALLINT, "", 0, 0, "", "", false, false, false, false, 2, true, false, false, false);
	    }

	    private static DvColumnMetaData dvBool(String name)
	    {
	        return new DvColumnMetaData("", "java.lang.Boolean", 1, name, name, Types.BOOLEAN, Types.BOOLEAN, "", 0, 0, "", "", false, false, false, false, 2, true, false, false, false);
	    }
	    @Override
	    protected synchronized ResultSet
	    getTablePrivileges0(String catalog, String schemaPattern, String tableNamePattern, String api)
	throws SQLException
	    {
	        DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[] {
	            dvString("TABLE_CAT"),
	            dvString("TABLE_SCHEM"),
	            dvString("TABLE_NAME"),
	            dvString("GRANTOR"),
	            dvString("GRANTEE"),
	            dvString("PRIVILEGE"),
	            dvString("IS_GRANTABLE")
	        };
	        return createLocalResultSet(dvColumnMetaData, DvInMemoryResultSet.EMPTY_DATA);
	    }

	    /**
	     * Each cached call is closed and then set to null, so a second close skips it instead of
	     * closing it again.
	     */
	    @Override protected void closeImpl() throws SQLException
	    {
	        if (psGetProcedures != null)
	        {
	            psGetProcedures.close();
	            psGetProcedures = null;
	        }
	        if (psGetProcedureColumns != null)
	        {
	            psGetProcedureColumns.close();
	            psGetProcedureColumns = null;
	        }
	        if (psDescribeProcParams != null)
	        {
	            psDescribeProcParams.close();
	            psDescribeProcParams = null;
	        }
	        // Runs after the local calls are closed, so cleanup in the base class happens last.
	        super.closeImpl();
	    }

	    /**
	     * Builds or reuses a server metadata call and binds args in order as parameters 1..n. The
	     * prepared statement is cached only in the field the given Storage points to.
	     */
	    private ResultSet executeMetaQuery(String api, String cmd, Storage storage, String... args)
	throws SQLException
	    {
	    	// When this flag is off, a new call is prepared, run and not kept on every request,
	    	// and the Storage is never written.
	    	boolean prepare = getPrepareMetadataSql();
	    	String dbmsType = getDatabaseTypeName();
	    	//Null patterns are replaced by the match-all pattern
	    	String[] actualArgs = new String[args.length];
	    	// Null arguments become the match-all pattern before use. For example
	    	// getProcedures0(null, "S%", "P", ...) runs with the match-all value, "S%", "P" and
	    	// "".
	    	for (int i = 0; i < args.length; ++i) {
	    		actualArgs[i] = toAllIfNullPattern(args[i]);
	    	}
	    	// A new SQL text is built when nothing is cached yet or when preparation is off.
	    	// Otherwise the cached call is reused and only its parameters change.
	    	if (storage.get() == null || !prepare) {
			String params = "";
			for (int i = 0; i < actualArgs.length; ++i) {
				params += ("," + param(prepare, actualArgs[i]));
			}
			// The command name is single-quoted, and the database type is always rendered with
			// param(false, ...), unlike the arguments, which follow the prepare flag. For example
			// cmd "procedures" with four args gives CALL
			// SHADOW_MAP('meta','procedures',<type>,a1,a2,a3,a4).
			String sql = String.format("CALL SHADOW_MAP('meta',%s,%s%s)", Strings.singleQuoted(cmd), 
					param(false, dbmsType), params);
				// In unprepared mode the result comes straight from a fresh call and the binding
				// loop below is skipped.
				if (!prepare) {
					return prepareMetaDataCall(sql, api).executeQuery();
				} else {
					// The call is stored before binding so that later requests of the same kind
					// reuse it.
					storage.set(prepareMetaDataCall(sql, api));
				}
		}
	    	// Binding assumes the cached SQL has one parameter per argument, in the same order, as
	    	// 1-based JDBC indexes.
	    	for (int i = 0; i < actualArgs.length; ++i) {
	    		storage.get().setString(i + 1, actualArgs[i]);
	    	}
	    	return storage.get().executeQuery();
	    }

	    /**
	     * A get/set pair that lets executeMetaQuery read and replace one particular
	     * cached-statement field without knowing which field it is.
	     */
	    private interface Storage {
	    	PreparedStatement get();
	    	void set(PreparedStatement stmt);
	    }
	    
	    public ResultSet
	    describeProcParams(String api, String catalog, String schemaPattern, String procedureNamePattern)
	throws SQLException
	    {
			// Four arguments are always passed, the last an empty string, so the parameter count
			// matches the procedures query.
			return executeMetaQuery(api, "describeparam", new Storage() {
				@Override
				public PreparedStatement get() {
					return psDescribeProcParams;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psDescribeProcParams = stmt;
				}} , catalog, schemaPattern, procedureNamePattern, "");
	    }
	    
	    @Override
	    protected synchronized ResultSet
	    getColumnPrivileges0(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern, String api)
	throws SQLException
	    {
			return executeMetaQuery(api, "columnprivileges", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetColumnPrivileges;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetColumnPrivileges = stmt;
				}} , catalog, schemaPattern, tableNamePattern, columnNamePattern);
	    }
	    
	    @Override
	    protected synchronized ResultSet
	    getPrimaryKeys0(String schema, String table, String api)
	throws SQLException
	    {
			// The catalog and the fourth slot are filled with empty strings so that primary-key
			// calls also carry four arguments.
			return executeMetaQuery(api, "primarykeys", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetPrimaryKeys;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetPrimaryKeys = stmt;
				}} , "", schema, table, "");
	    }
	    
	    @Override
	    protected synchronized ResultSet
	    getSchemas0(String catalog, String schemaPattern, String api)
	throws SQLException
	    {
			// Built locally, with no server call: one row whose schema is getSchema() and whose
			// catalog is null, whatever catalog or pattern was asked for.
			DvColumnMetaData[] dvColumnMetaData = new DvColumnMetaData[] {
		            dvString("TABLE_SCHEM"),
		            dvString("TABLE_CATALOG")
		        };
	        Object data[][] = {
	            {
	                getSchema(), null
	            }
	        };
	        return createLocalResultSet(dvColumnMetaData, data);
	    }
	    
	    @Override
	    protected ResultSet
	    getProcedures0(String catalog, String schemaPattern, String procedureNamePattern, String api)
	throws SQLException
	    {
			return executeMetaQuery(api, "procedures", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetProcedures;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetProcedures = stmt;
				}} , catalog, schemaPattern, procedureNamePattern, "");
	    }
	    
	    @Override
	    protected ResultSet
	    getProcedureColumns0(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern, String api)
	throws SQLException
	    {
			return executeMetaQuery(api, "jprocedurecolumn", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetProcedureColumns;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetProcedureColumns = stmt;
				}} , catalog, schemaPattern, procedureNamePattern, columnNamePattern);
	    }   

	    @Override
	    protected synchronized <T extends Enum<T>> ResultSet
	    getTables0(String schemaPattern, String tableNamePattern, String types[], String api)
	throws SQLException
	    {
			// The types filter is not passed to the call; the catalog slot and the trailing slot
			// are empty strings, and only the schema and table patterns reach the server.
			return executeMetaQuery(api, "jtables", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetTables;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetTables = stmt;
				}} , "", schemaPattern, tableNamePattern, "");
	    }

	    @Override
	    protected synchronized ResultSet
	    getColumns0(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern, String api)
	throws SQLException
	    {
			return executeMetaQuery(api, "jcolumns", new Storage() {
				@Override
				public PreparedStatement get() {
					return psGetColumns;
				}

				@Override
				public void set(PreparedStatement stmt) {
					psGetColumns = stmt;
				}} , catalog, schemaPattern, tableNamePattern, columnNamePattern);
	    } 

		/**
		 * The enum constant name of the connection's database type, used both as the fallback
		 * schema and as the type argument of every SHADOW_MAP call.
		 */
		private String getDatabaseTypeName() {
			return getDvConnection().getDatabaseType().name();
		}
	    
}
