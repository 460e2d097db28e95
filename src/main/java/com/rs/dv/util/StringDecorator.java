/*
 * A pair of hooks, each mapping a key or a value to an object to use in its place.
 */
package com.rs.dv.util;

public interface StringDecorator {

	Object decorateKey(Object key);

	Object decorateValue(Object value);

}
