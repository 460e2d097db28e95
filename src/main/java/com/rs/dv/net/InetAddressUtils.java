package com.rs.dv.net;

import java.util.regex.Pattern;

/**
 * Syntactic tests of IP address literals. No name service is consulted.
 */
public final class InetAddressUtils {

	/** One decimal octet, 0 to 255, without superfluous leading zeros. */
	private static final String OCTET = "(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

	private static final String IPV4 = OCTET + "(?:\\." + OCTET + "){3}";

	/** Dotted-quad address such as 192.168.1.10. */
	private static final Pattern IPV4_PATTERN = Pattern.compile("^" + IPV4 + "$");

	/** IPv4-mapped IPv6 address such as ::ffff:192.168.1.10. */
	private static final Pattern IPV4_MAPPED_IPV6_PATTERN = Pattern.compile("^::[fF]{4}:" + IPV4 + "$");

	private static final String HEX_GROUP = "[0-9a-fA-F]{1,4}";

	/** Full IPv6 address: eight groups, such as 2001:db8:0:0:0:0:0:1. */
	private static final Pattern IPV6_STD_PATTERN = Pattern.compile("^" + HEX_GROUP + "(?::" + HEX_GROUP + "){7}$");

	/** Compressed IPv6 address: at most seven groups around one ::, such as 2001:db8::1 or ::1. */
	private static final Pattern IPV6_HEX_COMPRESSED_PATTERN = Pattern.compile(
			"^(?:" + HEX_GROUP + "(?::" + HEX_GROUP + "){0,6})?::(?:" + HEX_GROUP + "(?::" + HEX_GROUP + "){0,6})?$");

	/** Maximum number of groups of a compressed address, as :: stands for at least one group. */
	private static final int MAX_COMPRESSED_GROUPS = 7;

	private InetAddressUtils() {
		// static utility class
	}

	/**
	 * @return true if the string is a dotted-quad IPv4 address such as 192.168.1.10.
	 */
	public static boolean isIPv4Address(final String input) {
		return input != null && IPV4_PATTERN.matcher(input).matches();
	}

	/**
	 * @return true if the string is an IPv4-mapped IPv6 address such as ::ffff:192.168.1.10.
	 */
	public static boolean isIPv4MappedIPv64Address(final String input) {
		return input != null && IPV4_MAPPED_IPV6_PATTERN.matcher(input).matches();
	}

	/**
	 * @return true if the string is an IPv6 address in full (eight groups) or compressed (::)
	 *         hexadecimal form, without brackets or zone.
	 */
	public static boolean isIPv6Address(final String input) {
		if (input == null) {
			return false;
		}
		if (IPV6_STD_PATTERN.matcher(input).matches()) {
			return true;
		}
		if (!IPV6_HEX_COMPRESSED_PATTERN.matcher(input).matches()) {
			return false;
		}
		int groups = 0;
		for (final String part : input.split(":")) {
			if (!part.isEmpty()) {
				groups++;
			}
		}
		return groups <= MAX_COMPRESSED_GROUPS;
	}
}
