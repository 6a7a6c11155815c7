/*
 * Shows a web page, whose URL comes from the launching intent's "url" extra, in a Cordova web
 * view. A progress dialog shown in onCreate stays up until the custom web view client reports that
 * a page has finished loading. The back key is caught in dispatchKeyEvent and opens a confirm
 * dialog; confirming finishes the main screen instance, if it is still running, and then this
 * activity. A static field holds the live instance from onCreate until finish clears it.
 */
package com.oa.module.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.utils.DialogUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;

/**
 * 用户协议
 */
public class Activity_Agreement extends CordovaActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and cleared in finish, so it is null before creation and after finishing.
	 */
	public static Activity_Agreement activity;
	private ImageView left_Button;
	private ImageView right_Button;

	
	/**
	 * Created and shown in onCreate, then dismissed by MyClient when a page finishes loading; it
	 * is cancelable, so the user can close it early.
	 */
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
		progressDialog.setCancelable(true);
		progressDialog.show();

		// 绑定事件的页面
		activity = this;

		// Set before loadUrl so the page is loaded inside the web view.
		super.setBooleanProperty("loadInWebView", true);
		
		// 加载网页链接
		super.loadUrl(getIntent().getStringExtra("url"),0);
		
		//设置可缩放
		appView.getSettings().setSupportZoom(true);  
		appView.getSettings().setBuiltInZoomControls(true); 
		
		// Installed after the load was started; this client is what dismisses the progress dialog.
		MyClient myClient = new MyClient(this, appView);
		appView.setWebViewClient(myClient);
		appView.setBackgroundColor(getResources().getColor(android.R.color.white));
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 处理按键
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean consumed = true;
		// The D-pad center and arrow keys return true and are swallowed; every other key except
		// back is passed to CordovaActivity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键

			consumed = false;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: // 键盘中间键
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP: // 轨迹球上键
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: // 轨迹球下键
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: // 轨迹球右键
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: // 轨迹球左键
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}
	
	/**
	 * 触发返回键
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		boolean consumed = true;
		
		switch (keyCode) {
		// The back key is handled here and always reported as consumed, so it never reaches
		// onKeyDown. Only the first key down event opens the confirm dialog.
		case KeyEvent.KEYCODE_BACK: // 返回键
			
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			DialogUtil.showConfirmDialog(this, "您确认要退出mJob应用吗？", new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					// The main screen instance may be null or already finishing, so it is only
					// finished while still live.
					if (Activity_Main6_0.getInstance() != null && !Activity_Main6_0.getInstance().isFinishing()) {
						Activity_Main6_0.getInstance().finish();
					}
					
					Activity_Agreement.this.finish();
				}
			});
			}
			
			break;
		default:
			consumed = super.dispatchKeyEvent(event);
		}

		return consumed;
	}

	class MyClient extends CordovaWebViewClient {

		public MyClient(CordovaInterface cordova, CordovaWebView webview) {
			super(cordova, webview);
			// Starts the page at 100 percent zoom instead of the web view's own default scale.
			webview.setInitialScale(100);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs for every finished page, including later navigations, so the check skips
			// dismissal once the dialog is gone or was cancelled.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Cleared after super.finish so code reading the static field no longer reaches this
		// finishing activity.
		activity = null;
	}

}
