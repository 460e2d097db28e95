// Stand-in for the remote database server: the statements a session has prepared, by section
// number, and their PREPARE, OPEN and EXECUTE requests (single rows and prepared batches).
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for the remote database server: prepared statements. PREPARE (statement type -76)
 * answers the result SQLDA (queries only) and the parameter SQLDA from H2's metadata, every
 * parameter nullable, and keeps the SQL under the section; a new PREPARE on a section replaces it.
 * OPEN (3) and EXECUTE (15) find the SQL by section and run it with the parameter values that
 * follow the request's SQLDA at 884. An EXECUTE whose HL abend field holds a row count is a
 * prepared batch, answered with one HL body per row.
 */
final class PreparedSections {

    static final int PREPARE = 65460;

    static final int OPEN = 3;

    static final int EXECUTE = 15;

    /** Prepared batches carry their row count in the HL abend field. */
    private static final int BATCH_ROWS_OFFSET = 636;

    private final Supplier<Connection> h2;

    private final Charset charset;

    private final Map<Short, String> sections = new HashMap<>();

    /** The PREPARE requests by section: they carry the MapReduce client number and count. */
    private final Map<Short, Request> prepares = new HashMap<>();

    PreparedSections(final Supplier<Connection> h2, final Charset charset) {
        this.h2 = h2;
        this.charset = charset;
    }

    /**
     * Statement type -76: describes the statement and keeps it under its section.
     */
    void prepare(final Request request, final Reply reply) throws SQLException {
        sections.remove(request.section());
        final String sql = SqlText.toH2(request.sql(charset));
        try (PreparedStatement statement = h2.get().prepareStatement(sql)) {
            final ResultSetMetaData columns = statement.getMetaData();
            if (columns != null) {
                Cursor.writeSqlda(reply.data(), Cursor.describe(columns));
            }
            Cursor.writeSqlda(reply.data(), describe(statement.getParameterMetaData()));
        }
        sections.put(request.section(), sql);
        prepares.put(request.section(), request);
    }

    /**
     * Parameters are described nullable, and BINARY as VARBINARY, which the driver encodes
     * reliably.
     */
    private static Cursor.Column[] describe(final ParameterMetaData metaData) throws SQLException {
        final Cursor.Column[] parameters = new Cursor.Column[metaData.getParameterCount()];
        for (int i = 1; i <= parameters.length; i++) {
            final int type = metaData.getParameterType(i) == Types.BINARY ? Types.VARBINARY : metaData.getParameterType(i);
            parameters[i - 1] = Lobs.parameter(Cursor.describe("", type, metaData.getPrecision(i), metaData.getScale(i), true));
        }
        return parameters;
    }

    /**
     * Statement type 3: runs the section's query with the request's parameters; a MapReduce client
     * gets its share ({@link MapReduceShare}), by the client number and count of its PREPARE.
     *
     * @return the open cursor
     */
    Cursor open(final Request request) throws SQLException {
        final PreparedStatement statement = h2.get().prepareStatement(sql(request));
        try {
            bind(statement, new ParameterData(request, Request.HL_SIZE, charset).row());
            return new Cursor(statement, MapReduceShare.of(prepares.get(request.section()), statement.executeQuery()), charset);
        } catch (final SQLException e) {
            statement.close();
            throw e;
        }
    }

    /**
     * Statement type 15: runs the section's statement once, or once per row of a prepared batch.
     * A batch stops at the first failing row.
     */
    void execute(final Request request, final Reply reply) throws SQLException {
        final int rows = ByteBuffer.wrap(request.bytes()).getInt(BATCH_ROWS_OFFSET);
        final ParameterData parameters = new ParameterData(request, Request.HL_SIZE, charset);
        try (PreparedStatement statement = h2.get().prepareStatement(sql(request))) {
            if (rows == 0) {
                bind(statement, parameters.row());
                reply.rowCount(statement.execute() ? 0 : statement.getUpdateCount());
                return;
            }
            final List<Integer> counts = new ArrayList<>();
            SQLException failure = null;
            try {
                for (final Object[] row : parameters.rows(rows)) {
                    bind(statement, row);
                    counts.add(statement.executeUpdate());
                }
            } catch (final SQLException e) {
                failure = e;
            }
            Batches.bodies(request, rows, reply, counts, failure, charset);
        }
    }

    private String sql(final Request request) throws SQLException {
        final String sql = sections.get(request.section());
        if (sql == null) {
            throw new SQLException("No statement is prepared on section " + request.section() + ".", "26501", 514);
        }
        return sql;
    }

    static void bind(final PreparedStatement statement, final Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, Lobs.resolve(statement, values[i]));
        }
    }
}
