package com.rs.dv.util;

import com.rs.jdbc.dv.DvLogger;

import java.nio.charset.Charset;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Collection of character sets and functions. */
public final class Charsets {

	/**
	 * IBM EBCDIC Character Set: IBM037 is our standard (default nation) code
	 * page.
	 */
	public static final CharsetProxy IBM037 = CharsetProxy.forName("IBM037");

	/** IBM EBCDIC Default Character Set (US/NATION). */
	public static final CharsetProxy IBM_DEFAULT = IBM037;

	/** EBCDIC Japanese Double Byte Character Set name. */
	public static final String EBCDIC_JAPANESE_DBCS_NAME = "CP930";

	/** Logger. */
	private static final DvLogger logger = DvLogger.createFormatterLogger(Charsets.class);

	/** Resource Bundle used to resolve CCSIDs to corresponding Java Charsets. */
	private static final ResourceBundle ccsidResourceBundle = ResourceBundle.getBundle("com/rs/dv/dv-ccsid");

	/**
	 * Resource Bundle used to resolve charsets to corresponding EBCDIC
	 * Mixed Charsets
	 */
	private static final ResourceBundle mixedResourceBundle = ResourceBundle.getBundle("com/rs/dv/dv-mixed-charsets");

	/** Convenience CCSID for UTF-16. */
	public static final int IBM_UTF16_CCSID = 1200;

	/** Convenience CCSID for UTF-8. */
	public static final int IBM_UTF8_CCSID = 1208;

	/** Convenience CCSID for ASCII. */
	public static final int IBM_ASCII_CCSID = 367;
	
	/** Convenience CCSID for EBCDIC US. **/
	public static final int EBCDIC_CCSID = 37;

	/**
	 * @return the resource bundle used to map CCSIDs to to corresponding Java
	 *         Charsets.
	 */
	static ResourceBundle getCcsidResourceBundle() {
		return ccsidResourceBundle;
	}


	/**
	 * @param charset
	 *            a given SBCS
	 * @return the corresponding DBCS character-set
	 */
	public static CharsetProxy getDoubleByteCharset(final CharsetProxy charset) {
		return CharsetProxy.forName(mixedResourceBundle.getString(charset.getCharset().name()));
	}

	/**
	 * @return the resource bundle used to map charsets to corresponding
	 *         mixed charsets
	 */
	static ResourceBundle getMixedResourceBundle() {
		return mixedResourceBundle;
	}

	/**
	 * @param charset
	 * @return true IFF the given charset corresponds to an IBM Mixed charset.
	 */
	public static boolean isMixed(final CharsetProxy charset) {
		return (mixedResourceBundle.containsKey(charset.name()))
				|| mixedResourceBundle.containsKey(charset.getCharset().name());
	}

	/**
	 * Anything other than a NULL charset is returned.
	 * 
	 * @param charset
	 *            may be null
	 * @return returns the given charset if non null; otherwise the IBM default
	 *         charset.
	 */
	public static CharsetProxy toCharset(final CharsetProxy charset) {
		return ((charset == null) ? IBM_DEFAULT : charset);
	}

	/**
	 * Anything other than a NULL charset is returned.
	 * 
	 * @param charset
	 *            may be null
	 * @return returns the given charset if non null; otherwise the IBM default
	 *         charset.
	 */
	public static Charset toCharset(final Charset charset) {
		return ((charset == null) ? IBM_DEFAULT.getCharset() : charset);
	}

	/**
	 * Convert from the given CCSID to the corresponding charset. UTF-8 (1208)
	 * is mapped to the IBM default charset.
	 * 
	 * @param ccsid
	 *            coded character set identifier (CCSID)
	 * @return supported charset for given CCSID.
	 * @throws IllegalArgumentException
	 *             if the CCSID is not-supported and it cannot be coerced into a
	 *             characters
	 */
	public static CharsetProxy toCharsetFromCcsid(final int ccsid) {
		return toCharsetFromCcsid(ccsid, false);
	}

	/**
	 * Maps the given ccsid into a charset object.
	 * 
	 * @param ccsid
	 *            coded-character-set identifier
	 * @param serverHas1208BugFix
	 *            true IFF the server supports CCSID 1208; otherwise 1208 maps to
	 *            the IBM default charset.
	 * 
	 * @return Charset object
	 */
	public static CharsetProxy toCharsetFromCcsid(final int ccsid, final boolean serverHas1208BugFix) {
		// Special workaround for CCSID 1208.
		if (ccsid == IBM_UTF8_CCSID && !serverHas1208BugFix) {
			return IBM_DEFAULT;
		}

		// Check if resource bundle contains a mapping for supplied ccsid.
		String ccsidString = Integer.toString(ccsid);
		if (ccsidResourceBundle.containsKey(ccsidString)) {

			// Look up charset name for ccsid in resource bundle.
			final String csName = ccsidResourceBundle.getString(ccsidString);
			logger.trace("toCharsetFromCcsid[1]: Charset.forName(%s)", csName);

			// If charset is supported by jvm, return it.
			if (Charset.isSupported(csName)) {
				// Obtain charset.
				return CharsetProxy.forName(csName);
			}

		}

		// Try the plain CCSID number as charset name.
		logger.trace("toCharsetFromCcsid[2]: Charset.forName(%s)", ccsidString);
		if (Charset.isSupported(ccsidString)) {
			return CharsetProxy.forName(ccsidString);
		}

		// Fall back to the "IBM-" prefixed name.
		ccsidString = "IBM-" + ccsidString;
		logger.trace("toCharsetFromCcsid[3]: Charset.forName(%s)", ccsidString);
		return CharsetProxy.forName(ccsidString);
	}

	/**
	 * Returns the CCSID embedded as the first number in the given charset's
	 * name; 8 maps to 1208. Returns 0 if the name contains no number.
	 */
	public static short toCcsidFromCharset(final CharsetProxy charset) {
		final Matcher matcher = Pattern.compile("\\d+").matcher(charset.name());
		if (!matcher.find()) {
			return 0;
		}

		short ret = (short) Integer.parseInt(matcher.group());
		switch (ret) {
		case 8:
			ret = IBM_UTF8_CCSID;
			break;
		}

		return ret;
	}
}
