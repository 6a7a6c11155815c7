/*
 * Shows a detail list for one finance entry. onCreate builds a request URL from the application's
 * base address and key plus the intent's year, month, type and id extras, then fetches it
 * asynchronously. A progress dialog runs during the request; it is kept in a field so either
 * onFinish or onDestroy can dismiss it. A successful body goes to jsonHandler, which turns
 * alternating key and value blocks into rows for Adapter_Finance_Dialog. The left action-bar
 * button closes the screen.
 */
package com.oa.module.finance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.TextHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

public class Activity_Finance_Dialog_Manager extends SherlockActivity implements View.OnClickListener {
	private OA_Application application;
	private ImageView right_Button, left_Button;
	private ListView listView;
	private Adapter_Finance_Dialog adapter;
	JProgressDialog progressDialog;
	private TextView tttTextView;
	private boolean isZero;
	private ArrayList<ArrayList<String>> all_list;
	private String urlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_dialog);
		initActionBar();
		initView();
		urlStr = getUrl();
		initNetWork(urlStr);
	}

	/**
	 * A missing extra is appended as the literal text null, which is how StringBuilder writes a
	 * null String.
	 */
	public String getUrl() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(application.HTTP)
		.append("phone5_31.do?method=getbonusdetails_new&key=")
		.append(application.key)
		.append("&year=")
		.append(getIntent().getStringExtra("year"))
		.append("&month=")
		.append(getIntent().getStringExtra("month"))
		.append("&type=")
		.append(getIntent().getStringExtra("type"))
		.append("&id=")
		.append(getIntent().getStringExtra("id"));
		System.out.println(stringBuilder.toString());
		return stringBuilder.toString();
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.lv_dispatch_dialog);
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		this.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		this.getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setDisplayUseLogoEnabled(false);
		this.getSupportActionBar().setCustomView(actionBarView);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		// The title shown in the custom action bar comes from the intent's title extra.
		tttTextView.setText(getIntent().getStringExtra("title"));

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// The right button is hidden, and onClick ignores its id anyway.
		right_Button.setVisibility(View.INVISIBLE);
	}

	public void initNetWork(final String url) {
		HttpUtil.get(url, new TextHttpResponseHandler(OA_Application
				.getInstance().Charset) {
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created for each request and stored in the field, so onFinish
				// and onDestroy act on the same instance.
				progressDialog = JProgressDialog
						.createDialog(Activity_Finance_Dialog_Manager.this);
				progressDialog.show();
				System.out.println(url);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissing is skipped once the activity is finishing, because its window may
				// already be gone; onDestroy dismisses it then.
				if (progressDialog != null
						&& Activity_Finance_Dialog_Manager.this != null
						&& !Activity_Finance_Dialog_Manager.this.isFinishing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure only a toast is shown, and the list keeps whatever adapter it had.
				JToast.show(
						getApplicationContext(),
						"请求服务器失败，请稍后重试···");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				jsonHandler(responseBody);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			// The slide animation is set right after finish so it replaces the default exit
			// transition.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Rows are lists of strings: a header row is ["0", label] and a detail row is ["1", key,
	 * value]; the whole result replaces all_list.
	 */
	public void jsonHandler(String string) {
		ArrayList<String> arrayList = new ArrayList<String>();
		// The length test uses trimmed text. A body of four characters or fewer counts as no data
		// and goes to the toast below.
		if (string.trim().length() > 4) {
			all_list = new ArrayList<ArrayList<String>>();
			// The three-character cut at each end is applied to the untrimmed string, not to the
			// trimmed text tested above.
			String all = string.substring(3, string.length() - 3).trim();
			// Blocks alternate: a key row followed by its value row
			String[] dataStrPare = all.split("\\},\\{");

			// Blocks are taken in pairs, so with 5 blocks j runs 0 and 1 and the fifth block is
			// dropped.
			for (int j = 0; j < dataStrPare.length / 2; j++) {
				String[] key = dataStrPare[j * 2].trim().split(",");
				String[] value = dataStrPare[j * 2 + 1].trim().split(",");

				arrayList = new ArrayList<String>();
				arrayList.add("0");
				arrayList.add("详细数据");
				all_list.add(arrayList);

				// split drops trailing empty strings, so a value block ending in a comma has one
				// entry fewer than its keys. For keys "a,b,c" and values "1,2," the result is
				// (a,1), (b,2), (c,"").
				if (dataStrPare[j * 2 + 1].trim()
						.charAt(dataStrPare[j * 2 + 1].trim().length() - 1) == ',') {

					try {
						for (int i = 0; i < key.length - 1; i++) {
							arrayList = new ArrayList<String>();
							arrayList.add("1");
							arrayList.add(key[i]);
							arrayList.add(value[i]);
							all_list.add(arrayList);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						JToast.show(getApplicationContext(), "服务器传输数据异常");
					}
					arrayList = new ArrayList<String>();
					arrayList.add("1");
					arrayList.add(key[key.length - 1]);
					arrayList.add("");
					all_list.add(arrayList);

				} else {
					// Each key is paired with the value at the same position, so this branch needs
					// at least as many values as keys.
					for (int i = 0; i < key.length; i++) {
						arrayList = new ArrayList<String>();
						arrayList.add("1");
						arrayList.add(key[i]);
						arrayList.add(value[i]);
						all_list.add(arrayList);
					}
				}
			}
			// The adapter is rebuilt from the new all_list each time a response is handled.
			adapter = new Adapter_Finance_Dialog(this,
					R.layout.listview_finance_data, all_list, 8, isZero);
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(this, "没有找到更多数据!", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		// This covers the case where onFinish skipped the dismiss because the activity was already
		// finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
