/*
 * Drives the standard daily report form as zhangsan, whose reports the store holds under 1001, and
 * checks the store afterwards. The first test covers the field checks, the custom time dialog and
 * a full submission with a position, then a second new report. That report starts filled from the
 * first and is refused for repeating the order on the same day. The second test fills in a
 * previous month's unreported workday and sees its cell turn green. The third changes one of day
 * 1's reports and deletes another.
 */
package com.oa.module.wtr;

import static com.oa.Steps.text;
import static com.oa.module.wtr.WtrSteps.cell;
import static com.oa.module.wtr.WtrSteps.pick;
import static com.oa.module.wtr.WtrSteps.reports;
import static com.oa.module.wtr.WtrSteps.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.oa.Steps;
import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WtrSteps.PlaceGeocoder.class)
public class WtrStandardTest {

	@Test
	public void newReportGoesWithThePositionAndPrefillsTheNext() throws Exception {
		Activity_WTR_Query q = WtrSteps.openCalendar("zhangsan", "123456");
		q.findViewById(R.id.right_ActionBar_Button).performClick();
		Activity_WTR_Standard s = Steps.next(q, Activity_WTR_Standard.class);
		s.findViewById(R.id.order_TextView).performClick();
		// Without a project, tapping order only gives a toast; submitting an empty form stops at
		// the missing start time.
		assertEquals("请先选择项目", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.submit_Button).performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.startTime_TextView).performClick();
		AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
		// The time dialog opens at 08:00, and one tap on the minute-up button gives 08:30.
		assertEquals("08", text(time.getWindow().getDecorView(), R.id.editText_hour));
		assertEquals("00", text(time.getWindow().getDecorView(), R.id.editText_miu));
		time.findViewById(R.id.button_miujia).performClick();
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(1);
		s.findViewById(R.id.endTime_TextView).performClick();
		time = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nine taps of the hour-up button, then OK, leave the end at 17:30, as asserted below.
		for (int i = 0; i < 9; i++) {
			time.findViewById(R.id.button_hourjia).performClick();
		}
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(1);
		assertEquals("08:30", text(s, R.id.startTime_TextView));
		assertEquals("17:30", text(s, R.id.endTime_TextView));
		pick(s, R.id.project_TextView, "华东区-联通室分项目");
		pick(s, R.id.order_TextView, "上海联通室分");
		pick(s, R.id.place_TextView, "上海市");
		pick(s, R.id.workContent_TextView, "设备安装");
		pick(s, R.id.bide_TextView, "办事处");
		pick(s, R.id.office_TextView, "上海浦东办事处");
		pick(s, R.id.bed_TextView, "C-301");
		Steps.type(s, R.id.remark_EditText, "机房 巡检");
		WtrSteps.position(31.23, 121.47, "上海市");
		s.findViewById(R.id.submit_Button).performClick();
		WtrSteps.waitFinished(s);
		assertEquals("日报提交成功", ShadowToast.getTextOfLatestToast());
		JSONArray today = reports("1001", WtrSteps.today());
		JSONObject r = today.getJSONObject(today.length() - 1);
		// Picked entries are saved as store ids (psid 2201, obid 6304), and times as hours with
		// fractions, so 08:30 is 8.5.
		assertEquals(2201, r.getInt("psid"));
		assertEquals(8.5, r.getDouble("wstime"), 0);
		assertEquals(17.5, r.getDouble("wetime"), 0);
		assertEquals("设备安装", r.getString("wcontent"));
		assertEquals(6304, r.getInt("obid"));
		assertEquals("机房 巡检", r.getString("remark"));
		// Location and coordinates come from WtrSteps.position, and latitude 31.23 is stored as a
		// string.
		assertEquals("上海市", r.getString("location"));
		assertEquals("31.23", r.getString("latitude"));

		// the next report starts from this one; the same order twice on a day is refused
		q.findViewById(R.id.right_ActionBar_Button).performClick();
		s = Steps.next(q, Activity_WTR_Standard.class);
		// The next new report copies the order and bed from the last one, so submitting it
		// unchanged repeats the same order on the same day.
		assertEquals("上海联通室分", text(s, R.id.order_TextView));
		assertEquals("C-301", text(s, R.id.bed_TextView));
		s.findViewById(R.id.submit_Button).performClick();
		// The refusal comes as an AlertDialog after the submit returns, so the wait matches its
		// message.
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing()
						&& "该订单当天已填写日报".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		});
		// Nothing was added: today's count still equals the count after the first submit.
		assertEquals(today.length(), reports("1001", WtrSteps.today()).length());
	}

	@Test
	public void unreportedDayOpensItsReportToBeFilledIn() throws Exception {
		Activity_WTR_Query q = WtrSteps.openCalendar("zhangsan", "123456");
		q.findViewById(R.id.min_ImageView).performClick();
		WtrSteps.waitMonth(q, WtrSteps.month(-1));
		// A workday from last month with no report opens as 修改日报, with start 08:30 prefilled and
		// no project.
		int day = WtrSteps.lastMonthsWorkday();
		cell(q, day).performClick();
		Activity_WTR_Standard s = Steps.next(q, Activity_WTR_Standard.class);
		assertEquals("修改日报", title(s));
		assertEquals("08:30", text(s, R.id.startTime_TextView));
		assertEquals("", text(s, R.id.project_TextView));
		pick(s, R.id.project_TextView, "华北区-移动网络优化项目");
		pick(s, R.id.order_TextView, "北京移动优化");
		pick(s, R.id.place_TextView, "北京市");
		pick(s, R.id.workContent_TextView, "基站巡检");
		pick(s, R.id.bide_TextView, "自理");
		// No position is set, so latitude is saved as 0.0 and location as empty; the 自理 lodging
		// goes into oname.
		s.findViewById(R.id.submit_Button).performClick();
		WtrSteps.waitFinished(s);
		JSONArray day1 = reports("1001", WtrSteps.month(-1) + String.format("-%02d", day));
		assertEquals(1, day1.length());
		assertEquals(2101, day1.getJSONObject(0).getInt("psid"));
		assertEquals("自理", day1.getJSONObject(0).getString("oname"));
		assertEquals("0.0", day1.getJSONObject(0).getString("latitude"));
		assertEquals("", day1.getJSONObject(0).getString("location"));

		// Going forward and back shows last month again, and the filled day is now green.
		q.findViewById(R.id.max_ImageView).performClick();
		WtrSteps.waitMonth(q, WtrSteps.month(0));
		q.findViewById(R.id.min_ImageView).performClick();
		WtrSteps.waitMonth(q, WtrSteps.month(-1));
		assertEquals(WtrSteps.colour(q, R.color.green_c), WtrSteps.colour(cell(q, day)));
	}

	@Test
	public void reportIsChangedOrDeleted() throws Exception {
		Activity_WTR_Query q = WtrSteps.openCalendar("zhangsan", "123456");
		// Opens day 1's second report, which is store index 1, showing its hotel and start time.
		Activity_WTR_Standard s = WtrSteps.choose(q, 1, 1, Activity_WTR_Standard.class);
		assertEquals("如家酒店", text(s, R.id.hotel_EditText));
		assertEquals("09:00", text(s, R.id.startTime_TextView));
		Steps.type(s, R.id.hotel_EditText, "汉庭 酒店");
		Steps.type(s, R.id.remark_EditText, "割接 完成");
		s.findViewById(R.id.submit_Button).performClick();
		WtrSteps.waitFinished(s);
		String date = WtrSteps.month(0) + "-01";
		JSONObject r = reports("1001", date).getJSONObject(1);
		assertEquals("汉庭 酒店", r.getString("oname"));
		assertEquals("割接 完成", r.getString("remark"));
		assertEquals(9.0, r.getDouble("wstime"), 0);
		// After the change its status is saved as 0, and its start time stays 9.0.
		assertEquals(0, r.getInt("wstatus"));

		s = WtrSteps.choose(q, 1, 2, Activity_WTR_Standard.class);
		// Deleting the third report leaves two, and the changed one (psid 2101) stays at index 1.
		s.findViewById(R.id.delete_Button).performClick();
		WtrSteps.waitDialog(R.id.ok_Button).findViewById(R.id.ok_Button).performClick();
		WtrSteps.waitFinished(s);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, reports("1001", date).length());
		assertEquals(2101, reports("1001", date).getJSONObject(1).getInt("psid"));
	}
}
