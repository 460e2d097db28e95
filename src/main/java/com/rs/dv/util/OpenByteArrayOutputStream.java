/*
 * Exposes ByteArrayOutputStream's internal buffer without copying it. The array can be longer than
 * what was written, so pair getByteArray with size(). The array constructor writes into the given
 * array, and a larger copy replaces it once it overflows.
 */
package com.rs.dv.util;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public final class OpenByteArrayOutputStream extends ByteArrayOutputStream {

	public OpenByteArrayOutputStream(final byte [] buf) {
		super();
		this.buf = Objects.requireNonNull(buf, "buf");

	}
	public OpenByteArrayOutputStream(final int size) {
		super(size);
	}

    public byte [] getByteArray() {
    	return this.buf;
    }
}
