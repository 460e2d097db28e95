// Stand-in for the remote database server: the DB2 special registers of one session, which H2 does
// not have.
package com.rs.dv.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote database server: the DB2 special registers of one session. {@code SET
 * CURRENT SQLID|DEGREE|PACKAGESET|RULES = 'value'} stores the value; {@code CURRENT SQLID|SERVER|
 * DEGREE|PACKAGESET|RULES|ISOLATION} outside quotes becomes a parameter bound to the stored value.
 * {@code CURRENT SCHEMA} is H2's own schema.
 */
final class SpecialRegisters {

    private static final Pattern SET = Pattern.compile(
            "(?is)\\s*SET\\s+(?:CURRENT\\s+)?(SQLID|DEGREE|PACKAGESET|RULES|SCHEMA)\\b\\s*=?\\s*(.*?)\\s*");

    private static final Pattern CURRENT = Pattern.compile("(?i)\\bCURRENT\\s+(SQLID|SERVER|DEGREE|PACKAGESET|RULES|ISOLATION|SCHEMA)\\b");

    private static final String SCHEMA = "SCHEMA";

    private final Map<String, String> values = new HashMap<>();

    /**
     * @param user the logon user, the initial SQL id
     * @param server the location name of the server
     */
    SpecialRegisters(final String user, final String server) {
        values.put("SQLID", user);
        values.put("SERVER", server);
        values.put("DEGREE", "1");
        values.put("PACKAGESET", "");
        values.put("RULES", "DB2");
        values.put("ISOLATION", "CS");
    }

    /**
     * Runs a {@code SET CURRENT ...} statement.
     *
     * @param sql the statement
     * @param h2 the session's connection, whose schema {@code SET CURRENT SCHEMA} changes
     * @return whether the statement set a register
     * @throws SQLException if H2 refuses the schema
     */
    boolean set(final String sql, final Connection h2) throws SQLException {
        final Matcher matcher = SET.matcher(sql);
        if (!matcher.matches()) {
            return false;
        }
        final String register = matcher.group(1).toUpperCase(Locale.ROOT);
        final String text = matcher.group(2);
        final String value = text.startsWith("'") && text.endsWith("'") && text.length() > 1
                ? text.substring(1, text.length() - 1).replace("''", "'")
                : text.toUpperCase(Locale.ROOT);
        if (SCHEMA.equals(register)) {
            h2.setSchema(value);
        } else {
            values.put(register, value);
        }
        return true;
    }

    /**
     * Prepares a statement with the registers it reads bound as parameters.
     *
     * @param h2 the session's connection
     * @param sql SQL for H2 without parameter markers
     * @return the prepared statement
     * @throws SQLException if H2 refuses the statement
     */
    PreparedStatement prepare(final Connection h2, final String sql) throws SQLException {
        final List<String> parameters = new ArrayList<>();
        final StringBuilder text = new StringBuilder(sql.length());
        char quote = 0;
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            final char c = sql.charAt(i);
            if (quote == 0 && (c == '\'' || c == '"')) {
                text.append(replace(sql.substring(start, i), parameters));
                quote = c;
                start = i;
            } else if (c == quote) {
                text.append(sql, start, i + 1);
                quote = 0;
                start = i + 1;
            }
        }
        text.append(quote == 0 ? replace(sql.substring(start), parameters) : sql.substring(start));
        final PreparedStatement statement = h2.prepareStatement(text.toString());
        for (int i = 0; i < parameters.size(); i++) {
            statement.setString(i + 1, parameters.get(i));
        }
        return statement;
    }

    private String replace(final String unquoted, final List<String> parameters) {
        final Matcher matcher = CURRENT.matcher(unquoted);
        final StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            final String register = matcher.group(1).toUpperCase(Locale.ROOT);
            if (SCHEMA.equals(register)) {
                matcher.appendReplacement(text, "CURRENT_SCHEMA");
            } else {
                parameters.add(values.get(register));
                matcher.appendReplacement(text, "CAST(? AS VARCHAR(128))");
            }
        }
        return matcher.appendTail(text).toString();
    }
}
