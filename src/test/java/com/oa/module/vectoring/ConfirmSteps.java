package com.oa.module.vectoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Main6_0;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps of the pending-items tests; the seed user zhaoliu (1020) has one item of each type. */
public final class ConfirmSteps {

	private ConfirmSteps() {
	}

	/** zhaoliu logs in (the day's safety notice already seen); the main screen opens. */
	public static Activity_Main6_0 login() {
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_6_0", false)
				.putBoolean("isFirst_OA_5.24", false).commit();
		Steps.app().getSharedPreferences("warm", Context.MODE_PRIVATE).edit()
				.putString("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, "zhaoliu");
		Steps.type(login, R.id.password_EditText, "222222");
		login.findViewById(R.id.login_Button).performClick();
		return Steps.next(login, Activity_Main6_0.class);
	}

	/** Marks zhaoliu's items of these types done, as if confirmed earlier. */
	public static void done(int... types) throws Exception {
		JSONArray a = Steps.server().store.list("reminds");
		for (int i = 0; i < a.length(); i++) {
			for (int t : types) {
				if (a.getJSONObject(i).getInt("type") == t) {
					a.getJSONObject(i).put("done", true);
				}
			}
		}
	}

	public static boolean isDone(String id) {
		return Steps.server().store.find("reminds", "id", id).optBoolean("done");
	}

	/** With the must-confirm items done, login opens the care plan; it lists the other seven. */
	public static Activity_Thanks carePlan() throws Exception {
		done(1, 3);
		Activity_Thanks thanks = Steps.next(login(), Activity_Thanks.class);
		rows(thanks, 7);
		return thanks;
	}

	public static void rows(Activity_Thanks thanks, final int n) {
		final ListView list = (ListView) thanks.findViewById(R.id.listView);
		Steps.waitUntil(n + " pending items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	public static View row(Activity_Thanks thanks, int position) {
		ListView list = (ListView) thanks.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	public static String title(Activity_Thanks thanks, int position) {
		return ((TextView) row(thanks, position).findViewById(R.id.title_TextView)).getText().toString();
	}

	/** Taps the item and opens the screen it starts. */
	public static <T extends Activity> T open(Activity_Thanks thanks, int position, Class<T> screen) {
		row(thanks, position).performClick();
		return Steps.next(thanks, screen);
	}

	/** The item's screen closed with result 1; the care plan gets it and reloads to n items. */
	public static void back(Activity_Thanks thanks, Activity child, int n) {
		assertTrue(child.isFinishing());
		assertEquals(1, shadowOf(child).getResultCode());
		shadowOf(thanks).receiveResult(child.getIntent(), 1, null);
		rows(thanks, n);
	}

	/** The URL the Cordova page shows. */
	public static String url(CordovaActivity page) {
		return shadowOf(page.appView).getLastLoadedUrl();
	}

	/** The page's own confirmation (agree, hand in the exam, confirm): its request with the id and key of its URL. */
	public static JSONObject confirm(CordovaActivity page, String extra) throws Exception {
		String url = url(page);
		String query = url.substring(url.indexOf('?') + 1);
		InputStream in = new URL(Steps.server().url() + "phone5_61.do?method=confirmRemind&" + query + extra).openStream();
		try {
			return new JSONObject(new String(in.readAllBytes(), "US-ASCII"));
		} finally {
			in.close();
		}
	}

	/** The page calls closePlugin.closeWindow through the Cordova bridge. */
	public static void closeWindow(CordovaActivity page) {
		page.appView.exec("closePlugin", "closeWindow", "closePlugin1", "[]");
	}

	public static boolean mustConfirm() {
		return Steps.app().getSharedPreferences("confirm", Context.MODE_PRIVATE).getBoolean("isMustConfirm", false);
	}

	public static String key() {
		return OA_Application.getInstance().key;
	}

	/** Waits for a SweetAlert dialog with this text to show and returns it. */
	public static android.app.Dialog dialog(final String text) {
		final android.app.Dialog[] found = new android.app.Dialog[1];
		Steps.waitUntil("the dialog " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
				for (int i = shown.size() - 1; i >= 0; i--) {
					TextView t = (TextView) shown.get(i).findViewById(cn.pedant.SweetAlert.R.id.content_text);
					if (shown.get(i).isShowing() && t != null && text.equals(t.getText().toString())) {
						found[0] = shown.get(i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Taps the confirm button of the dialog with this text. */
	public static void tapConfirm(String text) {
		dialog(text).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Steps.idleFor(100);
	}
}
