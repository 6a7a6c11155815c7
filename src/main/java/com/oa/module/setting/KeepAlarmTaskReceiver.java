/*
 * Starts Service_SetAlarm whenever any broadcast reaches this receiver, whatever the intent's
 * action or extras.
 */
package com.oa.module.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAlarmTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		System.out.println("KeepAlarmTaskReceiver");
		
		// 接收到广播信息，启服务，
		Intent service = new Intent(context, Service_SetAlarm.class);
		context.startService(service);
	}

}
