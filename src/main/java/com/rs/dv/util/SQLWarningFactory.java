/*
 * Creates an SQLWarning with a wrapped reason and logs it twice before returning it. The first
 * entry is its text under SQL_WARNING. The second logs the warning as a throwable with an empty
 * message under a per-class marker. That marker's parent is SQL_WARNING_EX, so filters can choose
 * the one-line summary, the stack trace, or both.
 */
package com.rs.dv.util;

import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvMessages;

import java.sql.SQLWarning;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

public final class SQLWarningFactory {

    private static final Logger LOGGER = LogManager.getLogger(SQLWarningFactory.class);

    public static SQLWarning create(final String reason, final String sqlState, final int vendorCode) {
        return log(new SQLWarning(DvMessages.wrap(reason), sqlState, vendorCode));
    }

    private static SQLWarning log(final SQLWarning sqlWarning) {
        LOGGER.warn(DvMarkers.SQL_WARNING, sqlWarning.toString());
        // Marker named after the warning's class, with SQL_WARNING_EX as parent, for the stack trace
        final Marker marker = MarkerManager.getMarker(sqlWarning.getClass().getName())
        		.setParents(DvMarkers.SQL_WARNING_EX);
        LOGGER.warn(marker, "", sqlWarning);
        return sqlWarning;
    }

}
