/*
 * Shows the current user's stored hotel records for one month and one order, and lets the user
 * open, edit or delete them. onCreate reads month and orderID from the launching intent and gets
 * two ORMLite DAOs. onResume queries the matching MonthBideBean rows into hotelBeans and attaches
 * a new adapter that draws them. A tap or the Update menu item starts Activity_Month_Hotel with
 * the chosen bean plus the caller's month, flag and orderID. Delete asks for confirmation, removes
 * the row and its linked images, then calls onResume to refresh the list.
 */
package com.oa.module.apply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthBideBean;
import com.oa.util.domain.MonthImageBean;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * The adapter, the click handlers and the delete dialog all index hotelBeans by list position, so
 * each onResume replaces the list and sets a new adapter to keep them in step.
 */
public class Activity_Month_Hotel_List extends SherlockActivity implements View.OnClickListener {
	/**
	 * month and orderID come from the launching intent and are two of the three filters applied in
	 * onResume; orderID is 0 when the extra is absent.
	 */
	private String month;
	private int orderID;
	private ImageView left_Button;
	private ImageView right_Button;
	private Dao<MonthBideBean, Integer> dao;//住宿表
	private Dao<MonthImageBean, Integer> dao_image;
	private ListView listView;
	private List<MonthBideBean> hotelBeans;//临时住宿集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		month = this.getIntent().getStringExtra("month");
		orderID = this.getIntent().getIntExtra("orderID", 0);
		try {
			// If this fails, the toast is shown and the activity finishes.
			dao = OA_Application.getInstance().dataHelper_Month.getDao(MonthBideBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
			finish();
		}
		// The DAOs are set before super.onCreate, so dao exists when onResume first runs.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_month_city_list);
		initActionBar();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.city_ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Activity_Month_Hotel_List.this, Activity_Month_Hotel.class);
				// The bean is passed under the key "query", which differs from the "update" key
				// used by the context menu; flag is forwarded unchanged from this screen's own
				// intent.
				intent.putExtra("query", (Serializable) hotelBeans.get(position));
				intent.putExtra("month", getIntent().getStringExtra("month"));
				intent.putExtra("flag", getIntent().getStringExtra("flag"));
				intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// A long press on a row then opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// orderID is compared as text, so 7 becomes "7". Querying here rather than in onCreate
			// means rows edited or added in Activity_Month_Hotel appear when this screen comes
			// back to the front.
			hotelBeans = dao.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and().eq("month", month).and().eq("orderID", orderID + "").query();
			Adapter_City_ListView adapter = new Adapter_City_ListView();
			listView.setAdapter(adapter);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
	}

	class Adapter_City_ListView extends BaseAdapter {

		@Override
		public int getCount() {
			// hotelBeans is null only until the first successful query; an empty result shows no
			// rows.
			return hotelBeans != null ? hotelBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hotelBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which onContextItemSelected relies on when it uses
			// info.id as an index into hotelBeans.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(Activity_Month_Hotel_List.this).inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) view.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) view.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) view.findViewById(R.id.money_TextView);
			
			System.out.println(hotelBeans.get(position));
			month_TextView.setText(hotelBeans.get(position).getStartDate());//起始日期
			tool_TextView.setText(hotelBeans.get(position).getHotel());//酒店
			
			// The amount shown is the daily rate times the number of days. Money "120.5" with
			// dayNum "3" gives 3 * 120.5f = 361.5, shown as "361.5"; "100" with "2" shows "200.0".
			// Both fields must hold numeric text, since parseFloat and parseInt throw
			// NumberFormatException otherwise.
			float parseFloat = Float.parseFloat(hotelBeans.get(position).getMoney()) ;
			String s=Integer.parseInt(hotelBeans.get(position).getDayNum())*parseFloat+"";
			money_TextView.setText(s);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left action bar button has a case; other clicks do nothing.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			Activity_Month_Hotel_List.this.finish();
			Activity_Month_Hotel_List.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		//@param showHome 
		//true to show the user-interactable 'home' button, false to hide it 
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		//@param enable 
		//true to enable the home button, false to disable it 
		this.getSupportActionBar().setHomeButtonEnabled(false);
		this.getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		//@param showHomeAsUp  
		//true to show the user-interactable 'home-as-up' affordance 
		//false to suppress it
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		//@param useLogo 
		//true to use the activity logo, false to use the activity icon 
		this.getSupportActionBar().setDisplayUseLogoEnabled(false);
		this.getSupportActionBar().setCustomView(actionBarView);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar)).setText("住宿费明细");
		// This button is hidden, and onClick has no case for it.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 以下是实现ListView Item的上下文菜单
	 */
	private static final int UPDATE = 0, DELETE = 1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, UPDATE, 0, "修改");
		menu.add(0, DELETE, 1, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id is the adapter's getItemId value, which is the row position, so it indexes
		// hotelBeans directly.
		int Id = (int) info.id;
		switch (item.getItemId()) {
		case UPDATE:
			Intent intent = new Intent(this, Activity_Month_Hotel.class);
			// The bean goes under "update", with the same month, flag and orderID extras as a
			// plain tap.
			intent.putExtra("update", hotelBeans.get(Id));
			intent.putExtra("month", getIntent().getStringExtra("month"));
			intent.putExtra("flag", getIntent().getStringExtra("flag"));
			intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));

			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case DELETE:
			deleteApplyMonth(Id);
			break;
		}
		return false;
	}

	/**
	 * 删除按月申请
	 */
	private void deleteApplyMonth(final int Id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否删除该条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Linked images go first: those of type 4 for the current user whose
					// foreignKey equals this record's id. The record itself is deleted after them.
					List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and().eq("type", 4).and().eq("foreignKey", hotelBeans.get(Id).getId()).query();
					dao_image.delete(beans);
					dao.delete(hotelBeans.get(Id));
					Toast.makeText(Activity_Month_Hotel_List.this, "删除完成", Toast.LENGTH_SHORT).show();
					// Calling onResume directly runs the query again and resets the adapter, so
					// the deleted row disappears.
					onResume();
				} catch (SQLException e) {
					JToast.show(getApplicationContext(), "删除失败");
				}

			}
		}).setNegativeButton("取消", null).create();
		// The cancel button has no listener, so it only closes the dialog.
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Activity_Month_Hotel_List.this.finish();
			Activity_Month_Hotel_List.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed here and finishes the screen, with the slide-right animation; other
		// keys go to the default handling.
		return true;
	}

}
