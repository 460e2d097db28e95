// Stand-in for the remote database server: the calls of legacy (ADABAS) data sources.
// CALL SHADOW_ADABAS('statement') runs the wrapped statement on H2, its update count the reply's row
// count; CALL SHADOW_MAP('meta', command, type, catalog, schema, name, column) and DVS_MAP('META',
// command, ..., schema, name, column) answer the metadata commands from H2's DatabaseMetaData.
package com.rs.dv.standin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: the legacy wrapper and map procedures. The wrapped
 * statement is the call's only argument; the map procedures take the command as their second
 * argument and the catalog, schema, name and column patterns as their last four. H2 takes the
 * schema and table of its primary key and column privilege calls as names, so those run for each
 * table the patterns match.
 */
final class LegacyCalls {

    private LegacyCalls() {
    }

    /**
     * @return whether the procedure is one of the legacy procedures
     */
    static boolean serves(final String procedure) {
        final String name = procedure.toUpperCase(Locale.ROOT);
        return name.equals("SHADOW_ADABAS") || name.equals("SHADOW_MAP") || name.equals("DVS_MAP");
    }

    /** A catalog call that takes one table by its schema and name. */
    private interface TableCall {
        ResultSet rows(String schema, String table) throws SQLException;
    }

    /**
     * @param h2 the session's connection
     * @param procedure a procedure {@link #serves} serves
     * @param values the call's arguments
     * @param reply the reply, which takes the update count of a wrapped statement without rows
     * @return the rows, or null for a wrapped statement without rows
     */
    static ResultSet call(final Connection h2, final String procedure, final Object[] values, final Reply reply) throws SQLException {
        if ("SHADOW_ADABAS".equalsIgnoreCase(procedure)) {
            final Statement statement = h2.createStatement();
            if (statement.execute(SqlText.toH2(String.valueOf(values[0])))) {
                return statement.getResultSet();
            }
            reply.rowCount(statement.getUpdateCount());
            return null;
        }
        final DatabaseMetaData metaData = h2.getMetaData();
        final int n = values.length;
        final String schema = pattern(values[n - 3]);
        final String name = pattern(values[n - 2]);
        final String column = pattern(values[n - 1]);
        switch (String.valueOf(values[1]).toLowerCase(Locale.ROOT)) {
        case "jtables":
            return CatalogProcedures.copy(metaData.getTables(null, schema, name, null), 4);
        case "jcolumns":
            return metaData.getColumns(null, schema, name, column);
        case "primarykeys":
            return eachTable(metaData, schema, name, (tableSchema, table) -> metaData.getPrimaryKeys(null, tableSchema, table));
        case "columnprivileges":
            return eachTable(metaData, schema, name, (tableSchema, table) -> metaData.getColumnPrivileges(null, tableSchema, table, column));
        case "procedures":
            return metaData.getProcedures(null, schema, name);
        case "procedurecolumns":
        case "jprocedurecolumn":
            return withModes(h2, metaData.getProcedureColumns(null, schema, name, column));
        case "describeparam":
            // The schema and name of a CALL's text, which SQL takes in upper case.
            return withModes(h2, metaData.getProcedureColumns(null, schema.toUpperCase(Locale.ROOT), name.toUpperCase(Locale.ROOT), column));
        default:
            throw new SQLFeatureNotSupportedException(procedure + " command " + values[1] + " is not supported by the stand-in.", "0A000", 84);
        }
    }

    /**
     * The rows of a catalog call for every table the schema and name patterns match, in the columns
     * of its answer for no table.
     */
    private static ResultSet eachTable(final DatabaseMetaData metaData, final String schema, final String name, final TableCall call)
            throws SQLException {
        try (ResultSet tables = metaData.getTables(null, schema, name, null); ResultSet none = call.rows("", "")) {
            final SimpleResultSet result = columnsOf(none);
            while (tables.next()) {
                try (ResultSet rows = call.rows(tables.getString("TABLE_SCHEM"), tables.getString("TABLE_NAME"))) {
                    while (rows.next()) {
                        result.addRow(row(rows));
                    }
                }
            }
            return result;
        }
    }

    /**
     * H2's procedure columns, whose parameters are all IN, with the mode each has by its
     * procedure's alias comment.
     */
    private static ResultSet withModes(final Connection h2, final ResultSet columns) throws SQLException {
        final SimpleResultSet result = columnsOf(columns);
        while (columns.next()) {
            final Object[] row = row(columns);
            if (columns.getInt("COLUMN_TYPE") == DatabaseMetaData.procedureColumnIn) {
                row[columns.findColumn("COLUMN_TYPE") - 1] = Procedures.routines(h2, columns.getString("PROCEDURE_SCHEM"), columns.getString("PROCEDURE_NAME"))
                        .get(0).mode(columns.getInt("ORDINAL_POSITION"));
            }
            result.addRow(row);
        }
        columns.close();
        return result;
    }

    /** An empty result in the columns of the given one. */
    private static SimpleResultSet columnsOf(final ResultSet rows) throws SQLException {
        final SimpleResultSet result = new SimpleResultSet();
        final ResultSetMetaData metaData = rows.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            result.addColumn(metaData.getColumnLabel(i), metaData.getColumnType(i), metaData.getPrecision(i), metaData.getScale(i));
        }
        return result;
    }

    /** The values of the current row. */
    private static Object[] row(final ResultSet rows) throws SQLException {
        final Object[] row = new Object[rows.getMetaData().getColumnCount()];
        for (int i = 1; i <= row.length; i++) {
            row[i - 1] = rows.getObject(i);
        }
        return row;
    }

    /** An empty or missing pattern matches everything. */
    private static String pattern(final Object value) {
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }
}
