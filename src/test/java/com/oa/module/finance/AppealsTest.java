/*
 * Drives the finance appeals screens end to end under Robolectric against the test server's store.
 * The first test walks the list from the home tile, opens an answered appeal's reply, and submits
 * a new appeal through the form's checks. It then reads back the stored record, reloads the list
 * through the screen's lifecycle and sends a reminder. The second test seeds extra appeals to
 * check paging by pulling up and starting over by pulling down. Both log in first and read rows
 * through FinanceTest's row and waitCount helpers, which build fresh row views from the adapter.
 */
package com.oa.module.finance;

import static com.oa.Steps.pull;
import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static com.oa.module.finance.FinanceTest.row;
import static com.oa.module.finance.FinanceTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppealsTest {

	@Test
	public void myAppealsOpenTheAnswerTakeANewOneAndRemindIt() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		Fragment_Home.getInstance().getView().findViewById(R.id.shensu_LinearLayout).performClick();
		// The local next is used instead of Steps.next because its controller is needed later to
		// restart this screen and make it reload.
		ActivityController<Activity_Finance_Suggestion_List> controller = next(main, Activity_Finance_Suggestion_List.class);
		Activity_Finance_Suggestion_List appeals = controller.get();
		final ListView list = (ListView) appeals.findViewById(R.id.listView);
		// The list fills after an asynchronous load, so waitCount polls until this user's two
		// seeded appeals are there.
		waitCount(list, 2);
		assertEquals("报销款未到账", text(row(list, 0), R.id.title_TextView));
		assertEquals("暂无回复", text(row(list, 0), R.id.reply));
		assertEquals("等待回复", text(row(list, 0), R.id.status_Button));
		// Tapping a status that still waits for a reply only shows a toast and starts no screen.
		row(list, 0).findViewById(R.id.status_Button).performClick();
		assertEquals("请耐心等待回复!", ShadowToast.getTextOfLatestToast());
		assertEquals("已回复", text(row(list, 1), R.id.status_Button));
		// An answered appeal's status opens the reply screen with the question and the answer.
		row(list, 1).findViewById(R.id.status_Button).performClick();
		Activity_Finance_Reply reply = Steps.next(appeals, Activity_Finance_Reply.class);
		assertEquals("十月工资扣款疑问", text(reply.getWindow().getDecorView(), R.id.question_TextView));
		assertEquals("已核实，下月补发。", text(reply.getWindow().getDecorView(), R.id.reply_TextView));

		// a new appeal: both fields are needed, the title takes at most 50 characters
		appeals.findViewById(R.id.create_Button).performClick();
		Activity_Finance_Suggestion form = Steps.next(appeals, Activity_Finance_Suggestion.class);
		form.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		// The text is 51 characters, five runs of ten plus one more, so the field keeps the first
		// 50 and warns.
		Steps.type(form, R.id.yi_jian_biaoti_editext, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		assertEquals("标题最多输入50个字", ShadowToast.getTextOfLatestToast());
		assertEquals(50, text(form.getWindow().getDecorView(), R.id.yi_jian_biaoti_editext).length());
		// The surrounding spaces are not kept: the store lookup below matches the title without
		// them.
		Steps.type(form, R.id.yi_jian_biaoti_editext, " 十一月社保基数有误 ");
		form.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		Steps.type(form, R.id.yi_jian_editext, "社保基数按 8000 元计算，应为 10000 元。");
		form.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		// The submit completes asynchronously, so waitToast polls; the form then finishes itself.
		waitToast("提交申诉成功！");
		assertTrue(form.isFinishing());
		JSONObject stored = Steps.server().store.find("financeSuggestions", "title", "十一月社保基数有误");
		// 1001 is the user id the logged-in account is stored under, the same id the paging test
		// seeds with.
		assertEquals("1001", stored.getString("userid"));
		assertEquals("社保基数按 8000 元计算，应为 10000 元。", stored.getString("content"));

		// back on the list it comes first, and can be reminded once
		controller.pause().stop().restart().start().resume();
		waitCount(list, 3);
		assertEquals("十一月社保基数有误", text(row(list, 0), R.id.title_TextView));
		// A new, unanswered appeal offers a reminder instead of the waiting label.
		assertEquals("提醒回复", text(row(list, 0), R.id.status_Button));
		row(list, 0).findViewById(R.id.status_Button).performClick();
		waitToast("已提醒财务人员回复");
		// The row is rebuilt on each poll, since its label only changes after the list reloads.
		Steps.waitUntil("the reloaded list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(row(list, 0), R.id.status_Button).equals("等待回复");
			}
		});
		assertEquals(0, stored.getInt("state"));
	}

	@Test
	public void appealsPageByPullingUpAndStartOverByPullingDown() throws Exception {
		// Fifteen appeals for this user (i from 10 to 24) plus the two already seeded make 17,
		// more than the first page of 15.
		for (int i = 10; i < 25; i++) {
			Steps.server().store.list("financeSuggestions").put(new JSONObject().put("id", 800 + i).put("userid", "1001").put("title", "申诉" + i)
					.put("content", "内容").put("state", -1).put("suggestionTime", "2026-01-" + i + " 09:00").put("replyTime", "").put("answer", ""));
		}
		// An appeal of another user (1002), newer than the rest, must never appear in this list.
		Steps.server().store.list("financeSuggestions").put(new JSONObject().put("id", 899).put("userid", "1002").put("title", "李四的申诉")
				.put("content", "内容").put("state", -1).put("suggestionTime", "2026-12-01 09:00").put("replyTime", "").put("answer", ""));
		Steps.login("zhangsan", "123456");
		Activity_Finance_Suggestion_List appeals = Steps.start(Activity_Finance_Suggestion_List.class, null);
		ListView list = (ListView) appeals.findViewById(R.id.listView);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) appeals.findViewById(R.id.scrollView);
		waitCount(list, 15);
		// Scrolling to the bottom first lets the upward pull, a negative distance, load the next
		// page.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -600);
		waitCount(list, 17); // zhangsan's own
		// The earliest added appeal (i = 10) comes last, at index 16.
		assertEquals("申诉10", text(row(list, 16), R.id.title_TextView));
		scroll.getRefreshableView().scrollTo(0, 0);
		// Pulling down from the top starts over at the first page, back to 15 rows.
		pull(scroll, 600);
		waitCount(list, 15);
	}

	// ---- helpers

	/** Steps.next, keeping the screen's controller to take it through its lifecycle. */
	static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> expected) {
		// The click may start the screen asynchronously, so this waits for the start request;
		// getNextStartedActivity then consumes it, so a later wait sees only newer starts.
		Steps.waitUntil("a screen started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected, Steps.classOf(intent));
		// setup takes the new screen through create, start and resume before the controller is
		// returned.
		return Robolectric.buildActivity(expected, intent).setup();
	}

}
