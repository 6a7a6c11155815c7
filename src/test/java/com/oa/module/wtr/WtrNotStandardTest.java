/*
 * Drives the non-standard daily report form through the UI as lisi, whose reports the store holds
 * under 1002, and then reads the store to check what was saved. The first test builds a new report
 * from the calendar's add button, with times, project, order, place, work content with counts,
 * lodging and a position. The second opens day 1's report, switches it to project rest, and then
 * deletes it. WtrSteps supplies the login, pickers, dialogs and store queries.
 */
package com.oa.module.wtr;

import static com.oa.Steps.text;
import static com.oa.module.wtr.WtrSteps.contentRow;
import static com.oa.module.wtr.WtrSteps.pick;
import static com.oa.module.wtr.WtrSteps.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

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
public class WtrNotStandardTest {

	@Test
	public void newReportCountsItsWorkAndSendsThePlace() throws Exception {
		Activity_WTR_Query q = WtrSteps.openCalendar("lisi", "654321");
		q.findViewById(R.id.right_ActionBar_Button).performClick();
		Activity_WTR_NotStandard n = Steps.next(q, Activity_WTR_NotStandard.class);
		n.findViewById(R.id.workContent_TextView).performClick();
		// Tapping work content before an order is chosen only raises a toast asking for the order.
		assertEquals("请先选择订单", ShadowToast.getTextOfLatestToast());
		// Both times keep the picker's default, and the store later shows them as 8.5 and 17.5:
		// hours with the minutes as a fraction, so 17:30 is 17.5.
		setTime(n, R.id.startTime_TextView);
		setTime(n, R.id.endTime_TextView);
		pick(n, R.id.project_TextView, "华北区-移动网络优化项目");
		pick(n, R.id.order_TextView, "天津移动优化");
		pick(n, R.id.place_TextView, "天津市");

		n.findViewById(R.id.workContent_TextView).performClick();
		check("基站巡检");
		check("设备安装");
		((EditText) contentRow("设备安装").findViewById(R.id.edit_num)).setText("2");
		// 线路整改 is tapped twice, so it ends unchecked and does not appear in the content.
		check("线路整改");
		check("线路整改");
		WtrSteps.waitDialog(R.id.listView_wtr).findViewById(R.id.ok_Button).performClick();
		// The field joins names with commas and puts a row's count right after its name, so 设备安装
		// with 2 shows as 设备安装2 and 基站巡检, with no count, shows bare.
		assertEquals("基站巡检,设备安装2", text(n, R.id.workContent_TextView));
		pick(n, R.id.bide_TextView, "宾馆");
		Steps.type(n, R.id.hotel_EditText, "七天 酒店");
		// Sets the position that the submit sends; the store keeps its place name and its
		// coordinates as strings.
		WtrSteps.position(39.12, 117.2, "Tianjin Hexi");
		n.findViewById(R.id.submit_Button).performClick();
		WtrSteps.waitFinished(n);
		JSONArray today = reports("1002", WtrSteps.today());
		JSONObject r = today.getJSONObject(today.length() - 1);
		// The saved value separates the count with a semicolon instead, as in 设备安装;2.
		assertEquals("基站巡检,设备安装;2", r.getString("wcontent"));
		assertEquals(8.5, r.getDouble("wstime"), 0);
		assertEquals(17.5, r.getDouble("wetime"), 0);
		assertEquals("七天 酒店", r.getString("oname"));
		assertEquals("Tianjin Hexi", r.getString("location"));
		assertEquals("117.2", r.getString("longitude"));
	}

	@Test
	public void changedReportKeepsItsTimesAndProjectRestStandsAlone() throws Exception {
		Activity_WTR_Query q = WtrSteps.openCalendar("lisi", "654321");
		// Day 1 holds lisi's existing report, and it opens as 修改日报.
		WtrSteps.cell(q, 1).performClick();
		Activity_WTR_NotStandard n = Steps.next(q, Activity_WTR_NotStandard.class);
		assertEquals("修改日报", WtrSteps.title(n));
		assertEquals("09:00", text(n, R.id.startTime_TextView));
		assertEquals("18:00", text(n, R.id.endTime_TextView));
		assertEquals("基站巡检,设备安装3", text(n, R.id.workContent_TextView));

		n.findViewById(R.id.workContent_TextView).performClick();
		assertTrue(box("设备安装").isChecked());
		assertEquals("3", text(contentRow("设备安装"), R.id.edit_num));
		// Checking project rest locks 基站巡检; the wait covers a lock that lands after the click.
		check("项目休息");
		Steps.waitUntil("the other work locked", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !box("基站巡检").isEnabled();
			}
		});
		WtrSteps.waitDialog(R.id.listView_wtr).findViewById(R.id.ok_Button).performClick();
		// Only project rest remains, although 基站巡检 and 设备安装 were checked when the dialog opened.
		assertEquals("项目休息", text(n, R.id.workContent_TextView));
		n.findViewById(R.id.submit_Button).performClick();
		WtrSteps.waitFinished(n);
		String date = WtrSteps.month(0) + "-01";
		JSONObject r = reports("1002", date).getJSONObject(0);
		assertEquals("项目休息", r.getString("wcontent"));
		// The change keeps 09:00 and 18:00 as 9.0 and 18.0, and with no position set this time,
		// location is saved empty.
		assertEquals(9.0, r.getDouble("wstime"), 0);
		assertEquals(18.0, r.getDouble("wetime"), 0);
		assertEquals("", r.getString("location"));

		WtrSteps.cell(q, 1).performClick();
		n = Steps.next(q, Activity_WTR_NotStandard.class);
		// Delete asks first; the wait finds the dialog that holds an ok button, and after it the
		// day has no reports left.
		n.findViewById(R.id.delete_Button).performClick();
		WtrSteps.waitDialog(R.id.ok_Button).findViewById(R.id.ok_Button).performClick();
		WtrSteps.waitFinished(n);
		assertEquals(0, reports("1002", date).length());
	}

	/** Taps the time field and accepts the picker's time. */
	private static void setTime(Activity_WTR_NotStandard n, int field) {
		n.findViewById(field).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the dialog's callback time to write the chosen time into the field before the next
		// step.
		Steps.idleFor(1);
	}

	private static CheckBox box(String name) {
		return (CheckBox) contentRow(name).findViewById(R.id.checkbox_content2);
	}

	private static void check(String name) {
		box(name).performClick();
	}
}
