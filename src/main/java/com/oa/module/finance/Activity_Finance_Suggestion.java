/*
 * A form screen for filing a finance appeal, with a title field and a content field. Each field
 * has a live counter and a hard cap of 50 and 500 characters. The submit button checks that both
 * trimmed fields are non-empty, then initNetWork URL-encodes them with the application charset and
 * sends one GET request with the application's key. A response with status "1" shows success and
 * closes the screen, "0" shows failure, and any other status gives no message.
 */
package com.oa.module.finance;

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

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.view.MyActivity;
import com.oa.application.OA_Application;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// *********************************************** 意 见 反 馈 讨 论 页 面 *******************************************
public class Activity_Finance_Suggestion extends MyActivity implements View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private Button yijiantijiaoButton;
	private EditText biaotiEditText;
	private EditText neirongEditText;
	/**
	 * Counter for the content field, shown as (n/500).
	 */
	private TextView zishuTextView;
	/**
	 * Counter for the title field, shown as (n/50).
	 */
	private TextView zishu2_textView;

	private OA_Application application;
	JProgressDialog progressDialog;
	/**
	 * Holds the URL of the last submit request built by initNetWork.
	 */
	String url;

	// ********************** 初始化actionbar *********************************︽
	private void initActionBar() {
		// // 设置ActionBar背景、隐藏主题图标、隐藏标题；
		// 通过查找xml文件View找到ActionBar上的tv或者其他UI控件并设置
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
		// A click on the bar itself reaches onClick, whose switch has no case for it and ignores
		// it.
		actionBar.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		// 设置ActionBar回退按钮是否可以点击及左上角图标
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 不显示回退按钮
		getSupportActionBar().setHomeButtonEnabled(false);// 回退按钮不可点击
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		// 设置ActionBar标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBar.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBar.findViewById(R.id.title_ActionBar);
		title.setText("申诉");
		// This lookup searches the activity's content view, so it depends on setContentView having
		// run before initActionBar in onCreate. INVISIBLE hides the button but keeps its space in
		// the bar.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	// ********************** onCreate监听 *********************************︽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// **************记录页面使用次数
		UseTimes.setTimes(Activity_Finance_Suggestion.this, "yijianfankui");
		setContentView(R.layout.activity_yi_jian_fan_kuai);
		progressDialog = JProgressDialog.createDialog(this);
		application = OA_Application.getInstance();
		// 初始化ActionBar
		initActionBar();
		// 初始化各个控件
		init();
	}

	private void init() {
		zishuTextView = (TextView) findViewById(R.id.zishu_textView);
		yijiantijiaoButton = (Button) findViewById(R.id.yijian_ti_jiao_btn);
		yijiantijiaoButton.setOnClickListener(this);
		biaotiEditText = (EditText) findViewById(R.id.yi_jian_biaoti_editext);
		neirongEditText = (EditText) findViewById(R.id.yi_jian_editext);
		// The title field takes the initial focus, so typing starts there.
		biaotiEditText.requestFocus();
		zishu2_textView = (TextView) findViewById(R.id.zishu2_textView);
		biaotiEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 判断EditText最大输入图文数为50
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "标题最多输入50个字");
					biaotiEditText.setText(s.toString().substring(0, 50));
					biaotiEditText.setSelection(50);
					zishu2_textView.setText("(50/50)");
				} else {
					// The title counter uses the raw length, spaces included, unlike the content
					// counter, which trims.
					zishu2_textView.setText("(" + biaotiEditText.length() + "/50)");
				}
			}
		});
		// ******** 实现TextView显示内容总和 ********
		neirongEditText.addTextChangedListener(new TextWatcher() {
			// ****************监听内容改变的返回
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text feeds only the counter and the log. For example, "  abc  "
				// shows (3/500), while the 500 cap below checks the untrimmed length.
				String leirongString = s.toString().trim();
				Log.i("liu", "leirongString=" + leirongString);
				// 判断EditText最大输入图文数为500
				if (s.length() > 500) {
					JToast.show(getApplicationContext(), "最多输入500个字");
					neirongEditText.setText(s.toString().substring(0, 500));
					neirongEditText.setSelection(500);
					zishuTextView.setText("(500/500)");
				} else {
					zishuTextView.setText("(" + leirongString.length() + "/500)");
				}
			}
		});
	}

	/**
	 * Only the content and the title are URL-encoded. The key is appended exactly as it is stored.
	 * An unknown charset name throws UnsupportedEncodingException before any request is sent, and
	 * onClick catches it.
	 */
	void initNetWork(String leirongString, String biaoti, String bWString) throws UnsupportedEncodingException {
		url = application.HTTP + "/phone5_41.do?method=submitFinanceSuggestion&content="
				+ URLEncoder.encode(leirongString, OA_Application.getInstance().Charset) + "&title="
				+ URLEncoder.encode(biaoti, OA_Application.getInstance().Charset) + "&key=" + bWString;

		get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onCancel() {
				super.onCancel();
				// Cancelling this request also cancels every other request that the shared client
				// holds for this activity, and the true flag allows running requests to be
				// interrupted.
				Activity_Finance_Suggestion.this.httpClient.cancelRequests(Activity_Finance_Suggestion.this, true);
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				JToast.show(getApplicationContext(), "访问服务器失败，请稍后重试···");
			}

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					// A response without "status" throws JSONException here, and the catch below
					// shows the data-error toast.
					String status = response.getString("status");
					// The two checks can never both match. A status other than "1" or "0" leaves
					// the screen open with no message.
					if (status.equals("1")) {
						Toast.makeText(Activity_Finance_Suggestion.this, "提交申诉成功！", Toast.LENGTH_SHORT).show();
						// The screen closes only after a successful submit, so a failed submit
						// keeps the typed text for another try.
						finish();
					}
					if (status.equals("0")) {
						Toast.makeText(Activity_Finance_Suggestion.this, "提交申诉失败！", Toast.LENGTH_SHORT).show();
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
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.yijian_ti_jiao_btn:
			String leirongString = neirongEditText.getText().toString().trim();
			String biaoti = biaotiEditText.getText().toString().trim();

			// Both fields are trimmed, so input made only of spaces counts as empty. The title is
			// checked first, and either break leaves the switch without sending anything.
			if (biaoti.equals("")) {
				Toast.makeText(Activity_Finance_Suggestion.this, "请填写标题", Toast.LENGTH_SHORT).show();
				break;
			}
			if (leirongString.equals("")) {
				Toast.makeText(Activity_Finance_Suggestion.this, "请填写内容", Toast.LENGTH_SHORT).show();
				break;
			}
			String bWString = application.key;
			try {
				initNetWork(leirongString, biaoti, bWString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "您的手机不支持GBK编码");
			}
			break;
		default:
			break;
		}
	}

	// ********************** 监听返回键 *********************************︽
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen with the same slide-right animation as the left bar button,
			// and the default back handling is not called.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returns true for Back; other keys go to the default handling.
		return true;
	}

}
