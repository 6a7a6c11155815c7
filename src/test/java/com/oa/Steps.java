package com.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.activity.R;
import com.oa.module.login.Activity_Login;
import com.oa.module.login.Activity_NewModule;
import com.oa.module.main6_0.Activity_Main6_0;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.MailServer;
import server.OAServer;

/** The shared test helper: the stand-in, a bounded wait on the main looper, starting screens as the app does, logging in. */
public final class Steps {

	private Steps() {
	}

	public static OAServer server() {
		return TestApp.server;
	}

	/** The mail stand-in the app's mail setting points at. */
	public static MailServer mail() {
		return TestApp.mail;
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from worker threads), at most 15 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app has no request in flight and nothing left to do on the main looper, at most 15 s. */
	public static void settle() {
		waitUntil("the app to settle", new Callable<Boolean>() {
			private int quiet;

			@Override
			public Boolean call() {
				// quiet twice in a row: an answer handled in between may have asked the next question
				quiet = TestApp.requestInFlight() ? 0 : quiet + 1;
				return quiet >= 2;
			}
		});
	}

	/** Lets the app's delayed posts (timers, splash waits) run. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts a screen; the screens started before it are done with. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		shadowOf(app()).clearNextStartedActivities();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The host opens a screen by its action: the action resolves through the app's manifest to this screen, which starts. */
	public static <T extends Activity> T open(String action, Class<T> screen) {
		Intent intent = new Intent(action);
		ResolveInfo found = app().getPackageManager().resolveActivity(intent, 0);
		assertNotNull(action, found);
		assertEquals(screen.getName(), found.activityInfo.name);
		return start(screen, intent.setClassName(found.activityInfo.packageName, found.activityInfo.name));
	}

	/** Waits until the screen starts the next screen, and starts it as the system would. */
	public static <T extends Activity> T next(final Activity from, Class<T> expected) {
		waitUntil("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * A user types name and password on the login screen and taps login; a user whose device is
	 * bound elsewhere confirms the rebind question; on the first login the new-feature pages come
	 * first, and the user pages through them; the main screen opens. What the main screen opens on
	 * top as it starts (the day's safety notice) the user closes.
	 */
	public static Activity_Main6_0 login(String username, String password) {
		final Activity_Login login = start(Activity_Login.class, null);
		type(login, R.id.username_EditText, username);
		type(login, R.id.password_EditText, password);
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.login_Button).performClick();
		waitUntil("the screen after login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog rebind = ShadowAlertDialog.getLatestAlertDialog();
				if (rebind != null && rebind != before && rebind.isShowing()) {
					rebind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
				}
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent after = shadowOf(login).peekNextStartedActivity();
		if (!Activity_NewModule.class.getName().equals(after.getComponent().getClassName())) {
			return opened(next(login, Activity_Main6_0.class));
		}
		Activity_NewModule pages = next(login, Activity_NewModule.class);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.imgbtn);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		return opened(next(pages, Activity_Main6_0.class));
	}

	private static Activity_Main6_0 opened(Activity_Main6_0 main) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app()).clearNextStartedActivities();
		return main;
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void waitText(final Activity screen, final int id, final String expected) {
		waitText(screen.getWindow().getDecorView(), id, expected);
	}

	public static void waitText(final View root, final int id, final String expected) {
		waitUntil(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(root, id));
			}
		});
	}

	public static void waitToast(final String text) {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static void click(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** A finger pulls the view by dy pixels (negative: up). */
	public static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Waits for the package installer to start; the APK file it was handed. */
	public static File installer() {
		waitUntil("the installer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return new File(install.getData().getPath());
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
