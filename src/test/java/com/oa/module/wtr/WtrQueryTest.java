/*
 * Checks the report calendar for zhangsan: the day colours, the chooser that lists a day's several
 * reports, which of them open read-only or for change, the add button's new report and the month
 * arrows. The second test walks the previous month day by day. It then checks each way into the
 * calendar: the main screen tile, the More screen item and an implicit intent action.
 */
package com.oa.module.wtr;

import static com.oa.Steps.text;
import static com.oa.module.wtr.WtrSteps.cell;
import static com.oa.module.wtr.WtrSteps.colour;
import static com.oa.module.wtr.WtrSteps.title;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Home_More;
import com.oa.module.main6_0.Activity_Main6_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WtrQueryTest {

	@Test
	public void calendarColoursTheMonthAndOpensItsReports() {
		Activity_WTR_Query q = WtrSteps.openCalendar("zhangsan", "123456");
		// day 1 has three reports: approved, waiting, sent back
		assertEquals(colour(q, R.color.yellow_c), colour(cell(q, 1)));
		// With several reports on a day, a tap opens a chooser instead of a report.
		cell(q, 1).performClick();
		ListView rows = WtrSteps.chooser();
		assertEquals(3, rows.getAdapter().getCount());
		View third = rows.getAdapter().getView(2, null, rows);
		assertEquals("OA移动端", text(third, R.id.order_TextView));
		assertEquals("13:00-17:30", text(third, R.id.time_TextView));
		// The first row opens read-only, titled 查看日报 and with its button bar gone.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity_WTR_Standard report = Steps.next(q, Activity_WTR_Standard.class);
		assertEquals("查看日报", title(report));
		assertEquals("天津移动优化", text(report, R.id.order_TextView));
		assertEquals("08:30", text(report, R.id.startTime_TextView));
		assertEquals(View.GONE, report.findViewById(R.id.button_Linearlayout).getVisibility());

		// The third row opens for change and shows its suggestion text.
		report = WtrSteps.choose(q, 1, 2, Activity_WTR_Standard.class);
		assertEquals("修改日报", title(report));
		assertEquals("请写明具体模块", text(report, R.id.suggestion_TextView));

		q.findViewById(R.id.right_ActionBar_Button).performClick();
		report = Steps.next(q, Activity_WTR_Standard.class);
		assertEquals("新建日报", title(report));
		// The add button's report is dated today.
		assertEquals(WtrSteps.today(), text(report, R.id.date_TextView));

		// a tap on a day right after the month arrow, before the next month's reports arrive
		q.findViewById(R.id.max_ImageView).performClick();
		cell(q, 1).performClick();
		// A tap made while the next month is still loading works on day 1's three reports already
		// held; settle then lets the pending load finish before the test ends.
		assertEquals(3, WtrSteps.chooser().getAdapter().getCount());
		Steps.settle();
	}

	@Test
	public void earlierMonthShowsUnreportedWorkdaysRedAndEveryEntryOpensTheCalendar() {
		Activity_Main6_0 main = WtrSteps.login("zhangsan", "123456");
		main.findViewById(R.id.wtr_LinearLayout).performClick();
		Activity_WTR_Query q = Steps.next(main, Activity_WTR_Query.class);
		// The current month must load before the arrow is used.
		WtrSteps.waitMonth(q, WtrSteps.month(0));

		q.findViewById(R.id.min_ImageView).performClick();
		WtrSteps.waitMonth(q, WtrSteps.month(-1));
		Calendar c = Calendar.getInstance();
		// Setting day 1 before stepping back avoids Calendar.add clamping (March 31 minus a month
		// gives February 28 or 29), and it starts the walk at the first of the month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", text(q, R.id.date_TextView));
		int month = c.get(Calendar.MONTH);
		View weekend = null;
		// Walks each day until the month changes: workdays without reports must be red and
		// Saturdays and Sundays gray, and weekend ends as the last weekend cell, never null
		// because every month has one.
		for (; c.get(Calendar.MONTH) == month; c.add(Calendar.DAY_OF_MONTH, 1)) {
			int dow = c.get(Calendar.DAY_OF_WEEK);
			boolean workday = dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
			View cell = cell(q, c.get(Calendar.DAY_OF_MONTH));
			assertEquals(colour(q, workday ? R.color.red_c : R.color.gray_c), colour(cell));
			weekend = workday ? weekend : cell;
		}
		weekend.performClick();
		// A gray weekend cell has no report to open, only a toast.
		assertEquals("所选日期无数据!", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.max_ImageView).performClick();
		WtrSteps.waitMonth(q, WtrSteps.month(0));

		main.findViewById(R.id.more_LinearLayout).performClick();
		Activity_Home_More more = Steps.next(main, Activity_Home_More.class);
		more.findViewById(R.id.rb_LinearLayout).performClick();
		Steps.next(more, Activity_WTR_Query.class);

		// The action string must resolve to the calendar screen through the manifest.
		Intent grid = new Intent("oa.intent.activity.wtr");
		assertEquals(Activity_WTR_Query.class.getName(),
				Steps.app().getPackageManager().resolveActivity(grid, 0).activityInfo.name);
	}
}
