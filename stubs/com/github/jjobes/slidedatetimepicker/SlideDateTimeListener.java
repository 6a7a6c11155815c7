/*
 * Stand-in for SlideDateTimeListener of jjobes' SlideDateTimePicker library: told the date and
 * time picked in a SlideDateTimePicker, or that the picker was cancelled.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

	/** 用户点了确定，date 为所选日期和时间 */
	public abstract void onDateTimeSet(Date date);

	/** 用户取消了选择 */
	public void onDateTimeCancel() {
	}
}
