/*
 * Stand-in for the JLog of the com.jj.tool library: writes a line to the Android log under one tag.
 */
package com.jj.tool.io;

import android.util.Log;

public class JLog {

	private static final String TAG = "JLog";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
