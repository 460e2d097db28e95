package com.rs.dv.util;

import java.util.Arrays;

/**
 * Helpers for object arrays.
 */
public final class ArrayUtils {

	private ArrayUtils() {
		// static utility class
	}

	/**
	 * Concatenates two arrays into a new array of the first array's type.
	 *
	 * @return a new array holding the elements of array1 followed by those of array2; if one
	 *         array is null, a copy of the other (null if both are null).
	 */
	public static <T> T[] addAll(final T[] array1, final T[] array2) {
		if (array1 == null) {
			return array2 == null ? null : array2.clone();
		}
		if (array2 == null) {
			return array1.clone();
		}
		final T[] result = Arrays.copyOf(array1, array1.length + array2.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	/**
	 * Reverses the order of the elements in place; a null array is ignored.
	 */
	public static void reverse(final Object[] array) {
		if (array == null) {
			return;
		}
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			final Object tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}
}
