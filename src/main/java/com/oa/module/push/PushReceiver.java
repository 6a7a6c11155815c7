/*
 * Handles push-service callbacks. A successful bind stores the channel id on the application
 * object as the push ID. Each pass-through message opens a display activity with the message text
 * in its "content" extra.
 */
package com.oa.module.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.oa.application.OA_Application;

/**
 * 百度推送消息接收：绑定成功后保存 channelId 作为推送ID，收到消息后弹出消息内容
 */
public class PushReceiver extends PushMessageReceiver {

	/**
	 * 绑定结果，errorCode 为 0 表示绑定成功
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// The error code is printed before any check, so failed binds are also visible in the
		// output.
		System.out.println("推送绑定 errorCode=" + errorCode);
		if (errorCode == 0) {
			// 推送ID，由 Activity_Main6_0 提交到服务器
			OA_Application.getInstance().pushID = channelId;
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		System.out.println("推送解绑 errorCode=" + errorCode);
	}

	/**
	 * 收到透传消息，弹出消息内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// customContentString is not passed on; only the message text reaches the display screen.
		Intent intent = new Intent(context, Activity_PushShow.class);
		intent.putExtra("content", message);
		// The receiver's context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK or Android throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
