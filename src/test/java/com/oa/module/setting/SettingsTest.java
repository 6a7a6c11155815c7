/*
 * Robolectric tests of the personal settings screens: the push switch, the daily reminder alarm,
 * the password-guarded permission timeout, and the about and update page. Most tests log in
 * through the shared Steps helpers and open a row of the person screen with PersonTest.row, then
 * act on the views. Results are checked in SharedPreferences, the shadow AlarmManager, sent
 * broadcasts, started intents or the test server's store. assertArmed is the shared check that one
 * repeating wake-up alarm targets SetAlarmReceiver at a given hour and minute. Steps.idleFor
 * follows clicks so that queued main-looper work and toasts finish before the asserts run.
 */
package com.oa.module.setting;

import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static com.oa.module.setting.PersonTest.person;
import static com.oa.module.setting.PersonTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens the same private preference file the screens write, so the asserts read exactly what
	 * an activity stored.
	 */
	private static SharedPreferences prefs(String name) {
		return Steps.app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The shadow lets tests inspect queued alarms: peek reads the next one and leaves it, while
	 * getNextScheduledAlarm also removes it.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Steps.app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Gives the resource id that the image's current drawable was built from, which tells
	 * push_open from push_close; it only works when the drawable was set from a resource.
	 */
	private static int art(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The daily alarm to SetAlarmReceiver at h:m. */
	private static ShadowAlarmManager.ScheduledAlarm assertArmed(int h, int m) {
		// Peeking leaves the alarm queued, so a test can check it again or send its operation
		// afterwards.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The interval must be exactly one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
		// Calendar.getInstance uses the JVM's default zone, so h and m are compared in local time.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(h, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(m, at.get(Calendar.MINUTE));
		// The trigger must fall within the next day, with one minute of slack into the past; at
		// 10:00, arming 7:05 lands on the next day's 7:05, 21 h 5 min ahead, which is inside the
		// window.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000
				&& alarm.triggerAtTime <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		// The PendingIntent's saved intent has to name SetAlarmReceiver, so a firing alarm reaches
		// that receiver.
		assertEquals(SetAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	/** 推送设置: off unbinds push, on binds it again; the switch is kept. */
	@Test
	public void pushSwitch() throws Exception {
		// Push is on before any change, so the switch starts with the push_open image.
		Activity_Person person = person(Steps.login("zhangsan", "123456"));
		Activity_SetPush push = row(person, R.id.tssz_LinearLayout, Activity_SetPush.class);
		View swich = push.findViewById(R.id.swich_ImageView);
		assertEquals(R.drawable.push_open, art(swich));
		swich.performClick();
		Steps.idleFor(100);
		// The default passed here is true, so the assert only passes if false was actually
		// written.
		assertFalse(prefs("pushSet").getBoolean("isPush", true));
		assertEquals(R.drawable.push_close, art(swich));
		// The newest broadcast must carry method_unbind; earlier broadcasts in the list are
		// ignored.
		List<Intent> sent = shadowOf(Steps.app()).getBroadcastIntents();
		assertEquals("method_unbind", sent.get(sent.size() - 1).getStringExtra("method"));

		// Reopening the screen from the row shows the stored off state, which proves the setting
		// is kept.
		push = row(person, R.id.tssz_LinearLayout, Activity_SetPush.class);
		swich = push.findViewById(R.id.swich_ImageView);
		assertEquals(R.drawable.push_close, art(swich));
		// pushID is cleared first, so the 19-digit check below can only pass if turning push on
		// set a new id.
		OA_Application.getInstance().pushID = null;
		swich.performClick();
		Steps.idleFor(100);
		// The default is false here, so true must have been written when the switch was turned on.
		assertTrue(prefs("pushSet").getBoolean("isPush", false));
		assertEquals(R.drawable.push_open, art(swich));
		assertTrue(OA_Application.getInstance().pushID.matches("\\d{19}"));
	}

	/** WTR提醒设置: time, workdays and on are kept, and the daily alarm is armed; off cancels it. */
	@Test
	public void reminderSettingsArmTheDailyAlarm() throws Exception {
		Activity_Person person = person(Steps.login("zhangsan", "123456"));
		// The started intent is built into an activity by hand, which keeps the controller c so
		// the test can drive pause, stop and destroy later.
		person.findViewById(R.id.wtrtx_LinearLayout).performClick();
		Intent opened = shadowOf(person).getNextStartedActivity();
		ActivityController<Activity_SetAlarmMain> c = Robolectric.buildActivity(Activity_SetAlarmMain.class, opened).setup();
		Activity_SetAlarmMain alarm = c.get();
		// With nothing stored, the screen shows 10:00 and the every-day cycle.
		assertEquals("10:00", text(alarm, R.id.bnt_set_time));
		assertEquals("每天", text(alarm, R.id.bnt_set_zhouqi));

		alarm.findViewById(R.id.bnt_set_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		// The hour is shown without a leading zero, so 7 and 5 become "7:05".
		assertEquals("7:05", text(alarm, R.id.bnt_set_time));
		// Changing the time while the reminder is off schedules nothing.
		assertNull(alarms().peekNextScheduledAlarm());
		alarm.findViewById(R.id.bnt_set_zhouqi).performClick();
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.zhouqi_layout).getVisibility());
		alarm.findViewById(R.id.gongzuori_textView).performClick();
		assertEquals("工作日", text(alarm, R.id.bnt_set_zhouqi));
		// button_off turns the reminder on here, so the toast and the armed 7:05 alarm must both
		// follow.
		alarm.findViewById(R.id.button_off).performClick();
		waitToast("WTR提醒开启！");
		assertArmed(7, 5);
		alarm.findViewById(R.id.left_ActionBar_Button).performClick();
		assertTrue(alarm.isFinishing());
		// Prefs are read only after the activity is destroyed, so anything it writes while closing
		// is already stored.
		c.pause().stop().destroy();
		assertTrue(prefs("oa_setting").getBoolean("isOpenWarn", false));
		// The cycle is stored under zhouqi as gongzuori, and the time is stored under the key
		// spelled wranTime.
		assertEquals("gongzuori", prefs("oa_setting").getString("zhouqi", ""));
		assertEquals("7:05", prefs("oa_setting").getString("wranTime", ""));

		alarm = row(person, R.id.wtrtx_LinearLayout, Activity_SetAlarmMain.class);
		assertEquals("7:05", text(alarm, R.id.bnt_set_time));
		assertEquals("工作日", text(alarm, R.id.bnt_set_zhouqi));
		alarm.findViewById(R.id.bnt_set_time).performClick();
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// While the reminder is on, choosing a new time re-arms the alarm at once, here at 17:30.
		time.updateTime(17, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertArmed(17, 30);
		// The same button now turns the reminder off and cancels the alarm, leaving none queued.
		alarm.findViewById(R.id.button_off).performClick();
		waitToast("WTR提醒关闭！");
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/** The alarm opens the reminder every day, or on workdays (GMT+8) only; the reminder vibrates and rings. */
	@Test
	public void alarmOpensTheReminder() throws Exception {
		// The time is stored before the screen opens, and no on-flag is stored, so button_off
		// turns the reminder on at 9:00.
		prefs("oa_setting").edit().putString("wranTime", "9:00").commit();
		Steps.start(Activity_SetAlarmMain.class, null).findViewById(R.id.button_off).performClick();
		ShadowAlarmManager.ScheduledAlarm armed = assertArmed(9, 0);

		// Sending the alarm's PendingIntent delivers it to SetAlarmReceiver, which is how the
		// alarm firing is simulated.
		armed.operation.send();
		Steps.idleFor(100);
		waitToast("WTR提醒时间到！");
		Intent reminder = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals(Activity_SetAlarm.class.getName(), reminder.getComponent().getClassName());
		// The receiver starts the activity from the application context, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((reminder.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Activity_SetAlarm shown = Robolectric.buildActivity(Activity_SetAlarm.class, reminder).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("今天有填WTR没？今天iSite签到没？千万不要忘了哦！", shadowOf(dialog).getMessage().toString());
		final Vibrator vibrator = (Vibrator) Steps.app().getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration may start after setup returns, so the test polls until the shadow records
		// 2000 ms.
		Steps.waitUntil("the vibration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(vibrator).getMilliseconds() == 2000;
			}
		});
		// soundPool is private and is read by reflection; notifyResourceLoaded triggers the load
		// callback, and playback of sound01 with loop 5 starts only after it.
		Field f = Activity_SetAlarm.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		SoundPool sound = (SoundPool) f.get(shown);
		shadowOf(sound).notifyResourceLoaded(R.raw.sound01, true);
		Steps.idleFor(100);
		assertEquals(5, shadowOf(sound).getResourcePlaybacks(R.raw.sound01).get(0).loop);
		// Tapping OK on the dialog closes the reminder activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertTrue(shown.isFinishing());

		prefs("oa_setting").edit().putString("zhouqi", "gongzuori").commit();
		// Clearing the started list means the assert below sees only what this second firing
		// starts.
		shadowOf(Steps.app()).clearNextStartedActivities();
		// The weekend is judged in GMT+8, whatever the JVM zone is; for example, Friday 20:00 UTC
		// is Saturday 04:00 in GMT+8, so weekend is true and no activity is expected.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		boolean weekend = now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		armed.operation.send();
		Steps.idleFor(100);
		assertEquals(!weekend, shadowOf(Steps.app()).getNextStartedActivity() != null);
	}

	/** A change of the clock, the date or the zone re-arms the reminder through Service_SetAlarm. */
	@Test
	public void clockChangeRearmsTheReminder() {
		// The stored reminder is on at 8:30, so the service has a time to arm.
		prefs("oa_setting").edit().putString("wranTime", "8:30").putBoolean("isOpenWarn", true).commit();
		for (String action : new String[] { Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED }) {
			// This drains any alarm left by the previous round, so assertArmed sees only the alarm
			// armed in this round.
			alarms().getNextScheduledAlarm();
			Steps.app().sendBroadcast(new Intent(action));
			Steps.idleFor(100);
			// The broadcast only records a service start, so the test builds the service from that
			// intent and runs it by hand.
			Intent start = shadowOf(Steps.app()).getNextStartedService();
			assertEquals(Service_SetAlarm.class.getName(), start.getComponent().getClassName());
			ServiceController<Service_SetAlarm> service = Robolectric.buildService(Service_SetAlarm.class, start).create()
					.startCommand(0, 1);
			assertArmed(8, 30);
			// After arming, the service stops itself.
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		}
	}

	/** 权限设置: the password (login's, kept md5 or plain) opens it; a wrong one closes it; the time is kept. */
	@Test
	public void passwordWindow() throws Exception {
		Activity_Person person = person(Steps.login("zhangsan", "123456"));
		// Opening the permission screen shows the password dialog on top of it.
		Activity_QuanXianGuoQiTime q = row(person, R.id.qxsz_LinearLayout, Activity_QuanXianGuoQiTime.class);
		password("654321");
		waitToast("密码错误");
		// A wrong password shows an error toast and closes the screen.
		assertTrue(q.isFinishing());

		q = row(person, R.id.qxsz_LinearLayout, Activity_QuanXianGuoQiTime.class);
		// Before any choice, imageView05 is visible; it becomes invisible once LinearLayout02 is
		// picked.
		assertEquals(View.VISIBLE, q.findViewById(R.id.imageView05).getVisibility());
		password("123456");
		assertFalse(q.isFinishing());
		q.findViewById(R.id.LinearLayout02).performClick();
		// Picking LinearLayout02 stores 5 in quanxiantime and resets the application's countDown
		// to 0.
		assertEquals(5, prefs("oa_setting").getInt("quanxiantime", -1));
		assertEquals(0, OA_Application.getInstance().countDown);
		assertEquals(View.INVISIBLE, q.findViewById(R.id.imageView05).getVisibility());
		q.findViewById(R.id.LinearLayout05).performClick();
		// LinearLayout05 sets countDown to 100000 in the application.
		assertEquals(100000, OA_Application.getInstance().countDown);
		q.findViewById(R.id.LinearLayout03).performClick();
		// LinearLayout03 stores 30 and resets countDown to 0 again.
		assertEquals(30, prefs("oa_setting").getInt("quanxiantime", -1));
		assertEquals(0, OA_Application.getInstance().countDown);

		// a password kept plainly (md5 false) is compared as typed
		prefs("OA").edit().putBoolean("md5", false).putString("password", "123456").commit();
		q = row(person, R.id.qxsz_LinearLayout, Activity_QuanXianGuoQiTime.class);
		// The reopened screen marks the last stored choice, 30, with imageView03.
		assertEquals(View.VISIBLE, q.findViewById(R.id.imageView03).getVisibility());
		password("123456");
		assertFalse(q.isFinishing());
	}

	/** Types into the password dialog and taps OK; the dialog closes either way. */
	private static void password(String typed) {
		// The latest dialog is the password dialog that opened with the screen; it must be
		// dismissed whether or not the password matched.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.password_EditText)).setText(typed);
		d.findViewById(R.id.ok_Button).performClick();
		Steps.idleFor(100);
		assertFalse(d.isShowing());
	}

	/** 关于我们: the version against the login's, the update downloaded and handed to the installer; the two pages. */
	@Test
	public void aboutAndUpdate() throws Exception {
		Activity_Person person = person(Steps.login("zhangsan", "123456"));
		// When the login reports the same version as the app, the screen reads as up to date and
		// the version row gets no click listener.
		Activity_WoMen women = row(person, R.id.gywm_LinearLayout, Activity_WoMen.class);
		assertEquals("已经是最新版本", text(women, R.id.banben_TextView));
		assertFalse(women.findViewById(R.id.linear_women_version).hasOnClickListeners());
		// row checks that each of the two pages opens as the expected class.
		Activity_Women_Function function = row(women, R.id.linear_women_function, Activity_Women_Function.class);
		assertEquals("功能介绍", ((TextView) function.getSupportActionBar().getCustomView().findViewById(R.id.title_ActionBar)).getText().toString());
		row(women, R.id.linear_women_team, Activity_Women_Team.class);

		// The server's app version is raised to 6.1, and the test logs in again so the login
		// answer carries the newer version.
		Steps.server().store.object("app").put("version", "6.1");
		person = person(Steps.login("zhangsan", "123456"));
		women = row(person, R.id.gywm_LinearLayout, Activity_WoMen.class);
		assertEquals("点击可更新至6.1", text(women, R.id.banben_TextView));
		women.findViewById(R.id.linear_women_version).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示  V6.1", shadowOf(notice).getTitle().toString());
		assertEquals("1.修复已知问题", shadowOf(notice).getMessage().toString());
		// Confirming the update downloads the file, and the file handed to the installer must
		// match the server's file byte for byte.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/OA.apk").toPath()),
				Files.readAllBytes(Steps.installer().toPath()));
	}
}
