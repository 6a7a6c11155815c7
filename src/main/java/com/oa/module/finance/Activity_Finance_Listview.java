/*
 * Displays a finance record list chosen by the function_type intent extra (0, 1, 2, 3 or 6), with
 * a header of rounded money totals and, for some types, a year picker. onCreate builds the request
 * URL in getUrl, which must run before initActionBar because it sets the title, and then
 * initNetWork fetches JSON through HttpUtil. The response callbacks fill the shared jsonArray
 * (and, for type 6, two side arrays) and the money fields, then post to title_handler, which
 * writes the header and posts to handler, which rebuilds the adapter; some paths post to handler
 * directly. Picking a year or clicking one past the last row rebuilds the URL and fetches again,
 * and a row click opens Activity_Finance_Data with that row's JSON.
 */
package com.oa.module.finance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Finance_Listview extends SherlockActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView;
	private OA_Application application;
	private ImageView left_Button,right_Button;
	private String url;
	private TextView tv_finance_listview_title,tv_finance_total_value,tv_finance_month_value,tv_finance_lv_split,tv_finance_month_key,tv_finance_total_key,tv_finance_title3_value; 
	/**
	 * Header amounts whose meaning depends on the type: for type 6 they are the three totals from
	 * the response, and for type 1 they are the yearly wage sum and the current month's wage.
	 */
	private double total_money,month_money,money;
	/**
	 * jsonArray holds the list rows; jsonArray_1 and jsonArray_2 are type 6 side arrays read at
	 * the same row position. The object-shaped response appends to all three, so they grow across
	 * fetches unless replaced or cleared.
	 */
	private JSONArray jsonArray,jsonArray_1,jsonArray_2;
	private Adapter_Finance_Listview adapter;
	private EditText et_finance_year;
	private LinearLayout linear_finance_listview,linear_finance_title,linear_finance_title_2,linear_finance_title_3;
	/**
	 * function_type picks the URL, the header layout and the click extras; page appears only in
	 * the type 2 and type 6 URLs.
	 */
	private int function_type,page;
	private String title;
	private List<String> projects;
	private int year;
	private JSONObject totleJsonObject;
	/**
	 * Set once any fetched list or type 6 bxcjk array is empty, never cleared, and passed to every
	 * new adapter.
	 */
	private boolean isZero;
	private ArrayList<ArrayList<String>> all_list  ;
	
	/**
	 * Runs on the main thread after the totals are set: formats each amount with compute, fills
	 * the third slot only for type 6, then hands over to handler so the list is rebuilt after the
	 * header.
	 */
	private Handler title_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				tv_finance_total_value.setText(compute(String.valueOf(total_money)));
				tv_finance_month_value.setText(compute(String.valueOf(month_money)));
				if (function_type == 6) {
					tv_finance_title3_value.setText(compute(String.valueOf(money)));
				}
				handler.sendEmptyMessage(function_type);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// Builds a fresh adapter over the current jsonArray, so a change to jsonArray
				// shows only once a message reaches this handler; the message's what value is not
				// read.
				tv_finance_listview_title.setText("共" + jsonArray.length()+ "条记录");
				adapter = new Adapter_Finance_Listview(Activity_Finance_Listview.this, jsonArray,function_type,isZero);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(Activity_Finance_Listview.this);
				ListViewItemHeightUtil.setListViewHeightBasedOnChildren(listView);
		}
	};
	
	private Handler year_henalerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			et_finance_year.setText(String.valueOf(year));
			getUrl();
			initNetWork(url, function_type);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_listview);
		// A missing extra gives the wage list (type 1). A value outside 0, 1, 2, 3 and 6 leaves
		// url null, because getUrl has no default case.
		function_type = getIntent().getIntExtra("function_type", 1);
		listView = (ListView)findViewById(R.id.lv_finance_listview);
		tv_finance_listview_title = (TextView)findViewById(R.id.tv_finance_listview_title);
		tv_finance_total_value = (TextView)findViewById(R.id.tv_finance_total_value);
		tv_finance_month_value = (TextView)findViewById(R.id.tv_finance_month_value);
		tv_finance_title3_value = (TextView)findViewById(R.id.tv_finance_title3_value);
		tv_finance_lv_split = (TextView)findViewById(R.id.tv_finance_lv_split);
		tv_finance_month_key = (TextView)findViewById(R.id.tv_finance_month_key);
		tv_finance_total_key = (TextView)findViewById(R.id.tv_finance_total_key);
		linear_finance_title = (LinearLayout)findViewById(R.id.linear_finance_title);
		linear_finance_title_2 = (LinearLayout)findViewById(R.id.linear_finance_title_2);
		linear_finance_title_3 = (LinearLayout)findViewById(R.id.linear_finance_title_3);
		
		linear_finance_listview = (LinearLayout)findViewById(R.id.linear_finance_listview);
		et_finance_year = (EditText)findViewById(R.id.et_finance_year);
		et_finance_year.setOnClickListener(this);
		page = 1;
		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		year = ca.get(Calendar.YEAR); //获取年份
		jsonArray = new JSONArray();
		jsonArray_1 = new JSONArray();
		jsonArray_2 = new JSONArray();
		// getUrl must come before initActionBar, because it sets title, which the action bar text
		// reads.
		getUrl();
		initActionBar();
		// Only the year-based types 1, 2 and 3 get the year picker; for 0 and 6, projects stays
		// null.
		if (function_type != 6 && function_type != 0) {
			initEdit();
		}
		initNetWork(url, function_type);
	}
	
	/**
	 * Besides the URL, sets the title and header visibility for the type and records a use through
	 * UseTimes. It reads year and page at call time, so callers change those first, then call this
	 * before initNetWork.
	 */
	public void getUrl() {
		switch (function_type) {
		case 0:{
			tv_finance_listview_title.setVisibility(View.VISIBLE);
			tv_finance_lv_split.setVisibility(View.GONE);
			linear_finance_title.setVisibility(View.VISIBLE);
			linear_finance_title_2.setVisibility(View.GONE);
			String id = getIntent().getStringExtra("id");
			String type = getIntent().getStringExtra("type");
			String date = getIntent().getStringExtra("date");
			title = "个人流水（"+date+"）";
			// id, type and date come from the intent; the same date also appears in the title and
			// in the detail titles built in onItemClick.
			url = application.HTTP+ "phone5_0.do?method=getaccountslist&key=" + application.key + "&lscode=" + id + "&type=" + type + "&date="+date;
		}
			
			break;
		case 1:
			title = "工资单";
			UseTimes.setTimes(this, "gongzidan");
			linear_finance_title.setVisibility(View.VISIBLE);
			url = application.HTTP + "phone5_0.do?method=getwage&key="+ application.key + "&year="+year;
			
			break;
		case 2:
			title = "奖金";
			UseTimes.setTimes(this, "jiangjin");
			// Bonus and borrow requests are the only paged ones, 15 rows per page.
			url = application.HTTP+ "phone.do?method=getbonus&key="+ application.key+"&pagesize=15"+"&page="+page+ "&year="+year;
			
			break;
			// 社保
		case 3:
			title = "社保";
			UseTimes.setTimes(this, "shebao");
			url = application.HTTP
					+ "phone5_0.do?method=getsocial&key="+ application.key+"&year="+year;
			
			break;
		case 6:
			UseTimes.setTimes(this, "jiekuanjilu");
			tv_finance_lv_split.setVisibility(View.GONE);
			tv_finance_listview_title.setVisibility(View.GONE);
			tv_finance_total_key.setText("借款金额：");
			tv_finance_month_key.setText("已还款金额：");
			linear_finance_title.setVisibility(View.VISIBLE);
			title = "借款记录";
			linear_finance_title_3.setVisibility(View.VISIBLE);
			url = application.HTTP+ "phone5_0.do?method=getselectborrow&key=" + application.key + "&pagesize=15"+"&page="+page;
			break;
		}
		
	}
	
	@SuppressWarnings("all")
	public void initEdit() {
		linear_finance_listview.setVisibility(View.VISIBLE);
		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		projects = new ArrayList();
		// The options are the current year and the one before it, and year is reset to the current
		// year.
		year  = ca.get(Calendar.YEAR); //获取年份
		projects.add(String.valueOf(year));
		projects.add(String.valueOf(year -1));
		et_finance_year.setText(projects.get(0));
	}

	/** 初始化actionbar */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,null);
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

		TextView tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText(title);

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/** 网络请求 */
	public void initNetWork(String url, final int type) {
		// The callbacks branch on the field function_type, not on the type parameter; one handles
		// an object response, the other an array response.
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			public void onExecute(JSONObject jsonobject) {
				super.onExecute(jsonobject);
				
				try {
					// A status of "0" shows the server's info text and stops. A missing status or
					// info key throws, the empty catch swallows it, and the response is then
					// processed as data.
					if (jsonobject.getString("status").equals("0")) {
							JToast.show(getApplicationContext(),
									jsonobject.getString("info"));
					return;
					}
				} 
				catch(JSONException e){
					
				}
					try {
						// Type 0 writes its total straight to the header without title_handler,
						// then posts handler itself.
						if (function_type == 0) {
							tv_finance_total_key.setText("总金额：");
							tv_finance_total_value.setText(compute(jsonobject.getString("total")));
							jsonArray = jsonobject.getJSONArray("Typeist");
							getArraylist(jsonArray);
							handler.sendEmptyMessage(function_type);
						}else{
							// An empty object posts handler with jsonArray unchanged, so the
							// previous list stays on screen.
							if (jsonobject.length() == 0) {
								handler.sendEmptyMessage(function_type);
							}else{
								if (function_type == 6) {
									// For type 6, isZero follows the bxcjk array, not list.
									if (jsonobject.getJSONArray("bxcjk").length()==0) {
										isZero = true;
									}
									setJsonArray(jsonArray_1, jsonobject.getJSONArray("bxcjk"));//报销冲减款数组
									setJsonArray(jsonArray_2, jsonobject.getJSONArray("hksq"));//还款数组
								}
								totleJsonObject = new JSONObject();
								totleJsonObject = jsonobject.getJSONObject("total");
								// Appends rather than replaces, so paged fetches accumulate rows;
								// the year dialog clears jsonArray before it refetches.
								setJsonArray(jsonArray, jsonobject.getJSONArray("list"));
								// getTotleValue posts title_handler, which in turn rebuilds the
								// list.
								getTotleValue(totleJsonObject);
							}
						}
						
					} catch (JSONException e) {
						JToast.show(getApplicationContext(),"获取数据失败");
					}
			}
			
			public void onExecute(JSONArray jsonArray) {
				super.onExecute(jsonArray);
				try {
					if (jsonArray.length() == 0) {
						isZero = true;
					}
					if (function_type == 6) {
						// For type 6 and the types other than 1, getTitleValue posts
						// title_handler, which posts handler, and handler is posted here as well,
						// so the list is rebuilt twice per response.
						getTitleValue(jsonArray);
						Activity_Finance_Listview.this.jsonArray = jsonArray;
						handler.sendEmptyMessage(function_type);
					} else if (function_type == 1) {
						// Type 1 posts nothing to handler here. Its list is rebuilt only through
						// title_handler, which getTitleValue posts.
						Activity_Finance_Listview.this.jsonArray = jsonArray;
						getTitleValue(jsonArray);
					}else{
						getTitleValue(jsonArray);
						Activity_Finance_Listview.this.jsonArray = jsonArray;
						handler.sendEmptyMessage(function_type);
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "获取数据失败");
				}

			}
		});
	}

	/**
	 * Only type 1 derives totals from the rows; for every other type both amounts end at zero.
	 * wodshsf goes through Double.valueOf, and a non-numeric value throws NumberFormatException,
	 * which the callers' JSONException catches do not cover.
	 */
	public void getTitleValue(JSONArray JsonArray) throws JSONException {
		total_money = 0;
		month_money = 0;
		if (JsonArray.length()!=0) {
			total_money = 0;
			month_money = 0;
			if (function_type == 1) {
				Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
				// Calendar.MONTH is zero-based, hence the +1, and the month is not zero-padded.
				// The local year shadows the field, so matching uses the current calendar year,
				// not the year picked in the dialog.
				String month = String.valueOf(ca.get(Calendar.MONTH) + 1); //获取月份
				String year = String.valueOf(ca.get(Calendar.YEAR)); 
				for (int i = 0; i < JsonArray.length(); i++) {
					JSONObject jsonObject;
					jsonObject = JsonArray.getJSONObject(i);
					total_money = total_money + Double.valueOf(jsonObject.getString("wodshsf"));
					// getMonth keeps the text before the first 月, so a wmonth of the form N年5月
					// becomes N年5 and matches year N, month 5. The month amount is assigned, not
					// summed, so the last matching row wins.
					if (getMonth(jsonObject.getString("wmonth")).equals(year+"年"+month)) {
						month_money = Double.valueOf(JsonArray.getJSONObject(i).getString("wodshsf"));
					}
				}
			}
		}
		title_handler.sendEmptyMessage(1);
	}
	
	/**
	 * bjkze fills the first header slot, byhkze the second and bwhkze the third, which is shown
	 * only for type 6.
	 */
	public void getTotleValue(JSONObject jsonObject)throws JSONException{
		total_money = Double.valueOf(jsonObject.getString("bjkze"));
		month_money = Double.valueOf(jsonObject.getString("byhkze"));
		money = Double.valueOf(jsonObject.getString("bwhkze"));
		title_handler.sendEmptyMessage(1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.et_finance_year:
			initDialog(null, title, projects);
			break;
		default:
			break;
		}

	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent = new Intent(this, Activity_Finance_Data.class);
		// A click at a position equal to the row count, one past the last record, asks for the
		// next page: page goes up and the same type is fetched again. The type 0, 1 and 3 URLs
		// carry no page, so for them the same data is requested again.
		if (position == jsonArray.length()) {
			page++;
			getUrl();
			initNetWork(url, function_type);
			return;
		}
		try {
			// A type with no case here adds no extras, but the detail screen still opens.
			switch (function_type) {
			case 0:
				intent.putExtra("urlType", function_type);
				// Type 0 passes the row's details field and a title made of the row type plus the
				// date extra; the other types pass the whole row.
				intent.putExtra("title", jsonArray.getJSONObject(position).getString("type") +"（"+ getIntent().getStringExtra("date") +"）");
				intent.putExtra("jsonstring", jsonArray.getJSONObject(position).getString("details"));
				break;
			case 1:
				intent.putExtra("urlType", function_type);
				intent.putExtra("jsonstring", jsonArray.getString(position));
				break;
			case 2:
				intent.putExtra("urlType", function_type);
				intent.putExtra("jsonstring", jsonArray.getString(position));
				break;
				//社保
			case 3:
				intent.putExtra("urlType", function_type);
				intent.putExtra("jsonstring", jsonArray.getString(position));
				break;
			case 6:
				intent.putExtra("urlType", function_type);
				intent.putExtra("jsonstring", jsonArray.getString(position));
				// Type 6 expects the two side arrays to run parallel to the list, one entry per
				// row. A shorter side array throws here, and after the toast the detail screen is
				// not opened.
				intent.putExtra("jsonObject_1", jsonArray_1.getString(position));
				intent.putExtra("jsonObject_2", jsonArray_2.getString(position));
				break;
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "获取数据失败");
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Appends each element of the second array to the first. An element that is not an object
	 * throws JSONException partway through, and the elements before it stay appended.
	 */
	public void setJsonArray(JSONArray jsonArray,JSONArray jsonArray_temp)throws JSONException{
		for (int i = 0; i < jsonArray_temp.length(); i++) {
			jsonArray.put(jsonArray_temp.getJSONObject(i));
		}
	}
	
	/** 年份选择框 */
	protected void initDialog(TextView textView, String title,final  List<String> projects) {
		View view = LayoutInflater.from(this).inflate(R.layout.to_station_record_listview, null);
		ListView listView_year = (ListView) view.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) view.findViewById(R.id.title_TextView);
		title_TextView.setText("请选择年份");
		// The options come straight from projects, in order: current year, then the previous year.
		final ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this,R.layout.spinner_testcolor, projects);
		listView_year.setAdapter(adapterDindan1);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		listView_year.setCacheColorHint(0);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		// The offset and width are given in dp and converted to pixels for the window.
		lp.y = dip2px(this, 10);// 新位置Y坐标
		lp.width = dip2px(this, 320);
		dialogWindow.setAttributes(lp);

		listView_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Clears jsonArray so the next object response does not append to
								// the old year's rows; page is not reset.
								jsonArray  = new JSONArray();
								year = Integer.valueOf(projects.get(position));
								// The refetch is posted, not run inline, so dismiss runs before
								// the year is shown and the request is sent.
								year_henalerHandler.sendEmptyMessage(1);
								dialog.dismiss();
							}
						});
		
			dialog.show();
	}

	/**
	 * dp 转 px
	 * @param context
	 * @param dpValue
	 * @return int
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 320 dp at density 1.5 is
		// 480.5, which becomes 480.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 保留两位小数（四舍五入）
	 * @param string
	 * @return
	 */
	public String compute(String string){
		double money;
		BigDecimal bigDecimal = new BigDecimal(string);
		// Rounds half up to two places, then goes back through a double, so trailing zeros are
		// dropped: "3.14159" gives "3.14" and "12.50" gives "12.5". Large values print in exponent
		// form, such as "1.0E7", and non-numeric input throws NumberFormatException.
		money = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(money)+"";
	}

	
	/**
	 * all_list gets one entry per row: a constant "1", the row's type and its money, all as text.
	 */
	public void getArraylist(JSONArray jsonArray)throws JSONException{
		all_list = new ArrayList<ArrayList<String>>();
		JSONObject jsonObject = new JSONObject();
		ArrayList<String> list;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			list = new ArrayList<String>();
			list.add("1");
			list.add(jsonObject.getString("type"));
			list.add(jsonObject.getString("money"));
			all_list.add(list);
		}
		
	}
	
	public String getMonth(String string){
		// Returns the text before the first 月, or the whole string when it has none.
		return string.split("月")[0];
	}
	


}
