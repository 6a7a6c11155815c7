/*
 * Lists stored car-use records from an ORMLite table and lets the user add a record, open one, or
 * clear the submitted ones. Each onStart binds views in init and reloads them in initDate.
 * initDate first runs NowTime, which stamps the current time and calls Delete, where initDaojishi
 * removes unsubmitted records that started more than three days ago. It then places unsubmitted
 * records first and submitted ones after them, newest first, and hands that list to Adapter_caruse
 * with a Handler that updates the count label. Tapping a row opens Activity_CarDetails with that
 * bean and the network type found by NetType.
 */
package com.oa.module.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.CarUserBean3;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 用车记录主界面
 */
public class Activity_Caruser extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageView left_Button;
	private ImageView right_Button;
	private LinearLayout linearLayout;
	
	private List<HashMap<String, String>> list;
	private HashMap<String, String> map;
	private ListView listView;
	/**
	 * Rebuilt on every initDate so that it always wraps the current carlist.
	 */
	Adapter_caruse adapter;
	private NetworkInfo ni;
	
	private LinearLayout btn_newcar;

	/**
	 * Start time of the record Delete is checking.
	 */
	private String timedata;
	/**
	 * Current time as "yyyy-MM-dd HH:mm:ss", set by NowTime just before Delete compares each start
	 * time against it.
	 */
	String timelimit;
	private Button delete_Button;
	
	/**
	 * Round-tripped through Activity_NewCar: sent as the "type" extra and replaced by the result's
	 * value, which defaults to true when absent.
	 */
	private boolean type;
	/**
	 * "wifi" or "mobile" from NetType; stays null with no active network or with another
	 * connection type, and is passed to the details screen as is.
	 */
	private String internet;
	private TextView tv_car_number;
	private Handler handler;
	private Dao<CarUserBean3,Integer> dao ;
	private String key;
	private CarUserBean3 bean;
	private List<CarUserBean3> carlist;
	private List<CarUserBean3> carlistc;
	private List<CarUserBean3> carlista = new ArrayList<CarUserBean3>();
	private List<CarUserBean3> carlistb = new ArrayList<CarUserBean3>();
	/**
	 * Output of initDaojishi: the seconds difference the sort reads, or scratch space in the age
	 * check.
	 */
	int result_double;
	int max, min, mid;
	/**
	 * Screen width in pixels, handed to the adapter.
	 */
	int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caruser_main);
		
		DisplayMetrics dm = new DisplayMetrics(); //获取手机分辨率
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  width = dm.widthPixels;
		try {
			//得到CarUserBean3的操作对象
			dao = OA_Application.getInstance().getDataHelper_Car().getDao(CarUserBean3.class);
		} catch (SQLException e) {
			// On failure the screen is closed.
			Toast.makeText(this, "数据库初始化失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		isNet();
		NetType();
		initActionBar();
	}

	// 初始化View
	public void init() {
		delete_Button = (Button) findViewById(R.id.delete_Button);
		btn_newcar = (LinearLayout) findViewById(R.id.btn_newcar);
		btn_newcar.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_car);
		//声明一个TextView，用来显示车用用车记录总数
		tv_car_number = (TextView) findViewById(R.id.tv_caruse_number);

		delete_Button.setOnClickListener(this);
	}

	public void initDate() {
		 try {
			// 得到所有用车信息
			 carlist = new ArrayList<CarUserBean3>();
			carlist = dao.queryBuilder().query();
			// Submitted records are those with colorupdate "yes"; their count alone decides
			// whether the clear button shows.
			List<CarUserBean3> carlist3=dao.queryBuilder().where().eq("colorupdate", "yes").query();
			if(carlist.size()!=0){
				if(carlist3.size()==0){
					delete_Button.setVisibility(View.GONE);
				}else{
					delete_Button.setVisibility(View.VISIBLE);
				}
			SharedPreferences abc = getSharedPreferences("key", Context.MODE_PRIVATE);
			// Purges stale unsubmitted rows before the table is read again below, so deleted rows
			// never reach the adapter.
			NowTime();
			carlist = dao.queryBuilder().query();
			key = abc.getString("key", "");
			carlista=new ArrayList<CarUserBean3>();
			//取出所有已提交的记录
			for(int i=0;i<carlist.size();i++){
				// Example: for [no, yes, no], the yes at index 1 is moved out and i steps back to
				// 1, so the element that shifted into index 1 is still checked.
				if(carlist.get(i).getColorupdate().equals("yes")){
					carlista.add(carlist.get(i));
					System.out.println("carlist"+carlist.get(i));
					carlist.remove(i);
					i--;
				}
			}
			//排序
			int cishu=carlista.size();
			for(int i=0;i<cishu;i++){
				System.out.println("冒泡i"+carlista.size());
				for(int j=1;j<carlista.size();j++){
					for(int m=0;m<(cishu-j);m++){
						initDaojishi(carlista.get(m).getNowTime(), carlista.get(m+1).getNowTime(), i, 0);
						// Example: 08:00 at m and 09:00 at m+1 give -3600, which is negative, so
						// they swap and 09:00 comes first; the order is newest first by nowTime.
						if(result_double<0){
							carlistb=new ArrayList<CarUserBean3>();
							carlistb.add(carlista.get(m));
							carlista.set(m, carlista.get(m+1));
							carlista.set(m+1, carlistb.get(0));
							System.out.println("冒泡m"+carlista.get(m).getNowTime());
							System.out.println("冒泡m+1"+carlista.get(m+1).getNowTime());
						}
					}
				}
				
			}

			for(int i=0;i<carlista.size();i++){
				System.out.println("carlista"+carlista.get(i).getNowTime());
				// Submitted records go after the unsubmitted ones left in carlist, so unsubmitted
				// rows show at the top.
				carlist.add(carlista.get(i));
			}
			
			
			int number = carlist.size();
			tv_car_number.setText(number + "");
			
			// Writes the int "number" of a what-0 message into the count label; the handler is
			// passed to the adapter below.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						tv_car_number.setText(msg.getData().getInt("number")
								+ "");
								
					}
					super.handleMessage(msg);
				};
			};
			
			adapter = new Adapter_caruse(this, carlist, dao, width,
					handler, key);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			}else{
				adapter = new Adapter_caruse(this, carlist, dao, width,
						handler, key);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// With no records at all, the count is set to 0 and the clear button is hidden.
				tv_car_number.setText("0");
				delete_Button.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_LONG).show();
		}
	}



	// 初始化actionbar
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getActionBar().setDisplayShowHomeEnabled(false);// 去掉图标
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setLogo(R.drawable.ic_launcher1);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		title.setText("用车记录");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Stores the active network info in ni and reports whether it is connected or connecting; null
	 * info means no network.
	 */
	public boolean isNet() {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = connectivity.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断手机网络情况
	 */
	public int NetType() {
		// 0 is returned both with no active network and for mobile, because TYPE_MOBILE is 0;
		// internet tells the two apart.
		int nettype = 0;
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			nettype = networkInfo.getType();
			if (nettype == ConnectivityManager.TYPE_WIFI) {
				internet = "wifi";
			} else if (nettype == ConnectivityManager.TYPE_MOBILE) {
				internet = "mobile";
			}
		}
		return nettype;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.delete_Button:
			showDeleteDialog();
			break;

		case R.id.btn_newcar:
			Intent it = new Intent();
			it.setClass(this, Activity_NewCar.class);
			it.putExtra("type", type);
			// Request code 101 is matched in onActivityResult together with result code 10.
			startActivityForResult(it, 101);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		}
	}

	/**
	 * Asks for confirmation, then deletes every submitted record in one DAO call and reloads
	 * through initDate; on a SQL error only a toast is shown.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("请确定要清除所有已提交的用车记录吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					List<CarUserBean3> carlist;
					carlist=dao.queryBuilder().where().eq("colorupdate","yes").query();
					dao.delete(carlist);
					
					initDate();
					dialog.dismiss();
				} catch (SQLException e) {
					e.printStackTrace();
					Toast.makeText(Activity_Caruser.this, "清除失败", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 from the new-record screen triggers a reload; data is read without a
		// null check here.
		if (requestCode == 101 && resultCode == 10) {
			type = data.getBooleanExtra("type", true);
			
			initDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		Intent itIntent = new Intent();
		itIntent.setClass(this, Activity_CarDetails.class);
		// The position indexes carlist, the list initDate built and passed to the adapter.
		itIntent.putExtra("bean",carlist.get(arg2));
		itIntent.putExtra("internt", internet);
		startActivity(itIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Checks each record of the list read at the start of initDate against timelimit; rows are
	 * removed from the table only, not from carlist, which is why initDate reads the table again
	 * afterwards.
	 */
	public void Delete() {
		for (int i = 0; i < carlist.size(); i++) {
			timedata = carlist.get(i).getStartTime();
			initDaojishi(timedata,timelimit, i, 1);
		}

	}

	/**
	 * Drops the last character of each string, parses the rest as "yyyy-MM-dd HH:mm:ss" and
	 * converts it to epoch seconds in the local time zone. With key 0 it stores start minus end in
	 * result_double; with key 1 it deletes record i from the table when that record is unsubmitted
	 * and more than three whole days old. The parameter key hides the field of the same name.
	 */
	private void initDaojishi(String starttime, String endtime, int i, int key) {

		String strStart = starttime.substring(0, starttime.length() - 1);
		String strStart1[] = strStart.split(" ");
		String strStart2 = strStart1[0];
		String strStart3 = strStart1[1];
		String strStart_date[] = strStart2.split("-");
		int year = Integer.parseInt(strStart_date[0]);
		int month = Integer.parseInt(strStart_date[1]);
		int day = Integer.parseInt(strStart_date[2]);
		String strStart_time[] = strStart3.split(":");
		int hour = Integer.parseInt(strStart_time[0]);
		int minute = Integer.parseInt(strStart_time[1]);
		int second = Integer.parseInt(strStart_time[2]);
		// GregorianCalendar months are zero-based, hence month - 1.
		int timestart = (int) (new java.util.GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis() / 1000);
		String strEnd = endtime.substring(0, endtime.length() - 1);
		String strEnd1[] = strEnd.split(" ");
		String strEnd2 = strEnd1[0];
		String strEnd3 = strEnd1[1];
		String strEnd_date[] = strEnd2.split("-");
		int year_end = Integer.parseInt(strEnd_date[0]);
		int month_end = Integer.parseInt(strEnd_date[1]);
		int day_end = Integer.parseInt(strEnd_date[2]);
		String strEnd_time[] = strEnd3.split(":");
		int hour_end = Integer.parseInt(strEnd_time[0]);
		int minute_end = Integer.parseInt(strEnd_time[1]);
		int second_end = Integer.parseInt(strEnd_time[2]);
		int timeend = (int) (new java.util.GregorianCalendar(year_end, month_end - 1, day_end, hour_end, minute_end, second_end).getTimeInMillis() / 1000);
		switch (key) {
		case 0://用来给list数组排序
			result_double=timestart-timeend;
			break;
		case 1://用来删除
				// Example: day 1 10:00:00 to day 5 12:00:00 gives 4*86400+7200 = 352800 s, so
				// day_int is 4 and the record is deleted. A gap of exactly 3 days is kept.
				result_double = timeend - timestart;
				int day_int = result_double / 24 / 60 / 60;
				result_double=result_double%(24*60*60);
				int hour_int = result_double / 60 / 60;
				result_double=result_double%(60*60);
				int minute_int = result_double / 60;
				if (day_int > 3) {
					// Only records still marked "no" are removed; submitted ones are kept at any
					// age.
					if(carlist.get(i).getColorupdate().equals("no")){
						try {
							dao.delete(carlist.get(i));
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		 // init must run before initDate, because initDate writes to the views that init looks up;
		 // running both on every start refreshes the list when the user returns from another
		 // screen.
		 init();
			initDate();
		 super.onStart();
	}

	public void NowTime() {
		// Matches the pattern initDaojishi parses, so the current time can be compared with stored
		// start times.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		timelimit = (df.format(new Date()));// new Date()为获取当前系统时间
		Delete();
	}

}
