/*
 * Change-password screen: three fields hold the old password, the new one and its confirmation,
 * and the submit button checks them locally before posting oldpwd and newpwd to updatepwd with the
 * session key. Server status "1" shows the info text and closes the screen; status "0" shows it
 * and keeps the screen open. The soft keyboard is toggled shortly after the views are bound, and
 * the action bar button closes the screen with a right-slide animation.
 */
package com.oa.module.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Pwd extends SherlockActivity implements OnClickListener {

	private ImageView left_Button;
	private Button selectedp = null;
	private EditText t1, t2, t3;

	private String url;
	private OA_Application application;
	JProgressDialog progressDialog;

	/**
	 * Stores the full URL in the url field and also hands it to the response handler; a status
	 * other than "1" or "0" gives no feedback.
	 */
	void initNetWork(String oldpwd, String newpwd, String key) {
		url = application.HTTP + "phone.do?method=updatepwd&key=" + key;

		RequestParams params = new RequestParams();
		params.put("oldpwd", oldpwd);
		params.put("newpwd", newpwd);

		HttpUtil.post(url, params, new MyJsonResponseHandler(url, Activity_Pwd.this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {

					String status = response.getString("status");
					if (status.equals("1")) {
						Toast.makeText(Activity_Pwd.this,
								response.getString("info"), Toast.LENGTH_SHORT)
								.show();
						// The screen finishes only on success, so after a rejection the entered
						// text stays for another try.
						Activity_Pwd.this.finish();
					}

					if (status.equals("0")) {
						Toast.makeText(Activity_Pwd.this,
								response.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					JToast.show(Activity_Pwd.this.getApplicationContext(),
							"服务器返回数据异常");

				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_change);
		progressDialog = JProgressDialog.createDialog(this);

		application = OA_Application.getInstance();
		initActionBar();

		initView();

	}

	/**
	 * 控件初始化,密码编辑框
	 */
	private void initView() {

		t1 = (EditText) findViewById(R.id.pwd1);
		t2 = (EditText) findViewById(R.id.pwd2);
		t3 = (EditText) findViewById(R.id.pwd3);

		// One-shot timer: after 400 ms it runs once on the timer's own thread, cancels itself so
		// the thread ends, and toggles the soft keyboard through the service fetched from t1's
		// context.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) t1
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 400);

		// 提交按键
		selectedp = (Button) this.findViewById(R.id.but_main_pwd);
		selectedp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_ActionBar_Button:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.but_main_pwd:

			// Checks run in order, and the first failure stops with its own toast: each field must
			// be non-empty after trim, the new password and the confirmation must match, and the
			// new password must differ from the old one.
			String pwd01 = t1.getText().toString();
			String pwd02 = t2.getText().toString();
			String pwd03 = t3.getText().toString();

			if (pwd01.trim().equals("")) {
				JToast.show(getApplicationContext(), "旧密码不能为空");
				return;
			}
			if (pwd02.trim().equals("")) {
				JToast.show(getApplicationContext(), "新密码不能为空");
				return;
			}
			if (pwd03.trim().equals("")) {
				JToast.show(getApplicationContext(), "确认密码不能为空");
				return;
			}

			// These comparisons use the raw, untrimmed text, so old "abc" with new "abc " and
			// confirmation "abc " passes, because the trailing space makes the new password
			// differ.
			if (pwd02.equals(pwd03)) {

				if (pwd02.equals(pwd01)) {
					Toast.makeText(this, "旧密码和新密码不能一样！", Toast.LENGTH_SHORT)
							.show();
					break;

				} else {
					// Only this path reaches the server, using the session key from the
					// application singleton.
					initNetWork(pwd01, pwd02, application.key);
					break;
				}

			} else {

				Toast.makeText(this, "新密码与确认密码二次输入不一样！", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		default:
			break;
		}
	}

	/**
	 * Same custom bar setup as Activity_Person, but the title is set to the change-password
	 * caption and the left button's visibility is not changed.
	 */
	private void initActionBar() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);

		this.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));

		// 将ActionBar的Home / Up 图标设为不可用。
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		this.getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// 不使用logo
		this.getSupportActionBar().setDisplayUseLogoEnabled(false);
		// 如果显示所有自定义视图, 应设置此值为true
		this.getSupportActionBar().setCustomView(view);

		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		// 设置ActionBar左边图标
		left_Button = (ImageView) view
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);

		TextView title_TextView = (TextView) view
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("修改密码");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes back only, and other keys go to the default handling. Back finishes with the same
		// right-slide animation as the action bar button.
		return true;
	}
}
