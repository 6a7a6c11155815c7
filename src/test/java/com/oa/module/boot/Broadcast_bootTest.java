/*
 * Checks that the boot-completed broadcast re-arms the daily reminder alarm and push registration
 * according to the stored settings. The first pass stores both switches off, broadcasts, and
 * expects no alarm and no push id. The second pass turns both on in the same preference files and
 * broadcasts again. It then inspects the scheduled alarm's type, its one-day interval, its 8:30
 * trigger and its receiver.
 */
package com.oa.module.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.oa.Steps;
import com.oa.application.OA_Application;
import com.oa.module.setting.SetAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class Broadcast_bootTest {

	/** After a reboot the daily reminder and push come back as the settings say. */
	@Test
	public void bootRearmsTheReminderAndPush() {
		AlarmManager alarms = (AlarmManager) Steps.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		// The reminder time is stored as an hours:minutes string, and the test expects it to
		// become hour 8, minute 30 on the alarm.
		Steps.app().getSharedPreferences("oa_setting", Context.MODE_PRIVATE).edit().putString("wranTime", "8:30")
				.putBoolean("isOpenWarn", false).commit();
		Steps.app().getSharedPreferences("pushSet", Context.MODE_PRIVATE).edit().putBoolean("isPush", false).commit();
		Steps.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling lets the receiver's queued work run before the alarm manager and the application
		// are inspected.
		Steps.idleFor(100);
		assertNull(shadowAlarms.peekNextScheduledAlarm());
		assertNull(OA_Application.getInstance().pushID);

		Steps.app().getSharedPreferences("oa_setting", Context.MODE_PRIVATE).edit().putBoolean("isOpenWarn", true).commit();
		Steps.app().getSharedPreferences("pushSet", Context.MODE_PRIVATE).edit().putBoolean("isPush", true).commit();
		Steps.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Steps.idleFor(100);
		// get rather than peek, because only this second broadcast is expected to have scheduled
		// anything.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The trigger must be the next 8:30: at most a minute in the past and at most one day
		// ahead of now. This holds whichever side of 8:30 the test runs on.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000
				&& alarm.triggerAtTime <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		// The alarm's pending intent has to target SetAlarmReceiver, which is where the reminder
		// is delivered.
		assertEquals(SetAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNotNull(OA_Application.getInstance().pushID);
	}
}
