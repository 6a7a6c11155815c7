/*
 * Shows a grid of five invoice categories, each with a logo, a title and two counts, and opens a
 * manager screen for the tapped category. onCreate builds the action bar, then initData opens one
 * DAO per category and fills the shared beans list from local row counts plus values cached under
 * the "fapiao" key. initViews then attaches the adapter and fires the server request. The response
 * handler rewrites both the cache and the same beans in place, then notifies the adapter. The
 * beans list is the one state that setup, the network callback and the adapter all share.
 */
package com.oa.module.fapiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.dao.DataHelper_FaPiao;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.Util_XML;
import com.oa.view.MyActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the custom action bar view and its buttons can all route taps to
 * one onClick.
 */
public class Activity_FaPiaoMain extends MyActivity implements View.OnClickListener {
	private GridView gridView;
	private SwipeRefreshLayout swipe;
	private Adapter_FaPiao adapter;
	private ImageView left_Button;
	private ImageView right_Button;

	/**
	 * The helper and DAOs come from the application object in initData; the network handler reuses
	 * these same DAOs to recount local rows on each refresh.
	 */
	private DataHelper_FaPiao dataHelper;
	private Dao<Bean_Bus, Integer> dao_Bus;
	private Dao<Bean_Car, Integer> dao_Car;
	private Dao<Bean_Train, Integer> dao_Train;
	private Dao<Bean_Taxi, Integer> dao_Taxi;
	private Dao<Bean_Hotel, Integer> dao_Hotel;

	/**
	 * 加载一个默认的数据
	 */
	List<Bean_Total> beans;

	/**
	 * initData must run before initViews: the adapter and the network handler both read beans,
	 * which initData creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_fapiao_main);

		// If any query fails, beans is never assigned and stays null, so the adapter shows zero
		// cells and the response handler returns early instead of failing.
		try {
			initData();
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库操作失败");
		}
		initViews();

	}

	/**
	 * 初始化下拉刷新
	 */
	private void initRefreshlayout() {
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// A pull gesture repeats the same request that initViews makes on first load.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initNetWork();
			}
		});
	}

	/**
	 * 访问网络服务获取当前最新的数据
	 */
	protected void initNetWork() {
		// The request carries only the session key held by the application object; the server
		// returns one object per category, each with "account" and "unAccount".
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=getTicketNum&key="
				+ OA_Application.getInstance().key;
		get(url, new MyJsonResponseHandler(url, this, OA_Application
				.getInstance().Charset, false) {
			// swipe is assigned in initRefreshlayout, which initViews calls before this request,
			// so the spinner exists when the request starts.
			@Override
			public void onStart() {
				super.onStart();
				swipe.setRefreshing(true);
			}

			@Override
			public void onFinish() {
				if ((swipe != null) && swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				// beans is null only when initData threw, and then there are no cells to update.
				if (beans == null) {
					return;
				}
				try {
					// Local rows are recounted on every response rather than reused from initData,
					// so rows added since the screen opened are included.
					int taxi = dao_Taxi.queryForAll().size();
					int bus = dao_Bus.queryForAll().size();
					int car = dao_Car.queryForAll().size();
					int train = dao_Train.queryForAll().size();
					int hotel = dao_Hotel.queryForAll().size();

					for (int i = 0; i < beans.size(); i++) {
						Bean_Total bean = beans.get(i);
						// The type numbers are the ones initData assigned: 1 taxi, 2 bus, 3 train,
						// 4 car, 5 hotel; any other type is skipped.
						switch (bean.getType()) {
						case 1:// 的士
							Util_XML.setValue("fapiao", "taxi", response
									.getJSONObject("taxi").getString("account"));
							Util_XML.setValue("fapiao", "taxi_un", response
									.getJSONObject("taxi").getString(
											"unAccount"));
							bean.setYibaoxiao(response.getJSONObject("taxi")
									.getString("account"));
							// The unAccount value is both cached and combined with the local
							// count; for example, a server "unAccount" of "3" and 2 local taxi
							// rows give "5".
							bean.setWeibaoxiao((Integer.parseInt(response
									.getJSONObject("taxi").getString(
											"unAccount"))
									+ taxi)
									+ "");
							break;

						case 2:// 公交地铁
							Util_XML.setValue("fapiao", "bus", response
									.getJSONObject("bus").getString("account"));
							Util_XML.setValue("fapiao", "bus_un", response
									.getJSONObject("bus").getString("unAccount"));
							bean.setYibaoxiao(response.getJSONObject("bus")
									.getString("account"));
							bean.setWeibaoxiao((Integer.parseInt(response
									.getJSONObject("bus").getString("unAccount"))
									+ bus)
									+ "");
							break;

						case 3:// 火车
							Util_XML.setValue("fapiao", "train", response
									.getJSONObject("train")
									.getString("account"));
							Util_XML.setValue("fapiao", "train_un", response
									.getJSONObject("train").getString(
											"unAccount"));
							bean.setYibaoxiao(response.getJSONObject("train")
									.getString("account"));
							bean.setWeibaoxiao((Integer.parseInt(response
									.getJSONObject("train").getString(
											"unAccount"))
									+ train)
									+ "");
							break;

						case 4:// 汽车
							Util_XML.setValue("fapiao", "car", response
									.getJSONObject("car").getString("account"));
							Util_XML.setValue("fapiao", "car_un", response
									.getJSONObject("car").getString("unAccount"));
							bean.setYibaoxiao(response.getJSONObject("car")
									.getString("account"));
							bean.setWeibaoxiao((Integer.parseInt(response
									.getJSONObject("car").getString("unAccount"))
									+ car)
									+ "");
							break;

						case 5:// 住宿
							Util_XML.setValue("fapiao", "hotel", response
									.getJSONObject("hotel")
									.getString("account"));
							Util_XML.setValue("fapiao", "hotel_un", response
									.getJSONObject("hotel").getString(
											"unAccount"));
							bean.setYibaoxiao(response.getJSONObject("hotel")
									.getString("account"));
							bean.setWeibaoxiao((Integer.parseInt(response
									.getJSONObject("hotel").getString(
											"unAccount"))
									+ hotel)
									+ "");
							break;

						default:
							break;
						}
					}
					// The beans were changed in place, so only a redraw is needed, not a new list.
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "数据库操作失败");
				}

			}

		});
	}

	/**
	 * Builds the five cells in a fixed order (taxi, bus, train, car, hotel) with index 0 to 4 and
	 * type 1 to 5; getView uses list position, and the tap handler uses the type.
	 */
	private void initData() throws SQLException {

		dataHelper = OA_Application.getInstance().dataHelper_FaPiao;

		dao_Taxi = dataHelper.getDao(Bean_Taxi.class);
		dao_Bus = dataHelper.getDao(Bean_Bus.class);
		dao_Car = dataHelper.getDao(Bean_Car.class);
		dao_Train = dataHelper.getDao(Bean_Train.class);
		dao_Hotel = dataHelper.getDao(Bean_Hotel.class);

		// All five counts are read before beans is created, so a failure here leaves beans null.
		int taxi = dao_Taxi.queryForAll().size();
		int bus = dao_Bus.queryForAll().size();
		int car = dao_Car.queryForAll().size();
		int train = dao_Train.queryForAll().size();
		int hotel = dao_Hotel.queryForAll().size();

		beans = new ArrayList<Bean_Total>();
		Bean_Total bean_Taxi = new Bean_Total();
		bean_Taxi.setIndex(0);
		bean_Taxi.setType(1);
		bean_Taxi.setLogoID(R.drawable.dishipiao);
		bean_Taxi.setTitle("的士");

		// The cached "_un" value, defaulting to "0" when never saved, plus the local row count
		// forms the displayed value, matching the formula in the response handler; for example, a
		// cache of "4" and 1 local row give "5".
		int count_Taxi = Integer.parseInt(Util_XML.getStringValue("fapiao",
				"taxi_un", "0")) + taxi;
		bean_Taxi.setWeibaoxiao(count_Taxi + "");
		// The other count comes only from the cache and defaults to an empty string before the
		// first successful response.
		bean_Taxi.setYibaoxiao(Util_XML.getStringValue("fapiao", "taxi", ""));

		Bean_Total bean_Bus = new Bean_Total();
		bean_Bus.setIndex(1);
		bean_Bus.setType(2);
		bean_Bus.setLogoID(R.drawable.gongjiaoditie);
		bean_Bus.setTitle("公交地铁");

		int count_Bus = Integer.parseInt(Util_XML.getStringValue("fapiao",
				"bus_un", "0")) + bus;
		bean_Bus.setWeibaoxiao(count_Bus + "");
		bean_Bus.setYibaoxiao(Util_XML.getStringValue("fapiao", "bus", ""));

		Bean_Total bean_Train = new Bean_Total();
		bean_Train.setIndex(2);
		bean_Train.setType(3);
		bean_Train.setLogoID(R.drawable.huochepiao);
		bean_Train.setTitle("火车");

		int count_Train = Integer.parseInt(Util_XML.getStringValue("fapiao",
				"train_un", "0")) + train;
		bean_Train.setWeibaoxiao(count_Train + "");
		bean_Train
				.setYibaoxiao(Util_XML.getStringValue("fapiao", "train", ""));

		Bean_Total bean_Car = new Bean_Total();
		bean_Car.setIndex(3);
		bean_Car.setType(4);
		bean_Car.setLogoID(R.drawable.qichepiao);
		bean_Car.setTitle("汽车");

		int count_Car = Integer.parseInt(Util_XML.getStringValue("fapiao",
				"car_un", "0")) + car;
		bean_Car.setWeibaoxiao(count_Car + "");
		bean_Car.setYibaoxiao(Util_XML.getStringValue("fapiao", "car", ""));

		Bean_Total bean_Hotel = new Bean_Total();
		bean_Hotel.setIndex(4);
		bean_Hotel.setType(5);
		bean_Hotel.setLogoID(R.drawable.zhusupiao);
		bean_Hotel.setTitle("住宿");

		int count_hotel = Integer.parseInt(Util_XML.getStringValue("fapiao",
				"hotel_un", "0")) + hotel;
		bean_Hotel.setWeibaoxiao(count_hotel + "");
		bean_Hotel
				.setYibaoxiao(Util_XML.getStringValue("fapiao", "hotel", ""));

		beans.add(bean_Taxi);
		beans.add(bean_Bus);
		beans.add(bean_Train);
		beans.add(bean_Car);
		beans.add(bean_Hotel);

	}

	/**
	 * Creating the adapter before initRefreshlayout and initNetWork means the response handler
	 * always has an adapter to notify.
	 */
	private void initViews() {

		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new Adapter_FaPiao();
		gridView.setAdapter(adapter);

		initRefreshlayout();
		initNetWork();

	}

	/**
	 * Replaces the standard action bar content with the custom "actionbar" layout; only the left
	 * button is made visible, and the right one is hidden.
	 */
	private void initActionBar() {
		View actionBarView = this.getLayoutInflater().inflate(R.layout.actionbar,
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

		TextView title = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		title.setText("发票");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}

	/**
	 * Only the left action bar button acts: it closes the screen with a slide-right animation;
	 * every other id does nothing.
	 */
	@Override
	public void onClick(View v) {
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
	 * Binds each cell from beans by position; because the handler mutates these same objects,
	 * notifyDataSetChanged is enough to show new counts.
	 */
	class Adapter_FaPiao extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero while beans is null, so the grid stays empty when initData failed.
			return beans != null ? beans.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates and caches the child views in a ViewHolder only for new cells; recycled
			// cells reuse the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				convertView = layoutInflater.from(Activity_FaPiaoMain.this)
						.inflate(R.layout.item_fapiao_main, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.weibaoxiao_TextView = (TextView) convertView
						.findViewById(R.id.weibaoxiao_TextView);
				viewHolder.yibaoxiao_TextView = (TextView) convertView
						.findViewById(R.id.yibaoxiao_TextView);
				viewHolder.title_TextView = (TextView) convertView
						.findViewById(R.id.title_TextView);
				viewHolder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.imageView.setImageResource(beans.get(position).getLogoID());
			viewHolder.weibaoxiao_TextView.setText(beans.get(position)
					.getWeibaoxiao());
			viewHolder.yibaoxiao_TextView.setText(beans.get(position)
					.getYibaoxiao());
			viewHolder.title_TextView.setText(beans.get(position).getTitle());
			// A fresh listener is set on every bind so a recycled cell opens the category it now
			// shows, not the one it was first created for.
			viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_FaPiaoMain.this,
							Activity_Fapiao_Manager.class);
					// Passes the category type (1 to 5), not the grid position, to the manager
					// screen.
					intent.putExtra("type", beans.get(position).getType());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Static so holders keep no reference to the activity; it only caches the five child views of
	 * one cell.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView weibaoxiao_TextView;
		TextView yibaoxiao_TextView;
		TextView title_TextView;
		LinearLayout linearLayout;
	}

}
