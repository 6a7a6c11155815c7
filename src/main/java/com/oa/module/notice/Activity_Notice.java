/*
 * Shows a paged list of notices. onCreate requests page 1, and initNetWork appends each response's
 * objects to the one shared jsonArray. initNetWork then posts to the handler: message 1 creates
 * the adapter and item listener, and message 2 tells the existing adapter to refresh. Tapping the
 * extra footer row requests the next page. Tapping a notice opens the detail screen for a result.
 * That result lists the positions the user read, which are marked with status "1" so the adapter
 * stops showing them as unread. An empty page sets isZero, which makes the adapter drop the
 * footer.
 */
package com.oa.module.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 公告列表
 */
public class Activity_Notice extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView left_Button;
	private TextView tttTextView;
	private ImageView right_Button;

	private JSONArray jsonArray;
	/**
	 * The number of the highest page loaded so far. It starts at 1 and goes up only after a
	 * successful next-page response.
	 */
	private int page;

	private OA_Application application;
	private ListView listView;
	private Adapter_Notice adapter;

	private ArrayList<Integer> read_list;// 已读过的位置

	private String url_1;
	/**
	 * Set to true when a page comes back empty, and never set back to false in this class.
	 */
	private boolean isZero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		UseTimes.setTimes(this, "zuixingonggao");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		page = 1;
		jsonArray = new JSONArray();
		listView = (ListView) findViewById(R.id.lv_notice);
		/*
		 * 初始化网络请求参数
		 */
		url_1 = application.HTTP + "phone5_23.do?" + "method=getnotice&key=" + application.key + "&page=" + page;
		initActionBar();
		// 启动网络访问
		initNetWork(url_1, 1);
	}

	// 初始化ActionBar
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this); // 屏蔽ActionBar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("公告");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * type 1 is the initial load, which creates the adapter. type 2 is a next-page load, which
	 * advances page and updates the adapter.
	 */
	public void initNetWork(String url, final int type) {
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				// An empty page means there is nothing more to load, so the adapter is told to
				// hide the "more" footer.
				if (response.length() == 0) {
					isZero = true;
				}
				// Objects are appended in server order. An element that is not an object shows a
				// toast and is skipped, and the rest of the page is still added.
				for (int i = 0; i < response.length(); i++) {
					try {
						jsonArray.put(response.getJSONObject(i));
					} catch (JSONException e) {
						Toast.makeText(Activity_Notice.this, "数据解析错误", Toast.LENGTH_SHORT).show();
					}
				}
				// UI work goes through the handler instead of touching the list here.
				if (type == 1) {
					handler.sendEmptyMessage(1);
				}
				if (type == 2) {
					page++;
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created when the activity is built on the main thread, so handleMessage runs
	 * on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter keeps a reference to the same jsonArray, so objects appended later
				// show up once the adapter is notified.
				adapter = new Adapter_Notice(Activity_Notice.this, R.layout.listview_notice, jsonArray, isZero);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(Activity_Notice.this);
				break;
			case 2:
				try {
					adapter.updateJsonArray(jsonArray, isZero);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter adds a footer row at index jsonArray.length(); with 15 notices loaded, the
		// footer is at position 15.
		if (position == jsonArray.length()) {
			// page is advanced once the response arrives, so the next tap asks for the page after
			// it.
			url_1 = application.HTTP + "phone5_23.do?" + "method=getnotice&key=" + application.key + "&size=15" + "&page=" + (page + 1);
			initNetWork(url_1, 2);
		} else {
			Intent intent = new Intent(this, Activity_Notice_Data.class);
			try {
				// The position goes to the detail screen so that it can report back which rows
				// were read.
				intent.putExtra("index", position);
				intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
			} catch (JSONException e) {
				System.out.println("获取id错误");
			}
			// Request code 1 is not checked when the result arrives; any result with data is
			// handled the same way.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without a result Intent, for example by pressing back, leaves the list
		// unchanged.
		if (data == null) return;
		read_list = data.getIntegerArrayListExtra("hasRead");
		System.out.println(read_list);
		try {
			for (int i = 0; i < read_list.size(); i++) {
				// Setting status to "1" stops the adapter from drawing that title in red. A
				// position past the end throws, which stops the loop and skips the refresh.
				jsonArray.getJSONObject(read_list.get(i)).put("status", "1");
			}
			adapter.updateJsonArray(jsonArray);
		} catch (JSONException e) {
			System.out.println("标记已读错误");
		}
	}

	public void news() {
		ImageView imageView = (ImageView) findViewById(R.id.lv_img_notice);
		imageView.setVisibility(View.GONE);
		View view = LayoutInflater.from(this).inflate(R.layout.listview_notice, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.add);
		builder.setTitle("最新消息");
		builder.setView(view);
		// Both buttons have empty handlers, so pressing either one just dismisses the dialog.
		builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}
}
