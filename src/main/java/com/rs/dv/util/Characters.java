package com.rs.dv.util;

/**
 * Collection of characters and character related utilities.
 */
public final class Characters {

	/** Comma Character. */
	public static final char COMMA = ',';

	/** Colon Character. */
	public static final char COLON = ':';

	/** Semicolon Character. */
	public static final char SEMICOLON = ';';

	/** Dot Character. */
	public static final char DOT = '.';

	/** Double Quote Character. */
	public static final char DOUBLE_QUOTE = '"';

	/** EOF Character. */
	public static final int EOF = -1;

	/** Left Parenthesis Character. */
	public static final char LEFT_PAREN = '(';

	/** Minus (hyphen) Character: '-'. */
	public static final char MINUS = '-';

	/** Quote Character. */
	public static final char QUOTE = '\'';

	/** Right Parenthesis Character. */
	public static final char RIGHT_PAREN = ')';

	/** Space Character. */
	public static final char SPACE = ' ';

	/** DoubleByte Space Character. */
	public static final char DOUBLEBYTE_SPACE = 0x3000;

	/** Underscore Character. */
	public static final char UNDERSCORE = '_';

	/** Slash Character. */
	public static final char SLASH = '/';
	
	/** Zero Character. */
	public static final char ZERO = '0';

	/** EBCDIC Shift In Byte Value. for DBCS Character */
	public static final byte EBCDIC_SHIFT_IN = 0x0F;

	/** EBCDIC Shift Out Byte Value. for DBCS Character */
	public static final byte EBCDIC_SHIFT_OUT = 0x0E;

	/* EBCDIC Character Essentials. */

	/** EBCDIC Space Character. */
	public static final char EBCDIC_SPACE = 0x40;

	/**
	 * @return true IFF the given character is a line terminator (line feed,
	 *         vertical tab, form feed, next line, line separator, paragraph
	 *         separator).
	 */
	public static boolean isLineTerminator(final char ch) {
		return '\n' == ch || '\u000B' == ch || '\u000C' == ch || '\u0085' == ch || '\u2028' == ch || '\u2029' == ch;
	}
}
