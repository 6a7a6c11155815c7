/*
 * Records one vehicle use as a boarding entry and later an alighting entry, stores each as a
 * CarUserBean3 row through an ORMLite DAO, and posts the completed trip to the server. onCreate
 * reads the login key, opens the DAO and probes the network. initdata then looks at the last
 * stored row to decide which of the two entries the form is for, starts one location fix and
 * fetches the server time. The user picks a task and a car number, enters the mileage and takes an
 * odometer photo and a plate photo. save checks these and either creates a row or completes the
 * last one; Submit then builds the JSON in Data on a worker thread and posts it with a 70-second
 * cancel timer. Shared fields such as type, i, carlist, x, y, picString and carNumPic carry state
 * between these steps.
 */
package com.oa.module.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.j256.ormlite.dao.Dao;
import com.jj.http.Base64;
import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.CarUserBean3;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every wired view in onClick and item clicks for the single shared list dialog
 * in onItemClick, where DialogType tells which list is showing.
 */
public class Activity_NewCar extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView tv_cartype, tv_time, tv_number, tv_newcar, tv_newcarNum,
			title_TextView, tv_renwu;
	/**
	 * Set in onCreate; stays null when getDao throws SQLException.
	 */
	private Dao<CarUserBean3, Integer> dao;
	private CarUserBean3 bean;
	private EditText edt_distance;
	private Button submit;
	Dialog dialog;
	/**
	 * All stored rows, loaded in initdata; the element at index i is the trip that save, Data and
	 * Submit work on.
	 */
	private List<CarUserBean3> carlist;
	private LocationClient mLocClient;
	/**
	 * id/carNumber pairs from the server that back the Dialog2 adapter, so a clicked position maps
	 * straight back to its map.
	 */
	private List<HashMap<String, String>> numberList;
	private HashMap<String, String> map;
	public MyLocationListenner myListener = new MyLocationListenner();
	private ListView listView;
	/**
	 * internt holds "wifi" or "mobile" as set by NetType and keeps its previous value for any
	 * other network type; Picexist becomes "true" once an odometer photo is taken, and save treats
	 * null as no photo.
	 */
	private String internt, Picexist;
	private LinearLayout linearLayout, linear_newcar, linear_RenWu,
			cp_LinearLayout;
	private ImageView right_Button, img_newcar, swich_ImageView,
			cp_ImageView;
	private ImageView left_Button;

	Bitmap photo;
	String picturePath;
	/**
	 * After initdata, true means the form is a boarding entry and false means an alighting entry;
	 * inside initdata it briefly means the last row is still open.
	 */
	private boolean type;
	/**
	 * Index of the last element of carlist, set only when the list is not empty.
	 */
	int i;
	/**
	 * Built once in initHttpClientConfig; post, cancelRequest and MyProgressDialog all act on this
	 * same client.
	 */
	private AsyncHttpClient httpClient;
	private Bitmap bitmap;
	private boolean isContinue = false;
	/**
	 * x holds latitude and y longitude, 0.0 until a fix arrives or a cached value is read.
	 */
	double x = 0.0;
	double y = 0.0;
	/**
	 * Login key appended to every request URL; refreshed from OA_Application before each request
	 * when that value is set.
	 */
	String key;
	/** 是否是临时上下车 */
	private boolean isTempCar = false;
	/**
	 * Server message from the last submit, shown through initDialog when status is not 1.
	 */
	private String info;
	/**
	 * Car number id from the row picked in Dialog2; null until the user picks one.
	 */
	private String id;
	private String todate;
	/**
	 * Time string in yyyy-MM-dd HH:mm:ss form, from the server or the local clock; stored as
	 * NowTime after a successful upload.
	 */
	private String timedata;
	/**
	 * File paths, after ImageUtils.mygetsaveimage, of the odometer photo and the plate photo taken
	 * in this session.
	 */
	private String picString,carNumPic;
	/**
	 * Position 0 maps to type true (boarding) and position 1 to type false (alighting) in
	 * onItemClick.
	 */
	private String[] data = { "上车", "下车" };
	/**
	 * Task choices shown when DialogType is 3.
	 */
	private String[] renwudata = { "簇优化", "单验", "督导", "开通", "勘测", "拉网测试",
			"排障", "数据优化", "天线调整", "质量检查" };
	private MyProgressDialog customProgressDialog;
	/**
	 * status value from the submit response; TimeDate1 branches on it.
	 */
	int falg;
	/**
	 * Which slot the pending camera result fills: 1 for the odometer, 2 for the plate, -1 before
	 * any photo is requested.
	 */
	private int takePhotoType=-1;
	int Count=1;
	private String carNumber ;
	/**
	 * Set only by a plate photo result and cleared by Dateclear; save refuses to continue while
	 * false.
	 */
	private boolean cpExist=false;
	
	/**
	 * Submit posts cancelRequestRunnable on this handler with a 70000 ms delay; onCancel, onFinish
	 * and finish remove it, so it fires only when a request is still running after 70 seconds.
	 */
	Handler cancelRequestHandler=new Handler();
	Runnable cancelRequestRunnable =new Runnable() {
		
		@Override
		public void run() {
			cancelRequest();
		}
	};
	/**
	 * Rebuilt from empty on every Data call.
	 */
	private StringBuffer sBuffer;
	/**
	 * Set by isNet; null means no active network. Most branches test this field rather than
	 * isNet's return value.
	 */
	private NetworkInfo ni;
	private Handler handler;
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Request code that matches the camera intent started in toTakePhoto with its result in
	 * onActivityResult.
	 */
	private static final int RESULT_TAKE_PHOTO = 2;
	/**
	 * After onCreate this refers to the "key" preferences file, which also holds the cached x and
	 * y coordinates.
	 */
	SharedPreferences preferences;
	/**
	 * 1 for the type list, 2 for the car number list, 3 for the task list; set whenever a list
	 * dialog is shown.
	 */
	private int DialogType;

	/**
	 * Order matters: the HTTP client must exist before any request, and isNet and NetType must
	 * fill ni and internt before initdata reads them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcar);
		initHttpClientConfig();
		// Only the second lookup is kept, so the key and the coordinates cached by
		// MyLocationListenner share the "key" preferences file.
		preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
		preferences = getSharedPreferences("key", Context.MODE_PRIVATE);
		key = preferences.getString("key", "");
		// A key held by the application instance overrides the stored one.
		if (OA_Application.getInstance().key != null) {
			key = OA_Application.getInstance().key;
		}
		// finish only schedules the close, so the rest of onCreate still runs with an empty key;
		// the network helpers skip their requests in that case.
		if (key.equals("")) {
			JToast.show(Activity_NewCar.this, "请先登录");
			finish();
		}
		try {
			dao = (Dao<CarUserBean3, Integer>) OA_Application.getInstance()
					.getDataHelper_Car().getDao(CarUserBean3.class);
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("SQL请求失败");
		}
		// Fills ni, which initdata uses to choose between live location and cached coordinates.
		isNet();
		NetType();
		init();
		initdata();
	}

	/**
	 * 用来初始化actionbar
	 */
	private void initActionBar() {
		// Inflates a custom action bar view whose left button closes the screen with a slide
		// animation; the right button is looked up in the activity content view, not in
		// actionBarView, and is hidden.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		/** 初始化actionbar */
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setLogo(R.drawable.ic_launcher1);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("用车记录");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		/*上车类型*/
		tv_cartype = (TextView) findViewById(R.id.tv_cartype);
		/*上车时间*/
		tv_time = (TextView) findViewById(R.id.tv_time);
		/*车号*/
		tv_number = (TextView) findViewById(R.id.tv_number);
		/*里程表提示*/
		tv_newcar = (TextView) findViewById(R.id.tv_newcar);
		/*里程数输入*/
		edt_distance = (EditText) findViewById(R.id.edt_distance);
		/*任务*/
		tv_renwu = (TextView) findViewById(R.id.tv_carRenWu);
		/*车牌号显示*/
		tv_newcarNum=(TextView) findViewById(R.id.tv_newcarNum);
		/*title*/
		title_TextView = (TextView) findViewById(R.id.title_TextView);
		/*里程表小图*/
		img_newcar = (ImageView) findViewById(R.id.img_newcar);
		/*临时用车切换开关*/
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		// Every listener registered here is matched by a case in onClick through the view id.
		swich_ImageView.setOnClickListener(this);
		/*车牌号小图*/
		cp_ImageView = (ImageView) findViewById(R.id.cp_ImageView);
		/*车牌号框*/
		cp_LinearLayout=(LinearLayout) findViewById(R.id.cp_LinearLayout);
		cp_LinearLayout.setOnClickListener(this);
		/*时间*/
		tv_time.setOnClickListener(this);
		/*车号*/
		tv_number.setOnClickListener(this);
		/*提交按钮*/
		submit = (Button) findViewById(R.id.submit_Button_newcar);
		submit.setOnClickListener(this);
		/*里程表框*/
		linearLayout = (LinearLayout) findViewById(R.id.li_newcar);
		/*上下车类型*/
		linear_newcar = (LinearLayout) findViewById(R.id.linear_newcar);
		linear_newcar.setOnClickListener(this);
		/*任务*/
		linear_RenWu = (LinearLayout) findViewById(R.id.linear_carRenWu);
		linear_RenWu.setOnClickListener(this);
		/*里程表框*/
		linearLayout.setOnClickListener(this);


	}

	/**
	 * Chooses boarding or alighting from the last stored row and fills the form from that row when
	 * it is still open.
	 */
	private void initdata() {

		// Default from the intent; replaced below whenever rows exist.
		type = getIntent().getBooleanExtra("type", true);
		// Offline: fall back to the coordinates cached by the last fix. When nothing was cached,
		// getString returns "0", x becomes 0.0 and the screen closes with a toast.
		if (ni == null) {

			String dataString = preferences.getString("x", "0");// 上次记录的经纬度
			x = Double.valueOf(dataString);
			if (x == 0.0) {
				JToast.show(this, "第一次进入请连接网络");
				finish();
			}
			y = Double.valueOf(preferences.getString("y", "0"));
			System.out.println("初始化坐标x" + x + ":坐标y" + y);
		}
		try {
			carlist = new ArrayList<CarUserBean3>();
			// The last element of the query result is taken as the current trip.
			carlist = dao.queryBuilder().query();
			if (carlist.size()!=0) {
				
				i = carlist.size() - 1;
				
				// An open trip has update not "1" and colorupdate "no". Example: last row with
				// update "0" and colorupdate "no" sets type true here, so the check below shows
				// the alighting form and sets type false; a last row with update "1" shows the
				// boarding form instead.
				if (!carlist.get(i).getUpdate().equals("1")&&
						carlist.get(i).getColorupdate().equals("no")) {
					type = true;
				} else {
					type = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("数据库请求失败");
		}

		// The action bar, one location fix and the server time are set up before the form is
		// filled, for both entry kinds.
		initActionBar();// 初始化actionbar
		initLocation();
		TimeDate();
		System.out.println("zld"+type);
		// An empty list gives a boarding entry whatever the intent extra said.
		if (type!=true || carlist.isEmpty()) {
			title_TextView.setText("用车记录分为上车记录和下车记录，你现在填写的是上车记录。");
			tv_cartype.setText(Html.fromHtml("<font color='black'>" + data[0]
					+ "</font>"));
			linear_RenWu.setClickable(true);
			type = true;
		} else {
			title_TextView.setText("用车记录分为上车记录和下车记录，你现在填写的是下车记录。");
			// The temporary-use switch copies the stored row and is locked, so the alighting entry
			// keeps the boarding setting.
			if (carlist.get(i).isTemp()) {
				swich_ImageView.setImageResource(R.drawable.push_open);
				isTempCar = true;
			} else {
				swich_ImageView.setImageResource(R.drawable.push_close);
				isTempCar = false;
			}
			swich_ImageView.setEnabled(false);
			tv_cartype.setText(Html.fromHtml("<font color='black'>" + data[1]
					+ "</font>"));
			tv_number.setText(Html.fromHtml("<font color='black'>"
					+ carlist.get(carlist.size() - 1).getCarNumber()
					+ "</font>"));
			tv_renwu.setText(Html.fromHtml("<font color='black'>"
					+ carlist.get(carlist.size() - 1).getCarRenWu()
					+ "</font>"));
			// Task stays editable only when the boarding row stored no task.
			if (carlist.get(i).getCarRenWu().equals("")) {
				
				linear_RenWu.setClickable(true);
			}else
				linear_RenWu.setClickable(false);
			// The number row stays clickable only when the boarding row has no real car number,
			// meaning an empty value or the placeholder prompt.
			if (carlist.get(carlist.size() - 1).getCarNumber().equals("")||
					carlist.get(carlist.size() - 1).getCarNumber().contains("请选择")) {
				
				tv_number.setClickable(true);
			}else {
				tv_number.setClickable(false);
			}
			type = false;
		}

	}
	/**
	 * 获得车牌号列表
	 */
	private void Upload() {
		// Fetches the car number list with a GET request; the dialog opens only after the whole
		// array is parsed, so a JSONException on any element leaves numberList partly filled and
		// no dialog shown.
		if (!key.equals("")) {
			if (OA_Application.getInstance().key != null) {
				key = OA_Application.getInstance().key;
			}
			String url = OA_Application.getInstance().HTTP
					+ "phone5_3.do?method=getCarRecordNumbers" + "&key="
					+ key;
			HttpUtil.get(url, new MyJsonResponseHandler(url, this,
					OA_Application.getInstance().Charset) {
				@Override
				public void onExecute(JSONArray response) {
					System.out.println("zld"+response);
					try {
						numberList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("carNumber",
									object.getString("carNumber"));
							numberList.add(map);
						}
						Dialog2();
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("JSon解析错误");
					}
					super.onExecute(response);
				}
			});
		}

	}

	/**
	 * 初始化地理位置上传信息
	 */
	private void initLocation() {
		// Stops and unregisters any earlier client first, so repeated calls from Dateclear keep
		// only one listener registered.
		stopRequestLocation();
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 5000 ms scan span would repeat fixes, but the listener stops the client after its
		// first callback, so each call gives a single result.
		option.setScanSpan(5000);
		option.disableCache(true);// 禁止启用缓存定位
		mLocClient.setLocOption(option);
		startRequestLocation();
	}

	/**
	 * Stops location updates so no listener callback arrives after the screen is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		isContinue = false;
		if (mLocClient != null)
			mLocClient.stop();
	}

	/**
	 * 停止请求
	 */
	private void stopRequestLocation() {
		// No-op until initLocation has created a client.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
	}

	/**
	 * 启动请求
	 */
	private void startRequestLocation() {
		// requestLocation asks for an immediate fix instead of waiting for the first scan
		// interval.
		if (mLocClient != null) {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
			mLocClient.requestLocation();
			JLog.i("开始定位");
		}
	}

	/**
	 * Updates x and y from a fix and caches them for offline use by initdata.
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Ignores fixes while offline, leaving x and y at the cached values. A latitude or
		 * longitude equal to Double.MIN_VALUE counts as a failed fix: both coordinates reset to
		 * 0.0 and the user is warned.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null && ni != null) {
				x = location.getLatitude();
				y = location.getLongitude();
				if (x != Double.MIN_VALUE && y != Double.MIN_VALUE) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("x", x + "");
					editor.putString("y", y + "");
					System.out.println("坐标x" + x + ":坐标y" + y);
					editor.commit();
				} else {
					x = 0.0;
					y = 0.0;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Activity_NewCar.this);
					builder.setTitle("温馨提示");
					builder.setMessage("定位失败！可能会影响您用车记录的有效性。建议您开启网络及定位功能后再添加用车记录");
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				}
			}
			stopRequestLocation();// 停止请求数据。
		}

		/**
		 * Empty; nothing on this screen needs points of interest.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Shows a string list in the shared dialog; DialogType is stored so that onItemClick knows
	 * whether a position refers to data (1) or renwudata (3).
	 */
	public void Dialog1(final String[] data, int dialogType) {
		dialog = new android.app.Dialog(Activity_NewCar.this);
		dialog.setTitle("请选择类型");
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_listview_newcar, null);
		listView = (ListView) view.findViewById(R.id.listview_newcar);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_listview_car, R.id.tv_item_newcar, data);
		listView.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.show();
		listView.setOnItemClickListener(this);
		DialogType = dialogType;
	}

	/**
	 * Called only after Upload has filled numberList; positions in this adapter index numberList
	 * directly.
	 */
	public void Dialog2() {
		dialog = new android.app.Dialog(Activity_NewCar.this);
		dialog.setTitle("请选择车号");
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_listview_newcar, null);
		listView = (ListView) view.findViewById(R.id.listview_newcar);
		SimpleAdapter adapter = new SimpleAdapter(this, numberList,
				R.layout.item_listview_car, new String[] { "carNumber" },
				new int[] { R.id.tv_item_newcar });
		listView.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.show();
		listView.setOnItemClickListener(this);
		DialogType=2;
	}

	/**
	 * arg2 is the clicked position in whichever list DialogType says is showing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (DialogType) {
		case 1:
			tv_cartype.setText(Html.fromHtml("<font color='black'>" + data[arg2]
					+ "</font>"));

			// Picking either type clears all inputs and photos through Dateclear, which also
			// restarts location and time, so no value carries over from the other entry kind.
			if (arg2 == 0) {
				type = true;
				Dateclear();
				dialog.dismiss();
			} else {
				type = false;
				Dateclear();
				dialog.dismiss();
			}
			break;
		case 2:
			dialog.dismiss();
			tv_number.setText(Html.fromHtml("<font color='black'>"
					+ numberList.get(arg2).get("carNumber") + "</font>"));
			// Kept for the bean; only the display text goes to the TextView.
			id = numberList.get(arg2).get("id");
			break;
		case 3:
			dialog.dismiss();
			tv_renwu.setText(Html.fromHtml("<font color='black'>"
					+ renwudata[arg2] + "</font>"));
			break;
		default:
			break;
		}

	}

	/**
	 * Shown when the user taps the type row on an alighting form. Confirming switches to boarding
	 * and unlocks task and number, so save will create a new row while the open row keeps update
	 * not "1".
	 */
	public void Dialoginfo() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage(
						Html.fromHtml("您的上一条上车记录还<font color='red'>未有对应的下车记录</font>，将当前用车记录选择为上车记录会造成之前的上车记录<font color='red'>没有对应的下车记录</font>，您确定要进行此操作吗？"))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								type = true;
								tv_cartype.setText(Html
										.fromHtml("<font color='black'>"
												+ data[0] + "</font>"));
								linear_RenWu.setClickable(true);
								Dateclear();
								tv_number.setClickable(true);

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * The camera writes straight to take_photo_file through EXTRA_OUTPUT, so the intent data is
	 * not read; takePhotoType decides whether the odometer or the plate slot is filled.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode);
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
		    if (take_photo_file != null && take_photo_file.exists()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 2;
						if (takePhotoType == 1) {
							picturePath = take_photo_file.getPath();
							tv_newcar.setVisibility(View.GONE);
							img_newcar.setVisibility(View.VISIBLE);
						    // The path is replaced by the one mygetsaveimage returns, and that
						    // path is what gets stored and later encoded in Data.
						    picturePath=ImageUtils.mygetsaveimage(picturePath);
							Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
							picString=null;
							picString=picturePath;
							img_newcar.setImageBitmap(bitmap);
							Picexist = "true";
						}else if(takePhotoType==2){
							picturePath = take_photo_file.getPath();
							tv_newcarNum.setVisibility(View.GONE);
							cp_ImageView.setVisibility(View.VISIBLE);
						    picturePath=ImageUtils.mygetsaveimage(picturePath);
							Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
							carNumPic=null;
							carNumPic=picturePath;
							cp_ImageView.setImageBitmap(bitmap);
							cpExist=true;
						}else {
							JToast.show(this.getApplicationContext(), "拍照类型错误");
						}
							
				} else {
					Toast.makeText(Activity_NewCar.this, "未发现图片", Toast.LENGTH_LONG)
							.show();
				}

			}
	}

	  private  void destoryBimap(){
	        if(photo != null && ! photo.isRecycled()){
	            photo.recycle();
	            photo = null;
	        }
	    }
	/**
	 * 保存到本地数据库
	 * 
	 */
	private void save() {
		// Validates in a fixed order and stops at the first failure with a toast; only when every
		// check passes is a row created or updated.
		isNet();
		// Dateclear blanks the time, so when TimeDate has not answered yet the local clock fills
		// it in here.
		if (tv_time.getText().toString().trim().equals("")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			timedata = simpleDateFormat.format(new Date());
			tv_time.setText(timedata);
		}
		if (tv_cartype.length() == 0) {

			JToast.show(Activity_NewCar.this, "请选择类型");

		} else if (edt_distance.length() == 0) {

			JToast.show(Activity_NewCar.this, "请填写里程数");

		
		} else if (edt_distance.getText().toString().trim().equals("0")) {

			JToast.show(Activity_NewCar.this, "里程数不能为0，请重新填写");

		} 
		else if(!cpExist) {
			JToast.show(Activity_NewCar.this, "请拍摄车牌号");
		}
		else if (Picexist == null) {

			JToast.show(Activity_NewCar.this, "请拍摄里程表");

		} else if (tv_renwu.length() == 0||tv_renwu.getText().equals("请选择")) {
			JToast.show(this, "请选择任务");

		} else {
			bean = new CarUserBean3();
			// Boarding: a new row with update "0" and colorupdate "no", which initdata reads as an
			// open trip the next time the screen opens.
			if (type) {
				bean.setStartTime(tv_time.getText().toString());
				bean.setStartLatitude(String.valueOf(x));// 上车纬度
				bean.setStartLongtitude(String.valueOf(y));// 上车经度
				bean.setCarNumberID(id);
				bean.setStartPic(picString);
				bean.setCarNumberPic1(carNumPic);
				bean.setTemp(isTempCar);
				bean.setStartMileage(Integer.parseInt(edt_distance.getText()
						.toString()));
				bean.setUpdate("0");
				bean.setColorupdate("no");
				bean.setCarNumber(tv_number.getText().toString());
				bean.setCarRenWu(tv_renwu.getText().toString());
				try {
					dao.create(bean);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} catch (SQLException e) {
					JToast.show(this, "增加失败");
				}
			} else {
				// Alighting: completes the open row at index i instead of creating a new one.
				try {
					if (carlist.size() == 0) {
						JToast.show(Activity_NewCar.this, "您未曾保存过上车记录");
					} else if (carlist.get(i).getUpdate().equals("1")) {
						JToast.show(Activity_NewCar.this, "已经填写了本次下车记录");
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						// n is the end mileage and m the start mileage. Example: start 12000 and
						// entry 11950 give -50, which is rejected; an entry of 12080 passes.
						int n = Integer.valueOf(edt_distance.getText()
								.toString());
						int m = carlist.get(i).getStartMileage();
						if (n - m < 0) {

							JToast.show(Activity_NewCar.this, "下车里程数不能小于上车里程数");

						}else {
							// Seconds between the stored start time and the shown time; a negative
							// value means the chosen end time is before the start.
							int timecha = initDaojishi(carlist.get(i).getStartTime(), tv_time.getText().toString());
							if (timecha<0) {
								JToast.show(Activity_NewCar.this, "您的上车时间晚于下车时间");
							}else {

								carlist.get(i).setEndLatitude(String.valueOf(x));// 下车纬度
								carlist.get(i).setEndTime(tv_time.getText().toString());// 下车时间
								carlist.get(i).setEndLongtitude(String.valueOf(y));// 下车经度
								carlist.get(i).setEndPic(picString);/*下车里程表*/
								carlist.get(i).setCarNumberPic2(carNumPic);/*下车车牌号*/
								carlist.get(i).setTemp(isTempCar);
								carlist.get(i).setEndMileage(Integer.parseInt(edt_distance.getText().toString()));
								carlist.get(i).setUpdate("1");
								// The car number chosen now is used only when the boarding row has
								// no id.
								if (carlist.get(i).getCarNumberID() == null) {
									carlist.get(i).setCarNumberID(id);
									carlist.get(i).setCarNumber(tv_number.getText().toString());
								}
								carlist.get(i).setCarRenWu(tv_renwu.getText().toString());
								// Written with update "1" before any upload, so the completed trip
								// stays on the device when the upload is skipped or fails.
								dao.update(carlist.get(i));
								// Network state is checked again because it may have changed since
								// the screen opened.
								isNet();
								NetType();
								if (ni != null) {
									if (carlist.get(i).getCarNumber().equals("")||carlist.get(i).getCarNumber().equals("请选择")) {
										JToast.show(Activity_NewCar.this, "未选择车牌，请选择车牌在提交");
									}else {
										// Wi-Fi uploads at once and mobile data asks first; for
										// any other network type internt keeps its previous value,
										// which may match neither.
										if ("wifi".equals(internt)) {
											Submit(i);
										}
										if ("mobile".equals(internt)) {
											Dialog();
										}
									}
								} else {
									// Offline: tells the user the trip is stored locally and
									// closes the screen.
									Dialog1();
								}
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					System.out.println("NumberFormatException");
				} catch (SQLException e) {
					e.printStackTrace();
					System.out.println("SQLException");
				}
			}
		}
	}

	/**
	 * 通过bitmap图片输出得到base64字符串
	 * 
	 * @param bitmap
	 * @param bitmapQuality
	 * @return
	 */
	public static String bitmaptoBase64(Bitmap bitmap, int bitmapQuality) {
		// Returns an empty string for a null bitmap; otherwise compresses to JPEG at the given
		// quality, 0 to 100, and Base64-encodes the bytes with flags 0.
		String string = null;
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, 0);
		System.out.println(string);
		return string;
	}

	/**
	 * 获得系统时间
	 */
	public void TimeDate() {

		// Fills tv_time from the server's getNowTime response and falls back to the local clock
		// when the JSON lacks "time", the request fails or there is no network; with an empty key
		// nothing is set.
		isNet();
		if (!key.equals("")) {

			if (ni != null) {

				if (OA_Application.getInstance().key != null) {
					key = OA_Application.getInstance().key;
				}

				String url = OA_Application.getInstance().HTTP
						+ "phone5_24.do?method=getNowTime&key="
						+ key;
				HttpUtil.get(url, new MyJsonResponseHandler(url, this,
						OA_Application.getInstance().Charset) {

					@Override
					public void onExecute(JSONObject response) {

						try {
							System.out.println(response);
							timedata = response.getString("time");
							System.out.println(response);
							tv_time.setText(timedata);

						} catch (JSONException e) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							timedata = simpleDateFormat.format(new Date());
							tv_time.setText(timedata);
						}
						super.onExecute(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {
						super.onFailure(statusCode, headers, responseBody, e);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						timedata = simpleDateFormat.format(new Date());
						tv_time.setText(timedata);
					}
				});

			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				timedata = simpleDateFormat.format(new Date());
				tv_time.setText(timedata);
			}
		}

	}

	/**
	 * Same time request as TimeDate, but on success it acts on the status left in falg by Submit:
	 * 1 marks row arg0 as uploaded, stamps it with the time, returns result 10 and finishes; any
	 * other value shows info.
	 */
	public void TimeDate1(final int arg0) {

		if (!key.equals("")) {

			if (ni != null) {

				if (OA_Application.getInstance().key != null) {
					key = OA_Application.getInstance().key;
				}

				String url = OA_Application.getInstance().HTTP
						+ "phone5_24.do?method=getNowTime&key="
						+ key;
				HttpUtil.get(url, new MyJsonResponseHandler(url, this,
						OA_Application.getInstance().Charset) {
					@Override
					public void onExecute(JSONObject response) {
						try {
							timedata = response.getString("time");
							System.out.println(response);
							if (falg == 1) {
								try {
									carlist.get(arg0).setColorupdate("yes");
									carlist.get(arg0).setNowTime(timedata);
									dao.update(carlist.get(arg0));
									Intent it = new Intent();
									it.putExtra("type", type);
									it.putExtra("ceshi", "asdasdasdasd");
									System.out.println("activity  发送" + type);
									setResult(10, it);
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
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
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				timedata = simpleDateFormat.format(new Date());
				tv_time.setText(timedata);
			}
		}
	}

	/**
	 * Stores the active network in ni; the return value also requires a connected or connecting
	 * state, but callers in this class test ni directly.
	 */
	public boolean isNet() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			System.out.println("ld网络连接成功");
		} else {
			System.out.println("ld网络连接失败");
		}
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Resets number, time, task and both photo slots, then requests a fresh location and time, so
	 * a cleared form gets new coordinates and a new timestamp.
	 */
	public void Dateclear() {

		tv_number.setText("");
		tv_time.setText("");
		tv_renwu.setText("");

		img_newcar.setVisibility(View.INVISIBLE);
		tv_newcar.setVisibility(View.VISIBLE);
		Picexist = null;
		picString = null;
		cp_ImageView.setVisibility(View.INVISIBLE);
		tv_newcarNum.setVisibility(View.VISIBLE);
		cpExist = false;
		carNumPic = null;
		initLocation();
		TimeDate();

	}

	/**
	 * Every case matches a view registered in init or initActionBar.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.swich_ImageView:
			if (isTempCar) {
				isTempCar = false;
				swich_ImageView.setImageResource(R.drawable.push_close);
			} else {
				isTempCar = true;
				swich_ImageView.setImageResource(R.drawable.push_open);
			}
			break;
		case R.id.linear_newcar:
			// On a boarding form the type list opens; on an alighting form the user must first
			// confirm through Dialoginfo.
			if (type) {
				Dialog1(data,1);
			} else {
				Dialoginfo();
			}
			break;
		case R.id.linear_carRenWu:
			Dialog1(renwudata,3);
			break;
		case R.id.tv_number:
			// The car number list comes only from the server, so it needs a network.
			isNet();
			NetType();
			if (ni != null) {
				Upload();
			} else {
				JToast.show(Activity_NewCar.this, "无网络无法获取");
			}
			break;
			case R.id.cp_LinearLayout:
				 destoryBimap();
				toTakePhoto(2);
				break;
		case R.id.li_newcar:
			destoryBimap();
			toTakePhoto(1);
			break;
		case R.id.submit_Button_newcar:
			save();
		default:
			break;
		}
	}
	/**
	 * Target file for the pending camera capture; onActivityResult reads it back.
	 */
	File take_photo_file;

	/**
	 * Creates an empty file under the oa folder on external storage and starts the camera with
	 * that file as output. The name uses yyyyMMdd_kkmmss with kk as a 1 to 24 hour, so two photos
	 * in the same second reuse one name; the old file is deleted first. If createNewFile throws,
	 * the camera is not started and takePhotoType is left unchanged.
	 */
	private void toTakePhoto(int type) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DateFormat df = new DateFormat();
			String name = df.format("yyyyMMdd_kkmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";
			String saveDir = Environment.getExternalStorageDirectory() + "/oa";
			File dir = new File(saveDir);
			if (!dir.exists())
				dir.mkdir();
			take_photo_file = new File(saveDir, name);
			take_photo_file.delete();
			if (!take_photo_file.exists()) {
				try {
					take_photo_file.createNewFile();
				} catch (IOException e) {
					return;
				}
			}
			takePhotoType=type;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(take_photo_file));
			setResult(RESULT_OK);
			startActivityForResult(intent, RESULT_TAKE_PHOTO);
		} else
			Toast.makeText(Activity_NewCar.this, "未发现SDCard", Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Back closes the screen with the same slide animation as the left action bar button; the
	 * event still reaches the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns null when decoding fails or the bytes are not an image.
	 */
	public static Bitmap base64toBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = null;
			bitmapArray = Base64.decode(string, 0);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("base64转换bitmap失败");
		}
		return bitmap;
	}

	/**
	 * Maps ConnectivityManager types 1 (TYPE_WIFI) and 0 (TYPE_MOBILE) to internt; the returned 0
	 * also stands for no network, since nettype starts at 0.
	 */
	public int NetType() {
		int nettype = 0;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			nettype = ni.getType();
			if (nettype == 1) {
				internt = "wifi";
				System.out.println("ldwifi");
			} else if (nettype == 0) {
				internt = "mobile";
				System.out.println("ld移动流量");
			}
		}
		return nettype;
	}

	/**
	 * Builds the upload JSON for row arg0 by hand. Task and image values are URL-encoded with the
	 * app charset, other values go in raw, isTempCar is a bare 1 or 0 and every other value is
	 * quoted. Images are JPEG quality 100 in Base64; a missing plate photo is replaced by the
	 * zanwutupian drawable and an odometer path that cannot be decoded becomes an empty string.
	 * Example shape: {"task":"...","startTime":"...","isTempCar":1,...,"carNumberID":"..."}.
	 */
	public String Data(int arg0) {
			
		sBuffer = new StringBuffer();
		sBuffer.append("{");
		sBuffer.append("\"task\":");/*本次任务*/
		try {
			sBuffer.append("\""
					+ URLEncoder.encode(carlist.get(arg0).getCarRenWu(),
							OA_Application.getInstance().Charset) + "\",");
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException");
		}
		sBuffer.append("\"startTime\":");/*上车时间*/
		sBuffer.append("\"" + carlist.get(arg0).getStartTime() + "\",");
		sBuffer.append("\"startLongtitude\":");/*上车经度*/
		sBuffer.append("\"" + carlist.get(arg0).getStartLongtitude() + "\",");
		sBuffer.append("\"startLatitude\":");/*上车纬度*/
		sBuffer.append("\"" + carlist.get(arg0).getStartLatitude() + "\",");
		sBuffer.append("\"startPic\":");/*上车里程表*/
		System.out.println("jSON格式" + sBuffer.toString());
		try {
			sBuffer.append("\""
					+ URLEncoder.encode(bitmaptoBase64(
							BitmapFactory.decodeFile(carlist.get(arg0)
									.getStartPic()),100),
							OA_Application.getInstance().Charset) + "\",");
			/*上车车牌号*/
			sBuffer.append("\"startCarNumberPic\":");
			if (!(carlist.get(arg0).getCarNumberPic1()==null)&&!carlist.get(arg0).getCarNumberPic1().equals("")) {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64(
								BitmapFactory.decodeFile(carlist.get(arg0)
										.getCarNumberPic1()),100),
										OA_Application.getInstance().Charset) + "\",");
			}else {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64( 
								BitmapFactory.decodeResource(getResources(),R.drawable.zanwutupian),
								100), 
								OA_Application.getInstance().Charset) + "\",");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sBuffer.append("\"startMileage\":");/*上车里程表里程数*/
		sBuffer.append("\"" + carlist.get(arg0).getStartMileage() + "\",");
		sBuffer.append("\"isTempCar\":");/*本次是否为临时用车*/
		if (carlist.get(arg0).isTemp()) {
			sBuffer.append("1,");
		} else {
			sBuffer.append("0,");
		}
		// A row not yet completed is sent with empty end fields and no endCarNumberPic key.
		if (!carlist.get(arg0).getUpdate().equals("1")) {

			sBuffer.append("\"endTime\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endLongtitude\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endLatitude\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endPic\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"endMileage\":");
			sBuffer.append("\"" + "" + "\",");
			sBuffer.append("\"carNumberID\":");
			sBuffer.append("\"" + carlist.get(arg0).getCarNumberID() + "\"");

			sBuffer.append("}");
			System.out.println("jSON格式" + sBuffer.toString());
			return sBuffer.toString();

		} else {
			sBuffer.append("\"endTime\":");/*下车时间*/
			sBuffer.append("\"" + carlist.get(arg0).getEndTime() + "\",");
			sBuffer.append("\"endLongtitude\":");/*下车经度*/
			sBuffer.append("\"" + carlist.get(arg0).getEndLongtitude() + "\",");
			sBuffer.append("\"endLatitude\":");/*下车纬度*/
			sBuffer.append("\"" + carlist.get(arg0).getEndLatitude() + "\",");
			sBuffer.append("\"endPic\":");/*下车里程表*/
			try {
				sBuffer.append("\""
						+ URLEncoder.encode(bitmaptoBase64(BitmapFactory
								.decodeFile(carlist.get(arg0).getEndPic()),100),
								OA_Application.getInstance().Charset) + "\",");
				sBuffer.append("\"endCarNumberPic\":");/*下车车牌号*/
				if (!(carlist.get(arg0).getCarNumberPic2()==null)&&!carlist.get(arg0).getCarNumberPic2().equals("")) {
					sBuffer.append("\""
							+ URLEncoder.encode(bitmaptoBase64(
									BitmapFactory.decodeFile(carlist.get(arg0)
											.getCarNumberPic2()),100),
											OA_Application.getInstance().Charset) + "\",");
				}else {
					sBuffer.append("\""
							+ URLEncoder.encode(bitmaptoBase64( 
									BitmapFactory.decodeResource(getResources(),R.drawable.zanwutupian),
									100), 
									OA_Application.getInstance().Charset) + "\",");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sBuffer.append("\"endMileage\":");/*下车里程表里程数*/
			sBuffer.append("\"" + carlist.get(arg0).getEndMileage() + "\",");
			sBuffer.append("\"carNumberID\":");
			sBuffer.append("\"" + carlist.get(arg0).getCarNumberID() + "\"");
			sBuffer.append("}");
			System.out.println("jSON格式" + sBuffer.toString());
			return sBuffer.toString();
		}
	}

	/**
	 * Shows a JProgressDialog, builds the JSON on a new thread because Data decodes and encodes
	 * images, then on the UI thread starts the 70-second cancel timer and posts with a 60-second
	 * client timeout. onStart swaps in customProgressDialog, whose dismiss and cancel also cancel
	 * every request of this activity.
	 */
	public void Submit(final int arg0) {
		if (!key.equals("")) {
			if (OA_Application.getInstance().key != null) {
				key = OA_Application.getInstance().key;
			}
			customProgressDialog = new MyProgressDialog(this,
					R.style.CustomProgressDialog);
			customProgressDialog.setContentView(R.layout.customprogressdialog);
			customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			customProgressDialog.setCancelable(true);
			customProgressDialog.setCanceledOnTouchOutside(false);
			final JProgressDialog progressDialog = JProgressDialog
					.createDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {

					final String url = OA_Application.getInstance().HTTP
							+ "phone5_3.do?method=" + "submitUseCarRecord"
							+ "&key=" + key;
					final RequestParams params = new RequestParams();
					String dataString = Data(arg0);
					params.put("data", dataString);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							/*启动超时计时器*/
							cancelRequestHandler.postDelayed(cancelRequestRunnable, 70000);
							// The 60-second client timeout runs before the 70-second timer, so
							// cancelRequest only fires when the request is still running 10
							// seconds after the client should have given up.
							post(Activity_NewCar.this, url, params,  new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {
								
								@Override
								public void onStart() {
									/* 请求开始 */
									super.onStart();
									/* 取消进度条，显示自定义进度条 */
									if (Activity_NewCar.this != null
											&& !Activity_NewCar.this.isFinishing()
											&& progressDialog != null) {
										// Replaces the plain progress dialog with the custom one
										// once the request really starts; if the screen is
										// finishing, the request is cancelled instead.
										progressDialog.dismiss();
										customProgressDialog.show();
									} else {
										if (httpClient != null) {
											httpClient.cancelRequests(
													Activity_NewCar.this, true);
										}
									}
								}

								@Override
								public void onCancel() {
									super.onCancel();
									if (Activity_NewCar.this != null
											&& !Activity_NewCar.this.isFinishing()) {
										// Cancelling is done by the user dismissing the cancelable
										// dialog; the timer is removed so its timeout toast does
										// not appear afterwards.
										httpClient.cancelRequests(
												Activity_NewCar.this, true);
										customProgressDialog.dismiss();
										JToast.show(Activity_NewCar.this, "上传操作已取消");
										cancelRequestHandler
												.removeCallbacks(cancelRequestRunnable);
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									JToast.show(
											Activity_NewCar.this
													.getApplicationContext(),
											"请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(
											Activity_NewCar.this, true);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									JToast.show(
											Activity_NewCar.this
													.getApplicationContext(),
											"请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(
											Activity_NewCar.this, true);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONArray errorResponse) {
									JToast.show(
											Activity_NewCar.this
													.getApplicationContext(),
											"请求服务器失败，请稍后重试···");
									customProgressDialog.dismiss();
									httpClient.cancelRequests(
											Activity_NewCar.this, true);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// Runs after success or failure; dismissing the custom dialog
									// also calls cancelRequests through MyProgressDialog.
									customProgressDialog.dismiss();
									cancelRequestHandler
											.removeCallbacks(cancelRequestRunnable);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									try {
										// Status 1 marks the row uploaded (colorupdate "yes"), so
										// initdata no longer treats it as open, and returns result
										// code 10 with the type flag to the caller; any other
										// status shows the server's info text.
										falg = response.getInt("status");
										info = response.getString("info");
										if (falg == 1) {
											JToast.show(	Activity_NewCar.this
													.getApplicationContext(), "上传用车记录成功",1);
											carlist.get(arg0)
													.setColorupdate("yes");
											carlist.get(arg0)
													.setNowTime(timedata);
											dao.update(carlist.get(arg0));
											Intent it = new Intent();
											it.putExtra("type", type);
											it.putExtra("ceshi", "asdasdasdasd");
									        System.out.println("activity  发送" + type);
											setResult(10, it);
											finish();
											overridePendingTransition(	R.anim.push_right_in,
											R.anim.push_right_out);
										} else {
											initDialog(info);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										JToast.show(Activity_NewCar.this
												.getApplicationContext(),
												"服务器返回数据异常");
									} catch (SQLException e) {
										e.printStackTrace();
										JToast.show(Activity_NewCar.this
												.getApplicationContext(),
												"服务器返回数据异常");
									}
								}
							}, 60);
						}
					});
				}
			}.start();
		}
	}
	/* 销毁请求监听器 */
	@Override
	public void finish() {
		// Removes the pending timeout on every close, so cancelRequest cannot toast after the
		// screen is gone.
		super.finish();
		cancelRequestHandler
				.removeCallbacks(cancelRequestRunnable);
	}

	

	/**
	 * Confirmation for uploads over mobile data; uploads row i, the same row save just completed.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("您现在使用的是移动流量是否上传")

				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Submit(i);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Only reached when offline; the row is already stored, so confirming just closes the screen.
	 */
	public void Dialog1() {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("本次用车记录已保存在手机，请于三天内上传。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}).show();
	}

	/**
	 * Parses the first 19 characters of each yyyy-MM-dd HH:mm:ss string into a Calendar in the
	 * default time zone, after clear() so milliseconds are zero, and returns end minus start in
	 * whole seconds. Example: start 08:00:00 and end 09:30:15 on the same day give 5415.
	 */
	private int initDaojishi(String starttime, String endtime) {
		/**
		 * 先取出时间存放中数据库的时间 进行截取
		 */
		String[] temp=starttime.substring(0, 19).split(" ");
		String date=temp[0];
		String time=temp[1];
		String[] dates=date.split("-");
		int year=Integer.parseInt(dates[0]);
		int month=Integer.parseInt(dates[1]);
		int day=Integer.parseInt(dates[2]);
		String[] times=time.split(":");
		int hour=Integer.parseInt(times[0]);
		int minute=Integer.parseInt(times[1]);
		int second=Integer.parseInt(times[2]);
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.clear();
		startCalendar.set(year, month - 1, day, hour, minute, second);
		long timestart=startCalendar.getTimeInMillis() / 1000;
		
		String[] temp1=endtime.substring(0, 19).split(" ");
		String date1=temp1[0];
		String time1=temp1[1];
		String[] dates1=date1.split("-");
		int year1=Integer.parseInt(dates1[0]);
		int month1=Integer.parseInt(dates1[1]);
		int day1=Integer.parseInt(dates1[2]);
		String[] times1=time1.split(":");
		int hour1=Integer.parseInt(times1[0]);
		int minute1=Integer.parseInt(times1[1]);
		int second1=Integer.parseInt(times1[2]);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.clear();
		endCalendar.set(year1, month1 - 1, day1, hour1, minute1, second1);
		long timeend=endCalendar.getTimeInMillis() / 1000;
		int result_double=(int)(timeend-timestart);
		return result_double;
		}

	 /**
     * 描述：post方式提交
     *
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     * @param timeOut 超时时间，单位：秒
     */
   public  void post(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler,int timeOut) {
        // The timeout is in seconds and is converted to milliseconds; it stays set on the shared
        // client for later requests.
        httpClient.setTimeout(timeOut * 1000);//单位：毫秒
    	httpClient.post(context, url, params, responseHandler);
    }
   
   
	/**
	 * Progress dialog for uploads: closing it in any way cancels this activity's pending requests,
	 * so onFinish, the failure handlers and the user's cancel all stop the upload too.
	 */
	class MyProgressDialog extends JProgressDialog {

		private MyProgressDialog customProgressDialog;

		public MyProgressDialog(Context context, int theme) {
			super(context, theme);
		}

		public MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			httpClient.cancelRequests(Activity_NewCar.this, true);
			super.dismiss();
		}

		@Override
		public void cancel() {
			httpClient.cancelRequests(Activity_NewCar.this, true);
			super.cancel();
		}

		/**
		 * Starts the frame animation that is the background of loadingImageView, so the layout
		 * containing that view must be set before the dialog gains focus, as Submit does.
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			if (this == null) {
				return;
			}
			ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * 请求取消操作
	 */
	private void cancelRequest() {
		// Run by the 70-second timer; it cancels requests, and the timeout toast appears only when
		// the custom dialog is still showing and the screen is not finishing.
		httpClient.cancelRequests(this, true);
		if (this != null && !this.isFinishing() && customProgressDialog != null
				&& customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			JToast.show(
					this.getApplicationContext(),
					"请求服务器超时，请检查网络后重试···");
		}
	}

	/**
	 * 自定义HttpClient参数配置
	 */
	private void initHttpClientConfig() {
		// Registers https on 443 and http on 80, sets a 10-second default timeout, allows circular
		// redirects and sends browser-like Accept, language, encoding, user agent and
		// XMLHttpRequest headers on every request.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("https", sf, 443));
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		httpClient = new AsyncHttpClient(schReg);
		// 设置超时时间
		httpClient.setTimeout(10000);
		httpClient.setSSLSocketFactory(sf);
		httpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		httpClient
				.addHeader(
						"Accept",
						"application/x-ms-application, image/jpeg, application/xaml+xml, image/gif, image/pjpeg, application/x-ms-xbap, */*");
		httpClient.addHeader("Accept-Language", "zh-CN");
		httpClient.addHeader("Accept-Encoding", "gzip, deflate");
		httpClient
				.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.122 Safari/537.36");
		httpClient.addHeader("x-requested-with", "XMLHttpRequest");

	}
	/**
	 * Shows the server's message text in a dialog that closes only through its button.
	 */
	protected void initDialog(String info2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(info2);
		builder.setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

}
