/*
 * A Robolectric test of the project-change request, opened from the project tile on the home
 * screen. It checks that department, project, order and group are chosen in turn and that a change
 * type is required. With the switch toggled, the request is only saved, and each field is read
 * back from the new file of type "5".
 */
package com.oa.module.apply;

import static com.oa.Steps.waitToast;
import static com.oa.module.apply.ApplyFormSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderChangeTest {

	/** The Home tab's project tile: department, project, order and group in turn, change type; saved only. */
	@Test
	public void projectChangeRequest() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.project_LinearLayout).performClick();
		Activity_Order_Change form = Steps.next(main, Activity_Order_Change.class);
		// Taken before any input so savedFile can be given the number of type-5 files that already
		// existed.
		int before = count("5");
		form.findViewById(R.id.project_TextView).performClick();
		// Choosing a project before a department is refused.
		waitToast("请选择部门");
		form.findViewById(R.id.departments_TextView).performClick();
		pick("选择部门", "工程部");
		form.findViewById(R.id.project_TextView).performClick();
		pick("选择项目", "华东区-联通室分项目");
		form.findViewById(R.id.order_TextView).performClick();
		pick("选择订单", "上海联通室分");
		form.findViewById(R.id.projectGroup_TextView).performClick();
		pick("选择项目组", "室分组");
		form.findViewById(R.id.submit_Button).performClick();
		// Submitting without a change type is refused.
		waitToast("请选择变动类型");
		form.findViewById(R.id.changeType_TextView).performClick();
		pick("变动类型", "WTR&报销");
		form.findViewById(R.id.date_TextView).performClick();
		setDate(day(7));
		Steps.type(form, R.id.remark_EditText, "调往上海");
		// The switch makes the submit save only, which the STATE_SAVED state and the closing
		// message confirm below.
		form.findViewById(R.id.swich_ImageView).performClick();
		form.findViewById(R.id.submit_Button).performClick();

		JSONObject file = savedFile("5", before);
		assertEquals(Store.STATE_SAVED, file.getString("state"));
		assertEquals("工程部", field(file, "部门"));
		assertEquals("华东区-联通室分项目", field(file, "项目"));
		// The order is picked by name but stored as its order number.
		assertEquals("DD2015011", field(file, "订单号"));
		assertEquals("WTR&报销", field(file, "变动类型"));
		assertEquals(text(day(7)), field(file, "生效日期"));
		assertEquals("调往上海", field(file, "申请描述"));
		assertTrue(confirmResult().endsWith("请记得去我的发文中手动提交该条申请至审核流程!"));
		assertTrue(form.isFinishing());
	}
}
