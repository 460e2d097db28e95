/*
 * Registers one shared DvDriver with DriverManager when the class is loaded, and serves the JDBC
 * driver calls. These are URL acceptance, connections through a data source built from the URL and
 * properties, property info and the version numbers. The public calls are traced on entry and
 * exit. Before tracing, the password is removed from the URL and the properties.
 */
package com.rs.jdbc.dv;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collection;
import java.util.Properties;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * The driver.
 */
public class DvDriver extends DvChildObject<DvNullObject> implements Driver {

    private static final DvDriver INSTANCE = new DvDriver();
    private static final String BANNER;
    private static final String PRODUCT;
    /**
     * Guarded by the synchronized register method, so repeated calls register the instance only
     * once.
     */
    private static volatile boolean registered;

    static {
        PRODUCT = DvMessages.getProductCategory() + ' ' + DvMessages.getDriverProductName();
        BANNER = String.format("%s %s", DvVersion.getImplementationTitle(), DvVersion.getDriverVersion());

        // INSTANCE is declared above this block, so it is already built when register passes it to
        // DriverManager.
        register();
    }

    /**
     * Accepts a URL that starts with the START prefix, one equal to DEFAULT, or one whose
     * lowercase form begins with "jdbc:datadirect:shadow". A null URL is rejected.
     */
    static boolean acceptsURL0(String url) {
        if (url == null)
            return false;
        
        if (url.startsWith(DvConnectStringConstants.START) || url.equals(DvConnectStringConstants.DEFAULT)) {
            return true;
        }

        if(!url.toLowerCase().startsWith("jdbc:datadirect:shadow")) {
        	return false;
        }
        
        return true;
    }

    static String getBanner() {
        return BANNER;
    }

    /**
     * This is used by {@link DvDatabaseMetaData}.
     * 
     * @return The driver name
     */
    static String getDriverName() {
        return PRODUCT;
    }

    static final String getProduct(Manifest manifest) {
        return manifest.getMainAttributes().getValue("Implementation-Title");
    }

    static final String getVersion(Manifest manifest) {
        return manifest.getMainAttributes().getValue("Implementation-Version");
    }

    /**
     * Prints the driver info.
     * 
     * @param args
     *            program arguments
     * @throws IOException
     *             if an I/O problem occurs
     * @throws URISyntaxException
     */
    public static void main(String[] args) throws IOException, URISyntaxException {
        DvDriverInfo.main(args);
    }

    /**
     * The flag is set before registerDriver is called, so later calls do not retry a failed
     * registration. Any exception is printed to System.err and to the DriverManager log instead of
     * being thrown, and INSTANCE is returned either way.
     */
    public static synchronized DvDriver register() {
        try {
            if (!registered) {
                registered = true;
                DriverManager.registerDriver(INSTANCE);
            }
        } catch (Exception e) {
            if(System.err != null) {
                System.err.println(e);
            }
            DriverManager.println(e.toString());
        }

        return INSTANCE;
    }

    public DvDriver() {
        super(null);
    }

    @Override
    public boolean acceptsURL(String url) {
        String method = traceEntry("acceptsURL(url=%s)", toSafeUrl(url));
        boolean result = acceptsURL0(url);
        traceExit(method, result);
        return result;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        String method = traceEntry("connect(url=%s, info=%s)", toSafeUrl(url), toSafeProperties(info));
        Connection result = connect0(url, info);
        traceExit(method, result);
        return result;
    }

    protected Connection connect0(String url, Properties info) throws SQLException {
        DvDataSource ds = DvDataSourceFactory.create(url, info);
        // A null data source from the factory gives a null connection. Under the Driver.connect
        // contract, null tells the caller that the URL is not for this driver.
        return ds != null ? ds.getConnection() : null;
    }

    @Override
    public int getMajorVersion() {
        return DvVersion.getDriverMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return DvVersion.getDriverMinorVersion();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws; this driver has no parent logger.
        throw throwing(new SQLFeatureNotSupportedException(
                DvMessages.wrap("javax.sql.CommonDataSource.getParentLogger() not supported")));
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        String method = traceEntry("getPropertyInfo(url=%s,info=%s", toSafeUrl(url), toSafeProperties(info));
        DvDriverPropertyInfo[] result = getPropertyInfo0(url, info);
        traceExit(method, result);
        return result;
    }

    /**
     * Ignores url and info, and returns every entry of the default property map.
     */
    private DvDriverPropertyInfo[] getPropertyInfo0(String url, Properties info) {
        Collection<DvDriverPropertyInfo> values = DvDataSource.getDefaultDriverPropertyInfoMap().values();
        return values.toArray(new DvDriverPropertyInfo[values.size()]);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Gets a clone of the given {@link Properties} with the "password" property removed.
     * 
     * @param info
     *            The properties to make safe
     * @return The same properties with the "password" property removed
     */
    Properties toSafeProperties(Properties info) {
        // Returns the caller's own object when there is no "password" key; the key match is case
        // sensitive. Otherwise the password is removed from a clone, so the caller's properties
        // are not changed.
        Properties safeInfo = info;
        if (info != null && info.containsKey("password")) {
            safeInfo = (Properties) info.clone();
            safeInfo.remove("password");
        }
        return safeInfo;
    }

    /**
     * Gets the given URL string with the "password" property removed.
     * 
     * @param url
     *            The URL to make safe
     * @return The same URL with the "password" property removed
     */
    protected String toSafeUrl(String url) {
        // Removes only the first "password" and its value. Example: "a;user=u;password=p;port=1"
        // finds '=' after the name and ';' after that, and gives "a;user=u;port=1". With no ';'
        // after the value, everything from "password" to the end is dropped. With no '=' after the
        // name, the URL is returned unchanged.
        String safeUrl = url;
        if (url != null && url.contains("password")) {
            int pIndex = url.indexOf("password");
            if (pIndex >= 0) {
                int kvsIndex = url.indexOf('=', pIndex);
                if (kvsIndex > pIndex) {
                    int end = url.indexOf(';', kvsIndex);
                    if (end < 0) {
                        end = url.length();
                    } else {
                        end = Math.min(end + 1, url.length());
                    }
                    safeUrl = url.substring(0, pIndex) + url.substring(end, url.length());
                }
            }
        }
        return safeUrl;
    }

}
