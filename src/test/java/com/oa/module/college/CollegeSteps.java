package com.oa.module.college;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** Steps the college tests share (lists, sign-up page, results). */
public final class CollegeSteps {

	private CollegeSteps() {
	}

	/** The user logs in; the phone has an SD card. */
	public static Activity_Main6_0 login(String user, String pwd) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Steps.login(user, pwd);
	}

	/** The exam or training's sign-up stays open for another month. */
	public static JSONObject stillOpen(String list, String id) throws Exception {
		JSONObject item = Steps.server().store.find(list, "id", id);
		item.put("baomingtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 30L * 86400000)));
		return item;
	}

	/** The tab bar entry of the main screen (its icon's row). */
	public static View tab(Activity main, int icon) {
		return (View) main.findViewById(icon).getParent();
	}

	/** The page of a two-tab exam or training screen. */
	public static View page(FragmentActivity screen, int position) {
		return screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + com.oa.activity.R.id.pager_exam + ":" + position).getView();
	}

	public static void waitCount(final ListView list, final int n) {
		Steps.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** Waits until row of the list is a record whose field has the value. */
	public static void waitField(final ListView list, final int row, final String field, final String value) {
		Steps.waitUntil("row " + row + " " + field + " " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Object o = list.getAdapter() == null || list.getAdapter().getCount() <= row ? null : list.getAdapter().getItem(row);
				return o instanceof JSONObject && value.equals(((JSONObject) o).optString(field));
			}
		});
	}

	public static void waitFinished(final Activity screen) {
		Steps.waitUntil(screen.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** The finished screen's result reaches the screen that started it for a result. */
	public static void returned(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
