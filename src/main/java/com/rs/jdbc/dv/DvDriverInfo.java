/*
 * Prints driver facts from the command line. It sets up a log4j2 context and logs the banner, the
 * class names, the default connect string, the two connect-string formats and every non-internal
 * connection property. Then it prints a short environment report to standard output, or the full
 * one with --info. The context is shut down in finally, whether or not the report succeeds.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.PrintStreamEnvironmentReporter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * A command-line tool that prints the driver information.
 */
public class DvDriverInfo {
    public static void main(String[] args) throws IOException, URISyntaxException {
        Class<DvDriverInfo> cls = DvDriverInfo.class;
        LoggerContext context = null;
        for (int i = 0; i < args.length; i++) {
            // "--defaultLogInit", matched after trimming and ignoring case, uses the existing
            // log4j context instead of the bundled configuration.
            if ("--defaultLogInit".equalsIgnoreCase(args[i].trim())) {
                context = LoggerContext.getContext(false);
            }
        }
        if (context == null) {
            // Without that flag, log4j is configured from the configuration resource bundled on
            // the class path.
            context = Configurator.initialize(cls.getName(), cls.getClassLoader(), "com/rs/dv/log4j2-DvDriverInfo.xml");
        }
        try {
            final Logger logger = context.getLogger(DvDriver.class.getName());
            logger.info(DvDriver.getBanner());
            logger.info("Driver class: {}", DvDriver.class.getName());
            logger.info("DataSource class: {}", DvDataSource.class.getName());
            logger.info("Default connect string: {}", new DvDataSource().getUrl());
            final String keyValue = "Key=Value;";
            // Example: START followed by "Key=Value;Key=Value;...".
            logger.info("Connect string format: {}", new StringBuilder().append(DvConnectStringConstants.START).append(keyValue)
                    .append(keyValue).append("...").toString());
            logger.info("Connect string URL format: {}",
                    new StringBuilder().append(DvConnectStringConstants.START).append("//").append("host").append(':')
                            .append("port").append(';').append(keyValue).append(keyValue).append("...").toString());
            logger.info("Connection properties (property names are case insensitive):");
            Map<String, DvDriverPropertyInfo> defaultDriverPropertyInfoMap = DvDataSource.getDefaultDriverPropertyInfoMap();
            for (Map.Entry<String, DvDriverPropertyInfo> entry : defaultDriverPropertyInfoMap.entrySet()) {
                // Internal properties are left out of the listing.
                if (!entry.getValue().internal) {
                    logger.info(entry.getValue().describe("  "));
                    logger.info("");
                }
            }

            PrintStreamEnvironmentReporter.reportMinEnv(System.out);
            boolean info = false;
            // The full environment is printed once for each "--info" argument, after the short
            // report.
            for (int i = 0; i < args.length; i++) {
                if ("--info".equalsIgnoreCase(args[i].trim())) {
                    info = true;
                    PrintStreamEnvironmentReporter.reportEnv(System.out);
                }
            }
            // With --info the closing hint is skipped; the return still runs the finally block.
            if (info) {
                return;
            }
            logger.info("");
            logger.info("Use --info to get an environment dump.");
        } finally {
            // Shuts down the context even when it came from getContext under --defaultLogInit.
            Configurator.shutdown(context);
        }
    }
}
