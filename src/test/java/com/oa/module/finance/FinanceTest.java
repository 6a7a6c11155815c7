/*
 * Exercises the finance screens under Robolectric against the test server's store. It covers the
 * summary reached through its intent action and the paged personal account rows with their
 * drill-down. It also covers the wage, bonus, social security and loan lists with their detail and
 * dialog screens. Each test seeds or adjusts store lists, logs in, starts or navigates to a
 * screen, and polls with waitCount or waitText because data arrives asynchronously. The static
 * helpers at the end are shared with AppealsTest: row builds a fresh view for an adapter position,
 * click passes that view to performItemClick, and thisYear shifts seeded months so that
 * year-filtered screens find them.
 */
package com.oa.module.finance;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Finance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

	@Test
	public void summaryShowsTheLatestMonthPagesTheAccountRowsAndOpensOne() throws Exception {
		Store store = Steps.server().store;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Sixteen rows (i from 10 to 25) are one more than a page of fifteen, so page 2 holds a
		// single row; each time's minute is its index, so LS25 is the latest.
		for (int i = 10; i < 26; i++) {
			store.list("accounts").put(new JSONObject().put("userid", "1001").put("Lscode", "LS" + i).put("date", today + " 08:" + i + ":00")
					.put("money", "10.00").put("type", "工资").put("details", new JSONArray().put(new JSONObject().put("name", "基本工资").put("data", "10.00"))));
		}
		Steps.login("zhangsan", "123456");
		// the old grid's cell (behind its password window) starts the action with function_type 2
		Intent entry = new Intent("oa.intent.activity.finance").putExtra("function_type", 2);
		// Resolving the action first shows that the manifest maps it to this screen before the
		// screen is started directly.
		assertEquals(Activity_Finance.class.getName(), Steps.app().getPackageManager().resolveActivity(entry, 0).activityInfo.name);
		Activity_Finance finance = Steps.start(Activity_Finance.class, entry);
		// 10582.0 is the sum of the three parts asserted below: 8650.0 + 1500.0 + 432.0.
		waitText(finance, R.id.tv_finance_all, "10582.0");
		assertEquals("11月", text(finance, R.id.tv_finance_month));
		assertEquals("工资：8650.0", text(finance, R.id.tv_finance_gz));
		assertEquals("奖金：1500.0", text(finance, R.id.tv_finance_jj));
		assertEquals("其他：432.0", text(finance, R.id.tv_finance_bx));
		final ListView rows = list(finance, R.id.lv_finance);
		waitCount(rows, 16); // a full page and the "more" row
		// The list is newest first; the date view holds the serial and the use view holds the
		// date.
		assertEquals("LS25", text(row(rows, 0), R.id.tv_finance_date));
		assertEquals(today, text(row(rows, 0), R.id.tv_finance_use));
		click(rows, 15);
		// Item 15 is the "more" row until the second page replaces it with a JSONObject record.
		Steps.waitUntil("page 2", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getItem(15) instanceof JSONObject;
			}
		});
		// LS10, the earliest seeded row, is the only one on page 2.
		assertEquals("LS10", text(row(rows, 15), R.id.tv_finance_date));

		// a row: its payment by type, then a type's details
		click(rows, 0);
		Activity_Finance_Listview payment = Steps.next(finance, Activity_Finance_Listview.class);
		// The title carries the tapped row's time, LS25 at 08:25:00.
		assertEquals("个人流水（" + today + " 08:25:00）", text(payment, R.id.title_ActionBar));
		ListView types = list(payment, R.id.lv_finance_listview);
		waitCount(types, 1);
		// The single type, 工资, totals the row's 10.00.
		assertEquals("10.0", text(payment, R.id.tv_finance_total_value));
		assertEquals("共1条记录", text(payment, R.id.tv_finance_listview_title));
		assertEquals("工资", text(row(types, 0), R.id.tv_finance_listview_key));
		click(types, 0);
		Activity_Finance_Data details = Steps.next(payment, Activity_Finance_Data.class);
		ListView items = list(details, R.id.lv_dispatch_data);
		waitCount(items, 2);
		assertEquals("工资（" + today + " 08:25:00）", text(details, R.id.title_ActionBar));
		// The seeded details hold one entry, yet the list has two rows; that entry sits at index
		// 1.
		assertEquals("基本工资", text(row(items, 1), R.id.tv_finance_data_key));
		assertEquals("10.00", text(row(items, 1), R.id.tv_finance_data_value));

		// the appeals from the action bar
		finance.findViewById(R.id.right_ActionBar_TextView).performClick();
		// Steps.next asserts that the started screen is the appeals list.
		Steps.next(finance, Activity_Finance_Suggestion_List.class);
	}

	@Test
	public void wageSlipsOfAYearFromTheFinanceTabWithTheirDetails() throws Exception {
		// Seeded wage months are moved to this year and the last, so the default year shows them.
		thisYear("financeWages", "wmonth");
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		((View) main.findViewById(R.id.finance_ImageView).getParent()).performClick();
		// The finance tab is selected by clicking the parent of its icon before the wage tile in
		// its fragment is clicked.
		Fragment_Finance.getInstance().getView().findViewById(R.id.gongzi_LinearLayout).performClick();
		Activity_Finance_Listview wages = Steps.next(main, Activity_Finance_Listview.class);
		ListView rows = list(wages, R.id.lv_finance_listview);
		waitCount(rows, 2);
		assertEquals("工资单", text(wages, R.id.title_ActionBar));
		// 17300.0 is this year's two slips at 8650.00 each.
		assertEquals("17300.0", text(wages, R.id.tv_finance_total_value));
		assertEquals(YEAR + "年11月", text(row(rows, 0), R.id.tv_finance_date));
		assertEquals("8650.00", text(row(rows, 0), R.id.tv_finance_num));

		click(rows, 0);
		Activity_Finance_Data slip = Steps.next(wages, Activity_Finance_Data.class);
		ListView items = list(slip, R.id.lv_dispatch_data);
		waitCount(items, 9);
		assertEquals("工资单（" + YEAR + "年11月）", text(slip, R.id.title_ActionBar));
		assertEquals("10000.00", text(row(items, 2), R.id.tv_finance_data_value)); // 小计
		assertEquals("1050.00", text(row(items, 3), R.id.tv_finance_data_value)); // 社保代扣
		row(items, 6).performClick(); // 税后实发
		Activity_Finance_Dialog details = Steps.next(slip, Activity_Finance_Dialog.class);
		ListView lines = list(details, R.id.lv_dispatch_dialog);
		waitCount(lines, 19);
		assertEquals("基本工资", text(row(lines, 2), R.id.tv_finance_data_key));
		assertEquals("6000.00", text(row(lines, 2), R.id.tv_finance_data_value));
		assertEquals("8950.00", text(row(lines, 13), R.id.tv_finance_data_value)); // 税前应发
		assertEquals("8650.00", text(row(lines, 17), R.id.tv_finance_data_value)); // 实发

		// last year's slips; then a year without any
		pickYear(wages, 1);
		waitText(wages, R.id.tv_finance_listview_title, "共1条记录");
		assertEquals((YEAR - 1) + "年12月", text(row(rows, 0), R.id.tv_finance_date));
		assertEquals("8650.0", text(wages, R.id.tv_finance_total_value));
		assertEquals("0.0", text(wages, R.id.tv_finance_month_value));
		// Removing the record does not refresh the screen, so the same year is picked again to
		// reload; the count, rows and total then all show empty.
		Steps.server().store.remove("financeWages", "wmonth", (YEAR - 1) + "年12月");
		pickYear(wages, 1);
		waitText(wages, R.id.tv_finance_listview_title, "共0条记录");
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("0.0", text(wages, R.id.tv_finance_total_value));
	}

	@Test
	public void bonusOfAMonthDrillsDownToItsItemsAndTax() throws Exception {
		thisYear("financeBonuses", "month");
		Steps.login("zhangsan", "123456");
		// function_type 2 points this list screen at bonuses, just as 3 points it at social
		// security below.
		Activity_Finance_Listview bonuses = Steps.start(Activity_Finance_Listview.class, new Intent().putExtra("function_type", 2));
		ListView rows = list(bonuses, R.id.lv_finance_listview);
		waitCount(rows, 2);
		assertEquals(YEAR + "年11月", text(row(rows, 0), R.id.tv_finance_listview_key));
		assertEquals("1500.00", text(row(rows, 0), R.id.tv_finance_listview_value));

		click(rows, 0);
		Activity_Finance_Data bonus = Steps.next(bonuses, Activity_Finance_Data.class);
		ListView items = list(bonus, R.id.lv_dispatch_data);
		waitCount(items, 7);
		assertEquals("奖金（" + YEAR + "年11月）", text(bonus, R.id.title_ActionBar));
		// 1546.39 is the pre-tax total, 1200.00 project bonus plus 346.39 research bonus; minus
		// the 46.39 tax it leaves the 1500.00 shown on the list.
		assertEquals("1546.39", text(row(items, 2), R.id.tv_finance_data_value));
		row(items, 2).performClick(); // 奖金总额(税前)
		Activity_Finance_Dialog gross = Steps.next(bonus, Activity_Finance_Dialog.class);
		ListView lines = list(gross, R.id.lv_dispatch_dialog);
		waitCount(lines, 14);
		assertEquals("1200.00", text(row(lines, 2), R.id.tv_finance_data_value)); // 项目奖金
		assertEquals("346.39", text(row(lines, 5), R.id.tv_finance_data_value)); // 研发奖金
		assertEquals("1546.39", text(row(lines, 11), R.id.tv_finance_data_value)); // 应发金额
		// Tapping the project bonus line opens its per-project breakdown on a further screen.
		row(lines, 2).performClick();
		Activity_Finance_Dialog_Manager projects = Steps.next(gross, Activity_Finance_Dialog_Manager.class);
		ListView sections = list(projects, R.id.lv_dispatch_dialog);
		waitCount(sections, 8);
		assertEquals("项目奖金", text(projects, R.id.title_ActionBar));
		assertEquals("室分建设项目", text(row(sections, 5), R.id.tv_finance_data_value));
		assertEquals("400.00", text(row(sections, 7), R.id.tv_finance_data_value));

		// This row comes from the detail list again, so the next screen is started from bonus, not
		// from the project screen.
		row(items, 3).performClick(); // 代扣税金: the framed text
		Activity_Finance_Dialog tax = Steps.next(bonus, Activity_Finance_Dialog.class);
		ListView taxLines = list(tax, R.id.lv_dispatch_dialog);
		waitCount(taxLines, 5);
		assertEquals("税率", text(row(taxLines, 3), R.id.tv_finance_data_key));
		assertEquals("3%", text(row(taxLines, 3), R.id.tv_finance_data_value));
		// 46.39 is 3% of 1546.39, that is 46.3917 shown to two places.
		assertEquals("46.39", text(row(taxLines, 4), R.id.tv_finance_data_value));
	}

	@Test
	public void socialSecurityOfAYearAndAMonthsContributions() throws Exception {
		thisYear("financeSocial", "month");
		Steps.login("zhangsan", "123456");
		Activity_Finance_Listview social = Steps.start(Activity_Finance_Listview.class, new Intent().putExtra("function_type", 3));
		ListView rows = list(social, R.id.lv_finance_listview);
		waitCount(rows, 2);
		// 1050.00 matches the social security deduction on the November wage slip.
		assertEquals("1050.00", text(row(rows, 0), R.id.tv_finance_listview_value));
		click(rows, 0);
		Activity_Finance_Data month = Steps.next(social, Activity_Finance_Data.class);
		ListView items = list(month, R.id.lv_dispatch_data);
		waitCount(items, 10);
		assertEquals("社保（" + YEAR + "年11月）", text(month, R.id.title_ActionBar));
		assertEquals("养老", text(row(items, 3), R.id.tv_finance_data_key));
		assertEquals("800.00", text(row(items, 3), R.id.tv_finance_data_value));
	}

	@Test
	public void loansFromTheSummaryPageAndShowWhatWasPaidBack() throws Exception {
		// Together with the loans already seeded, these fourteen of 100.00 each make sixteen: a
		// page of fifteen and one more.
		for (int i = 1; i <= 14; i++) {
			Steps.server().store.list("financeBorrows").put(new JSONObject().put("userid", "1001").put("bjkdh", "JK2020-" + i)
					.put("bdate", "2020-01-" + (10 + i) + " 09:00:00").put("bjkyt", "备用金").put("bjkje", "100.00").put("bjklx", "备用金")
					.put("bsqr", "张三").put("bskr", "张三").put("bbz", ""));
		}
		Steps.login("zhangsan", "123456");
		Activity_Finance finance = Steps.start(Activity_Finance.class, new Intent("oa.intent.activity.finance").putExtra("function_type", 2));
		finance.findViewById(R.id.img_finance_jie).performClick();
		Activity_Finance_Listview loans = Steps.next(finance, Activity_Finance_Listview.class);
		final ListView rows = list(loans, R.id.lv_finance_listview);
		waitCount(rows, 16); // a full page and the "more" row
		assertEquals("借款记录", text(loans, R.id.title_ActionBar));
		// 5200.0 splits into the two values below, 2000.0 and 3200.0.
		assertEquals("5200.0", text(loans, R.id.tv_finance_total_value));
		assertEquals("2000.0", text(loans, R.id.tv_finance_month_value));
		assertEquals("3200.0", text(loans, R.id.tv_finance_title3_value));
		// Row 0 is a seeded loan, newer than every added one.
		assertEquals("培训差旅", text(row(rows, 0), R.id.tv_finance_use));
		click(rows, 15);
		// The count stays 16 because the "more" row is replaced by the sixteenth loan and no
		// further "more" row follows.
		waitCount(rows, 16);
		Steps.waitUntil("page 2", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getItem(15) instanceof JSONObject;
			}
		});
		// The added loan with i = 1, the oldest, is the one on page 2.
		assertEquals("2020-01-11", text(row(rows, 15), R.id.tv_finance_date));

		click(rows, 1);
		Activity_Finance_Data loan = Steps.next(loans, Activity_Finance_Data.class);
		ListView items = list(loan, R.id.lv_dispatch_data);
		waitCount(items, 11);
		assertEquals("借款记录（张三）", text(loan, R.id.title_ActionBar));
		assertEquals("1000.00", text(row(items, 6), R.id.tv_finance_data_value)); // 未还款金额
		row(items, 5).performClick(); // 已还款金额
		Activity_Finance_Dialog paid = Steps.next(loan, Activity_Finance_Dialog.class);
		ListView lines = list(paid, R.id.lv_dispatch_dialog);
		waitCount(lines, 8);
		assertEquals("交通费", text(row(lines, 4), R.id.tv_finance_data_key));
		assertEquals("300.00", text(row(lines, 4), R.id.tv_finance_data_value));
		assertEquals("2026-11-20", text(row(lines, 7), R.id.tv_finance_data_key));
		assertEquals("500.00", text(row(lines, 7), R.id.tv_finance_data_value));
	}

	// ---- helpers

	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** The seeded months (of 2026 and 2025) moved to this year and the last. */
	static void thisYear(String list, String field) throws Exception {
		// The store's JSON objects are edited in place, so the server serves the shifted months;
		// each value must begin with a four-digit year.
		JSONArray a = Steps.server().store.list(list);
		for (int i = 0; i < a.length(); i++) {
			String month = a.getJSONObject(i).getString(field);
			// The year prefix moves by YEAR minus the base year and the rest, such as a 年11月
			// suffix, is kept, so a month of the base year becomes the same month of YEAR.
			a.getJSONObject(i).put(field, (Integer.parseInt(month.substring(0, 4)) + YEAR - 2026) + month.substring(4));
		}
	}

	/** The year field's dialog: this year (0) or the last (1). */
	static void pickYear(Activity a, int i) {
		// Clicking the year field opens a dialog, and its list is found through the latest dialog.
		a.findViewById(R.id.et_finance_year).performClick();
		ListView years = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_shangzhanjilu);
		years.performItemClick(row(years, i), i, 0);
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new view on each call, so the view shows
		// current data but is not the one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static void click(ListView list, int i) {
		// The item click gets a freshly built row view, the position and id 0.
		list.performItemClick(row(list, i), i, 0);
	}

	static void waitCount(final ListView list, final int n) {
		Steps.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter stays null until the screen sets it after loading, so the null check
				// keeps the poll from throwing.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}
}
