// Stand-in for the remote database server: turns the SQL text the driver sends into SQL that H2
// runs.
package com.rs.dv.standin;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote database server: decodes the driver's SQL text and removes the DB2
 * clauses H2 does not accept.
 */
final class SqlText {

    static final Charset EBCDIC = Charset.forName("IBM037");

    private static final byte EBCDIC_APOSTROPHE = 0x7D;

    private static final byte EBCDIC_QUOTE = 0x7F;

    private static final Pattern FOR_FETCH_ONLY = Pattern.compile("(?i)\\s+FOR\\s+FETCH\\s+ONLY\\s*$");

    private static final Pattern NEXTVAL_FOR = Pattern.compile("(?i)\\bNEXTVAL\\s+FOR\\b");

    private static final Pattern DROP_SEQUENCE_RESTRICT = Pattern.compile("(?i)^(\\s*DROP\\s+SEQUENCE\\s+\\S+)\\s+RESTRICT\\s*$");

    private static final Pattern SAVEPOINT_CLAUSE = Pattern.compile("(?i)^(\\s*SAVEPOINT\\s+\\S+)(\\s+UNIQUE)?\\s+ON\\s+ROLLBACK\\s+RETAIN\\s+.*$");

    private static final Pattern QUALIFIED_DEFAULT = Pattern.compile("(?i)\\.DEFAULT\\b");

    private static final Pattern CHAR_OF_TEXT = Pattern.compile("(?i)\\bCHAR\\(('[^']*'|\\w+\\.\\w+)\\)");

    /**
     * Decodes SQL text the way the driver encodes it: outside quotes and the quote characters
     * themselves in IBM037, the text inside single or double quotes in the client charset.
     *
     * @param bytes the request
     * @param offset start of the text
     * @param length length of the text
     * @param literalCharset the client charset
     * @return the SQL text
     */
    static String decode(final byte[] bytes, final int offset, final int length, final Charset literalCharset) {
        final StringBuilder text = new StringBuilder(length);
        byte quote = 0;
        int start = offset;
        final int end = offset + length;
        for (int i = offset; i < end; i++) {
            final byte b = bytes[i];
            if (b == EBCDIC_APOSTROPHE || b == EBCDIC_QUOTE) {
                text.append(new String(bytes, start, i - start, quote == 0 ? EBCDIC : literalCharset));
                text.append(b == EBCDIC_APOSTROPHE ? '\'' : '"');
                if (quote == 0) {
                    quote = b;
                } else if (quote == b) {
                    quote = 0;
                }
                start = i + 1;
            }
        }
        return text.append(new String(bytes, start, end - start, quote == 0 ? EBCDIC : literalCharset)).toString();
    }

    /**
     * Removes what the driver adds to DB2 statements and H2 does not accept: the trailing
     * {@code FOR FETCH ONLY} of queries and the {@code ON ROLLBACK RETAIN ...} clause of savepoints;
     * and turns the DB2 sequence syntax {@code NEXTVAL FOR s} and {@code DROP SEQUENCE s RESTRICT}
     * into H2's; quotes a column named DEFAULT after its qualifier ({@code A.DEFAULT}) and turns
     * DB2's {@code CHAR(text)} into a cast (H2's CHAR takes a code point).
     *
     * @param sql DB2 SQL
     * @return SQL for H2
     */
    static String toH2(final String sql) {
        final String query = FOR_FETCH_ONLY.matcher(sql).replaceFirst("");
        final String sequence = DROP_SEQUENCE_RESTRICT.matcher(NEXTVAL_FOR.matcher(query).replaceAll("NEXT VALUE FOR")).replaceFirst("$1");
        final String catalog = CHAR_OF_TEXT.matcher(QUALIFIED_DEFAULT.matcher(sequence).replaceAll(".\"DEFAULT\"")).replaceAll("CAST($1 AS VARCHAR)");
        return SAVEPOINT_CLAUSE.matcher(catalog).replaceFirst("$1");
    }

    private SqlText() {
    }
}
