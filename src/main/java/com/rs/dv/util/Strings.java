package com.rs.dv.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;

/**
 * Null-safe String helpers.
 */
public final class Strings {

	/** End of line used when building multi-line descriptions. */
	public static final String EOL = System.lineSeparator();

	private Strings() {
		// static utility class
	}

	/**
	 * Upper-cases the first character, for example "payloadCharset" gives "PayloadCharset".
	 *
	 * @return the capitalized string; null or empty input is returned as is.
	 */
	public static String capitalize(final String str) {
		if (isEmpty(str)) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * @return true if the string is null, empty or only made of whitespace.
	 */
	public static boolean isBlank(final String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if the string is null or empty.
	 */
	public static boolean isEmpty(final String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * @return the negation of {@link #isBlank(String)}.
	 */
	public static boolean isNotBlank(final String str) {
		return !isBlank(str);
	}

	/**
	 * @return the negation of {@link #isEmpty(String)}.
	 */
	public static boolean isNotEmpty(final String str) {
		return !isEmpty(str);
	}

	/**
	 * Joins the elements with the separator between them; null elements are joined as empty
	 * strings.
	 *
	 * @return the joined string, or null if the array is null.
	 */
	public static String join(final String[] array, final String separator) {
		if (array == null) {
			return null;
		}
		final String sep = separator == null ? "" : separator;
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				builder.append(sep);
			}
			if (array[i] != null) {
				builder.append(array[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * Quotes the string form of a value as an SQL string literal: embedded single quotes are
	 * doubled, so O'Neil gives 'O''Neil'. A null value is quoted as 'null'.
	 */
	public static String singleQuoted(final Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Removes all trailing occurrences of the given character, for example NUL or blank padding.
	 *
	 * @return the stripped string, or null if the string is null.
	 */
	public static String stripEndChars(final String str, final char ch) {
		if (str == null) {
			return null;
		}
		int end = str.length();
		while (end > 0 && str.charAt(end - 1) == ch) {
			end--;
		}
		return str.substring(0, end);
	}

	/**
	 * Encodes the string with the given charset.
	 *
	 * @return an input stream over the encoded bytes.
	 */
	public static InputStream toInputStream(final String str, final CharsetProxy charset) {
		return new ByteArrayInputStream(str.getBytes(charset.getCharset()));
	}

	/**
	 * Upper-cases the string independently of the default locale.
	 *
	 * @return the upper case string, or null if the string is null.
	 */
	public static String toNeutralUpperCase(final String str) {
		return str == null ? null : str.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the string, or an empty string if it is null.
	 */
	public static String toNonNullString(final String str) {
		return str == null ? "" : str;
	}

	/**
	 * @return the string form of the object, or null if the object is null.
	 */
	public static String toString(final Object obj) {
		return Objects.toString(obj, null);
	}

	/**
	 * Parses a URI or a file path. A valid URI is returned as is (without a scheme it is a
	 * relative URI). A string with a scheme of two or more characters whose remainder holds
	 * characters not allowed in a URI, such as spaces, has them quoted: "classpath:my dir/a.jks"
	 * gives "classpath:my%20dir/a.jks". Any other string, for example a path with backslashes or
	 * spaces, or one whose scheme is a single letter (a Windows drive such as C:), is taken as a
	 * file path and given as a file URI.
	 *
	 * @throws IllegalArgumentException
	 *             if the string cannot be made into a URI.
	 */
	public static URI toURI(final String str) {
		try {
			final URI uri = new URI(str);
			final String scheme = uri.getScheme();
			if (scheme == null || scheme.length() > 1) {
				return uri;
			}
		} catch (final URISyntaxException e) {
			// not a valid URI; quote it below
			final int colon = str.indexOf(':');
			if (colon > 1 && str.substring(0, colon).matches("[a-zA-Z][a-zA-Z0-9+.-]*")) {
				try {
					return new URI(str.substring(0, colon), str.substring(colon + 1), null);
				} catch (final URISyntaxException e2) {
					// not a URI either; try it as a file path below
				}
			}
		}
		try {
			return new File(str).toURI();
		} catch (final RuntimeException e) {
			throw new IllegalArgumentException("Cannot make a URI of '" + str + "'", e);
		}
	}

	/**
	 * Trims leading and trailing whitespace (characters up to U+0020).
	 *
	 * @return the trimmed string, or null if the string is null.
	 */
	public static String trim(final String str) {
		return str == null ? null : str.trim();
	}
}
