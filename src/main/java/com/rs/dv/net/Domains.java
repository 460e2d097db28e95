package com.rs.dv.net;

import com.rs.dv.util.ArrayUtils;
import com.rs.dv.util.Strings;

/** A collection of methods used to manipulate domain names. */
public class Domains {

	/**
	 * Returns the given domain string with its labels in reverse order. IPv4,
	 * IPv4-mapped and IPv6 addresses are returned unchanged.
	 * 
	 * @param domain
	 * @return reversed domain string.
	 */
	public static final String reverse(String domain) {
		if (InetAddressUtils.isIPv4Address(domain) || InetAddressUtils.isIPv4MappedIPv64Address(domain)
				|| InetAddressUtils.isIPv6Address(domain)) {
			return domain;
		}

		final String[] hostElements = domain.split("\\.");
		ArrayUtils.reverse(hostElements);
		return Strings.join(hostElements, ".");
	}
}
