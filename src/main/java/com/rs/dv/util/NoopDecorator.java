/*
 * Returns keys and values unchanged, for callers that need a StringDecorator but want no
 * decoration.
 */
package com.rs.dv.util;

public class NoopDecorator implements StringDecorator {

	@Override
	public Object decorateKey(final Object key) {
		return key;
	}
	@Override
	public Object decorateValue(final Object value) {
		return value;
	}

}
