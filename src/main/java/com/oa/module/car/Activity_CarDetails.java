/*
 * Shows one stored vehicle-use record and lets the user pick a car plate for it and upload it. The
 * record arrives as a serialized CarUserBean3 in the launching Intent. onCreate builds an
 * AsyncHttpClient, opens the ORMLite DAO for CarUserBean3 and reads the saved key before filling
 * the views, so the bean, the DAO and the client are shared by every later handler. Tapping the
 * plate area fetches plate numbers into a list dialog, and the chosen plate is written back to the
 * bean and the database. Uploading runs on Wi‑Fi, or after a mobile-data confirmation, only for
 * records with an alighting entry; Submit posts the text built by Data and marks the record
 * uploaded on success. A 70-second Handler callback and a 60-second client timeout both end a
 * stalled upload.
 */
package com.oa.module.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jj.http.Base64;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.CarUserBean3;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_CarDetails extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The record shown and edited here, set in initdata from the Intent extra "bean"; every later
	 * handler reads or changes this same instance and saves it with dao.update.
	 */
	private CarUserBean3 carList;
	private ImageView left_Button, right_Button;// ActionBar的左右两个Button对象
	private LinearLayout linear_cardetails;
	private TextView tv_cardetail_numb, tv_cardetail_time, tv_cardetail_distance, tv_cardetail_distance_on,
			tv_cardetail_distance_down, tv_cardetail_time_down, tv_cardetail_time_on, tv_cardetail_renwu;
	private ImageView img_cardetail_pic_on, img_cardetail_pic_down, carNumPic_Up_ImageView;
	private ImageView carNumPic_Down_ImageView, tempCar_ImageView;
	/**
	 * Start and end photos decoded in the branch for a finished record; they are fields so
	 * onDestroy can recycle them, while the branch for a record with no alighting entry decodes
	 * into a local instead.
	 */
	Bitmap bitmap, bitmap1;
	private Button btn_upload;
	private AsyncHttpClient httpClient;
	private MyProgressDialog customProgressDialog;// 自定义进度条对话框
	/**
	 * key is the session key sent with each request, and an empty key makes Submit, Upload and
	 * TimeDate do nothing; info holds the server message from the last upload; internt holds
	 * "wifi" or "mobile", first from the Intent and then from NetType.
	 */
	private String key, info, internt;
	private Dao<CarUserBean3, Integer> dao;
	/**
	 * Rows with "id" and "carNumber" from the plate request; a row's position in this list is the
	 * position onItemClick receives from the dialog list.
	 */
	private List<HashMap<String, String>> numberList;
	private ListView listView;
	Dialog dialog;
	private StringBuffer sBuffer;
	private HashMap<String, String> map;
	/**
	 * "status" from the last upload response, where 1 means success; TimeDate also reads it.
	 */
	int falg;
	private int number;
	private String timeString;
	/**
	 * Filled by isNet; onClick tests it for null right after calling isNet.
	 */
	private NetworkInfo ni;

	/**
	 * Created on the main thread, so the timeout callback below runs there; it is posted 70 s
	 * after an upload starts and removed in onCancel, onFinish and finish.
	 */
	Handler handler = new Handler();
	Runnable cancelRequestRunnable = new Runnable() {

		@Override
		public void run() {
			cancelRequest();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: MyProgressDialog and cancelRequest call httpClient, and any later
		// handler can reach them.
		initHttpClientConfig();
		try {
			// On SQLException only a trace is printed and dao stays null.
			dao = OA_Application.getInstance().getDataHelper_Car().getDao(CarUserBean3.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
			System.out.println("SQLException");
		}
		// An empty string here means no key is stored.
		key = getSharedPreferences("key", MODE_PRIVATE).getString("key", "");
		// The content view must be set before initActionBar, which finds right_Button in the
		// activity layout, and before init and initdata, which look up and fill its views.
		setContentView(R.layout.activity_cardetails);
		initActionBar();
		init();
		initdata();
	}

	public void init() {
		tv_cardetail_time = (TextView) findViewById(R.id.tv_cardetail_time);
		tv_cardetail_numb = (TextView) findViewById(R.id.tv_cardetail_numb);
		tv_cardetail_distance = (TextView) findViewById(R.id.tv_cardetail_distance);
		tv_cardetail_distance_on = (TextView) findViewById(R.id.tv_cardetail_distance_on);
		tv_cardetail_distance_down = (TextView) findViewById(R.id.tv_cardetail_distance_down);
		tv_cardetail_time_down = (TextView) findViewById(R.id.tv_cardetail_time_down);
		tv_cardetail_time_on = (TextView) findViewById(R.id.tv_cardetail_time_on);
		tv_cardetail_renwu = (TextView) findViewById(R.id.tv_cardetail_renwu);

		tempCar_ImageView = (ImageView) findViewById(R.id.tempCar_ImageView);
		img_cardetail_pic_on = (ImageView) findViewById(R.id.img_cardetail_pic_on);
		img_cardetail_pic_down = (ImageView) findViewById(R.id.img_cardetail_pic_down);

		carNumPic_Up_ImageView = (ImageView) findViewById(R.id.carNumPic_Up_ImageView);
		carNumPic_Down_ImageView = (ImageView) findViewById(R.id.carNumPic_Down_ImageView);

		btn_upload = (Button) findViewById(R.id.upload_Button_newcar);
		linear_cardetails = (LinearLayout) findViewById(R.id.linear_cardetails);
		linear_cardetails.setOnClickListener(this);
		tv_cardetail_numb.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
	}

	/**
	 * Fills the views from the bean. getUpdate() "0" means only the boarding entry exists; any
	 * other value shows both entries, the distance and the duration.
	 */
	public void initdata() {
		carList = (CarUserBean3) getIntent().getSerializableExtra("bean");
		internt = getIntent().getStringExtra("internt");
		System.out.println(carList.toString());
		if (carList.isTemp()) {
			tempCar_ImageView.setImageResource(R.drawable.push_open);
		} else {
			tempCar_ImageView.setImageResource(R.drawable.push_close);
		}
		// Colorupdate stays "no" until an upload succeeds; any other value locks the plate area
		// and hides the upload button.
		if (!carList.getColorupdate().equals("no")) {
			linear_cardetails.setClickable(false);
			btn_upload.setVisibility(View.GONE);
		}
		// An empty task or one containing the "请选择" placeholder is shown in red as "no task".
		if (carList.getCarRenWu().equals("") || carList.getCarRenWu().contains("请选择")) {
			tv_cardetail_renwu.setText(Html.fromHtml("<font color='red'>无任务</font>"));
		} else {
			tv_cardetail_renwu.setText(Html.fromHtml("<font color='black'>" + carList.getCarRenWu() + "</font>"));
		}
		// Runs after the uploaded check, so an empty or placeholder plate makes the area clickable
		// again even for an uploaded record.
		if (carList.getCarNumber().equals("") || carList.getCarNumber().contains("请选择")) {
			linear_cardetails.setClickable(true);
		} else {
			tv_cardetail_numb.setText(carList.getCarNumber());
			linear_cardetails.setClickable(false);
		}
		if (carList.getCarNumberPic1() != null && !carList.getCarNumberPic1().equals("")) {
			carNumPic_Up_ImageView.setImageBitmap(BitmapFactory.decodeFile(carList.getCarNumberPic1()));
			System.out.println(carList.getCarNumberPic1());
		}
		// Placeholders "未下车" (not yet alighted) stand in for every end value and the duration.
		if (carList.getUpdate().equals("0")) {
			tv_cardetail_distance.setText(Html.fromHtml("<font color='red'>未下车</font>"));
			tv_cardetail_distance_on.setText(carList.getStartMileage() + "");
			tv_cardetail_distance_down.setText(Html.fromHtml("<font color='red'>未下车</font>"));
			Bitmap bitmap = BitmapFactory.decodeFile(carList.getStartPic());
			img_cardetail_pic_on.setImageBitmap(bitmap);
			tv_cardetail_time.setText(Html.fromHtml("<font color='red'>未下车</font>"));
			tv_cardetail_time_down.setText(Html.fromHtml("<font color='red'>未下车</font>"));
			tv_cardetail_time_on.setText(carList.getStartTime());
		} else {
			// Distance is end minus start mileage, for example 12580 - 12500 gives "80km".
			int distance = carList.getEndMileage();
			int distance1 = carList.getStartMileage();
			int distance3 = distance - distance1;
			System.out.println(distance3 + "zld" + carList.getEndMileage() + "zld" + carList.getStartMileage());
			tv_cardetail_distance.setText(distance3 + "km");// 使用车行程就是(下车公里数-上车公里数)
			tv_cardetail_numb.setText(carList.getCarNumber());
			tv_cardetail_time_on.setText(carList.getStartTime());
			tv_cardetail_time_down.setText(carList.getEndTime());
			tv_cardetail_distance_on.setText(carList.getStartMileage() + "km");
			bitmap = BitmapFactory.decodeFile(carList.getStartPic());
			img_cardetail_pic_on.setImageBitmap(bitmap);
			bitmap1 = BitmapFactory.decodeFile(carList.getEndPic());
			img_cardetail_pic_down.setImageBitmap(bitmap1);
			tv_cardetail_distance_down.setText(carList.getEndMileage() + "km");
			String starttime = carList.getStartTime();
			String endtime = carList.getEndTime();
			System.out.println("carList.getCarNumberPic1():" + carList.getCarNumberPic1());
			if (carList.getCarNumberPic2() != null && !carList.getCarNumberPic2().equals("")) {
				carNumPic_Down_ImageView.setImageBitmap(BitmapFactory.decodeFile(carList.getCarNumberPic2()));
				System.out.println(carList.getCarNumberPic2());
			}
			// Only this branch has both timestamps, so the duration is computed only here.
			initDaojishi(starttime, endtime);
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// Custom action bar view with a title and a visible left button that closes the screen;
		// title and logo display are turned off so only this view shows.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setLogo(R.drawable.ic_launcher1);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar)).setText("上下车记录");
		// Looked up in the activity layout, not in actionBarView, and kept invisible.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// Plate area: with no active network it is made unclickable; otherwise Upload requests the
		// plate list.
		case R.id.linear_cardetails:
			isNet();
			if (ni == null) {
				linear_cardetails.setClickable(false);
			} else {
				Upload();
			}
			break;
		case R.id.upload_Button_newcar:
			// Upload needs a chosen plate and a network. NetType then refreshes internt; a network
			// type other than Wi‑Fi or mobile keeps the previous value, and if that is neither
			// string nothing happens.
			if (carList.getCarNumber().contains("请选择") || carList.getCarNumber().equals("")) {
				JToast.show(Activity_CarDetails.this, "未选择车牌,请先选择车牌号后上传");
			} else {
				isNet();
				if (ni == null) {
					JToast.show(Activity_CarDetails.this, "无网络无法上传");

				} else {
					NetType();
					if ("wifi".equals(internt)) {
						// Update "1" means the alighting entry exists; without it the Dialog
						// message asks the user to alight first.
						if (carList.getUpdate().equals("1")) {
							Submit();
						} else {
							Dialog();
						}
					} else {
						// The mobile-data path makes the same update check before asking for
						// confirmation.
						if ("mobile".equals(internt)) {
							if (carList.getUpdate().equals("1")) {
								Dialog1();
							} else {
								Dialog();
							}
						}

					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both strings must begin with at least 19 characters in the form "yyyy-MM-dd HH:mm:ss". A
	 * shorter string makes substring throw, and a non-numeric field makes parseInt throw.
	 */
	private void initDaojishi(String starttime, String endtime) {
		// 截取获取的两次useid信息,进行相减得出使用时间
		// 将时间转换为秒数
		String[] temp = starttime.substring(0, 19).split(" ");
		// Only the first 19 characters are used, split at the space into the date and the time,
		// for example "2020-03-04" and "10:00:00".
		String date = temp[0];
		String time = temp[1];
		String[] dates = date.split("-");
		int year = Integer.parseInt(dates[0]);// 获取上车记录的年份
		int month = Integer.parseInt(dates[1]);// 获取上车记录的月份
		int day = Integer.parseInt(dates[2]);// 获取上车记录的天
		String[] times = time.split(":");
		int hour = Integer.parseInt(times[0]);// 获取上车记录的小时
		int minute = Integer.parseInt(times[1]);// 获取上车记录的分钟
		int second = Integer.parseInt(times[2]);// 获取上车记录的秒数

		// ///////上车时间计算总秒数，整天单位
		int timestart = (int) (new java.util.GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis() / 1000);

		// As for the start time, the month is reduced by one because GregorianCalendar months
		// start at 0, fields are taken in the device's default time zone, and milliseconds are cut
		// to whole seconds.
		String[] temp1 = endtime.substring(0, 19).split(" ");
		String date1 = temp1[0];
		String time1 = temp1[1];
		String[] dates1 = date1.split("-");
		int year1 = Integer.parseInt(dates1[0]);// 获取下车记录的年份
		int month1 = Integer.parseInt(dates1[1]);// 获取下车记录的月份
		int day1 = Integer.parseInt(dates1[2]);// 获取下车记录的天
		String[] times1 = time1.split(":");
		int hour1 = Integer.parseInt(times1[0]);// 获取下车记录的小时
		int minute1 = Integer.parseInt(times1[1]);// 获取下车记录的分钟
		int second1 = Integer.parseInt(times1[2]);// 获取下车记录的秒数
		// ///////下车时间计算总秒数，整天单位
		int timeend = (int) (new java.util.GregorianCalendar(year1, month1 - 1, day1, hour1, minute1, second1).getTimeInMillis() / 1000);
		// //上下车总秒数相减得到时间差
		int result_double = timeend - timestart;
		// Example: start on day 3 at 10:00:00 and end on day 4 at 12:30:15 differ by 95415 s,
		// which splits into 1 day, 2 h, 30 min and 15 s, and is shown as "26 小时 30 分钟 15 秒"
		// because whole days are folded into hours.
		int day_int = (int) (result_double / 24 / 60 / 60); // 计算是否超过一天 int(SS/24/3600)
		// Each step keeps the remainder for the next unit, for example 95415 % 86400 = 9015, 9015
		// / 3600 = 2 hours, 9015 % 3600 = 1815, then 30 minutes and 15 seconds.
		int day_double = result_double % (24 * 60 * 60);
		int hour_int = (int) (day_double / 60 / 60); // 不足一天的取整求小时 int((SS%(24*3600))/3600)
		int hour_double = day_double % (60 * 60);
		int minute_int = (int) (hour_double / 60); // 不足一时的取整求分钟 int(((SS%(24*3600))%3600)/60)
		int second_int = (int) (hour_double % 60); // 不足一分钟的求秒 (SS%(24*3600))%3600)%60
		// Zero hours drops the hour part, and zero minutes also drops the minute part, for example
		// 42 seconds shows as "42 秒".
		if (day_int * 24 + hour_int > 0) {
			tv_cardetail_time.setText(day_int * 24 + hour_int + " " + "小时 " + minute_int + " " + "分钟 "
					+ second_int + " " + "秒");
		} else {
			if (minute_int > 0) {
				tv_cardetail_time.setText(minute_int + " " + "分钟 " + second_int + " " + "秒");
			} else {
				tv_cardetail_time.setText(second_int + " " + "秒");
			}
		}
	}

	/**
	 * Decodes with the flags argument 0, then builds the bitmap from the bytes; any exception is
	 * printed and null is returned.
	 */
	public static Bitmap base64toBitmap(String string) {
		Bitmap bitmap = null;
		try {
			// 将字符串转换成Bitmap类型
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, 0);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");
		}
		return bitmap;
	}

	/**
	 * Sends the record to submitUseCarRecord. A JProgressDialog appears at once while Data() runs
	 * on a worker thread, because Data decodes, compresses and encodes the pictures. The post goes
	 * back to the UI thread, where customProgressDialog replaces the first dialog when the request
	 * starts.
	 */
	public void Submit() {
		if (!key.equals("")) {
			if (OA_Application.getInstance().key != null) {
				key = OA_Application.getInstance().key;
			}
			// A new dialog on each call; closing it by back press or dismiss cancels this
			// activity's requests through MyProgressDialog.
			customProgressDialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
			customProgressDialog.setContentView(R.layout.customprogressdialog);
			customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			customProgressDialog.setCancelable(true);
			customProgressDialog.setCanceledOnTouchOutside(false);
			final JProgressDialog progressDialog = JProgressDialog.createDialog(Activity_CarDetails.this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Data() runs off the UI thread; only the post and the handlers that touch views go
			// back through runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					// The key is read once here, when the worker thread starts.
					final String url = OA_Application.getInstance().HTTP
							+ "phone5_3.do?method=submitUseCarRecord&key=" + key;
					final RequestParams params = new RequestParams();
					String data = Data();
					params.put("data", data);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The 70-second watchdog outlasts the 60-second client timeout given
							// to post, so cancelRequest acts only if neither a response nor the
							// timeout has ended the request.
							handler.postDelayed(cancelRequestRunnable, 70 * 1000);
							// The final argument 60 sets the shared client timeout to 60 000 ms,
							// and that value stays for later requests on the same client.
							post(Activity_CarDetails.this, url, params, new JsonHttpResponseHandler(OA_Application
									.getInstance().Charset) {
								@Override
								public void onStart() {
									super.onStart();
									// If the screen is finishing, the request is cancelled instead
									// of showing the dialog.
									if (Activity_CarDetails.this != null && !isFinishing() && progressDialog != null) {
										progressDialog.dismiss();
										customProgressDialog.show();
									} else {
										if (httpClient != null)
											httpClient.cancelRequests(Activity_CarDetails.this, true);
									}
								}

								// Cancelling removes the watchdog too, so no timeout toast follows
								// a cancelled upload.
								@Override
								public void onCancel() {
									super.onCancel();
									if (Activity_CarDetails.this != null && !isFinishing()) {
										httpClient.cancelRequests(Activity_CarDetails.this, true);// 取消请求
										customProgressDialog.dismiss();
										JToast.show(Activity_CarDetails.this, "上传操作已取消");
										handler.removeCallbacks(cancelRequestRunnable);
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// The three onFailure overloads cover JSON object, plain text
									// and JSON array bodies and act the same way.
									JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(Activity_CarDetails.this, true);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString,
										Throwable throwable) {
									JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(Activity_CarDetails.this, true);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONArray errorResponse) {
									JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(Activity_CarDetails.this, true);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// Dismissing goes through MyProgressDialog.dismiss, which also
									// calls cancelRequests for this activity.
									customProgressDialog.dismiss();
									handler.removeCallbacks(cancelRequestRunnable);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										System.out.println(response);
										// The plate area is locked whatever the status; only
										// status 1 marks the record uploaded.
										falg = response.getInt("status");
										info = response.getString("info");
										linear_cardetails.setClickable(false);
										System.out.println(falg + "status");
										if (falg == 1) {
											JToast.show(getApplicationContext(), "上传用车记录成功", 1);
											// The upload time comes from the device clock in
											// "yyyy-MM-dd HH:mm:ss". The button is hidden only
											// after the database update succeeds, so a failed
											// write leaves it visible while the bean still says
											// "yes".
											SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											timeString = format_date.format(new Date());
											carList.setColorupdate("yes");
											carList.setNowTime(timeString);
											try {
												dao.update(carList);
												btn_upload.setVisibility(View.GONE);
											} catch (SQLException e) {
												e.printStackTrace();
												System.out.println("SQLException");
											}
										} else {
											// Any other status shows the server's info text in a
											// dialog.
											initDialog(info);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										JToast.show(getApplicationContext(), "服务器返回数据异常");
									}
								}
							}, 60);
						}
					});
				};
			}.start();
		}
	}

	/**
	 * Builds the request body as JSON text by hand. Task and pictures are URL-encoded with the
	 * application charset, and other values are inserted as they are. Each picture is decoded from
	 * its path, compressed to JPEG at quality 100 and Base64-encoded. A missing plate photo is
	 * replaced by the zanwutupian drawable. Without an alighting entry every end field is an empty
	 * string. The result looks like {"task":"…","startTime":"…",…,"carNumberID":"7"}.
	 */
	public String Data() {
		sBuffer = new StringBuffer();
		sBuffer.append("{");
		sBuffer.append("\"task\":");
		try {
			sBuffer.append("\"" + URLEncoder.encode(carList.getCarRenWu(), OA_Application.getInstance().Charset)
					+ "\",");
		} catch (UnsupportedEncodingException e1) {
			System.out.println("UnsupportedEncodingException");
		}
		sBuffer.append("\"startTime\":");

		sBuffer.append("\"" + carList.getStartTime() + "\",");

		sBuffer.append("\"startLongtitude\":");
		sBuffer.append("\"" + carList.getStartLongtitude() + "\",");
		sBuffer.append("\"startLatitude\":");
		sBuffer.append("\"" + carList.getStartLatitude() + "\",");
		sBuffer.append("\"isTempCar\":");
		// isTempCar is the only unquoted value, the number 1 or 0.
		if (carList.isTemp()) {
			sBuffer.append("1,");
		} else {
			sBuffer.append("0,");
		}

		sBuffer.append("\"startPic\":");
		try {
			// A start picture that fails to decode becomes an empty string through bitmaptoBase64.
			sBuffer.append("\""
					+ URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carList.getStartPic()), 100),
							OA_Application.getInstance().Charset) + "\",");
			sBuffer.append("\"startCarNumberPic\":");
			if (carList.getCarNumberPic1() != null && !carList.getCarNumberPic1().equals("")) {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carList.getCarNumberPic1()), 100),
								OA_Application.getInstance().Charset) + "\",");
			} else {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeResource(getResources(),
								R.drawable.zanwutupian), 100), OA_Application.getInstance().Charset) + "\",");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println("UnsupportedEncodingException");
		}
		sBuffer.append("\"startMileage\":");
		sBuffer.append("\"" + carList.getStartMileage() + "\",");
		// Any update value other than "1" sends empty end fields, matching records with no
		// alighting entry.
		if (!carList.getUpdate().equals("1")) {
			sBuffer.append("\"endTime\":");
			sBuffer.append("\"" + "" + "\",");

			sBuffer.append("\"endLongtitude\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endLatitude\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endPic\":");
			sBuffer.append("\"" + "" + "\"" + ",");
			sBuffer.append("\"endMileage\":");
			sBuffer.append("\"" + "" + "\"" + ",");
			sBuffer.append("\"carNumberID\":");
			sBuffer.append("\"" + carList.getCarNumberID() + "\"");
			sBuffer.append("}");
			return sBuffer.toString();
		} else {
			// With an alighting entry, the end time, position, picture and mileage are all filled
			// from the bean.
			sBuffer.append("\"endTime\":");
			sBuffer.append("\"" + carList.getEndTime() + "\",");

			sBuffer.append("\"endLongtitude\":");
			sBuffer.append("\"" + carList.getEndLongtitude() + "\",");
			sBuffer.append("\"endLatitude\":");
			sBuffer.append("\"" + carList.getEndLatitude() + "\",");
			sBuffer.append("\"endPic\":");
			try {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carList.getEndPic()), 100),
								OA_Application.getInstance().Charset) + "\",");
				sBuffer.append("\"endCarNumberPic\":");
				if (carList.getCarNumberPic2() != null && !carList.getCarNumberPic2().equals("")) {
					sBuffer.append("\""
							+ URLEncoder.encode(
									bitmaptoBase64(BitmapFactory.decodeFile(carList.getCarNumberPic2()), 100),
									OA_Application.getInstance().Charset) + "\",");
				} else {
					sBuffer.append("\""
							+ URLEncoder.encode(bitmaptoBase64(
									BitmapFactory.decodeResource(getResources(), R.drawable.zanwutupian), 100),
									OA_Application.getInstance().Charset) + "\",");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				System.out.println("UnsupportedEncodingException");
			}
			sBuffer.append("\"endMileage\":");
			sBuffer.append("\"" + carList.getEndMileage() + "\"" + ",");
			sBuffer.append("\"carNumberID\":");
			sBuffer.append("\"" + carList.getCarNumberID() + "\"");
			sBuffer.append("}");
			System.out.println("jSON格式" + sBuffer.toString());
			return sBuffer.toString();
		}
	}

	/**
	 * Shown when the record has no alighting entry; its only button closes the dialog.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("用车记录未包含下车记录，请先进行下车操作再上传。")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Confirmation before uploading over mobile data; "上传" calls Submit and "取消" only closes.
	 */
	public void Dialog1() {
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您现在使用的是移动流量是否确定上传")
				.setPositiveButton("上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Submit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Fetches plate numbers through HttpUtil instead of httpClient, so closing the progress dialog
	 * does not cancel this request.
	 */
	private void Upload() {
		// 请求车牌号数据
		if (!key.equals("")) {
			// The application-wide key replaces the stored one when it is set.
			if (OA_Application.getInstance().key != null) {
				key = OA_Application.getInstance().key;
			}
			String url = OA_Application.getInstance().HTTP + "phone5_3.do?method=getCarRecordNumbers" + "&key="
					+ key;
			// The response is expected to be a JSON array of objects with "id" and "carNumber".
			HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
				@Override
				public void onExecute(JSONArray response) {
					System.out.println("zld" + response);
					try {
						// A new list on each response; a JSONException on any row stops parsing,
						// so Dialog2 is not shown.
						numberList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("carNumber", object.getString("carNumber"));
							numberList.add(map);
						}
						Dialog2();
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("JSONException");
					}

					// The base handler runs after the list dialog is shown.
					super.onExecute(response);
				}

			});
		}
	}

	/**
	 * Lists the plates from numberList in a dialog; SimpleAdapter binds each row's "carNumber" to
	 * tv_item_newcar.
	 */
	public void Dialog2() {
		dialog = new Dialog(this);
		dialog.setTitle("请选择车号");
		View view = LayoutInflater.from(this).inflate(R.layout.item_listview_newcar, null);
		listView = (ListView) view.findViewById(R.id.listview_newcar);
		// Needs numberList already filled, which Upload does just before calling this.
		SimpleAdapter adapter = new SimpleAdapter(this, numberList, R.layout.item_listview_car,
				new String[] { "carNumber" }, new int[] { R.id.tv_item_newcar });
		listView.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.show();
		listView.setOnItemClickListener(this);

	}

	/**
	 * The position arg2 indexes numberList directly because the adapter was built from that list.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The text is set before the database write, so the plate shows even if dao.update fails.
		tv_cardetail_numb.setText(numberList.get(arg2).get("carNumber"));
		try {
			dialog.dismiss();
			carList.setCarNumber(numberList.get(arg2).get("carNumber"));
			carList.setCarNumberID(numberList.get(arg2).get("id"));
			// Saves the plate and its id; Data later sends the id as carNumberID.
			dao.update(carList);
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("SQLException");
		}
	}

	/**
	 * The back key closes the screen with the slide animation, then the default handling still
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获back键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gets the server time for an upload. If internt is null it uses the device clock instead and
	 * sets only timeString.
	 */
	public void TimeDate() {
		if (!key.equals("")) {
			if (OA_Application.getInstance().key != null) {
				key = OA_Application.getInstance().key;
			}
			// 获取网络时间
			if (internt != null) {
				// Reads falg and info left by the last upload, so it gives the same outcome as the
				// success handler in Submit.
				String url = OA_Application.getInstance().HTTP
						+ "phone5_24.do?method=getNowTime&key=" + key;
				HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
					@Override
					public void onExecute(JSONObject response) {
						try {
							timeString = response.getString("time");
							if (falg == 1) {
								carList.setColorupdate("yes");
								carList.setNowTime(timeString);
								try {
									dao.update(carList);
									btn_upload.setVisibility(View.GONE);
								} catch (SQLException e) {
									e.printStackTrace();
									System.out.println("SQLException");
								}
							} else {
								initDialog(info);
							}
						} catch (JSONException e) {
							System.out.println("时间获取失败");
						}

						super.onExecute(response);
					}
				});
			} else {
				// Same format as the upload success path.
				SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeString = format_date.format(new Date());
			}
		}
	}

	/**
	 * Shows the server message in a dialog that only its button can close.
	 */
	protected void initDialog(String info2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(info2);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		// Not cancelable, so back press and outside taps do not close it.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Checks for an active network.
	 */
	public boolean isNet() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stored as a side effect; callers here test this field, not the return value.
		ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isConnectedOrConnecting());
	}

	/**
	 * Sets internt from the active network type and returns that type, or 0 when there is no
	 * active network.
	 */
	public int NetType() {
		int nettype = 0;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			nettype = networkInfo.getType();
			// 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE; any other type leaves
			// internt unchanged.
			if (nettype == 1) {
				internt = "wifi";
			} else {
				if (nettype == 0) {
					internt = "mobile";
				}
			}

		}
		return nettype;
	}

	@Override
	public void finish() {
		super.finish();
		// Removing the watchdog stops cancelRequest from running after the screen closes.
		handler.removeCallbacks(cancelRequestRunnable);
	}

	@Override
	protected void onDestroy() {
		// Only the field bitmaps from a finished record are recycled here.
		if (bitmap != null) {
			bitmap.recycle();// 回收图片所占的内存
			bitmap = null;
		}
		if (bitmap1 != null) {
			bitmap1.recycle();// 回收图片所占的内存
			bitmap1 = null;
		}
		super.onDestroy();
	}

	/**
	 * A null bitmap (a picture path that fails to decode) gives an empty string.
	 */
	public static String bitmaptoBase64(Bitmap bitmap, int bitmapQuality) {
		// A null bitmap (a picture path that fails to decode) yields an empty string.
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// JPEG at the given quality, from 0 to 100; Data always passes 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, 0);
	}

	/**
	 * 查询超时后，取消查询，并关闭对话框
	 */
	private void cancelRequest() {
		// Cancels every httpClient request tied to this activity, then shows the timeout toast
		// only while the progress dialog is still up.
		httpClient.cancelRequests(this, true);
		if (this != null && !isFinishing() && customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			JToast.show(getApplicationContext(), "请求服务器超时，请检查网络后重试···");
		}
	}

	/**
	 * 重设post，设置下超时。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param responseHandler
	 *            请求结果的处理类
	 * @param timeOut
	 *            超时时间，单位秒
	 */
	public void post(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler,
			int timeOut) {
		// timeOut is in seconds, for example 60 becomes 60 000 ms.
		httpClient.setTimeout(timeOut * 1000);
		httpClient.post(context, url, params, responseHandler);
	}

	/**
	 * 初始化HttpClient配置
	 */
	private void initHttpClientConfig() {
		// https uses the default SSL socket factory on port 443 and http uses plain sockets on
		// port 80.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("https", sf, 443));
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// 设置超时
		httpClient = new AsyncHttpClient(schReg);
		// 10-second default; post replaces it with its own timeout.
		httpClient.setTimeout(10 * 1000);
		httpClient.setSSLSocketFactory(sf);
		// Circular redirects are allowed.
		httpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		// Browser-like Accept, language, encoding and user-agent headers, plus the XMLHttpRequest
		// marker, go on every request.
		httpClient
				.addHeader("Accept",
						"application/x-ms-application, image/jpeg, application/xaml+xml, image/gif, image/pjpeg, application/x-ms-xbap, */*");
		httpClient.addHeader("Accept-Language", "zh-CN");
		httpClient.addHeader("Accept-Encoding", "gzip, deflate");
		httpClient
				.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.122 Safari/537.36");
		httpClient.addHeader("x-requested-with", "XMLHttpRequest");
	}

	/**
	 * An inner class, so each instance reaches the enclosing activity's httpClient; it must use
	 * the customprogressdialog layout, whose loadingImageView background is an AnimationDrawable.
	 */
	class MyProgressDialog extends JProgressDialog {
		private MyProgressDialog customProgressDialog;

		public MyProgressDialog(Context context) {
			super(context);
		}

		public MyProgressDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void dismiss() {
			// Requests are cancelled before closing, so any dismissal of the dialog, including
			// onFinish, also stops this activity's uploads.
			httpClient.cancelRequests(Activity_CarDetails.this, true);
			super.dismiss();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			if (this == null) {
				return;
			}
			// The frame animation starts when the dialog window gains focus, since it is only
			// attached then.
			ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		}

		@Override
		public void cancel() {
			// Cancelling by back press, which setCancelable(true) allows, stops the upload the
			// same way.
			httpClient.cancelRequests(Activity_CarDetails.this, true);
			super.cancel();
		}

	}
}
