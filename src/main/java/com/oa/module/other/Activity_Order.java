/*
 * Searches orders by keyword and lists them page by page. The query button stores the trimmed
 * keyword, resets the page, bumps a request counter and calls initNetWork. The callback drops
 * replies that no longer match the current query or page. It then shows the total, replaces or
 * extends the JSONArray, and hands that array to Adapter_Order. Tapping the row after the last
 * order fetches the next page, and other rows open Activity_Order_Data.
 */
package com.oa.module.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Order extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView left_Button, right_Button;
	private Button btn_query;
	private OA_Application application;
	private TextView tv_order;
	private ListView listView;
	private Adapter_Order adapter;
	private EditText edt_order;

	private String keyStr;
	/**
	 * Orders loaded for the current keyword. After update the adapter holds this same array, so
	 * its length is also the index of the load-more row.
	 */
	private JSONArray jsonArray;
	/**
	 * The page to request. Each new query resets it to 1, and each loaded page raises it.
	 */
	private int page = 1;
	/**
	 * Counts query button presses. Each request captures the count so that a reply to an older
	 * search can be recognised and ignored.
	 */
	private int query;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initActionBar();
		initView();
	}

	/**
	 * 初始化实例
	 */
	public void initView(){
		btn_query=(Button)findViewById(R.id.btn_order_query);
		listView=(ListView)findViewById(R.id.lv_order_list);
		tv_order=(TextView)findViewById(R.id.tv_order_num);
		edt_order=(EditText)findViewById(R.id.edt_order_item);
		btn_query.setOnClickListener(this);


		jsonArray = new JSONArray();
		// The adapter starts with an empty array and size 0, so it shows no rows, not even the
		// load-more row, until a response calls update.
		adapter = new Adapter_Order(Activity_Order.this, jsonArray,R.layout.listview_order,"");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 自定义ActionBar
	 */
	private void initActionBar(){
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

		//初始化左右按钮
		left_Button = (ImageView)actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title =(TextView)actionBarView.findViewById(R.id.title_ActionBar);
		//设置ActionBar标题
		title.setText("订单查询");
		right_Button = (ImageView)findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}


	public void initNetWork() throws UnsupportedEncodingException{
		// Snapshot of query and page at send time. The callback compares them with the fields to
		// discard replies overtaken by a newer query or page.
		final int requestQuery = query, requestPage = page;
		final String url = application.HTTP +"phone5_1.do?method=getps&key="+application.key+"&page="+page+"&keystring="+URLEncoder.encode(keyStr, "GBK");
		System.out.println(url);
		HttpUtil.get(url,new MyJsonResponseHandler(url,this,"GBK") {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				if(requestQuery!=query||requestPage!=page) return;
				try {
					System.out.println(response);
					if(tv_order.getVisibility()!=View.VISIBLE){
						tv_order.setVisibility(View.VISIBLE);
					}
					// Only an empty first page means no matches. An empty later page goes to the
					// else branch, where reading element 0 throws into the catch.
					if(requestPage==1&&response.length()==0){
						tv_order.setText("亲，共有0个订单");
						jsonArray = new JSONArray();
						adapter.update(jsonArray, "0","");
					}else{
						// The total, for example "25", comes from the first element of each page
						// and tells the adapter whether a load-more row follows.
						tv_order.setText("亲，共有"+response.getJSONObject(0).getString("total")+"个订单");
						if(requestPage==1) jsonArray = new JSONArray();
						addJsonarray(response);
						adapter.update(jsonArray, response.getJSONObject(0).getString("total"),keyStr);
						// Advances only after a successful load, so page 1 sets it to 2, and a
						// failed page can be requested again with the same number.
						page = requestPage + 1;
					}
				} catch (Exception e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
			}
		});
	}

	/**
	 * 拼接jsonarray
	 * @param jsonArray
	 * @throws JSONException
	 */
	public void addJsonarray(JSONArray jsonArray) throws JSONException{
		// The parameter shadows the field. Each reply object is appended to this.jsonArray in
		// order.
		for (int i = 0; i < jsonArray.length(); i++) {
			this.jsonArray.put(jsonArray.getJSONObject(i));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);break;
		case R.id.btn_order_query: 
			if(!edt_order.getText().toString().trim().equals("")){
				keyStr = edt_order.getText().toString().trim();
				// A new query restarts at page 1 and its response replaces earlier results. The
				// adapter keeps showing the old array until the response calls update.
				page = 1;
				query++;
				try {
					initNetWork();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
			}break;
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter adds a row at index jsonArray.length() only while fewer orders are loaded
		// than the total. With 10 of 25 loaded there are 11 rows, and row 10 loads the next page.
		if(position==jsonArray.length()){
			try {
				initNetWork();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			try {
				Intent intent = new Intent(this, Activity_Order_Data.class);
				intent.putExtra("jsonobject", jsonArray.getJSONObject(position).toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
