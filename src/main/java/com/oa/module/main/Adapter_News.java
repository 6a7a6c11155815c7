package com.oa.module.main;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Looping pager: with more than one view the count is effectively unbounded, and positions wrap
 * around the list.
 */
public class Adapter_News extends PagerAdapter {
	ArrayList<View> arrayList;
	int mCount;

	public Adapter_News(ArrayList<View> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (arrayList.size() == 1) {
			container.removeView(arrayList.get(0));
		} else {
			container.removeView(arrayList.get(position % arrayList.size()));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (arrayList.size() == 1) {
			container.addView(arrayList.get(0));
			return arrayList.get(0);
		} else {
			// Maps a virtual position to a real view: position 7 with 3 views is view 1.
			container.addView(arrayList.get(position % arrayList.size()));
			return arrayList.get(position % arrayList.size());
		}
	}

	@Override
	public int getCount() {
		// 多于一页时无限循环
		return arrayList.size() != 1 ? Integer.MAX_VALUE : 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
