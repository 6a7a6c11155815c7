package com.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 布局中使用的输入框
 */
public class MyEdittext extends EditText {

	public MyEdittext(Context context) {
		super(context);
	}

	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
