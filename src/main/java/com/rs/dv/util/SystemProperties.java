/*
 * Reads the JVM's user.name property, or returns the given default when it is unset.
 */
package com.rs.dv.util;

public class SystemProperties {

	public static String getUserName(final String defaultIfAbsent) {
		return System.getProperty("user.name", defaultIfAbsent);
	}

}
