/*
 * Stand-in for CordovaPlugin of Apache Cordova 2.x (org.apache.cordova.api): a native service the
 * page reaches by name. The web view creates it on first use from res/xml/config.xml, sets cordova
 * and webView, and calls execute(action, rawArgs, callbackContext) on the UI thread. That form
 * reads the raw JSON text into a JSONArray and calls execute(action, args, callbackContext), so a
 * plugin overrides whichever it likes; false means the action is unknown.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	public CordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		JSONArray args = new JSONArray(rawArgs);
		return execute(action, args, callbackContext);
	}

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
