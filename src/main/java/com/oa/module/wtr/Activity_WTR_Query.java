/*
 * Shows one month of records as a 42-cell calendar grid, colours each day by the wstate of its
 * records, and opens an editor screen or a chooser dialog when a day is tapped. When the screen
 * resumes or a month arrow is pressed, refresh asks the server for the month held in toYear and
 * toMonth. The answer is grouped by wdate into wtrDataOfMonth, turned into listDataByDate, laid
 * onto the grid cells by getMonthInfo, and shown through a new CalendarGridAdapter. The adapter
 * reads wtrDataOfMonth, toYear and toMonth directly from the activity, so those fields must be set
 * before the adapter is rebuilt. The application's notiming value ("1" or "2") chooses both the
 * request path and whether Activity_WTR_NotStandard or Activity_WTR_Standard is opened.
 */
package com.oa.module.wtr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.JSONDataHelper;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WTR_Query extends SherlockActivity implements View.OnClickListener{
	/**
	 * Holds the last array received from the server. It is replaced on every successful answer,
	 * including an empty one.
	 */
	JSONArray jsonArray;
	private ImageView left_Button,right_Button,min_ImageView,max_ImageView;
	/**
	 * 显示日历的GridView
	 */
	private GridView calendar_GridView;
	/**
	 * GridView需要的adapter
	 */
	private CalendarGridAdapter adapter;
	/**
	 * 系统日历的对象
	 */
	Calendar today_Calendar;
	/**
	 * 日历中显示的天数（42天）
	 */
	private static final int NUMS = 42;
	/**
	 * 列举的数据
	 */
	private List<HashMap<String, Object>> dataList;
	/**
	 * 当前显示的年，月，以及当天的日；当月的天数用正常颜色显示，其他天数用灰色进行显示 通过dataList代表是否是当月要显示的天数
	 */
	private int toMonth,toYear,toDay;
	
	private TextView  date_TextView;
	/**
	 * Rows of the current answer, as maps. getMonthInfo matches them to cells by their "wdate"
	 * value. The list starts empty, so the first grid drawn in initView has no wtr_info on any
	 * cell.
	 */
	private List<HashMap<String, Object>> listDataByDate;
	/**
	 * The chooser dialog for a day with several records. initDialog replaces it on every call, and
	 * both of its listeners dismiss whichever dialog this field holds at that moment.
	 */
	private Dialog dialogDindan1;
	
	 /**
	  * Maps a date string to every record for that date, as built by getWtrDataInfo. getView and
	  * the day click listener both read this field at call time, not the copy passed to the
	  * adapter constructor.
	  */
	 private HashMap<String, ArrayList<JSONObject>> wtrDataOfMonth;
	/**
	 * 每个item的间隔
	 */
	private static final int SPACING = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		progressDialog = JProgressDialog.createDialog(this);
		UseTimes.setTimes(this,"mywtr");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wtr_query);
		initActionBar();
		initView();
	}
	/**
	 * Sets today's year and month as the starting page, sizes the grid to the screen width, and
	 * shows an empty month grid until the first server answer arrives through onResume.
	 */
	private void initView() {
		today_Calendar = Calendar.getInstance();
		today_Calendar.setTimeInMillis(System.currentTimeMillis());
		toYear = today_Calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added. toMonth therefore runs from 1 to 12,
		// which is the value shown in the header and sent in the request. Calls to getMonthInfo
		// and Calendar.set subtract the one again.
		toMonth = today_Calendar.get(Calendar.MONTH) + 1;
		toDay = today_Calendar.get(Calendar.DAY_OF_MONTH);
		max_ImageView = (ImageView) findViewById(R.id.max_ImageView);
		min_ImageView = (ImageView) findViewById(R.id.min_ImageView);
		date_TextView = (TextView) findViewById(R.id.date_TextView);

		min_ImageView.setOnClickListener(this);
		max_ImageView.setOnClickListener(this);

		calendar_GridView = (GridView) findViewById(R.id.calendar_GridView);
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();// 当前屏幕的宽
		ViewGroup.LayoutParams params = calendar_GridView.getLayoutParams();

		// 动态设置
		params.height = (width - dip2px(this,40))*6 / 7;
        System.out.println(params.height);

		calendar_GridView.setLayoutParams(params);
		max_ImageView.setOnClickListener(this);
		min_ImageView.setOnClickListener(this);
		date_TextView.setText(new StringBuilder().append(toYear).append("年")
				.append(toMonth).append("月 ").toString());

		listDataByDate = new ArrayList<HashMap<String, Object>>();
		// getMonthInfo takes a month counted from 0, hence toMonth - 1.
		dataList = getMonthInfo(toYear, toMonth - 1, listDataByDate);
		wtrDataOfMonth = new HashMap<String, ArrayList<JSONObject>>();
		adapter = new CalendarGridAdapter(Activity_WTR_Query.this, dataList,wtrDataOfMonth,calendar_GridView);
		calendar_GridView.setAdapter(adapter);
		
	}

	/**
	 * 日历Adapter
	 */
	private class CalendarGridAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<HashMap<String, Object>> data;
		private GridView gridView;
		public CalendarGridAdapter(Context context, List<HashMap<String, Object>> data,HashMap<String,ArrayList<JSONObject>> wtrData,GridView gridView) {
			this.data = data;
			this.gridView=gridView;
			layoutInflater = LayoutInflater.from(context);
			// The wtrData argument is only printed here. Colouring and clicks look records up
			// through the activity's wtrDataOfMonth field.
			System.out.println("审查wtrData:"+wtrData);
		}
		@Override
		public int getCount() {

			// The count is always 42, whatever the size of data, so data must hold at least NUMS
			// entries. getMonthInfo always builds exactly that many.
			return NUMS;
		}

		@Override
		public Object getItem(int position) {
			// 返回当前索引的对象
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 返回当前索引
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 补充每日的信息
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.wtr_calendar_item,
						null);
			}
			final HashMap<String, Object> map = data.get(position);
			System.out.println("map ------wtr -- -: " + map);
			final TextView dayBtn = (TextView) convertView
					.findViewById(R.id.calendar_item_day_v);
			ImageView background = (ImageView) convertView.findViewById(R.id.calendar_item_day_background); 
			// "type" is set by getMonthInfo to "pre", "cur" or "next". Only "cur" days of the
			// shown month are coloured and get a click listener.
			if (map.get("type").equals("cur")) {
				// 日历中当前显示月的天数
				dayBtn.setText((String) map.get("value"));
				// Splits the grid's height, minus SPACING, into six equal rows. Example: a grid
				// 822px high gives (822 - 12) / 6 = 135px per cell.
				dayBtn.setHeight((gridView.getHeight()-SPACING)/6);
				// The one row that getMonthInfo matched to this day, or null when no record has
				// this date.
				final HashMap<String, Object> jsonMap = (HashMap<String, Object>) map.get("wtr_info");
				final String nowday=(String) map.get("value");
				if (jsonMap != null) {
					Log.i("WtrLog", jsonMap.toString());
					if(jsonMap.get("wstate")!=null){
						//黄色--未填写周报      灰色--无需填写周报
						//蓝色--未完成周周报    红色--未填写日报-  绿色--日报填写了
						String wtrState = jsonMap.get("wstate").toString();
						// The record's own wdate is the key into wtrDataOfMonth, where all records
						// for that date are grouped.
						String todayDate = jsonMap.get("wdate").toString();
						//重点~~~哪一天有几个状态~~~~~~~
					    ArrayList<JSONObject> todayWtrData = new ArrayList<JSONObject>();
						if(wtrDataOfMonth.containsKey(todayDate)) {
							todayWtrData = 
								wtrDataOfMonth.get(todayDate);
							System.out.println("today's wtr info is  '"+wtrDataOfMonth.get(todayDate).toString());
							System.out.println("size :"+wtrDataOfMonth.get(todayDate).size());
						}
						
						// When a date has more than one record, one combined colour is chosen by
						// selectColor. When "blue" comes back, none of the branches matches, so
						// the background and image stay as they were.
						if(todayWtrData.size()>1){
							String color = selectColor(todayWtrData);
							if(color.equals("red")){
								background.setImageResource(R.drawable.red_wtr);
								convertView.setBackgroundResource(R.color.red_c);
							}else if(color.equals("yellow")){
								background.setImageResource(R.drawable.yellow_wtr);
								convertView.setBackgroundResource(R.color.yellow_c);
							}else if(color.equals("green")){
								background.setImageResource(R.drawable.green_wtr);
								convertView.setBackgroundResource(R.color.green_c);
							}
						}else{
							// With a single record, wstate codes 1 to 5 pick the background colour
							// from the legend above. Any other code leaves the background
							// unchanged.
							if(wtrState.trim().equals("1")){
								convertView.setBackgroundResource(R.color.yellow_c);
							}else if(wtrState.trim().equals("2")){
								convertView.setBackgroundResource(R.color.gray_c);
							}else if(wtrState.trim().equals("3")){
								convertView.setBackgroundResource(R.color.blue_c);
							}else if(wtrState.trim().equals("4")){
								convertView.setBackgroundResource(R.color.red_c);
							}else if(wtrState.trim().equals("5")){
								convertView.setBackgroundResource(R.color.green_c);
							}
						}
					  }
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println(" year"+toYear+"  month : "+toMonth);
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.YEAR, toYear);
						// Calendar months count from 0. toYear and toMonth are read when the cell
						// is tapped, not when it was drawn.
						ca.set(Calendar.MONTH, toMonth-1);
						// A day with a report is looked up by its own wdate, so a tap before the
						// next month's answer arrives still finds it. Other days rebuild the date
						// from toYear and toMonth in the yyyy-MM-dd form.
						ca.set(Calendar.DAY_OF_MONTH, Integer.parseInt(nowday));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String todayDate = jsonMap != null && jsonMap.get("wdate") != null ? jsonMap.get("wdate").toString().trim() : format.format(ca.getTime());
						System.out.println("today is '"+todayDate);
					    ArrayList<JSONObject> todayWtrData = new ArrayList<JSONObject>();
						if(wtrDataOfMonth.containsKey(todayDate)) {
							todayWtrData = 
									wtrDataOfMonth.get(todayDate);
							System.out.println("today's wtr info is  '"+wtrDataOfMonth.get(todayDate).toString());
							System.out.println("size :"+wtrDataOfMonth.get(todayDate).size());
						}
						// If wstate is neither 2 nor 3, the day's existing records are opened. If
						// wstate is 3, a new entry is started for this date. Otherwise, including
						// when the cell has no record, only a toast is shown.
						if(jsonMap!=null&&jsonMap.get("wstate")!=null
								&&
								(!jsonMap.get("wstate").toString().trim().equals("2")&&!jsonMap.get("wstate").toString().trim().equals("3"))){
							try {
								// Several records on this date are offered in the chooser dialog.
								// A single record is passed as JSON text in the "modify" extra.
								if(todayWtrData.size()>1){
										initDialog(todayWtrData,todayDate,jsonMap.get("wdate").toString());
								}else{
										// Because "1" and "2" are the only values handled, any
										// other notiming value makes the tap do nothing.
										if(OA_Application.getInstance().notiming.equals("1")){
											Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_NotStandard.class);
											intent.putExtra("modify", todayWtrData.get(0).toString());
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										}else if(OA_Application.getInstance().notiming.equals("2")){
											Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_Standard.class);
											intent.putExtra("modify", todayWtrData.get(0).toString());
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										}
								}
							} catch (JSONException e) {
								JToast.show(getApplicationContext(), "Json数据格式异常");
								
							}
							
						}else if(jsonMap!=null&&jsonMap.get("wstate")!=null
								&&jsonMap.get("wstate").toString().trim().equals("3")){
							// Both intents are built, and notiming decides which one starts. The
							// date extras are added only when the record carries a wdate, and no
							// transition animation is set on this path.
							Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_Standard.class);
							Intent intent1 = new Intent(Activity_WTR_Query.this,Activity_WTR_NotStandard.class);
							if(jsonMap.get("wdate")!=null){
								intent.putExtra("wdate", jsonMap.get("wdate").toString());
								intent.putExtra("date", todayDate);
								intent1.putExtra("date", todayDate);
								intent1.putExtra("wdate", jsonMap.get("wdate").toString());
							}
							if(OA_Application.getInstance().notiming.equals("1")){
								 
								startActivity(intent1);
							}
							if(OA_Application.getInstance().notiming.equals("2")){
								startActivity(intent);
							}
						}
						else {
							Toast.makeText(Activity_WTR_Query.this, "所选日期无数据!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			else {
				// 日历中当前月未显示的天数
				dayBtn.setText((String) map.get("value"));
				// Days of the previous or next month are greyed out and get no click listener in
				// this branch.
				dayBtn.setTextColor(getResources().getColor(R.color.gray));
				dayBtn.setHeight((gridView.getHeight()-SPACING)/6);
			}
			return convertView;
		}
		/**规则 根据确定的日期里有多个周志时 判定其颜色
		 * 红色--未填写日报 
		 * 绿色--日报填写了
		 * 蓝色--未完成周周报
		 * 黄色--未填写周报 
		 */
		private String selectColor(ArrayList<JSONObject> todayWtrData) {
			try {
				for(int i=0;i<todayWtrData.size();i++){
					if(todayWtrData.get(i).getString("wstate").equals("4")){
						return "red";
					}
				}
				for(int i=0;i<todayWtrData.size();i++){
					if(todayWtrData.get(i).getString("wstate").equals("1")){
						return "yellow";
					}
				}
				for(int j=0;j<todayWtrData.size();j++){
					if(todayWtrData.get(j).getString("wstate").equals("5")){
						return "green";
				   }
			   }
				
			} catch (JSONException e) {
				JToast.show(getApplicationContext(), "Json数据格式错误");
			}
			return "blue";
		}
	}

	/*
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. Example: 40dp at density 2.75
		// gives 110 + 0.5 = 110.5, which becomes 110.
		return (int) (dpValue * scale + 0.5f);
	}

	// 设置actionBar
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("我的日报");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_add_wtr);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.VISIBLE);

	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_ActionBar_Button:
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
			String date = format.format(new Date());
			if(OA_Application.getInstance().notiming.equals("1")){
				Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_NotStandard.class);
				intent.putExtra("date", date);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if(OA_Application.getInstance().notiming.equals("2")){
				Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_Standard.class);
				intent.putExtra("date", date);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.min_ImageView:
			// Stepping back from month 1 wraps to month 12 of the previous year, and stepping
			// forward from month 12 wraps to month 1 of the next year, so toMonth stays between 1
			// and 12.
			if (toMonth == 1) {
				toYear--;
				toMonth = 12;
			} else {
				toMonth--;
			}
			date_TextView.setText(new StringBuilder().append(toYear).append("年")
					.append(toMonth).append("月").toString());
			refresh();
			break;
		case R.id.max_ImageView:
			if (toMonth == 12) {
				toYear++;
				toMonth = 1;
			} else {
				toMonth++;
			}
			date_TextView.setText(new StringBuilder().append(toYear).append("年")
					.append(toMonth).append("月").toString());
			refresh();

			break;
		default:
			break;
		}
	}

	
	/**
	 * Splits the array into runs of records whose trimmed wdate matches and stores each run under
	 * that date. This relies on records of the same date being adjacent. Example: [d1, d1, d2]
	 * gives {d1: [a, b], d2: [c]}, while [d1, d2, d1] leaves only the third record under d1,
	 * because a later run replaces the earlier one. An empty array gives an empty map.
	 */
	private HashMap<String, ArrayList<JSONObject>> getWtrDataInfo(
			JSONArray jsonArr) {
		/**将每天的wtr按日期分组，以日期为主键放入集合
		 * 比如：date="yyyy-MM-dd";
		 * HashMap<date,ArrayList<JSONObject>>
		 */
		HashMap<String, ArrayList<JSONObject>> wtrInfo = new HashMap<String, ArrayList<JSONObject>>();
		String tmpDate = "";
		ArrayList<JSONObject> dateList = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj;
				jsonObj = jsonArr.getJSONObject(i);
				String curDate = jsonObj.getString("wdate").trim();

				if (i == 0) {
					tmpDate = curDate;
				} else {
					if (!tmpDate.equals(curDate)) {
						wtrInfo.put(tmpDate, dateList);
						dateList = new ArrayList<JSONObject>();
						tmpDate = curDate;
					}
				}
				dateList.add(jsonObj);
				// The final run is stored only on the last index. A JSONException part-way through
				// therefore returns only the runs already closed.
				if (i == jsonArr.length() - 1) {
					wtrInfo.put(curDate, dateList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return wtrInfo;
	}
	/**
	 * 
	 * @param year
	 *            请求数据年份
	 * @param month
	 *            请求数据月份
	 * @param json
	 *            根据请求数据刷新数据
	 * @return 刷新数据
	 */
	private List<HashMap<String, Object>> getMonthInfo(int year, int month,
			List<HashMap<String, Object>> json) {

		int j = 1;
		List<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.set(year, month, 1);	//当前月						  
		// DAY_OF_WEEK is 1 for Sunday, so this is the number of leading cells taken by the
		// previous month.
		int preDays = tmpCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Day 0 of the next month rolls back to the last day of this month, which gives the
		// month's length. The next set does the same for the previous month.
		tmpCalendar.set(year, month + 1, 0);
		int days = tmpCalendar.get(Calendar.DATE);
		tmpCalendar.set(year, month, 0);
		int preMonthDays = tmpCalendar.get(Calendar.DATE);
		// Example: a 30-day month whose 1st is a Wednesday, after a 31-day month, gives preDays 3.
		// Cells 0 to 2 show 29 to 31, cells 3 to 32 show 1 to 30, and cells 33 to 41 show 1 to 9.
		for (int i = 0; i < NUMS; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i < preDays) {
				map.put("type", "pre");
				map.put("value", (preMonthDays - preDays) + i + 1 + "");

			} else if (i >= preDays && i < (preDays + days)) {
				map.put("type", "cur");
				map.put("value", (i - preDays) + 1 + "");
			} else {
				map.put("type", "next");
				map.put("value", j + "");
				j++;
			}
			// 补充数据
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
			// Day offsets at or below 0, or past the month's end, roll into the neighbouring
			// months. Pre and next cells can therefore be matched to records of those dates too,
			// although getView ignores them.
			GregorianCalendar curDate = new GregorianCalendar(year, month, (i - preDays) + 1);
			Date currentDate = curDate.getTime();
			
			int size = json.size();
			for (int c = 0; c < size; c++) {
				// If parsing fails, jsonDate keeps the current instant, which is compared instead
				// of a parsed midnight.
				Date jsonDate = new Date();
				String time = (String) json.get(c).get("wdate");
				
					try {
						jsonDate = format.parse(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				// Both sides are midnight of a calendar day in the default time zone, so equal
				// dates compare equal. The first matching row wins.
				if (jsonDate.equals(currentDate)) {
					map.put("wtr_info", json.get(c));
					break;
				}
				if (c == size - 1) {
					map.put("wtr_info", null);
				}
			}
			res.add(map);
		}
		return res;
	}
	JProgressDialog progressDialog;
	/** 
	 * 根据日期加载对应的周志数据
	 * @param key 用户登录标识
	 * @param month 请求数据--月份
	 * @param year  请求数据--年份
	 */
	private void initNetWork(final String key, int month ,int year) {
		String url = null;
		if(OA_Application.getInstance().notiming.equals("1")){
			url = OA_Application.getInstance().HTTP + "phone4.do?method=getmywtr&key="+OA_Application.getInstance().key
					+ "&year=" + year + "&month=" + month;
		}else if(OA_Application.getInstance().notiming.equals("2")){
			url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr&key="+OA_Application.getInstance().key
					+ "&year=" + year + "&month=" + month;
		}
		HttpUtil.get(url,new MyJsonResponseHandler(url,this,OA_Application.getInstance().Charset){
			
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				System.out.println(response);
				
				jsonArray = response;
				// Both branches rebuild the same way and differ only in the toast. wtrDataOfMonth
				// is replaced before the new adapter is attached because the adapter reads that
				// field.
				if (jsonArray.length() > 0) {
					wtrDataOfMonth = getWtrDataInfo(jsonArray);
					listDataByDate = JSONDataHelper.jsonArr2List(jsonArray);
					dataList = getMonthInfo(toYear, toMonth - 1,listDataByDate);
					adapter = new CalendarGridAdapter(Activity_WTR_Query.this,
							dataList,wtrDataOfMonth,calendar_GridView);
					calendar_GridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(Activity_WTR_Query.this, R.string.nodataincurretnmonth, Toast.LENGTH_SHORT)
							.show();
					wtrDataOfMonth = getWtrDataInfo(jsonArray);
					listDataByDate = JSONDataHelper.jsonArr2List(jsonArray);
					dataList = getMonthInfo(toYear, toMonth - 1,listDataByDate);
					adapter = new CalendarGridAdapter(Activity_WTR_Query.this,
							dataList,wtrDataOfMonth,calendar_GridView);
					calendar_GridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				// On failure only a message is shown, and the grid keeps whatever it showed
				// before.
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}
		});
		
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes records added or changed in the editor screens show up
		// after returning.
		refresh();
		super.onResume();
	}

	private void refresh(){
		System.out.println("refresh");
		initNetWork(OA_Application.getInstance().key,toMonth,toYear);
		
	}
	/**初始化对话框日报集合*/
	protected void initDialog(final ArrayList<JSONObject> todayWtrData, final String todayDate, final String wdate) throws JSONException {
		//初始化对话框
		//加载布局	
		View sViewDindan1 = LayoutInflater.from(this).inflate(R.layout.item_wtrselect_listview, null);
		ListView listView = (ListView) sViewDindan1.findViewById(R.id.wtr_ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(OA_Application.getInstance().notiming.equals("1")){
					Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_NotStandard.class);
					intent.putExtra("modify", todayWtrData.get(position).toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(OA_Application.getInstance().notiming.equals("2")){
					Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_Standard.class);
					intent.putExtra("modify", todayWtrData.get(position).toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				dialogDindan1.dismiss();
			}});
		
		TextView date_TextView = (TextView) sViewDindan1.findViewById(R.id.date_TextView);
		date_TextView.setText(todayDate);
		Button addWTR_Button =  (Button) sViewDindan1.findViewById(R.id.addWTR_Button);
		addWTR_Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(OA_Application.getInstance().notiming.equals("1")){
					Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_NotStandard.class);
					intent.putExtra("date", todayDate);
					intent.putExtra("wdate", wdate);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(OA_Application.getInstance().notiming.equals("2")){
					Intent intent = new Intent(Activity_WTR_Query.this,Activity_WTR_Standard.class);
					intent.putExtra("date", todayDate);
					intent.putExtra("wdate", wdate);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				dialogDindan1.dismiss();
			}});
		Adapter_Wtr_ListView adapter = new Adapter_Wtr_ListView(todayWtrData, this);
		listView.setAdapter(adapter);
		
		dialogDindan1 = new Dialog(this, R.style.dialog_cicle);
		dialogDindan1.setContentView(sViewDindan1);// 设置对话框布局
		listView.setCacheColorHint(0);
		// 以下的位置大小的设置放在setContentView之后
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		// With centred gravity, these offsets move the dialog from the centre: 0 horizontally and
		// 10dp down, at a width of 320dp.
		lp.y = dip2px(this, 10); // 新位置Y坐标
		lp.width = dip2px(this, 320); // 宽度
		dialogWindow.setAttributes(lp);

		dialogDindan1.show();
		System.out.println("初始化对话框");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only Back is reported as handled. It finishes with the same slide animation as the
		// left action-bar button.
		return true;
	}

}
