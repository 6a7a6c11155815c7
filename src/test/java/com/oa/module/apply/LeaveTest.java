/*
 * Exercises the leave form from the Personnel tab's tile: field checks, the project and order
 * pickers, dates and half-day times, and the test server's acceptance or refusal. open waits until
 * the form has loaded the user's default order, so every test starts after the request that fills
 * it. Stored applications are read back through ApplyFormSteps and compared field by field.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	private Activity_Leave open() {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.xj_LinearLayout).performClick();
		Activity_Leave leave = Steps.next(main, Activity_Leave.class);
		// The order arrives by a request after the form opens; acting before it lands would race
		// with it.
		waitText((TextView) leave.findViewById(R.id.order_TextView), "北京移动优化");
		return leave;
	}

	/** The Personnel tab's leave tile: another project and order, half a day, a type with hours, saved only. */
	@Test
	public void leaveRequestIsSavedForTheDispatchList() throws Exception {
		Activity_Leave leave = open();
		int before = count("1");
		assertEquals("华北区-移动网络优化项目", ((TextView) leave.findViewById(R.id.project_TextView)).getText().toString());
		leave.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "总部-OA平台研发项目");
		// Changing the project reloads the orders and fills in one of the new project's, which is
		// awaited before picking another.
		waitText((TextView) leave.findViewById(R.id.order_TextView), "OA移动端");
		leave.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "OA服务端");
		// The order id shown follows the picked order.
		assertEquals("DD2015022", ((TextView) leave.findViewById(R.id.orderid_TextView)).getText().toString());

		Steps.type(leave, R.id.place_EditText, "河北石家庄");
		// The contact phone is prefilled, not typed.
		assertEquals("13800138000", ((TextView) leave.findViewById(R.id.phone_EditTExt)).getText().toString());
		Calendar start = day(3);
		leave.findViewById(R.id.startDate_TextView).performClick();
		setDate(start);
		leave.findViewById(R.id.endDate_TextView).performClick();
		setDate(day(4));
		leave.findViewById(R.id.endTime_Spinner).performClick();
		pick("结束时间", "12:00");
		leave.findViewById(R.id.type_TextView).performClick();
		pick("选择类型", "调休(可调16小时)");
		Steps.type(leave, R.id.remark_TextView, "回家探亲");
		leave.findViewById(R.id.swich_ImageView).performClick();
		leave.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("1", before);
		assertEquals("1001", file.getString("userid"));
		assertEquals(Store.STATE_SAVED, file.getString("state"));
		assertEquals("总部-OA平台研发项目", field(file, "项目"));
		assertEquals("OA服务端", field(file, "订单"));
		assertEquals("河北石家庄", field(file, "休假地点"));
		assertEquals("13800138000", field(file, "假期联系电话"));
		// The start time was never picked; 08:30 is the form's default start.
		assertEquals(text(start) + " 08:30", field(file, "开始时间"));
		assertEquals(text(day(4)) + " 12:00", field(file, "结束时间"));
		// The picked row splits into type and hours: "调休(可调16小时)" stores the type 调休 and the
		// duration 16小时.
		assertEquals("调休", field(file, "请假类型"));
		assertEquals("16小时", field(file, "可调时长"));
		assertEquals("回家探亲", field(file, "原因"));
		assertTrue(confirmResult().endsWith("请记得去我的发文中手动提交该条申请至审核流程!"));
		assertTrue(leave.isFinishing());
	}

	/** The form's checks, the same-day time reset, and the stand-in's refusal of an order no longer the user's. */
	@Test
	public void checksAndRefusal() throws Exception {
		Activity_Leave leave = open();
		int before = count("1");
		// An empty form fails first on the place.
		leave.findViewById(R.id.submit_Button).performClick();
		waitToast("请填写地点");
		Steps.type(leave, R.id.place_EditText, "北京");
		// Seven digits, refused as a phone number once the other fields are filled.
		Steps.type(leave, R.id.phone_EditTExt, "1380013");
		leave.findViewById(R.id.startDate_TextView).performClick();
		setDate(day(1));
		leave.findViewById(R.id.type_TextView).performClick();
		pick("选择类型", "事假");
		Steps.type(leave, R.id.remark_TextView, "办事");
		leave.findViewById(R.id.submit_Button).performClick();
		waitToast("请填写正确的假期联系电话");
		Steps.type(leave, R.id.phone_EditTExt, "13800138000");

		// same day: a 13:00 start with a 12:00 end puts the end back to 17:30
		leave.findViewById(R.id.startTime_Spinner).performClick();
		pick("开始时间", "13:00");
		leave.findViewById(R.id.endTime_Spinner).performClick();
		pick("结束时间", "12:00");
		waitToast("开始时间不能晚于结束时间！");
		// The end is put back to 17:30 instead of keeping 12:00.
		assertEquals("17:30", ((TextView) leave.findViewById(R.id.endTime_Spinner)).getText().toString());

		// the project was taken from the user meanwhile: refused, nothing kept
		JSONArray users;
		// Locked because the server's threads read the project while the test edits it; the append
		// further down restores the removed user.
		synchronized (Steps.server().store) {
			users = Steps.server().store.find("projects", "id", "201").getJSONArray("users");
			users.remove(0);
		}
		leave.findViewById(R.id.submit_Button).performClick();
		// The server refuses the leave because the project no longer lists the user; the app shows
		// the order toast and nothing is stored.
		waitToast("请选择订单");
		assertEquals(before, count("1"));
		assertFalse(leave.isFinishing());

		synchronized (Steps.server().store) {
			users.put("1001");
		}
		leave.findViewById(R.id.submit_Button).performClick();
		JSONObject file = savedFile("1", before);
		// Without the swich_ImageView tap, the leave goes into approval.
		assertEquals(Store.STATE_AUDITING, file.getString("state"));
		assertEquals(text(day(1)) + " 13:00", field(file, "开始时间"));
		assertEquals(text(day(1)) + " 17:30", field(file, "结束时间"));
		// A type without hours stores an empty duration.
		assertEquals("", field(file, "可调时长"));
	}

	/** A leave from January 31 to February 1: the end on the next month's first day is taken. */
	@Test
	public void monthEndStartTakesTheNextMonthsFirstDayAsEnd() throws Exception {
		Activity_Leave leave = open();
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MONTH, Calendar.JANUARY);
		start.set(Calendar.DAY_OF_MONTH, 31);
		// The next January 31 after now, so the start is a future day and the end, one day later,
		// falls in February.
		if (!start.after(Calendar.getInstance())) {
			start.add(Calendar.YEAR, 1);
		}
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		leave.findViewById(R.id.startDate_TextView).performClick();
		setDate(start);
		leave.findViewById(R.id.endDate_TextView).performClick();
		setDate(end);
		assertEquals(text(end), ((TextView) leave.findViewById(R.id.endDate_TextView)).getText().toString());
	}
}
