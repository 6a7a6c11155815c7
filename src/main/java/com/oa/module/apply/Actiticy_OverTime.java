/*
 * Collects an overtime application (project, order, date, start and end time, overtime type and a
 * reason) and sends it to the OA server as one GET request. Project and order choices come from
 * two server lists shown in a shared list dialog. The order lookup needs the picked project's id,
 * so choosing a different project clears the order. Start and end times come from +/- pickers that
 * step an hour and toggle minutes between 00 and 30. validate() checks that each input is filled
 * and that the start is earlier than the end before initNetWork_Submit() builds the URL, and a
 * switch sends state 0 or -1 with it.
 */
package com.oa.module.apply;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 加班申请 */
public class Actiticy_OverTime extends SherlockActivity implements
		OnClickListener {
	/**
	 * The form keeps its values only in these views; validate() and the submit URL read them back
	 * as text, and orderid_TextView shows the picked order's code.
	 */
	private TextView username_TextView, project_TextView, order_TextView,
			orderid_TextView, overtimeDate_TextView, startTime_TextView,
			endTime_TextView,overtimeType_TextView, department_TextView,remark_TextView;
	private EditText remark_EditText;

	private Button submit_Button;
	// title
	private ImageView left_Button, right_Button, swich_ImageView;
	JProgressDialog progressDialog = null;

	/**
	 * Set just before submitting from isSubmit: 0 when the switch is on, -1 when off. The reply
	 * handler reads it to decide whether to add the manual-submit reminder.
	 */
	private int state;
	/**
	 * Parallel lists filled from server replies: index i of projects matches projectIDs, and index
	 * i of orders matches orderIDs and orderCodes, so a list-dialog position selects the id and
	 * code of the same row. They stay null until the first reply.
	 */
	private List<String> projects, orders, orderCodes, types;
	private List<Integer> orderIDs, projectIDs;

	/**
	 * Ids of the current picks: projectID feeds the order lookup and orderid is sent as psid;
	 * orderid is reset to 0 when the project changes.
	 */
	protected Integer orderid, projectID;
	/**
	 * The only id onCreateDialog handles; any other id gives null.
	 */
	private final int DATE_DIALOG = 1;
	/**
	 * Today's date from initDate, with mMonth 1-based; nothing else assigns these, so the date
	 * picker opens on today each time.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Filled by the date listener with the last picked date, month already 1-based (March is 3).
	 */
	private class DateHolder {
		int year;
		int month; 
		int day;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reading the date needs only the calendar, not views, so it can run before
		// super.onCreate.
		initDate();
		progressDialog = JProgressDialog.createDialog(this);
		UseTimes.setTimes(this, "jiaban");
		super.onCreate(savedInstanceState);
		// The layout must be set before initActionBar and initView, which look up views in it.
		setContentView(R.layout.activity_overtime);

		initActionBar();
		initView();

	}

	private void initDate() {
		Calendar cale = null;
		cale = Calendar.getInstance();
		mYear = cale.get(Calendar.YEAR);
		// Calendar months are 0-based, so +1 stores the human month; onCreateDialog subtracts 1
		// again for DatePickerDialog.
		mMonth = cale.get(Calendar.MONTH) + 1;
		mDay = cale.get(Calendar.DAY_OF_MONTH);
	}

	// 初始化view
	private void initView() {
		username_TextView = (TextView) findViewById(R.id.username_TextView);
		project_TextView = (TextView) findViewById(R.id.project_TextView);
		order_TextView = (TextView) findViewById(R.id.order_TextView);
		orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
		overtimeDate_TextView = (TextView) findViewById(R.id.overtimeDate_TextView);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		startTime_TextView = (TextView) findViewById(R.id.startTime_TextView);
		endTime_TextView = (TextView) findViewById(R.id.endTime_TextView);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		department_TextView = (TextView) findViewById(R.id.department_TextView);
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		overtimeType_TextView = (TextView) findViewById(R.id.overtimeType_TextView);
		// Each tappable field routes to this activity's onClick, which switches on the view id.
		swich_ImageView.setOnClickListener(this);
		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);
		overtimeDate_TextView.setOnClickListener(this);
		startTime_TextView.setOnClickListener(this);
		endTime_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		overtimeType_TextView.setOnClickListener(this);
		
		// User name and department come from the application singleton and are display-only;
		// neither is part of the submit URL.
		username_TextView.setText(OA_Application.getInstance().username);
		department_TextView.setText(OA_Application.getInstance().departments);
		
		remark_EditText.addTextChangedListener(new TextWatcher() {// 限制备注str的长度
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text past 150 characters is cut back; setText fires this watcher again, but the
				// new length is 150, so it stops there. Pasting 200 characters keeps the first 150
				// with the cursor at the end.
				if (s.length() > 150) {
					JToast.show(getApplicationContext(), "原因最多输入150个字");
					remark_EditText.setText(s.toString().substring(0, 150));
					remark_EditText.setSelection(150);
				}
			}
		});
	}

	// 网络获得项目titleArray
	private void initNetWork_project() {

		// The URL carries the session key; the reply is read as a JSON array of objects with name
		// and id.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_p_54&key="
				+ OA_Application.getInstance().key;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					// Both lists are rebuilt on each reply so their indexes stay aligned with the
					// dialog rows.
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();

					for (int i = 0; i < response.length(); i++) {
						projects.add(response.getJSONObject(i).getString(
								"name"));
						projectIDs.add(response.getJSONObject(i).getInt(
								"id"));
					}
					// The dialog opens only after the reply arrives; an empty array opens an empty
					// list.
					initDialog(project_TextView, "选择项目", projects);

				} catch (JSONException e) {
					// A missing name or id aborts the loop and shows an error toast instead of the
					// dialog.
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

		});
	}

	// 初始化片底定制对话框,传入textView参数，对title进行设置
	protected void initDialog(final TextView textView, String title,
			final List<String> items) {
		// Builds a new list dialog on each call; the item click handler decides, by the target
		// view's id, what the chosen position updates.
		final View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.to_station_record_listview, null);
		final ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		TextView biaoti = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);

		biaoti.setText(title);
		final ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(
				this, R.layout.spinner_testcolor, items);
		station_type_ListView.setAdapter(adapterDindan1);

		final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		// 获取dialog所在window,设置属性
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);

		// The centered window is shifted down by 10 dp and fixed at 320 dp wide, both converted to
		// pixels for this screen.
		lp.x = 0;
		lp.y = dip2px(this, 10); // 新位置Y坐标
		lp.width = dip2px(this, 320);

		dialogWindow.setAttributes(lp);

		station_type_ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// Project pick: stores the id at the same position in projectIDs. If the name
				// differs from the previous pick, the order, its code and orderid are cleared,
				// since orders are fetched per project. The first pick counts as a change because
				// temp_project starts null.
				if (textView.getId() == R.id.project_TextView) {
					textView.setText(items.get(position));// 设置项目
					Log.v("jj", "选择：" + items.get(position));
					projectID = projectIDs.get(position);
					if (!items.get(position).equals(temp_project)) {
						order_TextView.setText("");// 如果换了项目，订单号必须重新获取
						orderid_TextView.setText("");
						orderid = 0;
					}
					temp_project = items.get(position);
				} else if (textView.getId() == R.id.order_TextView) {
					order_TextView.setText(items.get(position));
					orderid_TextView.setText(orderCodes.get(position));
					orderid = orderIDs.get(position);
				} else {
					textView.setText(items.get(position));
				}

				dialogDindan1.dismiss();

			}
		});
		dialogDindan1.show();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 is 15.0 + 0.5,
		// cast to 15; 320 dp at 2.0 is 640.5, cast to 640.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 网络获得订单titleArray
	protected String temp_project;

	private void initNetWork_order() {

		// projectID is set when a project is picked; onClick only calls this once the project text
		// is filled. Each reply object is read for name, id and code.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_ps_54&pid=" + projectID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					
					orders = new ArrayList<String>();
					orderIDs = new ArrayList<Integer>();
					orderCodes = new ArrayList<String>();

					for (int i = 0; i < response.length(); i++) {
						orders.add(response.getJSONObject(i).getString("name"));
						orderIDs.add(response.getJSONObject(i).getInt("id"));
						orderCodes.add(response.getJSONObject(i).getString("code"));
					}
					initDialog(order_TextView, "选择订单", orders);

				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

			// A failed request shows a retry toast and no dialog opens.
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}
		});
	}

	// 初始化actonbar titlebar
	private void initActionBar() {
		// Replaces the stock action bar content with a custom view holding a back button and the
		// title; logo, home and title display are turned off so the custom view shows alone.
		final View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar, null);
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
		left_Button.setImageResource(R.drawable.fanhui1);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("加班申请");
		// Looked up on the activity rather than on actionBarView, then kept invisible.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}

	// 日期空间DatePickerDialog Listener
	private DateHolder dateHolder = new DateHolder();

	/**
	 * Called directly from onClick rather than through showDialog, so a new picker is built on
	 * each tap and opens on today's date, not the previous choice.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					// The picker reports 0-based months; after +1, March is 3.
					month = month + 1;
					dateHolder.year = year;
					dateHolder.month = month;
					dateHolder.day = dayOfMonth;

					// Month and day are zero-padded separately: month 3 and day 5 give year-03-05,
					// while month 11 and day 20 give year-11-20.
					if (month < 10) {
						overtimeDate_TextView.setText(year + "-" + "0" + month
								+ "-" + dayOfMonth);
						if (dayOfMonth < 10) {
							overtimeDate_TextView.setText(year + "-" + "0"
									+ month + "-" + "0" + dayOfMonth);
						}
					} else {
						overtimeDate_TextView.setText(year + "-" + month + "-"
								+ dayOfMonth);
						if (dayOfMonth < 10) {
							overtimeDate_TextView.setText(year + "-" + month
									+ "-" + "0" + dayOfMonth);
						}
					}

				}
			};

			// mMonth is 1-based, so 1 is subtracted back for the picker.
			dialog = new DatePickerDialog(this, dateListener, mYear,
					mMonth - 1, mDay);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.submit_Button:
			// Submission happens only when validate() passes; an encoding failure from URLEncoder
			// is only printed.
			if (validate()) {
				try {
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			break;

		case R.id.project_TextView:
			initNetWork_project();
			break;

		case R.id.order_TextView:
			// The order list depends on the project id, so it is not fetched until a project name
			// is shown.
			if (project_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择项目");
			} else {
				initNetWork_order();
			}
			break;

		case R.id.swich_ImageView:
			// Flips isSubmit and its icon; the value is read only when the submit URL is built.
			if (isSubmit) {
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit = false;
			} else {
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit = true;
			}
			break;

		case R.id.overtimeDate_TextView:
			onCreateDialog(DATE_DIALOG).show();
			break;
		// 打开开始时间view
		case R.id.startTime_TextView:
			final LayoutInflater factoryContent = LayoutInflater.from(this);
			final View sTimeView = factoryContent.inflate(R.layout.wtr_stime,
					null);
			final Button sHour_jia = (Button) sTimeView
					.findViewById(R.id.button_hourjia);
			final Button sMiu_jia = (Button) sTimeView
					.findViewById(R.id.button_miujia);
			final Button sHour_jian = (Button) sTimeView
					.findViewById(R.id.button_hourjian);
			final Button sMiu_jian = (Button) sTimeView
					.findViewById(R.id.button_miujian);
			final EditText edtsHour = (EditText) sTimeView
					.findViewById(R.id.editText_hour);
			final EditText edtsMiu = (EditText) sTimeView
					.findViewById(R.id.editText_miu);

			// Minutes can't be typed; only the two minute buttons change them.
			edtsMiu.setFocusable(false);
			edtsMiu.setFocusableInTouchMode(false);
			edtsMiu.setClickable(false);

			// sHour and sMiu are fields shared with the end-time picker, so they are seeded from
			// this view's "HH:MM" text when it has one; otherwise the dialog opens with whatever
			// the last picker left (0 and "00" at first). A non-numeric hour keeps the previous
			// sHour.
			if (!startTime_TextView.getText().toString().trim().equals("")
					&& startTime_TextView.getText().toString().trim()
							.contains(":")) {
				String[] temp = startTime_TextView.getText().toString().trim()
						.split(":");
				sMiu = temp[1];
				try {
					sHour = Integer.parseInt(temp[0]);
				} catch (NumberFormatException e) {
					// keep the current sHour
				}
			}
			// The opening hour is shown unpadded (8, not 08); only the buttons pad it, and
			// timeChange reads either form.
			edtsHour.setText(String.valueOf(sHour));
			edtsMiu.setText(sMiu);

			sHour_jia.setOnClickListener(new OnClickListener() {// 点击时数值增加
						@Override
						public void onClick(View v) {
							// Plus steps 23 to 24, then wraps to 1 (shown 01); minus steps 1 to 0,
							// then wraps to 24.
							if (sHour == 24) {
								sHour = 1;
							} else {
								sHour++;
							}
							if (sHour < 10) {
								edtsHour.setText("0" + String.valueOf(sHour));
							} else {
								edtsHour.setText(String.valueOf(sHour));
							}
						}
					});

			sHour_jian.setOnClickListener(new OnClickListener() {// 点击时数值减少
						@Override
						public void onClick(View v) {
							if (sHour == 0) {
								sHour = 24;
							} else {
								sHour--;
							}
							if (sHour < 10) {
								edtsHour.setText("0" + String.valueOf(sHour));
							} else {
								edtsHour.setText(String.valueOf(sHour));
							}
						}
					});

			sMiu_jia.setOnClickListener(new OnClickListener() {// 点击时数值增加
						@Override
						public void onClick(View v) {
							// Minutes move only between "00" and "30".
							if (sMiu.equals("00")) {
								sMiu = "30";
							} else {
								sMiu = "00";
							}
							edtsMiu.setText(sMiu);
						}
					});

			sMiu_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any minute other than "30" becomes "30" here.
					if (sMiu.equals("30")) {
						sMiu = "00";
					} else {
						sMiu = "30";
					}
					edtsMiu.setText(sMiu);
				}
			});

			// Only the positive button writes back, as hour text, a colon and minute text, such as
			// 18:30; cancel leaves the field, though the shared fields keep the stepped values.
			new AlertDialog.Builder(this)
					.setView(sTimeView)
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startTime_TextView.setText(edtsHour
											.getText().toString()
											+ ":"
											+ edtsMiu.getText().toString());
									// 按下确定键后的事件
								}
							}).setNegativeButton("取消", null).create().show();
			break;

		// 打开结束时间view
		case R.id.endTime_TextView:
			// Same picker layout and button behaviour as the start time, writing to
			// endTime_TextView and stepping the same shared sHour and sMiu.
			final LayoutInflater factoryEnd = LayoutInflater.from(this);
			final View eTimeView = factoryEnd.inflate(R.layout.wtr_stime, null);
			final Button eHour_jia = (Button) eTimeView
					.findViewById(R.id.button_hourjia);
			final Button eMiu_jia = (Button) eTimeView
					.findViewById(R.id.button_miujia);
			final Button eHour_jian = (Button) eTimeView
					.findViewById(R.id.button_hourjian);
			final Button eMiu_jian = (Button) eTimeView
					.findViewById(R.id.button_miujian);
			final EditText edteHour = (EditText) eTimeView
					.findViewById(R.id.editText_hour);
			final EditText edteMiu = (EditText) eTimeView
					.findViewById(R.id.editText_miu);

			edteMiu.setFocusable(false);
			edteMiu.setFocusableInTouchMode(false);
			edteMiu.setClickable(false);

			// Seeded from the end field's text; if that is empty, the hour and minute left by the
			// start picker are shown.
			if (!endTime_TextView.getText().toString().trim().equals("")
					&& endTime_TextView.getText().toString().trim()
							.contains(":")) {
				String[] temp = endTime_TextView.getText().toString().trim()
						.split(":");
				sMiu = temp[1];
				try {
					sHour = Integer.parseInt(temp[0]);
				} catch (NumberFormatException e) {
					// keep the current sHour
				}
			}
			edteHour.setText(String.valueOf(sHour));
			edteMiu.setText(sMiu);

			eHour_jia.setOnClickListener(new OnClickListener() {// 点击时数值增加
						@Override
						public void onClick(View v) {
							if (sHour == 24) {
								sHour = 1;
							} else {
								sHour++;
							}
							if (sHour < 10) {
								edteHour.setText("0" + String.valueOf(sHour));
							} else {
								edteHour.setText(String.valueOf(sHour));
							}
						}
					});

			eHour_jian.setOnClickListener(new OnClickListener() {// 点击时数值减少
						@Override
						public void onClick(View v) {
							if (sHour == 0) {
								sHour = 24;
							} else {
								sHour--;
							}
							if (sHour < 10) {
								edteHour.setText("0" + String.valueOf(sHour));
							} else {
								edteHour.setText(String.valueOf(sHour));
							}
						}
					});

			eMiu_jia.setOnClickListener(new OnClickListener() {// 点击时数值增加
						@Override
						public void onClick(View v) {
							if (sMiu.equals("00")) {
								sMiu = "30";
							} else {
								sMiu = "00";
							}
							edteMiu.setText(sMiu);
						}
					});

			eMiu_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sMiu.equals("30")) {
						sMiu = "00";
					} else {
						sMiu = "30";
					}
					edteMiu.setText(sMiu);
				}
			});

			new AlertDialog.Builder(this)
					.setView(eTimeView)
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									endTime_TextView.setText(edteHour.getText()
											.toString()
											+ ":"
											+ edteMiu.getText().toString());
								}
							}).setNegativeButton("取消", null).create().show();
			break;

		case R.id.overtimeType_TextView:
			// The type list is fixed in code (on-site or remote), and the chosen label itself is
			// later sent, URL-encoded, as overtimeType.
			List<String> list = new ArrayList<String>();
			list.add("现场");
			list.add("远程");
			initDialog(overtimeType_TextView, "选择加班类型", list);
			break;
		}
	}

	/**
	 * 表单验证
	 */
	private boolean validate() {

		// Checks run in this order and stop at the first failure, which shows one toast and
		// returns false; true comes only when all pass.
		if (project_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (overtimeDate_TextView.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请选择加班日期");
		} else if (startTime_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择开始时间");
		} else if (endTime_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择结束时间");
		} else if (!isTimeValid(startTime_TextView.getText().toString())
				|| !isTimeValid(endTime_TextView.getText().toString())) {
			// Reached when either time text fails to parse as numbers, so such text never reaches
			// the comparison below.
			JToast.show(getApplicationContext(), "请重新选择时间");
		} else if (timeChange(startTime_TextView.getText().toString()) >= timeChange(endTime_TextView
				.getText().toString())) {
			// Reached when the start is not earlier than the end: 18:00 to 18:00 gives 18.0 >=
			// 18.0 and is refused, as is 20:00 to 08:30 (20.0 >= 8.5), so spans past midnight
			// can't be entered.
			JToast.show(getApplicationContext(), "开始时间不能大于结束时间");
		}else if (overtimeType_TextView.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请选择加班类型");
		} else if (remark_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写原因");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Working minute and hour of whichever time picker is open; sHour starts at 0 and sMiu at
	 * "00".
	 */
	String sMiu = "00";
	protected int sHour;

	/** 启用监听器，提交至服务器 state==-1说明不直接提交到下一位，可手动提交 */
	private boolean isSubmit = true;

	/**
	 * Builds one GET URL from the form: the date as shown, start and end as decimal hours from
	 * timeChange (08:30 becomes 8.5), type and remark URL-encoded with the application charset,
	 * and psid from orderid.
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {
		if (isSubmit) {
			state = 0;
		} else {
			state = -1;
		}

		String url = OA_Application.getInstance().HTTP
				+ "phone5_31.do?method=saveovertimeapp&key="
				+ OA_Application.getInstance().key
				+ "&psid="
				+ orderid
				+ "&date="
				+ overtimeDate_TextView.getText().toString().trim()
				+ "&stime="
				+ timeChange(startTime_TextView.getText().toString().trim())
				+ "&etime="
				+ timeChange(endTime_TextView.getText().toString().trim())
				+ "&overtimeType="
				+ URLEncoder.encode(overtimeType_TextView.getText().toString()
						.trim(), OA_Application.getInstance().Charset)
				+ "&remark="
				+ URLEncoder.encode(remark_EditText.getText().toString().trim(),
						OA_Application.getInstance().Charset)
				+ "&state="
				+ state;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			// Status 1 means saved: the server's info is shown in an OK dialog whose button closes
			// the activity, with a reminder to submit by hand appended when state is -1. Any other
			// status shows info as a toast and leaves the form open for correction.
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					if (response.getInt("status") == 1) {
						try {
							String info = "";
							if (state == -1) {
								info = response.getString("info")
										+ ",请记得去我的发文中手动提交该条申请至审核流程!";
							} else {
								info = response.getString("info");
							}

							DialogUtil.showOKDialog(Actiticy_OverTime.this,
									info, new OnSweetClickListener() {

										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismiss();
											finish();
											overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
										}

									});

						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getApplicationContext(), "服务器返回数据异常");
						}
					} else {
						Toast.makeText(
								Actiticy_OverTime.this,
								response.getString("info") + "！请重新输入···",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A reply without status or info ends here with an error toast.
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

			// With an empty body, a JSON array reply triggers nothing in this handler.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			}

			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}

		});
	}

	/**
	 * A time counts as valid when timeChange parses it without NumberFormatException; the computed
	 * value is discarded.
	 */
	private boolean isTimeValid(String str) {
		try {
			timeChange(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 时间计算，获得开始、结束的时间double */
	private double timeChange(String str) {
		// Turns "HH:MM" into decimal hours: "18:30" gives 18 + 30/60 = 18.5 and "24:00" gives
		// 24.0; used both for the start-before-end check and as the submitted stime and etime.
		String[] times = str.split(":");
		double hour = Double.parseDouble(times[0]);
		double min = Double.parseDouble(times[1]) / 60;
		Log.v("时间", hour + "--" + min + "--" + (hour + min));
		return hour + min;
	}

	/** 监听键盘的回退按钮 */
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
		// Back is consumed here and closes with the same slide as the title's back button; other
		// keys go to the default handling.
		return true;
	}

}
