/*
 * Checks DatabaseMetaData and statement calls through the driver for three DatabaseType values and
 * for the SYSIBM and SDBMAP catalog prefixes. All of them run against one StandInServer whose
 * tables, index, aliases, user and grant are made once in startServer. Every test reads those
 * shared objects, so the names asserted here, such as META_PARENT, META_CHILD, META_ROWS and
 * PARM_MODES, must match what startServer creates. The public static methods rows, increment and
 * modes are the Java bodies the aliases point to, and the alias comments give the parameter modes
 * the catalog reports. assertCatalog holds the checks common to the DB2 and DVS types, and column
 * drains one column of a result set into a list.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.h2.tools.SimpleResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database metadata for DB2 and DVS, and legacy ADABAS data sources, through the
 * driver against the stand-in server.
 */
public class DvDatabaseMetaDataTest {

    private static final String USER = "DVUSER";

    private static final String PASSWORD = "SECRET";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, "dvdatabasemetadatatest", Collections.singletonMap(USER, PASSWORD)).start();
        // No extra properties, so the objects are created under the default type, the same one
        // testDb2Metadata uses.
        try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table meta_parent (id integer not null primary key, name varchar(20))");
            // meta_fk makes META_PARENT the parent of META_CHILD, which the imported and exported
            // key checks read back.
            statement.executeUpdate("create table meta_child (id integer not null primary key, parent_id integer, "
                    + "constraint meta_fk foreign key (parent_id) references meta_parent (id))");
            statement.executeUpdate("insert into meta_parent values (1, 'one')");
            statement.executeUpdate("create index meta_child_parent on meta_child (parent_id)");
            // The alias names a static method of this test class, so calling META_ROWS runs rows
            // with the call's argument.
            statement.executeUpdate("create alias meta_rows for \"" + DvDatabaseMetaDataTest.class.getName() + ".rows\"");
            statement.executeUpdate("create alias parm_modes for \"" + DvDatabaseMetaDataTest.class.getName() + ".modes\"");
            // The comment text lists the modes of the three parameters in order.
            // testParameterModes expects P1 as IN, P2 as OUT and P3 as INOUT from it.
            statement.executeUpdate("comment on alias parm_modes is 'IN,OUT,INOUT'");
            statement.executeUpdate("create user meta_reader password 'reader'");
            // META_READER gets two privileges on META_PARENT, which the privilege tests list.
            statement.executeUpdate("grant select, update on meta_parent to meta_reader");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * properties is appended straight after the port, so it must be empty or start with a
     * semicolon.
     */
    private static Connection connect(final String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + properties, USER, PASSWORD);
    }

    /** A procedure that returns rows. */
    public static ResultSet rows(final Integer count) {
        final SimpleResultSet result = new SimpleResultSet();
        result.addColumn("ID", Types.INTEGER, 10, 0);
        // A null count gives an empty result that has only the ID column. Otherwise the rows are 1
        // up to count, so rows(2) gives 1 and 2.
        for (int i = 1; count != null && i <= count; i++) {
            result.addRow(i);
        }
        return result;
    }

    /** The ADABAS procedure with a declared OUT parameter: its row holds the output value. */
    public static ResultSet increment(final Integer value, final Integer out) {
        final SimpleResultSet result = new SimpleResultSet();
        result.addColumn("OUT", Types.INTEGER, 10, 0);
        // The out argument is ignored. The single row holds value plus one, so 41 gives 42, and a
        // null value gives a row holding null.
        result.addRow(value == null ? null : value + 1);
        return result;
    }

    /** The procedure with declared parameter modes; only its catalog entries are read. */
    public static ResultSet modes(final Integer in, final Integer out, final Integer inout) {
        return null;
    }

    /** The values of one column, in order. */
    private static List<String> column(final ResultSet resultSet, final String column) throws SQLException {
        final List<String> values = new ArrayList<>();
        // Closes the result set when the loop ends, so callers pass a fresh one and must not read
        // it again afterwards.
        try (ResultSet rows = resultSet) {
            while (rows.next()) {
                values.add(rows.getString(column));
            }
        }
        return values;
    }

    /** The metadata calls a user makes, with the answers both database types give. */
    private static void assertCatalog(final DatabaseMetaData metaData) throws SQLException {
        // Both types must report PUBLIC as the current schema. The DVS tests set
        // CurrentSchema=PUBLIC in the URL to get it.
        final String schema = metaData.getConnection().getSchema();
        assertEquals("PUBLIC", schema);
        // Sorted by name; only the two META tables match the pattern with type TABLE.
        assertEquals(List.of("META_CHILD", "META_PARENT"), column(metaData.getTables(null, schema, "META%", new String[] { "TABLE" }), "TABLE_NAME"));
        try (ResultSet tables = metaData.getTables(null, schema, "META_PARENT", null)) {
            assertTrue(tables.next());
            assertEquals("TABLE", tables.getString("TABLE_TYPE"));
            assertFalse(tables.next());
        }
        // Columns come in declaration order, ID then NAME, with no third row.
        try (ResultSet columns = metaData.getColumns(null, schema, "META_PARENT", "%")) {
            assertTrue(columns.next());
            assertEquals("ID", columns.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, columns.getInt("DATA_TYPE"));
            assertTrue(columns.next());
            assertEquals("NAME", columns.getString("COLUMN_NAME"));
            assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
            // NAME was declared varchar(20) without NOT NULL, hence size 20 and nullable.
            assertEquals(20, columns.getInt("COLUMN_SIZE"));
            assertEquals("YES", columns.getString("IS_NULLABLE"));
            assertEquals(DatabaseMetaData.columnNullable, columns.getInt("NULLABLE"));
            assertFalse(columns.next());
        }
        assertEquals(List.of("ID"), column(metaData.getPrimaryKeys(null, schema, "META_CHILD"), "COLUMN_NAME"));
        // Only requires that the index on parent_id appears, so any further index rows for the
        // table don't fail the check.
        assertTrue(column(metaData.getIndexInfo(null, schema, "META_CHILD", false, false), "COLUMN_NAME").contains("PARENT_ID"));
        // Exactly one foreign key, from PARENT_ID to META_PARENT.ID.
        try (ResultSet keys = metaData.getImportedKeys(null, schema, "META_CHILD")) {
            assertTrue(keys.next());
            assertEquals("META_PARENT", keys.getString("PKTABLE_NAME"));
            assertEquals("ID", keys.getString("PKCOLUMN_NAME"));
            assertEquals("PARENT_ID", keys.getString("FKCOLUMN_NAME"));
            assertFalse(keys.next());
        }
        assertEquals(List.of("META_CHILD"), column(metaData.getExportedKeys(null, schema, "META_PARENT"), "FKTABLE_NAME"));
        // These three calls take no name filter, so they are only checked to contain the expected
        // entry.
        assertTrue(column(metaData.getSchemas(), "TABLE_SCHEM").contains(schema));
        assertTrue(column(metaData.getTableTypes(), "TABLE_TYPE").contains("TABLE"));
        assertTrue(column(metaData.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
    }

    @Test
    public void testDb2Metadata() throws Exception {
        try (Connection connection = connect("")) {
            final DatabaseMetaData metaData = connection.getMetaData();
            assertCatalog(metaData);
            // Only META_ROWS matches META%; PARM_MODES doesn't.
            assertEquals(List.of("META_ROWS"), column(metaData.getProcedures(null, "PUBLIC", "META%"), "PROCEDURE_NAME"));
            // The alias's single Java parameter is reported under the name P1.
            assertEquals(List.of("P1"), column(metaData.getProcedureColumns(null, "PUBLIC", "META_ROWS", "%"), "COLUMN_NAME"));
        }
    }

    @Test
    public void testDvsMetadata() throws Exception {
        // CurrentSchema is set to PUBLIC, the schema that assertCatalog expects.
        try (Connection connection = connect(";DatabaseType=DVS;CurrentSchema=PUBLIC")) {
            assertCatalog(connection.getMetaData());
        }
    }

    @Test
    public void testDvsTypeListAndNullColumnPattern() throws Exception {
        try (Connection connection = connect(";DatabaseType=DVS;CurrentSchema=PUBLIC")) {
            final DatabaseMetaData metaData = connection.getMetaData();
            // More type names than the catalog has type codes, as a tool lists them.
            assertEquals(List.of("META_CHILD", "META_PARENT"), column(metaData.getTables(null, "PUBLIC", "META%",
                    new String[] { "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM" }), "TABLE_NAME"));
            // A null column pattern means every column.
            assertEquals(List.of("ID", "ID", "NAME", "NAME"), column(metaData.getColumnPrivileges(null, "PUBLIC", "META_PARENT", null), "COLUMN_NAME"));
        }
    }

    @Test
    public void testDb2SysibmCatalogMetadata() throws Exception {
        // The same checks as the default connection, now with the catalog prefix set to SYSIBM.
        try (Connection connection = connect(";CatalogPrefix=SYSIBM")) {
            final DatabaseMetaData metaData = connection.getMetaData();
            assertCatalog(metaData);
            assertEquals(List.of("META_ROWS"), column(metaData.getProcedures(null, "PUBLIC", "META%"), "PROCEDURE_NAME"));
            assertEquals(List.of("P1"), column(metaData.getProcedureColumns(null, "PUBLIC", "META_ROWS", "%"), "COLUMN_NAME"));
            // The catalog's type code of timestamps is TIMESTMP.
            connection.createStatement().executeUpdate("create table catalog_stamp (ts timestamp)");
            // DATA_TYPE is read as text, so it is compared with the decimal string of
            // Types.TIMESTAMP, which is 93.
            assertEquals(List.of(String.valueOf(Types.TIMESTAMP)), column(metaData.getColumns(null, "PUBLIC", "CATALOG_STAMP", "%"), "DATA_TYPE"));
        }
    }

    @Test
    public void testParameterModes() throws Exception {
        // One connection per property set; the assertion message names the set that failed.
        for (final String properties : new String[] { ";CatalogPrefix=SYSIBM", ";DatabaseType=DVS;CatalogPrefix=SDBMAP", ";DatabaseType=ADABAS" }) {
            try (Connection connection = connect(properties);
                    ResultSet columns = connection.getMetaData().getProcedureColumns(null, "PUBLIC", "PARM_MODES", "%")) {
                final List<String> modes = new ArrayList<>();
                while (columns.next()) {
                    // Name and mode are paired and sorted, so row order doesn't matter. The
                    // expected list is P1=1, P2=4, P3=2, the JDBC codes for in, out and inout.
                    modes.add(columns.getString("COLUMN_NAME") + "=" + columns.getInt("COLUMN_TYPE"));
                }
                Collections.sort(modes);
                assertEquals(properties, List.of("P1=" + DatabaseMetaData.procedureColumnIn, "P2=" + DatabaseMetaData.procedureColumnOut,
                        "P3=" + DatabaseMetaData.procedureColumnInOut), modes);
            }
        }
    }

    @Test
    public void testSysibmPrivileges() throws Exception {
        try (Connection connection = connect(";CatalogPrefix=SYSIBM")) {
            final DatabaseMetaData metaData = connection.getMetaData();
            // SELECT and UPDATE come from the grant made in startServer.
            assertEquals(List.of("SELECT", "UPDATE"), column(metaData.getTablePrivileges(null, "PUBLIC", "META_PARENT"), "PRIVILEGE"));
            assertEquals(List.of("ID", "NAME"), column(metaData.getColumnPrivileges(null, "PUBLIC", "META_PARENT", "%"), "COLUMN_NAME"));
            // Filtering to the NAME column leaves one grantee, META_READER.
            assertEquals(List.of("META_READER"), column(metaData.getColumnPrivileges(null, "PUBLIC", "META_PARENT", "NAME"), "GRANTEE"));
        }
    }

    @Test
    public void testDvsMapCatalogTables() throws Exception {
        try (Connection connection = connect(";DatabaseType=DVS;CatalogPrefix=SDBMAP")) {
            // A null type list means all types; only the two tables match the pattern.
            assertEquals(List.of("META_CHILD", "META_PARENT"), column(connection.getMetaData().getTables(null, "PUBLIC", "META%", null), "TABLE_NAME"));
        }
    }

    @Test
    public void testAdabasStatementsAndMetadata() throws Exception {
        try (Connection connection = connect(";DatabaseType=ADABAS"); Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery("select id, name from meta_parent order by id")) {
                assertTrue(resultSet.next());
                assertEquals("one", resultSet.getString("NAME"));
                assertFalse(resultSet.next());
            }
            try (PreparedStatement prepared = connection.prepareStatement("select name from meta_parent where id = ?")) {
                prepared.setInt(1, 1);
                assertEquals(List.of("one"), column(prepared.executeQuery(), "NAME"));
            }
            // Calls the META_ROWS alias with 2, so rows returns IDs 1 and 2, read here as text.
            try (CallableStatement call = connection.prepareCall("{call meta_rows(?)}")) {
                call.setInt(1, 2);
                assertEquals(List.of("1", "2"), column(call.executeQuery(), "ID"));
            }
            assertEquals(List.of("META_CHILD", "META_PARENT"), column(connection.getMetaData().getTables(null, "PUBLIC", "META%", null), "TABLE_NAME"));
            // The limit escape's row count and offset are kept through the wrapper.
            final DvNativeSql limited = connection.unwrap(DvConnection.class).nativeSQL0("select id from meta_parent {limit 2 1}", true);
            // In {limit 2 1} the first number is the row count and the second the offset, as the
            // two getters show.
            assertEquals(2, limited.getMaxRows());
            assertEquals(1, limited.getRowOffset());
        }
    }

    @Test
    public void testAdabasUpdateCounts() throws Exception {
        try (Connection connection = connect(";DatabaseType=ADABAS"); Statement statement = connection.createStatement()) {
            // Each call below must report the rows it touched: 3 inserted, then 2 updated (ids 2
            // and 3).
            statement.executeUpdate("create table adabas_counts (id integer, name varchar(10))");
            // The wrapped statement's update count reaches the driver.
            assertEquals(3, statement.executeUpdate("insert into adabas_counts values (1, 'a'), (2, 'b'), (3, 'c')"));
            assertEquals(2, statement.executeUpdate("update adabas_counts set name = 'x' where id > 1"));
            statement.addBatch("insert into adabas_counts values (4, 'd')");
            statement.addBatch("delete from adabas_counts where id < 3");
            // The batch runs one insert, then a delete of ids 1 and 2, giving counts 1 and 2.
            assertArrayEquals(new int[] { 1, 2 }, statement.executeBatch());
            try (PreparedStatement insert = connection.prepareStatement("insert into adabas_counts values (?, ?)")) {
                insert.setInt(1, 5);
                insert.setString(2, "e");
                assertEquals(1, insert.executeUpdate());
                // Only the id changes between batch entries; the name 'e' bound earlier stays
                // bound. Each entry inserts one row.
                insert.setInt(1, 6);
                insert.addBatch();
                insert.setInt(1, 7);
                insert.addBatch();
                assertArrayEquals(new int[] { 1, 1 }, insert.executeBatch());
            }
            // A literal of a batched statement keeps its text through the wrapper call.
            try (Statement batch = connection.createStatement()) {
                // The two spaces inside the literal must come back unchanged in the query below.
                batch.addBatch("insert into adabas_counts values (8, 'a  b')");
                assertArrayEquals(new int[] { 1 }, batch.executeBatch());
            }
            assertEquals(List.of("a  b"), column(statement.executeQuery("select name from adabas_counts where id = 8"), "NAME"));
        }
    }

    @Test
    public void testDeclaredOutParameter() throws Exception {
        try (Connection connection = connect(";DatabaseType=ADABAS"); Statement statement = connection.createStatement()) {
            // This alias is made on this connection, unlike the aliases from startServer.
            statement.executeUpdate("create alias adabas_increment for \"" + getClass().getName() + ".increment\"");
            statement.executeUpdate("comment on alias adabas_increment is 'IN,OUT'");
            // Typed locally, the OUT marker goes as INOUT with an empty text value; a declared OUT parameter takes none.
            try (CallableStatement call = connection.prepareCall("{call adabas_increment(?, ?)}")) {
                call.setInt(1, 41);
                // The alias comment declares parameter 2 as OUT, and increment returns 41 plus
                // one, so getInt(2) must give 42.
                call.registerOutParameter(2, Types.INTEGER);
                call.execute();
                assertEquals(42, call.getInt(2));
            }
        }
    }

    @Test
    public void testAdabasMetadataCommands() throws Exception {
        try (Connection connection = connect(";DatabaseType=ADABAS")) {
            final DatabaseMetaData metaData = connection.getMetaData();
            // Even with a null type list, the ADABAS type still reports the table type.
            assertEquals(List.of("TABLE"), column(metaData.getTables(null, "PUBLIC", "META_PARENT", null), "TABLE_TYPE"));
            // A null schema still finds META_CHILD's key.
            assertEquals(List.of("ID"), column(metaData.getPrimaryKeys(null, null, "META_CHILD"), "COLUMN_NAME"));
            assertEquals(List.of("ID", "ID", "NAME", "NAME"), column(metaData.getColumnPrivileges(null, "PUBLIC", "META_PARENT", "%"), "COLUMN_NAME"));
            // The call escape is prepared through prepareStatement rather than prepareCall and
            // must still report its one parameter.
            try (PreparedStatement call = connection.prepareStatement("{call meta_rows(?)}")) {
                final ParameterMetaData parameters = call.getParameterMetaData();
                assertEquals(1, parameters.getParameterCount());
                assertEquals(Types.INTEGER, parameters.getParameterType(1));
            }
        }
    }

    @Test
    public void testCatalogRules() throws Exception {
        try (Connection connection = connect("")) {
            // DB2: without a schema pattern getTables lists the user's own schema.
            assertEquals(List.of(), column(connection.getMetaData().getTables(null, null, "META%", null), "TABLE_NAME"));
        }
        try (Connection connection = connect(";DatabaseType=DVS")) {
            // The cached statement of an exact name serves a later pattern.
            final DatabaseMetaData metaData = connection.getMetaData();
            // If the cached statement kept the exact name, the pattern call after it would return
            // only META_PARENT instead of both tables.
            assertEquals(List.of("META_PARENT"), column(metaData.getTables(null, "PUBLIC", "META_PARENT", null), "TABLE_NAME"));
            assertEquals(List.of("META_CHILD", "META_PARENT"), column(metaData.getTables(null, "PUBLIC", "META%", null), "TABLE_NAME"));
            // META_PARENT imports no keys; its only key link is the one META_CHILD imports from
            // it.
            assertEquals(List.of(), column(metaData.getImportedKeys(null, "PUBLIC", "META_PARENT"), "PKTABLE_NAME"));
        }
        try (Connection connection = connect(";DatabaseType=ADABAS"); Statement statement = connection.createStatement()) {
            // The table name is looked for in the cause's text, not in the top-level message.
            final SQLException e = assertThrows(SQLException.class, () -> statement.executeQuery("select * from no_such_table"));
            // The wrapper call reports the missing result set, caused by the server's message.
            assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("NO_SUCH_TABLE"));
        }
    }
}
