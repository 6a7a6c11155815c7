/*
 * Lists the city transport expense entries stored locally for one month and order, read through
 * ORMLite and filtered by the current user id and the "month" and "orderID" extras. The query runs
 * again in every onResume, so the list refreshes after returning from the edit screen. Tapping a
 * row opens Activity_Month_City with the entry under "query". A long press offers update, which
 * opens the same screen with the entry under "update", or delete, which removes the entry and its
 * type-1 images after confirmation. The adapter, the click handlers and the delete all index by
 * position into the cityBeans list loaded by the last query.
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
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficCityBean;

import java.sql.SQLException;
import java.util.List;

/**
 * 月报 市内交通 历史详细记录列表
 *
 */
public class Activity_Month_City_List extends SherlockActivity implements
		View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private ListView city_ListView;
	private Dao<MonthTrafficCityBean, Integer> dao_city;
	private Dao<MonthImageBean, Integer> dao_image;
	private List<MonthTrafficCityBean> cityBeans;
	private String month;
	private int orderID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate and reused by the query in onResume.
		this.month = getIntent().getStringExtra("month");
		// Defaults to 0 when the caller passes no order id.
		this.orderID = getIntent().getIntExtra("orderID", 0);
		// On SQLException a toast is shown and the activity finishes.
		try {
			// The two DAOs come from two separate database helpers.
			dao_city = OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficCityBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
			finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_city_list);
		initActionBar();
		initView();
	}

	private void initView() {
		city_ListView = (ListView) findViewById(R.id.city_ListView);
		city_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Activity_Month_City_List.this,Activity_Month_City.class);
				// The clicked position indexes directly into the cityBeans list from the latest
				// query.
				intent.putExtra("query", cityBeans.get(position));
				// month, projectName and orderID are forwarded from this screen's own intent, so
				// the detail screen sees the same scope.
				intent.putExtra("month", getIntent().getStringExtra("month"));
				intent.putExtra("projectName",getIntent().getStringExtra("projectName"));
				intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(city_ListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// orderID is compared as text; for example, 5 is matched as "5".
			cityBeans = dao_city.queryBuilder().where()
		    .eq("userID", OA_Application.getInstance().userid).and()
		    .eq("month", month).and()
		    .eq("orderID", orderID + "").query();
			// A new adapter is bound on each resume so that it reflects the freshly queried list.
			Adapter_City_ListView adapter = new Adapter_City_ListView();
			city_ListView.setAdapter(adapter);
		} catch (SQLException e) {
			// On failure the previous cityBeans and adapter are left in place.
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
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
				.setText("市内交通费明细");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * These values are the menu item ids that onContextItemSelected switches on.
	 */
	private static final int UPDATE = 0x000;
	private static final int DELETE = 0x001;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int groupId = 0;
		menu.add(groupId, UPDATE, 0, "修改");
		menu.add(groupId, DELETE, 1, "删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter's getItemId returns the position, so this id indexes cityBeans; for example,
		// the third row gives 2.
		int Id = (int) info.id;
		switch (item.getItemId()) {
		case UPDATE:
			Intent intent = new Intent(this, Activity_Month_City.class);
			intent.putExtra("update", cityBeans.get(Id));
			intent.putExtra("month", getIntent().getStringExtra("month"));
			intent.putExtra("projectName",getIntent().getStringExtra("projectName"));
			intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case DELETE:
			deleteApplyMonth(Id);
			break;
		
		default:
			break;
		}
		return false;
	}
	
	private void deleteApplyMonth(final int Id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle("是否删除该条记录？" ).setPositiveButton("确定" ,  new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Selects this user's images of type 1 whose foreignKey is the
									// id of the entry being deleted.
									List<MonthImageBean> beans = dao_image.queryBuilder().where()
									    .eq("userID", OA_Application.getInstance().userid).and()
									    .eq("type", 1).and()
									    .eq("foreignKey", cityBeans.get(Id).getId()).query();
									// The linked images are removed before the entry itself.
									dao_image.delete(beans);
									dao_city.delete(cityBeans.get(Id));
									Toast.makeText(Activity_Month_City_List.this, "删除完成", Toast.LENGTH_SHORT).show();
								} catch (SQLException e) {
									e.printStackTrace();
									Toast.makeText(Activity_Month_City_List.this, "删除失败", Toast.LENGTH_SHORT).show();
								}
								// Calls onResume directly to run the query again and rebind the
								// list, whether or not the delete succeeded.
								onResume();
							}
						} ).setNegativeButton( "取消" , null ).create();
		builder.show();
	}

	class Adapter_City_ListView extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while cityBeans is still null, for example when the query has not yet
			// succeeded.
			return cityBeans != null ? cityBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cityBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets onContextItemSelected use info.id as a list
			// index.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for every call; convertView is replaced.
			convertView = LayoutInflater.from(Activity_Month_City_List.this)
					.inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) convertView
					.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) convertView
					.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) convertView
					.findViewById(R.id.money_TextView);
			System.out.println(cityBeans.get(position));
			month_TextView.setText(cityBeans.get(position).getDate());
			tool_TextView.setText(cityBeans.get(position).getTool());
			money_TextView.setText(cityBeans.get(position).getMoney());
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			// Uses the same slide-out animation as the left action bar button.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		default:
			break;
		}
		// Only back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
