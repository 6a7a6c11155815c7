/*
 * Drives the regularisation-request form under Robolectric the way a logged-in user would, then
 * checks what a submit stores and which inputs the form refuses. The first test reaches the form
 * through the apply menu and fills it with dates counted from today. It submits, reads the saved
 * record back field by field and then reads the result text. The second test starts the form
 * directly and walks through each validation toast in turn.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ZhuanZhengTest {

	/** From the new-application menu: probation start, regularisation date, two phones, reason; into approval. */
	@Test
	public void regularisationRequest() throws Exception {
		Steps.login("zhangsan", "123456");
		Activity_Apply menu = Steps.start(Activity_Apply.class, new Intent("oa.intent.activity.apply"));
		menu.findViewById(R.id.zhuanzheng_LinearLayout).performClick();
		Activity_ZhuanZheng form = Steps.next(menu, Activity_ZhuanZheng.class);
		// Counted before anything is submitted and handed to savedFile with the same key, so the
		// read-back is measured against the state before this request.
		int before = count("6");
		assertEquals("13800138000", ((TextView) form.findViewById(R.id.phone_EditText)).getText().toString());
		// Both dates are offsets from today: ninety days back passes the probation check, and
		// three days ahead passes the not-before-today check.
		setDate(form, R.id.startDate_TextView, day(-90));
		setDate(form, R.id.zhuanzheng_TextView, day(3));
		// Two numbers joined by a comma are accepted together. The second test shows a
		// slash-joined pair with a short second number being refused.
		Steps.type(form, R.id.phone_EditText, "13800138000,13911112222");
		Steps.type(form, R.id.reason_EditTExt, "试用期满，工作达标");
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("6", before);
		assertEquals(text(day(-90)), field(file, "试用期开始日期"));
		assertEquals(text(day(3)), field(file, "转正日期"));
		assertEquals("13800138000,13911112222", field(file, "联系电话"));
		assertEquals("试用期满，工作达标", field(file, "转正原因"));
		assertEquals("转正申请已提交，等待审批", confirmResult());
		assertTrue(form.isFinishing());
	}

	/** The probation start must be before today, the date not before today, every phone a mobile number. */
	@Test
	public void checks() {
		Steps.login("zhangsan", "123456");
		// Starting the form directly with a null intent skips the menu, so only the field checks
		// run here.
		Activity_ZhuanZheng form = Steps.start(Activity_ZhuanZheng.class, null);
		TextView start = (TextView) form.findViewById(R.id.startDate_TextView);
		// Today itself is refused for the probation start, and the refused date leaves the field
		// empty.
		setDate(form, R.id.startDate_TextView, day(0));
		waitToast("试用期日期必须小于当前日期");
		assertEquals("", start.getText().toString());
		// A day before today is refused for the regularisation date, while today itself is
		// accepted a few steps later.
		setDate(form, R.id.zhuanzheng_TextView, day(-1));
		waitToast("转正日期不能早于当前日期");
		setDate(form, R.id.startDate_TextView, day(-30));
		setDate(form, R.id.zhuanzheng_TextView, day(0));
		// Valid dates and a reason are already in place, so the phone check is the only one left
		// to fail on submit.
		Steps.type(form, R.id.phone_EditText, "13800138000/1391111");
		Steps.type(form, R.id.reason_EditTExt, "转正");
		form.findViewById(R.id.submit_Button).performClick();
		waitToast("请输入正确的联系电话");
	}
}
