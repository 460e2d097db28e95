package com.rs.jdbc.dv;

import com.rs.dv.util.Characters;
import com.rs.jdbc.dv.escape.DvEscapeFunction;
import com.rs.jdbc.dv.escape.DvEscapeProcessor;
import com.rs.jdbc.dv.escape.DvLimitEscapeFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The supported database types.
 */
public enum DvDatabaseType {
    /**
     * Adabas.
     */
    ADABAS((byte) 2, false) {
        @Override
        public DvNativeSql nativeSql(String sql, int resultSetConcurrency,
                                     boolean selectForReadOnly, boolean escapeProcessing,
                                     DvEscapeProcessor dvEscapeProcessor) throws SQLException {

            // The first pass runs with selectForReadOnly off, so no FOR FETCH ONLY clause ends up
            // inside the quoted text that is handed to the wrapper procedure.
            DvNativeSql nativeSqlObj = super.nativeSql(sql, resultSetConcurrency, false,
                    escapeProcessing, dvEscapeProcessor);
            String nativeSql = nativeSqlObj.getSql();

            // A statement that is already a call (CALL or USE PROCEDURE) is returned as
            // normalised, without a wrapper.
            if (isCall(nativeSql)) {
                return nativeSqlObj;
            }

            // For example, "SELECT * FROM T" becomes "CALL SHADOW_ADABAS('SELECT * FROM T')".
            String wrapped = "CALL " + getWrapperName() + "('" + nativeSql.replace("'", "''") + "')";
            // This second pass sees a statement starting with CALL, so it never appends FOR FETCH
            // ONLY. Its text has no limit escape left, so maxRows and rowOffset come from the
            // first pass.
            nativeSqlObj = new DvNativeSql(super.nativeSql(wrapped, resultSetConcurrency, selectForReadOnly,
                    escapeProcessing, dvEscapeProcessor).getSql(), nativeSqlObj.getMaxRows(), nativeSqlObj.getRowOffset());
            // Keeps the unwrapped, normalised statement alongside the wrapped one that is sent.
            nativeSqlObj.setUserSql(nativeSql);
            return nativeSqlObj;
        }

        @Override
        boolean isLegacy() {
            return true;
        }
    },
    
    /**
     * IBM DB2.
     */
    DB2((byte) 1, true) {
        @Override
        public boolean isDb2() {
            return true;
        }
    },
    
    /**
     * IBM DB2 over DRDA.
     */
    DRDAorDB2((byte) 1, true) {
        @Override
        public boolean isDb2() {
            return true;
        }
    },

    /**
     * DVS.
     */
    DVS((byte) 7, false) {
        @Override
        public boolean isDvs() {
            return true;
        }
    },

    /**
     * SQL-92
     */
    SQL92((byte) 7, false) {
        @Override
        public boolean isDvs() {
            return true;
        }
    };

    static final private String FOR_FETCH_ONLY = "FOR FETCH ONLY";
    /**
     * Used with matches(), so the whole statement must start with USE, whitespace and PROCEDURE,
     * in any letter case.
     */
    static final private Pattern USE_PROCEDURE_PAT = Pattern.compile("use\\s+procedure.*", Pattern.CASE_INSENSITIVE);
    private boolean supportsSavepoints;
    /**
     * Several constants share a code: DB2 and DRDAorDB2 both use 1, and DVS and SQL92 both use 7.
     * This byte alone cannot tell them apart.
     */
    private final byte cmbuDbType;

    DvDatabaseType(byte cmbuDbType, boolean supportsSavepoints) {
        this.cmbuDbType = cmbuDbType;
        this.supportsSavepoints = supportsSavepoints;
    }

    boolean isMDICall(String cleanSql) {
        return USE_PROCEDURE_PAT.matcher(cleanSql).matches();
    }

    boolean isCall(String cleanSql) {
        return startsWith(cleanSql, "CALL ") || isMDICall(cleanSql);
    }

    /**
     * Retrieves the name of the procedure used to wrap an SQL statement,
     * {@code "SHADOW_"} followed by this type's name.
     *
     * @return the SQL statement wrapper name
     */
    String getWrapperName() {
        // No constant overrides toString, so this is the constant name, e.g. "SHADOW_ADABAS".
        return "SHADOW_" + toString();
    }

    /**
     * Specifies whether this {@code DvDatabaseType} instance represents a
     * legacy database type.
     * <p>
     * Note that this implementation defaults to return {@code false}; only
     * {@code ADABAS} overrides this to return {@code true}.
     *
     * @return boolean value indicating if the database type is considered
     *         legacy by the driver code
     */
    boolean isLegacy() {
        return false;
    }

    /**
     * Retrieves whether this {@code DvDatabaseType} instance represents an IBM
     * DB2 database.
     *
     * @return true if this {@code DvDatabaseType} instance represents DB2
     */
    public boolean isDb2() {
        return false;
    }

    /**
     * Retrieves whether this {@code DvDatabaseType} instance represents a DVS
     * database.
     *
     * @return true if this {@code DvDatabaseType} instance represents DVS
     */
    public boolean isDvs() {
        return false;
    }

    /**
     * Retrieves whether this SQL code uses the {@code SELECT} statement.
     *
     * @param cleanSql
     *            a preprocessed SQL statement string
     * @return true this SQL code uses the {@code SELECT} statement
     */
    boolean isSelect(String cleanSql) {
        // The trailing space keeps words like "SELECTED" from matching. Whitespace has already
        // been collapsed to a plain space, except the ideographic space.
        return startsWith(cleanSql, "SELECT ");
    }

    /**
     * Converts the given SQL statement to this type's native format.
     * Whitespace and end-of-line comments are stripped, a trailing semicolon
     * is removed, JDBC escapes are processed if enabled, read-only selects
     * get a {@code FOR FETCH ONLY} clause and curly brackets around a
     * {@code CALL} are removed.
     *
     * @param sql
     *            the SQL statement supplied by the user
     * @param resultSetConcurrency
     *            the result set concurrency
     * @param selectForReadOnly
     *            whether a read-only select should be marked {@code FOR FETCH ONLY}
     * @param escapeProcessing
     *            whether JDBC escape processing is enabled
     * @param dvEscapeProcessor
     *            the escape processor, may be {@code null}
     * @return a {@code DvNativeSql} instance that contains the modified SQL
     *         string
     * @throws SQLException
     *             In case of some kind of error.
     */
    public DvNativeSql nativeSql(String sql, int resultSetConcurrency,
                                 boolean selectForReadOnly, boolean escapeProcessing,
                                 DvEscapeProcessor dvEscapeProcessor)
            throws SQLException {
        
        /* Strip out whitespace (carriage returns, spaces), before
         * checking whether the statement is a select statement. */
        String cleanSql = stripWhitespaceAndComments(sql).trim();

        // Strip a trailing semicolon
        if (cleanSql.endsWith(String.valueOf(';'))) {
            // Only one trailing semicolon is removed; "x;;" becomes "x;".
            cleanSql = cleanSql.substring(0, cleanSql.length() - 1);
        }

        DvEscapeProcessor.ResultList unescResult = null;
        // Escapes are processed after whitespace, comments and the semicolon are stripped, so the
        // escape processor sees the cleaned text.
        if (escapeProcessing && dvEscapeProcessor != null) {
            unescResult = dvEscapeProcessor.unescapeSql(cleanSql);
            cleanSql = unescResult.getUnescaped();
        }

        // The select check runs on the unescaped text, so an escape that expands to a SELECT still
        // gets FOR FETCH ONLY.
        if (isSelect(cleanSql)) {
            cleanSql = toSelectForFetchOnly(cleanSql, resultSetConcurrency,
                    selectForReadOnly);
        } else {
            /* Remove curly brackets around any
             * database function calls.
             * CALL is case insensitive. */
            Matcher matcher = Pattern.compile(
                    "\\s*\\{\\s*([Cc][Aa][Ll][Ll]\\s*.*)\\s*\\}\\s*").matcher(cleanSql);
            // For example, "{ call p(?) }" becomes "call p(?)". The greedy group runs up to the
            // last closing brace.
            if (matcher.find()) {
                cleanSql = matcher.group(1);
            }
        }

        // Both stay 0 when escape processing is off or the statement has no limit escape.
        long maxRows = 0L;
        long rowOffset = 0L;
        if (unescResult != null) {
            DvEscapeFunction.Result firstResult = unescResult.getFirstResult(DvLimitEscapeFunction.class);
            if (firstResult != null) {
                maxRows =    firstResult.getInt("maxRows");
                rowOffset = firstResult.getInt("rowOffset");
            }
        }   

        return new DvNativeSql(cleanSql, maxRows, rowOffset);
    }

    /**
     * Tests whether the SQL statement, starting at its first letter, begins
     * with the given prefix (case insensitive).
     * 
     * @param cleanSql
     *            a preprocessed SQL statement string
     * @param prefix
     *            the upper case token to compare for a match
     * @return true if this SQL code uses the statement given as prefix
     */
    boolean startsWith(String cleanSql, String prefix) {
        // Finds the first letter so that leading characters such as "(" are skipped; "(select 1)"
        // is compared from "s". With no letter at all, the comparison starts at 0.
        Matcher m = Pattern.compile("[a-zA-Z]").matcher(cleanSql);
        boolean match = m.find();
        int firstChar = match ? m.start() : 0;
        int pLength = prefix.length();
        
        // A statement shorter than the prefix can never match.
        if (pLength > cleanSql.length() - firstChar)
            return false;
        
        // Only the slice is upper-cased, so the prefix must be given in upper case.
        return cleanSql.substring(firstChar, firstChar + pLength)
                .toUpperCase(Locale.ROOT).startsWith(prefix);
    }

    /**
     * Collapses runs of whitespace outside SQL string literals into a single
     * space and removes {@code --} end-of-line comments.
     * 
     * @param userSql
     *            the SQL statement
     * @return the cleaned SQL statement, or {@code userSql} if no whitespace
     *         was collapsed
     */
    private String stripWhitespaceAndComments(String userSql) {

        // Cursor variables.
        int i;
        int cleanPos = 0;

        // Local status variables.
        boolean stringLiteral = false;

        char[] source = userSql.toCharArray();
        // The output can never be longer than the input, because characters are only copied or
        // dropped.
        char[] clean = new char[source.length];

        boolean cleaned = false;
        int srcLen = userSql.length();

        // The ideographic space is kept as is; other whitespace becomes a
        // plain space.
        char prevCh = 0;
        char ch = 0;
        boolean isPrevChWs = false;

        for (i = 0; i < srcLen; i++) {
            ch = userSql.charAt(i);

            // Toggle the string literal state on every single quote; an
            // escaped quote toggles twice and leaves the literal open.
            if (ch == '\'') {
                stringLiteral = !stringLiteral;
            }

            boolean isChWs = false;
            // A "--" outside a string literal starts a comment that runs to the end of the line.
            if (!(stringLiteral)
                    && (prevCh == '-'
                            && ch == '-')) {
                // Drop the first hyphen already copied.
                cleanPos = Math.max(0, cleanPos - 1);

                // Skip the comment up to the line terminator.
                while (!(Characters.isLineTerminator(ch)) && i + 1 < srcLen) {
                    i++;
                    ch = source[i];
                    isChWs = Character.isWhitespace(ch);
                    prevCh = ch;
                    isPrevChWs = isChWs;
                }
                // The line terminator ending the comment still separates the tokens around it.
                if (Characters.isLineTerminator(ch) && (cleanPos == 0 || !Character.isWhitespace(clean[cleanPos - 1]))) {
                    clean[cleanPos++] = ' ';
                    cleaned = true;
                }
            } else {
                isChWs = Character.isWhitespace(ch);
                if (!(stringLiteral) && isChWs) {
                    cleaned = true;
                    if (!isPrevChWs) {
                        // Only the first whitespace character of a run is written, so "a  \n b"
                        // becomes "a b".
                        clean[cleanPos++] = (ch != '\u3000') ? ' ' : '\u3000';
                    }
                } else {
                    clean[cleanPos++] = ch;
                }
                prevCh = ch;
                isPrevChWs = isChWs;
            }
        }

        // When no whitespace outside a literal was collapsed, the original string is returned
        // unchanged.
        return (cleaned) ? new String(clean, 0, cleanPos) : userSql;
    }

    /**
     * This is fixed per constant: true only for DB2 and DRDAorDB2.
     */
    public boolean supportsSavepoints() {
        return supportsSavepoints;
    }
    
    /**
     * Turns a SELECT statement to a {@code SELECT ... FOR FETCH ONLY}
     * statement, when the result set is read only and a read-only select
     * is requested.
     *
     * @param sql
     *            the SQL statement
     * @param resultSetConcurrency
     *            the result set concurrency descriptor
     * @param selectForReadOnly
     *            'true' if 'FOR FETCH ONLY' is needed, 'false' otherwise
     * @return the converted SQL statement
     */
    private String toSelectForFetchOnly(String sql,
                                        int resultSetConcurrency,
                                        boolean selectForReadOnly) {

        String newSql = sql;

        // These two exact statements, in any letter case, are never given the clause.
        if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY
                && selectForReadOnly && !(sql.equalsIgnoreCase("select buildinfo()"))
                && (!(sql.equalsIgnoreCase("select 1 as test")))) {
            int clauseLen = FOR_FETCH_ONLY.length();
            int useSqlLen = sql.length();
            // Compares the last 14 characters case-insensitively, so "select x from t for fetch
            // only" is left as is. A statement of 14 characters or fewer always gets the clause.
            String userSqlEndsWith = ((useSqlLen > clauseLen) ? sql.substring(
                    useSqlLen - clauseLen, useSqlLen).toUpperCase(Locale.ROOT) : "");
            if (!userSqlEndsWith.equals(FOR_FETCH_ONLY)) {
                newSql = sql + " " + FOR_FETCH_ONLY;
            }
        }

        return newSql;
    }
    
    /**
     * Retrieves the {@code byte} value that represents the underlying target
     * database type.
     *
     * @return the {@code byte} value for cmbuDbType
     */
    public byte value() {
        // Shared by constants with the same code; see the constructor arguments.
        return cmbuDbType;
    }
}
