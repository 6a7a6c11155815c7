/*
 * Shows a finance dashboard: summary totals at the top and, below them, a paged list of account
 * entries covering the first day of the current year through today. onCreate fixes that date range
 * before any view exists, and onCreateView binds the widgets. initNetWork loads the totals, and
 * its onFinish chains into initNetWork_Person, so a pull-to-refresh reloads both, in that order.
 * The page field is shared by three paths: the refresh listener resets it, a tap past the last row
 * advances it, and a failed list request rolls it back. Summary tiles and list rows open detail
 * screens, telling them apart with a function_type extra.
 */
package com.oa.module.main6_0;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ChongZhi;
import com.oa.module.apply.Activity_Month;
import com.oa.module.apply.Activity_Order_Ticket;
import com.oa.module.fapiao.Activity_FaPiaoMain;
import com.oa.module.finance.Activity_Finance_Listview;
import com.oa.module.finance.Adapter_Finance;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Finance extends MyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Lazily created shared instance; getInstance is synchronized so concurrent first callers
	 * still get one object.
	 */
	private static Fragment_Finance instance = null;
	private LinearLayout gongziLinearLayout;
	private LinearLayout jiangjinLinearLayout;
	private LinearLayout shebaoLinearLayout;
	private LinearLayout fapiaoLinearLayout;
	private LinearLayout chongzhiLinearLayout;
	private TextView monthTextView;
	private TextView zongshuTextView;
	private TextView gongziTextView;
	private TextView jiangjinTextView;
	private TextView shebaoTextView;
	/**
	 * Rows gathered across pages: page 1 replaces the array and later pages append to it, so row
	 * indexes in onItemClick map straight onto it.
	 */
	private JSONArray jsonArray;
	View view;

	private ListView lvFinance;
	protected Adapter_Finance adapter;
	/**
	 * Never assigned in this class, so the adapter always receives Java's default false.
	 */
	private boolean isZero;
	/**
	 * Both in yyyy-MM-dd form, set by the no-arg initView and sent as the list request's date
	 * range.
	 */
	private String sdate;
	private String edate;
	private ScrollView scrollView;
	public int count = 1;
	/**
	 * One-based page number of the most recent list request.
	 */
	private int page = 1;
	private SwipeRefreshLayout swipe;
	private LinearLayout ybxLinearLayout;
	private LinearLayout dpLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so sdate and edate are ready before any request can use them.
		initView();
	}

	public static synchronized Fragment_Finance getInstance() {
		if (instance == null) {
			instance = new Fragment_Finance();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_finance, null);

		initView(view);

		return view;
	}

	public void initNetWork() {
		String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=getLatestFinance&key="
				+ OA_Application.getInstance().key;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false) {

			@Override
			public void onFinish() {
				super.onFinish();
				// Starts the list request once the summary request finishes, so the two requests
				// never overlap.
				initNetWork_Person();
			}

			@Override
			public void onExecute(JSONObject response) {
				try {
					// Appends a fixed label to the month value; all five fields are shown as the
					// server sends them, without reformatting.
					monthTextView.setText(response.getString("month") + "月总收入（元）");
					zongshuTextView.setText(response.getString("total"));
					jiangjinTextView.setText(response.getString("bonus"));
					gongziTextView.setText(response.getString("salary"));
					shebaoTextView.setText(response.getString("reimbursement"));

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getActivity(), "服务器返回数据异常");
				}
			}
		});
	}

	public void initView() {
		Date dt = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		// In a year Y, sdate becomes "Y-01-01" and edate becomes today's full date.
		sdate = sdf1.format(dt) + "-01-01";
		edate = sdf2.format(dt);
	}

	public void initNetWork_Person() {
		// Requests 15 rows per page, numbered by the current page field.
		String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=getaccounts&key="
				+ OA_Application.getInstance().key + "&sdate=" + sdate + "&edate=" + edate + "&pagesize=15" + "&page="
				+ page;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false) {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the spinner for requests started by a footer tap as well; a pull gesture
				// has usually set it already.
				if (swipe != null && !swipe.isRefreshing()) {
					swipe.setRefreshing(true);
				}
			}

			@Override
			public void onFinish() {
				if (swipe != null && swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Undoes the increment from onItemClick, so the next tap asks for the same page
				// again; page 1 is left as is.
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onExecute(JSONArray response) {

				if (page > 1) {
					try {
						// If a JSONException is thrown partway, rows already appended stay and the
						// rest of the page is dropped.
						for (int i = 0; i < response.length(); i++) {
							jsonArray.put(response.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					}
				} else {
					jsonArray = response;
				}

				// Rebuilds the adapter over the whole accumulated array on every response instead
				// of updating the old one.
				adapter = new Adapter_Finance(getActivity(), R.layout.listview_finance, jsonArray, isZero);
				lvFinance.setAdapter(adapter);
				lvFinance.setOnItemClickListener(Fragment_Finance.this);
				// A ListView inside a ScrollView needs an explicit height to show all its rows;
				// this sizes it from its children.
				ListViewItemHeightUtil.setListViewHeightBasedOnChildren(lvFinance);
				if (page == 1) {
					// Only on a fresh first page, scrolls back to the top after 300 ms, once the
					// resized list has been laid out.
					new android.os.Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.setScrollY(0);
						}
					}, 300);

				}

			}
		});
	}

	/** 初始化布局组件 */
	private void initView(View view) {
		monthTextView = (TextView) view.findViewById(R.id.month_TextView);
		zongshuTextView = (TextView) view.findViewById(R.id.zongshu_TextView);
		gongziTextView = (TextView) view.findViewById(R.id.gongzi_TextView);
		jiangjinTextView = (TextView) view.findViewById(R.id.jiangjin_TextView);
		shebaoTextView = (TextView) view.findViewById(R.id.shebao_TextView);
		gongziLinearLayout = (LinearLayout) view.findViewById(R.id.gongzi_LinearLayout);
		jiangjinLinearLayout = (LinearLayout) view.findViewById(R.id.jiangjin_LinearLayout);
		shebaoLinearLayout = (LinearLayout) view.findViewById(R.id.shebao_LinearLayout);
		fapiaoLinearLayout = (LinearLayout) view.findViewById(R.id.fapiao_LinearLayout);
		chongzhiLinearLayout = (LinearLayout) view.findViewById(R.id.chongzhi_LinearLayout);
		lvFinance = (ListView) view.findViewById(R.id.lv_finance);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

		gongziLinearLayout.setOnClickListener(this);
		jiangjinLinearLayout.setOnClickListener(this);
		shebaoLinearLayout.setOnClickListener(this);
		fapiaoLinearLayout.setOnClickListener(this);
		chongzhiLinearLayout.setOnClickListener(this);

		ybxLinearLayout = (LinearLayout) view.findViewById(R.id.ybx_LinearLayout);
		ybxLinearLayout.setOnClickListener(this);

		dpLinearLayout = (LinearLayout) view.findViewById(R.id.dp_LinearLayout);
		dpLinearLayout.setOnClickListener(this);

		swipe.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		/** 下拉刷新监听开始 */
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next list response replace jsonArray rather than append
				// to it.
				page = 1;
				initNetWork();
			}
		});
		/** 下拉刷新监听结束 */
	}

	@Override
	public void onClick(View v) {
		// The salary, bonus and social-insurance tiles open the same list screen with
		// function_type 1, 2 and 3; list rows use 0.
		switch (v.getId()) {
		case R.id.chongzhi_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_ChongZhi.class);
			startActivity(intent);
			break;
		}
		case R.id.ybx_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_Month.class);
			startActivity(intent);
			break;
		}
		case R.id.dp_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_Order_Ticket.class);
			startActivity(intent);
			break;
		}

		case R.id.gongzi_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_Finance_Listview.class);
			intent.putExtra("function_type", 1);
			startActivity(intent);
			break;
		}

		case R.id.jiangjin_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_Finance_Listview.class);
			intent.putExtra("function_type", 2);
			startActivity(intent);
			break;
		}
		case R.id.shebao_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_Finance_Listview.class);
			intent.putExtra("function_type", 3);
			startActivity(intent);
			break;
		}

		case R.id.fapiao_LinearLayout: {
			Intent intent = new Intent(getActivity(), Activity_FaPiaoMain.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}

		}
	}

	public String compute(String temp) {

		// Rounds half-up to two decimals exactly on the decimal string, then converts to double,
		// which drops trailing zeros: "3.14159" gives "3.14", "2.005" gives "2.01", "2.50" gives
		// "2.5". Non-numeric text throws NumberFormatException.
		double f = new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		return new StringBuilder().append(f).toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), Activity_Finance_Listview.class);
		// A position equal to the row count lies one past the data; it is taken as a request for
		// the next page.
		if (position == jsonArray.length()) {

			page++;

			initNetWork_Person();
		} else {

			try {
				// If a field is missing, the toast shows but the detail screen still opens with
				// only the extras put before the failure.
				intent.putExtra("function_type", 0);
				intent.putExtra("id", jsonArray.getJSONObject(position).getString("Lscode"));
				intent.putExtra("date", jsonArray.getJSONObject(position).getString("date"));
				intent.putExtra("type", jsonArray.getJSONObject(position).getString("type"));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getActivity(), "获取数据错误");
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
