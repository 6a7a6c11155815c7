/*
 * Loads the user's on-site training sessions ten at a time and handles check-in by QR code.
 * initNetWork fetches the page held in page: page 1 replaces jsonArray, later pages append to it.
 * A tap on a session with state "0" opens the scanner, and onActivityResult checks the scanned URL
 * against currentId before sending it with the user code through initNetWork_Signin. Any other
 * state opens a QR code built by getCreateUrl, so another device can scan it. page and jsonArray
 * are shared between the response handlers and the item-click handler.
 */
package com.oa.module.college;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.qrcode.Activity_Capture;
import com.oa.util.qrcode.Activity_Create_QRCode;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Signin extends SherlockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private ListView listView;
	private TextView textView;
	private OA_Application application;

	private JSONArray jsonArray;
	private Adapter_Signin adapter;

	/**
	 * Page number sent to the server; onItemClick increments it before loading more, and onfail
	 * steps it back so a retry asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Id of the session whose QR code is being scanned; set just before the scanner starts and
	 * compared in onActivityResult.
	 */
	private String currentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = OA_Application.getInstance();
		setContentView(R.layout.activity_signin);
		initActionBar();
		initView();
		initNetWork();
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
				.setText("现场签到");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.lv_signin);
		textView = (TextView) findViewById(R.id.tv_none);
	}

	public void initNetWork() {
		// PageSize is fixed at 10, so a full page adds 10 entries to jsonArray.
		String url = application.collegeurl
				+ "/College_new/OACollege_5_2!SiteTraing.action?server="
				+ application.servertype + "&PageSize=10&PageNo=" + page
				+ "&UserCode=" + application.usercode;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					JSONObject jsonHead = response.getJSONObject("head");
					// A status of 0 means the server refused the request; its info text is shown
					// and the page number is rolled back through onfail.
					if (jsonHead.getInt("status") == 0) {
						JToast.show(Activity_Signin.this,
								jsonHead.getString("info"));
						onfail(response);
					} else {
						if (page == 1) {
							// The first page replaces jsonArray and builds a new adapter; later
							// pages reuse that adapter, so a later page must not load before page
							// 1 has succeeded.
							jsonArray = response.getJSONArray("data");
							// Only an empty first page swaps the list for the tv_none placeholder;
							// an empty later page instead marks the list as fully loaded.
							if (page == 1 && jsonArray.length() == 0) {
								listView.setVisibility(View.GONE);
								textView.setVisibility(View.VISIBLE);
							} else {
								adapter = new Adapter_Signin(
										Activity_Signin.this, jsonArray);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(Activity_Signin.this);
							}
						} else {
							JSONArray tmpArray = response.getJSONArray("data");
							boolean isZero = false;
							if (tmpArray.length() == 0) {
								isZero = true;
							} else {
								for (int i = 0; i < tmpArray.length(); i++) {
									// Appends in place to the same jsonArray that onItemClick
									// reads, keeping click positions aligned with the data.
									jsonArray.put(tmpArray.getJSONObject(i));
								}
							}
							// isZero true tells the adapter that no further pages exist.
							adapter.updateJsonArray(jsonArray, isZero);
						}

					}
				} catch (JSONException e) {
					JToast.show(Activity_Signin.this, "数据异常");
				}

			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Page 1 is never decremented, so page stays at least 1.
				if (page > 1) {
					page--;
				}
			}

		});
	}

	/**
	 * 请求面对面签到
	 */
	public void initNetWork_Signin(String url) {
		// Sends the check-in request; on success it only shows a toast and does not reload the
		// list.
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					JSONObject jsonHead = response.getJSONObject("head");
					if (jsonHead.getInt("status") == 0) {
						JToast.show(Activity_Signin.this,
								jsonHead.getString("info"));
					} else {
						JToast.show(Activity_Signin.this, "签到成功");
					}
				} catch (JSONException e) {
					JToast.show(Activity_Signin.this, "数据异常");
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap at the position equal to the loaded count, one past the last entry, is a request
		// for the next page.
		if (position == jsonArray.length()) {
			page++;
			initNetWork();
		} else {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				// The session state decides the flow: "0" means this user scans a code to check
				// in, anything else means this device displays the code.
				if (jsonObject.getString("state").equals("0")) {
					// 1、扫一扫 现场签到
					currentId = jsonObject.getString("id");
					Intent intent = new Intent(this, Activity_Capture.class);
					// The scanner's reply comes back to onActivityResult, which switches on the
					// result code rather than on this request code 1.
					startActivityForResult(intent, 1);
				} else {
					// 2、生成二维码 现场签到
					Intent intent = new Intent(this,
							Activity_Create_QRCode.class);
					intent.putExtra("string",
							getCreateUrl(jsonObject.getString("id")));
					intent.putExtra("title", jsonObject.getString("title"));
					startActivity(intent);
				}
			} catch (JSONException e) {
				JToast.show(this, "数据异常");
			}
		}
	}

	/**
	 * 生成二维码的扫描url
	 */
	public String getCreateUrl(String id) {
		// Produces exactly the format onActivityResult accepts: the SignIn.action base, then
		// server, then id as the last parameter.
		String url = application.collegeurl
				+ "/College_new/OACollege_5_2!SignIn.action?server="
				+ application.servertype + "&id=" + id;
		return url;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the scanner is handled; any other result, including a cancelled
		// scan, is ignored.
		switch (resultCode) {
		case 1:
			if (data != null) {
				String result = data.getStringExtra("result");
				if (result != null) {
					String signinBase = application.collegeurl
							+ "/College_new/OACollege_5_2!SignIn.action?";
					// Rejects any code whose text does not start with this server's SignIn.action
					// address.
					if (!result.startsWith(signinBase)) {
						JToast.show(this, "签到失败，请扫描正确的二维码");
						return;
					}
					// Everything after the first "id=" must equal currentId. For example,
					// ".../SignIn.action?server=X&id=42" matches currentId "42". Extra parameters
					// after the id make it fail.
					int index = result.indexOf("id=");

					if (result.substring(index + 3, result.length()).equals(
							currentId)) {
						// The user code is appended only after validation, so the request carries
						// the scanned session id and the current user.
						result += "&UserCode=" + application.usercode;
						initNetWork_Signin(result);
					} else {
						JToast.show(this, "签到失败，请扫描正确的二维码");
						return;
					}
				} else {
					JToast.show(this, "签到失败");
				}
			}
			break;
		default:
			break;
		}
	}
}
