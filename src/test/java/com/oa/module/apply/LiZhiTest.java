/*
 * Walks the resignation request from the Personnel tab: the form with the user's hire and contract
 * dates, the download links copied to the clipboard, the confirmation sheet built from the
 * server's answer, and the final save. The date test checks the form's refusals of a near required
 * date and of today as the expected date.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LiZhiTest {

	private static String clipboard() {
		// Reads the system clipboard through the app context, where the link tap put its text.
		return ((ClipboardManager) Steps.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** The Personnel tab's resignation tile (open while no resignation is on file): the form, then the confirmation sheet from the server, then the save. */
	@Test
	public void resignationRequestWithConfirmationSheet() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.lz_LinearLayout).performClick();
		Activity_LiZhi form = Steps.next(main, Activity_LiZhi.class);
		int before = count("7");
		assertEquals("2013-03-01", ((TextView) form.findViewById(R.id.ruzhishijian_TextView)).getText().toString());
		assertEquals("2016-02-28", ((TextView) form.findViewById(R.id.hetongjieshushijian_TextView)).getText().toString());
		// Tapping the text copies both download links and opens a dialog, which confirmResult
		// closes.
		form.findViewById(R.id.content_TextView).performClick();
		String links = "离职申请表下载地址:http://downloads.example:8833/oa/lizhi_shenqingbiao.xls\n"
				+ "离职告知书下载地址:http://downloads.example:8833/oa/lizhi_gaozhishu.doc";
		assertEquals(links, clipboard());
		confirmResult();

		// The calendar-fragment variant of setDate, since these fields open that picker rather
		// than the platform one.
		setDate(form, R.id.yaoqiulikai_TextView, day(40));
		setDate(form, R.id.yujilikai_TextView, day(35));
		Steps.type(form, R.id.reason_EditTExt, "个人发展");
		form.findViewById(R.id.swich_ImageView).performClick();
		form.findViewById(R.id.submit_Button).performClick();
		final Activity_LiZhiComfirm sheet = Steps.next(form, Activity_LiZhiComfirm.class);
		Steps.waitUntil("the sheet", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView rows = (ListView) sheet.findViewById(R.id.listView);
				// The sheet fills its rows after a request answers; five rows means it is
				// complete.
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 5;
			}
		});
		ListView rows = (ListView) sheet.findViewById(R.id.listView);
		// The fifth row holds the expected leave date.
		TextView predict = (TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.value_TextView);
		assertEquals(text(day(35)), predict.getText().toString());
		((ClipboardManager) Steps.app().getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
		sheet.findViewById(R.id.content_TextView).performClick();
		assertEquals(links, clipboard());
		confirmResult();
		// This submit, not the form's, stores the application.
		sheet.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("7", before);
		assertEquals(Store.STATE_SAVED, file.getString("state"));
		assertEquals(text(day(40)), field(file, "公司要求离开日期"));
		assertEquals(text(day(35)), field(file, "预计离开日期"));
		assertEquals("13800138000", field(file, "联系电话"));
		assertEquals("个人发展", field(file, "离职原因"));
		assertTrue(confirmResult().endsWith("请记得去我的发文中手动提交该条申请至审核流程!"));
		// Saving closes both the sheet and the form behind it.
		assertTrue(sheet.isFinishing());
		assertTrue(form.isFinishing());
	}

	/** The required date at least 30 days ahead, the expected date after today. */
	@Test
	public void dateChecks() {
		Steps.login("zhangsan", "123456");
		Activity_LiZhi form = Steps.start(Activity_LiZhi.class, null);
		TextView required = (TextView) form.findViewById(R.id.yaoqiulikai_TextView);
		// 29 days is one short of the 30 the form requires, so the value is refused and the field
		// stays empty.
		setDate(form, R.id.yaoqiulikai_TextView, day(29));
		waitToast("公司要求离开日期距离今天必须大于或等于30天");
		assertEquals("", required.getText().toString());
		// Today is refused as the expected date.
		setDate(form, R.id.yujilikai_TextView, day(0));
		waitToast("预计离开日期必须大于今天");
		// The emptied required date is what submit complains about first.
		form.findViewById(R.id.submit_Button).performClick();
		waitToast("请选择公司要求离开日期");
	}
}
