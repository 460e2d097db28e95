package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.util.ResourceBundle;

/**
 * Message prefix and product names are read once from an optional resource bundle, with built-in
 * defaults.
 */
public final class DvMessages {

    public static final String MSG_PREFIX;
    private static final String MSG_PREFIX_FORMAT;
    private static final String PRODUCT_CATEGORY;
    private static final String DRIVER_PRODUCT_NAME;
    private static final String PROXY_PRODUCT_NAME;

    static final String CONNECTION_STRING_COMPANY_ID;

    static {
        // OEM
        ResourceBundle resourceBundle = null;
        // A missing bundle is printed rather than thrown, so class initialization still succeeds
        // and every value falls back to its default.
        try {
            resourceBundle = ResourceBundle.getBundle("com/rs/dv/dv-oem");
        } catch (Exception e) {
            // java.util.MissingResourceException: Can't find bundle for base
            // name com/rs/dv/dv-oem, locale en_US
            e.printStackTrace();
        }
        MSG_PREFIX_FORMAT = get(resourceBundle, "MSG_PREFIX_FORMAT", "[%s][%s][%s] ");
        PRODUCT_CATEGORY = get(resourceBundle, "PRODUCT_CATEGORY", "DV");
        DRIVER_PRODUCT_NAME = get(resourceBundle, "DRIVER_PRODUCT_NAME", "JDBC Driver");
        // Must run after its three parts are set. With the defaults the prefix is "[DV][JDBC
        // Driver][" + driver version + "] ".
        MSG_PREFIX = String.format(MSG_PREFIX_FORMAT, PRODUCT_CATEGORY, DRIVER_PRODUCT_NAME, DvVersion.getDriverVersion());
        CONNECTION_STRING_COMPANY_ID = get(resourceBundle, "CONNECTION_STRING_COMPANY_ID", "rs");
        PROXY_PRODUCT_NAME = get(resourceBundle, "PROXY_PRODUCT_NAME", "Proxy");
    }

    /**
     * Gets a key from a resource bundle.
     *
     * @param resourceBundle
     *            May be null if we cannot load the resource bundle.
     * @param key
     *            The key.
     * @param defaultValue
     *            The default value.
     * @return String the key value (or default value).
     */
    private static String get(final ResourceBundle resourceBundle, final String key, final String defaultValue) {
        // A null bundle or a failing lookup yields the default. A lookup failure is also printed.
        if (resourceBundle == null) {
            return defaultValue;
        }
        try {
            final Object object = resourceBundle.getObject(key);
            // String.valueOf accepts non-String bundle values.
            return String.valueOf(object);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Gets the product name for the Driver.
     *
     * @return the product name.
     */
    public static String getDriverProductName() {
        return DRIVER_PRODUCT_NAME;
    }

    /**
     * Gets the product category for DV.
     *
     * @return the product category.
     */
    public static String getProductCategory() {
        return PRODUCT_CATEGORY;
    }

    public static String getProxyProductName() {
        return PROXY_PRODUCT_NAME;
    }

    /**
     * Prepends the message prefix to the given message.
     *
     * @param message
     *            A message to append to the prefix.
     * @return a message prefix plus the given message.
     */
    public static String wrap(final String message) {
        // A blank message yields the prefix alone.
        return Strings.isBlank(message) ? DvMessages.MSG_PREFIX : MSG_PREFIX + message;
    }

    /**
     * Prepends the message prefix to the given formatted message.
     *
     * @param format
     *            A format to apply to args.
     * @param args
     *            Arguments to the message format.
     * @return a message prefix plus the given message.
     */
    public static String wrap(final String format, final Object... args) {
        // Has no blank check; a bad format or arguments make String.format throw.
        return MSG_PREFIX + String.format(format, args);
    }

    /**
     * Prepends the message prefix to the given throwable message.
     *
     * @param t
     *            The Throwable to wrap.
     * @return a message prefix plus the given message.
     */
    public static String wrap(final Throwable t) {
        // toString includes the throwable's class name as well as its message.
        return wrap(t.toString());
    }
}
