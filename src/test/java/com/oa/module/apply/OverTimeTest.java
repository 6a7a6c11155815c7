/*
 * Robolectric tests of the overtime request opened from the personnel tab's overtime tile. The
 * private time() helper answers the +/- time picker that the start and end fields open. The first
 * test reads every field back from the new file of type "2", which goes straight to the auditing
 * state. The second walks the refusals for order, time order, an emptied hour and a changed
 * project.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class OverTimeTest {

	/** Sets the open +/- time picker: the typed hour, the minute button pressed some times. */
	private static void time(String hour, int minuteTaps) {
		// The picker is the newest alert dialog; the hour is typed, while minutes come only from
		// the plus button.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_hour)).setText(hour);
		for (int i = 0; i < minuteTaps; i++) {
			// One tap after hour 20 gives 20:30 in the test below, and no tap after hour 18 gives
			// 18:00.
			d.findViewById(R.id.button_miujia).performClick();
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's listener run, so the field shows the time before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Personnel tab's overtime tile: project, order, date, times from the picker, type, reason; into approval. */
	@Test
	public void overtimeRequestGoesIntoApproval() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.jb_LinearLayout).performClick();
		Actiticy_OverTime form = Steps.next(main, Actiticy_OverTime.class);
		// Taken before input so savedFile can find the file this submit adds.
		int before = count("2");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华东区-联通室分项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "上海联通室分");
		// Picking the order fills in its number.
		assertEquals("DD2015011", ((TextView) form.findViewById(R.id.orderid_TextView)).getText().toString());
		form.findViewById(R.id.overtimeDate_TextView).performClick();
		setDate(day(-1));
		form.findViewById(R.id.startTime_TextView).performClick();
		time("18", 0);
		assertEquals("18:00", ((TextView) form.findViewById(R.id.startTime_TextView)).getText().toString());
		form.findViewById(R.id.endTime_TextView).performClick();
		time("20", 1);
		form.findViewById(R.id.overtimeType_TextView).performClick();
		pick("选择加班类型", "远程");
		Steps.type(form, R.id.remark_EditText, "割接保障");
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("2", before);
		// Unlike the saved-only project change, this request needs no switch and goes straight to
		// auditing.
		assertEquals(Store.STATE_AUDITING, file.getString("state"));
		assertEquals("上海联通室分", field(file, "订单"));
		assertEquals(text(day(-1)), field(file, "加班日期"));
		assertEquals("18:00", field(file, "开始时间"));
		assertEquals("20:30", field(file, "结束时间"));
		assertEquals("远程", field(file, "加班类型"));
		assertEquals("割接保障", field(file, "原因"));
		// The closing dialog's text is the approval notice.
		assertEquals("加班申请已提交，等待审批", confirmResult());
		assertTrue(form.isFinishing());
	}

	/** The order is asked for first, a start not before the end or with no hour is refused, a new project clears the order. */
	@Test
	public void checks() {
		Steps.login("zhangsan", "123456");
		// Started with no intent rather than through the tile.
		Actiticy_OverTime form = Steps.start(Actiticy_OverTime.class, null);
		form.findViewById(R.id.order_TextView).performClick();
		// The order list is refused until a project is chosen.
		waitToast("请选择项目");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华北区-移动网络优化项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "天津移动优化");
		form.findViewById(R.id.overtimeDate_TextView).performClick();
		setDate(day(0));
		form.findViewById(R.id.startTime_TextView).performClick();
		time("20", 0);
		form.findViewById(R.id.endTime_TextView).performClick();
		time("19", 0);
		form.findViewById(R.id.submit_Button).performClick();
		// A start of 20:00 after an end of 19:00 is refused at submit.
		waitToast("开始时间不能大于结束时间");

		// an emptied hour: the picker opens again on it, and the submit asks for the time anew
		form.findViewById(R.id.startTime_TextView).performClick();
		// Answering the picker twice with an empty hour leaves the start time unset, which the
		// submit reports.
		time("", 0);
		form.findViewById(R.id.startTime_TextView).performClick();
		time("", 0);
		form.findViewById(R.id.submit_Button).performClick();
		waitToast("请重新选择时间");

		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "总部-OA平台研发项目");
		// Picking another project empties the order field, and the submit then asks for an order.
		assertEquals("", ((TextView) form.findViewById(R.id.order_TextView)).getText().toString());
		form.findViewById(R.id.submit_Button).performClick();
		waitToast("请选择订单");
	}
}
