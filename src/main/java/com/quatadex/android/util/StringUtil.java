/*
 * Measures strings by their UTF-8 size, treating null as empty.
 */
package com.quatadex.android.util;

import com.util.checksum.Strings;

public class StringUtil {

	/**
	 * The UTF-8 byte count of s; 0 for null.
	 */
	public static int countBytes(String s) {
		return s == null ? 0 : Strings.toUtf8Bytes(s).length;
	}
}
