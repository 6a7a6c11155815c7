/*
 * Robolectric tests of the notice list and notice detail screens. They cover paging, read marks
 * passed back to the list, previous/next navigation, praise, and image and PDF attachments. The
 * list is reached from the main screen's More tab. The detail screen is also started directly with
 * "index" and "id" extras after `signIn`, as the home tab's rolling notices start it. `waitRead`
 * reads the detail activity's private `arrayList_hasread` by reflection and checks the server
 * store's readBy list. `download` clicks the attachment link and waits for the view link to
 * appear.
 */
package com.oa.module.notice;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.Steps.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.util.domain.AccessoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void noticeListFromMoreTabPagesAndTakesReadMarksBack() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		moreTab(main).performClick();
		main.findViewById(R.id.gg_LinearLayout).performClick();
		Activity_Notice list = Steps.next(main, Activity_Notice.class);
		// the old grid's actions reach the same screens
		for (String[] a : new String[][] { { "notice", "notice.Activity_Notice" }, { "rule", "rule.Activity_Rule" },
				{ "dispatch", "dispatch.Activity_Dispatch" } }) {
			assertEquals("com.oa.module." + a[1], Steps.app().getPackageManager()
					.resolveActivity(new Intent("oa.intent.activity." + a[0]), 0).activityInfo.name);
		}
		final ListView lv = (ListView) list.findViewById(R.id.lv_notice);
		// The first page fills 16 rows. Row 0 is unread and shown red; row 2 is not.
		waitCount(lv, 16);
		assertEquals("关于2026年元旦放假安排的通知", title(lv, 0).getText().toString());
		assertTrue(red(lv, 0));
		assertTrue(!red(lv, 2));

		// Row 15 loads the next page, which adds one more notice and makes 17 rows.
		lv.performItemClick(null, 15, 0);
		waitCount(lv, 17);
		assertEquals("国庆节值班安排", title(lv, 16).getText().toString());

		lv.performItemClick(null, 0, 0);
		Activity_Notice_Data detail = Steps.next(list, Activity_Notice_Data.class);
		waitText(detail, R.id.tv_notice_data_title, "关于2026年元旦放假安排的通知");
		// Opening a notice adds one read mark and records user 1001 in its readBy list.
		waitRead(detail, 1, "notices", "117");
		detail.findViewById(R.id.left_ActionBar_Button).performClick();
		// Feeds the detail screen's result back to the list with request code 1; the list then
		// clears row 0's red.
		shadowOf(list).receiveResult(new Intent(list, Activity_Notice_Data.class), 1, shadowOf(detail).getResultIntent());
		assertTrue(!red(lv, 0));
	}

	@Test
	public void detailSkipsARefusedNeighbourReportsTheRightRowsAndPraises() throws Exception {
		signIn("zhangsan", "123456");
		// as the Home tab's rolling notices open it
		Activity_Notice_Data detail = Steps.start(Activity_Notice_Data.class,
				new Intent().putExtra("index", 0).putExtra("id", "117"));
		waitText(detail, R.id.tv_notice_data_title, "关于2026年元旦放假安排的通知");
		assertEquals("2", text(detail, R.id.tv_notice_data_num));
		waitRead(detail, 1, "notices", "117");

		// At index 0 the previous button only toasts that this is already the first item; next
		// moves to notice 116 and adds a second read mark.
		detail.findViewById(R.id.btn_notice_data_last).performClick();
		waitToast("已经是第一条了");
		detail.findViewById(R.id.btn_notice_data_next).performClick();
		waitText(detail, R.id.tv_notice_data_title, "2027年度工作计划");
		waitRead(detail, 2, "notices", "116");

		// Praising notice 116 stores 1001 in praisedBy and shows a count of 1; praising again only
		// toasts that it is already praised.
		detail.findViewById(R.id.linear_notice_data_yuan).performClick();
		waitText(detail, R.id.tv_notice_data_num, "1");
		assertEquals("1001", Steps.server().store.find("notices", "id", "116").getJSONArray("praisedBy").getString(0));
		detail.findViewById(R.id.linear_notice_data_yuan).performClick();
		assertTrue(ShadowToast.showedToast("已经点赞"));

		detail.findViewById(R.id.left_ActionBar_Button).performClick();
		// Back returns the indices of the notices read during this visit, here 0 and 1, under
		// "hasRead".
		assertEquals(new ArrayList<Integer>(java.util.Arrays.asList(0, 1)),
				shadowOf(detail).getResultIntent().getIntegerArrayListExtra("hasRead"));
	}

	@Test
	public void imageAttachmentDownloadsOpensAndDownloadsAgainWhenTheFileIsGone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
		Intent open = new Intent().putExtra("index", 1).putExtra("id", "116");
		Activity_Notice_Data detail = Steps.start(Activity_Notice_Data.class, open);
		waitText(detail, R.id.tv_notice_data_title, "2027年度工作计划");
		download(detail);
		String url = OA_Application.getInstance().HTTP + "upload/notice/plan.png";
		// The download is recorded as one AccessoryBean keyed by the full server URL. Its local
		// file lies in oa/image and holds the served bytes.
		List<AccessoryBean> rows = OA_Application.getInstance().getDataHelper().getDao(AccessoryBean.class)
				.queryForEq("intentURL", url);
		assertEquals(1, rows.size());
		File local = new File(rows.get(0).getLocalURL());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "oa/image"), local.getParentFile());
		assertArrayEquals(Steps.server().store.fileBytes("upload/notice/plan.png"), Files.readAllBytes(local.toPath()));

		detail.findViewById(R.id.fujian_chakan_TextView).performClick();
		Activity_ImageLook look = Steps.next(detail, Activity_ImageLook.class);
		assertEquals(local.getPath(), look.getIntent().getStringExtra("path"));

		// a later visit offers the downloaded file; once it is gone, the download again
		detail = Steps.start(Activity_Notice_Data.class, open);
		waitText(detail, R.id.tv_notice_data_title, "2027年度工作计划");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fujian_chakan_TextView).getVisibility());
		// Once the local file is deleted, the view link hides itself, and the attachment link
		// downloads it again.
		assertTrue(local.delete());
		detail.findViewById(R.id.fujian_chakan_TextView).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.fujian_chakan_TextView).getVisibility());
		download(detail);
		assertTrue(new File(OA_Application.getInstance().getDataHelper().getDao(AccessoryBean.class)
				.queryForEq("intentURL", url).get(0).getLocalURL()).isFile());
	}

	@Test
	public void pdfAttachmentOpensInTheHostsViewerAndAMissingOneIsReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("zhangsan", "123456");
		Activity_Notice_Data detail = Steps.start(Activity_Notice_Data.class,
				new Intent().putExtra("index", 0).putExtra("id", "117"));
		waitText(detail, R.id.tv_notice_data_title, "关于2026年元旦放假安排的通知");
		download(detail);
		detail.findViewById(R.id.fujian_chakan_TextView).performClick();
		// A PDF attachment is opened with ACTION_VIEW and type application/pdf on the downloaded
		// file.
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(new File(view.getData().getPath()).isFile());

		// Pointing notice 115 at a file the server lacks makes the download toast that the
		// attachment is missing, and the download link stays visible.
		Steps.server().store.find("notices", "id", "115").put("url", "upload/notice/gone.pdf");
		detail = Steps.start(Activity_Notice_Data.class, new Intent().putExtra("index", 2).putExtra("id", "115"));
		waitText(detail, R.id.tv_notice_data_title, "年终考核通知");
		detail.findViewById(R.id.fujian_TextView).performClick();
		waitToast("服务器上的附件不存在，可能已经被移除了！");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fujian_TextView).getVisibility());
	}

	/** The More tab of the main screen's tab bar. */
	public static View moreTab(Activity_Main6_0 main) {
		// Clears earlier starts so that the tests read only screens started after the tab click.
		shadowOf(Steps.app()).clearNextStartedActivities();
		return (View) main.findViewById(R.id.more_ImageView).getParent();
	}

	/** The user logs in on the login screen, for a screen started later as its caller starts it. */
	public static void signIn(String username, String password) {
		final Activity_Login login = Steps.start(Activity_Login.class, null);
		Steps.type(login, R.id.username_EditText, username);
		Steps.type(login, R.id.password_EditText, password);
		login.findViewById(R.id.login_Button).performClick();
		// Waits only until login has started its next screen, so the caller can start a screen
		// itself afterwards.
		Steps.waitUntil("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
	}

	public static void download(final Activity detail) {
		// The attachment download link must be visible before it is clicked.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fujian_TextView).getVisibility());
		detail.findViewById(R.id.fujian_TextView).performClick();
		Steps.waitUntil("the attachment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.fujian_chakan_TextView).getVisibility() == View.VISIBLE;
			}
		});
	}

	public static TextView title(ListView lv, int row) {
		return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.lv_tv_title);
	}

	public static boolean red(ListView lv, int row) {
		// A title in the red colour marks a row as unread.
		return title(lv, row).getCurrentTextColor() == lv.getResources().getColor(R.color.red);
	}

	public static void waitCount(final ListView lv, final int count) {
		Steps.waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
			}
		});
	}

	/** Waits until the detail screen has taken n read marks; the stand-in has the item read by zhangsan. */
	public static void waitRead(final Activity detail, final int n, String list, String id) throws Exception {
		// The private field "arrayList_hasread" holds the detail screen's read marks; its size is
		// polled until it reaches n.
		final Field marks = detail.getClass().getDeclaredField("arrayList_hasread");
		marks.setAccessible(true);
		Steps.waitUntil(n + " read marks", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ((List<?>) marks.get(detail)).size() == n;
			}
		});
		// The quoted "1001" matches only that exact id as a JSON string, not a longer id
		// containing those digits.
		assertTrue(Steps.server().store.find(list, "id", id).getJSONArray("readBy").toString().contains("\"1001\""));
	}
}
