/*
 * Runs two tests against one StandInServer started for the class. The first gives a DvDataSource a
 * log4j2 XML file written to a temporary folder, trace-entry counting, a 20 ms threads-state
 * report and a trace-browse appender. It then runs two queries, exports the server's messages to
 * an .isx file, and checks both the driver log and the export. The second checks that a missing
 * configuration file throws IOException without replacing the active log4j configuration, and that
 * an unknown appender name is written to the log. The log4j configuration and the default time
 * zone are process-wide, so both are put back: the zone in a finally block, the configuration
 * after the class.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;
import com.rs.jdbc.dv.log.DvFlowLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging and server trace: a log4j configuration given as LogConfiguration, the
 * CountTraceEnter counts, the LogThreadsState report, and log events forwarded to the stand-in
 * server through TraceBrowseAppender and read back from its messages into an .isx file.
 */
public class DvLoggingTest {

    private static final String USER = "LOGUSER";

    private static final String PASSWORD = "LOGPW";

    private static final String FORWARDED_SQL = "select 'log-forwarded' from sysibm.sysdummy1";

    private static StandInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Created with port 0; every connection takes the listening port from getPort, as
        // dataSource does.
        server = new StandInServer(0, "dvloggingtest", Collections.singletonMap(USER, PASSWORD)).start();
        server.setExternalTracing(true);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Back to the process-wide settings the other tests run with.
        Configurator.reconfigure();
        DvFlowLogger.setCountTraceEnter(false);
    }

    private File writeConfiguration(final File log) throws IOException {
        final File configuration = folder.newFile("log4j2-logging.xml");
        // Events of com.rs.jdbc.dv at debug go to the TraceBrowse collection, whose MarkerFilter
        // passes only the DV.SQL.QUERY.USER marker. By log4j additivity they also go to the File
        // appender, which prints level, marker, logger and message. Other loggers reach the file
        // only from warn.
        Files.write(configuration.toPath(), ("<Configuration status=\"warn\">\n"
                + "  <Appenders>\n"
                + "    <Collection name=\"TraceBrowse\">\n"
                + "      <MarkerFilter marker=\"DV.SQL.QUERY.USER\" onMatch=\"ACCEPT\" onMismatch=\"DENY\"/>\n"
                + "    </Collection>\n"
                + "    <File name=\"File\" fileName=\"" + log.getAbsolutePath() + "\" append=\"false\">\n"
                + "      <PatternLayout pattern=\"%-5level [%markerSimpleName] %logger - %msg%n\"/>\n"
                + "    </File>\n"
                + "  </Appenders>\n"
                + "  <Loggers>\n"
                + "    <Logger name=\"com.rs.jdbc.dv\" level=\"debug\"><AppenderRef ref=\"TraceBrowse\"/></Logger>\n"
                + "    <Root level=\"warn\"><AppenderRef ref=\"File\"/></Root>\n"
                + "  </Loggers>\n"
                + "</Configuration>\n").getBytes(StandardCharsets.UTF_8));
        return configuration;
    }

    private static DvDataSource dataSource() throws SQLException {
        final DvDataSource dataSource = new DvDataSource();
        dataSource.setHost("127.0.0.1");
        dataSource.setPort(server.getPort());
        dataSource.setUser(USER);
        dataSource.setPassword(PASSWORD);
        return dataSource;
    }

    /**
     * Fails the test unless the query gives at least one row; the result set and then the
     * statement close before returning.
     */
    private static void query(final Connection connection, final String sql) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            assertTrue(resultSet.next());
        }
    }

    @Test
    public void testLogCountsThreadsStateAndServerTrace() throws Exception {
        final File log = folder.newFile("driver.log");
        final DvDataSource dataSource = dataSource();
        // Every setting is made before getConnection, so the connection runs with all of them.
        dataSource.setLogConfiguration(writeConfiguration(log).getPath());
        dataSource.setCountTraceEnter(true);
        dataSource.setLogThreadsStatePeriodMillis(20);
        dataSource.setLogThreadsState(true);
        // The name matches the Collection appender in the written configuration; the second test
        // shows what is logged for a name that does not.
        dataSource.setTraceBrowseAppender("TraceBrowse");
        try (Connection connection = dataSource.getConnection()) {
            query(connection, FORWARDED_SQL);
            // The events of one request go to the server before the next one.
            query(connection, "select 2 from sysibm.sysdummy1");
            // The pause spans about five of the 20 ms threads-state periods, so data rows, not
            // only the header, can reach the log.
            Thread.sleep(100);
        }
        final File isxDirectory = folder.newFolder("isx");
        // The export runs in a zone where it is past six in the evening, so a 12-hour clock shows.
        final TimeZone evening = TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(30 - LocalTime.now(ZoneOffset.UTC).getHour(), 24) - 12));
        final TimeZone zone = TimeZone.getDefault();
        // Only the export runs under the swapped zone, restored in finally since the default zone
        // is shared by every test in the JVM.
        TimeZone.setDefault(evening);
        try {
            DvTraceBrowse.writeToIsx(dataSource, 50, isxDirectory.getPath(), "server trace");
        } finally {
            TimeZone.setDefault(zone);
        }
        // Closed after the export, which is given this data source, and before the log file is
        // read.
        dataSource.close();

        final String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("DEBUG [DV.SQL.QUERY.USER] com.rs.jdbc.dv.DvStatement - " + FORWARDED_SQL));
        assertTrue(text, text.contains("traceEntry counts (CountTraceEnter=true)"));
        // Two executeQuery calls ran, so the count is at least 2; the single-digit class [2-9]
        // also expects it below 10.
        assertTrue(text, text.matches("(?s).*   DvStatement\\.executeQuery=[2-9].*"));
        assertTrue(text, text.contains("INFO  [DV.STATS] com.rs.jdbc.dv.log.DvThreadsStateLogger - Time,ThreadCount,DaemonThreadCount,PeakThreadCount,TotalStartedThreadCount,NEW,RUNNABLE"));
        assertTrue(text, text.matches("(?s).*DvThreadsStateLogger - \\d{4}-\\d\\d-\\d\\dT[\\d:.]+,\\d+,\\d+,\\d+,\\d+,\\d+,\\d+.*"));
        assertTrue(text, text.contains("DvThreadsStateLogger - # End of the CSV_ALL threads state log"));

        final File[] isx = isxDirectory.listFiles();
        // The isx folder is new, so exactly one file means the export wrote one.
        assertEquals(1, isx.length);
        assertTrue(isx[0].getName(), isx[0].getName().matches("server_trace-\\d{8}-\\d{6}\\.isx"));
        final String export = new String(Files.readAllBytes(isx[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(export, export.startsWith("/* Studio - Server Trace Export"));
        assertTrue(export, export.contains("<msg>"));
        // The forwarded event: the server's id and type, the day it came, the user (8 characters)
        // and the event as the server logged it.
        final SimpleDateFormat day = new SimpleDateFormat("MM/d/yy");
        // The pattern gives a two-digit month and year and an unpadded day; the zone is the one
        // the export ran in, so the day agrees even when the UTC date differs.
        day.setTimeZone(evening);
        final String today = day.format(new Date());
        // The hour may be 18 or 19 because the clock can pass the hour after the zone is chosen.
        // LOGUSER has 7 characters, so one space pads it to 8. Pattern.quote makes the SQL's dots
        // and quotes match literally.
        assertTrue(export, export.matches("(?s).*\n<msg>\nSI0200I<sis>CLIENT<sis>" + today + "<sis>(18|19):\\d\\d:\\d\\d<sis>" + USER
                + " <sis>DEBUG com.rs.jdbc.dv.DvStatement \\[main\\] DV.SQL.QUERY.USER: " + Pattern.quote(FORWARDED_SQL) + "<sis>[0-9A-F]+\n.*"));
        assertTrue(export, export.contains("<sis>REQUEST<sis>"));
    }

    @Test
    public void testMissingConfigurationAndAppenderAreReported() throws Exception {
        final File log = folder.newFile("errors.log");
        final DvDataSource dataSource = dataSource();
        dataSource.setLogConfiguration(writeConfiguration(log).getPath());
        // Captured after the valid configuration is applied, so the failing call below can be
        // checked by identity.
        final Configuration active = LoggerContext.getContext(false).getConfiguration();
        assertThrows(IOException.class, () -> dataSource.setLogConfiguration(new File(folder.getRoot(), "missing.xml").getPath()));
        assertSame(active, LoggerContext.getContext(false).getConfiguration());
        assertNotNull(active.getAppender("TraceBrowse"));

        // An appender name missing from the configuration does not stop the connection; the driver
        // reports it in the file log instead.
        dataSource.setTraceBrowseAppender("NoSuchAppender");
        try (Connection connection = dataSource.getConnection()) {
            query(connection, "select 1 from sysibm.sysdummy1");
        }
        final String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Cannot find Collection log4j appender named NoSuchAppender"));
    }
}
