/*
 * Settings screen for a daily reminder alarm: the user picks a time, turns the reminder on or off
 * and chooses a cycle label. All three are kept in the "oa_setting" preferences under "wranTime",
 * "isOpenWarn" and "zhouqi". One PendingIntent aimed at SetAlarmReceiver, built in onCreate with
 * OA_Application.alarmPId, is used both to schedule and to cancel, so a cancel matches what
 * openWarn set. openWarn reads the time back from preferences, so the picker saves the time before
 * rescheduling. The cycle choice is stored and shown here, but openWarn does not read it.
 */
package com.oa.module.setting;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import java.util.Calendar;

public class Activity_SetAlarmMain extends SherlockActivity implements
		View.OnClickListener {
	private Button setTimebtn = null;
	private Button stopButton;
	private Button zhouqiButton;
	private AlarmManager alarmManager = null;
	/**
	 * Captured once at construction; it only seeds the picker's initial hour and minute, not the
	 * saved reminder time.
	 */
	Calendar cal = Calendar.getInstance();
	long interval = 1000;
	final int DIALOG_TIME = 0;
	private PendingIntent pi;
	private OA_Application application;
	private String zhouqi = "";
	/**
	 * One day in milliseconds, 86,400,000, used as the repeat interval.
	 */
	final long space = 1000 * 60 * 60 * 24;
	private boolean isOpenWarn;
	private ImageView left_Button;
	private String warnTime;
	private LinearLayout zhouqiLinearLayout;
	/**
	 * Slides the cycle panel up into place from one panel height below; dismissAction does the
	 * reverse, and onCreate gives both a 500 ms duration.
	 */
	final Animation showAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	final Animation dismissAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	private TextView meitianTextView;
	private TextView zhouqiTextView;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_alarm);
		showAction.setDuration(500);
		dismissAction.setDuration(500);
		// 初始化actionBar
		initActionBar();
		sp = getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
		// With nothing stored, the time is "10:00" and the reminder is off; stored times have the
		// "H:mm" form built in onTimeSet.
		warnTime = sp.getString("wranTime", "10:00");
		isOpenWarn = sp.getBoolean("isOpenWarn", false);
		zhouqi = sp.getString("zhouqi", "allday");
		stopButton = (Button) this.findViewById(R.id.button_off);
		setTimebtn = (Button) this.findViewById(R.id.bnt_set_time);
		zhouqiButton = (Button) this.findViewById(R.id.bnt_set_zhouqi);
		zhouqiButton.setOnClickListener(this);
		alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		zhouqiLinearLayout = (LinearLayout) findViewById(R.id.zhouqi_layout);
		meitianTextView = (TextView) findViewById(R.id.meitian_textView);
		zhouqiTextView = (TextView) findViewById(R.id.gongzuori_textView);
		meitianTextView.setOnClickListener(this);
		zhouqiTextView.setOnClickListener(this);
		if (zhouqi.equals("allday")) {
			zhouqiButton.setText("每天");
		} else {
			zhouqiButton.setText("工作日");
		}
		Intent intent = new Intent(this, SetAlarmReceiver.class);
		// The same intent, request code and flags of 0 give a matching PendingIntent each time,
		// which lets cancel on a later visit remove an alarm set on an earlier one.
		pi = PendingIntent.getBroadcast(this, OA_Application.alarmPId, intent,
				0);
		setTimebtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// showDialog caches what onCreateDialog returns, so the picker is built once per
				// activity.
				showDialog(DIALOG_TIME);
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle works both ways: turning it off cancels the alarm, and turning it on
				// sets OA_Application.time to "OFF" and schedules through openWarn. The new state
				// is committed at once, not only in onDestroy.
				if (isOpenWarn) {
					Toast.makeText(Activity_SetAlarmMain.this, "WTR提醒关闭！", Toast.LENGTH_SHORT)
							.show();
					alarmManager.cancel(pi);
					isOpenWarn = false;
					stopButton.setBackgroundResource(R.drawable.close);
				} else {
					Toast.makeText(Activity_SetAlarmMain.this, "WTR提醒开启！", Toast.LENGTH_SHORT)
							.show();
					OA_Application.time = "OFF";
					isOpenWarn = true;
					stopButton.setBackgroundResource(R.drawable.open);
					openWarn();
				}
				sp.edit().putBoolean("isOpenWarn", isOpenWarn).commit();
			}
		});
		setTimebtn.setText(warnTime);
		if (isOpenWarn) {
			stopButton.setBackgroundResource(R.drawable.open);
		} else {
			stopButton.setBackgroundResource(R.drawable.close);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TIME:
			dialog = new TimePickerDialog(Activity_SetAlarmMain.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker timePicker,
								int hourOfDay, int minute) {
							String timeString;
							// Only the minute is zero-padded: 9:05 becomes "9:05" and 21:30
							// becomes "21:30"; an unpadded hour still splits and parses in
							// openWarn.
							if (minute < 10) {
								timeString = hourOfDay + ":0" + minute;
							} else {
								timeString = hourOfDay + ":" + minute;
							}
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("wranTime", timeString);
							editor.commit();
							setTimebtn.setText(timeString);
							// Every time change cancels the old alarm, and a new one is scheduled
							// only when the reminder is on, so changing the time while it is off
							// leaves no alarm.
							alarmManager.cancel(pi);

							if (isOpenWarn) {
								openWarn();
							}
						}

					}, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), true);
			dialog.setCancelable(false);// 表示是否允许用户输入return键来取消Dialog，true表示允许，false表示不允许。
										// 但即使设此项为false，在Dialog上调用dismiss()仍可将Dialog隐藏。
			dialog.setCanceledOnTouchOutside(false);// 表示是否允许用户触摸Dialog以外的房区域来取消Dialog，true表示允许，false表示不允许。

			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Writes the on/off flag and cycle again, though the click handlers already committed
		// them, so the stored values match the fields on exit.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isOpenWarn", isOpenWarn);
		editor.putString("zhouqi", zhouqi);
		editor.commit();
		super.onDestroy();
	}

	// 开启闹钟事件
	private void openWarn() {

		// Clears any earlier schedule for this PendingIntent before the new one is set.
		alarmManager.cancel(pi);
		String timeString = sp.getString("wranTime", "10:00");
		Log.i("SetAlarm", "timeString=" + timeString);
		String[] hourAndMinute = timeString.split(":");
		Calendar c = Calendar.getInstance();
		int hourOfDay = Integer.parseInt(hourAndMinute[0]);
		int minute = Integer.parseInt(hourAndMinute[1]);
		c.setTimeInMillis(System.currentTimeMillis());
		// Example: at 14:30 with "10:00" saved, 10 < 14, so the date moves to tomorrow and the
		// first trigger is tomorrow at 10:00:00.000. An equal hour and minute do not count as
		// passed and stay on today.
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		// 设定时间已过则从明天开始提醒
		if (hourOfDay < curHour
				|| (hourOfDay == curHour && minute < curMinute)) {
			// Calendar is lenient by default, so adding one to the last day of a month rolls over
			// into the next month.
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
		}
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// RTC_WAKEUP wakes the device at that wall-clock time, and the alarm then repeats every 24
		// hours via space.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				c.getTimeInMillis(), space, pi);

	}

	// 初始化顶部返回键的标题等相关信息
	private void initActionBar() {
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);// 返回键符号
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		TextView title_TextView = (TextView) view
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("WTR提醒设置");
	}

	/*
	 * 监听点击处理事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.bnt_set_zhouqi:
			// isShown is false while the panel is INVISIBLE, so each tap on the cycle button flips
			// it and animates it in or out.
			if (zhouqiLinearLayout.isShown()) {
				zhouqiLinearLayout.setVisibility(View.INVISIBLE);
				zhouqiLinearLayout.startAnimation(dismissAction);
			} else {
				zhouqiLinearLayout.setVisibility(View.VISIBLE);
				zhouqiLinearLayout.startAnimation(showAction);
			}
			break;
		// Either label hides the panel without the slide animation, updates the button text and
		// commits the cycle at once; the log line reads the value back.
		case R.id.meitian_textView:
			zhouqiLinearLayout.setVisibility(View.INVISIBLE);
			zhouqiButton.setText("每天");
			zhouqi = "allday";
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("zhouqi", zhouqi);
			editor.commit();
			Log.i("SetAlarm", sp.getString("zhouqi", "aaa"));
			break;
		case R.id.gongzuori_textView:
			zhouqiLinearLayout.setVisibility(View.INVISIBLE);
			zhouqiButton.setText("工作日");
			zhouqi = "gongzuori";
			SharedPreferences.Editor editor2 = sp.edit();
			editor2.putString("zhouqi", zhouqi);
			editor2.commit();
			Log.i("SetAlarm", sp.getString("zhouqi", "aaa"));
			break;
		default:
			break;
		}
	}
}
