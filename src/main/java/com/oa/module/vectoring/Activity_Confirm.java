/*
 * Loads the user's pending reminders and, when the button is pressed, routes by the first
 * reminder's type. Types up to 4 set isMustConfirm in the "confirm" XML setting and open
 * Activity_Agreement with that reminder's url. Higher types open Activity_Thanks, and an empty
 * list just closes the screen.
 */
package com.oa.module.vectoring;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main.Activity_Agreement;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.Util_XML;
import com.oa.view.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取待办提醒，点击按钮后按提醒类型跳转协议页或感谢页
 */
public class Activity_Confirm extends MyActivity implements View.OnClickListener {

	private TextView username_TextView;
	private Button button;
	private boolean isCanSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		initViews();
		initNetWork();
	}

	private void initNetWork() {
		String url = OA_Application.getInstance().HTTP + "phone5_61.do?"
				+ "method=getMyRemind&" + "key="
				+ OA_Application.getInstance().key;

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient) {
			public void onExecute(JSONArray response) {
				// Only a delivered array sets the flag; until then, the button offers a retry.
				isCanSubmit = true;
				Activity_Confirm.this.response = response;
				
			};
		});
	}

	private void initViews() {
		button = (Button) findViewById(R.id.button);
		username_TextView = (TextView) findViewById(R.id.username_TextView);
		username_TextView.setText(OA_Application.getInstance().username);
		button.setOnClickListener(this);

	}

	JSONArray response;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button:

			if (!isCanSubmit) {

				DialogUtil
						.showConfirmDialog(
								this,
								"获取您的代办信息失败，是否重试",
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();

										initNetWork();
									}
								});
				
				break;
			}

			try {
				// Only the first item decides the route when its type is 4 or less; for example,
				// types [2, 7] go to the agreement, while [7, 2] go to the thanks page.
				if (response.length() > 0) {

					if (response.getJSONObject(0).getInt("type") <= 4) {

						Util_XML.setValue("confirm", "isMustConfirm", true);

						if (response.getJSONObject(0).getInt("type") == 3) {
							// 类型为3时标记考试已显示
							OA_Application.getInstance().isShowedExam = true;

						}

						Intent intent = new Intent(this,
								Activity_Agreement.class);
						intent.putExtra("url", response.getJSONObject(0)
								.getString("url"));
						startActivity(intent);

						// finish removes this screen, so leaving the agreement does not return
						// here.
						finish();
					} else {

						Boolean isToThanksActivity = false;
						for (int i = 0; i < response.length(); i++) {
							if (response.getJSONObject(i).getInt("type") > 4) {
								isToThanksActivity = true;
							}
						}

						if (isToThanksActivity) {
							Intent intent = new Intent(this,
									Activity_Thanks.class);
							startActivity(intent);

						}

						finish();
					}
				} else {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error keeps the screen open, so the button can be pressed again.
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user can leave only through the button
		// paths above.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
