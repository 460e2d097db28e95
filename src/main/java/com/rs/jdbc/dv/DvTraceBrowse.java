/*
 * Reads the most recent server trace messages and exports them as an .isx text file. capture opens
 * a second connection built from the given data source's host, port and credentials, calls the
 * DVS_SERVER procedure, and hands the live result set to a ResultSetProcessor callback. writeToIsx
 * creates the file, writes a fixed header, then runs capture with a callback that turns each row
 * into tagged text, using getDate for the hex TIMESTAMP column and getUserId with parseFMCHAR for
 * the EBCDIC user id inside RAW_RECORD.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.SystemUtils;
import com.rs.jdbc.dv.log.DvStaticLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DvTraceBrowse {
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String MSG_TAG = "<msg>";
    private static final String SIS_TAG = "<sis>";
    static final String EOL = SystemUtils.LINE_SEPARATOR;

    public static void capture(final DvDataSource ds, final int entries, final ResultSetProcessor process) throws Exception {
        // Only host, port, user and password are copied from the caller's data source; trace,
        // database type and compression are fixed here, and the data source is closed when capture
        // returns.
        try (final DvDataSource tbds = new DvDataSource()) {

            final DvCredentials dvCredentials = ds.getDvCredentials();
            tbds.setHost(ds.getHost());
            tbds.setPort(ds.getPort());
            tbds.setUser(dvCredentials.getUser());
            tbds.setPassword(dvCredentials.getPassword());
            tbds.setDeactivateServerTrace(true);
            tbds.setDatabaseType(DvDatabaseType.DVS);
            tbds.setCompressionType(DvCompressionType.CMBU);

            try (Connection tbconn = tbds.getConnection()) {
                // The entries count goes straight into the SQL text, so entries 50 gives
                // MESSAGECOUNT(50).
                String sql = "CALL DVS_SERVER('GETMESSAGES', ? ,'RECENT','MESSAGECOUNT(" + entries + ")','')";
                try (CallableStatement call = tbconn.prepareCall(sql)) {
                    // Parameter 1 is both registered as an output and given an input value, so it
                    // is passed as an INOUT parameter.
                    call.registerOutParameter(1, Types.VARCHAR);
                    call.setString(1, "LASTMSG(0000000000000000)");
                    // The processor must finish reading inside invoke, because the statement and
                    // connection are closed as soon as it returns.
                    process.invoke(call.executeQuery());
                }
            }
        }
    }

    public static void writeToIsx(final Connection connection, final int entries, final String dirName, final String fileNameRoot) {
        writeToIsx((DvDataSource)((DvConnection)connection).getParent(), entries, dirName, fileNameRoot);
    }
    public static void writeToIsx(final DvDataSource ds, final int entries, final String fileNameRoot) {
        writeToIsx(ds, entries, "target/dv-tracebrowse", fileNameRoot);
    }

    public static void writeToIsx(final DvDataSource ds, final int entries, final String dirName, final String fileNameRoot) {

        final File tbDir = new File(dirName);
        tbDir.mkdirs();
        final String filenameTs = new SimpleDateFormat("-yyyyMMdd-HHmmss").format(new Date());
        // Characters other than letters, digits, '-', '_' and '.' become '_', then a local-time
        // stamp is appended, so the root "my trace/1" yields "my_trace_1-<yyyyMMdd-HHmmss>.isx".
        final File f = new File(tbDir, fileNameRoot.replaceAll("[^a-zA-Z0-9-_\\.]", "_") + filenameTs + ".isx");
        try (FileWriter out = new FileWriter(f)) {
            out.append("/* Studio - Server Trace Export").append(EOL);
            out.append("/*   Date : ").append(new SimpleDateFormat("yyyy/MM/dd").format(new Date())).append(EOL);
            out.append("/*   Time : ").append(new SimpleDateFormat(TIME_FORMAT).format(new Date())).append(EOL);
            out.append("Export Type : ID_RANGE").append(EOL).append(EOL);

            // The callback writes through out, which is still open because capture runs inside the
            // writer's try block.
            capture(ds, entries, new ResultSetProcessor() {
                @Override
                public void invoke(final ResultSet rs) throws Exception {
                    // Each row becomes a "<msg>" line, then one line of seven fields joined by
                    // "<sis>": id, type, date, time, user id, description and raw record.
                    while (rs.next()) {
                        out.append(MSG_TAG).append(EOL);
                        out.append(rs.getString("MESSAGE_ID"));
                        out.append(SIS_TAG);
                        out.append(rs.getString("MESSAGE_TYPE"));
                        final Date timestamp = getDate(rs);
                        out.append(SIS_TAG);
                        out.append(new SimpleDateFormat("MM/d/yy").format(timestamp));
                        out.append(SIS_TAG);
                        out.append(new SimpleDateFormat(TIME_FORMAT).format(timestamp));
                        out.append(SIS_TAG);
                        out.append(getUserId(rs));
                        out.append(SIS_TAG);
                        out.append(rs.getString("TEXT_DESCRIPTION"));
                        out.append(SIS_TAG);
                        out.append(rs.getString("RAW_RECORD"));
                        out.append(EOL);
                    }
                }
            });
        } catch (Exception e) {
            // Errors from file creation, the connection or row reading are logged and swallowed,
            // so the caller gets no exception and a partly written file may remain.
            DvStaticLogger.catching(e);
        }
    }

    static Date getDate(final ResultSet rs) {
        try {
            String timestamp = rs.getString("TIMESTAMP");
            // Convert the hex timestamp (last two characters dropped) to Epoch time
            long millisSince1900 = Long.decode("#" + timestamp.substring(0, timestamp.length() - 2));
            // Example: TIMESTAMP "FA0000" loses its last two characters to give 0xFA00 = 64000;
            // shifting right by 4 gives 4000, and dividing by 1000 gives 4.
            millisSince1900 = (millisSince1900 >> 4) / 1000; // Drop the last hex digit, then divide by 1000
            Calendar date = Calendar.getInstance();
            // The count starts in 1900; 2,208,988,800,000 ms (70 years and 17 leap days) earlier
            // than the 1970 base used by Calendar.
            date.setTimeInMillis(millisSince1900 - 2208988800000L);
            return date.getTime();
        } catch (SQLException e) {
            // A failure reading the column gives the current time instead of an error.
            return new java.util.Date();
        }
    }

    /**
     * Extracts the user id from the RAW_RECORD column: the hex encoded EBCDIC
     * block of 8 bytes starting at byte offset 32.
     */
    static String getUserId(final ResultSet rs) {
        try {
            String raw = rs.getString("RAW_RECORD");

            final int FMCHRI_OFFSET = 32; // Byte offset of the user id block
            final int FMCHRI_LENGTH = 8;  // Length of the user id block in bytes
            // Offsets are doubled because each byte takes two hex characters, so the block spans
            // characters 64 to 80.
            String fragment = raw.substring(FMCHRI_OFFSET * 2, (FMCHRI_OFFSET + FMCHRI_LENGTH) * 2);
            return parseFMCHAR(fragment);

        } catch (SQLException e) {
            return "";
        }
    }

    /**
     * Decodes a hex string of EBCDIC (IBM037) bytes.
     *
     * @param input the hex digits, two per byte
     * @return the decoded text, or the input itself if it cannot be decoded
     */
    public static String parseFMCHAR(String input) {

        try {
            byte[] byte_array = new byte[input.length() / 2];

            for (int i = 0; i < input.length(); i += 2) {
                // Convert to int before byte so that Java can parse e.g. C1 as a byte
                int tmp = Integer.decode("#" + input.substring(i, i + 2)); // parse two hex digits at once
                byte_array[i / 2] = (byte) tmp;
            }
            String ret = new String(byte_array, "IBM037");
            return ret.toString();

        } catch (UnsupportedEncodingException uee) {
            // If the runtime lacks the IBM037 charset, or a pair is not valid hex, the undecoded
            // hex input is returned.
            return input;
        } catch (NumberFormatException nfe) {
            return input;
        }
    }

    /**
     * Callback that capture calls once with the query's result set.
     */
    interface ResultSetProcessor {
        void invoke(final ResultSet rs) throws IOException, Exception;
    }
}
