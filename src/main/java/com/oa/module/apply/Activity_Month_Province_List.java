/*
 * Shows the MonthTrafficProvinceBean records of the current user for the month and orderID passed
 * in the launching intent, read through an ORMLite DAO and bound to a ListView. The query runs in
 * onResume, so the list reloads whenever the screen returns, including after the detail screen
 * closes and after a delete, which calls onResume directly. Tapping a row opens
 * Activity_Month_Province with that bean; the long-press menu either opens it for editing or asks
 * before deleting it together with its linked image rows. The adapter, the click handlers and the
 * delete dialog all index the same provinceBeans list by list position.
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
import com.oa.util.domain.MonthTrafficProvinceBean;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

public class Activity_Month_Province_List extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * Context menu item ids; onContextItemSelected switches on these values.
	 */
	private static final int UPDATE = 0;
	private static final int DELETE = 1;
	private ImageView left_Button, right_Button;
	private ListView listView;
	/**
	 * DAO for the listed records; dao_image holds the image rows linked to them through
	 * foreignKey.
	 */
	private Dao<MonthTrafficProvinceBean, Integer> dao;
	private Dao<MonthImageBean, Integer> dao_image;
	/**
	 * Result of the latest query in onResume; it is null until a query succeeds, and getCount then
	 * reports zero rows.
	 */
	private List<MonthTrafficProvinceBean> provinceBeans;

	/**
	 * Query filters taken from the launching intent; orderID is 0 when the extra is absent.
	 */
	private String month;
	private int orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are read before the layout is built because onResume filters by them.
		month = getIntent().getStringExtra("month");
		orderID = getIntent().getIntExtra("orderID", 0);
		try {
			dao = OA_Application.getInstance().dataHelper_Month
					.getDao(MonthTrafficProvinceBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage
					.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			// On failure a toast is shown and the activity closes.
			JToast.show(getApplicationContext(), "数据库初始化失败");
			finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_city_list);
		initActionBar();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.city_ListView);
		// Each row click forwards the tapped bean under "query" plus the same month and orderID
		// extras, so the next screen works within the same month and order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Activity_Month_Province_List.this,
						Activity_Month_Province.class);
				intent.putExtra("query", (Serializable) provinceBeans
						.get(position));
				intent.putExtra("month", getIntent().getStringExtra("month"));
				intent.putExtra("orderID",
						getIntent().getIntExtra("orderID", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// All three conditions must match; orderID is compared as a string made by appending
			// "" to the int, so 7 becomes "7".
			provinceBeans = dao.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("month", month).and().eq("orderID", orderID + "")
					.query();
			// A new adapter is set on each resume, so the list always reflects the freshly queried
			// provinceBeans.
			Adapter_City_ListView adapter = new Adapter_City_ListView();
			listView.setAdapter(adapter);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left action bar button acts here; the right button is made invisible in
		// initActionBar.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// The default home, logo and title are hidden so that only this custom view shows in the
		// action bar.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(Activity_Month_Province_List.this);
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
				.setText("省内交通费明细");
		// This button is looked up in the activity layout rather than in actionBarView, and is
		// then hidden.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The order values 0 and 1 place the edit item above the delete item.
		menu.add(0, UPDATE, 0, "修改");
		menu.add(0, DELETE, 1, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// 适配器的getItemId返回位置，因此这里是列表中的位置
		final int id = (int) info.id;
		switch (item.getItemId()) {
		case UPDATE:
			Intent intent = new Intent(Activity_Month_Province_List.this,
					Activity_Month_Province.class);
			// The bean goes under the key "update", whereas a row click sends it under "query".
			intent.putExtra("update", provinceBeans.get(id));
			intent.putExtra("month", getIntent().getStringExtra("month"));
			intent.putExtra("orderID", getIntent()
					.getIntExtra("orderID", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case DELETE:
			deleteApplyMonth(id);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 删除提示框
	 * 
	 * @param Id
	 *            记录在列表中的位置
	 */
	private void deleteApplyMonth(final int Id) {

		// The delete runs only after the user confirms; the cancel button closes the dialog and
		// does nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否删除该条记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Image rows of type 2 for this user whose foreignKey equals the
							// record's id are found and deleted first, and only then is the record
							// itself deleted.
							List<MonthImageBean> beans = dao_image
									.queryBuilder()
									.where()
									.eq("userID",
											OA_Application.getInstance().userid)
									.and().eq("type", 2).and()
									.eq("foreignKey",
											provinceBeans.get(Id).getId())
									.query();
							dao_image.delete(beans);
							dao.delete(provinceBeans.get(Id));
							Toast.makeText(Activity_Month_Province_List.this,
									"删除完成", Toast.LENGTH_SHORT).show();
							// Calling onResume re-queries and rebuilds the adapter so the removed
							// row disappears; Id refers to the list as it stood when the menu
							// opened.
							onResume();
						} catch (SQLException e) {
							JToast.show(getApplicationContext(), "删除失败");
						}

					}
				}).setNegativeButton("取消", null).create();
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen with the same right-slide animation that the left action bar
		// button uses.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only Back is consumed here; other keys get the default handling.
		return true;
	}

	/**
	 * 省内交通费明细ListView的适配器
	 */
	class Adapter_City_ListView extends BaseAdapter {

		@Override
		public int getCount() {
			return provinceBeans != null ? provinceBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return provinceBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// For example, row 3 has id 3, which is what lets the context menu use info.id as an
			// index into provinceBeans.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(Activity_Month_Province_List.this)
					.inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) view
					.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) view
					.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) view
					.findViewById(R.id.money_TextView);
			System.out.println(provinceBeans.get(position));
			// Each row shows the record's date, tool and money text.
			month_TextView.setText(provinceBeans.get(position).getDate());
			tool_TextView.setText(provinceBeans.get(position).getTool());
			money_TextView.setText(provinceBeans.get(position).getMoney());
			return view;
		}
	}
}
