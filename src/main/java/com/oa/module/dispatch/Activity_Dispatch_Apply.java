/*
 * Lists the user's documents of one file type page by page, and lets a listed document be
 * submitted for review. onCreate reads filetype and name from the intent, builds a page URL and
 * fetches it. The response handler serves both request kinds: an array response appends rows and
 * rebuilds the adapter, while an object response answers a submission and marks the long-pressed
 * row as under review. The url, page and position fields are shared between the URL builders, the
 * callbacks and the Handler. Because of this, position must be set before a submit response
 * arrives, and page before getUrl is called.
 */
package com.oa.module.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;
import com.oa.view.MyActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 命名：“我的发文”
 * 
 */
public class Activity_Dispatch_Apply extends MyActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	public AsyncHttpClient httpClient;
	private OA_Application application;
	private ListView listView;
	public String filetype;
	public String name;
	private TextView textView;
	private TextView tttTextView;
	private Adapter_Dispatch_Apply adapter;
	public ArrayList<ArrayList<String>> all_List;
	public String url;
	/**
	 * Index of the long-pressed row; handler case 2 rewrites this row's state after a successful
	 * submission.
	 */
	int position;
	/**
	 * Page number starting at 1. It is raised before loading more and lowered again if that load
	 * fails.
	 */
	public int page;
	/**
	 * Set when a response holds no records and never cleared afterwards; passed to every new
	 * adapter.
	 */
	private boolean isZero;
	private JProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_apply);
		httpClient = super.httpClient;
		filetype = getIntent().getStringExtra("filetype");
		name = getIntent().getStringExtra("name");
		textView = (TextView) findViewById(R.id.tv_dispatch_apply_bottom);
		listView = (ListView) findViewById(R.id.lv_dispatch_apply);
		all_List = new ArrayList<ArrayList<String>>();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		page = 1;
		// The bottom text view is kept only for file type "2"; for every other type it is removed
		// from the layout.
		if (!filetype.equals("2")) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_dispatch_apply);
			linearLayout.removeViewInLayout(textView);
		}
		initActionBar();
		getUrl();
		initNetWork(url, 0);
	}

	public void getUrl() {
		// Example: filetype "2" and page 3 end the URL with "&filetype=2&page=3". Because the URL
		// uses the current page, the page must be changed first.
		url = application.HTTP + "phone4.do?" + "method=getmyfile" + "&key="
				+ application.key + "&filetype=" + filetype + "&page=" + page;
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
		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 网络加载数据Adapter
	 */
	public void initNetWork(String url, final int utlType) {
		// utlType 0 marks a page load and 1 a submission; only onfail reads it.
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					if (response.length() == 0) {
						isZero = true;
					}
					// Rows are appended, so all_List holds every page loaded so far. Each row is
					// id, filetype, date, name, state, uitype; index 4 (state) is read by the
					// long-press check and by handler case 2.
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = response.getJSONObject(i);
						ArrayList<String> arrayList = new ArrayList<String>();
						arrayList.add(jsonObject.getString("id"));
						arrayList.add(jsonObject.getString("filetype"));
						arrayList.add(jsonObject.getString("date"));
						arrayList.add(jsonObject.getString("name"));
						arrayList.add(jsonObject.getString("state"));
						arrayList.add(jsonObject.getString("uitype"));
						all_List.add(arrayList);
					}
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					Toast.makeText(Activity_Dispatch_Apply.this, "结果获取失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response+">>>>>>>>>>>>");
				try {
					String status = response.getString("status");
					// Only status "1" updates the row; the server's info text is shown in either
					// case.
					if (status.equals("1")) {
						handler.sendEmptyMessage(2);
					}
					Toast.makeText(Activity_Dispatch_Apply.this, response.getString("info"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					Toast.makeText(Activity_Dispatch_Apply.this, "结果获取失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Example: if loading page 3 fails, page goes back to 2, so the next tap past the
				// end asks for page 3 again. A failed submission leaves page unchanged.
				if (utlType == 0 && page > 1) {
					page--;
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tttTextView.setText(name);
				// Each page rebuilds the adapter over the whole accumulated list. The height is
				// then recomputed from its children so that every row shows.
				adapter = new Adapter_Dispatch_Apply(
						Activity_Dispatch_Apply.this, all_List,
						R.layout.listview_dispatch_apply, isZero);
				listView.setAdapter(adapter);
				ListViewItemHeightUtil.setListViewHeightBasedOnChildren(listView);
				listView.setOnItemClickListener(Activity_Dispatch_Apply.this);
				listView.setOnItemLongClickListener(Activity_Dispatch_Apply.this);
				break;
			case 2:
				// Uses the same text that onItemLongClick checks, so this row cannot be submitted
				// again.
				all_List.get(position).set(4, "正在审核中...");
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 短按跳转到--“查看申请”
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);
		// A position equal to the row count is the one just past the last record; tapping it loads
		// the next page.
		if(position==all_List.size()){
			page++;
			getUrl();
			initNetWork(url,0);
		}else{
			String uitype = all_List.get(position).get(5).trim();
			// Only uitype 1, 2 and 3 open the detail screen; any other value shows a toast.
			if (uitype.equals("1") || uitype.equals("2") || uitype.equals("3")) {
				Intent intent = new Intent(Activity_Dispatch_Apply.this,
						Activity_Dispatch_Data.class);
				intent.putExtra("id", all_List.get(position).get(0).trim());
				intent.putExtra("filetype", all_List.get(position).get(1).trim());
				intent.putExtra("uitype", uitype);
				intent.putExtra("name", name);
				Activity_Dispatch_Apply.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				startActivity(intent);
			} else {
				Toast.makeText(Activity_Dispatch_Apply.this, "不支持此类型申请",
						Toast.LENGTH_LONG).show();
			}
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

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long rowId) {
		// Positions past the records are ignored. Returning true consumes the long press.
		if (position >= all_List.size()) {
			return true;
		}
		// Saved so handler case 2 knows which row to update once the submit response arrives.
		this.position = position;
		ArrayList<String> arrayList = all_List.get(position);
		final String id = arrayList.get(0);
		final String filetype = arrayList.get(1);
		final String state = arrayList.get(4);
		// These three states block resubmission; any other state offers the confirm dialog.
		if (state.equals("正在审核中...") || state.equals("审核成功！")
				|| state.equals("审核失败！")) {
			Toast.makeText(Activity_Dispatch_Apply.this, "不能提交", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					Activity_Dispatch_Apply.this);
			dialog.setTitle("是否提交申请");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// submitApply overwrites the url field. A later page load calls getUrl first,
					// so it still requests the right page.
					String urlString=submitApply(state,filetype,id);
					initNetWork(urlString,1);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(Activity_Dispatch_Apply.this, "暂不提交", Toast.LENGTH_LONG).show();
				}
			});
			dialog.show();
		}
		return true;
	}

	/**
	 * 长按提交申请
	 * 
	 * @param state
	 * @param filetype
	 * @param id
	 */
	public String submitApply(String state, String filetype, String id) {
			// Example: id "15" and filetype "2" give
			// "...method=myfile_up&id=15&filetype=2&key=..." after the server prefix.
			url = application.HTTP + "phone4.do?" + "method=myfile_up"
					+ "&id=" + id + "&filetype=" + filetype + "&key="
					+ application.key;
		return url;
	}

}
