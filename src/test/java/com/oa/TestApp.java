package com.oa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.SharedPreferences;

import com.oa.application.OA_Application;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import server.MailServer;
import server.OAServer;

/**
 * The host's part before the app starts (robolectric.properties names this class): a fresh
 * process has no static state left by an earlier test's app, the backend stand-in runs, and the
 * app's server setting (what Activity_SelectServer writes) points at it. Then the app starts.
 */
public class TestApp extends OA_Application implements TestLifecycleApplication {

	public static OAServer server;
	public static MailServer mail;

	/** The outside servers the code names, each pointed at a stand-in on this machine. */
	static final String[] OUTSIDE_WEB = { "api.map.baidu.com", "www.webxml.com.cn", "downloads.example:8833",
			"isite.example:8833", "apps.example:8833", "203.0.113.10:8555" };

	@Override
	public void onCreate() {
		clearStatics(new File(OA_Application.class.getResource("OA_Application.class").getPath()).getParentFile().getParentFile(), "com.oa");
		if (server != null) {
			server.stop();
			mail.stop();
		}
		server = OAServer.start();
		try {
			mail = new MailServer();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		getSharedPreferences("default_server", Context.MODE_PRIVATE).edit()
				.putString("defaultserver", server.url()).commit();
		SharedPreferences.Editor outside = getSharedPreferences("outside_servers", Context.MODE_PRIVATE).edit();
		for (String host : OUTSIDE_WEB) {
			outside.putString(host, server.host().substring("http://".length()));
		}
		outside.putString("smtp.163.com:25", mail.address()).commit();
		super.onCreate();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store, as far as the camera intents need it: the framework asks it to scan
	 * the file an intent hands to the camera (EXTRA_OUTPUT), and it answers with the file's Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's gallery: the picked image's row names its file. */
	public static class Gallery extends MediaScanner {
		public static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/** A test's requests still in flight answer before the next test sets up its looper. */
	@Override
	public void afterTest(Method method) {
		settleLastRun();
	}

	/**
	 * The run's requests still in flight answer now, to the run's app, instead of landing in the
	 * next run after its static state is gone.
	 */
	private static void settleLastRun() {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		// quiet three times in a row: an answer handled in between may have asked the next question
		// (the home screen's chain of requests), whose thread takes a moment to start
		while (quiet < 3 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			if (requestInFlight()) {
				quiet = 0;
				continue;
			}
			quiet++;
			try {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) {
				// the last run's app is gone: what its answers do no longer matters
			}
		}
	}

	static boolean requestInFlight() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.loopj.android.http.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Empties the static fields of the app's classes that hold app objects (activities, helpers...). */
	private void clearStatics(File dir, String pkg) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				clearStatics(f, pkg + "." + name);
			} else if (name.endsWith(".class")) {
				try {
					Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, getClass().getClassLoader());
					for (Field field : c.getDeclaredFields()) {
						int m = field.getModifiers();
						String type = field.getType().getName();
						if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (type.startsWith("com.oa.") || type.startsWith("android."))) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				} catch (Throwable e) {
					// a class that can't be loaded holds nothing
				}
			}
		}
	}
}
