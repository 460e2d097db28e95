/*
 * Holds an InputStream and a totalSize in two public final fields set once by the constructor.
 */
package com.rs.jdbc.dv.cmbu;

import java.io.InputStream;

public final class CmbuStreamDescriptor {

    public final InputStream stream;

    public final long totalSize;

    public CmbuStreamDescriptor(InputStream stream, long totalSize) {
        this.stream = stream;
        this.totalSize = totalSize;
    }

}
