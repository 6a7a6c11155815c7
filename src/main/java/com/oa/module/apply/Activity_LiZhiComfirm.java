/*
 * Shows a confirmation screen for a leave request whose values were entered on Activity_LiZhi. On
 * creation it fetches a summary from the server for the "predictDate" extra, then fills a list
 * with paired title/value rows and a remark line. Submitting reads the form fields directly from
 * the live Activity_LiZhi.instance and sends them as GET query parameters. When the reply arrives
 * it shows the server's "info" message, and closing that dialog finishes both this screen and the
 * form. Tapping the remark copies the "url" extra to the clipboard. Activity_LiZhi.instance must
 * still hold its populated views when submit is pressed.
 */
package com.oa.module.apply;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_LiZhiComfirm extends MyActivity implements View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView, content_TextView;
	private JSONObject jsonObject;
	private ListView listView;
	private Button submit_Button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lizhiconfirm);
		initActionBar();
		initViews();
		// Runs after initViews because the response handler writes into listView and
		// content_TextView.
		initNetWork_getComfirm();
	}

	private void initNetWork_getComfirm() {
		// The 30000 ms timeout is set on the httpClient field, which the later submit request also
		// uses.
		httpClient.setTimeout(30000);
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=getLeaveInfo" + "&key="
				+ OA_Application.getInstance().key + "&predictDate="
				+ getIntent().getStringExtra("predictDate");
		get(url, new MyJsonResponseHandler(url, this, "utf-8", httpClient) {
			public void onExecute(JSONObject response) {
				// Keeps the whole response; the remark is read back from it below.
				jsonObject = response;
				try {
					// The "data" object must hold the parallel arrays "title" and "value", which
					// the adapter reads by row position.
					listView.setAdapter(new Adatper_Comfirm(response
							.getJSONObject("data")));
					content_TextView.setText(jsonObject.getJSONObject("data")
							.getString("remark"));
				} catch (JSONException e) {
					e.printStackTrace();
					// If the adapter was already set when "remark" failed, the list stays filled
					// and only the remark is left empty.
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			};
		});

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		content_TextView = (TextView) findViewById(R.id.content_TextView);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		submit_Button.setOnClickListener(this);
		content_TextView.setOnClickListener(this);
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
		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("离职确认单");
		// Looked up in the activity layout rather than in actionBarView; it is hidden below.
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
			break;
		case R.id.submit_Button:
			// URLEncoder is the only source of this exception; when it is thrown, the stack trace
			// is logged and no request is sent.
			try {
				initNetWork_Submit();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.content_TextView:
			// Copies whatever link the caller put in the "url" extra.
			setClipboard(getIntent().getStringExtra("url"));
			DialogUtil.showIKnowDialog(this, "下载链接已复制到您的剪贴板中",
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	// 设置剪贴板
	public void setClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text); // 设置剪贴板的内容
	}

	// 获取剪贴板内容
	public String getClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText().toString();
	}

	/**
	 * Set to 0 when Activity_LiZhi reports isSubmit and to -1 otherwise. It is sent with the
	 * request and read again in the reply callback.
	 */
	private int state;

	private void initNetWork_Submit() throws UnsupportedEncodingException {
		if (Activity_LiZhi.instance.isSubmit)
			state = 0;
		else
			state = -1;
		// Every value is trimmed, but only the reason is URL-encoded; the dates and phone go into
		// the query as typed.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=saveLeaveOffice" + "&key="
				+ OA_Application.getInstance().key + "&requireDate="
				+ Activity_LiZhi.instance.yaoqiulikai_TextView.getText().toString().trim()
				+ "&predictDate="
				+ Activity_LiZhi.instance.yujilikai_TextView.getText().toString().trim()
				+ "&phone=" + Activity_LiZhi.instance.phone_EditText.getText().toString().trim()
				+ "&reason=" + URLEncoder.encode(Activity_LiZhi.instance.reason_EditTExt.getText().toString().trim(), "GBk")
				+ "&state=" + state;
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient) {
			public void onExecute(JSONObject response) {
				// Lets the base handler process the response before the dialog is built.
				super.onExecute(response);
				String info;
				try {
					// With state -1 the server's info text gets a reminder appended, telling the
					// user to submit the saved request to review manually. With state 0 the info
					// text is shown unchanged.
					if (state == -1)
						info = response.getString("info") + ",请记得去我的发文中手动提交该条申请至审核流程!";
					else
						info = response.getString("info");
					DialogUtil.showOKDialog(Activity_LiZhiComfirm.this, info,
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									Activity_LiZhiComfirm.this.finish();
									// Checked for null because the form screen may already have
									// been destroyed.
									if (Activity_LiZhi.instance != null)
										Activity_LiZhi.instance.finish();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			};
		});

	}

	/**
	 * Turns the "data" object into rows, with title[i] and value[i] shown side by side.
	 */
	class Adatper_Comfirm extends BaseAdapter {
		private JSONObject jsonObject;

		public Adatper_Comfirm(JSONObject response) {
			this.jsonObject = response;
		}

		@Override
		public int getCount() {
			// getJSONArray throws when "title" is missing, so that case goes to the catch and the
			// count stays 0.
			int i = 0;
			try {
				if (jsonObject.getJSONArray("title") != null)
					i = jsonObject.getJSONArray("title").length();
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.item_comfirm,
					null);
			TextView title_TextView = (TextView) view
					.findViewById(R.id.title_TextView);
			TextView value_TextView = (TextView) view
					.findViewById(R.id.value_TextView);
			try {
				// The position indexes both arrays. If "value" is shorter than "title", that row's
				// value stays blank and a toast appears.
				title_TextView.setText(jsonObject.getJSONArray("title")
						.getString(position));
				value_TextView.setText(jsonObject.getJSONArray("value")
						.getString(position));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return view;
		}

	}

}
