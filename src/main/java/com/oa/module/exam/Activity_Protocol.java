/*
 * Displays the agreement page whose address arrives in the "url" extra, in a WebView with
 * JavaScript and zoom turned on. Links followed inside the page load in the same view instead of
 * leaving the app. Every close goes through the overridden finish, which adds the right-slide
 * animation.
 */
package com.oa.module.exam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

/**
 * 学院报名协议：加载 extra "url" 指向的协议页面，在页面中签署协议。
 * 不返回结果，报名时由 Activity_BaoMing 向服务器核对是否已签署。
 */
public class Activity_Protocol extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("签署协议");
		right_Button = (ImageView) actionBarView
				.findViewById(R.id.right_ActionBar_Button);
		// Only hidden: INVISIBLE keeps its space, so the title stays where it is.
		right_Button.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.wv_protocol);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 协议页面内的跳转（签署提交）仍在本页面中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL into this same view tells the WebView the
				// request is handled, so no other app is asked to open it.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			// finish already plays the closing animation, so none is added in this branch.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish so that every way of closing gets it, including the system back key,
		// whose default handling calls finish.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
