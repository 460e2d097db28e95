/*
 * Tests parsing of DB2-style timestamp strings and calendars into DvTimestamp, its UTC conversions
 * with offsets that include minutes, and how malformed input is refused. It also checks HexDump
 * output and InputStreams.fromUrlOrPath with a file path, a file URI and a classpath: location,
 * the last two through the load helpers at the end.
 */
package com.rs.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rs.dv.util.HexDump;
import com.rs.dv.util.InputStreams;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DB2 timestamps and the other public helpers.
 */
public class DvTimestampTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testValueOfDb2Timestamp() {
        // DB2 form: '-' between date and time, '.' in the time, 12 fractional digits;
        // java.sql.Timestamp keeps the first 9 (nanoseconds), getPicos all 12.
        final DvTimestamp ts = DvTimestamp.valueOf("2024-02-29-13.14.15.123456789012");
        assertEquals(java.sql.Timestamp.valueOf("2024-02-29 13:14:15.123456789"), ts.toTimestamp());
        assertEquals(123456789012L, ts.getPicos());
        assertFalse(ts.hasTimezone());
        final DvTimestamp zoned = DvTimestamp.valueOf("2024-02-29 13:14:15 -05:30");
        assertTrue(zoned.hasTimezone());
        // For "-05:30" the sign goes on the hours (-5) while the minutes stay 30.
        assertEquals(-5, zoned.getTzHours());
        assertEquals(30, zoned.getTzMin());
    }

    @Test
    public void testOffsetsWithMinutesToUtc() {
        // Local 08:00 at -03:30 is 11:30 UTC; at +05:30 it is 02:30 UTC, so the minutes follow the
        // sign of the hours.
        assertEquals(java.time.Instant.parse("2023-07-01T11:30:00Z").toEpochMilli(), DvTimestamp.valueOf("2023-07-01 08:00:00-03:30").getUTCTime());
        assertEquals(java.time.Instant.parse("2023-07-01T02:30:00Z").toEpochMilli(), DvTimestamp.valueOf("2023-07-01 08:00:00+05:30").getUTCTime());
        assertEquals(java.time.Instant.parse("2023-07-01T13:00:00Z").toEpochMilli(), DvTimestamp.valueOf("2023-07-01 08:00:00-05:00").getUTCTime());
    }

    @Test
    public void testCalendarWithTimezone() {
        final TimeZone saved = TimeZone.getDefault();
        try {
            // Both JVM default zones must give the same result, so the conversion uses only the
            // calendar's own zone.
            for (final String jvmZone : new String[] { "UTC", "Europe/Berlin" }) {
                TimeZone.setDefault(TimeZone.getTimeZone(jvmZone));
                final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
                // 10:00 UTC is 15:30 in Asia/Kolkata (+05:30), the local time expected in the
                // target string.
                cal.setTimeInMillis(Instant.parse("2023-07-01T10:00:00Z").toEpochMilli());
                final DvTimestamp ts = DvTimestamp.valueOf(cal, true);
                // A precision of 3 gives milliseconds, and the offset comes last.
                assertEquals(jvmZone, "2023-07-01-15.30.00.000+05:30", ts.toTargetString(3));
                assertEquals(jvmZone, cal.getTimeInMillis(), ts.getUTCTime());
                assertEquals(jvmZone, cal.getTimeInMillis(), ts.toCalendar().getTimeInMillis());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void testMalformedTimestampRefused() {
        // The ISO 'T' separator and the missing seconds make tryValueOf return null rather than
        // throw.
        assertNull(DvTimestamp.tryValueOf("2024-02-29T13:14"));
        try {
            DvTimestamp.valueOf("not a timestamp");
            throw new AssertionError("accepted");
        } catch (final IllegalArgumentException e) {
            // valueOf puts the rejected input itself in the exception message.
            assertEquals("not a timestamp", e.getMessage());
        }
    }

    @Test
    public void testHexDump() {
        final String dump = HexDump.hexDump(new byte[] { (byte) 0xC1, (byte) 0xC2, 0x40, (byte) 0xF1 }, Charset.forName("IBM037"));
        // The dump starts with a six-digit offset, then the bytes in hex, then their text decoded
        // in the given charset.
        assertTrue(dump, dump.startsWith("000000 | c1c240f1 ") && dump.contains("| AB 1 "));
    }

    @Test
    public void testFromUrlOrPath() throws Exception {
        // The space in the file name makes file.toURI() encode it, so the URI form below only
        // loads when fromUrlOrPath decodes it back to the same file.
        final File file = folder.newFile("a b.properties");
        Files.write(file.toPath(), "k=file\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("file", load(file.getPath()));
        assertEquals("file", load(file.toURI().toString()));
        // The classpath: form is resolved through the class loader that is passed in.
        assertEquals("IBM037", loadKey("classpath:com/rs/dv/dv-nls.properties", "DFT"));
    }

    private static String load(final String pathOrUrl) throws Exception {
        return loadKey(pathOrUrl, "k");
    }

    private static String loadKey(final String pathOrUrl, final String key) throws Exception {
        // try-with-resources closes the stream even when loading fails.
        try (InputStream in = InputStreams.fromUrlOrPath(pathOrUrl, DvTimestampTest.class.getClassLoader())) {
            final Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        }
    }
}
