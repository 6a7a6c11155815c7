/*
 * Sizes a GridView to fit all its rows by measuring the adapter's first item and multiplying by
 * the row count, adding a 1dp gap between rows; dip2px converts that gap to pixels. The fixed
 * four-column variant and the custom-column variant compute the height the same way.
 * getGridViewHeightBaseOnChildren returns one row's height instead of setting it.
 */
package com.oa.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 用于给GridView的高度赋值
 * 
 */
public class GridViewItemHeightUtil {
	public static void setGridViewHeightBaseOnChildren(GridView gridview,
			Context context) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridview.getAdapter();
		if (listAdapter != null && gridview.getCount() > 0) {

			int num = 4;
			int count = gridview.getCount();
			int row = 0;
			// This is ceiling division: 19 items over 4 columns gives 19 / 4 + 1 = 5 rows.
			if (count % num == 0) {
				row = count / num;
			} else {
				row = count / num + 1;
			}
			View listItem = listAdapter.getView(0, null, gridview);
			// Both measure specs of 0 mean UNSPECIFIED, so the item reports its natural size.
			// Every item is assumed to be as tall as item 0.
			listItem.measure(0, 0); // 计算子项View 的宽高
			int totalHeight = listItem.getMeasuredHeight() * row;

			// GridView的总高度=每一行的高度总和+行间隔的高度总和
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			// Gaps lie only between rows, hence row - 1. For example, five rows of 100px at
			// density 2 give 500 + 2 * 4 = 508.
			params.height = (totalHeight + dip2px(context, 1f) * (row - 1));

			gridview.setLayoutParams(params);
		}
	}

	public static int getGridViewHeightBaseOnChildren(GridView gridview,
			Context context) {
		int totalHeight = 0;
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridview.getAdapter();
		if (listAdapter != null) {
			View listItem = listAdapter.getView(0, null, gridview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight = listItem.getMeasuredHeight();

			// 单行高度加上1dp的间隔
			return totalHeight + dip2px(context, 1f);
		}
		return 0;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 1dp at density 1.5 gives (int) 2.0 = 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据第一个子项的高度和指定的列数来计算GridView的总体高度
	 * 
	 * @param gridview
	 * @param context
	 * @param num 列数
	 */
	public static void setGridViewHeightBaseOnChildrenByCustom(
			GridView gridview, Context context, int num) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridview.getAdapter();
		if (listAdapter != null && gridview.getCount() > 0) {

			int count = gridview.getCount();
			int row = 0;
			// num must be positive; a value of zero makes count % num throw ArithmeticException.
			if (count % num == 0) {
				row = count / num;
			} else {
				row = count / num + 1;
			}
			View listItem = listAdapter.getView(0, null, gridview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			int totalHeight = listItem.getMeasuredHeight() * row;

			// GridView的总高度=每一行的高度总和+行间隔的高度总和
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			params.height = (totalHeight + dip2px(context, 1f) * (row - 1));

			gridview.setLayoutParams(params);
		}
	}

}
