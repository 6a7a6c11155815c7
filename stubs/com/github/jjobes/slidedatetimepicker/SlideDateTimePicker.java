/*
 * Stand-in for SlideDateTimePicker of jjobes' SlideDateTimePicker library: a dialog (a support-v4
 * DialogFragment) with Android's DatePicker and TimePicker, set to the initial date; 确定 hands the
 * picked Date to the SlideDateTimeListener, 取消 or Back tells it the picker was cancelled.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

	private static final String TAG = "slideDateTimeDialogFragment";

	private final FragmentManager fragmentManager;
	private final SlideDateTimeListener listener;
	private final Date initialDate;

	private SlideDateTimePicker(Builder builder) {
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		initialDate = builder.initialDate;
	}

	/** 显示选择对话框 */
	public void show() {
		if (listener == null) {
			throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
		}
		DateTimeDialogFragment dialog = new DateTimeDialogFragment();
		dialog.listener = listener;
		dialog.initialDate = initialDate != null ? initialDate : new Date();
		dialog.show(fragmentManager, TAG);
	}

	/**
	 * This Builder takes only a listener and an initial date; the library's builder also offers
	 * minimum and maximum dates, a 24-hour choice, a theme and an indicator colour.
	 */
	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;

		public Builder(FragmentManager fm) {
			fragmentManager = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}

	/** 日期和时间选择对话框 */
	public static class DateTimeDialogFragment extends DialogFragment {

		private SlideDateTimeListener listener;
		private Date initialDate = new Date();
		private DatePicker datePicker;
		private TimePicker timePicker;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Context context = getActivity();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(initialDate);

			datePicker = new DatePicker(context);
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			timePicker = new TimePicker(context);
			timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(datePicker);
			layout.addView(timePicker);
			ScrollView scrollView = new ScrollView(context);
			scrollView.addView(layout);

			// The dialog here is a plain AlertDialog with Android's date and time pickers stacked
			// in one scrolling column, unlike the library, whose dialog slides between a date page
			// and a time page.
			return new AlertDialog.Builder(context)
					.setView(scrollView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							datePicker.clearFocus();
							timePicker.clearFocus();
							Calendar picked = Calendar.getInstance();
							picked.clear();
							picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
									timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
							if (listener != null) {
								listener.onDateTimeSet(picked.getTime());
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onDateTimeCancel();
							}
						}
					})
					.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (listener != null) {
				listener.onDateTimeCancel();
			}
		}
	}
}
