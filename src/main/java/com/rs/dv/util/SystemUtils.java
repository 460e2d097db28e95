package com.rs.dv.util;

/**
 * Operating system and Java runtime facts read from the system properties when this class is
 * initialized. A property that is not set gives null.
 */
public final class SystemUtils {

	/** The file.encoding system property. */
	public static final String FILE_ENCODING = System.getProperty("file.encoding");

	/** The java.runtime.name system property. */
	public static final String JAVA_RUNTIME_NAME = System.getProperty("java.runtime.name");

	/** The java.runtime.version system property. */
	public static final String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version");

	/** The java.vendor system property. */
	public static final String JAVA_VENDOR = System.getProperty("java.vendor");

	/** The java.vm.info system property. */
	public static final String JAVA_VM_INFO = System.getProperty("java.vm.info");

	/** The java.vm.name system property. */
	public static final String JAVA_VM_NAME = System.getProperty("java.vm.name");

	/** The java.vm.version system property. */
	public static final String JAVA_VM_VERSION = System.getProperty("java.vm.version");

	/** The line.separator system property. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The os.arch system property. */
	public static final String OS_ARCH = System.getProperty("os.arch");

	/** The os.name system property. */
	public static final String OS_NAME = System.getProperty("os.name");

	/** The os.version system property. */
	public static final String OS_VERSION = System.getProperty("os.version");

	/** The user.language system property. */
	public static final String USER_LANGUAGE = System.getProperty("user.language");

	/** True if the operating system name starts with "Windows". */
	public static final boolean IS_OS_WINDOWS = OS_NAME != null && OS_NAME.startsWith("Windows");

	/** True on z/OS (or OS/390): the operating system name is "z/OS" or contains "390". */
	public static final boolean IS_OS_ZOS = OS_NAME != null && (OS_NAME.equals("z/OS") || OS_NAME.contains("390"));

	private SystemUtils() {
		// constants only
	}
}
