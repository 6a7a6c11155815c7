/*
 * Stand-in for CallbackContext of Apache Cordova 2.x (org.apache.cordova.api): the answer channel
 * of one exec call. A result goes back to the page as
 * cordova.callbackFromNative(callbackId, success, status, [message], false); only the first
 * result counts.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {

	/** PluginResult.Status：OK */
	static final int STATUS_OK = 1;
	/** PluginResult.Status：CLASS_NOT_FOUND_EXCEPTION */
	public static final int STATUS_CLASS_NOT_FOUND = 2;
	/** PluginResult.Status：INVALID_ACTION */
	public static final int STATUS_INVALID_ACTION = 7;
	/** PluginResult.Status：JSON_EXCEPTION */
	public static final int STATUS_JSON_EXCEPTION = 8;
	/** PluginResult.Status：ERROR */
	static final int STATUS_ERROR = 9;

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isFinished() {
		return finished;
	}

	public void success() {
		sendResult(STATUS_OK, null);
	}

	public void success(String message) {
		sendResult(STATUS_OK, message);
	}

	public void error(String message) {
		sendResult(STATUS_ERROR, message);
	}

	/** 把结果交回网页 */
	public void sendResult(int status, String message) {
		if (finished) {
			return;
		}
		finished = true;
		if (callbackId == null || webView == null) {
			return;
		}
		String js = "if(window.cordova&&cordova.callbackFromNative){cordova.callbackFromNative("
				+ JSONObject.quote(callbackId) + "," + (status == STATUS_OK) + "," + status + ","
				+ "[" + JSONObject.quote(message == null ? "" : message) + "],false);}";
		webView.evaluateJavascript(js, null);
	}
}
