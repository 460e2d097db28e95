/*
 * Runs SQL through JDBC and logs what comes back: first a table of column metadata, then one "Row
 * n: v1,v2" line per row. The execute methods open a Statement (or use one the caller passes in)
 * and hand the ResultSet to a processResultSet variant. Each variant calls
 * processResultSetMetaData, then walks the rows through processResultSetRow or
 * processResultSetRowAsList. That walk yields a row count, a TestQueryResult holding the count and
 * the first rows, or every row as a list of column values. A method closes only the statements and
 * result sets it opened itself; a Statement or PreparedStatement passed in stays open for the
 * caller.
 */
package com.rs.dv.util;

import com.rs.jdbc.dv.DvLogger;
import com.rs.jdbc.dv.DvMarkers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class JdbcUtils {

    /**
     * Holds the total row count together with up to the first N formatted rows, so two query runs
     * can be compared with equals.
     */
    public static class TestQueryResult {
        public final long actualRowCount;
        public final List<String> rowList;

        TestQueryResult(List<String> rowList, long actualRowCount) {
            super();
            this.rowList = rowList;
            this.actualRowCount = actualRowCount;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof TestQueryResult))
                return false;
            TestQueryResult other = (TestQueryResult) obj;
            // The count is compared first; List.equals then matches rows element by element in
            // order, and a null rowList matches only another null.
            if (actualRowCount != other.actualRowCount)
                return false;
            if (rowList == null) {
                if (other.rowList != null)
                    return false;
            } else if (!rowList.equals(other.rowList))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Folds the 64-bit count into an int by xoring its high and low 32 bits, the same mix
            // Long.hashCode uses.
            result = prime * result + (int) (actualRowCount ^ (actualRowCount >>> 32));
            result = prime * result + ((rowList == null) ? 0 : rowList.hashCode());
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("TestQueryResult [actualRowCount=");
            builder.append(actualRowCount);
            builder.append(", rows=");
            builder.append(rowList);
            builder.append("]");
            return builder.toString();
        }

    }

    private static final DvLogger logger = DvLogger.createFormatterLogger(JdbcUtils.class);

    /**
     * The constructor is package-private, so code outside this package uses this shared instance;
     * it keeps no per-instance state.
     */
    public static final JdbcUtils DEFAULT = new JdbcUtils();

    JdbcUtils() {
    }

    /**
     * Statement.execute returns true only when the first result is a ResultSet; the rows are then
     * counted and logged.
     */
    public long execute(final Connection connection, final String sql) throws SQLException {
        try (final Statement statement = connection.createStatement()) {
            final boolean hasResults = statement.execute(sql);
            if (hasResults) {
                try (final ResultSet resultSet = statement.getResultSet()) {
                    return processResultSet(sql, resultSet);
                }
            }
            // With no ResultSet, JDBC reports the update count here, which is -1 when the
            // statement produced no result at all.
            return statement.getUpdateCount();
        }
    }

    public long executeQuery(final Connection connection, final String sql) throws SQLException {
        try (final Statement statement = connection.createStatement()) {
            return executeQuery(statement, sql);
        }
    }

    /**
     * Only the result set is closed here; the prepared statement stays open so the caller can
     * rebind and rerun it.
     */
    public long executeQuery(final PreparedStatement statement, final String source) throws SQLException {
        try (final ResultSet resultSet = statement.executeQuery()) {
            return processResultSet(source, resultSet);
        }
    }

    public long executeQuery(final Statement statement, final String sql) throws SQLException {
        try (final ResultSet resultSet = statement.executeQuery(sql)) {
            return processResultSet(sql, resultSet);
        }
    }

    public List<List<String>> executeQueryAsList(final Connection connection, final String sql) throws SQLException {
        try (final Statement statement = connection.createStatement()) {
            return executeQueryAsList(statement, sql);
        }
    }

    public List<List<String>> executeQueryAsList(final Statement statement, final String sql) throws SQLException {
        try (final ResultSet resultSet = statement.executeQuery(sql)) {
            return processResultSetAsList(sql, resultSet);
        }
    }

    public int executeUpdate(final Connection connection, final String sql) throws SQLException {
        try (final Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    /**
     * Does the same as executeQuery(PreparedStatement, String) with the arguments in the other
     * order.
     */
    public long processQuery(final String source, final PreparedStatement statement) throws SQLException {
        try (final ResultSet resultSet = statement.executeQuery()) {
            return processResultSet(source, resultSet);
        }
    }

    /**
     * The metadata line goes to logger.info even when info is off, but rows are formatted only
     * when info is enabled. next() is still called for every row, so the count is right at any log
     * level.
     */
    public long processResultSet(final String source, final ResultSet resultSet) throws SQLException {
        final StringBuilder sb = new StringBuilder();
        final int columnCount = processResultSetMetaData(source, resultSet.getMetaData(), sb);
        logger.info(sb.toString());
        long rowCount = 0;
        // The counter starts at 1 so each row is numbered from 1, and it ends one past the last
        // row. With 3 rows, rows 1 to 3 are logged, the failing next() leaves 4, and the decrement
        // gives 3. With no rows, 1 becomes 0.
        for (rowCount = 1; resultSet.next(); rowCount++) {
            if (logger.isInfoEnabled()) {
                processResultSetRow(resultSet, columnCount, rowCount);
            }
        }
        rowCount--;
        logger.info("Row count: %,d", rowCount);
        return rowCount;
    }

    /**
     * Every row is formatted and logged, but only rows numbered up to returnRows are kept. With
     * returnRows 2 and 5 rows, rows 1 and 2 are kept and actualRowCount is 5. returnRows is also
     * the list's initial capacity, so a negative value makes ArrayList throw
     * IllegalArgumentException, and 0 keeps no rows.
     */
    public TestQueryResult processResultSet(final String source, final ResultSet resultSet, final int returnRows)
            throws SQLException {
        final StringBuilder sb = new StringBuilder();
        final List<String> rows = new ArrayList<>(returnRows);
        final int columnCount = processResultSetMetaData(source, resultSet.getMetaData(), sb);
        logger.info(DvMarkers.META_DATA, sb.toString());
        long rowCount = 0;
        for (rowCount = 1; resultSet.next(); rowCount++) {
            final String row = processResultSetRow(resultSet, columnCount, rowCount);
            if (rowCount <= returnRows) {
                rows.add(row);
            }
        }
        rowCount--;
        logger.info("Row count: %,d", rowCount);
        return new TestQueryResult(rows, rowCount);
    }

    /**
     * Unlike the counting variants, this keeps every row in memory. The int counter only numbers
     * rows for the log, and after the decrement it equals result.size().
     */
    public List<List<String>> processResultSetAsList(final String source, final ResultSet resultSet) throws SQLException {
        final StringBuilder sb = new StringBuilder();
        final int columnCount = processResultSetMetaData(source, resultSet.getMetaData(), sb);
        logger.info(DvMarkers.META_DATA, sb.toString());
        int rowCount = 0;
        final List<List<String>> result = new ArrayList<>();
        for (rowCount = 1; resultSet.next(); rowCount++) {
            result.add(processResultSetRowAsList(resultSet, columnCount, rowCount));
        }
        rowCount--;
        logger.info("Row count: %,d", rowCount);
        return result;
    }

    /**
     * Returns the formatted metadata table instead of logging it, although the "Results from" line
     * is still logged.
     */
    public String processResultSetMetaData(final String source, final ResultSetMetaData md) throws SQLException {
        final StringBuilder sb = new StringBuilder();
        processResultSetMetaData(source, md, sb);
        return sb.toString();
    }

    /**
     * Writes a "columnCount: n" line, a fixed header line, then one line per column with the
     * fields in header order. Text fields are wrapped in quotes, while numbers and booleans are
     * written bare. Returns the column count so callers can read rows without fetching the
     * metadata again.
     */
    private int processResultSetMetaData(final String source, final ResultSetMetaData metadata, final StringBuilder sb)
            throws SQLException {
        // This line is logged right away, while the table in sb is left for the caller to log or
        // return.
        logger.info("Results from: " + source);
        final int columnCount = metadata.getColumnCount();
        sb.append("columnCount: " + columnCount);
        sb.append(Strings.EOL);
        sb.append(
                "catalogName, columnClassName, columnDisplaySize, columnLabel, columnName, columnType, columnTypeName, precision, scale, schemaName, tableName, isAutoIncrement, isCaseSensitive, isCurrency, isDefinitelyWritable, isNullable, isReadOnly, isSearchable, isSigned, isWritable");
        sb.append(Strings.EOL);
        // JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive.
        for (int col = 1; col <= columnCount; col++) {
            sb.append("\"");
            // A null from the driver is appended as the text null, inside the quotes.
            sb.append(metadata.getCatalogName(col));
            sb.append("\", \"");
            sb.append(metadata.getColumnClassName(col));
            sb.append("\", ");
            sb.append(metadata.getColumnDisplaySize(col));
            sb.append(", \"");
            sb.append(metadata.getColumnLabel(col));
            sb.append("\", \"");
            sb.append(metadata.getColumnName(col));
            sb.append("\", ");
            sb.append(metadata.getColumnType(col));
            sb.append(", \"");
            sb.append(metadata.getColumnTypeName(col));
            sb.append("\", ");
            sb.append(metadata.getPrecision(col));
            sb.append(", ");
            sb.append(metadata.getScale(col));
            sb.append(", \"");
            sb.append(metadata.getSchemaName(col));
            sb.append("\", \"");
            sb.append(metadata.getTableName(col));
            sb.append("\", ");
            sb.append(metadata.isAutoIncrement(col));
            sb.append(", ");
            sb.append(metadata.isCaseSensitive(col));
            sb.append(", ");
            sb.append(metadata.isCurrency(col));
            sb.append(", ");
            sb.append(metadata.isDefinitelyWritable(col));
            sb.append(", ");
            sb.append(metadata.isNullable(col));
            sb.append(", ");
            sb.append(metadata.isReadOnly(col));
            sb.append(", ");
            sb.append(metadata.isSearchable(col));
            sb.append(", ");
            sb.append(metadata.isSigned(col));
            sb.append(", ");
            sb.append(metadata.isWritable(col));
            sb.append(Strings.EOL);
        }
        return columnCount;
    }

    /**
     * Fetches the column count from the metadata on each call and discards the formatted row.
     */
    public void processResultSetRow(final ResultSet resultSet, final int rowCount) throws SQLException {
        processResultSetRow(resultSet, resultSet.getMetaData().getColumnCount(), rowCount);
    }

    /**
     * Formats the row number right-aligned in 10 characters with grouping, so 1234 becomes "
     * 1,234". Column values are joined by commas with no quoting or escaping. The line is passed
     * to logger.info under the ROW marker on every call and also returned.
     */
    public String processResultSetRow(final ResultSet resultSet, final int columnCount, final long rowCount)
            throws SQLException {
        final StringBuilder sb = new StringBuilder();
        sb.append("Row ");
        sb.append(String.format("%,10d", rowCount));
        sb.append(": ");
        for (int i = 0; i < columnCount; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // getString uses 1-based indexes, hence i + 1; SQL NULL comes back as null and is
            // appended as the text null.
            sb.append(resultSet.getString(i + 1));
        }
        final String rowAsString = sb.toString();
        logger.info(DvMarkers.ROW, rowAsString);
        return rowAsString;
    }

    /**
     * The value list is always built, and SQL NULL is kept as a null element. The log line is
     * built only when info is enabled, and sb stays null otherwise. Every use of sb sits behind
     * the same isInfoEnabled check for that reason.
     */
    public List<String> processResultSetRowAsList(final ResultSet resultSet, final int columnCount, final int rowCount)
            throws SQLException {
        StringBuilder sb = null;
        if (logger.isInfoEnabled()) {
            sb = new StringBuilder();
            sb.append("Row ");
            sb.append(String.format("%,10d", rowCount));
            sb.append(": ");
        }
        final List<String> row = new ArrayList<>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            if (logger.isInfoEnabled()) {
                if (i > 0) {
                    sb.append(",");
                }
            }
            final String value = resultSet.getString(i + 1);
            row.add(value);
            if (logger.isInfoEnabled()) {
                sb.append(value);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info(DvMarkers.ROW, sb.toString());
        }
        return row;
    }

}
