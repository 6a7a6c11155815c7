/*
 * Robolectric tests of the exam and training sign-up screen Activity_BaoMing against the college
 * test server. The first test walks the sign-up checks in order, signs the agreement through
 * Activity_Protocol's web view, then submits and finds the new entry in the exam's applies array.
 * To sign, it fetches the page over HTTP and replays its link. The second covers sign-ups that
 * stay closed or are refused by the server. open builds the intent a list row sends, and get reads
 * a page body as UTF-8 text.
 */
package com.oa.module.exam;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.Steps.waitToast;
import static com.oa.module.college.CollegeSteps.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.college.CollegeSteps;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BaoMingTest {

	/** Exam 32 needs its agreement signed (Activity_Protocol) before the sign-up; the phone number is checked first. */
	@Test
	public void signUpNeedsAValidPhoneAndTheSignedAgreement() throws Exception {
		CollegeSteps.login("zhangsan", "123456");
		Activity_BaoMing signUp = open("exam", 32, 0);
		View page = signUp.getWindow().getDecorView();
		waitText(page, R.id.kaoshididian_TextView, "长沙市第一考点");
		assertEquals("张三", text(page, R.id.xingming_TextView));
		assertEquals("点击此处签署协议", text(page, R.id.kaoshixieyi_TextView));
		// The dialog shown on opening is dismissed with its no button so the form can be used.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.button_no).performClick(); // not now

		// Each press fails on the first check not met: an empty phone, then a seven-digit number,
		// then the unsigned agreement. That is why these steps must come in this order.
		Steps.type(signUp, R.id.shouji_editText, "");
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("请输入手机号");
		Steps.type(signUp, R.id.shouji_editText, "1391111");
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("请输入正确的手机号");
		Steps.type(signUp, R.id.shouji_editText, "13911113333");
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("请先签署协议再报名");
		assertFalse(signUp.isFinishing());
		// Read before signing and checked after it: the exam holds one entry now, and the sign-up
		// must add a second at index 1.
		JSONArray applies = Steps.server().store.find("exams", "id", "32").getJSONArray("applies");
		assertEquals(1, applies.length());

		signUp.findViewById(R.id.kaoshixieyi_TextView).performClick();
		Activity_Protocol protocol = Steps.next(signUp, Activity_Protocol.class);
		WebView web = (WebView) protocol.findViewById(R.id.wv_protocol);
		String url = protocol.getIntent().getStringExtra("url");
		// The web view loads exactly the url passed in the intent extras.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the web view shows the page; the user taps its sign link, which the page keeps in the web view
		String html = get(url);
		assertTrue(html.contains("无故缺考者一年内不得再次报名"));
		// The first href in the page is the sign link. It is relative and is made absolute with
		// collegeurl.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		String sign = OA_Application.getInstance().collegeurl + link.group(1);
		// A true return, with the URL then loaded in the same view, shows the page's web client
		// keeps the link in the web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sign));
		assertEquals(sign, shadowOf(web).getLastLoadedUrl());
		assertTrue(get(sign).contains("协议已签署"));
		protocol.findViewById(R.id.left_ActionBar_Button).performClick();
		assertTrue(protocol.isFinishing());

		signUp.findViewById(R.id.baoming_Button).performClick();
		waitFinished(signUp);
		waitToast("报名成功，请等待审核");
		// Result code 2 goes back to the caller on success; the new entry carries the typed phone
		// and user id 1001.
		assertEquals(2, shadowOf(signUp).getResultCode());
		assertEquals("13911113333", applies.getJSONObject(1).getString("phone"));
		assertEquals("1001", applies.getJSONObject(1).getString("userid"));
	}

	/** Past the deadline or for another network element the button is closed; a sign-up the stand-in refuses shows its reason. */
	@Test
	public void closedOrRefusedSignUpsStay() throws Exception {
		// User 1004 does not match exam 32's network element, so the button shows 网元不符 and is
		// disabled.
		CollegeSteps.login("1004", "1004");
		Activity_BaoMing signUp = open("exam", 32, 0);
		waitText(signUp.getWindow().getDecorView(), R.id.kaoshididian_TextView, "长沙市第一考点");
		assertEquals("网元不符", text(signUp.getWindow().getDecorView(), R.id.baoming_Button));
		assertFalse(signUp.findViewById(R.id.baoming_Button).isEnabled());

		// The deadline moves into the past before the page opens, so the button is closed at load
		// time with 报名结束.
		Steps.server().store.find("exams", "id", "31").put("baomingtime", "2026-01-01 00:00");
		signUp = open("exam", 31, 0);
		waitText(signUp.getWindow().getDecorView(), R.id.baoming_Button, "报名结束");
		assertFalse(signUp.findViewById(R.id.baoming_Button).isEnabled());

		// the page of training 42 was open while its sign-up closed
		CollegeSteps.stillOpen("trains", "42");
		signUp = open("train", 42, 0);
		// The password text shows the page has loaded with the sign-up still open. Only then does
		// the deadline pass, so the refusal comes from the server on submit: a toast, the page
		// stays, and no entry is added.
		waitText(signUp.getWindow().getDecorView(), R.id.hst_password_TextView, "px2026");
		Steps.server().store.find("trains", "id", "42").put("baomingtime", "2026-01-01 00:00");
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("报名已截止");
		assertFalse(signUp.isFinishing());
		assertEquals(0, Steps.server().store.find("trains", "id", "42").getJSONArray("applies").length());
	}

	/** The sign-up page as a list row opens it. */
	static Activity_BaoMing open(String type, int id, int state) {
		OA_Application app = OA_Application.getInstance();
		// collegeurl must already be set by CollegeSteps.login; it is sent as the agreement URL.
		assertNotNull(app.collegeurl);
		// state is sent as baomingType, and classType is always 1 here.
		return Steps.start(Activity_BaoMing.class, new Intent().putExtra("type", type).putExtra("id", id)
				.putExtra("agreementurl", app.collegeurl).putExtra("servertype", app.servertype).putExtra("baomingType", state)
				.putExtra("classType", 1));
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			// Closed in finally, so the stream is released even when reading throws.
			in.close();
		}
	}
}
