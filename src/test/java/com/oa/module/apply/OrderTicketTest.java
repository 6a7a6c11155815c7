/*
 * Robolectric tests of the ticket request opened from the finance tab's ticket tile. The first
 * fills a holiday trip, for which the app fills in the destination, and chooses a booking mode
 * that shows an amount field. It then reads every field back from the new file of type "4". The
 * second walks the refusals met along the way. Choices go through the titled list dialogs of
 * ApplyFormSteps.pick, and dates through setDate.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTicketTest {

	/** The Finance tab's ticket tile: a holiday trip to the user's fixed destination, booked through 携程商旅. */
	@Test
	public void ticketRequestForAHolidayTrip() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.dp_LinearLayout).performClick();
		Activity_Order_Ticket form = Steps.next(main, Activity_Order_Ticket.class);
		// Taken before input so savedFile can find the file this submit adds.
		int before = count("4");
		// The phone field starts already filled in.
		assertEquals("13800138000", ((TextView) form.findViewById(R.id.phone_EditTExt)).getText().toString());
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华北区-移动网络优化项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "天津移动优化");
		form.findViewById(R.id.reason_TextView).performClick();
		pick("调动原因", "休假");
		TextView to = (TextView) form.findViewById(R.id.toStation_TextView);
		// Picking the holiday reason fills the destination into a read-only text view, and the
		// test waits for it rather than reading it at once.
		waitText(to, "河北省石家庄市");
		assertEquals(View.VISIBLE, to.getVisibility());
		Steps.type(form, R.id.fromStation_EditText, "天津");
		form.findViewById(R.id.date_TextView).performClick();
		setDate(day(5));
		form.findViewById(R.id.tool_TextView).performClick();
		pick("交通工具", "火车");
		form.findViewById(R.id.orderMode_TextView).performClick();
		pick("订票方式", "携程商旅");
		// Choosing this booking mode shows the amount field.
		assertEquals(View.VISIBLE, form.findViewById(R.id.money_LineayLayout).getVisibility());
		form.findViewById(R.id.seatGrade_TextView).performClick();
		pick("席别", "二等座");
		Steps.type(form, R.id.money_EditTExt, "78.5");
		Steps.type(form, R.id.classes_EditText, "C2061");
		Steps.type(form, R.id.remark_EditText, "春节回家");
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("4", before);
		assertEquals("13800138000", field(file, "联系电话"));
		assertEquals("天津移动优化", field(file, "订单"));
		assertEquals("休假", field(file, "调动原因"));
		assertEquals("天津", field(file, "出发地"));
		assertEquals("河北省石家庄市", field(file, "目的地"));
		assertEquals(text(day(5)), field(file, "日期"));
		assertEquals("火车", field(file, "交通工具"));
		assertEquals("携程商旅", field(file, "订票方式"));
		assertEquals("78.5", field(file, "金额"));
		assertEquals("二等座", field(file, "席别"));
		assertEquals("C2061", field(file, "班次"));
		// The closing dialog is answered before the form is checked as finished.
		confirmResult();
		assertTrue(form.isFinishing());
	}

	/** A project trip needs a typed destination; 携程商旅 needs an amount; the modes wait for a vehicle. */
	@Test
	public void checks() {
		Steps.login("zhangsan", "123456");
		// Started with no intent, not through the tile.
		Activity_Order_Ticket form = Steps.start(Activity_Order_Ticket.class, null);
		form.findViewById(R.id.orderMode_TextView).performClick();
		// The booking-mode list is refused until a vehicle is chosen.
		waitToast("请选择交通工具");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华北区-移动网络优化项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "北京移动优化");
		form.findViewById(R.id.reason_TextView).performClick();
		pick("调动原因", "项目");
		Steps.type(form, R.id.fromStation_EditText, "北京");
		form.findViewById(R.id.submit_Button).performClick();
		// With the project reason, the destination is typed into an edit text, and leaving it
		// empty is refused.
		waitToast("请填写目的地");
		Steps.type(form, R.id.toStation_EditText, "天津");
		form.findViewById(R.id.date_TextView).performClick();
		setDate(day(2));
		form.findViewById(R.id.tool_TextView).performClick();
		pick("交通工具", "飞机");
		form.findViewById(R.id.orderMode_TextView).performClick();
		pick("订票方式", "携程商旅");
		form.findViewById(R.id.submit_Button).performClick();
		// The booking mode that shows the amount field also needs a value in it.
		waitToast("请填写金额");
	}
}
