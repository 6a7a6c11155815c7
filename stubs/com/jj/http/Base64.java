/*
 * Stand-in for the Base64 of the com.jj.http library: the same calls and flags as
 * android.util.Base64, to which it hands on.
 */
package com.jj.http;

public class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
