package com.rs.dv.util;

import java.util.Comparator;

/**
 * Orders objects by their string forms ({@link String#valueOf(Object)}), so null sorts as
 * "null".
 */
public class ObjectToStringComparator implements Comparator<Object> {

	@Override
	public int compare(final Object o1, final Object o2) {
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	}
}
