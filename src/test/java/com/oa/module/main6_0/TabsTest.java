/*
 * Robolectric tests of the four pages behind the main screen's tab bar (home, personnel, finance,
 * study, more) and of the home "more" quick-navigation screen. Each test changes the server store
 * or local DAOs, logs in through `login()`, reaches a fragment via its `getInstance()`, and waits
 * for server-loaded counters and lists. Tiles are checked from tables of view id and expected
 * activity class, using `opened`, which clears the started-activity queue, clicks the view and
 * waits for the next start. `pull` runs a fragment's refresh listener directly to trigger a
 * reload. `download` and `assertDownloads` locate and run the update service that the sign-in
 * tiles start.
 */
package com.oa.module.main6_0;

import static com.oa.Steps.click;
import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ChongZhi;
import com.oa.module.apply.Actiticy_OverTime;
import com.oa.module.apply.Activity_Leave;
import com.oa.module.apply.Activity_Month;
import com.oa.module.apply.Activity_Order_Ticket;
import com.oa.module.auditing.Activity_Auditing;
import com.oa.module.college.Activity_Signin;
import com.oa.module.dispatch.Activity_Dispatch;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.module.login.Activity_Login;
import com.oa.module.notice.Activity_Notice;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.rule.Activity_Rule;
import com.oa.util.domain.CarUserBean3;
import com.oa.module.apply.Activity_LiZhi;
import com.oa.module.apply.Activity_Order_Change;
import com.oa.module.car.Activity_Caruser;
import com.oa.module.coll.Activity_Exam;
import com.oa.module.coll.Activity_Train;
import com.oa.module.fapiao.Activity_FaPiaoMain;
import com.oa.module.fapiao.Bean_Taxi;
import com.oa.module.finance.Activity_Finance_Listview;
import com.oa.module.finance.Activity_Finance_Suggestion_List;
import com.oa.module.main.ImageLook;
import com.oa.module.main.OldMainTest;
import com.oa.module.notice.Activity_Notice_Data;
import com.oa.module.personnel.Activity_Personnel;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.utils.JNotificationUpdateService;

import server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Test
	public void homeTabShowsAdsNoticesCountersAndOpensTheTiles() throws Exception {
		// One invoice row in the local invoice database produces the "1 not uploaded" invoice
		// counter on the home tab.
		OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Taxi.class).create(new Bean_Taxi());
		login();
		final View home = Fragment_Home.getInstance().getView();
		waitText(home, R.id.kaoshi_TextView1, "1");
		assertEquals("5", text(home, R.id.xiujia_TextView1));
		assertEquals("2013-03-01", text(home, R.id.hetong_TextView1));
		assertEquals("2", text(home, R.id.shensu_TextView1));
		assertEquals("1张未上传发票", text(home, R.id.fapiao_TextView1));
		// one dot per ad
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager ads = (ViewPager) home.findViewById(R.id.pager);

		// The ad at the current item opens a screen with id 117. The ad one page further opens
		// ImageLook with the image's relative url.
		assertEquals("117", opened(adView(ads, 0)).getStringExtra("id"));
		Intent look = opened(adView(ads, 1));
		assertEquals("ad/ad2.png", look.getStringExtra("url"));
		assertEquals(ImageLook.class, Steps.classOf(look));

		// the rolling line: the newest notice and the newest rule, shown twice each
		ViewPager news = (ViewPager) home.findViewById(R.id.pager_news);
		// The rolling news line opens the newest notice by its id; the view is found by the
		// notice's name.
		JSONObject newest = OldMainTest.newest("notices");
		Intent notice = opened(OldMainTest.child(news, newest.getString("name")));
		assertEquals(Activity_Notice_Data.class, Steps.classOf(notice));
		assertEquals(newest.getString("id"), notice.getStringExtra("id"));

		// Each row pairs a tile's view id with the activity class its click must start; the loop
		// opens every tile in turn.
		Object[][] tiles = { { R.id.wtr_LinearLayout, Activity_WTR_Query.class }, { R.id.fapiao_LinearLayout2, Activity_FaPiaoMain.class },
				{ R.id.project_LinearLayout, Activity_Order_Change.class }, { R.id.useCar_LinearLayout, Activity_Caruser.class },
				{ R.id.hetong_LinearLayout, Activity_Personnel.class }, { R.id.shensu_LinearLayout, Activity_Finance_Suggestion_List.class },
				{ R.id.kaoshi_LinearLayout, Activity_Exam.class }, { R.id.peixun_LinearLayout, Activity_Train.class },
				{ R.id.guanai_LinearLayout, Activity_Thanks.class }, { R.id.more_LinearLayout, Activity_Home_More.class } };
		for (Object[] tile : tiles) {
			assertEquals(tile[1], Steps.classOf(opened(home.findViewById((Integer) tile[0]))));
		}

		// a pull reloads the counters
		Steps.server().store.list("exams").getJSONObject(1).getJSONArray("applies").put(new JSONObject().put("userid", "1001"));
		pull(home);
		waitText(home, R.id.kaoshi_TextView1, "2");

		// iSite is not installed: download it from the (redirected) download host
		home.findViewById(R.id.qiandao_LinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertDownloads("iSite现场管理平台", "/iSite/iSite.apk");
	}

	@Test
	public void swipedPersonnelTabLoadsAndGatesRegularisationAndResignation() throws Exception {
		regularisationApplied();
		JSONArray reports = Steps.server().store.object("wtr").getJSONArray("reports");
		Calendar day = Calendar.getInstance();
		// Writes one report for each earlier day of the current month, counting down from
		// yesterday to the 1st. On the 5th that is days 4, 3, 2 and 1; on the 1st the loop adds
		// nothing. Either way, no earlier day is left without a report.
		for (int d = day.get(Calendar.DAY_OF_MONTH) - 1; d > 0; d--) { // a daily report on every day before today
			day.set(Calendar.DAY_OF_MONTH, d);
			reports.put(new JSONObject().put("userid", "1001").put("wdate", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
		}
		Activity_Main6_0 main = login();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		View tab = Fragment_Personnel.getInstance().getView();
		waitText(tab, R.id.xj_TextView, "剩余5天");
		assertEquals("1项认证", text(tab, R.id.rz_TextView));
		assertEquals("无未填日报", text(tab, R.id.rb_TextView));
		assertEquals("2013-06-01", text(tab, R.id.zz_TextView));
		assertEquals("未申请", text(tab, R.id.lz_TextView));

		// With a regularisation application stored, the tile shows a dialog rather than opening a
		// screen. The resignation tile still opens its form.
		tab.findViewById(R.id.zz_LinearLayout).performClick();
		assertEquals("您已申请转正", dialogText());
		assertEquals(Activity_LiZhi.class, Steps.classOf(opened(tab.findViewById(R.id.lz_LinearLayout))));
		Object[][] tiles = { { R.id.xj_LinearLayout, Activity_Leave.class }, { R.id.jb_LinearLayout, Actiticy_OverTime.class },
				{ R.id.rz_LinearLayout, Activity_Personnel.class }, { R.id.rb_LinearLayout, Activity_WTR_Query.class } };
		for (Object[] tile : tiles) {
			assertEquals(tile[1], Steps.classOf(opened(tab.findViewById((Integer) tile[0]))));
		}
		tab.findViewById(R.id.qd_LinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals(Steps.server().host() + "/iSite/iSite.apk", download().getStringExtra("downloadURL"));
	}

	@Test
	public void financeTabPagesTheAccountsAndOpensARow() throws Exception {
		Store store = Steps.server().store;
		// Replaces the user's accounts with 16 of today's records, LS10 to LS25, timed 10:10:00 to
		// 10:25:00.
		store.remove("accounts", "userid", "1001");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 10; i < 26; i++) {
			store.list("accounts").put(new JSONObject().put("userid", "1001").put("Lscode", "LS" + i)
					.put("date", today + " 10:" + i + ":00").put("money", "10.00").put("type", "工资"));
		}
		Activity_Main6_0 main = login();
		tab(main, R.id.finance_ImageView).performClick();
		View tab = Fragment_Finance.getInstance().getView();
		final ListView rows = (ListView) tab.findViewById(R.id.lv_finance);
		// Sixteen records give 16 list rows, with row 15 acting as the "more" row. After page 2 is
		// appended, row 15 holds a record; after a pull reloads page 1, it no longer does.
		waitCount(rows, 16);
		assertEquals("11月总收入（元）", text(tab, R.id.month_TextView));
		assertEquals("10582.00", text(tab, R.id.zongshu_TextView));

		click(rows, 15); // the "more" row: page 2 is appended
		waitRow(rows, 15, true);
		pull(tab); // page 1 again
		waitRow(rows, 15, false);

		shadowOf(Steps.app()).clearNextStartedActivities();
		click(rows, 0);
		Intent row = started();
		assertEquals(Activity_Finance_Listview.class, Steps.classOf(row));
		assertEquals(0, row.getIntExtra("function_type", -1));
		// The newest record, LS25, comes first, so the list is ordered by time descending.
		assertEquals("LS25", row.getStringExtra("id"));
		assertEquals("工资", row.getStringExtra("type"));
		assertEquals(2, opened(tab.findViewById(R.id.jiangjin_LinearLayout)).getIntExtra("function_type", 0));
		assertEquals(Activity_ChongZhi.class, Steps.classOf(opened(tab.findViewById(R.id.chongzhi_LinearLayout))));

		// With the user's finance entry removed, a refresh ends in the "no finance data" toast
		// rather than a list.
		store.remove("finance", "userid", "1001");
		pull(tab);
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("暂无财务数据");
			}
		});
	}

	@Test
	public void studyTabShowsTheSignUpsAndOpensTheSignUpPage() {
		Activity_Main6_0 main = login();
		tab(main, R.id.learn_ImageView).performClick();
		View tab = Fragment_Study.getInstance().getView();
		ListView rows = (ListView) tab.findViewById(R.id.lv_finance);
		waitCount(rows, 3);
		assertEquals("1", text(tab, R.id.ksnum_TextView));
		assertEquals("1", text(tab, R.id.pxnum_TextView));
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("王五", text(newest, R.id.item_adapter_username));
		assertEquals("通信工程师认证考试", text(newest, R.id.item_adapter_testname));
		assertEquals("1人", text(newest, R.id.item_adapter_applyNum));
		Intent signUp = opened(newest);
		assertEquals(Activity_BaoMing.class, Steps.classOf(signUp));
		assertEquals("exam", signUp.getStringExtra("type"));
		// The first row is the newest sign-up and opens the sign-up page as type "exam" with id
		// 32. The second row is one the user already joined and only shows a dialog.
		assertEquals(32, signUp.getIntExtra("id", 0));
		rows.getAdapter().getView(1, null, rows).performClick();
		assertEquals("您已报名", dialogText());
		assertEquals(Activity_Signin.class, Steps.classOf(opened(tab.findViewById(R.id.xcqd_LinearLayout))));
	}

	@Test
	public void moreTabCountsFromTheStoreAndTheLocalCars() throws Exception {
		Store store = Steps.server().store;
		JSONArray notices = store.list("notices");
		// Only the first notice is read by someone other than 1001, so the notice counter is 1.
		for (int i = 0; i < notices.length(); i++) {
			notices.getJSONObject(i).put("readBy", new JSONArray().put(i == 0 ? "1002" : "1001"));
		}
		JSONArray files = store.list("files");
		// All existing files are marked read, then two are added. Lisi's file carries a pending
		// step naming 张三, which gives "1 awaiting approval".
		for (int i = 0; i < files.length(); i++) {
			files.getJSONObject(i).put("read", true);
		}
		store.addFile(store.user("zhangsan"), "1", "-1", new String[0], new String[0]);
		store.addFile(store.user("lisi"), "2", "0", new String[0], new String[0])
				.put("steps", new JSONArray().put(new JSONObject().put("name", "部门经理审批").put("user", "张三").put("state", "等待审核")));
		// A local car record with colorupdate "no" makes the car counter 1.
		CarUserBean3 car = new CarUserBean3();
		car.setColorupdate("no");
		OA_Application.getInstance().dataHelper_Car.getDao(CarUserBean3.class).create(car);

		Activity_Main6_0 main = login();
		tab(main, R.id.more_ImageView).performClick();
		View tab = Fragment_More.getInstance().getView();
		waitText(tab, R.id.sp_TextView, "1项待审批");
		assertEquals("1", text(tab, R.id.gg_TextView));
		assertEquals("1", text(tab, R.id.fw_TextView));
		assertEquals("1", text(tab, R.id.ycjl_TextView));

		// Waits for the home tab's leave counter before the tiles are opened.
		waitText(Fragment_Home.getInstance().getView(), R.id.xiujia_TextView1, "5"); // the care flag has come
		Object[][] tiles = { { R.id.gzzd_LinearLayout, Activity_Rule.class }, { R.id.ss_LinearLayout, Activity_Finance_Suggestion_List.class },
				{ R.id.ga_LinearLayout, Activity_Thanks.class }, { R.id.gg_LinearLayout, Activity_Notice.class },
				{ R.id.ycjl_LinearLayout, Activity_Caruser.class }, { R.id.xm_LinearLayout, Activity_Order_Change.class },
				{ R.id.fw_LinearLayout, Activity_Dispatch.class }, { R.id.sp_LinearLayout, Activity_Auditing.class } };
		for (Object[] tile : tiles) {
			assertEquals(tile[1], Steps.classOf(opened(tab.findViewById((Integer) tile[0]))));
		}
		Intent warn = opened(tab.findViewById(R.id.aqsc_LinearLayout));
		assertEquals(Activity_SafeWarn.class, Steps.classOf(warn));
		// The safety-warning tile forwards the "content" extra of the main screen's own intent.
		assertEquals(main.getIntent().getStringExtra("content"), warn.getStringExtra("content"));
		tab.findViewById(R.id.bljh_LinearLayout).performClick();
		assertEquals("敬请期待", dialogText());

		// a session the server no longer knows: back to the login screen
		OA_Application.getInstance().key = "expired";
		shadowOf(Steps.app()).clearNextStartedActivities();
		pull(tab);
		assertEquals(Activity_Login.class, Steps.classOf(started()));
	}

	@Test
	public void quickNavigationChecksRegularisationAndResignationFirst() throws Exception {
		regularisationApplied();
		Activity_Main6_0 main = login();
		shadowOf(Steps.app()).clearNextStartedActivities();
		Fragment_Home.getInstance().getView().findViewById(R.id.more_LinearLayout).performClick();
		Activity_Home_More more = Steps.next(main, Activity_Home_More.class);
		more.findViewById(R.id.zz_LinearLayout).performClick();
		Steps.waitUntil("the dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && dialogText().equals("您已申请转正");
			}
		});
		assertEquals(Activity_LiZhi.class, Steps.classOf(opened(more.findViewById(R.id.lz_LinearLayout))));
		// The quick-navigation screen repeats the regularisation and resignation checks before its
		// own tiles; the "sb" tile opens with function_type 3.
		Object[][] tiles = { { R.id.xj_LinearLayout, Activity_Leave.class }, { R.id.jb_LinearLayout, Actiticy_OverTime.class },
				{ R.id.rb_LinearLayout, Activity_WTR_Query.class }, { R.id.fp_LinearLayout, Activity_FaPiaoMain.class },
				{ R.id.ybx_LinearLayout, Activity_Month.class }, { R.id.dp_LinearLayout, Activity_Order_Ticket.class },
				{ R.id.ks_LinearLayout, Activity_Exam.class }, { R.id.px_LinearLayout, Activity_Train.class },
				{ R.id.xcqd_LinearLayout, Activity_Signin.class } };
		for (Object[] tile : tiles) {
			assertEquals(tile[1], Steps.classOf(opened(more.findViewById((Integer) tile[0]))));
		}
		assertEquals(3, opened(more.findViewById(R.id.sb_LinearLayout)).getIntExtra("function_type", 0));

		more.findViewById(R.id.qd_LinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals(Steps.server().host() + "/iSite/iSite.apk", download().getStringExtra("downloadURL"));
	}
	// ---- helpers

	/** zhangsan logs in on a phone with an SD card. */
	public static Activity_Main6_0 login() {
		// External storage must be mounted for the tests that write downloads and images to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Steps.login("zhangsan", "123456");
	}

	/** zhangsan has applied for regularisation. */
	static void regularisationApplied() throws Exception {
		Steps.server().store.addFile(Steps.server().store.user("zhangsan"), "6", "0", new String[0], new String[0]);
	}

	/** A tab of the main screen's tab bar (its icon's row). */
	public static View tab(Activity main, int icon) {
		// The clickable tab is the icon's parent, so a click on the returned view switches tabs.
		return (View) main.findViewById(icon).getParent();
	}

	public static void waitCount(final ListView list, final int n) {
		Steps.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the first load, so it is checked before its count.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** Waits until the list has (or has no longer) a record at the row. */
	public static void waitRow(final ListView list, final int row, final boolean present) {
		Steps.waitUntil("row " + row, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A row counts as present when its adapter item is a JSONObject; the "more" row
				// holds something else.
				return list.getAdapter().getItem(row) instanceof JSONObject == present;
			}
		});
	}

	/** Taps the view; the screen it started. */
	public static Intent opened(View v) {
		// Clearing first ensures that started() returns the screen started by this click and not
		// an older one.
		shadowOf(Steps.app()).clearNextStartedActivities();
		v.performClick();
		return started();
	}

	/** The next screen started (waiting for it). */
	public static Intent started() {
		Steps.waitUntil("a started screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued so that getNextStartedActivity can return it
				// afterwards.
				return shadowOf(Steps.app()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(Steps.app()).getNextStartedActivity();
	}

	public static String dialogText() {
		View t = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
		return t == null ? "" : ((TextView) t).getText().toString(); // "" while a progress dialog is the latest
	}

	/** The ad page at the carousel's current item plus offset (its view inside the fragment's wrapper). */
	public static View adView(ViewPager pager, int offset) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the ad
		// fragment at current item plus offset is found by that tag.
		Fragment f = Fragment_Home.getInstance().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + (pager.getCurrentItem() + offset));
		return ((ViewGroup) f.getView()).getChildAt(0);
	}

	/** The pull-to-refresh gesture's end: the layout's refresh listener runs. */
	public static void pull(View tab) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe);
		// The refresh listener is read from SwipeRefreshLayout's private mListener field. The
		// layout is set to refreshing first and the listener is called directly, as at the end of
		// a pull.
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	/** The download service last started. */
	public static Intent download() {
		// Started services are taken from the queue until one is JNotificationUpdateService; any
		// others before it are dropped.
		Intent service = shadowOf(Steps.app()).getNextStartedService();
		while (!JNotificationUpdateService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(Steps.app()).getNextStartedService();
		}
		return service;
	}

	/** The download service the tile started, run as the system would: the APK the stand-in serves arrives. */
	public static void assertDownloads(final String appName, String path) throws Exception {
		Intent service = download();
		assertEquals(Steps.server().host() + path, service.getStringExtra("downloadURL"));
		// The service is created and sent its start intent with flags 0 and start id 1, as the
		// system would deliver it.
		Robolectric.buildService(JNotificationUpdateService.class, service).create().startCommand(0, 1);
		final File apk = new File(Environment.getExternalStorageDirectory(), "konkaUpdateApplication/" + appName + ".apk");
		Steps.waitUntil("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The download counts as finished when the "install" preferences hold true under
				// the app name. The file under konkaUpdateApplication must then equal the served
				// bytes.
				return Steps.app().getSharedPreferences("install", 0).getBoolean(appName, false);
			}
		});
		assertTrue(Arrays.equals(Steps.server().store.fileBytes(path), java.nio.file.Files.readAllBytes(apk.toPath())));
	}
}
