/*
 * Tests the rules list opened from the Home "more" screen and the rule detail screen, reusing
 * NoticeTest's sign-in, row-count, title, red-mark and read-wait helpers. The first test sees
 * fifteen rules plus a row for more, which an empty second page removes. Opening an unread rule
 * and handing back its result clears the rule's red mark, while a detail cut off by an ended
 * session returns a cancelled result that changes nothing. The second test downloads and opens a
 * pptx attachment, steps to the next and previous rules, hits the first-rule limit and hands back
 * the indices read.
 */
package com.oa.module.rule;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.Steps.waitToast;
import static com.oa.module.notice.NoticeTest.red;
import static com.oa.module.notice.NoticeTest.signIn;
import static com.oa.module.notice.NoticeTest.title;
import static com.oa.module.notice.NoticeTest.waitCount;
import static com.oa.module.notice.NoticeTest.waitRead;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Home_More;
import com.oa.module.notice.NoticeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RuleTest {

	@Test
	public void ruleListFromHomeMoreEndsAfterItsLastPageAndTakesReadMarksBack() throws Exception {
		signIn("zhangsan", "123456");
		// as the Home tab's 更多 tile opens it
		Activity_Home_More more = Steps.start(Activity_Home_More.class,
				new Intent().putExtra("content", "出差途中请注意人身和财产安全，遵守交通规则。").putExtra("type", "安全提醒"));
		more.findViewById(R.id.gzzd_LinearLayout).performClick();
		Activity_Rule list = Steps.next(more, Activity_Rule.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_notice);
		// 16 rows are the 15 rules plus the row for more.
		waitCount(lv, 16);
		assertEquals("员工培训管理办法", title(lv, 0).getText().toString());
		// Row 1 is unread and marked red; row 2 has been read.
		assertTrue(red(lv, 1));
		assertTrue(!red(lv, 2));
		// all 15 rules on the first page: the "more" row gets an empty page and goes
		lv.performItemClick(null, 15, 0);
		// The request for a second page finds no rules, so the row for more goes: 16 to 15.
		waitCount(lv, 15);

		lv.performItemClick(null, 1, 0);
		Activity_Rule_Data detail = Steps.next(list, Activity_Rule_Data.class);
		waitText(detail, R.id.tv_notice_data_title, "员工考勤管理制度");
		assertEquals(View.GONE, detail.findViewById(R.id.relative_notice_data).getVisibility());
		// The read of rule "214" is waited for under "rules" before going back.
		waitRead(detail, 1, "rules", "214");
		detail.findViewById(R.id.left_ActionBar_Button).performClick();
		// Robolectric does not pass results between activities, so the detail's result intent is
		// handed to the list by hand with result code 1, after which row 1 is no longer red.
		shadowOf(list).receiveResult(new Intent(list, Activity_Rule_Data.class), 1, shadowOf(detail).getResultIntent());
		assertTrue(!red(lv, 1));

		// a detail closed by an ended session returns no result
		OA_Application.getInstance().key = "ended";
		lv.performItemClick(null, 0, 0);
		detail = Steps.next(list, Activity_Rule_Data.class);
		Steps.next(detail, Activity_Login.class);
		assertTrue(detail.isFinishing());
		// A cancelled result with no data leaves the 15 rows as they were and row 0 still red.
		shadowOf(list).receiveResult(new Intent(list, Activity_Rule_Data.class), Activity.RESULT_CANCELED, null);
		assertEquals(15, lv.getAdapter().getCount());
		assertTrue(red(lv, 0));
	}

	@Test
	public void pptxAttachmentDownloadsAndOpensInTheHostsViewer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
		Activity_Rule_Data detail = Steps.start(Activity_Rule_Data.class,
				new Intent().putExtra("index", 0).putExtra("id", "215"));
		waitText(detail, R.id.tv_notice_data_title, "员工培训管理办法");
		waitRead(detail, 1, "rules", "215");
		NoticeTest.download(detail);
		detail.findViewById(R.id.fujian_chakan_TextView).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent carries the pptx MIME type for the downloaded attachment.
		assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", view.getType());

		detail.findViewById(R.id.btn_notice_data_next).performClick();
		waitText(detail, R.id.tv_notice_data_title, "员工考勤管理制度");
		waitRead(detail, 2, "rules", "214");
		detail.findViewById(R.id.btn_notice_data_last).performClick();
		waitText(detail, R.id.tv_notice_data_title, "员工培训管理办法");
		detail.findViewById(R.id.btn_notice_data_last).performClick();
		// At index 0 the previous button refuses with a toast and the title stays the same.
		waitToast("已经是第一条了");
		assertEquals("员工培训管理办法", text(detail, R.id.tv_notice_data_title));
		detail.findViewById(R.id.left_ActionBar_Button).performClick();
		// Both indices opened in this session, 0 and 1, are handed back as the read list.
		assertEquals(Arrays.asList(0, 1), shadowOf(detail).getResultIntent().getIntegerArrayListExtra("hasRead"));
	}
}
