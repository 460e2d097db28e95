package com.rs.jdbc.dv;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Pre-defined markers for internal Apache Log4j logging.
 * <p>
 * A {@link Marker} is a named String token used by Log4j to filter logging
 * messages.
 * </p>
 */
public final class DvMarkers {

    // @formatter:off
    /**
     * Marker for logging driver version information.
     */
    public static final Marker BANNER = createMarker("DV.BANNER");

    /**
     * Marker field for buffers received from the Dv server.
     */
    public final static Marker BUFFER = createMarker("DV.BUFFER");

    /**
     * Marker field for compressed buffers received from the Dv server.
     */
    public final static Marker BUFFER_COMPRESSED = createBufferMarker("DV.BUFFER.COMPRESSED");

    /**
     * Marker for logging decompressed byte arrays.
     */
    public final static Marker BUFFER_DECOMPRESSED = createBufferMarker("DV.BUFFER.DECOMPRESSED");

    /**
     * Marker for logging buffer descriptions.
     */
    public final static Marker BUFFER_DESCRIPTION = createBufferMarker("DV.BUFFER.DESCRIPTION");

    /**
     * Marker for logging buffer descriptions while connecting.
     */
    public final static Marker BUFFER_DESCRIPTION_CONNECT = createBufferMarker("DV.BUFFER.DESCRIPTION.CONNECT")
            .setParents(BUFFER_DESCRIPTION);

    /**
     * Marker for logging buffer headers.
     */
    public final static Marker BUFFER_HEADER = createBufferMarker("DV.BUFFER.HEADER");

    /**
     * Marker for logging buffer parameters.
     */
    public final static Marker BUFFER_PARAM = createBufferMarker("DV.BUFFER.PARAM");

    /**
     * Marker field for uncompressed buffers received from the Dv server.
     */
    public final static Marker BUFFER_UNCOMPRESSED = createBufferMarker("DV.BUFFER.UNCOMPRESSED");

    /**
     * Marker for logging driver configuration information.
     */
    public static final Marker CONFIG = createMarker("DV.CONFIG");

    /**
     * Marker for logging communication related information.
     */
    public static final Marker COMM = createMarker("DV.COMM");

    /**
     * Marker for logging socket read/write data.
     */
    public static final Marker COMM_SOCKET = createMarker("DV.COMM.SOCKET").setParents(COMM);

    /**
     * Marker for logging metadata.
     */
    public static final Marker META_DATA = createMarker("DV.METADATA");

    /**
     * Created without a parent, so filtering on another marker does not include it.
     */
    public static final Marker PROPERTY_UNKNOWN = createMarker("DV.PROPERTY.UNKNOWN");

    /**
     * Marker field for rows received from the Dv server.
     */
    public final static Marker ROW = createMarker("DV.ROW");

    /**
     * Marker field for SQL statements sent to and received from the Dv server.
     */
    public final static Marker SQL = createMarker("DV.SQL");

    /**
     * Marker field for Batch SQL statements sent to the server.
     */
    public final static Marker SQL_BATCH_SERVER = createSQLMarker("DV.SQL.BATCH.SERVER");

    /**
     * Marker field for Batch SQL statements sent to the server with user
     * parameters filled.
     */
    public final static Marker SQL_BATCH_USER = createSQLMarker("DV.SQL.BATCH.USER");

    /**
     * Marker field for PrepareStatement statements sent to the server with user
     * parameters filled.
     */
    public final static Marker SQL_PREPARE = createSQLMarker("DV.SQL.PREPARE.USER");

    /**
     * For SQL statements in post processing.
     */
    public final static Marker SQL_QUERY_POST = createSQLMarker("DV.SQL.QUERY.POST");

    /**
     * Marker field for SQL statements sent to the server.
     */
    public final static Marker SQL_QUERY_SERVER = createSQLMarker("DV.SQL.QUERY.SERVER");

    /**
     * Marker field for SQL statements sent to the server with user parameters
     * set.
     */
    public final static Marker SQL_QUERY_USER = createSQLMarker("DV.SQL.QUERY.USER");

    /**
     * Marker field for Update SQL statements sent to the server.
     */
    public final static Marker SQL_UPDATE_SERVER = createSQLMarker("DV.SQL.UPDATE.SERVER");

    /**
     * Marker field for Update SQL statements sent to the server with user
     * parameters set.
     */
    public final static Marker SQL_UPDATE_USER = createSQLMarker("DV.SQL.UPDATE.USER");

    /**
     * Marker field for SQL warnings.
     */
    public final static Marker SQL_WARNING = createSQLMarker("DV.SQL.WARNING");

    /**
     * Marker field for SQL warnings, when logged as SQLException.
     */
    public final static Marker SQL_WARNING_EX = createSQLMarker("DV.SQL.WARNING_EX");

    /**
     * Marker field for statistics information.
     */
    public final static Marker STATS = createMarker("DV.STATS");

    /**
     * Used for close and future-wait logging in the MapReduce result sets.
     */
    public static final Marker CLOSE = createMarker("DV.CLOSE");

    // @formatter:on

    private static Marker createBufferMarker(final String name) {
        // BUFFER and SQL are declared above their children, so they are already initialized when
        // children are created. setParents replaces parents, so BUFFER_DESCRIPTION_CONNECT keeps
        // BUFFER only as an ancestor through BUFFER_DESCRIPTION.
        return createMarker(name).setParents(BUFFER);
    }

    /**
     * MarkerManager returns the same Marker for the same name, so parents set here apply wherever
     * that name is used.
     */
    private static Marker createMarker(final String name) {
        return MarkerManager.getMarker(name);
    }

    private static Marker createSQLMarker(final String name) {
        return createMarker(name).setParents(SQL);
    }
}
