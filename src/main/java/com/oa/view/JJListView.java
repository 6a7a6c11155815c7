package com.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、显示全部行的ListView，用于ScrollView中
 */
public class JJListView extends ListView {

	public JJListView(Context context) {
		super(context);
	}

	public JJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JJListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
