/*
 * Shows finance details (pay slip, bonus, social insurance, loan record, or a generic name/data
 * list) as label/value rows, parsed from a JSON string passed in the launching Intent. onCreate
 * reads urlType and builds the action bar. getUrl then parses the JSON: the per-type methods fill
 * the parallel keys/vals arrays, and jsonStringHandler pairs them into all_list. A message to
 * detailhandler sets the title and binds an Adapter_Finance_Data to all_list. For types 1, 2 and 6
 * the adapter gets dialog_handler, which opens Activity_Finance_Dialog with the year and month
 * from the first row, or with the two extra JSON strings.
 */
package com.oa.module.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Finance_Data extends SherlockActivity implements View.OnClickListener {

	// 标题栏左图标
	private ImageView left_Button;
	// 标题栏右图标
	private ImageView right_Button;
	// 标题文字
	private TextView tttTextView;
	private JSONObject jsonObject;

	private ListView listView;

	private JProgressDialog progressDialog;
	// 0 名称/数据列表
	// 1 工资
	// 2 奖金
	// 3 社保
	// 6 借款
	private int urlType;

	/**
	 * Parallel arrays: keys[i] is the label shown for vals[i], so each getkeyval method must keep
	 * both in the same order.
	 */
	private String[] keys;
	private String[] vals;
	private String title;
	private String jsonstring;
	/**
	 * Rows of exactly two strings, [label, value]; shared by detailhandler, dialog_handler and
	 * showDialog.
	 */
	private ArrayList<ArrayList<String>> all_list;
	private Adapter_Finance_Data adapter;
	private boolean isZero;
	/**
	 * Only filled for urlType 6, from the Intent extras, and forwarded unchanged by dialog_handler
	 * case 6.
	 */
	private String jsonObject_1;
	private String jsonObject_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_data);

		listView = (ListView) findViewById(R.id.lv_dispatch_data);
		// A missing extra falls back to 1, the pay slip layout.
		urlType = getIntent().getIntExtra("urlType", 1);
		
		initActionBar();
		// On a JSONException the message is printed and no adapter is ever set, so the list stays
		// empty.
		try {
			getUrl();
		} catch (JSONException e) {
			System.out.println("json解析异常");
		}

	}

	public void getUrl() throws JSONException {
		switch (urlType) {
		case 0:
			title = getIntent().getStringExtra("title");
			jsonstring = getIntent().getStringExtra("jsonstring");
			JSONArray jsonArray = new JSONArray(jsonstring);
			getJsonArray(jsonArray);
			// sendEmptyMessage posts to the main looper, so binding runs after onCreate returns,
			// once the action bar views exist.
			detailhandler.sendEmptyMessage(urlType);
			break;
		case 1:
			jsonstring = getIntent().getStringExtra("jsonstring");
			jsonObject = new JSONObject(jsonstring);
			title = "工资单（" + jsonObject.getString("wmonth") + "）";
			getWage(jsonObject);
			jsonStringHandler();
			detailhandler.sendEmptyMessage(1);
			break;
		case 2:
			jsonstring = getIntent().getStringExtra("jsonstring");
			jsonObject = new JSONObject(jsonstring);
			getkeyval_2(jsonObject);
			jsonStringHandler();
			// Row 0 holds the bonus month, so the title reads like "奖金（month value）".
			title = "奖金（" + all_list.get(0).get(1) + "）";
			detailhandler.sendEmptyMessage(2);
			break;
		case 3:
			jsonstring = getIntent().getStringExtra("jsonstring");
			jsonObject = new JSONObject(jsonstring);
			getkeyval_3(jsonObject);
			jsonStringHandler();
			title = "社保（" + all_list.get(0).get(1) + "）";
			detailhandler.sendEmptyMessage(3);
			break;

		case 6:
			jsonstring = getIntent().getStringExtra("jsonstring");
			jsonObject_1 = getIntent().getStringExtra("jsonObject_1");
			jsonObject_2 = getIntent().getStringExtra("jsonObject_2");

			jsonObject = new JSONObject(jsonstring);
			getkeyval_6(jsonObject);
			jsonStringHandler();
			// Uses row 7, the bskr value under "收款人", cut at its first space after trimming; a row
			// list shorter than 8 throws IndexOutOfBoundsException here.
			title = "借款记录（" + all_list.get(7).get(1).trim().split(" ")[0]
					+ "）";
			detailhandler.sendEmptyMessage(6);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始标题栏
	 */
	private void initActionBar() {
		// 加载 ActionBar 布局
		View actionBarView = getLayoutInflater()
				.inflate(R.layout.actionbar, null);

		// 加载点击事件
		actionBarView.setOnClickListener(this);

		// 设置 ActionBar背景 和 最左侧图标
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		// Default home, logo and title are switched off so only the custom view is drawn in the
		// bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		// 设置自定义标题布局
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// 设置左按钮
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setSingleLine(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置标题与左右图标距离
		params.setMargins(80, 0, 80, 0);
		// 设置在父控件中水平、垂直居中
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// 设置标题居中
		tttTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		tttTextView.setTextSize(20);
		tttTextView.setLayoutParams(params);
		// 设置标题为跑马灯
		tttTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A marquee only scrolls while the view is focused; the repeat limit -1 makes it loop
		// forever.
		tttTextView.setFocusable(true);
		tttTextView.setFocusableInTouchMode(true);
		// title is still unset at this point; detailhandler sets the real text after parsing.
		tttTextView.setMarqueeRepeatLimit(-1);
		// 设置标题文字
		tttTextView.setText(title);

		// 设置右按钮
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// INVISIBLE keeps the button's space, so the centred title stays balanced between the two
		// icons.
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 监听标题栏按钮的点击
	 */
	@Override
	public void onClick(View v) {
		// Only the left icon reacts; clicks on the rest of the custom bar fall through to default.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			// Called right after finish so the closing page uses the right-slide animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * json 处理
	 */
	public void jsonHandler(String jsonBody) {
		// The split requires at least two "},{"-separated parts, and the value part needs at least
		// as many comma entries as the key part. Example: "xx{a,b},{1,2}xx" loses three characters
		// at each end, giving "a,b},{1,2", and then rows [a,1] and [b,2].
		if (jsonBody.trim().length() > 4) {
			all_list = new ArrayList<ArrayList<String>>();
			String dataStrPare = jsonBody.substring(3, jsonBody.length() - 3)
					.trim();
			String patten = "\\},\\{";
			String[] dataStrPare2 = dataStrPare.split(patten);

			String[] key = dataStrPare2[0].trim().split(",");
			String[] value = dataStrPare2[1].trim().split(",");
			for (int i = 0; i < key.length; i++) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(key[i]);
				arrayList.add(value[i]);
				all_list.add(arrayList);
			}
		} else {
			Toast.makeText(Activity_Finance_Data.this, "没有找到更多数据!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void jsonStringHandler() throws JSONException {
		all_list = new ArrayList<ArrayList<String>>();
		try {
			// The loop runs over vals.length. If keys is shorter, the catch shows a toast and
			// keeps only the rows built so far.
			for (int i = 0; i < vals.length; i++) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(keys[i]);
				arrayList.add(vals[i]);
				all_list.add(arrayList);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			JToast.show(getApplicationContext(), "服务器传输数据异常");
		}
	}

	// 对工资json进行处理
	public void getWage(JSONObject jsonObject) throws JSONException {
		// Eight labels match the eight wage fields read below, index by index.
		keys = new String[] { "工资月份", "小计", "社保代扣", "个税代扣", "扣款", "税后实发",
				"流水号", "支付日期" };
		vals = new String[] { jsonObject.getString("wmonth"),
				jsonObject.getString("wodxj"), jsonObject.getString("wodsbdk"),
				jsonObject.getString("wodgsdk"), jsonObject.getString("wodkk"),
				jsonObject.getString("wodshsf"), jsonObject.getString("wodlsh"),
				jsonObject.getString("wodzfrq") };
	}

	// 对详情json进行处理
	public void jsonArrayHandler(JSONArray jsonArray) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Only the first array element is read; the empty string fills the "保险扣税" slot, which has
		// no JSON field.
		jsonObject = jsonArray.getJSONObject(0);
		keys = new String[] { "工资月份", "基本工资", "岗位工资", "津贴", "工作天数", "满勤天数",
				"小计", "保险扣税", "养老代扣", "医保代扣", "失业代扣", "公积金代扣", "税前应发", "个税代扣",
				"税后应发", "扣款", "实发", "备注" };
		vals = new String[] { jsonObject.getString("wmonth"),
				jsonObject.getString("wodjbgz"), jsonObject.getString("wodgwgz"),
				jsonObject.getString("wodjt"), jsonObject.getString("wodgzts"),
				jsonObject.getString("wodmqts"), jsonObject.getString("wodxj"),
				"", jsonObject.getString("wodyldk"),
				jsonObject.getString("wodybdk"), jsonObject.getString("wodsydk"),
				jsonObject.getString("wodgjjdk"), jsonObject.getString("wodsqyf"),
				jsonObject.getString("wodgsdk"), jsonObject.getString("wodshyf"),
				jsonObject.getString("wodkk"), jsonObject.getString("wosf"),
				jsonObject.getString("wodbz") };
	}

	/**
	 * Six bonus labels paired with six fields; getString throws JSONException if any field is
	 * missing.
	 */
	public void getkeyval_2(JSONObject jsonObject) throws JSONException {
		keys = new String[] { "奖金月份", "奖金总额(税前)", "代扣税金", "实发金额(税后)", "扣款",
				"累计未发金额(税前)" };
		vals = new String[] { jsonObject.getString("month"),
				jsonObject.getString("jjze"), jsonObject.getString("kksj"),
				jsonObject.getString("sfje"), jsonObject.getString("koukuan"),
				jsonObject.getString("ljwf") };
	}

	/**
	 * Nine social insurance labels paired with nine fields in the same order.
	 */
	public void getkeyval_3(JSONObject jsonObject) throws JSONException {
		keys = new String[] { "月份", "个人缴纳总额", "养老", "医保", "失业", "公积金", "生育",
				"工伤", "包含外服、大病" };
		vals = new String[] { jsonObject.getString("month"),
				jsonObject.getString("memoney"), jsonObject.getString("meyl"),
				jsonObject.getString("meyb"), jsonObject.getString("mesy"),
				jsonObject.getString("megjj"), jsonObject.getString("mesyb"),
				jsonObject.getString("megs"), jsonObject.getString("meqt") };
	}

	public void getkeyval_6(JSONObject jsonObject) throws JSONException {
		// Also stores the object in the field, replacing the one getUrl assigned.
		this.jsonObject = jsonObject;
		keys = new String[] { "借款单号", "借款类别", "借款用途", "借款金额", "已还款金额", "未还款金额",
				"申请人", "收款人", "操作时间", "备注" };
		vals = new String[] { jsonObject.getString("bjkdh"),
				jsonObject.getString("bjklx"), jsonObject.getString("bjkyt"),
				jsonObject.getString("bjkje"), jsonObject.getString("byhkje"),
				jsonObject.getString("bwhkje"), jsonObject.getString("bsqr"),
				jsonObject.getString("bskr"),
				jsonObject.getString("bdate").trim().split(" ")[0],
				jsonObject.getString("bbz") };
	}

	public void getJsonArray(JSONArray jsonArray) throws JSONException {
		all_list = new ArrayList<ArrayList<String>>();

		// Each element must carry both "name" and "data"; the rows keep the array order.
		for (int j = 0; j < jsonArray.length(); j++) {
			ArrayList<String> arrayList = new ArrayList<String>();
			JSONObject jsonObject_temp = jsonArray.getJSONObject(j);
			arrayList.add(jsonObject_temp.getString("name"));
			arrayList.add(jsonObject_temp.getString("data"));
			all_list.add(arrayList);
		}
	}

	public void showDialog() {
		View dview = LayoutInflater.from(this).inflate(R.layout.dialog_finance,
				null);
		ListView dListView = (ListView) dview
				.findViewById(R.id.lv_dispatch_dialog);
		// Always uses the type 3 row layout, whatever urlType is.
		Adapter_Finance_Data dAdapter = new Adapter_Finance_Data(this,
				R.layout.listview_finance_data, all_list, 3, isZero);
		dListView.setAdapter(dAdapter);
		new AlertDialog.Builder(this).setTitle("详情说明").setView(dview)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					// Empty listener: AlertDialog buttons dismiss the dialog by default, so "确定"
					// only closes it.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private Handler detailhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.what is ignored; the type comes from the urlType field.
			tttTextView.setText(title);

			adapter = new Adapter_Finance_Data(Activity_Finance_Data.this,
					R.layout.listview_finance_data, all_list, urlType, isZero);
			// `|` is the non-short-circuit OR; with these int comparisons the result is the same
			// as `||`.
			if (urlType == 2 | urlType == 1 | urlType == 6) {
				adapter.setHandler(dialog_handler);
			}
			listView.setAdapter(adapter);

		}

	};

	private Handler dialog_handler = new Handler() {
		// Each msg.what picks which extras go to Activity_Finance_Dialog, and an unlisted value
		// still starts it with no extras.
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent(Activity_Finance_Data.this,
					Activity_Finance_Dialog.class);
			String year;
			String month;
			switch (msg.what) {
			case 1:
				intent.putExtra("urlType", 1);
				// Splits row 0's value on "年" and "月". "A年B月" gives year "A" and month "B". A
				// value without "年" throws ArrayIndexOutOfBoundsException.
				year = all_list.get(0).get(1).split("年")[0];
				month = all_list.get(0).get(1).split("年")[1].split("月")[0];
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				break;
			case 2:
				intent.putExtra("urlType", 2);
				year = all_list.get(0).get(1).split("年")[0];
				month = all_list.get(0).get(1).split("年")[1].split("月")[0];
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				break;
			case 3:
				intent.putExtra("urlType", 3);
				year = all_list.get(0).get(1).split("年")[0];
				month = all_list.get(0).get(1).split("年")[1].split("月")[0];
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				break;
			case 4:
				intent.putExtra("urlType", 4);
				// Row 0's value itself is passed on as the JSON string.
				intent.putExtra("jsonstring", all_list.get(0).get(1));
				break;
			case 6:
				intent.putExtra("urlType", 6);
				// Forwards the two strings received in the Intent, which are null unless this page
				// was opened with urlType 6.
				intent.putExtra("jsonObject_1", jsonObject_1);
				intent.putExtra("jsonObject_2", jsonObject_2);
				break;
			}

			// The transition is set right after startActivity, so the next page slides in from the
			// left.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

}
