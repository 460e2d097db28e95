/*
 * Carries one escape's output: the function that produced it, the text that replaces the escape in
 * the SQL, and parsed values read back by key through typed getters. The two-argument constructor
 * leaves the map empty, so lookups on such a result return null.
 */
package com.rs.jdbc.dv.escape;

import java.util.HashMap;
import java.util.Map;

class DvResultImpl implements DvEscapeFunction.Result {
    final DvEscapeFunction function;
    final Map<String, ?> map;
    final String unescaped;

    DvResultImpl(DvEscapeFunction function, String unescaped) {
	this.function = function;
	this.unescaped = unescaped;
	this.map = new HashMap<String, Void>(0);
    }
    
    DvResultImpl(DvEscapeFunction function, String unescaped, Map<String, ?> map) {
	this.function = function;
	this.unescaped = unescaped;
	this.map = map;
    }

    @Override
    public Object get(String key) {
	return map.get(key);
    }
    

    @Override
    public int getInt(String key) {
	// Any Number value works, such as the limit function's Long maxRows, narrowed by intValue; an
	// absent key throws NullPointerException on unboxing.
	return getNumber(key).intValue();
    }

    @Override
    public char getChar(String key) {
	return getCharacter(key);
    }

    public Character getCharacter(String key) {
	return (Character) get(key);
    }

    public Number getNumber(String key) {
	return (Number) get(key);
    }
    
    @Override
    public DvEscapeFunction getFunction() {
	return function;
    }

    @Override
    public String getUnescaped() {
	return unescaped;
    }

    @Override
    public String toString() {
        return "ResultImpl[function=" + function + ", unescaped=" + unescaped + "]";
    }
}
