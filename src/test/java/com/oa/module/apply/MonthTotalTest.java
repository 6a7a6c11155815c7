/*
 * Robolectric tests of a whole monthly claim: opening it from the main screen, filling the header,
 * adding rows, saving it as a draft, resuming it and submitting it. The submitted claim is then
 * read back from the test server's store. Screens are chained by next(), which takes the intent
 * the previous screen started and builds that activity from it, so each step sees the extras the
 * app passed. The static helpers header, addProvinceRow, next, pick, jpeg and photo are also used
 * by MonthRowsTest.
 */
package com.oa.module.apply;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficProvinceBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The monthly claim: its home (drafts), header, totals, draft and submit. */
@RunWith(RobolectricTestRunner.class)
public class MonthTotalTest {

	@Test
	public void newClaimFromFinanceTabIsSubmittedImagesFirst() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		main.findViewById(R.id.ybx_LinearLayout).performClick();
		// The finance tile opens the draft home, and its new-claim button opens the claim form.
		ActivityController<Activity_Month> home = next(main, Activity_Month.class);
		home.get().findViewById(R.id.newMonth_Button).performClick();
		ActivityController<Activity_Month_Total> total = next(home.get(), Activity_Month_Total.class);
		Activity_Month_Total t = total.get();
		// For this user the city section is shown; the second test logs in a user for whom it is
		// hidden.
		assertEquals(View.VISIBLE, t.findViewById(R.id.city_LinearLayout).getVisibility());
		header(t, "北京移动基站订单", "2026-11");
		// Polls until the long-distance count shows one bought ticket, which loads after the order
		// is picked.
		waitText(t, R.id.lookLong_TextView, "1 笔");
		assertEquals("DD20265011", text(t, R.id.orderid_TextView));
		// Leaves the total at 35.5 from a single in-province row.
		addProvinceRow(total);

		// a bought ticket without its local row: the long-distance list opens
		t.findViewById(R.id.submit_Button).performClick();
		// A bought ticket with no local row blocks the submit: a toast appears and the
		// long-distance list is opened for it.
		assertEquals("您有未修改金额的跨省长途交通费", ShadowToast.getTextOfLatestToast());
		final Activity_Month_Long_List list = next(t, Activity_Month_Long_List.class).get();
		Steps.waitUntil("the bought ticket", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.server_LinearLayout).getVisibility() == View.VISIBLE;
			}
		});
		ListView server = (ListView) list.findViewById(R.id.server_ListView);
		server.performItemClick(server.getChildAt(0), 0, 0);
		Activity_Month_Long l = next(list, Activity_Month_Long.class).get();
		// The entry screen is filled from the ticket, here with its departure station.
		assertEquals("北京西", text(l, R.id.fromStation_TextView));
		Steps.type(l, R.id.num_EditTExt, "1");
		Steps.type(l, R.id.money_EditTExt, "120");
		photo(l);
		l.findViewById(R.id.submit_Button).performClick();
		assertTrue(l.isFinishing());
		// Resuming the claim makes it recount its rows: 35.5 + 120 = 155.5.
		total.pause().resume();
		waitText(t, R.id.totalMoney_TextView, "155.5");

		t.findViewById(R.id.submit_Button).performClick();
		// The claim may reach the store after the click returns, so the test polls the claim list
		// until its length is 1.
		final JSONArray claims = Steps.server().store.list("claims");
		Steps.waitUntil("the claim", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return claims.length() == 1;
			}
		});
		JSONObject claim = claims.getJSONObject(0);
		assertEquals("DD20265011", claim.getString("orderNo"));
		assertEquals("2026-11", claim.getString("month"));
		// A plain submit gives state "0"; the draft test below toggles the switch first and gets
		// "-1".
		assertEquals("0", claim.getString("state"));
		assertEquals("155.5", claim.getJSONObject("money").getString("keyTotalFee"));
		// The row data ends with province, from, to, vehicle, work content, count, amount and an
		// empty last field, in that order.
		JSONObject prov = claim.getJSONArray("keyClaimProvinceRecord").getJSONObject(0);
		assertTrue(prov.getJSONArray("keyClaimData").toString()
				.endsWith(",\"河北省\",\"石家庄\",\"保定\",\"大巴\",\"基站巡检\",\"2\",\"35.5\",\"\"]"));
		JSONObject lng = claim.getJSONArray("keyClaimLongRecord").getJSONObject(0);
		assertEquals("2026-11-02", lng.getJSONArray("keyClaimData").getString(0));
		// The province photo is the first stored image and the long-distance photo the second.
		// Each row carries its own photo's id, so the images are stored before the claim that
		// names them.
		assertEquals(Steps.server().store.list("claimImages").getJSONObject(0).getString("imageID"), prov.getString("imageIDs"));
		assertEquals(Steps.server().store.list("claimImages").getJSONObject(1).getString("imageID"), lng.getString("imageIDs"));
		JSONArray files = Steps.server().store.list("files");
		// The newest file record is the one this submit made; filetype "9" and the order number at
		// values index 2 tie it to the claim.
		JSONObject file = files.getJSONObject(files.length() - 1);
		assertEquals("9", file.getString("filetype"));
		assertEquals("DD20265011", file.getJSONArray("values").getString(2));
		assertEquals("正在审核中...", file.getString("state"));
		Steps.waitUntil("the OK dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof SweetAlertDialog && "月报销提交成功".equals(((SweetAlertDialog) d).getContentText());
			}
		});
		// A successful submit clears the local province and image rows.
		assertEquals(0, MonthRowsTest.rows(MonthTrafficProvinceBean.class).size());
		assertEquals(0, MonthRowsTest.rows(MonthImageBean.class).size());
	}

	@Test
	public void headerRulesAndSectionsOfAContractTypeOtherThan0() throws Exception {
		Activity_Main6_0 main = Steps.login("lisi", "654321");
		main.findViewById(R.id.ybx_LinearLayout).performClick();
		Activity_Month home = next(main, Activity_Month.class).get();
		home.findViewById(R.id.newMonth_Button).performClick();
		Activity_Month_Total t = next(home, Activity_Month_Total.class).get();
		// Both the city and hotel sections are hidden for this user.
		assertEquals(View.GONE, t.findViewById(R.id.city_LinearLayout).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.hotel_LinearLayout).getVisibility());
		assertEquals("13900139000", text(t, R.id.phone_EditTExt));
		t.findViewById(R.id.submit_Button).performClick();
		// Each check stops the submit with its own toast, in this order: project, then phone, then
		// a zero total.
		assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.addProvince_TextView).performClick();
		// Adding a row needs an order first.
		assertEquals("请先选择订单", ShadowToast.getTextOfLatestToast());
		header(t, "北京移动基站订单", "2026-11");
		// A second, seven-digit number after a comma makes the phone invalid.
		Steps.type(t, R.id.phone_EditTExt, "13900139000,1390013");
		t.findViewById(R.id.submit_Button).performClick();
		assertEquals("请输入正确的联系电话", ShadowToast.getTextOfLatestToast());
		Steps.type(t, R.id.phone_EditTExt, "13900139000");
		t.findViewById(R.id.submit_Button).performClick();
		// With a valid header and no rows the total is 0, which is refused.
		assertEquals("月报销总金额不能为0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void draftIsSavedListedAndResumedWithItsOrderNumber() throws Exception {
		Steps.login("zhangsan", "123456");
		// The draft home is built directly so its draft list can be reread after each resume.
		ActivityController<Activity_Month> home = Robolectric.buildActivity(Activity_Month.class, new Intent()).setup();
		ListView drafts = (ListView) home.get().findViewById(R.id.month_ListView);
		home.get().findViewById(R.id.newMonth_Button).performClick();
		ActivityController<Activity_Month_Total> total = next(home.get(), Activity_Month_Total.class);
		Activity_Month_Total t = total.get();
		header(t, "河北联通站点订单", "2026-10");
		addProvinceRow(total);
		// Leaving through the action bar asks whether to save the claim; yes stores a draft and
		// finishes the form.
		t.findViewById(R.id.left_ActionBar_Button).performClick();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存该条月报销？", shadowOf(save).getTitle());
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertTrue(t.isFinishing());

		// The resume rereads the drafts: one entry with the month and the 35.5 from its row.
		home.pause().resume();
		Steps.idleFor(100);
		assertEquals(1, drafts.getCount());
		assertEquals("2026-10", text(drafts.getChildAt(0), R.id.month_TextView));
		assertEquals("35.5", text(drafts.getChildAt(0), R.id.money_TextView));
		drafts.performItemClick(drafts.getChildAt(0), 0, 0);
		Activity_Month_Total r = next(home.get(), Activity_Month_Total.class).get();
		// The resumed draft keeps the order number of the order it was saved with.
		assertEquals("DD20265012", text(r, R.id.orderid_TextView));
		// With the switch toggled, the claim is stored with state "-1", and the closing dialog
		// tells the user to send it into review by hand.
		r.findViewById(R.id.swich_ImageView).performClick();
		r.findViewById(R.id.submit_Button).performClick();
		final JSONArray claims = Steps.server().store.list("claims");
		Steps.waitUntil("the claim", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return claims.length() == 1;
			}
		});
		assertEquals("DD20265012", claims.getJSONObject(0).getString("orderNo"));
		assertEquals("-1", claims.getJSONObject(0).getString("state"));
		Steps.waitUntil("the OK dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getContentText().endsWith("请记得去我的发文中手动提交该条申请至审核流程!");
			}
		});
		home.pause().resume();
		// Once submitted, the draft is gone from the home list.
		assertEquals(0, drafts.getAdapter().getCount());
	}

	/** Picks the project, the order and the month in their lists. */
	static void header(Activity_Month_Total t, String order, String month) {
		// Project, order and month are chosen in this order, each through its own list dialog.
		t.findViewById(R.id.project_TextView).performClick();
		pick(MonthRowsTest.PROJECT);
		t.findViewById(R.id.order_TextView).performClick();
		pick(order);
		t.findViewById(R.id.date_TextView).performClick();
		pick(month);
	}

	/** Adds an in-province row with a photo from the claim, which then shows its amount. */
	static void addProvinceRow(ActivityController<Activity_Month_Total> total) throws Exception {
		Activity_Month_Total t = total.get();
		t.findViewById(R.id.addProvince_TextView).performClick();
		Activity_Month_Province p = next(t, Activity_Month_Province.class).get();
		p.findViewById(R.id.tool_TextView).performClick();
		pick("大巴");
		Steps.type(p, R.id.province_EditTExt, "河北省");
		Steps.type(p, R.id.fromStation_EditText, "石家庄");
		Steps.type(p, R.id.toStation_EditText, "保定");
		Steps.type(p, R.id.workContent_EditText, "基站巡检");
		Steps.type(p, R.id.num_EditTExt, "2");
		Steps.type(p, R.id.money_EditTExt, "35.5");
		photo(p);
		p.findViewById(R.id.submit_Button).performClick();
		assertTrue(p.isFinishing());
		// Resuming makes the claim reread its rows, so the total shows this row's 35.5 when no
		// other rows exist.
		total.pause().resume();
		waitText(t, R.id.totalMoney_TextView, "35.5");
	}

	static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> expected) {
		// Polls because the start may be posted after the click returns.
		Steps.waitUntil("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity removes the intent from the queue, so a later call sees only
		// later starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume with the app's own intent, so its extras reach the
		// new screen.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Waits for the list dialog to show the item and taps it. */
	static void pick(final String item) {
		Steps.waitUntil("a list with " + item, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only a dialog that is showing and holds this list view counts, so an earlier,
				// closed dialog is passed over until the new one is up.
				ListView list = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.listview_shangzhanjilu);
				if (list == null || list.getAdapter() == null) {
					return false;
				}
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// The adapter item must equal the label as a String; performItemClick with a
					// null view still reaches the item listener at index i.
					if (item.equals(list.getAdapter().getItem(i))) {
						list.performItemClick(null, i, i);
						// Returns true only after the tap, so a list whose items arrive later is
						// checked again on the next poll.
						return true;
					}
				}
				return false;
			}
		});
	}

	/** A small JPEG, as a camera writes. */
	static byte[] jpeg() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// A blank 16 × 16 bitmap encoded at quality 80 is enough for a decodable JPEG.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
		return o.toByteArray();
	}

	/** Taps the camera icon; the host's camera writes a small JPEG where it was told and answers OK. */
	static void photo(Activity a) throws Exception {
		// The camera path is taken with storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the output file in the capture intent, and the test writes the JPEG to
		// exactly that path.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream o = new FileOutputStream(out);
		o.write(jpeg());
		o.close();
		// The result carries no data intent, so the app has to read the photo from the file it
		// named.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
