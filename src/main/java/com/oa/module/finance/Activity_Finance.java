/*
 * Shows the user's finance screen: a paged list of this year's account records plus a headline
 * summary of the latest month's totals. onCreate builds the date range and first-page URL, and
 * initNetWork fetches it as type 1, which appends the records to the shared jsonArray, posts
 * handler message 1 to rebuild the list, then requests the totals as type 2. The totals reply
 * fills the total_* fields, and message 2 sizes and formats them before re-posting message 1. A
 * tap at the position just past the loaded records fetches the next page as type 3, while other
 * taps open a detail screen for that record.
 */
package com.oa.module.finance;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Finance extends SherlockActivity implements OnClickListener,OnItemClickListener {

	private TextView tv_finance_month, tv_finance_all, tv_finance_gz, tv_finance_jj, tv_finance_bx;
	private ImageView left_Button;
	private String total_month, total_gongzi, total_jiangjin, total_qita, total_total;
	private ListView listView;
	/**
	 * Latched: any empty array reply sets it to true and nothing clears it; every adapter built by
	 * message 1 receives it.
	 */
	private boolean isZero = false; // 判断是否返回了大于0的值

	private Adapter_Finance adapter;
	/**
	 * Accumulates records from every page in arrival order; list positions index straight into it.
	 */
	private JSONArray jsonArray;

	/**
	 * 1-based page number; raised before a load-more request and lowered again if that request
	 * fails.
	 */
	private int page;
	/**
	 * Query range from January 1 of the current year through today, both in yyyy-MM-dd form, set
	 * by initView.
	 */
	private String sdate, edate;
	private String url;

	private OA_Application application;

	/**
	 * Width limit for the headline total: screen width after px2dip, minus 80; the shrink loop in
	 * message 2 compares against it.
	 */
	private int mTextviewMaxWidth;

	private int mTextviewWidth;

	private ImageView right_Button;
	
	/**
	 * Order matters: initView must set sdate and edate before getUrl reads them, and getScreenSize
	 * must set mTextviewMaxWidth before the totals reply reaches message 2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = OA_Application.getInstance();
		JProgressDialog.createDialog(this);
		UseTimes.setTimes(this, "wodecaiwu");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance);
		tv_finance_month = (TextView) findViewById(R.id.tv_finance_month);
		tv_finance_all = (TextView) findViewById(R.id.tv_finance_all);
		tv_finance_gz = (TextView) findViewById(R.id.tv_finance_gz);
		tv_finance_jj = (TextView) findViewById(R.id.tv_finance_jj);
		tv_finance_bx = (TextView) findViewById(R.id.tv_finance_bx);
		listView = (ListView) findViewById(R.id.lv_finance); 
		jsonArray = new JSONArray();
		page = 1;
		Calendar.getInstance();
		initActionBar();
		initView();
		getScreenSize();
		getUrl(page);
		initNetWork(url, 1);
	}

	/**
	 * sdate joins the current year with -01-01, and edate is today's full date, so the range grows
	 * through the year.
	 */
	public void initView() {
		Date dt = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		sdate = sdf1.format(dt) + "-01-01";
		edate = sdf2.format(dt);
	}

	private void initActionBar() {
		LayoutInflater inflater = getLayoutInflater();
		View actionBarView = inflater.inflate(R.layout.actionbar_righttext, null);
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

		TextView title = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		title.setText("我的财务");
		
		TextView textView = (TextView) actionBarView.findViewById(R.id.right_ActionBar_TextView);
		textView.setOnClickListener(this);
	}

	/**
	 * Message 1 rebuilds the adapter over the whole accumulated jsonArray and stretches the
	 * ListView to its children's height; message 2 renders the totals and then posts message 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new Adapter_Finance(Activity_Finance.this, R.layout.listview_finance, jsonArray, isZero);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(Activity_Finance.this);
				ListViewItemHeightUtil.setListViewHeightBasedOnChildren(listView);
				break;
			case 2:
				tv_finance_month.setText(total_month + "月");
				
				Rect bounds = new Rect();
				TextPaint textPaint = tv_finance_all.getPaint();
				textPaint.setTextSize(tv_finance_all.getTextSize());
				textPaint.getTextBounds(total_total, 0, total_total.length(), bounds);
				// Measured width goes through px2dip so it is in the same unit as
				// mTextviewMaxWidth.
				mTextviewWidth = ImageUtils.px2dip(Activity_Finance.this, textPaint.measureText(total_total));
				
				// shrink the total amount's text until it fits the available width
				int textSize = ImageUtils.dip2px(Activity_Finance.this, 70f);
				// Starts from dip2px(70) and drops 2 units per pass; the final size is applied
				// with COMPLEX_UNIT_PX because it was computed in that unit.
				while (mTextviewWidth > mTextviewMaxWidth)
				{
					textSize = textSize - 2;
					textPaint.setTextSize(textSize);
					mTextviewWidth = ImageUtils.px2dip(Activity_Finance.this, textPaint.measureText(total_total));
				}
				tv_finance_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
				tv_finance_all.setText(compute(total_total));
				tv_finance_jj.setText("奖金："+compute(total_jiangjin));
				tv_finance_gz.setText("工资："+compute(total_gongzi));
				tv_finance_bx.setText("其他："+compute(total_qita));
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * type 1 is the first page and chains the totals request, type 2 is the totals request whose
	 * reply arrives as a JSONObject, and type 3 is a later page; an array reply with type 2 only
	 * affects isZero.
	 */
	public void initNetWork(final String url, final int type) {
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_Finance.this, application.Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					getDate(response);
					handler.sendEmptyMessage(2);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "获取数据失败");
				}
			}

			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					if (response.length() == 0) {
						isZero = true;
					}
					if (type == 1) {
						setJsonArray(response);
						handler.sendEmptyMessage(1);
						// The totals are requested only after the first page has been appended, so
						// message 2's re-post of message 1 shows the same records.
						initNetWork(getTotalUrl(), 2);
					}
					if (type == 3) {
						setJsonArray(response);
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Undoes the increment made in onItemClick so the next load-more tap asks for the
				// same page again.
				if (type == 3) {
					page--;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right_ActionBar_TextView:
			Intent intent = new Intent(this, Activity_Finance_Suggestion_List.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the field url instead of returning it; callers read url right after. Pages hold 15
	 * records.
	 */
	public void getUrl(int page) {
		url = application.HTTP + "phone5_0.do?method=getaccounts&key=" + application.key + "&sdate=" + sdate + "&edate=" + edate + "&pagesize=" + 15 + "&page=" + page;
	}

	public String getTotalUrl() {
		String totalUrl = application.HTTP + "phone5_0.do?method=getLatestFinance&key=" + application.key;
		return totalUrl;
	}

	/**
	 * Each image id maps to a function_type of 1, 2, 3 or 6; any other id still opens the screen
	 * without that extra.
	 */
	public void myClick(View view){
		Intent intent = new Intent(this,Activity_Finance_Listview.class);
		switch (view.getId()) {
		case R.id.img_finance_zi:
			intent.putExtra("function_type", 1);
			break;
		case R.id.img_finance_jiang:
			intent.putExtra("function_type", 2);
			break;
		case R.id.img_finance_she:
			intent.putExtra("function_type", 3);
			break;
		case R.id.img_finance_jie:
			intent.putExtra("function_type", 6);
			break;
		default:
			break; 
		} 
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,Activity_Finance_Listview.class);
		// A position equal to the number of loaded records falls just past the last record and
		// means "load more".
		if (position == jsonArray.length()) {
			page++;
			getUrl(page);
			initNetWork(url, 3);
		}else {
			try {
				intent.putExtra("function_type", 0);
				// Each record must carry Lscode, date and type strings; if any is missing, a toast
				// is shown and no screen opens.
				intent.putExtra("id", jsonArray.getJSONObject(position).getString("Lscode"));
				intent.putExtra("date", jsonArray.getJSONObject(position).getString("date"));
				intent.putExtra("type", jsonArray.getJSONObject(position).getString("type"));
			} catch (JSONException e) {
				JToast.show(getApplicationContext(), "获取数据错误");
				return;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Appends rather than replaces; if element i is not an object, the elements before it stay
	 * appended.
	 */
	public void setJsonArray(JSONArray response) throws JSONException {
		for (int i = 0; i < response.length(); i++) {
			jsonArray.put(response.getJSONObject(i));
		}
	}

	/**
	 * All five keys are required, and any missing one aborts with JSONException; values stay as
	 * raw strings for measuring and compute.
	 */
	public void getDate(JSONObject jsonObject) throws JSONException {
		total_month = jsonObject.getString("month");
		total_gongzi = jsonObject.getString("salary");
		total_jiangjin = jsonObject.getString("bonus"); 
		total_qita = jsonObject.getString("reimbursement");
		total_total = jsonObject.getString("total");
	}

	/**
	 * Rounds half-up to two places, but the trip through double drops trailing zeros, e.g.
	 * "1234.5" becomes 1234.50, then prints "1234.5"; "0.125" gives "0.13". The input must parse
	 * as a BigDecimal.
	 */
	public String compute (String temp){
		BigDecimal bigDecimal = new BigDecimal(temp);
		double d = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return new StringBuilder().append(d).toString(); 
	}

	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// For example, if px2dip turns the screen width into 360, the limit is 280.
		mTextviewMaxWidth = ImageUtils.px2dip(this, mScreenWidth) - 80;
	}
}
