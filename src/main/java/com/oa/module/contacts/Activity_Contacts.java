/*
 * Searches a paged contact directory by a typed name or number and lists the matches. A query
 * click validates the input and resets page, isZero and all_List. initNetWork then increments
 * page, fetches 15 records, appends them to all_List and calls show_lv. show_lv builds the adapter
 * on the first page and updates it on later pages. Tapping the extra row past the loaded contacts
 * loads the next page, and tapping a contact opens its detail screen. The handler's message 2
 * filters all_List into show_list by substring.
 */
package com.oa.module.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Contacts extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText editText;
	private ListView listView;
	private Adapter_Contacts adapter;
	/**
	 * Each contact is an 11-string list in a fixed order: usercode, username, usersex, userrat,
	 * userbir, userdep, userphone, useremail, userdate, headurl, sign. query relies on indexes 0,
	 * 1 and 6.
	 */
	private ArrayList<ArrayList<String>> all_List;
	private ArrayList<ArrayList<String>> show_list;
	private String sql;
	private OA_Application application;
	/**
	 * Number of pages requested for the current query: 0 before the first fetch, raised before
	 * each request and lowered again on failure.
	 */
	private int page;
	/**
	 * Set once a page comes back empty and handed to the adapter; each new query clears it.
	 */
	private boolean isZero;
	private TextView textView;
	private String num_begin;
	private String num_end;
	private String url,queryTxt;

	/**
	 * Message 1 redraws the list from all_List. Message 2 filters by sql and pushes the filtered
	 * show_list to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				show_lv();
			}
			if (msg.what == 2) {
				query(sql);
				adapter.updataListview(show_list, isZero);
			}
		}
	};
	

	/**
	 * The application, progress dialog and usage counter are set up before super.onCreate. Nothing
	 * is fetched until the user runs a query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取application
		application = OA_Application.getInstance();
		// 加载dialog
		JProgressDialog.createDialog(this);
		// 统计使用次数
		UseTimes.setTimes(this, "tongxunlu");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		initActionBar();

		// 初始化url
		all_List = new ArrayList<ArrayList<String>>();
		show_list = new ArrayList<ArrayList<String>>();
		url = application.HTTP + "phone.do?method=getcontact&key=" + application.key + "&pagesize=15&page=" + page;

		num_begin = this.getString(R.string.addressbook_begin);
		num_end = this.getString(R.string.addressbook_end);
		editText = (EditText) findViewById(R.id.edt_txl_item);
		listView = (ListView) findViewById(R.id.lv_txl_list);
		textView = (TextView) findViewById(R.id.tv_txl_num);
		// The count label starts at zero until the first page reports a total.
		textView.setText(num_begin + 0 + num_end);
	}

	public void initNetWork() throws Exception {
		// Pre-incrementing means the first request after a query asks for page 1. The query text
		// is URL-encoded with the application charset.
		url = application.HTTP + "phone5_0.do?method=getcontact&key=" + application.key + "&pagesize=15&page=" + ++page + "&username="+URLEncoder.encode(queryTxt, OA_Application.getInstance().Charset);
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				System.out.println(">>>>>>>>>>>>");
				super.onExecute(response);
				try {
					// An empty page marks the end of the data, so the adapter stops offering a
					// "more" row.
					if (response.length()==0) {
						isZero = true;
					}
					JSONArray jsonArray = response;
					// Only an empty first page resets the count label; an empty later page keeps
					// the earlier total.
					if (jsonArray.length() == 0 && page == 1) {
						textView.setText(num_begin + 0 + num_end);
						textView.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ArrayList<String> item = new ArrayList<String>();
							item.add(jsonObject.getString("usercode"));
							item.add(jsonObject.getString("username"));
							item.add(jsonObject.getString("usersex"));
							item.add(jsonObject.getString("userrat"));
							item.add(jsonObject.getString("userbir"));
							item.add(jsonObject.getString("userdep"));
							item.add(jsonObject.getString("userphone"));
							item.add(jsonObject.getString("useremail"));
							item.add(jsonObject.getString("userdate"));
							item.add(jsonObject.getString("headurl"));
							item.add(jsonObject.getString("sign"));
							
							// The total is read from each record of the first page. The label
							// shows num_begin, the total, then num_end.
							if (page == 1) {
								textView.setText(num_begin + jsonObject.getInt("total") + num_end);
								textView.setVisibility(View.VISIBLE);
							}

							all_List.add(item);
						}
					}
					
					// Runs for empty pages too, so the adapter still receives the updated isZero
					// flag.
					show_lv();
				} catch (JSONException e) {
					Toast.makeText(Activity_Contacts.this, "结果获取失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Undoing the increment means the next attempt requests the same page again.
				page--;
			}

		});

	}

	public void addressbook_click(View view) throws UnsupportedEncodingException {
		switch (view.getId()) {
		case R.id.btn_txl_query:
			if (editText.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请输入查询条件");
			} else {
				String str = editText.getText().toString().trim();
				try {
					// Input that parses as an int is treated as a phone or job number and must be
					// at least 4 characters. Anything else, including an 11-digit number beyond
					// int range, falls to the 2-character name rule. A break exits the switch
					// without sending a request.
					Integer.valueOf(Integer.parseInt(str));
					if (str.length() < 4) {
						showDialog("手机号/工号不能少于4位");
						break;
					}
				} catch (Exception e) {
					if (str.length() < 2) {
						showDialog("姓名不能少于2位");
						break;
					}
				}
				// page 0 makes initNetWork request page 1 and makes show_lv build a new adapter. A
				// fresh all_List keeps earlier results out.
				page = 0;
				isZero=false;
				queryTxt=editText.getText().toString().trim();
				all_List = new ArrayList<ArrayList<String>>();
				try {
					initNetWork();
				} catch (Exception e) {
					Toast.makeText(this, "连接服务器失败", Toast.LENGTH_LONG).show();
				}

			}
			break;
		}

	}

	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Installs a custom action bar view with a visible left button that closes the screen, a fixed
	 * title and a right button that is hidden.
	 */
	private void initActionBar() {

		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// 左Button
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		// Title
		TextView title = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		title.setText("通讯录");

		// 右 Button
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	private ImageView left_Button, right_Button;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions past the loaded contacts can only be the adapter's extra row, so tapping it
		// fetches the next page.
		if (arg2 < all_List.size()) {
			Intent intent = new Intent(Activity_Contacts.this, Activity_Contacts_Data.class);
			// The contact's string list travels to the detail screen as an intent extra, which
			// works because ArrayList is Serializable.
			intent.putExtra("txl_date", all_List.get(arg2));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			try {
				initNetWork();
			} catch (Exception e) {
				JToast.show(getApplicationContext(), "获取数据错误");
			}
		}
	}

	/**
	 * Keeps contacts whose usercode, username and userphone joined end to end contain sql.
	 * Example: "1007", "Ann" and "5550100" join to "1007Ann5550100", so "7An" matches even though
	 * it spans two fields.
	 */
	public void query(String sql) {
		ArrayList<String> item = new ArrayList<String>();
		show_list = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < all_List.size(); i++) {
			item = all_List.get(i);
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(item.get(0) + item.get(1) + item.get(6));
			if (stringBuffer.toString().contains(sql)) {
				show_list.add(all_List.get(i));
			}
		}
	}

	public void show_lv() {

		// Later pages reuse the existing adapter. The first page builds a new one with the trimmed
		// query text and attaches the click listener.
		if (page > 1) {
			adapter.updataListview(this.all_List,isZero);
		} else {
			adapter = new Adapter_Contacts(this, all_List, R.layout.listview_contacts, queryTxt.trim(),isZero);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen with the slide-right animation.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
