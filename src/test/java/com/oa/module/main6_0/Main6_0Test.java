/*
 * Robolectric tests of the main screen after login. They cover the safety-warning popup, the
 * five-tab bar and its pager, the avatar and action-bar icons, and the back-key exit dialog. They
 * also cover the reminder screens started after login, the version-check update dialog and
 * download, and the push id and usage-count upload on the next launch. Each test sets data in the
 * `Steps.server().store` and in SharedPreferences before logging in, because the main screen reads
 * them as it starts. The shared `login` helper clears both first-run flags before typing
 * credentials, so the login button leads straight to `Activity_Main6_0`.
 */
package com.oa.module.main6_0;

import static com.oa.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.contacts.Activity_Contacts;
import com.oa.module.login.Activity_Launcher;
import com.oa.module.login.Activity_Login;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.setting.Activity_Person;
import com.oa.module.vectoring.Activity_Confirm;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.view.MyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Main6_0Test {

	/** The safety warning, the five tabs, the avatar, the message and contacts icons, the exit dialog. */
	@Test
	public void mainScreenMovesAndExits() throws Exception {
		// The first screen started over the main screen is the safety warning; its confirm button
		// finishes it and leaves the main screen in front.
		final Activity_Main6_0 main = login("zhangsan", "123456");
		Activity_SafeWarn warn = Steps.next(main, Activity_SafeWarn.class);
		assertEquals("出差途中请注意人身和财产安全，遵守交通规则。", text(warn, R.id.content_TextView));
		assertEquals("安全提醒", text(warn, R.id.type_TextView));
		warn.findViewById(R.id.confirm_Button).performClick();
		assertTrue(warn.isFinishing());

		int[] tabs = { R.id.home_Linearlayout, R.id.affairs_LinearLayout, R.id.finance_LinearLayout,
				R.id.learn_LinearLayout, R.id.more_LinearLayout };
		int[] labels = { R.id.home_TextView, R.id.affairs_TextView, R.id.finance_TextView, R.id.learn_TextView,
				R.id.more_TextView };
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);
		// The tab bar is taken as the third child of the pager's parent, so this lookup depends on
		// the layout order of that container.
		android.view.View bar = ((android.view.ViewGroup) pager.getParent()).getChildAt(2);
		int blue = main.getResources().getColor(R.color.blue_actionbar);
		// With five tabs, k runs 1..5 and i = k % 5 gives 1, 2, 3, 4, 0, so the home tab is
		// clicked last. Each click therefore moves away from the page already shown, and the pager
		// index is asserted to equal the tab position.
		for (int k = 1; k <= tabs.length; k++) {
			int i = k % tabs.length;
			bar.findViewById(tabs[i]).performClick();
			Steps.idleFor(100);
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < labels.length; j++) {
				// Exactly one label, the one at the clicked position, must carry the action-bar
				// blue; every other label must have some other colour.
				assertEquals(i == j, ((TextView) bar.findViewById(labels[j])).getCurrentTextColor() == blue);
			}
		}
		main.findViewById(R.id.aqsc_LinearLayout).performClick();
		warn = Steps.next(main, Activity_SafeWarn.class);
		assertEquals("出差途中请注意人身和财产安全，遵守交通规则。", text(warn, R.id.content_TextView));

		// Clears the started-activity queue so that the next entry read is the one started by the
		// avatar click.
		shadowOf(main).clearNextStartedActivities();
		final android.view.View actionBar = main.getSupportActionBar().getCustomView();
		actionBar.findViewById(R.id.touxiang_CustomShapeImageView).performClick();
		ShadowActivity.IntentForResult person = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Activity_Person.class.getName(), person.intent.getComponent().getClassName());
		// The avatar opens the person screen for a result with request code 1; the same code is
		// fed back below through receiveResult.
		assertEquals(1, person.requestCode);
		// Writes a 20×10 JPEG to external storage and returns its path as the "picturePath" extra
		// with result code 1. The width of 20 lets the poll below tell the new avatar from the
		// previous drawable.
		File picture = new File(Environment.getExternalStorageDirectory(), "head.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(person.intent, 1, new Intent().putExtra("picturePath", picture.getPath()));
		Steps.waitUntil("the new avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView avatar = (ImageView) actionBar.findViewById(R.id.touxiang_CustomShapeImageView);
				return avatar.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 20;
			}
		});

		actionBar.findViewById(R.id.message_ImageView).performClick();
		assertEquals(Activity_Thanks.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		actionBar.findViewById(R.id.contact_ImageView).performClick();
		assertEquals(Activity_Contacts.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back opens a confirmation dialog instead of finishing. The negative button only
		// dismisses it; the second Back followed by the positive button finishes the activity and
		// kills the process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Steps.idleFor(100);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** isShowRemind 1 opens the confirm screen, 2 the thanks screen; the safety warning shows once a day. */
	@Test
	public void remindsAfterLoginAndTheWarningOnceADay() throws Exception {
		// A reminder of type 1 for user 1001 makes login start the confirm screen first and then
		// the safety warning.
		JSONObject remind = new JSONObject().put("userid", "1001").put("type", 1);
		Steps.server().store.list("reminds").put(remind);
		Activity_Main6_0 main = login("zhangsan", "123456");
		assertEquals(Activity_Confirm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity_SafeWarn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.finish();

		// Editing the same stored JSONObject changes the reminder for the second login. Type 5
		// starts the thanks screen, and no safety warning follows because it was already shown
		// earlier that day.
		remind.put("type", 5);
		main = login("zhangsan", "123456");
		assertEquals(Activity_Thanks.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A newer server version (6.10 against 6.9) offers the update, forced as the login says; an older one, or 6.10.0.1 against 6.10, does not. */
	@Test
	public void newerVersionDownloadsTheUpdate() throws Exception {
		JSONObject app = Steps.server().store.object("app");
		app.put("version", "6.9");
		shadowOf(Steps.app().getPackageManager()).getInternalMutablePackageInfo(Steps.app().getPackageName()).versionName = "6.10";
		Steps.login("zhangsan", "123456").finish();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		app.put("version", "6.10.0.1");
		Steps.login("zhangsan", "123456").finish();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Server 6.10 against installed 6.9 with isForceUpdate shows a non-cancelable dialog with
		// no visible negative button. Its positive button downloads an installer whose bytes must
		// equal the served OA.apk.
		app.put("version", "6.10").put("isForceUpdate", true);
		shadowOf(Steps.app().getPackageManager()).getInternalMutablePackageInfo(Steps.app().getPackageName()).versionName = "6.9";
		final Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示  V6.10", shadowOf(update).getTitle().toString());
		assertFalse(shadowOf(update).isCancelable());
		assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		shadowOf(main).clearNextStartedActivities();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/files/OA.apk").toPath()),
				Files.readAllBytes(Steps.installer().toPath())));
	}

	/** The push id and the usage counts of an earlier day go to the server when the app starts. */
	@Test
	public void pushIdAndUsageCountsAreUploaded() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		// No push id is set right after a login; the value assigned later is the one checked
		// against the server.
		assertNull(OA_Application.getInstance().pushID);
		main.getSupportActionBar().getCustomView().findViewById(R.id.contact_ImageView).performClick();
		Steps.next(main, Activity_Contacts.class).finish();
		main.finish();
		// Opening contacts once records "1" under "tongxunlu". Back-dating the stored date to
		// yesterday makes the next start treat these counts as an earlier day's and upload them.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		final SharedPreferences times = Steps.app().getSharedPreferences("usetimes", Context.MODE_PRIVATE);
		assertEquals("1", times.getString("tongxunlu", null));
		times.edit().putString("date", yesterday).commit();

		// With isFirst_6_0 false, the launcher goes straight to the main screen; the upload is
		// considered done once the "tongxunlu" key has been removed.
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_6_0", false).commit();
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Main6_0.class);
		Steps.waitUntil("the usage upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !times.contains("tongxunlu");
			}
		});
		JSONObject user = Steps.server().store.user("zhangsan");
		assertEquals(OA_Application.getInstance().pushID, user.getString("pushToken"));
		JSONObject upload = Steps.server().store.list("useTimes").getJSONObject(0);
		assertEquals("1001", upload.getString("userid"));
		// The upload carries yesterday's date, the counter that was used ("1"), and "0" for
		// "mywtr", which was not used. The stored date then moves to today.
		assertEquals(yesterday, upload.getString("date"));
		assertEquals("1", upload.getJSONObject("times").getString("tongxunlu"));
		assertEquals("0", upload.getJSONObject("times").getString("mywtr"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), times.getString("date", null));
	}

	/** A user who has logged in before logs in; the main screen opens, with what it opens on top left there. */
	static Activity_Main6_0 login(String username, String password) {
		// Both first-run flags are cleared so that neither intro path runs and the login button
		// leads directly to the main screen.
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_6_0", false)
				.putBoolean("isFirst_OA_5.24", false).commit();
		Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, username);
		Steps.type(login, R.id.password_EditText, password);
		login.findViewById(R.id.login_Button).performClick();
		return Steps.next(login, Activity_Main6_0.class);
	}

}
