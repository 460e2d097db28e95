// Stand-in for the remote database server: the DB2 catalog procedures SYSIBM.SQLTABLES, SQLCOLUMNS,
// SQLPRIMARYKEYS, SQLSTATISTICS, SQLFOREIGNKEYS, SQLSPECIALCOLUMNS, SQLTABLEPRIVILEGES and
// SQLCOLPRIVILEGES, answered from H2's own DatabaseMetaData with the JDBC column names.
package com.rs.dv.standin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: the DB2 catalog procedures. Arguments come as text (the
 * driver types them locally); the last one is the option string, whose {@code GETSCHEMAS=1},
 * {@code GETTABLETYPES=1}, {@code IMPORTEDKEY=1} and {@code EXPORTEDKEY=1} choose the answer.
 * H2 calls a table {@code BASE TABLE}; the answers call it {@code TABLE}, as DB2 does.
 */
final class CatalogProcedures {

    private static final String BASE_TABLE = "BASE TABLE";

    private CatalogProcedures() {
    }

    /**
     * @param h2 the session's connection
     * @param procedure the procedure name from the CALL
     * @param values the CALL's arguments
     * @return the answer, or null when the procedure is not a catalog procedure
     */
    static ResultSet call(final Connection h2, final String procedure, final Object[] values) throws SQLException {
        final DatabaseMetaData h2MetaData = h2.getMetaData();
        final String options = text(values, values.length - 1);
        switch (procedure.toUpperCase(Locale.ROOT)) {
        case "SYSIBM.SQLTABLES":
            if (options.contains("GETSCHEMAS=1")) {
                return h2MetaData.getSchemas(null, text(values, 1).isEmpty() ? null : text(values, 1));
            } else if (options.contains("GETTABLETYPES=1")) {
                return copy(h2MetaData.getTableTypes(), 1);
            }
            return copy(h2MetaData.getTables(null, pattern(values, 1), pattern(values, 2), types(text(values, 3))), 4);
        case "SYSIBM.SQLCOLUMNS":
            return h2MetaData.getColumns(null, pattern(values, 1), pattern(values, 2), pattern(values, 3));
        case "SYSIBM.SQLPRIMARYKEYS":
            return h2MetaData.getPrimaryKeys(null, pattern(values, 1), pattern(values, 2));
        case "SYSIBM.SQLSTATISTICS":
            return h2MetaData.getIndexInfo(null, pattern(values, 1), pattern(values, 2), "0".equals(text(values, 3)), true);
        case "SYSIBM.SQLFOREIGNKEYS":
            if (options.contains("IMPORTEDKEY=1")) {
                return h2MetaData.getImportedKeys(null, pattern(values, 4), pattern(values, 5));
            } else if (options.contains("EXPORTEDKEY=1")) {
                return h2MetaData.getExportedKeys(null, pattern(values, 1), pattern(values, 2));
            }
            return h2MetaData.getCrossReference(null, pattern(values, 1), pattern(values, 2), null, pattern(values, 4), pattern(values, 5));
        case "SYSIBM.SQLSPECIALCOLUMNS":
            return h2MetaData.getBestRowIdentifier(null, pattern(values, 2), pattern(values, 3), Integer.parseInt(text(values, 4)),
                    Boolean.parseBoolean(text(values, 5)) || "1".equals(text(values, 5)));
        case "SYSIBM.SQLTABLEPRIVILEGES":
            return h2MetaData.getTablePrivileges(null, pattern(values, 1), pattern(values, 2));
        case "SYSIBM.SQLCOLPRIVILEGES":
            return h2MetaData.getColumnPrivileges(null, pattern(values, 1), pattern(values, 2), pattern(values, 3));
        default:
            return null;
        }
    }

    private static String text(final Object[] values, final int index) {
        return index < values.length && values[index] != null ? values[index].toString().trim() : "";
    }

    /** An empty or missing argument matches everything. */
    private static String pattern(final Object[] values, final int index) {
        return text(values, index).isEmpty() ? null : text(values, index);
    }

    /** The comma-separated type list, TABLE as H2's BASE TABLE; an empty list means every type. */
    private static String[] types(final String list) {
        if (list.isEmpty()) {
            return null;
        }
        final String[] types = list.split(",");
        for (int i = 0; i < types.length; i++) {
            types[i] = "TABLE".equalsIgnoreCase(types[i].trim()) ? BASE_TABLE : types[i].trim();
        }
        return types;
    }

    /**
     * A text copy of an H2 catalog result, with H2's BASE TABLE called TABLE in the given column.
     */
    static ResultSet copy(final ResultSet h2Result, final int typeColumn) throws SQLException {
        final SimpleResultSet result = new SimpleResultSet();
        final ResultSetMetaData metaData = h2Result.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            result.addColumn(metaData.getColumnLabel(i), Types.VARCHAR, 128, 0);
        }
        while (h2Result.next()) {
            final Object[] row = new Object[metaData.getColumnCount()];
            for (int i = 1; i <= row.length; i++) {
                final String value = h2Result.getString(i);
                row[i - 1] = i == typeColumn && BASE_TABLE.equals(value) ? "TABLE" : value;
            }
            result.addRow(row);
        }
        h2Result.close();
        return result;
    }
}
