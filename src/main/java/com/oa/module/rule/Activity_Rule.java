/*
 * Lists rules fetched page by page from the getRules endpoint and opens one in a detail screen.
 * Every page's objects are appended to one JSONArray that the list adapter reads. After the first
 * load the network callback posts message 1, which builds the adapter; after later loads it posts
 * message 2, which pushes the grown array into that adapter. Tapping the row just past the last
 * record requests the next page, and other rows start Activity_Rule_Data for their id. On return,
 * the indices reported as read get status 1.
 */
package com.oa.module.rule;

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
import com.oa.module.notice.Adapter_Notice;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Rule extends SherlockActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView listView;
	private JSONArray jsonArray;
	/**
	 * Last page loaded; starts at 1 and rises only when a type 2 load returns.
	 */
	private int page;
	private OA_Application application;
	private Adapter_Notice adapter;
    private ImageView  left_Button;
    private TextView tttTextView;
	private ImageView right_Button;
	private ArrayList<Integer> read_list;
	private String url_1;
	/**
	 * Becomes true once any page comes back empty and is never reset.
	 */
	private boolean isZero;
	
	/**
	 * Created with the activity on the main thread, so adapter work runs there whichever thread
	 * delivers the response. Message 2 needs the adapter that message 1 creates, so the first load
	 * must complete before any later one.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				adapter= new Adapter_Notice(Activity_Rule.this, R.layout.listview_notice, jsonArray,isZero);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(Activity_Rule.this);
				break;
			case 2:
				try {
					// Hands over the whole accumulated array, not just the new page, together with
					// isZero.
					adapter.updateJsonArray(jsonArray, isZero);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application=OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// page must be 1 before the first URL is built, and the array starts empty so the first
		// page becomes its only contents.
		page=1;
		jsonArray=new JSONArray();
		listView=(ListView) findViewById(R.id.lv_notice);
		url_1=application.HTTP + "phone5_23.do?method=getRules&key="+application.key+"&page="+page;
		initActionBar();
		initNetWork(url_1,1);
	}
	private void initActionBar() {
		View actionBarView=getLayoutInflater().inflate(R.layout.actionbar, null);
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
		left_Button=(ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		
		tttTextView=(TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("规章制度");
		
		right_Button =(ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}
	
	public void initNetWork(String url,final int type) {
		HttpUtil.get(url, new MyJsonResponseHandler(url,this, OA_Application.getInstance().Charset) {
				@Override
				public void onExecute(JSONArray response) {
					super.onExecute(response);
					// Any empty page sets isZero. Objects that fail to parse are skipped with a
					// toast, while the rest are still appended.
					if(response.length()==0){
						isZero=true;
					}
					for (int i = 0; i < response.length(); i++) {
						try {
							jsonArray.put(response.getJSONObject(i));
						} catch (JSONException e) {
							Toast.makeText(Activity_Rule.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						}
					}

					// Type 1 is the initial load and type 2 a later page. page advances only when
					// a later page reaches this callback, so a request that never does leaves it
					// unchanged and the next tap asks for the same page again.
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
	public void onClick(final View v) {
		
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A position equal to the record count is the row just after the last record. For example,
		// with 15 records loaded and page 1, tapping position 15 requests page 2 with size 15; on
		// success page becomes 2 and the list grows.
		if (position == jsonArray.length()) {
			url_1 = application.HTTP + "phone5_23.do?method=getRules&key="+application.key+"&size=15"+"&page=" + (page + 1);
			initNetWork(url_1,2);
		} else {
			Intent intent = new Intent(Activity_Rule.this, Activity_Rule_Data.class);
			try {
				// The row index and the record's id are passed; if the id cannot be read, the tap
				// is ignored.
				intent.putExtra("index", position);
				intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
			} catch (JSONException e) {
				System.out.println("获取id错误");
				return;
			}
			startActivityForResult(intent, 1);
			Activity_Rule.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//添加过渡动画
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any request code is accepted; a result without data changes nothing.
		if (data == null) return;
		read_list = data.getIntegerArrayListExtra("hasRead");
		System.out.println(read_list);
		try {
			// Each returned index sets that record's status to "1"; for example, [0, 3] marks the
			// first and fourth rows, then the adapter is refreshed with the same array. An index
			// past the end throws and stops marking the rest.
			for (int i = 0; i < read_list.size(); i++) {
				jsonArray.getJSONObject(read_list.get(i)).put("status", "1");
			}
			adapter.updateJsonArray(jsonArray);
		} catch (JSONException e) {
			System.out.println("标记已读错误");
		}
	}
	/**
	 * Hides the list image and shows a latest-news dialog holding an inflated list row; neither
	 * dialog button performs any action.
	 */
	public void news() {

		ImageView iv = (ImageView) findViewById (R.id.lv_img_notice);

		iv.setVisibility(View.GONE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.listview_notice, null);

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.add);
		builder.setTitle("最新消息");
		builder.setView(view);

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
