/*
 * Runs on boot to restore what a restart clears: the daily reminder alarm and the push service.
 * onReceive first calls onOSOnAlarmInit, which reads the reminder switch and time from the
 * "oa_setting" preferences and schedules a daily RTC_WAKEUP broadcast to SetAlarmReceiver. It then
 * starts or stops push work according to "isPush" in "pushSet".
 */
package com.oa.module.boot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushManager;
import com.oa.application.OA_Application;
import com.oa.module.push.Utils;
import com.oa.module.setting.SetAlarmReceiver;

import java.util.Calendar;

public class Broadcast_boot extends BroadcastReceiver {

	static final String action_boot = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(action_boot)) {
			System.out.println("oa接收到开机启动广播");
			// 开机启动提醒服务
			onOSOnAlarmInit(context);
			SharedPreferences sp = context.getSharedPreferences("pushSet", Context.MODE_PRIVATE);
			// A missing key counts as on, so push starts unless it was turned off.
			boolean isPush=sp.getBoolean("isPush", true);
			
			//消息推送服务
			if(isPush){
				PushManager.startWork(context.getApplicationContext(),
						0, Utils.getMetaValue(context.getApplicationContext(),
								"api_key"));
				PushManager.enableLbs(context.getApplicationContext());
				}else{
					PushManager.stopWork(context.getApplicationContext());
				}
			}
	}
	
	// 开机服务任务启动
		public static void onOSOnAlarmInit(Context context) {
				System.out.println("alarm init start....");

				SharedPreferences sp = context.getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
				// Read as 24-hour "H:mm"; "10:00" is used when nothing is saved.
				String wranTime = sp.getString("wranTime", "10:00");
				boolean isOpenWarn = sp.getBoolean("isOpenWarn", true);
				if(isOpenWarn){//开关打开，即警告为启动状态
					String[] timeData = wranTime.trim().split(":");
					int hourOfDay = Integer.parseInt(timeData[0]);
					int minute = Integer.parseInt(timeData[1]);
					System.out.println("-----OS on time set----------> :"+timeData);
					System.out.println("-----OS on time set----------> :"+hourOfDay+" "+minute);
					
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(context, SetAlarmReceiver.class);
					// The same request code and flags 0 give an equal PendingIntent on each call,
					// and AlarmManager replaces an alarm already set with an equal one, so
					// repeated calls keep a single alarm.
					PendingIntent operation = PendingIntent.getBroadcast(context,
							OA_Application.alarmPId, intent, 0);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis());// 获取当前时间
					int curHour = c.get(Calendar.HOUR_OF_DAY);// 系统当前24时
					int curMinute = c.get(Calendar.MINUTE);// 系统当前分数
					// Example: 09:30 checked at 14:00 is already past, so the first run is
					// tomorrow at 09:30; a time equal to the current minute stays today. Calendar
					// is lenient, so day 31 plus one rolls into the next month.
					if (hourOfDay < curHour || (hourOfDay == curHour && minute < curMinute)) {
						c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
					}
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);// 设置24时
					c.set(Calendar.MINUTE, minute);// 设置分钟
					c.set(Calendar.SECOND, 0);// 设置秒
					c.set(Calendar.MILLISECOND, 0);// 设置毫秒
					System.out.println("alarm time ------>" + c.toString());
					long intervaltime = 24 * 60 * 60 * 1000;
					am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), intervaltime, operation);// 定时器开启
					System.out.println("alarm init success....");
				}
				
			}

}
