/*
 * Drives the login module end to end on Robolectric against the server and mail server reached
 * through Steps: the first run through guide, login and new-feature pages, a wrong password, field
 * checks, the isCanModify 0, 1 and 2 outcomes of the device check, and starts with a saved login.
 * Each test checks what the app leaves behind: the OA preferences, the user fields on
 * OA_Application, the device ID file on external storage, the DeviceInfo table rows and the device
 * the server stores per user. The private helpers at the end seed preferences, find pager views,
 * wait for dialogs and mails, and read the file and table.
 */
package com.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.bind.Activity_BindExplain;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.util.dao.DataHelper_Device;
import com.oa.util.domain.DeviceInfo;
import com.oa.utils.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.MailServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** First run: the guide, a typed login, the new-feature pages once; the next start logs in by itself. */
	@Test
	public void userLogsInAndTheNextStartSkipsTheLogin() throws Exception {
		// On a clean run the launcher leads to the guide, which the test asserts by asking
		// Steps.next for an Activity_Guide.
		Activity_Guide guide = Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Guide.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.pager);
		// Four guide pages make index 3 the last one, and the start button is clicked only after
		// the pager has moved there and a second of idle time has let the page change settle.
		assertEquals(4, pages.getAdapter().getCount());
		assertTrue(guide.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		pages.setCurrentItem(3);
		Steps.idleFor(1000);
		guide.findViewById(R.id.start_Button).performClick();
		// Declared final because the anonymous Callable below reads it.
		final Activity_Login login = Steps.next(guide, Activity_Login.class);

		Steps.type(login, R.id.username_EditText, "zhangsan");
		Steps.type(login, R.id.password_EditText, "123456");
		login.findViewById(R.id.login_Button).performClick();
		// The login result does not arrive with the click, so the test polls until an activity is
		// queued; peekNextStartedActivity only looks, leaving the intent for
		// getNextStartedActivity to take below.
		Steps.waitUntil("the new-feature pages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		// Building from the queued intent gives the new-feature screen whatever extras the login
		// put on it, and setup takes it through its lifecycle to visible.
		ActivityController<Activity_NewModule> news = Robolectric.buildActivity(Activity_NewModule.class,
				shadowOf(login).getNextStartedActivity()).setup();
		ViewPager newsPages = (ViewPager) news.get().findViewById(R.id.viewPager);
		assertEquals(3, newsPages.getAdapter().getCount());
		newsPages.setCurrentItem(2);
		Steps.idleFor(1000);
		news.recreate(); // turned sideways on the last page
		// recreate swaps in a new activity instance, so the pager must be looked up again, because
		// the old reference belongs to the destroyed one.
		newsPages = (ViewPager) news.get().findViewById(R.id.viewPager);
		Steps.idleFor(1000);
		// The page index has to survive the recreation, otherwise the last page's button would not
		// be the one showing.
		assertEquals(2, newsPages.getCurrentItem());
		// The pager's children may hold this id without showing it, so visible() returns only the
		// copy that is on screen.
		visible(newsPages, R.id.imgbtn).performClick();
		Activity_Main6_0 main = Steps.next(news.get(), Activity_Main6_0.class);
		assertEquals("1001", OA_Application.getInstance().userid);
		assertEquals("张三", OA_Application.getInstance().username);
		SharedPreferences saved = Steps.app().getSharedPreferences("OA", Context.MODE_PRIVATE);
		assertEquals("zhangsan", saved.getString("username", null));
		// The typed password must not be kept in the plain key: it is empty, while password_secret
		// base64-decodes to the typed value and md5 is true.
		assertEquals("", saved.getString("password", null));
		assertEquals("123456", StringUtil.base64Decoder(saved.getString("password_secret", "")));
		assertTrue(saved.getBoolean("md5", false));
		main.finish();

		main = Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Main6_0.class);
		assertEquals("1001", OA_Application.getInstance().userid);
		// The main screen's own intent carries a notice as the content and type extras, and these
		// must match the server's values for this start.
		assertEquals("出差途中请注意人身和财产安全，遵守交通规则。", main.getIntent().getStringExtra("content"));
		assertEquals("安全提醒", main.getIntent().getStringExtra("type"));
		// The ID file is read whole and trimmed, must hold exactly 14 digits and must equal the
		// device the server stored for zhangsan.
		String device = new String(Files.readAllBytes(deviceFile().toPath()), "UTF-8").trim();
		assertTrue(device.matches("\\d{14}"));
		assertEquals(device, Steps.server().store.user("zhangsan").getString("device"));
		List<DeviceInfo> rows = rows();
		// Two logins leave two rows, and the second row checked must record the pass with
		// isCanModify 0 and the same ID both read from the file and sent with the login.
		assertEquals(2, rows.size());
		assertEquals("验证通过,isCanModify=0", rows.get(1).getValidateResult());
		assertEquals(device, rows.get(1).getDeviceIDFromFile());
		assertEquals(device, rows.get(1).getDeviceIDtoLogin());
	}

	@Test
	public void wrongPasswordIsRefusedAndStaysOnLogin() {
		// Started directly on the login screen, with no launcher or guide.
		final Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, "zhangsan");
		Steps.type(login, R.id.password_EditText, "999999");
		login.findViewById(R.id.login_Button).performClick();
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("用户名或密码错误");
			}
		});
		assertEquals(2, ShadowToast.shownToastCount()); // the refusal once, then the screen's own message
		// No queued activity and a login screen that is not finishing mean the user stays to try
		// again.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNull(next);
		assertFalse(login.isFinishing());
	}

	/** An empty or spaced name or password stops the login before the device check. */
	@Test
	public void emptyOrSpacedFieldsAreRefused() {
		Activity_Login login = Steps.start(Activity_Login.class, null);
		// Each case is name, password and the expected error; an error containing 密码 is read from
		// the password field, any other from the name field.
		String[][] cases = { { "", "123456", "请输入用户名" }, { "zhangsan", " ", "请输入密码" },
				{ "zhang san", "123456", "用户名中不能含有空格" }, { "zhangsan", "12 3456", "密码中不能含有空格" } };
		for (String[] c : cases) {
			Steps.type(login, R.id.username_EditText, c[0]);
			Steps.type(login, R.id.password_EditText, c[1]);
			login.findViewById(R.id.login_Button).performClick();
			EditText field = (EditText) login.findViewById(c[2].contains("密码") ? R.id.password_EditText : R.id.username_EditText);
			assertEquals(c[2], String.valueOf(field.getError()));
			// Clearing the error keeps the next case from passing on a stale message.
			field.setError(null);
		}
		// A successful login leaves the ID file, so its absence shows that no case got that far.
		assertFalse(deviceFile().exists());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** isCanModify 1: the rebind dialog explains itself and, confirmed, binds this device. */
	@Test
	public void userBoundElsewhereRebindsThisDevice() throws Exception {
		Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, "lisi");
		Steps.type(login, R.id.password_EditText, "654321");
		login.findViewById(R.id.login_Button).performClick();
		// dialog() returns the newest AlertDialog, which here is the binding dialog raised by the
		// server's answer for lisi.
		AlertDialog dialog = dialog();
		// The detail text opens the rules screen while the dialog stays up, so its buttons can
		// still be pressed after the explanation is finished.
		dialog.findViewById(R.id.detail_TextView).performClick();
		Activity_BindExplain explain = Steps.next(login, Activity_BindExplain.class);
		assertEquals("规则说明", ((TextView) explain.findViewById(R.id.title_ActionBar)).getText().toString());
		explain.finish();

		// Here the negative button is the one that goes ahead with the rebind, after which the
		// login carries on to the new-feature pages.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Steps.next(login, Activity_NewModule.class);
		String device = new String(Files.readAllBytes(deviceFile().toPath()), "UTF-8").trim();
		// The server now holds this device's ID for lisi, and the second row is marked as a
		// rebind.
		assertEquals(device, Steps.server().store.user("lisi").getString("device"));
		List<DeviceInfo> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("验证通过,isCanModify=1", rows.get(1).getValidateResult());
		assertTrue(rows.get(1).isReBind());
	}

	/** isCanModify 2: the refusal dialog, and the device rows mailed to the report address. */
	@Test
	public void blockedDeviceIsRefusedAndReported() throws Exception {
		// The directory is created and a known 14-digit ID written before the login, so the
		// deviceIDtoLogin in the mailed rows can be matched exactly.
		deviceFile().getParentFile().mkdirs();
		FileWriter w = new FileWriter(deviceFile());
		w.write("12345678901234");
		w.close();
		Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, "wangwu");
		Steps.type(login, R.id.password_EditText, "111111");
		login.findViewById(R.id.login_Button).performClick();
		AlertDialog dialog = dialog();
		assertEquals("该账号已绑定其他设备，不能在本设备登录，请联系管理员解除绑定",
				((TextView) dialog.findViewById(R.id.message_TextView)).getText().toString());
		// The mail arrives after the dialog, so the test polls the mail server until report()
		// finds it.
		Steps.waitUntil("the report mail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return report() != null;
			}
		});
		MailServer.Mail mail = report();
		// Parsing the raw text back into a MimeMessage decodes the subject and body instead of
		// matching their transfer encoding.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(mail.message.getBytes("UTF-8")));
		assertEquals("wangwu手机锁定信息", message.getSubject());
		String text = String.valueOf(message.getContent());
		// The text doubles as the assertion message, so a failing check prints the whole body.
		assertTrue(text, text.contains("deviceIDtoLogin=12345678901234, validateResult=验证不通过,isCanModify=2"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// wangwu keeps the server's stored device value, so the refused login binds nothing.
		assertEquals("PHONE0000000003", Steps.server().store.user("wangwu").getString("device"));
	}

	/** The start with a saved login: "1004" skips the device check; a refused login goes to the login screen. */
	@Test
	public void savedLoginsAtStart() throws Exception {
		// 1004 serves as both the saved name and password.
		saveLogin("1004", "1004");
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Main6_0.class).finish();
		assertEquals("1004", OA_Application.getInstance().userid);
		assertEquals(0, rows().size());

		// A wrong saved password for zhangsan, so the launcher must end on the login screen with
		// the refusal toast.
		saveLogin("zhangsan", "000000");
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Login.class);
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
	}

	/**
	 * Marks both first-run keys as done, then saves the login in the form the first test reads
	 * back: plain username, base64 password_secret and md5 true; commit writes synchronously, so
	 * the values are there before the launcher starts.
	 */
	private static void saveLogin(String username, String password) {
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_6_0", false)
				.putBoolean("isFirst_OA_5.24", false).commit();
		Steps.app().getSharedPreferences("OA", Context.MODE_PRIVATE).edit().putString("username", username)
				.putString("password_secret", StringUtil.base64Encoder(password)).putBoolean("md5", true).commit();
	}

	/**
	 * Searches only the pages the pager has attached, returns the first visible match, and throws
	 * AssertionError when none shows the id.
	 */
	private static View visible(ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		throw new AssertionError("no visible view on the pages");
	}

	/**
	 * Polls until any AlertDialog exists and returns the latest; it does not check which dialog it
	 * is, so the device dialog must be the newest shown.
	 */
	private static AlertDialog dialog() {
		Steps.waitUntil("the device dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The blocked-device report among the mails taken. */
	private static MailServer.Mail report() {
		// The scan runs under the mails list's lock, as the list may be filled while the test
		// reads it; it returns null when no match exists, which keeps waitUntil polling.
		synchronized (Steps.mail().mails) {
			for (MailServer.Mail mail : Steps.mail().mails) {
				if (mail.to.contains("receiver@mail.example")) {
					return mail;
				}
			}
		}
		return null;
	}

	/**
	 * The ID file under external storage that the tests write, read and check for.
	 */
	private static File deviceFile() {
		return new File(Environment.getExternalStorageDirectory() + "/OA/con.cfg");
	}

	/**
	 * All DeviceInfo rows, in the order the DAO's queryForAll returns them.
	 */
	private static List<DeviceInfo> rows() throws Exception {
		return DataHelper_Device.getInstance(Steps.app()).getDao(DeviceInfo.class).queryForAll();
	}
}
