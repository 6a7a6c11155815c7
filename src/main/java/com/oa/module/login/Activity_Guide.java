/*
 * Shows a full-screen, title-less guide of four swipeable pages: a ViewPager gets its pages from a
 * fragment adapter, and a circle indicator bound to the pager shows which page is current. Pages 0
 * to 2 are Fragment_Guide instances built with their position, and the last page is
 * Fragment_EndGuide.
 */
package com.oa.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.oa.activity.R;
import com.viewpagerindicator.CirclePageIndicator;

public class Activity_Guide extends FragmentActivity {
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private GoogleMusicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag and the no-title feature are set before super.onCreate and
		// setContentView, because a window feature has to be requested before any content is
		// added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_guide);
		initView();
	}

	private void initView() {
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new GoogleMusicAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// The indicator is bound only after the adapter is set, since it takes its page count from
		// the pager's adapter.
		mIndicator.setViewPager(mPager);
	}

	public class GoogleMusicAdapter extends FragmentPagerAdapter {

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount fixes four pages, so position 3 is the last one; if the count changes, this
			// check has to move with it.
			if (position == 3)
				return new Fragment_EndGuide();
			return new Fragment_Guide(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}
