/*
 * Treats null and a zero-length string as empty; a string of spaces is not empty.
 */
package com.jalrovan.tdmap.utils;

public final class EmptyStringUtil {

	public static boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

}
