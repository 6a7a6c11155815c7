/*
 * Stand-in for PushManager of the Baidu push SDK (com.baidu.android.pushservice). This machine has
 * no push server, so the device side binds on its own: startWork answers at once with a successful
 * bind broadcast (com.baidu.android.pushservice.action.RECEIVE, method_bind) to the app's own
 * package, carrying an app id made from the api key and a user id and channel id made from the
 * api key and the device (ANDROID_ID); stopWork answers with the unbind broadcast. The ids stay
 * the same for one key on one device.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_METHOD = "method";
	static final String EXTRA_ERROR = "error_msg";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message_string";
	static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	static final String METHOD_BIND = "method_bind";
	static final String METHOD_UNBIND = "method_unbind";

	private static int requestCount;

	/** 以 apiKey 绑定推送（loginType 0 = api key） */
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			device = "";
		}
		String key = apiKey == null ? "" : apiKey;
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR, 0);
		intent.putExtra(EXTRA_REQUEST_ID, nextRequestId());
		try {
			JSONObject params = new JSONObject();
			params.put("appid", digits("appid:" + key, 7));
			params.put("user_id", digits("user:" + key + ":" + device, 19));
			params.put("channel_id", digits("channel:" + key + ":" + device, 19));
			intent.putExtra(EXTRA_CONTENT, new JSONObject().put("response_params", params).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		context.sendBroadcast(intent);
	}

	/** 解绑推送 */
	public static void stopWork(Context context) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_UNBIND);
		intent.putExtra(EXTRA_ERROR, 0);
		intent.putExtra(EXTRA_REQUEST_ID, nextRequestId());
		context.sendBroadcast(intent);
	}

	/** 打开基于位置的推送；本机没有推送服务器，不发送任何消息 */
	public static void enableLbs(Context context) {
	}

	private static synchronized String nextRequestId() {
		requestCount++;
		return String.valueOf(System.currentTimeMillis()) + requestCount;
	}

	/** text 的 MD5 摘要写成 length 位十进制数字 */
	private static String digits(String text, int length) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			String s = new BigInteger(1, md5).toString(10);
			while (s.length() < length) {
				s = "0" + s;
			}
			s = s.substring(0, length);
			return s.charAt(0) == '0' ? "1" + s.substring(1) : s;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
