/*
 * Shows the details of one order chosen in Activity_Order. onCreate sets up the custom action bar
 * and looks up thirteen text views. It then parses the JSON string passed in the intent and copies
 * its fields into them, so the views must be found before setViewVal runs. Only the left action
 * bar button has an action, which closes the screen.
 */
package com.oa.module.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Order_Data extends SherlockActivity implements View.OnClickListener{

	private ImageView left_Button, right_Button;
	private TextView tv_psname;
	private TextView tv_company;
	private TextView tv_btype;
	private TextView tv_bts;
	private TextView tv_pname;
	private TextView tv_pscode;
	private TextView tv_username1;
	private TextView tv_pssdate;
	private TextView tv_psedate;
	private TextView tv_state;
	private TextView tv_wtrdays;
	private TextView tv_pscustomer;
	private TextView tv_username2;
	
	/**
	 * The order parsed from the intent extra, set before setViewVal reads it.
	 */
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_data);
		initActionBar();
		initView();
		try {
			// If parsing fails, or setViewVal meets a missing key, the message is printed and the
			// screen stays open. Views set before the failure keep their new text, and later ones
			// keep the layout's.
			jsonObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
			setViewVal();
		} catch (JSONException e) {
			System.out.println("数据转换失败");
		}
	}

	/**
	 * Requires initView to have run and jsonObject to be set. getString throws JSONException for a
	 * missing key, so the assignments stop at the first absent field.
	 */
	public void setViewVal() throws JSONException{
		tv_psname.setText(jsonObject.getString("psname"));
		tv_company.setText(jsonObject.getString("company"));
		tv_btype.setText(jsonObject.getString("btype"));
		tv_bts.setText(jsonObject.getString("bts"));
		tv_pname.setText(jsonObject.getString("pname"));
		tv_pscode.setText(jsonObject.getString("pscode"));
		tv_username1.setText(jsonObject.getString("username1"));
		tv_pssdate.setText(jsonObject.getString("pssdate"));
		tv_psedate.setText(jsonObject.getString("psedate"));
		tv_state.setText(jsonObject.getString("state"));
		tv_wtrdays.setText(jsonObject.getString("wtrdays"));
		tv_pscustomer.setText(jsonObject.getString("pscustomer"));
		tv_username2.setText(jsonObject.getString("username2"));
	}
	/**
	 * Resolves each detail view from activity_order_data, so it must run after setContentView.
	 */
	public void initView(){
		tv_psname = (TextView) findViewById(R.id.tv_order_data_psname);
		tv_company = (TextView) findViewById(R.id.tv_order_data_company);
		tv_btype = (TextView) findViewById(R.id.tv_order_data_btype);
		tv_bts = (TextView) findViewById(R.id.tv_order_data_bts);
		tv_pname = (TextView) findViewById(R.id.tv_order_data_pname);
		tv_pscode = (TextView) findViewById(R.id.tv_order_data_pscode);
		tv_username1 = (TextView) findViewById(R.id.tv_order_data_username1);
		tv_pssdate = (TextView) findViewById(R.id.tv_order_data_pssdate);
		tv_psedate = (TextView) findViewById(R.id.tv_order_data_psedate);
		tv_state = (TextView) findViewById(R.id.tv_order_data_state);
		tv_wtrdays = (TextView) findViewById(R.id.tv_order_data_wtrdays);
		tv_pscustomer = (TextView) findViewById(R.id.tv_order_data_pscustomer);
		tv_username2 = (TextView) findViewById(R.id.tv_order_data_username2);

	}
	/**
	 * 自定义ActionBar
	 */
	public void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		// The whole custom bar listens for clicks, but onClick acts only on the left button's id.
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
		// The title text is the same as on the search screen.
		TextView title =(TextView)actionBarView.findViewById(R.id.title_ActionBar);
		//设置ActionBar标题
		title.setText("订单查询");
		// The right button gets an icon and a listener but is kept invisible.
		right_Button = (ImageView)findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			// Closes with a slide-right animation, mirroring the slide-left used when this screen
			// was opened.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);break;
		}	
	}

}
