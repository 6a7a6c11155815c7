/*
 * Date picker dialog whose title shows the chosen date as year, month and day in Chinese
 * characters and updates on every change. The constructor reaches into the DatePicker's child
 * views by position, so it needs the platform to lay out the three spinners as the first
 * grandchildren.
 */
package com.oa.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

//标题以中文显示年月日
public class MonPickerDialog extends DatePickerDialog {
	/**
	 * 日在DatePicker的索引位置
	 */
	private final static int INDEX_DAY = 2;

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);

		// monthOfYear is zero-based, so 0 is shown as 1月.
		setTitle(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
		ViewGroup pickerViewGroup = (ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0);
		ViewGroup dayPickerViewGroup = (ViewGroup) pickerViewGroup.getChildAt(INDEX_DAY);
		View editText = dayPickerViewGroup.getChildAt(0);
		editText.setFocusableInTouchMode(true);

		// 设置不可用的项
		((ViewGroup) pickerViewGroup.getChildAt(0)).getChildAt(0).setEnabled(false);
		((ViewGroup) pickerViewGroup.getChildAt(1)).getChildAt(0).setEnabled(false);
		((ViewGroup) pickerViewGroup.getChildAt(2)).getChildAt(0).setEnabled(false);

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(year + "年" + (month + 1) + "月" + day + "日");
	}
}
