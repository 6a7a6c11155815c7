/*
 * A Robolectric test of the feedback questionnaire, reached from the feedback row of the old main
 * screen started by its action. It scores the training, answers a radio question, a
 * multiple-choice question and a text question, moving by the next button and by the question
 * list, and then submits. The test checks the dialog flow, the activity result and the answers the
 * server stored. The two helpers find the current question's view: each question sits in its own
 * child of a frame and only the visible child is the one shown.
 */
package com.oa.module.college;

import static com.oa.Steps.click;
import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.Steps.waitToast;
import static com.oa.module.college.CollegeSteps.returned;
import static com.oa.module.college.CollegeSteps.waitCount;
import static com.oa.module.college.CollegeSteps.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main.Activity_Main;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	/**
	 * The feedback row of the old main screen (started by the host) opens the questionnaire: a score
	 * (not zero), then a radio, a multiple choice and a text answer, moving by next and by the
	 * question list; an unanswered question is asked for before the answers are sent.
	 */
	@Test
	public void feedbackQuestionnaireIsScoredAnsweredAndSent() throws Exception {
		// Logs in before the store edit so the paper is changed before the screen asks for it.
		CollegeSteps.login("zhangsan", "123456");
		// the first question's title carries a picture
		Steps.server().store.object("feedbackPapers").getJSONArray("41").getJSONObject(0).put("qname", "本次培训的内容<img src=\"pic/601.png\"/>是否符合您的工作需要？");
		// Starting by action resolves Activity_Main through the manifest.
		Activity_Main main = Steps.open("oa.intent.activity.main", Activity_Main.class);
		ListView rows = (ListView) main.findViewById(R.id.lv_main_baoming);
		// Row 1 of the two is the feedback entry for training 41.
		waitCount(rows, 2);
		assertEquals("项目管理培训培训反馈", text(rows.getAdapter().getView(1, null, rows), R.id.lv_main_tv_title));
		rows.performItemClick(null, 1, 1);
		final Activity_Question q = Steps.next(main, Activity_Question.class);
		// The paper id "41" is also the key of the paper edited above in feedbackPapers.
		assertEquals("41", q.getIntent().getStringExtra("id"));

		// The score dialog appears as soon as the questionnaire opens, before any question can be
		// answered.
		AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with a rating of zero shows a toast and leaves the dialog attached.
		score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitToast("请选择分值");
		assertTrue(score.getWindow().getDecorView().isAttachedToWindow()); // still asking
		((RatingBar) score.findViewById(R.id.ratingBar)).setRating(4);
		score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a non-zero rating the same button closes the dialog.
		assertFalse(score.getWindow().getDecorView().isAttachedToWindow());

		View top = q.getWindow().getDecorView();
		// The progress text shows the current question and the total, one of three here.
		waitText(top, R.id.tv_current_index, "当前进度（1/3）");
		((ViewGroup) question(q, R.id.radioGroup)).getChildAt(1).performClick(); // 基本符合
		// Next moves to question 2 only after question 1 has an answer picked.
		q.findViewById(R.id.btn_next).performClick();
		waitText(top, R.id.tv_current_index, "当前进度（2/3）");
		ViewGroup checks = (ViewGroup) question(q, R.id.linear_check);
		// Options 0 and 2 are checked, leaving the middle one clear.
		checks.getChildAt(0).performClick();
		checks.getChildAt(2).performClick();

		// The question list is another activity; its pick comes back as a result through returned.
		q.findViewById(R.id.btn_list).performClick();
		Activity_Question_List list = Steps.next(q, Activity_Question_List.class);
		ListView all = (ListView) list.findViewById(R.id.listview);
		assertEquals(6, all.getAdapter().getCount()); // 培训内容: 1, 2 | 讲师与组织: 3
		assertEquals("讲师与组织", text(all.getAdapter().getView(4, null, all), R.id.tv_question_title));
		// Row 5 is question 3, under the second section header.
		click(all, 5);
		returned(q, list);
		waitText(top, R.id.tv_current_index, "当前进度（3/3）");
		// Jumping to question 3 also changes the section title at the top.
		assertEquals("讲师与组织", text(top, R.id.tv_main_title));

		q.findViewById(R.id.right_ActionBar_Button).performClick(); // submit with question 3 open
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting while question 3 is empty asks about that question by number instead of
		// sending.
		assertEquals("第3题未回答，是否继续回答", shadowOf(ask).getMessage().toString());
		// The positive button keeps the questionnaire open for answering.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) question(q, R.id.edt_context)).setText("希望多讲\"案例\"");
		// All three questions now have answers, so the second submit is sent.
		q.findViewById(R.id.right_ActionBar_Button).performClick();
		waitFinished(q);
		waitToast("提交成功，感谢您的反馈");
		// The questionnaire reports result code 7 with the paper id, which the main screen
		// receives.
		assertEquals(7, shadowOf(q).getResultCode());
		assertEquals("41", shadowOf(q).getResultIntent().getStringExtra("id"));

		JSONObject sent = Steps.server().store.list("feedbackAnswers").getJSONObject(0);
		assertEquals(4, sent.getInt("score"));
		// The radio answer is sent as the chosen option's value.
		assertEquals("6012", sent.getJSONArray("answers").getJSONObject(0).getString("answer"));
		// The values of the checked options are joined with a hyphen, options 0 and 2 giving the
		// pair asserted here.
		assertEquals("6021-6023", sent.getJSONArray("answers").getJSONObject(1).getString("answer"));
		// Both straight double quotes typed are stored as the same curly opening quote.
		assertEquals("希望多讲“案例“", sent.getJSONArray("answers").getJSONObject(2).getString("answer"));
		// Training 41's answered list records the user's server id, marking the paper as done.
		assertEquals("1001", Steps.server().store.find("trains", "id", "41").getJSONArray("answered").getString(0));
	}

	/** The view of the question shown now (the visible fragment in the frame). */
	static View question(final Activity_Question q, final int id) {
		// The wait covers both the fragment swap and the inflation of its views, so the id may be
		// missing on the first checks.
		final ViewGroup frame = (ViewGroup) q.findViewById(R.id.frame);
		Steps.waitUntil("the question's view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(frame) != null && shown(frame).findViewById(id) != null;
			}
		});
		// shown is called again here because the visible child is read fresh each time.
		return shown(frame).findViewById(id);
	}

	/**
	 * Returns the last visible child of the frame, or null when none is visible.
	 */
	private static View shown(ViewGroup frame) {
		View found = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				found = frame.getChildAt(i);
			}
		}
		return found;
	}
}
