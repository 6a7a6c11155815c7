/*
 * Lets the user pick a reimbursement card and submit the choice. onCreate sets up the action bar
 * and views, then fetches the card names: two names fill the second radio group, and three fill
 * the first. Checking a button in either group stores its trimmed text in content. Submit sends
 * content URL-encoded in GBK, then closes the screen with result code 1 once the user acknowledges
 * the server's info message. Until the fetch has delivered, submit is refused and a retry is
 * offered instead.
 */
package com.oa.module.vectoring;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Baoxiao extends MyActivity implements View.OnClickListener {

	private ImageView left_Button;
	private Button submit_Button;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private RadioButton radioButton5;
	private RadioGroup radioGroup1;
	private RadioGroup radioGroup2;
	/**
	 * Becomes true once the card list has been delivered, even if parsing then fails; it gates
	 * submit.
	 */
	private boolean isCanSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoxiao);

		initActionBar();
		initViews();
		// initViews must run before initNetWork, because the response handler writes into the
		// radio buttons that initViews looks up.
		initNetWork();

	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_white, null);
		// Clicks on the custom bar itself reach onClick but match no case.
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.color.white));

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
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
	}

	private void initNetWork() {
		String url = OA_Application.getInstance().HTTP + "phone5_61.do?"
				+ "method=getReimbursementCard&" + "key="
				+ OA_Application.getInstance().key;

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);

				// Set before parsing, so a JSON error below still leaves submit enabled; content
				// must still be non-empty to send.
				isCanSubmit = true;

				try {

					// Only lengths 2 and 3 are handled; any other length leaves both groups as the
					// layout set them, with unlabelled buttons.
					if (response.length() == 2) {
						radioGroup1.setVisibility(View.GONE);
						radioGroup2.setVisibility(View.VISIBLE);
						radioButton4.setText(response.getJSONObject(0)
								.getString("name"));
						radioButton5.setText(response.getJSONObject(1)
								.getString("name"));
					} else if (response.length() == 3) {
						radioGroup1.setVisibility(View.VISIBLE);
						radioGroup2.setVisibility(View.GONE);
						radioButton1.setText(response.getJSONObject(0)
								.getString("name"));
						radioButton2.setText(response.getJSONObject(1)
								.getString("name"));
						radioButton3.setText(response.getJSONObject(2)
								.getString("name"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			};
		});
	}

	private void initViews() {
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		// One listener serves both groups, so content holds the card most recently checked in
		// either group.
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();

						RadioButton radioButton = (RadioButton) Activity_Baoxiao.this
								.findViewById(radioButtonId);
						// The button's display text is the value sent on submit; for example, a
						// button labelled " Card A " submits "Card A".
						content = radioButton.getText().toString().trim();

					}
				};
		radioGroup1.setOnCheckedChangeListener(listener);
		radioGroup2.setOnCheckedChangeListener(listener);

		submit_Button = (Button) findViewById(R.id.submit_Button);

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
		radioButton5 = (RadioButton) findViewById(R.id.radioButton5);
		submit_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;

		case R.id.submit_Button:
			// 提交

			if (!isCanSubmit) {
				DialogUtil
						.showConfirmDialog(
								this,
								"从服务器获取您的报销卡数据失败暂不可提交，是否重新获取您的报销卡设置信息？",
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										// The retry reruns the fetch, and isCanSubmit stays false
										// until an array is delivered.
										initNetWork();
									}
								});
				break;
			}

			// content starts as "" and changes only on a check change, so pressing submit before
			// choosing shows a prompt.
			if (content.equals("")) {
				DialogUtil.showIKnowDialog(this, "请选择您的报销卡信息",
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						});
				break;
			}

			try {
				initNetWork_Submit();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	String content = "";

	private void initNetWork_Submit() throws UnsupportedEncodingException {
		// The card name is URL-encoded in GBK to match the handler's charset; encode throws
		// UnsupportedEncodingException only if that charset is unavailable, and onClick just logs
		// it.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_61.do?method=submitReimbursementCard&key="
				+ OA_Application.getInstance().key + "&"
				+ "content="
				+ URLEncoder.encode(content, "GBK");

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient) {
			public void onExecute(JSONObject response) {
				super.onExecute(response);

				try {

					DialogUtil.showOKDialog(Activity_Baoxiao.this,
							response.getString("info"),
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									// Result code 1 goes back to the starting activity only after
									// the user dismisses the success dialog.
									setResult(1);
									finish();
								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			};
		});
	}

}
