/*
 * Opens the approval pages from the server inside a Cordova web view, at the server base HTTP plus
 * the approval path and the login key. A progress dialog stays up until the first page has loaded.
 */
package com.oa.module.auditing;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oa.application.OA_Application;
import com.oa.utils.UseTimes;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;

/**
 * 审批（网页由服务器提供，附件由ClipboardPlugin处理）
 */
public class Activity_Auditing extends CordovaActivity {

	// 打开期间供ClipboardPlugin使用的页面，关闭时清空
	public static Activity_Auditing instance;

	private SweetAlertDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 统计审批的使用次数
		UseTimes.setTimes(this, "shenpi");

		// 设置菊花加载提示框的样式
		progressDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.getProgressHelper().setBarColor(
				Color.parseColor("#A5DC86"));
		progressDialog.setTitleText("正在加载页面，请稍候···");
		// Cancelable, so the user can dismiss the dialog while the page is still loading.
		progressDialog.setCancelable(true);
		progressDialog.show();

		// 绑定事件的页面
		instance = this;

		super.setBooleanProperty("loadInWebView", true);

		// 加载审批页面
		OA_Application application = OA_Application.getInstance();
		super.loadUrl(application.HTTP + "phone6_0.do?method=auditing&key="
				+ application.key, 0);

		//设置可缩放
		appView.getSettings().setSupportZoom(true);
		appView.getSettings().setBuiltInZoomControls(true);

		MyClient myClient = new MyClient(this, appView);
		// MyClient replaces the client Cordova set up, so its page-finished callback can close the
		// dialog.
		appView.setWebViewClient(myClient);
		appView.setBackgroundColor(getResources().getColor(android.R.color.white));
	}

	class MyClient extends CordovaWebViewClient {

		public MyClient(CordovaInterface cordova, CordovaWebView webview) {
			super(cordova, webview);
			// Pages open at 100 percent scale.
			webview.setInitialScale(100);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// onPageFinished runs for every page loaded later as well; the isShowing check makes
			// those later calls do nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();

		// 关闭后不再持有本页面
		instance = null;
	}

}
