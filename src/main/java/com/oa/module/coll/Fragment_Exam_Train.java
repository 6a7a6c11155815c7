/*
 * Fetches one of four paged college lists from the server, chosen by moduleType, and shows them in
 * a ListView, or shows tv_none when the first page is empty. setUrl must run before initNetWork,
 * which requests whatever url was built last. With flag true, setUrl advances page and the
 * response is appended. With flag false, one page 1 request covers every loaded row and replaces
 * the list. Tapping the row after the last entry loads the next page. Tapping an entry opens
 * Activity_BaoMing, and its return, like update(), triggers the full reload.
 */
package com.oa.module.coll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.college.Adapter_Exam_Train;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Exam_Train extends Fragment implements
		AdapterView.OnItemClickListener {
	private OA_Application application = OA_Application.getInstance();
	private ListView listView;
	private Adapter_Exam_Train adapter;
	private JSONArray jsonArray;
	/**
	 * page is the last page number requested; it starts at 0, so the first setUrl call asks for
	 * page 1.
	 */
	private int page, moduleType;
	private String url;
	private boolean isRefresh;
	private TextView tv_none;

	public Fragment_Exam_Train() {
	}

	public Fragment_Exam_Train(int moduleType) {
		this.moduleType = moduleType;
		// Kept for the system, which re-creates this page through the empty constructor.
		Bundle arguments = new Bundle();
		arguments.putInt("moduleType", moduleType);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_exam_train, null);
		// Read from the arguments rather than the field, so a fragment rebuilt through the empty
		// constructor still knows its list.
		moduleType = getArguments().getInt("moduleType");
		setUrl(10, true);
		listView = (ListView) view.findViewById(R.id.lv_myexam);
		tv_none = (TextView) view.findViewById(R.id.tv_none);
		initNetWork(true);
		return view;
	}

	// type: 0、最新培训，1、最新考试，2、我的培训，3、我的考试
	public void setUrl(int pageSize, boolean flag) {
		if (flag) {
			// Incremented before the url is built, so each load-more call asks for the page after
			// the last one.
			page++;
			switch (moduleType) {
			case 0:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!NewTrain.action?server="
						+ application.servertype + "&PageSize=" + pageSize
						+ "&PageNo=" + page + "&UserCode="
						+ application.usercode;
				break;
			case 1:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!NewExam.action?server="
						+ application.servertype + "&PageSize=10" + "&PageNo="
						+ page + "&UserCode=" + application.usercode;
				break;
			case 2:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!MyTrain.action?server="
						+ application.servertype + "&PageSize=10" + "&PageNo="
						+ page + "&UserCode=" + application.usercode;
				break;
			case 3:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!MyExam.action?server="
						+ application.servertype + "&PageSize=10" + "&PageNo="
						+ page + "&UserCode=" + application.usercode;
				break;
			}
		} else {
			switch (moduleType) {
			case 0:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!NewTrain.action?server="
						+ application.servertype + "&PageSize=" + pageSize
						+ "&PageNo=1" + "&UserCode=" + application.usercode;
				break;
			case 1:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!NewExam.action?server="
						+ application.servertype + "&PageSize=" + pageSize
						+ "&PageNo=1" + "&UserCode=" + application.usercode;
				break;
			case 2:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!MyTrain.action?server="
						+ application.servertype + "&PageSize=" + pageSize
						+ "&PageNo=1" + "&UserCode=" + application.usercode;
				break;
			case 3:
				url = application.collegeurl
						+ "/College_new/OACollege_5_2!MyExam.action?server="
						+ application.servertype + "&PageSize=" + pageSize
						+ "&PageNo=1" + "&UserCode=" + application.usercode;
				break;
			}
		}

	}

	public void initNetWork(final boolean flag) {
		HttpUtil.get(url, new MyJsonResponseHandler(url, getActivity(),
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject jsonObject) {
				super.onExecute(jsonObject);
				try {
					JSONObject jsonHead = jsonObject.getJSONObject("head");
					int status = jsonHead.getInt("status");
					// Status 0 means the server refused: its info text is shown, and the same page
					// rollback as a transport failure runs.
					if (status == 0) {
						JToast.show(getActivity(), jsonHead.getString("info"));
						onfail(jsonObject);
					} else {
						// Page 1 covers the first load and any refresh while only one page is
						// loaded, and it replaces the data. An empty result hides the list and
						// shows tv_none.
						if (page == 1) {
							jsonArray = jsonObject.getJSONArray("data");
							listView.setVisibility(View.VISIBLE);
							tv_none.setVisibility(View.GONE);
							if (jsonArray.length() == 0) {
								listView.setVisibility(View.GONE);
								tv_none.setVisibility(View.VISIBLE);
							} else if (adapter != null) {
								adapter.updateJsonArray(jsonArray, false);
							} else {
								adapter = new Adapter_Exam_Train(getActivity(),
										jsonArray, moduleType);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(Fragment_Exam_Train.this);
							}
						} else {
							JSONArray jsonArray_1 = jsonObject
									.getJSONArray("data");
							boolean isZero = false;
							// Load-more appends each new entry in place; isZero is true when the
							// requested page came back empty.
							if (flag) {
								if (jsonArray_1.length() == 0) {
									isZero = true;
								}
								for (int i = 0; i < jsonArray_1.length(); i++) {
									jsonArray.put(jsonArray_1.getJSONObject(i));
								}
								adapter.updateJsonArray(jsonArray, isZero);
							} else {
								// A refresh response already spans pages 1 to page, so it
								// replaces jsonArray, which the clicks and the next page read.
								jsonArray = jsonArray_1;
								adapter.updateJsonArray(jsonArray_1, isZero);
							}
						}
					}
				} catch (JSONException e) {
					JToast.show(getActivity(), "数据异常");
				}
			}

			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// Undoes the increment setUrl made, so the same page is requested next time. Page
				// 1 is kept, and a refresh never changed page.
				if (flag && page > 1) {
					page--;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the data length is one past the last entry, the row that triggers
		// the next page.
		if (position == jsonArray.length()) {
			setUrl(10, true);
			initNetWork(true);
		} else {
			try {
				Intent intent = new Intent(getActivity(),
						Activity_BaoMing.class);
				intent.putExtra("type",
						jsonArray.getJSONObject(position).getString("type"));
				// id and state arrive as strings and are parsed to int. A JSON or number error is
				// caught below and only logged, so nothing opens.
				intent.putExtra("id", Integer.valueOf(jsonArray
						.getJSONObject(position).getString("id")));
				intent.putExtra("agreementurl", application.collegeurl);
				intent.putExtra("servertype", application.servertype);
				intent.putExtra("baomingType", Integer.valueOf(jsonArray
						.getJSONObject(position).getString("state")));
				intent.putExtra("classType", moduleType);
				// Request code 2 is not checked on return: any result reloads the list in
				// onActivityResult.
				this.startActivityForResult(intent, 2);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads all page*10 rows in one request, for example 20 after two pages, so page stays
		// as it was.
		setUrl(page * 10, false);
		initNetWork(false);
	}

	/**
	 * Called by the host activity when this page is selected; it reloads the same span of rows as
	 * onActivityResult.
	 */
	public void update() {
		setUrl(page * 10, false);
		initNetWork(false);
	}
}
