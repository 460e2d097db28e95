// Stand-in for the remote database server: the calls of legacy (ADABAS) data sources.
// CALL SHADOW_ADABAS('statement') runs the wrapped statement on H2; CALL SHADOW_MAP('meta', command,
// type, catalog, schema, name, column) and DVS_MAP('META', command, ..., schema, name, column)
// answer the metadata commands from H2's DatabaseMetaData.
package com.rs.dv.standin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Stand-in for the remote database server: the legacy wrapper and map procedures. The wrapped
 * statement is the call's only argument; the map procedures take the command as their second
 * argument and the catalog, schema, name and column patterns as their last four.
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

    /**
     * @param h2 the session's connection
     * @param procedure a procedure {@link #serves} serves
     * @param values the call's arguments
     * @return the rows, or null for a wrapped statement without rows
     */
    static ResultSet call(final Connection h2, final String procedure, final Object[] values) throws SQLException {
        if ("SHADOW_ADABAS".equalsIgnoreCase(procedure)) {
            final Statement statement = h2.createStatement();
            return statement.execute(SqlText.toH2(String.valueOf(values[0]))) ? statement.getResultSet() : null;
        }
        final DatabaseMetaData metaData = h2.getMetaData();
        final int n = values.length;
        final String schema = pattern(values[n - 3]);
        final String name = pattern(values[n - 2]);
        final String column = pattern(values[n - 1]);
        switch (String.valueOf(values[1]).toLowerCase(Locale.ROOT)) {
        case "jtables":
            return metaData.getTables(null, schema, name, null);
        case "jcolumns":
            return metaData.getColumns(null, schema, name, column);
        case "primarykeys":
            return metaData.getPrimaryKeys(null, schema, name);
        case "procedures":
            return metaData.getProcedures(null, schema, name);
        case "procedurecolumns":
        case "jprocedurecolumn":
            return metaData.getProcedureColumns(null, schema, name, column);
        default:
            throw new SQLFeatureNotSupportedException(procedure + " command " + values[1] + " is not supported by the stand-in.", "0A000", 84);
        }
    }

    /** An empty or missing pattern matches everything. */
    private static String pattern(final Object value) {
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }
}
