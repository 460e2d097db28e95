package com.rs.jdbc.dv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

public final class DvDb2DatabaseMetaData extends DvAbstractDatabaseMetaData {

	private enum TableType implements TableTypeEnum {
		ALIAS("ALIAS", "A"),
		CLONE("CLONE", "C"),
		GLOBAL_TEMPORARY("GLOBAL TEMPORARY TABLE", "G"),
		HISTORY("HISTORY", "H"),
		MATERIALIZED("MATERIALIZED QUERY TABLE", "M"),
		XML("XML", "P"),
		ARCHIVE("ARCHIVE", "R"),
		SYNONYM("SYNONYM", "S"),
		NICKNAME("NICKNAME", "N"),
		TABLE("TABLE", "T"),
		SYSTEM_TABLE("SYSTEM TABLE", "?"),
		VIEW("VIEW", "V"),
		AUXILIARY_TABLE("AUXILIARY TABLE", "X");
		
		private final String name, tableType;
		
		private TableType(String name, String tableType) {
			this.name = name;
			this.tableType = tableType;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getTableType() {
			return tableType;
		}
	}
	
	private static int defaultTransactionIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;

	public static int getDefaultTransactionIsolationLevel() {
		return defaultTransactionIsolationLevel;
	}

	public static void setDefaultTransactionIsolationLevel(int value) {
		defaultTransactionIsolationLevel = value;
	}

	private static final short SQL_BEST_ROWID = 1;

	private static final String FIXED_FOREIGNKEYS_SQL = "SELECT "
		+ "        RTRIM(IT.DBNAME) as PKTABLE_CAT, "
		+ "        RTRIM(IT.TBCREATOR) as PKTABLE_SCHEM, "
		+ "        IT.TBNAME as PKTABLE_NAME, " //
		+ "        PT.COLNAME as PKCOLUMN_NAME, "
		+ "        '' as FKTABLE_CAT, "
		+ "        RTRIM(FT.CREATOR) as FKTABLE_SCHEM, "
		+ "        FT.TBNAME as FKTABLE_NAME, "
		+ "        FT.COLNAME as FKCOLUMN_NAME, "
		+ "        FT.COLSEQ as KEY_SEQ,"
		+ "3 as UPDATE_RULE, "
		+ "        (CASE "
			+ "                WHEN RT.DELETERULE = 'A' THEN 3 " //
			+ "               WHEN RT.DELETERULE = 'C' THEN 0 " //
			+ "               WHEN RT.DELETERULE = 'N' THEN 2 " //
			+ "               WHEN RT.DELETERULE = 'R' THEN 1 " //
			+ "       END) as DELETE_RULE,"
		+ "         RT.RELNAME as FK_NAME, " //
		+ "        IT.NAME as PK_NAME, "
		+ "7 as DEFERRABILITY FROM SYSIBM.SYSINDEXES IT, "
		+ "SYSIBM.SYSKEYS PT, SYSIBM.SYSRELS RT, "
		+ "SYSIBM.SYSFOREIGNKEYS FT WHERE "
			+ "        IT.UNIQUERULE = 'P' " //
			+ "        AND IT.CREATOR = PT.IXCREATOR " //
			+ "        AND IT.NAME = PT.IXNAME " //
			+ "        AND IT.TBNAME = RT.REFTBNAME " //
			+ "        AND IT.TBCREATOR = RT.REFTBCREATOR " //
			+ "        AND FT.RELNAME = RT.RELNAME " //
			+ "        AND FT.CREATOR = RT.CREATOR " //
			+ "        AND PT.COLSEQ = FT.COLSEQ ";

	public static final String SP_OPTIONS = "DATATYPE='JDBC';JDBCVER='4.1';SUPPORTEDNEWTYPES=DECFLOAT";
	private CallableStatement csSpecialColumns, csColumns, csPrimaryKeys, 
			csColumnPrivs, csForeignKeys, csTables, csStats, csTablePrivs, 
			csGetProcedures, csGetSchemas, csGetProcedureCols, csGetTableTypes;
	private PreparedStatement psGetCatalogs, psGetColumns, psGetColumnPrivileges, 
			psGetProcedures, psCrossReference, psExportedKeys, psImportedKeys,
			psGetProcedureColumns, psIndexInfo, psTablePrivileges;
	private final DvDb2SpecialRegisters specialRegisters;
	
	public DvDb2DatabaseMetaData(DvConnection<?> dvConn) {
		super(dvConn);
		specialRegisters = new DvDb2SpecialRegisters(dvConn);
	}

	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		final String method = traceEntry("allProceduresAreCallable()");
			final boolean result = true;
		traceExit(method, result);
		return result;
	}

	@Override
	protected void closeImpl() throws SQLException {
		super.closeImpl();
		closeStatement(csSpecialColumns);
		csSpecialColumns = null;
		closeStatement(csColumns);
		csColumns = null;
		closeStatement(csPrimaryKeys);
		csPrimaryKeys = null;
		closeStatement(csColumnPrivs);
		csColumnPrivs = null;
		closeStatement(csForeignKeys);
		csForeignKeys = null;
		closeStatement(csTables);
		csTables = null;
		closeStatement(csStats);
		csStats = null;
		closeStatement(csTablePrivs);
		csTablePrivs = null;
		closeStatement(psGetCatalogs);
		psGetCatalogs = null;
		closeStatement(psGetColumns);
		psGetColumns = null;
		closeStatement(psGetColumnPrivileges);
		psGetColumnPrivileges = null;
		closeStatement(csGetSchemas);
		csGetSchemas = null;
		closeStatement(csGetProcedures);
		csGetProcedures = null;
		closeStatement(psCrossReference);
		psCrossReference = null;
		closeStatement(psExportedKeys);
		psExportedKeys = null;
		closeStatement(psImportedKeys);
		psImportedKeys = null;
		closeStatement(csGetProcedureCols);
		csGetProcedureCols = null;
		closeStatement(psGetProcedures);
		psGetProcedures = null;
		closeStatement(psGetProcedureColumns);
		psGetProcedureColumns = null;
		closeStatement(csGetTableTypes);
		csGetTableTypes = null;
		closeStatement(psIndexInfo);
		psIndexInfo = null;
		closeStatement(psTablePrivileges);
		psTablePrivileges = null;
	}

	void closeStatement(final PreparedStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (final SQLException e) {
				trace("exception during close of " + statement, e);
			}
		}
	}

	
	private String dataTypeColumnSql(String columnName, boolean checkForeignKey) {
		return
		" (CASE WHEN " + columnName + " = 'BINARY' THEN " + Types.BINARY + " WHEN " + columnName + " = 'BLOB' THEN " + Types.BLOB + 
			" WHEN " + columnName + " = 'BLOB_LOCATOR' THEN " + Types.BLOB + " WHEN " + columnName + " = 'CHAR' THEN " +
				(checkForeignKey ? 
					"(CASE WHEN FOREIGNKEY = 'B' THEN " + Types.BINARY + " ELSE " + Types.CHAR + " END) "
					: Types.CHAR) + " WHEN " + columnName + " = 'CLOB' THEN " + Types.CLOB + 
			" WHEN " + columnName + " = 'CLOB_LOCATOR' THEN " + Types.BLOB + " WHEN " + columnName + " = 'DBCLOB' THEN " + Types.CLOB + 
			" WHEN " + columnName + " = 'DBCLOB_LOCATOR' THEN " + Types.BLOB + " WHEN " + columnName + " = 'CSTR' THEN " + Types.CHAR + 
			" WHEN " + columnName + " = 'DATE' THEN " + Types.DATE + " WHEN " + columnName + " = 'GRAPHIC' THEN " + Types.CHAR + 
			" WHEN " + columnName + " = 'VARCHAR' THEN " + 
				(checkForeignKey ? 
					"(CASE WHEN FOREIGNKEY = 'B' THEN " + Types.VARBINARY + " ELSE " + Types.VARCHAR + " END) " 
					: Types.VARCHAR) + " WHEN " + columnName + " = 'VARBINARY' THEN " + Types.VARBINARY +
			" WHEN " + columnName + " = 'LSTR' THEN " + Types.VARCHAR + " WHEN " + columnName + " = 'LONG' THEN " + Types.LONGVARCHAR + 
			" WHEN " + columnName + " = 'LONGRAPH' THEN " + Types.LONGVARCHAR + " WHEN " + columnName + " = 'VARGRAPH' THEN " + Types.VARCHAR + 
			" WHEN " + columnName + " = 'SMALL' THEN " + Types.SMALLINT + " WHEN " + columnName + " = 'SMALLINT' THEN " + Types.SMALLINT + 
			" WHEN " + columnName + " = 'INTEGER' THEN " + Types.INTEGER + " WHEN " + columnName + " = 'BIGINT' THEN " + Types.BIGINT + 
			" WHEN " + columnName + " = 'DECIMAL' THEN " + Types.DECIMAL + " WHEN " + columnName + " = 'DECFLOAT' THEN " + Types.OTHER + 
			" WHEN " + columnName + " = 'ZONED' THEN " + Types.DECIMAL + " WHEN " + columnName + " = 'NUMERIC' THEN " + Types.DECIMAL + 
			" WHEN " + columnName + " = 'FLOAT' AND LENGTH = 16 THEN " + Types.DECIMAL + " WHEN " + columnName + " = 'FLOAT' AND LENGTH = 8 THEN " + Types.DOUBLE + 
			" WHEN " + columnName + " = 'FLOAT' AND LENGTH = 4 THEN " + Types.REAL + " WHEN " + columnName + " = 'TIME' THEN " + Types.TIME + 
			" WHEN " + columnName + " IN ('TIMESTAMP', 'TIMESTMP') THEN " + Types.TIMESTAMP + " WHEN " + columnName + " = 'ROWID' THEN " + Types.ROWID 
			+ " ELSE 0 END) AS DATA_TYPE," //返回表字段的JDBC类型
		;
	}
	
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		final String method = traceEntry("doesMaxRowSizeIncludeBlobs()");
			final boolean result = false;
		traceExit(method, result);
		return result;
	}

	@Override
	protected synchronized ResultSet getBestRowIdentifier0(
			final String catalog, final String schema, final String table,
			final int scope, final boolean nullable, final String api)
			throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //这里就是通过 CALL SYSIBM.SQLSPECIALCOLUMNS 来解决问题了
			return getBestRowIdentifier0StoredProcedure(catalog, schema, table, scope, nullable, api);
		}
		return super.getBestRowIdentifier0(catalog, schema, table, scope,
				nullable, api);
	}

    //通过 CALL SYSIBM.SQLSPECIALCOLUMNS 解决问题
	protected ResultSet getBestRowIdentifier0StoredProcedure(
			final String catalog, final String schema, final String table,
			final int scope, final boolean nullable, final String api)
			throws SQLException {
		final String sql = "call SYSIBM.SQLSPECIALCOLUMNS(?,?,?,?,?,?,?)";
		if (csSpecialColumns == null) {
			csSpecialColumns = prepareMetaDataCall(sql, api);
		}
		csSpecialColumns.setShort(1, SQL_BEST_ROWID);
		csSpecialColumns.setString(2, catalog);
		csSpecialColumns.setString(3, schema);
		csSpecialColumns.setString(4, table);
		csSpecialColumns.setShort(5, (short) scope);
		csSpecialColumns.setBoolean(6, nullable);
		csSpecialColumns.setString(7, SP_OPTIONS);
		return csSpecialColumns.executeQuery();
	}

	@Override
	protected String getBestRowIdentifierSql(final String catalog,
			final String schema, final String table, final String scope,
			final String nullable) {
        //从 SYSIBM.SYSCOLUMNS 数据表中查询
		return
		"select " + scope + " as SCOPE, name as COLUMN_NAME, "
			+ sysColumnsDataTypeSql() + " TYPENAME as TYPE_NAME,"
			+ sysColumnsColumnSizeSql() + sysColumnsBufferLengthSql()
			+ " SCALE as DECIMAL_DIGITS,"
			+ " (CASE WHEN COLTYPE = 'ROWID' THEN 2 ELSE 1 END) as PSEUDO_COLUMN"
		+ " FROM SYSIBM.SYSCOLUMNS"
		+ " WHERE (TBCREATOR LIKE " + schema + ") and TBNAME = " + table + " AND KEYSEQ > 0 AND NULLS = " + nullable
		+ " ORDER BY 1, 2";
	}

	@Override
	protected ResultSet getCatalogs0() throws SQLException {
		return super.getCatalogs0();
	}

	private synchronized ResultSet getColumns0Sql(String schemaPattern, String tableNamePattern, String columnNamePattern, String api) throws SQLException {
		boolean prepare = getPrepareMetadataSql();
		String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		String actualTableNamePattern = toAllIfNullPattern(tableNamePattern);
		String actualColumnNamePattern = toAllIfNullPattern(columnNamePattern);

		if (psGetColumns == null || !prepare) {
			String selectColumns =
			" B.CREATOR as TABLE_SCHEM, B.NAME as TABLE_NAME, A.NAME as COLUMN_NAME, " 
				+ sysColumnsDataTypeSql() + "(CASE "
				+ "   WHEN FOREIGNKEY = 'B' THEN (CASE "
				+ "         WHEN TYPENAME = 'CHAR' THEN 'CHAR () FOR BIT DATA' "
				+ "         WHEN TYPENAME = 'VARCHAR' THEN 'VARCHAR () FOR BIT DATA' END)"
				+ "   WHEN TYPENAME = 'TIMESTMP' THEN 'TIMESTAMP' "
				+ "ELSE TYPENAME END) as TYPE_NAME, "
				+ sysColumnsColumnSizeSql() + sysColumnsBufferLengthSql() + "A.SCALE as DECIMAL_DIGITS, "
				+ "10 as NUM_PREC_RADIX, "
				+ "(CASE WHEN NULLS = 'Y' THEN " + columnNullable + " ELSE " + columnNoNulls + " END) AS NULLABLE,"
				+ "A.REMARKS, "
				+ "A.DEFAULT as COLUMN_DEF, "
				+ " A.DATATYPEID AS SQL_DATA_TYPE,"
				+ " 0 AS SQL_DATETIME_SUB,"
				+ " 0 AS CHAR_OCTET_LENGTH,"
				+ " COLNO AS ORDINAL_POSITION,"
				+ " (CASE WHEN NULLS = 'Y' THEN 'YES' ELSE 'NO' END) AS IS_NULLABLE,"
				+ " NULLIF(1,1) AS SCOPE_CATALOG,"
				+ " NULLIF(1,1) AS SCOPE_SCHEMA,"
				+ " NULLIF(1,1) AS SCOPE_TABLE,"
				+ " NULLIF(1,1) AS SOURCE_DATA_TYPE,"
				+ " '' AS IS_AUTOINCREMENT,"
				+ " '' AS IS_GENERATEDCOLUMN "
				+ "";

			final String sql =
			"SELECT DISTINCT '' as TABLE_CAT, "
			+ selectColumns // DB2 aliases
			+ "FROM SYSIBM.SYSCOLUMNS A, SYSIBM.SYSSYNONYMS B "
			+ "WHERE B.TBNAME=A.TBNAME  AND A.TBCREATOR=B.CREATOR "
			+ "AND (B.CREATOR "
			+ likeParam(prepare, actualSchemaPattern) + ") " // schemaPattern
			+ "AND (B.NAME "
			+ likeParam(prepare, actualTableNamePattern) + ") " // tableNamePattern
			+ "AND (A.NAME "
			+ likeParam(prepare, actualColumnNamePattern) + ") " // columnNamePattern
			+ "UNION SELECT DISTINCT RTRIM(B.DBNAME) as TABLE_CAT, "
			+ selectColumns
			+ "FROM SYSIBM.SYSCOLUMNS A, SYSIBM.SYSTABLES B "
			+ "WHERE ((A.TBNAME = B.NAME AND A.TBCREATOR = B.CREATOR) OR (A.TBNAME = B.TBNAME AND A.TBCREATOR = B.TBCREATOR)) "
			+ "AND (B.CREATOR " 
			+ likeParam(prepare, actualSchemaPattern) + ") " // schemaPattern
			+ "AND (B.NAME "
			+ likeParam(prepare, actualTableNamePattern) + ") " // tableNamePattern
			+ "AND (A.NAME " 
			+ likeParam(prepare, actualColumnNamePattern) + ") " // columnNamePattern
			+ "ORDER BY 2, 3, 17"
			+ "";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetColumns = prepareMetaDataStatement(sql, api);
		}
		psGetColumns.setString(1, actualSchemaPattern);// schemaPattern
		psGetColumns.setString(4, actualSchemaPattern);// schemaPattern
		psGetColumns.setString(2, actualTableNamePattern);// tableNamePattern
		psGetColumns.setString(5, actualTableNamePattern);// tableNamePattern
		psGetColumns.setString(3, actualColumnNamePattern);// columnNamePattern
		psGetColumns.setString(6, actualColumnNamePattern);// columnNamePattern

		return psGetColumns.executeQuery();
	}

	@Override
	protected ResultSet getColumnPrivileges0(String catalog, String schema, String table, String columnNamePattern, String api) throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) { //catalog为SYSPROC时，就通过 CALL SYSIBM.SQLCOLPRIVILEGES 解决问题
			return getColumnPrivileges0StoredProcedure(catalog, schema, table, columnNamePattern, api);
		}
		return getColumnPrivileges0Sql(catalog, schema, table, columnNamePattern, api);
	}

	private synchronized ResultSet getColumnPrivileges0Sql(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern, String api) throws SQLException {
		boolean prepare = getPrepareMetadataSql();

		if (psGetColumnPrivileges == null || !prepare) {
			final String sql = 
			"SELECT '' as TABLE_CAT, "
			+ "CREATOR as TABLE_SCHEM, "
			+ "TNAME as TABLE_NAME, "
			+ "COLNAME as COLUMN_NAME, "
			+ "GRANTOR, "
			+ "GRANTEE, "
			+ "(CASE WHEN PRIVILEGE = ' ' THEN 'UPDATE' WHEN PRIVILEGE = 'R' THEN 'REFERENCE' END) as PRIVILEGE, "
			+ "'YES' as IS_GRANTABLE "
			+ "FROM SYSIBM.SYSCOLAUTH "
			+ "WHERE PRIVILEGE IN (' ','R') "
			+ "AND (CREATOR " 
			+ likeParam(prepare, toAllIfNullPattern(schemaPattern)) + ") " // schemaPattern
			+ "AND (TNAME "
			+ likeParam(prepare, toAllIfNullPattern(tableNamePattern)) + ") " // tableNamePattern
			+ "AND (COLNAME "
			+ likeParam(prepare, toAllIfNullPattern(columnNamePattern)) + ") " // columnNamePattern
			+ "ORDER BY 4, 7";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetColumnPrivileges = prepareMetaDataStatement(sql, api);
		}

		psGetColumnPrivileges.setString(1, toAllIfNullPattern(schemaPattern));// schemaPattern
		psGetColumnPrivileges.setString(2, toAllIfNullPattern(tableNamePattern));// tableNamePattern
		psGetColumnPrivileges.setString(3, toAllIfNullPattern(columnNamePattern));// columnNamePattern

		return psGetColumnPrivileges.executeQuery();
	}

	protected ResultSet getColumnPrivileges0StoredProcedure(String catalog, String schema, String table, String columnNamePattern, String api) throws SQLException {
		final String sql = "call SYSIBM.SQLCOLPRIVILEGES(?,?,?,?,?)";
		if (csColumnPrivs == null) {
			csColumnPrivs = prepareMetaDataCall(sql, api);
		}
		csColumnPrivs.setString(1, catalog);
		csColumnPrivs.setString(2, schema);
		csColumnPrivs.setString(3, table);
		csColumnPrivs.setString(4, columnNamePattern);
		csColumnPrivs.setString(5, SP_OPTIONS);
		return csColumnPrivs.executeQuery();
	}

	@Override
	protected synchronized ResultSet getColumns0(
			final String catalog, final String schemaPattern, final String tableNamePattern,
			final String columnNamePattern, final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) { //catalog为SYSPROC时就通过 CALL SYSIBM.SQLCOLUMNS 解决问题
			return getColumns0StoredProcedure(schemaPattern, tableNamePattern, columnNamePattern, api);
		}
		return getColumns0Sql(schemaPattern, tableNamePattern, columnNamePattern, api);
	}

	private ResultSet getColumns0StoredProcedure(final String schemaPattern, final String tableNamePattern, final String columnNamePattern, final String api) throws SQLException {
		final String sql = "call SYSIBM.SQLCOLUMNS(?,?,?,?,?)";
		if (csColumns == null) {
			csColumns = prepareMetaDataCall(sql, api);
		}
		csColumns.setString(1, null);
		csColumns.setString(2, schemaPattern);
		csColumns.setString(3, tableNamePattern);
		csColumns.setString(4, columnNamePattern);
		csColumns.setString(5, SP_OPTIONS);
		return csColumns.executeQuery();
	}

	@Override
	protected synchronized ResultSet getCrossReference0(
			final String parentCatalog, final String parentSchema, final String parentTable,
			final String foreignCatalog, final String foreignSchema, final String foreignTable,
			final String api) throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
			return getCrossReference0StoredProcedure(parentCatalog, parentSchema, parentTable,
					foreignCatalog, foreignSchema, foreignTable, api);
		}
		return getCrossReference0Sql(parentCatalog, parentSchema, parentTable,
				foreignCatalog, foreignSchema, foreignTable, api);
	}

	private synchronized ResultSet getCrossReference0Sql(
			final String parentCatalog, final String parentSchema, final String parentTable,
			final String foreignCatalog, final String foreignSchema, final String foreignTable,
			final String api)
				throws SQLException {

		final boolean prepare = getPrepareMetadataSql();
		final String actualParrentSchemaPattern = toAllIfNullPattern(parentSchema);
		final String actualForeignSchemaPattern = toAllIfNullPattern(foreignSchema);

		if (psCrossReference == null || !prepare) {
			final String sql = 
			FIXED_FOREIGNKEYS_SQL
			+ " AND FT.TBNAME = RT.TBNAME"			
			+ " AND (RTRIM(RT.REFTBCREATOR) " 
			+ likeParam(prepare, actualParrentSchemaPattern) + ")"
			+ " AND (RTRIM(RT.CREATOR) "
			+ likeParam(prepare, actualForeignSchemaPattern) + ")"
			+ " AND RT.REFTBNAME = " + param(prepare, parentTable)
			+ " AND RT.TBNAME = " + param(prepare, foreignTable) // Foreign
			+ " ORDER BY 6, 7, 9";
			if (!prepare) {
				return executeQuery(sql);
			}
			psCrossReference = prepareMetaDataStatement(sql, api);
		}

		psCrossReference.setString(1, actualParrentSchemaPattern);
		psCrossReference.setString(2, actualForeignSchemaPattern);
		psCrossReference.setString(3, parentTable);
		psCrossReference.setString(4, foreignTable);

		return psCrossReference.executeQuery();
	}

	private ResultSet getCrossReference0StoredProcedure(
			final String parentCatalog, final String parentSchema, final String parentTable,
			final String foreignCatalog, final String foreignSchema, final String foreignTable,
			final String api) throws SQLException {
		if (csForeignKeys == null) {
			csForeignKeys = prepareForeignKeysCall(api);
		}
		csForeignKeys.setString(1, parentCatalog);
		csForeignKeys.setString(2, parentSchema);
		csForeignKeys.setString(3, parentTable);
		csForeignKeys.setString(4, foreignCatalog);
		csForeignKeys.setString(5, foreignSchema);
		csForeignKeys.setString(6, foreignTable);
		csForeignKeys.setString(7, SP_OPTIONS + ";IMPORTEDKEY=0;EXPORTEDKEY=0");
		return csForeignKeys.executeQuery();
	}

	@Override
	protected int getDefaultTransactionIsolation0() {
		return getDefaultTransactionIsolationLevel();
	}

	@Override
	protected synchronized ResultSet getExportedKeys0(
			final String catalog, final String schema, final String table,
			final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
			return getExportedKeys0StoredProcedure(catalog, schema, table, api);
		}
		return getExportedKeys0Sql(catalog, schema, table, api);
	}

	private synchronized ResultSet getExportedKeys0Sql(
			final String catalog, final String schema, final String table, final String api)
				throws SQLException {

		final boolean prepare = getPrepareMetadataSql();

		if (psExportedKeys == null || !prepare) {
			final String sql = FIXED_FOREIGNKEYS_SQL 
					+ " AND RT.REFTBCREATOR  = " + param(prepare, schema)
					+ " AND RT.REFTBNAME = " + param(prepare, table)
					+ " ORDER BY 6, 7, 9"
					+ "";
			if (!prepare) {
				return executeQuery(sql);
			}
			psExportedKeys = prepareMetaDataStatement(sql, api);
		}

		psExportedKeys.setString(1, schema);
		psExportedKeys.setString(2, table);

		return psExportedKeys.executeQuery();
	}

	private ResultSet getExportedKeys0StoredProcedure(
			final String catalog, final String schema, final String table, final String api)
				throws SQLException {
		if (csForeignKeys == null) {
			csForeignKeys = prepareForeignKeysCall(api);
		}
		csForeignKeys.setString(1, catalog);
		csForeignKeys.setString(2, schema);
		csForeignKeys.setString(3, table);
		csForeignKeys.setString(4, null);
		csForeignKeys.setString(5, null);
		csForeignKeys.setString(6, null);
		csForeignKeys.setString(7, SP_OPTIONS + ";IMPORTEDKEY=0;EXPORTEDKEY=1");
		return csForeignKeys.executeQuery();
	}

	@Override
	protected ResultSet getFunctions0(
			final String catalog, final String schemaPattern, final String functionNamePattern)
				throws SQLException {
		return super.getFunctions0(catalog, schemaPattern, functionNamePattern);
	}

	@Override
	protected String getGetTablesColumnsSql(final String tableTypeCases) {
        //SYSIBM.SYSTABLES  字段 TYPE 代表表类型
		return
		" RTRIM(DBNAME) as TABLE_CAT, CREATOR as TABLE_SCHEM, NAME as TABLE_NAME, (CASE"
		+ tableTypeCases
		+ " ELSE '' END) AS TABLE_TYPE"
		+ ", REMARKS"
		+ ", NULLIF(1,1) as TYPE_CAT"
		+ ", NULLIF(1,1) as TYPE_SCHEM"
		+ ", NULLIF(1,1) as TYPE_NAME"
		+ ", NULLIF(1,1) as SELF_REFERENCING_COL_NAME"
		+ ", NULLIF(1,1) as REF_GENERATION"
		+ ""
		;
	}

	@Override
	protected String getGetTablesOwnerColumn() {
        //SYSIBM.SYSTABLES  字段 CREATOR 代表表的所有者
		return "CREATOR";
	}

	@Override
	protected String getGetTablesTableNameColumn() {
        //SYSIBM.SYSTABLES  字段 NAME 代表表的名称
		return "NAME";
	}

	@Override
	protected String getGetTablesTypeColumn() {
        //SYSIBM.SYSTABLES  字段 TYPE 代表表的类型
		return "TYPE";
	}

	@Override
	protected synchronized ResultSet getImportedKeys0(
			final String catalog, final String schema, final String table, final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
			return getImportedKeys0StoredProcedure(catalog, schema, table, api);
		}
		return getImportedKeys0Sql(catalog, schema, table, api);
	}

	private synchronized ResultSet getImportedKeys0Sql(
			final String catalog, final String schema, final String table, final String api)
				throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		if (psImportedKeys == null || !prepare) {
			final String sql = FIXED_FOREIGNKEYS_SQL
					+ " AND RT.CREATOR = " + param(prepare, schema)
					+ " AND FT.TBNAME = " + param(prepare, table)
					+ " ORDER BY 2, 3, 9"
					+ "";
			if (!prepare) {
				return executeQuery(sql);
			}
			psImportedKeys = prepareMetaDataStatement(sql, api);
		}
		psImportedKeys.setString(1, schema);
		psImportedKeys.setString(2, table);
		return psImportedKeys.executeQuery();
	}

	private ResultSet getImportedKeys0StoredProcedure(
			final String catalog, final String schema, final String table, final String api)
				throws SQLException {
		if (csForeignKeys == null) {
			csForeignKeys = prepareForeignKeysCall(api);
		}
		csForeignKeys.setString(1, null);
		csForeignKeys.setString(2, null);
		csForeignKeys.setString(3, null);
		csForeignKeys.setString(4, catalog);
		csForeignKeys.setString(5, schema);
		csForeignKeys.setString(6, table);
		csForeignKeys.setString(7, SP_OPTIONS + ";IMPORTEDKEY=1;EXPORTEDKEY=0");
		return csForeignKeys.executeQuery();
	}

	@Override
	protected synchronized ResultSet getIndexInfo0(
			final String catalog, final String schema, final String table,
            final boolean unique, final boolean approximate, final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //catalog 为 SYSPROC 时就是通过 CALL SYSIBM.SQLSTATISTICS 来解决问题了
			return getIndexInfo0StoredProcedure(catalog, schema, table, unique, approximate, api);
		}
		return getIndexInfo0Sql(catalog, schema, table, unique, approximate, api);
	}

	private synchronized ResultSet getIndexInfo0Sql(
			final String catalog, final String schema, final String table,
            final boolean unique, final boolean approximate, final String api)
				throws SQLException {
		
		final boolean prepare = getPrepareMetadataSql();
		final String actualUnique = unique ? "\u0000" : "%";
		final String actualSchemaPattern = toAllIfNullPattern(schema);
		final String actualTablePattern = toAllIfNullPattern(table);

		if (psIndexInfo == null || !prepare) {
			final String sql = 
					"SELECT "
					+ "        RTRIM(IT.DBNAME) as TABLE_CAT, "
					+ "        IT.TBCREATOR as TABLE_SCHEM, "
					+ "        IT.TBNAME as TABLE_NAME, "
					+ "        (CASE IT.UNIQUERULE "
					+ "                WHEN 'D' THEN 1 " // non-unique index
					+ "                WHEN '1' THEN 0 "
					+ "                WHEN '0' THEN 0 "
					+ "        ELSE 0 END) as NON_UNIQUE, "
					+ "        ' ' as INDEX_QUALIFIER, "
					+ "        IT.NAME as INDEX_NAME, "
					+ "        1 as TYPE, " // tableIndexClustered
					+ "        KT.COLSEQ as ORDINAL_POSITION, "
					+ "        KT.COLNAME as COLUMN_NAME, "
					+ "        KT.ORDERING as ASC_OR_DESC, "
					+ "        IT.COLCOUNT as CARDINALITY, "
					+ "        0 as PAGES, "
					+ "        ' ' as FILTER_CONDITION "
					+ "FROM SYSIBM.SYSKEYS KT, SYSIBM.SYSINDEXES IT "
					+ "WHERE "
					+ "        KT.IXNAME = IT.NAME "
					+ "        AND KT.IXCREATOR = IT.CREATOR "
					+ "        AND IT.CLUSTERED = 'Y' "
					+ "        AND (IT.UNIQUERULE LIKE " 
					+ param(prepare, actualUnique) + " or IT.UNIQUERULE <> 'D') " // with unique set, non-unique ('D') indexes are left out
					+ "        AND (RTRIM(IT.CREATOR) "
					+ likeParam(prepare, actualSchemaPattern) 
					+ ")"
					+ "        AND (RTRIM(IT.TBNAME) "
					+ likeParam(prepare, actualTablePattern) 
					+ ") " // [TABLE_NAME]
					
					+ "UNION ALL SELECT "
					+ "        RTRIM(IT.DBNAME) as TABLE_CAT, "
					+ "        IT.TBCREATOR as TABLE_SCHEM, "
					+ "        IT.TBNAME as TABLE_NAME, "
					+ "        (CASE IT.UNIQUERULE "
					+ "                WHEN 'D' THEN 1 " // non-unique index
					+ "                WHEN '1' THEN 0 "
					+ "                WHEN '0' THEN 0 "
					+ "        ELSE 0 END) as NON_UNIQUE, "
					+ "        ' ' as INDEX_QUALIFIER, "
					+ "        IT.NAME as INDEX_NAME, "
					+ "        3 as TYPE, " // tableIndexOther
					+ "        KT.COLSEQ as ORDINAL_POSITION, "
					+ "        KT.COLNAME as COLUMN_NAME, "
					+ "        KT.ORDERING as ASC_OR_DESC, "
					+ "        IT.COLCOUNT as CARDINALITY, "
					+ "        0 as PAGES, "
					+ "        ' ' as FILTER_CONDITION "
					+ "FROM SYSIBM.SYSKEYS KT, SYSIBM.SYSINDEXES IT "
					+ "WHERE "
					+ "        KT.IXNAME = IT.NAME "
					+ "        AND KT.IXCREATOR = IT.CREATOR "
					+ "        AND IT.CLUSTERED <> 'Y' "
					+ "        AND (IT.UNIQUERULE LIKE " 
					+ param(prepare, actualUnique) + " or IT.UNIQUERULE <> 'D') " // with unique set, non-unique ('D') indexes are left out
					+ "        AND (RTRIM(IT.CREATOR) "
					+ likeParam(prepare, actualSchemaPattern) 
					+ ")"
					+ "        AND (RTRIM(IT.TBNAME) "
					+ likeParam(prepare, actualTablePattern) 
					+ ") " // [TABLE_NAME]
					
					+ "UNION ALL SELECT "
					+ "        RTRIM(DBNAME) as TABLE_CAT, "
					+ "        CREATOR as TABLE_SCHEM, "
					+ "        NAME as TABLE_NAME, "
					+ "        0 as NON_UNIQUE, "
					+ "        NULLIF('', '') as INDEX_QUALIFIER, "
					+ "        NULLIF('', '') as INDEX_NAME, "
					+ "        0 as TYPE, "
					+ "        0 as ORDINAL_POSITION, "
					+ "        NULLIF('', '') as COLUMN_NAME, "
					+ "        NULLIF('', '') as ASC_OR_DESC, "
					+ "        0 as CARDINALITY, "
					+ "        0 as PAGES, "
					+ "        NULLIF('', '') as FILTER_CONDITION "
					+ "FROM SYSIBM.SYSTABLES "
					+ "WHERE "
					+ "        (RTRIM(CREATOR) "
					+ likeParam(prepare, actualSchemaPattern)
					+ ")"
					+ "        AND (RTRIM(NAME) "
					+ likeParam(prepare, actualTablePattern) + ") " //[TABLE_NAME] 
					+ "ORDER BY 4, 7, 6, 8"	
					+ "";
			if (!prepare) {
				return executeQuery(sql);
			}
			psIndexInfo = prepareMetaDataStatement(sql, api);
		}

		psIndexInfo.setString(1, actualUnique);
		psIndexInfo.setString(2, actualSchemaPattern);
		psIndexInfo.setString(3, actualTablePattern);
		psIndexInfo.setString(4, actualUnique);
		psIndexInfo.setString(5, actualSchemaPattern);
		psIndexInfo.setString(6, actualTablePattern);
		psIndexInfo.setString(7, actualSchemaPattern);
		psIndexInfo.setString(8, actualTablePattern);
		
		return psIndexInfo.executeQuery();
	}

	protected synchronized ResultSet getIndexInfo0StoredProcedure(
			final String catalog, final String schema, final String table,
			final boolean unique, final boolean approximate, final String api)
				throws SQLException {
		
		//通过 CALL SYSIBM.SQLSTATISTICS 查询
		final String sql = "call SYSIBM.SQLSTATISTICS(?,?,?,?,?,?)";
		if (csStats == null) {
			csStats = prepareMetaDataCall(sql, api);
		}
		csStats.setString(1, catalog);
		csStats.setString(2, schema);
		csStats.setString(3, table);
		csStats.setShort(4, (short)(unique ? 0 : 1)); //0 if indexes for UNIQUE values only are to be returned; 1 if all indexes are to be returned.
		csStats.setShort(5, (short)(approximate ? 1 : 0)); //0 if numeric cardinality values are to be returned; 1 if statistical values that are less expensive to acquire are to be returned. 
		csStats.setString(6, SP_OPTIONS);
		return csStats.executeQuery();
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		final String method = traceEntry("getMaxTableNameLength()");
		final int result = 128;
		traceExit(method, result);
		return result;
	}

	@Override
	protected synchronized ResultSet getPrimaryKeys0(
			final String schema, final String table, final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
			return getPrimaryKeys0StoredProcedure(schema, table, api);
		}
		return super.getPrimaryKeys0(schema, table, api);
	}

	private synchronized ResultSet getPrimaryKeys0StoredProcedure(
			final String schema, final String table, final String api)
				throws SQLException {
		final String sql = "call SYSIBM.SQLPRIMARYKEYS('',?,?,?)";
		if (csPrimaryKeys == null) {
			csPrimaryKeys = prepareMetaDataCall(sql, api);
		}
		csPrimaryKeys.setString(1, schema);
		csPrimaryKeys.setString(2, table);
		csPrimaryKeys.setString(3, SP_OPTIONS);
		return csPrimaryKeys.executeQuery();
	}

	@Override
	protected String getPrimaryKeysSql(boolean prepare, String schema, String table) {
        //从 SYSIBM.SYSKEYS 表和 SYSIBM.SYSINDEXES 表里面去取
		return "SELECT IT.DBNAME as TABLE_CAT, "
				+ "IT.TBCREATOR as TABLE_SCHEM, "
				+ "IT.TBNAME as TABLE_NAME, " //
				+ "KT.COLNAME as COLUMN_NAME, "
				+ "KT.COLSEQ as KEY_SEQ, "
				+ "IT.NAME as PK_NAME "
				+ "FROM SYSIBM.SYSKEYS KT, SYSIBM.SYSINDEXES IT "
				+ "WHERE IT.UNIQUERULE = 'P' AND "
				+ "IT.CREATOR = KT.IXCREATOR AND "
				+ "KT.IXNAME = IT.NAME AND "
				+ "IT.TBCREATOR = " + param(prepare, schema) + " AND "
				+ "IT.TBNAME = " + param(prepare, table) 
				+ " ORDER BY 4"
				+ "";
	}

	@Override
	protected ResultSet getProcedureColumns0(final String catalog, final String schemaPattern, final String procedureNamePattern, final String columnNamePattern, final String api) throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //catalog 为 SYSPROC 时就通过 CALL SYSIBM.SQLPROCEDURECOLS 来解决问题
			return getProcedureColumns0StoredProcedure(catalog, schemaPattern, procedureNamePattern, columnNamePattern, api);
		}
		return getProcedureColumns0Sql(catalog, schemaPattern, procedureNamePattern, columnNamePattern, api);
	}

	private synchronized ResultSet getProcedureColumns0Sql(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern, String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		
		final String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		final String actualProcedureNamePattern = toAllIfNullPattern(procedureNamePattern);
		final String actualColumnNamePattern = toAllIfNullPattern(columnNamePattern);

		
		if (psGetProcedureColumns == null || !prepare) {
			
			final String sql = 
					"SELECT "
							+ "        '' as PROCEDURE_CAT, " // Procedure catalog (may be null) 
							+ "        P.SCHEMA as PROCEDURE_SCHEM, " // Procedure schema (may be null) 
							+ "        RTRIM(P.NAME) as PROCEDURE_NAME, " // Procedure name
							+ "        P.PARMNAME as COLUMN_NAME, " // Column/parameter name
							+ "        (CASE "
							+ "                WHEN P.ROWTYPE = 'P' THEN 1"// procedureColumnIn
							+ "                WHEN P.ROWTYPE = 'B' THEN 2"// procedureColumnInOut
							+ "                WHEN P.ROWTYPE = 'O' THEN 4"// procedureColumnOut
							+ "        ELSE 0 END) AS COLUMN_TYPE , "
							+ dataTypeColumnSql("P.TYPENAME", false) // SQL type from java.sql.Types
							+ "        (CASE " // Name corresponding to DATA_TYPE
							+ "                WHEN (P.TYPENAME = 'CHAR' AND P.SUBTYPE ='B') THEN CHAR('CHAR() FOR BIT DATA') "
							+ "                WHEN (P.TYPENAME = 'VARCHAR' AND P.SUBTYPE ='B') THEN CHAR('VARCHAR() FOR BIT DATA') "
							+ "                WHEN (P.TYPENAME = 'VARG') THEN CHAR('VARGRAPHIC') "
							+ "                WHEN (P.TYPENAME = 'LONGVARG') THEN CHAR('LONG VARGRAPHIC') "
							+ "        ELSE CHAR(P.TYPENAME) END) AS TYPE_NAME, "
							+ "        (CASE " // Column size
							+ "                WHEN P.TYPENAME = 'SMALLINT' THEN 5  "// For numeric datatypes
							+ "                WHEN P.TYPENAME = 'INTEGER' THEN  10  "// For numeric datatypes
							+ "                WHEN P.TYPENAME = 'BIGINT' THEN  19"// For numeric datatypes
							+ "                WHEN P.TYPENAME = 'FLOAT' THEN (P.LENGTH*2 - 1)  "// For numeric datatypes
							+ "                WHEN P.TYPENAME = 'DECFLOAT' AND P.LENGTH = 8 THEN 16  "
							+ "                WHEN P.TYPENAME = 'DECFLOAT' AND P.LENGTH = 16 THEN 34  "
							+ "                WHEN P.TYPENAME = 'DATE' THEN 10  "
							+ "                WHEN P.TYPENAME = 'TIME' THEN 8  "
							+ "                WHEN P.TYPENAME = 'TIMESTMP' THEN 26  "
							+ "                WHEN P.TYPENAME = 'ROWID' THEN 40  "
							+ "                WHEN P.TYPENAME = 'XML' THEN 2147483647  "
							+ "        ELSE P.LENGTH END) AS PRECISION, " // For character datatypes
							+ "        (CASE WHEN P.TYPENAME = 'XML' THEN 2147483647 ELSE P.LENGTH END) AS LENGTH,  "
							+ "        P.SCALE, "
							+ "        10 as RADIX, "
							+ "        (CASE WHEN R.NULL_CALL = 'Y' THEN 1 ELSE 0 END) AS NULLABLE , " // Nullable
							+ "        '' as REMARKS," // Comment
							+ "        '' as COLUMN_DEF," // Default value to use
							+ "        0 as SQL_DATA_TYPE,"
							+ "        0 as SQL_DATETIME_SUB,"
							+ "        0 as CHAR_OCTET_LENGTH,"
							+ "        P.ORDINAL as ORDINAL_POSITION,"
							+ "        (CASE WHEN R.NULL_CALL = 'Y' THEN 'YES' ELSE 'NO' END) AS IS_NULLABLE , "
							+ "        RTRIM(P.NAME) as SPECIFIC_NAME "
							+ "FROM SYSIBM.SYSROUTINES R, SYSIBM.SYSPARMS P "
							+ "WHERE "
							+ "        R.SCHEMA = P.SCHEMA "
							+ "        AND R.NAME = P.NAME "
							+ "        AND R.ROUTINETYPE = P.ROUTINETYPE  "
							+ "        AND P.ROUTINETYPE = 'P' "
							+ "        AND (RTRIM(P.SCHEMA) "
							+ likeParam(prepare, actualSchemaPattern) + ") "
							+ "        AND (RTRIM(P.NAME) "
							+ likeParam(prepare, actualProcedureNamePattern) + ") "
							+ "        AND (RTRIM(P.PARMNAME) "
							+ likeParam(prepare, actualColumnNamePattern) + ") "
							+ "ORDER BY 2, 3, 18 "
							+"";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetProcedureColumns = prepareMetaDataStatement(sql, api);
		}

		psGetProcedureColumns.setString(1, actualSchemaPattern);
		psGetProcedureColumns.setString(2, actualProcedureNamePattern);
		psGetProcedureColumns.setString(3, actualColumnNamePattern);

		return psGetProcedureColumns.executeQuery();
	}

	private ResultSet getProcedureColumns0StoredProcedure(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern, String api) throws SQLException {
		final String sql = "call SYSIBM.SQLPROCEDURECOLS('', ?, ?, ?, ?)";
		if (csGetProcedureCols == null) {
			csGetProcedureCols = prepareMetaDataCall(sql, api);
		}
		csGetProcedureCols.setString(1, schemaPattern);
		csGetProcedureCols.setString(2, procedureNamePattern);
		csGetProcedureCols.setString(3, columnNamePattern);
		csGetProcedureCols.setString(4, SP_OPTIONS);
		return csGetProcedureCols.executeQuery();
	}

	@Override
	protected synchronized ResultSet getProcedures0(
			final String catalog, final String schemaPattern,
			final String procedureNamePattern,
			final String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		final String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		final String actualProcedureNamePattern = toAllIfNullPattern(procedureNamePattern);

		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //catalog 为 SYSPROC 时就通过 CALL SYSIBM.SQLPROCEDURES 来解决问题
			final String sql = "call SYSIBM.SQLPROCEDURES('',?,?,?)";
			if (csGetProcedures == null) {
				csGetProcedures = prepareMetaDataCall(sql, api);
			}
			csGetProcedures.setString(1, actualSchemaPattern);
			csGetProcedures.setString(2, actualProcedureNamePattern);
			csGetProcedures.setString(3, SP_OPTIONS);
			return csGetProcedures.executeQuery();
		}

		if (psGetProcedures == null || !prepare) {
			final String sql = 
			"SELECT '' as PROCEDURE_CAT, "
			+ "SCHEMA as PROCEDURE_SCHEM, "
			+ "RTRIM(NAME) as PROCEDURE_NAME, "
			+ "REMARKS, "
			+ "(CASE WHEN RESULT_SETS > 0 THEN 2 ELSE 1 END) AS PROCEDURE_TYPE, "
			+ "RTRIM(NAME) as SPECIFIC_NAME "
			+ "FROM SYSIBM.SYSROUTINES "
			+ "WHERE (RTRIM(SCHEMA) "
			+ likeParam(prepare, actualSchemaPattern) + ") "
			+ "AND (RTRIM(NAME) "
			+ likeParam(prepare, actualProcedureNamePattern) + ") "
			+ "ORDER BY 2, 3";
			if (!prepare) {
				return executeQuery(sql);
			}
			psGetProcedures = prepareMetaDataStatement(sql, api);
		}
		psGetProcedures.setString(1, actualSchemaPattern);
		psGetProcedures.setString(2, actualProcedureNamePattern);
		return psGetProcedures.executeQuery();
	}

	private String getRealSchemaPattern(String schemaPattern) {
		if (schemaPattern != null) {
			return schemaPattern;
		}
		if (getDvDataSource().getGetTablesSchemaFilter() != null) {
			return getDvDataSource().getGetTablesSchemaFilter();
		}
		return getDvDataSource().getUser();
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		final String method = traceEntry("getRowIdLifetime()");
			final RowIdLifetime result = RowIdLifetime.ROWID_VALID_FOREVER;
		traceExit(method, result);
		return result;
	}

	@Override
	public String getSchema() throws SQLException {
		return specialRegisters.getCurrentSchema();
	}

	@Override
	protected synchronized ResultSet getSchemas0(
			final String catalog, final String schemaPattern, final String api)
				throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //catalog 为 SYSPROC 时就通过 CALL SYSIBM.SQLTABLES 来解决问题
			if (csGetSchemas == null) {
				csGetSchemas = prepareMetaDataCall("CALL SYSIBM.SQLTABLES('',?,'%','',?)", api);
			}
			csGetSchemas.setString(1, schemaPattern);
			csGetSchemas.setString(
					2, 
					SP_OPTIONS 
					+ ";GETSCHEMAS=1;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CONVERTTOLONG=0;");
			return csGetSchemas.executeQuery();
		}
		
		//SYSIBM.SYSSCHEMAAUTH 表
		//SYSIBM.SYSTABLES 表
		//SYSIBM.SYSROUTINES 表
		//返回 TABLE_SCHEM 和 SYSNULL TABLE_CATALOG
		return executeMetaDataQuery(
				"SELECT DISTINCT RTRIM(SCHEMANAME) AS TABLE_SCHEM, " + //
				"NULLIF(1,1) AS TABLE_CATALOG "
				+ "FROM SYSIBM.SYSSCHEMAAUTH "
				+ "WHERE (RTRIM(SCHEMANAME) " + likeParam(false, toAllIfNullPattern(schemaPattern)) + ") "
				+ "UNION "
				+ "SELECT DISTINCT RTRIM(CREATOR) AS TABLE_SCHEM, " + //
				"NULLIF(1,1) AS TABLE_CATALOG "
				+ "FROM SYSIBM.SYSTABLES "
				+ "WHERE (RTRIM(CREATOR) " + likeParam(false, toAllIfNullPattern(schemaPattern)) + ") "
				+ "UNION "
				+ "SELECT DISTINCT RTRIM(SCHEMA) AS TABLE_SCHEM, " + //
				"NULLIF(1,1) AS TABLE_CATALOG "
				+ "FROM SYSIBM.SYSROUTINES "
				+ "WHERE (RTRIM(SCHEMA) " + likeParam(false, toAllIfNullPattern(schemaPattern)) + ")");
	}

	@Override
	public String getStringFunctions() throws SQLException {
		final String method = traceEntry("getStringFunctions()");
		final String result = "ASCII,BLOB,CLOB,CONCAT,DBCLOB,GRAPHIC,HEX,INSERT,LCASE,LEFT,LENGTH,LOCATE,LOWER,LTRIM,POSSTR,REPEAT,REPLACE,RIGHT,RTRIM,SPACE,STRIP,SUBSTR,TRUNC,TRUNCATE,UCASE,UPPER,VARCHAR,VARGRAPHIC";
		traceExit(method, result);
		return result;
	}

	@Override
	protected ResultSet getTablePrivileges0(final String catalog, final String schemaPattern, final String tableNamePattern, final String api) throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
            //catalog 为 SYSPROC 时就通过 CALL SYSIBM.SQLTABLEPRIVILEGES 来解决问题
			return getTablePrivileges0StoredProcedure(catalog, schemaPattern, tableNamePattern, api);
		}
		return getTablePrivileges0Sql(catalog, schemaPattern, tableNamePattern, api);
	}

	private synchronized ResultSet getTablePrivileges0Sql(String catalog, String schemaPattern, String tableNamePattern, String api) throws SQLException {
		final boolean prepare = getPrepareMetadataSql();
		final String actualSchemaPattern = toAllIfNullPattern(schemaPattern);
		final String actualTableNamePattern = toAllIfNullPattern(tableNamePattern);
	
		if (psTablePrivileges == null || !prepare) {
			final String sql = 
			"SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "ALTER", actualSchemaPattern, actualTableNamePattern)
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "DELETE", actualSchemaPattern, actualTableNamePattern)
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "INDEX", actualSchemaPattern, actualTableNamePattern)
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "INSERT", actualSchemaPattern, actualTableNamePattern)
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "REFERENCES", actualSchemaPattern, actualTableNamePattern)
					+ " AND REFCOLS <> '*' "
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "SELECT", actualSchemaPattern, actualTableNamePattern)
					+ "UNION ALL SELECT "
					+ getTablePrivilegesSelectFragment(prepare, "UPDATE", actualSchemaPattern, actualTableNamePattern)
					+ " AND UPDATECOLS <> '*' "
					+ "ORDER BY 2, 3, 6"
					+ "";
			if (!prepare) {
				return executeQuery(sql);
			}
			psTablePrivileges = prepareMetaDataStatement(sql, api);
		}

		for (int i = 0; i < 14; i += 2) {
			psTablePrivileges.setString(i + 1, actualSchemaPattern);// schemaPattern
			psTablePrivileges.setString(i + 2, actualTableNamePattern);// tableNamePattern
		}

		return psTablePrivileges.executeQuery();
	}

	protected ResultSet getTablePrivileges0StoredProcedure(String catalog, String schemaPattern, String tableNamePattern, String api) throws SQLException {
		final String sql = "call SYSIBM.SQLTABLEPRIVILEGES(?,?,?,?)";
		if (csTablePrivs == null) {
			csTablePrivs = prepareMetaDataCall(sql, api);
		}
		csTablePrivs.setString(1, catalog);
		csTablePrivs.setString(2, schemaPattern);
		csTablePrivs.setString(3, tableNamePattern);
		csTablePrivs.setString(4, SP_OPTIONS);
		return csTablePrivs.executeQuery();
	}

	private String getTablePrivilegesSelectFragment(final boolean prepare, final String privilege, final String schemaPattern, final String tableNamePattern) {
		
		return
		"   DBNAME as TABLE_CAT,"
		+ "   TCREATOR as TABLE_SCHEM,"
		+ "   TTNAME as TABLE_NAME,"
		+ "   GRANTOR,"
		+ "   GRANTEE,"
		+ "   '" + privilege + "' as PRIVILEGE,"
		+ "   (CASE WHEN " + privilege + "AUTH = 'G' THEN 'YES' ELSE 'NO' END) as IS_GRANTABLE "
		+ "FROM SYSIBM.SYSTABAUTH "
		+ "WHERE"
		+ "   " + privilege + "AUTH IN ('G','Y')"
		+ "   AND (RTRIM(TCREATOR) "
		+ likeParam(prepare, schemaPattern) 
		+ ") "
		+ "   AND (RTRIM(TTNAME) "
		+ likeParam(prepare, tableNamePattern) 
		+ ") "
		+ "";
	}

	@Override
	protected ResultSet getTables0(String schemaPattern, String tableNamePattern, String[] types, String api) throws SQLException {
		schemaPattern = getRealSchemaPattern(schemaPattern);
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) { //就通过 CALL SYSIBM.SQLTABLES 来解决问题
			return getTables0StoredProcedure(schemaPattern, tableNamePattern, types, api);
		}
		return super.getTables0(schemaPattern, tableNamePattern, types, api);
	}

	protected ResultSet getTables0StoredProcedure(String schemaPattern, String tableNamePattern, String[] types, String api) throws SQLException {
		final StringBuilder typesString = new StringBuilder();
		if (types != null) {
			for (final String type : types) {
				typesString.append(type).append(',');
			}
			// drop the trailing comma
			if (typesString.length() > 0) {
				typesString.deleteCharAt(typesString.length() - 1);
			}
		}

		final String sql = "call SYSIBM.SQLTABLES(?,?,?,?,?)";
		if (csTables == null) {
			csTables = prepareMetaDataCall(sql, api);
		}
		csTables.setString(1, null);
		csTables.setString(2, schemaPattern);
		csTables.setString(3, tableNamePattern);
		csTables.setString(4, typesString.toString());
		csTables.setString(5, SP_OPTIONS);
		return csTables.executeQuery();
	}

	@Override
	protected String getTablesFromClause() {
		return "SYSIBM.SYSTABLES";
	}

	@Override
	protected ResultSet getTableTypes0(String api)
			throws SQLException {
		if (getDvDataSource().getCatalogPrefix() == DvCatalogPrefix.SYSPROC) {
			return getTableTypes0StoredProcedure(api);
		}
		return getTableTypes0Sql(api);
	}

	private ResultSet getTableTypes0Sql(String api)
			throws SQLException {
		// Just create public tableTypes.
		final DvColumnMetaData[] dvColumnMetaData = tableTypesColumnMetaData();
		return createLocalResultSet(dvColumnMetaData, new Object[][] {
				{TableType.ALIAS.getName()},
				{TableType.AUXILIARY_TABLE.getName()},
				{TableType.GLOBAL_TEMPORARY.getName()},
				{TableType.MATERIALIZED.getName()},
				{TableType.SYNONYM.getName()},
				{TableType.SYSTEM_TABLE.getName()},
				{TableType.TABLE.getName()},
				{TableType.VIEW.getName()}});
	}


	private ResultSet getTableTypes0StoredProcedure(String api)
			throws SQLException {
		if (csGetTableTypes == null) {
			csGetTableTypes = prepareMetaDataCall(
					"CALL SYSIBM.SQLTABLES('','','','',?)", api);
			csGetTableTypes.setString(
					1, SP_OPTIONS + ";GETTABLETYPES=1;");
		}
		return csGetTableTypes.executeQuery();
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		final String method = traceEntry("getTimeDateFunctions()");
		final String result = "ALTDATE,ALTTIME,CURDATE,CURTIME,CURTIMESTAMP,DATE,DAY,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,DAYS,HOUR,JULIAN_DAY,MICROSECOND,MIDNIGHT_SECONDS,MINUTE,MONTH,NOW,QUARTER,SECOND,TIME,TIMESTAMP,WEEK,YEAR";
		traceExit(method, result);
		return result;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		// DB2 LUW: read the isolation from the special registers;
		// otherwise the plan's isolation level is used
		if (isDb2Luw()) {
			return specialRegisters.getTransactionIsolation();
		}

		return getDvDataSource().getPlanTransactionIsolationLevel();
	}

	@Override
	public boolean isDb2() {
		return true;
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		final String method = traceEntry("locatorsUpdateCopy()");
			final boolean result = true;
		traceExit(method, result);
		return result;
	}

	protected CallableStatement prepareForeignKeysCall(String api)
			throws SQLException {
		final String sql = "call SYSIBM.SQLFOREIGNKEYS(?,?,?,?,?,?,?)";
		return prepareMetaDataCall(sql, api);
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		final String method = traceEntry("supportsAlterTableWithAddColumn()");
			final boolean result = true;
		traceExit(method, result);
		return result;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		final String method = traceEntry("supportsAlterTableWithDropColumn()");
			final boolean result = true;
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

	/**
	 * 计算表字段的 buffer_length
	 */
	private String sysColumnsBufferLengthSql() {
		return
				"(CASE WHEN COLTYPE = 'CLOB' OR COLTYPE = 'BLOB' OR COLTYPE = 'DBCLOB' THEN LENGTH2 "//   物理长度
				+ " WHEN COLTYPE = 'XML' THEN 2147483647 " // BUFFER_LENGTH 类型为 XML 时，值为  2147483647
				+ " WHEN COLTYPE = 'DECFLOAT' AND LENGTH = 8 THEN 23 " // BUFFER_LENGTH 类型为 DECFLOAT 时， 值为 23
				+ " WHEN COLTYPE = 'DECFLOAT' AND LENGTH = 16 THEN 42 "
				+ " ELSE LENGTH END) AS BUFFER_LENGTH, " //BUFFER_LENGTH 就是  实际的字段LENGTH值
		;
	}

	/**
	 * 计算表字段的 COLUMN_SIZE
	 */
	private String sysColumnsColumnSizeSql() {
		return
				"(CASE WHEN COLTYPE = 'CLOB' OR COLTYPE = 'BLOB' OR COLTYPE = 'DBCLOB' THEN LENGTH2 "
				+ " WHEN COLTYPE = 'SMALLINT' THEN 5 "
				+ " WHEN COLTYPE = 'INTEGER' THEN  10 "
				+ " WHEN COLTYPE = 'BIGINT' THEN  19 "
				+ " WHEN COLTYPE = 'FLOAT' THEN (LENGTH*2 - 1) "
				+ " WHEN COLTYPE = 'DECFLOAT' AND LENGTH = 8 THEN 16 "
				+ " WHEN COLTYPE = 'DECFLOAT' AND LENGTH = 16 THEN 34 "
				+ " WHEN COLTYPE = 'DATE' THEN 10 "
				+ " WHEN COLTYPE = 'TIME' THEN 8 "
				+ " WHEN COLTYPE = 'TIMESTMP' THEN 26 "
				+ " WHEN COLTYPE = 'ROWID' THEN 40 "
				+ " WHEN COLTYPE = 'XML' THEN 2147483647 "
				+ " ELSE LENGTH END) AS COLUMN_SIZE, "
		;
	}

	private String sysColumnsDataTypeSql() {
        //根据 SYSCOLUMNS 字段 COLTYPE 转换为对应的 JDBC 类型
		return dataTypeColumnSql("COLTYPE", true);
	}

	@Override
	protected <T extends Enum<T>> Class<T> tableTypeClass() {
		return (Class<T>) TableType.class;
	}
}
