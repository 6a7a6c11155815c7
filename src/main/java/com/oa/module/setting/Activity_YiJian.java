/*
 * A feedback form with a title field and a content field. Two text watchers cap the title at 20
 * characters and the content at 250, and keep a character counter for the content. On submit,
 * onClick trims both fields and rejects empty ones with a toast. initNetWork then sends them
 * URL-encoded in a GET to the submitSuggestion endpoint along with the application key. The
 * "status" field of the JSON reply chooses between a success toast that closes the form and a
 * failure toast.
 */
package com.oa.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class Activity_YiJian extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button;
	private Button tijiabButton;
	private TextView zishuTextView;
	private EditText neirongEditText;
	private EditText biaotiEditText;
	/**
	 * Holds the request URL most recently built by initNetWork.
	 */
	String url;
	private OA_Application application;

	JProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UseTimes.setTimes(this, "yijianfankui");
		setContentView(R.layout.activity_yi_jian_fan_kuai);
		progressDialog = JProgressDialog.createDialog(this);
		// Cached so that initNetWork and onClick can read the HTTP base address and the key.
		application = OA_Application.getInstance();
		initActionBar();
		init();
	}

	private void init() {
		zishuTextView = (TextView) findViewById(R.id.zishu_textView);
		neirongEditText = (EditText) findViewById(R.id.yi_jian_editext);
		tijiabButton = (Button) findViewById(R.id.yijian_ti_jiao_btn);
		tijiabButton.setOnClickListener(this);

		biaotiEditText = (EditText) findViewById(R.id.yi_jian_biaoti_editext);
		
		// The cursor starts in the title field.
		biaotiEditText.requestFocus();
		biaotiEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A title over 20 characters is cut to its first 20, with the cursor at the end.
				// setText runs this watcher again, but the length is now exactly 20, so the branch
				// is not taken a second time. Pasting 25 characters leaves the first 20.
				if (s.length() > 20) {
					JToast.show(getApplicationContext(), "标题最多输入20个字");
					biaotiEditText.setText(s.toString().substring(0, 20));
					biaotiEditText.setSelection(20);
					return;
				}

			}
		});

		neirongEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the trimmed length, while the 250 cap checks the raw length.
				// For example, "  abc  " shows (3)/250.
				String leirongString = s.toString().trim();
				Log.i("devlog", "leirongString=" + leirongString);
				if (s.length() > 250) {
					JToast.show(getApplicationContext(), "最多输入250个字");
					// setText re-enters this watcher with exactly 250 characters, which takes the
					// else branch. The outer call then writes "(250)/250" last, so that is what
					// the counter ends on.
					neirongEditText.setText(s.toString().substring(0, 250));
					neirongEditText.setSelection(250);

					zishuTextView.setText("(250)/250");
				} else {
					zishuTextView.setText("(" + leirongString.length()
							+ ")/250");
				}

			}
		});
	}

	void initNetWork(String leirongString, String biaoti, String key)
			throws UnsupportedEncodingException {

		// Only content and title are encoded, using the application's Charset; the key is appended
		// as is. The result reads HTTP +
		// "phone5_0.do?method=submitSuggestion&content=…&title=…&key=…".
		url = application.HTTP + "phone5_0.do?method=submitSuggestion"
				+ "&content="
				+ URLEncoder.encode(leirongString,
						OA_Application.getInstance().Charset) + "&title="
				+ URLEncoder.encode(biaoti, OA_Application.getInstance().Charset) + "&key="
				+ key;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				String status;
				try {
					status = response.getString("status");
					// "1" closes the form. "0" keeps it open with the text intact for another try.
					// Any other status gives no feedback. A missing status throws JSONException
					// and shows the data-error toast.
					if (status.equals("1")) {
						Toast.makeText(Activity_YiJian.this, "提交意见成功！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					if (status.equals("0")) {
						Toast.makeText(Activity_YiJian.this, "提交意见失败！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.yijian_ti_jiao_btn:
			// Both fields are trimmed, so whitespace-only input counts as empty. The title is
			// checked first, so with both empty only the title prompt appears.
			String leirongString = neirongEditText.getText().toString().trim();
			String biaoti = biaotiEditText.getText().toString().trim();
			if (biaoti.equals("")) {
				Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (leirongString.equals("")) {
				Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				initNetWork(leirongString, biaoti, application.key);
			} catch (UnsupportedEncodingException e) {
				JToast.show(getApplicationContext(),"您的手机不支持GBK编码");
			}
			break;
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
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		textView.setText("意见反馈");
	}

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
