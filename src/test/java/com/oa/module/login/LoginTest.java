package com.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void userLogsInAndTheNextStartSkipsTheLogin() {
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Guide.class);

		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		assertEquals("1001", OA_Application.getInstance().userid);
		assertEquals("张三", OA_Application.getInstance().username);
		main.finish();

		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Main6_0.class);
		assertEquals("1001", OA_Application.getInstance().userid);
	}

	@Test
	public void wrongPasswordIsRefusedAndStaysOnLogin() {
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
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNull(next);
		assertFalse(login.isFinishing());
	}
}
