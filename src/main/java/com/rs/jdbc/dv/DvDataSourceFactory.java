/*
 * Builds DvDataSource objects from a connection URL, a Properties object and an optional section
 * of an INI file, and also acts as a JNDI ObjectFactory. initialize first takes host and port from
 * the URL, then applies the URL's key=value pairs, then the Properties entries, then the INI
 * section. Each value goes through set, which looks the key up case-insensitively in a cached
 * alias map and calls the matching setX(String) setter by reflection. Because every source calls
 * the setter again, INI values replace Properties values, which replace URL values. ${...}
 * variables in the URL and in INI lines are expanded from the environment and system properties.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.apache.logging.log4j.core.lookup.StrSubstitutor;
import org.apache.logging.log4j.core.util.Throwables;

public final class DvDataSourceFactory extends DvChildObject<DvNullObject> implements ObjectFactory {

    /**
     * Parses an INI file into key/value pairs before any section header (global) and per-section
     * maps. A repeated key in the same scope keeps its last value. Lines that match neither
     * pattern are ignored.
     */
    static class IniFile {
        /**
         * The whole line must be a bracketed name, with optional surrounding whitespace, and the
         * name cannot contain ']'; for example "  [prod]  " gives section "prod".
         */
        private final Pattern sectionPattern = Pattern.compile("\\s*\\[([^]]*)\\]\\s*");
        /**
         * The key group excludes '=', so the split is at the first '=' and the value may itself
         * hold '='; for example "url = a=b" gives key "url" and value "a=b" after trimming.
         */
        private final Pattern keyValuePattern = Pattern.compile("\\s*([^=]*)=(.*)");

        private final Map<String, String> globalMap = new HashMap<>();
        private final Map<String, Map<String, String>> sectionMap = new HashMap<>();

        IniFile(final String pathStr, final Charset charset) throws IOException {
            load(pathStr, charset);
        }

        public Object getGlobal(final String key) {
            return globalMap.get(key);
        }

        Map<String, String> getGlobalMap() {
            return globalMap;
        }

        Map<String, String> getSection(final String section) {
            return sectionMap.get(section);
        }

        Map<String, Map<String, String>> getSectionMap() {
            return sectionMap;
        }

        void load(final String pathStr, final Charset charset) throws IOException {
            final Path path = Paths.get(pathStr);
            String section = null;
            for (final String aLine : Files.readAllLines(path, charset)) {
                // Substitution runs before matching, so an expanded variable can form a section
                // header or a key/value line.
                final String line = substituteVariables(aLine);
                final Matcher sectionMatcher = sectionPattern.matcher(line);
                if (sectionMatcher.matches()) {
                    // This section stays in force for all following lines until the next header.
                    section = Strings.trim(sectionMatcher.group(1));
                    continue;
                }
                final Matcher kvMatcher = keyValuePattern.matcher(line);
                if (kvMatcher.matches()) {
                    final String key = Strings.trim(kvMatcher.group(1));
                    // Only lines containing '=' reach this check; a comment line without '='
                    // already fails both patterns and is skipped.
                    if (key.startsWith("#") || key.startsWith(";")) {
                        continue;
                    }
                    final String value = Strings.trim(kvMatcher.group(2));
                    if (section == null) {
                        globalMap.put(key, value);
                    } else {
                        Map<String, String> keyValueMap = sectionMap.get(section);
                        if (keyValueMap == null) {
                            // The map for a section is created on its first key, so a header with
                            // no keys leaves no entry, and getSection returns null for it.
                            sectionMap.put(section, keyValueMap = new HashMap<>());
                        }
                        keyValueMap.put(key, value);
                    }
                }
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("IniFile [globalMap=");
            builder.append(globalMap);
            builder.append(", sectionMap=");
            builder.append(sectionMap);
            builder.append("]");
            return builder.toString();
        }

    }

    private static final DvDataSourceFactory DEFAULT = new DvDataSourceFactory();

    static DvDataSource create(final String url, final Properties info) throws SQLException {
        return getDefault().createDvDataSource(url, info);
    }

    private static Map<String, DvDriverPropertyInfo> AliasMap;

    /**
     * Gets the alias property names.
     *
     * @return the alias property names.
     */
    private static Map<String, DvDriverPropertyInfo> getAliasMap() {
        // Built once on first use and then reused for every lookup.
        if (AliasMap != null) {
            return AliasMap;
        }
        final Map<String, DvDriverPropertyInfo> tempMap = new HashMap<>();
        for (final Map.Entry<String, DvDriverPropertyInfo> property : DvDataSource.getDefaultDriverPropertyInfoMap().entrySet()) {
            final DvDriverPropertyInfo propertyInfo = property.getValue();
            // Both the canonical name and every alias map to the same info, upper-cased, so
            // lookups ignore letter case.
            tempMap.put(Strings.toNeutralUpperCase(propertyInfo.name), propertyInfo);
            for (final String alias : propertyInfo.aliases) {
                tempMap.put(Strings.toNeutralUpperCase(alias), propertyInfo);
            }
        }
        AliasMap = tempMap;
        return AliasMap;
    }

    static DvDataSourceFactory getDefault() {
        return DEFAULT;
    }

    public DvDataSourceFactory() {
        super(null);
    }

    DvDataSource createDvDataSource(final String urlStr, final Properties info) throws SQLDataException {
        // A non-null URL that the driver does not accept returns null instead of failing; a null
        // URL builds a data source from properties alone.
        if (urlStr != null && !DvDriver.acceptsURL0(urlStr)) {
            return null;
        }
        final DvDataSource ds = new DvDataSource(this);
        initialize(ds, urlStr, info);
        return ds;
    }

    private static String substituteVariables(final String src) {
        // A raw map is used because system properties are Object-keyed; they are added after the
        // environment, so a system property replaces an environment variable of the same name.
        final Map map = new HashMap();
        map.putAll(System.getenv());
        map.putAll(System.getProperties());
        return StrSubstitutor.replace(src, map);
    }

    void initialize(final DvDataSource ds, final String aUrlStr, final Properties info) throws SQLDataException {
        final String schemePrefix = DvConnectStringConstants.SCHEME_PREFIX_STR; // "//" (two forward slashes)
        // Only the property keys are logged, values may hold a password
        debug("Initializing data source for url=%s, info=%s", aUrlStr, info == null ? null : info.keySet());
        String sub = null;
        // Parse URL
        if (aUrlStr != null) {
            final String urlStr = substituteVariables(aUrlStr);
            debug("Url with substituted variables: %s", urlStr);
            // By default the text after DEFAULT is kept; the shadow prefix below replaces this
            // offset.
            int prefixIndex = DvConnectStringConstants.DEFAULT.length();
            if (urlStr.toLowerCase().startsWith(DvConnectStringConstants.SHADOW_PREFIX)) {
                // Remove the shadow prefix, in any letter case as acceptsURL takes it
                prefixIndex = DvConnectStringConstants.SHADOW_PREFIX.length();
            }
            // sub is everything after the prefix, for example "://h:1;a=b" when the URL is DEFAULT
            // + "://h:1;a=b".
            sub = urlStr.trim().substring(prefixIndex);
            if (Strings.isNotBlank(sub)) {
                // Drops the ':' that separates the prefix from the rest.
                if (sub.charAt(0) == DvConnectStringConstants.PART_SEP_CHAR) {
                    sub = sub.substring(1);
                }
                // Remove two forward slashes
                if (sub.startsWith(schemePrefix)) {
                    sub = sub.substring(schemePrefix.length());
                    // Worked example: "h:1;a=b" gives uriEnd 3, hostPort "h:1", then sub "a=b",
                    // host "h" and port "1".
                    int uriEnd = sub.indexOf(DvConnectStringConstants.PROP_SEP_CHAR);
                    if (uriEnd < 0) {
                        uriEnd = sub.length();
                    }
                    final String hostPort = sub.substring(0, uriEnd);
                    // Existence of an equals sign indicates that a host:port pair does not exist.
                    if (hostPort.indexOf(DvConnectStringConstants.PROP_KEYVAK_SEP_CHAR) == -1) {
                        // When a ';' follows the host part, sub is cut to the property list that
                        // comes after it.
                        if (uriEnd < sub.length()) {
                            sub = sub.substring(uriEnd + 1);
                        }

                        int colon;
                        final String host;
                        // A bracketed IPv6 host keeps its brackets, and the port colon is searched
                        // only after ']'; for example "[::1]:5000" gives host "[::1]" and port
                        // "5000".
                        if (!hostPort.isEmpty() && hostPort.charAt(0) == DvConnectStringConstants.BRACKET_OPEN) {
                            final int closeB = hostPort.indexOf(DvConnectStringConstants.BRACKET_CLOSE);
                            colon = hostPort.indexOf(DvConnectStringConstants.PART_SEP_CHAR, closeB);
                            if (colon < 0) {
                                colon = hostPort.length();
                            }
                            host = hostPort.substring(0, closeB + 1);
                        } else {
                            colon = hostPort.indexOf(DvConnectStringConstants.PART_SEP_CHAR);
                            if (colon < 0) {
                                colon = hostPort.length();
                            }
                            host = hostPort.substring(0, colon).trim();
                        }

                        if (Strings.isNotBlank(host)) {
                            ds.setHost(host);
                        }

                        // The port is set only when a colon was found, so "h" alone sets the host
                        // and leaves the port unchanged.
                        if (colon < hostPort.length()) {
                            final String port = hostPort.substring(colon + 1).trim();
                            if (Strings.isNotBlank(port)) {
                                ds.setPort(port);
                            }
                        }
                    }
                }
            }
        }
        // Parse properties
        if (Strings.isNotBlank(sub)) {
            // Each match yields a key and an optional value; for example "a=b;c=d" gives ("a","b")
            // and then ("c","d"). A key without '=' passes a null value to the setter.
            final Matcher matcher = DvConnectStringConstants.KEY_VALUE_PATTERN.matcher(sub);
            while (matcher.find()) {
                String key = matcher.group(1).trim();
                String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                if (value != null) {
                    value = value.trim();
                }
                this.set(ds, key, value, "connect string");
            }
        }
        if (info != null) {
            for (final Map.Entry<Object, Object> entry : info.entrySet()) {
                // Keys and values are turned into strings with toString; these calls come after
                // the connect-string pairs, so they override them.
                this.set(ds, entry.getKey().toString(), entry.getValue().toString(), "property info");
            }
        }
        // Runs last, after the URL and properties have set the data source, so either of them can
        // choose the INI path, section and charset.
        loadOptionalIniFile(ds);
    }

    private String getFieldName(final String ucKey) {
        final DvDriverPropertyInfo propertyInfo = getAliasMap().get(ucKey);
        if (propertyInfo == null) {
            return null;
        }
        return propertyInfo.fieldName;
    }

    /**
     * <p>
     * The method {@code getObjectInstance(Object, Name, Context, Hashtable<?,?>)} comes from the Java Naming and Directory Interface, JNDI API.
     * This creates and returns a {@link DvDataSource} when the object is a {@link Reference} naming class {@link DvDataSource}.
     * </p>
     *
     * @param obj
     *            the object to convert.
     * @param name
     *            the name of the object.
     * @param nameCtx
     *            the naming context.
     * @param environment
     *            the environment.
     * @return the {@link DvDataSource} or otherwise {@code null}.
     * @throws Exception
     *             declared by JNDI.
     */
    @Override
    public Object getObjectInstance(final Object obj, final Name name, final Context nameCtx, final Hashtable<?, ?> environment) throws Exception {
        // traceEntry returns the label that traceExit uses to pair the exit with this entry.
        final String method = traceEntry("getObjectInstance(obj=%s, name=%s, nameCtx=%s, environment=%s)", obj, name, nameCtx, environment);
        Object object = null;
        if (obj instanceof Reference) {
            final Reference ref = (Reference) obj;
            // Only references naming DvDataSource are handled; any other object yields null, which
            // JNDI treats as this factory declining. The "url" address is the only content read.
            if (ref.getClassName().equals(DvDataSource.class.getName())) {
                object = createDvDataSource((String) ref.get("url").getContent(), null);
            }
        }
        traceExit(method, object);
        return object;
    }

    private void loadOptionalIniFile(final DvDataSource ds) throws SQLDataException {
        final String envVar = ds.getIniFileEnvironmentVariable();
        final String dsn = ds.getIniFileDataSourceName();
        final String envVarPath = System.getenv(envVar);
        final String dsIniPath = ds.getIniFile();
        // Prefer the INI file path set on the data source (if any), otherwise the environment variable.
        final String actualPath = Strings.isNotEmpty(dsIniPath) ? dsIniPath : envVarPath;
        trace("IniFile envVar = [%s], dsn = [%s], envVarPath = [%s], dsIniPath = [%s]", envVar, dsn, envVarPath, dsIniPath);
        // Both a path and a section name are required; if either is missing, no INI file is read.
        if (Strings.isEmpty(actualPath) || Strings.isEmpty(dsn)) {
            return;
        }
        final Charset iniFileCharset = ds.getIniFileCharset();
        try {
            debug("Loading INI file %s", actualPath);
            final IniFile iniFile = new IniFile(actualPath, iniFileCharset);
            final Map<String, String> section = iniFile.getSection(dsn);
            if (section == null) {
                // A missing section is an error, whereas unknown keys inside a found section only
                // produce warnings in set.
                throw throwingSQLDataException("Section [%s] not found in INI file [%s]", dsn, actualPath);
            }
            for (final Map.Entry<String, String> entry : section.entrySet()) {
                set(ds, entry.getKey(), entry.getValue(), "INI file");
            }
        } catch (final IOException e) {
            // Read failures, including a missing file or undecodable bytes, are rethrown as
            // SQLDataException with the path and charset.
            throw throwingSQLDataException(e, "actualPath=%s, iniFileCharset=%s", actualPath, iniFileCharset);
        }
    }

    /**
     * Sets a property in a {@link DvDataSource}.
     *
     * @param ds
     *            the data source to set.
     * @param key
     *            the property key.
     * @param value
     *            the property value.
     * @param source
     *            where the property comes from, used in messages.
     */
    private void set(final DvDataSource ds, final String key, final String value, final String source) {
        // Upper-casing matches the alias map's keys, so "user", "User" and "USER" resolve alike.
        final String ucKey = Strings.toNeutralUpperCase(key);
        final String fieldName = getFieldName(ucKey);
        if (fieldName == null) {
            // An unknown key is logged and skipped, so it never stops the data source from being
            // built.
            warn(DvMarkers.PROPERTY_UNKNOWN, "Unknown %s key \"%s\" (\"%s\"), value not set: \"%s\"", source, key, ucKey, value);
            return;
        }
        // The setter name comes from the field name, for example "host" becomes "setHost".
        // getMethod finds only public methods that take one String.
        final String name = "set" + Strings.capitalize(fieldName);
        try {
            final Method method = DvDataSource.class.getMethod(name, String.class);
            method.invoke(ds, value);
        } catch (final SecurityException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
            // Reflection failures, including an exception thrown by the setter itself, are
            // reported with their root cause as an UnsupportedOperationException.
            final Throwable rootCause = Throwables.getRootCause(e);
            throw throwingUnsupportedOperationException(e, "Problem calling %s to set %s key \"%s\" (\"%s\"), value not set: \"%s\", field: \"%s\"; root cause: %s",
                    name + "(String)", source, key, ucKey, value, fieldName, rootCause);
        }
    }

}
