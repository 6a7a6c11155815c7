/*
 * Shows the exam lists in two swipeable pages, each a Fragment_Exam_Train, under a custom action
 * bar with a back button and a title. Tapping a tab label or swiping changes the page. The
 * page-change listener then slides a half-screen-wide indicator bar, retitles the action bar and
 * asks the newly shown fragment to reload. onCreate must run its init steps in this order, because
 * the listener reads screenW when it is built and the adapter fills the fragment fields that the
 * listener refreshes.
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

public class Activity_Exam extends FragmentActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView title_textview;
	private ImageView image;// 动画图片
	private ViewPager mPager;// 页卡内容
	private int currIndex = 0;// 当前页卡编号
	private int screenW;// 屏幕宽度
	private Fragment_Exam_Train fragment_MyExam, fragment_NewExam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		initActionBar();
		initView();
		// Must run before initFragmentViewPager: the listener built there takes its offset from
		// screenW at construction and would get 0 if this had not run yet.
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
		title_textview.setText("我的考试");

		// 右侧按钮
		ImageView imageview = (ImageView) this
				.findViewById(R.id.right_ActionBar_Button);
		imageview.setImageResource(R.drawable.selector_userinfo);
		imageview.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the unused right button still takes up its layout space.
		imageview.setVisibility(View.INVISIBLE);

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		TextView tv_exam_my = (TextView) findViewById(R.id.tv_exam_my);
		tv_exam_my.setText("我的考试");
		tv_exam_my.setOnClickListener(this);
		TextView tv_exam_new = (TextView) findViewById(R.id.tv_exam_new);
		tv_exam_new.setText("最新考试");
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
		// These sizes are in pixels, and the bar spans one tab: for example, 540 px wide on a 1080
		// px screen.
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
		// Tab taps only pick a page; the retitle, the indicator slide and the reload happen in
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
				// Exam page codes: 3 asks the fragment for the user's own exams and 1 for the
				// newest exams.
				fragment_MyExam = new Fragment_Exam_Train(3);
				fragment = fragment_MyExam;
				break;
			case 1:
				fragment_NewExam = new Fragment_Exam_Train(1);
				fragment = fragment_NewExam;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter calls getItem only when no fragment is stored for a position,
			// as after the activity is re-created. Taking the fragment returned here keeps both
			// fields on the live instances that onPageSelected updates.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				fragment_MyExam = (Fragment_Exam_Train) item;
			} else if (position == 1) {
				fragment_NewExam = (Fragment_Exam_Train) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when initFragmentViewPager builds the listener after initImageView has
		 * set screenW; on a 1080 px screen it is 540.
		 */
		int one = screenW / 2;// 图片偏移量

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// Going from page 1 back to 0 slides the bar from offset one to 0, restores the
				// title and reloads the user's exams.
				if (currIndex == 1) {
					title_textview.setText("我的考试");
					animation = new TranslateAnimation(one, 0, 0, 0);
					if (fragment_MyExam != null) {
						fragment_MyExam.update();
					}
				}
				break;
			case 1:
				if (currIndex == 0) {
					title_textview.setText("最新考试");
					animation = new TranslateAnimation(0, one, 0, 0);
					if (fragment_NewExam != null) {
						fragment_NewExam.update();
					}
				}
				break;
			}
			// Stored before animating so that the next selection can tell which way to slide.
			currIndex = arg0;
			// Fill-after leaves the bar at its end offset instead of snapping back to its layout
			// position when the 300 ms slide ends.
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
