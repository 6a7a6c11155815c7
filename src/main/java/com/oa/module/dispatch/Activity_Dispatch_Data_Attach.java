/*
 * Shows a secondary detail page for a record, fetched with one server request. From the first JSON
 * object of the response, element i of `titlearray` is paired with element i of `dataarray`,
 * giving two-string rows in `all_list`. A message to `handler` then puts the `title` extra into
 * the action bar and a heading, and binds the rows to `Adapter_Dispatch_Attach`. Failures while
 * parsing show a toast and leave the list unbound.
 */
package com.oa.module.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class Activity_Dispatch_Data_Attach extends SherlockActivity implements View.OnClickListener{
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView,textView;
	private ListView listView;
	
	private OA_Application application;
	private JProgressDialog progressDialog;
	
	private ArrayList<ArrayList<String>> all_list;
	private Adapter_Dispatch_Attach adapter;
	/**
	 * `title` comes from the intent and has "(-)" stripped only when the handler runs.
	 */
	private String id,filetype,title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		progressDialog=JProgressDialog.createDialog(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_data_attach);
		id=getIntent().getStringExtra("id");
		filetype=getIntent().getStringExtra("filetype");
		title=getIntent().getStringExtra("title");
		
		listView=(ListView) findViewById(R.id.lv_dispatch_data_attach);
		textView=(TextView) findViewById(R.id.tv_dispatch_data_type_attach);
		initActionBar();
		initNetWork();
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
		// The marquee needs single-line text, MARQUEE ellipsizing and focus; a repeat limit of -1
		// keeps it scrolling indefinitely. The 80-pixel margins on each side narrow the width the
		// title may occupy.
		tttTextView.setSingleLine(true);
		RelativeLayout.LayoutParams textParamsTContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParamsTContent.setMargins(80, 0, 80, 0);
		textParamsTContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParamsTContent.addRule(RelativeLayout.CENTER_VERTICAL);
		tttTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		tttTextView.setTextSize(20);
		tttTextView.setLayoutParams(textParamsTContent);
		tttTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tttTextView.setFocusable(true);
		tttTextView.setFocusableInTouchMode(true);
		tttTextView.setMarqueeRepeatLimit(-1);
		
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
	public void initNetWork() {
		String url=application.HTTP+"phone.do?method=getdonot_twodetails&key="+application.key+"&id="+id+
				"&filetype="+filetype;
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				// The list is rebuilt from scratch on every response instead of being appended to.
				all_list=new ArrayList<ArrayList<String>>();
				try {
					// Only the first array element is read; an empty response array throws
					// `JSONException` and shows the first toast.
					String[] title=getArray(response.getJSONObject(0).getString("titlearray"));
					String[] data=getArray(response.getJSONObject(0).getString("dataarray"));
					
					// The loop is bounded by the data count, so `titlearray` needs at least as
					// many entries; a shorter one lands in the generic catch.
					for(int i=0;i<data.length;i++){
						ArrayList<String> arrayList=new ArrayList<String>();
						arrayList.add(title[i]);
						arrayList.add(data[i]);
						all_list.add(arrayList);
					}
					Activity_Dispatch_Data_Attach.this.handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					Toast.makeText(Activity_Dispatch_Data_Attach.this, "结果获取失败", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					JToast.show(Activity_Dispatch_Data_Attach.this.getApplicationContext(), "服务器传输数据异常");
				}
				
				
			}
		});
	}
	/**
	 * Strips the enclosing brackets and splits on commas. "[]" gives a one-element array holding
	 * an empty string, which produces one row with empty title and data.
	 */
	public String[] getArray(String str) {
		return str.substring(1, str.length()-1).split(",");
	}
	private Handler handler=new	Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Writes the stripped value back into the field, so repeated messages apply the
			// removal to the already cleaned title.
			title=title.replace("(-)", "");
			tttTextView.setText(title);
			textView.setText(title+"信息");
			adapter=new Adapter_Dispatch_Attach(Activity_Dispatch_Data_Attach.this, all_list,R.layout.listview_dispatch_data_0);
			listView.setAdapter(adapter);
		}
	};

}
