/*
 * Logs in as zhaoliu, opens the agreement page from the Steps server and calls ClipboardPlugin's
 * insertClipboard as the page would, each time with a new callback id. An empty array brings a
 * notice; an image opens the image viewer; a PDF brings a choice, whose confirm starts ACTION_VIEW
 * on the link and whose cancel copies the link to the clipboard. Back then raises the exit dialog:
 * cancel keeps the page, confirm finishes it and the main screen.
 */
package com.oa.module.main;

import static com.oa.module.vectoring.ConfirmSteps.tapConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.oa.Steps;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.vectoring.ConfirmSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agreement page's attachments (ClipboardPlugin) and its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

	@Test
	public void attachmentsOpenOrCopyAndBackExits() throws Exception {
		Activity_Main6_0 main = Steps.login("zhaoliu", "222222");
		// The page URL points at the Steps server and carries an id and the key from ConfirmSteps.
		Activity_Agreement page = Steps.start(Activity_Agreement.class, new Intent().putExtra("url",
				Steps.server().url() + "agreement.html?id=2001&key=" + ConfirmSteps.key()));
		// An empty argument array means no attachment, so only the notice dialog appears.
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin1", "[]");
		tapConfirm("无附件下载");

		String image = Steps.server().url() + "remind/seal.png";
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin2", "[\"" + image + "\"]");
		assertEquals(image, Steps.next(page, Activity_ImageLook.class).getIntent().getStringExtra("path"));

		String pdf = Steps.server().url() + "remind/agreement.pdf";
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin3", "[\"" + pdf + "\"]");
		tapConfirm("此附件格式较为复杂，手机未必能够支持，请选择您要进行的操作");
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf, view.getDataString());
		// The same PDF again under a new callback id, this time cancelled so the link is copied
		// instead of opened.
		page.appView.exec("ClipboardPlugin", "insertClipboard", "ClipboardPlugin4", "[\"" + pdf + "\"]");
		ConfirmSteps.dialog("此附件格式较为复杂，手机未必能够支持，请选择您要进行的操作")
				.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		tapConfirm("下载地址已复制到剪贴板中，建议您通过手机QQ发送至电脑下载并查看.");
		ClipboardManager clipboard = (ClipboardManager) Steps.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(pdf, clipboard.getText().toString());

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ConfirmSteps.dialog("您确认要退出mJob应用吗？").findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		Steps.idleFor(100);
		// After cancel the page must not be finishing.
		assertTrue(!page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapConfirm("您确认要退出mJob应用吗？");
		assertTrue(page.isFinishing());
		// Confirming exit also finishes the main screen opened by the login.
		assertTrue(main.isFinishing());
	}
}
