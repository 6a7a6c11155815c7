/*
 * Builds a study screen with three tiles that open the sign-in, exam and training screens, two
 * counters, and a list of application entries. A swipe-to-refresh gesture starts two independent
 * GET requests. Both URLs are built from the application's HTTP base and key, and both responses
 * are read as GBK. The first request fills the counters. The second request installs a new
 * Adapter_Study over the returned array and then resizes the list to fit. Both requests share the
 * one refresh spinner: the first turns it on when it starts, and whichever request finishes first
 * turns it off. In this file, only the refresh listener calls the two loading methods.
 */
package com.oa.module.main6_0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.meg7.widget.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.coll.Activity_Exam;
import com.oa.module.coll.Activity_Train;
import com.oa.module.college.Activity_Signin;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.utils.DialogUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Study extends MyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView ksnum_TextView;
	private TextView pxnum_TextView;
	private ListView lvFinance;
	private LinearLayout wdks_LinearLayout;
	private LinearLayout wdpx_LinearLayout;
	private LinearLayout xcqd_LinearLayout;
	private SwipeRefreshLayout swipe;
	/**
	 * Holds the single shared fragment that getInstance creates on first use and returns on every
	 * later call.
	 */
	private static Fragment_Study instance;
	View view;
	public int count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The method is synchronized, so two threads calling it at the same moment cannot each create
	 * a separate fragment.
	 */
	public static synchronized Fragment_Study getInstance() {
		if (instance == null) {
			instance = new Fragment_Study();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root must be stored in the view field before initView runs, because
		// initView looks up every child through that field rather than through its rootView
		// parameter.
		view = inflater.inflate(R.layout.fragment_study, null);
		initView(view);
		return view;
	}

	public void initView() {
	}

	private void initView(View rootView) {
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		wdks_LinearLayout = (LinearLayout) view.findViewById(R.id.wdks_LinearLayout);
		wdks_LinearLayout.setOnClickListener(this);
		wdpx_LinearLayout = (LinearLayout) view.findViewById(R.id.wdpx_LinearLayout);
		wdpx_LinearLayout.setOnClickListener(this);
		xcqd_LinearLayout = (LinearLayout) view.findViewById(R.id.xcqd_LinearLayout);
		xcqd_LinearLayout.setOnClickListener(this);
		ksnum_TextView = (TextView) view.findViewById(R.id.ksnum_TextView);
		pxnum_TextView = (TextView) view.findViewById(R.id.pxnum_TextView);
		lvFinance = (ListView) view.findViewById(R.id.lv_finance);
		// These four colours are the ones the pull-to-refresh spinner cycles through while a load
		// is running.
		swipe.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,

		android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Each pull fires both requests back to back without waiting, so the counters and the list
		// can arrive in either order.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initStudy_person();
				initStudy_new();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xcqd_LinearLayout:
			Intent intent = new Intent(getActivity(), Activity_Signin.class);
			startActivity(intent);
			break;
		case R.id.wdks_LinearLayout:
			Intent intent2 = new Intent(getActivity(), Activity_Exam.class);
			startActivity(intent2);
			break;
		case R.id.wdpx_LinearLayout:
			Intent intent3 = new Intent(getActivity(), Activity_Train.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	public void initStudy_person() {
		// The request is the base URL plus "phone6_0.do?method=getSchoolInterface&key=" plus the
		// session key.
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=getSchoolInterface&key="
				+ OA_Application.getInstance().key;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false) {
			@Override
			public void onStart() {
				super.onStart();
				// During a swipe the spinner is already on, so this branch only matters when the
				// method is called some other way.
				if (swipe != null && !swipe.isRefreshing()) {
					swipe.setRefreshing(true);
				}
			}

			@Override
			public void onFinish() {
				// The spinner is shared with initStudy_new, so the first response to finish hides
				// it even if the other request is still running.
				if (swipe != null && swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
			}

			@Override
			public void onExecute(JSONObject obj) {
				try {
					// The response must carry both myExam and myTrain; if either is missing,
					// getString throws and the toast is shown. If myExam is the one missing, both
					// counters keep their old text.
					ksnum_TextView.setText(obj.getString("myExam"));
					pxnum_TextView.setText(obj.getString("myTrain"));
				} catch (JSONException e) {
					JToast.show(getActivity(), "服务器返回数据异常");
					e.printStackTrace();
				}
			}
		});
	}

	// 报名信息
	public void initStudy_new() {
		// Unlike initStudy_person, this request does not override onStart, so it never turns the
		// spinner on by itself.
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=getSchooApplyMsg&key="
				+ OA_Application.getInstance().key;
		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false) {
			@Override
			public void onFinish() {
				if (swipe != null && swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
			}

			@Override
			public void onExecute(JSONObject obj) {
				try {
					System.out.println(obj);
					// Only status "1" lists the data array. Any other status installs an empty
					// adapter, which clears rows left over from an earlier load.
					if (obj.getString("status").equals("1")) {
						JSONArray arr = obj.getJSONArray("data");
						lvFinance.setAdapter(new Adapter_Study(arr));
					} else {
						lvFinance.setAdapter(new Adapter_Study(new JSONArray()));
					}
					// The height is recomputed after every adapter swap so that it matches the new
					// row count, including zero rows.
					ListViewItemHeightUtil.setListViewHeightBasedOnChildren(lvFinance);
				} catch (JSONException e) {
					JToast.show(getActivity(), "服务器返回数据异常");
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * The adapter reads rows straight from the JSONArray by position. getItem and getItemId return
	 * fixed values, so only the position identifies a row.
	 */
	class Adapter_Study extends BaseAdapter {
		private JSONArray response;

		public Adapter_Study(JSONArray response) {
			this.response = response;
		}

		@Override
		public int getCount() {
			// A null array is shown as an empty list instead of failing.
			return response == null ? 0 : response.length();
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
		public View getView(final int position, View view, ViewGroup parent) {
			// A new row view is inflated on every call, and the recycled view passed in is
			// ignored.
			View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_adapter_study, null);
			final TextView item_adapter_username = (TextView) itemView.findViewById(R.id.item_adapter_username);
			final TextView item_adapter_testname = (TextView) itemView.findViewById(R.id.item_adapter_testname);
			final TextView item_adapter_applyNum = (TextView) itemView.findViewById(R.id.item_adapter_applyNum);
			final TextView item_adapter_time = (TextView) itemView.findViewById(R.id.item_adapter_time);
			final TextView item_adapter_testtype = (TextView) itemView.findViewById(R.id.item_adapter_testtype);
			final CustomShapeImageView touxiang_CustomShapeImageView = (CustomShapeImageView) itemView
					.findViewById(R.id.touxiang_CustomShapeImageView);
			try {
				item_adapter_username.setText(response.getJSONObject(position).getString("userName"));
				item_adapter_testname.setText(response.getJSONObject(position).getString("applyName"));
				// The headcount gets a suffix, so "12" is shown as "12人".
				item_adapter_applyNum.setText(response.getJSONObject(position).getString("applyNum") + "人");
				item_adapter_time.setText(response.getJSONObject(position).getString("applyTime"));
				final String applyType = response.getJSONObject(position).getString("applyType");
				item_adapter_testtype.setText(applyType);
				// org.json's getBoolean accepts a JSON boolean or the strings "true" and "false".
				// Any other value throws, and the row stays without a click handler.
				final boolean isApply = response.getJSONObject(position).getBoolean("isApply");
				final String applyID = response.getJSONObject(position).getString("applyID");
				ImageLoader.getInstance().displayImage(response.getJSONObject(position).getString("userImage"),
						touxiang_CustomShapeImageView);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A row the user has already applied for only shows an acknowledgement
						// dialog. Any other row opens the application screen.
						if (isApply) {
							DialogUtil.showIKnowDialog(getActivity(), "您已报名", new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
						} else {
							Intent intent = new Intent(getActivity(), Activity_BaoMing.class);
							// Only the exact text "考试" maps to "exam"; every other applyType value
							// is sent as "train".
							intent.putExtra("type", applyType.equals("考试") ? "exam" : "train");
							// applyID must be a decimal integer string, so that "42" is passed as
							// the int 42.
							intent.putExtra("id", Integer.parseInt(applyID));
							startActivity(intent);
						}
					}
				});
			} catch (JSONException e) {
				// If parsing fails partway, the row is still returned, with only the fields set
				// before the failure filled in.
				e.printStackTrace();
			}
			return itemView;
		}
	}
}
