/*
 * Builds the home tab of the main screen: a looping image carousel, a scrolling notice ticker,
 * shortcut tiles that open other screens, and a count of invoice records still stored locally.
 * Data arrives through a chain of three GET requests, each started from the previous handler's
 * onFinish: first the carousel image list, then the rolling notices, then the home-page summary,
 * whose values fill the tile text views and are kept in jsonObjct for later clicks. onResume
 * starts this chain only while the shared instance's count is at most 1, and pull-to-refresh
 * reruns only the last request. onStart counts rows in five local invoice tables through DAOs
 * obtained in onCreate.
 */
package com.oa.module.main6_0;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_Leave;
import com.oa.module.apply.Activity_Order_Change;
import com.oa.module.car.Activity_Caruser;
import com.oa.module.coll.Activity_Exam;
import com.oa.module.coll.Activity_Train;
import com.oa.module.fapiao.Activity_FaPiaoMain;
import com.oa.module.fapiao.Bean_Bus;
import com.oa.module.fapiao.Bean_Car;
import com.oa.module.fapiao.Bean_Hotel;
import com.oa.module.fapiao.Bean_Taxi;
import com.oa.module.fapiao.Bean_Train;
import com.oa.module.finance.Activity_Finance_Suggestion_List;
import com.oa.module.main.Adapter_News;
import com.oa.module.notice.Activity_Notice_Data;
import com.oa.module.personnel.Activity_Personnel;
import com.oa.module.rule.Activity_Rule_Data;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.util.dao.DataHelper_FaPiao;
import com.oa.util.domain.NoticeImageBean;
import com.oa.utils.DialogUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.JNotificationUpdate;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Home extends MyFragment implements View.OnClickListener
{
	/**
	 * Single shared instance handed out by getInstance; it is created lazily on the first call and
	 * never cleared in this class.
	 */
	private static Fragment_Home instance;
	/**更新某些控件*/
	private JSONObject jsonObjct;
	/**
	 * Resume counter read by onResume: it starts at 1, so only the first resume triggers
	 * initNetWork; after that it is 2 or more and later resumes skip the chain.
	 */
	public int count = 1;

	/**
	 * Image carousel; its adapter reports Integer.MAX_VALUE pages and maps each page back to an
	 * image by position modulo imgNum.
	 */
	public AutoScrollViewPager pager;
	/**下方圆点容器*/
	private ViewGroup group;
	/**
	 * Carousel adapter, recreated each time a non-empty image list arrives.
	 */
	private GoogleMusicAdapter mAdapter;
	/** 存放小圆点图片的数组 */
	private ImageView[] tips;
	/** 轮播图片数量 */
	private int imgNum;
	/** 滚动公告 **/
	public AutoScrollViewPager pager_news;
	/**
	 * Ticker adapter, rebuilt each time the notice list loads.
	 */
	private Adapter_News adapter_News;
	private ArrayList<View> arrayList_news;
	/**
	 * Notices actually shown by the ticker; kept as a field so each page's click listener can look
	 * up its entry by index after the handler has returned.
	 */
	private JSONArray jsonArray_notice;
	/**
	 * Root view inflated in onCreateView; initTips looks up the dot container inside it.
	 */
	private View view; // 外层容器

	private LinearLayout more_LinearLayout, wtr_LinearLayout, fapiao_LinearLayout,
			project_LinearLayout, useCar_LinearLayout;

	/**
	 * Carousel entries parsed from the image response; stays null until a non-empty response
	 * arrives, which keeps both pager adapters at zero pages.
	 */
	protected ArrayList<NoticeImageBean> noticeImageBeans;

	private TextView xiujiaTextView1, xiujiaTextView2, hetongTextView1, hetongTextView2,
			qiandaoTextView1, qiandaoTextView2, shensuTextView1, shensuTextView2, kaoshiTextView1,
			kaoshiTextView2, peixunTextView1, peixunTextView2, guanaiTextView1, guanaiTextView2,
			fapiaoTextView1, fapiaoTextView2;

	// 下拉刷新
	private SwipeRefreshLayout swipe;

	// 数据库
	private DataHelper_FaPiao dataHelper;
	/**
	 * One DAO per invoice table, all taken from the application-wide helper; onStart sums their
	 * row counts.
	 */
	private Dao<Bean_Taxi, Integer> dao_Taxi;
	private Dao<Bean_Bus, Integer> dao_Bus;
	private Dao<Bean_Car, Integer> dao_Car;
	private Dao<Bean_Train, Integer> dao_Train;
	private Dao<Bean_Hotel, Integer> dao_Hotel;

	/**
	 * Row counts of the five invoice tables from the latest onStart.
	 */
	private int taxi, bus, car, train, hotel;

	/**
	 * 首页功能入口控件*/
	private LinearLayout hetongLinearLayout, xiujiaLinearLayout, qiandaoLinearLayout,
			shensuLinearLayout, kaoshiLinearLayout, peixunLinearLayout, guanaiLinearLayout,
			fapiaoLinearLayout2;

	/**
	 * Fetches the five DAOs once per fragment; on SQLException the DAOs after the failing one stay
	 * null and a toast is shown instead of failing creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			dataHelper = OA_Application.getInstance().dataHelper_FaPiao;
			dao_Taxi = dataHelper.getDao(Bean_Taxi.class);
			dao_Bus = dataHelper.getDao(Bean_Bus.class);
			dao_Car = dataHelper.getDao(Bean_Car.class);
			dao_Train = dataHelper.getDao(Bean_Train.class);
			dao_Hotel = dataHelper.getDao(Bean_Hotel.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getActivity(), "数据库初始化异常");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment system.
		view = inflater.inflate(R.layout.fragment_home, null);
		pager = (AutoScrollViewPager) view.findViewById(R.id.pager);
		pager_news = (AutoScrollViewPager) view.findViewById(R.id.pager_news);
		wtr_LinearLayout = (LinearLayout) view.findViewById(R.id.wtr_LinearLayout);
		project_LinearLayout = (LinearLayout) view.findViewById(R.id.project_LinearLayout);
		fapiao_LinearLayout = (LinearLayout) view.findViewById(R.id.fapiao_LinearLayout);
		useCar_LinearLayout = (LinearLayout) view.findViewById(R.id.useCar_LinearLayout);
		more_LinearLayout = (LinearLayout) view.findViewById(R.id.more_LinearLayout);

		// This fragment is the single listener for every tile, so onClick must dispatch on the
		// view id.
		wtr_LinearLayout.setOnClickListener(this);
		fapiao_LinearLayout.setOnClickListener(this);
		project_LinearLayout.setOnClickListener(this);
		useCar_LinearLayout.setOnClickListener(this);
		more_LinearLayout.setOnClickListener(this);

		xiujiaLinearLayout = (LinearLayout) view.findViewById(R.id.xiujia_LinearLayout);
		xiujiaLinearLayout.setOnClickListener(this);
		xiujiaTextView1 = (TextView) view.findViewById(R.id.xiujia_TextView1);
		xiujiaTextView2 = (TextView) view.findViewById(R.id.xiujia_TextView2);

		hetongLinearLayout = (LinearLayout) view.findViewById(R.id.hetong_LinearLayout);
		hetongLinearLayout.setOnClickListener(this);
		hetongTextView1 = (TextView) view.findViewById(R.id.hetong_TextView1);
		hetongTextView2 = (TextView) view.findViewById(R.id.hetong_TextView2);

		qiandaoLinearLayout = (LinearLayout) view.findViewById(R.id.qiandao_LinearLayout);
		qiandaoLinearLayout.setOnClickListener(this);
		qiandaoTextView1 = (TextView) view.findViewById(R.id.qiandao_TextView1);
		qiandaoTextView2 = (TextView) view.findViewById(R.id.qiandao_TextView2);

		shensuLinearLayout = (LinearLayout) view.findViewById(R.id.shensu_LinearLayout);
		shensuLinearLayout.setOnClickListener(this);
		shensuTextView1 = (TextView) view.findViewById(R.id.shensu_TextView1);
		shensuTextView2 = (TextView) view.findViewById(R.id.shensu_TextView2);

		kaoshiLinearLayout = (LinearLayout) view.findViewById(R.id.kaoshi_LinearLayout);
		kaoshiLinearLayout.setOnClickListener(this);
		kaoshiTextView1 = (TextView) view.findViewById(R.id.kaoshi_TextView1);
		kaoshiTextView2 = (TextView) view.findViewById(R.id.kaoshi_TextView2);

		peixunLinearLayout = (LinearLayout) view.findViewById(R.id.peixun_LinearLayout);
		peixunLinearLayout.setOnClickListener(this);
		peixunTextView1 = (TextView) view.findViewById(R.id.peixun_TextView1);
		peixunTextView2 = (TextView) view.findViewById(R.id.peixun_TextView2);

		guanaiLinearLayout = (LinearLayout) view.findViewById(R.id.guanai_LinearLayout);
		guanaiLinearLayout.setOnClickListener(this);
		guanaiTextView1 = (TextView) view.findViewById(R.id.guanai_TextView1);
		guanaiTextView2 = (TextView) view.findViewById(R.id.guanai_TextView2);

		fapiaoLinearLayout2 = (LinearLayout) view.findViewById(R.id.fapiao_LinearLayout2);
		fapiaoLinearLayout2.setOnClickListener(this);
		fapiaoTextView1 = (TextView) view.findViewById(R.id.fapiao_TextView1);
		fapiaoTextView2 = (TextView) view.findViewById(R.id.fapiao_TextView2);

		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		// The refresh spinner cycles through these four colours in order.
		swipe.setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reloads only the home-page summary; the carousel and ticker are loaded
		// once through initNetWork.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				initNetWork_Pop();
			}
		});
		return view;
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances.
	 */
	public synchronized static Fragment_Home getInstance() {
		
		if (instance == null) {
			instance = new Fragment_Home();
		}
		return instance;
	}

	/**
	 * Dispatches on the clicked tile's id; most cases start a screen, some with a left-slide
	 * transition, while the check-in and care tiles carry extra logic.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.more_LinearLayout:
			Intent intentMore = new Intent(getActivity(), Activity_Home_More.class);
			// Forwards the host activity's content and type extras unchanged to the more screen;
			// missing extras are passed on as null.
			intentMore.putExtra("content", getActivity().getIntent().getStringExtra("content"));
			intentMore.putExtra("type", getActivity().getIntent().getStringExtra("type"));
			startActivity(intentMore);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.fapiao_LinearLayout:
			Intent intentFaPiao = new Intent(getActivity(), Activity_FaPiaoMain.class);
			startActivity(intentFaPiao);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.wtr_LinearLayout:
			Intent intentWtr = new Intent(getActivity(), Activity_WTR_Query.class);
			startActivity(intentWtr);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.project_LinearLayout:
			Intent intentProject = new Intent(getActivity(), Activity_Order_Change.class);
			startActivity(intentProject);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.useCar_LinearLayout:
			Intent intentUseCar = new Intent(getActivity(), Activity_Caruser.class);
			startActivity(intentUseCar);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.xiujia_LinearLayout:
			Intent intentXiujia = new Intent(getActivity(), Activity_Leave.class);
			startActivity(intentXiujia);
			break;
		case R.id.hetong_LinearLayout:
			Intent intentHetong = new Intent(getActivity(), Activity_Personnel.class);
			startActivity(intentHetong);
			break;
		case R.id.qiandao_LinearLayout:
			// Launches an external app by its package name; getPackageInfo throws
			// NameNotFoundException when the app is absent, which leads to the download prompt
			// instead.
			try
			{
				//包名 判断是否启动软件
				String packageName = "com.yinta.isite";
				getActivity().getPackageManager().getPackageInfo(packageName, 0);
				PackageInfo pi = getActivity().getPackageManager().getPackageInfo(packageName,
						0);
				// 创建该包名的ACTION_MAIN Intent
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.setPackage(pi.packageName);
				// 通过getPackageManager()的queryIntentActivities方法遍历
				PackageManager pManager = getActivity().getPackageManager();
				// Looks for activities in that package that handle ACTION_MAIN and launches the
				// first one found; with none found, nothing happens.
				List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
				ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
				if (ri != null)
				{
					packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;
					Intent intentLaunch = new Intent(Intent.ACTION_MAIN);
					ComponentName cn = new ComponentName(packageName, className);
					intentLaunch.setComponent(cn);
					getActivity().startActivity(intentLaunch);
				}
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				// The dialog offers a background download or postponing; only the positive button
				// calls downloadIsite.
				DialogUtil.showSelectDialog(getActivity(), "您手机上未安装iSite，是否现在下载iSite软件进行签到?",
						"下载", new SweetAlertDialog.OnSweetClickListener()
						{
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								downloadIsite();
								JToast.show(getActivity(), "正在后台下载iSite软件，下载完成后将自动提示安装");
							}
						}, "以后再说", new SweetAlertDialog.OnSweetClickListener()
						{
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						});
			}
			break;
		case R.id.shensu_LinearLayout:
			Intent shensu = new Intent(getActivity(), Activity_Finance_Suggestion_List.class);
			startActivity(shensu);
			break;
		case R.id.kaoshi_LinearLayout:
			Intent intentKaoshi = new Intent(getActivity(), Activity_Exam.class);
			startActivity(intentKaoshi);
			break;
		case R.id.peixun_LinearLayout:
			Intent intentPeixun = new Intent(getActivity(), Activity_Train.class);
			startActivity(intentPeixun);
			break;
		case R.id.guanai_LinearLayout:

			try
			{
				// Before the summary has loaded jsonObjct is null and this tile does nothing.
				if (jsonObjct != null)
				{
					// Opens the care screen only when the care object's isHave flag is true,
					// otherwise shows an ineligibility notice; a missing care key lands in the
					// catch and shows a toast.
					if (jsonObjct.getJSONObject("care").getBoolean("isHave"))
					{
						Intent intentGuanai = new Intent(getActivity(), Activity_Thanks.class);
						startActivity(intentGuanai);
					} else
					{
						DialogUtil.showIKnowDialog(getActivity(), "您暂时还不符合参与关爱计划的条件",
								new SweetAlertDialog.OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}

								});
					}
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				JToast.show(getActivity(), "服务器返回数据异常");
			}

			break;
		case R.id.fapiao_LinearLayout2:
			Intent intentFaPiao2 = new Intent(getActivity(), Activity_FaPiaoMain.class);
			startActivity(intentFaPiao2);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 下载iSite
	 */
	protected void downloadIsite() {
		// Downloads only when external storage is mounted; the address, after passing through the
		// application's outside method, goes to JNotificationUpdate together with a title and an
		// icon bitmap.
		String Apk = "/iSite.apk";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断SD卡是否可用
			String path = Environment.getExternalStorageDirectory()
					+ "/oaUpdateApplication/";
			File path_Dirs = new File(path);
			// 最终安装文件
			File regularFile = new File(path_Dirs + Apk);

			JNotificationUpdate.todownload_new(getActivity().getApplicationContext(), "iSite现场管理平台",
					OA_Application.getInstance().outside("http://downloads.example:8833/iSite/iSite.apk"),
					BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.isite));
		} else {
			JToast.show(getActivity(), "SD卡不可用");
		}
	}

	/** 初始化小圆点容器 */
	public void initTips() {
		// 获取放置小圆点的ViewGroup容器
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// One dot per carousel entry, so noticeImageBeans must be set before this runs; dots are
		// appended to whatever the group already holds.
		tips = new ImageView[noticeImageBeans.size()];
		for (int i = 0; i < tips.length; i++) {
			// 设置小圆点大小及边距
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10, 0.0f);
			params.setMargins(10, 10, 10, 10);
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);

			// 把设置好的小圆点容器放入障数组中
			tips[i] = imageView;

			// 设置默认选项为第一个
			if (i == 0)
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			else
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);

			// 把小圆点容器放入view中
			group.addView(imageView);
		}
	}

	/**
	 * First request of the load chain: fetches carousel entries as a JSON array decoded as GBK,
	 * shows the spinner on start, and its onFinish starts initNetWork_Notice.
	 */
	public void initNetWork() {
		// URL is the application's HTTP base plus the method name and the application key.
		String url = new StringBuilder(String.valueOf(OA_Application.getInstance().HTTP)).
				append("phone6_0.do?method=getAdImageUrl&key=").append(OA_Application.getInstance().key).toString();
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false)
		{
			@Override
			public void onStart() {
				super.onStart();
				if (swipe != null && !swipe.isRefreshing())
				{
					swipe.setRefreshing(true);
				}
			}

			public void onFinish() {
				super.onFinish();
				initNetWork_Notice();
			}

			@Override
			public void onExecute(JSONArray response) {
				try
				{
					// An empty array leaves the carousel, the dots and imgNum as they were.
					if (response.length() > 0)
					{
						imgNum = response.length();
						noticeImageBeans = new ArrayList<NoticeImageBean>();
						for (int i = 0; i < response.length(); i++)
						{
							NoticeImageBean bean = new NoticeImageBean();
							// Each entry needs clickable, url and notice fields; a missing one
							// throws JSONException, which skips the rest of the list and the
							// adapter setup.
							bean.setClickable(response.getJSONObject(i).getBoolean("clickable"));
							bean.setUrl(response.getJSONObject(i).getString("url"));

							bean.setNoticeID(response.getJSONObject(i).getString("notice"));

							noticeImageBeans.add(bean);
						}
						initTips();
						pager.setAdapter(mAdapter = new GoogleMusicAdapter(
								getChildFragmentManager()));
						pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							@Override
							public void onPageSelected(int position) {
								// Pages are virtual, so position modulo imgNum picks the dot; with
								// 3 images, page 3001 highlights dot 1.
								setImageBackground(tips, position % imgNum);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
						pager.setInterval(5000); //设置多长时间自动滚动一次
						pager.startAutoScroll();
						// Starting at imgNum * 1000, which is 3000 for 3 images, lands on image 0
						// because 3000 % 3 is 0, with about a thousand rounds of room to swipe
						// left.
						pager.setCurrentItem(imgNum * 1000); // 从第1000轮开始，可向左向右循环滑动
						WindowManager wm = getActivity().getWindowManager();
						int width = wm.getDefaultDisplay().getWidth();
						ViewGroup.LayoutParams params = pager.getLayoutParams();
						// Keeps a 750:280 aspect ratio; on a 1080-pixel-wide screen the carousel
						// is 1080 * 280 / 750 = 403 pixels tall after integer division.
						params.height = width * 280 / 750;
						pager.setLayoutParams(params);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getActivity().getApplicationContext(), "服务器返回数据异常");
				}
			}
		});

	}

	/**
	 * Carousel adapter that reports Integer.MAX_VALUE pages once data exists and builds a new
	 * Fragment_Image for the entry at position modulo imgNum.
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

			// imgNum is set in the same branch that creates noticeImageBeans, so whenever pages
			// exist the divisor is at least 1.
			final int pos = position % imgNum;

			return new Fragment_Image(noticeImageBeans.get(pos), getActivity());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return noticeImageBeans == null ? 0 : Integer.MAX_VALUE;
		}
	}

	/**
	 * Second request: fetches rolling notices, builds one clickable ticker page per notice, and
	 * its onFinish hides the spinner and starts initNetWork_Pop.
	 */
	protected void initNetWork_Notice() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getRollNotice&key="
				+ OA_Application.getInstance().key;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK",
				false)
		{
			public void onFinish() {
				if (swipe != null && swipe.isRefreshing())
				{
					swipe.setRefreshing(false);
				}
				super.onFinish();
				initNetWork_Pop();
			}

			public void onExecute(JSONArray response) {
				super.onExecute(response);

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view; // 外层容器
				TextView tv; // 负责轮播的文本
				arrayList_news = new ArrayList<View>();
				jsonArray_notice = new JSONArray();
				// With exactly two notices the list is expanded to four, A, B, A, B, since i % 2
				// yields 0, 1, 0, 1.
				if (response.length() == 2)
				{
					for (int i = 0; i < 4; i++)
					{
						try
						{
							jsonArray_notice.put(response.getJSONObject(i % 2));
						} catch (JSONException e)
						{
							JToast.show(getActivity(), "json数据异常");
						}
					}
				} else
				{
					jsonArray_notice = response;
				}

				for (int i = 0; i < jsonArray_notice.length(); i++)
				{

					view = inflater.inflate(R.layout.viewpager_main, null);
					view.setBackgroundResource(R.drawable.selector_click);
					tv = (TextView) view.findViewById(R.id.vp_main_tv_news);

					WindowManager wm = getActivity().getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					// Caps the text width at the screen width minus 65dp converted to pixels.
					tv.setMaxWidth(width - ImageUtils.dip2px(getActivity(), 65));

					// Copied to a final local so each listener reads its own index in
					// jsonArray_notice when clicked.
					final int position = i;
					view.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v) {

							try
							{
								JSONObject tmp = jsonArray_notice.getJSONObject(position);
								Intent intent = null;
								// Notices with a null or missing id do nothing on click; type 1
								// opens the notice screen and type 2 the rule screen, both given
								// index 0 and the notice id.
								if (!tmp.isNull("id"))
								{
									if (tmp.getInt("type") == 1)
									{
										intent = new Intent(getActivity(),
												Activity_Notice_Data.class);
									}
									if (tmp.getInt("type") == 2)
									{
										intent = new Intent(getActivity(),
												Activity_Rule_Data.class);
									}
									intent.putExtra("index", 0);
									intent.putExtra("id", tmp.getString("id"));
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.push_left_in, R.anim.push_left_out);

								}
							} catch (JSONException e)
							{
								JToast.show(getActivity(), "json数据异常");
								e.printStackTrace();

							}
						}
					});

					// 设置文本
					try
					{
						// A notice without a name keeps the layout's default text and the error is
						// only logged.
						tv.setText(jsonArray_notice.getJSONObject(i).getString("name"));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					arrayList_news.add(view);
				}
				adapter_News = new Adapter_News(arrayList_news);
				pager_news.setAdapter(adapter_News);
				pager_news.setInterval(5000);
				pager_news.startAutoScroll();
				// Starts near the middle of the range at a multiple of the page count, so the
				// first notice shows first; when getCount returns 4 this is 1073741823 - 3 =
				// 1073741820.
				pager_news.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
						% adapter_News.getCount());

			}

		});

	}

	// 更新界面
	protected void initNetWork_Pop() {
		// Last request: loads the home-page summary object, stores it here and on the main
		// activity's instance, and fills the tile text views.
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=getHomePageInterface&key="
				+ OA_Application.getInstance().key;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "gbk",
				false)
		{
			@Override
			public void onStart() {
				if (swipe != null && !swipe.isRefreshing())
				{
					swipe.setRefreshing(true);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (swipe != null && swipe.isRefreshing())
				{
					swipe.setRefreshing(false);
				}
			}

			@Override
			public void onExecute(JSONObject response) {

				try
				{
					jsonObjct = response;// 存储jsonObj
					// The same response object is also stored on the main activity's instance.
					Activity_Main6_0.getInstance().jsonObjct = jsonObjct;
					// Fields are set in this order; the first missing key throws, leaving the
					// later text views with their previous text although jsonObjct has already
					// been replaced.
					xiujiaTextView1.setText(response.getString("vacationDays"));
					hetongTextView1.setText(response.getString("agreementStart"));
					hetongTextView2.setText(response.getString("agreementEnd"));
					qiandaoTextView1.setText(response.getString("sign"));
					shensuTextView1.setText(response.getString("appeal"));

					peixunTextView1.setText(response.getString("train"));
					kaoshiTextView1.setText(response.getString("exam"));

				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getActivity(), "服务器返回数据异常");
				}
			}

		});
	}

	/**
	 * State-saving pager adapter with the same modulo mapping and page count as
	 * GoogleMusicAdapter; it also keeps the manager in fm.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {

			final int pos = position % imgNum;

			return new Fragment_Image(noticeImageBeans.get(pos), getActivity());
		}

		@Override
		public int getCount() {
			return noticeImageBeans == null ? 0 : Integer.MAX_VALUE;
		}

	}

	/**
	 * Marks only the dot at selectItems as focused and resets every other dot, so one dot is
	 * focused whenever the index is in range.
	 */
	private void setImageBackground(ImageView[] tip, int selectItems) {
		for (int i = 0; i < tip.length; i++)
		{
			if (i == selectItems)
			{
				tip[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else
			{
				tip[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * 统计各发票表中未上传的发票数量
	 */
	@Override
	public void onStart() {
		// fapiaoTextView1 is null before onCreateView, so counting is skipped then; each table is
		// fully loaded only to take its size, and the total shows plainly when zero, otherwise in
		// red via a font tag, so 2 taxi rows and 1 hotel row give 3.
		super.onStart();
		if (fapiaoTextView1 != null)
		{
			try
			{
				taxi = dao_Taxi.queryForAll().size();
				bus = dao_Bus.queryForAll().size();
				car = dao_Car.queryForAll().size();
				train = dao_Train.queryForAll().size();
				hotel = dao_Hotel.queryForAll().size();
				// This local count hides the resume counter field, which stays unchanged here.
				int count = taxi + bus + car + train + hotel;

				if(count == 0){
					fapiaoTextView1.setText("无未上传发票");
				}else{
					fapiaoTextView1.setText(Html.fromHtml("<font color='red'>"+count + "张未上传发票</font"));
				}
				
			} catch (SQLException e)
			{
				e.printStackTrace();
				JToast.show(getActivity(), "查询数据库失败");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Fragment_Home.getInstance() != null)
		{
			// Runs the load chain only on the first resume of the shared instance; later resumes,
			// such as coming back from a tile's screen, only increment count.
			if (Fragment_Home.getInstance().count <= 1)
			{
				getInstance().initNetWork();
			}
			Fragment_Home.getInstance().count++;
		}
	}

}
