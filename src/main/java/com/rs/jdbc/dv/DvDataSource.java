/*
 * Holds the settings of a DV JDBC data source in annotated fields and turns them into open,
 * initialized connections. A static initializer reads each @ConnectionProperty field and calls its
 * getter on a throwaway instance to get the defaults. These go into a sorted, read-only property
 * map, which toProperties and toConnectString walk to render the URL, the JNDI reference and the
 * log-friendly connect string. getDvConnection validates the settings, copies the Kerberos/JAAS
 * values into JVM system properties, asks the wire type for a connection, then runs the initial
 * session SQL. The nested NumberParser turns decimal, hexadecimal and size-with-unit text into
 * numbers for the string setters. Some state is shared beyond the instance: JVM system properties,
 * HexDump and DvFlowLogger settings, and the host/port pair, which is kept in step with the first
 * MapReduce server spec.
 */
package com.rs.jdbc.dv;

import com.rs.dv.net.ServerCertificateStrategy;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Environment;
import com.rs.dv.util.HexDump;
import com.rs.dv.util.InputStreams;
import com.rs.dv.util.Strings;
import com.rs.dv.util.SystemUtils;
import com.rs.jdbc.dv.log.DvFlowLogger;
import com.rs.jdbc.dv.log.DvThreadsStateLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.sql.DataSource;

/**
 * A javax.sql.DataSource implementation.
 * <p>
 * A DataSource object is the preferred means of getting a connection. An
 * object that implements the DataSource interface must also support JNDI
 * (Java Naming and Directory Interface) naming service. Using a
 * DataSource object, your DV JDBC driver can easily work with other
 * drivers. You can use the JNDI naming service to store an entry for a
 * DV data source, and later retrieve it from the naming service
 * using a logical name.
 * </p>
 *
 * <p>You can also use these non-standard JDBC methods:</p>
 * <ul>
 * <li>setLocalHost</li>
 * <li>setUrl</li>
 * </ul>
 *
 *
 */
@SuppressWarnings("deprecation")
public class DvDataSource extends DvChildObject<DvDataSourceFactory> implements DataSource, Referenceable, AutoCloseable {

    /**
     * Default value of the host field and the value that setLocalHost applies through setHost.
     */
    private static final String LOCALHOST = "localhost";

    /**
     * Parses the text form of numeric properties. A leading 0x or 0X selects base 16 and is
     * stripped; any other text is read as base 10, and only base-10 text may carry a size unit
     * (through toIntBytes). Parse errors from Integer, Long and Byte surface as unchecked
     * NumberFormatException, while unit errors surface as SQLException.
     */
    private static class NumberParser {

        private static final DvLogger npLogger = DvLogger.createFormatterLogger(NumberParser.class);

        /**
         * Binary multiples: K is 1,024 bytes, M is 1,048,576 bytes and G is 1,073,741,824 bytes.
         */
        private static final long KB = 1024;
        private static final long MB = KB * 1024;
        private static final long GB = MB * 1024;

        private static final int RADIX_DEC = 10;

        private static final int RADIX_HEX = 16;

        /**
         * Group 1 is the number, with an optional fraction after either '.' or ','. Group 3 is the
         * unit letter or empty, an optional trailing B follows, and matching ignores case. There
         * is no sign, so "-1" does not match. Example: "1,5 mb" gives group 1 "1,5" and group 3
         * "m".
         */
        private static final Pattern VALUE_PATTERN = Pattern.compile("([0-9]+([\\.,][0-9]+)?)\\s*(|K|M|G)B?",
                Pattern.CASE_INSENSITIVE);

        /**
         * Each static helper builds a fresh parser, so a parser holds no state between property
         * values.
         */
        private static NumberParser parse(final String value) {
            return new NumberParser(value);
        }

        static byte parseByte(final String value) {
            return NumberParser.parse(value).toByte();
        }

        static int parseInt(final String value) {
            return NumberParser.parse(value).toInt();
        }

        /**
         * The only helper that accepts units, such as "64 K"; it throws SQLException rather than
         * NumberFormatException when the text does not fit the size pattern.
         */
        static int parseIntBytes(final String value) throws SQLException {
            return NumberParser.parse(value).toIntBytes();
        }

        static long parseLong(final String value) {
            return NumberParser.parse(value).toLong();
        }

        /**
         * Trimmed input with any hex prefix removed; every conversion method reads this and never
         * the raw input.
         */
        final String clean;

        /**
         * Either RADIX_DEC or RADIX_HEX, fixed at construction.
         */
        final int radix;

        /**
         * Trimming happens before the prefix test, so " 0x1F " becomes radix 16 with clean "1F",
         * and toInt then yields 31. A null value fails at trim() with a NullPointerException.
         */
        public NumberParser(final String value) {
            final String tmp = value.trim();
            this.radix = tmp.startsWith("0x") || tmp.startsWith("0X") ? RADIX_HEX : RADIX_DEC;
            this.clean = radix == RADIX_DEC ? tmp : tmp.substring(2);
        }

        /**
         * Reads a decimal byte count with an optional unit. BigDecimal keeps fractions exact until
         * the final longValue() truncation. Example: "1.5 K" is 1.5 × 1,024 = 1,536, and "1024 KB"
         * is 1,048,576.
         */
        private long toByteCount(final String input) throws SQLException {
            final Matcher matcher = VALUE_PATTERN.matcher(input);
            if (matcher.matches()) {
                // Normalizes a comma decimal mark to a dot, because BigDecimal only accepts '.'.
                final BigDecimal value = new BigDecimal(matcher.group(1).replace(',', '.'));
                final String unit = matcher.group(3);
                // The pattern matches without regard to case, so "k" can arrive here; upper-casing
                // with Locale.ROOT keeps the switch keys stable under any default locale.
                switch (unit.toUpperCase(Locale.ROOT)) {
                case "":
                    // No unit means plain bytes, and any fraction is dropped: "0.9" gives 0.
                    return value.longValue();
                case "K":
                    return value.multiply(BigDecimal.valueOf(KB)).longValue();
                case "M":
                    return value.multiply(BigDecimal.valueOf(MB)).longValue();
                case "G":
                    return value.multiply(BigDecimal.valueOf(GB)).longValue();
                default:
                    throw npLogger.throwingSQLException("Unknown unit %s", unit);
                }
            }
            // Reached for text outside the pattern, such as "12 TB", "-1" or "abc".
            throw npLogger.throwingSQLException("Unable to parse bytes %s", input);

        }

        /**
         * Uses the radix chosen at construction. "0x10" gives 16, while a hex value above 7FFFFFFF
         * overflows and throws NumberFormatException.
         */
        private int toInt() {
            return Integer.parseInt(clean, radix);
        }

        /**
         * Byte range is -128..127, so "200" and "0x80" both throw NumberFormatException.
         */
        private byte toByte() {
            return Byte.parseByte(clean, radix);
        }

        /**
         * Decimal text goes through the unit parser and is then range-checked; hex text is parsed
         * as a plain int. Example: "1 G" gives 1,073,741,824 and fits, while "2 G" gives
         * 2,147,483,648 and is rejected.
         */
        private int toIntBytes() throws SQLException {
            if (radix == RADIX_DEC) {
                final long byteCount = toByteCount(clean);
                // The long count can exceed int even though each unit multiplier fits, so it is
                // checked before the narrowing cast.
                if (byteCount < Integer.MIN_VALUE || byteCount > Integer.MAX_VALUE) {
                    throw npLogger.throwingSQLException("Value out of range for an integer: %,d", byteCount);
                }
                return (int) byteCount;
            }
            // Hex values take no unit: "0x400" is 1,024 bytes, and "0x1K" throws
            // NumberFormatException.
            return Integer.parseInt(clean, radix);
        }

        /**
         * Plain long parse in the chosen radix, without units; the timeout and period string
         * setters use it.
         */
        private long toLong() {
            return Long.parseLong(clean, radix);
        }

        @SuppressWarnings("unused")
        private long toLongBytes() throws SQLException {
            if (radix == RADIX_DEC) {
                return toByteCount(clean);
            }
            return Long.parseLong(clean, radix);
        }

    }

    private static final DvLogger logger = DvLogger.createFormatterLogger(DvDataSource.class);

    /**
     * Name of the environment variable consulted for the INI file path when no IniFileEnvVar value
     * is given.
     */
    private static final String DEFAULT_INI_FILE_ENV_VAR = "DV_INI";

    /**
     * Keyword recognized case-insensitively by setBindInetSocketAddressList(String) to discover
     * local NIC addresses instead of parsing a list.
     */
    private static final String BISAL_AUTO_DETECT = "AutoDetect";

    /**
     * Choices listed for boolean properties in the property map, and for the extra entries
     * registered by hand in the static initializer.
     */
    private static final Boolean[] BOOLEAN_CHOICES = {Boolean.TRUE, Boolean.FALSE};

    private static final boolean DEFAULT_ADABAS_CNCI = false;

    private static final String DEFAULT_AUTHENTICATION_MECHANISM = "DEFAULT";

    private static final String DEFAULT_KERBEROS_SERVER_PRINCIPAL = "";

    /**
     * Three defaults picked by getDefaultCatalogPrefix from databaseType whenever catalogPrefix is
     * null.
     */
    private static final DvCatalogPrefix DEFAULT_CATALOG_PREFIX_DB2 = DvCatalogPrefix.SYSPROC;

    private static final DvCatalogPrefix DEFAULT_CATALOG_PREFIX_DVS = DvCatalogPrefix.SQLENG;

    private static final DvCatalogPrefix DEFAULT_CATALOG_PREFIX_OTHER = DvCatalogPrefix.SDBMAP;

    /**
     * Both charset defaults come from the same NLS default, but they are separate constants so the
     * payload and metadata settings can diverge.
     */
    public static final CharsetProxy DEFAULT_CHARSET = DvNationalLanguageSupport.getDefault().getDefaultCharset();

    public static final CharsetProxy DEFAULT_METADATA_CHARSET = DvNationalLanguageSupport.getDefault()
            .getDefaultCharset();

    /**
     * The compression level description calls -1 the default; it is also compared against when
     * hiding defaults in connect strings.
     */
    private static final int DEFAULT_COMPRESSION_LEVEL = -1;

    private static final int DEFAULT_COMPRESSION_THRESHOLD_BYTES = 0;

    /**
     * Package-visible. It is the compressionType default off z/OS, and the capability used by
     * setCompressionCapability(String) when the list has no entries.
     */
    static final DvCompressionType DEFAULT_COMPRESSION_TYPE = DvCompressionType.CMBV;

    private static final DvConnection.DvWireType DEFAULT_CONNECTION_WIRE_TYPE = DvConnection.DvWireType.SOCKET;

    private static final boolean DEFAULT_COUNT_TRACE_ENTER = false;

    private static final String DEFAULT_DATABASE_REQUEST_MODULE = "OPRXSQ";

    private static final DvDatabaseType DEFAULT_DATABASE_TYPE = DvDatabaseType.DRDAorDB2;

    private static final DvEncryptionMethod DEFAULT_ENCRYPTION_METHOD = DvEncryptionMethod.NONE;

    /**
     * Null means no schema filter; putNonDefault never renders null values, so the filter only
     * shows in a URL once it has been set.
     */
    public static final String DEFAULT_GET_TABLES_SCHEMA = null;

    private static final boolean DEFAULT_KEEP_ALIVE = false;

    private static final String DEFAULT_LGID = "ENU";

    public static final boolean DEFAULT_LOG_SIMPLE = false;

    private static final long DEFAULT_LOGIN_TIMEOUT_MILLIS = 0;

    /**
     * Derived from the millisecond default by truncating division, so 0 ms gives 0 s. It becomes
     * the default of the LoginTimeoutSeconds map entry.
     */
    private static final int DEFAULT_LOGIN_TIMEOUT_SECS = millisecondsToSeconds(DEFAULT_LOGIN_TIMEOUT_MILLIS);

    /**
     * 262,144 bytes (256 K), which getMaximumBufferSize returns while maximumBufferSize is still
     * unset (≤ 0) and MapReduce is off.
     */
    public static final int DEFAULT_MAX_BUFFER_SIZE = 262144;

    /**
     * Integer.MAX_VALUE leaves field sizes effectively unlimited until setMaximumFieldSize lowers
     * them.
     */
    public static final int DEFAULT_MAX_FIELD_SIZE = Integer.MAX_VALUE;

    public static final int DEFAULT_MAX_ROWS = 0;

    private static final long DEFAULT_NETWORK_TIMEOUT_MILLIS = 0;

    private static final int DEFAULT_NETWORK_TIMEOUT_SECS = millisecondsToSeconds(DEFAULT_NETWORK_TIMEOUT_MILLIS);

    public static final boolean DEFAULT_PASSWORD_TO_UPPERCASE = true;

    public static final boolean DEFAULT_PREPARE_METADATA_SQL = true;

    public static final String DEFAULT_PLAN = "SDBC1010";

    /**
     * Port used until setPort, setUrl or a MapReduce server spec changes it.
     */
    public static final int DEFAULT_PORT = 1200;

    /**
     * Assigned exactly once, at the end of the static initializer. Keys are primary property names
     * in alphabetical order, and the values carry defaults, choices, aliases and the field name
     * used to find each getter.
     */
    private static final Map<String, DvDriverPropertyInfo> DEFAULT_PROP_MAP;

    private static final long DEFAULT_QUERY_TIMEOUT_MILLIS = 0;

    private static final int DEFAULT_QUERY_TIMEOUT_SECS = millisecondsToSeconds(DEFAULT_QUERY_TIMEOUT_MILLIS);

    private static final boolean DEFAULT_SCRIPT_JDBC_COMPLIANCE = false;


    public static final boolean DEFAULT_SELECT_FOR_READ_ONLY = true;

    /**
     * getValidateServerCertificate reports true only for this strategy, so by default the
     * ValidateServerCertificate entry reads true.
     */
    private static final ServerCertificateStrategy DEFAULT_SERVER_CERTIFICATE_STRATEGY = ServerCertificateStrategy.Validate;

    private static final int DEFAULT_SOCKET_RECEIVE_BUFFER_SIZE = 0;

    private static final int DEFAULT_SOCKET_SEND_BUFFER_SIZE = 0;

    /**
     * Passed to SSLContext.getInstance. Setting the protocol to null makes getSSLContext use
     * SSLContext.getDefault() and skip key store setup.
     */
    private static final String DEFAULT_SSL_CONTEXT_PROTOCOL = "TLSv1.2";

    /**
     * validate compares subsystem with this value and warns when a DVS database type is paired
     * with anything else.
     */
    public static final String NO_SUBSYSTEM = "NONE";

    public static final String DEFAULT_SUBSYSTEM = NO_SUBSYSTEM;

    public static final boolean DEFAULT_THROW_UNSUPPORTED_ALL = true;

    static final boolean DEFAULT_TRUNCATE_CALL_LITERAL = true;

    static final boolean DEFAULT_WRPR = true;

    public static final boolean DEFAULT_UPNL = true;

    public static final boolean DEFAULT_UPCH = false;

    /**
     * Appended to the descriptions of properties whose string setters go through
     * NumberParser.parseIntBytes, which is the parser that accepts these units.
     */
    private static final String DIGITAL_VALUE_HELP = "This value can be postfixed with a unit like KB, MB (or K and M), "
            + "for example, these are all equal: \"1048576\", \"1024 K\", \"1024 KB\", \"1 MB\".";

    /**
     * JNDI naming service property.
     */
    static final String JNDI_NAME_URL = "url";

    /**
     * Written between a property name and its value by toConnectString, as in "Port=1300;".
     */
    public static final char KEY_VALUE_SEPARATOR = '=';

    /**
     * 40,960 bytes (40 K). setMaximumBufferSize0 raises smaller values to this floor, and
     * getMaximumBufferSize returns it when MapReduce is on and no size was set.
     */
    public static final int MIN_BUFFER_SIZE = 40960;

    private static final String PROP_ADABAS_CNCI = "AdabasColumnNameCorrelationIds";

    /**
     * Property name that sets an application name on the server.
     *
     * @see #PROP_DATABASE_REQUEST_MODULE
     */
    static final String PROP_APPLICATION_NAME = "ApplicationName";

    /**
     * These constants are both the keys of DEFAULT_PROP_MAP and the names written into connect
     * strings, so renaming one changes the URL syntax the driver produces.
     */
    static final String PROP_AUTHENTICATION_MECHANISM = "AuthenticationMechanism";

    static final String PROP_KERBEROS_SERVER_PRINCIPAL = "KerberosServerPrincipal";

    static final String PROP_KERBEROS_JAAS_LOGIN_CONFIG_FILE = "JaasLoginConfigFile";

    static final String PROP_KERBEROS_CONFIG_FILE = "KerberosConfigFile";

    static final String PROP_KERBEROS_REALM = "KerberosRealm";

    static final String PROP_KERBEROS_KDC = "KerberosKdc";

    static final String PROP_BIND_SOCKET = "BindInetSocketAddressList";

    static final String PROP_CATALOG_PREFIX = "CatalogPrefix";

    /**
     * Property name for the host name used when validating the server certificate during an SSL connection.
     *
     * @see #getServerCertificateStrategy()
     */
    static final String PROP_CERTIFICATE_HOST_NAME = "CertificateHostName";

    static final String PROP_CHARSET = "Charset";

    static final String PROP_META_DATA_CHARSET = "MetaDataCharset";

    static final String PROP_CICS_TRANSACTION_NAME = "CicsTransactionName";

    static final String PROP_COMPRESSION_LEVEL = "CompressionLevel";

    static final String PROP_COMPRESSION_THRESHOLD_BYTES = "CompressionThresholdBytes";

    static final String PROP_COMPRESSION_CAPABILITY = "CompressionCapability";

    /**
     * Property name for the compression type requested for connections.
     */
    static final String PROP_COMPRESSION_TYPE = "CompressionType";

    static final String PROP_CONNECTION_WIRE_TYPE = "ConnectionType";

    static final String PROP_COUNT_TRACE_ENTER = "CountTraceEnter";

    static final String PROP_DATABASE_REQUEST_MODULE = "DatabaseRequestModule";

    static final String PROP_DATABASE_TYPE = "DatabaseType";

    static final String PROP_ENCRYPTION_METHOD = "EncryptionMethod";

    static final String PROP_GET_TABLES_SCHEMA = "GetTablesSchemaFilter";

    static final String PROP_HEX_DUMP_BYTES_PER_LINE = "HexDumpBytesPerLine";

    static final String PROP_HEX_DUMP_BYTES_PER_WORD = "HexDumpBytesPerWord";

    static final String PROP_HOST = "Host";

    static final String PROP_INI_FILE = "IniFile";

    static final String PROP_INI_FILE_CHARSET = "IniFileCharset";

    static final String PROP_INI_FILE_ENV_VAR = "IniFileEnvVar";

    static final String PROP_INI_FILE_DATA_SOURCE_NAME = "IniFileDataSourceName";

    static final String PROP_INITAL_CURRENT_DEGREE = "InitialCurrentDegree";

    static final String PROP_INITAL_CURRENT_PACKAGE_SET = "InitialCurrentPackageSet";

    static final String PROP_INITAL_CURRENT_RULES = "InitialCurrentRules";

    static final String PROP_INITALIZATION_STRING = "InitializationString";

    static final String PROP_KEY_PASSWORD = "KeyPassword";

    static final String PROP_KEY_STORE = "KeyStore";

    static final String PROP_KEY_STORE_PASSWORD = "KeyStorePassword";

    static final String PROP_LGID = "LGID";

    static final String PROP_LOG_CONFIG = "LogConfiguration";

    static final String PROP_LOG_FILE = "LogFile";

    static final String PROP_LOG_LEVEL = "LogLevel";

    static final String PROP_LOG_SIMPLE = "LogSimple";

    static final String PROP_LOGIN_TIMEOUT_MILLIS = "LoginTimeoutMillis";

    static final String PROP_LOGIN_TIMEOUT_SECS = "LoginTimeoutSeconds";

    static final String PROP_MAP_REDUCE_CLIENT = "MapReduceClient";

    static final String PROP_MAP_REDUCE_CLIENT_COUNT = "MapReduceClientCount";

    static final String PROP_MAP_REDUCE_CLIENT_NUMBER = "MapReduceClientNumber";

    static final String PROP_MAP_REDUCE_FILL_VALUE_THRESHOLD = "MapReduceFillValueThreshold";

    static final String PROP_MAP_REDUCE_POLL_TIMEOUT_MILLIS = "MapReducePollTimeOutMillis";

    static final String PROP_MAX_BUFFER_SIZE = "MaximumBufferSize";

    static final String PROP_MAX_FIELD_SIZE = "MaximumFieldSize";

    static final String PROP_MAX_ROWS = "MaximumRows";

    static final String PROP_NETWORK_TIMEOUT = "NetworkTimeoutMillis";

    static final String PROP_NETWORK_TIMEOUT_SECS = "NetworkTimeoutSeconds";

    static final String PROP_PIO_BUFFER_COUNT = "ParallelIoBufferCount";

    /**
     * Lower-case "user" and "password" match the standard keys that java.sql.DriverManager passes
     * in Properties.
     */
    static final String PROP_PASSWORD = "password";

    static final String PROP_PASSWORD_TO_UPPER_CASE = "PasswordToUpperCase";

    static final String PROP_PREPARE_METADATA_SQL = "PrepareMetadataSQL";

    static final String PROP_PLAN = "Plan";

    static final String PROP_PORT = "Port";

    static final String PROP_QUERY_TIMEOUT = "QueryTimeout";

    static final String PROP_QUERY_TIMEOUT_MILLIS = "QueryTimeoutMillis";

    static final String PROP_QUERY_TIMEOUT_SECS = "QueryTimeoutSeconds";

    static final String PROP_SELECT_READ_FOR_ONLY = "SelectForReadOnly";

    /**
     * JDBC property separator for connection strings, written after each property.
     */
    public static final char PROP_SEPARATOR = ';';

    static final String PROP_SERVER_CERTIFICATE_STRATEGY = "ServerCertificateStrategy";

    static final String PROP_SHADOW_COMPATIBILITY = "ShadowServerCompatibility";

    private static final String PROP_SOCKET_KEEP_ALIVE = "SocketKeepAlive";

    static final String PROP_SOCKET_RECEIVE_BUFFER_SIZE = "SocketReceiveBufferSize";

    static final String PROP_SOCKET_SEND_BUFFER_SIZE = "SocketSendBufferSize";

    static final String PROP_SOCKET_TCP_NO_DELAY = "SocketTcpNoDelay";

    static final String PROP_SQL_AUTHORIZATION_ID = "SqlAuthorizationId";

    static final String PROP_SSL_CONTEXT_PROTOCOL = "SslContextProtocol";

    private static final String PROP_STRICT_JDBC_COMPLIANCE = "StrictJdbcCompliance";
    static final String PROP_DEACTIVATE_SERVER_TRACE = "DeactivateServerTrace";

    static final String PROP_SUBSYSTEM = "SubSystem";

    static final String PROP_TRACEBROWSE_APPENDER = "TraceBrowseAppender";

    static final String PROP_THROW_UNSUPPORTED_ALL = "ThrowUnsupportedAll";

    static final String PROP_TRUNCATE_CALL_LITERAL = "TruncateCallLiteral";

    static final String PROP_TRUST_STORE = "TrustStore";

    static final String PROP_TRUST_STORE_PASSWORD = "TrustStorePassword";

    static final String PROP_URL = "URL";

    static final String PROP_USER_NAME = "user";

    static final String PROP_USER_NAME_ENCODE = "EncodeUserName";

    static final String PROP_USER_PARAM = "UserParam";

    static final String PROP_VPD_GROUP_NAME = "VpdGroupName";

    static final String PROP_VPD_GROUP_MEMBER_COUNT = "VpdGroupMemberCount";

    static final String PROP_VPD_GROUP_OPEN_TIMEOUT_SECONDS = "VpdGroupOpenTimeoutSeconds";

    static final String PROP_VPD_IO_THREAD_COUNT = "VpdIoThreadCount";

    /**
     * No field carries this name: the entry registered in the static initializer reads
     * getValidateServerCertificate, which is derived from serverCertificateStrategy.
     */
    static final String PROP_VALIDATE_SERVER_CERTIFICATE = "ValidateServerCertificate";

    /**
     * The standard JSSE system properties for the default trust store. setTrustStoreProperty and
     * setTrustStorePasswordProperty write them only while they are absent.
     */
    private static final String PROPERTY_TS = "javax.net.ssl.trustStore";

    private static final String PROPERTY_TSP = "javax.net.ssl.trustStorePassword";

    static final String PROP_XA_TRANSACTION_MANAGER = "XaTransactionManager";

    static final String PROP_XA_ENABLED = "XaEnabled";

    /** legacy behaviour */
    static final String PROP_WRPR = "LegacySqlPrepareEnabled";

    /** define the custom current schema */
    static final String PROP_CURRENT_SCHEMA = "CurrentSchema";

    static final String PROP_UPNL = "UpperCaseNonLiterals";

    static final String PROP_UPCH = "UpperCaseAllCharacters";

    /**
     * Picks the offered values of a property in order of precedence: explicit annotation choices
     * first, then every charset name the JVM offers for Charset, then the NLS language keys for
     * LGID, and finally values derived from the field type.
     */
    private static Object[] choices(final ConnectionProperty annotation, final Field field) {
        if (annotation.choices().length != 0) {
            return annotation.choices();
        }
        if (annotation.name().equals(PROP_CHARSET)) {
            // Charset.availableCharsets returns a sorted map, so the names arrive in alphabetical
            // order.
            final Set<String> charsetSet = Charset.availableCharsets().keySet();
            return charsetSet.toArray(new String[charsetSet.size()]);
        }
        // The keys of the NLS mapping are the accepted LGID codes; the matching charsets appear in
        // the description built by describe.
        if (annotation.name().equals(PROP_LGID)) {
            return DvNationalLanguageSupport.getDefault().toSortedMap().keySet().toArray();
        }
        // For the remaining properties, only boolean and enum fields get a fixed list.
        return choicesFromType(field.getType());
    }

    /**
     * Returns the two Boolean constants for boolean fields and the declared constants for enums.
     * For free-form types such as String, int or List it returns null, meaning any value is
     * accepted.
     */
    private static Object[] choicesFromType(final Class<?> type) {
        if (type == null) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return BOOLEAN_CHOICES;
        }
        if (type.isEnum()) {
            return type.getEnumConstants();
        }
        return null;
    }

    /**
     * Builds a map entry. The choices are turned into strings here, so enum constants appear by
     * their toString form and booleans as "true"/"false".
     */
    private static DvDriverPropertyInfo createDvDriverPropertyInfo(final String name, final Object defaultValue,
            final boolean required, final boolean hide, final String description, final Object[] choices,
            final String fieldName, final boolean inUrl, final boolean internal, final String... aliases) {
        // inUrl is fixed at construction and decides whether toProperties renders the entry at
        // all.
        final DvDriverPropertyInfo info = new DvDriverPropertyInfo(name, defaultValue, inUrl);
        info.choices = toStringArray(choices);
        info.description = description;
        info.required = required;
        info.hide = hide;
        info.aliases = aliases;
        info.fieldName = fieldName;
        info.internal = internal;
        return info;
    }

    /**
     * Only LGID gets extra text: its description is followed by the current language-to-charset
     * mapping, so the text depends on the NLS table in use.
     */
    private static String describe(final ConnectionProperty annotation) {
        final String description = annotation.description();
        switch (annotation.name()) {
        case PROP_LGID:
            return description + " The mappings are: " + DvNationalLanguageSupport.getDefault().toSortedMap();
        }
        return description;
    }

    /**
     * Returns the shared unmodifiable map itself, so callers can read it but any put throws
     * UnsupportedOperationException.
     */
    static Map<String, DvDriverPropertyInfo> getDefaultDriverPropertyInfoMap() {
        return DEFAULT_PROP_MAP;
    }

    /**
     * Task count used by MapReduceClient=true; on an 8-core machine it is 8.
     */
    static int getDefaultMapReduceClientCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Truncates toward zero before narrowing to int: 1,999 ms gives 1 s, and 999 ms gives 0 s.
     */
    private static int millisecondsToSeconds(final long millis) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Registers a map entry for a setting that has no annotated field, keyed by its name. The
     * fieldName given here still needs a matching get-prefixed public getter, because
     * getFieldValue looks it up by reflection.
     */
    private static void putDvDriverPropertyInfo(final String name, final Object defaultValue, final boolean required,
            final boolean hide, final String description, final Object[] choices, final String fieldName,
            final Map<String, DvDriverPropertyInfo> map, final boolean inUrl, final boolean internal,
            final String... aliases) {
        map.put(name, createDvDriverPropertyInfo(name, defaultValue, required, hide, description, choices, fieldName,
                inUrl, false, aliases));
    }

    /**
     * Null stays null, which choicesFromType uses to mean no fixed choices; otherwise each
     * element's toString is taken in order, so Boolean.TRUE becomes "true".
     */
    private static String[] toStringArray(final Object[] values) {
        if (values == null) {
            return null;
        }
        final String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i].toString();
        }
        return strings;
    }

    @ConnectionProperty(name = PROP_ADABAS_CNCI, description = "Support ADABAS column name correlation Ids.", aliases = "ABCN")
    private boolean adabasColumnNameCorrelationIds = DEFAULT_ADABAS_CNCI;

    @ConnectionProperty(name = PROP_APPLICATION_NAME, description = "Application name sent to the host as part of logon for connection tracking.", aliases = "APNA")
    private String applicationName;

    @ConnectionProperty(name = PROP_AUTHENTICATION_MECHANISM, description = "Mechanism for encrypting passwords, choices are DEFAULT or AES.", aliases = "ATHM")
    private String authenticationMechanism = DEFAULT_AUTHENTICATION_MECHANISM;

    @ConnectionProperty(name = PROP_KERBEROS_SERVER_PRINCIPAL, description = "Kerberos Server principal name; required when accessing the Kerberos server to retrieve a token.", aliases = "KSPN")
    private String kerberosServerPrincipal = DEFAULT_KERBEROS_SERVER_PRINCIPAL;

    @ConnectionProperty(name = PROP_KERBEROS_JAAS_LOGIN_CONFIG_FILE, description = "Pathname of the JAAS login.conf file (effectively sets: " + SYSPROP_LOGIN_CONFIG
            + " system property).", aliases = "LOGINCFG")
    private String jaasLoginConfigFile;

    @ConnectionProperty(name = PROP_KERBEROS_CONFIG_FILE, description = "Pathname of the krb5.conf file (effectively sets: "
        + SYSPROP_KRB_CONFIG + " system property).", aliases = "KRBCFG")
    private String kerberosConfigFile;

    @ConnectionProperty(name = PROP_KERBEROS_REALM, description = "Effectively sets the " + SYSPROP_KRB_REALM + " system property.", aliases = "KRBREALM")
    private String kerberosRealm;

    @ConnectionProperty(name = PROP_KERBEROS_KDC, description = "Effectively sets the " + SYSPROP_KRB_KDC + " system property.", aliases = "KDC")
    private String kerberosKdc;

    @ConnectionProperty(name = PROP_BIND_SOCKET, description = "A single local name or IP address to bind a socket, "
            + "or a comma-separated IP address list (used with MapReduce), or the word \"" + BISAL_AUTO_DETECT + "\" to detect NIC IP addresses automatically.", aliases = "BISAL")
    private List<InetSocketAddress> bindInetSocketAddressList = new ArrayList<>(0);

    @ConnectionProperty(name = PROP_CATALOG_PREFIX, description = "Database catalog prefix, SYSPROC for DB2, SQLENG for DVS, SDBMAP for the others.", aliases = "CPFX")
    private DvCatalogPrefix catalogPrefix = DvCatalogPrefix.SYSPROC;

    @ConnectionProperty(name = PROP_CERTIFICATE_HOST_NAME, description = "Host name for certificate validation when SSL encryption and validation is enabled.", aliases = "HostNameInCertificate")
    private String certificateHostName;

    @ConnectionProperty(name = PROP_CICS_TRANSACTION_NAME, description = "CICS transaction name.", aliases = "TRNA")
    private String cicsTransactionName = "";

    @ConnectionProperty(name = PROP_COMPRESSION_CAPABILITY, description = "Compression Capabilities requested from server. A comma separated list of compression types, "
        + "one or more of: ZLIB_NO_WRAP, CMBV, CMBU, UNCOMPRESSED.")
    private EnumSet<DvCompressionType> compressionCapability;

    @ConnectionProperty(name = PROP_COMPRESSION_LEVEL, description = "Compression level (ZLib only), -1 (default), 1 (best speed) ... 9 (best compression).", choices = {"-1", "1", "2",
                                                                     "3", "4", "5", "6", "7", "8", "9"})
    private int compressionLevel = DEFAULT_COMPRESSION_LEVEL;

    @ConnectionProperty(name = PROP_COMPRESSION_THRESHOLD_BYTES, description = "Compression threshold in bytes. "
    + "The driver compresses data for buffers above this size. " + DIGITAL_VALUE_HELP)
    private int compressionThresholdBytes = DEFAULT_COMPRESSION_THRESHOLD_BYTES;

    @ConnectionProperty(name = PROP_MAP_REDUCE_FILL_VALUE_THRESHOLD, description = "When the MR or PIO read queue fills up beyond this threshold, prefill the column values. Default is off (-1), a reasonable test value is 2.", aliases = "MRFVT")
    private int mapReduceRowCacheThreshold = -1;

    @ConnectionProperty(name = "MapReduceFillValueMaximumInitialSize", description = "When the MR or PIO read queue fills up beyond the MapReduceFillValueThreshold threshold, this row count is the initial capacity of the result row pre-fetch cache for a given buffer.", aliases = "MRFVMIS")
    private int mapReduceRowCacheMaximumInitialSize = 20000;

    @ConnectionProperty(name = PROP_COMPRESSION_TYPE, description = "Compression type. On z/OS, the default compression is UNCOMPRESSED.")
    private DvCompressionType compressionType = SystemUtils.IS_OS_ZOS ? DvCompressionType.UNCOMPRESSED : DEFAULT_COMPRESSION_TYPE;

    @ConnectionProperty(name = PROP_CONNECTION_WIRE_TYPE, description = "Connection wire type.", internal = true)
    private DvConnection.DvWireType connectionWireType = DEFAULT_CONNECTION_WIRE_TYPE;

    @ConnectionProperty(name = PROP_DATABASE_REQUEST_MODULE, description = "Database request module.", aliases = "DBRM")
    private String databaseRequestModule = DEFAULT_DATABASE_REQUEST_MODULE;

    @ConnectionProperty(name = PROP_DATABASE_TYPE, description = "Database type. Note that DRDAorDB2 and DVS are the "
            + "primary choices, the rest are legacy.", aliases = "DBTY")
    private DvDatabaseType databaseType = DEFAULT_DATABASE_TYPE;

    /**
     * Plain field with no annotation: it is not rendered into URLs, but equals and hashCode
     * include it.
     */
    private String description;

    @ConnectionProperty(name = PROP_DEACTIVATE_SERVER_TRACE, internal = true, description = "Internal.")
    private boolean deactivateServerTrace = false;

    @ConnectionProperty(name = PROP_ENCRYPTION_METHOD, description = "Encryption method.")
    private DvEncryptionMethod encryptionMethod = DEFAULT_ENCRYPTION_METHOD;

    @ConnectionProperty(name = "MapReduceQueueStats", description = "Gathers statistics for MapReduce result sets", aliases = "MRQS")
    private boolean mapReduceQueueStats;

    @ConnectionProperty(name = PROP_GET_TABLES_SCHEMA, description = "Filter to use for getTables() DB2 metadata schema.", aliases = "DP")
    private String getTablesSchemaFilter = DEFAULT_GET_TABLES_SCHEMA;

    @ConnectionProperty(name = PROP_HOST, description = "Host name or IP address.", required = true)
    private String host = LOCALHOST;

    @ConnectionProperty(name = PROP_INI_FILE, aliases = "INI", description = "Loads properties from this INI file path (overrides IniFileEnvVar).")
    private String iniFile;

    @ConnectionProperty(name = PROP_INI_FILE_CHARSET, aliases = "INICS", description = "The INI file Charset.")
    private Charset iniFileCharset = Charset.defaultCharset();

    @ConnectionProperty(name = PROP_INI_FILE_ENV_VAR, aliases = "INIEV", description = "Loads properties from the INI file in this environment variable.")
    private String iniFileEnvironmentVariable = DEFAULT_INI_FILE_ENV_VAR;

    @ConnectionProperty(name = PROP_INI_FILE_DATA_SOURCE_NAME, aliases = "DSN", description = "Loads properties from a section name in an INI file.")
    private String iniFileDataSourceName;

    @ConnectionProperty(name = PROP_INITAL_CURRENT_DEGREE, description = "Initial current degree (DB2).", aliases = "SEDG",
            choices = {"ANY", "1"})
    private String initialCurrentDegree;

    @ConnectionProperty(name = PROP_INITAL_CURRENT_PACKAGE_SET, description = "Initial current package set (DB2).", aliases = "SEPK")
    private String initialCurrentPackageSet;

    @ConnectionProperty(name = PROP_INITAL_CURRENT_RULES, description = "Initial current rules (DB2).", aliases = "SERL",
            choices = {"DB2", "STD"})
    private String initialCurrentRules;

    @ConnectionProperty(name = PROP_INITALIZATION_STRING, description = "Initialization string, use ';' to separate statements, "
            + "wrap the string in '(' and ')' when used in a connection string.")
    private String initializationString;


    @ConnectionProperty(name = PROP_SQL_AUTHORIZATION_ID, description = "SQL authorization ID.", aliases = "ALUS")
    private String initialSqlAuthorizationId;

    /**
     * No annotation, so it is not part of URLs. When null, getSSLContext uses
     * KeyManagerFactory.getDefaultAlgorithm().
     */
    private String keyManagerAlgorithm;

    @ConnectionProperty(name = PROP_KEY_PASSWORD, description = "The SSL key password.", hidden = true, aliases = "KP")
    private char[] keyPassword;

    @ConnectionProperty(name = PROP_KEY_STORE, description = "The SSL key store file path or URL. Use the classpath scheme to load resources, for example classpath:folder/foo.txt.", aliases = "KS")
    private String keyStore;

    @ConnectionProperty(name = PROP_KEY_STORE_PASSWORD, description = "The SSL key store password.", hidden = true, aliases = "KSP")
    private char[] keyStorePassword;

    /**
     * No annotation; when null, getSSLContext falls back to KeyStore.getDefaultType().
     */
    private String keyStoreType;

    @ConnectionProperty(name = PROP_LGID, aliases = "LanguageId", description = "This setting is for backward compatibility. "
        + "Please use " + PROP_CHARSET + " instead. Each language code corresponds to a charset used for byte conversion. "
            + "If a key has no value, the driver will use the default.")
    private String languageId = DEFAULT_LGID;

    @ConnectionProperty(name = PROP_LOG_CONFIG, description = "Sets the Log4j 2 configuration file.", aliases = "LOGCONFIG")
    private String logConfiguration;

    @ConnectionProperty(name = PROP_LOGIN_TIMEOUT_MILLIS, description = "Login timeout in milliseconds (0 = system default if there is one, or no limit.)")
    private long loginTimeoutMillis = DEFAULT_LOGIN_TIMEOUT_MILLIS;

    @ConnectionProperty(name = "LogThreadsState", description = "Logs threads' state, defaults to false.", aliases = "LTS")
    private boolean logThreadsState;

    /**
     * Created by setLogThreadsState(true) and shut down by close(). While it is non-null,
     * thread-state logging is running.
     */
    private ScheduledExecutorService logThreadsStateExecutor;

    @ConnectionProperty(name = "LogThreadsStatePeriodMillis", description = "Log threads state period in milliseconds.")
    private long logThreadsStatePeriodMillis = 1000;

    /**
     * Stored and returned as required by DataSource; nothing in this class writes to it.
     */
    private PrintWriter logWriter;

    @ConnectionProperty(name = PROP_MAP_REDUCE_CLIENT_COUNT, description = "The single-connection MapReduce client count. "
+ "This is different from full MapReduce; see MapReduceClientNumber. Do not use with MapReduceClient.", aliases = "MRCC")
    private int mapReduceClientCount;

    @ConnectionProperty(name = PROP_MAP_REDUCE_POLL_TIMEOUT_MILLIS, description = "The MapReduce and PIO inter-thread poll timeout in milliseconds.", aliases = "MRPTO")
    private long mapReducePollTimeoutMillis = 50;

    @ConnectionProperty(name = PROP_MAP_REDUCE_CLIENT_NUMBER, description = "The single-connection MapReduce client number. "
+ "Between 1 and MapReduceClientCount, defaults to 0. "
+ "Executes queries as a single MapReduce client over a single connection to get the rows only for this subset, "
+ "as opposed to full MapReduce over more than one connection to get all the rows. See MapReduceClientCount. "
+ "Do not use with MapReduceClient.", aliases = "MRCN")
    private int mapReduceClientNumber;

    @ConnectionProperty(name = PROP_MAX_BUFFER_SIZE, description = "Maximum server-side communication buffer size in bytes (min = " + MIN_BUFFER_SIZE + "). " + DIGITAL_VALUE_HELP, aliases = "MXBU")
    private int maximumBufferSize = -1;

    @ConnectionProperty(name = PROP_MAX_ROWS, description = "Maximum number of rows to return.", aliases = {"MR", "MaxRows"})
    private int maximumRows = DEFAULT_MAX_ROWS;

    @ConnectionProperty(name = PROP_MAX_FIELD_SIZE, description = "Maximum field size to return.", aliases = {"MFS",
                                                                  "MaxFieldSize"})
    private int maximumFieldSize = DEFAULT_MAX_FIELD_SIZE;

    @ConnectionProperty(name = PROP_NETWORK_TIMEOUT, description = "Network timeout in milliseconds.", aliases = "NTOM")
    private long networkTimeoutMillis = DEFAULT_NETWORK_TIMEOUT_MILLIS;

    @ConnectionProperty(name = PROP_PIO_BUFFER_COUNT, description = "Parallel IO buffer count "
            + "(where the buffer size = MXBU). "
            + "When > 0, a background thread reads rows from the server as the main thread consumes them. "
            + "You MUST set CLOSEWITHDATA to NO in IN00 on the server.", aliases = "PIOBC")
    private int parallelIoBufferCount;

    @ConnectionProperty(name = PROP_PASSWORD, description = "Password or PassPhrase.", hidden = true, aliases = {"PWD",
                                                                     "PassPhrase"})
    private char[] password;

    @ConnectionProperty(name = PROP_PASSWORD_TO_UPPER_CASE, description = "Converts passwords to uppercase.", aliases = "UCLC")
    private boolean passwordToUpperCase = DEFAULT_PASSWORD_TO_UPPERCASE;

    @ConnectionProperty(name = PROP_CHARSET, description = "The database character encoding. Default and available encodings depend "
+ "on the runtime. Names with the 'x-' prefix indicate that a charset is not registered at the "
+ "Internet Assigned Numbers Authority (IANA). For more information, please see "
+ "https://docs.oracle.com/javase/8/docs/api/java/nio/charset/Charset.html and https://ssl.icu-project.org/icu-bin/convexp",
            aliases = "CS")
    private CharsetProxy payloadCharset = DEFAULT_CHARSET;

    @ConnectionProperty(name = PROP_PREPARE_METADATA_SQL, description = "Prepares statement for metadata SQL.", aliases = "PMDSQL")
    private boolean prepareMetadataSql = DEFAULT_PREPARE_METADATA_SQL;

    @ConnectionProperty(name = PROP_META_DATA_CHARSET, description = "The database metadata character encoding. "
+ "Available encodings depend on the runtime. See also " + PROP_CHARSET + ".", aliases = "MDCS")
    private CharsetProxy metaDataCharset = DEFAULT_METADATA_CHARSET;

    @ConnectionProperty(name = PROP_PLAN, description = "The DB2 plan name used for a DB2 connection. This is used when subsystem is set to a valid DB2 subsystem name.")
    private String plan = DEFAULT_PLAN;

    @ConnectionProperty(name = PROP_PORT, description = "Server port.")
    private int port = DEFAULT_PORT;

    @ConnectionProperty(name = PROP_QUERY_TIMEOUT_MILLIS, description = "Query timeout in milliseconds (deprecated, use " + PROP_NETWORK_TIMEOUT + ").", aliases = "QTOM")
    private int queryTimeoutMillis = 0;

    @ConnectionProperty(name = PROP_SELECT_READ_FOR_ONLY, description = "Appends FOR FETCH ONLY to JDBC read-only SQL query statements.", aliases = "RO")
    private boolean selectForReadOnly = DEFAULT_SELECT_FOR_READ_ONLY;

    @ConnectionProperty(name = PROP_SERVER_CERTIFICATE_STRATEGY, description = "Server certificate strategy.")
    private ServerCertificateStrategy serverCertificateStrategy = DEFAULT_SERVER_CERTIFICATE_STRATEGY;

    @ConnectionProperty(name = PROP_MAP_REDUCE_CLIENT, description = "Enables MapReduce for queries, defaults to disabled. "
+ "Set to true, false or a server specification list. "
+ "MapReduce greatly speeds up query results by reading results in parallel from different connections. "
+ "To distribute MapReduce on a single server, use MapReduceClient=(host, port, taskCount). "
+ "Alternatively, you can use MapReduceClient=true to pick up the previously set HOST, PORT, "
+ "and a default task count equal to the number of CPU cores. "
+ "To distribute MapReduce over one or more servers, use MapReduceClient=(host1, port1, taskCount1), "
+ "(host2, port2, taskCount2), ... To further control MapReduce, you can specify a range of client numbers: "
+ "(host, port, maxClientNo, startClientNo, endClientNo). For example, the following specifies MapReduce "
+ "over 2 servers for client numbers 1 through 3 and 4 through 10: "
+ "(host1, 1200, 10, 1, 3), (host2, 1200, 10, 4, 10). Note that the maxClientNo MUST be the same for both servers.", aliases = {"MRC", "MapReduce"})
    private DvServerSpecList mapReduceClient;

    @ConnectionProperty(name = PROP_SHADOW_COMPATIBILITY, description = "Enable compatibility with older Shadow servers")
    private String shadowCompatibility = null;

    /**
     * Built on first use by getSocketFactory and then reused. Later changes to encryption or SSL
     * settings do not rebuild it unless setSocketFactory replaces it.
     */
    private SocketFactory socketFactory;

    @ConnectionProperty(name = PROP_SOCKET_KEEP_ALIVE, description = "Socket keep alive.", aliases = "SKA")
    private boolean socketKeepAlive = DEFAULT_KEEP_ALIVE;

    @ConnectionProperty(name = PROP_SOCKET_RECEIVE_BUFFER_SIZE, description = "Socket receive buffer size hint in bytes. "
    + DIGITAL_VALUE_HELP, aliases = "SRBS")
    private int socketReceiveBufferSizeBytes = DEFAULT_SOCKET_RECEIVE_BUFFER_SIZE;

    @ConnectionProperty(name = PROP_SOCKET_SEND_BUFFER_SIZE, description = "Socket send buffer size hint in bytes. "
    + DIGITAL_VALUE_HELP, aliases = "SSBS")
    private int socketSendBufferSizeBytes = DEFAULT_SOCKET_SEND_BUFFER_SIZE;

    @ConnectionProperty(name = PROP_SOCKET_TCP_NO_DELAY, description = "Socket TCP NoDelay.", aliases = "STCPND")
    private boolean socketTcpNoDelay;

    @ConnectionProperty(name = PROP_SSL_CONTEXT_PROTOCOL, description = "SSL context protocol.", aliases = "SSLPROTOCOL")
    private String sslContextProtocol = DEFAULT_SSL_CONTEXT_PROTOCOL;

    @ConnectionProperty(name = PROP_STRICT_JDBC_COMPLIANCE, description = "Indicates whether the driver complies strictly "
        + "with the JDBC spec.")
    private boolean strictJdbcCompliance = DEFAULT_SCRIPT_JDBC_COMPLIANCE;

    @ConnectionProperty(name = PROP_SUBSYSTEM, description = "The database subsystem. If the data source is DB2 "
+ "(DatabaseType=DRDAorDB2), then Subsystem should specify the name of of the DB2 subsystem, "
+ "or the name of the non-DB2 database (e.g. TYPE is MEMBER, GROUP or LUW) as specified in the "
+ "NAME of the DEFINE entry in the server configuration. If the data source is DVS, then Subsystem "
+ "should be " + NO_SUBSYSTEM + ".", aliases = "SUBSYS")
    private String subsystem = DEFAULT_SUBSYSTEM;

    /**
     * Created together with logThreadsStateExecutor when thread-state logging is switched on.
     */
    private DvThreadsStateLogger threadsStateLogger;

    @ConnectionProperty(name = PROP_TRACEBROWSE_APPENDER, description = "Name of the Collection appender in "
            + "the log4j configuration that should be sent to the server's TraceBrowse log.")
    private String traceBrowseAppender;

    @ConnectionProperty(name = PROP_TRUNCATE_CALL_LITERAL, description = "Truncate CALL string.", aliases = "TRLT")
    private boolean truncateCallLiteral = DEFAULT_TRUNCATE_CALL_LITERAL;

    @ConnectionProperty(name = PROP_TRUST_STORE, description = "The SSL trust store.")
    private String trustStore;

    @ConnectionProperty(name = PROP_TRUST_STORE_PASSWORD, description = "The SSL trust store password.", hidden = true)
    private char[] trustStorePassword;

    @ConnectionProperty(name = PROP_USER_NAME, description = "User.", aliases = "UID")
    private String user;

    @ConnectionProperty(name = PROP_USER_NAME_ENCODE, description = "Set to true to enable XA transactions.", aliases = {})
    private boolean encodeUser = false;

    @ConnectionProperty(name = PROP_USER_PARAM, description = "Sent in the logon information to complete logon to a"
        + " host security system and/or database.", aliases = "UserParm")
    private String userParam;

    @ConnectionProperty(name = PROP_VPD_GROUP_NAME, description = "Virtual Parallel Data group name.")
    private String vpdGroupName = "";

    @ConnectionProperty(name = PROP_VPD_GROUP_MEMBER_COUNT, description = "Virtual Parallel Data group member count.")
    private byte vpdGroupMemberCount;

    @ConnectionProperty(name = PROP_VPD_GROUP_OPEN_TIMEOUT_SECONDS, description = "Virtual Parallel Data group open timeout in seconds.")
    private short vpdGroupOpenTimeoutSeconds;

    @ConnectionProperty(name = PROP_VPD_IO_THREAD_COUNT, description = "Virtual Parallel Data I/O thread count.")
    private byte vpdIoThreadCount;

    @ConnectionProperty(name = PROP_XA_ENABLED, description = "Set to true to enable XA transactions.", aliases = "XAEN")
    private boolean xaEnabled;

    @ConnectionProperty(name = PROP_XA_TRANSACTION_MANAGER, description = "The type of transaction manager used for XA operations. The only choice at the moment is \"JTS\".", aliases = "XAOP")
    private String xaTransactionManager;

    @ConnectionProperty(name = PROP_WRPR, description = "This flag controls the behavior of SQLPrepare for non-DB2  data sources such as ADABAS, VSAM, IMSDB, and VSAM CICS. "
    + "When this keyword is set to YES (which is the default), a request is always sent to the host at SQLPrepare time to obtain meta-data for the SQL statement. "
    + "For applications that access non-DB2 data sources and do NOT require meta-data after the SQLPrepare, it is recommended to set WRPR to NO for better performance "
    + "since this will eliminate a network roundtrip whenever a SQLPrepare is executed.", aliases = "WRPR")
    private boolean legacySqlPrepareEnabled = DEFAULT_WRPR;

    @ConnectionProperty(name = PROP_CURRENT_SCHEMA, description = "Custom current schema value. If not specified returns null. Currently is applicable only to DVS and Legacy databases.", aliases = {})
    private String currentSchema;

    @ConnectionProperty(name = PROP_UPNL, description = "This flag controls if all non-literal values in SQL statements passed to the driver should be converted to upper case or not. " +
        "If this flag is set to YES then strings not in single or double quotes will be converted to upper case. The default is YES.", aliases = {})
    private boolean upperCaseNonLiterals = DEFAULT_UPNL;

    @ConnectionProperty(name = PROP_UPCH, description = "This field controls if all character data sent to the host should be converted to upper case or not. " +
        "If this field is set to YES, then all character data will be converted to upper case. If this field is set to NO, then character data will not be converted to upper case. The default is NO.", aliases = {})
    private boolean upperCaseAllCharacters = DEFAULT_UPCH;

    /**
     * Standard JDK system property names for the JAAS login configuration and Kerberos settings.
     * overrideSystemProperties writes them JVM-wide before each connection.
     */
    private static final String SYSPROP_LOGIN_CONFIG = "java.security.auth.login.config";
    private static final String SYSPROP_KRB_CONFIG = "java.security.krb5.conf";
    private static final String SYSPROP_KRB_REALM = "java.security.krb5.realm";
    private static final String SYSPROP_KRB_KDC = "java.security.krb5.kdc";

    static {
        // Builds the property map from the annotated fields, using a fresh instance's getters for the defaults.
        final Map<String, DvDriverPropertyInfo> map = new HashMap<>();
        try {
            final Class<?> clazz = DvDataSource.class;
            // This runs after every static constant above it, because the sample's field
            // initializers read them. The sample's defaults include the constructor's
            // DriverManager login timeout at class-load time. Its close() finds no executor to
            // stop, because logThreadsState starts false.
            try (DvDataSource sample = new DvDataSource()) {
                // getDeclaredFields covers private fields of this class only; annotated fields in
                // a superclass are not registered.
                for (final Field field : clazz.getDeclaredFields()) {
                    final ConnectionProperty annotation = field.getAnnotation(ConnectionProperty.class);
                    if (annotation != null) {
                        try {
                            // Example: the field maximumRows maps to getMaximumRows. A getter that
                            // is missing or not public throws NoSuchMethodException, which is
                            // turned into an initialization failure below.
                            final Method getter = DvDataSource.class.getMethod("get" + Strings.capitalize(field.getName()));
                            // The default is the getter's result, not the raw field. Unset
                            // maximumBufferSize (-1) is recorded as 262,144, a null catalogPrefix
                            // as the derived prefix, and compressionCapability as the set derived
                            // from compressionType.
                            final Object defaultValue = getter.invoke(sample);
                            map.put(annotation.name(), createDvDriverPropertyInfo(annotation.name(), defaultValue, annotation.required(), annotation.hidden(),
                                    describe(annotation), choices(annotation, field), field.getName(), true, annotation.internal(), annotation.aliases()));
                        } catch (NullPointerException | IllegalArgumentException | IllegalAccessException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
                            // Rethrown as an unchecked exception from a static initializer, so
                            // class loading fails with ExceptionInInitializerError and the class
                            // cannot be used in this JVM.
                            throw logger.throwingUnsupportedOperationException(e, "Exceptions initializing property value for property %s, field: %s", annotation.name(),
                                    field.getName());
                        }
                    }
                }
            }
            // Registered with inUrl false, so toProperties never renders it. This matters because
            // getUrl itself builds the connect string from this map. The field name "url" resolves
            // to getUrl in getFieldValue.
            putDvDriverPropertyInfo(PROP_URL, null, false, true, "This convenience property lets you use a URL to specify connection properties", null,
                    JNDI_NAME_URL, map, false, false);
            // These entries have no annotated field. Their getters read JVM-wide state
            // (DvFlowLogger, HexDump, the inherited unsupported-API flag), so a URL rendered from
            // any data source reflects the current global setting.
            putDvDriverPropertyInfo(PROP_COUNT_TRACE_ENTER, DEFAULT_COUNT_TRACE_ENTER, false, false, "Counts JDBC API calls.", BOOLEAN_CHOICES, PROP_COUNT_TRACE_ENTER, map, true, false);
            putDvDriverPropertyInfo(PROP_HEX_DUMP_BYTES_PER_LINE, HexDump.DEFAULT_BYTES_PER_LINE, false, false, "Hexadecimal dump's bytes per line.", null, PROP_HEX_DUMP_BYTES_PER_LINE,
                    map, true, false);
            putDvDriverPropertyInfo(PROP_HEX_DUMP_BYTES_PER_WORD, HexDump.DEFAULT_BYTES_PER_WORD, false, false, "Hexadecimal dump's bytes per word.", null, PROP_HEX_DUMP_BYTES_PER_WORD,
                    map, true, false);
            // Seconds-based twins of the millisecond timeout properties, with the extra aliases
            // NETWORKTIMEOUT, LOGINTIMEOUT and QUERYTIMEOUT. A non-default network timeout of
            // 5,000 ms renders both NetworkTimeoutMillis=5000 and NetworkTimeoutSeconds=5.
            putDvDriverPropertyInfo(PROP_NETWORK_TIMEOUT_SECS, DEFAULT_NETWORK_TIMEOUT_SECS, false, false, "Network timeout in seconds.", null, PROP_NETWORK_TIMEOUT_SECS, map, true, false,
                    "NETWORKTIMEOUT");
            putDvDriverPropertyInfo(PROP_LOGIN_TIMEOUT_SECS, DEFAULT_LOGIN_TIMEOUT_SECS, false, false, "Login timeout in seconds.", null, PROP_LOGIN_TIMEOUT_SECS, map, true, false,
                    "LOGINTIMEOUT");
            putDvDriverPropertyInfo(PROP_QUERY_TIMEOUT_SECS, DEFAULT_QUERY_TIMEOUT_SECS, false, false, "Query timeout in seconds (deprecated, use " + PROP_NETWORK_TIMEOUT + ").",
                    null, PROP_QUERY_TIMEOUT_SECS, map, true, false, "QUERYTIMEOUT");
            putDvDriverPropertyInfo(PROP_THROW_UNSUPPORTED_ALL, DEFAULT_THROW_UNSUPPORTED_ALL, false, false, "[Development tool] Throws an exception when an API is not supported.",
                    BOOLEAN_CHOICES, "DevThrowUnsupportedAll", map, true, false);
            // Default true matches the Validate strategy, so the entry is hidden as a default
            // until the strategy changes.
            putDvDriverPropertyInfo(PROP_VALIDATE_SERVER_CERTIFICATE, true, false, false, "Validate server certificate or not.",
        BOOLEAN_CHOICES, PROP_VALIDATE_SERVER_CERTIFICATE, map, true, false);
            // The TreeMap copy sorts the entries by name, and the unmodifiable wrapper freezes
            // them. toConnectString still emits properties in the order of the Properties table,
            // not in this alphabetical order.
            DEFAULT_PROP_MAP = Collections.unmodifiableMap(new TreeMap<String, DvDriverPropertyInfo>(map));
        } catch (final SecurityException e) {
            // Only a SecurityException from reflection setup reaches here; per-field errors are
            // converted inside the loop.
            throw logger.throwingUnsupportedOperationException(e, "Problem initialzing %s: %s", DvDataSource.class, e.getLocalizedMessage());
        }
    }

    /**
     * Instantiates a data source fully configured except for Host (localhost) and User.
     */
    public DvDataSource() {
        // Same as passing a null factory; the static initializer builds its sample instance this
        // way.
        this(null);
    }

    public DvDataSource(final DvDataSourceFactory dvDataSourceFactory) {
        super(dvDataSourceFactory);
        // @formatter:off
        final int dmLoginTimeoutSeconds = DriverManager.getLoginTimeout();
        // DriverManager holds its login timeout in seconds. 30 becomes 30,000 ms, and 0 keeps the
        // login timeout unlimited.
        this.loginTimeoutMillis = dmLoginTimeoutSeconds != 0 ? secondsToMillis(dmLoginTimeoutSeconds) : 0;
        // @formatter:on
    }

    /**
     * Renders a collection value without brackets. Null appends nothing, but the key and '=' have
     * already been written by toConnectString. A non-collection value is passed to
     * throwingIllegalArgumentException.
     */
    private void appendCollection(final StringBuilder sb, final Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Collection) {
            final Collection<?> col = (Collection<?>) value;
            final int size = col.size();
            int index = 0;
            for (final Object e : col) {
                sb.append(e);
                // Pre-incrementing against the size puts commas only between items: [CMBU, CMBV,
                // UNCOMPRESSED] becomes "CMBU,CMBV,UNCOMPRESSED".
                if (++index < size) {
                    sb.append(',');
                }
            }
        } else {
            throwingIllegalArgumentException("Can't convert value type %s", value.getClass().getName());
        }
    }

    /**
     * Runs the SQL on a statement of its own, which is closed even when the SQL fails.
     */
    private static void execute(final DvConnection<?> dvConnection, final String sql) throws SQLException {
        try (Statement statement = dvConnection.createStatement()) {
            statement.execute(sql);
        }
    }

    private void applyInitialCurrentDegree(final DvConnection<?> dvConnection) throws SQLException {
        // Null, empty or whitespace-only values skip the statement, so the server keeps its own
        // default degree.
        if (Strings.isNotBlank(initialCurrentDegree)) {
            debug("Applying inital current degree %s", initialCurrentDegree);
            // The value goes through Strings.singleQuoted and runs on its own statement, with no
            // check against the annotation choices ANY and 1.
            execute(dvConnection, "SET CURRENT DEGREE = " + Strings.singleQuoted(initialCurrentDegree));
        }
    }

    private void applyInitialCurrentPackageSet(final DvConnection<?> dvConnection) throws SQLException {
        if (Strings.isNotBlank(initialCurrentPackageSet)) {
            debug("Applying inital current package set %s", initialCurrentPackageSet);
            execute(dvConnection, "SET CURRENT PACKAGESET = " + Strings.singleQuoted(initialCurrentPackageSet));
        }
    }

    private void applyInitialCurrentRules(final DvConnection<?> dvConnection) throws SQLException {
        if (Strings.isNotBlank(initialCurrentRules)) {
            debug("Applying inital current rules %s", initialCurrentRules);
            execute(dvConnection, "SET CURRENT RULES = " + Strings.singleQuoted(initialCurrentRules));
        }
    }

    private void applyInitializationString(final DvConnection<?> dvConnection) throws SQLException {
        if (Strings.isNotBlank(initializationString)) {
            String trimString = initializationString.trim();
            // Parentheses are only stripped when they wrap the whole trimmed value, matching the
            // connect-string form the property description asks for. "(A;B)" becomes "A;B".
            if (trimString.startsWith("(") && trimString.endsWith(")")) {
                trimString = trimString.substring(1, trimString.length() - 1);
            }
            // String.split drops trailing empty strings, so "A;B;" runs two statements. Each piece
            // runs as its own statement, in order.
            final String[] split = trimString.split(";"); // NON-NLS
            for (final String string : split) {
                debug("Applying SQL initialization string %s", string);
                // A failing statement throws at once, so the later pieces are skipped and
                // getDvConnection closes the connection.
                execute(dvConnection, string);
            }
        }
    }

    private void applyInitialSqlAuthorizationId(final DvConnection<?> dvConnection) throws SQLException {
        if (Strings.isNotBlank(initialSqlAuthorizationId)) {
            debug("Applying initial SQL authorization ID %s", initialSqlAuthorizationId);
            execute(dvConnection, "SET CURRENT SQLID = " + Strings.singleQuoted(initialSqlAuthorizationId));
        }
    }

    private DvConnection<?> applyProperties(final DvConnection<?> dvConnection) throws SQLException {
        // The SQLID goes first, then degree, package set and rules, so the free-form
        // initialization string runs last, under all of those session settings.
        applyInitialSqlAuthorizationId(dvConnection);
        applyInitialCurrentDegree(dvConnection);
        applyInitialCurrentPackageSet(dvConnection);
        applyInitialCurrentRules(dvConnection);
        applyInitializationString(dvConnection);
        return dvConnection;
    }

    @Override
    public void close() {
        // Writes the logger's footer before the executor is stopped. Each reference is cleared, so
        // a second close() does nothing.
        if (threadsStateLogger != null) {
            threadsStateLogger.logFooter();
            threadsStateLogger = null;
        }
        if (logThreadsStateExecutor != null) {
            // shutdown() stops future periodic runs but does not interrupt a run that is already
            // logging.
            logThreadsStateExecutor.shutdown();
            logThreadsStateExecutor = null;
        }
    }

    private char[] deobfuscateToCharArray(final char[] data) {
        return data;
    }

    private String deobfuscateToString(final char[] data) {
        return String.valueOf(data);
    }

    /**
     * Asks Environment for the local NIC addresses; the result replaces the bind list when the
     * AutoDetect keyword is given.
     */
    private List<InetSocketAddress> findNicInetSocketAddress() throws SQLException {
        debug("Looking up NIC IP addresses...");
        try {
            final List<InetSocketAddress> list = new Environment().findNicInetSocketAddress();
            debug("Found %,d NIC IP addresses: %s", list.size(), list);
            return list;
        } catch (final IOException | InterruptedException e) {
            // Both the I/O failure and the interruption surface as SQLException, so
            // setBindInetSocketAddressList(String) has a single checked exception type.
            throw throwingSQLException(e);
        }
    }

    public boolean getAdabasColumnNameCorrelationIds() {
        return adabasColumnNameCorrelationIds;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getAuthenticationMechanism() {
        return authenticationMechanism;
    }

    public String getKerberosServerPrincipal() {
        return kerberosServerPrincipal;
    }

    public String getJaasLoginConfigFile() {
        return jaasLoginConfigFile;
    }

    public void setJaasLoginConfigFile(String jaasLoginConfigFile) {
        this.jaasLoginConfigFile = jaasLoginConfigFile;
    }

    public String getKerberosConfigFile() {
        return kerberosConfigFile;
    }

    public void setKerberosConfigFile(String kerberosConfigFile) {
        this.kerberosConfigFile = kerberosConfigFile;
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public void setKerberosRealm(String kerberosRealm) {
        this.kerberosRealm = kerberosRealm;
    }

    public String getKerberosKdc() {
        return kerberosKdc;
    }

    public void setKerberosKdc(String kerberosKdc) {
        this.kerberosKdc = kerberosKdc;
    }

    /**
     * Returns the stored list itself. After the varargs setter, this is a fixed-size Arrays.asList
     * view, so add() on it throws.
     */
    public List<InetSocketAddress> getBindInetSocketAddressList() {
        return bindInetSocketAddressList;
    }

    /**
     * Gets the catalog prefix default for DB2 or DVS.
     *
     * @see #getDefaultCatalogPrefix()
     * @return the database catalog prefix.
     */
    public DvCatalogPrefix getCatalogPrefix() {
        // Null after setDatabaseType has crossed the DB2 boundary, or after an explicit null.
        // Example: a database type of DVS then yields SQLENG.
        if (catalogPrefix == null) {
            return getDefaultCatalogPrefix();
        }
        return catalogPrefix;
    }

    /**
     * Returns the enum name, as in "SQLENG", using the same fallback as getCatalogPrefix.
     */
    public String getCatalogPrefixString() {
        if (catalogPrefix == null) {
            return getDefaultCatalogPrefix().name();
        }
        return catalogPrefix.name();
    }

    /**
     * Gets the host name used when validating the server certificate during an SSL connection.
     *
     * @see #getServerCertificateStrategy()
     * @return the host name used when validating the server certificate during an SSL connection.
     */
    public String getCertificateHostName() {
        return certificateHostName;
    }

    public String getCicsTransactionName() {
        return cicsTransactionName;
    }

    /**
     * An explicit capability set wins and is returned as the stored object, so a caller's changes
     * to it change this data source. Otherwise the capability is derived as a ladder from
     * compressionType.
     */
    public EnumSet<DvCompressionType> getCompressionCapability() throws SQLException {
        if (compressionCapability != null) {
            return compressionCapability;
        }
        // Each type also offers the simpler ones: UNCOMPRESSED gives {UNCOMPRESSED}, CMBU adds
        // CMBU, CMBV gives {CMBU, CMBV, UNCOMPRESSED}, and ZLIB_NO_WRAP adds itself to those
        // three.
        switch (compressionType) {
        case UNCOMPRESSED:
            return EnumSet.of(DvCompressionType.UNCOMPRESSED);
        case CMBU:
            return EnumSet.of(DvCompressionType.CMBU, DvCompressionType.UNCOMPRESSED);
        case CMBV:
            return EnumSet.of(DvCompressionType.CMBU, DvCompressionType.CMBV, DvCompressionType.UNCOMPRESSED);
        case ZLIB_NO_WRAP:
            return EnumSet.of(DvCompressionType.CMBU, DvCompressionType.CMBV, DvCompressionType.ZLIB_NO_WRAP, DvCompressionType.UNCOMPRESSED);
        default:
            throw throwingSQLException("Cannot handle compressionType: %s", compressionType);
        }
    }

    /**
     * Gets the compression level, -1 (default), 1 (best speed) ... 9 (best compression).
     *
     * @return the compression level.
     */
    public int getCompressionLevel() {
        return compressionLevel;
    }

    public int getCompressionThresholdBytes() {
        return compressionThresholdBytes;
    }

    public DvCompressionType getCompressionType() {
        return compressionType;
    }
    /*
     * (non-Javadoc)
     * @see javax.sql.DataSource#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException {
        final String method = traceEntry("getConnection()");
        // Uses the stored user and password, with no server spec and MapReduce client number 0,
        // the same as the package-private getDvConnection().
        final Connection conn = getDvConnection(getUser(), getPassword(), null, 0);
        traceExit(method, conn);
        return conn;
    }

    /*
     * (non-Javadoc)
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    @Override
    public Connection getConnection(final String userName, final String passwordString) throws SQLException {
        final String method = traceEntry("getConnection(userName=%s, password=[hidden])", userName);
        // The password comes from the caller but is still upper-cased according to this data
        // source's PasswordToUpperCase flag.
        final Connection result = getDvConnection(userName, passwordString, null, 0);
        traceExit(method, result);
        return result;
    }

    public DvConnection.DvWireType getConnectionWireType() {
        return connectionWireType;
    }

    /**
     * Reads the JVM-wide DvFlowLogger flag, so every data source reports the same value.
     */
    public boolean getCountTraceEnter() {
        return DvFlowLogger.getCountTraceEnter();
    }

    public String getDatabaseRequestModule() {
        return databaseRequestModule;
    }

    public DvDatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Gets the appropriate catalog prefix default.
     *
     * <ul>
     * <li>DB2: SYSPROC</li>
     * <li>DVS: SQLENG</li>
     * <li>All else: SDBMAP</li>
     * </ul>
     *
     * @return the appropriate catalog prefix default.
     */
    public DvCatalogPrefix getDefaultCatalogPrefix() {
        // Example: SQL92 shares the DVS prefix SQLENG, while any type not listed falls to SDBMAP.
        // A null databaseType throws NullPointerException in the switch.
        switch (databaseType) {
        case DB2:
        case DRDAorDB2:
            return DEFAULT_CATALOG_PREFIX_DB2;
        case DVS:
        case SQL92:
            return DEFAULT_CATALOG_PREFIX_DVS;
        default:
            return DEFAULT_CATALOG_PREFIX_OTHER;
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * <p>
     * For DV JDBC driver debugging only.
     * </p>
     * <p>
     * Calls such as a ResultSet.findColumn when not supported may break the JDBC driver. This setting throws an exception in these cases.
     * </p>
     *
     * @return the devThrowUnsupported
     * @see DvDataSource#getThrowUnsupportedAll()
     * @see #DEFAULT_THROW_UNSUPPORTED_ALL
     */
    public boolean getDevThrowUnsupportedAll() {
        return getThrowUnsupportedAll();
    }

    DvConnection<?> getDvConnection() throws SQLException {
        // Same path as getConnection() without its entry/exit tracing; other classes in the
        // package call this directly.
        return getDvConnection(getUser(), getPassword(), null, 0);
    }

    DvConnection<?> getDvConnection(final DvCredentials dvCredentials, final DvServerSpec serverSpec,
                final int mrClientNumber) throws SQLException {
        // Logs the driver banner and the connect string with secrets hidden, and never the
        // password.
        debug(DvMarkers.BANNER, DvDriver.getBanner());
        debug("Connecting user %s with %s", dvCredentials.getName(), toSafeConnectString());
        // Checks the settings before any system property or socket is touched, so an invalid
        // combination fails without side effects.
        validate();
        try {
            // The Kerberos and JAAS settings are written to system properties before the
            // connection is created, so that login code run while connecting can read them.
            overrideSystemProperties();
            // The wire type decides how the connection is made; serverSpec and mrClientNumber pass
            // through for MapReduce clients.
            final DvConnection<?> dvConnection = connectionWireType.createConnection(this, dvCredentials, serverSpec, mrClientNumber);
            try {
                return applyProperties(dvConnection);
            } catch (final SQLException e) {
                // Closes a connection whose initial SQL failed, so that no half-initialized
                // connection is left open. A close failure is kept as a suppressed exception on
                // the original error.
                try {
                    dvConnection.close();
                } catch (final SQLException suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
        } catch (final SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch has to stay before the
            // broader one. A timeout becomes SQLTimeoutException; other I/O, TLS and URI errors
            // become SQLDataException, both with the connect string (secrets hidden) in the
            // message.
            throw throwingSQLTimeoutException(e, "%s: %s", e.toString(), toSafeConnectString());
        } catch (final IOException | GeneralSecurityException | URISyntaxException e) {
            throw throwingSQLDataException(e, "%s: %s", e.toString(), toSafeConnectString());
        }
    }

    /**
     * These are JVM-wide and last after the connection, so they also affect other data sources. A
     * property left unset here does not clear a value written earlier.
     */
    void overrideSystemProperties() {
        setSytemProperty(SYSPROP_LOGIN_CONFIG, this.jaasLoginConfigFile);
        setSytemProperty(SYSPROP_KRB_CONFIG, this.kerberosConfigFile);
        setSytemProperty(SYSPROP_KRB_REALM, this.kerberosRealm);
        setSytemProperty(SYSPROP_KRB_KDC, this.kerberosKdc);
    }

    private void setSytemProperty(String prop, String val) {
        // Null or empty values leave the system property as it is, so only settings that were
        // actually given override.
        if (val == null || val.isEmpty()) {
            return;
        }
        String ret = System.getProperty(prop);
        // Warns whenever a non-empty value is replaced, even with the same text: an existing "x"
        // with a new "x" still logs.
        if (ret != null && !ret.isEmpty()) {
            warn(String.format("System property \"%s\" is redefined: old value: \"%s\", new value: \"%s\".",
                    prop, ret, val));
        }
        System.setProperty(prop, val);
    }

    /**
     * Gets a DV JDBC connection; see also {@link #getDvConnection(DvCredentials, DvServerSpec, int)} and {@link #getDvConnection()}.
     *
     * @param userName
     *            The user login name.
     * @param passwordString
     *            The user login password.
     * @return a DV JDBC Connection
     * @throws SQLException
     *             If an error occurs.
     */
    @SuppressWarnings("resource")
    DvConnection<?> getDvConnection(final String userName, final String passwordString, final DvServerSpec serverSpec,
            final int mrClientNumber) throws SQLException {
        // The credentials object applies this data source's upper-case flag to the password.
        return getDvConnection(DvCredentials.createDvCredentials(userName, passwordString, getPasswordToUpperCase()), serverSpec, mrClientNumber);
    }

    public DvCredentials getDvCredentials() throws SQLException {
        // Built fresh on each call from the current user, password and upper-case flag.
        return DvCredentials.createDvCredentials(getUser(), getPassword(), getPasswordToUpperCase());
    }

    public DvEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    private Object getFieldValue(final String propName, final String fieldName) {
        try {
            // Reflective lookup with the same naming rule as the static initializer: the field
            // name "port" resolves to getPort.
            final Method getter = DvDataSource.class.getMethod("get" + Strings.capitalize(fieldName));
            final Object value = getter.invoke(this);
            // getKeyPassword() gives char[]; the URL and the JNDI reference carry the text.
            return value instanceof char[] ? String.valueOf((char[]) value) : value;
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Reflection failures become unchecked, including a getter that throws. For example,
            // getCompressionCapability throws SQLException for an unknown type, which would
            // surface here while rendering a URL.
            throw throwingUnsupportedOperationException(e, "Exception getting property value for %s property %s, field: %s", getClass().getSimpleName(), propName, fieldName);
        }
    }

    public String getGetTablesSchemaFilter() {
        return getTablesSchemaFilter;
    }

    /**
     * The HexDump getters and setters change static state shared by every data source in the JVM.
     */
    public int getHexDumpBytesPerLine() {
        return HexDump.getBytesPerLine();
    }

    public int getHexDumpBytesPerWord() {
        return HexDump.getBytesPerWord();
    }

    public String getHost() {
        return host;
    }

    public String getIniFile() {
        return iniFile;
    }

    public Charset getIniFileCharset() {
        return iniFileCharset;
    }

    public String getIniFileDataSourceName() {
        return iniFileDataSourceName;
    }

    public String getIniFileEnvironmentVariable() {
        return iniFileEnvironmentVariable;
    }

    public String getInitialCurrentDegree() {
        return initialCurrentDegree;
    }

    public String getInitialCurrentPackageSet() {
        return initialCurrentPackageSet;
    }

    public String getInitialCurrentRules() {
        return initialCurrentRules;
    }

    public String getInitializationString() {
        return initializationString;
    }
    public String getInitialSqlAuthorizationId() {
        return initialSqlAuthorizationId;
    }

    public String getKeyManagerAlgorithm() {
        return keyManagerAlgorithm;
    }

    /**
     * Gets the SSL key password.
     *
     * @see #getKeyPasswordString()
     * @see #getPassword()
     * @return the SSL key password.
     */
    public char[] getKeyPassword() {
        return keyPassword;
    }

    /**
     * Gets the SSL key password.
     *
     * @see #getKeyPassword()
     * @see #getPassword()
     * @return the SSL key password.
     */
    public String getKeyPasswordString() {
        return keyPassword == null ? null : String.valueOf(keyPassword);
    }

    /**
     * Gets the SSL key store path.
     *
     * @return the SSL key store location.
     */
    public String getKeyStore() {
        return keyStore;
    }

    /**
     * Gets the SSL key store password.
     *
     * @see #getKeyStorePasswordChars()
     * @see #getPassword()
     * @return the SSL key store password.
     */
    public String getKeyStorePassword() {
        return keyStorePassword == null ? null : String.valueOf(keyStorePassword);
    }

    /**
     * Gets the SSL key store password.
     *
     * @see #getKeyStorePassword()
     * @see #getPassword()
     * @return the SSL key store password.
     */
    public char[] getKeyStorePasswordChars() {
        return keyStorePassword;
    }

    /**
     * Gets the SSL key store type.
     *
     * @return the SSL key store type.
     */
    public String getKeyStoreType() {
        return keyStoreType;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLogConfiguration() {
        return logConfiguration;
    }

    @Override
    public int getLoginTimeout() {
        final String method = traceEntry("getLoginTimeout()");
        // The DataSource contract is in seconds, so the millisecond field is truncated: 1,500 ms
        // reports 1.
        final int result = getLoginTimeoutSeconds();
        traceExit(method, result);
        return result;
    }

    public long getLoginTimeoutMillis() {
        return loginTimeoutMillis;
    }

    public int getLoginTimeoutSeconds() {
        // Truncating conversion: 59,999 ms gives 59.
        return millisecondsToSeconds(loginTimeoutMillis);
    }

    public boolean getLogThreadsState() {
        return logThreadsState;
    }

    public long getLogThreadsStatePeriodMillis() {
        return logThreadsStatePeriodMillis;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public DvServerSpecList getMapReduceClient() {
        return mapReduceClient;
    }

    public int getMapReduceClientCount() {
        return mapReduceClientCount;
    }

    public int getMapReduceClientNumber() {
        return mapReduceClientNumber;
    }

    public long getMapReducePollTimeoutMillis() {
        return mapReducePollTimeoutMillis;
    }

    public boolean getMapReduceQueueStats() {
        return mapReduceQueueStats;
    }

    public int getMapReduceRowCacheMaximumInitialSize() {
        return mapReduceRowCacheMaximumInitialSize;
    }

    public int getMapReduceRowCacheThreshold() {
        return mapReduceRowCacheThreshold;
    }

    public int getMaximumBufferSize() {
        // Unset (≤ 0) with MapReduce on gives the 40,960-byte minimum instead of the 262,144-byte
        // default.
        if (isMapReduceClientEnabled() && maximumBufferSize <= 0) {
            return MIN_BUFFER_SIZE;
        }
        // Example: unset without MapReduce gives 262,144; an explicit 100,000 is returned as
        // stored.
        return maximumBufferSize <= 0 ? DEFAULT_MAX_BUFFER_SIZE : maximumBufferSize;
    }

    public int getMaximumFieldSize() {
        return maximumFieldSize;
    }

    public int getMaximumRows() {
        return maximumRows;
    }

    @Override
    public CharsetProxy getMetaDataCharset() {
        return metaDataCharset;
    }

    public long getNetworkTimeoutMillis() {
        return networkTimeoutMillis;
    }

    public int getNetworkTimeoutSeconds() {
        // Truncated to whole seconds: 2,500 ms gives 2.
        return millisecondsToSeconds(networkTimeoutMillis);
    }

    public int getParallelIoBufferCount() {
        return parallelIoBufferCount;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Logs the entry and then always throws, so no trace exit is recorded for this call.
        traceEntry("getParentLogger()");
        throw new SQLFeatureNotSupportedException(DvMessages.wrap("javax.sql.CommonDataSource#getParentLogger() is not supported."));
    }

    public String getPassword() {
        // Builds a new String on each call. Null means no password was set, which is not the same
        // as an empty one.
        final char[] passwordChars = getPasswordChars();
        return passwordChars != null ? String.valueOf(passwordChars) : null;
    }

    /**
     * Gets the user password as a character array.
     *
     * @see #getPassword()
     * @see #getPasswordToUpperCase()
     * @return the user password as a character array.
     */
    public char[] getPasswordChars() {
        return password;
    }

    public boolean getPasswordToUpperCase() {
        return passwordToUpperCase;
    }

    @Override
    public CharsetProxy getPayloadCharset() {
        return payloadCharset;
    }

    public String getPlan() {
        return plan;
    }

    public DvDb2PreBuiltPlan getPlanEnum() {
        try {
            // Matches plan against the DvDb2PreBuiltPlan constant names, with exact case. Any
            // other plan name is treated as custom and yields null.
            return DvDb2PreBuiltPlan.valueOf(plan);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getPlanTransactionIsolationLevel() {
        DvDb2PreBuiltPlan planEnum = getPlanEnum();
        // A custom plan reports 0, the value of Connection.TRANSACTION_NONE.
        return planEnum == null ? 0 : planEnum.getIsolationLevel();
    }

    public int getPort() {
        return port;
    }

    public boolean getPrepareMetadataSql() {
        return prepareMetadataSql;
    }

    public int getQueryTimeoutMillis() {
        return queryTimeoutMillis;
    }

    public int getQueryTimeoutSeconds() {
        return millisecondsToSeconds(queryTimeoutMillis);
    }

    @Override
    public Reference getReference() {
        final String method = traceEntry("getReference()");
        // The reference holds only the URL, so DvDataSourceFactory can rebuild every rendered
        // setting from one string.
        final Reference result = getReference0();
        traceExit(method, result);
        return result;
    }

    private Reference getReference0() {
        final String factoryClassName = DvDataSourceFactory.class.getName();
        // The factory class name tells a JNDI lookup which ObjectFactory turns the stored
        // reference back into a data source.
        final Reference ref = new Reference(getClass().getName(), factoryClassName, null);
        // getUrl renders with secrets shown, so passwords travel in this reference because the
        // factory needs them to rebuild the source.
        ref.add(new StringRefAddr(JNDI_NAME_URL, getUrl()));
        return ref;
    }

    public boolean getSelectForReadOnly() {
        return selectForReadOnly;
    }

    public ServerCertificateStrategy getServerCertificateStrategy() {
        return serverCertificateStrategy;
    }

    public String getShadowCompatibility() {
        return shadowCompatibility;
    }

    SocketFactory getSocketFactory() throws UnrecoverableKeyException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException,
    URISyntaxException {
        // The factory is chosen once per instance; later changes to encryptionMethod do not affect
        // an already cached factory.
        if (this.socketFactory == null) {
            switch (encryptionMethod) {
            case NONE:
            case NOENCRYPTION:
                // Both NONE and NOENCRYPTION use plain sockets from the JVM default factory.
                this.socketFactory = SocketFactory.getDefault();
                break;
            case SSL:
                // Building the SSL context here also sets the trust store system properties the
                // first time.
                this.socketFactory = getSSLContext().getSocketFactory();
                break;
            default:
                // Any other encryption method, including one added to the enum later, fails
                // instead of quietly falling back to plain sockets.
                throw throwing(new IllegalStateException(Objects.toString(encryptionMethod)));
            }
        }
        return this.socketFactory;
    }

    public boolean getSocketKeepAlive() {
        return socketKeepAlive;
    }

    public int getSocketReceiveBufferSizeBytes() {
        return socketReceiveBufferSizeBytes;
    }

    public int getSocketSendBufferSizeBytes() {
        return socketSendBufferSizeBytes;
    }

    public boolean getSocketTcpNoDelay() {
        return socketTcpNoDelay;
    }

    private SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException,
            UnrecoverableKeyException, KeyManagementException, URISyntaxException {
        // Trust store settings are only copied to the JRE system properties when those are not already set.
        setTrustStoreProperty();
        setTrustStorePasswordProperty();
        final char[] passphraseKs = deobfuscateToCharArray(getKeyStorePasswordChars());
        final String protocol = getSslContextProtocol();
        // Used only for the debug lines, where "default" stands for a null protocol.
        final String protocolStr = protocol == null ? "default" : protocol;
        debug("Getting %s SSLContext...", protocolStr);
        final SSLContext ctx = protocol == null ? SSLContext.getDefault() : SSLContext.getInstance(protocol);
        debug("%s SSLContext %s ", protocolStr, ctx);
        // A null protocol returns the JVM default context untouched, so the key store, key manager
        // and certificate strategy settings are not applied.
        if (protocol == null) {
            return ctx;
        }
        String kma = getKeyManagerAlgorithm();
        // When no algorithm is configured, the JVM's default key manager algorithm is used.
        if (kma == null) {
            kma = KeyManagerFactory.getDefaultAlgorithm();
        }
        debug("Getting %s KeyManagerFactory...", kma);
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(kma);
        debug("%s KeyManagerFactory = %s ", kma, kmf);
        String kst = getKeyStoreType();
        // When no type is configured, the JVM's default key store type is used.
        if (kst == null) {
            kst = KeyStore.getDefaultType();
        }
        debug("Getting %s KeyStore...", kst);
        final KeyStore ks = KeyStore.getInstance(kst);
        debug("%s KeyStore = %s ", kst, ks);
        String file = getKeyStore();
        KeyManager[] keyManagers = null;
        // Without a key store path, keyManagers stays null, and SSLContext.init then uses its
        // default key managers, so no client certificate is loaded from here.
        if (Strings.isNotBlank(file)) {
            debug("Loading keystore file %s into KeyStore %s...", file, ks);
            try (final InputStream inputStream = InputStreams.fromUrlOrPath(file, getClass().getClassLoader())) {
                // The path may be a URL, a file path or a classpath: resource, per the property
                // description. The key store password both opens the store and unlocks its keys in
                // kmf.init.
                ks.load(inputStream, passphraseKs);
            }
            debug("Initializing KeyManagerFactory %s with keystore %s", kmf, ks);
            kmf.init(ks, passphraseKs);
            keyManagers = kmf.getKeyManagers();
        } else {
            debug("No keystore file specified.");
        }
        // The strategy supplies the trust manager; a null one lets SSLContext.init use the default
        // trust managers, which check against the trust store.
        final TrustManager trustManager = getServerCertificateStrategy().newTrustManager();
        final TrustManager[] tms = trustManager == null ? null : new TrustManager[] {trustManager};
        // Warns whenever the strategy supplies a trust manager and reports itself as not secure.
        if (trustManager != null && !getServerCertificateStrategy().isSecure()) {
            warn("%s=%s uses the unsafe trust manager %s, do not use it in production.", PROP_SERVER_CERTIFICATE_STRATEGY, getServerCertificateStrategy(), trustManager.getClass().getName());
        }
        // A null SecureRandom makes SSLContext.init use its default source of randomness.
        final SecureRandom secureRandom = null;
        debug("Initializing SSLContext %s with keyManagers=%s, trustManagers=%s, secureRandom=%s", ctx, Arrays.toString(keyManagers), Arrays.toString(tms), secureRandom);
        ctx.init(keyManagers, tms, secureRandom);
        return ctx;
    }

    public String getSslContextProtocol() {
        return sslContextProtocol;
    }

    public boolean getStrictJdbcCompliance() {
        return strictJdbcCompliance;
    }

    public boolean getDeactivateServerTrace() {
        return deactivateServerTrace;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public String getTraceBrowseAppender() {
        return traceBrowseAppender;
    }

    public boolean getTruncateCallLiteral() {
        return truncateCallLiteral;
    }

    public String getTrustStore() {
        return trustStore;
    }

    public String getTrustStorePassword() {
        // Builds a new String each call; null when no trust store password was set.
        return trustStorePassword == null ? null : String.valueOf(trustStorePassword);
    }

    /**
     * Gets the SSL trust store password.
     *
     * @see #getPassword()
     * @return the SSL trust store password.
     */
    public char[] getTrustStorePasswordChars() {
        return trustStorePassword;
    }

    public String getUrl() {
        // Shows secrets and hides defaults: with only Port changed to 1300, the URL is the default
        // prefix followed by ":Port=1300;".
        return toConnectString(false, true);
    }

    public String getUser() {
        return user;
    }

    public boolean getEncodeUser() {
        return encodeUser;
    }

    public void setEncodeUser(boolean userEncode) {
        final String method = traceEntry("setUserEncode(boolean userEncode=%s)", userEncode);
        this.encodeUser = userEncode;
        traceExit(method);
    }

    public void setEncodeUser(String userEncode) {
        final String method = traceEntry("setUserEncode(String userEncode=%s)", userEncode);
        // Boolean.valueOf semantics: only "true" in any case gives true, and null, "yes" or "1"
        // give false.
        this.encodeUser = toBooleanPrimitive(userEncode);
        traceExit(method);
    }

    /**
     * The user defined connection string parameter.
     */
    public String getUserParam() {
        return userParam;
    }

    public String getVpdGroupName() {
        return vpdGroupName;
    }

    public byte getVpdGroupMemberCount() {
        return vpdGroupMemberCount;
    }

    public short getVpdGroupOpenTimeoutSeconds() {
        return vpdGroupOpenTimeoutSeconds;
    }

    public byte getVpdIoThreadCount() {
        return vpdIoThreadCount;
    }

    public boolean getValidateServerCertificate() {
        // Derived, not stored: any strategy other than Validate reads as false.
        return serverCertificateStrategy == ServerCertificateStrategy.Validate;
    }

    public boolean getXaEnabled() {
        return xaEnabled;
    }

    public String getXaTransactionManager() {
        return xaTransactionManager;
    }

    public boolean isMapReduceClientEnabled() {
        // A non-null list counts as enabled even if it is empty.
        return mapReduceClient != null;
    }

    public boolean isParallelIoEnabled() {
        // Zero or negative counts keep parallel I/O off.
        return parallelIoBufferCount > 0;
    }

    public boolean isShadowCompatibilityEnabled() {
        // Non-null means enabled, whatever the string holds.
        return shadowCompatibility != null;
    }

    public boolean getLegacySqlPrepareEnabled() {
        return legacySqlPrepareEnabled;
    }

    private boolean parseBoolean(final String value) {
        // Same result as toBooleanPrimitive: only case-insensitive "true" is true.
        return Boolean.parseBoolean(value);
    }

    private void propagateHost(final String value) throws SQLDataException {
        final DvServerSpecList specList = getMapReduceClient();
        if (specList != null) {
            // Rebuilds the MapReduce list with the new host; setMapReduceClient0 then copies the
            // first spec's host and port back into the fields.
            setMapReduceClient0(specList.withHost(value));
        }
    }

    private void propagatePort(final int value) throws SQLDataException {
        final DvServerSpecList specList = getMapReduceClient();
        if (specList != null) {
            setMapReduceClient0(specList.withPort(value));
        }
    }

    private void putNonDefault(final Properties p, final Object key, final Object value, final Object defaultValue) {
        // Omits nulls and values equal to the default captured at class load. For example, port
        // 1200 is hidden and port 1300 is rendered.
        if (value != null && !Objects.equals(value, defaultValue)) {
            p.put(key, value);
        }
    }

    private long secondsToMillis(final int seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public void setAdabasColumnNameCorrelationIds(final boolean value) {
        final String method = traceEntry("setAdabasColumnNameCorrelationIds(boolean value=%s)", value);
        this.adabasColumnNameCorrelationIds = value;
        traceExit(method);
    }

    public void setAdabasColumnNameCorrelationIds(final String value) {
        final String method = traceEntry("setAdabasColumnNameCorrelationIds(String value=%s)", value);
        this.adabasColumnNameCorrelationIds = toBooleanPrimitive(value);
        traceExit(method);
    }

    public void setApplicationName(final String name) {
        final String method = traceEntry("setApplicationName(name=%s)", name);
        this.applicationName = name;
        traceExit(method);
    }

    public void setAuthenticationMechanism(final String authenticationMechanism) {
        final String method = traceEntry("setAuthenticationMechanism(authenticationMechanism=%s)", authenticationMechanism);
        this.authenticationMechanism = authenticationMechanism;
        traceExit(method);
    }

    public void setKerberosServerPrincipal(final String kerberosServerPrincipal) {
        final String method = traceEntry("setKerberosServerPrincipal(kerberosServerPrincipal=%s)", kerberosServerPrincipal);
        this.kerberosServerPrincipal = kerberosServerPrincipal;
        traceExit(method);
    }

    public void setBindInetSocketAddressList(final InetSocketAddress... value) {
        final String method = traceEntry("setBindInetSocketAddressList(value=%s)", Arrays.toString(value));
        // Arrays.asList wraps the caller's array without copying it, so later changes to that
        // array show through, and the list has a fixed size.
        this.bindInetSocketAddressList = Arrays.asList(value);
        traceExit(method);
    }

    public void setBindInetSocketAddressList(final String value) throws SQLException {
        final String method = traceEntry("setBindInetSocketAddressList(value=%s)", value);
        // Null resets the list to empty, not to null.
        if (value == null) {
            this.bindInetSocketAddressList = new ArrayList<>(0);
        } else if (value.equalsIgnoreCase(BISAL_AUTO_DETECT)) {
            this.bindInetSocketAddressList = findNicInetSocketAddress();
        } else {
            final String[] split = splitCommaSeparatedList(value);
            this.bindInetSocketAddressList = new ArrayList<>(split.length);
            for (final String addr : split) {
                // Port 0 leaves the local port for the OS to choose. Example: "hostA , hostB"
                // binds two addresses, both with port 0.
                this.bindInetSocketAddressList.add(new InetSocketAddress(addr, 0));
            }
        }
        traceExit(method);
    }

    public void setCatalogPrefix(final DvCatalogPrefix catalogPrefix) {
        final String method = traceEntry("setCatalogPrefix(CatalogPrefix catalogPrefix=%s)", catalogPrefix);
        this.catalogPrefix = catalogPrefix;
        traceExit(method);
    }

    public void setCatalogPrefix(final String name) throws SQLDataException {
        final String method = traceEntry("setCatalogPrefix(String name=%s)", name);
        // The name is checked by Checker.checkMaxLength against 50 before the enum lookup.
        Checker.checkMaxLength(name, 50);
        // The lookup needs the exact constant name; "sysproc" or an unknown name throws
        // IllegalArgumentException.
        this.catalogPrefix = DvCatalogPrefix.valueOf(name);
        traceExit(method);
    }

    /**
     * @see #PROP_CERTIFICATE_HOST_NAME
     * @param certificateHostName
     *            the host name used when validating the server certificate during an SSL connection.
     */
    public void setCertificateHostName(final String certificateHostName) {
        final String method = traceEntry("setCertificateHostName(host=%s)", certificateHostName);
        this.certificateHostName = certificateHostName;
        traceExit(method);
    }

    public void setCicsTransactionName(final String transactionName) {
        final String method = traceEntry("setCicsTransactionName(transactionName=%s)", transactionName);
        this.cicsTransactionName = transactionName;
        traceExit(method);
    }

    public void setCompressionCapability(final EnumSet<DvCompressionType> compressionSet) {
        final String method = traceEntry("setCompressionCapability(compressions=%s)", compressionSet);
        this.compressionCapability = compressionSet;
        // Keeps compressionType inside the requested set: if the current type is missing, a member
        // of the set is chosen as the new type.
        if (!compressionSet.contains(compressionType)) {
            final Object[] setValues = compressionSet.toArray();
            DvCompressionType compression = (DvCompressionType) setValues[0];
            // EnumSet.toArray follows enum declaration order. When the first member is
            // ZLIB_NO_WRAP and others exist, the second member is preferred.
            if (compression == DvCompressionType.ZLIB_NO_WRAP && setValues.length > 1) {
                compression = (DvCompressionType) setValues[1];
            }
            logger.warn("Invalid compressionType: %s, for given compressionCapability: %s, changing to: %s", compressionType, compressionSet, compression);
            setCompressionType(compression);
        }
        traceExit(method);
    }

    public void setCompressionCapability(final String commaSeparatedList) throws SQLException {
        final String method = traceEntry("setCompressionCapability(compressions=%s)", commaSeparatedList);
        final String[] split = splitCommaSeparatedList(commaSeparatedList);
        final List<DvCompressionType> list = new ArrayList<>(split.length);
        for (final String type : split) {
            // Empty pieces from stray commas are skipped: "CMBU, ,UNCOMPRESSED" splits into
            // "CMBU", "" and "UNCOMPRESSED", and yields two types.
            if (!type.isEmpty()) {
                list.add(DvCompressionType.convert(type));
            }
        }
        // An empty list falls back to {CMBV}. Unlike the EnumSet setter, this path does not adjust
        // compressionType to fit the set.
        this.compressionCapability = list.isEmpty() ? EnumSet.of(DEFAULT_COMPRESSION_TYPE) : EnumSet.copyOf(list);
        traceExit(method);
    }

    public void setCompressionLevel(final int level) {
        final String method = traceEntry("setCompressionLevel(int level=%s)", level);
        this.compressionLevel = level;
        traceExit(method);
    }

    public void setCompressionLevel(final String level) {
        final String method = traceEntry("setCompressionLevel(String level=%s)", level);
        // Accepts hex, so "0x9" gives 9. The value is not checked against the -1..9 range.
        this.compressionLevel = NumberParser.parseInt(level);
        traceExit(method);
    }

    public void setCompressionThresholdBytes(final int compressionThreshold) {
        final String method = traceEntry("setCompressionThresholdBytes(int compressionThreshold=%,d)", compressionThreshold);
        this.compressionThresholdBytes = compressionThreshold;
        traceExit(method);
    }

    public void setCompressionThresholdBytes(final String compressionThreshold) throws SQLException {
        final String method = traceEntry("setCompressionThresholdBytes(String compressionThreshold=%s)", compressionThreshold);
        // Units are allowed: "1 MB" stores 1,048,576.
        this.compressionThresholdBytes = NumberParser.parseIntBytes(compressionThreshold);
        traceExit(method);
    }

    public void setCompressionType(final DvCompressionType compression) {
        final String method = traceEntry("setCompressionType(DvCompressionType compression=%s)", compression);
        this.compressionType = compression;
        traceExit(method);
    }

    public void setCompressionType(final String compression) throws SQLException {
        final String method = traceEntry("setCompressionType(String compression=%s)", compression);
        this.compressionType = DvCompressionType.convert(compression);
        traceExit(method);
    }

    public void setConnectionWireType(final DvConnection.DvWireType connectionType) {
        final String method = traceEntry("setConnectionType(DvConnection wireType=%s)", connectionType);
        this.connectionWireType = connectionType;
        traceExit(method);
    }

    public void setConnectionWireType(final String type) {
        final String method = traceEntry("setConnectionType(String wireType=%s)", type);
        // Requires the exact DvWireType constant name; anything else throws
        // IllegalArgumentException.
        this.connectionWireType = DvConnection.DvWireType.valueOf(type);
        traceExit(method);
    }

    /**
     * When true, counts JDBC API calls.
     *
     * @param countTraceEnter
     *            if true, counts JDBC API calls. The default value is false.
     */
    public void setCountTraceEnter(final boolean countTraceEnter) {
        final String method = traceEntry("setCountTraceEnter(boolean countTraceEnter=%s)", countTraceEnter);
        // Changes the JVM-wide DvFlowLogger flag, so every data source is affected, not only this
        // one.
        DvFlowLogger.setCountTraceEnter(countTraceEnter);
        traceExit(method);
    }

    /**
     * When true, counts JDBC API calls.
     *
     * @param countTraceEnter
     *            if true, counts JDBC API calls. The default value is false.
     */
    public void setCountTraceEnter(final String countTraceEnter) {
        final String method = traceEntry("setCountTraceEnter(String countTraceEnter=%s)", countTraceEnter);
        DvFlowLogger.setCountTraceEnter(parseBoolean(countTraceEnter));
        traceExit(method);
    }

    /**
     * Sets the database request module.
     *
     * @see #PROP_DATABASE_REQUEST_MODULE
     * @param name
     *            the database request module.
     */
    public void setDatabaseRequestModule(final String name) {
        final String method = traceEntry("setDatabaseRequestModule(name=%s)", name);
        this.databaseRequestModule = name;
        traceExit(method);
    }

    public void setDatabaseType(final DvDatabaseType type) {
        final String method = traceEntry("setDatabaseType(DvDatabaseType databaseType=%s)", type);
        this.databaseType = type;
        // Remove the catalogPrefix if change of DB2 state so that default will be recalculated
        if (this.catalogPrefix != null && this.catalogPrefix.isDb2() != this.databaseType.isDb2()) {
            this.catalogPrefix = null;
        }
        traceExit(method);
    }

    public void setDatabaseType(final String type) {
        final String method = traceEntry("setDatabaseType(String type=%s)", type);
        setDatabaseType(DvDatabaseType.valueOf(type));
        traceExit(method);
    }

    public void setDBTY(final String type) {
        final String method = traceEntry("setDBTY(type=%s)", type);
        // Setter for the DBTY alias, with the same effect as setDatabaseType(String), including
        // the catalog prefix reset.
        setDatabaseType(DvDatabaseType.valueOf(type));
        traceExit(method);
    }

    public void setDescription(final String description) {
        final String method = traceEntry("setDescription(description=%s)", description);
        this.description = description;
        traceExit(method);
    }

    /**
     * @param throwUnsupported
     * @see DvDataSource#setThrowUnsupportedAll(boolean)
     */
    public void setDevThrowUnsupportedAll(final String throwUnsupported) {
        final String method = traceEntry("setThrowUnsupported(throwUnsupported=%s)", throwUnsupported);
        setThrowUnsupportedAll(toBooleanPrimitive(throwUnsupported));
        traceExit(method);
    }

    /**
     * Sets the encryption method for connections.
     *
     * @param encryptionMethod
     *            the encryption method for connections.
     */
    public void setEncryptionMethod(final DvEncryptionMethod encryptionMethod) {
        final String method = traceEntry("setEncryptionMethod(encryptionMethod=%s)", encryptionMethod);
        this.encryptionMethod = encryptionMethod;
        traceExit(method);
    }

    /**
     * Sets the encryption method for connections.
     *
     * @param encryptionMethod
     *            the encryption method for connections.
     */
    public void setEncryptionMethod(final String encryptionMethod) {
        final String method = traceEntry("setEncryptionMethod(encryptionMethod=%s)", encryptionMethod);
        this.encryptionMethod = DvEncryptionMethod.valueOf(encryptionMethod);
        traceExit(method);
    }

    /**
     * Sets the filter to use for getTables() DB2 metadata schema.
     *
     * @param filter
     *            the filter to use for getTables() DB2 metadata schema.
     */
    public void setGetTablesSchemaFilter(final String filter) {
        final String method = traceEntry("setGetTablesSchemaFilter(filter=%s)", filter);
        this.getTablesSchemaFilter = filter;
        traceExit(method);
    }

    public void setHexDumpBytesPerLine(final int value) {
        final String method = traceEntry("setHexDumpBytesPerLine(value=%,d)", value);
        // Changes the shared HexDump setting for all data sources.
        HexDump.setBytesPerLine(value);
        traceExit(method);
    }

    public void setHexDumpBytesPerLine(final String value) {
        final String method = traceEntry("setHexDumpBytesPerLine(value=%s)", value);
        // Uses Integer.parseInt instead of NumberParser, so "0x10" is rejected here.
        HexDump.setBytesPerLine(Integer.parseInt(value));
        traceExit(method);
    }

    public void setHexDumpBytesPerWord(final int value) {
        final String method = traceEntry("setHexDumpBytesPerWord(value=%,d)", value);
        HexDump.setBytesPerWord(value);
        traceExit(method);
    }

    public void setHexDumpBytesPerWord(final String value) {
        final String method = traceEntry("setHexDumpBytesPerWord(value=%s)", value);
        HexDump.setBytesPerWord(Integer.parseInt(value));
        traceExit(method);
    }

    /**
     * The host name or IP address to connect to.
     *
     * @param name
     *            The name or IP address. Property: Host.
     */
    public void setHost(final String name) throws SQLDataException {
        final String method = traceEntry("setHost(name=%s)", name);
        this.host = name;
        // Also updates the MapReduce server list if there is one; setServerName leaves that list
        // alone.
        propagateHost(this.host);
        traceExit(method);
    }

    public void setIniFile(final String iniFile) {
        final String method = traceEntry("setIniFile(iniFile=%s)", iniFile);
        this.iniFile = iniFile;
        traceExit(method);
    }

    public void setIniFileCharset(final Charset iniFileCharset) {
        final String method = traceEntry("setIniFileCharset(iniFileCharset=%s)", iniFileCharset);
        this.iniFileCharset = iniFileCharset;
        traceExit(method);
    }

    public void setIniFileCharset(final String iniFileCharset) {
        final String method = traceEntry("setIniFileCharset(iniFileCharset=%s)", iniFileCharset);
        // Charset.forName throws for unknown or unsupported names, so a bad IniFileCharset fails
        // at set time.
        this.iniFileCharset = Charset.forName(iniFileCharset);
        traceExit(method);
    }

    public void setIniFileDataSourceName(final String iniFileDataSourceName) {
        final String method = traceEntry("setIniFileDataSourceName(iniFileDataSourceName=%s)", iniFileDataSourceName);
        this.iniFileDataSourceName = iniFileDataSourceName;
        traceExit(method);
    }

    public void setIniFileEnvironmentVariable(final String iniFileEnvironmentVariable) {
        final String method = traceEntry("setIniFileEnvironmentVariable(iniFileEnvironmentVariable=%s)", iniFileEnvironmentVariable);
        this.iniFileEnvironmentVariable = iniFileEnvironmentVariable;
        traceExit(method);
    }
    public void setInitialCurrentDegree(final String initialCurrentDegree) {
        final String method = traceEntry("setSqlAuthorizationId(sqlAuthorizationId=%s)", initialCurrentDegree);
        // Stored as given; the SQL using it runs only when a connection is opened.
        this.initialCurrentDegree = initialCurrentDegree;
        traceExit(method);
    }

    public void setInitialCurrentPackageSet(final String initialCurrentPackageSet) {
        final String method = traceEntry("setSqlAuthorizationId(sqlAuthorizationId=%s)", initialCurrentPackageSet);
        this.initialCurrentPackageSet = initialCurrentPackageSet;
        traceExit(method);
    }

    public void setInitialCurrentRules(final String initialCurrentRules) {
        final String method = traceEntry("setSqlAuthorizationId(sqlAuthorizationId=%s)", initialCurrentRules);
        this.initialCurrentRules = initialCurrentRules;
        traceExit(method);
    }

    public void setInitializationString(final String initializationString) {
        final String method = traceEntry("setInitializationString(initializationString=%s)", initializationString);
        this.initializationString = initializationString;
        traceExit(method);
    }

    public void setInitialSqlAuthorizationId(final String sqlAuthorizationId) {
        final String method = traceEntry("setSqlAuthorizationId(sqlAuthorizationId=%s)", sqlAuthorizationId);
        this.initialSqlAuthorizationId = sqlAuthorizationId;
        traceExit(method);
    }

    public void setKeyManagerAlgorithm(final String algorithm) {
        final String method = traceEntry("setKeyManagerAlgorithm(algorithm=%s)", algorithm);
        this.keyManagerAlgorithm = algorithm;
        traceExit(method);
    }

    /**
     * Sets the SSL key password.
     *
     * @see #getKeyPassword()
     * @param keyPassword
     *            the SSL key password.
     */
    public void setKeyPassword(final char[] keyPassword) {
        final String method = traceEntry("setKeyPassword(*)");
        // The caller's array is stored, not copied, so clearing it afterwards also clears the key
        // password here.
        this.keyPassword = keyPassword;
        traceExit(method);
    }

    /**
     * Sets the SSL key password.
     *
     * @see #getKeyPassword()
     * @param value
     *            the SSL key password.
     */
    public void setKeyPassword(final String value) {
        final String method = traceEntry("setKeyPassword(String)");
        // Null clears the key password; any other value becomes a new char array.
        this.keyPassword = value == null ? null : value.toCharArray();
        traceExit(method);
    }

    /**
     * Sets the SSL key store file path or URL. Use the classpath scheme to load resources, for example classpath:folder/foo.txt.
     *
     * @see #getKeyStore()
     * @param keyStore
     *            The SSL key store file path or URL.
     */
    public void setKeyStore(final String keyStore) {
        final String method = traceEntry("setKeyStore(keyStoreType=%s)", keyStore);
        this.keyStore = keyStore;
        traceExit(method);
    }

    /**
     * Sets the SSL key store password.
     *
     * @see #getKeyStore()
     * @param keystorePassword
     *            The SSL key store password.
     */
    public void setKeyStorePassword(final char[] keystorePassword) {
        final String method = traceEntry("setKeyStorePassword(char[])");
        this.keyStorePassword = keystorePassword;
        traceExit(method);
    }

    /**
     * Sets the SSL key store password.
     *
     * @see #getKeyStore()
     * @param value
     *            the SSL key store password.
     */
    public void setKeyStorePassword(final String value) {
        final String method = traceEntry("setKeyStorePassword(String)");
        this.keyStorePassword = value == null ? null : value.toCharArray();
        traceExit(method);
    }

    /**
     * Sets the SSL key store type.
     *
     * @see #getKeyStoreType()
     * @param keyStoreType
     *            the SSL key store type.
     */
    public void setKeyStoreType(final String keyStoreType) {
        final String method = traceEntry("setKeyStoreType(keyStoreType=%s)", keyStoreType);
        this.keyStoreType = keyStoreType;
        traceExit(method);
    }

    public void setLanguageId(final String languageId) {
        final String method = traceEntry("setLanguageId(languageId=%s)", languageId);
        // Logs a deprecation warning on every call, naming LGID with its aliases and the Charset
        // property that replaces it.
        warn("You are using the deprecated property \"%s\", please use \"%s\" with a Java charset name instead. %s", getDefaultDriverPropertyInfoMap().get(PROP_LGID).getNameAndAliasesString(), PROP_CHARSET, getDefaultDriverPropertyInfoMap().get(PROP_CHARSET));
        this.languageId = languageId;
        // Overwrites payloadCharset with the charset mapped to the code. If Charset is applied
        // before LGID, the LGID mapping replaces it; if after, Charset wins.
        setPayloadCharset(DvNationalLanguageSupport.getDefault().getCharsetProxy(languageId));
        traceExit(method);
    }

    public void setLocalHost() throws SQLDataException {
        setHost(LOCALHOST);
    }

    @Override
    public void setLogConfiguration(final String configLocation) throws IOException {
        // The superclass applies the configuration first; if it throws IOException, the field
        // keeps its old value.
        super.setLogConfiguration(configLocation);
        this.logConfiguration = configLocation;
    }

    @Override
    public void setLoginTimeout(final int seconds) {
        final String method = traceEntry("setLoginTimeout(int seconds=%,d)", seconds);
        // DataSource API in seconds: 30 stores 30,000 ms.
        setLoginTimeout(seconds, TimeUnit.SECONDS);
        traceExit(method);
    }

    public void setLoginTimeout(final long duration, final TimeUnit timeUnit) {
        final String method = traceEntry("setLoginTimeout(duration=%,d, timeUnit=%s)", duration, timeUnit);
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing, for very large
        // durations.
        this.loginTimeoutMillis = timeUnit.toMillis(duration);
        traceExit(method);
    }

    public void setLoginTimeout(final String seconds) {
        final String method = traceEntry("setLoginTimeout(String seconds=%s)", seconds);
        // Parsed as seconds and hex is allowed: "0x1E" gives 30 s, or 30,000 ms.
        setLoginTimeout(NumberParser.parseLong(seconds), TimeUnit.SECONDS);
        traceExit(method);
    }

    public void setLoginTimeoutMillis(final long millis) {
        final String method = traceEntry("setLoginTimeoutMillis(long millis=%,d)", millis);
        setLoginTimeout(millis, TimeUnit.MILLISECONDS);
        traceExit(method);
    }

    public void setLoginTimeoutMillis(final String millis) {
        final String method = traceEntry("setLoginTimeoutMillis(String millis=%s)", millis);
        // Parsed as milliseconds, with no unit suffix allowed.
        setLoginTimeout(NumberParser.parseLong(millis), TimeUnit.MILLISECONDS);
        traceExit(method);
    }


    public void setLoginTimeoutSeconds(final String seconds) {
        final String method = traceEntry("setLoginTimeoutSeconds(seconds=%s)", seconds);
        setLoginTimeout(NumberParser.parseLong(seconds), TimeUnit.SECONDS);
        traceExit(method);
    }

    /**
     * When true, periodically logs thread counts and thread states.
     *
     * @param value
     *            true or false
     */
    public void setLogThreadsState(final boolean value) {
        final String method = traceEntry("setLogThreadsState(String boolean=%s)", value);
        logThreadsState = value;
        // Starts logging only once: a second true while running does nothing. The period is read
        // now, so set LogThreadsStatePeriodMillis first.
        if (logThreadsState && logThreadsStateExecutor == null) {
            logThreadsStateExecutor = Executors.newSingleThreadScheduledExecutor();
            threadsStateLogger = new DvThreadsStateLogger(DvThreadsStateLogger.Format.CSV_ALL);
            // Initial delay 0 logs at once. A period ≤ 0 makes scheduleAtFixedRate throw
            // IllegalArgumentException, after the executor has already been created.
            logThreadsStateExecutor.scheduleAtFixedRate(threadsStateLogger, 0, logThreadsStatePeriodMillis, TimeUnit.MILLISECONDS);
        }
        // Turning logging off reuses close(), which writes the footer and stops the executor.
        if (!logThreadsState && logThreadsStateExecutor != null) {
            close();
        }
        traceExit(method);
    }

    /**
     * When true, periodically logs thread counts and thread states.
     *
     * @param value
     *            true or false
     */
    public void setLogThreadsState(final String value) {
        final String method = traceEntry("setLogThreadsState(String value=%s)", value);
        setLogThreadsState(toBooleanPrimitive(value));
        traceExit(method);
    }

    /**
     * The wait time in milliseconds, when logging thread counts and thread states; only used when {@link #setLogThreadsState(String)} is true.
     *
     * @param millis
     *            the wait time in milliseconds.
     */
    public void setLogThreadsStatePeriodMillis(final long millis) {
        final String method = traceEntry("setLogThreadsStatePeriodMillis(long millis=%,d)", millis);
        this.logThreadsStatePeriodMillis = millis;
        traceExit(method);
    }

    /**
     * The wait time in milliseconds, when logging thread counts and thread states; only used when {@link #setLogThreadsState(String)} is true.
     *
     * @param millis
     *            the wait time in milliseconds.
     */
    public void setLogThreadsStatePeriodMillis(final String millis) {
        final String method = traceEntry("setLogThreadsStatePeriodMillis(String millis=%s)", millis);
        // Hex allowed; the new period only takes effect for an executor created afterwards.
        this.logThreadsStatePeriodMillis = NumberParser.parseLong(millis);
        traceExit(method);
    }

    /*
     * (non-Javadoc)
     * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
     */
    @Override
    public void setLogWriter(final PrintWriter out) throws SQLException {
        final String method = traceEntry("setLogWriter(out=%s)", out);
        this.logWriter = out;
        traceExit(method);
    }

    public void setMapReduceClient(final DvServerSpec serverSpec) throws SQLDataException {
        final String method = traceEntry("setMapReduceClient(serverSpec=%s)", serverSpec);
        setMapReduceClient0(new DvServerSpecList(serverSpec));
        traceExit(method);
    }

    public void setMapReduceClient(final DvServerSpecList serverSpecList) {
        final String method = traceEntry("setMapReduceClient(serverSpecList=%s)", serverSpecList);
        setMapReduceClient0(serverSpecList);
        traceExit(method);
    }

    public void setMapReduceClient(final String value) throws SQLDataException {
        final String method = traceEntry("setMapReduceClient(String value=%s)", value);
        // Trims before matching, so " TRUE " counts as true.
        final String clean = Strings.trim(value);
        final Boolean mrBoolean = toBoolean(clean);
        // Anything that is not true or false is parsed as a server spec list, such as "(host,
        // 1200, 4)".
        if (mrBoolean == null) {
            setMapReduceClient0(DvServerSpecList.parseList(clean));
        } else if (mrBoolean == Boolean.TRUE) {
            // Uses the current host and port and one task per CPU: with host h, port 1200 and 8
            // cores, it gives the single spec (h, 1200, 8).
            setMapReduceClient0(DvServerSpecList.with(getHost(), getPort(), getDefaultMapReduceClientCount()));
        } else if (mrBoolean == Boolean.FALSE) {
            // False clears the list, which turns MapReduce off and leaves host and port as they
            // are.
            setMapReduceClient0((DvServerSpecList) null);
        }
        traceExit(method);
    }

    private void setMapReduceClient0(final DvServerSpecList serverSpecList) {
        this.mapReduceClient = serverSpecList;
        if (serverSpecList != null && serverSpecList.isNotEmpty()) {
            // Writes host and port directly instead of calling setHost or setPort, because those
            // would propagate back into this list.
            final DvServerSpec serverSpec = serverSpecList.get(0);
            this.host = serverSpec.getHost();
            this.port = serverSpec.getPort();
        }
    }

    public void setMapReduceClientCount(final int value) throws SQLDataException {
        final String method = traceEntry("setMapReduceClientCount(int value=%,d)", value);
        setMapReduceClientCount0(value);
        traceExit(method);
    }

    public void setMapReduceClientCount(final String value) throws SQLDataException {
        final String method = traceEntry("setMapReduceClientCount(String value=%s)", value);
        setMapReduceClientCount0(NumberParser.parseInt(value));
        traceExit(method);
    }

    private void setMapReduceClientCount0(final int value) throws SQLDataException {
        // Negative counts are rejected by Checker.checkNotNegative; zero is allowed.
        Checker.checkNotNegative(PROP_MAP_REDUCE_CLIENT_COUNT, value);
        this.mapReduceClientCount = value;
    }

    public void setMapReduceClientNumber(final int value) throws SQLDataException {
        final String method = traceEntry("setMapReduceClientNumber(int value=%,d)", value);
        setMapReduceClientNumber0(value);
        traceExit(method);
    }

    public void setMapReduceClientNumber(final String value) throws SQLDataException {
        final String method = traceEntry("setMapReduceClientNumber(String value=%s)", value);
        setMapReduceClientNumber0(NumberParser.parseInt(value));
        traceExit(method);
    }

    private void setMapReduceClientNumber0(final int value) throws SQLDataException {
        Checker.checkNotNegative(PROP_MAP_REDUCE_CLIENT_NUMBER, value);
        this.mapReduceClientNumber = value;
    }

    public void setMapReducePollTimeoutMillis(final long value) {
        final String method = traceEntry("setMapReducePollTimeoutMillis(long value=%,d)", value);
        this.mapReducePollTimeoutMillis = value;
        traceExit(method);
    }

    public void setMapReducePollTimeoutMillis(final String value) {
        final String method = traceEntry("setMapReducePollTimeoutMillis(String value=%s)", value);
        this.mapReducePollTimeoutMillis = NumberParser.parseLong(value);
        traceExit(method);
    }

    public void setMapReduceQueueStats(final boolean value) {
        final String method = traceEntry("setMapReduceQueueStats(boolean value=%s)", value);
        this.mapReduceQueueStats = value;
        traceExit(method);
    }

    public void setMapReduceQueueStats(final String value) {
        final String method = traceEntry("setMapReduceQueueStats(String value=%s)", value);
        this.mapReduceQueueStats = toBooleanPrimitive(value);
        traceExit(method);
    }

    public void setMapReduceRowCacheMaximumInitialSize(final int value) {
        final String method = traceEntry("setMapReduceRowCacheMaximumInitialSize(int value=%,d)", value);
        this.mapReduceRowCacheMaximumInitialSize = value;
        traceExit(method);
    }

    public void setMapReduceRowCacheMaximumInitialSize(final String value) {
        final String method = traceEntry("setMapReduceRowCacheMaximumInitialSize(String value=%s)", value);
        this.mapReduceRowCacheMaximumInitialSize = NumberParser.parseInt(value);
        traceExit(method);
    }

    public void setMapReduceRowCacheThreshold(final int value) {
        final String method = traceEntry("setMapReduceRowCacheThreshold(int value=%,d)", value);
        this.mapReduceRowCacheThreshold = value;
        traceExit(method);
    }

    public void setMapReduceRowCacheThreshold(final String value) {
        final String method = traceEntry("setMapReduceRowCacheThreshold(String value=%s)", value);
        this.mapReduceRowCacheThreshold = NumberParser.parseInt(value);
        traceExit(method);
    }

    public void setMaximumBufferSize(final int value) {
        final String method = traceEntry("setMaximumBufferSize(value=%,d)", value);
        setMaximumBufferSize0(value);
        traceExit(method);
    }

    public void setMaximumBufferSize(final String value) throws SQLException {
        final String method = traceEntry("setMaximumBufferSize(value=%s)", value);
        setMaximumBufferSize0(NumberParser.parseIntBytes(value));
        traceExit(method);
    }

    private void setMaximumBufferSize0(final int value) {
        // Values below 40,960 are raised to it: 10,000 becomes 40,960 with a warning, and 100,000
        // is kept.
        this.maximumBufferSize = Math.max(value, MIN_BUFFER_SIZE);
        // The warning fires only when the floor changed the value.
        if (this.maximumBufferSize != value) {
            warn("Updated %s value from %,d to %,d bytes.", PROP_MAX_BUFFER_SIZE, value, MIN_BUFFER_SIZE);
        }
    }

    public void setMaximumFieldSize(final int value) throws SQLDataException {
        final String method = traceEntry("setMaximumFieldSize(value=%,d)", value);
        Checker.checkMaxFieldSize(value);
        this.maximumFieldSize = value;
        traceExit(method);
    }

    public void setMaximumFieldSize(final String value) throws SQLDataException {
        final String method = traceEntry("setMaximumFieldSize(String maximumRows=%s)", value);
        // Checker.checkMaxFieldSize returns the value it accepts, and that returned value is
        // stored.
        this.maximumFieldSize = Checker.checkMaxFieldSize(NumberParser.parseInt(value));
        traceExit(method);
    }

    public void setMaximumRows(final int value) throws SQLDataException {
        final String method = traceEntry("setMaximumRows(value=%,d)", value);
        Checker.checkMaxRows(value);
        this.maximumRows = value;
        traceExit(method);
    }

    public void setMaximumRows(final String value) throws SQLDataException {
        final String method = traceEntry("setMaximumRows(String value=%s)", value);
        // The value returned by Checker.checkMaxRows is stored, as in the field size setter.
        this.maximumRows = Checker.checkMaxRows(NumberParser.parseInt(value));
        traceExit(method);
    }

    public void setMetaDataCharset(final CharsetProxy charset) {
        final String method = traceEntry("setMetaDataCharset(Charset charset=%s)", charset);
        this.metaDataCharset = charset;
        traceExit(method);
    }

    public void setMetaDataCharset(final String name) {
        final String method = traceEntry("setMetaDataCharset(String name=%s)", name);
        // The metadata charset is resolved by CharsetProxy.forName, separately from the payload
        // charset.
        this.metaDataCharset = CharsetProxy.forName(name);
        traceExit(method);
    }

    public void setNetworkTimeout(final long duration, final TimeUnit timeUnit) {
        final String method = traceEntry("setNetworkTimeout(duration=%,d, timeUnit=%s)", duration, timeUnit);
        // Stored in int milliseconds. 2,147,483 s fits, while 2,147,484 s exceeds
        // Integer.MAX_VALUE ms and throws IllegalArgumentException.
        this.networkTimeoutMillis = toCheckedIntMillis(duration, timeUnit);
        traceExit(method);
    }

    public void setNetworkTimeoutMillis(final int millis) {
        final String method = traceEntry("setNetworkTimeoutMillis(int millis=%,d)", millis);
        setNetworkTimeout(millis, TimeUnit.MILLISECONDS);
        traceExit(method);
    }

    public void setNetworkTimeoutMillis(final String millis) {
        final String method = traceEntry("setNetworkTimeoutMillis(String millis=%s)", millis);
        setNetworkTimeout(NumberParser.parseLong(millis), TimeUnit.MILLISECONDS);
        traceExit(method);
    }

    public void setNetworkTimeoutSeconds(final int seconds) {
        final String method = traceEntry("setNetworkTimeoutSeconds(int seconds=%,d)", seconds);
        setNetworkTimeout(seconds, TimeUnit.SECONDS);
        traceExit(method);
    }

    public void setNetworkTimeoutSeconds(final String seconds) {
        final String method = traceEntry("setNetworkTimeoutSeconds(seconds=%s)", seconds);
        setNetworkTimeout(NumberParser.parseLong(seconds), TimeUnit.SECONDS);
        traceExit(method);
    }

    public void setParallelIoBufferCount(final int parallelIoBufferCount) {
        final String method = traceEntry("setParallelIoBufferCount(int parallelIoBufferCount=%,d)", parallelIoBufferCount);
        this.parallelIoBufferCount = parallelIoBufferCount;
        traceExit(method);
    }

    public void setParallelIoBufferCount(final String parallelIoBufferCount) {
        final String method = traceEntry("setParallelIoBufferCount(String parallelIoBufferCount=%s)", parallelIoBufferCount);
        this.parallelIoBufferCount = NumberParser.parseInt(parallelIoBufferCount);
        traceExit(method);
    }

    /**
     * Sets the user password.
     *
     * @see #getPassword()
     * @see #getPasswordToUpperCase()
     * @param value
     *            the user password.
     */
    public void setPassword(final char[] value) {
        final String method = traceEntry("setPassword(char[])");
        this.password = value;
        traceExit(method);
    }

    /**
     * Sets the user password.
     *
     * @see #getPassword()
     * @see #getPasswordToUpperCase()
     * @param value
     *            the user password.
     */
    public void setPassword(final String value) {
        final String method = traceEntry("setPassword(String)");
        this.setPassword(value != null ? value.toCharArray() : null);
        traceExit(method);
    }

    public void setPasswordToUpperCase(final boolean upperCasePassword) {
        final String method = traceEntry("setPasswordToUpperCase(boolean upperCasePassword=%s)", upperCasePassword);
        this.passwordToUpperCase = upperCasePassword;
        traceExit(method);
    }

    public void setPasswordToUpperCase(final String upperCasePassword) {
        final String method = traceEntry("setPasswordToUpperCase(String upperCasePassword=%s)", upperCasePassword);
        this.passwordToUpperCase = toBooleanPrimitive(upperCasePassword);
        traceExit(method);
    }

    /**
     *
     * Sets the payload character encoding to use.
     *
     * @param charset
     *            A character encoding.
     * @see <a href="https://docs.oracle.com/javase/8/docs/api/java/nio/charset/Charset.html">charsets that are supported by the Java
     *      platform.</a>
     */
    public void setPayloadCharset(final CharsetProxy charset) {
        final String method = traceEntry("setPayloadCharset(Charset charset=%s)", charset);
        this.payloadCharset = charset;
        traceExit(method);
    }

    /**
     *
     * Sets the payload character encoding to use.
     *
     * @param name
     *            A character encoding name.
     * @see #setPayloadCharset(CharsetProxy)
     * @see <a href="https://docs.oracle.com/javase/8/docs/api/java/nio/charset/Charset.html">charsets that are supported by the Java
     *      platform.</a>
     */
    public void setPayloadCharset(final String name) {
        final String method = traceEntry("setPayloadCharset(String name=%s)", name);
        // Replaces any charset set earlier through LGID.
        this.payloadCharset = CharsetProxy.forName(name);
        traceExit(method);
    }

    /**
     * Sets the DB2 plan name used for a DB2 connection. This is used when subsystem is set to a valid DB2 subsystem name.
     * You can use one of the {@link DvDb2PreBuiltPlan} values here.
     * @param name
     *            The plan name.
     */
    public void setPlan(final String name) {
        final String method = traceEntry("setPlan(name=%s)", name);
        this.plan = name;
        traceExit(method);
    }

    /**
     * The port number to connect to.
     *
     * @param port
     *            A port number. Property: Port.
     */
    public DvDataSource setPort(final int port) throws SQLDataException {
        final String method = traceEntry("setPort(int port=%s)", port);
        this.port = port;
        propagatePort(this.port);
        traceExit(method);
        return this;
    }

    /**
     * The port number to connect to.
     *
     * @param port
     *            A port number. Property: Port.
     */
    public void setPort(final String port) throws SQLDataException {
        final String method = traceEntry("setPort(String port=%s)", port);
        // Hex allowed: "0x4B0" gives 1200. The MapReduce list then takes the new port.
        this.port = NumberParser.parseInt(port);
        propagatePort(this.port);
        traceExit(method);
    }

    /**
     * Prepares statement for metadata SQL.
     *
     * @param value
     *            Prepares statement for metadata SQL or not.
     */
    public void setPrepareMetadataSql(final boolean value) {
        final String method = traceEntry("setPrepareMetadataSql(boolean value=%s)", value);
        this.prepareMetadataSql = value;
        traceExit(method);
    }

    /**
     * Prepares statement for metadata SQL.
     *
     * @param value
     *            Prepares statement for metadata SQL or not.
     */
    public void setPrepareMetadataSql(final String value) {
        final String method = traceEntry("setPrepareMetadataSql(String value=%s)", value);
        // Only case-insensitive "true" enables it; "yes" disables.
        this.prepareMetadataSql = parseBoolean(value);
        traceExit(method);
    }

    /**
     * Sets the query timeout; also sets the network timeout when that is not set. Deprecated, use {@link #PROP_NETWORK_TIMEOUT}.
     *
     * @param duration
     *            query timeout duration.
     * @param timeUnit
     *            query timeout unit.
     */
    public void setQueryTimeout(final long duration, final TimeUnit timeUnit) {
        final String method = traceEntry("setQueryTimeout(duration=%,d, timeUnit=%s)", duration, timeUnit);
        this.queryTimeoutMillis = toCheckedIntMillis(duration, timeUnit);
        // The network timeout only follows the query timeout while it is zero. QueryTimeout=30
        // sets both to 30,000 ms unless a network timeout was already set.
        if (networkTimeoutMillis == 0) {
            networkTimeoutMillis = queryTimeoutMillis;
        }
        traceExit(method);
    }

    /**
     * Deprecated, use {@link #PROP_NETWORK_TIMEOUT}.
     * @param seconds
     */
    public void setQueryTimeout(final String seconds) {
        final String method = traceEntry("setQueryTimeout(seconds=%s)", seconds);
        // Parsed as seconds, the same as setQueryTimeoutSeconds.
        setQueryTimeout(NumberParser.parseLong(seconds), TimeUnit.SECONDS);
        traceExit(method);
    }

    /**
     * Deprecated, use {@link #PROP_NETWORK_TIMEOUT}.
     * @param millis
     */
    public void setQueryTimeoutMillis(final int millis) {
        final String method = traceEntry("setQueryTimeoutMillis(int millis=%,d)", millis);
        setQueryTimeout(millis, TimeUnit.MILLISECONDS);
        traceExit(method);
    }

    /**
     * Deprecated, use {@link #PROP_NETWORK_TIMEOUT}.
     * @param millis
     */
    public void setQueryTimeoutMillis(final String millis) {
        final String method = traceEntry("setQueryTimeoutMillis(String millis=%s)", millis);
        setQueryTimeout(NumberParser.parseLong(millis), TimeUnit.MILLISECONDS);
        traceExit(method);
    }

    /**
     * Deprecated, use {@link #PROP_NETWORK_TIMEOUT}.
     * @param seconds
     */
    public void setQueryTimeoutSeconds(final String seconds) {
        final String method = traceEntry("setQueryTimeoutSeconds(seconds=%s)", seconds);
        setQueryTimeout(NumberParser.parseLong(seconds), TimeUnit.SECONDS);
        traceExit(method);
    }

    /**
     * Sets whether to append "FOR FETCH ONLY" to read-only query statements.
     * 
     * @param readOnly
     *            true to append "FOR FETCH ONLY" to a query; false otherwise.
     */
    public void setSelectForReadOnly(final boolean readOnly) {
        final String method = traceEntry("setSelectForReadOnly(boolean readOnly=%s)", readOnly);
        this.selectForReadOnly = readOnly;
        traceExit(method);
    }

    /**
     * Sets whether to append "FOR FETCH ONLY" to read-only query statements.
     *
     * @param readOnly
     *            true to append "FOR FETCH ONLY" to a query; false otherwise.
     */
    public void setSelectForReadOnly(final String readOnly) {
        final String method = traceEntry("setSelectForReadOnly(String readOnly=%s)", readOnly);
        this.selectForReadOnly = toBooleanPrimitive(readOnly);
        traceExit(method);
    }

    /**
     *
     * @param value
     *            the type of strategy for a server certificate.
     */
    public void setServerCertificateStrategy(final ServerCertificateStrategy value) {
        final String method = traceEntry("setValidateServerCertificate(DvServerCertificateStrategy value=%s)", value);
        this.serverCertificateStrategy = value;
        traceExit(method);
    }

    /**
     *
     * @param value
     *            the type of strategy for a server certificate.
     */
    public void setServerCertificateStrategy(final String value) {
        final String method = traceEntry("setValidateServerCertificate(String value=%s)", value);
        // Exact constant name, such as "Validate" or "Trust". This writes the same field as
        // setValidateServerCertificate, so whichever is applied last wins.
        this.serverCertificateStrategy = ServerCertificateStrategy.valueOf(value);
        traceExit(method);
    }

    /**
     * Sets the host name to the given value, without updating the MapReduce client list.
     *
     * @param name
     */
    public void setServerName(final String name) {
        final String method = traceEntry("setServerName(name=%s)", name);
        // Unlike setHost, this does not rewrite the MapReduce list, so that list can still point
        // at a different host.
        this.host = name;
        traceExit(method);
    }

    public void setShadowCompatibility(final String shadowCompatibility) {
        final String method = traceEntry("setShadowCompatibility(shadowCompatibility=%s)", shadowCompatibility);
        this.shadowCompatibility = shadowCompatibility;
        traceExit(method);
    }

    void setSocketFactory(final SocketFactory socketFactory) {
        final String method = traceEntry("setSocketFactory(socketFactory=%s)", socketFactory);
        // Replaces the cached factory, so getSocketFactory returns this one whatever
        // encryptionMethod says.
        this.socketFactory = socketFactory;
        traceExit(method);
    }

    /**
     * Sets whether SO_KEEPALIVE is enabled
     *
     * @param socketKeepAlive
     *            Set to true to enable SO_KEEPALIVE. The default value is false.
     */
    public void setSocketKeepAlive(final boolean socketKeepAlive) {
        final String method = traceEntry("setSocketKeepAlive(boolean socketKeepAlive=%s)", socketKeepAlive);
        this.socketKeepAlive = socketKeepAlive;
        traceExit(method);
    }

    /**
     * Sets whether SO_KEEPALIVE is enabled
     *
     * @param socketKeepAlive
     *            Set to true to enable SO_KEEPALIVE. The default value is false.
     */
    public void setSocketKeepAlive(final String socketKeepAlive) {
        final String method = traceEntry("setSocketKeepAlive(String socketKeepAlive=%s)", socketKeepAlive);
        this.socketKeepAlive = toBooleanPrimitive(socketKeepAlive);
        traceExit(method);
    }

    /**
     * Sets the SO_RCVBUF option to the specified value for connection sockets.
     * <p>
     * For client sockets, SO_RCVBUF must be set before creating the connection if you wish the receive buffer to be of the specified size.
     * </p>
     *
     * @param receiveBufferSizeBytes
     *            The size of the receive buffer, A value of zero, which is the default, means the receive buffer size is unchanged.
     * @see java.net.Socket#setReceiveBufferSize(int)
     */
    public void setSocketReceiveBufferSizeBytes(final int receiveBufferSizeBytes) {
        final String method = traceEntry("setSocketReceiveBufferSizeBytes(int receiveBufferSizeBytes=%,d)", receiveBufferSizeBytes);
        this.socketReceiveBufferSizeBytes = receiveBufferSizeBytes;
        traceExit(method);
    }

    public void setSocketReceiveBufferSizeBytes(final String receiveBufferSizeBytes) throws SQLException {
        final String method = traceEntry("setSocketReceiveBufferSizeBytes(String receiveBufferSizeBytes=%s)", receiveBufferSizeBytes);
        // Units allowed: "64 K" stores 65,536.
        this.socketReceiveBufferSizeBytes = NumberParser.parseIntBytes(receiveBufferSizeBytes);
        traceExit(method);
    }

    public void setSocketSendBufferSizeBytes(final int sendBufferSizeBytes) {
        final String method = traceEntry("setSocketSendBufferSizeBytes(int sendBufferSizeBytes=%,d)", sendBufferSizeBytes);
        this.socketSendBufferSizeBytes = sendBufferSizeBytes;
        traceExit(method);
    }

    public void setSocketSendBufferSizeBytes(final String sendBufferSizeBytes) throws SQLException {
        final String method = traceEntry("setSocketSendBufferSizeBytes(String sendBufferSizeBytes=%s)", sendBufferSizeBytes);
        this.socketSendBufferSizeBytes = NumberParser.parseIntBytes(sendBufferSizeBytes);
        traceExit(method);
    }

    /**
     * Sets whether TCP_NODELAY is enabled
     *
     * @param socketTcpNoDelay
     *            Set to true to disable the Nagle algorithm. The default value is false.
     */
    public void setSocketTcpNoDelay(final boolean socketTcpNoDelay) {
        final String method = traceEntry("setSocketTcpNoDelay(boolean socketTcpNoDelay=%s)", socketTcpNoDelay);
        this.socketTcpNoDelay = socketTcpNoDelay;
        traceExit(method);
    }

    /**
     * Sets whether TCP_NODELAY is enabled
     *
     * @param socketTcpNoDelay
     *            Set to true to disable the Nagle algorithm. The default value is false.
     */
    public void setSocketTcpNoDelay(final String socketTcpNoDelay) {
        final String method = traceEntry("setSocketTcpNoDelay(boolean socketTcpNoDelay=%s)", socketTcpNoDelay);
        this.socketTcpNoDelay = parseBoolean(socketTcpNoDelay);
        traceExit(method);
    }

    /**
     * Sets the SSL context's protocol.
     *
     * @see SSLContext#getInstance(String)
     * @param protocol
     *            the protocol passed directly to SSLContext.getInstance(protocol); null means value from SSLContext.getDefault().
     */
    public void setSslContextProtocol(final String protocol) {
        final String method = traceEntry("setSslContextProtocol(protocol=%s)", protocol);
        this.sslContextProtocol = protocol;
        traceExit(method);
    }

    /**
     * Sets whether the driver complies strictly with the JDBC spec.
     */
    public void setStrictJdbcCompliance(final boolean value) {
        final String method = traceEntry("setStrictJdbcCompliance(boolean strictJdbcCompliance=%b)", value);
        this.strictJdbcCompliance = value;
        traceExit(method);
    }

    public void setStrictJdbcCompliance(final String value) {
        final String method = traceEntry("setStrictJdbcCompliance(String strictJdbcCompliance=%s)", value);
        this.strictJdbcCompliance = parseBoolean(value);
        traceExit(method);
    }

    public void setDeactivateServerTrace(boolean value) {
        // Unlike the other setters, there is no entry/exit tracing.
        this.deactivateServerTrace = value;
    }

    public void setDeactivateServerTrace(String value) {
        this.deactivateServerTrace = toBooleanPrimitive(value);
    }

    /**
     * Sets The database subsystem.
     * <p>
     * Value default is "{@value #DEFAULT_SUBSYSTEM}".
     * </p>
     *
     * <p>
     * If the data source is DB2 (DatabaseType=DRDAorDB2), then Subsystem should specify the name of of the DB2 subsystem, or the name of the non-DB2 database (e.g. TYPE is MEMBER, GROUP or
     * LUW) as specified in the NAME of the DEFINE entry in the server configuration. If the data source is DVS, then Subsystem should be NONE.
     * </p>
     *
     * @param name
     *            the database subsystem.
     */
    public void setSubsystem(final String name) {
        final String method = traceEntry("setSubsystem(name=%s)", name);
        this.subsystem = name;
        traceExit(method);
    }

    /**
     * @param name
     *            The TRACEBROWSE COLLECTION appender name.
     */
    public void setTraceBrowseAppender(final String name) {
        final String method = traceEntry("setTraceBrowseAppender(String name=%s)", name);
        this.traceBrowseAppender = name;
        traceExit(method);
    }

    public void setTruncateCallLiteral(final boolean value) {
        final String method = traceEntry("setTruncateCallLiteral(boolean value=%s)", value);
        this.truncateCallLiteral = value;
        traceExit(method);
    }

    public void setTruncateCallLiteral(final String value) {
        final String method = traceEntry("setTruncateCallLiteral(String value=%s)", value);
        this.truncateCallLiteral = parseBoolean(value);
        traceExit(method);
    }

    public void setTrustStore(final String trustStore) {
        final String method = traceEntry("setTrustStore(trustStore=%s)", trustStore);
        this.trustStore = trustStore;
        traceExit(method);
    }

    /**
     * Sets the SSL trust store password.
     *
     * @param trustStorePassword
     *            the SSL trust store password.
     */
    public void setTrustStorePassword(final char[] trustStorePassword) {
        final String method = traceEntry("setTrustStorePassword(char[])");
        this.trustStorePassword = trustStorePassword;
        traceExit(method);
    }

    /**
     * Sets the SSL trust store password.
     *
     * @param value
     *            the SSL trust store password.
     */
    public void setTrustStorePassword(final String value) {
        final String method = traceEntry("setTrustStorePassword(String)");
        this.trustStorePassword = value == null ? null : value.toCharArray();
        traceExit(method);
    }

    private void setTrustStorePasswordProperty() {
        // Only fills an unset system property; once set, it applies to the whole JVM and later
        // data sources cannot change it here.
        if (System.getProperty(PROPERTY_TSP) == null) {
            final char[] tsp = getTrustStorePasswordChars();
            if (tsp != null) {
                System.setProperty(PROPERTY_TSP, deobfuscateToString(tsp));
                debug("System property %s set", PROPERTY_TSP);
            }
        }
    }

    private void setTrustStoreProperty() {
        // Same rule for the trust store path: the first data source to build an SSL context while
        // the property is unset decides it for the JVM.
        if (System.getProperty(PROPERTY_TS) == null) {
            final String file = getTrustStore();
            if (file != null) {
                System.setProperty(PROPERTY_TS, file);
                debug("System property %s set to %s", PROPERTY_TS, file);
            }
        }
    }

    /**
     * Sets an initial full connection string (a URL).
     * 
     * @param url
     *            the connection string.
     * @throws SQLDataException
     *             Thrown on invalid URL.
     */
    public void setUrl(final String url) throws SQLDataException {
        final String method = traceEntry("setUrl(url=%s)", url);
        // Parsing is done by the default DvDataSourceFactory, which applies the URL's settings to
        // this instance.
        DvDataSourceFactory.getDefault().initialize(this, url, null);
        traceExit(method);
    }

    /**
     * The user name to use when connecting.
     *
     * @param name
     *            The user. Property: user.
     */
    public void setUser(final String name) {
        final String method = traceEntry("setUser(name=%s)", name);
        this.user = name;
        traceExit(method);
    }

    /**
     * Sets the user defined connection string parameter, sent in the logon information to complete logon to a host security
     * system and/or database.
     *
     * @param value
     *            user defined connection string parameter.
     */
    public void setUserParam(final String value) {
        final String method = traceEntry("setUserParam(value=%s)", value);
        this.userParam = value;
        traceExit(method);
    }

    /**
     * Sets the VPD group name.
     *
     * @see #getVpdGroupName()
     * @param value
     *            The VPD group name.
     */
    public void setVpdGroupName(final String value) {
        final String method = traceEntry("setVpdGroupName(value=%s)", value);
        this.vpdGroupName = value;
        traceExit(method);
    }

    /**
     * Sets the VPD group member count.
     *
     * @see #getVpdGroupMemberCount()
     * @param value
     *            The VPD group member count.
     */
    public void setVpdGroupMemberCount(final byte value) {
        final String method = traceEntry("setVpdGroupMemberCount(value=%s)", value);
        this.vpdGroupMemberCount = value;
        traceExit(method);
    }

    /**
     * Sets the VPD group member count.
     *
     * @see #getVpdGroupMemberCount()
     * @param value
     *            The VPD group member count.
     */
    public void setVpdGroupMemberCount(final String value) {
        final String method = traceEntry("setVpdGroupMemberCount(String value=%s)", value);
        // Byte range: "200" throws NumberFormatException, and "0x7F" gives 127.
        this.vpdGroupMemberCount = NumberParser.parseByte(value);
        traceExit(method);
    }

    /**
     * Sets the VPD group open timeout in seconds.
     *
     * @see #getVpdGroupOpenTimeoutSeconds()
     * @param value
     *            The VPD group open timeout in seconds.
     */
    public void setVpdGroupOpenTimeoutSeconds(final short value) {
        final String method = traceEntry("setVpdGroupOpenTimeoutSeconds(value=%s)", value);
        this.vpdGroupOpenTimeoutSeconds = value;
        traceExit(method);
    }

    /**
     * Sets the VPD group open timeout in seconds.
     *
     * @see #getVpdGroupOpenTimeoutSeconds()
     * @param value
     *            The VPD group open timeout in seconds.
     */
    public void setVpdGroupOpenTimeoutSeconds(final String value) {
        final String method = traceEntry("setVpdGroupOpenTimeoutSeconds(String value=%s)", value);
        // The (short) cast keeps the low 16 bits, so 70,000 becomes 70,000 − 65,536 = 4,464.
        this.vpdGroupOpenTimeoutSeconds = (short) NumberParser.parseInt(value);
        traceExit(method);
    }

    /**
     * Sets the VPD group I/O thread count.
     *
     * @see #getVpdIoThreadCount()
     * @param value
     *            The VPD group I/O thread count.
     */
    public void setVpdIoThreadCount(final byte value) {
        final String method = traceEntry("setVpdIoThreadCount(value=%s)", value);
        this.vpdIoThreadCount = value;
        traceExit(method);
    }

    /**
     * Sets the VPD group I/O thread count.
     *
     * @see #getVpdIoThreadCount()
     * @param value
     *            The VPD group I/O thread count.
     */
    public void setVpdIoThreadCount(final String value) {
        final String method = traceEntry("setVpdIoThreadCount(String value=%s)", value);
        this.vpdIoThreadCount = NumberParser.parseByte(value);
        traceExit(method);
    }

    /**
     * When true, validates the server certificate.
     *
     * @param validateServerCertificate
     *            true, to validate the server certificate.
     */
    public void setValidateServerCertificate(final boolean validateServerCertificate) {
        final String method = traceEntry("setValidateServerCertificate(boolean validateServerCertificate=%s)", validateServerCertificate);
        // Maps the boolean onto the two strategies Validate and Trust, replacing any other
        // strategy set earlier.
        this.serverCertificateStrategy = validateServerCertificate ? ServerCertificateStrategy.Validate : ServerCertificateStrategy.Trust;
        traceExit(method);
    }

    /**
     * When true, validates the server certificate.
     *
     * @param validateServerCertificate
     *            true, to validate the server certificate.
     */
    public void setValidateServerCertificate(final String validateServerCertificate) {
        final String method = traceEntry("setValidateServerCertificate(String validateServerCertificate=%s)", validateServerCertificate);
        // Only case-insensitive "true" keeps validation on; any other text, including null,
        // switches to Trust.
        setValidateServerCertificate(toBooleanPrimitive(validateServerCertificate));
        traceExit(method);
    }

    /**
     * When true, enables working with XA transactions.
     *
     * @param enabled
     *            When true, enables working with XA transactions.
     */
    public void setXaEnabled(final boolean enabled) {
        final String method = traceEntry("setXaEnabled(boolean enabled=%s)", enabled);
        this.xaEnabled = enabled;
        traceExit(method);
    }

    /**
     * When true, enables working with XA transactions.
     *
     * @param enabled
     *            When true, enables working with XA transactions.
     */
    public void setXaEnabled(final String enabled) {
        final String method = traceEntry("setXaEnabled(String enabled=%s)", enabled);
        // Only case-insensitive "true" enables XA.
        this.xaEnabled = toBooleanPrimitive(enabled);
        traceExit(method);
    }

    /**
     * The type of transaction manager to use for XA operations. The only choice at the moment is "JTS".
     *
     * @param transactionManager
     *            The type of transaction manager.
     */
    public void setXaTransactionManager(final String transactionManager) {
        final String method = traceEntry("setXaTransactionManager(String transactionManager=%s)", transactionManager);
        this.xaTransactionManager = transactionManager;
        traceExit(method);
    }

    /**
     * Enables legacy SQL prepare behavior.
     *
     * @param enabled
     *            When true, enables legacy SQL prepare behavior.
     */
    public void setLegacySqlPrepareEnabled(final boolean enabled) {
        final String method = traceEntry("setLegacySqlPrepareEnabled(String enabled=%s)", enabled);
        this.legacySqlPrepareEnabled = enabled;
        traceExit(method);
    }

    /**
     * Enables legacy SQL prepare behavior.
     *
     * @param enabled
     *            When true, enables legacy SQL prepare behavior.
     */
    public void setLegacySqlPrepareEnabled(final String enabled) {
        final String method = traceEntry("setLegacySqlPrepareEnabled(String enabled=%s)", enabled);
        this.legacySqlPrepareEnabled = toBooleanPrimitive(enabled);
        traceExit(method);
    }

    /**
     * Custom current schema value. If not specified returns null. Currently is applicable only to DVS and Legacy databases.
     *
     */
    public void setCurrentSchema(String currentSchema) {
        final String method = traceEntry("setCurrentSchema(String currentSchema=%s)", currentSchema);
        this.currentSchema = currentSchema;
        traceExit(method);
    }

    /**
     * Custom current schema value. If not specified returns null. Currently is applicable only to DVS and Legacy databases.
     *
     */
    public String getCurrentSchema() {
        return this.currentSchema;
    }

    public boolean getUpperCaseNonLiterals() {
        return this.upperCaseNonLiterals;
    }
    
    public boolean getUpperCaseAllCharacters() {
        return this.upperCaseAllCharacters;
    }
    
    /**
     * Updates if all non-literal values in SQL statements passed to the driver should be converted to upper case or not.
     * 
     * @param upperCaseNonLiterals
     *            if all non-literal values in SQL statements passed to the driver should be converted to upper case or not.
     */
    public void setUpperCaseNonLiterals(boolean upperCaseNonLiterals) {
        final String method = traceEntry("setUpperCaseNonLiterals(boolean upperCaseNonLiterals=%s)", upperCaseNonLiterals);
        this.upperCaseNonLiterals = upperCaseNonLiterals;
        traceExit(method);
    }

    /**
     * Updates if all non-literal values in SQL statements passed to the driver should be converted to upper case or not.
     * 
     * @param upperCaseNonLiterals
     *            if all non-literal values in SQL statements passed to the driver should be converted to upper case or not.
     */
    public void setUpperCaseNonLiterals(String upperCaseNonLiterals) {
        final String method = traceEntry("setUpperCaseNonLiterals(String upperCaseNonLiterals=%s)", upperCaseNonLiterals);
        this.upperCaseNonLiterals = toBooleanPrimitive(upperCaseNonLiterals);
        traceExit(method);
    }
    
    /**
     * Updates if all character data passed to the host should be converted to upper case or not.
     * 
     * @param upperCaseAllCharacters
     *            if all character data passed to the host should be converted to upper case or not.
     */
    public void setUpperCaseAllCharacters(boolean upperCaseAllCharacters) {
        final String method = traceEntry("setUpperCaseAllCharacters(boolean upperCaseAllCharacters=%s)", upperCaseAllCharacters);
        this.upperCaseAllCharacters = upperCaseAllCharacters;
        traceExit(method);
    }
    
    /**
     * Updates if all character data passed to the host should be converted to upper case or not.
     * 
     * @param upperCaseAllCharacters
     *            if all character data passed to the host should be converted to upper case or not.
     */
    public void setUpperCaseAllCharacters(String upperCaseAllCharacters) {
        final String method = traceEntry("setUpperCaseAllCharacters(String upperCaseAllCharacters=%s)", upperCaseAllCharacters);
        this.upperCaseAllCharacters = toBooleanPrimitive(upperCaseAllCharacters);
        traceExit(method);
    }

    /**
     * Strips whitespace around each comma, but not at the ends: "a , b " gives "a" and "b ". A
     * null value throws NullPointerException.
     */
    private String[] splitCommaSeparatedList(final String values) {
        // @formatter:off
        return values.split("\\s*,\\s*"); // NON-NLS
        // @formatter:on
    }

    private Boolean toBoolean(final String value) {
        // Returns null for null, so a missing value can be told apart from false.
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase(Boolean.TRUE.toString())) {
            return Boolean.TRUE;
        }
        if (value.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return Boolean.FALSE;
        }
        // Null marks text that is neither true nor false, such as "yes"; setMapReduceClient then
        // parses it as a server list.
        return null; // CHECKSTYLE IGNORE AvoidNull FOR 1 LINE
    }

    private boolean toBooleanPrimitive(final String value) {
        // Two-state version: null and anything but case-insensitive "true" give false.
        return Boolean.valueOf(value);
    }

    private int toCheckedIntMillis(final long duration, final TimeUnit timeUnit) {
        final long millis = timeUnit.toMillis(duration);
        // Only the upper bound is checked, so negative durations pass through.
        if (millis > Integer.MAX_VALUE) {
            throw throwing(new IllegalArgumentException(String.format("Maximum value is %,d", Integer.MAX_VALUE)));
        }
        // Example: 30 SECONDS gives 30,000, which fits in an int.
        return (int) timeUnit.toMillis(duration);
    }

    String toConnectString(final boolean hideSecrets, final boolean hideDefaults) {
        // The connect string starts with DvConnectStringConstants.DEFAULT; each rendered property
        // follows as key=value with a ';' after it.
        final StringBuilder sb = new StringBuilder(DvConnectStringConstants.DEFAULT);
        final Set<Map.Entry<Object, Object>> entrySet = toProperties(hideSecrets, hideDefaults).entrySet();
        // The ':' is added only when at least one property follows, so a data source with only
        // defaults renders the bare prefix.
        if (!entrySet.isEmpty()) {
            sb.append(':');
        }
        for (final Map.Entry<Object, Object> entry : entrySet) {
            final Object key = entry.getKey();
            sb.append(key).append(KEY_VALUE_SEPARATOR);
            // MapReduce lists use their own property syntax instead of toString, so the string can
            // be parsed again.
            if (key.equals(PROP_MAP_REDUCE_CLIENT) && mapReduceClient != null) {
                sb.append(mapReduceClient.toPropertyValue());
            } else if (key.equals(PROP_COMPRESSION_CAPABILITY)) {
                appendCollection(sb, entry.getValue());
            } else {
                sb.append(entry.getValue());
            }
            sb.append(PROP_SEPARATOR);
        }
        return sb.toString();
    }

    Properties toProperties(final boolean hideSecrets, final boolean hideDefaults) {
        final Properties p = new Properties();
        // Walks every registered property; the value comes from its getter, so derived values such
        // as the effective buffer size are rendered.
        for (final Map.Entry<String, DvDriverPropertyInfo> propEntry : DEFAULT_PROP_MAP.entrySet()) {
            Object value = null;
            final String propName = propEntry.getKey();
            final DvDriverPropertyInfo propInfo = propEntry.getValue();
            // Skips entries with inUrl false, such as URL, and skips hidden secrets when
            // hideSecrets is set.
            if (propInfo.inUrl && (!propInfo.hide || !hideSecrets)) {
                value = getFieldValue(propName, propInfo.fieldName);
                // With hideDefaults, a value equal to the default captured at class load is left
                // out. Without it, only nulls are dropped.
                if (hideDefaults) {
                    putNonDefault(p, propName, value, propInfo.defaultValue);
                } else {
                    if (value != null) {
                        p.put(propName, value);
                    }
                }
            }
        }
        return p;
    }

    /**
     * A connection string with passwords hidden.
     *
     * @return a connection string.
     */
    String toSafeConnectString() {
        // Hides passwords and defaults; used for logs, exception messages and toString.
        return toConnectString(true, true);
    }

    @Override
    public String toString() {
        // Adds the connect string with secrets hidden, so printing the data source does not show
        // passwords.
        return super.toString() + "[connect=" + toSafeConnectString() + "]";
    }

    private void validate() throws SQLException {
        // Parallel I/O and MapReduce cannot be used together; the message shows both settings.
        if (isParallelIoEnabled() && isMapReduceClientEnabled()) {
            throw throwingSQLDataException("Can only use one of Parallel IO (%,d) or MapReduceClient (%s).", parallelIoBufferCount, mapReduceClient);
        }
        // Only a warning: a DVS type with a subsystem other than NONE still connects.
        if (databaseType.isDvs() && !subsystem.equals(NO_SUBSYSTEM)) {
            warn("DatabaseType is DVS, but Subsystem is %s, usually should be %s", subsystem, NO_SUBSYSTEM);
        }
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        // Hashes the configuration fields, including the passwords and description. The runtime
        // objects (logWriter, socketFactory, executor, threadsStateLogger) and JVM-wide settings
        // are left out. Changing a setting changes the hash.
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (adabasColumnNameCorrelationIds ? 1231 : 1237);
        result = prime * result + (applicationName == null ? 0 : applicationName.hashCode());
        result = prime * result + (authenticationMechanism == null ? 0 : authenticationMechanism.hashCode());
        result = prime * result + (bindInetSocketAddressList == null ? 0 : bindInetSocketAddressList.hashCode());
        result = prime * result + (catalogPrefix == null ? 0 : catalogPrefix.hashCode());
        result = prime * result + (certificateHostName == null ? 0 : certificateHostName.hashCode());
        result = prime * result + (cicsTransactionName == null ? 0 : cicsTransactionName.hashCode());
        result = prime * result + (compressionCapability == null ? 0 : compressionCapability.hashCode());
        result = prime * result + compressionLevel;
        result = prime * result + compressionThresholdBytes;
        result = prime * result + (compressionType == null ? 0 : compressionType.hashCode());
        result = prime * result + (connectionWireType == null ? 0 : connectionWireType.hashCode());
        result = prime * result + (currentSchema == null ? 0 : currentSchema.hashCode());
        result = prime * result + (databaseRequestModule == null ? 0 : databaseRequestModule.hashCode());
        result = prime * result + (databaseType == null ? 0 : databaseType.hashCode());
        result = prime * result + (deactivateServerTrace ? 1231 : 1237);
        result = prime * result + (description == null ? 0 : description.hashCode());
        result = prime * result + (encryptionMethod == null ? 0 : encryptionMethod.hashCode());
        result = prime * result + (getTablesSchemaFilter == null ? 0 : getTablesSchemaFilter.hashCode());
        result = prime * result + (host == null ? 0 : host.hashCode());
        result = prime * result + (iniFile == null ? 0 : iniFile.hashCode());
        result = prime * result + (iniFileCharset == null ? 0 : iniFileCharset.hashCode());
        result = prime * result + (iniFileDataSourceName == null ? 0 : iniFileDataSourceName.hashCode());
        result = prime * result + (iniFileEnvironmentVariable == null ? 0 : iniFileEnvironmentVariable.hashCode());
        result = prime * result + (initialCurrentDegree == null ? 0 : initialCurrentDegree.hashCode());
        result = prime * result + (initialCurrentPackageSet == null ? 0 : initialCurrentPackageSet.hashCode());
        result = prime * result + (initialCurrentRules == null ? 0 : initialCurrentRules.hashCode());
        result = prime * result + (initialSqlAuthorizationId == null ? 0 : initialSqlAuthorizationId.hashCode());
        result = prime * result + (initializationString == null ? 0 : initializationString.hashCode());
        result = prime * result + (jaasLoginConfigFile == null ? 0 : jaasLoginConfigFile.hashCode());
        result = prime * result + (kerberosConfigFile == null ? 0 : kerberosConfigFile.hashCode());
        result = prime * result + (kerberosKdc == null ? 0 : kerberosKdc.hashCode());
        result = prime * result + (kerberosRealm == null ? 0 : kerberosRealm.hashCode());
        result = prime * result + (kerberosServerPrincipal == null ? 0 : kerberosServerPrincipal.hashCode());
        result = prime * result + (keyManagerAlgorithm == null ? 0 : keyManagerAlgorithm.hashCode());
        // Arrays.hashCode hashes the characters, so two sources with equal passwords in different
        // arrays hash alike.
        result = prime * result + Arrays.hashCode(keyPassword);
        result = prime * result + (keyStore == null ? 0 : keyStore.hashCode());
        result = prime * result + Arrays.hashCode(keyStorePassword);
        result = prime * result + (keyStoreType == null ? 0 : keyStoreType.hashCode());
        result = prime * result + (languageId == null ? 0 : languageId.hashCode());
        result = prime * result + (legacySqlPrepareEnabled ? 1231 : 1237);
        result = prime * result + (logConfiguration == null ? 0 : logConfiguration.hashCode());
        result = prime * result + (logThreadsState ? 1231 : 1237);
        // Folds the high 32 bits into the low ones, the same way Long.hashCode does.
        result = prime * result + (int) (logThreadsStatePeriodMillis ^ (logThreadsStatePeriodMillis >>> 32));
        result = prime * result + (int) (loginTimeoutMillis ^ (loginTimeoutMillis >>> 32));
        result = prime * result + (mapReduceClient == null ? 0 : mapReduceClient.hashCode());
        result = prime * result + mapReduceClientCount;
        result = prime * result + mapReduceClientNumber;
        result = prime * result + (int) (mapReducePollTimeoutMillis ^ (mapReducePollTimeoutMillis >>> 32));
        result = prime * result + (mapReduceQueueStats ? 1231 : 1237);
        result = prime * result + mapReduceRowCacheMaximumInitialSize;
        result = prime * result + mapReduceRowCacheThreshold;
        result = prime * result + maximumBufferSize;
        result = prime * result + maximumFieldSize;
        result = prime * result + maximumRows;
        result = prime * result + (metaDataCharset == null ? 0 : metaDataCharset.hashCode());
        result = prime * result + (int) (networkTimeoutMillis ^ (networkTimeoutMillis >>> 32));
        result = prime * result + parallelIoBufferCount;
        result = prime * result + Arrays.hashCode(password);
        result = prime * result + (passwordToUpperCase ? 1231 : 1237);
        result = prime * result + (payloadCharset == null ? 0 : payloadCharset.hashCode());
        result = prime * result + (plan == null ? 0 : plan.hashCode());
        result = prime * result + port;
        result = prime * result + (prepareMetadataSql ? 1231 : 1237);
        result = prime * result + queryTimeoutMillis;
        result = prime * result + (selectForReadOnly ? 1231 : 1237);
        result = prime * result + (serverCertificateStrategy == null ? 0 : serverCertificateStrategy.hashCode());
        result = prime * result + (shadowCompatibility == null ? 0 : shadowCompatibility.hashCode());
        result = prime * result + (socketKeepAlive ? 1231 : 1237);
        result = prime * result + socketReceiveBufferSizeBytes;
        result = prime * result + socketSendBufferSizeBytes;
        result = prime * result + (socketTcpNoDelay ? 1231 : 1237);
        result = prime * result + (sslContextProtocol == null ? 0 : sslContextProtocol.hashCode());
        result = prime * result + (strictJdbcCompliance ? 1231 : 1237);
        result = prime * result + (subsystem == null ? 0 : subsystem.hashCode());
        result = prime * result + (traceBrowseAppender == null ? 0 : traceBrowseAppender.hashCode());
        result = prime * result + (truncateCallLiteral ? 1231 : 1237);
        result = prime * result + (trustStore == null ? 0 : trustStore.hashCode());
        result = prime * result + Arrays.hashCode(trustStorePassword);
        result = prime * result + (upperCaseAllCharacters ? 1231 : 1237);
        result = prime * result + (upperCaseNonLiterals ? 1231 : 1237);
        result = prime * result + (user == null ? 0 : user.hashCode());
        result = prime * result + (encodeUser ? 1231 : 1237);
        result = prime * result + (userParam == null ? 0 : userParam.hashCode());
        result = prime * result + vpdGroupMemberCount;
        result = prime * result + (vpdGroupName == null ? 0 : vpdGroupName.hashCode());
        result = prime * result + vpdGroupOpenTimeoutSeconds;
        result = prime * result + vpdIoThreadCount;
        result = prime * result + (xaEnabled ? 1231 : 1237);
        result = prime * result + (xaTransactionManager == null ? 0 : xaTransactionManager.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares the same configuration fields that hashCode hashes, so equal sources hash
        // alike. Enums are compared by identity and char arrays by content.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof accepts subclasses, so a subclass instance can equal a plain DvDataSource
        // with the same settings.
        if (!(obj instanceof DvDataSource)) {
            return false;
        }
        final DvDataSource other = (DvDataSource) obj;
        if (adabasColumnNameCorrelationIds != other.adabasColumnNameCorrelationIds) {
            return false;
        }
        if (applicationName == null) {
            if (other.applicationName != null) {
                return false;
            }
        } else if (!applicationName.equals(other.applicationName)) {
            return false;
        }
        if (authenticationMechanism == null) {
            if (other.authenticationMechanism != null) {
                return false;
            }
        } else if (!authenticationMechanism.equals(other.authenticationMechanism)) {
            return false;
        }
        if (bindInetSocketAddressList == null) {
            if (other.bindInetSocketAddressList != null) {
                return false;
            }
        } else if (!bindInetSocketAddressList.equals(other.bindInetSocketAddressList)) {
            return false;
        }
        // Compares the raw field, so a null prefix and an explicit prefix equal to the derived
        // default are not equal.
        if (catalogPrefix != other.catalogPrefix) {
            return false;
        }
        if (certificateHostName == null) {
            if (other.certificateHostName != null) {
                return false;
            }
        } else if (!certificateHostName.equals(other.certificateHostName)) {
            return false;
        }
        if (cicsTransactionName == null) {
            if (other.cicsTransactionName != null) {
                return false;
            }
        } else if (!cicsTransactionName.equals(other.cicsTransactionName)) {
            return false;
        }
        if (compressionCapability == null) {
            if (other.compressionCapability != null) {
                return false;
            }
        } else if (!compressionCapability.equals(other.compressionCapability)) {
            return false;
        }
        if (compressionLevel != other.compressionLevel) {
            return false;
        }
        if (compressionThresholdBytes != other.compressionThresholdBytes) {
            return false;
        }
        if (compressionType != other.compressionType) {
            return false;
        }
        if (connectionWireType != other.connectionWireType) {
            return false;
        }
        if (currentSchema == null) {
            if (other.currentSchema != null) {
                return false;
            }
        } else if (!currentSchema.equals(other.currentSchema)) {
            return false;
        }
        if (databaseRequestModule == null) {
            if (other.databaseRequestModule != null) {
                return false;
            }
        } else if (!databaseRequestModule.equals(other.databaseRequestModule)) {
            return false;
        }
        if (databaseType != other.databaseType) {
            return false;
        }
        if (deactivateServerTrace != other.deactivateServerTrace) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (encryptionMethod != other.encryptionMethod) {
            return false;
        }
        if (getTablesSchemaFilter == null) {
            if (other.getTablesSchemaFilter != null) {
                return false;
            }
        } else if (!getTablesSchemaFilter.equals(other.getTablesSchemaFilter)) {
            return false;
        }
        if (host == null) {
            if (other.host != null) {
                return false;
            }
        } else if (!host.equals(other.host)) {
            return false;
        }
        if (iniFile == null) {
            if (other.iniFile != null) {
                return false;
            }
        } else if (!iniFile.equals(other.iniFile)) {
            return false;
        }
        if (iniFileCharset == null) {
            if (other.iniFileCharset != null) {
                return false;
            }
        } else if (!iniFileCharset.equals(other.iniFileCharset)) {
            return false;
        }
        if (iniFileDataSourceName == null) {
            if (other.iniFileDataSourceName != null) {
                return false;
            }
        } else if (!iniFileDataSourceName.equals(other.iniFileDataSourceName)) {
            return false;
        }
        if (iniFileEnvironmentVariable == null) {
            if (other.iniFileEnvironmentVariable != null) {
                return false;
            }
        } else if (!iniFileEnvironmentVariable.equals(other.iniFileEnvironmentVariable)) {
            return false;
        }
        if (initialCurrentDegree == null) {
            if (other.initialCurrentDegree != null) {
                return false;
            }
        } else if (!initialCurrentDegree.equals(other.initialCurrentDegree)) {
            return false;
        }
        if (initialCurrentPackageSet == null) {
            if (other.initialCurrentPackageSet != null) {
                return false;
            }
        } else if (!initialCurrentPackageSet.equals(other.initialCurrentPackageSet)) {
            return false;
        }
        if (initialCurrentRules == null) {
            if (other.initialCurrentRules != null) {
                return false;
            }
        } else if (!initialCurrentRules.equals(other.initialCurrentRules)) {
            return false;
        }
        if (initialSqlAuthorizationId == null) {
            if (other.initialSqlAuthorizationId != null) {
                return false;
            }
        } else if (!initialSqlAuthorizationId.equals(other.initialSqlAuthorizationId)) {
            return false;
        }
        if (initializationString == null) {
            if (other.initializationString != null) {
                return false;
            }
        } else if (!initializationString.equals(other.initializationString)) {
            return false;
        }
        if (jaasLoginConfigFile == null) {
            if (other.jaasLoginConfigFile != null) {
                return false;
            }
        } else if (!jaasLoginConfigFile.equals(other.jaasLoginConfigFile)) {
            return false;
        }
        if (kerberosConfigFile == null) {
            if (other.kerberosConfigFile != null) {
                return false;
            }
        } else if (!kerberosConfigFile.equals(other.kerberosConfigFile)) {
            return false;
        }
        if (kerberosKdc == null) {
            if (other.kerberosKdc != null) {
                return false;
            }
        } else if (!kerberosKdc.equals(other.kerberosKdc)) {
            return false;
        }
        if (kerberosRealm == null) {
            if (other.kerberosRealm != null) {
                return false;
            }
        } else if (!kerberosRealm.equals(other.kerberosRealm)) {
            return false;
        }
        if (kerberosServerPrincipal == null) {
            if (other.kerberosServerPrincipal != null) {
                return false;
            }
        } else if (!kerberosServerPrincipal.equals(other.kerberosServerPrincipal)) {
            return false;
        }
        if (keyManagerAlgorithm == null) {
            if (other.keyManagerAlgorithm != null) {
                return false;
            }
        } else if (!keyManagerAlgorithm.equals(other.keyManagerAlgorithm)) {
            return false;
        }
        // Arrays.equals compares characters and treats two nulls as equal.
        if (!Arrays.equals(keyPassword, other.keyPassword)) {
            return false;
        }
        if (keyStore == null) {
            if (other.keyStore != null) {
                return false;
            }
        } else if (!keyStore.equals(other.keyStore)) {
            return false;
        }
        if (!Arrays.equals(keyStorePassword, other.keyStorePassword)) {
            return false;
        }
        if (keyStoreType == null) {
            if (other.keyStoreType != null) {
                return false;
            }
        } else if (!keyStoreType.equals(other.keyStoreType)) {
            return false;
        }
        if (languageId == null) {
            if (other.languageId != null) {
                return false;
            }
        } else if (!languageId.equals(other.languageId)) {
            return false;
        }
        if (legacySqlPrepareEnabled != other.legacySqlPrepareEnabled) {
            return false;
        }
        if (logConfiguration == null) {
            if (other.logConfiguration != null) {
                return false;
            }
        } else if (!logConfiguration.equals(other.logConfiguration)) {
            return false;
        }
        if (logThreadsState != other.logThreadsState) {
            return false;
        }
        if (logThreadsStatePeriodMillis != other.logThreadsStatePeriodMillis) {
            return false;
        }
        if (loginTimeoutMillis != other.loginTimeoutMillis) {
            return false;
        }
        if (mapReduceClient == null) {
            if (other.mapReduceClient != null) {
                return false;
            }
        } else if (!mapReduceClient.equals(other.mapReduceClient)) {
            return false;
        }
        if (mapReduceClientCount != other.mapReduceClientCount) {
            return false;
        }
        if (mapReduceClientNumber != other.mapReduceClientNumber) {
            return false;
        }
        if (mapReducePollTimeoutMillis != other.mapReducePollTimeoutMillis) {
            return false;
        }
        if (mapReduceQueueStats != other.mapReduceQueueStats) {
            return false;
        }
        if (mapReduceRowCacheMaximumInitialSize != other.mapReduceRowCacheMaximumInitialSize) {
            return false;
        }
        if (mapReduceRowCacheThreshold != other.mapReduceRowCacheThreshold) {
            return false;
        }
        if (maximumBufferSize != other.maximumBufferSize) {
            return false;
        }
        if (maximumFieldSize != other.maximumFieldSize) {
            return false;
        }
        if (maximumRows != other.maximumRows) {
            return false;
        }
        if (metaDataCharset == null) {
            if (other.metaDataCharset != null) {
                return false;
            }
        } else if (!metaDataCharset.equals(other.metaDataCharset)) {
            return false;
        }
        if (networkTimeoutMillis != other.networkTimeoutMillis) {
            return false;
        }
        if (parallelIoBufferCount != other.parallelIoBufferCount) {
            return false;
        }
        if (!Arrays.equals(password, other.password)) {
            return false;
        }
        if (passwordToUpperCase != other.passwordToUpperCase) {
            return false;
        }
        if (payloadCharset == null) {
            if (other.payloadCharset != null) {
                return false;
            }
        } else if (!payloadCharset.equals(other.payloadCharset)) {
            return false;
        }
        if (plan == null) {
            if (other.plan != null) {
                return false;
            }
        } else if (!plan.equals(other.plan)) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        if (prepareMetadataSql != other.prepareMetadataSql) {
            return false;
        }
        if (queryTimeoutMillis != other.queryTimeoutMillis) {
            return false;
        }
        if (selectForReadOnly != other.selectForReadOnly) {
            return false;
        }
        if (serverCertificateStrategy != other.serverCertificateStrategy) {
            return false;
        }
        if (shadowCompatibility == null) {
            if (other.shadowCompatibility != null) {
                return false;
            }
        } else if (!shadowCompatibility.equals(other.shadowCompatibility)) {
            return false;
        }
        if (socketKeepAlive != other.socketKeepAlive) {
            return false;
        }
        if (socketReceiveBufferSizeBytes != other.socketReceiveBufferSizeBytes) {
            return false;
        }
        if (socketSendBufferSizeBytes != other.socketSendBufferSizeBytes) {
            return false;
        }
        if (socketTcpNoDelay != other.socketTcpNoDelay) {
            return false;
        }
        if (sslContextProtocol == null) {
            if (other.sslContextProtocol != null) {
                return false;
            }
        } else if (!sslContextProtocol.equals(other.sslContextProtocol)) {
            return false;
        }
        if (strictJdbcCompliance != other.strictJdbcCompliance) {
            return false;
        }
        if (subsystem == null) {
            if (other.subsystem != null) {
                return false;
            }
        } else if (!subsystem.equals(other.subsystem)) {
            return false;
        }
        if (traceBrowseAppender == null) {
            if (other.traceBrowseAppender != null) {
                return false;
            }
        } else if (!traceBrowseAppender.equals(other.traceBrowseAppender)) {
            return false;
        }
        if (truncateCallLiteral != other.truncateCallLiteral) {
            return false;
        }
        if (trustStore == null) {
            if (other.trustStore != null) {
                return false;
            }
        } else if (!trustStore.equals(other.trustStore)) {
            return false;
        }
        if (!Arrays.equals(trustStorePassword, other.trustStorePassword)) {
            return false;
        }
        if (upperCaseAllCharacters != other.upperCaseAllCharacters) {
            return false;
        }
        if (upperCaseNonLiterals != other.upperCaseNonLiterals) {
            return false;
        }
        if (user == null) {
            if (other.user != null) {
                return false;
            }
        } else if (!user.equals(other.user)) {
            return false;
        }
        if (encodeUser != other.encodeUser) {
            return false;
        }
        if (userParam == null) {
            if (other.userParam != null) {
                return false;
            }
        } else if (!userParam.equals(other.userParam)) {
            return false;
        }
        if (vpdGroupMemberCount != other.vpdGroupMemberCount) {
            return false;
        }
        if (vpdGroupName == null) {
            if (other.vpdGroupName != null) {
                return false;
            }
        } else if (!vpdGroupName.equals(other.vpdGroupName)) {
            return false;
        }
        if (vpdGroupOpenTimeoutSeconds != other.vpdGroupOpenTimeoutSeconds) {
            return false;
        }
        if (vpdIoThreadCount != other.vpdIoThreadCount) {
            return false;
        }
        if (xaEnabled != other.xaEnabled) {
            return false;
        }
        if (xaTransactionManager == null) {
            if (other.xaTransactionManager != null) {
                return false;
            }
        } else if (!xaTransactionManager.equals(other.xaTransactionManager)) {
            return false;
        }
        return true;
    }

}
