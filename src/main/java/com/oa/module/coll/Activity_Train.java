/*
 * Shows the training lists in two swipeable pages, both Fragment_Exam_Train, and reuses the exam
 * screen's layout with training labels. A tab tap or a swipe selects a page. The listener then
 * slides the half-width indicator, changes the action bar title and reloads that page's fragment
 * if the adapter has created it. The init calls in onCreate depend on their order: screenW must be
 * known before the listener is constructed.
 */
package com.oa.module.coll;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

public class Activity_Train extends FragmentActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView title_textview;
	private ImageView image;// 动画图片
	private ViewPager mPager;// 页卡内容
	private int currIndex = 0;// 当前页卡编号
	private int screenW;// 屏幕宽度
	private Fragment_Exam_Train fragment_MyTrain, fragment_NewTrain;// fragment_MyTrain我的培训，fragment_NewTrain最新培训

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		initActionBar();
		initView();
		// Sets screenW, which the listener built in the next call divides to get its slide offset.
		initImageView();
		initFragmentViewPager();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.blue_actionbar));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);
		// 左侧返回按钮
		img_back = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		img_back.setImageResource(R.drawable.selector_actionbar_left);
		img_back.setOnClickListener(this);
		img_back.setVisibility(View.VISIBLE);
		// 中间标题
		title_textview = (TextView) view.findViewById(R.id.title_ActionBar);
		title_textview.setText("我的培训");

		// 右侧按钮
		ImageView imageview = (ImageView) this
				.findViewById(R.id.right_ActionBar_Button);
		imageview.setImageResource(R.drawable.selector_userinfo);
		imageview.setOnClickListener(this);
		// Hidden but still laid out, so the action bar keeps the space of the right button.
		imageview.setVisibility(View.INVISIBLE);

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		TextView tv_exam_my = (TextView) findViewById(R.id.tv_exam_my);
		tv_exam_my.setText("我的培训");
		tv_exam_my.setOnClickListener(this);
		TextView tv_exam_new = (TextView) findViewById(R.id.tv_exam_new);
		tv_exam_new.setText("最新培训");
		tv_exam_new.setOnClickListener(this);
	}

	/**
	 * 初始化动画
	 */
	public void initImageView() {
		image = (ImageView) findViewById(R.id.img_exam);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		ViewGroup.LayoutParams para = this.image.getLayoutParams();
		// Pixel sizes: a bar 10 px high and half the screen wide, which marks the selected tab.
		para.height = 10;
		// 获取屏幕的1/2
		para.width = screenW / 2;
		this.image.setLayoutParams(para);
	}

	// 滑动页卡的初始化
	private void initFragmentViewPager() {
		mPager = (ViewPager) findViewById(R.id.pager_exam);
		MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the screen; the two tab labels move the pager, which then calls
		// onPageSelected.
		case R.id.left_ActionBar_Button:
			finish();
			break;
		case R.id.tv_exam_my:
			mPager.setCurrentItem(0);
			break;
		case R.id.tv_exam_new:
			mPager.setCurrentItem(1);
			break;
		}
	}

	// 定义Adapter
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				// Training page codes: 2 lists the user's own trainings and 0 the newest
				// trainings.
				fragment_MyTrain = new Fragment_Exam_Train(2);
				fragment = fragment_MyTrain;
				break;
			case 1:
				// fragment_MyTrain and fragment_NewTrain are assigned only here, when the adapter
				// creates a page.
				fragment_NewTrain = new Fragment_Exam_Train(0);
				fragment = fragment_NewTrain;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Captured at construction, for example 540 for a 1080 px wide screen.
		 */
		int one = screenW / 2;// 图片偏移量

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// A move from page 1 to page 0 slides the bar left from one to 0 and refreshes the
				// user's own trainings.
				if (currIndex == 1) {
					title_textview.setText("我的培训");
					animation = new TranslateAnimation(one, 0, 0, 0);
					if (fragment_MyTrain != null) {
						fragment_MyTrain.update();
					}
				}
				break;
			case 1:
				if (currIndex == 0) {
					title_textview.setText("最新培训");
					animation = new TranslateAnimation(0, one, 0, 0);
					if (fragment_NewTrain != null) {
						fragment_NewTrain.update();
					}
				}
				break;
			}
			// Recorded so the next call knows which page the bar currently sits under.
			currIndex = arg0;
			// Keeps the bar at its end offset after the 300 ms animation instead of returning it
			// to the left edge.
			animation.setFillAfter(true);
			animation.setDuration(300);
			image.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
