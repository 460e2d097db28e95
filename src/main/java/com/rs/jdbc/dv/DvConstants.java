package com.rs.jdbc.dv;

/**
 * Shared constants. A value of 0 for a timeout means no explicit limit.
 */
public final class DvConstants {

    /**
     * Login timeout default, which is {@code 0L}, meaning that the system default applies.
     */
    public static final long LOGIN_TIMEOUT_SYS_DEFAULT = 0L;

    /**
     * Network timeout default, which is {@code 0L}, meaning that the system default applies.
     */
    public static final long NETWORK_TIMEOUT_SYS_DEFAULT = 0L;

    /**
     * Root Java package for this module, which is "{@value #ROOT_PACKAGE}".
     */
    public static final String ROOT_PACKAGE = "com.rs.jdbc.dv";

    /**
     * System JVM properties prefix, {@value #SYS_PROP_PREFIX}.
     */
    public static final String SYS_PROP_PREFIX = "dv";

    /**
     * System JVM properties key separator, {@value #SYS_PROP_SEP}.
     */
    public static final String SYS_PROP_SEP = ".";
    /**
     * 0 means no query time limit, as in Statement.setQueryTimeout.
     */
    public static final long QUERY_TIMEOUT_NO_LIMIT = 0L;
}
