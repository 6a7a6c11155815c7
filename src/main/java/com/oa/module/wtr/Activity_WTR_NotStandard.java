/*
 * Screen for creating, editing or viewing one non-standard daily work report. The user fills in a
 * date, start and end times, a cascade of project, order, area and work content, a lodging kind
 * with either an office and bed or a hotel text, and a remark, then submits it all as query
 * parameters of a GET request. Each picker field fetches its choices from the server using the id
 * picked in the field above it, shows them through initDialog or initDialog_Content, and keeps the
 * picked id in a field such as projectID or orderid, which the next request and the submit read.
 * The form is first filled from this user's cached report in the local database, then overwritten
 * by recoverJson when the intent carries a modify JSON. Work content selections are shared with
 * the list adapter through lists and a flag on the OA_Application singleton, and a successful
 * submit writes the form back to the cache.
 */
package com.oa.module.wtr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.WTRDefaultBean;
import com.oa.utils.GetCity;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_WTR_NotStandard extends SherlockActivity implements
		OnClickListener {

	/**
	 * Names last picked at each cascade level. initDialog compares the new pick with these by
	 * text: a different name clears the dependent fields below, and picking the same name again
	 * keeps them.
	 */
	private String temp_project = "";
	private String temp_order = "";
	private String temp_place = "";
	private String temp_workContent = "";
	private String temp_bide = "";
	private String temp_office = "";

	/**
	 * Shown when a submit starts and dismissed in the response handler's onFinish, so it closes on
	 * success and on failure alike.
	 */
	private JProgressDialog progressDialog;

	/**
	 * Work content string built by the content dialog's OK button: items are joined by commas, and
	 * numbered items are written as name;number. It stays null until that dialog is confirmed, and
	 * the submit then falls back to contentConfig.
	 */
	private String content = null;
	/**
	 * Replaced each time the content dialog opens. Both the dialog's OK button and httpHandler act
	 * on whichever adapter was created last.
	 */
	private WTRUntimeAdapter adapter;

	/**
	 * 底部按钮
	 */
	private Button submit_Button;
	/**
	 * 输入框
	 */
	private EditText hotel_EditText, remark_EditText;
	/**
	 * 文本控件
	 */
	private TextView project_TextView, order_TextView, place_TextView,
			workContent_TextView, date_TextView, office_TextView,
			bide_TextView, bed_TextView, startTime_TextView, endTime_TextView,
			orderid_TextView, suggestion_TextView;
	private ImageView office_ImageView;
	private LinearLayout bed_LinearLayout;

	private LinearLayout suggestion_Linearlayout, button_Linearlayout;
	private Button delete_Button;

	/**
	 * Parallel lists filled from the latest server response. The name at position i is shown in
	 * the picker, and the id at the same position is stored when that name is chosen.
	 */
	protected ArrayList<String> projects, orders, places, workContents, flags,
			officeAddresses, beds;
	protected ArrayList<Integer> projectIDs, orderIDs, placeIDs,
			officeAddressIDs, bedIDs;
	/**
	 * Ids sent in later lookups and in the submit. The cascade resets orderid and placeID to 0
	 * when a higher level changes, until they are picked again.
	 */
	protected int projectID, orderid, placeID, officeID, bedID;

	private GetCity city;
	/**
	 * Lodging type from the previous pick. It starts at 0, so the first lodging pick always clears
	 * the office and bed text.
	 */
	private int temp_type;
	/**
	 * 设置时间
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;

	/**
	 * Holds the picked date and start time. The end time picker checks against hour and minute
	 * here, which stay 0 until a start time is picked in this session, so until then any end time
	 * passes the check.
	 */
	private DateHolder dateHolder = new DateHolder();

	/**
	 * Date passed by the caller. It is applied after the cached values, so it replaces the cached
	 * date.
	 */
	String date;

	private class DateHolder {
		int year;
		int month;
		int day;
		int hour;
		int minute;
	}

	private TextView tttTextView;
	private ImageView left_Button, right_Button;

	/**
	 * Lodging kind: 1 for "办事处", 2 for "宾馆", 3 for "自理". It decides which lodging fields are
	 * visible, what validate requires and which lodging parameters the submit sends.
	 */
	private int type = 3;

	/**
	 * Local cache table. Non-standard reports are stored per user with wtrType 2.
	 */
	Dao<WTRDefaultBean, Integer> dao;

	/**
	 * Report JSON passed for editing. When it is non-null, recoverJson fills the form and the
	 * submit calls modifywtr with wtrID instead of savewtr.
	 */
	String json;
	String wdate;
	/**
	 * Id of the report being edited, read from the JSON and used by both the modify and the delete
	 * request.
	 */
	private int wtrID;
	/**
	 * Shared by the delete confirmation and the work content dialog; their buttons dismiss
	 * whichever of the two was stored last.
	 */
	private Dialog dialogDindan1;
	/**
	 * Raw work content from the cache or the edit JSON, semicolons kept. It primes the shared
	 * selection lists and is the submit's fallback when content is null.
	 */
	String contentConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The DAO has to exist before initView, because initView calls initConfig, which queries
		// it.
		try {
			dao = OA_Application.getInstance().getDataHelper()
					.getDao(WTRDefaultBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		// Today's date has to be known before the date picker is built, since the picker opens on
		// mYear, mMonth and mDay.
		initDate();
		date = getIntent().getStringExtra("date");
		wdate = getIntent().getStringExtra("wdate");
		json = getIntent().getStringExtra("modify");
		setContentView(R.layout.activity_wtr_notstandard);
		// The action bar is set up before initView because recoverJson writes its title text.
		initActionBar();
		initView();
	}

	private void initView() {

		date_TextView = (TextView) findViewById(R.id.date_TextView);
		startTime_TextView = (TextView) findViewById(R.id.startTime_TextView);
		endTime_TextView = (TextView) findViewById(R.id.endTime_TextView);
		project_TextView = (TextView) findViewById(R.id.project_TextView);
		order_TextView = (TextView) findViewById(R.id.order_TextView);
		orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
		place_TextView = (TextView) findViewById(R.id.place_TextView);
		workContent_TextView = (TextView) findViewById(R.id.workContent_TextView);
		bide_TextView = (TextView) findViewById(R.id.bide_TextView);
		bed_TextView = (TextView) findViewById(R.id.bed_TextView);
		hotel_EditText = (EditText) findViewById(R.id.hotel_EditText);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		office_TextView = (TextView) findViewById(R.id.office_TextView);

		submit_Button = (Button) findViewById(R.id.submit_Button);
		office_ImageView = (ImageView) findViewById(R.id.office_ImageView);
		bed_LinearLayout = (LinearLayout) findViewById(R.id.bed_LinearLayout);

		suggestion_Linearlayout = (LinearLayout) findViewById(R.id.suggestion_Linearlayout);
		suggestion_TextView = (TextView) findViewById(R.id.suggestion_TextView);
		button_Linearlayout = (LinearLayout) findViewById(R.id.button_Linearlayout);
		delete_Button = (Button) findViewById(R.id.delete_Button);

		// Caps the hotel text at 50 characters: longer input is cut to its first 50 and the cursor
		// moves to the end. The setText call fires this watcher again, and it stops there because
		// the length is then 50.
		hotel_EditText.addTextChangedListener(new TextWatcher() {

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
					JToast.show(getApplicationContext(), "最多输入50个字");
					hotel_EditText.setText(s.toString().substring(0, 50));// 设置最多输入的字个数
					hotel_EditText.setSelection(50);// 将光标移到最后
				}
			}
		});
		// Same 50-character cap as the hotel field, applied to the remark.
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
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50));// 设置最多输入的字个数
					remark_EditText.setSelection(50);// 将光标移到最后
				}
			}
		});

		// Every field and button reports to this activity's onClick, which switches on the view
		// id.
		delete_Button.setOnClickListener(this);
		date_TextView.setOnClickListener(this);
		startTime_TextView.setOnClickListener(this);
		endTime_TextView.setOnClickListener(this);
		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);
		place_TextView.setOnClickListener(this);
		workContent_TextView.setOnClickListener(this);
		bide_TextView.setOnClickListener(this);
		bed_TextView.setOnClickListener(this);
		office_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);

		// Cached values go in first, then the intent date, then a modify JSON. Each later source
		// overrides the earlier ones.
		initConfig();
		if (date != null) {
			date_TextView.setText(date);
		}

		// 修改日报的情况
		if (json != null) {
			recoverJson();
		}
	}

	/**
	 * Fills the form from the report JSON and primes the shared selection state, so the content
	 * dialog reopens with the saved items checked.
	 */
	private void recoverJson() {
		try {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println(jsonObject);
			wtrID = jsonObject.getInt("id");
			date_TextView.setText(jsonObject.getString("wdate"));
			// The date is made unclickable, so an edited report keeps its date.
			date_TextView.setFocusable(false);
			date_TextView.setFocusableInTouchMode(false);
			date_TextView.setClickable(false);
			// The server sends times as decimal hours; parseTime turns "8.5" into "08:30".
			startTime_TextView.setText(parseTime(jsonObject.getString("wstime")));
			endTime_TextView.setText(parseTime(jsonObject.getString("wetime")));
			project_TextView.setText(jsonObject.getString("pname"));
			projectID = jsonObject.getInt("pid");
			order_TextView.setText(jsonObject.getString("psname"));
			orderid = jsonObject.getInt("psid");
			place_TextView.setText(jsonObject.getString("aname"));
			placeID = jsonObject.getInt("aid");
			// The shown text drops semicolons, so "A,B;3" is displayed as "A,B3", while
			// contentConfig keeps the raw form for parsing and as the submit fallback.
			String workContent = jsonObject.getString("wcontent");
			if (workContent.contains(";")) {
				workContent = workContent.replace(";", "");
			}
			workContent_TextView.setText(workContent);
			if (workContent != null) {
				contentConfig = jsonObject.getString("wcontent");
			} else {
				contentConfig = "";
			}

			// Content exactly equal to the rest string sets the shared flag to 2 with that string
			// as the only rest item; any other non-empty content is split back into the normal
			// lists with the flag at 1.
			if (contentConfig.equals(getResources().getString(
					R.string.project_rest))) {
				OA_Application.getInstance().flag_WTR = 2;
				OA_Application.getInstance().SelectContent_rest = new ArrayList<String>();
				OA_Application.getInstance().SelectContent_rest
						.add(contentConfig);
			}
			if (!contentConfig.equals("")
					&& !contentConfig.equals(getResources().getString(
							R.string.project_rest))) {
				OA_Application.getInstance().flag_WTR = 1;
				OA_Application.getInstance().selectContent = new ArrayList<String>();
				OA_Application.getInstance().flag_content = new ArrayList<String>();
				OA_Application.getInstance().num_content = new ArrayList<String>();
				System.out.println("contentConfig:"
						+ jsonObject.getString("wcontent"));
				// Reverses the format built in initDialog_Content: "A,B;3" gives selectContent [A,
				// B] and num_content ["", "3"].
				String[] strings = jsonObject.getString("wcontent").split(",");
				for (int i = 0; i < strings.length; i++) {
					if (strings[i].contains(";")) {
						String temp[] = strings[i].split(";");
						OA_Application.getInstance().selectContent
								.add(temp[0]);
						OA_Application.getInstance().num_content
								.add(temp[1]);
					} else {
						OA_Application.getInstance().selectContent
								.add(strings[i]);
						OA_Application.getInstance().num_content
								.add("");
					}
				}

			}

			// Type 1 loads the office and bed names and ids, and shows the bed row. Types 2 and 3
			// put oname into the hotel text and hide the office views.
			type = jsonObject.getInt("type");
			System.out.println(type);
			if (type == 1) {// 办事处
				bide_TextView.setText("办事处");
				bed_LinearLayout.setVisibility(View.VISIBLE);
				office_ImageView.setVisibility(View.VISIBLE);
				hotel_EditText.setVisibility(View.GONE);
				office_TextView.setVisibility(View.VISIBLE);
				office_TextView.setText(jsonObject.getString("oname"));
				officeID = jsonObject.getInt("oid");
				bed_TextView.setText(jsonObject.getString("obname"));
				bedID = jsonObject.getInt("obid");
			} else if (type == 2) {// 宾馆
				bide_TextView.setText("宾馆");
				bed_LinearLayout.setVisibility(View.GONE);
				office_ImageView.setVisibility(View.GONE);
				hotel_EditText.setVisibility(View.VISIBLE);
				office_TextView.setVisibility(View.GONE);
				hotel_EditText.setText(jsonObject.getString("oname"));// 普通
			} else if (type == 3) {
				bide_TextView.setText("自理");
				bed_LinearLayout.setVisibility(View.GONE);
				office_ImageView.setVisibility(View.GONE);
				hotel_EditText.setVisibility(View.VISIBLE);
				office_TextView.setVisibility(View.GONE);
				hotel_EditText.setText(jsonObject.getString("oname"));// 普通
			}
			remark_EditText.setText(jsonObject.getString("remark"));
			// The suggestion area is shown in edit mode, and the note text is filled only when the
			// server sent a non-empty note.
			suggestion_Linearlayout.setVisibility(View.VISIBLE);
			if (jsonObject.getString("note") != null
					&& !jsonObject.getString("note").equals("")) {

				suggestion_TextView.setVisibility(View.VISIBLE);
				suggestion_TextView.setText(jsonObject.getString("note"));
			} else {
				suggestion_TextView.setText("");
			}
			// A wstatus of 2, -3 or -2 opens the report read-only: the buttons are hidden, the
			// title changes, and every field loses clicks and focus. Any other status keeps the
			// form editable and shows the delete button.
			if (jsonObject.getInt("wstatus") == 2
					|| jsonObject.getInt("wstatus") == -3
					|| jsonObject.getInt("wstatus") == -2) {
				button_Linearlayout.setVisibility(View.GONE);
				tttTextView.setText("查看日报");
				setNotEdit(date_TextView);
				setNotEdit(startTime_TextView);
				setNotEdit(endTime_TextView);
				setNotEdit(project_TextView);
				setNotEdit(order_TextView);
				setNotEdit(place_TextView);
				setNotEdit(workContent_TextView);
				setNotEdit(bide_TextView);
				setNotEdit(hotel_EditText);
				setNotEdit(office_TextView);
				setNotEdit(bed_TextView);
				setNotEdit(remark_EditText);
			} else {
				button_Linearlayout.setVisibility(View.VISIBLE);
				delete_Button.setVisibility(View.VISIBLE);
				tttTextView.setText("修改日报");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "Json数据格式错误");
		}

	}

	@Override
	public void onClick(View v) {
		// Picker fields that depend on a higher level show a toast and do not open until that
		// level has text; for example, the order picker needs a project.
		switch (v.getId()) {

		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.submit_Button:
			// validate toasts the first missing field. Only a complete form reaches the submit,
			// which throws if the app charset is unsupported.
			if (validate()) {
				try {
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e) {
					JToast.show(getApplicationContext(), "您的系统不支持"
							+ OA_Application.getInstance().Charset + "编码");
				}
			}
			break;
		// Asks for confirmation. OK sends the delete request before dismissing, and Cancel only
		// dismisses.
		case R.id.delete_Button:
			View sViewDindan1 = LayoutInflater.from(this).inflate(
					R.layout.dialog_delete, null);
			Button ok_Button = (Button) sViewDindan1
					.findViewById(R.id.ok_Button);
			Button cancel_Button = (Button) sViewDindan1
					.findViewById(R.id.cancel_Button);

			ok_Button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initNetWork_Delete();

					dialogDindan1.dismiss();
				}
			});
			cancel_Button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDindan1.dismiss();
				}
			});

			dialogDindan1 = new Dialog(this, R.style.dialog);
			dialogDindan1.setContentView(sViewDindan1);
			Window dialogWindow = dialogDindan1.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogDindan1.setCancelable(true);
			dialogDindan1.setCanceledOnTouchOutside(true);
			// Positions the dialog 10 dp below centre and sizes it 320 dp wide, converted to
			// pixels by dip2px, as the other dialogs here are.
			lp.x = 0;
			lp.y = dip2px(this, 10);
			lp.width = dip2px(this, 320);
			dialogWindow.setAttributes(lp);
			dialogDindan1.show();

			break;

		case R.id.project_TextView:
			initNetWork_project();

			break;
		case R.id.order_TextView:
			// 判断项目是否为空
			if (project_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择项目");
			} else {
				initNetWork_order();
			}

			break;
		case R.id.date_TextView:
			// onCreateDialog is called directly, so every tap builds a new picker. Ids 1, 2 and 3
			// are the date, the start time and the end time.
			onCreateDialog(1).show();
			break;
		case R.id.startTime_TextView:
			onCreateDialog(2).show();
			break;
		case R.id.endTime_TextView:

			onCreateDialog(3).show();

			break;
		case R.id.place_TextView:
			// 判断项目是否为空
			if (project_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择项目");
			} else {
				initNetWork_Place();
			}

			break;
		case R.id.workContent_TextView:
			// 判断订单是否为空
			if (order_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择订单");
			} else {
				initNetWork_WorkContent();
			}
			break;
		case R.id.bide_TextView:
			// The three lodging kinds are fixed here and need no server call. Their order matches
			// the type values 1, 2 and 3.
			List<String> strings = new ArrayList<String>();
			strings.add("办事处");
			strings.add("宾馆");
			strings.add("自理");
			initDialog(bide_TextView, "选择住宿地信息", strings);
			break;
		case R.id.office_TextView:
			// 判断地区是否为空
			if (place_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择地区");
			} else {
				initNetWork_OfficeAddress();
			}
			break;
		case R.id.bed_TextView:
			// 判断办事处是否为空
			if (office_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择办事处");
			} else {
				initNetWork_Bed();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the fields top to bottom, toasts only the first empty one and returns true when all
	 * required fields are filled. Office and bed are required for type 1; the hotel text is
	 * required for the other types.
	 */
	private boolean validate() {
		boolean temp = false;
		if (date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择日期");
		} else if (startTime_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择开始时间");
		} else if (endTime_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择结束时间");
		} else if (project_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (place_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择地区");
		} else if (workContent_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择工作内容");
		} else if (bide_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择住宿地信息");
		} else {
			System.out.println("type=" + type);
			if (type == 1) {
				if (office_TextView.getText().toString().trim().equals("")) {
					JToast.show(getApplicationContext(), "请选择办事处");
				} else if (bed_TextView.getText().toString().trim().equals("")) {
					JToast.show(getApplicationContext(), "请选择铺位");
				} else {
					temp = true;
				}
			} else {
				if (hotel_EditText.getText().toString().trim().equals("")) {
					JToast.show(getApplicationContext(), "请填写宾馆");
				} else {
					temp = true;
				}
			}
		}
		return temp;
	}

	/**
	 * Installs a custom action bar view whose left button finishes the screen through onClick. The
	 * title set here is replaced by recoverJson in edit mode.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		// 设置Actionbar背景
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		// 不显示标题栏
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// 不显示返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		// 设置自定义界面true
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 左边按钮
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// 中间标题
		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setText("新建日报");
		// 右边按钮
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows names in a list dialog. On a pick, it writes the name to the target field and, for
	 * id-backed levels, stores the id at the same position; the branch is chosen by the target
	 * field's view id.
	 */
	protected void initDialog(final TextView textView, String title,
			final List<String> items) {
		View sViewDindan1 = LayoutInflater.from(Activity_WTR_NotStandard.this)
				.inflate(R.layout.to_station_record_listview, null);
		ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);
		title_TextView.setText(title);
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(
				Activity_WTR_NotStandard.this, R.layout.spinner_testcolor, items); // 对应的类型
		station_type_ListView.setAdapter(adapterDindan1);
		final Dialog dialogDindan1 = new Dialog(Activity_WTR_NotStandard.this,
				R.style.dialog);dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0;
		lp.y = dip2px(this, 10);
		lp.width = dip2px(this, 320);
		dialogWindow.setAttributes(lp);

		station_type_ListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A project name different from temp_project clears order, place, work content and
				// lodging, and resets the shared content lists with the flag at 1. Picking the
				// same project again keeps all of them.
				if (textView.getId() == R.id.project_TextView) {
					textView.setText(items.get(position));
					Log.v("jj", "选择：" + items.get(position));
					projectID = projectIDs.get(position);
					if (!items.get(position).equals(temp_project)) {
						order_TextView.setText("");
						orderid = 0;
						place_TextView.setText("");
						placeID = 0;
						workContent_TextView.setText("");
						content = "";
						contenttemp = "";
						OA_Application.getInstance().selectContent=new ArrayList<String>();
						OA_Application.getInstance().SelectContent_rest=new ArrayList<String>();
						OA_Application.getInstance().flag_content=new ArrayList<String>();
						OA_Application.getInstance().num_content=new ArrayList<String>();
						OA_Application.getInstance().flag_WTR = 1;
						
						
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}
					temp_project = items.get(position);
				} else if (textView.getId() == R.id.order_TextView) {
					order_TextView.setText(items.get(position));
					orderid = orderIDs.get(position);
					if (!items.get(position).equals(temp_order)) {
						place_TextView.setText("");
						placeID = 0;
						workContent_TextView.setText("");
						content = "";
						contenttemp = "";
						OA_Application.getInstance().selectContent=new ArrayList<String>();
						OA_Application.getInstance().SelectContent_rest=new ArrayList<String>();
						OA_Application.getInstance().flag_content=new ArrayList<String>();
						OA_Application.getInstance().num_content=new ArrayList<String>();
						OA_Application.getInstance().flag_WTR = 1;
						
						
						
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}

					temp_order = items.get(position);
				} else if (textView.getId() == R.id.place_TextView) {
					place_TextView.setText(items.get(position));
					placeID = placeIDs.get(position);
					if (!items.get(position).equals(temp_place)) {
						workContent_TextView.setText("");
						content = "";
						contenttemp = "";
						OA_Application.getInstance().selectContent=new ArrayList<String>();
						OA_Application.getInstance().SelectContent_rest=new ArrayList<String>();
						OA_Application.getInstance().flag_content=new ArrayList<String>();
						OA_Application.getInstance().num_content=new ArrayList<String>();
						OA_Application.getInstance().flag_WTR = 1;
						
						
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}

					temp_place = items.get(position);
				} else if (textView.getId() == R.id.workContent_TextView) {
					workContent_TextView.setText(items.get(position));
				} else if (textView.getId() == R.id.bide_TextView) {
					bide_TextView.setText(items.get(position));
					// The lodging kind sets type and swaps between the office and bed views and
					// the hotel text.
					if (items.get(position).equals("办事处")) {
						type = 1;
						bed_LinearLayout.setVisibility(View.VISIBLE);
						office_ImageView.setVisibility(View.VISIBLE);
						hotel_EditText.setVisibility(View.GONE);
						office_TextView.setVisibility(View.VISIBLE);
					} else if (items.get(position).equals("宾馆")) {
						type = 2;
						// hotel值应置为空字符
						hotel_EditText.setText("");
						bed_LinearLayout.setVisibility(View.GONE);
						office_ImageView.setVisibility(View.GONE);
						hotel_EditText.setVisibility(View.VISIBLE);
						office_TextView.setVisibility(View.GONE);
					} else if (items.get(position).equals("自理")) {
						// "自理" fills the hotel text with its own label, so validate's hotel check
						// passes without any typing.
						hotel_EditText.setText("自理");
						type = 3;
						bed_LinearLayout.setVisibility(View.GONE);
						office_ImageView.setVisibility(View.GONE);
						hotel_EditText.setVisibility(View.VISIBLE);
						office_TextView.setVisibility(View.GONE);
					}

					// Changing the lodging type clears the office and bed text; re-picking the
					// same type keeps them.
					if (type != temp_type) {
						office_TextView.setText("");
						bed_TextView.setText("");
					}

					temp_type = type;
				} else if (textView.getId() == R.id.office_TextView) {
					office_TextView.setText(items.get(position));
					officeID = officeAddressIDs.get(position);
					// A different office clears the bed, because the bed list is fetched by
					// officeID.
					if (!items.get(position).equals(temp_office)) {
						bed_TextView.setText("");
					}
					temp_office = items.get(position);
				} else if (textView.getId() == R.id.bed_TextView) {
					bed_TextView.setText(items.get(position));
					bedID = bedIDs.get(position);
				} else {
					textView.setText(items.get(position));
				}

				// The dialog closes after every pick, whichever branch ran.
				dialogDindan1.dismiss();
			}
		});
		dialogDindan1.show();

	}

	/**
	 * Converts dp to pixels and rounds to the nearest whole pixel: at density 2.0, 320 dp gives
	 * 640.5, truncated to 640.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					// The picker's month is 0-based, so 1 is added before display and storage.
					int d = month + 1;
					dateHolder.year = year;
					dateHolder.month = d;
					dateHolder.day = dayOfMonth;
					// Pads the month and the day with a leading zero below 10: month index 2 and
					// day 7 give "-03-07" after the year.
					if (d < 10) {
						date_TextView.setText(year + "-" + "0" + d + "-"
								+ dayOfMonth);
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-" + "0" + d + "-"
									+ "0" + dayOfMonth);
						}
					} else {
						date_TextView.setText(year + "-" + d + "-" + dayOfMonth);
						if (dayOfMonth < 10) {
							date_TextView.setText(year + "-" + d + "-" + "0"
									+ dayOfMonth);
						}

					}
				}
			};
			// mMonth is stored 1-based by initDate, so 1 is subtracted to open the picker on
			// today.
			dialog = new DatePickerDialog(this, dateListener, mYear,
					(mMonth - 1), mDay);
			break;
		case 2:
			TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					dateHolder.hour = hourOfDay;
					dateHolder.minute = minute;
					// Pads both parts to two digits: hour 9 and minute 5 give "09:05", and hour 14
					// and minute 30 give "14:30".
					if (hourOfDay < 10) {
						startTime_TextView.setText("0" + hourOfDay + ":"
								+ minute);
						if (minute < 10) {
							startTime_TextView.setText("0" + hourOfDay + ":"
									+ "0" + minute);
						}
					} else {
						startTime_TextView.setText(hourOfDay + ":" + minute);
						if (minute < 10) {
							startTime_TextView.setText(hourOfDay + ":" + "0"
									+ minute);
						}

					}
				}
			};
			// The start picker opens at 8:30 in 24-hour mode, whatever the field currently shows.
			dialog = new TimePickerDialog(this, timeSetListener, 8, 30, true);
			break;
		case 3:
			TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// Accepts an end time equal to or later than the stored start: with a start of
					// 8:30, 8:30 passes and 8:15 is refused with a toast, leaving the field
					// unchanged.
					boolean temp = false;
					if (hourOfDay > dateHolder.hour) {
						temp = true;
					} else if (hourOfDay == dateHolder.hour) {
						if (minute >= dateHolder.minute) {
							temp = true;
						} else {
							temp = false;
						}
					} else {
						temp = false;
					}

					if (temp) {
						if (hourOfDay < 10) {
							endTime_TextView.setText("0" + hourOfDay + ":"
									+ minute);
							if (minute < 10) {
								endTime_TextView.setText("0" + hourOfDay + ":"
										+ "0" + minute);
							}
						} else {
							endTime_TextView.setText(hourOfDay + ":" + minute);
							if (minute < 10) {
								endTime_TextView.setText(hourOfDay + ":" + "0"
										+ minute);
							}

						}
					} else {
						Toast.makeText(Activity_WTR_NotStandard.this,
								"结束时间不能早于开始时间！", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// The end picker opens at 17:30 in 24-hour mode.
			dialog = new TimePickerDialog(this, timeListener2, 17, 30, true);
			break;

		}
		return dialog;
	}

	/**
	 * Stores today's date with the month 1-based; the date picker converts it back.
	 */
	private void initDate() {
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取所有分配项目
	 */
	private void initNetWork_project() {
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getmywtr_p&key=" + OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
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
	 * 获取所有订单
	 */
	private void initNetWork_order() {
		// Requests the orders of the chosen project by projectID. A failed request only shows a
		// retry toast.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getmywtr_ps&id=" + projectID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					orders = new ArrayList<String>();
					orderIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						orders.add(response.getJSONObject(i).getString("name"));
						orderIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(order_TextView, "选择订单", orders);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}
		});
	}

	/**
	 * 获取所有地区
	 */
	private void initNetWork_Place() {
		// Areas are looked up by projectID, not by order, so they do not depend on the order
		// choice.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getmywtr_add&id=" + projectID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					places = new ArrayList<String>();
					placeIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						places.add(response.getJSONObject(i).getString("name"));
						placeIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(place_TextView, "选择地区", places);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * 获取所有工作内容
	 */
	private void initNetWork_WorkContent() {
		// Requests work content for the chosen order, sent as the pid parameter, and builds the
		// item names and their jflag values for the adapter.
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getwtr_wcontent&pid=" + orderid + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					System.out.println(getResources().getString(
							R.string.project_rest));
					workContents = new ArrayList<String>();
					flags = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						// The last item keeps its raw name plus two trailing spaces, while the
						// others are trimmed. initDialog_Content compares contentConfig with the
						// rest string plus these same two spaces.
						if ((response.length() - 1) == i) {
							workContents.add(response.getJSONObject(i)
									.getString("jname")
									+ "  ");
							flags.add(response.getJSONObject(i).getString(
									"jflag"));
						} else {
							workContents.add(response.getJSONObject(i)
									.getString("jname").trim());
							flags.add(response.getJSONObject(i).getString(
									"jflag"));
						}

					}
					initDialog_Content();
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Copy of content taken at OK, cleared together with content whenever the cascade resets.
	 */
	protected String contenttemp;

	/**
	 * Shows the work content list with OK and Cancel buttons. The adapter tracks checked items in
	 * the shared lists, and OK turns them into content and the shown text.
	 */
	protected void initDialog_Content() {
		View sViewDindan1 = LayoutInflater.from(Activity_WTR_NotStandard.this)
				.inflate(R.layout.wtr_content2, null);
		final ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listView_wtr);
		Button ok_Button = (Button) sViewDindan1.findViewById(R.id.ok_Button);
		Button cancel_Button = (Button) sViewDindan1
				.findViewById(R.id.cancel_Button);
		ok_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.saveSelectContent();
				// Flag 1 is normal selection mode and flag 2 is rest mode; each mode builds
				// content differently.
				if (OA_Application.getInstance().flag_WTR == 1) {
					adapter.saveSelectContent();
					if (OA_Application.getInstance().selectContent != null
							&& OA_Application.getInstance().selectContent.size() > 0) {
						// Appends "name," for flag "0" and "name;number," for flag "1". For
						// example, selectContent [A, B], flags ["0", "1"] and numbers ["", "3"]
						// give "A,B;3,".
						content = "";
						for (int i = 0; i < OA_Application.getInstance().selectContent.size(); i++) {
							String temp = OA_Application.getInstance().selectContent
									.get(i);
					
							// 0 表示无数字 
							if (OA_Application.getInstance().flag_content.get(i).equals("0")) {
								content = content + temp + ",";
							}
							// 1表示数字
							if (OA_Application.getInstance().flag_content.get(i).equals("1")) {
								content = content
										+ temp
										+ ";"+Integer.parseInt(OA_Application
												.getInstance().num_content.get(i))+ ",";
							}
						}
						// Drops the trailing comma, so "A,B;3," becomes "A,B;3". The size check
						// above keeps this from running on an empty string.
						content = content
								.substring(0,content.length() - 1);
						contenttemp = content;
						// Several items are shown with semicolons removed; a single item is shown
						// followed by "···".
						if (content.contains(",")) {
							String temp[] = content.split(",");
							if (temp != null && temp.length > 0) {
								workContent_TextView.setText(content.replace(";", ""));
							} else {
								workContent_TextView.setText("");
							}
						} else {
							workContent_TextView.setText(content.replace(";", "") + "···");
						}
						Log.i("jj", content);
					}
					// An empty selection clears both content and the shown text.
					if (OA_Application.getInstance().selectContent == null
							|| OA_Application.getInstance().selectContent.size() == 0) {
						content = "";
						workContent_TextView.setText(content);
					}

				}

				// In rest mode, the content and the shown text are exactly the rest string.
				if (OA_Application.getInstance().flag_WTR == 2) {
					workContent_TextView.setText(getString(R.string.project_rest));
					content = getString(R.string.project_rest);
					Log.i("jj", content);
				}
				dialogDindan1.dismiss();
			}
		});
		cancel_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDindan1.dismiss();
			}
		});
		// A cached value matching the rest string plus two spaces puts the adapter in rest mode
		// before it is built.
		if (contentConfig != null
				&& contentConfig.equals(getResources().getString(
						R.string.project_rest)+"  ")) {
			OA_Application.getInstance().flag_WTR = 2;
			OA_Application.getInstance().SelectContent_rest = new ArrayList<String>();
			OA_Application.getInstance().SelectContent_rest
					.add(contentConfig);
		}
		// A new adapter is built on each opening with the current shared flag, so earlier choices
		// stay in the OA_Application lists.
		adapter = new WTRUntimeAdapter(getApplicationContext(), httpHandler,
				workContents, flags, OA_Application.getInstance().flag_WTR);
		station_type_ListView.setAdapter(adapter);
		dialogDindan1 = new Dialog(Activity_WTR_NotStandard.this,
				R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		// Unlike the other dialogs, this one ignores outside touches, so checked items are not
		// dropped by a stray tap.
		dialogDindan1.setCanceledOnTouchOutside(false);
		lp.x = 0;
		lp.y = dip2px(Activity_WTR_NotStandard.this, 10);
		lp.width = dip2px(Activity_WTR_NotStandard.this, 320);
		dialogWindow.setAttributes(lp);
		dialogDindan1.show();

	}

	/**
	 * Receives messages from the adapter. 36 switches it to rest mode, and 38 returns it to normal
	 * mode and calls setSelectContent; both then redraw the list.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 36:
				Log.d("jj", "接收到勾选项目休息");
				adapter.setFlag(2);
				adapter.notifyDataSetChanged();
				break;
			case 38:
				Log.d("jj", "接收到去除勾选项目休息");

				adapter.setFlag(1);
				adapter.setSelectContent();
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取所有办事处
	 */
	private void initNetWork_OfficeAddress() {
		// Requests the offices of the chosen area by placeID for the office picker.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getmywtr_o&id=" + placeID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					officeAddresses = new ArrayList<String>();
					officeAddressIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						officeAddresses.add(response.getJSONObject(i).getString(
								"name"));
						officeAddressIDs.add(response.getJSONObject(i).getInt(
								"id"));
					}
					initDialog(office_TextView, "选择办事处", officeAddresses);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * 获取所有铺位
	 */
	private void initNetWork_Bed() {
		// Requests the beds of the chosen office by officeID. A failed request only shows a retry
		// toast.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=getmywtr_ob&id=" + officeID + "&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this,OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					beds = new ArrayList<String>();
					bedIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						beds.add(response.getJSONObject(i).getString("name"));
						bedIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(bed_TextView, "选择铺位", beds);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");
			}
		});
	}

	/**
	 * 提交数据
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {
		// Shows progress, gathers the location, builds the modify or save URL and sends it. On
		// success it caches the form and closes; otherwise it shows the server's message.
		progressDialog.show();
		String workContent = content;
		// When the content dialog was never confirmed, the submit sends the cached or edited raw
		// content instead.
		if (workContent == null) {
			workContent = contentConfig;
		}
		String release = "Android" + Build.VERSION.RELEASE;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 定义LocationManager对象
		// Uses only the last known GPS fix and does not request a new one. Without a fix, latitude
		// and longitude stay 0.0 and the city stays empty.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 获取上一次的地理位置
		double latitude = 0.0; // 纬度
		double longitude = 0.0; // 经度
		String cityName = "";
		if (location != null) {
			latitude = location.getLatitude(); // 当前的纬度
			longitude = location.getLongitude(); // 当前的经度
			city = new GetCity(this, locationManager, location);
			cityName = city.reverseGeocode(latitude, longitude);
		}
		String url = OA_Application.getInstance().HTTP;
		if (json != null) {
			url = url + "phone4.do?method=modifywtr&id=" + wtrID;
		} else {
			url = url + "phone4.do?method=savewtr";
		}
		// Type 1 sends the office and bed ids; the other types send the hotel text as oname. Times
		// go as decimal hours through timeChange, so "17:30" is sent as 17.5.
		if (type == 1) {
			url = url
					+ "&wdate="
					+ date_TextView.getText().toString().trim()
					+ "&wstime="
					+ timeChange(startTime_TextView.getText().toString().trim())
					+ "&wetime="
					+ timeChange(endTime_TextView.getText().toString().trim())
					+ "&psid="
					+ orderid
					+ "&aid="
					+ placeID
					+ "&wcontent="
					+ URLEncoder.encode(workContent.trim(), OA_Application.getInstance().Charset)
					+ "&type=" + type + "&oid=" + officeID + "&obid=" + bedID
					+ "&remark="
					+ URLEncoder.encode(remark_EditText.getText().toString()
							.trim(), OA_Application.getInstance().Charset)
					+ "&latitude=" + latitude + "&longitude=" + longitude
					+ "&location=" + URLEncoder.encode(cityName, OA_Application.getInstance().Charset) + "&deviceType=" + release
					+ "&key=" + OA_Application.getInstance().key;
		} else {
			url = url
					+ "&wdate="
					+ date_TextView.getText().toString().trim()
					+ "&wstime="
					+ timeChange(startTime_TextView.getText().toString().trim())
					+ "&wetime="
					+ timeChange(endTime_TextView.getText().toString().trim())
					+ "&psid="
					+ orderid
					+ "&aid="
					+ placeID
					+ "&wcontent="
					+ URLEncoder.encode(workContent.trim(), OA_Application.getInstance().Charset)
					+ "&type=" + type
					+ "&oname="
					+ URLEncoder.encode(hotel_EditText.getText().toString()
							.trim(), OA_Application.getInstance().Charset)
					+ "&remark="
					+ URLEncoder.encode(remark_EditText.getText().toString()
							.trim(), "gbk") + "&latitude=" + latitude + "&longitude="
					+ longitude + "&location=" + URLEncoder.encode(cityName, OA_Application.getInstance().Charset) + "&deviceType="
					+ release + "&key=" + OA_Application.getInstance().key;
		}
		// Captured so the cache stores exactly the content that was sent.
		final String savedContent = workContent;
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				// Runs after success or failure, so the progress dialog never stays open.
				super.onFinish();
				progressDialog.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				System.out.println(response);
				try {
					// Status 1 means the server accepted the report: its info is toasted, the form
					// is cached and the screen closes. Any other status keeps the form open behind
					// an alert.
					if (response.getInt("status")==1) {
						JToast.show(getApplicationContext(), response.getString("info"));
						saveToConfig(savedContent);
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Activity_WTR_NotStandard.this);
						builder.setMessage(response.getString("info"))
								.setTitle("温馨提示")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												arg0.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.setCanceledOnTouchOutside(false);
						alert.show();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * 删除非标准日报数据
	 */
	private void initNetWork_Delete() {
		// Deletes the report by wtrID, which is set by recoverJson. On status 1 it closes the
		// screen; otherwise it toasts the server's info.
		String url = OA_Application.getInstance().HTTP
				+ "phone.do?method=deletewtr&key="
				+ OA_Application.getInstance().key + "&id=" + wtrID;
		HttpUtil.get(url, new MyJsonResponseHandler(url,
				Activity_WTR_NotStandard.this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					if (response.getInt("status") == 1) {
						JToast.show(getApplicationContext(),
								response.getString("info"));
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						Toast.makeText(Activity_WTR_NotStandard.this,
								response.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Replaces this user's cached non-standard report with the submitted form. Matching rows are
	 * deleted before the new one is created, so this method leaves a single row for the user and
	 * wtrType 2.
	 */
	protected void saveToConfig(String workContent) {
		WTRDefaultBean bean = new WTRDefaultBean();
		bean.setDate(date_TextView.getText().toString().trim());
		bean.setStartTime(startTime_TextView.getText().toString().trim());
		bean.setEndTime(endTime_TextView.getText().toString().trim());
		bean.setProject(project_TextView.getText().toString().trim());
		bean.setProjectID(projectID);
		bean.setOrder(order_TextView.getText().toString().trim());
		bean.setOrderID(orderid);
		bean.setPlace(place_TextView.getText().toString().trim());
		bean.setPlaceID(placeID);
		bean.setWorkContent(workContent);
		// The lodging label and its numeric type are stored separately: initConfig shows the label
		// and sets type from typeID.
		bean.setType(bide_TextView.getText().toString().trim());
		bean.setTypeID(type);
		bean.setOffice(office_TextView.getText().toString().trim());
		bean.setOfficeID(officeID);
		bean.setHotel(hotel_EditText.getText().toString().trim());
		bean.setBed(bed_TextView.getText().toString().trim());
		bean.setBedID(bedID);
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);
		bean.setWtrType(2);
		try {
			List<WTRDefaultBean> wtrBeans = dao.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("wtrType", 2).query();
			if (wtrBeans != null && wtrBeans.size() > 0) {
				dao.delete(wtrBeans);
			}
			dao.create(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库操作失败");
		}
	}

	private void initConfig() {
		// 获得缓存的日报信息
		getSharedPreferences("wtr_notStandard", Context.MODE_PRIVATE);
		try {
			// Reads the first cached row for this user and wtrType 2. It is applied only when its
			// date is non-empty, so a row without a date leaves the form blank.
			List<WTRDefaultBean> wtrBeans = dao.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("wtrType", 2).query();
			if (wtrBeans != null && wtrBeans.size() > 0) {
				WTRDefaultBean wtrBean = wtrBeans.get(0);
				if (wtrBean.getDate() != null && !wtrBean.getDate().equals("")) {
					date_TextView.setText(wtrBean.getDate());
					startTime_TextView.setText(wtrBean.getStartTime());
					endTime_TextView.setText(wtrBean.getEndTime());
					project_TextView.setText(wtrBean.getProject());
					projectID = wtrBean.getProjectID();
					order_TextView.setText(wtrBean.getOrder());
					orderid = wtrBean.getOrderID();
					place_TextView.setText(wtrBean.getPlace());
					placeID = wtrBean.getPlaceID();
					String workContent = wtrBean.getWorkContent();
					if (workContent != null) {
						if (workContent.contains(";")) {
							workContent = workContent.replace(";", "");
						}
						System.out.println("config" + workContent);
					} else {
						workContent = "";
					}
					// Parsed the same way as in recoverJson, so the shared lists match the cached
					// content when the content dialog opens.
					contentConfig = wtrBean.getWorkContent();
					if (contentConfig
									.equals(getResources().getString(
											R.string.project_rest))) {
						OA_Application.getInstance().flag_WTR = 2;
						OA_Application.getInstance().SelectContent_rest = new ArrayList<String>();
						OA_Application.getInstance().SelectContent_rest
								.add(contentConfig);
					}
					if (!contentConfig.equals("")
							&& !contentConfig.equals(getResources().getString(
									R.string.project_rest))) {
						OA_Application.getInstance().flag_WTR = 1;
						OA_Application.getInstance().selectContent = new ArrayList<String>();
						OA_Application.getInstance().flag_content = new ArrayList<String>();
						OA_Application.getInstance().num_content = new ArrayList<String>();
						System.out.println("contentConfig:"
								+ wtrBean.getWorkContent());
						String[] strings = wtrBean.getWorkContent().split(",");
						for (int i = 0; i < strings.length; i++) {
							if (strings[i].contains(";")) {
								String temp[] = strings[i].split(";");
								OA_Application.getInstance().selectContent
										.add(temp[0]);
								OA_Application.getInstance().num_content
										.add(temp[1]);
							} else {
								OA_Application.getInstance().selectContent
										.add(strings[i]);
								OA_Application.getInstance().num_content
										.add("");
							}
						}

					}
					workContent_TextView.setText(workContent);
					bide_TextView.setText(wtrBean.getType());
					type = wtrBean.getTypeID();
					// Type 1 shows the office and bed views; any other type shows the hotel text.
					if (type == 1) {
						bed_LinearLayout.setVisibility(View.VISIBLE);
						office_ImageView.setVisibility(View.VISIBLE);
						hotel_EditText.setVisibility(View.GONE);
						office_TextView.setVisibility(View.VISIBLE);
					} else {
						bed_LinearLayout.setVisibility(View.GONE);
						office_ImageView.setVisibility(View.GONE);
						hotel_EditText.setVisibility(View.VISIBLE);
						office_TextView.setVisibility(View.GONE);
					}
					office_TextView.setText(wtrBean.getOffice());
					officeID = wtrBean.getOfficeID();
					hotel_EditText.setText(wtrBean.getHotel());
					bed_TextView.setText(wtrBean.getBed());
					bedID = wtrBean.getBedID();
					remark_EditText.setText(wtrBean.getRemark());
				}
			}
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库操作失败");
		}

	}

	/**
	 * Converts decimal hours from the server into HH:MM: "9.25" gives hour "09" and 15 minutes, so
	 * "09:15".
	 */
	private String parseTime(String startTime) {
		double stime = Double.parseDouble(startTime);
		String startHour;
		if ((int) stime < 10) {
			startHour = "0" + (int) stime;
		} else {
			startHour = (int) stime + "";
		}
		// Minutes come from the fractional hour, rounded to whole minutes: 0.5 × 60 gives 30.
		long smin = Math.round((stime - (int) stime) * 60);
		String startMin;
		if (smin < 10) {
			startMin = "0" + smin;
		} else {
			startMin = smin + "";
		}
		return startHour + ":" + startMin;
	}

	private double timeChange(String str) {
		// Inverse of parseTime: "08:30" splits into 8 and 30/60, returning 8.5. The input must
		// contain a colon, or the minutes lookup throws.
		String[] times = str.split(":");
		double hour = Double.parseDouble(times[0]);
		double min = Double.parseDouble(times[1]) / 60;
		Log.v("时间", hour + "--" + min + "--" + (hour + min));
		return hour + min;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen without a prompt; unsaved input is lost unless it was submitted.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Other keys go to the default handling. Back closes with the same slide as the left
		// button.
		return true;
	}

	/**
	 * Turning off clicks stops onClick from opening pickers on a read-only report, and turning off
	 * focus stops the edit texts from taking input.
	 */
	private void setNotEdit(View view) {
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}

}
