/*
 * Stand-in for PushMessageReceiver of the Baidu push SDK (com.baidu.android.pushservice): the
 * BroadcastReceiver the app extends. The push service (here PushManager) sends it
 * com.baidu.android.pushservice.action.RECEIVE with the result of a bind or unbind (extras
 * method = "method_bind" | "method_unbind", error_msg (int, 0 = success), content = JSON text
 * {response_params:{appid, user_id, channel_id}}, request_id), and
 * com.baidu.android.pushservice.action.MESSAGE with a pushed message (extras message_string,
 * extra_extra_custom_content); onReceive hands them to onBind, onUnbind and onMessage.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
			int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR, 0);
			String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
			if (PushManager.METHOD_BIND.equals(method)) {
				String appid = null;
				String userId = null;
				String channelId = null;
				String content = intent.getStringExtra(PushManager.EXTRA_CONTENT);
				if (content != null) {
					try {
						JSONObject params = new JSONObject(content).getJSONObject("response_params");
						appid = params.optString("appid", null);
						userId = params.optString("user_id", null);
						channelId = params.optString("channel_id", null);
					} catch (JSONException e) {
						Log.e(TAG, "bind content: " + content, e);
					}
				}
				onBind(context, errorCode, appid, userId, channelId, requestId);
			} else if (PushManager.METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	/** 绑定结果；errorCode 为 0 时成功，channelId 与 userId 为本设备的推送身份 */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	/** 解绑结果 */
	public abstract void onUnbind(Context context, int errorCode, String requestId);

	/** 透传消息 */
	public abstract void onMessage(Context context, String message, String customContentString);
}
