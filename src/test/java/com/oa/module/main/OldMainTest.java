/*
 * Covers the older main screen, opened by its intent action after a login: its three grids of
 * shortcut cells, the password prompt in front of finance, the sign-up list, rolling notices, ad
 * pager, weather line, and the profile screen with avatar upload and logout. Expected values are
 * worked out from the Steps server's store instead of being fixed, so the unread badges and the
 * newest rule follow whatever the server holds. open() logs in only when the application has no
 * key yet and then waits until the ads and the notices badge have loaded, so every test starts
 * from a filled screen.
 */
package com.oa.module.main;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static com.oa.module.main6_0.TabsTest.opened;
import static com.oa.module.main6_0.TabsTest.started;
import static com.oa.module.main6_0.TabsTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.module.finance.Activity_Finance;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.TabsTest;
import com.oa.module.rule.Activity_Rule_Data;
import com.oa.module.setting.Activity_DragGridMain;
import com.oa.module.setting.Activity_QuanXianGuoQiTime;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.util.domain.DeleteNoticeBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OldMainTest {

	@Test
	public void gridCellsOpenTheirScreensWithTheServersBadges() throws Exception {
		Activity_Main main = open();
		Map<String, String> screens = new HashMap<String, String>();
		for (GridView grid : grids(main)) {
			// Eight cells are read per grid, each built fresh by the adapter; a cell with an empty
			// title is a blank slot and is skipped.
			for (int i = 0; i < 8; i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				String title = text(cell, R.id.title);
				if (title.length() > 0) {
					Intent intent = opened(cell);
					// The cell's intent is resolved through the package manager, so each title
					// maps to the activity the manifest names for it.
					screens.put(title, Steps.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
					if (title.equals("最新公告")) {
						// A badge must equal the number of server items that user 1001 has not
						// read, as unread() counts them.
						assertEquals(String.valueOf(unread("notices")), text(cell, R.id.popNum_TextView));
					} else if (title.equals("规章制度")) {
						assertEquals(String.valueOf(unread("rules")), text(cell, R.id.popNum_TextView));
					}
				}
			}
		}
		// Nineteen distinct titles over the three grids; a title appearing twice would count once
		// in the map.
		assertEquals(19, screens.size());
		assertEquals(Activity_WTR_Query.class.getName(), screens.get("我的日报"));
		assertEquals(Activity_Finance.class.getName(), screens.get("我的财务"));
		assertEquals(Activity_DragGridMain.class.getName(), screens.get("快捷设置"));
	}

	@Test
	public void financeAndApprovalAskForTheLoginPasswordWhenTheSettingSaysSo() {
		TabsTest.login();
		// Opening the setting brings the login password prompt first, which the next call answers.
		Activity_QuanXianGuoQiTime setting = Steps.start(Activity_QuanXianGuoQiTime.class, null);
		password("123456");
		setting.findViewById(R.id.LinearLayout02).performClick(); // a window of 5 minutes
		Activity_Main main = open();
		View finance = cell(main, "我的财务");

		// Earlier starts are dropped so the checks below see only what the finance click starts.
		shadowOf(Steps.app()).clearNextStartedActivities();
		finance.performClick();
		password("000000");
		// A wrong password gives a toast and starts nothing.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Steps.app()).getNextStartedActivity());

		finance.performClick();
		password("123456");
		Intent intent = started();
		// Finance is started by its action with a function_type of 2.
		assertEquals("oa.intent.activity.finance", intent.getAction());
		assertEquals(2, intent.getIntExtra("function_type", 0));
	}

	@Test
	public void signUpsFeedbackRollingNoticesAdsAndWeather() throws Exception {
		LocationManager lm = (LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(112.98);
		fix.setLatitude(28.19);
		fix.setTime(System.currentTimeMillis());
		// A recent network fix is planted before the screen opens, so the weather lookup has a
		// location.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Activity_Main main = open();

		// exam 32 and the feedback owed on training 41 (two rows at most)
		ListView list = (ListView) main.findViewById(R.id.lv_main_baoming);
		waitCount(list, 2);
		assertEquals("通信工程师认证考试", text(list.getAdapter().getView(0, null, list), R.id.lv_main_tv_title));
		shadowOf(Steps.app()).clearNextStartedActivities();
		// A null view is enough to fire the item listener for position 0, which starts the sign-up
		// screen for a result.
		list.performItemClick(null, 0, 0);
		Intent signUp = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Activity_BaoMing.class, Steps.classOf(signUp));
		assertEquals(32, signUp.getIntExtra("id", 0));
		// After a result with code 2 and id 32 the first row must be the training feedback, so the
		// exam row is gone.
		shadowOf(main).receiveResult(signUp, 2, new Intent().putExtra("id", 32));
		assertEquals("项目管理培训培训反馈", text(list.getAdapter().getView(0, null, list), R.id.lv_main_tv_title));
		// The row's close area stores a DeleteNoticeBean for notice 41 in the local database,
		// which the test polls for before checking the next row moved up.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageLineanrLayout).performClick();
		Steps.waitUntil("the row gone", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return OA_Application.getInstance().getDataHelper().getDao(DeleteNoticeBean.class).queryForEq("noticeID", "41").size() == 1;
			}
		});
		assertEquals("新版OA使用培训", text(list.getAdapter().getView(0, null, list), R.id.lv_main_tv_title));

		ViewPager news = (ViewPager) main.findViewById(R.id.pager_news);
		JSONObject newest = newest("rules");
		// The rule with the greatest date string is found among the rolling pages by name, and its
		// intent must carry its id.
		Intent rule = opened(child(news, newest.getString("name")));
		assertEquals(Activity_Rule_Data.class, Steps.classOf(rule));
		assertEquals(newest.getString("id"), rule.getStringExtra("id"));

		ViewPager ads = (ViewPager) main.findViewById(R.id.pager);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
		// how the current ad's view is reached.
		View ad = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + ads.getCurrentItem()).getView();
		shadowOf(Steps.app()).clearNextStartedActivities();
		((android.view.ViewGroup) ad).getChildAt(0).performClick();
		final ImageLook look = Steps.next(main, ImageLook.class);
		assertEquals("ad/ad1.png", look.getIntent().getStringExtra("url"));
		Steps.waitUntil("the picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.widget.ImageView) look.findViewById(R.id.imageView_look)).getDrawable() != null;
			}
		});

		// A second viewer for a picture the server lacks must show the failure toast.
		Steps.start(ImageLook.class, new Intent().putExtra("url", "ad/none.png"));
		Steps.waitUntil("the failure", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("请求网络数据失败");
			}
		});

		main.findViewById(R.id.weather_LineanrLayout).performClick();
		waitText(main.getWindow().getDecorView(), R.id.tv_main_weather, "长沙市    多云转晴    18 ~ 9℃");
	}

	@Test
	public void profileShowsTheSignatureUploadsTheAvatarAndLogsOut() throws Exception {
		// A signature is put in the server store first, so the profile has one to show.
		Steps.server().store.user("zhangsan").put("sign", "今日事今日毕");
		Activity_Main main = open();
		shadowOf(Steps.app()).clearNextStartedActivities();
		main.findViewById(R.id.right_ActionBar_Button).performClick();
		Activity_PersonInfoMain profile = Steps.next(main, Activity_PersonInfoMain.class);
		waitText(profile.getWindow().getDecorView(), R.id.gexingqianming_TextView, "今日事今日毕");
		assertEquals("张三", text(profile.getWindow().getDecorView(), R.id.username_TextView));
		assertEquals("120", text(profile.getWindow().getDecorView(), R.id.loginCount_TextView));

		profile.findViewById(R.id.touxiang_CustomShapeImageView).performClick();
		// The avatar click shows a popup whose take-photo button starts the camera for a result.
		shadowOf(Steps.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The test plays the camera: it writes a small JPEG to the file the intent named, then
		// returns RESULT_OK, which sets off the upload.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
		Steps.waitUntil("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("头像上传成功");
			}
		});
		String head = Steps.server().store.user("zhangsan").getString("headimage");
		// The server saved a non-empty file under upload/, and the application holds the same
		// path.
		assertTrue(head.startsWith("upload/") && Steps.server().store.fileBytes("/OA/" + head).length > 0);
		assertEquals(head, OA_Application.getInstance().headimage);

		profile.findViewById(R.id.right_ActionBar_Button).performClick();
		// Confirming logout must start the login screen and finish the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Activity_Login.class, Steps.classOf(started()));
		assertTrue(main.isFinishing());
	}

	// ---- helpers

	/** The old main screen, opened by its action through the manifest as the host does, after zhangsan's login; its loads done. */
	public static Activity_Main open() {
		// A null key is read as not logged in, so later calls in the same test reuse the login.
		if (OA_Application.getInstance().key == null) {
			TabsTest.login();
		}
		final Activity_Main main = Steps.open("oa.intent.activity.main", Activity_Main.class);
		Steps.waitUntil("the ads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager ads = (ViewPager) main.findViewById(R.id.pager);
				// Ready means the ad pager has pages and the notices cell exists with badge text,
				// showing both loads have landed.
				return ads.getAdapter() != null && ads.getAdapter().getCount() > 0 && cell(main, "最新公告") != null
						&& text(cell(main, "最新公告"), R.id.popNum_TextView).length() > 0;
			}
		});
		return main;
	}

	static GridView[] grids(Activity main) {
		// Always three entries in this order; one can be null when the layout lacks its id, which
		// cell() guards against.
		return new GridView[] { (GridView) main.findViewById(R.id.navigate_Gridview_one), (GridView) main.findViewById(R.id.navigate_Gridview_two),
				(GridView) main.findViewById(R.id.navigate_Gridview_three) };
	}

	/** A fresh view of the grid cell with this title (as the grid's adapter builds it now). */
	public static View cell(Activity main, String title) {
		for (GridView grid : grids(main)) {
			// Skips a missing grid or one with no adapter yet, and returns null when no cell
			// matches, which lets open() keep polling.
			for (int i = 0; grid != null && grid.getAdapter() != null && i < 8; i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				if (title.equals(text(cell, R.id.title))) {
					return cell;
				}
			}
		}
		return null;
	}

	/** Types into the showing password dialog and confirms. */
	static void password(String pwd) {
		// Takes the latest dialog of any kind, so the prompt must be the newest dialog shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.password_EditText)).setText(pwd);
		d.findViewById(R.id.ok_Button).performClick();
	}

	static int unread(String list) throws Exception {
		JSONArray a = Steps.server().store.list(list);
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			// Tests the readBy array as JSON text for the quoted id, so readBy ["1001"] adds 0 and
			// ["10011"] adds 1, since the quotes stop a longer id from matching.
			n += a.getJSONObject(i).getJSONArray("readBy").toString().contains("\"1001\"") ? 0 : 1;
		}
		return n;
	}

	public static JSONObject newest(String list) throws Exception {
		JSONArray a = Steps.server().store.list(list);
		// Starts from the first item, so an empty list throws, and a later item wins only with a
		// strictly greater date string, which keeps the earliest of equal dates.
		JSONObject newest = a.getJSONObject(0);
		for (int i = 1; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("date").compareTo(newest.getString("date")) > 0) {
				newest = a.getJSONObject(i);
			}
		}
		return newest;
	}

	/** The rolling line's page showing this text. */
	public static View child(ViewPager news, String name) {
		// Only the pages the pager has attached are searched; returns null when no page shows the
		// name.
		for (int i = 0; i < news.getChildCount(); i++) {
			if (name.equals(text(news.getChildAt(i), R.id.vp_main_tv_news))) {
				return news.getChildAt(i);
			}
		}
		return null;
	}
}
