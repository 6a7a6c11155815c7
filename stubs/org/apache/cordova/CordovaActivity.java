/*
 * Stand-in for CordovaActivity of Apache Cordova 2.x (org.apache.cordova): an Activity whose
 * whole screen is a CordovaWebView (appView), made on the first loadUrl. Properties set with
 * setBooleanProperty are kept in the activity's intent extras, as Cordova keeps them.
 */
package org.apache.cordova;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.apache.cordova.api.CordovaInterface;

public class CordovaActivity extends Activity implements CordovaInterface {

	/** 显示网页的 WebView */
	public CordovaWebView appView;

	private void init() {
		appView = new CordovaWebView(this);
		appView.setWebViewClient(new CordovaWebViewClient(this, appView));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		setContentView(root);
	}

	public void setBooleanProperty(String name, boolean value) {
		getIntent().putExtra(name, value);
	}

	/** 在 appView 中打开 url */
	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	/** 打开 url；time 为启动画面显示的毫秒数，本应用不设启动画面，故直接打开 */
	public void loadUrl(String url, int time) {
		loadUrl(url);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
