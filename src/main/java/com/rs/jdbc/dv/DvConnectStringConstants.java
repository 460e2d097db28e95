package com.rs.jdbc.dv;

import java.util.regex.Pattern;

/**
 * Tokens used to split a connection URL into prefix, host, port and key=value properties.
 */
final class DvConnectStringConstants {

    static final char BRACKET_OPEN = '[';
    static final char BRACKET_CLOSE = ']';
    static final String PROP_KEYVAK_SEP_STR = "=";
    static final char PROP_KEYVAK_SEP_CHAR = '=';
    static final char PROP_SEP_CHAR = ';';
    static final String PROP_SEP_STR = ";";
    static final String SCHEME_PREFIX_STR = "//";
    /**
     * <p>
     * The separator character used in connection string URLs, the {@code :} character.
     * </p>
     * <p>
     * Example uses:
     * </p>
     * <ul>
     * <li>When separating the URL prefix parts as in {@code jdbc:company:dv}.</li>
     * <li>When separating the host and port number.</li>
     * </ul>
     */
    static final char PART_SEP_CHAR = ':';

    /**
     * <p>
     * The value {@code "jdbc"} used as the first part of a JDBC connection string URL, {@code "jdbc:"}.
     * </p>
     *
     * <p>
     * Example uses:
     * </p>
     * <ul>
     * <li>As the start of {@link #DEFAULT}</li>
     * </ul>
     */
    static final String JDBC = "jdbc";
    static final String PRODUCT = "dv";
    /**
     * Full URL prefix of the form jdbc:<company id>:dv; START adds the trailing colon.
     */
    static final String DEFAULT = JDBC + PART_SEP_CHAR + DvMessages.CONNECTION_STRING_COMPANY_ID + PART_SEP_CHAR + PRODUCT;
    static final String START = DEFAULT + PART_SEP_CHAR;
    /**
     * Regex fragment for optional whitespace.
     */
    static final String SPACES = "\\s*";
    /**
     * Leading semicolons are skipped; group 1 is the key and group 2 is everything after '='. A
     * parenthesised value may contain ';' and keeps its parentheses: "a=1;b=(x;y)" gives a/1 and
     * b/(x;y). A key without '=' has a null value.
     */
    static final Pattern KEY_VALUE_PATTERN = Pattern.compile("(?:;*)(.+?)(?:=(\\((.*?)\\)|(.*?)))?(?:;|$)");
    /**
     * Accepted as an alternative prefix and stripped in place of DEFAULT.
     */
    static final String SHADOW_PREFIX = "jdbc:datadirect:shadow";
}
