/*
 * Maps language codes to character sets through a resource bundle, with the key DFT naming the
 * fallback charset. A shared default instance loads the bundle once and checks that DFT has a
 * non-blank value. Lookups then resolve a code to its charset name and wrap it in a CharsetProxy,
 * falling back to the DFT charset when the entry is blank.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Strings;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>
 * National Language Support (NLS) classes for standard Java.
 */
public final class DvNationalLanguageSupport {

    static final DvLogger logger = DvLogger.createFormatterLogger(DvNationalLanguageSupport.class);

    private static final String BUNDLE_NAME = "com/rs/dv/dv-nls";

    /**
     * Built during class initialization, so a missing bundle or a blank DFT value makes this class
     * unusable.
     */
    private static final DvNationalLanguageSupport DEFAULT = new DvNationalLanguageSupport();

    static final String DEFAULT_KEY = "DFT";

    public static DvNationalLanguageSupport getDefault() {
        return DEFAULT;
    }

    private final ResourceBundle resourceBundle;

    DvNationalLanguageSupport() {
        this.resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
        final String value = this.resourceBundle.getString(DEFAULT_KEY);
        Objects.requireNonNull(value, "Missing key \"" + DEFAULT_KEY + "\" in resource bundle \"" + BUNDLE_NAME + "\"");
        if (Strings.isBlank(value)) {
            throw logger.throwingIllegalStateException(
                    "No value for key \"" + DEFAULT_KEY + "\" in resource bundle \"" + BUNDLE_NAME + "\"");
        }
    }

    CharsetProxy getCharsetProxy(final String languageCode) {
        return this.toCharset(languageCode);
    }

    private String getCharsetName(final String languageCode) {
        return resourceBundle.getString(languageCode);
    }

    /**
     * Gets the default Charset.
     *
     * @return the default Charset.
     */
    public CharsetProxy getDefaultCharset() {
        return this.toCharset(DEFAULT_KEY);
    }

    List<String> getKeys() {
        return Collections.list(this.resourceBundle.getKeys());
    }

    /**
     * An unknown code makes getString throw MissingResourceException; a present but blank entry
     * uses the DFT charset instead, so a code mapped to "" yields the default charset.
     */
    CharsetProxy toCharset(final String languageCode) {
        final String charsetName = getCharsetName(languageCode);
        return CharsetProxy.forName(Strings.isBlank(charsetName) ? this.getCharsetName(DEFAULT_KEY) : charsetName);
    }

    public Set<Charset> getCharsets() {
        final Set<Charset> set = new HashSet<>();
        // Each key, DFT included, is resolved through toCharset, and codes sharing a charset
        // collapse into one set entry.
        for (final Enumeration<String> keys = resourceBundle.getKeys(); keys.hasMoreElements();) {
            set.add(this.getCharsetProxy(keys.nextElement()).getCharset());
        }
        return set;
    }

    public SortedMap<String, String> toSortedMap() {
        final Set<String> keySet = resourceBundle.keySet();
        final Map<String, String> map = new HashMap<>(keySet.size());
        for (final String key : keySet) {
            map.put(key, resourceBundle.getString(key));
        }
        // The TreeMap orders entries by key, and the returned view rejects changes.
        return Collections.unmodifiableSortedMap(new TreeMap<>(map));
    }
}
