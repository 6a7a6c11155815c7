/*
 * Robolectric tests that fill in, list, view, change and delete the rows of one monthly claim
 * (city, in-province, long-distance and hotel), and check what lands in the local database through
 * rows(). Each test logs in and starts an entry screen with the extras built by row(). It fills
 * the fields, attaches a photo through MonthTotalTest.photo and submits, then builds the matching
 * list screen with the same extras to check the saved row. The helpers date, menu and confirm
 * answer the dialogs those screens open. They then idle the main looper, so the work queued by a
 * click has run before the next assertion.
 */
package com.oa.module.apply;

import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static com.oa.module.apply.MonthTotalTest.next;
import static com.oa.module.apply.MonthTotalTest.photo;
import static com.oa.module.apply.MonthTotalTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthBideBean;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficCityBean;
import com.oa.util.domain.MonthTrafficLongBean;
import com.oa.util.domain.MonthTrafficProvinceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** The rows of a claim (city, province, long distance, hotel) and their photos, started with the extras Activity_Month_Total passes. */
@RunWith(RobolectricTestRunner.class)
public class MonthRowsTest {

	/**
	 * Passed as an extra here and picked by MonthTotalTest.header, so both test classes enter the
	 * same project.
	 */
	static final String PROJECT = "项目-华北基站维护";

	@Test
	public void cityRowNeedsASignInAndIsViewedChangedAndDeleted() throws Exception {
		Steps.login("zhangsan", "123456");
		// The order id 5011 and the claim month come from row(); the city screen also gets the
		// project name extra.
		final Activity_Month_City c = Steps.start(Activity_Month_City.class, row(5011).putExtra("projectName", PROJECT));
		c.findViewById(R.id.tool_TextView).performClick();
		pick("地铁");
		Steps.type(c, R.id.city_EditTExt, "北京市");
		Steps.type(c, R.id.fromStation_EditText, "西直门");
		Steps.type(c, R.id.toStation_EditText, "望京");
		Steps.type(c, R.id.workContent_EditText, "基站巡检");
		Steps.type(c, R.id.num_EditTExt, "1");
		Steps.type(c, R.id.money_EditTExt, "6");
		// With no photo yet, the submit stops at the photo check and leaves a toast, before any
		// date is chosen.
		c.findViewById(R.id.submit_Button).performClick();
		assertEquals("请添加发票图片", ShadowToast.getTextOfLatestToast());
		photo(c);
		// This user has no on-site sign-in on day 4, so the submit below is turned down with an
		// alert instead of saving.
		date(c, R.id.date_TextView, 4);
		c.findViewById(R.id.submit_Button).performClick();
		// The refusal does not appear within the click, so the test polls for the alert whose
		// message names the day without a sign-in.
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && String.valueOf(shadowOf(d).getMessage()).contains("2026-11-04没有您的现场签到记录");
			}
		});
		// A refused submit writes no city row.
		assertEquals(0, rows(MonthTrafficCityBean.class).size());
		// Day 5 passes the sign-in check; the screen finishes once the row is stored, which the
		// wait below polls for.
		date(c, R.id.date_TextView, 5);
		c.findViewById(R.id.submit_Button).performClick();
		Steps.waitUntil("the save", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.isFinishing();
			}
		});
		MonthTrafficCityBean saved = (MonthTrafficCityBean) rows(MonthTrafficCityBean.class).get(0);
		assertEquals("2026-11-05", saved.getDate());
		// The photo is kept in its own table and is tied to the city row by that row's id, stored
		// as the foreign key.
		assertEquals(saved.getId(), ((MonthImageBean) rows(MonthImageBean.class).get(0)).getForeignKey());

		// The entry screen has finished, so the list is built directly with the same extras rather
		// than reached through next().
		ActivityController<Activity_Month_City_List> list = Robolectric.buildActivity(Activity_Month_City_List.class, row(5011).putExtra("projectName", PROJECT)).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.city_ListView);
		assertEquals("6", text(lv.getChildAt(0), R.id.money_TextView));
		// a tap shows the row, read only; its photo opens full screen
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity_Month_City view = next(list.get(), Activity_Month_City.class).get();
		// The hidden submit button is what makes this view read-only.
		assertEquals(View.GONE, view.findViewById(R.id.submit_Button).getVisibility());
		((GridView) view.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.imageView).performClick();
		// next() checks that the photo tap started the full-screen image viewer, then sets that
		// viewer up with the app's own intent.
		final Activity_ImageLook look = next(view, Activity_ImageLook.class).get();
		Steps.waitUntil("the photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) look.findViewById(R.id.imageView_look)).getDrawable() != null;
			}
		});
		// The return bar closes the viewer.
		look.findViewById(R.id.return_LinearLayout).performClick();
		assertTrue(look.isFinishing());

		// long press: 修改
		menu(list.get(), lv, 0, "修改");
		// Choosing the change item opens the entry screen again on the same row, this time with a
		// working submit.
		final Activity_Month_City edit = next(list.get(), Activity_Month_City.class).get();
		Steps.type(edit, R.id.money_EditTExt, "8");
		edit.findViewById(R.id.submit_Button).performClick();
		Steps.waitUntil("the change", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		// Pausing and resuming makes the list reread its rows; idleFor lets that settle before the
		// new amount of 8 is read.
		list.pause().resume();
		Steps.idleFor(100);
		assertEquals("8", text(lv.getChildAt(0), R.id.money_TextView));
		// long press: 删除
		menu(list.get(), lv, 0, "删除");
		// The delete asks first; confirming empties the list, and the checks below show it also
		// removes the row's photo row.
		confirm();
		assertEquals(0, lv.getCount());
		assertEquals(0, rows(MonthTrafficCityBean.class).size());
		assertEquals(0, rows(MonthImageBean.class).size());
	}

	@Test
	public void provinceRowIsCheckedListedAndDeleted() throws Exception {
		Steps.login("zhangsan", "123456");
		Activity_Month_Province p = Steps.start(Activity_Month_Province.class, row(5011));
		p.findViewById(R.id.tool_TextView).performClick();
		pick("火车");
		Steps.type(p, R.id.province_EditTExt, "河北省");
		Steps.type(p, R.id.fromStation_EditText, "保定");
		Steps.type(p, R.id.toStation_EditText, "石家庄");
		Steps.type(p, R.id.workContent_EditText, "站点验收");
		Steps.type(p, R.id.num_EditTExt, "0");
		Steps.type(p, R.id.money_EditTExt, "42");
		photo(p);
		p.findViewById(R.id.submit_Button).performClick();
		// A document count of 0 is refused with a toast before anything is saved.
		assertEquals("单据数必须大于0", ShadowToast.getTextOfLatestToast());
		Steps.type(p, R.id.num_EditTExt, "1");
		p.findViewById(R.id.submit_Button).performClick();
		// The province screen saves and finishes within the submit click, so no polling is needed
		// here.
		assertTrue(p.isFinishing());

		// The province list reuses the city list's ListView id.
		ActivityController<Activity_Month_Province_List> list = Robolectric.buildActivity(Activity_Month_Province_List.class, row(5011)).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.city_ListView);
		assertEquals("火车", text(lv.getChildAt(0), R.id.tool_TextView));
		menu(list.get(), lv, 0, "删除");
		confirm();
		assertEquals(0, lv.getCount());
		assertEquals(0, rows(MonthTrafficProvinceBean.class).size());
	}

	@Test
	public void boughtTicketBecomesALocalLongRow() throws Exception {
		Steps.login("zhangsan", "123456");
		final ActivityController<Activity_Month_Long_List> list = Robolectric.buildActivity(Activity_Month_Long_List.class, row(5011)).setup();
		// The bought ticket comes from the test server, so the test polls until the server section
		// is shown.
		Steps.waitUntil("the bought ticket", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.get().findViewById(R.id.server_LinearLayout).getVisibility() == View.VISIBLE;
			}
		});
		// No local long-distance row exists yet, so the local section stays hidden.
		assertEquals(View.GONE, list.get().findViewById(R.id.local_LinearLayout).getVisibility());
		ListView server = (ListView) list.get().findViewById(R.id.server_ListView);
		server.performItemClick(server.getChildAt(0), 0, 0);
		// Tapping the ticket opens the long-distance entry screen already holding the ticket's
		// start date and order mode.
		Activity_Month_Long l = next(list.get(), Activity_Month_Long.class).get();
		assertEquals("2026-11-02", text(l, R.id.startDate_TextView));
		assertEquals("自购", text(l, R.id.orderMode_TextView));
		Steps.type(l, R.id.num_EditTExt, "1");
		Steps.type(l, R.id.money_EditTExt, "0");
		photo(l);
		l.findViewById(R.id.submit_Button).performClick();
		// An amount of 0 is refused with a toast even though the count and photo are set.
		assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
		Steps.type(l, R.id.money_EditTExt, "120");
		l.findViewById(R.id.submit_Button).performClick();
		assertTrue(l.isFinishing());
		assertEquals("120", ((MonthTrafficLongBean) rows(MonthTrafficLongBean.class).get(0)).getMoney());

		// After the resume, the ticket that now has a local row leaves the server section, which
		// hides. It then shows among the local rows with the typed amount.
		list.pause().resume();
		Steps.waitUntil("the ticket moved to the local rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.get().findViewById(R.id.server_LinearLayout).getVisibility() == View.GONE;
			}
		});
		ListView local = (ListView) list.get().findViewById(R.id.local_ListView);
		assertEquals("120", text(local.getChildAt(0), R.id.money_TextView));
	}

	@Test
	public void hotelRowTakesServerPlacesAndCostsDaysTimesPrice() throws Exception {
		Steps.login("zhangsan", "123456");
		// Uses order id 5012 and flag "1"; the list below is opened with the same flag to show
		// this row.
		Activity_Month_Hotel h = Steps.start(Activity_Month_Hotel.class, row(5012).putExtra("projectName", PROJECT)
				.putExtra("orderName", "河北联通站点订单").putExtra("flag", "1"));
		h.findViewById(R.id.reason_TextView).performClick();
		pick("项目出差");
		// The province field opens a list of places instead of taking typed text.
		h.findViewById(R.id.province_EditTExt).performClick();
		pick("河北省保定市");
		Steps.type(h, R.id.hotelName_EditText, "如家快捷");
		date(h, R.id.startDate_TextView, 10);
		// An end day before the start day is refused with a toast; the later day 12 is then
		// accepted, as getEndDate confirms.
		date(h, R.id.endDate_TextView, 8);
		waitToast("入住日期不能晚于离店日期！");
		date(h, R.id.endDate_TextView, 12);
		Steps.type(h, R.id.peopleNum_EditText, "1");
		Steps.type(h, R.id.beder_EditText, "无");
		Steps.type(h, R.id.daySum_EditText, "2");
		Steps.type(h, R.id.price_EditTExt, "150.5");
		photo(h);
		h.findViewById(R.id.submit_Button).performClick();
		assertTrue(h.isFinishing());
		MonthBideBean saved = (MonthBideBean) rows(MonthBideBean.class).get(0);
		assertEquals("河北省保定市", saved.getProvince());
		assertEquals("2026-11-12", saved.getEndDate());

		ActivityController<Activity_Month_Hotel_List> list = Robolectric.buildActivity(Activity_Month_Hotel_List.class, row(5012).putExtra("flag", "1")).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.city_ListView);
		// The list shows days times price: 2 × 150.5 = 301.0, printed as a double.
		assertEquals("301.0", text(lv.getChildAt(0), R.id.money_TextView));
	}

	@Test
	public void imageOfTheServerIsShownByItsUrl() throws Exception {
		// The store returns a path for the uploaded JPEG; appended to the server's base url, it
		// gives the address the viewer is handed.
		String url = Steps.server().url() + Steps.server().store.putFile("r.jpg", "image/jpeg", MonthTotalTest.jpeg());
		// The viewer takes the address through the "path" extra, and the test passes once any
		// drawable is set on its image.
		final Activity_ImageLook look = Steps.start(Activity_ImageLook.class, new Intent().putExtra("path", url));
		Steps.waitUntil("the photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) look.findViewById(R.id.imageView_look)).getDrawable() != null;
			}
		});
	}

	/**
	 * The month extra matches the year and month that date() sets, so the days picked there fall
	 * inside the claim month.
	 */
	static Intent row(int orderID) {
		return new Intent().putExtra("month", "2026-11").putExtra("orderID", orderID);
	}

	/** The user's local rows of a kind. */
	static List<?> rows(Class<?> bean) throws Exception {
		OA_Application app = OA_Application.getInstance();
		// Image rows live in a separate database helper from all other rows. queryForAll returns
		// every row of the bean's table, so tests that call get(0) expect a single row.
		return (bean == MonthImageBean.class ? app.dataHelper_MonthImage : app.dataHelper_Month).getDao(bean).queryForAll();
	}

	/** Taps the date field and sets a day of 2026-11 in the date dialog. */
	static void date(Activity a, int field, int day) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from 0, so 10 is the eleventh month; only the day differs
		// between calls.
		d.updateDate(2026, 10, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener's queued work, so the field shows the new date before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a row and chooses an item of its context menu. */
	static void menu(Activity a, ListView lv, int position, String item) {
		// A false result means no long-click listener took the press, and the test fails here
		// rather than at the dialog lookup.
		assertTrue(lv.getChildAt(position).performLongClick());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		ListView items = d.getListView();
		// Each item whose text equals the wanted label is clicked; if none matches, nothing is
		// clicked and the caller's later asserts fail.
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(items.getChildAt(i), i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the latest question dialog. */
	static void confirm() {
		// Throws if no alert dialog has been shown; the positive button is the confirming answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
