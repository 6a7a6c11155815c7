/*
 * Follows the approvals path end to end. After login, opening the More tab fills a badge with the
 * pending count, and tapping it opens the approvals screen, whose web view loads a server page
 * keyed by the application's key. The test fetches that same address itself to inspect the HTML,
 * then fires the page-finished callback so the loading dialog closes. Each attachment call in the
 * HTML becomes the JSON argument array that ClipboardPlugin receives. Running them checks three
 * outcomes: the image viewer, a choice dialog leading to an external view, and a no-attachment
 * message.
 */
package com.oa.module.auditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.module.main6_0.Activity_Main6_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 审批: the server's page in a Cordova view, its attachments through ClipboardPlugin. */
@RunWith(RobolectricTestRunner.class)
public class AuditingTest {

	@Test
	public void moreTabOpensThePendingApprovalsAndTheirAttachments() throws Exception {
		Activity_Main6_0 main = Steps.login("lisi", "654321");
		((android.view.View) main.findViewById(R.id.more_ImageView).getParent()).performClick();
		final TextView badge = (TextView) main.findViewById(R.id.sp_TextView);
		// The badge is polled rather than read once, because its text only reaches the expected
		// two pending items after the tab has loaded.
		Steps.waitUntil("the approvals badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2项待审批".equals(badge.getText().toString());
			}
		});
		main.findViewById(R.id.sp_LinearLayout).performClick();
		Activity_Auditing page = Steps.next(main, Activity_Auditing.class);
		// Resolving the bare action confirms that the manifest routes it to this activity.
		assertEquals(Activity_Auditing.class.getName(), Steps.app().getPackageManager()
				.resolveActivity(new Intent("oa.intent.activity.auditing"), 0).activityInfo.name);
		// While alive, the activity publishes itself in the static instance, which is cleared
		// again on finish. Opening it also records a usage count of one under the shenpi key.
		assertEquals(page, Activity_Auditing.instance);
		assertEquals("1", Steps.app().getSharedPreferences("usetimes", 0).getString("shenpi", null));

		// the web view's part: the page loads and lists what the badge counts, waiting for 李四, not for others
		String url = shadowOf(page.appView).getLastLoadedUrl();
		assertEquals(OA_Application.getInstance().HTTP + "phone6_0.do?method=auditing&key=" + OA_Application.getInstance().key, url);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The shadow web view records the address without rendering it, so the page's content is
		// read with a direct request to the same address.
		String html = fetch(url);
		// The page-finished callback is called by hand, and it is this callback that dismisses the
		// loading dialog.
		shadowOf(page.appView).getWebViewClient().onPageFinished(page.appView, url);
		assertFalse(loading.isShowing());
		assertTrue(html.contains("待我审批（2）"));
		assertTrue(html.contains("王五的请假申请") && html.contains("请假事由：回家探亲") && html.contains("王五的加班申请"));
		assertFalse(html.contains("张三的订票申请")); // waits for 王五

		// its links hand the attachment's address to ClipboardPlugin, which this screen hosts
		List<String> links = new ArrayList<String>();
		// Group 2 is the quoted address inside attach(...) and is null for a bare attach(). For
		// example, attach('a.png') becomes ["a.png"] and attach() becomes [].
		Matcher m = Pattern.compile("attach\\(('([^']*)')?\\)").matcher(html);
		while (m.find()) {
			links.add(m.group(2) == null ? "[]" : "[\"" + m.group(2) + "\"]");
		}
		String image = Steps.server().url() + "auditing/site.png";
		String pdf = Steps.server().url() + "auditing/budget.pdf";
		assertEquals("[\"" + image + "\"]", links.get(0));
		// exec runs the plugin action with the JSON array as its arguments. The callback id only
		// labels the call, and an image address opens the image viewer with that path.
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin1", links.get(0));
		assertEquals(image, Steps.next(page, Activity_ImageLook.class).getIntent().getStringExtra("path"));

		assertEquals("[\"" + pdf + "\"]", links.get(1));
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin2", links.get(1));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals("此附件格式较为复杂，手机未必能够支持，请选择您要进行的操作",
				((TextView) choice.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
		// Confirming the choice dialog hands the PDF address to the system as an ACTION_VIEW
		// intent.
		choice.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf, view.getDataString());

		assertEquals("[]", links.get(2)); // 王五的加班申请 has none
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin3", links.get(2));
		assertEquals("无附件下载", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());

		page.finish();
		assertNull(Activity_Auditing.instance);
	}

	/** The page as the web view gets it. */
	private static String fetch(String url) throws Exception {
		// The \A delimiter makes the whole stream a single token, so next() returns the full page.
		// The stream is closed in finally even if reading throws.
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
