/*
 * An about screen with rows for the feature intro, the team and the version. initView parses the
 * server version held on OA_Application and the installed versionName as doubles. Only when the
 * server's value is higher does the version row get red text and a click listener, which hands off
 * to UpdateManager.checkUpdateInfo. The feature and team rows open their own activities with a
 * slide-left transition. A download path is also defined: showUpdateDialog builds a prompt whose
 * download button calls doDownload. doDownload runs JDialogUpdate.downloadAndInstallAPK on a
 * worker thread and reports the outcome to httpHandler as a message code.
 */
package com.oa.module.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.handler.HttpHandler;
import com.jj.tool.net.JDialogUpdate;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.UpdateManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class Activity_WoMen extends SherlockActivity implements View.OnClickListener {
	
	private ImageView left_Button;

	private ImageView right_Button;

	private LinearLayout linear_women_function;

	private LinearLayout linear_women_version;
	
	private LinearLayout linear_women_team;
	
	private TextView banben_TextView;

	/**
	 * Created anew on each tap of the version row.
	 */
	protected UpdateManager mUpdateManager;

	/**
	 * Set up by initProgressDialog, shown by doDownload and dismissed by httpHandler on code 66.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_women);
		initActionBar();
		initView();
	}

	public void initView() {
		linear_women_function = (LinearLayout) findViewById(R.id.linear_women_function);
		linear_women_function.setOnClickListener(this);
		linear_women_version = (LinearLayout) findViewById(R.id.linear_women_version);
		linear_women_team = (LinearLayout) findViewById(R.id.linear_women_team);
		linear_women_team.setOnClickListener(this);
		banben_TextView = (TextView) findViewById(R.id.banben_TextView);
		// Both strings must parse as decimal numbers. For example, server "2.1" and installed
		// "2.0" give 2.1 > 2.0, so the else branch offers the update. Equal values, such as both
		// "2.0", take the first branch.
		double newV = Double.parseDouble(OA_Application.getInstance().version);
		String currentVersion = getCurrentVersion();
		double currentV = Double.parseDouble(currentVersion);
		if (newV <= currentV) {
			banben_TextView.setText("已经是最新版本");
		} else {
			banben_TextView.setText("点击可更新至" + OA_Application.getInstance().version);
			banben_TextView.setTextColor(getResources().getColor(R.color.red));
			// The listener is attached only here, so when the app is up to date, tapping the
			// version row does nothing.
			linear_women_version.setOnClickListener(this);
		}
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

		TextView textView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		textView.setText("关于我们");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.linear_women_version:
			mUpdateManager = new UpdateManager(this);
			mUpdateManager.checkUpdateInfo();
			break;
		case R.id.linear_women_function:
			Intent intent = new Intent(this, Activity_Women_Function.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.linear_women_team:
			Intent intent1 = new Intent(this, Activity_Women_Team.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getCurrentVersion() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		String curVersionName;
		try {
			// Flags 0 asks only for basic info about the app's own package, which is enough to
			// read versionName.
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			curVersionName = packInfo.versionName;
			System.out.println(curVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			// The "1.0" fallback keeps initView's numeric parse working if the lookup fails.
			curVersionName = "1.0";
		}
		return curVersionName;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity_WoMen.this);
		builder.setTitle("  更新提示                       \t    V"
				+ OA_Application.getInstance().version);
		String content;
		// A null or empty update text falls back to the default download prompt.
		if (!(OA_Application.getInstance().updatecontent == null)
				&& !OA_Application.getInstance().updatecontent.equals("")) {
			content = OA_Application.getInstance().updatecontent;
		} else {
			content = "检测到服务器上有新的版本，是否现在下载更新？";
		}
		// Backslashes are removed first, then a line break is added after each colon and comma.
		// For example, "v:2.1,fix" becomes the three lines "v:", "2.1," and "fix".
		content = content.replace("\\", "");
		content = content.replace(":", ":\n");
		content = content.replace(",", ",\n");
		builder.setMessage(content);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doDownload();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件下载");
		progressDialog.setMessage("下载中，请稍后···");
	}

	private void doDownload() {
		progressDialog.show();
		new Thread() {
			public void run() {
				// Read on the worker thread at the moment it starts, not when the dialog was
				// built.
				String url = OA_Application.getInstance().updateurl;
				try {
					// The file is saved as "OA" + version + ".apk", e.g. "OA2.1.apk" for version
					// "2.1". The dialog and handler are passed in so the download can report
					// progress.
					JDialogUpdate.downloadAndInstallAPK(
							url,
							"OA" + OA_Application.getInstance().version + ".apk",
							progressDialog, httpHandler, Activity_WoMen.this);
					// Code 66 is sent only after downloadAndInstallAPK returns without throwing;
					// codes 3 and 4 mark protocol and I/O failures.
					httpHandler.sendEmptyMessage(66);
				} catch (ClientProtocolException e) {
					httpHandler.sendEmptyMessage(3);
				} catch (IOException e) {
					httpHandler.sendEmptyMessage(4);
				}
			};
		}.start();
	}

	/**
	 * 下载完成后关闭进度框
	 */
	HttpHandler httpHandler = new HttpHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Every message first goes through the base handler. This override adds only the
			// dismissal on code 66, and skips it when the activity is finishing so that a closing
			// window's dialog is not touched.
			if (msg.what == 66) {
				if (Activity_WoMen.this == null
						|| Activity_WoMen.this.isFinishing()) {
					return;
				}
				progressDialog.dismiss();
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Same exit as the left action-bar button; returning true stops default back handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
