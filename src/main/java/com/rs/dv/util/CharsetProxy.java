/*
 * Pairs a Charset with a name that may differ from charset.name(). Most methods delegate to the
 * wrapped Charset, while getBytes and getString encode and decode through the String APIs using
 * the kept name. equals and hashCode look only at the wrapped Charset, so two proxies with
 * different names but the same charset are equal.
 */
package com.rs.dv.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;
import java.util.Set;

/** A delegate wrapper for the Charset Object. */
public class CharsetProxy {

	/** The wrapped Charset. */
	private final Charset charset;
	/**
	 * Set by wrap(String, Charset) independently of the charset; used by name(), getBytes and
	 * getString.
	 */
	private final String name;

	public static CharsetProxy forName(final String charsetName) {
		return new CharsetProxy(charsetName);
	}

	public static CharsetProxy wrap(final String charsetName, final Charset charset) {
		return new CharsetProxy(charsetName, charset);
	}

	public static CharsetProxy wrap(final Charset charset) {
		return new CharsetProxy(charset.name(), charset);
	}

	private CharsetProxy(final String charsetName) {
		// Charset.forName throws for an unknown or illegal name, so a bad name fails here before
		// any instance exists.
		this(charsetName, Charset.forName(charsetName));
	}

	private CharsetProxy(final String charsetName, final Charset charset) {
		this.name = charsetName;
		this.charset = charset;
	}

	/**
	 * @return a set of the aliases for this charset
	 */
	public final Set<String> aliases() {
		return charset.aliases();
	}

	public boolean canEncode() {
		return charset.canEncode();
	}

	public final int compareTo(final Charset that) {
		return charset.compareTo(that);
	}

	public boolean contains(final Charset cs) {
		return charset.contains(cs);
	}

	public final CharBuffer decode(final ByteBuffer bb) {
		return charset.decode(bb);
	}

	public String displayName() {
		return charset.displayName();
	}

	public String displayName(final Locale locale) {
		return charset.displayName(locale);
	}

	public final ByteBuffer encode(final CharBuffer cb) {
		return charset.encode(cb);
	}

	public final ByteBuffer encode(final String str) {
		return charset.encode(str);
	}

	@Override
	public final boolean equals(final Object ob) {
		// Another proxy compares by wrapped charset alone, and any other object is compared
		// against the wrapped charset. As a result, proxy.equals(charset) can be true while
		// charset.equals(proxy) is false.
		if (ob != null && ob.getClass() == getClass()) {
			return charset.equals(((CharsetProxy) ob).charset);
		} else {
			return charset.equals(ob);
		}
	}

	/**
	 * Encodes the given string using the charset name.
	 */
	public byte[] getBytes(final String string) {
		try {
			return string.getBytes(name);
		} catch (UnsupportedEncodingException unse) {
			// The name is resolved again here; an unsupported name becomes an unchecked
			// IllegalStateException.
			throw new IllegalStateException(unse);
		}
	}

	public Charset getCharset() {
		return charset;
	}

	/**
	 * Decodes the given bytes using the charset name.
	 */
	public String getString(final byte[] bytes) {
		try {
			return new String(bytes, name);
		} catch (UnsupportedEncodingException unse) {
			throw new IllegalStateException(unse);
		}
	}

	/**
	 * Decodes the given range of bytes using the charset name.
	 */
	public String getString(final byte[] bytes, final int offset, final int length) {
		try {
			return new String(bytes, offset, length, name);
		} catch (UnsupportedEncodingException unse) {
			throw new IllegalStateException(unse);
		}
	}

	@Override
	public final int hashCode() {
		// Agrees with equals for proxies because both use only the wrapped charset.
		return charset.hashCode();
	}

	public final boolean isRegistered() {
		return charset.isRegistered();
	}

	public final String name() {
		// Returns the kept name, not the wrapped charset's canonical name.
		return name;
	}

	public CharsetDecoder newDecoder() {
		return charset.newDecoder();
	}

	public CharsetEncoder newEncoder() {
		return charset.newEncoder();
	}

	@Override
	public final String toString() {
		return charset.toString();
	}
}
