/*
 * Cordova page that loads the URL from the "url" extra with zoom enabled. A progress dialog is
 * shown before loading and dismissed by the custom web client when a page finishes. While the page
 * is open, the activity is published in the static ativity field, and finish clears that field
 * again.
 */
package com.oa.module.vectoring;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;

/**
 * 待办确认网页（待办类型5、6）：加载 url，页面通过 closePlugin 的 closeWindow 关闭并返回 1
 */
public class Activity_ConfirmWebView extends CordovaActivity {

	// closePlugin 通过此对象设置返回值并关闭页面
	public static Activity ativity;

	private SweetAlertDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置菊花加载提示框的样式
		progressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.getProgressHelper().setBarColor(
				Color.parseColor("#A5DC86"));
		progressDialog.setTitleText("正在加载页面，请稍候···");
		// Being cancelable lets the user close the spinner with the back key if the page is slow
		// to load.
		progressDialog.setCancelable(true);
		progressDialog.show();

		// 绑定事件的页面
		ativity = this;

		super.setBooleanProperty("loadInWebView", true);

		// 加载网页链接
		super.loadUrl(getIntent().getStringExtra("url"), 0);

		//设置可缩放
		appView.getSettings().setSupportZoom(true);
		appView.getSettings().setBuiltInZoomControls(true);

		// The custom client is what dismisses the progress dialog, so without it the dialog would
		// stay up after loading.
		MyClient myClient = new MyClient(this, appView);
		appView.setWebViewClient(myClient);
		appView.setBackgroundColor(getResources().getColor(android.R.color.white));
	}

	class MyClient extends CordovaWebViewClient {

		public MyClient(CordovaInterface cordova, CordovaWebView webview) {
			super(cordova, webview);
			// An initial scale of 100 shows the page at 100% zoom instead of the WebView's default
			// scale.
			webview.setInitialScale(100);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void finish() {
		// super.finish() runs first, and then the static reference is cleared so the closed
		// activity is no longer reachable through it.
		super.finish();

		// 关闭后清除静态引用
		ativity = null;
	}
}
