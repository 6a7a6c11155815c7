/*
 * Home screen: a five-page ViewPager of tab fragments under a custom bottom tab bar and a custom
 * action bar (avatar, contacts and message buttons). Both a tapped tab and a swiped page run
 * through onClick; inTabClick stops the two paths from re-entering each other, and onPageSelected
 * recolours the tabs. onCreate also runs start-up work in order: a once-a-day safety reminder,
 * saving the session key, a version check, an optional reminder screen, then push-token
 * registration, whose completion sends the daily usage report. The sharedPreferences field is
 * reused by both the key store and the usage report, and IsCanStopService links hasPushId to the
 * push request's callback.
 */
package com.oa.module.main6_0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.contacts.Activity_Contacts;
import com.oa.module.login.Push_Service;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.setting.Activity_Person;
import com.oa.module.vectoring.Activity_Confirm;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UpdateManager;
import com.oa.utils.Util_XML;
import com.oa.view.MyFragment;
import com.oa.view.MyFragmentActivity;
import com.oa.view.MyViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** * 首页 */
public class Activity_Main6_0 extends MyFragmentActivity implements
		View.OnClickListener {
	/**
	 * Avatar in the action bar. It starts with the server image and is swapped for a locally
	 * picked file in onActivityResult.
	 */
	CustomShapeImageView touxiang_CustomShapeImageView;
	/**
	 * The order home, affairs, finance, learn, more matches pager positions 0 to 4 in onClick,
	 * onPageSelected and the adapter.
	 */
	private LinearLayout homeLinearlayout, affairsLinearLayout,
			financeLinearLayout, learnLinearLayout, moreLinearLayout;
	private ImageView homeImageView, affairsImageView, financeImageView,
			learnImageView, moreImageView;
	private MyViewPager pager;
	private TextView homeTextView, affairsTextView, financeTextView,
			learnTextView, moreTextView;
	/**
	 * Refers to the "key" file after onCreate and is repointed to the "usetimes" file by
	 * initNetworkTimes.
	 */
	private SharedPreferences sharedPreferences;
	private UpdateManager mUpdateManager; // 更新管理类
	public JSONObject jsonObjct; // 网络请求拿到的数据
	private ImageView contact_ImageView;
	private ImageView message_ImageView;
	/**
	 * Order matters: the action bar and views must exist before anything touches them. The safety
	 * reminder is queued before the version check and the other reminder screens. The push step
	 * comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_main6 = this;
		setContentView(R.layout.activity_main6);
		initActionBar();
		initViews();
		initPop();
		// Overwrites the stored key with the current session key on every creation of this screen.
		sharedPreferences = getSharedPreferences("key", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("key", OA_Application.getInstance().key);
		editor.commit();
		checkUpdate(); // 检查版本更新
		// A value of 1 opens the confirm screen and 2 opens the thanks screen. Any other value
		// opens nothing.
		if (OA_Application.getInstance().isShowRemind == 1) {
			Intent intent = new Intent(Activity_Main6_0.this,
					Activity_Confirm.class);
			startActivity(intent);
		} else if (OA_Application.getInstance().isShowRemind == 2) {
			Intent intent = new Intent(Activity_Main6_0.this,
					Activity_Thanks.class);
			startActivity(intent);
		}
		hasPushId();
	}

	/**
	 * Binds the pager and the fifteen tab views, highlights the home tab and routes taps and
	 * swipes into onClick.
	 */
	private void initViews() {
		pager = (MyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		// Five is at least the other four pages, so every page stays alive and keeps its state
		// while switching tabs.
		pager.setOffscreenPageLimit(5);// 设置缓存数
		pager.setScanScroll(true);// 设置viewpager可以滑动
		pager.setCurrentItem(0, false);// 默认显示第一个页面,并且不会有切换动画
		homeLinearlayout = (LinearLayout) findViewById(R.id.home_Linearlayout);
		homeImageView = (ImageView) findViewById(R.id.home_ImageView);
		homeTextView = (TextView) findViewById(R.id.home_TextView);
		affairsLinearLayout = (LinearLayout) findViewById(R.id.affairs_LinearLayout);
		affairsImageView = (ImageView) findViewById(R.id.affairs_ImageView);
		affairsTextView = (TextView) findViewById(R.id.affairs_TextView);
		financeLinearLayout = (LinearLayout) findViewById(R.id.finance_LinearLayout);
		financeImageView = (ImageView) findViewById(R.id.finance_ImageView);
		financeTextView = (TextView) findViewById(R.id.finance_TextView);
		learnLinearLayout = (LinearLayout) findViewById(R.id.learn_LinearLayout);
		learnImageView = (ImageView) findViewById(R.id.learn_ImageView);
		learnTextView = (TextView) findViewById(R.id.learn_TextView);
		moreLinearLayout = (LinearLayout) findViewById(R.id.more_LinearLayout);
		moreImageView = (ImageView) findViewById(R.id.more_ImageView);
		moreTextView = (TextView) findViewById(R.id.more_TextView);
		// The page-change listener is attached only below, so selecting page 0 above styles no
		// tab. These two lines set the default highlight by hand.
		homeTextView.setTextColor(getResources().getColor(R.color.blue_actionbar)); // 默认选中文字
		homeImageView.setImageResource(R.drawable.home2); // 默认选中图片
		// 点击设置监听事件
		homeLinearlayout.setOnClickListener(this);
		affairsLinearLayout.setOnClickListener(this);
		financeLinearLayout.setOnClickListener(this);
		learnLinearLayout.setOnClickListener(this);
		moreLinearLayout.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int position) {
				// While onClick is running, inTabClick is true, so a page change that onClick
				// itself causes does not call onClick again. A swipe arrives with the flag false
				// and is routed through onClick. There, setCurrentItem targets the page already
				// shown.
				if (!inTabClick) {
					onClick(new View[] { homeLinearlayout, affairsLinearLayout, financeLinearLayout, learnLinearLayout, moreLinearLayout }[position]); // a swiped-to tab loads as a tapped one
				}
				// 图标变色
				switch (position) {
				// Each case turns exactly one tab blue with its "2" drawable and resets the other
				// four to gray with their "1" drawables. For example, position 2 highlights
				// finance only.
				case 0:
					homeTextView.setTextColor(getResources().getColor(
							R.color.blue_actionbar));
					homeImageView.setImageResource(R.drawable.home2);
					affairsTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					affairsImageView.setImageResource(R.drawable.affairs1);
					financeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					financeImageView.setImageResource(R.drawable.finance1);
					learnTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					learnImageView.setImageResource(R.drawable.learn1);
					moreTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					moreImageView.setImageResource(R.drawable.more1);
					break;
				case 1:
					homeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					homeImageView.setImageResource(R.drawable.home1);
					affairsTextView.setTextColor(getResources().getColor(
							R.color.blue_actionbar));
					affairsImageView.setImageResource(R.drawable.affairs2);
					financeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					financeImageView.setImageResource(R.drawable.finance1);
					learnTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					learnImageView.setImageResource(R.drawable.learn1);
					moreTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					moreImageView.setImageResource(R.drawable.more1);
					break;
				case 2:
					homeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					homeImageView.setImageResource(R.drawable.home1);
					affairsTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					affairsImageView.setImageResource(R.drawable.affairs1);
					financeTextView.setTextColor(getResources().getColor(
							R.color.blue_actionbar));
					financeImageView.setImageResource(R.drawable.finance2);
					learnTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					learnImageView.setImageResource(R.drawable.learn1);
					moreTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					moreImageView.setImageResource(R.drawable.more1);
					break;
				case 3:
					homeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					homeImageView.setImageResource(R.drawable.home1);
					affairsTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					affairsImageView.setImageResource(R.drawable.affairs1);
					financeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					financeImageView.setImageResource(R.drawable.finance1);
					learnTextView.setTextColor(getResources().getColor(
							R.color.blue_actionbar));
					learnImageView.setImageResource(R.drawable.learn2);
					moreTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					moreImageView.setImageResource(R.drawable.more1);
					break;
				case 4:
					homeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					homeImageView.setImageResource(R.drawable.home1);
					affairsTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					affairsImageView.setImageResource(R.drawable.affairs1);
					financeTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					financeImageView.setImageResource(R.drawable.finance1);
					learnTextView.setTextColor(getResources().getColor(
							R.color.gray_text));
					learnImageView.setImageResource(R.drawable.learn1);
					moreTextView.setTextColor(getResources().getColor(
							R.color.blue_actionbar));
					moreImageView.setImageResource(R.drawable.more2);
					break;
				// The adapter reports five pages, so positions outside 0 to 4 are not expected. If
				// one arrives, the colours stay as they were.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Set in onCreate to the latest instance and returned by getInstance. It stays null until the
	 * first onCreate.
	 */
	static Activity_Main6_0 activity_main6;

	/**
	 * Replaces the default title and logo with a custom layout. Clicks on the avatar, contacts and
	 * message icons inside it go to onClick.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater()
				.inflate(R.layout.actionbar_new, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		touxiang_CustomShapeImageView = (CustomShapeImageView) actionBarView
				.findViewById(R.id.touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setOnClickListener(this);
		TextView title_TextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		contact_ImageView = (ImageView) actionBarView
				.findViewById(R.id.contact_ImageView);
		contact_ImageView.setOnClickListener(this);
		message_ImageView = (ImageView) actionBarView.findViewById(R.id.message_ImageView);
		message_ImageView.setOnClickListener(this);
		// The avatar URL is the server base address followed by the stored head-image path.
		ImageLoader.getInstance().displayImage(
				OA_Application.getInstance().HTTP
						+ OA_Application.getInstance().headimage,
				touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setScaleType(ImageView.ScaleType.CENTER);
	}

	/** * 接收修改头像返回结果 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with code 1 and an intent is accepted, whatever the request code. The
		// "picturePath" extra is shown as a local file through the FILE scheme wrapper.
		if (resultCode == 1 && data != null) {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(data.getStringExtra("picturePath")),
					touxiang_CustomShapeImageView);
		}
	}

	/**
	 * True only while onClick runs. onPageSelected checks it to tell a programmatic page change
	 * from a swipe.
	 */
	private boolean inTabClick = false;

	/**
	 * Action-bar icons open other screens. Tab views switch the page without animation, and for
	 * tabs 1 to 4 they may trigger that fragment's network load. The flag is raised first so the
	 * page change below is not routed back here.
	 */
	public void onClick(View v) {
		inTabClick = true;
		switch (v.getId()) {
		case R.id.touxiang_CustomShapeImageView:
			Intent intent22 = new Intent(Activity_Main6_0.this,
					Activity_Person.class);
			startActivityForResult(intent22, 1);
			break;
		case R.id.message_ImageView: //消息
			Intent intent = new Intent(Activity_Main6_0.this, Activity_Thanks.class);
			startActivity(intent);
			break;
		case R.id.contact_ImageView: //通讯录
			Intent intent_contact = new Intent(Activity_Main6_0.this,Activity_Contacts.class);
			startActivity(intent_contact);
			break;
		case R.id.home_Linearlayout:
			pager.setCurrentItem(0, false);
			break;
		case R.id.affairs_LinearLayout:
			pager.setCurrentItem(1, false);
			// 人事
			if (Fragment_Personnel.getInstance() != null) {
				// Loads only while the fragment's count is at most 1, then increments it. If count
				// starts at 0, the first two selections load and later ones do not. A null
				// instance means the fragment does not exist yet, so both the load and the
				// counting are skipped. The finance, learn and more branches below follow the same
				// rule.
				if (Fragment_Personnel.getInstance().count <= 1) {
					Fragment_Personnel.getInstance().initPersonnelMsg(0); 
				}
				Fragment_Personnel.getInstance().count++;
			}
			break;
		case R.id.finance_LinearLayout:
			pager.setCurrentItem(2, false);
			if (Fragment_Finance.getInstance() != null) {
				if (Fragment_Finance.getInstance().count <= 1) {
					Fragment_Finance.getInstance().initNetWork();
				}
				Fragment_Finance.getInstance().count++;
			}
			break;
		case R.id.learn_LinearLayout:
			pager.setCurrentItem(3, false);
			if (Fragment_Study.getInstance() != null) {
				if (Fragment_Study.getInstance().count <= 1) {
					Fragment_Study.getInstance().initStudy_person();
					Fragment_Study.getInstance().initStudy_new();
				}
				Fragment_Study.getInstance().count++;
			}
			break;
		case R.id.more_LinearLayout:
			pager.setCurrentItem(4, false);
			if (Fragment_More.getInstance() != null) {
				if (Fragment_More.getInstance().count <= 1) {
					Fragment_More.getInstance().initMoreMsg();
				}
				Fragment_More.getInstance().count++;
			}
			break;
		default:
			break;
		}
		// Cleared after the switch so that later swipes are routed through onClick again.
		inTabClick = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// True is returned for the back key, so it does not reach the default handling. Back only
		// opens the exit dialog.
		return true;
	}

	/** * 退出确定框 */
	private void exitDialog() {
		// Cancel only closes the dialog. Confirm ends the whole app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定退出吗？")
				.setTitle("友情提示")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// finish closes this screen, and killProcess then ends the
								// process, so other activities in it also go away.
								Activity_Main6_0.this.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Pages come from each fragment's getInstance, so the pager always receives the same shared
	 * instances rather than new ones.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Positions 0 to 4 map to home, personnel, finance, study and more. Any other position
		 * falls back to home.
		 */
		public Fragment getItem(int position) {
			MyFragment fragment = null;
			switch (position) {
			case 0:
				fragment = Fragment_Home.getInstance();
				break;
			case 1:
				fragment = Fragment_Personnel.getInstance();
				break;
			case 2:
				fragment = Fragment_Finance.getInstance();
				break;
			case 3:
				fragment = Fragment_Study.getInstance();
				break;
			case 4:
				fragment = Fragment_More.getInstance();
				break;
			default:
				fragment = Fragment_Home.getInstance();
				break;
			}
			return fragment;
		}

		/**
		 * Must stay equal to the five tabs handled in onClick and onPageSelected.
		 */
		public int getCount() {
			return 5;
		}
	}

	/** * 初始化pop */
	private void initPop() {
		// Shows the safety-warning screen at most once per calendar day. Today's "yyyy-MM-dd"
		// string is compared with the one stored under "warm"/"date".
		SimpleDateFormat sdf_11 = new SimpleDateFormat("yyyy-MM-dd");
		String date_1 = sdf_11.format(new Date());
		String old_data = Util_XML.getStringValue("warm", "date", "");
		// The new date is stored before launching, so later creations on the same day skip the
		// screen. On the first run the stored value is empty, so it differs from today.
		if (!old_data.equals(date_1)) {
			Util_XML.setValue("warm", "date", date_1);
			Intent intent_safe = new Intent(Activity_Main6_0.this,
					Activity_SafeWarn.class);
			// Forwards the "content" and "type" extras from this screen's own launch intent. They
			// are null if that intent lacks them.
			intent_safe.putExtra("content", getIntent().getStringExtra(
					"content"));
			intent_safe.putExtra("type", getIntent().getStringExtra("type"));
			startActivity(intent_safe);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** * 检查更新版本 */
	private void checkUpdate() {
		System.out.println(OA_Application.getInstance().version);
		System.out.println(getCurrentVersion());
		// With no server version there is nothing to compare, so no update prompt is shown.
		if (OA_Application.getInstance().version == null
				|| OA_Application.getInstance().version.equals("")) {
			return;
		} else {
			// 1.2.12.13
			String[] versions_Sever = OA_Application.getInstance().version
					.split("\\.");
			// 1.2.12
			String[] version_Local = getCurrentVersion().split("\\.");
			// The strings are split on a literal dot and compared part by part as integers from
			// the left. For example, server "2.0" against local "1.9" prompts at the first part,
			// and server "1.3" against local "1.2.12" prompts at the second part.
			System.out.println(versions_Sever[0] + "|" + version_Local[0]);
			// 1.2.12
			if (Integer.parseInt(versions_Sever[0]) > Integer
					.parseInt(version_Local[0])) {
				// 有新版本;
				banben();
			} else if (Integer.parseInt(versions_Sever[0]) == Integer
					.parseInt(version_Local[0])) {
				// Each later part is compared as a whole integer too, so "12" is newer than "9".
				if (Integer.parseInt(versions_Sever[1]) > Integer
						.parseInt(version_Local[1])) {
					// 有新版本;
					banben();
				} else if (Integer.parseInt(versions_Sever[1]) == Integer
						.parseInt(version_Local[1])) {
					// A server version of three or more parts against a two-part local version
					// gets type 2. Other pairs, including 3 and 3, fall to type 0, which reads
					// index 2 on both sides.
					int type = 0;
					/**
					 * type=0,类型正常 type=1,服务器版本到二位，本地版本到三位 type=2,服务器版本到三位，本地版本到二位
					 * type=3,全都是两位版本
					 */
					if (versions_Sever.length == 2 && version_Local.length == 3) {
						type = 1;
					} else if (versions_Sever.length >= 3
							&& version_Local.length == 2) {
						type = 2;
					} else if (versions_Sever.length == 2
							&& version_Local.length == 2) {
						type = 3;
					}
					// Reached only when the first two parts are equal. For example, server "1.2.5"
					// against local "1.2.3" is type 0 and prompts because 5 > 3.
					switch (type) {
					// Both versions have a third part, and it is compared as a whole integer.
					case 0: // 正常
						if (Integer
								.parseInt(versions_Sever[2]) > Integer
								.parseInt(version_Local[2])) {
							// 有新版本;
							banben();
						}
						break;
					// Types 1 and 3 never prompt. For example, server "1.2" against local "1.2.5"
					// gives no update.
					case 1:
						break;
					case 2:
						// A local "1.2" is treated as having third part 0. Server "1.2.3" prompts,
						// while server "1.2.0" does not.
						if (Integer.parseInt(versions_Sever[2]) > 0) {
							banben();
						}
					case 3:
						break;
					}

				}
			} else {
				// 当前版本为最新版本;
			}
		}
	}

	/**
	 * A new UpdateManager is created on every call. Any further checking or download dialog is
	 * left to checkUpdateInfo.
	 */
	public void banben() {
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();
	}

	/**
	 * 返回当前程序版本名
	 */
	private String getCurrentVersion() {
		// Falls back to "1.0" when the package lookup throws, so checkUpdate always has a string
		// to split.
		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		String VersionName = "1.0";
		try {
			pinfo = pm.getPackageInfo(getPackageName(), 0);
			VersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return VersionName;
	}

	/**
	 * Gives other classes access to the latest instance of this screen, or null before the first
	 * onCreate.
	 */
	public static Activity_Main6_0 getInstance() {
		return activity_main6;
	}

	protected void onStart() {
		super.onStart();
	}

	/** * 发送推送信息到服务器 */
	public void initNetWork_push() {
		// GET request that sends the session key and push id as query parameters.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=submit_pushtoken" + "&key="
				+ OA_Application.getInstance().key + "&token="
				+ OA_Application.getInstance().pushID;
		HttpUtil.get(url, new JsonHttpResponseHandler(
				OA_Application.getInstance().Charset) {
			@Override
			public void onStart() {
				// 不打印key和token
				System.out.println("请求网络:" + OA_Application.getInstance().HTTP
						+ "phone.do?method=submit_pushtoken");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("完成");
				// Stops Push_Service only if hasPushId started it, then clears the flag so it is
				// stopped once.
				if (IsCanStopService) {
					try {
						stopService(new Intent(Activity_Main6_0.this,
								Push_Service.class));
						IsCanStopService = false;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				// Runs after every push request, whether it succeeded or failed, so the usage
				// report always follows push registration.
				runOnUiThread(new Runnable() {
					public void run() {
						initNetworkTimes();
					}
				});
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A status of 0 shows the server's info text. Other statuses are not shown.
					if (response.getInt("status") == 0) {
						JToast.show(Activity_Main6_0.this,
								response.getString("info"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Set by hasPushId when it starts Push_Service. Read and cleared in the push request's finish
	 * callback.
	 */
	private boolean IsCanStopService = false;

	public void hasPushId() {
		// Without a push id, the push service is started and no request is sent from here. Within
		// this class, initNetworkTimes is reached only through initNetWork_push's finish callback.
		if (OA_Application.getInstance().pushID == null) {
			System.out.println("startservice");
			Intent intents = new Intent(Activity_Main6_0.this, Push_Service.class);
			startService(intents);
			IsCanStopService = true;
		} else {
			initNetWork_push();
		}
	}

	/** * 发送请求更新中心有关使用信息 */
	public void initNetworkTimes() {
		// Sends the per-feature usage counters at most once per new day. They are posted only when
		// the stored date differs from today and at least one counter is non-zero.
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_1.do?method=UseTimes&key="
				+ OA_Application.getInstance().key + "&device=android";
		final RequestParams params = new RequestParams();
		// Repoints the shared field to "usetimes". The success callback edits through this field,
		// so it must still refer to that file when the response arrives.
		sharedPreferences = getSharedPreferences("usetimes", MODE_PRIVATE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		final String string = df.format(new Date());// new Date()为获取当前系统时间
		// On the first run, today's date is stored, so nothing is sent on that day.
		if (!sharedPreferences.contains("date")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("date", string);
			editor.commit();
		}
		String times = sharedPreferences.getString("date", "2014-01-01");
		if (!string.equals(times)) {
			String resule = getTimesResult(sharedPreferences);
			// When every counter is "0", nothing is posted and the stored date is kept, so the
			// check repeats on the next call.
			if (!resule.equals("")) {
				params.put("keyClaimDataPost", resule);
				HttpUtil.post(url, params, new MyJsonResponseHandler(url, this,
						"GBK", false) {
					@Override
					public void onExecute(JSONObject response) {
						super.onExecute(response);
						try {
							// A status of "1" clears every counter and stores today's date, so the
							// next report starts from zero. Any other status keeps the counters
							// and shows the server's info text.
							if (response.getString("status").equals("1")) {
								SharedPreferences.Editor editor = Activity_Main6_0.this.sharedPreferences.edit();
								editor.clear();
								editor.putString("date", string);
								editor.commit();
							} else {
								JToast.show(Activity_Main6_0.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							JToast.show(Activity_Main6_0.this, "json错误");
						}
					}
				});
			}
		}
	}

	/**
	 * Reads 21 usage counters stored as strings, each defaulting to "0". It returns "" when all of
	 * them are exactly "0".
	 */
	public String getTimesResult(SharedPreferences sharedPreferences) {
		String result = "";
		String mywtr = sharedPreferences.getString("mywtr", "0");
		String jiaban = sharedPreferences.getString("jiaban", "0");
		String qingjia = sharedPreferences.getString("qingjia", "0");
		String tongxunlu = sharedPreferences.getString("tongxunlu", "0");
		String wodecaiwu = sharedPreferences.getString("wodecaiwu", "0");
		String zuixingonggao = sharedPreferences.getString("zuixingonggao", "0");
		String wtrbutian = sharedPreferences.getString("wtrbutian", "0");
		String dingpiao = sharedPreferences.getString("dingpiao", "0");
		String dingdanbiandon = sharedPreferences.getString("dingdanbiandon",
				"0");
		String yuebaoxiao = sharedPreferences.getString("yuebaoxiao", "0");
		String wodefawen = sharedPreferences.getString("wodefawen", "0");
		String shenpi = sharedPreferences.getString("shenpi", "0");
		String xueyuanbaoming = sharedPreferences
				.getString("xueyuanbaoming", "0");
		String gerenshezhi = sharedPreferences.getString("gerenshezhi", "0");
		String gongzidan = sharedPreferences.getString("gongzidan", "0");
		String quanxianshezhi = sharedPreferences.getString("quanxianshezhi",
				"0");
		String jiangjin = sharedPreferences.getString("jiangjin", "0");
		String shebao = sharedPreferences.getString("shebao", "0");
		String ruanjiantuijian = sharedPreferences.getString("ruanjiantuijian",
				"0");
		String yijianfankui = sharedPreferences.getString("yijianfankui", "0");
		String jiekuanjilu = sharedPreferences.getString("jiekuanjilu", "0");

		// A value such as "00" or "" does not equal "0", so it counts as usage and forces a
		// report.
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
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			// Builds the JSON text by hand. The first key is "date" with the stored date, followed
			// by every counter as a quoted string. For example, if only "qingjia" is "3", every
			// other field is sent as "0" and that field is sent as "3".
			buffer.append("\"date\":\""
					+ sharedPreferences.getString("date", "2014-01-01") + "\",");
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
			result = buffer.toString();
		}
		return result;
	}
}
