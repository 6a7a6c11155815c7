/*
 * Runs a ticket-booking application form: the user picks a project, an order, a travel reason, a
 * vehicle, an order mode and a seat class from list dialogs, types the stations, train or flight
 * number, phone and remarks, and then submits. Each list is fetched from the server only when its
 * field is tapped, and initDialog writes the chosen item back into the field. Some choices depend
 * on earlier ones: the order list needs projectID, the mode list needs toolID, and the seat list
 * is filled by the mode request. validate gates initNetWork_Submit, which sends every field as
 * query parameters in one GET request and closes the screen on success.
 */
package com.oa.module.apply;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.JsonHttpResponseHandler;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every tap through onClick, keyed by view id, so each tappable view must register this
 * activity as its listener in initView or initActionBar.
 */
public class Activity_Order_Ticket extends SherlockActivity implements View.OnClickListener {

	private ImageView left_Button, right_Button, swich_ImageView;
	private TextView username_TextView, idCar_TextView, project_TextView,
			order_TextView, reason_TextView, date_TextView, tool_TextView,
			orderMode_TextView, seatGrade_TextView, toStation_TextView,
			orderid_TextView;
	private EditText phone_EditTExt, fromStation_EditText, toStation_EditText,
			remark_EditText, classes_EditText, money_EditText;
	private Button submit_Button;
	private LinearLayout money_LineayLayout;

	/**
	 * mMonth is stored 1-based, and onCreateDialog subtracts one before handing it to
	 * DatePickerDialog.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Each name list is index-aligned with its ID list (projects with projectIDs, orders with
	 * orderIDs and orderCodes), so a dialog position picks the matching ID.
	 */
	private List<String> types, projects, orders, orderCodes, reasons;
	protected List<String> modes, seats, tools;
	protected List<Integer> modeIDs, seatIDs, toolIDs;
	private List<Integer> projectIDs, orderIDs;
	private boolean haveToStation = true;
	/**
	 * Flipped by swich_ImageView; initNetWork_Submit maps true to state 0 and false to state -1.
	 */
	private boolean isSubmit = true;
	/**
	 * orderid is reset to 0 whenever a different project is picked, so an order from the old
	 * project is never submitted.
	 */
	protected Integer orderid,toolID,modeID,seatID;
	/**
	 * Last picked project and tool names, compared in initDialog to tell whether a pick changed
	 * and dependent fields must be cleared.
	 */
	protected String temp_project, temp_tool,temp_order;
	private JProgressDialog progressDialog;
	private int state;
	protected Integer projectID;

	/**
	 * The reason list and the progress dialog are set up first, so the views that initView wires
	 * can open them right away; initDate runs last and only fills the date picker defaults.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		// These two values are matched exactly by the reason watcher in initView, so renaming one
		// changes how the destination field behaves.
		this.reasons = new ArrayList<String>();
		this.reasons.add("项目");
		this.reasons.add("休假");

		this.progressDialog = JProgressDialog.createDialog(Activity_Order_Ticket.this);
		
		UseTimes.setTimes(this, "dingpiao");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderticket);

		initActionBar();
		initView();
		initDate();
	}

	/**
	 * Binds every view, caps the free-text lengths, prefills the phone, and hooks the reason field
	 * so that a chosen reason switches the destination between typed input and a server-filled
	 * label.
	 */
	private void initView() {
		this.money_EditText = (EditText) findViewById(R.id.money_EditTExt);
		this.money_LineayLayout = (LinearLayout) findViewById(R.id.money_LineayLayout);
		this.username_TextView = (TextView) findViewById(R.id.username_TextView);
		this.idCar_TextView = (TextView) findViewById(R.id.idCar_TextView);
		this.project_TextView = (TextView) findViewById(R.id.project_TextView);
		this.order_TextView = (TextView) findViewById(R.id.order_TextView);
		this.orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
		this.reason_TextView = (TextView) findViewById(R.id.reason_TextView);
		this.date_TextView = (TextView) findViewById(R.id.date_TextView);
		this.tool_TextView = (TextView) findViewById(R.id.tool_TextView);
		this.phone_EditTExt = (EditText) findViewById(R.id.phone_EditTExt);
		this.fromStation_EditText = (EditText) findViewById(R.id.fromStation_EditText);
		this.toStation_EditText = (EditText) findViewById(R.id.toStation_EditText);
		this.toStation_TextView = (TextView) findViewById(R.id.toStation_TextView);
		this.remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		this.classes_EditText = (EditText) findViewById(R.id.classes_EditText);
		this.orderMode_TextView = (TextView) findViewById(R.id.orderMode_TextView);
		this.seatGrade_TextView = (TextView) findViewById(R.id.seatGrade_TextView);
		this.submit_Button = (Button) findViewById(R.id.submit_Button);

		// The length watchers trim any overflow, including pasted text. The setText inside
		// afterTextChanged fires the watcher again, but the text is then exactly 50 characters, so
		// it does not loop.
		this.fromStation_EditText.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "出发地最多输入50个字");
					fromStation_EditText.setText(s.toString().substring(0, 50));
					fromStation_EditText.setSelection(50);
				}
			}

		});
		this.toStation_EditText.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "到达地最多输入50个字");
					toStation_EditText.setText(s.toString().substring(0, 50));
					toStation_EditText.setSelection(50);
				}
			}

		});
		this.classes_EditText.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "班次最多输入50个字");
					classes_EditText.setText(s.toString().substring(0, 50));
					classes_EditText.setSelection(50);
				}
			}

		});

		// Same trimming pattern as the station fields, with a limit of 150 characters for the
		// remarks.
		this.remark_EditText.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 150) {
					JToast.show(getApplicationContext(), "说明最多输入150个字");
					remark_EditText.setText(s.toString().substring(0, 150));
					remark_EditText.setSelection(150);
				}
			}

		});

		/*************** 判断是否可联系已经赋值 ********************/
		if (OA_Application.getInstance().usermobile != null
				&& OA_Application.getInstance().usermobile.equals("") == false) {
			// Keeps only the first number when the stored mobile holds several. Each check splits
			// the full original string, so the last separator found wins: "x/y,z" first yields
			// "x", then the comma check overwrites it with "x/y".
			try {
				String mobile = OA_Application.getInstance().usermobile;
				if (OA_Application.getInstance().usermobile.contains("/")) {
					mobile = OA_Application.getInstance().usermobile
							.split("/")[0];
				}
				if (OA_Application.getInstance().usermobile.contains("\\")) {
					mobile = OA_Application.getInstance().usermobile
							.split("\\\\")[0];
				}
				if (OA_Application.getInstance().usermobile.contains(",")) {
					mobile = OA_Application.getInstance().usermobile
							.split(",")[0];
				}

				phone_EditTExt.setText(mobile);
			} catch (Exception e) {
			}

		}

		// Reacts to the text that initDialog writes into the reason field. Any value other than
		// the two known reasons leaves the visibility unchanged.
		this.reason_TextView.addTextChangedListener(new TextWatcher() {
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
				System.out.println("调动原因为" + s.toString());
				if (s.toString().trim().equals("项目")) {
					toStation_TextView.setVisibility(View.GONE);
					toStation_EditText.setVisibility(View.VISIBLE);
				} else if (s.toString().trim().equals("休假")) {
					System.out.println("隐藏");
					toStation_TextView.setVisibility(View.VISIBLE);
					toStation_EditText.setVisibility(View.GONE);

					// Picking the second reason fetches the destination from the server instead of
					// letting the user type it. The label is made visible before the reply
					// arrives.
					initNetWork_ToStation();
				}
			}

		});

		// The registered ids must match the cases in onClick; a view left out here silently does
		// nothing when tapped.
		this.project_TextView.setOnClickListener(this);
		this.order_TextView.setOnClickListener(this);
		this.reason_TextView.setOnClickListener(this);
		this.date_TextView.setOnClickListener(this);
		this.tool_TextView.setOnClickListener(this);
		this.orderMode_TextView.setOnClickListener(this);
		this.seatGrade_TextView.setOnClickListener(this);
		this.submit_Button.setOnClickListener(this);

		this.username_TextView.setText(OA_Application.getInstance().username);
		this.idCar_TextView.setText(OA_Application.getInstance().usercard);
		
		
		// The submit switch starts out in the isSubmit true position; each tap swaps its image and
		// the flag.
		this.swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		this.swich_ImageView.setOnClickListener(this);
	}

	/**
	 * Fetches a fixed destination for the second reason. On success it fills the label when
	 * "place" is non-empty. On a failure, a status other than 1, an empty place or malformed JSON,
	 * it falls back to the editable field.
	 */
	protected void initNetWork_ToStation() {
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_0.do?method=getarriveplace&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new JsonHttpResponseHandler(
				OA_Application.getInstance().Charset) {
			@Override
			public void onStart() {
				super.onStart();
				// A fresh dialog replaces the field on every start, so onFinish and onDestroy
				// dismiss the one belonging to the latest request.
				progressDialog = JProgressDialog.createDialog(Activity_Order_Ticket.this);
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The isFinishing check avoids dismissing a dialog whose window belongs to an
				// activity that is already closing.
				if (progressDialog != null && Activity_Order_Ticket.this != null
						&& !Activity_Order_Ticket.this.isFinishing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
				haveToStation = false;
				toStation_EditText.setVisibility(View.VISIBLE);
				toStation_TextView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Routes the JSON-bodied failure into the string variant, so both failure kinds
				// share one fallback.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					if (status == 1) {
						// An empty place still counts as a failure: the user must type the
						// destination, and validate then requires it.
						if (response.getString("place").equals("")) {
							// 如果首站为空，进入手动输入模式
							haveToStation = false;

							toStation_EditText.setVisibility(View.VISIBLE);
							toStation_TextView.setVisibility(View.GONE);
						} else {
							toStation_TextView.setText(response
									.getString("place"));

							haveToStation = true;
						}

					} else {
						// 请求未成功，进入手动输入模式
						haveToStation = false;

						toStation_EditText.setVisibility(View.VISIBLE);
						toStation_TextView.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
					haveToStation = false;
					toStation_EditText.setVisibility(View.VISIBLE);
					toStation_TextView.setVisibility(View.GONE);
				}
			}
		});

	}

	// 初始化网络任务，请求项目
	private void initNetWork_project() {
		// Loads the project list; the dialog opens only once the reply has been parsed, so tapping
		// again re-fetches.
		final String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_p_7&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					// The lists are rebuilt for each reply, which keeps projects and projectIDs
					// index-aligned with the dialog just shown.
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						projects.add(response.getJSONObject(i).getString("name"));
						projectIDs.add(response.getJSONObject(i).getInt("id"));
					}

					initDialog(project_TextView, "选择项目", projects);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * 根据给定的集合和标题、以及一个TextView，创建出一个Dialog
	 * 
	 * @param textView
	 *            需要返回数据显示的地方
	 * @param title
	 *            标题
	 * @param items
	 *            此dialog填充的项目集合
	 */
	protected void initDialog(final TextView textView, String title,
			final List<String> items) {
		// 初始化UI
		View sViewDindan1 = LayoutInflater.from(Activity_Order_Ticket.this).inflate(
				R.layout.to_station_record_listview, null);
		// The same list layout serves every picker; only the title and items differ between calls.
		ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		((TextView) sViewDindan1.findViewById(R.id.title_TextView))
				.setText(title);
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(
				Activity_Order_Ticket.this, R.layout.spinner_testcolor, items);
		station_type_ListView.setAdapter(adapterDindan1);

		final Dialog dialogDindan1 = new Dialog(Activity_Order_Ticket.this,
				R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);

		// 配置dialog的布局等信息
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		// Centers the dialog horizontally and offsets it by 10dp. At density 2.0 that gives y = 20
		// and width = 640 pixels.
		lp.x = 0;
		lp.y = dip2px(Activity_Order_Ticket.this, 10);
		lp.width = dip2px(Activity_Order_Ticket.this, 320);
		dialogWindow.setAttributes(lp);

		// 设置某条的点击监听事件
		station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Dispatches on which field opened the dialog. position indexes items and also the
			// parallel ID list filled by the request that opened this dialog.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// projectIDs must be from the same fetch as items. Otherwise the name and the ID
				// can belong to different projects.
				if (textView.getId() == R.id.project_TextView) {
					textView.setText(items.get(position));
					Log.v("jj", "选择：" + items.get(position));
					projectID = projectIDs.get(position);
					// temp_project is null on the first pick, so the first selection always clears
					// the order fields too.
					if (items.get(position).equals(temp_project) == false) {
						// 只要不相等，就把orderid等、清空
						order_TextView.setText("");
						orderid_TextView.setText("");
						orderid = 0;
					}
					temp_project = items.get(position);
				}else if(textView.getId()==R.id.order_TextView){
					order_TextView.setText(items.get(position));
					orderid_TextView.setText(orderCodes.get(position));
					orderid = orderIDs.get(position);
					
				}else if(textView.getId()==R.id.tool_TextView){
					tool_TextView.setText(items.get(position));
					toolID=toolIDs.get(position);
					if (items.get(position).equals(temp_tool) == false) {
						// 只要不相等，就把订票方式和席别清空
						orderMode_TextView.setText("");
						seatGrade_TextView.setText("");
					}
					temp_tool = items.get(position);
				}else{
					textView.setText(items.get(position));
					// Only this one order-mode value shows the money row, and validate then
					// demands an amount for the same value. The other two known modes hide it, and
					// any other value leaves it unchanged.
					if(items.get(position).equals("携程商旅")){
						money_LineayLayout.setVisibility(View.VISIBLE);
					}else if(items.get(position).equals("代订")){
						money_LineayLayout.setVisibility(View.GONE);
					}else if(items.get(position).equals("自购")){
						money_LineayLayout.setVisibility(View.GONE);
					}
				}

				// Dismissed after the choice is applied, so the listeners it triggers run while
				// the list is still showing.
				dialogDindan1.dismiss();

			}
		});

		dialogDindan1.show();
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. At
	 * density 1.5, 10dp gives 15.5, which becomes 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	/**
	 * projectID is placed in the URL as-is, so onClick only calls this once a project name is
	 * shown, which guarantees a project was picked in initDialog.
	 */
	private void initNetWork_order() {
		final String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getapp_ps_7&"
				+ "pid="+projectID+"&"
				+ "key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
					try {
						System.out.println(response);
						// orders, orderIDs and orderCodes are rebuilt together, one entry per JSON
						// object, so they stay index-aligned for the order branch in initDialog.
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
		});
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// 设置自定义的ActionBar
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		// A tap on the custom bar view also reaches onClick, but it matches no case and falls to
		// default.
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

		TextView title_TextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("订票申请");

		// The right button is hidden but keeps its space, so the title layout does not shift.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving plays the same slide-out animation as the back key in onKeyDown.
		case R.id.left_ActionBar_Button:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// Nothing is sent unless validate passes. The encoding exception is only logged, so no
		// request is made in that case.
		case R.id.submit_Button:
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
		// The order list needs a picked project, because its request uses projectID.
		case R.id.order_TextView:
			if(this.project_TextView.getText().toString().equals("")){
				JToast.show(getApplicationContext(), "请选择项目");
			}else{
				initNetWork_order();
			}
			break;
		// Only toggles the flag and its image; the value is read when the form is submitted.
		case R.id.swich_ImageView:
			if (this.isSubmit) {
				this.swich_ImageView.setImageResource(R.drawable.push_close);
				this.isSubmit = false;
			} else {
				this.swich_ImageView.setImageResource(R.drawable.push_open);
				this.isSubmit = true;
			}
			break;
		// The date picker is built anew on each tap, preset to today's values from initDate.
		case R.id.date_TextView:
			onCreateDialog(1).show();
			break;
		case R.id.tool_TextView:
			initNetWork_Tool();
			break;
		// The reason list is local and needs no request.
		case R.id.reason_TextView:
			initDialog(reason_TextView, "调动原因", reasons);
			break;
		// Modes depend on the vehicle, so a vehicle must be picked first.
		case R.id.orderMode_TextView:
			if(this.tool_TextView.getText().toString().equals("")){
				JToast.show(getApplicationContext(), "请选择交通工具");
			}else{
				initNetWork_OrderMode();
			}
			break;
		// seats is filled by initNetWork_OrderMode, so requiring a shown mode ensures the list
		// exists before the dialog uses it.
		case R.id.seatGrade_TextView:
			if(this.orderMode_TextView.getText().toString().equals("")){
				JToast.show(getApplicationContext(), "请选择订票方式");
			}else{
				initDialog(seatGrade_TextView, "席别", seats);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one GET request carrying every form field. The free-text and chosen fields are
	 * URL-encoded with the application charset, and psid, phone, date, state and money are
	 * appended as typed.
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {

		if (isSubmit) {
			state = 0;
		} else {
			state = -1;
		}

		// The destination comes from whichever of the two views is visible. When both are visible,
		// the label checked second wins.
		String toStation = null;
		if (toStation_EditText.getVisibility() == View.VISIBLE) {
			toStation = toStation_EditText.getText().toString().trim();
		}

		if (toStation_TextView.getVisibility() == View.VISIBLE) {
			toStation = toStation_TextView.getText().toString().trim();
		}

		final String url = OA_Application.getInstance().HTTP
				+ "phone5_42.do?method=saveticketapp"
				+ "&key="
				+ OA_Application.getInstance().key
				+ "&"
				+ "psid="
				+ this.orderid
				+ "&"
				+ "phone="
				+ phone_EditTExt.getText().toString().trim()
				+ "&"
				+ "saddress="
				+ URLEncoder.encode(fromStation_EditText.getText().toString()
						.trim(), OA_Application.getInstance().Charset)
				+ "&"
				+ "eaddress="
				+ URLEncoder.encode(toStation,
						OA_Application.getInstance().Charset)
				+ "&"
				+ "remark="
				+ URLEncoder.encode(
						remark_EditText.getText().toString().trim(),
						OA_Application.getInstance().Charset)
				+ "&"
				+ "date="
				+ date_TextView.getText().toString().trim()
				+ "&"
				+ "shift="
				+ URLEncoder.encode(classes_EditText.getText().toString()
						.trim(), OA_Application.getInstance().Charset)
				+ "&"
				+ "vehicle="
				+ URLEncoder.encode(tool_TextView.getText().toString().trim(),
						OA_Application.getInstance().Charset)
				+ "&"
				+ "gtstyle="
				+ URLEncoder.encode(orderMode_TextView.getText().toString()
						.trim(), OA_Application.getInstance().Charset)
				+ "&"
				+ "siteleave="
				+ URLEncoder.encode(seatGrade_TextView.getText().toString()
						.trim(), OA_Application.getInstance().Charset)
				+ "&" 
				+ "state=" + state+"&"
				+ "money="+this.money_EditText.getText().toString().trim()+"&"
				+ "vtype="
				+ URLEncoder.encode(reason_TextView.getText().toString().trim(),
					OA_Application.getInstance().Charset);

		// Copied into a final local so that the anonymous handler can read the value that was sent
		// with this request.
		final int state2 = state;
		HttpUtil.get(this, url, new MyJsonResponseHandler(url,this,OA_Application.getInstance().Charset) {
			@Override
			public void onCancel() {
				super.onCancel();
				// Cancelling also drops any other requests tied to this activity.
				HttpUtil.httpclient.cancelRequests(Activity_Order_Ticket.this, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				JToast.show(getApplicationContext(), "请求服务器超时");
			}

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
					try {
						// Status 1 means the application was saved. The OK dialog finishes the
						// activity only after the user confirms.
						if (response.getInt("status") == 1) {
							try {
								String info;
								// The state captured when this request was built selects the
								// reminder text.
								if (state2 == -1) {
									info=response
											.getString("info")+",请记得去我的发文中手动提交该条申请至审核流程!";
								}else{
									info=response.getString("info");
								}
								
								DialogUtil
										.showOKDialog(Activity_Order_Ticket.this,
												info,
												new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												Activity_Order_Ticket.this.finish();
												overridePendingTransition(R.anim.push_right_in,
														R.anim.push_right_out);
											}
										});
							} catch (JSONException e1) {
								e1.printStackTrace();
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							}
						} else {
							// On a rejected submission the screen stays open with all fields
							// intact, so the user can correct them and resend.
							Toast.makeText(
									Activity_Order_Ticket.this,
									response.getString("info")
											+ "！请重新输入···", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						JToast.show(getApplicationContext(), "服务器返回数据异常");
					
				}
			}
		});
	}

	/**
	 * Checks the fields in screen order and stops at the first problem, showing one message for
	 * it. It returns true only when every check passes.
	 */
	private boolean validate() {
		boolean isOK = false;
		if (this.phone_EditTExt.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写联系电话");
		} else if (this.project_TextView.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (this.order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		}else if (this.reason_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写调动原因");
		}else if (this.fromStation_EditText.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请填写出发地");
		} else if (this.toStation_EditText.getVisibility() == View.VISIBLE
				&& this.toStation_EditText.getText().toString().trim()
						.equals("")) {
			// Checked only while the edit field is visible; a destination filled by the server
			// needs no typing.
			JToast.show(getApplicationContext(), "请填写目的地");
		} else if (this.date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择日期");
		} else if (this.tool_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择交通工具");
		} else if (this.orderMode_TextView.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请选择订票方式");
		}
		else if (this.orderMode_TextView.getText().toString().trim()
				.equals("携程商旅") && this.money_EditText.getText().toString().trim().equals("")) {
			// The amount is required only for the one order mode that initDialog uses to show the
			// money row.
			JToast.show(getApplicationContext(), "请填写金额");
		}
		
		
		else if (this.seatGrade_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择席别");
		} else if (this.classes_EditText.getText().toString().trim()
				.equals("")) {
			JToast.show(getApplicationContext(), "请填写班次");
		} else if (!StringUtil.isMobileNO(this.phone_EditTExt.getText()
				.toString().trim())) {
			// The format check runs after the empty check, so an empty phone gets the "fill in"
			// message rather than the format one.
			JToast.show(getApplicationContext(), "请填写正确的联系电话");
		} else if (this.remark_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请输入说明");
		} else {
			isOK = true;
		}
		return isOK;
	}
	
	/**
	 * The reply holds two arrays: index 0 gives the order modes shown now, and index 1 gives the
	 * seat classes kept for the seat picker. An array that is missing or too short lands in the
	 * JSONException branch.
	 */
	private void initNetWork_OrderMode() {
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_42.do?method=getticket_type"+
				"&key="
				+ OA_Application.getInstance().key+"&"+"id="+this.toolID;
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
					try {
						System.out.println(response);
						modeIDs = new ArrayList<Integer>();
						modes = new ArrayList<String>();
						seats = new ArrayList<String>();
						seatIDs = new ArrayList<Integer>();
						
						JSONArray mode_JsonArray = response.getJSONArray(0);
						JSONArray seat_JsonArray = response.getJSONArray(1);
						for (int i = 0; i < mode_JsonArray.length(); i++) {
							modes.add(mode_JsonArray.getJSONObject(i).getString("name"));
								}
						for (int j = 0; j < seat_JsonArray.length(); j++) {
							seats.add(seat_JsonArray.getJSONObject(j).getString("name"));
								}
						initDialog(orderMode_TextView, "订票方式", modes);

					} catch (JSONException e) {
						JToast.show(getApplicationContext(), "服务器返回数据异常");
					}
			}
		});
	}
	/**
	 * Loads vehicles with their IDs; the picked ID is then used by initNetWork_OrderMode.
	 */
	private void initNetWork_Tool() {
		final String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getticket_tool&" + "key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
					try {
						System.out.println(response);
						tools = new ArrayList<String>();
						toolIDs = new ArrayList<Integer>();
						for (int i = 0; i < response.length(); i++) {
							tools.add(response.getJSONObject(i).getString("name"));
							toolIDs.add(response.getJSONObject(i).getInt("id"));
						}

						initDialog(tool_TextView, "交通工具", tools);

					} catch (JSONException e) {
						JToast.show(getApplicationContext(), "服务器返回数据异常");
					}
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month,
						int dayOfMonth) {

					// DatePicker months are 0-based, so 1 is added before display.
					int i=month+1;
					
					// Zero-pads the month and day to two digits: month index 2 and day 5 become
					// "-03-05", while month index 10 and day 12 stay "-11-12".
					if (i < 10) {
						date_TextView.setText(year + "-" + "0" + i + "-"
								+ dayOfMonth + "");
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-" + "0" + i + "-"
									+ "0" + dayOfMonth + "");
						}
					} else {
						date_TextView.setText(year + "-" + i + "-"
								+ dayOfMonth + "");
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-" + i + "-"
									+ "0" + dayOfMonth + "");
						}
					}

				}
				
			};
			// mMonth is 1-based from initDate, so subtracting 1 restores the 0-based month that
			// DatePickerDialog expects.
			dialog = new DatePickerDialog(this, dateListener, mYear, mMonth - 1,
					mDay);
			break;
		}
		return dialog;
	}

	private void initDate() {
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Stored 1-based to match the displayed date; onCreateDialog converts it back.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Back closes the form with the same slide animation as the left action-bar button, and
	 * returns true so the default back handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}

		// Only back is consumed here; every other key reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-visible progress dialog from outliving its activity's
		// window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
