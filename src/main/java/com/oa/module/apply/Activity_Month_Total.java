/*
 * Builds and submits one monthly expense claim for a chosen project, order and month. It sums
 * city, in-province, long-distance and lodging costs from local ORMLite tables, each filtered by
 * the current user, the month label and orderid. Projects, orders and months come from server
 * lists shown in one shared picker dialog. Picking an order or month reloads any stored draft and
 * recomputes the totals through getMoney, which onResume reruns after child screens add records.
 * Submitting validates the form, uploads the pending invoice images one by one, then posts the
 * claim JSON on a worker thread; handlerSubmit handles the reply and deletes local rows on
 * success. Leaving with a nonzero total and no stored draft offers to save one through
 * saveToDataBase.
 */
package com.oa.module.apply;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthBideBean;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthPersonInfoBean;
import com.oa.util.domain.MonthTrafficCityBean;
import com.oa.util.domain.MonthTrafficLongBean;
import com.oa.util.domain.MonthTrafficProvinceBean;
import com.oa.utils.DialogUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;
import com.oa.view.JProgressDialog;
import com.oa.view.MyActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月报销记录页面
 */
public class Activity_Month_Total extends MyActivity implements View.OnClickListener {

	private ImageView left_Button,right_Button;
	private TextView department_TextView, username_TextView, project_TextView, order_TextView, orderid_TextView, date_TextView,
			lookCity_TextView, addCity_TextView,
			lookProvince_TextView, addProvince_TextView,
			lookLong_TextView, lookHotel_TextView, addHotel_TextView,
			cityMoney_TextView, provinceMoney_TextView, longMoney_TextView,
			hotelMoney_TextView, totalMoney_TextView;
	private EditText phone_EditTExt;
	private Button submit_Button;

	private LinearLayout city_LinearLayout,hotel_LinearLayout;

	private ImageView swich_ImageView;

	/**
	 * Project names from the last project reply; projectIDs below is filled in the same loop, so
	 * one dialog position indexes both lists.
	 */
	private List<String> projects;
	/**
	 * orders, orderIDs, orderCodes and flags are parallel lists refilled together from one order
	 * reply and read at the same dialog position when an order is picked.
	 */
	private List<String> orders;
	private List<String> orderCodes;
	private List<String> types;
	private List<Integer> projectIDs;
	private List<Integer> orderIDs;
	private List<String> flags;
	/**
	 * Flag of the picked order or of a restored draft; it goes to the lodging screens and is
	 * stored with a new draft.
	 */
	protected String flag;
	/**
	 * 0 when the switch is on and -1 when it is off; it is sent as the status form field and picks
	 * which success message is shown.
	 */
	private int state;
	/**
	 * Image-upload progress dialog; a new one is built only when none is showing, so recursive
	 * uploads and retries keep updating the same bar.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private ProgressBar progressBar;
	private TextView progress_TextView;
	private Dao<MonthPersonInfoBean, Integer> dao_person;
	private Dao<MonthTrafficCityBean, Integer> dao_city;
	private Dao<MonthBideBean, Integer> dao_hotel;
	private Dao<MonthTrafficProvinceBean, Integer> dao_province;
	private Dao<MonthTrafficLongBean, Integer> dao_long;
	/**
	 * Draft passed in the "bean" extra; saveToDataBase creates a new draft only when this is null
	 * or has id 0.
	 */
	private MonthPersonInfoBean monthPersonInfoBean;
	/**
	 * Image rows live in a separate database helper from the other month tables.
	 */
	private Dao<MonthImageBean, ?> dao_image;
	/**
	 * Shown while the final claim post runs on MyThread and dismissed by handlerSubmit.
	 */
	private JProgressDialog progressDialog;

	private String project = "";
	private String order = "";
	/**
	 * Set only by the project picker; initNetWork_order puts it into the order URL.
	 */
	protected Integer projectID;
	protected ArrayList<String> months;
	
	/**
	 * Flipped by swich_ImageView; true maps to status 0 and false to status -1 when the claim is
	 * posted.
	 */
	private boolean isSubmit=true;
	/**
	 * Set by obtainJsonData while it builds the long-distance section.
	 */
	private boolean existNullMoneyLong = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The draft is read first so initView, called below, can fill the form from it.
		monthPersonInfoBean = (MonthPersonInfoBean) getIntent().getSerializableExtra("bean");
		// On a SQLException only a toast is shown, so any DAO not yet assigned stays null for the
		// rest of the screen.
		try {
			dao_person = OA_Application.getInstance().dataHelper_Month.getDao(MonthPersonInfoBean.class);
			dao_city = OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficCityBean.class);
			dao_hotel = OA_Application.getInstance().dataHelper_Month.getDao(MonthBideBean.class);
			dao_long = OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficLongBean.class);
			dao_province = OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficProvinceBean.class);
			
			
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(),"数据库初始化失败");
		} 
		
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		// initView must run after setContentView because it looks up views from
		// activity_month_total.
		setContentView(R.layout.activity_month_total);
		initActionBar();
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		// Every label is looked up here and kept in fields; later methods read the chosen project,
		// order and month back from their text.
		username_TextView = (TextView) findViewById(R.id.username_TextView);// 姓名
		project_TextView = (TextView) findViewById(R.id.project_TextView);// 项目
		order_TextView = (TextView) findViewById(R.id.order_TextView);// 订单
		orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);// 订单id
		date_TextView = (TextView) findViewById(R.id.date_TextView);// 月报销时间

		lookCity_TextView = (TextView) findViewById(R.id.lookCity_TextView);// 查看市内交通
		addCity_TextView = (TextView) findViewById(R.id.addCity_TextView);// 添加市内交通
		lookProvince_TextView = (TextView) findViewById(R.id.lookProvince_TextView);
		addProvince_TextView = (TextView) findViewById(R.id.addProvince_TextView);// 添加省内交通
		lookLong_TextView = (TextView) findViewById(R.id.lookLong_TextView);// 查看长途交通
		lookHotel_TextView = (TextView) findViewById(R.id.lookHotel_TextView);// 查看住宿费
		addHotel_TextView = (TextView) findViewById(R.id.addHotel_TextView);// 添加住宿费

		cityMoney_TextView = (TextView) findViewById(R.id.cityMoney_TextView);// 市内交通费合计
		provinceMoney_TextView = (TextView) findViewById(R.id.provinceMoney_TextView);// 省内交通费合计
		longMoney_TextView = (TextView) findViewById(R.id.longMoney_TextView);// 长途交通费合计
		hotelMoney_TextView = (TextView) findViewById(R.id.hotelMoney_TextView);// 住宿费合计
		totalMoney_TextView = (TextView) findViewById(R.id.totalMoney_TextView);// 月报销总计

		department_TextView = (TextView) findViewById(R.id.department_TextView);// 部门
		phone_EditTExt = (EditText) findViewById(R.id.phone_EditTExt);// 联系电话
		submit_Button = (Button) findViewById(R.id.submit_Button);// 提交申请
		
		city_LinearLayout = (LinearLayout) findViewById(R.id.city_LinearLayout);//市内交通区域
		hotel_LinearLayout = (LinearLayout) findViewById(R.id.hotel_LinearLayout);//住宿费区域
		/**
		 * 初始金额
		 */

		cityMoney_TextView.setText("0.0");// 市内交通费合计
		// Each total starts as "0.0", the same text getMoney produces for a zero float sum and the
		// exact text validate compares against to reject an empty claim.
		provinceMoney_TextView.setText("0.0");// 省内交通费合计
		longMoney_TextView.setText("0.0");// 长途交通费合计
		hotelMoney_TextView.setText("0.0");// 住宿费合计
		totalMoney_TextView.setText("0.0");// 月报销总计

		/**
		 * 点击事件
		 */
		submit_Button.setOnClickListener(this);
		// All these views send clicks to onClick, which switches on the view id; the money labels
		// have no case there, so tapping them does nothing.
		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);
		date_TextView.setOnClickListener(this);
		lookCity_TextView.setOnClickListener(this);
		addCity_TextView.setOnClickListener(this);
		lookProvince_TextView.setOnClickListener(this);
		addProvince_TextView.setOnClickListener(this);
		lookLong_TextView.setOnClickListener(this);
		lookHotel_TextView.setOnClickListener(this);
		addHotel_TextView.setOnClickListener(this);
		cityMoney_TextView.setOnClickListener(this);
		provinceMoney_TextView.setOnClickListener(this);
		longMoney_TextView.setOnClickListener(this);
		hotelMoney_TextView.setOnClickListener(this);
		totalMoney_TextView.setOnClickListener(this);

		/**
		 * 自动加载的文字
		 */
		username_TextView.setText(OA_Application.getInstance().username);// 姓名
		department_TextView.setText(OA_Application.getInstance().departments);// 部门
		// Slashes and backslashes in the stored mobile become commas, the separator validate
		// checks first, e.g. "a/b" is shown as "a,b".
		phone_EditTExt.setText(OA_Application.getInstance().usermobile.replace("/", ",").replace("\\", ","));// 电话
		
		
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		swich_ImageView.setOnClickListener(this);

		// A draft from the intent overrides the defaults set above; its orderID string must parse
		// as an int or parseInt throws here.
		if (monthPersonInfoBean != null) {
			MonthPersonInfoBean bean = monthPersonInfoBean;
			department_TextView.setText(bean.getDepartment());// 部门
			phone_EditTExt.setText(bean.getPhone());
			username_TextView.setText(bean.getUsername());// 姓名
			project_TextView.setText(bean.getProject());// 项目
			order_TextView.setText(bean.getOrder());// 订单
			orderid_TextView.setText(bean.getOrderCode());
			orderCode = bean.getOrderCode();
			orderid = Integer.parseInt(bean.getOrderID());
			date_TextView.setText(bean.getMonth());// 日期

			cityMoney_TextView.setText(bean.getMoney_City());
			provinceMoney_TextView.setText(bean.getMoney_Province());
			longMoney_TextView.setText(bean.getMoney_Long());
			hotelMoney_TextView.setText(bean.getMoney_Hotel());
			totalMoney_TextView.setText(bean.getMoney_Total());
			flag = bean.getFlag();

			try {
				// Recomputes the totals from the local tables, replacing the saved money texts
				// whenever order and month labels are both set.
				getMoney();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Any contract type other than "0" hides the city and lodging sections; obtainJsonData
		// leaves those records out of the JSON for the same types.
		if(!OA_Application.getInstance().HETONG_TYPE.trim().equals("0")){
			city_LinearLayout.setVisibility(View.GONE);
			hotel_LinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Asks whether to keep the claim; confirming calls saveToDataBase, which finishes the screen
	 * only after a successful insert, while cancelling finishes without saving.
	 */
	private void returnDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否保存该条月报销？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveToDataBase();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}).create();
		builder.show();
	}

	/**
	 * Dispatches clicks by view id; the look and add cases pass month and orderid to child screens
	 * that read or write the same local tables this screen sums.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:// 左上角按钮
			initReturn();
			break;
		case R.id.submit_Button:// 提交申请

			// validate checks the form, the long-distance count and invoice images before anything
			// is sent.
			if (validate()) {
				// obtainJsonData returns null both when a long-distance amount parses to 0 and
				// when building hits a JSON or database error.
				JSONObject jsonObject = obtainJsonData();// json
				if(jsonObject==null){
					JToast.show(getApplicationContext(), "您有未填写金额的长途交通报销");
					return;
				}
				// Images still marked as not uploaded; count restarts at 0 so the upload begins
				// with the first of them.
				imageBeans = findImage();//上传图片的集合
				count=0;
				initNetWork_SubmitImage();
			}
			break;
		case R.id.project_TextView:// 选择项目
			initNetWork_project();
			break;
		case R.id.order_TextView:// 选择订单
			// An order list needs a project, because initNetWork_order puts projectID into its
			// URL.
			if (project_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择项目");
			} else {
				initNetWork_order();
			}
			break;
		case R.id.swich_ImageView://开关
			if(isSubmit){
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit=false;
			}else{
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit=true;
			}
			break;
		case R.id.date_TextView:
			initNetWork_Month();
			break;
		case R.id.lookCity_TextView:// 查看市内
			// getMoney writes the count as "n 笔", so "0 笔" means no local city rows for this user,
			// month and order.
			if (lookCity_TextView.getText().equals("0 笔")) {
				JToast.show(getApplicationContext(), "暂无市内交通记录");
				return;
			}
			Intent intent_city = new Intent(this, Activity_Month_City_List.class);
			intent_city.putExtra("month", date_TextView.getText().toString().trim());
			intent_city.putExtra("projectName", project_TextView.getText().toString().trim());
			intent_city.putExtra("orderID", orderid);
			startActivity(intent_city);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.addCity_TextView:// 添加市内交通
			// Adding a record needs an order code label and a month, since the child screen stores
			// rows under that orderid and month.
			if (validate_month_and_order()) {
				Intent intent = new Intent(this, Activity_Month_City.class);
				intent.putExtra("month", date_TextView.getText().toString().trim());
				intent.putExtra("orderID", orderid);
				intent.putExtra("projectName", project_TextView.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.lookProvince_TextView:// 查看省内的交通

			if (lookProvince_TextView.getText().equals("0 笔")) {
				JToast.show(getApplicationContext(), "暂无省内交通记录");
				return;
			}
			Intent intent_province = new Intent(this, Activity_Month_Province_List.class);
			intent_province.putExtra("month", date_TextView.getText().toString().trim());
			intent_province.putExtra("orderID", orderid);
			startActivity(intent_province);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.addProvince_TextView:// 添加省内交通

			if (validate_month_and_order()) {
				Intent intent2 = new Intent(this, Activity_Month_Province.class);
				intent2.putExtra("month", date_TextView.getText().toString().trim());
				intent2.putExtra("orderID", orderid);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.lookLong_TextView:
			// Unlike the other counts, this one comes from the server reply in
			// initNetWork_getLongCount, not from a local query.
			if (lookLong_TextView.getText().equals("0 笔")) {
				JToast.show(getApplicationContext(), "暂无跨省长途交通记录");
				return;
			}
			Intent intent_long = new Intent(this, Activity_Month_Long_List.class);
			intent_long.putExtra("month", date_TextView.getText().toString().trim());
			intent_long.putExtra("orderID", orderid);
			startActivity(intent_long);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.lookHotel_TextView:// 查看住宿记录
			if (lookHotel_TextView.getText().equals("0 笔")) {
				JToast.show(getApplicationContext(), "暂无住宿费记录");
				return;
			}
			Intent intent_hotel = new Intent(this, Activity_Month_Hotel_List.class);
			// The hotel list also receives the order flag, as the add-hotel screen does below.
			intent_hotel.putExtra("flag", flag);
			intent_hotel.putExtra("month", date_TextView.getText().toString().trim());
			intent_hotel.putExtra("orderID", orderid);
			startActivity(intent_hotel);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.addHotel_TextView:// 添加住宿费
			if (validate_month_and_order()) {
				Intent intent3 = new Intent(this, Activity_Month_Hotel.class);
				intent3.putExtra("month", date_TextView.getText().toString().trim());
				intent3.putExtra("orderID", orderid);
				intent3.putExtra("projectName", project_TextView.getText().toString().trim());
				intent3.putExtra("orderName", order_TextView.getText().toString().trim());
				intent3.putExtra("flag", flag);
				startActivity(intent3);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
	}

	/**
	 * Chooses how to leave: without an order code it just finishes; with a draft already stored
	 * for this user, month and order it finishes; otherwise it recomputes and asks to save only
	 * when the total is above 0.
	 */
	private void initReturn() {
		if (!orderid_TextView.getText().toString().trim().equals("")) {
			try {
				List<MonthPersonInfoBean> beans = dao_person.queryBuilder().where()
						.eq("userID", OA_Application.getInstance().userid).and()
						.eq("month", date_TextView.getText().toString().trim()).and()
						.eq("orderID", orderid).query();
				if (beans == null || beans.size() == 0) {
					getMoney();
					// getMoney may return early and leave the label alone, so this parses whatever
					// total is showing, e.g. "0.0" gives 0 and the screen closes without asking.
					double allmoney = Double
							.parseDouble(totalMoney_TextView.getText().toString().trim());
					System.out.println("提交时总金额：---->" + allmoney);
					if (allmoney <= 0) {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {// 弹出对话框：是否保存此条月报销
						returnDilog();
					}
				} else {
					new AlertDialog.Builder(this);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			} catch (SQLException e) {
				JToast.show(getApplicationContext(), "查询数据库失败");
			}
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	
	/**
	 * Sends status and the claim JSON through HttpUtil.get; on status 1 it shows the server info
	 * and finishes, appending a reminder when state is -1, and it deletes no local rows.
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {
		if(isSubmit){
			state =0;
		}else {
			state = -1;
		}
		
		String url = OA_Application.getInstance().HTTP + "phone4.do?method=postClaimData&key=" + OA_Application.getInstance().key;
		RequestParams params = new RequestParams();
		params.put("status", state+"");
		params.put("keyClaimDataPost", obtainJsonData().toString());

		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					if (response.getInt("status") == 1) {
						try {
							String info2="";
							if(state==-1){
								info2 = response.getString("info")+",请记得去我的发文中手动提交该条申请至审核流程!";
							}else{
								info2 = response.getString("info");
							}
							DialogUtil.showOKDialog(Activity_Month_Total.this,info2,new SweetAlertDialog.OnSweetClickListener(){
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getApplicationContext(), "服务器返回数据异常");
						}
					} else {
						Toast.makeText(Activity_Month_Total.this, response.getString("info") + "！请重新输入···", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
			}
		});
	}

	/**
	 * Runs on the main thread because a no-argument Handler binds to the looper of the thread that
	 * builds the activity; it turns MyThread's result into dialogs and toasts.
	 */
	Handler handlerSubmit = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 0 is the timeout message; MyThread is only started with 1 in this class.
			case 0:
				if(Activity_Month_Total.this!=null && !Activity_Month_Total.this.isFinishing()){
					progressDialog.dismiss();
				}
				Toast.makeText(Activity_Month_Total.this, "网络超时，请稍后再试...", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(Activity_Month_Total.this!=null && !Activity_Month_Total.this.isFinishing()){
					progressDialog.dismiss();
				}
				// The reply is null when urlHttpPost failed or got a non-200 code; getString on
				// null then throws, and the catch below shows the timeout toast.
				JSONObject ja = (JSONObject) msg.obj;
				System.out.println(ja);
				try {
					// getString also converts a numeric status, so both 1 and "1" pass this check.
					if (ja.getString("status").equals("1")) {
						
						// Local rows for this user, month and order are removed only after the
						// server accepts the claim.
						deleteRecord();
						
						String info2="";
						// state was set by urlHttpPost on the worker thread before this message
						// was sent, so it matches the status that was posted.
						if(state==-1){
							info2 = ja.getString("info")+",请记得去我的发文中手动提交该条申请至审核流程!";
						}else{
							info2 = ja.getString("info");
						}
						DialogUtil.showOKDialog(Activity_Month_Total.this,info2,new SweetAlertDialog.OnSweetClickListener(){
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						});
					} else {
						Toast.makeText(Activity_Month_Total.this, ja.getString("info"), Toast.LENGTH_SHORT).show();
						if(Activity_Month_Total.this!=null && !Activity_Month_Total.this.isFinishing()){
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					if(Activity_Month_Total.this!=null && !Activity_Month_Total.this.isFinishing()){
						progressDialog.dismiss();
					}
					Toast.makeText(Activity_Month_Total.this, "网络超时，请稍后再试...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Returns true only when project, order, month and phone are filled, each phone part passes
	 * isMobileNO, the total is not "0.0", local long-distance rows reach longnum and every record
	 * has an invoice image.
	 */
	private boolean validate() {
		boolean debug = false;
		if (project_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择报销月份");
		} else if(phone_EditTExt.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请输入联系电话");
		}else {
			// Commas take precedence: "a,b" splits on commas, and "/" is split only when no comma
			// is present, so "a,b/c" checks "b/c" as one number.
			if(phone_EditTExt.getText().toString().trim().contains(",")){
				String[] temp = phone_EditTExt.getText().toString().trim().split(",");
				for(int i=0;i<temp.length;i++){
					if(!StringUtil.isMobileNO(temp[i])){
						JToast.show(getApplicationContext(), "请输入正确的联系电话");
						return debug;
					}
				}
			}else if(phone_EditTExt.getText().toString().trim().contains("/")){
				String[] temp = phone_EditTExt.getText().toString().trim().split("/");
				for(int i=0;i<temp.length;i++){
					if(!StringUtil.isMobileNO(temp[i])){
						JToast.show(getApplicationContext(), "请输入正确的联系电话");
						return debug;
					}
				}
			}else if (!StringUtil.isMobileNO(phone_EditTExt.getText().toString().trim())) {
				JToast.show(getApplicationContext(), "请输入正确的联系电话,若有多个手机号码，请用英文逗号分隔");
				return debug;
			}
			// Compared as text, so only the exact "0.0" written by initView or getMoney is
			// rejected.
			if(totalMoney_TextView.getText().toString().equals("0.0")){
				JToast.show(getApplicationContext(), "月报销总金额不能为0");
			}else{

				try {
					List<MonthTrafficLongBean> longBeans=dao_long.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
							.eq("month",date_TextView.getText().toString().trim()).and().eq("orderID", orderid).query();

					// longnum is the server count, e.g. 3 there but 2 local rows opens the
					// long-distance list so the missing amount can be filled in.
					if(longBeans.size()<longnum){
						JToast.show(getApplicationContext(), "您有未修改金额的跨省长途交通费");
						Intent intent_long = new Intent(this,Activity_Month_Long_List.class);
						intent_long.putExtra("month", date_TextView.getText().toString().trim());
						intent_long.putExtra("orderID", orderid);
						startActivity(intent_long);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						return debug;
					}

					if(!validateImageCount()){
						return false;
					}
				} catch (SQLException e) {
					// After a database error the toast shows, but the method still falls through
					// and sets debug to true.
					JToast.show(getApplicationContext(), "查询数据库失败");
				}
				debug = true;
			}
		}
		return debug;
	}

	/**
	 * Each row in the four record tables needs at least one image row with a matching type (1
	 * city, 2 province, 3 long, 4 lodging) and a foreignKey equal to the record id; the first
	 * record without one stops the check with a toast.
	 */
	private boolean validateImageCount() throws SQLException {
		List<MonthTrafficCityBean> cityBeans = dao_city.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
				.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).query();
		for(int i=0;i<cityBeans.size();i++){
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 1)
					.and().eq("foreignKey", cityBeans.get(i).getId()).query();
			if(beans.size()==0){
				JToast.show(getApplicationContext(), "你有市内交通费用未添加发票图片");
				return false;
			}
		}
		List<MonthTrafficProvinceBean> provinceBeans = dao_province.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
				.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).query();
		for(int i=0;i<provinceBeans.size();i++){
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 2)
					.and().eq("foreignKey", provinceBeans.get(i).getId()).query();
			if(beans.size()==0){
				JToast.show(getApplicationContext(), "你有省内交通费用未添加发票图片");
				return false;
			}
		}
		List<MonthTrafficLongBean> longBeans = dao_long.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
				.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).query();
		for(int i=0;i<longBeans.size();i++){
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 3)
					.and().eq("foreignKey", longBeans.get(i).getId()).query();
			if(beans.size()==0){
				JToast.show(getApplicationContext(), "你有跨省长途费用未添加发票图片");
				return false;
			}
		}
		List<MonthBideBean> bideBeans = dao_hotel.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
				.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).query();
		for(int i=0;i<bideBeans.size();i++){
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 4)
					.and().eq("foreignKey", bideBeans.get(i).getId()).query();
			if(beans.size()==0){
				JToast.show(getApplicationContext(), "你有住宿费用未添加发票图片");
				return false;
			}
		}
		return true;
	}

	/**
	 * Guards the add screens: true only when the order code label and month label are both
	 * non-empty.
	 */
	private boolean validate_month_and_order() {
		boolean debug = false;
		if (orderid_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请先选择订单");
		} else if (date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请先选择报销月份");
		} else {
			debug = true;
		}
		return debug;
	}

	/**
	 * Fetches the selectable months and shows them in the shared picker; months is rebuilt from
	 * scratch on each reply.
	 */
	private void initNetWork_Month() {
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getmonthclaims_m&key=" + OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);

				try {
					System.out.println(response);
					months = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						months.add(response.getJSONObject(i).getString("name"));
					}
					initDialog(date_TextView, "报销月份", months);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * Server id of the chosen order; every local query filters on it, and it goes into child
	 * intents and the claim JSON.
	 */
	protected Integer orderid;
	/**
	 * Order code sent as keyClaimOrderNo in the claim.
	 */
	protected String orderCode;

	/**
	 * Fetches the project list; names and ids are appended in the same loop so their positions
	 * match.
	 */
	private void initNetWork_project() {
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getmonthclaims_p&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);

				try {
					System.out.println(response);
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						projects.add(response.getJSONObject(i).getString("name"));
						projectIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(project_TextView, "选择项目", projects);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Refills all four order lists together so a picked position lines up in each; a missing key
	 * in any item aborts the whole list with the error toast.
	 */
	private void initNetWork_order() {
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getmonthclaims_ps&id=" + projectID
				+ "&key=" + OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);

				try {
					System.out.println(response);
					orders = new ArrayList<String>();
					orderIDs = new ArrayList<Integer>();
					orderCodes = new ArrayList<String>();
					flags = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						orders.add(response.getJSONObject(i).getString("name"));
						orderIDs.add(response.getJSONObject(i).getInt("id"));
						orderCodes.add(response.getJSONObject(i)
								.getString("code"));
						flags.add(response.getJSONObject(i).getString("flag"));
					}
					initDialog(order_TextView, "选择订单", orders);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// The bar uses a custom view; its left button leads to initReturn through onClick.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(	getResources().getDrawable(R.color.blue_actionbar));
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
		TextView customView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		customView.setText("新建月报销");
		
		// Looked up from the activity rather than from actionBarView, and kept invisible.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows items in a list dialog and applies the pick according to which label was passed:
	 * project clears the order fields, order sets id, code and flag, and month sets only the text.
	 */
	protected void initDialog(TextView textView, String title, List<String> items) {
		View sViewDindan1 = LayoutInflater.from(this).inflate(R.layout.to_station_record_listview, null);
		ListView station_type_ListView = (ListView) sViewDindan1.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) sViewDindan1.findViewById(R.id.title_TextView);
		title_TextView.setText(title);
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this, R.layout.spinner_testcolor, items);
		station_type_ListView.setAdapter(adapterDindan1);
		Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		// dip2px converts the offset and width, e.g. 320dp at density 2.0 gives 640 pixels.
		lp.y = dip2px(this, 10); // 新位置Y坐标
		lp.width = dip2px(this, 320);
		dialogWindow.setAttributes(lp);
		station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Picking a project clears the order and code labels, so validate_month_and_order
				// fails until an order is picked again.
				if (textView.getId() == R.id.project_TextView) {
					textView.setText(items.get(position));
					Log.v("jj", "选择：" + items.get(position));
					projectID = projectIDs.get(position);
					order_TextView.setText("");
					orderid_TextView.setText("");
				} else if (textView.getId() == R.id.order_TextView) {
					order_TextView.setText(items.get(position));
					orderid_TextView.setText(orderCodes.get(position));
					orderid = orderIDs.get(position);
					orderCode = orderCodes.get(position);
					flag = flags.get(position);

					try {
						// autoLoad runs first so a matching draft can replace orderid, flag and
						// labels before getMoney queries with them.
						autoLoad();
						getMoney();// 取得总金额
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else if (textView.getId() == R.id.date_TextView) {
					textView.setText(items.get(position));

					try {
						autoLoad();
						getMoney();// 取得总金额
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				dialogDindan1.dismiss();
			}
		});
		dialogDindan1.show();
	}

	/**
	 * Rebuilds every count and total from local rows for the current user, month and orderid, and
	 * starts the asynchronous long-distance count request.
	 */
	protected void getMoney() throws SQLException {

		if (order_TextView.getText().toString().trim().equals("")
				|| date_TextView.getText().toString().trim().equals("")) {
			// Without both labels the queries would have no order or month to filter on, so the
			// labels keep their current text.
			return;// 没选择订单或者时间时不去查询数据

		}

		float money_city = 0,// 市内交通费
				money_province = 0,// 省内交通费
				money_long = 0,// 长途交通费
				money_hotel = 0;// 住宿费

		// The reply arrives later, so longnum and the long-distance count label change after this
		// method has returned.
		initNetWork_getLongCount();
		List<MonthTrafficCityBean> cityBeans = dao_city.queryBuilder().where()
				.eq("userID", OA_Application.getInstance().userid)
				.and()
				.eq("month", date_TextView.getText().toString().trim())
				.and()
				.eq("orderID", orderid)
				.query();
		List<MonthBideBean> hotelBeans = dao_hotel.queryBuilder().where()
				.eq("userID", OA_Application.getInstance().userid)
				.and()
				.eq("month", date_TextView.getText().toString().trim())
				.and()
				.eq("orderID", orderid)
				.query();
		System.out.println(cityBeans);
		lookCity_TextView.setText(cityBeans.size() + " 笔");
		lookHotel_TextView.setText(hotelBeans.size() + " 笔");

		for (int i = 0; i < cityBeans.size(); i++) {
			// Amounts are stored as strings and summed as float, e.g. "12.5" and "7.5" give 20.0,
			// shown as "20.0".
			money_city += Float.parseFloat(cityBeans.get(i).getMoney());
		}
		cityMoney_TextView.setText(money_city+"");

		for (int i = 0; i < hotelBeans.size(); i++) {
			float num_money = Float.parseFloat(hotelBeans.get(i).getMoney());
			// Lodging cost is price times days: price "150" for "3" days adds 450.0.
			float num_day = Integer.parseInt(hotelBeans.get(i).getDayNum());
			money_hotel += num_day * num_money;// 住宿费
		}
		hotelMoney_TextView.setText(money_hotel+"");
		List<MonthTrafficLongBean> longBeans = dao_long.queryBuilder().where()
				.eq("userID", OA_Application.getInstance().userid)
				.and()
				.eq("month", date_TextView.getText().toString().trim())
				.and()
				.eq("orderID", orderid)
				.query();
		// Long-distance amounts are summed as stored, and a zero amount here adds nothing.
		for (int i = 0; i < longBeans.size(); i++) {
			float num = Float.parseFloat(longBeans.get(i).getMoney());
			money_long += num;// 长途交通费
		}
		longMoney_TextView.setText(money_long+"");

		List<MonthTrafficProvinceBean> provinceBeans = dao_province.queryBuilder().where()
				.eq("userID", OA_Application.getInstance().userid)
				.and()
				.eq("month", date_TextView.getText().toString().trim())
				.and()
				.eq("orderID", orderid)
				.query();
		lookProvince_TextView.setText(provinceBeans.size() + " 笔");
		for (int i = 0; i < provinceBeans.size(); i++) {
			money_province += Float.parseFloat(provinceBeans.get(i).getMoney());
		}
		provinceMoney_TextView.setText(money_province+"");

		

		// The sum of all four parts, e.g. 20.0 + 450.0 + 0.0 + 0.0 shows "470.0".
		float money_total = money_city + money_hotel + money_long + money_province;
		totalMoney_TextView.setText(money_total+"");
	}// getMoney

	/**
	 * Looks up a stored draft for the current user, month and orderid; when one exists, the first
	 * match refills the labels and replaces orderCode, orderid and flag.
	 */
	private void autoLoad() throws SQLException {
		List<MonthPersonInfoBean> personInfoBeans = dao_person.queryBuilder().where()
				.eq("userID", OA_Application.getInstance().userid).and()
				.eq("month", date_TextView.getText().toString().trim()).and().eq("orderID", orderid).query();
		if (personInfoBeans != null && personInfoBeans.size() > 0) {
			MonthPersonInfoBean bean = personInfoBeans.get(0);
			username_TextView.setText(bean.getUsername());// 姓名
			project_TextView.setText(bean.getProject());// 项目
			order_TextView.setText(bean.getOrder());// 订单
			orderid_TextView.setText(bean.getOrderCode());
			orderCode = bean.getOrderCode();
			orderid = Integer.parseInt(bean.getOrderID());
			date_TextView.setText(bean.getMonth());// 日期

			cityMoney_TextView.setText(bean.getMoney_City());
			provinceMoney_TextView.setText(bean.getMoney_Province());
			longMoney_TextView.setText(bean.getMoney_Long());
			hotelMoney_TextView.setText(bean.getMoney_Hotel());
			totalMoney_TextView.setText(bean.getMoney_Total());
			flag = bean.getFlag();
			JToast.show(getApplicationContext(), "系统已为您自动加载上次未完成的月报销");
		}
	}

	/**
	 * Long-distance record count reported by the server for this order and month; 0 until the
	 * first reply arrives.
	 */
	private long longnum;

	private void initNetWork_getLongCount() {
		// The month goes into the query string as it appears in the label.
		String url = OA_Application.getInstance().HTTP + "phone4.do?method=getlong_sum&id=" + orderid + "&key="
				+ OA_Application.getInstance().key + "&month=" + date_TextView.getText().toString().trim();

		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					longnum = response.getLong("sum");
					lookLong_TextView.setText(longnum + " 笔");
					System.out.println("longnum-----: " + longnum);
				} catch (JSONException e) {
					Toast.makeText(Activity_Month_Total.this, "长途交通数据获取，json数据解析出错！请联系客服！", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest, e.g. 10dp at density 1.5 gives 15.5, cast
	 * to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Runs each time the screen returns, so records added or edited in child screens appear in the
	 * counts and totals.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			getMoney();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the claim from the money labels and local rows; each record becomes keyClaimKey
	 * (labels as one text), keyClaimData (values in the same order) and imageIDs.
	 */
	private JSONObject obtainJsonData() {
		JSONObject jsonObject = null;
		try {
			JSONObject jsonMoney = new JSONObject();
			jsonMoney.put("keyCityFee", cityMoney_TextView.getText().toString());
			jsonMoney.put("keyLongFee", longMoney_TextView.getText().toString());
			jsonMoney.put("keyLiveFee", hotelMoney_TextView.getText().toString());
			jsonMoney.put("keyProvinceFee", provinceMoney_TextView.getText().toString());
			jsonMoney.put("keyTotalFee", totalMoney_TextView.getText().toString());

			// Joined as "[name,project,order,orderid,month]" with no quoting, so commas inside a
			// value are not escaped.
			String userinfo = "[" + username_TextView.getText().toString() + ","
					+ project_TextView.getText().toString() + "," + order_TextView.getText().toString().trim() + ","
					+ orderid + "," + date_TextView.getText().toString().trim() + "]";
			System.out.println(userinfo);

			// 日期:'20140101', 市/县:'北京', 自(站名):'何 处',
			// 到(站名):'广 州',交通工具:'飞机', 工作内容:'出 差 ',
			// 单据数:'2',金额:'300.2',说明:'111',

			List<MonthTrafficCityBean> urbanInfos;
			List<MonthTrafficProvinceBean> innerProvinceInfo;
			List<MonthBideBean> lodginInfos;
			List<MonthTrafficLongBean> longInfos;
			/**
			 * 市内交通（合同类型为0时提交）
			 */
			urbanInfos = new ArrayList<MonthTrafficCityBean>();
			// The query result replaces the empty list created just above.
			urbanInfos = dao_city.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("month", date_TextView.getText().toString().trim()).and().eq("orderID", orderid).query();
			JSONArray jsonUrbans = new JSONArray();
			for (int i = 0; i < urbanInfos.size(); i++) {
				System.out.println(urbanInfos.get(i).toString());
				JSONObject jsondata = new JSONObject();

				String keyClaimKey ="['日期:', '市/县:','自(站名):', '到(站名):','交通工具:','工作内容:', '单据数:','金额:','说明:']";
				jsondata.put("keyClaimKey", keyClaimKey);

				JSONArray keyClaimData = new JSONArray();

				keyClaimData.put(urbanInfos.get(i).getDate());
				keyClaimData.put(urbanInfos.get(i).getCity());
				keyClaimData.put(urbanInfos.get(i).getFromStation());
				keyClaimData.put(urbanInfos.get(i).getToStation());
				keyClaimData.put(urbanInfos.get(i).getTool());
				keyClaimData.put(urbanInfos.get(i).getContent());
				keyClaimData.put(urbanInfos.get(i).getNum());
				keyClaimData.put(urbanInfos.get(i).getMoney());
				keyClaimData.put(urbanInfos.get(i).getRemark());
				jsondata.put("keyClaimData", keyClaimData);
				
				List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
						.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 1)
						.and().eq("foreignKey", urbanInfos.get(i).getId()).query();
				// Builds ",5,9" and strips the leading comma to give "5,9"; with no images the
				// value stays an empty string.
				String imageIDS="";
				for(int j=0;j<beans.size();j++){
					imageIDS+=","+beans.get(j).getImageID();
				}
				if(!imageIDS.equals("")){
					imageIDS = imageIDS.substring(1);
				}
					
				
				jsondata.put("imageIDs", imageIDS);//单号
				
				// City rows are only included for contract type "0", matching the hidden section
				// in initView; their image query still runs first.
				if(OA_Application.getInstance().HETONG_TYPE.trim().equals("0")){
					jsonUrbans.put(jsondata);
				}
			}

			/**
			 * 省内交通
			 */
			innerProvinceInfo = new ArrayList<MonthTrafficProvinceBean>();
			innerProvinceInfo = dao_province.queryBuilder().where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim()).and()
					.eq("orderID", orderid).query();
			JSONArray jsonProvince = new JSONArray();
			for (int i = 0; i < innerProvinceInfo.size(); i++) {
				System.out.println(innerProvinceInfo.get(i).toString());
				JSONObject jsondata = new JSONObject();

				String keyClaimKey ="['日期:', '省/市/县:','自(站名):', '到(站名):','交通工具:','工作内容:', '单据数:','金额:','说明:']";
				jsondata.put("keyClaimKey", keyClaimKey);

				JSONArray keyClaimData = new JSONArray();

				keyClaimData.put(innerProvinceInfo.get(i).getDate());
				keyClaimData.put(innerProvinceInfo.get(i).getProvince());
				keyClaimData.put(innerProvinceInfo.get(i).getFromStation());
				keyClaimData.put(innerProvinceInfo.get(i).getToStation());
				keyClaimData.put(innerProvinceInfo.get(i).getTool());
				keyClaimData.put(innerProvinceInfo.get(i).getContent());
				keyClaimData.put(innerProvinceInfo.get(i).getNum());
				keyClaimData.put(innerProvinceInfo.get(i).getMoney());
				keyClaimData.put(innerProvinceInfo.get(i).getRemark());
				jsondata.put("keyClaimData", keyClaimData);

				List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
						.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 2)
						.and().eq("foreignKey", innerProvinceInfo.get(i).getId()).query();
				String imageIDS="";
				for(int j=0;j<beans.size();j++){
					imageIDS+=","+beans.get(j).getImageID();
				}
				if(!imageIDS.equals("")){
					imageIDS = imageIDS.substring(1);
				}
				jsondata.put("imageIDs", imageIDS);//单号
				
				// Province rows are always included, whatever the contract type.
				jsonProvince.put(jsondata);
			}

			/**
			 * 长途交通费 （不需要合同）
			 */
			longInfos = new ArrayList<MonthTrafficLongBean>();
			longInfos = dao_long.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("month", date_TextView.getText().toString().trim()).and()
					.eq("orderID", orderid).query();
			JSONArray jsonLongs = new JSONArray();
			// Reset on every build; it is set at once when the server count exceeds local rows,
			// which also disables the zero-amount check below.
			existNullMoneyLong = false;
			if(longnum>longInfos.size()){
				existNullMoneyLong = true;
			}
			for (int i = 0; i < longInfos.size(); i++) {
				JSONObject jsondata = new JSONObject();
				String keyClaimKey = "['出发日期:','到达日期:', '出发地:', '目的地:','交通工具:','订票方式：','单据数:','金额:', '说明:' ]";
				jsondata.put("keyClaimKey", keyClaimKey);

				JSONArray jsonkeyClaimData = new JSONArray();
				jsonkeyClaimData.put(longInfos.get(i).getStartDate());
				jsonkeyClaimData.put(longInfos.get(i).getEndtDate());
				jsonkeyClaimData.put(longInfos.get(i).getFromStation());
				jsonkeyClaimData.put(longInfos.get(i).getToStation());
				jsonkeyClaimData.put(longInfos.get(i).getTool());
				jsonkeyClaimData.put(longInfos.get(i).getOrderType());
				jsonkeyClaimData.put(longInfos.get(i).getNum());
				jsonkeyClaimData.put(longInfos.get(i).getMoney());
				jsonkeyClaimData.put(longInfos.get(i).getRemark());
				
				// The first long row whose amount parses to 0 aborts the whole build with null,
				// which onClick reports with a toast.
				if(!existNullMoneyLong && Float.parseFloat(longInfos.get(i).getMoney())==0){
					existNullMoneyLong = true;
					return null;
				}
				
				List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
						.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 3)
						.and().eq("foreignKey", longInfos.get(i).getId()).query();
				String imageIDS="";
				for(int j=0;j<beans.size();j++){
					imageIDS+=","+beans.get(j).getImageID();
				}
				if(!imageIDS.equals("")){
					imageIDS = imageIDS.substring(1);
				}
				jsondata.put("imageIDs", imageIDS);//单号
				
				
				jsondata.put("keyClaimData", jsonkeyClaimData);

				jsonLongs.put(jsondata);
			}

			/**
			 * 住宿费（合同类型为0时提交）
			 */
			lodginInfos = new ArrayList<MonthBideBean>();
			lodginInfos = dao_hotel.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
					.eq("month", date_TextView.getText().toString().trim()).and()
					.eq("orderID", orderid).query();
			JSONArray jsonLodgins = new JSONArray();
			for (int i = 0; i < lodginInfos.size(); i++) {
				JSONObject jsondata = new JSONObject();

				String keyClaimKey ="['原因:','省/市/县:','旅店名称:','入住日期:','离店日期:','人数:','天数:','单价:','同住者:','说明:' ]";
				jsondata.put("keyClaimKey", keyClaimKey);

				JSONArray keyClaimData = new JSONArray();

				keyClaimData.put(lodginInfos.get(i).getReason());
				keyClaimData.put(lodginInfos.get(i).getProvince());
				keyClaimData.put(lodginInfos.get(i).getHotel());
				keyClaimData.put(lodginInfos.get(i).getStartDate());

				keyClaimData.put(lodginInfos.get(i).getEndDate());
				keyClaimData.put(lodginInfos.get(i).getPersonNum());
				keyClaimData.put(lodginInfos.get(i).getDayNum());
				keyClaimData.put(lodginInfos.get(i).getMoney());
				keyClaimData.put(lodginInfos.get(i).getBeder());
				System.out.println("-------peopleName: "+lodginInfos.get(i).getBeder());
				keyClaimData.put(lodginInfos.get(i).getRemark());
				jsondata.put("keyClaimData", keyClaimData);
				
				List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and()
						.eq("orderID", orderid).and().eq("month", date_TextView.getText().toString().trim()).and().eq("type", 4)
						.and().eq("foreignKey", lodginInfos.get(i).getId()).query();
				String imageIDS="";
				for(int j=0;j<beans.size();j++){
					imageIDS+=","+beans.get(j).getImageID();
				}
				if(!imageIDS.equals("")){
					imageIDS = imageIDS.substring(1);
				}
				jsondata.put("imageIDs", imageIDS);//单号
				
				
				// Lodging rows, like city rows, are only included for contract type "0".
				if(OA_Application.getInstance().HETONG_TYPE.trim().equals("0")){
					jsonLodgins.put(jsondata);
				}
			}

			/**
			 * 最外面的标签
			 */
			jsonObject = new JSONObject();
			// orderCode is assigned when an order is picked in the dialog, and restored with a
			// draft by initView or autoLoad.
			jsonObject.put("keyClaimOrderNo", orderCode);
			// The month label is sent as the submit date.
			jsonObject.put("keyClaimSubmitDate", date_TextView.getText().toString().trim());
			jsonObject.put("keyClaimOrderName", order_TextView.getText().toString());
			// orderid is sent as text, so a null becomes "null".
			jsonObject.put("keyClaimOrderID", orderid+"");
			jsonObject.put("keyClaimUserInfo", userinfo);
			jsonObject.put("keyClaimMoney", jsonMoney);

			jsonObject.put("keyClaimCityRecord", jsonUrbans);
			jsonObject.put("keyClaimProvinceRecord", jsonProvince);

			jsonObject.put("keyClaimLongRecord", jsonLongs);
			jsonObject.put("keyClaimLiveRecord", jsonLodgins);

			System.out.println(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "服务器返回数据异常");
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
		// Still null when either catch ran, since jsonObject is only assigned after all four
		// sections are built.
		return jsonObject;
	}
	/**
	 * 逐张顺序上传发票图片，全部上传完成后提交月报销数据
	 */
	private List<MonthImageBean> imageBeans;
	/**
	 * Index of the image being uploaded; it advances only after the server accepts that image, so
	 * a retry resends the same file.
	 */
	private int count=0;
	/**
	 * Uploads imageBeans in order, one request at a time; each success recurses for the next one,
	 * and after the last image the claim itself is posted.
	 */
	private void initNetWork_SubmitImage() {
		System.out.println("共要上传"+imageBeans.size());
		try{
			// With no pending images the claim is posted at once.
			if(imageBeans.size()==0){
				String url = OA_Application.getInstance().HTTP+"phone5_43.do?method=postClaimData&key="+OA_Application.getInstance().key+"&phone="+phone_EditTExt.getText().toString().trim();
				progressDialog.show();
				// MyThread posts off the main thread and hands the reply to handlerSubmit.
				new MyThread(url, 1, obtainJsonData()).start();
			}else{
				// The progress dialog is built only when none is showing. Later recursive calls and
				// retries reuse it and only update the bar and the label.
				if(dialog==null || !dialog.isShowing()){
					builder = new AlertDialog.Builder(this);
					builder.setTitle("正在上传发票图片");
					builder.setCancelable(false);
					View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
					progressBar = (ProgressBar) view.findViewById(R.id.childProgressBar);
					progress_TextView = (TextView) view.findViewById(R.id.progress_TextView);
					// The bar's maximum is the image count, so progress is the 1-based index shown
					// below.
					progressBar.setMax(imageBeans.size());
					builder.setView(view);
					builder.setPositiveButton("取消上传", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// Cancels requests tied to this activity, then keeps a draft and
							// leaves.
							httpClient.cancelRequests(Activity_Month_Total.this, true);
							
							saveToDataBase();
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});
					dialog = builder.create();
					dialog.show();
				}
				// e.g. with 3 images, count 1 shows "2/3" and sets the bar to 2.
				if(count<=imageBeans.size()-1){
					progress_TextView.setText((count+1)+"/"+imageBeans.size());
					progressBar.setProgress(count+1);
					
					String url = OA_Application.getInstance().HTTP+"phone5_43.do?method=postClaimImage&key="+OA_Application.getInstance().key;
					RequestParams requestParams = new RequestParams();
					// Adding a file that no longer exists throws FileNotFoundException, handled by
					// the catch at the end.
					requestParams.put("file", new File(imageBeans.get(count).getImageUrl()));
					post(this, url, requestParams, new MyJsonResponseHandler(url, this, "utf-8",false){
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable e) {
							super.onFailure(statusCode, headers, responseBody, e);
							httpClient.cancelRequests(Activity_Month_Total.this, true);
							
							// A transport failure asks to retry the same image rather than moving
							// on.
							initDialog_Reply();
						}
						@Override
						public void onExecute(JSONObject response) {
							super.onExecute(response);
							try{
								if(response.getInt("status")==1){
									try {
										// Marks the image uploaded and stores the server imageID,
										// so findImage skips it later and obtainJsonData can list
										// its id.
										MonthImageBean imageBean = dao_image.queryBuilder().where().eq("id", imageBeans.get(count).getId())
												.query().get(0);
										imageBean.setUpload(true);
										imageBean.setImageID(response.getInt("imageID"));
										dao_image.update(imageBean);
									} catch (SQLException e) {
										e.printStackTrace();
										JToast.show(getApplicationContext(), "数据库初始化异常");
									}
									System.out.println("图片成功");
									
									// After the last image the dialog closes and the claim is
									// posted; otherwise the method recurses for the next image and
									// reuses the dialog.
									count++;
									if(count==imageBeans.size()){
										dialog.dismiss();
										String url = OA_Application.getInstance().HTTP+"phone5_43.do?method=postClaimData&key="+OA_Application.getInstance().key+"&phone="+phone_EditTExt.getText().toString().trim();
										progressDialog.show();
										new MyThread(url, 1, obtainJsonData()).start();
									}else{
										initNetWork_SubmitImage();
									}
									
								}else{
									// Any status other than 1 is treated as a failed upload of
									// this image.
									initDialog_Reply();
								}
							}catch(JSONException e){
								e.printStackTrace();
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							}
						}
					}, 60);
				}
			}	
		
		}catch(FileNotFoundException e){
			e.printStackTrace();
			JToast.show(getApplicationContext(), "要上传的照片未能找到，是否您清除了SD卡上的照片？");
		}
	}
	/**
	 * count is not advanced on failure, so the message names the failed image and "是" retries that
	 * one, while "否" keeps a draft and leaves.
	 */
	protected void initDialog_Reply() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("第"+(count+1)+"张图片上传失败，是否现在重试？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				httpClient.cancelRequests(Activity_Month_Total.this, true);
				
				dialog.dismiss();
				saveToDataBase();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				initNetWork_SubmitImage();
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	/**
	 * 在子线程中向服务器post提交月报销数据
	 */
	class MyThread extends Thread {
		String url = "";
		/**
		 * Used as the message what code and shadows the activity's upload counter; callers pass 1.
		 */
		int count = 1;
		JSONObject object;
		public MyThread(String url, int count, JSONObject object) {
			this.url = url;
			this.count = count;
			this.object = object;
		}
		@Override
		public void run() {
			super.run();
			
			Message message = new Message();
			message.what = count;
			message.obj = urlHttpPost(url, object);
			// The reply, possibly null, is handed to the main thread because views may only be
			// touched there.
			handlerSubmit.sendMessage(message);
			Log.d("count ----- ", String.valueOf(count));
		}
	}
	/**
	 * Posts status and keyClaimDataPost as a GBK-encoded form; it returns the parsed JSON only for
	 * HTTP 200, and null for any other code or exception.
	 */
	public JSONObject urlHttpPost(String url,JSONObject object) {
		JSONObject result = null;
		// 新建HttpPost对象
		HttpPost httpRequest = new HttpPost(url);
		// Post运作传送变量必须用NameValuePair[]数组储存

		if(isSubmit){
			// state is set here too, on the worker thread, and handlerSubmit reads it later to
			// pick the success message.
			state =0;
		}else {
			state = -1;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", state+""));
		params.add(new BasicNameValuePair("keyClaimDataPost", object.toString()));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "GBK"));
			// 取得HTTP response
			HttpResponse httpResponse = client.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字串
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// A body that is not valid JSON throws here and is caught below, so the result
				// stays null.
				result = new JSONObject(strResult);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is created per call, so its connection manager is shut down whatever the
			// outcome.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			initReturn();
			return true;
		}
		// Other keys reach default handling. Back goes through
		// initReturn, which decides whether to offer saving.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false when a draft already exists for this user, month and orderid, and true
	 * otherwise, including after a database error.
	 */
	public boolean validateRepeat() {
		boolean debug = true;
		try {
			List<MonthPersonInfoBean> beans = dao_person.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("month", date_TextView.getText().toString().trim()).and().eq("orderID", orderid).query();
			if (beans != null && beans.size() != 0) {
				debug = false;
			}
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
		return debug;
	}
	
	
	/**
	 * Removes the city, lodging, long, province, draft and image rows for this user, month and
	 * orderid; an exception stops the deletes that follow it.
	 */
	private void deleteRecord(){
		try {
			List<MonthTrafficCityBean> cityBeans = dao_city.queryBuilder()
					.where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim())
					.and().eq("orderID", orderid)
					.query();
			dao_city.delete(cityBeans);
			
			List<MonthBideBean> hotelBeans = dao_hotel.queryBuilder()
					.where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim())
					.and().eq("orderID", orderid)
					.query();
			dao_hotel.delete(hotelBeans);
			
			List<MonthTrafficLongBean> longBeans = dao_long.queryBuilder()
					.where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim())
					.and().eq("orderID", orderid)
					.query();
			dao_long.delete(longBeans);
			
			
			List<MonthTrafficProvinceBean> provinceBeans = dao_province.queryBuilder()
					.where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim())
					.and().eq("orderID", orderid)
					.query();
			dao_province.delete(provinceBeans);
			
			List<MonthPersonInfoBean> personInfoBeans = dao_person.queryBuilder()
					.where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", date_TextView.getText().toString().trim())
					.and().eq("orderID", orderid)
					.query();
			dao_person.delete(personInfoBeans);
			
			List<MonthImageBean> beans = dao_image.queryBuilder()
					.where()
					.eq("userID", OA_Application.getInstance().userid)
					.and()
					.eq("orderID", orderid)
					.and()
					.eq("month", date_TextView.getText().toString().trim()).query();
			dao_image.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "删除本地记录失败");
		}
	}
	/**
	 * Images for this user, order and month still marked as not uploaded; returns null after a
	 * database error.
	 */
	private List<MonthImageBean> findImage() {
		List<MonthImageBean> beans = null;
		try {
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
			beans = dao_image.queryBuilder()
					.where()
					.eq("userID", OA_Application.getInstance().userid)
					.and()
					.eq("orderID", orderid)
					.and()
					.eq("month", date_TextView.getText().toString().trim())
					.and()
					.eq("isUpload", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		return beans;
	}
	/**
	 * Creates a new draft only when there is none with an id, and only when project, order and
	 * month are all filled; otherwise the method does nothing and the screen stays open.
	 */
	private void saveToDataBase(){
		
		if(monthPersonInfoBean==null || monthPersonInfoBean.getId() == 0 ){
			
			if(project_TextView.getText().toString().equals("")
					|| order_TextView.getText().toString().trim().equals("")
					|| date_TextView.getText().toString().trim().equals("")){
				return;
			}
			
			MonthPersonInfoBean bean = new MonthPersonInfoBean();
			bean.setPhone(phone_EditTExt.getText().toString().trim());
			bean.setDepartment(department_TextView.getText().toString().trim());
			bean.setMonth(date_TextView.getText().toString().trim());
			bean.setOrder(order_TextView.getText().toString().trim());
			// The order code is taken from its label, which shows the picked or restored code.
			bean.setOrderCode(orderid_TextView.getText().toString().trim());
			bean.setOrderID(orderid+"");
			bean.setProject(project_TextView.getText().toString().trim());
			bean.setUserID(OA_Application.getInstance().userid);
			bean.setUsername(OA_Application.getInstance().username);
			
			bean.setMoney_City(cityMoney_TextView.getText().toString().trim());
			bean.setMoney_Province(provinceMoney_TextView.getText().toString().trim());
			bean.setMoney_Long(longMoney_TextView.getText().toString().trim());
			bean.setMoney_Hotel(hotelMoney_TextView.getText().toString().trim());
			bean.setMoney_Total(totalMoney_TextView.getText().toString().trim());
			bean.setFlag(flag);
			
			try {
				dao_person.create(bean);
				JToast.show(getApplicationContext(), "保存本地成功");
				// The screen closes only after the insert succeeds; on failure the toast shows and
				// the screen stays open.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				System.out.println(bean);
			} catch (SQLException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "保存失败");
			}
		}
	}
}
