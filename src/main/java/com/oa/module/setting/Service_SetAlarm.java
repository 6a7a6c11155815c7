/*
 * Service that reruns the boot-time alarm setup once for each start request and then stops itself.
 */
package com.oa.module.setting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oa.module.boot.Broadcast_boot;

/**
 * 由 KeepAlarmTaskReceiver 启动：按保存的设置重新设置每日WTR提醒闹钟，然后停止自己
 */
public class Service_SetAlarm extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Service_SetAlarm");
		// 与开机广播相同的闹钟设置
		Broadcast_boot.onOSOnAlarmInit(this);
		// stopSelf(startId) stops the service only if no newer start request has arrived in the
		// meantime.
		stopSelf(startId);
		// START_NOT_STICKY means the system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}

}
