/*
 * Robolectric tests that drive the exam and training lists end to end against Steps.server(),
 * whose store the tests both seed before acting and read afterwards to check what was sent. Each
 * test logs in, walks from a main screen entry to a two-page screen, and waits on ListView
 * adapters until a row holds an expected JSON field, because the lists fill only after the screens
 * appear. Sign-up and cancel run on Activity_BaoMing. Each such screen must finish (waitFinished)
 * before CollegeSteps.returned passes its result back to the screen that started it, and only then
 * do the list rows show the new state.
 */
package com.oa.module.coll;

import static com.oa.Steps.click;
import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.Steps.waitToast;
import static com.oa.module.college.CollegeSteps.page;
import static com.oa.module.college.CollegeSteps.returned;
import static com.oa.module.college.CollegeSteps.stillOpen;
import static com.oa.module.college.CollegeSteps.waitCount;
import static com.oa.module.college.CollegeSteps.waitField;
import static com.oa.module.college.CollegeSteps.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.college.CollegeSteps;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric, so the activities, fragments, pickers and dialogs are real Android
 * objects driven on a simulated main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTrainListTest {

	/** 最新考试 pages by ten; a sign-up and a cancel from the second page show in the refreshed rows and in 我的考试. */
	@Test
	public void examListPagesAndItsRowsFollowSignUpAndCancel() throws Exception {
		// New exams are put into the store's own array, so the screens load them from the server's
		// exam list.
		JSONArray exams = Steps.server().store.list("exams");
		// The loop stops at 9 because the start time is built as "0" + i, which gives a two-digit
		// day only while i has one digit.
		for (int i = 1; i <= 9; i++) {
			// Ids run from 331 to 339; state "0" and an empty applies array describe an exam
			// nobody has signed up for yet.
			exams.put(new JSONObject().put("id", String.valueOf(330 + i)).put("title", "岗位技能考试" + i).put("online", "0")
					.put("starttime", "2027-02-0" + i + " 09:00").put("state", "0").put("applies", new JSONArray())
					.put("coursename", "岗位技能").put("methods", "笔试").put("place", "长沙考点"));
			// stillOpen sets each exam's baomingtime to thirty days after the current time, so the
			// run's own date never closes sign-up.
			stillOpen("exams", String.valueOf(330 + i));
		}
		// The path to the screen goes through the learn tab of the main screen and then the wdks
		// entry of Fragment_Study.
		Activity_Main6_0 main = CollegeSteps.login("zhangsan", "123456");
		CollegeSteps.tab(main, R.id.learn_ImageView).performClick();
		com.oa.module.main6_0.Fragment_Study.getInstance().getView().findViewById(R.id.wdks_LinearLayout).performClick();
		Activity_Exam screen = Steps.next(main, Activity_Exam.class);

		// Both pages reuse the id lv_myexam, so the list is looked up inside the page fragment
		// found by its pager tag rather than through screen.findViewById.
		ListView mine = (ListView) page(screen, 0).findViewById(R.id.lv_myexam);
		// Waits for the first page's own load to finish before switching tabs, so its result
		// cannot land during the later waits.
		waitField(mine, 0, "state", "0"); // 31 已通过
		// Switches to page 1, the latest-exams list.
		screen.findViewById(R.id.tv_exam_new).performClick();
		ListView latest = (ListView) page(screen, 1).findViewById(R.id.lv_myexam);
		waitCount(latest, 11); // ten rows and the footer
		waitField(latest, 0, "state", "2"); // 31 已审核
		Steps.settle(); // the tab's own reload of page 1 has come back too
		// Row 10 is the footer after the ten-row first page; clicking it asks for the next page.
		click(latest, 10);
		// Once the next page arrives, row 10 is exam 339 instead of the footer; the count stays
		// 11, so eleven exams are listed in all.
		waitField(latest, 10, "id", "339");
		waitCount(latest, 11); // the eleventh exam, no footer after it

		// Row 10 is now an exam row, so the same click opens that exam's sign-up instead of
		// paging.
		click(latest, 10);
		Activity_BaoMing signUp = Steps.next(screen, Activity_BaoMing.class);
		// baomingType 0 marks a new sign-up; the cancel visit further down expects 1.
		assertEquals(0, signUp.getIntent().getIntExtra("baomingType", -1));
		// Waits for the exam's place to be filled in, which shows the form has loaded before
		// anything is typed into it.
		waitText(signUp.getWindow().getDecorView(), R.id.kaoshididian_TextView, "长沙考点");
		Steps.type(signUp, R.id.shouji_editText, "13911112222");
		Steps.type(signUp, R.id.beizhu_EditText, "需要准考证");
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitFinished(signUp);
		waitToast("报名成功，请等待审核");
		// The request lands as the first entry of exam 339's applies, carrying the logged-in
		// user's server id and the typed phone and remark.
		JSONObject apply = Steps.server().store.find("exams", "id", "339").getJSONArray("applies").getJSONObject(0);
		assertEquals("1001", apply.getString("userid"));
		assertEquals("13911112222", apply.getString("phone"));
		assertEquals("需要准考证", apply.getString("remark"));

		// The list row changes to state "1" only after this result is delivered to the exam
		// screen.
		returned(screen, signUp);
		waitField(latest, 10, "state", "1"); // 审核中
		click(latest, 10);
		Activity_BaoMing cancel = Steps.next(screen, Activity_BaoMing.class);
		// Opening the same row again now starts the screen in cancel mode, with the button
		// relabelled.
		assertEquals(1, cancel.getIntent().getIntExtra("baomingType", -1));
		assertEquals("取消报名", text(cancel.getWindow().getDecorView(), R.id.baoming_Button));
		cancel.findViewById(R.id.baoming_Button).performClick();
		waitFinished(cancel);
		waitToast("操作成功");
		// Cancelling removes the request from applies instead of keeping a cancelled entry there.
		assertEquals(0, Steps.server().store.find("exams", "id", "339").getJSONArray("applies").length());

		returned(screen, cancel);
		// In the latest list the exam returns to state "0", open to sign up again.
		waitField(latest, 10, "state", "0");
		screen.findViewById(R.id.tv_exam_my).performClick();
		// My exams held only exam 31 before; the cancelled exam 339 now adds a second row.
		waitCount(mine, 2);
		waitField(mine, 1, "state", "3"); // 已取消
		assertEquals("岗位技能考试9", ((JSONObject) mine.getAdapter().getItem(1)).getString("title"));
	}

	/** Turned sideways, the exam screen is built again and its pages still list exams. */
	@Test
	public void turnedExamScreenStillListsExams() {
		CollegeSteps.login("zhangsan", "123456");
		// The screen is built directly from an Intent rather than through the main screen, so the
		// controller can recreate it.
		ActivityController<Activity_Exam> screen = Robolectric.buildActivity(Activity_Exam.class, new Intent(Steps.app(), Activity_Exam.class)).setup();
		waitField((ListView) page(screen.get(), 0).findViewById(R.id.lv_myexam), 0, "id", "31");
		// Lets the first instance's loads complete before it is torn down.
		Steps.settle();
		// recreate destroys the activity and builds a new one as a configuration change does, so
		// screen.get() and page() must be read again to reach the new fragments.
		screen.recreate();
		waitField((ListView) page(screen.get(), 0).findViewById(R.id.lv_myexam), 0, "id", "31");
	}

	/** A training sign-up with accommodation needs the arrival date and time; 我的培训, empty before, shows it. */
	@Test
	public void trainingSignUpWithAccommodationShowsInMyTrainings() throws Exception {
		// Training 41 is made open for thirty more days so its sign-up button is accepted.
		stillOpen("trains", "41");
		Activity_Main6_0 main = CollegeSteps.login("1004", "1004");
		// This test enters through the training entry of Fragment_Home, not the Study tab.
		Fragment_Home.getInstance().getView().findViewById(R.id.peixun_LinearLayout).performClick();
		Activity_Train trains = Steps.next(main, Activity_Train.class);
		final View minePage = page(trains, 0);
		// tv_none showing on the mine page is how an empty my-trainings list appears.
		Steps.waitUntil("no trainings of mine", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return minePage.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE;
			}
		});
		trains.findViewById(R.id.tv_exam_new).performClick();
		ListView latest = (ListView) page(trains, 1).findViewById(R.id.lv_myexam);
		// Training 41 is the first row of the latest trainings.
		waitField(latest, 0, "id", "41");
		click(latest, 0);
		Activity_BaoMing signUp = Steps.next(trains, Activity_BaoMing.class);
		View page = signUp.getWindow().getDecorView();
		waitText(page, R.id.peixundidian_TextView, "总部3楼会议室");
		// The points and name fields are filled in by the screen itself before the user touches
		// anything.
		assertEquals("5", text(page, R.id.jifen_TextView));
		assertEquals("测试账号", text(page, R.id.xingming_TextView));

		// The accommodation toggle flips the label to "需要" and makes the arrival date and time
		// required.
		signUp.findViewById(R.id.shifouzhusu_ImageView).performClick();
		assertEquals("需要", text(page, R.id.shifouzhusu_TextView));
		// With accommodation asked for and no date chosen, submitting only shows a toast and the
		// screen stays open.
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("请选择日期");
		signUp.findViewById(R.id.date_TextView).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 11 passed here shows as month 12 in the date
		// text.
		date.updateDate(2026, 11, 21);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog's listener write the chosen value into the
		// TextView before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// With a date but still no time, the submit is refused again with a different toast.
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitToast("请选择时间");
		signUp.findViewById(R.id.time_TextView).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-21", text(page, R.id.date_TextView));
		assertEquals("18:05", text(page, R.id.time_TextView));
		// Neither refused submission finished the sign-up screen.
		assertFalse(signUp.isFinishing());
		signUp.findViewById(R.id.baoming_Button).performClick();
		waitFinished(signUp);
		// The new request is entry 1 of applies because entry 0 was already in the store; stay "1"
		// records accommodation and arrive joins the chosen date and time with a space.
		JSONObject apply = Steps.server().store.find("trains", "id", "41").getJSONArray("applies").getJSONObject(1);
		assertEquals("1004", apply.getString("userid"));
		assertEquals("1", apply.getString("stay"));
		assertEquals("2026-12-21 18:05", apply.getString("arrive"));

		returned(trains, signUp);
		// The same pending sign-up is state "1" in the latest list but "2" in my trainings, so
		// each list uses its own state codes.
		waitField(latest, 0, "state", "1");
		trains.findViewById(R.id.tv_exam_my).performClick();
		ListView mine = (ListView) minePage.findViewById(R.id.lv_myexam);
		waitField(mine, 0, "state", "2"); // 审核中
		// With a row present, the list is shown and the empty notice is hidden.
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.GONE, minePage.findViewById(R.id.tv_none).getVisibility());
	}
}
