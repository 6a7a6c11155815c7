package com.oa.module.vectoring;

import static com.oa.module.vectoring.ConfirmSteps.closeWindow;
import static com.oa.module.vectoring.ConfirmSteps.confirm;
import static com.oa.module.vectoring.ConfirmSteps.key;
import static com.oa.module.vectoring.ConfirmSteps.mustConfirm;
import static com.oa.module.vectoring.ConfirmSteps.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main.Activity_Agreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The pending-items gate after login and the pages it leads through (closePlugin). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {

	/** Agreement, then the exam, then the care plan with the other items. */
	@Test
	public void gateLeadsThroughAgreementAndExamToCarePlan() throws Exception {
		Activity_Confirm confirm = Steps.next(ConfirmSteps.login(), Activity_Confirm.class);
		assertEquals("赵六", ((TextView) confirm.findViewById(R.id.username_TextView)).getText().toString());
		Activity_Agreement agreement = leave(confirm);
		assertEquals(Steps.server().url() + "agreement.html?id=2001&key=" + key(), url(agreement));
		assertTrue(mustConfirm());

		assertEquals(1, confirm(agreement, "").getInt("status"));
		closeWindow(agreement);
		Activity_Agreement exam = Steps.next(agreement, Activity_Agreement.class);
		assertTrue(agreement.isFinishing());
		assertEquals(Steps.server().url() + "remind/exam.html?id=2002&key=" + key(), url(exam));
		assertTrue(OA_Application.getInstance().isShowedExam);

		assertEquals("考试未通过，请重新作答", confirm(exam, "&answer=A").getString("info"));
		assertEquals(1, confirm(exam, "&answer=B").getInt("status"));
		closeWindow(exam);
		Activity_Thanks thanks = Steps.next(exam, Activity_Thanks.class);
		assertTrue(exam.isFinishing());
		assertFalse(mustConfirm());
		ConfirmSteps.rows(thanks, 7);
		assertEquals("阅读并确认《员工手册》", ConfirmSteps.title(thanks, 0));
		assertEquals("1", ((TextView) ConfirmSteps.row(thanks, 0).findViewById(R.id.index_TextView)).getText().toString());
		assertEquals("学习《劳动合同法》要点", ConfirmSteps.title(thanks, 6));
	}

	/**
	 * An agreement closed unsigned comes back (the login's agreement page) and is signed there; an exam closed unpassed
	 * once shown leads to the care plan, and a confirmation page closed from there while the exam
	 * is still open closes with result 1 and opens nothing (it crashed on a null context).
	 */
	@Test
	public void unsignedAgreementComesBackAndOpenExamLetsCarePlanPagesClose() throws Exception {
		Activity_Agreement agreement = leave(Steps.next(ConfirmSteps.login(), Activity_Confirm.class));
		closeWindow(agreement);
		Activity_Agreement again = Steps.next(agreement, Activity_Agreement.class);
		assertEquals(OA_Application.getInstance().agreement.getString("url"), url(again));
		assertEquals(1, confirm(again, "").getInt("status"));

		closeWindow(again);
		Activity_Agreement exam = Steps.next(again, Activity_Agreement.class);
		closeWindow(exam);
		Activity_Thanks thanks = Steps.next(exam, Activity_Thanks.class);
		assertTrue(mustConfirm());
		ConfirmSteps.rows(thanks, 7);

		final Activity_ConfirmWebView page = ConfirmSteps.open(thanks, 0, Activity_ConfirmWebView.class);
		assertEquals(1, confirm(page, "").getInt("status"));
		closeWindow(page);
		Steps.waitUntil("the page closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.isFinishing();
			}
		});
		assertNull(shadowOf(page).getNextStartedActivity());
		ConfirmSteps.back(thanks, page, 6);
		assertFalse(ConfirmSteps.isDone("2002"));
	}

	/** Tapped when the items did not come, the button offers a retry; items of type > 4 first lead to the care plan, none closes. */
	@Test
	public void gateRetriesAndLeadsToCarePlanOrAway() throws Exception {
		ConfirmSteps.done(1, 3);
		ConfirmSteps.login();
		OA_Application.getInstance().HTTP = Steps.server().url() + "gone?";
		Activity_Confirm confirm = Steps.start(Activity_Confirm.class, null);
		Steps.waitUntil("the failure", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("访问服务器失败，请稍后重试···");
			}
		});
		OA_Application.getInstance().HTTP = Steps.server().url();
		confirm.findViewById(R.id.button).performClick();
		ConfirmSteps.tapConfirm("获取您的代办信息失败，是否重试");
		Steps.next(leaveTo(confirm), Activity_Thanks.class);
		assertTrue(confirm.isFinishing());

		ConfirmSteps.done(5, 6, 7, 8, 9, 10, 12);
		confirm = Steps.start(Activity_Confirm.class, null);
		leaveTo(confirm);
		assertTrue(confirm.isFinishing());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	/** Waits for the items, taps the button and opens the agreement page. */
	private static Activity_Agreement leave(Activity_Confirm confirm) {
		return Steps.next(leaveTo(confirm), Activity_Agreement.class);
	}

	private static Activity_Confirm leaveTo(final Activity_Confirm confirm) {
		Steps.waitUntil("the pending items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return confirm.response != null;
			}
		});
		confirm.findViewById(R.id.button).performClick();
		return confirm;
	}
}
