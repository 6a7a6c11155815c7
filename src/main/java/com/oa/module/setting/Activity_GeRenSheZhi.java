/*
 * Personal-settings screen that loads the signed-in user's profile from the server and lets the
 * user edit and save contact details, device model, system and a short motto. onCreate builds the
 * action bar and finds the views before getdate runs, because getdate's response handler writes
 * straight into those views. The confirm button checks the phone and email fields and then calls
 * update. update sends the edited values as a setuserinfo GET request. On success it copies the
 * motto into the shared application object, sets result 100 and closes the screen.
 */
package com.oa.module.setting;

import android.os.Build;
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
import com.oa.utils.StringUtil;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 * 
 */
public class Activity_GeRenSheZhi extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * Shared application object. Its HTTP base, key and Charset build both request URLs, and its
	 * sign field receives the saved motto.
	 */
	private OA_Application application;
	private ImageView left_Button;
	/** 用户工号 */
	private TextView yuan_gong_hao_textView;
	/** 用户名 */
	private TextView name_textView;
	/** 部门名称 */
	private TextView bu_men_textView;
	/** 调休天数 */
	private TextView tiaoxiu_textView;
	/** 出生年月日 */
	private TextView chushen_nianyue_textView;
	/** 身份证号 */
	private TextView sheng_fen_zheng_textView;
	/** 手机号 */
	private EditText shouji_editText;
	/** 个性签名 */
	private EditText gexing_qianming_editText;
	private Button getrenshezhi_queding_btn;
	/** email */
	private EditText email_editText;
	/** 手机型号 */
	private EditText shouji_xinghao_editText;
	/** 手机系统 */
	private EditText shouji_xitong_editText;

	JProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UseTimes.setTimes(this, "gerenshezhi");
		setContentView(R.layout.activity_ge_ren_she_zhi);
		progressDialog = JProgressDialog.createDialog(this);
		application = OA_Application.getInstance();
		initActionBar();
		// Must run before getdate so the view fields are non-null when the profile response
		// arrives.
		init();
		getdate();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The custom action-bar back button closes the screen with the same slide-right animation
		// as the hardware Back key.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.getrenshezhi_queding_btn:
			String shouji = shouji_editText.getText().toString().trim();
			String email = email_editText.getText().toString().trim();
			// An empty field skips the check, so a blank phone number can still be saved.
			// Otherwise the text is split on full-width or ASCII commas. For "a，b" both "a" and
			// "b" must pass isMobileNO, and the first failure shows a toast and aborts before any
			// request is sent.
			if (!shouji.equals("")) {
				String[] strs = shouji.split("，|,");
				for (int i = 0; i < strs.length; i++) {
					if (!StringUtil.isMobileNO(strs[i])) {
						JToast.show(getApplicationContext(), "请输入正确手机号");
						return;
					}
				}
			}
			// Email gets the same multi-value check, using StringUtil.isEmail.
			if (!email.equals("")) {
				String[] strs = email.split(",|，");
				for (int i = 0; i < strs.length; i++) {
					if (!StringUtil.isEmail(strs[i])) {
						JToast.show(getApplicationContext(), "请输入E-MAIL");
						return;
					}
				}
			}

			// URLEncoder throws this when Charset is not supported by the device. In that case
			// only a toast is shown and nothing is sent.
			try {
				update();
			} catch (UnsupportedEncodingException e) {
				JToast.show(getApplicationContext(), "您的手机系统不支持GBK编码");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 初始化组件
	 * */
	private void init() {

		yuan_gong_hao_textView = (TextView) findViewById(R.id.yuan_gong_hao_textView);
		name_textView = (TextView) findViewById(R.id.name_textView);
		bu_men_textView = (TextView) findViewById(R.id.bu_men_textView);
		tiaoxiu_textView = (TextView) findViewById(R.id.tiaoxiu_textView);
		chushen_nianyue_textView = (TextView) findViewById(R.id.chushen_nianyue_textView);
		sheng_fen_zheng_textView = (TextView) findViewById(R.id.sheng_fen_zheng_textView);

		shouji_editText = (EditText) findViewById(R.id.shouji_editText);
		;
		email_editText = (EditText) findViewById(R.id.email_editText);

		shouji_xinghao_editText = (EditText) findViewById(R.id.shouji_xinghao_editText);
		shouji_xitong_editText = (EditText) findViewById(R.id.shouji_xitong_editText);

		gexing_qianming_editText = (EditText) findViewById(R.id.gexing_qianming_editText);

		gexing_qianming_editText.addTextChangedListener(new TextWatcher() {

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
				// Text longer than 30 characters is cut back to the first 30, with the cursor at
				// the end. The setText call fires this watcher again, but the length is then
				// exactly 30, so it does not loop.
				if (s.length() > 30) {
					JToast.show(getApplicationContext(), "个性签名最多输入30个字");
					gexing_qianming_editText.setText(s.toString().substring(0,
							30));
					gexing_qianming_editText.setSelection(30);
				}

			}
		});
		getrenshezhi_queding_btn = (Button) findViewById(R.id.getrenshezhi_queding_btn);
		getrenshezhi_queding_btn.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 * 
	 */
	private void getdate() {
		// The session key is appended as is, without URL encoding.
		String url = application.HTTP + "phone5_0.do?method=getuserinfo"
				+ "&key=" + application.key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					// getString throws when a key is absent. Fields set before the missing key
					// keep their values, later ones stay empty, and a single toast is shown.
					yuan_gong_hao_textView.setText(response.getString("code"));
					name_textView.setText(response.getString("name"));
					bu_men_textView.setText(response.getString("dname"));
					tiaoxiu_textView.setText(response.getString("urdate"));
					chushen_nianyue_textView.setText(response
							.getString("userbir"));
					sheng_fen_zheng_textView.setText(response.getString("card"));

					shouji_editText.setText(response.getString("mobile"));
					email_editText.setText(response.getString("email"));
					gexing_qianming_editText.setText(response
							.getString("usermotto"));

					Log.i("liu", android.os.Build.MODEL + " "
							+ android.os.Build.VERSION.RELEASE);
					// Model and system come from the device, not from the server. For example,
					// release "4.4" gives "android4.4". They are filled only if every profile key
					// above was present.
					shouji_xinghao_editText.setText(android.os.Build.MODEL);
					shouji_xitong_editText
							.setText("android"
									+ android.os.Build.VERSION.RELEASE);

				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
			}
		});
	}

	private void update() throws UnsupportedEncodingException {
		// Full-width commas become ASCII commas, so the server always sees one separator. Mobile
		// and email go into the URL unencoded, while phonesys, phoneMod and usermotto are encoded
		// with Charset.
		String mobile = shouji_editText.getText().toString().trim()
				.replace("，", ",");
		String email = email_editText.getText().toString().trim()
				.replace("，", ",");
		String phoneMod = shouji_xinghao_editText.getText().toString().trim();
		String phonesys = shouji_xitong_editText.getText().toString().trim();
		// Declared final because the response handler below reads it to update application.sign.
		final String usermotto = gexing_qianming_editText.getText().toString().trim();
		// 手机型号和系统为自由输入，需编码后再拼入请求参数
		String url = application.HTTP + "phone5_0.do?method=setuserinfo"
				+ "&key=" + application.key + "&mobile=" + mobile
				+ "&phonesys=" + URLEncoder.encode(phonesys, OA_Application.getInstance().Charset)
				+ "&email=" + email + "&phoneMod="
				+ URLEncoder.encode(phoneMod, OA_Application.getInstance().Charset) + "&usermotto="
				+ URLEncoder.encode(usermotto, OA_Application.getInstance().Charset);

		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					// Only "1" and "0" are handled. Any other status gives no feedback and leaves
					// the screen open.
					String status = response.getString("status");
					if (status.equals("1")) {
						application.sign = usermotto;
						Toast.makeText(Activity_GeRenSheZhi.this, response.getString("info"),
								Toast.LENGTH_SHORT).show();
						// Result code 100 tells the calling activity that the profile was saved.
						setResult(100);
						finish();
					}
					// On failure the server's info message is shown and the screen stays open for
					// correction.
					if (status.equals("0")) {
						Toast.makeText(Activity_GeRenSheZhi.this, response.getString("info"),
								Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					// Also covers a success reply that lacks an info key, since getString throws
					// before setResult and finish are reached.
					JToast.show(getApplicationContext(), "获取数据错误");
				}

			}
		});
	}

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		// The plain colour resource is drawn as the action-bar background.
		getSupportActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.color.blue_actionbar));
		// 不可以点击左上角的图标
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);

		// 不显示标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// 不在左上角显示Go图标
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// 不显示logo图标
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		// The inflated layout replaces the standard title and logo, which are all hidden above.
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		// This left button drives the back navigation handled in onClick.
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("个人设置");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is consumed and closes the screen with the same animation as the action-bar button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only Back is consumed here; other keys go to the default handling.
		return true;
	}
}
