/*
 * Walks the server chooser reached from the login screen. A preset button sets both the
 * application's HTTP base and the defaultserver preference. A typed address is then checked, added
 * to the comma-separated address history, and the list is trimmed by deleting a row. Picking the
 * typed address makes it the default, and a final login must reach the Steps server at that
 * address.
 */
package com.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectServerTest {

	/** A preset, then a typed address kept in the history and picked from it: the login goes there. */
	@Test
	public void chosenServerIsWhereTheLoginGoes() {
		SharedPreferences setting = Steps.app().getSharedPreferences("default_server", Context.MODE_PRIVATE);
		Activity_Login login = Steps.start(Activity_Login.class, null);
		login.findViewById(R.id.selectServer_ImageView).performClick();
		Activity_SelectServer select = Steps.next(login, Activity_SelectServer.class);
		select.findViewById(R.id.zongbuOA_Button).performClick();
		assertTrue(select.isFinishing());
		assertEquals("http://oa.vendor.example:8877/OA/", OA_Application.getInstance().HTTP);
		assertEquals("http://oa.vendor.example:8877/OA/", setting.getString("defaultserver", null));

		login.findViewById(R.id.selectServer_ImageView).performClick();
		select = Steps.next(login, Activity_SelectServer.class);
		// The Steps server's own URL, with the host written as localhost.
		String typed = Steps.server().url().replace("127.0.0.1", "localhost");
		// Each pair is the typed address and the toast expected: empty, a non-http scheme, a new
		// address, then the same address again.
		String[][] adds = { { "", "服务器地址不能为空！" }, { "ftp://x/", "请输入正确服务器地址" }, { typed, "添加服务器地址成功！" },
				{ typed, "当前服务器地址已存在！" } };
		for (String[] add : adds) {
			Steps.type(select, R.id.login_more_addserver_et, add[0]);
			select.findViewById(R.id.login_more_addserver_btn).performClick();
			assertEquals(add[1], ShadowToast.getTextOfLatestToast());
		}
		// The added address goes first, ahead of the entry that was already in the history, joined
		// by a comma.
		assertEquals(typed + ",http://oa.vendor.example:2011/OA/", setting.getString("address", null));

		select.findViewById(R.id.xiala_ImageView).performClick();
		ListView history = (ListView) select.findViewById(R.id.list_loginmore);
		// The idle lets the list lay out its rows before they are counted.
		Steps.idleFor(100);
		assertEquals(2, history.getChildCount());
		// The row's delete icon rewrites the address preference without that entry.
		row(history, "http://oa.vendor.example:2011/OA/").findViewById(R.id.option_delete_ImageView).performClick();
		Steps.idleFor(100);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(typed, setting.getString("address", null));
		assertEquals(1, history.getChildCount());
		row(history, typed).performClick();
		Steps.idleFor(100);
		assertTrue(select.isFinishing());
		assertEquals(typed, setting.getString("defaultserver", null));

		Steps.type(login, R.id.username_EditText, "zhangsan");
		Steps.type(login, R.id.password_EditText, "123456");
		login.findViewById(R.id.login_Button).performClick();
		Steps.next(login, Activity_NewModule.class);
		assertEquals(typed, OA_Application.getInstance().HTTP);
		// A logincount of 1 on the server shows the login reached the typed address.
		assertTrue(Steps.server().store.user("zhangsan").optInt("logincount") == 1);
	}

	/**
	 * Matches the row's text and returns the whole row, because clicking the row picks it while
	 * the icon inside deletes it; it throws AssertionError when no row matches.
	 */
	private static android.view.View row(ListView list, String address) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.option_TextView);
			if (text.getText().toString().equals(address)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no history row " + address);
	}
}
