/*
 * Runs a leave request form: the user picks a project, an order, start and end dates, half-day
 * start and end times and a leave type, fills in place, phone and reason, and submits it to the
 * server as one GET request. onCreate binds the views, fills in the user's name and phone, then
 * loads projects; the first project is picked on its own and its orders are loaded next, with the
 * first order picked as well. Taps on the fields reopen list dialogs or date pickers, and each
 * choice updates fields such as projectID, orderid, startTime, endTime, type and time. Those
 * fields are read at submit time after validate passes, and the server's status decides whether
 * the screen closes.
 */
package com.oa.module.apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import com.oa.utils.StringUtil;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click, whether on a field, the switch or an action bar button, goes through onClick by
 * view id. Lists filled by network callbacks are kept as fields and read later by position in the
 * dialog listeners, so their order must match the list the user saw.
 */
public class Activity_Leave extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button, right_Button;
	private Button submit_Button;
	private TextView username_TextView;
	private TextView project_TextView;
	private TextView order_TextView;
	private TextView orderid_TextView;
	private TextView startDate_TextView;
	private TextView endDate_TextView;
	private TextView type_TextView;
	private EditText place_EditText;
	private EditText phone_EditTExt;
	private EditText sumTime_EditText;
	private EditText remark_TextView;
	private ImageView swich_ImageView;

	private TextView startTime_Spinner;
    private TextView endTime_Spinner;

    /**
     * Hold the label last picked in the start and end time lists, as shown, e.g. "08:30".
     */
    protected String sTime;
    protected String eTime;

	/**
	 * projectID is taken from projectIDs at the same index as the chosen project name; orderid is
	 * sent as the psid parameter at submit.
	 */
	protected Integer projectID;
	protected Integer orderid;
	/**
	 * Set just before submit: 0 when the switch is on, -1 when it is off.
	 */
	private int state;

	/**
	 * Numeric hours sent as stime and etime; they start as the full-day defaults and change only
	 * through the time list dialog or a same-day reset.
	 */
	protected double startTime = 8.5;
	protected double endTime = 17.5;

	/**
	 * Parallel lists rebuilt on every response: projects and projectIDs share indices, as do
	 * orders, orderCodes and orderIDs, so index i in one matches index i in the others.
	 */
	private List<String> projects;
	private List<Integer> projectIDs;
	private List<String> orders;
	private List<String> orderCodes;
	private List<Integer> orderIDs;
	private List<String> types;

	JProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		progressDialog = JProgressDialog.createDialog(this);
		UseTimes.setTimes(this, "qingjia");
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_leave);
		// initView calls findViewById, so it has to run after setContentView has set the layout.
		initView();
	}

	/**
	 * Binds the form views and their click and length listeners, fills in the user name and phone
	 * from the application object, records today's date and starts the project load.
	 */
	private void initView() {
		username_TextView = (TextView) findViewById(R.id.username_TextView);
		project_TextView = (TextView) findViewById(R.id.project_TextView);
		order_TextView = (TextView) findViewById(R.id.order_TextView);
		orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
		type_TextView = (TextView) findViewById(R.id.type_TextView);
		place_EditText = (EditText) findViewById(R.id.place_EditText);
		phone_EditTExt = (EditText) findViewById(R.id.phone_EditTExt);
		sumTime_EditText = (EditText) findViewById(R.id.sumTime_EditText);
		remark_TextView = (EditText) findViewById(R.id.remark_TextView);
        startTime_Spinner=(TextView) findViewById(R.id.startTime_Spinner);
        endTime_Spinner=(TextView) findViewById(R.id.endTime_Spinner);
        // The time fields are plain TextViews used as pickers: a tap opens a list dialog through
        // onClick instead of a Spinner dropdown.
        startTime_Spinner.setOnClickListener(this);
        endTime_Spinner.setOnClickListener(this);
		
		submit_Button = (Button) findViewById(R.id.submit_Button);
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		swich_ImageView.setOnClickListener(this);

		startDate_TextView.setOnClickListener(this);
		endDate_TextView.setOnClickListener(this);
		type_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);

		place_EditText.addTextChangedListener(new TextWatcher() {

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
				// Calling setText inside afterTextChanged fires this watcher again, but the second
				// pass sees exactly 50 characters and skips the branch, so it does not loop;
				// pasting 60 characters keeps the first 50 and puts the cursor at the end.
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "地点最多输入50个字");
					place_EditText.setText(s.toString().substring(0, 50));
					place_EditText.setSelection(50);
				}
			}
		});
		remark_TextView.addTextChangedListener(new TextWatcher() {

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
				// Same cut for the reason field at 150 characters, with the cursor moved to the
				// end of what is kept.
				if (s.length() > 150) {
					JToast.show(getApplicationContext(), "最多输入150个字");
					remark_TextView.setText(s.toString().substring(0, 150));
					remark_TextView.setSelection(150);
				}
			}
		});

		username_TextView.setText(OA_Application.getInstance().username);
		// Only a non-empty stored mobile is used; otherwise the phone field stays empty for the
		// user to type.
		if (OA_Application.getInstance().usermobile != null
				&& !OA_Application.getInstance().usermobile.equals("")) {
			// Each separator test below looks at the full stored value, so when several separators
			// appear the last matching rule decides: "111/222,333" is cut at the comma and gives
			// "111/222". Any exception leaves the phone field empty.
			try {
				String mobile = OA_Application.getInstance().usermobile;
				if (OA_Application.getInstance().usermobile.contains("/")) {
					mobile = OA_Application.getInstance().usermobile
							.split("/")[0];
				}
				if (OA_Application.getInstance().usermobile.contains("\\")) {
					// String.split takes a regular expression, so the Java literal "\\\\" is the
					// pattern for one backslash.
					mobile = OA_Application.getInstance().usermobile
							.split("\\\\")[0];
				}
				if (OA_Application.getInstance().usermobile.contains(",")) {
					mobile = OA_Application.getInstance().usermobile.split(",")[0];
				}
				phone_EditTExt.setText(mobile);
			} catch (Exception e) {
			}
		}
		// Today's date becomes the starting value of both date pickers; the project request goes
		// out after that.
		initDate();
		initNetWork_project();
	}

	/**
	 * Fetches the project list as a JSON array of objects with name and id. The same method serves
	 * startup and a tap on the project field; whether the field already shows text decides between
	 * auto-picking the first project and opening the choice list.
	 */
	private void initNetWork_project() {
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_p_2&key="
				+ OA_Application.getInstance().key;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);

				try {
					System.out.println(response);
					// New lists replace the old ones on every response, so the dialog positions
					// always match the latest data.
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						projects.add(response.getJSONObject(i).getString("name"));
						projectIDs.add(response.getJSONObject(i).getInt("id"));
					}
					// On a tap (a project is already shown) the list opens for a choice; on the first
					// load the first project is auto-picked.
					if (!project_TextView.getText().toString().equals("")) {
						initDialog(project_TextView, "选择项目", projects);
					} else if (projects != null && projects.size() > 0) {
						project_TextView.setText(projects.get(0));
						projectID = projectIDs.get(0);
						// On the first load the order list for the auto-picked project is fetched
						// next, so project and order are both filled without a tap.
						initNetWork_order();
					} else {
						JToast.show(getApplicationContext(), "无项目可选");
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Fetches the orders of the current projectID, passed as pid; each item carries name, id and
	 * code. A tap on the order field opens the list, and a first load after a project change
	 * auto-picks the first order.
	 */
	private void initNetWork_order() {
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_ps_2&pid=" + projectID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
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
						orderCodes.add(response.getJSONObject(i).getString(
								"code"));
					}
					if (!order_TextView.getText().toString().equals("")) {
						initDialog(order_TextView, "选择订单", orders);
					} else if (orders != null && orders.size() > 0) {
						order_TextView.setText(orders.get(0));
						// The code is shown next to the order name, while orderid keeps the
						// numeric id that goes to the server.
						orderid_TextView.setText(orderCodes.get(0));
						orderid = orderIDs.get(0);
					} else {
						JToast.show(getApplicationContext(), "无订单可选");
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Fetches the leave types and always opens a dialog. The raw JSON array goes to the JSONArray
	 * form of initDialog, because the type and its adjustable time are read from the objects
	 * themselves.
	 */
	private void initNetWork_type() {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_4.do?method=getleave_type&key="
				+ OA_Application.getInstance().key;
		Log.i("data", url);
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					types = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						types.add(response.getJSONObject(i).getString("name"));
					}
					initDialog(type_TextView, "选择类型", response);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

    /**
     * Shared list picker for project, order and the two time fields. The tapped TextView's id
     * decides what a row click updates, and position indexes both items and the matching parallel
     * lists. The dialog is centered, 320dp wide and moved 10dp down.
     */
    protected void initDialog(final TextView textView, String title, final List<String> items) {

        View sViewDindan1 = LayoutInflater.from(this).inflate( R.layout.to_station_record_listview, null);
        final ListView station_type_ListView = (ListView) sViewDindan1.findViewById(R.id.listview_shangzhanjilu);
        final TextView title_TextView = (TextView)sViewDindan1.findViewById(R.id.title_TextView);

        title_TextView.setText(title);

        // The adapter is backed by items itself, so a row's position is also its index in items.
        ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this,R.layout.spinner_testcolor, items);

        station_type_ListView.setAdapter(adapterDindan1);

        final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);

        dialogDindan1.setContentView(sViewDindan1);

        station_type_ListView.setCacheColorHint(0);

        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0; // 新位置X坐标
        // Sizes are given in dp and turned into pixels; at density 2.0, 10dp gives 20px and the
        // 320dp width gives 640px.
        lp.y = dip2px(this, 10); // 新位置Y坐标
        lp.width = dip2px(this, 320); // 宽度
        dialogWindow.setAttributes(lp);

        station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Picking a project stores its id from projectIDs at the same position. When the
                // name differs from temp_project, the order, its code and the type are cleared and
                // orderid is set to 0. Because temp_project starts as null, the first pick from
                // this list always counts as a change.
                if (textView.getId() == R.id.project_TextView) {
                    textView.setText(items.get(position));
                    Log.v("jj", "选择：" + items.get(position));
                    projectID = projectIDs.get(position);
                    if (!items.get(position).equals(temp_project)) {
                        order_TextView.setText("");
                        orderid_TextView.setText("");
                        orderid = 0;
                        type_TextView.setText("");
                        // The new project's first order is auto-picked, as on the first load.
                        initNetWork_order();
                    }
                    temp_project = items.get(position);
                } else if (textView.getId() == R.id.order_TextView) {
                    order_TextView.setText(items.get(position));
                    // orderCodes and orderIDs come from the same order response as items, so the
                    // position lines up with all three.
                    orderid_TextView.setText(orderCodes.get(position));
                    orderid = orderIDs.get(position);
                    // A changed order clears the type so it must be chosen again; picking the same
                    // order again keeps it.
                    if (!items.get(position).equals(temp_order)) {
                        type_TextView.setText("");
                    }
                    temp_order = items.get(position);
                } else if (textView.getId() == R.id.type_TextView) {
                    type_TextView.setText(types.get(position));
                } else if (textView.getId() == R.id.startTime_Spinner) {
                	startTime_Spinner.setText(items.get(position));
                	sTime=startTime_Spinner.getText().toString().trim();
                	// Only labels starting with "08" or "13" change the numeric value: "08:30"
                	// gives 8.5 and "13:00" gives 13. Any other label keeps the previous
                	// startTime.
                	if(sTime.startsWith("08")){
                		startTime=8.5;
                	}else if(sTime.startsWith("13")){
                		startTime=13;
                	}
                	
                	// 同一天时开始时间不能晚于结束时间
                	if (startDate_TextView
                			.getText()
                			.toString()
                			.trim()
                			.equals(endDate_TextView.getText().toString().trim())) {
                		
                		// This local endTime shadows the numeric field; only the hour prefix is
                		// compared. "13:00" against "12:00" gives 13 > 12, so the start is reset to
                		// "08:30", text and value sent.
                		String endTime = endTime_Spinner.getText().toString().trim();
                		// The hour is the text before the first colon, so both labels must contain
                		// ":"; "08:30" gives 8.
                		int s_int = Integer.parseInt(sTime.substring(0, sTime.indexOf(":")));
                		int e_int = Integer.parseInt(endTime.substring(0, endTime.indexOf(":")));
                		System.out.println("---------sint"+" ; "+s_int+"  e_int : " + e_int);
                		// Only a strictly later start hour is rejected, so equal hours pass.
                		if (s_int > e_int) {
                			Toast.makeText(Activity_Leave.this, "开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
                			startTime_Spinner.setText("08:30");
                			startTime = 8.5;
                		}
                	}
                	
                } else if (textView.getId() == R.id.endTime_Spinner) {
                	// "12:00" maps to 12 and "17:30" to 17.5; other labels keep the previous
                	// endTime.
                	endTime_Spinner.setText(items.get(position));
                	eTime = endTime_Spinner.getText().toString();
                	if(eTime.startsWith("12")){
                		endTime=12;
                	}else if(eTime.startsWith("17")){
                		endTime=17.5;
                	}
                	// 同一天时开始时间不能晚于结束时间
                	if (startDate_TextView.getText().toString().trim()
                			.equals(endDate_TextView.getText().toString().trim())) {
                		System.out.println(startTime_Spinner.getText().toString());
                		// These locals shadow the numeric startTime and endTime fields; the reset
                		// below puts the end back to "17:30", text and value sent.
                		String startTime = startTime_Spinner.getText().toString()
                				.trim();
                		String endTime = endTime_Spinner.getText().toString().trim();
                		int s_int = Integer.parseInt(startTime.substring(0, startTime
                				.indexOf(":")));
                		int e_int = Integer.parseInt(endTime.substring(0, endTime
                				.indexOf(":")));
                		System.out.println(startTime_Spinner.getText().toString());
                		System.out.println(endDate_TextView.getText().toString());
                		System.out.println("---------sint"+" ; "+s_int+"  e_int : " + e_int);
                		// Same strict test from the end side: an end hour below the start hour
                		// resets the end to the full-day default.
                		if (s_int > e_int) {
                			Toast.makeText(Activity_Leave.this, "开始时间不能晚于结束时间！", Toast.LENGTH_SHORT)
                			.show();
                			endTime_Spinner.setText("17:30");
                			// The qualified name reaches the numeric field, because inside this
                			// block the name endTime refers to the local string.
                			Activity_Leave.this.endTime = 17.5;
                		}
                	}
                }
                
                // The dialog closes after every row click, whatever branch ran.
                dialogDindan1.dismiss();
            }

        });

        dialogDindan1.show();

    }

	/**
	 * List picker for leave types, backed by Adapter_LeaveDay over the raw JSON array, so row
	 * positions index that array. It is centered, moved 10dp down and sized to the screen width
	 * minus 60 pixels.
	 */
	protected void initDialog(final TextView textView, String title,
			final JSONArray jsonArray) {
		View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.to_station_record_listview, null);
		final ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		final TextView title_TextView = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);
		title_TextView.setText(title);

		final Adapter_LeaveDay adapter_LeaveDay = new Adapter_LeaveDay(this,
				jsonArray);

		station_type_ListView.setAdapter(adapter_LeaveDay);

		final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		lp.y = dip2px(this, 10); // 新位置Y坐标
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		Log.i("data", dm.widthPixels + "---" + dm.heightPixels);
		// The width is in raw pixels rather than dp; on a 1080px wide screen the dialog is 1020px
		// wide.
		lp.width = screenW - 60;
		dialogWindow.setAttributes(lp);
		station_type_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dialog closes before the row is read, so a parsing failure shows its
						// toast after the list has gone.
						dialogDindan1.dismiss();
						try {
							// type keeps the plain name even when the field shows the colored
							// text; that plain name is what goes to the server.
							type = jsonArray.getJSONObject(position).getString(
									"name");
							// A type with no time value shows just its name and clears time;
							// otherwise the name is shown in black with the time in a red suffix,
							// and time is kept for the transferredTime parameter.
							if (jsonArray.getJSONObject(position).isNull("time")) {
								type_TextView.setText(jsonArray
										.getJSONObject(position).getString(
												"name"));
								time = "";
							} else {
								type_TextView
										.setText(Html
												.fromHtml(getItem("#000000",
														jsonArray
																.getJSONObject(
																		position)
																.getString(
																		"name"))
														+ getItem(
																"#FF0000",
																"(可调"
																		+ jsonArray
																				.getJSONObject(
																						position)
																				.getString(
																						"time")
																		+ "小时)")));
								time = jsonArray.getJSONObject(position)
										.getString("time");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getApplicationContext(), "服务器返回数据异常");
						}
					}

				});
		dialogDindan1.show();
	}

	/**
	 * Wraps text in a font tag for Html.fromHtml; getItem("#000000", "A") returns <font
	 * color="#000000">A</font>.
	 */
	private String getItem(String color, String text) {
		String html = "<font color=\"" + color + "\">" + text + "</font>";
		return html;
	}

	/**
	 * Set only by the type dialog and read at submit; both stay empty strings until a type is
	 * picked.
	 */
	String type = "", time = "";

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.625 is 26.25,
	 * plus 0.5 gives 26.75, which truncates to 26.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void initDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so mMonth holds the 1-based month; the pickers subtract 1
		// again when they are built.
		mMonth = c.get(Calendar.MONTH) + 1; // 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH); // 获取当前月份的日期号码
	}

	private void initSpinner() {
		ArrayAdapter.createFromResource(this, R.array.time,
				R.layout.item_spinner);
	}

	/**
	 * Puts a custom view in the action bar: a visible back button that closes the screen and a
	 * right button that is hidden. It is called before setContentView in onCreate.
	 */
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
		TextView titleTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		titleTextView.setText("请假申请");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Routes every registered click by view id; ids not listed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			// Closing uses the same slide animation as the Back key in onKeyDown.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.submit_Button:
			// Nothing is sent unless every check in validate passes; an unsupported charset while
			// encoding shows a toast instead.
			if (validate()) {
				try {
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e) {
					JToast.show(getApplicationContext(), "获取数据错误");
				}
			}
			break;
		case R.id.startDate_TextView:
			// A new picker is built on each tap through onCreateDialog, always starting at today's
			// date rather than the last pick.
			onCreateDialog(DATE_DIALOG).show();
			computeTime();
			break;
		case R.id.endDate_TextView:
			onCreateDialog(DATE_DIALOG2).show();
			break;
		case R.id.project_TextView:
			// Since the field already shows a project by now, the re-fetch opens the choice list
			// instead of auto-picking.
			initNetWork_project();
			break;
		case R.id.order_TextView:
			// Orders depend on projectID, so the list is only fetched once a project is shown.
			if (project_TextView.getText().toString().equals("")) {
				JToast.show(getApplicationContext(), "请选择项目");
			} else {
				initNetWork_order();
			}
			break;
		case R.id.swich_ImageView:
			// Flips between submitting at once and saving only; the flag becomes state 0 or -1
			// when the request is built.
			if (isSubmit) {
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit = false;
			} else {
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit = true;
			}
			break;
		case R.id.startTime_Spinner:
            List<String> list = new ArrayList<String>();
            // The start list is copied from the time string array resource so it can be passed as
            // a List.
            for (int i = 0; i < getResources().getStringArray(R.array.time).length; i++) {
                list.add(getResources().getStringArray(R.array.time)[i]);

            }
            initDialog(startTime_Spinner, "开始时间", list);
			break;
		case R.id.endTime_Spinner:
            List<String> list2 = new ArrayList<String>();
            for (int i = 0; i < getResources().getStringArray(R.array.time).length; i++) {
                // End labels come from the time2 array, so the end choices can differ from the
                // start choices.
                list2.add(getResources().getStringArray(R.array.time2)[i]);

            }
            initDialog(endTime_Spinner, "结束时间", list2);
			break;
		case R.id.type_TextView:
			// Types are fetched again on each tap, and the dialog opens from the response.
			initNetWork_type();
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// 日期

	private boolean isSubmit = true;
	/**
	 * Today's date, with a 1-based month, used as each picker's starting value.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Holds the picked start date with a 1-based month, for the end picker's check. Until a start
	 * date is picked all three are 0, so the start instant lies far in the past and any end date
	 * passes.
	 */
	private DateHolder dateHolder = new DateHolder();
	/**
	 * Ids passed to onCreateDialog to choose the start or end picker.
	 */
	private final int DATE_DIALOG = 1;
	private final int DATE_DIALOG2 = 2;

	private class DateHolder {
		int year, month, day;
	}

	private void computeTime() {

	}

	/**
	 * Builds the submit URL by concatenation: place, type and reason are URL-encoded with the app
	 * charset, while phone, dates, times and the adjustable time are appended as they are. Numeric
	 * times print as doubles, so 8.5 gives "stime=8.5" and 13 gives "stime=13.0".
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {

		if (isSubmit) {
			state = 0;
		} else {
			state = -1;
		}
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=saveleaveapp&key="
				+ OA_Application.getInstance().key + "&psid=" + orderid
				+ "&address="
				+ URLEncoder.encode(place_EditText.getText().toString().trim(),OA_Application.getInstance().Charset)
				+ "&phone=" + phone_EditTExt.getText().toString().trim()
				+ "&sdate="
				+ startDate_TextView.getText().toString().trim() + "&stime="
				+ startTime + "&edate="
				+ endDate_TextView.getText().toString().trim() + "&etime="
				+ endTime + "&type="
				+ URLEncoder.encode(type, OA_Application.getInstance().Charset)
				+ "&remark="
				+ URLEncoder.encode(remark_TextView.getText().toString().trim(), OA_Application.getInstance().Charset) + "&state="
				+ state 
				+ "&transferredTime=" + time ;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					// A status of 1 shows the server's info in an OK dialog and closes the screen
					// when it is confirmed; any other status shows the info in a toast and leaves
					// the form open.
					if (response.getInt("status") == 1) {
						try {
							String info;
							// A save-only request (state -1) adds a reminder that the saved
							// request still has to be submitted by hand.
							if(state==-1){
								info = response.getString("info") + "," + "请记得去我的发文中手动提交该条申请至审核流程!";
							}else{
								info = response.getString("info");
							}
							DialogUtil.showOKDialog(Activity_Leave.this, info,
									new SweetAlertDialog.OnSweetClickListener() {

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
								Activity_Leave.this,
								response.getString("info") + "！请重新输入·····",
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only that failure's toast
	 * shows and false is returned. The phone must pass StringUtil.isMobileNO, and the reason must
	 * not be blank.
	 */
	private boolean validate() {
		boolean isFinished = false;

		if (project_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (place_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写地点");
		} else if (phone_EditTExt.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写假期联系电话");
		} else if (startDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择开始日期");
		} else if (endDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择结束日期");
		} else if (type_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择类型");
		} else if (!StringUtil
				.isMobileNO(phone_EditTExt.getText().toString().trim())) {
			JToast.show(getApplicationContext(), "请填写正确的假期联系电话");
		} else if (!StringUtil
				.isMobileNO(phone_EditTExt.getText().toString().trim())) {
			JToast.show(getApplicationContext(), "请输入正确手机号");
		} else if (remark_TextView.getText().toString().trim().length() == 0) {
			JToast.show(getApplicationContext(), "请填原因");
		} else {
			isFinished = true;
		}
		return isFinished;
	}

	/**
	 * Builds the start-date or end-date picker for the given id; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					// DatePicker months count from 0, so 1 is added before storing and display.
					month = month + 1;

					// The start date is stored before it is formatted so the end picker can
					// compare against it.
					dateHolder.year = year;
					dateHolder.month = month;
					dateHolder.day = day;
					// A one-digit month or day gets a leading zero, so the text always reads
					// yyyy-MM-dd; a one-digit day overwrites the text set just before.
					if (month < 10) {

						// Picking a start date also sets the end date to the same day, so a
						// one-day leave needs one pick and the same-day time check in the time
						// lists applies.
						endDate_TextView.setText((year + "-") + "0" + (month + "-")
								+ day);
						startDate_TextView.setText((year + "-") + "0" + (month + "-")
								+ day);
						if (day < 10) {

							endDate_TextView.setText((year + "-") + "0" + (month + "-")
									+ "0" + day);
							startDate_TextView.setText((year + "-") + "0" + (month + "-")
									+ "0" + day);
						}

					} else {

						endDate_TextView.setText(year + "-" + (month + "-")
								+ day);
						startDate_TextView.setText(year + "-" + (month + "-")
								+ day);
						if (day < 10) {
							endDate_TextView.setText((year + "-" + (month + "-"))
									+ "0" + day);
							startDate_TextView.setText((year + "-" + (month + "-"))
									+ "0" + day);
						}
					}
				}
			};
			// mMonth is 1-based, and the picker expects 0-based months.
			dialog = new DatePickerDialog(this, dateListener, mYear,
					mMonth - 1, mDay);
			break;
		case DATE_DIALOG2:
			DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					boolean isRight = false;
					month = month + 1;

					if (year >= dateHolder.year) {
						if (month >= dateHolder.month
								&& day >= dateHolder.day) {
							isRight = true;
						}
					}
					Calendar calendar = Calendar.getInstance();

					// The same Calendar instance is set twice, so both instants keep the same
					// time-of-day part and equal dates compare equal, which lets a one-day leave
					// pass. This timestamp comparison replaces the field-by-field result above,
					// and both 1-based months are turned back into 0-based ones for Calendar.
					calendar.set(year, month - 1, day);
					long end = calendar.getTimeInMillis();
					calendar.set(dateHolder.year, dateHolder.month - 1, dateHolder.day);
					long start = calendar.getTimeInMillis();
					isRight = end >= start;

					// An accepted end date is written with the same zero padding as the start; a
					// date before the start shows a toast and keeps the previous end date.
					if (isRight) {
						if (month < 10) {

							endDate_TextView.setText(year + "-" + "0" + month
									+ "-" + day);

							if (day < 10) {

								endDate_TextView.setText(year + "-" + "0"
										+ month + "-" + "0" + day);
							}
						} else {

							endDate_TextView.setText(year + "-" + month + "-"
									+ day);

							if (day < 10) {
								endDate_TextView.setText(year + "-" + month
										+ "-" + "0" + day);
							}
						}
					} else {
						Toast.makeText(Activity_Leave.this, "日期选择错误！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			dialog = new DatePickerDialog(this, dateListener2, mYear,
					mMonth - 1, mDay);
			break;

		}
		return dialog;
	}

	/**
	 * Handles the Back key here instead of passing it on, so Back and the action bar's back button
	 * close the screen the same way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only Back is consumed here; other keys go to the default handling. Back closes the
		// activity with the slide-out animation.
		return true;
	}

	/**
	 * Names of the last picked project and order, null until the first pick, compared with new
	 * picks to decide whether dependent fields must be cleared.
	 */
	protected String temp_project;
	protected String temp_order;

}
