/*
 * Tests the office search and order search screens, each reached through its intent action. For
 * offices, it checks an empty query, a search with no match, and twelve matches shown ten to a
 * page with a trailing row for more. Closed offices carry an icon and the matched term is coloured
 * with a ForegroundColorSpan; the test also loads the second page, opens a detail screen and
 * starts a detail for an office that is no longer there. For orders, it checks four matches, the
 * expired mark, the highlighted code prefix and every detail field, then runs a search with no
 * match. The helpers resolve and start a tile, type and submit a query, and build a row view from
 * the list adapter.
 */
package com.oa.module.other;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 办事处查询 and 订单查询, the old grid's tiles. */
@RunWith(RobolectricTestRunner.class)
public class OfficeOrderTest {

	@Test
	public void officeSearchPagesMarksClosedOnesAndOpensTheDetail() throws Exception {
		Steps.login("zhangsan", "123456");
		Activity_Office office = tile("oa.intent.activity.office", Activity_Office.class);
		office.findViewById(R.id.btn_office_query).performClick();
		// An empty field is refused with a toast, without any list being shown.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());

		final ListView list = (ListView) office.findViewById(R.id.lv_office_list);
		// "火星" matches no office: the count reads 0 and the adapter is empty.
		search(office, R.id.edt_office_item, "火星", R.id.btn_office_query);
		waitText(office, R.id.tv_office_num, "亲，共有0个办事处");
		assertEquals(0, list.getAdapter().getCount());

		// 12 offices, 10 a page: the row for more, then the rest
		search(office, R.id.edt_office_item, "办事处", R.id.btn_office_query);
		waitText(office, R.id.tv_office_num, "亲，共有12个办事处");
		// The first page holds 10 offices plus the row for more: 11 entries.
		assertEquals(11, list.getAdapter().getCount());
		// Row 2 is a closed office, so its stop icon is visible; row 0 is open, so its icon is
		// gone.
		View closed = row(list, 2);
		assertEquals(View.VISIBLE, closed.findViewById(R.id.lv_img_office_tingyong).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.lv_img_office_tingyong).getVisibility());
		Spanned address = (Spanned) ((TextView) closed.findViewById(R.id.lv_tv_office_content)).getText();
		assertEquals("石家庄办事处：石家庄市长安区中山东路8号", address.toString());
		// The first colour span in the address covers exactly the searched term "办事处".
		ForegroundColorSpan mark = address.getSpans(0, address.length(), ForegroundColorSpan.class)[0];
		assertEquals("办事处", address.subSequence(address.getSpanStart(mark), address.getSpanEnd(mark)).toString());
		// Position 10 is the row for more; clicking it loads the last 2 offices, giving 10 + 2 =
		// 12 rows with the more row gone.
		list.performItemClick(null, 10, 0);
		Steps.waitUntil("12 rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
		// Row 11 is the last office of the second page.
		assertEquals("沈阳办事处：沈阳市和平区南京北街7号", text(row(list, 11), R.id.lv_tv_office_content));

		// Row 0 opens the detail for the Beijing office, whose fields are then checked one by one.
		list.performItemClick(null, 0, 0);
		Activity_Office_Data detail = Steps.next(office, Activity_Office_Data.class);
		waitText(detail, R.id.tv_office_data_oaddress, "北京办事处：北京市海淀区中关村大街1号");
		assertEquals("正常", text(detail, R.id.tv_office_data_ostate));
		assertEquals("华北区", text(detail, R.id.tv_office_data_oarea));
		assertEquals("BJ01", text(detail, R.id.tv_office_data_ocode));
		assertEquals("李四", text(detail, R.id.tv_office_data_username));
		assertEquals("13900139000", text(detail, R.id.tv_office_data_userphone));
		assertEquals("6", text(detail, R.id.tv_office_data_obeds));
		assertEquals("4", text(detail, R.id.tv_office_data_onums));
		assertEquals("近地铁4号线", text(detail, R.id.tv_office_data_oremark));

		// an office no longer there
		Steps.start(Activity_Office_Data.class, new Intent().putExtra("id", "399"));
		Steps.waitUntil("the failure", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// showedToast looks through every toast shown, not only the latest one.
				return ShadowToast.showedToast("获取数据失败");
			}
		});
	}

	@Test
	public void orderSearchMarksExpiredOnesAndOpensTheRow() throws Exception {
		Steps.login("zhangsan", "123456");
		Activity_Order order = tile("oa.intent.activity.orderquery", Activity_Order.class);
		final ListView list = (ListView) order.findViewById(R.id.lv_order_list);
		search(order, R.id.edt_order_item, "DD2015", R.id.btn_order_query);
		// Four orders match the prefix "DD2015", and all four fit on one page, so no row for more
		// is added.
		waitText(order, R.id.tv_order_num, "亲，共有4个订单");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("天津移动优化", text(row(list, 1), R.id.lv_tv_order_content));
		// Row 1 is expired, so its expired icon is visible; row 0 has none.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lv_img_order_guoqi).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.lv_img_order_guoqi).getVisibility());
		Spanned code = (Spanned) ((TextView) row(list, 1).findViewById(R.id.lv_tv_order_code)).getText();
		assertEquals("DD2015002", code.toString());
		// The span ends at 6, the length of "DD2015", so only the searched prefix of "DD2015002"
		// is coloured.
		assertEquals(6, code.getSpanEnd(code.getSpans(0, code.length(), ForegroundColorSpan.class)[0]));

		list.performItemClick(null, 1, 0);
		Activity_Order_Data detail = Steps.next(order, Activity_Order_Data.class);
		String[][] fields = { { "psname", "天津移动优化" }, { "pscode", "DD2015002" }, { "state", "过期" },
				{ "company", "天津移动" }, { "btype", "网络优化" }, { "bts", "80" }, { "pname", "华北区-移动网络优化项目" },
				{ "username1", "李四" }, { "pssdate", "2015-01-01" }, { "psedate", "2025-12-31" }, { "wtrdays", "210" },
				{ "pscustomer", "中国移动天津公司" }, { "username2", "王五" } };
		for (String[] f : fields) {
			// Ids are looked up by the name "tv_order_data_" plus each key, so the table pairs
			// field suffixes with expected text; a misspelt key yields id 0.
			int id = detail.getResources().getIdentifier("tv_order_data_" + f[0], "id", detail.getPackageName());
			assertEquals(f[1], text(detail, id));
		}

		// A second search on the same screen replaces the four rows with none.
		search(order, R.id.edt_order_item, "DD1999", R.id.btn_order_query);
		waitText(order, R.id.tv_order_num, "亲，共有0个订单");
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- helpers

	/** The old grid's tile: its action, as the manifest routes it. */
	private static <T extends Activity> T tile(String action, Class<T> screen) {
		Intent intent = new Intent(action);
		// Resolving the action checks that the manifest routes it to the expected screen before
		// that screen is started.
		assertEquals(screen.getName(), Steps.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Steps.start(screen, intent);
	}

	private static void search(Activity a, int field, String text, int button) {
		// The query is typed into the given field and then submitted with the given button.
		Steps.type(a, field, text);
		a.findViewById(button).performClick();
	}

	private static View row(ListView list, int i) {
		// A fresh row view is built from the adapter with no recycled view, so rows off screen can
		// be checked without any layout.
		return list.getAdapter().getView(i, null, list);
	}

}
