/*
 * Exercises the car-usage log end to end. Trips are written straight into the ORMLite table,
 * screens are opened from the home tile, the login screen or directly, and uploads are checked
 * against the test server's carRecords store. Each row holds a boarding half (time, mileage,
 * location, two photos) and, once alighted, an end half. update reads "0" while a trip is open and
 * "1" once alighted, and colorupdate becomes "yes" after an upload. Helpers write real JPEG files
 * under external storage, answer camera intents, pick from list dialogs and confirm alerts.
 * Several helpers poll with Steps.waitUntil because location, server time and upload replies
 * arrive later.
 */
package com.oa.module.car;

import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.util.domain.CarUserBean3;
import com.oa.view.JProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

	@Test
	public void logFromTheHomeTilePurgesSortsUploadsDeletesAndClears() throws Exception {
		// These figures feed the checks below: a lasts 5400 s, shown as 1 hour 30 minutes 0
		// seconds, and runs from 1200 to 1250, shown as 50 km.
		CarUserBean3 a = trip(ago(Calendar.DAY_OF_MONTH, 2), 5400, "勘测", "京A12345", "301", 1200, 1250);
		CarUserBean3 b = trip(ago(Calendar.DAY_OF_MONTH, 1), 600, "排障", "京B67890", "302", 300, 320);
		// An end mileage of 0 leaves this trip open, boarded a month and an hour ago, and opening
		// the log is expected to delete it.
		CarUserBean3 stale = trip(ago(Calendar.MONTH, 1), 0, "开通", "京A12345", "301", 10, 0);
		// c and d have fixed dates and are marked uploaded. d's upload time is later than c's,
		// which lists d before c.
		CarUserBean3 c = trip("2025-01-31 08:00:00", 600, "督导", "京A12345", "301", 50, 90);
		uploaded(c, "2025-01-31 10:00:00");
		CarUserBean3 d = trip("2025-02-01 08:00:00", 600, "单验", "京A12345", "301", 90, 95);
		uploaded(d, "2025-02-01 09:00:00");
		Activity main = login();
		main.findViewById(R.id.useCar_LinearLayout).performClick();
		Activity_Caruser log = Steps.next(main, Activity_Caruser.class);

		// the boarding of a month ago without alighting is purged; uploaded rows newest first
		assertNull(dao().queryForId(stale.getId()));
		assertEquals("4", text(log, R.id.tv_caruse_number));
		// Trips not yet uploaded come first (a before b), followed by the uploaded ones.
		assertRows(log, a, b, d, c);
		View row = row(log, 0);
		assertEquals("50公里", ((TextView) row.findViewById(R.id.li_car_distance)).getText().toString());
		assertEquals("1 小时 30 分钟 0 秒", ((TextView) row.findViewById(R.id.li_car_timelong)).getText().toString());

		// Once a is uploaded it moves behind b but stays ahead of d and c.
		upload(log, 0);
		assertRows(log, b, a, d, c);
		// The second upload takes b, now on top. As the newest upload it stays first, so the order
		// does not change.
		upload(log, 0);
		assertRows(log, b, a, d, c);
		assertEquals("已经上传", ((TextView) row(log, 0).findViewById(R.id.tv_upload)).getText().toString());
		// Both uploads are in the store, a first. Each photo field names a file the server kept,
		// and every one is non-empty.
		JSONArray sent = Steps.server().store.list("carRecords");
		assertEquals(2, sent.length());
		JSONObject first = sent.getJSONObject(0);
		assertEquals("勘测", first.getString("task"));
		assertEquals("京A12345", first.getString("carNumber"));
		assertEquals(a.getStartTime(), first.getString("startTime"));
		assertEquals(a.getEndTime(), first.getString("endTime"));
		assertEquals(1250, first.getInt("endMileage"));
		for (String pic : new String[] { "startPic", "startCarNumberPic", "endPic", "endCarNumberPic" }) {
			assertTrue(pic, Steps.server().store.fileBytes(first.getString(pic)).length > 0);
		}
		assertEquals("yes", dao().queryForId(a.getId()).getColorupdate());

		// Row 2 is d at this point. Deleting it needs a confirmation and leaves three rows.
		row(log, 2).findViewById(R.id.item_li_delete).performClick();
		positive("确认");
		assertEquals("3", text(log, R.id.tv_caruse_number));
		assertRows(log, b, a, c);

		// Clearing the log empties the table itself, not just the list.
		log.findViewById(R.id.delete_Button).performClick();
		positive("确定");
		assertEquals(0, dao().queryForAll().size());
		assertEquals("0", text(log, R.id.tv_caruse_number));
	}

	@Test
	public void beforeLoginTheLinkShowsThePhonesLogButUploadsAndNewRecordsWaitForALogin() throws Exception {
		trip(ago(Calendar.DAY_OF_MONTH, 1), 600, "排障", "京B67890", "302", 300, 320);
		Activity_Login login = Steps.start(Activity_Login.class, null);
		// The login screen's car link opens the log without any session.
		login.findViewById(R.id.tv_login_car).performClick();
		Activity_Caruser log = Steps.next(login, Activity_Caruser.class);
		assertEquals("1", text(log, R.id.tv_caruse_number));
		// Without a login the upload is still confirmed, but no progress dialog appears and
		// nothing reaches the server.
		row(log, 0).findViewById(R.id.tv_upload).performClick();
		positive("上传");
		assertFalse(ShadowDialog.getLatestDialog() instanceof JProgressDialog);
		assertEquals(0, Steps.server().store.list("carRecords").length());

		// The form opens and at once finishes with a toast asking the user to log in first.
		log.findViewById(R.id.btn_newcar).performClick();
		Activity_NewCar form = Steps.next(log, Activity_NewCar.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void newRecordBoardsThenAlightsWithPhotosAndUploads() throws Exception {
		// The fix is set before the form opens, and newCar waits until the form has taken it.
		fix(39.9, 116.4);
		login();
		Activity_Caruser log = Steps.start(Activity_Caruser.class, null);
		Activity_NewCar form = newCar(log);
		assertEquals("上车", text(form, R.id.tv_cartype));
		String time = text(form, R.id.tv_time);
		// Nineteen characters is the length of yyyy-MM-dd HH:mm:ss, so the field holds a full
		// timestamp.
		assertEquals(19, time.length());
		// Each missing requirement is refused in turn with its own toast, in this order: mileage,
		// non-zero mileage, plate photo, odometer photo, task.
		submit(form, "请填写里程数");
		Steps.type(form, R.id.edt_distance, "0");
		submit(form, "里程数不能为0，请重新填写");
		Steps.type(form, R.id.edt_distance, "1200");
		submit(form, "请拍摄车牌号");
		camera(form, R.id.cp_LinearLayout);
		submit(form, "请拍摄里程表");
		camera(form, R.id.li_newcar);
		submit(form, "请选择任务");
		form.findViewById(R.id.linear_carRenWu).performClick();
		pick("勘测");
		form.findViewById(R.id.tv_number).performClick();
		// The plate list offers two entries. Choosing this one stores both its number and its ID,
		// 302, on the row.
		assertEquals(2, pick("京B67890"));
		// The submit after this toggle stores a row whose isTemp is true, and the upload later
		// sends isTempCar as 1.
		form.findViewById(R.id.swich_ImageView).performClick();
		form.findViewById(R.id.submit_Button_newcar).performClick();
		assertTrue(form.isFinishing());
		CarUserBean3 t = dao().queryForAll().get(0);
		assertEquals(time, t.getStartTime());
		assertEquals("39.9", t.getStartLatitude());
		assertEquals("116.4", t.getStartLongtitude());
		assertEquals("302", t.getCarNumberID());
		assertEquals("京B67890", t.getCarNumber());
		assertEquals("勘测", t.getCarRenWu());
		assertEquals(1200, t.getStartMileage());
		// A boarding-only row keeps update at "0", and both boarding photos exist as real files.
		assertTrue(t.isTemp());
		assertEquals("0", t.getUpdate());
		assertTrue(new File(t.getStartPic()).length() > 0 && new File(t.getCarNumberPic1()).length() > 0);

		// A second fix for the alighting step. The sent record carries this latitude as
		// endLatitude.
		fix(39.8, 116.3);
		form = newCar(log);
		// With an open trip on the phone, the form switches to alighting and carries that trip's
		// plate over.
		assertEquals("下车", text(form, R.id.tv_cartype));
		assertEquals("京B67890", text(form, R.id.tv_number));
		Steps.type(form, R.id.edt_distance, "1150");
		camera(form, R.id.cp_LinearLayout);
		camera(form, R.id.li_newcar);
		// 1150 is below the boarding mileage of 1200 and is refused. 1260 passes, a distance of 60
		// km, as the list shows later.
		submit(form, "下车里程数不能小于上车里程数");
		Steps.type(form, R.id.edt_distance, "1260");
		form.findViewById(R.id.submit_Button_newcar).performClick();
		// Confirming uploads the now complete trip straight away, and the form sets result code
		// 10.
		positive("确定");
		waitToast("上传用车记录成功");
		assertEquals(10, shadowOf(form).getResultCode());
		JSONObject sent = Steps.server().store.list("carRecords").getJSONObject(0);
		assertEquals("京B67890", sent.getString("carNumber"));
		assertEquals("勘测", sent.getString("task"));
		assertEquals(1, sent.getInt("isTempCar"));
		assertEquals(time, sent.getString("startTime"));
		assertEquals("39.8", sent.getString("endLatitude"));
		assertEquals(1260, sent.getInt("endMileage"));
		assertTrue(Steps.server().store.fileBytes(sent.getString("endPic")).length > 0);

		// The form's result is handed to the log explicitly, and the row then reads as uploaded
		// with the 60 km distance.
		shadowOf(log).receiveResult(form.getIntent(), 10, shadowOf(form).getResultIntent());
		assertEquals("已经上传", ((TextView) row(log, 0).findViewById(R.id.tv_upload)).getText().toString());
		assertEquals("60公里", ((TextView) row(log, 0).findViewById(R.id.li_car_distance)).getText().toString());
	}

	@Test
	public void alightingBeforeBoardingIsRefusedAndTheTypeRowStartsANewBoarding() throws Exception {
		fix(39.9, 116.4);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A boarding dated tomorrow with no end mileage is the open trip, so the form opens in
		// alighting mode against a boarding later than now.
		CarUserBean3 open = trip(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tomorrow.getTime()), 0, "开通", "京A12345", "301", 80, 0);
		login();
		Activity_NewCar form = newCar(Steps.start(Activity_Caruser.class, null));
		assertEquals("下车", text(form, R.id.tv_cartype));
		Steps.type(form, R.id.edt_distance, "90");
		camera(form, R.id.cp_LinearLayout);
		camera(form, R.id.li_newcar);
		// Alighting now would end before that boarding, so the submit is refused.
		submit(form, "您的上车时间晚于下车时间");

		// Tapping the type row and confirming switches the form back to boarding. The time is then
		// fetched again, which is why the next step waits for it.
		form.findViewById(R.id.linear_newcar).performClick();
		positive("确定");
		assertEquals("上车", text(form, R.id.tv_cartype));
		Steps.waitUntil("the time", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(form, R.id.tv_time).length() > 0;
			}
		});
		form.findViewById(R.id.linear_carRenWu).performClick();
		pick("排障");
		// The photos taken for alighting do not carry over, so the plate photo is asked for again.
		submit(form, "请拍摄车牌号");
		camera(form, R.id.cp_LinearLayout);
		camera(form, R.id.li_newcar);
		form.findViewById(R.id.submit_Button_newcar).performClick();
		assertTrue(form.isFinishing());
		List<CarUserBean3> rows = dao().queryForAll();
		assertEquals(2, rows.size());
		// The open trip is left as it was. The new boarding is the second row, and it keeps the 90
		// typed before the switch as its start mileage.
		assertEquals("0", dao().queryForId(open.getId()).getUpdate());
		assertEquals("排障", rows.get(1).getCarRenWu());
		assertEquals(90, rows.get(1).getStartMileage());
	}

	@Test
	public void detailsShowTheTripTakeAPlateFromTheServerAndUpload() throws Exception {
		// x carries the unselected label as its car and a null car ID, so its upload is refused
		// until a plate is picked.
		CarUserBean3 x = trip(ago(Calendar.DAY_OF_MONTH, 1), 1800, "质量检查", "请选择", null, 400, 430);
		// y crosses midnight: 23:30:00 plus 8110 s is 01:45:10 the next day, shown as 2 hours 15
		// minutes 10 seconds.
		CarUserBean3 y = trip("2026-01-31 23:30:00", 8110, "单验", "京A12345", "301", 90, 95);
		uploaded(y, "2026-02-01 08:00:00");
		Activity main = login();
		main.findViewById(R.id.useCar_LinearLayout).performClick();
		Activity_Caruser log = Steps.next(main, Activity_Caruser.class);
		assertEquals("2 小时 15 分钟 10 秒", ((TextView) row(log, 1).findViewById(R.id.li_car_timelong)).getText().toString());
		Activity_CarDetails details = details(log, 1);
		assertEquals("2 小时 15 分钟 10 秒", text(details, R.id.tv_cardetail_time));
		assertEquals("京A12345", text(details, R.id.tv_cardetail_numb));
		// Row 1 is y, which is already uploaded, so its details hide the upload button.
		assertEquals(View.GONE, details.findViewById(R.id.upload_Button_newcar).getVisibility());

		final Activity_CarDetails open = details(log, 0);
		// Row 0 is x: 1800 s shows as 30 minutes 0 seconds with no hour part, and 400 to 430 gives
		// 30 km.
		assertEquals("30 分钟 0 秒", text(open, R.id.tv_cardetail_time));
		assertEquals("30km", text(open, R.id.tv_cardetail_distance));
		assertEquals("质量检查", text(open, R.id.tv_cardetail_renwu));
		open.findViewById(R.id.upload_Button_newcar).performClick();
		assertEquals("未选择车牌,请先选择车牌号后上传", ShadowToast.getTextOfLatestToast());
		// Picking a plate in the details writes its ID onto the stored row at once.
		open.findViewById(R.id.linear_cardetails).performClick();
		assertEquals(2, pick("京B67890"));
		assertEquals("302", dao().queryForId(x.getId()).getCarNumberID());

		ConnectivityManager cm = (ConnectivityManager) Steps.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected, and no confirmation alert is answered before the uploads
		// that follow.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Removing the first user from car 302 in the server store produces the refusal alert.
		// Putting 1001 back lets the same upload succeed.
		JSONArray users = Steps.server().store.find("cars", "id", "302").getJSONArray("users");
		users.remove(0);
		open.findViewById(R.id.upload_Button_newcar).performClick();
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "请选择车牌号".equals(shadowOf(d).getMessage().toString());
			}
		});
		assertEquals("no", dao().queryForId(x.getId()).getColorupdate());

		users.put("1001");
		open.findViewById(R.id.upload_Button_newcar).performClick();
		waitToast("上传用车记录成功");
		assertEquals(View.GONE, open.findViewById(R.id.upload_Button_newcar).getVisibility());
		assertEquals("yes", dao().queryForId(x.getId()).getColorupdate());
		JSONObject sent = Steps.server().store.list("carRecords").getJSONObject(0);
		assertEquals("京B67890", sent.getString("carNumber"));
		assertEquals(430, sent.getInt("endMileage"));
	}

	// ---- helpers ----

	/** zhangsan logs in; the SD card is in. */
	private static Activity login() {
		// Storage is mounted before login because every photo file lives under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Steps.login("zhangsan", "123456");
	}

	private static Dao<CarUserBean3, Integer> dao() throws Exception {
		// Trips live in the app's car database helper, and every test reads and writes rows
		// through this DAO.
		return OA_Application.getInstance().getDataHelper_Car().getDao(CarUserBean3.class);
	}

	/** "yyyy-MM-dd HH:mm:ss" of now less n of the field, less an hour. */
	private static String ago(int field, int n) {
		Calendar c = Calendar.getInstance();
		// For example, ago(Calendar.DAY_OF_MONTH, 1) at 10:00 today gives 09:00 yesterday.
		c.add(field, -n);
		c.add(Calendar.HOUR_OF_DAY, -1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	/** A trip kept on the phone, not uploaded; alighted the seconds later when an end mileage is given. */
	private static CarUserBean3 trip(String start, int seconds, String task, String car, String carId, int from, int to) throws Exception {
		CarUserBean3 t = new CarUserBean3();
		t.setStartTime(start);
		t.setStartLatitude("39.9");
		t.setStartLongtitude("116.4");
		t.setCarRenWu(task);
		t.setCarNumber(car);
		t.setCarNumberID(carId);
		t.setStartMileage(from);
		// The picture names include the mileage, so trips with different mileages get different
		// files.
		t.setStartPic(jpeg("oa/s" + from + ".jpg"));
		t.setCarNumberPic1(jpeg("oa/p" + from + ".jpg"));
		t.setUpdate("0");
		t.setColorupdate("no");
		// A to of 0 leaves the trip open, with no end fields and update still "0". For example,
		// from 1200 to 1250 over 5400 s ends 1 h 30 min after the start.
		if (to > 0) {
			Calendar end = Calendar.getInstance();
			// The end time is start plus seconds, so start must be in yyyy-MM-dd HH:mm:ss or the
			// parse throws.
			end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start));
			end.add(Calendar.SECOND, seconds);
			t.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
			t.setEndLatitude("39.8");
			t.setEndLongtitude("116.3");
			t.setEndMileage(to);
			t.setEndPic(jpeg("oa/e" + to + ".jpg"));
			t.setCarNumberPic2(jpeg("oa/q" + to + ".jpg"));
			t.setUpdate("1");
		}
		dao().create(t);
		return t;
	}

	private static void uploaded(CarUserBean3 t, String when) throws Exception {
		t.setColorupdate("yes");
		// nowTime holds the upload time, and the log orders uploaded rows by it, latest first.
		t.setNowTime(when);
		dao().update(t);
	}

	/** A small camera picture at this path under the SD card. */
	private static String jpeg(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// A blank 64x48 RGB image is enough to produce a non-empty JPEG file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	private static View row(Activity_Caruser log, int i) {
		ListView list = (ListView) log.findViewById(R.id.listview_car);
		// The row view is built fresh from the adapter with no recycled view, so it reflects the
		// current data.
		return list.getAdapter().getView(i, null, list);
	}

	/** The log lists these trips in this order (by their boarding times). */
	private static void assertRows(Activity_Caruser log, CarUserBean3... trips) {
		ListView list = (ListView) log.findViewById(R.id.listview_car);
		assertEquals(trips.length, list.getAdapter().getCount());
		for (int i = 0; i < trips.length; i++) {
			assertEquals(trips[i].getStartTime(), ((TextView) row(log, i).findViewById(R.id.li_car_time)).getText().toString());
		}
	}

	/** 上传 on a row, on mobile data: confirmed, then the answer. */
	private static void upload(Activity_Caruser log, int i) {
		// The count is taken first so the wait can require exactly one new record. The toast
		// record is reset so an earlier success toast cannot satisfy the wait.
		final int before = Steps.server().store.list("carRecords").length();
		ShadowToast.reset();
		row(log, i).findViewById(R.id.tv_upload).performClick();
		positive("上传");
		Steps.waitUntil("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("上传用车记录成功") && Steps.server().store.list("carRecords").length() == before + 1;
			}
		});
	}

	/** Android's last known fix, which the Baidu stand-in reports. */
	private static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// This is set as the network provider's last known location, and newCar waits until the
		// form has picked it up.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** 新增用车记录 opens the form, which takes the fix and the server's time. */
	private static Activity_NewCar newCar(Activity_Caruser log) {
		log.findViewById(R.id.btn_newcar).performClick();
		final Activity_NewCar form = Steps.next(log, Activity_NewCar.class);
		Steps.waitUntil("the fix and the time", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The form's private x field is read by reflection. It stays 0.0 until the form
				// has taken a fix.
				Field x = Activity_NewCar.class.getDeclaredField("x");
				x.setAccessible(true);
				return x.getDouble(form) != 0.0 && text(form, R.id.tv_time).length() > 0;
			}
		});
		return form;
	}

	private static void submit(Activity_NewCar form, String refusal) {
		form.findViewById(R.id.submit_Button_newcar).performClick();
		// A refusal must show exactly this toast and leave the form open.
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** Taps the photo box; the camera writes its picture where the app asked and returns. */
	private static void camera(Activity form, int box) throws Exception {
		form.findViewById(box).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The picture is written to the EXTRA_OUTPUT path the app chose, and the result is
		// returned with no data intent.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	/** Picks this item of the showing list dialog; returns how many items it offered. */
	private static int pick(final String item) {
		Steps.waitUntil("the choice " + item, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.listview_newcar) != null;
			}
		});
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_newcar);
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Plate lists hold maps keyed by carNumber and task lists hold plain values, so one
			// comparison covers both.
			if (item.equals(o instanceof Map ? ((Map<?, ?>) o).get("carNumber") : o)) {
				// Clicking with a null view still fires the list's item listener for position i.
				list.performItemClick(null, i, i);
				return list.getCount();
			}
		}
		throw new AssertionError("no choice " + item);
	}

	/** A finger lifts from the row: its details open. */
	private static Activity_CarDetails details(Activity_Caruser log, int i) {
		// Only an ACTION_UP at (1,1) is dispatched, with no preceding DOWN, and that alone opens
		// the details.
		row(log, i).findViewById(R.id.item_li).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return Steps.next(log, Activity_CarDetails.class);
	}

	/** Taps this button of the showing alert. */
	private static void positive(String button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The positive button's label is checked before clicking, so the wrong alert is never
		// confirmed. Idling afterwards lets the click's work run.
		assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(10);
	}
}
