/*
 * Immutable pairing of a charset proxy with two uppercasing flags, built only through the valueOf
 * factories. One factory reads both flags from a data source; the other fixes upnl to true and
 * upch to false.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvDataSource;

public final class CmbuCharacterConversion {

    private final CharsetProxy charsetProxy;
    /**
     * Filled from getUpperCaseNonLiterals when built from a data source, otherwise true.
     */
    private final boolean upnl;
    /**
     * Filled from getUpperCaseAllCharacters when built from a data source, otherwise false.
     */
    private final boolean upch;

    private CmbuCharacterConversion(CharsetProxy charsetProxy, boolean upnl, boolean upch) {
        this.charsetProxy = charsetProxy;
        this.upnl = upnl;
        this.upch = upch;
    }

    public CharsetProxy getCharsetProxy() {
        return charsetProxy;
    }

    public boolean getUpnl() {
        return upnl;
    }

    public boolean getUpch() {
        return upch;
    }

    public static CmbuCharacterConversion valueOf(CharsetProxy charset, DvDataSource ds) {
        return new CmbuCharacterConversion(charset, ds.getUpperCaseNonLiterals(), ds.getUpperCaseAllCharacters());
    }

    public static CmbuCharacterConversion valueOf(CharsetProxy charset) {
        return new CmbuCharacterConversion(charset, true, false);
    }

}
