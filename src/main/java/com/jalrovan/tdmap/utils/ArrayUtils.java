package com.jalrovan.tdmap.utils;

public class ArrayUtils {

	/**
	 * Index of the first element equal to value (null matches null), or -1 when absent or when
	 * the array is null.
	 */
	public static int indexOf(Object[] array, Object value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (value == null ? array[i] == null : value.equals(array[i])) {
					return i;
				}
			}
		}
		return -1;
	}
}
