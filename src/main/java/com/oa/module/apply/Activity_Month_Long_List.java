/*
 * Shows the long-distance traffic fee entries for one month and order in two lists. One list holds
 * rows saved in the local ORMLite database; the other holds server rows that have no local copy
 * yet. Each onResume reloads the local rows and then requests the server rows. The two adapters
 * read the shared lists localBeans and serverBeans directly, so each list is assigned before its
 * adapter is set. Tapping a row opens Activity_Month_Long with the bean under a key that names its
 * source; long-pressing a local row offers edit or delete.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficLongBean;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：Activity_Month_Long_List.java
 * @描述：经济活动申请_长途交通费 列表
 */
public class Activity_Month_Long_List extends SherlockActivity implements
		View.OnClickListener {
	private LinearLayout local_LinearLayout, server_LinearLayout;
	private ListView localListView, serverListView;
	private ImageView left_Button, right_Button;
	/**
	 * Local rows, reassigned on every onResume and read by Adapter_City_ListView and the context
	 * menu by index.
	 */
	private List<MonthTrafficLongBean> localBeans;
	/**
	 * Server rows without a local copy, rebuilt on every server reply and read by
	 * Adapter_Long_Server_ListView.
	 */
	private List<MonthTrafficLongBean> serverBeans;

	private Dao<MonthTrafficLongBean, Integer> dao;
	private Dao<MonthImageBean, Integer> dao_image;
	/**
	 * Created in onCreate but never shown or dismissed in this class.
	 */
	JProgressDialog progressDialog;
	private String month;

	/**
	 * Read from the launching intent with a default of 0; the local queries compare it as a string
	 * and the server URL sends it as "id".
	 */
	private int orderID;
	/**
	 * Context menu item ids; the menu handler switches on them to choose between editing and
	 * deleting.
	 */
	private final static int UPDATE = 0;
	private final static int DELETE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The DAOs are fetched before super.onCreate and the layout. If either lookup throws, a
		// toast is shown and the activity finishes.
		progressDialog = JProgressDialog.createDialog(this);
		month = getIntent().getStringExtra("month");
		orderID = getIntent().getIntExtra("orderID", 0);

		try {
			dao = OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficLongBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
			finish();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_long_list);
		initActionBar();
		initView();
	}

	/**
	 * @描述：初始化控件
	 */
	private void initView() {

		// The click listeners look up beans by position, so both lists must be filled before rows
		// can be tapped.
		localListView = (ListView) findViewById(R.id.local_ListView);
		serverListView = (ListView) findViewById(R.id.server_ListView);
		local_LinearLayout = (LinearLayout) findViewById(R.id.local_LinearLayout);
		server_LinearLayout = (LinearLayout) findViewById(R.id.server_LinearLayout);

		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Activity_Month_Long_List.this,
						Activity_Month_Long.class);
				// The extra key tells Activity_Month_Long which source the bean came from:
				// "query_Local" here, "modity_Server" for server rows and "modity_local" from the
				// context menu.
				intent.putExtra("query_Local", (Serializable) localBeans.get(position));
				intent.putExtra("month", getIntent().getStringExtra("month"));
				intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Only the local list gets a context menu, so every menu position indexes localBeans.
		registerForContextMenu(localListView);

		serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(Activity_Month_Long_List.this,
						Activity_Month_Long.class);
				intent.putExtra("modity_Server", (Serializable) serverBeans.get(position));
				intent.putExtra("month", getIntent().getStringExtra("month"));
				intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Matches userID, month and orderID, so only this user's entries for this month and
			// order are listed.
			localBeans = dao.queryBuilder().where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("month", month).and()
					.eq("orderID", orderID+"")
					.query();
			// A new adapter is set on each resume, so rows edited or deleted in
			// Activity_Month_Long appear on return.
			Adapter_City_ListView adapter = new Adapter_City_ListView();
			localListView.setAdapter(adapter);
			// Sets the list height from all its rows so that every row is laid out, not only those
			// that fit.
			ListViewItemHeightUtil.setListViewHeightBasedOnChildren(localListView);

		} catch (SQLException e) {
			// On failure localBeans keeps its earlier value, which is null on the first resume;
			// the check below treats null like an empty list.
			JToast.show(getApplicationContext(), "查询数据库失败");
		}

		if (localBeans == null || localBeans.size() == 0) {
			local_LinearLayout.setVisibility(View.GONE);
		} else {
			local_LinearLayout.setVisibility(View.VISIBLE);
		}
		// The server request runs on every resume, after localBeans is set, because the reply is
		// compared against the local rows.
		initNetWork();
	}

	/**
	 * @描述：网络请求服务器数据
	 */
	private void initNetWork() {
		// Sends the session key, the order as "id" and the month as query parameters.
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getlong_buytk&key="
				+ OA_Application.getInstance().key
				+ "&id=" + orderID + "&month=" + month;

		HttpUtil.get(url,
				new MyJsonResponseHandler(url, this,
						OA_Application.getInstance().Charset) {

					@Override
					public void onExecute(JSONObject response) {
						super.onExecute(response);
						System.out.println(response);
					}

					@Override
					public void onExecute(JSONArray response) {
						super.onExecute(response);
						try {
							System.out.println(response);
							serverBeans = new ArrayList<MonthTrafficLongBean>();
							for (int i = 0; i < response.length(); i++) {
								// The server id is stored as a string in longID; it is the value
								// used to match local rows.
								String longID = response.getJSONObject(i).getInt("id")+"";

								System.out.println("服务器传来longID is：" + longID);
								System.out.println("本地共有:" + localBeans.size());
								JSONArray data = response.getJSONObject(i).getJSONArray("data");
								// With no local rows every server row is shown; otherwise each one
								// is checked against the database first.
								if (localBeans.size() == 0) {
									MonthTrafficLongBean bean = new MonthTrafficLongBean();
									bean.setStartDate(data.getString(0));
									bean.setFromStation(data.getString(1));
									bean.setEndtDate(data.getString(2));
									bean.setToStation(data.getString(3));
									bean.setTool(data.getString(4));
									bean.setOrderType(data.getString(5));
									bean.setLongID(longID);
									bean.setOrderID(orderID+"");
									bean.setUserID(OA_Application.getInstance().userid);
									bean.setMonth(month);
									serverBeans.add(bean);
									System.out.println("本地无 ，longID is：" + longID);
								} else {
									try {
										// 查询本地是否已有该条数据
										List<MonthTrafficLongBean> longBeans = dao.queryBuilder().where().eq("userID", OA_Application.getInstance().userid)
												.and().eq("month", month).and()
												.eq("orderID", orderID+"").and().eq("longID", longID).query();
										if (longBeans.size() == 0) {
											MonthTrafficLongBean bean = new MonthTrafficLongBean();
											bean.setStartDate(data.getString(0));
											bean.setFromStation(data.getString(1));
											bean.setEndtDate(data.getString(2));
											bean.setToStation(data.getString(3));
											bean.setTool(data.getString(4));
											bean.setOrderType(data.getString(5));
											bean.setLongID(longID);
											bean.setOrderID(orderID+"");
											bean.setUserID(OA_Application.getInstance().userid);
											bean.setMonth(month);
											serverBeans.add(bean);
										}
									} catch (SQLException e) {
										// A failed lookup drops only that row; the loop goes on to
										// the next element.
										JToast.show(getApplicationContext(), "访问数据库失败");
									}
								}
							}
							if (serverBeans == null || serverBeans.size() == 0) {
								server_LinearLayout.setVisibility(View.GONE);
							} else {
								Adapter_Long_Server_ListView adapter = new Adapter_Long_Server_ListView();
								serverListView.setAdapter(adapter);
								ListViewItemHeightUtil.setListViewHeightBasedOnChildren(serverListView);
								server_LinearLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A malformed element ends the whole loop, and the server list keeps
							// whatever adapter it had before.
							JToast.show(getApplicationContext(), "服务器返回数据异常");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the left action bar button is handled; the right button shares this listener but is
		// hidden.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		// Clicks on the custom bar view itself also reach onClick, where any id other than the
		// left button is ignored.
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
				.setText("长途交通费明细");
		// Looked up in the activity's own view tree, not in actionBarView.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The order values 0 and 1 put "修改" (edit) above "删除" (delete).
		menu.add(0, UPDATE, 0, "修改");
		menu.add(0, DELETE, 1, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id comes from the adapter's getItemId, which returns the position, so it is used as
		// an index into localBeans.
		final int position = (int) info.id;
		switch (item.getItemId()) {
		case UPDATE:{
			Intent intent = new Intent(Activity_Month_Long_List.this,
					Activity_Month_Long.class);
			intent.putExtra("modity_local", localBeans.get(position));
			intent.putExtra("month", getIntent().getStringExtra("month"));
			intent.putExtra("orderID", getIntent().getIntExtra("orderID", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case DELETE:
			deleteApplyMonth(position);
			break;
		}
		// Returns false after both cases, so the selection is not marked as consumed.
		return false;
	}

	private void deleteApplyMonth(final int Id) {
		// Deletion waits for the user to confirm; cancel closes the dialog without changes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否删除该条记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Image rows are linked by type 3 and by foreignKey equal to the
							// entry's database id; they are removed before the entry.
							List<MonthImageBean> beans = dao_image.queryBuilder().where()
									.eq("userID", OA_Application.getInstance().userid).and()
									.eq("type", 3).and().eq("foreignKey", localBeans.get(Id).getId())
									.query();
							dao_image.delete(beans);
							dao.delete(localBeans.get(Id));
							Toast.makeText(Activity_Month_Long_List.this, "删除完成", Toast.LENGTH_SHORT).show();
							// Calls onResume directly to reload the local list and send the server
							// request again, so a deleted entry whose id is still on the server
							// can reappear in the server list.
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
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		// Only back is consumed here; other key codes get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	class Adapter_City_ListView extends BaseAdapter {

		@Override
		public int getCount() {
			return localBeans != null ? localBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return localBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, which onContextItemSelected relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call and convertView is not reused.
			View view = LayoutInflater.from(Activity_Month_Long_List.this)
					.inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) view
					.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) view
					.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) view
					.findViewById(R.id.money_TextView);
			System.out.println(localBeans.get(position));
			month_TextView.setText(localBeans.get(position).getStartDate());
			tool_TextView.setText(localBeans.get(position).getTool());
			// Shows the money value stored on the local bean.
			money_TextView.setText(localBeans.get(position).getMoney());
			return view;
		}
	}

	class Adapter_Long_Server_ListView extends BaseAdapter {

		@Override
		public int getCount() {
			return serverBeans != null ? serverBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return serverBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Activity_Month_Long_List.this)
					.inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) view
					.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) view
					.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) view
					.findViewById(R.id.money_TextView);
			// Reuses the local row layout, so both lists look the same.
			System.out.println(serverBeans.get(position));
			month_TextView.setText(serverBeans.get(position).getStartDate());
			tool_TextView.setText(serverBeans.get(position).getTool());
			// Server rows carry no amount, since the six parsed fields include none, so "0" is
			// shown.
			money_TextView.setText("0");
			return view;
		}
		
	}
}
