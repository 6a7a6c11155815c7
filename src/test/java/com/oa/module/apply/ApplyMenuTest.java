/*
 * Checks that each tile of the new-application menu starts its form, and walks the WTR back-fill
 * form through a submitted request and through its date checks. The request test fills every field
 * through ApplyFormSteps, then reads the stored application back from the test server and confirms
 * the result dialog.
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The new-application menu (action oa.intent.activity.apply) and the WTR back-fill form only it opens. */
@RunWith(RobolectricTestRunner.class)
public class ApplyMenuTest {

	private static final Intent MENU = new Intent("oa.intent.activity.apply");

	@Test
	public void eachRowOpensItsForm() {
		Activity_Apply menu = Steps.start(Activity_Apply.class, MENU);
		// rows and forms are parallel: row i must start form i.
		int[] rows = { R.id.qingjiashenqing, R.id.jiabanshenqing, R.id.wtrbutianshenqing, R.id.dingpiaoshenqing,
				R.id.dingdanbiandongshenqing, R.id.yuebaoxiaoshenqing, R.id.zhuanzheng_LinearLayout,
				R.id.lizhi_LinearLayout, R.id.chongzhi_LinearLayout };
		Class<?>[] forms = { Activity_Leave.class, Actiticy_OverTime.class, Activity_WTR_Add_To.class,
				Activity_Order_Ticket.class, Activity_Order_Change.class, Activity_Month.class,
				Activity_ZhuanZheng.class, Activity_LiZhi.class, Activity_ChongZhi.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// activity its own tap started.
			assertEquals(forms[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** WTR 补填: project, order, past dates, reason; into approval. */
	@Test
	public void wtrBackFillRequest() throws Exception {
		Steps.login("zhangsan", "123456");
		Activity_Apply menu = Steps.start(Activity_Apply.class, MENU);
		menu.findViewById(R.id.wtrbutianshenqing).performClick();
		Activity_WTR_Add_To form = Steps.next(menu, Activity_WTR_Add_To.class);
		// Counted before submitting so savedFile can tell the new application from earlier ones;
		// "3" is the filetype this form stores.
		int before = count("3");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华北区-移动网络优化项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "北京移动优化");
		form.findViewById(R.id.startDate_TextView).performClick();
		// Six and two days back, since the form accepts only past dates.
		setDate(day(-6));
		form.findViewById(R.id.endDate_TextView).performClick();
		setDate(day(-2));
		Steps.type(form, R.id.remark_EditText, "出差期间未能填写");
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("3", before);
		// No tap on swich_ImageView here, so the request goes straight into approval; the other
		// forms tap it to keep theirs saved only.
		assertEquals(Store.STATE_AUDITING, file.getString("state"));
		// The order number follows from the picked order, not from anything typed.
		assertEquals("DD2015001", field(file, "订单号"));
		assertEquals(text(day(-6)), field(file, "开始日期"));
		assertEquals(text(day(-2)), field(file, "结束日期"));
		assertEquals("出差期间未能填写", field(file, "原因"));
		confirmResult();
		assertTrue(form.isFinishing());
	}

	/** No date after today; the start not after the end. */
	@Test
	public void wtrBackFillDates() {
		Steps.login("zhangsan", "123456");
		Activity_WTR_Add_To form = Steps.start(Activity_WTR_Add_To.class, null);
		TextView start = (TextView) form.findViewById(R.id.startDate_TextView);
		TextView end = (TextView) form.findViewById(R.id.endDate_TextView);
		start.performClick();
		// A future start is refused and the field stays empty.
		setDate(day(1));
		waitToast("开始时间不能晚于当前时间");
		assertEquals("", start.getText().toString());
		start.performClick();
		setDate(day(-3));
		// Picking a start also fills the end with the same day.
		assertEquals(text(day(-3)), end.getText().toString());
		end.performClick();
		setDate(day(2));
		waitToast("结束时间不能晚于当前时间");
		// A refused end keeps its previous value.
		assertEquals(text(day(-3)), end.getText().toString());
		end.performClick();
		// Five days back is before the three-days-back start; the picker accepts it and the submit
		// catches it.
		setDate(day(-5));
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华北区-移动网络优化项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "北京移动优化");
		Steps.type(form, R.id.remark_EditText, "补填");
		form.findViewById(R.id.submit_Button).performClick();
		waitToast("开始日期需早于结束日期，请从新选择");
	}
}
