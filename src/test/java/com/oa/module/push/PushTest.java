/*
 * Tests push handling. A launch with the push setting off leaves the app's pushID null, and a
 * launch with it on sets pushID to 19 digits. Logging in with no push id starts Push_Service; the
 * test builds and runs that service by hand until pushID is set, then destroys it. A broadcast
 * carrying the push message action opens Activity_PushShow, which shows the text and closes on its
 * yes button.
 */
package com.oa.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Guide;
import com.oa.module.login.Activity_Launcher;
import com.oa.module.login.Push_Service;
import com.oa.module.main6_0.Activity_Main6_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The start binds push only when the push setting is on. */
	@Test
	public void startBindsPushOnlyWhenSwitchedOn() {
		// The first-run preference "isFirst_OA_5.24" is stored as false before the launch.
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_OA_5.24", false).commit();
		Steps.app().getSharedPreferences("pushSet", Context.MODE_PRIVATE).edit().putBoolean("isPush", false).commit();
		// In both runs the launcher goes on to Activity_Guide; only the push setting differs
		// between them.
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Guide.class);
		assertNull(OA_Application.getInstance().pushID);

		// The "isFirst_6_0" key is removed before the second launch.
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().remove("isFirst_6_0").commit();
		Steps.app().getSharedPreferences("pushSet", Context.MODE_PRIVATE).edit().putBoolean("isPush", true).commit();
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Guide.class);
		// The bound push id must be exactly 19 digits.
		assertTrue(OA_Application.getInstance().pushID.matches("\\d{19}"));
	}

	/** Without a push id the main screen starts Push_Service, which binds through the push service. */
	@Test
	public void pushServiceBindsWhenThereIsNoPushId() {
		Steps.app().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("isFirst_OA_5.24", false).commit();
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(Push_Service.class.getName(), start.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built from
		// the captured intent, created and given one start command (flags 0, start id 1).
		ServiceController<Push_Service> service = Robolectric.buildService(Push_Service.class, start).create()
				.startCommand(0, 1);
		try {
			Steps.waitUntil("the push binding", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return OA_Application.getInstance().pushID != null;
				}
			});
		} finally {
			// The service is destroyed in finally, so it is torn down even when the wait fails.
			service.destroy();
		}
	}

	/** A pushed message opens the popup that shows it. */
	@Test
	public void pushedMessageIsShown() {
		Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		// The broadcast is limited to the app's own package, so only the app's receivers get it.
		message.setPackage(Steps.app().getPackageName());
		message.putExtra("message_string", "今晚八点系统维护");
		Steps.app().sendBroadcast(message);
		// Idling for 100 ms lets the receiver run and start the popup.
		Steps.idleFor(100);
		Intent shown = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals(Activity_PushShow.class.getName(), shown.getComponent().getClassName());
		Activity_PushShow popup = Robolectric.buildActivity(Activity_PushShow.class, shown).setup().get();
		// The popup shows the message after eight leading spaces.
		assertEquals("        今晚八点系统维护", ((TextView) popup.findViewById(R.id.text_pushContent)).getText().toString());
		popup.findViewById(R.id.button_yes).performClick();
		assertTrue(popup.isFinishing());
	}
}
