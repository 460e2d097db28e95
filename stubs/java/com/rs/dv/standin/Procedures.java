// Stand-in for the remote database server: stored procedures. H2 has no OUT parameters, so a
// procedure is an H2 Java alias, CREATE ALIAS NAME FOR "class.method", taking the CALL's arguments
// in order (a leading java.sql.Connection is H2's own). The parameter modes are the alias comment,
// COMMENT ON ALIAS NAME IS 'IN,OUT,INOUT'; without a comment every parameter is IN. OUT arguments
// reach the method as NULL, INOUT ones with the caller's value. A procedure with OUT or INOUT
// parameters returns a ResultSet whose first row holds their values, in parameter order, and the
// stand-in answers them as output parameters. A procedure without them that returns a ResultSet
// (H2: a FUNCTION without a data type) has that result set; any other procedure has no result.
package com.rs.dv.standin;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the remote database server: CALL (statement type -23 with an SQLDA after the SQL
 * text). The driver sends {@code CALL NAME(...} with its argument list cut off and one SQLVAR per
 * argument, the direction in SQLVAR byte 22; the stand-in runs {@code CALL NAME(?, ..., ?)}. It
 * first asks {@code SYSIBM.SQLPROCEDURES} (column 3 the name, column 6 the number of result sets)
 * and {@code SYSIBM.SQLPROCEDURECOLS} (the mode and type of each parameter), both answered from
 * H2's catalog.
 */
final class Procedures {

    private static final String ROUTINES = "select routine_schema, routine_name, routine_type, data_type, remarks from information_schema.routines "
            + "where routine_schema like upper(?) and routine_name like upper(?) order by routine_schema, routine_name";

    private static final int VARCHAR_SIZE = 128;

    /** A procedure as the catalog describes it. */
    static final class Routine {
        final String schema;
        final String name;
        final String[] modes;
        final boolean returnsRows;

        Routine(final ResultSet row) throws SQLException {
            schema = row.getString(1);
            name = row.getString(2);
            final String remarks = row.getString(5);
            modes = remarks == null ? new String[0] : remarks.toUpperCase(Locale.ROOT).replace(" ", "").split(",");
            returnsRows = "FUNCTION".equals(row.getString(3)) && row.getString(4) == null && !Arrays.asList(modes).contains("OUT")
                    && !Arrays.asList(modes).contains("INOUT");
        }

        /**
         * @return the JDBC mode of a parameter: 1 in, 2 in and out, 4 out
         */
        int mode(final int ordinal) {
            final String mode = ordinal <= modes.length ? modes[ordinal - 1] : "IN";
            return "OUT".equals(mode) ? DatabaseMetaData.procedureColumnOut
                    : "INOUT".equals(mode) ? DatabaseMetaData.procedureColumnInOut : DatabaseMetaData.procedureColumnIn;
        }
    }

    private final Supplier<Connection> h2;

    private final Charset charset;

    Procedures(final Supplier<Connection> h2, final Charset charset) {
        this.h2 = h2;
        this.charset = charset;
    }

    /**
     * Runs a CALL. Output parameters go into the reply here.
     *
     * @param procedure the procedure name from the CALL text
     * @param request the request
     * @param reply the reply
     * @return a cursor on the procedure's result set, or null when it has none
     */
    Cursor call(final String procedure, final Request request, final Reply reply) throws SQLException {
        final ByteBuffer buffer = ByteBuffer.wrap(request.bytes());
        final ParameterData parameters = new ParameterData(request, Request.HL_SIZE + 4 + buffer.getInt(Request.HL_SIZE), charset);
        final Object[] values = parameters.row();
        switch (procedure.toUpperCase(Locale.ROOT)) {
        case "SYSIBM.SQLPROCEDURES":
            return cursor(procedures((String) values[1], (String) values[2]));
        case "SYSIBM.SQLPROCEDURECOLS":
            return cursor(procedureColumns((String) values[1], (String) values[2]));
        default:
            final ResultSet catalog = CatalogProcedures.call(h2.get(), procedure, values);
            if (catalog != null) {
                return cursor(catalog);
            } else if (LegacyCalls.serves(procedure)) {
                final ResultSet rows = LegacyCalls.call(h2.get(), procedure, values, reply);
                return rows == null ? null : new Cursor(rows.getStatement() != null ? rows.getStatement() : h2.get().createStatement(), rows, charset);
            }
            break;
        }
        final StringBuilder call = new StringBuilder("CALL ").append(procedure).append('(');
        final Routine routine = routine(procedure);
        for (int i = 0; i < values.length; i++) {
            call.append(i == 0 ? "?" : ", ?");
            // A declared OUT parameter takes no input, whatever the driver sends for it.
            values[i] = routine.mode(i + 1) == DatabaseMetaData.procedureColumnOut ? null : values[i];
        }
        final PreparedStatement statement = h2.get().prepareStatement(call.append(')').toString());
        try {
            PreparedSections.bind(statement, values);
            statement.execute();
            final List<Integer> outputs = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (parameters.direction(i) == ParameterData.OUT || parameters.direction(i) == ParameterData.IN_OUT) {
                    outputs.add(i);
                }
            }
            if (!outputs.isEmpty()) {
                try (ResultSet resultSet = statement.getResultSet()) {
                    writeOutputs(reply.data(), parameters, outputs, resultSet);
                }
            } else if (routine.returnsRows) {
                return new Cursor(statement, statement.getResultSet(), charset);
            }
        } catch (final SQLException | RuntimeException e) {
            statement.close();
            throw e;
        }
        statement.close();
        return null;
    }

    private Routine routine(final String procedure) throws SQLException {
        final int dot = procedure.indexOf('.');
        final List<Routine> routines = routines(h2.get(), dot < 0 ? h2.get().getSchema() : procedure.substring(0, dot), procedure.substring(dot + 1));
        if (routines.isEmpty()) {
            throw new SQLException("Procedure " + procedure + " not found.", "42884", 440);
        }
        return routines.get(0);
    }

    static List<Routine> routines(final Connection h2, final String schema, final String name) throws SQLException {
        final List<Routine> routines = new ArrayList<>();
        try (PreparedStatement statement = h2.prepareStatement(ROUTINES)) {
            statement.setString(1, schema);
            statement.setString(2, name);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    routines.add(new Routine(resultSet));
                }
            }
        }
        return routines;
    }

    /**
     * The output parameters: an SQLDA without names, one SQLVAR per argument, then the values in
     * the fixed layout: per argument a null indicator and the data, varying data with its length.
     * Arguments that are not outputs go as NULL.
     */
    private void writeOutputs(final ByteBuffer out, final ParameterData parameters, final List<Integer> outputs, final ResultSet resultSet)
            throws SQLException {
        if (resultSet == null || !resultSet.next()) {
            throw new SQLException("The procedure returned no row of output values.", "39501", 443);
        }
        final int count = parameters.count();
        final Cursor.Column[] columns = new Cursor.Column[count];
        final Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            final int type = parameters.type(i) & ~1;
            final int index = outputs.indexOf(i);
            final Cursor.Column described = new Cursor.Column("", type, true, fixedLength(type));
            values[i] = index < 0 ? null : Cursor.read(resultSet, described, index + 1);
            columns[i] = new Cursor.Column("", type, true, length(type, values[i]));
        }
        Cursor.writeSqlda(out, columns);
        for (int i = 0; i < count; i++) {
            out.putShort((short) (values[i] == null ? -1 : 0));
            if (values[i] == null) {
                out.put(new byte[dataSize(columns[i])]);
            } else {
                Cursor.write(out, columns[i], values[i], charset);
            }
        }
    }

    private static int fixedLength(final int type) {
        switch (type) {
        case 384:
            return 10;
        case 388:
            return 8;
        case 392:
            return 26;
        default:
            return 8;
        }
    }

    /**
     * @return SQLLEN: the value's own length for text and bytes, precision and scale for DECIMAL
     */
    private int length(final int type, final Object value) {
        if (value instanceof String) {
            return Math.max(1, ((String) value).getBytes(charset).length);
        } else if (value instanceof byte[]) {
            return Math.max(1, ((byte[]) value).length);
        } else if (type == 484) {
            final int scale = value == null ? 0 : Math.max(0, ((BigDecimal) value).scale());
            final int precision = value == null ? 1 : Math.max(((BigDecimal) value).precision(), scale + 1);
            return precision << 8 | scale;
        }
        return fixedLength(type);
    }

    private static int dataSize(final Cursor.Column column) {
        switch (column.type) {
        case 448:
        case 908:
            return 2 + column.length;
        case 484:
            return (column.length >> 8) / 2 + 1;
        case 496:
            return 4;
        case 500:
            return 2;
        default:
            return column.length;
        }
    }

    private Cursor cursor(final ResultSet resultSet) throws SQLException {
        return new Cursor(h2.get().createStatement(), resultSet, charset);
    }

    /**
     * SYSIBM.SQLPROCEDURES: one row per procedure; the driver reads the name (column 3) and the
     * number of result sets (column 6).
     */
    private ResultSet procedures(final String schema, final String name) throws SQLException {
        final SimpleResultSet result = new SimpleResultSet();
        for (final String column : new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME" }) {
            result.addColumn(column, Types.VARCHAR, VARCHAR_SIZE, 0);
        }
        for (final String column : new String[] { "NUM_INPUT_PARAMS", "NUM_OUTPUT_PARAMS", "NUM_RESULT_SETS" }) {
            result.addColumn(column, Types.INTEGER, 10, 0);
        }
        result.addColumn("REMARKS", Types.VARCHAR, VARCHAR_SIZE, 0);
        result.addColumn("PROCEDURE_TYPE", Types.SMALLINT, 5, 0);
        for (final Routine routine : routines(h2.get(), schema, name)) {
            result.addRow(null, routine.schema, routine.name, null, null, routine.returnsRows ? 1 : 0, null,
                    (short) DatabaseMetaData.procedureResultUnknown);
        }
        return result;
    }

    /**
     * SYSIBM.SQLPROCEDURECOLS: one row per parameter, with its mode and its type as H2 describes it;
     * LENGTH is the DB2 length the driver sizes the parameter with.
     */
    private ResultSet procedureColumns(final String schema, final String name) throws SQLException {
        final SimpleResultSet result = new SimpleResultSet();
        for (final String column : new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME" }) {
            result.addColumn(column, Types.VARCHAR, VARCHAR_SIZE, 0);
        }
        result.addColumn("COLUMN_TYPE", Types.SMALLINT, 5, 0);
        result.addColumn("DATA_TYPE", Types.INTEGER, 10, 0);
        result.addColumn("TYPE_NAME", Types.VARCHAR, VARCHAR_SIZE, 0);
        for (final String column : new String[] { "PRECISION", "LENGTH", "SCALE", "ORDINAL_POSITION" }) {
            result.addColumn(column, Types.INTEGER, 10, 0);
        }
        for (final Routine routine : routines(h2.get(), schema, name)) {
            try (ResultSet columns = h2.get().getMetaData().getProcedureColumns(null, routine.schema, routine.name, "%")) {
                while (columns.next()) {
                    if (columns.getInt("COLUMN_TYPE") != DatabaseMetaData.procedureColumnIn) {
                        continue;
                    }
                    final int ordinal = columns.getInt("ORDINAL_POSITION");
                    final int precision = columns.getInt("PRECISION");
                    final Cursor.Column column = Cursor.describe("", columns.getInt("DATA_TYPE"), precision, columns.getInt("SCALE"), true);
                    result.addRow(null, routine.schema, routine.name, columns.getString("COLUMN_NAME"), (short) routine.mode(ordinal),
                            columns.getInt("DATA_TYPE"), columns.getString("TYPE_NAME"), precision, column.type == 484 ? precision : column.length,
                            columns.getInt("SCALE"), ordinal);
                }
            }
        }
        return result;
    }
}
