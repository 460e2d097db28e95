package com.rs.jdbc.dv.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.util.NetUtils;

/**
 * Creates the driver's log4j loggers and reconfigures log4j from a user-given configuration.
 */
public final class DvLoggerFactory {

    private static final DvLoggerFactory INSTANCE = new DvLoggerFactory();

    public static DvLoggerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the active log4j configuration with the one at configLocation: a file path (tried
     * first), or a URL, including the classpath: scheme. The configuration type follows the file
     * extension (.xml, .json, .yaml, .properties), as log4j decides it.
     *
     * @param configLocation
     *            the path or URL of a log4j 2 configuration
     * @throws IOException
     *             if no location is given, nothing can be read there, or log4j cannot make a
     *             configuration of it; the active configuration is then left as it is
     */
    public static void init(final String configLocation) throws IOException {
        if (configLocation == null || configLocation.trim().isEmpty()) {
            throw new FileNotFoundException("No log4j configuration location given");
        }
        final String location = configLocation.trim();
        // An existing file wins, so that a Windows path such as C:/logs/log4j2.xml is not read as
        // a URI with the scheme "C".
        final File file = new File(location);
        final URI uri = file.isFile() ? file.toURI() : NetUtils.toURI(location);
        // fromUri opens the location, so a missing or unreadable one is found out here.
        final ConfigurationSource source = ConfigurationSource.fromUri(uri);
        if (source == null) {
            throw new FileNotFoundException("Cannot read the log4j configuration " + location);
        }
        final LoggerContext context = LoggerContext.getContext(false);
        final Configuration configuration = ConfigurationFactory.getInstance().getConfiguration(context, source);
        if (configuration == null) {
            throw new IOException("log4j cannot make a configuration of " + location);
        }
        Configurator.reconfigure(configuration);
    }

    private DvLoggerFactory() {
    }

    /**
     * Returns a formatter logger (%-style placeholders) named "&lt;class name&gt;.&lt;name1&gt;.&lt;name2&gt;...",
     * so that configurations can choose loggers by driver class and then by instance (for
     * example a connection passes its host in domain order and its port). The class part is named
     * as LogManager names class loggers (the canonical name when there is one), so it matches the
     * logger of DvLogger.createFormatterLogger for the same class.
     *
     * @param clazz
     *            the class that logs
     * @param names
     *            the instance names, appended with their toString(); null, or null and empty
     *            elements, are skipped
     */
    public Logger getFormatterLogger(final Class<?> clazz, final Object... names) {
        final String canonicalName = clazz.getCanonicalName();
        final StringBuilder loggerName = new StringBuilder(canonicalName != null ? canonicalName : clazz.getName());
        if (names != null) {
            for (final Object name : names) {
                final String text = name == null ? null : name.toString();
                if (text != null && !text.isEmpty()) {
                    loggerName.append('.').append(text);
                }
            }
        }
        return LogManager.getFormatterLogger(loggerName.toString());
    }
}
