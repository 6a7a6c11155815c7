/*
 * Pages a list of views in an endless loop. With more than one view the pager reports
 * Integer.MAX_VALUE pages and maps each position to a view by position modulo size; for example,
 * position 7 of three views shows view 1. A single view is one fixed page.
 */
package com.oa.module.main;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_News extends PagerAdapter {
	ArrayList<View> arrayList;
	int mCount;
	/** 每个视图当前所在的位置 */
	private HashMap<View, Integer> shownAt = new HashMap<View, Integer>();

	public Adapter_News(ArrayList<View> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (arrayList.size() == 1) {
			container.removeView(arrayList.get(0));
		} else if (shownAt.get(object) == null || shownAt.get(object) == position) {
			// a view already shown again at another position stays
			container.removeView(arrayList.get(position % arrayList.size()));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (arrayList.size() == 1) {
			container.addView(arrayList.get(0));
			return arrayList.get(0);
		} else {
			View view = arrayList.get(position % arrayList.size());
			// The same view object serves every position with the same remainder, and a view can
			// belong to only one parent, so it is detached from its old parent first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			shownAt.put(view, position);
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

	/**
	 * Returning null saves no page state across re-creation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
}
