/*
 * Shows the current user's messages in a list fetched ten at a time from the college server,
 * building each URL from the base URL, server type and user code held in the shared application
 * object. onCreate sets up the custom action bar, finds the list and empty-state views, then
 * requests page 1. Each accepted response either starts the list with a new adapter or appends its
 * rows to the same JSONArray and passes that array back to the adapter. Tapping the row just past
 * the last message requests the next page.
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
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyNews extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView textView;

	private JSONArray jsonArray;
	private Adapter_MyNews adapter;

	/**
	 * Page to request next; it is reset from loadedPage just before each follow-up request, so
	 * repeated taps all ask for the same page.
	 */
	private int page = 1;

	/** Highest page number whose response has been applied to the list. */
	private int loadedPage = 0;

	// actionBar操作
	private ImageView left_Button, right_Button;

	private OA_Application application;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = OA_Application.getInstance();
		setContentView(R.layout.activity_mynews);
		initActionBar();
		initView();
		initNetWork();
	}

	// actionBar
	private void initActionBar() {
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 左按钮
		left_Button = (ImageView) view
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// 标题
		TextView tv_title = (TextView) view
				.findViewById(R.id.title_ActionBar);
		tv_title.setText("我的消息");
		// 右按钮
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.lv_mynews);
		textView = (TextView) findViewById(R.id.tv_none);
	}

	public void initNetWork() {
		String url = application.collegeurl
				+ "/College_new/OACollege_5_2!MyMessage.action?server="
				+ application.servertype + "&PageSize=10&PageNo=" + page
				+ "&UserCode=" + application.usercode;
		// Captured so the callback knows which page it answers, because page can change before the
		// reply arrives.
		final int requested = page;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject json) {
				super.onExecute(json);
				try {
					JSONObject head = json.getJSONObject("head");
					if (head.getInt("status") == 0) {
						JToast.show(Activity_MyNews.this, head
								.getString("info"));
					} else if (requested == loadedPage + 1) {
						// Reached only when this reply is for the page right after the last one
						// applied. For example, with loadedPage 2 a reply for page 3 is applied,
						// while a late or second reply for page 2 or 3 is dropped, so rows are
						// never appended twice.
						loadedPage = requested;
						if (requested == 1) {
							// Page 1 replaces the list. An empty first page hides the list and
							// shows the empty-state text, and adapter stays null.
							jsonArray = json.getJSONArray("data");
							if (jsonArray.length() == 0) {
								listView.setVisibility(View.GONE);
								textView.setVisibility(View.VISIBLE);
							} else {
								adapter = new Adapter_MyNews(
										Activity_MyNews.this, jsonArray);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(Activity_MyNews.this);
							}
						} else {
							// Later pages are appended in place to the array the adapter already
							// holds. An empty page is reported to the adapter through isNull.
							JSONArray array = json.getJSONArray("data");
							boolean isNull = false;
							if (array.length() == 0) {
								isNull = true;
							} else {
								for (int i = 0; i < array.length(); i++) {
									jsonArray.put(array.getJSONObject(i));
								}
							}
							adapter.updateJsonArray(jsonArray, isNull);
						}
					}
				} catch (JSONException e) {
					JToast.show(Activity_MyNews.this, "数据异常");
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击列表末尾一项时加载下一页
		if (position == jsonArray.length()) {
			// position equals the number of loaded messages only for the extra row after them; for
			// example, 20 messages make position 20 the trigger. The page requested is always
			// loadedPage + 1, whatever page held before.
			page = loadedPage + 1;
			initNetWork();
		}
	}

	// 动画
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here uses the push-left animation pair, and finish plays the
		// push-right pair in reverse.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 退出
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
