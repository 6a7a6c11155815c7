/*
 * Robolectric tests of the receipt screens: the overview grid, the manager with its uploaded and
 * phone-only pages, and the taxi, bus, coach, hotel and train forms. Receipts are seeded both in
 * the test server's fapiaoReceipts list and in the phone's ORMLite database, and results are read
 * back from both. Async steps are awaited with Steps.waitUntil, and the main looper is idled after
 * clicks that post work. SweetAlert dialogs are found by content text; camera and gallery results
 * are produced by writing a JPEG and delivering the result to the form.
 */
package com.oa.module.fapiao;

import static com.oa.Steps.pull;
import static com.oa.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.oa.Steps;
import com.oa.TestApp;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FapiaoTest {

	@Test
	public void overviewCountsServerAndPhoneReceiptsAndOpensAKind() throws Exception {
		// A taxi receipt kept only in the phone database; it adds to the first cell's open count
		// next to the server's open receipts.
		Bean_Taxi onPhone = new Bean_Taxi();
		onPhone.setMoney("20");
		dao(Bean_Taxi.class).create(onPhone);
		Activity main = login();
		main.findViewById(R.id.fapiao_LinearLayout).performClick();
		Activity_FaPiaoMain overview = Steps.next(main, Activity_FaPiaoMain.class);
		GridView grid = (GridView) overview.findViewById(R.id.gridView);
		// taxi: 601 open on the server plus the phone's row; 602 and 608 reimbursed
		waitForCell(grid, 0, "2", "2");

		// Marking receipt 601 reimbursed on the server moves it from the open count to the done
		// count once the overview reloads.
		Steps.server().store.find("fapiaoReceipts", "imageID", 601).put("status", 1);
		// The refresh calls SwipeRefreshLayout's private mListener by reflection, which is what a
		// pull gesture would call.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) overview.findViewById(R.id.swipe);
		((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
		// Taxi now shows 1 open (the phone row) and 3 reimbursed; the second cell shows 1 and 0.
		waitForCell(grid, 0, "1", "3");
		waitForCell(grid, 1, "1", "0");

		// The second grid cell opens the manager with type 2 and that kind's title.
		grid.getChildAt(1).findViewById(R.id.linearLayout).performClick();
		Activity_Fapiao_Manager manager = Steps.next(overview, Activity_Fapiao_Manager.class);
		assertEquals(2, manager.getIntent().getIntExtra("type", 0));
		assertEquals("公交地铁票", ((TextView) manager.findViewById(R.id.title_ActionBar)).getText().toString());
	}

	@Test
	public void uploadedReceiptsByMonthMorePagesDeleteAndRefusals() throws Exception {
		login();
		Activity_Fapiao_Manager manager = manager(1);
		// The uploaded page is reached through Fragment_YiShangChuan's static instance field.
		ExpandableListView list = Fragment_YiShangChuan.instance.listView.getRefreshableView();
		waitForGroups(list, 2);
		// Groups are months; row() with child -1 returns the month header.
		assertEquals("2025-12", ((TextView) row(list, 0, -1).findViewById(R.id.month_TextView)).getText().toString());
		assertEquals("35.5", ((TextView) row(list, 0, 0).findViewById(R.id.money_TextView)).getText().toString());

		// The list is scrolled to its end and the looper idled before pulling up, after which a
		// third month arrives.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(Fragment_YiShangChuan.instance.listView, -600);
		waitForGroups(list, 3);

		// a reimbursed receipt opens read only
		row(list, 1, 0).findViewById(R.id.linearLayout01).performClick();
		// The reimbursed receipt's form hides its save area and shows the stored amount.
		Activity_Taxi view = Steps.next(manager, Activity_Taxi.class);
		assertEquals(View.GONE, view.findViewById(R.id.save_LinearLayout).getVisibility());
		assertEquals("86", ((TextView) view.findViewById(R.id.money_EditText)).getText().toString());

		// Deleting receipt 601 passes both dialogs and removes it from the server, leaving two
		// months.
		row(list, 0, 0).findViewById(R.id.linearLayout01).performLongClick();
		confirm(sweet("您确定要删除长按的这张发票吗？"));
		confirm(sweet("删除成功"));
		assertNull(Steps.server().store.find("fapiaoReceipts", "imageID", 601));
		waitForGroups(list, 2);

		// The first row is now a reimbursed receipt, so the server refuses and its reason appears
		// as the second dialog's text.
		row(list, 0, 0).findViewById(R.id.linearLayout01).performLongClick();
		confirm(sweet("您确定要删除长按的这张发票吗？"));
		confirm(sweet("该发票已报销，不能修改或删除"));

		// Pointing HTTP at port 1 on the loopback makes the request fail to connect, so the
		// failure toast shows and receipt 608 stays.
		OA_Application.getInstance().HTTP = "http://127.0.0.1:1/OA/";
		row(list, 1, 0).findViewById(R.id.linearLayout01).performLongClick();
		confirm(sweet("您确定要删除长按的这张发票吗？"));
		waitToast("访问服务器失败，请稍后重试···");
		assertNotNull(Steps.server().store.find("fapiaoReceipts", "imageID", 608));
	}

	@Test
	public void phoneReceiptsUploadTheSelectedOnesAndDeleteLocally() throws Exception {
		// Two bus receipts stored only on the phone, each with a real JPEG on the SD card.
		Dao<Bean_Bus, Integer> dao = dao(Bean_Bus.class);
		dao.create(bus("8", jpeg("OA/fapiao/a.jpg")));
		dao.create(bus("6", jpeg("OA/fapiao/b.jpg")));
		login();
		Activity_Fapiao_Manager manager = manager(2);
		manager.findViewById(R.id.weishangchuan_TextView).performClick();
		View page = manager.fragment_WeiShangChuan.getView();
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		shadowOf(Looper.getMainLooper()).idle();
		// The grid's child views exist only after the looper has been idled.
		assertEquals(2, grid.getChildCount());
		// newest first: leave the 6 yuan ticket on the phone
		grid.getChildAt(0).findViewById(R.id.select_ImageView).performClick();
		page.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票上传完成"));
		// Bus receipts are server type 5; newest also requires an imageID above 1000, so a seeded
		// receipt cannot match.
		JSONObject sent = newest(Steps.server().store, 5);
		assertEquals("8", sent.getString("money"));
		assertEquals("2025-12-01", sent.getString("startDate"));
		assertTrue(Steps.server().store.fileBytes(sent.getString("image")).length > 0);
		// The uploaded receipt is removed from the phone database and the unselected one stays.
		List<Bean_Bus> left = dao.queryForAll();
		assertEquals(1, left.size());
		assertEquals("6", left.get(0).getMoney());

		shadowOf(Looper.getMainLooper()).idle();
		// A long press deletes the remaining receipt from the phone after its two dialogs.
		grid.getChildAt(0).performLongClick();
		confirm(sweet("您确定要删除长按的这张发票吗？"));
		confirm(sweet("删除成功"));
		assertEquals(0, dao.queryForAll().size());
		// With nothing left, upload only shows 请选择上传的发票; sweet fails the test if that dialog never
		// appears.
		page.findViewById(R.id.saveOnline_Button).performClick();
		sweet("请选择上传的发票");
	}

	@Test
	public void taxiReceiptTakesTheFixesAndAPhotoAndUploads() throws Exception {
		// A last known network fix is planted so the form's location callback can fill its
		// coordinates; start and end both get 39.9, 116.4.
		LocationManager lm = (LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		login();
		final Activity_Taxi taxi = add(manager(1), Activity_Taxi.class);

		// Getting off before getting on is refused with a toast, and nothing is recorded.
		taxi.findViewById(R.id.xiache_LinearLayout).performClick();
		assertEquals("请先点上车并填写完整上车信息", ShadowToast.getTextOfLatestToast());
		taxi.findViewById(R.id.shangche_LinearLayout).performClick();
		confirm(sweet("您现在进行的是上车操作，请填写上车信息"));
		// waitField polls the form's private startLatitude field by reflection until the fix has
		// been stored.
		waitField(taxi, "startLatitude");
		Steps.type(taxi, R.id.city_EditText, "北京市");
		Steps.type(taxi, R.id.startPlace_EditText, "海淀区中关村");
		Steps.type(taxi, R.id.reason_EditText, "客户拜访");
		taxi.findViewById(R.id.xiache_LinearLayout).performClick();
		waitField(taxi, "endLatitude");
		// The date picker is found anywhere in the dialog's view tree. A date before the start is
		// refused with a toast and does not change the end time.
		taxi.findViewById(R.id.endDate_TextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下车时间不可早于上车时间", ShadowToast.getTextOfLatestToast());
		Steps.type(taxi, R.id.endPlace_EditText, "朝阳区建国路");
		Steps.type(taxi, R.id.money_EditText, "35");
		photo(taxi, R.id.btn_take_photo);
		camera(taxi);
		taxi.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票上传成功"));

		// Result code 1 goes back to the manager. Taxi receipts are type 2 on the server, though
		// the manager opened them as type 1.
		assertEquals(1, shadowOf(taxi).getResultCode());
		assertTrue(taxi.isFinishing());
		JSONObject sent = newest(Steps.server().store, 2);
		assertEquals("北京市", sent.getString("city"));
		assertEquals("海淀区中关村", sent.getString("startPlace"));
		assertEquals("朝阳区建国路", sent.getString("endPlace"));
		assertEquals("客户拜访", sent.getString("reason"));
		// The keys are spelled as the server stores them, with lower-case startlatitude next to
		// endLongitude.
		assertEquals("39.9", sent.getString("startlatitude"));
		assertEquals("116.4", sent.getString("endLongitude"));
		// Sixteen characters is the length of a yyyy-MM-dd HH:mm value.
		assertEquals(16, sent.getString("startTime").length());
		assertTrue(Steps.server().store.fileBytes(sent.getString("image")).length > 0);
	}

	@Test
	public void busReceiptDatesAcrossAMonthGalleryPhotoSavedOnThePhone() throws Exception {
		login();
		Activity_Bus bus = add(manager(2), Activity_Bus.class);
		// An end date before the start is refused with a toast; the second end date falls in the
		// next month and is kept as 2025-02-02.
		date(bus, R.id.startDate_TextView, 2025, 0, 31);
		date(bus, R.id.endDate_TextView, 2025, 0, 30);
		assertEquals("开始时间不能晚于结束时间！", ShadowToast.getTextOfLatestToast());
		date(bus, R.id.endDate_TextView, 2025, 1, 2);
		assertEquals("2025-02-02", ((TextView) bus.findViewById(R.id.endDate_TextView)).getText().toString());
		Steps.type(bus, R.id.money_EditText, "12.5");
		bus.findViewById(R.id.saveOffline_Button).performClick();
		// Saving offline without a ticket count is refused before any photo is needed.
		assertEquals("请填写票据数量", ShadowToast.getTextOfLatestToast());
		Steps.type(bus, R.id.num_EditText, "5");
		Steps.type(bus, R.id.remark_EditText, "地铁");

		// The test app's Gallery provider is given the JPEG path and registered under the
		// authority of the URI the pick result returns.
		TestApp.Gallery.path = jpeg("DCIM/ticket.jpg");
		Robolectric.buildContentProvider(TestApp.Gallery.class).create("com.oa.test.gallery");
		photo(bus, R.id.btn_pick_photo);
		ShadowActivity.IntentForResult pick = started(bus, Intent.ACTION_PICK);
		// The pick is answered with RESULT_OK and a content URI of that provider, as a gallery app
		// would answer.
		shadowOf(bus).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.oa.test.gallery/1")));
		bus.findViewById(R.id.saveOffline_Button).performClick();
		confirm(sweet("保存本地成功"));

		Bean_Bus saved = dao(Bean_Bus.class).queryForAll().get(0);
		assertEquals("2025-01-31", saved.getStartDate());
		assertEquals("2025-02-02", saved.getEndDate());
		assertEquals("12.5", saved.getMoney());
		assertEquals("5", saved.getNum());
		assertEquals("地铁", saved.getRemark());
		// The saved image path lies under /OA/fapiao/ and the file there is not empty.
		assertTrue(saved.getImageURL().contains("/OA/fapiao/") && new File(saved.getImageURL()).length() > 0);
	}

	@Test
	public void coachReceiptOnTheServerIsChangedWithANewPhoto() throws Exception {
		login();
		// The controller is kept so the same screen can be recreated below.
		ActivityController<Activity_Fapiao_Manager> screen = Robolectric.buildActivity(Activity_Fapiao_Manager.class,
				new Intent(Steps.app(), Activity_Fapiao_Manager.class).putExtra("type", 4)).setup();
		waitForGroups(Fragment_YiShangChuan.instance.listView.getRefreshableView(), 1);
		// the system ends the app in the background (the pages' static category and manager are
		// gone) and builds the screen and its pages again
		for (Class<?> page : new Class<?>[] { Fragment_YiShangChuan.class, Fragment_WeiShangChuan.class }) {
			// type and activity_Fapiao_Manager are static, hence the null target in setInt and
			// set; renaming them breaks the test here.
			Field type = page.getDeclaredField("type");
			type.setAccessible(true);
			type.setInt(null, 0);
			Field host = page.getDeclaredField("activity_Fapiao_Manager");
			host.setAccessible(true);
			host.set(null, null);
		}
		// The recreated screen rebuilds its pages from the intent with type 4; its list is taken
		// from the new view, not from the static fragment instance.
		Activity_Fapiao_Manager manager = screen.recreate().get();
		ExpandableListView list = ((PullToRefreshExpandableListView) manager.findViewById(R.id.listView)).getRefreshableView();
		waitForGroups(list, 1);
		row(list, 0, 0).findViewById(R.id.linearLayout01).performClick();
		Activity_Car car = Steps.next(manager, Activity_Car.class);
		// A receipt opened from the server has no offline save, and it shows its stored end place.
		assertEquals(View.GONE, car.findViewById(R.id.saveOffline_Button).getVisibility());
		assertEquals("廊坊", ((TextView) car.findViewById(R.id.endPlace_EditText)).getText().toString());
		Steps.type(car, R.id.money_EditText, "50");
		Steps.type(car, R.id.remark_EditText, "改签 加收");
		photo(car, R.id.btn_take_photo);
		camera(car);

		// Receipt 605 is flagged reimbursed just before saving, so the change is refused with a
		// toast and the form stays. Resetting the flag lets the next save succeed.
		JSONObject r = Steps.server().store.find("fapiaoReceipts", "imageID", 605);
		r.put("status", 1);
		car.findViewById(R.id.saveOnline_Button).performClick();
		waitToast("该发票已报销，不能修改或删除");
		assertFalse(car.isFinishing());

		r.put("status", 0);
		car.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票修改成功"));
		assertEquals(1, shadowOf(car).getResultCode());
		// The form's result is delivered to the manager, after which its first row must show the
		// new amount.
		shadowOf(manager).receiveResult(car.getIntent(), 1, new Intent());
		waitForMoney(list, "50");
		assertEquals("50", r.getString("money"));
		assertEquals("改签 加收", r.getString("remark"));
		// The new photo is stored on the server under upload/.
		assertTrue(r.getString("image").startsWith("upload/"));
	}

	@Test
	public void hotelReceiptTakesAReasonFromTheServerAndUploads() throws Exception {
		login();
		Activity_Hotel hotel = add(manager(5), Activity_Hotel.class);
		// Saving with an empty form is refused first for the missing reason.
		hotel.findViewById(R.id.saveOnline_Button).performClick();
		assertEquals("请填写住宿原因", ShadowToast.getTextOfLatestToast());
		// The reason field opens a list dialog; pick waits until it has items and taps 培训.
		hotel.findViewById(R.id.reason_EditText).performClick();
		pick("培训");
		Steps.type(hotel, R.id.hotelName_EditText, "如家酒店");
		date(hotel, R.id.startDate_TextView, 2025, 0, 30);
		date(hotel, R.id.endDate_TextView, 2025, 1, 1);
		Steps.type(hotel, R.id.money_EditText, "300");
		Steps.type(hotel, R.id.days_EditText, "2");
		photo(hotel, R.id.btn_take_photo);
		camera(hotel);
		hotel.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票上传成功"));
		// Hotel receipts are server type 4, and the amount is stored under price.
		JSONObject sent = newest(Steps.server().store, 4);
		assertEquals("培训", sent.getString("reason"));
		assertEquals("如家酒店", sent.getString("hotelName"));
		assertEquals("2025-02-01", sent.getString("endDate"));
		assertEquals("300", sent.getString("price"));
	}

	@Test
	public void trainReceiptsForABlankAndABoughtTicket() throws Exception {
		login();
		Activity_Fapiao_Manager manager = manager(3);
		// On the train manager, 新增 first asks for a ticket kind instead of opening the form.
		manager.findViewById(R.id.right_ActionBar_TextView).performClick();
		pick("省内火车票");
		Activity_Train train = Steps.next(manager, Activity_Train.class);
		date(train, R.id.startDate_TextView, 2025, 0, 31);
		date(train, R.id.endDate_TextView, 2025, 1, 1);
		Steps.type(train, R.id.startPlace_EditText, "北京西");
		Steps.type(train, R.id.endPlace_EditText, "保定");
		Steps.type(train, R.id.money_EditText, "60");
		photo(train, R.id.btn_take_photo);
		camera(train);
		train.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票上传成功"));
		// A blank ticket is sent with longID 0 and orderType 自购.
		JSONObject sent = newest(Steps.server().store, 1);
		assertEquals(0, sent.getInt("longID"));
		assertEquals("自购", sent.getString("orderType"));
		assertEquals("保定", sent.getString("endPlace"));
		assertEquals("2025-02-01", sent.getString("endDate"));

		manager.findViewById(R.id.right_ActionBar_TextView).performClick();
		pick("跨省长途火车票");
		// The wait tracks the dialog title because the kind dialog comes first and the 选择火车票
		// dialog only appears once the bought tickets arrive.
		Steps.waitUntil("the bought tickets", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_TextView);
				return title != null && "选择火车票".equals(title.getText().toString());
			}
		});
		ListView tickets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_shangzhanjilu);
		View first = tickets.getAdapter().getView(0, null, tickets);
		assertEquals("北京西 - 石家庄", ((TextView) first.findViewById(R.id.stationName_TextView)).getText().toString());
		// Clicking the first bought ticket opens a form filled from it with the start place
		// locked. The upload carries its longID 7001, its tool and its end place.
		first.performClick();
		train = Steps.next(manager, Activity_Train.class);
		assertFalse(train.findViewById(R.id.startPlace_EditText).isEnabled());
		Steps.type(train, R.id.money_EditText, "98.5");
		photo(train, R.id.btn_take_photo);
		camera(train);
		train.findViewById(R.id.saveOnline_Button).performClick();
		confirm(sweet("发票上传成功"));
		sent = newest(Steps.server().store, 1);
		assertEquals(7001, sent.getInt("longID"));
		assertEquals("火车", sent.getString("tool"));
		assertEquals("石家庄", sent.getString("endPlace"));
	}

	// ---- helpers ----

	/** zhangsan logs in on a phone with its SD card in. */
	private static Activity login() {
		// External storage is marked mounted before login; jpeg() and the forms write under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Steps.login("zhangsan", "123456");
	}

	private static <T> Dao<T, Integer> dao(Class<T> bean) throws Exception {
		// DAOs come from the application's dataHelper_FaPiao, so rows created here are the ones
		// the screens list.
		return OA_Application.getInstance().dataHelper_FaPiao.getDao(bean);
	}

	private static Bean_Bus bus(String money, String image) {
		Bean_Bus b = new Bean_Bus();
		b.setStartDate("2025-12-01");
		b.setEndDate("2025-12-02");
		b.setMoney(money);
		b.setNum("2");
		b.setImageURL(image);
		return b;
	}

	/** A small camera picture at this path under the SD card. */
	private static String jpeg(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// A blank 64x48 RGB image saved as JPEG gives uploads a real, non-empty file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	private static Activity_Fapiao_Manager manager(int type) {
		return Steps.start(Activity_Fapiao_Manager.class, new Intent(Steps.app(), Activity_Fapiao_Manager.class).putExtra("type", type));
	}

	/** 新增 on the manager opens the form. */
	private static <T extends Activity> T add(Activity_Fapiao_Manager manager, Class<T> form) {
		// The right action-bar text on the manager opens the form of its kind.
		manager.findViewById(R.id.right_ActionBar_TextView).performClick();
		return Steps.next(manager, form);
	}

	/** Taps the photo and a button of the photo menu. */
	private static void photo(Activity form, int button) {
		form.findViewById(R.id.imageView).performClick();
		// The photo menu is the latest popup window of the application.
		shadowOf(Steps.app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** The camera writes its picture where the app asked and returns. */
	private static void camera(Activity a) throws Exception {
		ShadowActivity.IntentForResult shot = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT names the file the form expects, so the JPEG is written there before
		// RESULT_OK is delivered with no data.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	/** The screen's latest start for a result, with this action. */
	private static ShadowActivity.IntentForResult started(Activity a, String action) {
		// getNextStartedActivityForResult consumes the recorded start, so each camera or pick call
		// must match exactly one start made by the form.
		ShadowActivity.IntentForResult found = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, found.intent.getAction());
		return found;
	}

	private static void date(Activity form, int field, int year, int month, int day) {
		form.findViewById(field).performClick();
		// Assumes the latest dialog is a DatePickerDialog. Idling afterwards lets the form's date
		// listener and any toast run before the caller asserts.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item with this text from the showing list dialog. */
	private static void pick(final String item) {
		Steps.waitUntil("the choice " + item, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The choices may come from the server, so the wait needs the dialog showing with
				// a list that has at least one item.
				return d.isShowing() && d.findViewById(R.id.listview_shangzhanjilu) != null
						&& ((ListView) d.findViewById(R.id.listview_shangzhanjilu)).getCount() > 0;
			}
		});
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_shangzhanjilu);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared with equals against the text, so the list must hold the strings
			// themselves; the position also goes in as the id.
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reached only when no item matches; the test fails with the missing choice's text.
		throw new AssertionError("no choice " + item);
	}

	/** The newest receipt of this server type in the stand-in. */
	private static JSONObject newest(Store store, int type) throws Exception {
		JSONArray all = store.list("fapiaoReceipts");
		JSONObject found = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// Keeps the highest imageID of the given type as the newest receipt.
			if (r.getInt("type") == type && (found == null || r.getInt("imageID") > found.getInt("imageID"))) {
				found = r;
			}
		}
		// Seeded receipts such as 601 to 608 are below 1000, so this proves an upload happened.
		// With no receipt of the type, found is null and this throws NullPointerException.
		assertTrue(found.getInt("imageID") > 1000);
		return found;
	}

	private static void waitForCell(final GridView grid, final int index, final String open, final String done) {
		Steps.waitUntil("cell " + index + " showing " + open + "/" + done, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getChildAt returns null until the grid has laid out its cells.
				View cell = grid.getChildAt(index);
				return cell != null && open.equals(((TextView) cell.findViewById(R.id.weibaoxiao_TextView)).getText().toString())
						&& done.equals(((TextView) cell.findViewById(R.id.yibaoxiao_TextView)).getText().toString());
			}
		});
	}

	private static void waitForGroups(final ExpandableListView list, final int months) {
		Steps.waitUntil(months + " months", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the first load has set it.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == months;
			}
		});
	}

	private static void waitForMoney(final ExpandableListView list, final String money) {
		Steps.waitUntil("the list showing " + money, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the first month's first row to show the amount, which happens only
				// after the reload.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
						&& money.equals(((TextView) row(list, 0, 0).findViewById(R.id.money_TextView)).getText().toString());
			}
		});
	}

	/** Scrolls to a row of a month (child -1: the month's header). */
	private static View row(ExpandableListView list, int group, int child) {
		// Group and child are packed into one long and turned into a flat position. That position
		// is selected so the row is laid out, then fetched relative to the first visible position.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(packed);
		list.setSelection(flat);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** The first view of this class in the tree. */
	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first, so the first match in child order wins; null when the tree has none.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Pass null as o to read a static field.
		return f.get(o);
	}

	/** Waits until the form's location callback has filled the coordinate field. */
	private static void waitField(final Activity form, final String name) {
		Steps.waitUntil("the fix for " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Assumes the field holds a String; a null value throws inside the poll.
				return ((String) field(form, form.getClass(), name)).length() > 0;
			}
		});
	}

	/** The showing SweetAlertDialog with this text, once it shows. */
	private static SweetAlertDialog sweet(final String text) {
		Steps.waitUntil("the dialog " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findSweet(text) != null;
			}
		});
		// A second lookup, which returns the same dialog unless it closed in between.
		return findSweet(text);
	}

	private static SweetAlertDialog findSweet(String text) {
		// Only shown SweetAlertDialogs whose content text matches exactly count, so stacked
		// dialogs can be told apart.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof SweetAlertDialog && d.isShowing()
					&& text.equals(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString())) {
				return (SweetAlertDialog) d;
			}
		}
		return null;
	}

	private static void confirm(SweetAlertDialog d) {
		d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
	}
}
