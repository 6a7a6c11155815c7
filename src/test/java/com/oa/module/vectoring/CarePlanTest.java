/*
 * Robolectric tests of the care plan list (Activity_Thanks) and the screens of its items: pages
 * confirmed in a web view, the law text, e-mail and mobile binding by code, the choice of a
 * reimbursement card, and the social-security confirmation. ConfirmSteps prepares the login, opens
 * row n of the list as an expected class, and back returns to the list while checking that it
 * reloads to a given row count. Each test acts on a screen, then checks the test server's store,
 * such as the fields of the user record or whether an item id is marked done. Verification codes
 * are read from that store by code, and toast waits for toasts that appear only after a server
 * answer.
 */
package com.oa.module.vectoring;

import static com.oa.Steps.text;
import static com.oa.module.vectoring.ConfirmSteps.back;
import static com.oa.module.vectoring.ConfirmSteps.carePlan;
import static com.oa.module.vectoring.ConfirmSteps.dialog;
import static com.oa.module.vectoring.ConfirmSteps.isDone;
import static com.oa.module.vectoring.ConfirmSteps.open;
import static com.oa.module.vectoring.ConfirmSteps.tapConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The care plan (关爱计划) and the screens of its items. */
@RunWith(RobolectricTestRunner.class)
public class CarePlanTest {

	/** From the message icon: a confirmation page closes with 1 and the list reloads; the law text; all done. */
	@Test
	public void carePlanFromMessageIconConfirmsPagesAndReloads() throws Exception {
		// With items 1 and 3 passed to done before login, the list opened from the message icon
		// shows seven rows.
		ConfirmSteps.done(1, 3);
		Activity_Main6_0 main = Steps.login("zhaoliu", "222222");
		main.getSupportActionBar().getCustomView().findViewById(R.id.message_ImageView).performClick();
		Activity_Thanks thanks = Steps.next(main, Activity_Thanks.class);
		ConfirmSteps.rows(thanks, 7);

		Activity_ConfirmWebView page = open(thanks, 0, Activity_ConfirmWebView.class);
		// The page URL is the server URL plus the handbook path, item id 2003 and the key from
		// ConfirmSteps.
		assertEquals(Steps.server().url() + "remind/handbook.html?id=2003&key=" + ConfirmSteps.key(), ConfirmSteps.url(page));
		assertEquals(1, ConfirmSteps.confirm(page, "").getInt("status"));
		ConfirmSteps.closeWindow(page);
		// Closing the page returns to the list, which reloads with one item fewer, 6 rows, and now
		// has the information-security item first.
		back(thanks, page, 6);
		assertEquals("阅读并确认《信息安全须知》", ConfirmSteps.title(thanks, 0));

		Activity_Law law = open(thanks, 5, Activity_Law.class);
		assertTrue(text(law, R.id.content_TextView).startsWith("劳动合同法要点："));
		law.findViewById(R.id.submit_Button).performClick();
		assertTrue(law.isFinishing());
		// Submitting the law text finishes the screen with result code 1.
		assertEquals(1, shadowOf(law).getResultCode());

		// With the remaining items marked done, passing result 1 to the list makes it reload, find
		// nothing pending, show the final message and close.
		ConfirmSteps.done(6, 7, 8, 9, 10, 12);
		shadowOf(thanks).receiveResult(law.getIntent(), 1, null);
		tapConfirm("恭喜您，所有的待办事项都已完成");
		assertTrue(thanks.isFinishing());
	}

	/** Bind e-mail: the fields are checked, the code comes from the stand-in, a wrong code is refused. */
	@Test
	public void bindEmailWithTheCode() throws Exception {
		Activity_Thanks thanks = carePlan();
		Activity_ConfirmEmail email = open(thanks, 2, Activity_ConfirmEmail.class);
		// The code button checks its field in order: empty address first, then an address without
		// a domain suffix, and only a valid one gets a code sent.
		email.findViewById(R.id.randomCode_TextView).performClick();
		assertEquals("请填写邮箱号", ShadowToast.getTextOfLatestToast());
		Steps.type(email, R.id.email_EditText, "zhaoliu@example");
		email.findViewById(R.id.randomCode_TextView).performClick();
		assertEquals("请填写正确的邮箱号", ShadowToast.getTextOfLatestToast());
		Steps.type(email, R.id.email_EditText, "zhaoliu@example.com");
		email.findViewById(R.id.randomCode_TextView).performClick();
		tapConfirm("验证码已发送至zhaoliu@example.com，请查收");
		email.findViewById(R.id.submit_Button).performClick();
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

		String code = code("email");
		// The wrong code is picked to differ from the real one: 000000, or 000001 when the real
		// code is 000000.
		Steps.type(email, R.id.randomCode_EditText, code.equals("000000") ? "000001" : "000000");
		email.findViewById(R.id.submit_Button).performClick();
		toast("验证码错误");
		// A refused code keeps the screen open, so the correct code can then be tried.
		assertFalse(email.isFinishing());
		Steps.type(email, R.id.randomCode_EditText, code);
		email.findViewById(R.id.submit_Button).performClick();
		tapConfirm("邮箱绑定成功");
		// Success stores the address on the user record and marks item 2005 done.
		assertEquals("zhaoliu@example.com", Steps.server().store.user("zhaoliu").getString("useremail"));
		assertTrue(isDone("2005"));
		back(thanks, email, 6);
	}

	/** Bind mobile: the code holds only for the number it was sent to. */
	@Test
	public void bindMobileWithTheCode() throws Exception {
		Activity_Thanks thanks = carePlan();
		Activity_ConfirmTel tel = open(thanks, 3, Activity_ConfirmTel.class);
		// Ten digits are refused; the eleven-digit number is accepted and gets a code.
		Steps.type(tel, R.id.tel_EditText, "1391234567");
		tel.findViewById(R.id.randomCode_TextView).performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		Steps.type(tel, R.id.tel_EditText, "13912345678");
		tel.findViewById(R.id.randomCode_TextView).performClick();
		tapConfirm("验证码已发送至13912345678，请查收");
		// Changing the number after the code was sent makes even the correct code fail, because
		// the code is tied to the number it was sent to.
		Steps.type(tel, R.id.tel_EditText, "13912345679");
		Steps.type(tel, R.id.randomCode_EditText, code("tel"));
		tel.findViewById(R.id.submit_Button).performClick();
		toast("验证码与所填写的邮箱或手机号不符，请重新获取");
		// With the original number back, the same code binds it.
		Steps.type(tel, R.id.tel_EditText, "13912345678");
		tel.findViewById(R.id.submit_Button).performClick();
		tapConfirm("手机号码绑定成功");
		assertEquals("13912345678", Steps.server().store.user("zhaoliu").getString("usermobile"));
		back(thanks, tel, 6);
	}

	/** Two cards fill the second group; its choice is what is submitted (it was never taken). */
	@Test
	public void reimbursementCardOfTwo() throws Exception {
		Activity_Thanks thanks = carePlan();
		final Activity_Baoxiao card = open(thanks, 4, Activity_Baoxiao.class);
		// The cards load after a server answer; with two cards, only the second radio group is
		// shown and the first stays gone.
		Steps.waitUntil("the cards", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return card.findViewById(R.id.radioGroup2).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, card.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals("招商银行 尾号1234", text(card, R.id.radioButton4));
		// Submitting before any card is picked only prompts for a choice.
		card.findViewById(R.id.submit_Button).performClick();
		tapConfirm("请选择您的报销卡信息");
		((RadioButton) card.findViewById(R.id.radioButton5)).performClick();
		card.findViewById(R.id.submit_Button).performClick();
		tapConfirm("报销卡设置成功");
		// The chosen button's card text is what the user record holds afterwards.
		assertEquals("工商银行 尾号5678", Steps.server().store.user("zhaoliu").getString("reimbursementCard"));
		back(thanks, card, 6);
	}

	/** The contributions with their totals, confirmed; a refusal and a failed answer leave submit retrying. */
	@Test
	public void socialSecurityShownAndConfirmed() throws Exception {
		Activity_Thanks thanks = carePlan();
		final Activity_Confirm_social social = open(thanks, 5, Activity_Confirm_social.class);
		// The contributions arrive later, so the test waits for the start-date line before reading
		// the totals.
		Steps.waitUntil("the contributions", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(social, R.id.time_TextView).equals("从2026-01-01起");
			}
		});
		assertEquals("社保每月从您的工资中总共扣除￥888.00", text(social, R.id.person_TextView));
		assertEquals("公司每月为您缴纳社保￥1700.00", text(social, R.id.company_TextView));
		GridView grid = (GridView) social.findViewById(R.id.gridView);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("养老保险", text(cell, R.id.type_TextView));
		assertEquals("1120.00", text(cell, R.id.total_TextView));
		social.findViewById(R.id.submit_Button).performClick();
		tapConfirm("社保信息确认成功");
		assertTrue(isDone("2008"));
		back(thanks, social, 6);

		// The record under 1020 is kept and then removed, so the screen finds no data; it is
		// restored afterwards.
		JSONObject record = Steps.server().store.object("socialSecurity").getJSONObject("1020");
		Steps.server().store.object("socialSecurity").remove("1020");
		Activity_Confirm_social none = Steps.start(Activity_Confirm_social.class, null);
		tapConfirm("暂无您的社保缴纳信息");
		// With no record, submit offers a retry dialog, which is only checked and not answered
		// here.
		none.findViewById(R.id.submit_Button).performClick();
		dialog("获取您的社保变动信息失败，是否重试");

		Steps.server().store.object("socialSecurity").put("1020", record);
		// A base URL pointing to a missing path makes the load fail with a toast; the real URL is
		// restored before submit, so the retry loads the data.
		OA_Application.getInstance().HTTP = Steps.server().url() + "gone?";
		final Activity_Confirm_social failed = Steps.start(Activity_Confirm_social.class, null);
		toast("访问服务器失败，请稍后重试···");
		OA_Application.getInstance().HTTP = Steps.server().url();
		failed.findViewById(R.id.submit_Button).performClick();
		tapConfirm("获取您的社保变动信息失败，是否重试");
		Steps.waitUntil("the contributions", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(failed, R.id.time_TextView).equals("从2026-01-01起");
			}
		});
	}

	/** The code the stand-in sent (no real mail or SMS goes out). */
	private static String code(String kind) throws Exception {
		// Gives the code of the first stored verifyCodes entry of the given kind, email or tel.
		return Steps.server().store.find("verifyCodes", "kind", kind).getString("code");
	}

	/**
	 * Polls until the toast has been shown, since it only appears after the server's answer
	 * arrives.
	 */
	private static void toast(final String text) {
		Steps.waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

}
