/*
 * Stand-in for CordovaWebView of Apache Cordova 2.x (org.apache.cordova): a WebView with
 * JavaScript on, whose page reaches the app's plugins. The plugins are the <feature name="X">
 * entries of res/xml/config.xml with <param name="android-package" value="class"/>; each is
 * created on first use. The page calls the JavaScript object _cordovaNative:
 * exec(service, action, callbackId, argsJson); the same call is the public Java method exec, so a
 * host without JavaScript can play the page's part. The plugin runs on the UI thread.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {

	private static final String TAG = "CordovaWebView";

	private final CordovaInterface cordova;
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context) {
		super(context);
		cordova = context instanceof CordovaInterface ? (CordovaInterface) context : null;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		loadPluginConfig(context);
		addJavascriptInterface(new Bridge(), "_cordovaNative");
	}

	/** 读 res/xml/config.xml 中的插件 */
	private void loadPluginConfig(Context context) {
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			Log.e(TAG, "res/xml/config.xml is missing: no plugins");
			return;
		}
		XmlResourceParser xml = context.getResources().getXml(id);
		try {
			String feature = null;
			int event = xml.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("feature".equals(xml.getName())) {
						feature = attribute(xml, "name");
					} else if ("param".equals(xml.getName()) && feature != null
							&& "android-package".equals(attribute(xml, "name"))) {
						pluginClasses.put(feature, attribute(xml, "value"));
					}
				} else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
					feature = null;
				}
				event = xml.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "reading config.xml", e);
		} finally {
			xml.close();
		}
	}

	private static String attribute(XmlResourceParser xml, String name) {
		for (int i = 0; i < xml.getAttributeCount(); i++) {
			if (name.equals(xml.getAttributeName(i))) {
				return xml.getAttributeValue(i);
			}
		}
		return null;
	}

	/** 取（必要时创建）名为 service 的插件 */
	private CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin != null) {
			return plugin;
		}
		String className = pluginClasses.get(service);
		if (className == null) {
			return null;
		}
		try {
			plugin = (CordovaPlugin) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot create plugin " + className, e);
			return null;
		}
		plugin.initialize(cordova, this);
		plugins.put(service, plugin);
		return plugin;
	}

	/**
	 * 网页调用插件：service 为 config.xml 中的名字，argsJson 为参数的 JSON 数组文本。
	 * 在 UI 线程上执行；从其他线程调用时转到 UI 线程。
	 */
	public void exec(final String service, final String action, final String callbackId, final String argsJson) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runPlugin(service, action, callbackId, argsJson);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					runPlugin(service, action, callbackId, argsJson);
				}
			});
		}
	}

	private void runPlugin(String service, String action, String callbackId, String argsJson) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.sendResult(CallbackContext.STATUS_CLASS_NOT_FOUND, "Class not found: " + service);
			return;
		}
		try {
			if (!plugin.execute(action, argsJson == null ? "[]" : argsJson, callbackContext)) {
				callbackContext.sendResult(CallbackContext.STATUS_INVALID_ACTION, "Invalid action: " + action);
			}
		} catch (JSONException e) {
			callbackContext.sendResult(CallbackContext.STATUS_JSON_EXCEPTION, e.getMessage());
		}
	}

	/** 网页中的 _cordovaNative 对象 */
	private class Bridge {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String argsJson) {
			CordovaWebView.this.exec(service, action, callbackId, argsJson);
			return "";
		}
	}
}
