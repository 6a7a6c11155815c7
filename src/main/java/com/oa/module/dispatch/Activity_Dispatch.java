/*
 * Shows the user's document types as a grouped list, with a header row starting each group. On
 * every start it fetches a JSON array from the server and rebuilds all_List from it, inserting a
 * header whenever the record's group changes. The finished list goes to the Handler, which builds
 * or refreshes the adapter on the main thread. The group and flag fields are shared between
 * onStart and the response callback, so onStart must reset them before each fetch. Tapping a
 * record opens the apply screen for its file type and name.
 */
package com.oa.module.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 命名：“我的发文”
 * 
 */
public class Activity_Dispatch extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	private OA_Application application;
	private ListView listView;
	private Adapter_Dispatch adapter;
	private ArrayList<ArrayList<String>> all_List;
	/**
	 * True once the header for the current group has been added; cleared whenever a record with a
	 * different group appears.
	 */
	private boolean flag;
	/**
	 * Group of the most recently processed record, kept as the string the server sends.
	 */
	private String group;
	private String[] titles;
	/**
	 * True until the first response creates the adapter; later responses only pass the new list to
	 * it.
	 */
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		UseTimes.setTimes(Activity_Dispatch.this, "wodefawen");
		setContentView(R.layout.activity_dispatch);
		listView = (ListView) findViewById(R.id.lv_dispatch);
		// Header titles indexed by group number minus one, so group values must run from 1 to 7.
		titles = new String[] { "个人申请", "公司申请", "借（还）款申请", "报销", "财务发放",
				"财务打款", "代维申请&报销" };
		group = "1";
		initActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Resetting here makes the first record of every fetch add a header. If its group is
			// "1", flag is false; any other group takes the change branch.
			group = "1";
			flag = false;
			initNetWork();
		} catch (Exception e) {
			Toast.makeText(this, "连接服务器失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * 初始化ActionBar
	 * 
	 */
	private void initActionBar() {
		// 设置自定义ActionBar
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
		// 获取自定义ActionBar按钮
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		textView.setText("我的发文");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 网络加载数据Adapter
	 */
	public void initNetWork() throws Exception {
		String url = application.HTTP + "phone5_1.do?"
				+ "method=getmyfiles_notad" + "&key=" + application.key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					// Built fresh on each response so that reloading in onStart does not duplicate
					// rows.
					all_List = new ArrayList<ArrayList<String>>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = response.getJSONObject(i);
						if(!(group.equals(jsonObject.getString("group")))){
							group = jsonObject.getString("group");
							flag = false;
						}
						if(!flag){
							// Example: group "3" gives index 2, so the header reads "借（还）款申请".
							int i1 = Integer.valueOf(jsonObject.getString("group"))-1;
							gettitle(response,i1);
							flag = true;
						}
						ArrayList<String> arrayList = new ArrayList<String>();
						// The first entry marks the row kind: "1" for a record, "0" for a header,
						// which onItemClick checks. Record rows hold marker, filetype, name,
						// trimmed nums and notnums.
						arrayList.add("1");
						arrayList.add(jsonObject.getString("filetype"));
						arrayList.add(jsonObject.getString("name"));
						String string = jsonObject.getString("nums").trim();
						arrayList.add(string);
						arrayList.add(jsonObject.getString("notnums"));
						all_List.add(arrayList);
					}
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					Toast.makeText(Activity_Dispatch.this, "结果获取失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 获取标题
	 * 
	 * @param response
	 * @param i
	 */
	public void gettitle(JSONArray response,int i) {
		// A header row has only two entries, marker "0" and its title. It is appended before the
		// group's first record, so headers and records keep server order.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("0");
		arrayList.add(titles[i]);
		all_List.add(arrayList);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first message creates the adapter and attaches the click listener; later ones
			// pass the rebuilt list to updateList.
			if (isFrist) {
				isFrist = false;
				adapter = new Adapter_Dispatch(Activity_Dispatch.this, all_List,
						R.layout.listview_dispatch);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(Activity_Dispatch.this);
			} else {
				adapter.updateList(all_List);
			}
		}
	};

	/**
	 * 跳转到--“发文信息表单提交”
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are skipped, so only records open the next screen.
		if (!all_List.get(position).get(0).trim().equals("0")) {
			Intent intent = new Intent(Activity_Dispatch.this,
					Activity_Dispatch_Apply.class);
			intent.putExtra("filetype", all_List.get(position).get(1).trim());
			intent.putExtra("name", all_List.get(position).get(2).trim());
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * ActionBar的按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

}
