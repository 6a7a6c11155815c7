/*
 * Stand-in for the JToast of the com.jj.tool library: shows a short text as an Android Toast.
 * Callers run on the UI thread and on worker threads, so the toast is always shown from the
 * main looper.
 */
package com.jj.tool.pop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class JToast {

	private static Handler mainHandler;

	/** 显示一条短提示 */
	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/** 显示提示，duration 同 Toast（0 短，1 长） */
	public static void show(Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		final Context ctx = app != null ? app : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, duration).show();
			return;
		}
		synchronized (JToast.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, duration).show();
			}
		});
	}
}
