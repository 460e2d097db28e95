package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;
import com.rs.dv.util.SystemProperties;
import com.rs.jdbc.dv.log.DvStaticLogger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.sql.DriverManager;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Indicates driver version information.
 *
 */
public final class DvVersion {
    /**
     * Set -DDvVersion.debug=true to print the manifest lookup steps. This field is declared above
     * the static block because getManifest reads it during class initialization.
     */
    private static final boolean DEBUG = Boolean.getBoolean(DvVersion.class.getSimpleName() + ".debug");
    private static final long DEFAULT_CI_BUILD_NUMBER = 0;
    private static final int DEFAULT_MAJOR_VERSION = 3;
    private static final int DEFAULT_MINOR_VERSION = 1;
    /**
     * Assigned exactly once, in the static block.
     */
    private static final boolean hasManifest;
    /** Provides the implementation title from the jar manifest file when present or a default in development environments. */
    private static String IMPLEMENTATION_TITLE;
    /** The date and time at which the driver was last compiled. */
    private static long LAST_COMPILED_MILLIS;
    private static int MAJOR_VERSION;
    private static int MINOR_VERSION;
    private static long MAINT_VERSION;
    private static String VERSION;

    static {
        // Any exception is printed and rethrown, so class initialization fails and later uses of
        // the class throw NoClassDefFoundError.
        try {
            final Manifest manifest = getManifest();
            hasManifest = manifest != null;
            // Without a manifest, as when running from a class directory, the defaults give a
            // version such as "3.1-SNAPSHOT compiled on ... (non-jar build)".
            if (!hasManifest) {
                MAJOR_VERSION = DEFAULT_MAJOR_VERSION;
                MINOR_VERSION = DEFAULT_MINOR_VERSION;
                MAINT_VERSION = DEFAULT_CI_BUILD_NUMBER;
                // This is -1 when the class was not loaded from a file URL.
                LAST_COMPILED_MILLIS = getClassFileTime();
                VERSION = String.format("%d.%d-SNAPSHOT compiled on %tFT%tT by %s (non-jar build)", DEFAULT_MAJOR_VERSION, DEFAULT_MINOR_VERSION, LAST_COMPILED_MILLIS, LAST_COMPILED_MILLIS, SystemProperties.getUserName("UnknownUser"));
                IMPLEMENTATION_TITLE = String.format("%s %s", DvMessages.getProductCategory(), DvMessages.getDriverProductName());
            } else {
                final Package pkg = DvVersion.class.getPackage();
                final String version;
                if (pkg != null && pkg.getImplementationVersion() != null) {
                    // A package without an Implementation-Version falls back to the manifest.
                    version = pkg.getImplementationVersion();
                } else {
                    version = getImplementationVersion(manifest);
                }
                // Only SNAPSHOT versions get a space and the Implementation-Build value appended.
                // A missing attribute appends " null".
                final String build = version.contains("SNAPSHOT") ? (' ' + getImplementationBuild(manifest)) : "";
                VERSION = version + build;
                // Bnd-LastModified must be present and a decimal long; otherwise
                // NumberFormatException makes initialization fail.
                LAST_COMPILED_MILLIS = Long.parseLong(getBndLastModified(manifest));
                IMPLEMENTATION_TITLE = getImplementationTitle(manifest);
                // Version parts are separated by '.' or '-': major.minor[.maint]...
                final String[] split = version.split("[\\.-]");
                // Parts that are not numeric fall back to the defaults.
                MAJOR_VERSION = parseIntSafely(split[0], DEFAULT_MAJOR_VERSION);
                MINOR_VERSION = parseIntSafely(split[1], DEFAULT_MINOR_VERSION);
                if (split.length > 2) {
                    MAINT_VERSION = parseLongSafely(split[2], DEFAULT_CI_BUILD_NUMBER);
                } else {
                    // No maintenance version in the version string
                    MAINT_VERSION = DEFAULT_CI_BUILD_NUMBER;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    private static void classInitError(final String message, final Object... args) {
        System.err.printf(message, args);
    }
    /**
     * Accepts exactly one format argument.
     */
    private static void debug(final String format, final Object args) {
        if (DEBUG) {
            System.out.printf(format, args);
        }
    }
    static final String getBndLastModified(final Manifest manifest) {
        requireNonNullManifest(manifest);
        return manifest.getMainAttributes().getValue("Bnd-LastModified");
    }
    /**
     * The last modification time of this class file.
     *
     * @return The last modification time of this class file, or -1 if unknown.
     */
    private static long getClassFileTime() {
        final Class<?> currentClass = DvVersion.class;
        final URL resource = currentClass.getResource(currentClass.getSimpleName() + ".class");
        // Only a file URL, as when loading from a class directory, has a readable timestamp;
        // classes loaded from a jar get -1.
        if (resource != null && resource.getProtocol().equals("file")) {
            try {
                return new File(resource.toURI()).lastModified();
            } catch (final URISyntaxException e) {
                DvStaticLogger.catching(e);
            }
        }
        return -1l;
    }
    /**
     * When was the source last compiled.
     *
     * @return The last compile date.
     */
    public static long getCompileTimeMillis() {
        return LAST_COMPILED_MILLIS;
    }
    /**
     * The driver's major version.
     *
     * @return The major version.
     */
    public static int getDriverMajorVersion() {
        return MAJOR_VERSION;
    }
    /**
     * The driver's minor version.
     *
     * @return The minor version.
     */
    public static int getDriverMinorVersion() {
        return MINOR_VERSION;
    }
    /**
     * The driver's version string.
     *
     * @return The version string.
     */
    public static String getDriverVersion() {
        return VERSION;
    }
    static final String getImplementationBuild(final Manifest manifest) {
        requireNonNullManifest(manifest);
        return manifest.getMainAttributes().getValue("Implementation-Build");
    }
    /**
     * Gets the implementation title.
     *
     * @return The implementation title.
     */
    static String getImplementationTitle() {
        return IMPLEMENTATION_TITLE;
    }
    private static final String getImplementationTitle(final Manifest manifest) {
        requireNonNullManifest(manifest);
        return manifest.getMainAttributes().getValue("Implementation-Title");
    }
    private static final String getImplementationVersion(final Manifest manifest) {
        requireNonNullManifest(manifest);
        return manifest.getMainAttributes().getValue("Implementation-Version");
    }
    /**
     * Gets the maintenance version, the third part of major.minor.maint.
     *
     * @return the maintenance version
     */
    public static long getMaintVersion() {
        return MAINT_VERSION;
    }
    /**
     * Gets the major version.
     *
     * @return The driver major version.
     */
    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }
    /**
     * Gets the manifest of the jar this class was loaded from.
     *
     * @return The manifest, or null if there is none.
     */
    public static final Manifest getManifest() {
        // This method is public but is also called during class initialization. Every failure is
        // printed or logged and returns null, which selects the development defaults.
        final Class<DvVersion> clazz = DvVersion.class;
        final ProtectionDomain protectionDomain = clazz.getProtectionDomain();
        if (protectionDomain == null) {
            classInitError("ProtectionDomain is null for %s", clazz);
            return null;
        }
        final CodeSource codeSource = protectionDomain.getCodeSource();
        if (codeSource == null) {
            classInitError("CodeSource is null for protectionDomain=%s, clazz=%s", protectionDomain, clazz);
            return null;
        }
        final URL locationUrl = codeSource.getLocation();
        if (locationUrl == null) {
            classInitError("Location URL is null for codeSource=%s, protectionDomain=%s, clazz=%s", codeSource, protectionDomain, clazz);
            return null;
        }
        try {
            final String urlFileString = locationUrl.getFile();
            File file = new File(urlFileString);
            debug("file = %s%n", file);
            // A directory code source means classes loaded from disk, which carry no jar manifest.
            if (file.isDirectory()) {
                return null; // No Manifest
            }
            // The URL path is tried as-is first.
            if (file.exists()) {
                try (JarFile jarFile = new JarFile(file)) {
                    debug("jarFile = %s%n", jarFile);
                    return jarFile.getManifest();
                }
            }
            debug("urlFileString = %s%n", urlFileString);
            // getFile keeps escapes such as %20, so the path is decoded with the default charset
            // and tried again.
            final URI uri = Strings.toURI(urlFileString);
            debug("uri = %s%n", uri);
            final String fileName = URLDecoder.decode(uri.toString(), Charset.defaultCharset().name());
            debug("fileName = %s%n", fileName);
            file = new File(fileName);
            if (file.exists()) {
                try (JarFile jarFile = new JarFile(file)) {
                    debug("jarFile = %s%n", jarFile);
                    return jarFile.getManifest();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            DvStaticLogger.catching(e);
        }
        // Also reached when neither path exists.
        return null; // No Manifest!
    }
    /**
     * Gets the minor version.
     *
     * @return The driver minor version.
     */
    public static int getMinorVersion() {
        return MINOR_VERSION;
    }
    /**
     * Prints the driver banner to standard out.
     *
     * @param ignored
     *            Command line arguments which are ignored
     */
    public static void main(final String[] ignored) {
        DvVersion.println(DvDriver.getBanner());
    }
    /**
     * A bad part is reported to the DriverManager log and to standard error, and the default is
     * returned.
     */
    private static int parseIntSafely(final String s, final int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (final NumberFormatException e) {
            DriverManager.println(e.toString());
            e.printStackTrace();
            return defaultValue;
        }
    }
    private static long parseLongSafely(final String s, final long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (final NumberFormatException e) {
            DriverManager.println(e.toString());
            e.printStackTrace();
            return defaultValue;
        }
    }
    private static void println(final String string) {
        System.out.println(string);
    }
    private static void requireNonNullManifest(final Manifest manifest) {
        // Throws NullPointerException with the message "manifest".
        Objects.requireNonNull(manifest, "manifest");
    }
}
