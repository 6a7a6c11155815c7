/*
 * A Robolectric test of the college home, which is opened by its intent action and shows a single
 * list mixing section headers and item rows. A header row opens the full list for its section, a
 * training from that list is signed up for, and the result travels back through the training list
 * to the home screen. After that the home rows reload and the messages screen lists the sign-up.
 */
package com.oa.module.college;

import static com.oa.Steps.click;
import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.module.college.CollegeSteps.returned;
import static com.oa.module.college.CollegeSteps.waitCount;
import static com.oa.module.college.CollegeSteps.waitField;
import static com.oa.module.college.CollegeSteps.waitFinished;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.exam.Activity_BaoMing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CollegeMainTest {

	/**
	 * The college home (opened by the host by its action through the manifest): exams and trainings open
	 * to sign up under their own headers; a header opens its full list, whose rows follow a sign-up;
	 * the sign-up arrives in 我的消息.
	 */
	@Test
	public void collegeHomeListsHeadersOpenTheirListsAndMessagesFollow() throws Exception {
		CollegeSteps.stillOpen("trains", "42");
		CollegeSteps.login("zhangsan", "123456");
		// Steps.open starts the screen from its action string, so the manifest's intent filter for
		// Activity_College_Main is part of what is tested.
		Activity_College_Main home = Steps.open("oa.intent.activity.college", Activity_College_Main.class);
		ListView rows = (ListView) home.findViewById(R.id.lv_college);
		// Six rows: header 0, exams 1 and 2, header 3, trainings 4 and 5; header rows carry
		// tv_lv_title while item rows carry tv_title.
		waitCount(rows, 6);
		assertEquals("最新考试", text(rows.getAdapter().getView(0, null, rows), R.id.tv_lv_title));
		assertEquals("通信工程师认证考试", text(rows.getAdapter().getView(2, null, rows), R.id.tv_title));
		assertEquals("最新培训", text(rows.getAdapter().getView(3, null, rows), R.id.tv_lv_title));
		assertEquals("新版OA使用培训", text(rows.getAdapter().getView(5, null, rows), R.id.tv_title));

		// Clicking header row 3 opens the full trainings list, which moduleType 0 selects.
		click(rows, 3);
		Activity_Exam_Train trains = Steps.next(home, Activity_Exam_Train.class);
		assertEquals(0, trains.getIntent().getIntExtra("moduleType", -1));
		assertEquals("最新培训", text(trains.getWindow().getDecorView(), R.id.tv_title));
		ListView list = (ListView) trains.findViewById(R.id.lv_myexam);
		// Training 42 is row 1 of the full list.
		waitField(list, 1, "id", "42");
		click(list, 1);
		Activity_BaoMing signUp = Steps.next(trains, Activity_BaoMing.class);
		View page = signUp.getWindow().getDecorView();
		// Waits for the account name field to fill, which shows the form has loaded from the
		// server.
		waitText(page, R.id.hst_username_TextView, "oa_px42");
		assertEquals(View.GONE, page.findViewById(R.id.zhusu_LinearLayout).getVisibility()); // online: no accommodation
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitFinished(signUp);
		// Nothing was typed, so the stored phone is the one the form filled in for the user.
		assertEquals("13800138000", Steps.server().store.find("trains", "id", "42").getJSONArray("applies").getJSONObject(0).getString("phone"));
		returned(trains, signUp);
		waitField(list, 1, "state", "1"); // 审核中
		// Leaves through the action bar's back button, then passes the training list's result to
		// the home screen.
		trains.findViewById(R.id.left_ActionBar_Button).performClick();
		returned(home, trains);
		final ListView homeRows = rows;
		Steps.waitUntil("the home rows reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Home rows are Lists rather than JSONObjects, so waitField cannot be used;
				// element 6 of training row 5 turns to "1" once the sign-up shows there.
				return ((List<?>) homeRows.getAdapter().getItem(5)).get(6).equals("1");
			}
		});

		home.findViewById(R.id.linear_mynews).performClick();
		Activity_MyNews news = Steps.next(home, Activity_MyNews.class);
		ListView messages = (ListView) news.findViewById(R.id.lv_mynews);
		// Three messages are listed, with the new sign-up notice first.
		waitCount(messages, 3);
		View newest = messages.getAdapter().getView(0, null, messages);
		assertEquals("报名成功", text(newest, R.id.tv_title));
		assertEquals("您已报名《新版OA使用培训》，请等待审核。", text(newest, R.id.tv_content));
	}
}
