/*
 * Fills the recharge form from the Finance tab's tile and checks what the test server stores, or
 * that it stores nothing when the form or the server refuses. open logs in, opens the form and
 * picks card, project and order, so each test starts from a filled selection.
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiTest {

	private Activity_ChongZhi open() {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.chongzhi_LinearLayout).performClick();
		Activity_ChongZhi form = Steps.next(main, Activity_ChongZhi.class);
		form.findViewById(R.id.cardNum_TextView).performClick();
		// Picking the card fills the car number and last recharge date that the first test
		// asserts.
		pick("选择油卡卡号", "9100110000067890");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "总部-OA平台研发项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "OA移动端");
		return form;
	}

	/** The Finance tab's recharge tile: card (with its car and last recharge), project, order, amounts, remark; saved only. */
	@Test
	public void rechargeRequestIsSaved() throws Exception {
		Activity_ChongZhi form = open();
		int before = count("8");
		assertEquals("京B67890", ((TextView) form.findViewById(R.id.carNum_TextView)).getText().toString());
		assertEquals("2026-10-08", ((TextView) form.findViewById(R.id.lastDate_TextView)).getText().toString());
		Steps.type(form, R.id.lastMoney_EditText, "120.5");
		Steps.type(form, R.id.money_EditTExt, "500");
		Steps.type(form, R.id.remark_EditText, "十二月油费");
		// This tap makes the submit a save only, so the state is STATE_SAVED and the dialog asks
		// for a manual submit later.
		form.findViewById(R.id.swich_ImageView).performClick();
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("8", before);
		assertEquals(Store.STATE_SAVED, file.getString("state"));
		assertEquals("9100110000067890", field(file, "油卡号"));
		assertEquals("OA移动端", field(file, "订单"));
		assertEquals("120.5", field(file, "卡上余额"));
		assertEquals("500", field(file, "充值金额"));
		assertEquals("十二月油费", field(file, "备注"));
		assertEquals("充值申请已保存,请记得去我的发文中手动提交该条申请至审核流程!", confirmResult());
		assertTrue(form.isFinishing());
	}

	/** The balance is required; a zero recharge is refused by the server. */
	@Test
	public void checksAndRefusal() {
		Activity_ChongZhi form = open();
		int before = count("8");
		Steps.type(form, R.id.money_EditTExt, "0");
		form.findViewById(R.id.submit_Button).performClick();
		// The missing balance is caught before the amount is looked at.
		waitToast("请填写卡上余额");
		Steps.type(form, R.id.lastMoney_EditText, "80");
		form.findViewById(R.id.submit_Button).performClick();
		// With a balance given, the zero amount reaches the server, which refuses it; the count
		// staying at before shows nothing was stored.
		waitToast("请填写正确的充值金额");
		assertEquals(before, count("8"));
		assertFalse(form.isFinishing());
	}
}
