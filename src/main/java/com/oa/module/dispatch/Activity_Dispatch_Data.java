/*
 * Shows one record's details as a single list built from two server requests. The first response
 * is parsed into rows according to the `uitype` extra, and only then is the second URL requested,
 * so its approval-opinion rows always follow the detail rows. Both responses append to the shared
 * `all_list`. Each row is a list of strings whose first element is a type code: "0" label/value,
 * "1" section header, "2" or "4" compound rows, "3" opinion. After each successful response a
 * message to `handler` rebuilds the adapter from the whole list, so the list is drawn once after
 * the details and again after the opinions.
 */
package com.oa.module.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Dispatch_Data extends SherlockActivity implements View.OnClickListener{
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView;
	private ListView listView;
	private Adapter_Dispatch_Data adapter;
	
	private OA_Application application;
	private JProgressDialog progressDialog;
	/**
	 * Rows for the adapter, accumulated across both responses; index 0 of each row is the type
	 * code.
	 */
	private ArrayList<ArrayList<String>> all_list;
	private String id,filetype,uitype;
	private String url_1,url_2,name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		progressDialog=JProgressDialog.createDialog(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_data);
		listView=(ListView) findViewById(R.id.lv_dispatch_data);
		
		id=getIntent().getStringExtra("id");
		filetype=getIntent().getStringExtra("filetype");
		uitype=getIntent().getStringExtra("uitype");
		name=getIntent().getStringExtra("name");
		
		initActionBar();
		all_list=new ArrayList<ArrayList<String>>();
		// Both URLs are built from the same intent extras; `url_2` is requested only from inside
		// the `url_1` callback.
		url_1=application.HTTP+"phone.do?method=getdonot_details&key="+application.key+"&id="+id+"&filetype="+filetype;
		url_2=application.HTTP+"phone4.do?method=getfilestate&key="+application.key+"&id="+id+"&filetype="+filetype;
		initNetWork(url_1, 1);
	}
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
		

		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		
		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		
		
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
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}
	/**
	 * `urlType` 1 parses detail rows and chains the opinion request; `urlType` 2 appends opinion
	 * rows. A `JSONException` shows the first toast and any other exception shows the second, and
	 * in both cases no refresh message is sent.
	 */
	public void initNetWork(String url,final int urlType) {
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					if(urlType==1){
						// Values other than "1", "2" or "3" add no detail rows, but the opinion
						// request still runs.
						if(uitype.equals("1")){
							getNormalList(response);
						}
						if(uitype.equals("2")){
							getAbnormalListA(response);
						}
						if(uitype.equals("3")){
							getAbnormalListB(response);
						}											
						initNetWork(url_2, 2);						
					}
					if(urlType==2){
						getOpinionList(response);			
					}
					// Parsing runs inside the response callback; the view update is handed to
					// `handler`.
					Activity_Dispatch_Data.this.handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					Toast.makeText(Activity_Dispatch_Data.this, "结果获取失败", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					JToast.show(Activity_Dispatch_Data.this.getApplicationContext(), "服务器传输数据异常");
				}
			}

			
		});
	}
	/**
	 * 基本信息
	 */
	public void getNormalList(JSONArray response) throws JSONException {
		// Adds a fixed header row, then one "0" row per position, pairing `titles[j]` with
		// `values[j]`. A shorter `values` array makes the inner catch toast and skips the
		// remaining pairs of that object.
		ArrayList<String> arrayList=new ArrayList<String>();
		arrayList.add("1");
		arrayList.add("基本信息");
		all_list.add(arrayList);
		for(int i=0;i<response.length();i++){
			JSONObject  jsonObject=response.getJSONObject(i);
			String[] string=getSubString(jsonObject.getString("titles"));
			String[] string2=getSubString(jsonObject.getString("values"));
			try {
				for(int j=0;j<string.length;j++){
					ArrayList<String> list=new ArrayList<String>();
					list.add("0");
					list.add(string[j]);
					list.add(string2[j]);
					all_list.add(list);
				}
			} catch (Exception e) {
				JToast.show(getApplicationContext(), "服务器传输数据异常");
			}
			
		}
	}
	/**
	 * 公文类型 abnormalA
	 */
	public void getAbnormalListA(JSONArray response) throws JSONException {
		for(int i=0;i<response.length();i++){
			JSONObject  jsonObject=response.getJSONObject(i);
			ArrayList<String> list1=new ArrayList<String>();
			
			// `headtitle` is split on "(+)". Its first part is split again on "(-)" and the pieces
			// are joined without separators to form the header text; for example, "A(-)B(+)X"
			// gives the header "AB".
			String[] title=getTitle(jsonObject.getString("headtitle"));
			String[] title2=getSubString(jsonObject.getString("titlearray"));
			String[] data=getSubString(jsonObject.getString("dataarray"));
			// An empty `dataarray` ("[]") makes `getSubString` return null, so this object adds
			// neither a header nor rows.
			if(data==null){
				continue;
			}
			list1.add("1");
			String[] string=getValue(title[0]);
			String s="";
			for(int j=0;j<string.length;j++){
				s=s+string[j];
			}
			list1.add(s);
			all_list.add(list1);
			for(int k=0;k<data.length;k++){
				ArrayList<String> list=new ArrayList<String>();
				String[] title3=getTitle(data[k]);
				// A data item without "(+)" becomes a plain "0" row. An item such as "v(+)w"
				// becomes a "2" row carrying the label, "v", both head-title parts and "w".
				if(title3.length==1){
					list.add("0");
					list.add(title2[k]);
					list.add(data[k]);
				}else {
					list.add("2");
					list.add(title2[k]);
					list.add(getTitle(data[k])[0]);
					list.add(title[0]);
					list.add(title[1]);
					list.add(title3[1]);
				}
				all_list.add(list);
			}
			
		}
	}
	/**
	 * 公文类型 abnormalB
	 */
	public void getAbnormalListB(JSONArray response) throws JSONException, Exception {
		// Same layout as `getAbnormalListA`, but each data item is first split on "(+)" and its
		// first part on "(-)", giving three cases.
		for(int i=0;i<response.length();i++){
			JSONObject  jsonObject=response.getJSONObject(i);
			ArrayList<String> list1=new ArrayList<String>();
			String[] title=getTitle(jsonObject.getString("headtitle"));
			String[] data=getSubString(jsonObject.getString("dataarray"));
			String[] title2=getSubString(jsonObject.getString("titlearray"));
			if(data==null){
				continue;
			}
			list1.add("1");
			String[] string=getValue(title[0]);
			String s="";
			for(int j=0;j<string.length;j++){
				s=s+string[j];
			}
			list1.add(s);
			all_list.add(list1);
			for(int i1=0;i1<data.length;i1++){
				ArrayList<String> list=new ArrayList<String>();
				String[] title3=getTitle(data[i1]);
				String[] value=getValue(title3[0]);
				// The row kind depends first on the head title: if it has no "(+)", every item is
				// a "0" row showing only the text before the first "(-)".
				if(title.length==1){
					list.add("0");
					list.add(title2[i1]);
					list.add(value[0]);
				}else if(value.length==1){
					list.add("2");
					list.add(title2[i1]);
					list.add(getTitle(data[i1])[0]);
					list.add(title[0]);
					list.add(title[1]);
					list.add(title3[1]);
				}else {
					list.add("4");
					list.add(value[0]);
					list.add(value[1]);
					list.add(value[2]);
					list.add(title[0]);
					list.add(title[1]);
					list.add(title3[1]);
				}
				all_list.add(list);
			}
			
		}
	}
	
	/**
	 * Adds a header row, then one "3" row per opinion with name, user, state and a 1-based
	 * sequence number (the first opinion gets "1").
	 */
	public void getOpinionList(JSONArray jsonArray) throws JSONException {
		ArrayList<String> list1=new ArrayList<String>();
		list1.add("1");
		list1.add("审批意见");
		all_list.add(list1);
		for(int i=0;i<jsonArray.length();i++){
			JSONObject  jsonObject=jsonArray.getJSONObject(i);
			ArrayList<String> list=new ArrayList<String>();
			list.add("3");
			list.add(jsonObject.getString("name"));
			list.add(jsonObject.getString("user"));
			list.add(jsonObject.getString("state"));
			list.add(String.valueOf(i+1));
			all_list.add(list);
		}
	}
	
	
	/**
	 * Created in a field initializer on the UI thread, so `handleMessage` runs there. It ignores
	 * the message and replaces the adapter each time, showing everything in `all_list` so far.
	 */
	private Handler handler=new	Handler(){
		@Override
		public void handleMessage(Message msg) {
			tttTextView.setText(name);
			adapter=new Adapter_Dispatch_Data(Activity_Dispatch_Data.this, all_list);
			listView.setAdapter(adapter);
		}
	};
	
	/**
	 * Drops the first and last characters (the enclosing brackets) and splits on commas. "[a,b]"
	 * gives {"a","b"}, while "[]" gives null.
	 */
	public String[] getSubString(String string) {
		String s= string.substring(1, string.length()-1);
		if(s.length()==0){
			return null;
		}
		return s.split(",");
	}
	/**
	 * Splits on the literal "(+)"; a string without it comes back as a one-element array.
	 */
	public String[] getTitle(String string) {
		return string.split("\\(\\+\\)");
	}
	/**
	 * Splits on the literal "(-)".
	 */
	public String[] getValue(String string) {
		return string.split("\\(\\-\\)");
	}
}
