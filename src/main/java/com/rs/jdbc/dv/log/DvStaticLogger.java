package com.rs.jdbc.dv.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logging for static code, such as class initialization, where no DvLogger instance is at hand.
 * It uses log4j only, so it is safe to call while driver classes are still being initialized.
 */
public final class DvStaticLogger {

    private static final Logger LOGGER = LogManager.getFormatterLogger(DvStaticLogger.class);

    /**
     * Logs a caught throwable as log4j's Logger.catching does: ERROR level, CATCHING marker.
     */
    public static void catching(final Throwable throwable) {
        LOGGER.catching(throwable);
    }

    private DvStaticLogger() {
    }
}
