/*
 * Shows one finance breakdown (bonus totals, tax, payslip detail, or a reimbursement/repayment
 * detail) as a list of rows under a custom action bar. The intent's urlType picks the source: type
 * 6 builds rows from two JSON strings passed in the intent, while types 1–4 fetch from the server
 * through initNetWork. Every path ends by filling all_list and sending a message to handler, which
 * builds the adapter on the main thread. Parsers share the keys, vals and all_list fields, so
 * keys/vals must be set before jsonStringHandler turns them into rows.
 */
package com.oa.module.finance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.TextHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Finance_Dialog extends SherlockActivity implements
		View.OnClickListener {
	private ImageView left_Button, right_Button;
	private TextView tttTextView;
	private ListView listView;
	/**
	 * Each inner list is one display row; in type 6 the first element is "0" for a section heading
	 * or "1" for a table row, elsewhere rows are label/value pairs.
	 */
	private ArrayList<ArrayList<String>> all_list;
	private Adapter_Finance_Dialog adapter;
	private String url;
	private OA_Application application;
	private JProgressDialog progressDialog;
	private String[] vals;
	private String id;
	private String[] keys;
	/**
	 * Defaults to 1 when the intent carries no urlType; it selects the title, the URL, the parser
	 * and the adapter layout behaviour.
	 */
	private int urlType;
	private String title;
	private String jsonstring;
	private String jsonObject_1;
	private String jsonObject_2;
	/**
	 * Set only when the server returns an empty JSON array; passed to the adapter so it can render
	 * that case differently.
	 */
	private boolean isZero;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Rows are only shown when parsing produced at least one; on an empty or failed parse
			// the list stays blank and the title is not changed here.
			if (all_list != null && all_list.size() != 0) {
				tttTextView.setText(title);
				adapter = new Adapter_Finance_Dialog(
						Activity_Finance_Dialog.this,
						R.layout.listview_finance_data, all_list, urlType,
						isZero);
				// Only the pre-tax bonus view gets dialog_handler, so only its rows can open the
				// per-category manager screen.
				if(urlType==1){
					adapter.setHandler(dialog_handler);
				}
				listView.setAdapter(adapter);
			}

		}
	};

	/**
	 * Receives a bonus category code as msg.what and opens the manager screen for it, passing the
	 * same year and month plus the bodid stored by jsonObjectHandler; codes other than 1, 3, 8, 9
	 * and 10 get no title extra.
	 */
	public Handler dialog_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent(Activity_Finance_Dialog.this,
					Activity_Finance_Dialog_Manager.class);
			intent.putExtra("year", getIntent().getStringExtra("year"));
			intent.putExtra("month", getIntent().getStringExtra("month"));
			intent.putExtra("type", String.valueOf(msg.what));
			intent.putExtra("id", id);
			switch (msg.what) {
			case 1:
				intent.putExtra("title", "项目奖金");
				break;
			case 3:
				intent.putExtra("title", "研发奖金");
				break;
			case 8:
				intent.putExtra("title", "扣款");
				break;
			case 9:
				intent.putExtra("title", "项目经理奖金");
				break;
			case 10:
				intent.putExtra("title", "TA报销奖金");
				break;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_dialog);
		initView();
		// Must be read before the branch below, since both type 6 parsing and getUrl depend on it.
		urlType = getIntent().getIntExtra("urlType", 1);
		if (urlType == 6) {
			title = "详单";
			jsonObject_1 = getIntent().getStringExtra("jsonObject_1");
			jsonObject_2 = getIntent().getStringExtra("jsonObject_2");
			try {
				getJsonobjectString(jsonObject_1, jsonObject_2);
				// The message is queued on the main looper, so it runs after onCreate returns and
				// initActionBar has already found tttTextView.
				handler.sendEmptyMessage(6);
			} catch (JSONException e) {
				JToast.show(getApplicationContext(), "数据解析失败");
			}
		} else {
			// For urlType values other than 1–4 and 6, getUrl does nothing, so no request is made
			// and the list stays empty.
			getUrl();
		}
		initActionBar();
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.lv_dispatch_dialog);
	}

	/**
	 * Builds the type 6 table: for each non-blank field group it adds a heading row, a column
	 * header row, then one row per value; throws JSONException if either string is not a JSON
	 * object or lacks the named keys.
	 */
	public void getJsonobjectString(String jsonObject_1, String jsonObject_2)
			throws JSONException {
		JSONObject obj_1 = new JSONObject(jsonObject_1);
		JSONObject obj_2 = new JSONObject(jsonObject_2);
		all_list = new ArrayList<ArrayList<String>>();
		if (obj_1.getString("bcfylb").trim().length() != 0) {
			ArrayList<String> list_zhe = new ArrayList<String>();
			list_zhe.add("0");
			list_zhe.add("报销充借款");
			all_list.add(list_zhe);
			ArrayList<String> list_biao = new ArrayList<String>();
			list_biao.add("1");
			list_biao.add("被充费用类别");
			list_biao.add("被充借款金额");
			all_list.add(list_biao);
			getArray(obj_1.getString("bcfylb"), obj_1.getString("bcjkje"));
		}
		if (obj_2.getString("hkrq").trim().length() != 0) {
			ArrayList<String> list_zhe = new ArrayList<String>();
			list_zhe.add("0");
			list_zhe.add("还款申请");
			all_list.add(list_zhe);
			ArrayList<String> list_biao = new ArrayList<String>();
			list_biao.add("1");
			list_biao.add("还款日期");
			list_biao.add("还款金额");
			all_list.add(list_biao);
			getArray(obj_2.getString("hkrq"), obj_2.getString("hkje"));
		}
	}

	/**
	 * Splits both strings on the full-width comma and pairs them by index, e.g. "A，B" and "10，20"
	 * give rows ("1","A","10") and ("1","B","20"). If value_2 has fewer parts, the index error is
	 * caught after the earlier rows were already added.
	 */
	public void getArray(String value_1, String value_2) {
		String[] split1 = value_1.split("，");
		String[] split2 = value_2.split("，");
		try {
			for (int i = 0; i < split1.length; i++) {
				ArrayList<String> list_biao = new ArrayList<String>();
				list_biao.add("1");
				list_biao.add(split1[i]);
				list_biao.add(split2[i]);
				all_list.add(list_biao);
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "服务器传输数据异常");
		}
	}

	/**
	 * Types 1–3 share the year and month from the intent and differ only in title and the number
	 * passed to initDialog.
	 */
	public void getUrl() {
		switch (urlType) {
		case 1:
			title = "奖金总额（税前）明细";
			initDialog(urlType, getIntent().getStringExtra("year"),
					getIntent().getStringExtra("month"));
			break;
		case 2:
			title = "代扣税金明细";
			initDialog(urlType, getIntent().getStringExtra("year"),
					getIntent().getStringExtra("month"));
			break;
		case 3:
			title = "奖金总额（税后）明细";
			initDialog(urlType, getIntent().getStringExtra("year"),
					getIntent().getStringExtra("month"));
			break;
		case 4:// 工资单详情
			title = "工资单详情";
			jsonstring = getIntent().getStringExtra("jsonstring");
			// Turns a value of the form yearNyearmonth marker style, e.g. "2015年3月", into "2015-3"
			// for the yearmonth parameter.
			jsonstring = jsonstring.replace("年", "-").replace("月", "").trim();
			url = application.HTTP + "phone5_0.do?method=getwagedetails&key="
					+ application.key + "&yearmonth=" + jsonstring;
			initNetWork(url);
			break;
		}
	}

	/***
	 * 初始化ActionBar
	 * 
	 **/
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 不显示系统默认的左上角的ICON
		getSupportActionBar().setHomeButtonEnabled(false);// 不使用左上角的Button
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);// 系统logo，用户不想用可替换
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);// 是否在ActionBar上显示左箭头
		getSupportActionBar().setDisplayUseLogoEnabled(false);// 关闭默认显示的LOGO，这样可以后面的自己定制
		getSupportActionBar().setCustomView(actionBarView);// 给ActionBar设置自定义视图
		getSupportActionBar().setDisplayShowCustomEnabled(true);// ActionBar上显示自定义的视图
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setText(title);
		// Looked up on the activity view rather than actionBarView; it is hidden anyway.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}


	/**
	 * Chooses a response handler by URL: only the type 1 bonus URL contains getbonusdetails1 and
	 * goes through MyJsonResponseHandler, all others are read as GBK text with a progress dialog
	 * shown for the request's lifetime.
	 */
	public void initNetWork(String new_url) {
		if (new_url.contains("getbonusdetails1")) {
			HttpUtil.get(new_url,new MyJsonResponseHandler(new_url, this, OA_Application.getInstance().Charset)
					{
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONArray response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println("JSONArray response:"+response);
							}			
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseBody) {
							System.out.println("responseBody:" + responseBody);
							// With urlType 1, the only type that reaches this branch, the
							// condition is false, so parsing is left to the onExecute overrides.
							if (urlType != 4 & urlType != 1) {
								jsonHandler(responseBody);
								handler.sendEmptyMessage(urlType);
							}
						}
						@Override
						public void onExecute(JSONObject response) {
							super.onExecute(response);
							try {
								// A status of "0" is treated as an error reply and its info text
								// is shown; a missing status or any other value is parsed as bonus
								// data.
								if (response.isNull("status")
										|| !response.getString("status").equals(
												"0")) {
									jsonObjectHandler(response);
									jsonStringHandler();
									handler.sendEmptyMessage(urlType);
								}else{
									JToast.show(getApplicationContext(), response.getString("info"));
								}
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "数据解析失败");
							}
						}

						@Override
						public void onExecute(JSONArray response) {
							super.onExecute(response);
							
							try {
								// On an empty array getJSONObject(0) in jsonArrayHandler throws,
								// the exception is printed, and the message below is still sent.
								if (response.length()==0) {
									isZero=true;
								}
								jsonArrayHandler(response);
								jsonStringHandler();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(urlType);
						}
					});
		} else {
			HttpUtil.get(new_url, new TextHttpResponseHandler("GBK") {
				@Override
				public void onStart() {
					super.onStart();
					progressDialog.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The dialog is only dismissed while the activity is not finishing.
					if (Activity_Finance_Dialog.this != null
							&& !Activity_Finance_Dialog.this.isFinishing()) {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}

				@Override
				public void onCancel() {
					super.onCancel();
					if (Activity_Finance_Dialog.this != null
							&& !Activity_Finance_Dialog.this.isFinishing()) {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					System.out.println("responseBody:" + responseString);
					// Types 2 and 3 use the hand-split text parser; type 4 responses are real JSON
					// arrays and go to jsonHandler2.
					if (urlType != 4 & urlType != 1) {
						jsonHandler(responseString);
						handler.sendEmptyMessage(urlType);
					} else {
						jsonHandler2(responseString);
						handler.sendEmptyMessage(urlType);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
				}
			});
		}
	}


	/**
	 * 数据解析
	 * 
	 * @param arr
	 * @throws JSONException
	 */
	public void jsonArrayHandler(JSONArray arr) throws JSONException {
		// Only the first object in the array is read; any further entries are ignored.
		JSONObject head = null;
		head = arr.getJSONObject(0);
		// keys and vals both hold 18 entries in matching order; the eighth value is an empty
		// string so that label shows as a row with no amount.
		keys = new String[] { "工资月份", "基本工资", "岗位工资", "津贴", "工作天数",
				"满勤天数", "小计", "保险扣税", "养老代扣", "医保代扣", "失业代扣", "公积金代扣",
				"税前应发", "个税代扣", "税后应发", "扣款", "实发", "备注" };
		vals = new String[] { head.getString("wmonth"),
				head.getString("wodjbgz"), head.getString("wodgwgz"),
				head.getString("wodjt"), head.getString("wodgzts"),
				head.getString("wodmqts"), head.getString("wodxj"), "",
				head.getString("wodyldk"), head.getString("wodybdk"),
				head.getString("wodsydk"), head.getString("wodgjjdk"),
				head.getString("wodsqyf"), head.getString("wodgsdk"),
				head.getString("wodshyf"), head.getString("wodkk"),
				head.getString("wosf"), head.getString("wodbz") };
	}

	/**
	 * 数据解析
	 * 
	 * @param obj
	 * @throws JSONException
	 */
	public void jsonObjectHandler(JSONObject obj) throws JSONException {
		// keys and vals both hold 13 entries in matching order; any missing field makes getString
		// throw, leaving the previous keys/vals in place.
		keys = new String[] { "奖金月份", "项目奖金", "项目经理奖金", "管理奖金", "研发奖金",
				"特殊奖金", "学院奖金", "驾驶员奖金", "市场奖金", "TA报销奖金", "应发金额", "扣款",
				"实发奖金" };
		vals = new String[] { obj.getString("jjyf"), obj.getString("xmjj"),
				obj.getString("xmjljj"), obj.getString("gljj"),
				obj.getString("yfjj"), obj.getString("tsjj"),
				obj.getString("xyjj"), obj.getString("jsyjj"),
				obj.getString("scjj"), obj.getString("tabxjj"),
				obj.getString("yfje"), obj.getString("kkje"),
				obj.getString("sfjj") };
		// Kept for dialog_handler, which forwards it to the manager screen.
		id = obj.getString("bodid");
	}

	/**
	 * Parses a non-JSON body by dropping three characters from each end and splitting the rest on
	 * "},{" into a key part and a value part. For example "[[{a,b},{1,2}]]" becomes "a,b},{1,2",
	 * giving rows (a,1) and (b,2).
	 */
	public void jsonHandler(String jsonBody) {
		if (jsonBody.trim().length() > 4) {
			all_list = new ArrayList<ArrayList<String>>();
			String[] dataStrPare = jsonBody.substring(3,
					jsonBody.length() - 3).trim().split("\\},\\{");
			// This local keys shadows the field, so the field is left unchanged by this parser.
			String[] keys = dataStrPare[0].trim().split(",");
			String[] values = dataStrPare.length > 1 ? dataStrPare[1].trim()
					.split(",", -1) : new String[0];
			for (int i = 0; i < keys.length; i++) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(keys[i]);
				list.add(i < values.length ? values[i] : "");
				all_list.add(list);
			}
		} else {
			Toast.makeText(this, "没有找到更多数据!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bodies of four characters or fewer are treated as no data.
	 */
	public void jsonHandler2(String jsonBody) {
		if (jsonBody.trim().length() > 4) {
			try {
				JSONArray jsonArray = new JSONArray(jsonBody);
				jsonArrayHandler(jsonArray);
				jsonStringHandler();
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
		} else {
			Toast.makeText(this, "没有找到更多数据!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds all_list from the keys/vals pair set by the last JSON parser; the loop runs over
	 * vals, so both arrays must be at least that long.
	 */
	public void jsonStringHandler() throws JSONException {
		all_list = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < vals.length; i++) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(keys[i]);
			list.add(vals[i]);
			all_list.add(list);
		}
	}

	/**
	 * The type number is appended to the method name, which is what initNetWork matches on; type 1
	 * uses a different endpoint path from types 2 and 3.
	 */
	public void initDialog(int handler_type, String y, String m) {
		if (handler_type == 1) {
			url = application.HTTP + "phone5_31.do?method=getbonusdetails"
					+ handler_type + "&key=" + application.key + "&year=" + y
					+ "&month=" + m;
		} else {
			url = application.HTTP + "phone.do?method=getbonusdetails"
					+ handler_type + "&key=" + application.key + "&year=" + y
					+ "&month=" + m;
		}
		initNetWork(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing uses the right-slide animation to mirror the left-slide used when opening the
		// manager screen.
		case R.id.left_ActionBar_Button:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}
}
