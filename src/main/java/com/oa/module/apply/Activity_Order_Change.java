/*
 * An Android screen for filing a project change request against an order. Picking a department,
 * then a project, then an order or project group each fetches a JSON list from the server and
 * opens a list dialog. The chosen entry's ID goes into a field, and changing a parent choice
 * clears everything below it. onClick enforces the department → project → order/group order by
 * checking whether the parent TextView is still empty. Submit runs validate(), builds a GET URL
 * from the stored IDs and the form text, and on a status of 1 shows a confirmation dialog that
 * closes the screen.
 */
package com.oa.module.apply;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about SimpleDateFormat being built without an explicit Locale, as in
 * initView.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_Order_Change extends SherlockActivity implements
		View.OnClickListener {

	/** 单据日期 */
	private TextView date_TextView;

	/** 用户名 */
	private TextView username_TextView;

	/** 选择项目 */
	private TextView project_TextView;

	/** 选择订单 */
	private TextView order_TextView;

	/** 变动类型 */
	private TextView changeType_TextView;

	/** 选择部门 */
	private TextView departments_TextView;

	/** 选择项目组 */
	private TextView projectGroup_TextView;

	/** 申请WTR天数 */
	private EditText daySum_EditText;

	/** 申请描述 */
	private EditText remark_EditText;

	/** 提交 */
	private Button submit_Button;

	// 返回
	private ImageView left_Button;
	// 个人中心
	private ImageView right_Button;

	/** 选择订单的ID */
	protected Integer orderid;

	/** 变动类型列表 */
	private List<String> items;

	/** 部门列表 */
	protected ArrayList<String> departments;

	/** 部门ID列表 */
	protected ArrayList<Integer> departmentIDs;

	/** 项目列表 */
	protected ArrayList<String> projects;

	/** 项目ID列表 */
	protected ArrayList<Integer> projectIDs;

	/** 选择项目的ID */
	protected Integer projectID;

	/** 订单列表 */
	protected ArrayList<String> orders;

	/** 订单ID列表 */
	protected ArrayList<Integer> orderIDs;

	/** 订单单号列表 */
	protected ArrayList<String> orderCodes;

	/** 选择部门的ID */
	protected Integer departmentID;

	/** 选择项目组的ID */
	protected Integer groupID;

	/** 项目组列表 */
	protected ArrayList<String> groups;

	/** 项目组ID列表 */
	protected ArrayList<Integer> groupIDs;

	// 是否提交
	private boolean isSubmit = true;

	/** 上一次的筛选 */
	protected String temp_department;

	/** 上一次的筛选 */
	protected String temp_project;

	/**
	 * Icon that flips with isSubmit in onClick, so the user can see whether the request goes
	 * straight to review (state 0) or is only saved (state -1).
	 */
	private ImageView swich_ImageView;

	/**
	 * Today's year, month and day, captured once by initDate in onCreate; they seed the date
	 * picker, not the text currently shown.
	 */
	private int mYear;
	/**
	 * Kept 1-based (Calendar.MONTH + 1), so onCreateDialog subtracts 1 again for
	 * DatePickerDialog's 0-based month.
	 */
	private int mMonth;
	private int mDay;
	private String puanduan;
	/**
	 * Set at submit time from isSubmit: 0 when the switch is on, -1 when off; sent as the state
	 * query parameter.
	 */
	private int state;
	JProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDate and the change-type list need no views, so they can run before super.onCreate
		// and setContentView.
		initDate();
		items = new ArrayList<String>();
		// These exact labels are matched in initNetWork_Submit: "报销" maps to type 1 and "WTR&报销"
		// to type 2, so editing the text here changes the type that is sent.
		items.add("WTR&报销");
		items.add("报销");

		super.onCreate(savedInstanceState);
		progressDialog = JProgressDialog.createDialog(this);
		// 统计使用次数
		UseTimes.setTimes(this, "dingdanbiandon");
		// Must come before initActionBar and initView, which look up views from this layout.
		setContentView(R.layout.activity_order_change);
		// 初始化ActionBar
		initActionBar();
		// 初始化界面
		initView();
	}

	private void initView() {
		date_TextView = (TextView) findViewById(R.id.date_TextView);
		date_TextView.setOnClickListener(this);
		// 默认显示当前日期
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Formats as yyyy-MM-dd with zero padding, the same shape the date picker listener writes,
		// e.g. month 3 day 5 gives "-03-05".
		date_TextView.setText(format.format(new Date()));

		username_TextView = (TextView) findViewById(R.id.username_TextView);
		project_TextView = (TextView) findViewById(R.id.project_TextView);
		order_TextView = (TextView) findViewById(R.id.order_TextView);
		// Shows the code of the chosen order next to its name; it is cleared whenever the
		// department or project changes.
		orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
		changeType_TextView = (TextView) findViewById(R.id.changeType_TextView);
		departments_TextView = (TextView) findViewById(R.id.departments_TextView);
		projectGroup_TextView = (TextView) findViewById(R.id.projectGroup_TextView);
		daySum_EditText = (EditText) findViewById(R.id.daySum_EditText);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		submit_Button = (Button) findViewById(R.id.submit_Button);

		daySum_EditText.addTextChangedListener(new TextWatcher() {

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
				// Over 10 characters, the text is cut to the first 10 and the cursor moved to the
				// end. The setText call fires afterTextChanged again, but at length 10 the check
				// fails, so it does not loop. Pasting 12 characters keeps the first 10.
				if (s.length() > 10) {
					JToast.show(getApplicationContext(),
							"申请WTR天数最多输入10个字");

					daySum_EditText.setText(s.toString().substring(0, 10));
					daySum_EditText.setSelection(10);
				}
			}
		});

		remark_EditText.addTextChangedListener(new TextWatcher() {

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
				// Same truncation as the day count but capped at 150 characters; the second
				// afterTextChanged call sees exactly 150 and stops.
				if (s.length() > 150) {
					JToast.show(getApplicationContext(),
							"申请描述最多输入150个字");

					remark_EditText.setText(s.toString().substring(0, 150));
					remark_EditText.setSelection(150);
				}
			}
		});

		submit_Button.setOnClickListener(this);

		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);
		changeType_TextView.setOnClickListener(this);
		departments_TextView.setOnClickListener(this);
		projectGroup_TextView.setOnClickListener(this);
		// The login name is read from the application singleton and is display-only.
		username_TextView.setText(OA_Application.getInstance().username);

		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		swich_ImageView.setOnClickListener(this);

	}

	private void initActionBar() {
		// 初始化actionbar
		View actionbar = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionbar.setOnClickListener(this);
		// 设置背景
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		// 隐藏LOGO
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		getSupportActionBar().setCustomView(actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// 初始化左侧返回按钮
		left_Button = (ImageView) actionbar
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// 初始化标题
		TextView title_ActionBar = (TextView) actionbar
				.findViewById(R.id.title_ActionBar);
		// The title text is set in code, so every screen can reuse the shared actionbar layout.
		title_ActionBar.setText("项目变动申请");
		// 初始化右侧个人中心
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// INVISIBLE, not GONE, so the button keeps its space and the title stays in place.
		right_Button.setVisibility(View.INVISIBLE);

	}

	/**
	 * 筛选界面
	 */
	protected void initDialog(final TextView textView, String title,
			final List<String> items) {

		View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.to_station_record_listview, null);
		ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);
		title_TextView.setText(title);

		// The adapter is bound to the same list object the click handler indexes. For the fetched
		// lists, names and IDs are appended in the same loop pass, so a row position is also the
		// index into the matching ID list.
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this,
				R.layout.spinner_testcolor, items);
		station_type_ListView.setAdapter(adapterDindan1);

		final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		// Centered dialog nudged 10dp down and 320dp wide; dip2px turns both into pixels for the
		// current screen density.
		lp.x = 0; // 新位置X坐标
		lp.y = dip2px(this, 10f); // 新位置Y坐标
		lp.width = dip2px(this, 320f); // 宽度
		dialogWindow.setAttributes(lp);

		station_type_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// One dialog serves every picker, and the branch is chosen by the id of
						// the TextView that opened it.
						if (textView.getId() == R.id.departments_TextView) {
							puanduan = items.get(position);
							textView.setText(items.get(position));
							Log.v("jj", "选择部门：" + items.get(position));
							// departmentIDs must be the list filled by the latest department
							// fetch, or the position would point at the wrong ID.
							departmentID = departmentIDs.get(position);

							// Compared by name against the previous pick; the first pick sees null
							// and always clears. Re-picking the same department keeps the project,
							// order and group, while a different one resets their text and sets
							// their IDs to 0.
							if (!items.get(position).equals(temp_department)) {
								// 清空
								project_TextView.setText("");
								order_TextView.setText("");
								orderid_TextView.setText("");
								projectGroup_TextView.setText("");

								projectID = 0;
								orderid = 0;
								groupID = 0;
							}
							temp_department = items.get(position);
						} else if (textView.getId() == R.id.project_TextView) {
							textView.setText(items.get(position));
							Log.v("jj", "选择项目：" + items.get(position));
							projectID = projectIDs.get(position);
							// A new project clears the order and group but keeps the department;
							// re-choosing the same project name keeps them.
							if (!items.get(position).equals(temp_project)) {
								// 清空
								order_TextView.setText("");
								orderid_TextView.setText("");
								projectGroup_TextView.setText("");
								orderid = 0;
								groupID = 0;
							}
							temp_project = items.get(position);
						} else if (textView.getId() == R.id.order_TextView) {
							// The order name, code and ID are read from three parallel lists at
							// the same index, all filled together in initNetWork_order.
							order_TextView.setText(items.get(position));
							orderid_TextView.setText(orderCodes.get(position));
							orderid = orderIDs.get(position);
						} else if (textView.getId() == R.id.changeType_TextView) {
							// Only the text is stored; initNetWork_Submit later turns it into a
							// numeric type.
							textView.setText(items.get(position));
						} else if (textView.getId() == R.id.projectGroup_TextView) {
							groupID = groupIDs.get(position);
							Log.v("jj", "选择项目组：" + items.get(position));
							textView.setText(items.get(position));
						}
						// Any pick closes the dialog; cancelling by Back or tapping outside leaves
						// the fields unchanged.
						dialogDindan1.dismiss();
					}
				});

		dialogDindan1.show();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by the screen density and adds 0.5 so the cast rounds to nearest: 10dp at
		// density 2.75 is 27.5 + 0.5 = 28 px, and 320dp at 1.5 is 480 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 请求服务器获取部门信息
	 */
	private void initNetWork_departments() {
		// Department lists depend only on the session key; there is no parent ID.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getDepartments&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray arr) {
				try {
					System.out.println(arr);
					// Fresh lists on each response replace the previous ones. The dialog is only
					// shown once data arrives, so every tap on the field re-fetches.
					departments = new ArrayList<String>();
					departmentIDs = new ArrayList<Integer>();
					for (int i = 0; i < arr.length(); i++) {
						// Each element needs an int "id" and a string "name". A missing key throws
						// JSONException, which ends in the toast below without a dialog.
						departmentIDs.add(arr.getJSONObject(i).getInt("id"));
						departments.add(arr.getJSONObject(i).getString("name"));
					}
					initDialog(departments_TextView, "选择部门", departments);
				} catch (JSONException e) {
					JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
				}

			}
		});
	}

	/**
	 * 请求服务器获取项目信息
	 */
	private void initNetWork_project() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getProjects&key="
				+ OA_Application.getInstance().key + "&id=" + departmentID;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray arr) {
				try {
					System.out.println(arr);
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();
					for (int i = 0; i < arr.length(); i++) {
						projects.add(arr.getJSONObject(i).getString("name"));
						projectIDs.add(arr.getJSONObject(i).getInt("id"));
					}
					initDialog(project_TextView, "选择项目", projects);
				} catch (JSONException e) {
					JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
				}

			}
		});
	}

	/**
	 * 请求服务器获取订单信息
	 */
	private void initNetWork_order() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getOrders&key="
				+ OA_Application.getInstance().key + "&id=" + projectID;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray arr) {
				try {
					System.out.println(arr);
					orders = new ArrayList<String>();
					orderIDs = new ArrayList<Integer>();
					orderCodes = new ArrayList<String>();
					for (int i = 0; i < arr.length(); i++) {
						orders.add(arr.getJSONObject(i).getString("name"));
						orderIDs.add(arr.getJSONObject(i).getInt("id"));
						// Each order also needs a string "code", shown in orderid_TextView when it
						// is chosen.
						orderCodes.add(arr.getJSONObject(i).getString("code"));
					}
					initDialog(order_TextView, "选择订单", orders);
				} catch (JSONException e) {
					JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
				}

			}
		});
	}

	/**
	 * 请求服务器获取项目组信息
	 */
	private void initNetWork_group() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_23.do?method=getGroups&key="
				+ OA_Application.getInstance().key + "&id=" + projectID;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray arr) {
				try {
					System.out.println(arr);
					groups = new ArrayList<String>();
					groupIDs = new ArrayList<Integer>();
					for (int i = 0; i < arr.length(); i++) {
						groups.add(arr.getJSONObject(i).getString("name"));
						groupIDs.add(arr.getJSONObject(i).getInt("id"));
					}
					initDialog(projectGroup_TextView, "选择项目组", groups);
				} catch (JSONException e) {
					JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
				}

			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 1 (the document date) builds a dialog; any other id returns null.
		switch (id) {
		// 单据日期
		case 1:
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is 0-based, so 1 is added. The first setText pads only the
					// month, and a day under 10 overwrites it with both padded. monthOfYear 2, day
					// 5 gives "-03-05"; monthOfYear 10, day 15 gives "-11-15".
					if ((monthOfYear + 1) < 10) {
						date_TextView.setText(year + "-" + "0"
								+ (monthOfYear + 1) + "-" + dayOfMonth);
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-" + "0"
									+ (monthOfYear + 1) + "-" + "0"
									+ dayOfMonth);
						}
					} else {
						date_TextView.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-"
									+ (monthOfYear + 1) + "-" + "0"
									+ dayOfMonth);
						}
					}

				}
			};
			// Starts on the date captured in onCreate, not on whatever date_TextView currently
			// shows.
			dialog = new DatePickerDialog(this, date, mYear, mMonth - 1, mDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	private void initDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// ActionBar返回键
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// 提交
		case R.id.submit_Button:
			// Submission only happens when validate() passes. An UnsupportedEncodingException from
			// encoding the remark is just printed, and no request is made.
			if (validate()) {// 数据验证
				try {
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;

		// 选择项目
		case R.id.project_TextView:
			// Projects need a department ID, so an empty department field stops the fetch with a
			// toast.
			if (departments_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择部门");
			} else {
				initNetWork_project();
			}
			break;
		// 选择订单
		case R.id.order_TextView:
			if (project_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择项目");
			} else {
				initNetWork_order();
			}
			break;
		// 变动类型
		case R.id.changeType_TextView:
			// Change types are the local list from onCreate, so no request is needed.
			initDialog(changeType_TextView, "变动类型", items);
			break;

		case R.id.swich_ImageView:
			// Toggles whether the saved request goes straight to the review flow;
			// initNetWork_Submit turns this flag into state 0 or -1.
			if (isSubmit) {
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit = false;
			} else {
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit = true;

			}
			break;
		case R.id.date_TextView:
			// Called directly instead of through showDialog, so each tap builds a new
			// DatePickerDialog.
			onCreateDialog(1).show();
			break;

		// 选择部门
		case R.id.departments_TextView:
			initNetWork_departments();
			break;
		// 选择项目组
		case R.id.projectGroup_TextView:
			if (project_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择项目");
			} else {
				initNetWork_group();
			}
			break;
		}
	}

	/**
	 * 提交到服务器
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {
		// On, the switch sends state 0; off, it sends -1, the only case that adds the
		// manual-submit reminder on success.
		if (isSubmit) {
			state = 0;
		} else {
			state = -1;
		}
		// Stays 0 if the text matches neither label; in practice the text is only ever set from
		// items.
		int type = 0;
		if (changeType_TextView.getText().toString().trim().equals("报销")) {
			type = 1;
		} else if (changeType_TextView.getText().toString().trim()
				.equals("WTR&报销")) {
			type = 2;
		}
		// Only the remark is URL-encoded, using the app charset. The date goes in as the
		// yyyy-MM-dd text from the view, and the IDs are whatever the picker branches last stored,
		// 0 after a reset.
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=saveorderchangeapp&key="
				+ OA_Application.getInstance().key + "&departmentid="
				+ departmentID + "&projectid=" + projectID + "&orderid="
				+ orderid + "&time="
				+ date_TextView.getText().toString().trim() + "&remark="
				+ URLEncoder.encode(remark_EditText.getText().toString().trim(), OA_Application.getInstance().Charset) 
				+ "&type=" + type + "&state=" + state;
		// A final copy lets the anonymous handler read the state without it being reassigned by a
		// later submit.
		final int state2 = state;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject obj) {
				super.onExecute(obj);
				System.out.println(obj);
				try {
					// A status of 1 means saved. Any other status shows the server's "info" in a
					// short toast and keeps the form open for edits.
					if (obj.getInt("status") == 1) {
						try {
							String message = obj.getString("info");
							// The state captured when the request was built is used here.
							if (state2 == -1) {
								message += ",请记得去我的发文中手动提交该条申请至审核流程!";
							}
							// 申请成功
							DialogUtil.showOKDialog(Activity_Order_Change.this,
									message,
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											// Dismiss, then close with the same slide-out
											// animation as the back button.
											sweetAlertDialog.dismiss();
											Activity_Order_Change.this.finish();
											Activity_Order_Change.this
													.overridePendingTransition(
															R.anim.push_right_in,
															R.anim.push_right_out);

										}
									});

						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
						}
					} else {
						Toast.makeText(
								Activity_Order_Change.this,
								obj.getString("info") + "！请重新输入···",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Catches a missing "status" or "info" in the reply, including the "info" read
					// in the failure toast.
					JToast.show(Activity_Order_Change.this.getApplicationContext(), "服务器返回数据异常");
				}

			}
		});
	}

	/**
	 * 提交验证
	 */
	private boolean validate() {
		// Checks in this order and toasts only the first empty field. trim() makes whitespace-only
		// text count as empty.
		if (departments_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择部门");
		} else if (project_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (changeType_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择变动类型");
		} else if (date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择生效日期");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Back is consumed here; other keys go to the default handling. Back closes with the
	 * same slide animation as the ActionBar button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Declared here but assigned in initView like the other views; it holds the code of the
	 * selected order.
	 */
	private TextView orderid_TextView;

}
