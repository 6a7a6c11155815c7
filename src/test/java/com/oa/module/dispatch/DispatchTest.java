/*
 * Robolectric tests of the application dispatch screens: the kinds list reached from the More tab,
 * each kind's list of applications, and the detail and attachment screens those rows open. Each
 * test seeds or reads the test server's Store and drives the activities through Steps (login,
 * start, next, waitUntil). It then compares what the lists render with numbers recomputed from the
 * same Store. The static helpers flatten a ListView into "/"-joined row strings, so expected rows
 * are plain strings. count and kind read the Store when called, so they must run after the test's
 * own Store changes.
 */
package com.oa.module.dispatch;

import static com.oa.Steps.waitToast;
import static com.oa.module.notice.NoticeTest.moreTab;
import static com.oa.module.notice.NoticeTest.signIn;
import static com.oa.module.notice.NoticeTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

	/**
	 * Text view ids that rows() reads from each row, in this order. Ids a layout lacks are
	 * skipped, so one array serves the kinds list, the application list and the detail rows.
	 * Adding or reordering ids changes every expected row string.
	 */
	static final int[] TEXTS = { R.id.tv_dispatch_title, R.id.tv_dispatch_shenqing, R.id.tv_dispatch_tiaoshu,
			R.id.tv_dispatch_data_1, R.id.tv_dispatch_data_key_0, R.id.tv_dispatch_data_value_0,
			R.id.tv_dispatch_data_key_2, R.id.tv_dispatch_data_value_2, R.id.tv_dispatch_data_job_3,
			R.id.tv_dispatch_data_name_3, R.id.tv_dispatch_data_state_3, R.id.tv_dispatch_data_name_4,
			R.id.tv_dispatch_data_fun_4, R.id.tv_dispatch_data_num_4 };

	@Test
	public void myDispatchesFromMoreTabCountTheSavedApplications() throws Exception {
		// The file added here raises the leave kind's counts before login, and kind() recomputes
		// them from the Store. Its id is looked up below to check its icon.
		Store store = Steps.server().store;
		JSONObject leave = store.addFile(store.user("zhangsan"), "1", "-1", new String[] { "请假类型", "请假天数" },
				new String[] { "年假", "1" });
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		moreTab(main).performClick();
		main.findViewById(R.id.fw_LinearLayout).performClick();
		Activity_Dispatch dispatch = Steps.next(main, Activity_Dispatch.class);
		ListView lv = (ListView) dispatch.findViewById(R.id.lv_dispatch);
		// Twelve rows: the kind rows plus three section headers that carry no counts.
		waitCount(lv, 12);
		List<String> rows = rows(lv);
		assertEquals(Arrays.asList("个人申请", kind("请假申请", "1"), kind("加班申请", "2"), kind("WTR补填申请", "3"),
				kind("订票申请", "4"), kind("项目变动申请", "5"), kind("转正申请", "6"), kind("离职申请", "7"), "报销",
				kind("月报销", "9"), "代维申请&报销", kind("油卡充值申请", "8")), rows);
		// Pins the derived leave row to literal numbers: three applications, two of them unread.
		// If the seed data changes, this line fails while the line above still passes.
		assertEquals("请假申请/ （3）/2", rows.get(1));

		// Position 1 is the leave kind, the first row after the header; clicking it opens that
		// kind's application list.
		lv.performItemClick(null, 1, 0);
		Activity_Dispatch_Apply apply = Steps.next(dispatch, Activity_Dispatch_Apply.class);
		ListView list = (ListView) apply.findViewById(R.id.lv_dispatch_apply);
		// One row per leave application of user id 1001 in the Store, read and unread alike.
		waitCount(list, count("1", false));
		assertEquals("请假申请", apply.name);
		// No footer view while all applications fit on one page; listPagesFifteenAtATime shows the
		// case where it exists.
		assertNull(apply.findViewById(R.id.tv_dispatch_apply_bottom));
		int row = row(apply, leave.getString("id"));
		// Icons are compared by the drawable resource they were created from; the added file and
		// file 95002 must show different ones.
		assertEquals(R.drawable.dispatch_leave_1, icon(list, row));
		assertEquals(R.drawable.dispatch_leave_2, icon(list, row(apply, "95002")));
	}

	@Test
	public void longPressSubmitsASavedOneAndDeleteRemovesOne() throws Exception {
		signIn("zhangsan", "123456");
		// The application list is started directly with the filetype and name extras that a
		// kinds-list click would carry.
		final Activity_Dispatch_Apply apply = Steps.start(Activity_Dispatch_Apply.class,
				new Intent().putExtra("filetype", "1").putExtra("name", "请假申请"));
		final ListView list = (ListView) apply.findViewById(R.id.lv_dispatch_apply);
		waitCount(list, count("1", false));
		int saved = row(apply, "95001");
		// A long press on the row's linearLayout asks whether to submit; the positive button of
		// the latest AlertDialog confirms.
		view(list, saved).findViewById(R.id.linearLayout).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("提交成功，已进入审批流程");
		// The submit reaches the Store, whose state for 95001 becomes STATE_AUDITING. The same
		// row's icon switches to the fourth leave icon.
		assertEquals(Store.STATE_AUDITING, Steps.server().store.find("files", "id", "95001").getString("state"));
		assertEquals(R.drawable.dispatch_leave_4, icon(list, saved));
		// Toasts are reset so showedToast below can only match a toast from the second long press,
		// which is refused for a file already submitted.
		ShadowToast.reset();
		view(list, saved).findViewById(R.id.linearLayout).performLongClick();
		assertTrue(ShadowToast.showedToast("不能提交"));

		// its approval now waits on the first step
		view(list, saved).findViewById(R.id.linearLayout).performClick();
		Activity_Dispatch_Data data = Steps.next(apply, Activity_Dispatch_Data.class);
		// waitDetail returns once the 审批意见 header row is rendered, so the last row is the latest
		// step.
		ListView detail = waitDetail(data, R.id.lv_dispatch_data);
		List<String> rows = rows(detail);
		assertEquals("第一步【部门经理审批】/李四/等待审核", rows.get(rows.size() - 1));
		// A waiting step's row gets this yellow background; a passed step is green in
		// detailShowsTheFieldsTheResumeLinkAndTheSteps.
		assertEquals(Color.parseColor("#fee690"), background(detail, rows.size() - 1));

		// The size is taken before the delete so the wait below can require exactly one entry
		// fewer in both all_List and the adapter.
		final int before = apply.all_List.size();
		view(list, row(apply, "95002")).findViewById(R.id.delete_TextView).performClick();
		// The delete passes two SweetAlert dialogs: a confirmation, then a result dialog whose
		// content text must read 删除成功 before its button is pressed.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Steps.waitUntil("the OK dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView t = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
				return t != null && "删除成功".equals(t.getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Steps.waitUntil("the list again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apply.all_List.size() == before - 1 && list.getAdapter().getCount() == before - 1;
			}
		});
		// The file is gone from the Store and from all_List, where row() now returns -1.
		assertNull(Steps.server().store.find("files", "id", "95002"));
		assertEquals(-1, row(apply, "95002"));
	}

	@Test
	public void listPagesFifteenAtATime() throws Exception {
		Store store = Steps.server().store;
		// Fifteen extra overtime files guarantee a second page whatever the seed data holds.
		for (int i = 0; i < 15; i++) {
			store.addFile(store.user("zhangsan"), "2", "0", new String[] { "加班时长" }, new String[] { "2" });
		}
		// Counted after seeding, because the wait for page two compares all_List against it.
		final int total = count("2", false);
		signIn("zhangsan", "123456");
		final Activity_Dispatch_Apply apply = Steps.start(Activity_Dispatch_Apply.class,
				new Intent().putExtra("filetype", "2").putExtra("name", "加班申请"));
		ListView list = (ListView) apply.findViewById(R.id.lv_dispatch_apply);
		// Sixteen adapter rows: the first 15 applications plus the footer row, while all_List
		// holds only the 15.
		waitCount(list, 16);
		assertEquals(15, apply.all_List.size());
		assertNotNull(apply.findViewById(R.id.tv_dispatch_apply_bottom));
		// Clicking position 15, one past the last loaded application, loads the next page. After
		// that, all_List holds every overtime file and the adapter count equals that total.
		list.performItemClick(list.getAdapter().getView(15, null, list), 15, 0);
		Steps.waitUntil("page 2", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apply.all_List.size() == total;
			}
		});
		assertEquals(total, list.getAdapter().getCount());
	}

	@Test
	public void detailShowsTheFieldsTheResumeLinkAndTheSteps() throws Exception {
		signIn("zhangsan", "123456");
		Activity_Dispatch_Apply apply = Steps.start(Activity_Dispatch_Apply.class,
				new Intent().putExtra("filetype", "6").putExtra("name", "转正申请"));
		ListView list = (ListView) apply.findViewById(R.id.lv_dispatch_apply);
		waitCount(list, count("6", false));
		view(list, row(apply, "95006")).findViewById(R.id.linearLayout).performClick();
		Activity_Dispatch_Data data = Steps.next(apply, Activity_Dispatch_Data.class);
		ListView detail = waitDetail(data, R.id.lv_dispatch_data);
		// Header rows show one text, field rows key/value, and step rows step/person/state, as
		// rows() joins them.
		assertEquals(Arrays.asList("基本信息", "入职时间/2026-03-01", "试用期/3个月", "自我评价/完成试用期各项任务", "简历/张三简历", "审批意见",
				"第一步【部门经理审批】/李四/审核通过"), rows(detail));
		// Row 4 is the resume field. Its value is a Spanned whose first URLSpan must point at the
		// upload path on the test server's host.
		Spanned resume = (Spanned) ((TextView) view(detail, 4).findViewById(R.id.tv_dispatch_data_value_0)).getText();
		assertEquals(Steps.server().host() + "/OA/upload/notice/plan.png",
				resume.getSpans(0, resume.length(), URLSpan.class)[0].getURL());
		// Row 6, a passed step, gets this green background.
		assertEquals(Color.parseColor("#bffea3"), background(detail, 6));
		assertEquals("转正申请", ((TextView) data.findViewById(R.id.title_ActionBar)).getText().toString());
	}

	@Test
	public void sectionRowsOpenTheirSubItems() throws Exception {
		signIn("zhangsan", "123456");
		// as a row of the 订票申请 list opens it
		Activity_Dispatch_Data data = Steps.start(Activity_Dispatch_Data.class, new Intent().putExtra("id", "95004")
				.putExtra("filetype", "4").putExtra("uitype", "2").putExtra("name", "订票申请"));
		// Detail opened with uitype 2; the steps section here has a passed and a waiting step.
		ListView detail = waitDetail(data, R.id.lv_dispatch_data);
		assertEquals(Arrays.asList("订票信息", "订票类型/火车票", "出发日期/2026-12-15", "行程/北京-石家庄", "乘客/张三", "审批意见",
				"第一步【部门经理审批】/李四/审核通过", "第二步【人事部审批】/王五/等待审核"), rows(detail));
		// Row 4 is the passenger row; clicking it opens Activity_Dispatch_Data_Attach with that
		// entry's fields.
		view(detail, 4).performClick();
		Activity_Dispatch_Data_Attach attach = Steps.next(data, Activity_Dispatch_Data_Attach.class);
		assertEquals(Arrays.asList("姓名/张三", "身份证号/110101199001011234", "联系电话/13800138000"),
				rows(waitDetail(attach, R.id.lv_dispatch_data_attach)));
		// The attachment title is the section name with 信息 appended, which gives the doubled text
		// here.
		assertEquals("订票信息信息", ((TextView) attach.findViewById(R.id.tv_dispatch_data_type_attach)).getText().toString());

		// The same detail screen with uitype 3 shows expense items as name/reason/count, with "-"
		// for an item without a reason. Only the first six rows are compared.
		data = Steps.start(Activity_Dispatch_Data.class, new Intent().putExtra("id", "95005").putExtra("filetype", "9")
				.putExtra("uitype", "3").putExtra("name", "月报销"));
		detail = waitDetail(data, R.id.lv_dispatch_data);
		assertEquals(Arrays.asList("报销汇总", "报销月份/2026-11", "合计金额/1260.50", "费用明细", "交通费/-/3", "住宿费/出差/2"),
				rows(detail).subList(0, 6));
		// Row 4 is the first expense item, which opens its own fields.
		view(detail, 4).performClick();
		attach = Steps.next(data, Activity_Dispatch_Data_Attach.class);
		assertEquals(Arrays.asList("日期/2026-11-02", "起点/北京西", "终点/石家庄", "金额/128.50"),
				rows(waitDetail(attach, R.id.lv_dispatch_data_attach)));
		// Opening file 95004's detail set its read flag in the Store.
		assertTrue(Steps.server().store.find("files", "id", "95004").getBoolean("read"));
	}

	/** How many of zhangsan's applications of the kind the store holds (or of them unread). */
	static int count(String filetype, boolean unread) {
		JSONArray files = Steps.server().store.list("files");
		int n = 0;
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.optJSONObject(i);
			// Matches by the stored user id 1001. With unread true, only files whose read flag is
			// false or absent count, since optBoolean defaults to false.
			if (f.optString("userid").equals("1001") && f.optString("filetype").equals(filetype)
					&& (!unread || !f.optBoolean("read"))) {
				n++;
			}
		}
		return n;
	}

	/** A kind's row as the store counts zhangsan's applications: name, （all） and the unread badge. */
	static String kind(String name, String filetype) {
		int unread = count(filetype, true);
		// With 3 leave files, 2 of them unread, this gives 请假申请/ （3）/2. With no unread files the
		// "/n" part is dropped, matching the hidden badge that rows() leaves out.
		return name + "/ （" + count(filetype, false) + "）" + (unread > 0 ? "/" + unread : "");
	}

	/** The position of the application in the list, or -1. */
	static int row(Activity_Dispatch_Apply apply, String id) {
		// The first entry of each all_List item holds the file id; the first match wins.
		for (int i = 0; i < apply.all_List.size(); i++) {
			if (apply.all_List.get(i).get(0).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	static View view(ListView lv, int row) {
		// A new row view is built from the adapter on each call, so rows outside the visible area
		// can be read and clicked too.
		return lv.getAdapter().getView(row, null, lv);
	}

	static int icon(ListView lv, int row) {
		// getCreatedFromResId comes from Robolectric's drawable shadow and gives the resource id
		// the image was loaded from.
		return shadowOf(((ImageView) view(lv, row).findViewById(R.id.img_dispatch_apply)).getDrawable()).getCreatedFromResId();
	}

	static int background(ListView lv, int row) {
		// Assumes the row background is a ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) view(lv, row).getBackground()).getColor();
	}

	/** The shown texts of each row, "/"-joined (an unread badge only when shown). */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = view(lv, i);
			StringBuilder sb = new StringBuilder();
			for (int id : TEXTS) {
				TextView t = (TextView) v.findViewById(id);
				if (t != null) {
					// The separator goes only between texts that exist, so a header row yields
					// just its title.
					sb.append(sb.length() > 0 ? "/" : "").append(t.getText());
				}
			}
			TextView badge = (TextView) v.findViewById(R.id.tv_dispatch_unread);
			// The badge is appended only while visible, so a row with no unread files has no
			// trailing number.
			if (badge != null && badge.getVisibility() == View.VISIBLE) {
				sb.append("/").append(badge.getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** Waits until the detail list shows (after the steps, where the screen asks for them). */
	static ListView waitDetail(final Activity screen, int id) {
		final ListView lv = (ListView) screen.findViewById(id);
		Steps.waitUntil("the detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Attachment screens have no steps section, so only their adapter is awaited. The
				// detail screen counts as ready only once the 审批意见 header row renders.
				return lv.getAdapter() != null && (screen instanceof Activity_Dispatch_Data_Attach
						|| rows(lv).contains("审批意见"));
			}
		});
		return lv;
	}
}
