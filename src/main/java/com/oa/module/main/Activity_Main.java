/*
 * Runs the home screen: a three-page grid of navigation icons with badge counts, a list of sign-up
 * and feedback items, a rolling notice strip, an image carousel, a daily-report reminder and a
 * weather line. onCreate seeds the icon order and then starts a chain of asynchronous requests,
 * where each callback starts the next step. Later steps read fields that earlier steps filled,
 * such as popNumBean, jsonArray and noticeImageBeans. Two Handlers apply results on the main
 * thread, usage counters kept in preferences are uploaded once per new day, and a version check
 * may offer an update.
 */
package com.oa.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.college.Activity_Question;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.module.login.Push_Service;
import com.oa.module.notice.Activity_Notice_Data;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.rule.Activity_Rule_Data;
import com.oa.module.vectoring.Activity_Confirm;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.util.domain.CarUserBean3;
import com.oa.util.domain.DeleteNoticeBean;
import com.oa.util.domain.IconOrderingBean;
import com.oa.util.domain.InvoiceBean;
import com.oa.util.domain.NoticeImageBean;
import com.oa.util.domain.PopNumBean;
import com.oa.utils.DataFactory;
import com.oa.utils.GridViewItemHeightUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UpdateManager;
import com.oa.utils.Util_XML;
import com.oa.view.JProgressDialog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 首页功能
 */
@SuppressLint("SimpleDateFormat")
public class Activity_Main extends SherlockFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Application singleton that supplies the server base URL, key, user id, push id, version and
	 * flags; it is assigned before anything else in onCreate because almost every later step reads
	 * it.
	 */
	OA_Application application;
	/** 查询天气 **/
	private static final String NAMESPACE = "http://WebXml.com.cn/";
	/**
	 * URL and SOAP_ACTION are used only by getWeather, and the endpoint is passed through
	 * application.outside before the call.
	 */
	private static String URL = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx?wsdl";
	private static final String METHOD_NAME = "getWeatherbyCityName";
	private static String SOAP_ACTION = "http://WebXml.com.cn/getWeatherbyCityName";
	/**
	 * Number of unfiled daily reports as text, taken from the popNum response; handler message 2
	 * compares it with "0" to pick the title text.
	 */
	private String wtr_day;
	/**
	 * Read by showWeather and put at the front of the SOAP weather text; the location-based
	 * weather path takes the city from its own response instead.
	 */
	private String city = "长沙";
	private String weatherToday;
	/**
	 * Result node of the last getWeather call, handed straight to parseWeather.
	 */
	private SoapObject detail;
	private TextView tv_main_weather;
	private LinearLayout weather_LineanrLayout;
	private LinearLayout WTR_LinearLayout;
	private ImageView weather_ImageView;
	private TextView wtr_Detail_TextView;
	private TextView tv_main_wtr_title;
	// 用户信息
	private ImageView left_Button, right_Button;
	/**
	 * Shared between two preference files: onCreate points it at "key", and initNetworkTimes
	 * repoints it at "usetimes", whose upload callback then edits whatever this field holds.
	 */
	private SharedPreferences sharedPreferences;
	// 百度定位
	private LocationClient mLocClient;
	/**
	 * Registered in startRequestLocation and unregistered in stopRequestLocation once the first
	 * result arrives.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/** 考试报名 **/
	private JSONArray jsonArray;
	private ListView listView;
	private Adapter_Main adapter_main;
	/**
	 * Shown by the popNum and notice requests only while isContinue is false, and by the image
	 * requests every time; the image request's onFinish dismisses it.
	 */
	private JProgressDialog progressDialog;

	/** 轮播新闻 **/
	private ArrayList<View> arrayList_news;

	/**
	 * Rolling notice strip; its pages are rebuilt from jsonArray_notice on each notice response.
	 */
	private AutoScrollViewPager pager_news;
	private Adapter_News adapter_News;
	/**
	 * Three dots under the icon pager, one per page of MyFragmentPagerAdapter.
	 */
	private ImageView[] circle_tips;
	private ViewGroup circle_main;
	private ViewGroup group;
	/**
	 * pager_main holds the three icon pages, and mPager holds the image carousel fed by
	 * GoogleMusicAdapter.
	 */
	private AutoScrollViewPager pager_main, mPager;
	private Push_Service service;
	/**
	 * Replaced by a new object on each popNum success; setPop and setPop1 change it in place and
	 * rebuild the grid adapters. setPop reads it without a null check, so a popNum response must
	 * have arrived first.
	 */
	private PopNumBean popNumBean;

	/**
	 * Car and invoice DAOs come from separate database helpers; notice deletions and icon order
	 * share the main helper.
	 */
	Dao<CarUserBean3, Integer> dao_car;
	Dao<InvoiceBean, Integer> dao_invoice;
	Dao<DeleteNoticeBean, Integer> dao_notice;
	Dao<IconOrderingBean, Integer> dao;
	/**
	 * carnumber counts car rows whose colorupdate equals "no"; invoicenumber counts every invoice
	 * row. Both become badge numbers in popNumBean.
	 */
	int carnumber;
	int invoicenumber;
	private List<CarUserBean3> carbean;
	private List<InvoiceBean> invoiceBean;
	/**
	 * Set in onCreate and returned by getInstance, so other classes reach the most recently
	 * created home screen.
	 */
	static Activity_Main activity_Main;
	private Fragment_Main_Two fragment_Main_Two;
	private Fragment_Main_One fragment_Main_One;
	private Fragment_Main_Three fragment_Main_Three;
	private MyFragmentPagerAdapter pagerAdapter;

	/**
	 * Carousel dots, one per image in noticeImageBeans, kept in step by onPageSelected.
	 */
	private ImageView[] tips;
	private Adapter_Navigate_GridView adapter_one;
	private Adapter_Navigate_GridView adapter_two;
	private Adapter_Navigate_GridView adapter_three;

	/**
	 * Icon order for the current user, sorted by position; MyFragmentPagerAdapter slices it into
	 * pages.
	 */
	private List<IconOrderingBean> beans;
	private List<NoticeImageBean> noticeImageBeans;
	/**
	 * Image count from the last non-empty image response; GoogleMusicAdapter wraps positions by
	 * it.
	 */
	private int imgNum;

	/**
	 * Carousel adapter, rebuilt by the image request and by handler message 888.
	 */
	private FragmentPagerAdapter mAdapter;

	/**
	 * initView must run before initBeans, because initFragmentViewPager sets its adapter on
	 * pager_main, which initView looks up. initBeans also starts the network chain through
	 * initNetWork_popNum.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_Main = this;
		application = OA_Application.getInstance();
		// Only configures the location client here; locating starts later, in
		// startRequestLocation.
		initLocation();
		progressDialog = JProgressDialog.createDialog(this);
		// 初始化actionbar
		initActionBar();
		try {
			dao_car = application.getDataHelper_Car().getDao(
					CarUserBean3.class);
			dao_invoice = application.getDataHelper_Invoice().getDao(
					InvoiceBean.class);
			dao_notice = application.getDataHelper().getDao(
					DeleteNoticeBean.class);
			dao = application.getDataHelper().getDao(IconOrderingBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化异常");
		}

		// With the force flag set, the version check runs at once. Otherwise it runs after the
		// image request gets a response.
		if (application.isForceUpdate) {
			// 检查新版本，强制更新
			checkUpdate();
		}

		// Saves the current application key under "key" in the "key" preference file; commit
		// writes synchronously before the layout is set.
		sharedPreferences = getSharedPreferences("key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("key", OA_Application.getInstance().key);
		editor.commit();
		setContentView(com.example.log.R.layout.activity_main);
		arrayList_news = new ArrayList<View>();
		// Gives whatOption an array to measure before the first notice response replaces it.
		jsonArray_notice = new JSONArray();
		// 初始化控件
		initView();
		// Also starts the network chain, through initNetWork_popNum at its end.
		initBeans();
		// 每天首次进入时弹出提醒页
		initPop();

		// 显示调查题
		if (application.isShowRemind == 1) {
			// 今日未提交
			Intent intent = new Intent(this, Activity_Confirm.class);
			// isShowRemind 1 opens the confirmation page and 2 the thanks page; any other value
			// opens neither.
			startActivity(intent);
		} else if (application.isShowRemind == 2) {
			// 今日已提交
			Intent intent = new Intent(this, Activity_Thanks.class);
			startActivity(intent);

		}
	}

	/**
	 * Shows the safety reminder at most once per calendar day. Today's yyyy-MM-dd string is
	 * compared with the date stored under "warm"/"date" and is saved before the page starts, so a
	 * second onCreate on the same day skips it.
	 */
	private void initPop() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = simpleDateFormat.format(new Date());
		// For example, a stored "2024-05-01" and a today of "2024-05-02" differ, so the reminder
		// opens and the stored date becomes "2024-05-02".
		if (!Util_XML.getStringValue("warm", "date", "").equals(date)) {
			Util_XML.setValue("warm", "date", date);
			Intent intent = new Intent(this, Activity_SafeWarn.class);
			// Passes on the content and type extras from the launching intent; when they are
			// missing, getStringExtra gives null and null is passed on.
			intent.putExtra("content", getIntent().getStringExtra("content"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Loads the current user's icon rows ordered by position ascending. When there are none, the
	 * defaults from DataFactory are inserted one row each, so the next launch reads the saved
	 * order instead of seeding again.
	 */
	public void initBeans() {
		try {
			beans = dao.queryBuilder().orderBy("position", true).where()
					.eq("userID", application.userid).query();
			// A null or empty result both count as a first run for this user id.
			if (beans == null || beans.size() == 0) {
				System.out.println("没有和ID相符的数据，开始数据初始化");
				beans = DataFactory.initNavigationData(application.userid);
				for (int a = 0; a < beans.size(); a++) {
					dao.create(beans.get(a));
				}
			}
			// Needs beans filled: pages one and two read indexes 0 to 15, so the list must hold at
			// least 16 icons.
			initFragmentViewPager();

		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}

		// Runs even after a database failure, so the request chain starts whether or not the icon
		// pager was built.
		initNetWork_popNum();
	}

	/**
	 * Creates a new UpdateManager on each call and asks it to check update info; checkUpdate calls
	 * it only when the server version is higher.
	 */
	public void banben() {

		// 检查更新
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();

	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getCurrentVersion() {
		// Returns this package's versionName, which checkUpdate splits on dots and compares
		// segment by segment.
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Kept as the result when the package lookup throws NameNotFoundException.
		String curVersionName = "1.0";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			curVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return curVersionName;
	}

	/**
	 * 初始化签到，新闻动画，考试报名控件
	 */
	private void initView() {
		// Caches the views that later callbacks write to; the report and weather areas send taps
		// to this activity's onClick.
		WTR_LinearLayout = (LinearLayout) findViewById(R.id.WTR_LinearLayout);
		WTR_LinearLayout.setOnClickListener(this);

		mPager = (AutoScrollViewPager) findViewById(R.id.pager);
		weather_LineanrLayout = (LinearLayout) findViewById(R.id.weather_LineanrLayout);
		weather_LineanrLayout.setOnClickListener(this);
		tv_main_wtr_title = (TextView) findViewById(R.id.tv_main_wtr_title);
		tv_main_weather = (TextView) findViewById(R.id.tv_main_weather);
		wtr_Detail_TextView = (TextView) findViewById(R.id.wtr_Detail_TextView);
		listView = (ListView) findViewById(R.id.lv_main_baoming);
		pager_news = (AutoScrollViewPager) findViewById(R.id.pager_news);

		weather_ImageView = (ImageView) findViewById(R.id.weather_ImageView);
		pager_main = (AutoScrollViewPager) findViewById(R.id.pager_main);
		// With three pages, a limit of 2 keeps all three fragments alive, so badge refreshes and
		// height messages can reach every grid.
		pager_main.setOffscreenPageLimit(2);
	}

	/** 设置小圆点状态 **/
	private void setImageBackground(ImageView[] noticeImageView, int selectItems) {

		// Gives the selected index the focused drawable and every other dot the unfocused one; an
		// index outside the array leaves all dots unfocused.
		for (int i = 0; i < noticeImageView.length; i++) {
			if (i == selectItems) {
				noticeImageView[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				noticeImageView[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

		}

	}

	/**
	 * 初始化功能图标
	 */
	public void initFragmentViewPager() {
		// 首页的图标Pager
		circle_main = (ViewGroup) this.findViewById(R.id.circle_main);
		// Removing the old dots lets repeated calls keep exactly three dots instead of adding
		// three more each time.
		if (circle_main.getChildCount() != 0) {
			circle_main.removeAllViews();
		}

		// Sizes and margins are in pixels, since LayoutParams takes raw pixel values.
		circle_tips = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10, 0);
			params.setMargins(10, 10, 10, 10);

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);

			circle_tips[i] = imageView;

			if (i == 0) {
				circle_tips[i]
						.setBackgroundResource(R.drawable.page_indicator_focuse);
			} else {
				circle_tips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			circle_main.addView(imageView);
		}

		// A new adapter is made on each call; the listener below moves the focused dot to the
		// selected page.
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager_main.setAdapter(pagerAdapter);
		pager_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setmainImageBackground(circle_tips, arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Starts on page 0 to match the first dot, which is set focused above.
		pager_main.setCurrentItem(0);

	}

	/** 设置小圆点状态 **/
	private void setmainImageBackground(ImageView[] tip, int selectItems) {

		for (int i = 0; i < tip.length; i++) {
			if (i == selectItems) {
				tip[i]
						.setBackgroundResource(R.drawable.page_indicator_focuse);
			} else {
				tip[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

		}

	}

	/**
	 * 设置小圆点
	 */
	public void initTips() {
		// 得到装小圆点的布局
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// Makes one dot per carousel image, with the first focused, and adds them to the viewGroup
		// layout.
		tips = new ImageView[noticeImageBeans.size()];
		for (int i = 0; i < tips.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10, 0);
			params.setMargins(10, 10, 10, 10);

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);

			tips[i] = imageView;

			if (i == 0) {
				tips[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			group.addView(imageView);
		}

	}

	/**
	 * Position counter for the notice strip, wrapped by whatOption to stay within the notice
	 * count.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private JSONArray jsonArray_notice;

	/**
	 * Moves the notice strip to the page number carried in msg.what.
	 */
	public Handler handler_news = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pager_news.setCurrentItem(msg.what);
		}
	};

	/** 计数器加一，线程休息5秒 **/
	public void whatOption() {
		// Advances the counter and wraps it. With 4 notices: 3 becomes 4, 4 is above 3, and
		// subtracting 4 gives 0.
		what.incrementAndGet();
		if (what.get() > jsonArray_notice.length() - 1) {
			// 计数器已满
			what.getAndAdd(-jsonArray_notice.length());
		}
		try {
			// Blocks the calling thread for five seconds, so the caller must not be the main
			// thread.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求网络
	 */

	private void initNetWork_popNum() {
		// Fetches badge counts and the unfiled-report count for this key.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getPopNum&key=" + OA_Application.getInstance().key;
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application
				.getInstance().Charset) {

			@Override
			public void onStart() {
				System.out.println("请求网络:" + url);
				// The dialog appears only during the first pass of the chain; once isContinue is
				// true, the reruns from onStart stay silent.
				if (!isContinue && Activity_Main.this != null
						&& !isFinishing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// A fresh object on each success, so counts from an earlier response do not
				// linger.
				popNumBean = new PopNumBean();

				try {
					// wtr_num is read and message 2 is posted before the other keys, so the report
					// title updates even if a later key is missing and throws.
					wtr_day = response.getString("wtr_num");
					handler.sendEmptyMessage(2);
					popNumBean.setNotice_num(response.getString("notice_num"));
					popNumBean.setAuditing_num(response
							.getString("auditing_num"));
					popNumBean
							.setDispatch_num(response.getString("dispatch_num"));
					popNumBean.setWtr_num(response.getString("wtr_num"));
					popNumBean.setRule_num(response.getString("rule_num"));

					try {
						carbean = new ArrayList<CarUserBean3>();
						invoiceBean = new ArrayList<InvoiceBean>();
						// Local database counts are merged into the server badges: every invoice
						// row, and only the car rows still marked "no".
						invoiceBean = dao_invoice.queryForAll();
						invoicenumber = invoiceBean.size();
						carbean = dao_car.queryBuilder().query();
						carnumber = 0;
						for (int a = 0; a < carbean.size(); a++) {
							// Equality with "no" is case-sensitive, so "No" would not be counted.
							if (carbean.get(a).getColorupdate().equals("no")) {
								carnumber++;

							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// After a SQLException, these keep the field values from the previous count.
					popNumBean.setInvoice_num(String.valueOf(invoicenumber));
					popNumBean.setCar_num(String.valueOf(carnumber));

				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}

				// fragment_Main_One and fragment_Main_Two are read without a null check, so the
				// icon pager must have created them before this response arrives. isAdded skips
				// grids whose fragment is not attached.
				if (fragment_Main_One.isAdded()) {

					adapter_one = new Adapter_Navigate_GridView(
							Activity_Main.this, bean_one, popNumBean);
					fragment_Main_One.gridView
							.setAdapter(adapter_one);
					// Only page one's grid height is recalculated here.
					GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(
							fragment_Main_One.gridView, Activity_Main.this);

				}

				if (fragment_Main_Two.isAdded()) {
					adapter_two = new Adapter_Navigate_GridView(
							Activity_Main.this, bean_two, popNumBean);
					fragment_Main_Two.gridView
							.setAdapter(adapter_two);

				}

				// Page three alone is null-checked before isAdded.
				if (fragment_Main_Three != null && fragment_Main_Three.isAdded()) {
					adapter_three = new Adapter_Navigate_GridView(
							Activity_Main.this, bean_three, popNumBean);
					fragment_Main_Three.gridView
							.setAdapter(adapter_three);
				}

				// The load chain runs in this order: popNum, school list, roll notices, ad images
				// (first time only), push token, usage times, then location. This step is reached
				// on success here and from onFailure, and the notice step is chained from the
				// school request's onFinish, so the chain also runs after a failure.
				initNetWork_School();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				JToast.show(getApplicationContext(), "连接服务器失败，请稍后重试···");
				// A failed popNum still continues the chain to the school list.
				initNetWork_School();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
								  JSONObject errorResponse) {
				// Routes JSON error bodies to the string overload, so both kinds of failure toast
				// once and continue the chain.
				onFailure(statusCode, headers, (String) null, e);
			}
		});
	}

	/** 显示学院信息 **/
	private void initNetWork_School() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_2.do?method=getSchoolInfo&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url,
				new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {

					@Override
					public void onStart() {
						super.onStart();
						System.out.println("请求网络：" + url);
					}

					/**
					 * 当有网络请求处理完成时，调用该方法处理主线程想处理的事件：
					 */
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the notice strip loads
						// either way.
						initNetWork_Notice();
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseBody, Throwable e) {
						// Failure only shows a toast; the list keeps its earlier contents.
						JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");

					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONArray response) {

						super.onSuccess(statusCode, headers, response);

						// Holds the items actually shown. The click listener, handler case 3 and
						// onActivityResult all index into this same array by position.
						jsonArray = new JSONArray();

						for (int i = 0; i < response.length(); i++) {
							try {
								// Drops any item the current user has dismissed, matched by
								// noticeID and userID in the local deletion table.
								List<DeleteNoticeBean> beans = dao_notice
										.queryBuilder()
										.where()
										.eq("noticeID",
												response.getJSONObject(i)
														.getString("id"))
										.and()
										.eq("userID",
												OA_Application.getInstance().userid)
										.query();
								if (beans == null || beans.size() <= 0) {
									// 如果没有 就 显示在主页面
									jsonArray.put(response.getJSONObject(i));

								}
							} catch (SQLException e) {
								JToast.show(getApplicationContext(), "数据异常");
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							}
						}
						// The handler is handed to the adapter; message 3 on it removes the item
						// at arg1 and records the deletion.
						adapter_main = new Adapter_Main(Activity_Main.this,
								R.layout.listview_main, jsonArray, handler);
						listView.setAdapter(adapter_main);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {

								try {
									// The type "feedback" opens the questionnaire; any other type
									// opens the sign-up page.
									if (jsonArray.getJSONObject(position)
											.getString("type")
											.equals("feedback")) {
										Intent intent = new Intent(
												Activity_Main.this,
												Activity_Question.class);
										// Feedback passes id as a string, and the sign-up branch
										// passes it as an int through getInt, which also parses
										// numeric strings.
										intent.putExtra("id", jsonArray
												.getJSONObject(position)
												.getString("id"));
										intent.putExtra(
												"agreementurl",
												jsonArray
														.getJSONObject(
																position)
														.getString(
																"agreementurl"));
										intent.putExtra(
												"servertype",
												jsonArray
														.getJSONObject(
																position)
														.getString(
																"servertype"));
										// Request code 7 ties this launch to the removal in
										// onActivityResult.
										startActivityForResult(intent, 7);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);

									} else {
										Intent intent = new Intent(
												Activity_Main.this,
												Activity_BaoMing.class);
										intent.putExtra("id", jsonArray
												.getJSONObject(position)
												.getInt("id"));
										intent.putExtra("type", jsonArray
												.getJSONObject(position)
												.getString("type"));
										intent.putExtra(
												"agreementurl",
												jsonArray
														.getJSONObject(
																position)
														.getString(
																"agreementurl"));
										intent.putExtra(
												"servertype",
												jsonArray
														.getJSONObject(
																position)
														.getString(
																"servertype"));
										startActivityForResult(intent, 7);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);

									}
								} catch (JSONException e) {
									JToast.show(getApplicationContext(), "服务器返回数据异常");
								}

							}
						});

						ListViewItemHeightUtil
								.setListViewHeightBasedOnChildren(listView);

					}
				});

	}

	/**
	 * 新闻轮播图(仅有两条 则循环四次)
	 */
	private void initNetWork_Notice() {

		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getRollNotice&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {

			@Override
			public void onStart() {
				super.onStart();
				// Uses the same first-pass guard as the popNum request.
				if (!isContinue && Activity_Main.this != null
						&& !isFinishing()) {
					progressDialog.show();
				}
				System.out.println("请求网络：" + url);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseBody, Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
				// isfirst makes the image request start at most once per activity instance, after
				// either outcome of this request.
				if (isfirst) {
					initNetWork();
					isfirst = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
								  JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LayoutInflater inflater = LayoutInflater
						.from(Activity_Main.this);

				arrayList_news = new ArrayList<View>();
				jsonArray_notice = new JSONArray();
				// Exactly two notices are repeated to four pages, using indexes 0, 1, 0, 1.
				if (response.length() == 2) {
					for (int i = 0; i < 4; i++) {
						try {
							jsonArray_notice.put(response.getJSONObject(i % 2));
						} catch (JSONException e) {
							JToast.show(getApplicationContext(), "json数据异常");
						}

					}

				} else {
					// Every other count, including 0 or 1, is used as it is.
					jsonArray_notice = response;

				}

				for (int i = 0; i < jsonArray_notice.length(); i++) {
					View view = inflater.inflate(R.layout.viewpager_main, null);
					view.setBackgroundResource(R.drawable.selector_click);
					TextView tv = (TextView) view
							.findViewById(R.id.vp_main_tv_news);
					WindowManager wm = getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					// Caps text width at screen width minus 65dp. At density 3 on a 1080px screen:
					// 65*3+0.5 = 195.5, which becomes 195, leaving 885px.
					tv.setMaxWidth(width - dip2px(Activity_Main.this, 65));

					final int position = i;
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								JSONObject tmp = jsonArray_notice
										.getJSONObject(position);
								Intent intent = null;
								// Items with a null id do nothing on tap. Type 1 opens notice
								// detail and type 2 opens rule detail.
								if (!tmp.isNull("id")) {
									if (tmp.getInt("type") == 1) {
										intent = new Intent(
												Activity_Main.this,
												Activity_Notice_Data.class);
									}
									if (tmp.getInt("type") == 2) {
										intent = new Intent(Activity_Main.this,
												Activity_Rule_Data.class);
									}
									intent.putExtra("index", 0);
									intent.putExtra("id", tmp.getString("id"));
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);

								}
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "json数据异常");
							}
						}
					});
					try {
						tv.setText(jsonArray_notice.getJSONObject(i).getString(
								"name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					arrayList_news.add(view);
				}
				adapter_News = new Adapter_News(arrayList_news);

				pager_news.setAdapter(adapter_News);
				pager_news.setInterval(5000);
				pager_news.startAutoScroll();
				// 1073741823 is 2^30-1. Subtracting its remainder gives a multiple of the count,
				// for example 1073741823 % 4 = 3, so the strip starts at 1073741820.
				pager_news.setCurrentItem(1073741823 - 1073741823
						% adapter_News.getCount());

				if (isfirst) {
					initNetWork();
					isfirst = false;
				}
			}
		});

	}

	/**
	 * 获取广告轮播图片
	 */
	private void initNetWork() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_0.do?method=getAdImageUrl&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown here on every pass, without the isContinue guard.
				if (Activity_Main.this != null && !isFinishing()) {
					progressDialog.show();
				}
				System.out.println("请求网络：" + url);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Marks the first full pass as done: onStart will rerun the chain, and the popNum
				// and notice dialogs stay hidden.
				isContinue = true;
				if (Activity_Main.this != null && !isFinishing()
						&& progressDialog != null) {
					progressDialog.dismiss();
				}
				// Runs after success or failure, so the push-token step always follows.
				hasPushId();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONArray response) {
				try {
					// An empty array keeps the previous images and imgNum. On a first run
					// noticeImageBeans stays null, so the adapter reports 0 pages.
					if (response.length() > 0) {
						imgNum = response.length();
						noticeImageBeans = new ArrayList<NoticeImageBean>();
						for (int i = 0; i < response.length(); i++) {
							NoticeImageBean bean = new NoticeImageBean();
							bean.setClickable(response.getJSONObject(i)
									.getBoolean("clickable"));
							bean.setDetails(response.getJSONObject(i)
									.getString("details"));
							bean.setUrl(response.getJSONObject(i).getString("url"));
							noticeImageBeans.add(bean);
						}
						initTips();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
				// With images present, getCount is Integer.MAX_VALUE. 1073741823 % 2147483647 is
				// 1073741823, so the carousel starts at item 0.
				mAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
				mPager.setAdapter(mAdapter);
				mPager.setOnPageChangeListener(Activity_Main.this);
				mPager.setInterval(5000);
				mPager.startAutoScroll();
				// 没有图片时数量为0，不能取余
				if (mAdapter.getCount() > 0) {
					// The count is 0 when there are no images, and taking a remainder by 0 would
					// throw.
					mPager.setCurrentItem(1073741823 - 1073741823
							% mAdapter.getCount());
				}
				WindowManager wm = getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				android.view.ViewGroup.LayoutParams params = mPager
						.getLayoutParams();
				// Keeps a 575:277 width-to-height ratio with integer math. For example,
				// 1080*277/575 = 520.
				params.height = width * 277 / 575;
				mPager.setLayoutParams(params);
				// The non-forced version check runs here, after the chain's image step.
				if (!application.isForceUpdate) {
					checkUpdate();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				try {
					// An object response means an error status: status 0 with info "loginout" asks
					// the user to log in again.
					int status = response.getInt("status");
					String info = response.getString("info");
					if (status == 0 && info.equals("loginout")) {
						JToast.show(getApplicationContext(), "请重新登录");
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
				if (!application.isForceUpdate) {
					checkUpdate();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseBody, Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}
		});
	}

	/**
	 * isfirst is cleared once the image request has been started; index is the next image that the
	 * message-888 loop downloads.
	 */
	protected boolean isfirst = true;
	int index = 0;
	/**
	 * Applies results on the main thread: message 1 is the SOAP weather text, 2 the report title,
	 * 3 a list removal and 888 the next image step.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					tv_main_weather.setText(weatherToday);
					break;
				case 2: {
					// "0" shows the nothing-pending text. Any other value is put into the count
					// sentence, for example "3" gives "您有3天未填日报".
					if (wtr_day.equals("0")) {
						tv_main_wtr_title.setText("您没有未填的日报");
						wtr_Detail_TextView.setText("今日事今日毕，好习惯要保持哦！");
					} else {
						tv_main_wtr_title.setText("您有" + wtr_day + "天未填日报");
					}

					break;
				}
				case 3: {
					// 移除指定位置的项，并记录到本地已删除列表
					int position = msg.arg1;
					// Copies every item except position arg1 into a new array, because JSONArray
					// here has no removal.
					JSONArray temp = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						if (position != i) {
							try {
								temp.put(jsonArray.getJSONObject(i));
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "Json数据格式异常");
							}
						} else {
							try {
								// Records the removed id for the current user, so
								// initNetWork_School filters it out on later loads.
								DeleteNoticeBean bean = new DeleteNoticeBean();
								bean.setNoticeID(jsonArray.getJSONObject(i)
										.getString("id"));
								bean.setUserID(OA_Application.getInstance().userid);
								dao_notice.create(bean);
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							} catch (SQLException e) {
								JToast.show(getApplicationContext(),"操作数据库失败");
							}
						}
					}
					// Replacing the array and the adapter keeps the click listener's positions in
					// step with the visible rows.
					jsonArray = temp;
					adapter_main = new Adapter_Main(Activity_Main.this,
							R.layout.listview_main, jsonArray, handler);
					listView.setAdapter(adapter_main);
					ListViewItemHeightUtil
							.setListViewHeightBasedOnChildren(listView);
					break;
				}
				case 888: {
					// 逐张下载图片，全部完成后显示轮播
					if (index < noticeImageBeans.size()) {
						getBitmap(OA_Application.getInstance().HTTP
								+ noticeImageBeans.get(index).getUrl());
					} else {
						// After the last image, the carousel is rebuilt with a three-second
						// interval instead of five.
						mAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
						mPager.setAdapter(mAdapter);
						mPager.setInterval(3000);
						mPager.startAutoScroll();
						mPager.setCurrentItem(1073741823 - 1073741823
								% mAdapter.getCount());
						WindowManager wm = getWindowManager();
						int width = wm.getDefaultDisplay()
								.getWidth();
						android.view.ViewGroup.LayoutParams params = mPager
								.getLayoutParams();
						params.height = width * 277 / 575;
						mPager.setLayoutParams(params);
					}
					break;
				}
			}
		}
	};

	private UpdateManager mUpdateManager;

	/** 图片请求允许的类型 **/
	String[] allowedContentTypes = new String[]{"text/html;charset=" + "utf-8",
			"image/jpeg", "image/x-png", "image/bmp", "image/gif"};

	/**
	 * False until the first image request finishes; onDestroy sets it false again.
	 */
	private boolean isContinue = false;

	/**
	 * Set only when this activity starts the push service, so initNetWork_push stops only a
	 * service it started itself.
	 */
	private boolean isCanStopService = false; //是否能停止service

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater()
				.inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 设置是否显示左边的返回键或者logo
		getSupportActionBar().setHomeButtonEnabled(false);// 左键是否启用，左键可以是返回键或者logo
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);// 设置自定义logo,setDisplayUseLogoEnabled必须为true
		getSupportActionBar().setDisplayShowTitleEnabled(false);// 是否显示title
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);// 设置启用返回键
		getSupportActionBar().setDisplayUseLogoEnabled(false);// 设置启用logo
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		// The left button stays hidden; onClick has no case for its id.
		left_Button.setVisibility(View.INVISIBLE);
		TextView tv = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tv.setText("mJob");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Opens profile, weather or report-query pages; the weather area starts a one-shot
		// location request instead of opening a page.
		switch (v.getId()) {
			case R.id.right_ActionBar_Button:
				Intent intent_Center = new Intent(this,
						Activity_PersonInfoMain.class);
				startActivity(intent_Center);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.weather_LineanrLayout:
				startRequestLocation();
				break;

			case R.id.WTR_LinearLayout:
				Intent intent_WTR = new Intent(Activity_Main.this,
						Activity_WTR_Query.class);
				startActivity(intent_WTR);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;


			default:
				break;
		}
	}

	/**
	 * Icon slices for the three pages, filled in MyFragmentPagerAdapter.getItem and passed again
	 * to each rebuilt grid adapter.
	 */
	private List<IconOrderingBean> bean_one = new ArrayList<>();
	private List<IconOrderingBean> bean_two = new ArrayList<>();
	private List<IconOrderingBean> bean_three = new ArrayList<>();

	/**
	 * 根据url获取图片，保存到当前图片项
	 *
	 * @param url
	 */
	private void getBitmap(String url) {
		// Accepts only responses whose content type is listed in allowedContentTypes; the handler
		// routes others to onFailure.
		HttpUtil.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
			@Override
			public void onStart() {
				super.onStart();
				System.out.println("开始请求" + url);
				// The dialog here is shown without checking isFinishing.
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (Activity_Main.this != null && !isFinishing()) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] binaryData, Throwable error) {
				// A failed download leaves index unchanged and posts nothing, so the image loop
				// stops at that image.
				JToast.show(getApplicationContext(), "请求服务器失败，请稍收重试···");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] binaryData) {
				System.out.println("请求成功");
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				// decodeByteArray returns null for bytes it cannot decode, and that null is stored
				// as the bean's bitmap.
				noticeImageBeans.get(index).setBitmap(bitmap);
				index++;
				handler.sendEmptyMessage(888);
			}
		});
	}

	/**
	 * 监听手机事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: // 监听返回键的情况
				exitDialog();
				return true;// 不再继续后续处理。否则会退出activity。场景：主页面点后退键，提示用户退出程序

			default:
				break;
		}

		// Only Back is consumed; every other key reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, so it rounds: 65dp at density 1.5 is 97.5+0.5 = 98px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 退出对话框
	 */
	private void exitDialog() {
		// Confirming finishes the activity and then kills the process; cancelling only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("您确定退出吗？").setTitle("友情提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
						/**
						 * Kill application
						 */
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 检查推送ID，没有则启动推送服务，否则提交推送ID
	 */
	public void hasPushId() {

		// Without a push id, the service is started and this class makes no token request on this
		// pass; with one, the token is submitted.
		if (OA_Application.getInstance().pushID == null) {
			System.out.println("startservice");
			Intent intent = new Intent(this, Push_Service.class);
			startService(intent);
			// Stays true until a later token request finishes and stops the service.
			isCanStopService = true;
		} else {
			initNetWork_push();
		}
	}

	/**
	 * 提交网络请求
	 */
	public void initNetWork_push() {
		// Submits the push id as the token query parameter.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=submit_pushtoken&key="
				+ OA_Application.getInstance().key + "&token="
				+ OA_Application.getInstance().pushID;
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {

			/**
			 * 当发起网络请求前，调用该方法处理主线程想处理的事件
			 */
			public void onStart() {
				System.out.println("请求网络:" + url);
			};

			/**
			 * 当有网络请求处理完成时，调用该方法处理主线程想处理的事件：
			 */
			public void onFinish() {
				super.onFinish();
				System.out.println("完成");
				// Stops Push_Service only if this activity started it, then clears the flag; a
				// RuntimeException from stopService is only logged.
				if (isCanStopService) {
					try {
						stopService(new Intent(Activity_Main.this,
								Push_Service.class));
						isCanStopService = false;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}

				}

				// Posts the usage upload to the main thread; it leads on to location and weather.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initNetworkTimes();
					}
				});

			};

			/**
			 * 当网络请求成功处理完成后，调用该方法处理主线程想处理的事件：
			 * */
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 0 shows the server's info text as a toast.
					if (response.getInt("status") == 0) {
						JToast.show(Activity_Main.this,
								response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 查询天气
	 */
	private void showWeather() {
		// Looks up weather for the city field, by name rather than by position.
		getWeather(city);
	}

	public void getWeather(String cityName) {
		// 通过SOAP访问WebService
		try {
			// ht.call blocks until the response arrives. Any exception, including a bad city name,
			// is logged and leaves the weather text unchanged.
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			// 设置需调用WebService接口需要传递的参数
			rpc.addProperty("theCityName", cityName);
			// 创建HttpTransportSE对象，传递WebService服务器地址
			HttpTransportSE ht = new HttpTransportSE(OA_Application.getInstance().outside(URL));
			ht.debug = true;
			// 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			// 调用WebService
			ht.call(SOAP_ACTION, envelope);
			// 获取返回的数据
			detail = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty("getWeatherbyCityNameResult");
			// 解析天气数据
			parseWeather(detail);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("请输入正确的城市名称");
		}
	}

	private void parseWeather(SoapObject detail) {
		// Property 6 is read as text, and its second space-separated token follows the city.
		// Property 5 follows the temperature label.
		String date = detail.getProperty(6).toString();
		JLog.e(date);
		weatherToday = city;
		// A property 6 value with no space makes split return one token, so index 1 throws.
		weatherToday += " " + date.split(" ")[1];
		weatherToday += "\n气温：" + detail.getProperty(5).toString();
		handler.sendEmptyMessage(1);
	}

	/**
	 * 初始化百度定位
	 */
	private void initLocation() {
		// Options set GPS, address results and a 5000ms scan span, but the listener stops the
		// client after its first callback.
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client if it was created, so it does not keep running after the
		// activity is gone.
		isContinue = false;
		if (mLocClient != null)
			mLocClient.stop();
	}

	/**
	 * 停止定位
	 */
	private void stopRequestLocation() {
		if (mLocClient != null) {
			// Unregistering first means no further callbacks reach this activity's listener.
			mLocClient.unRegisterLocationListener(myListener); // 注销掉监听
			mLocClient.stop(); // 停止定位服务
		}
	}

	/**
	 * 开始定位
	 */
	private void startRequestLocation() {
		if (mLocClient != null) {
			mLocClient.registerLocationListener(myListener); // 注册监听函数
			mLocClient.start();
			// start alone is not enough; requestLocation issues the actual request.
			mLocClient.requestLocation();
			// 需要调用一次或多次的请求调用才能发起定位请求
			JLog.i("开始定位");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 检查网络接口
		if (isContinue) {
			// Reruns the whole chain on later starts. The first start skips it because onCreate
			// already started the chain. The application's isShowedExam flag is reset on every
			// start.
			initNetWork_popNum();
		}
		OA_Application.getInstance().isShowedExam = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 7 with a result intent changes the list; every other result is
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode = 7 从报名/问卷页面返回，移除对应的项

		JSONArray json = new JSONArray();
		try {
			if (requestCode == 7 && data != null) {
				// Removes every item whose id matches. A missing extra gives 0, which removes only
				// items with id 0.
				int id = data.getIntExtra("id", 0);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.getJSONObject(i).getInt("id") != id) {
						json.put(jsonArray.getJSONObject(i));
					}
				}
				jsonArray = json;
				adapter_main = new Adapter_Main(Activity_Main.this,
						R.layout.listview_main, jsonArray, handler);
				listView.setAdapter(adapter_main);
				ListViewItemHeightUtil.setListViewHeightBasedOnChildren(listView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "Json数据格式异常");
		}

	}

	/**
	 * 初始化天气
	 *
	 * @param location 定位结果
	 */
	private void initNetWork_Weather(BDLocation location) {
		// The location is sent as longitude,latitude in that order.
		String url = OA_Application.getInstance().outside("http://api.map.baidu.com/telematics/v3/weather?location=")
				+ location.getLongitude() + "," + location.getLatitude()
				+ "&output=json&ak=YOUR_BAIDU_AK";
		HttpUtil.get(url, new JsonHttpResponseHandler() {

			/**
			 * 当发起网络请求前，调用该方法处理主线程想处理的事件
			 */
			public void onStart() {
				super.onStart();
				// 不把ak写进日志
				JLog.e("请求网络：" + url.substring(0, url.indexOf("&ak=")));
			};

			/**
			 * 当有网络请求处理完成时，调用该方法处理主线程想处理的事件：
			 */
			public void onFinish() {
				super.onFinish();
			};

			/**
			 * 当网络请求成功处理完成后，调用该方法处理主线程想处理的事件：
			 * */
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JLog.e(response.toString());
				try {
					// Anything but "success" in status shows a failure toast.
					if (response.getString("status").equals("success")) {
						String result = "";
						JSONArray jsonArray = response
								.getJSONArray("results");
						if (jsonArray != null && jsonArray.length() > 0) {
							String city = jsonArray.getJSONObject(0).getString(
									"currentCity");
							JSONArray weatherArray = jsonArray
									.getJSONObject(0).getJSONArray(
											"weather_data");
							if (weatherArray != null && weatherArray.length() > 0) {

								String weather = weatherArray.getJSONObject(0)
										.getString("weather");
								String temperature = weatherArray
										.getJSONObject(0).getString(
												"temperature");
								// Built as "city    weather    temperature". When weather_data is
								// empty, result stays "" and the icon falls back to cloudy.
								result = city + "    " + weather + "    "
										+ temperature;
							}
							tv_main_weather.setText(result);
							// The icon is chosen from the same text that is displayed.
							weather_ImageView.setImageResource(setWeatherImage(result));
						} else {

							JToast.show(getApplicationContext(), "无该城市天气预报数据");
						}
					} else {
						JToast.show(getApplicationContext(), "获取天气失败");
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "Json数据格式异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
			}
		});
	}

	protected int setWeatherImage(String result) {
		// Later matches override earlier ones. For "雷阵雨", the 阵雨 check sets light rain, then 雷
		// sets thunder, so thunder wins.
		int id = 0;
		if (result.contains("晴")) {
			id = R.drawable.qing;
		}
		if (result.contains("多云")) {
			id = R.drawable.duoyun;
		}
		if (result.contains("阴")) {
			id = R.drawable.yin;
		}
		if (result.contains("阵雨")) {
			id = R.drawable.xiaoyu;
		}
		if (result.contains("小雨")) {
			id = R.drawable.xiaoyu;
		}
		if (result.contains("中雨")) {
			id = R.drawable.yu;
		}
		if (result.contains("大雨")) {
			id = R.drawable.yu;
		}
		if (result.contains("暴雨")) {
			id = R.drawable.yu;
		}
		if (result.contains("冰")) {
			id = R.drawable.bing;
		}
		if (result.contains("雷")) {
			id = R.drawable.lei;
		}
		if (result.contains("小雪")) {
			id = R.drawable.xiaoxue;
		}
		if (result.contains("中雪")) {
			id = R.drawable.xue;
		}
		if (result.contains("大雪")) {
			id = R.drawable.xue;
		}
		if (result.contains("暴雪")) {
			id = R.drawable.xue;
		}
		// Text that matches nothing, including "", falls back to the cloudy icon.
		if(id == 0){
			id = R.drawable.duoyun;
		}
		return id;
	}

	/**
	 * A state adapter, so pages can be destroyed and rebuilt. Each getItem call rebuilds its slice
	 * of beans and reassigns the matching fragment field.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;

			switch (arg0) {
				case 0:
					// Page one takes indexes 0 to 7 and page two takes 8 to 15, so beans must hold
					// at least 16 entries.
					bean_one = new ArrayList<IconOrderingBean>();
					for (int i = 0; i < 8; i++) {
						bean_one.add(beans.get(i));
					}

					fragment_Main_One = new Fragment_Main_One(bean_one, main_handler);
					fragment = fragment_Main_One;
					break;
				case 1:
					bean_two = new ArrayList<IconOrderingBean>();
					for (int i = 8; i < 16; i++) {
						bean_two.add(beans.get(i));
					}

					fragment_Main_Two = new Fragment_Main_Two(bean_two, main_handler);
					fragment = fragment_Main_Two;
					break;
				case 2:
					bean_three = new ArrayList<IconOrderingBean>();
					int size;
					size = beans.size();
					// Page three takes everything from index 16 onwards and is empty when there
					// are exactly 16 icons.
					for (int i = 16; i < size; i++) {
						bean_three.add(beans.get(i));
					}
					fragment_Main_Three = new Fragment_Main_Three(bean_three, main_handler);
					fragment = fragment_Main_Three;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The fixed count matches the three dots made in initFragmentViewPager.
			return 3;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Maps the carousel's virtual position back to a dot. For example, position 7 with 3
		// images focuses dot 1.
		setImageBackground(tips, arg0
				% noticeImageBeans.size());
	}

	/**
	 * 获取activity,方便其他消息类获取
	 */
	public static Activity_Main getInstance() {
		// Returns the instance saved in onCreate.
		return activity_Main;
	}

	public void initNetworkTimes() {
		// Posts stored usage counts at most once per new day, then always moves on to location.
		String url = application.HTTP + "/phone5_1.do?method=UseTimes&" + "key="
				+ application.key + "&device=" + "android";
		RequestParams params = new RequestParams();
		// From here on, the shared field points at "usetimes", and the upload callback edits that
		// file.
		sharedPreferences = getSharedPreferences("usetimes", Context.MODE_PRIVATE);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String string = format.format(new Date());
		// The first run stores today's date, so nothing is uploaded until the date changes.
		if (!sharedPreferences.contains("date")) {
			// 首次存值为当前日期
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("date", string);
			editor.commit();
		}
		String times = sharedPreferences.getString("date", "2014-01-01");

		// A differing stored date means the counters belong to an earlier day. When every counter
		// is "0", nothing is posted and location starts at once.
		if (!string.equals(times)) {
			String resule = getTimesResult(sharedPreferences);
			if (resule.equals("")) {
				startRequestLocation();
			} else {
				params.put("keyClaimDataPost", resule);
				HttpUtil.post(url, params, new MyJsonResponseHandler(url,
						Activity_Main.this, "GBK", false) {
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so location starts either
						// way.
						startRequestLocation();
					}

					public void onExecute(JSONObject response) {
						super.onExecute(response);
						try {
							// Status "1" wipes every counter and stores today's date, so counting
							// restarts. Any other status keeps the counters for the next new day.
							if (response.getString("status").equals("1")) {
								SharedPreferences.Editor editor = Activity_Main.this.sharedPreferences.edit();
								editor.clear();
								editor.putString("date", string);
								editor.commit();
							} else {
								JToast.show(Activity_Main.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							JToast.show(Activity_Main.this, "json错误");
						}
					}
				});
			}

		} else {
			startRequestLocation();
		}
	}

	/**
	 * Returns "" when all 21 counters are "0". Otherwise it returns a JSON object text with the
	 * stored date and all 21 counters, each value quoted as a string.
	 */
	public String getTimesResult(SharedPreferences sharedPreferences) {
		String s;
		String mywtr = sharedPreferences.getString("mywtr", "0");
		String jiaban = sharedPreferences.getString("jiaban", "0");
		String qingjia = sharedPreferences.getString("qingjia", "0");
		String tongxunlu = sharedPreferences.getString("tongxunlu", "0");
		String wodecaiwu = sharedPreferences.getString("wodecaiwu", "0");
		String zuixingonggao = sharedPreferences.getString("zuixingonggao", "0");
		String wtrbutian = sharedPreferences.getString("wtrbutian", "0");
		String dingpiao = sharedPreferences.getString("dingpiao", "0");
		String dingdanbiandon = sharedPreferences.getString("dingdanbiandon", "0");
		String yuebaoxiao = sharedPreferences.getString("yuebaoxiao", "0");
		String wodefawen = sharedPreferences.getString("wodefawen", "0");
		String shenpi = sharedPreferences.getString("shenpi", "0");
		String xueyuanbaoming = sharedPreferences.getString("xueyuanbaoming", "0");
		String gerenshezhi = sharedPreferences.getString("gerenshezhi", "0");
		String gongzidan = sharedPreferences.getString("gongzidan", "0");
		String quanxianshezhi = sharedPreferences.getString("quanxianshezhi", "0");
		String jiangjin = sharedPreferences.getString("jiangjin", "0");
		String shebao = sharedPreferences.getString("shebao", "0");
		String ruanjiantuijian = sharedPreferences.getString("ruanjiantuijian", "0");
		String yijianfankui = sharedPreferences.getString("yijianfankui", "0");
		String jiekuanjilu = sharedPreferences.getString("jiekuanjilu", "0");

		// 判断是否为空
		if (mywtr.equals("0") && jiaban.equals("0") && qingjia.equals("0")
				&& tongxunlu.equals("0") && wodecaiwu.equals("0")
				&& zuixingonggao.equals("0") && wtrbutian.equals("0")
				&& dingpiao.equals("0") && dingdanbiandon.equals("0")
				&& yuebaoxiao.equals("0") && wodefawen.equals("0")
				&& shenpi.equals("0") && xueyuanbaoming.equals("0")
				&& gerenshezhi.equals("0") && gongzidan.equals("0")
				&& quanxianshezhi.equals("0") && jiangjin.equals("0")
				&& shebao.equals("0") && ruanjiantuijian.equals("0")
				&& yijianfankui.equals("0") && jiekuanjilu.equals("0")) {
			// The empty string tells initNetworkTimes to skip the upload.
			s = "";
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			// Values are inserted exactly as stored, with no escaping. A stored count "3" becomes
			// "mywtr":"3".
			buffer.append("\"date\":\"" + sharedPreferences.getString("date", "2014-01-01")
					+ "\",");
			buffer.append("\"mywtr\":\"" + mywtr + "\",");
			buffer.append("\"jiaban\":\"" + jiaban + "\",");
			buffer.append("\"qingjia\":\"" + qingjia + "\",");
			buffer.append("\"tongxunlu\":\"" + tongxunlu + "\",");
			buffer.append("\"wodecaiwu\":\"" + wodecaiwu + "\",");
			buffer.append("\"zuixingonggao\":\"" + zuixingonggao + "\",");
			buffer.append("\"wtrbutian\":\"" + wtrbutian + "\",");
			buffer.append("\"dingpiao\":\"" + dingpiao + "\",");
			buffer.append("\"dingdanbiandon\":\"" + dingdanbiandon + "\",");
			buffer.append("\"yuebaoxiao\":\"" + yuebaoxiao + "\",");
			buffer.append("\"wodefawen\":\"" + wodefawen + "\",");
			buffer.append("\"shenpi\":\"" + shenpi + "\",");
			buffer.append("\"xueyuanbaoming\":\"" + xueyuanbaoming + "\",");
			buffer.append("\"gerenshezhi\":\"" + gerenshezhi + "\",");
			buffer.append("\"gongzidan\":\"" + gongzidan + "\",");
			buffer.append("\"quanxianshezhi\":\"" + quanxianshezhi + "\",");
			buffer.append("\"jiangjin\":\"" + jiangjin + "\",");
			buffer.append("\"shebao\":\"" + shebao + "\",");
			buffer.append("\"ruanjiantuijian\":\"" + ruanjiantuijian + "\",");
			buffer.append("\"yijianfankui\":\"" + yijianfankui + "\",");
			buffer.append("\"jiekuanjilu\":\"" + jiekuanjilu + "\"");
			buffer.append("}");
			s = buffer.toString();
		}
		return s;
	}

	/**
	 * Handles one result per start: every path ends in stopRequestLocation.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null location shows the retry text; tapping the weather area starts a new request.
			if (location == null) {
				tv_main_weather.setText("很抱歉，查询天气失败。点击可重试！");
				stopRequestLocation();
				return;
			}
			try {
				// The weather request has already been sent when the city log throws on a null
				// city, but the retry text still replaces the line until the response arrives.
				initNetWork_Weather(location);
				JLog.e("定位地址:" + location.getCity().substring(0, location.getCity().length() - 1));
			} catch (NullPointerException e) {
				tv_main_weather.setText("很抱歉，查询天气失败。点击可重试！");
				stopRequestLocation();
				return;
			}
			stopRequestLocation();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Resizes the icon pager to fit one page's grid: 111, 222 and 333 read the grids of pages one,
	 * two and three.
	 */
	Handler main_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 111:
					android.view.ViewGroup.LayoutParams params = pager_main
							.getLayoutParams();
					// The measured grid height is doubled to give the pager height.
					params.height = GridViewItemHeightUtil
							.getGridViewHeightBaseOnChildren(fragment_Main_One.gridView, Activity_Main.this) * 2;
					pager_main.setLayoutParams(params);
					break;
				case 222:
					android.view.ViewGroup.LayoutParams params2 = pager_main
							.getLayoutParams();
					params2.height = GridViewItemHeightUtil
							.getGridViewHeightBaseOnChildren(fragment_Main_Two.gridView, Activity_Main.this) * 2;
					pager_main.setLayoutParams(params2);
					break;
				case 333:
					android.view.ViewGroup.LayoutParams params3 = pager_main
							.getLayoutParams();
					params3.height = GridViewItemHeightUtil
							.getGridViewHeightBaseOnChildren(fragment_Main_Three.gridView, Activity_Main.this) * 2;
					pager_main.setLayoutParams(params3);
					break;
			}
		}
	};

	/**
	 * An endlessly paging image carousel: positions are mapped onto the images by remainder.
	 */
	public class GoogleMusicAdapter extends FragmentPagerAdapter {

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}

		@Override
		public Fragment getItem(int position) {
			// For example, position 5 with 3 images shows image 2.
			int i = position % imgNum;
			return new Fragment_Image_Notice(noticeImageBeans.get(i), Activity_Main.this);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			// The count is 0 until the first non-empty image response creates the list.
			return noticeImageBeans == null ? 0 : Integer.MAX_VALUE;
		}
	}

	/**
	 * Recounts car rows still marked "no" and refreshes only page two's badges.
	 */
	public void setPop() {
		try {
			carnumber = 0;
			carbean = dao_car.queryBuilder().query();
			for (int a = 0; a < carbean.size(); a++) {
				if (carbean.get(a).getColorupdate().equals("no")) {
					carnumber++;

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reads popNumBean without a null check, so a popNum success must have come first.
		popNumBean.setCar_num(carnumber+"");

		if (fragment_Main_Two.isAdded()) {
			adapter_two = new Adapter_Navigate_GridView(
					Activity_Main.this, bean_two, popNumBean);
			fragment_Main_Two.gridView
					.setAdapter(adapter_two);
		}

	}

	/**
	 * Recounts every invoice row and refreshes page three's badges, but only once popNumBean
	 * exists.
	 */
	public void setPop1() {
		try {
			invoicenumber = 0;
			invoiceBean = dao_invoice.queryForAll();

			if (invoiceBean.size() == 0) {
				invoicenumber = 0;
			} else {
				invoicenumber = invoiceBean.size();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Before the first popNum success, the count is kept in invoicenumber and is not shown.
		if(popNumBean != null){
			popNumBean.setInvoice_num(String.valueOf(invoicenumber));
			if (fragment_Main_Three.isAdded()) {
				adapter_three = new Adapter_Navigate_GridView(
						Activity_Main.this, bean_three,
						popNumBean);
				fragment_Main_Three.gridView
						.setAdapter(adapter_three);
			}
		}



	}

	/**
	 * 检查版本更新
	 */

	private void checkUpdate() {
		// Compares the server version with the local version segment by segment as whole integers
		// and calls banben once the server side is higher.
		System.out.println(OA_Application.getInstance().version);
		System.out.println(getCurrentVersion());
		// A null or empty server version skips the check entirely.
		if (OA_Application.getInstance().version != null&&!OA_Application.getInstance().version.equals("")) {
			// 服务器给的版本 2.0.2
			int type = 0;// type = 0: 其他情况(按三段比较)
			// type = 1: 服务器 A.B | 本地 x.x.x
			// type = 2: 服务器 A.B.C | 本地 x.x
			// type = 3: 服务器 A.B | 本地 x.x
			String[] versions_Sever = OA_Application.getInstance().version.split("\\.");
			// 本地版本
			String[] version_Local = this.getCurrentVersion().split("\\.");
			System.out.println(versions_Sever[0]+"|"+version_Local[0]);
			// An update is offered only when the server version is higher. Every segment is
			// compared as a whole integer, so "12" is newer than "9". An equal or lower server
			// version falls through with no action.
			if (Integer.parseInt(versions_Sever[0]) > Integer
					.parseInt(version_Local[0])) {
				// For example, server "2.1" against local "2.0.5": 2 equals 2, then 1 is above 0,
				// so an update is offered.
				banben();
				return;
			} else if (Integer.parseInt(versions_Sever[0]) == Integer
					.parseInt(version_Local[0])) {
				if (Integer.parseInt(versions_Sever[1]) > Integer
						.parseInt(version_Local[1])) {
					banben();
					return;
				} else if (Integer.parseInt(versions_Sever[1]) == Integer
						.parseInt(version_Local[1])) {

					// The type is picked by how many segments each side has, after the first two
					// segments compare equal. Two segments on the server against three locally
					// means no update. Three or more on the server against two locally means an
					// update whenever the third server segment is above 0.
					if (versions_Sever.length == 2
							&& version_Local.length == 3) {
						// Type stays 0 when both sides have three segments. Any length mix not
						// matched below also keeps type 0, which reads index 2 on both sides.
						type = 1;
					}

					if (versions_Sever.length >= 3
							&& version_Local.length == 2) {
						type = 2;
					}

					if (versions_Sever.length == 2
							&& version_Local.length == 2) {
						type = 3;

					}
					switch (type) {
						case 0:
							// For example, server "2.0.2" against local "2.0.1": 2 is above 1, so
							// an update is offered.
							if (Integer.parseInt(versions_Sever[2]) > Integer
									.parseInt(version_Local[2])	) {
								banben();
								return;
							}
							break;
						case 1:
							break;

						case 2:
							// For example, server "2.0.1" against local "2.0" offers an update,
							// while "2.0.0" against "2.0" does not.
							if (Integer.parseInt(versions_Sever[2]) > 0) {
								banben();
							}
							break;
						case 3:
							break;

						default:
							break;
					}
				}
			}
		}
	}

}
