/*
 * Runs the screen for creating or editing one daily work report with a GPS position. On start it
 * fills the form from the draft last saved in the local database, then from any report JSON passed
 * in the intent. The user picks date, times, project, order, area, work item and lodging. Most
 * pickers fetch their choices from the server using the id chosen one step up, and initDialog
 * writes the tapped choice back, clearing dependent fields when the choice changes. On submit,
 * validate checks the form, the last known GPS fix and a reverse-geocoded place text are added,
 * and the report goes out as query parameters of one GET request. A reply status of 1 stores the
 * form as the new draft and closes the screen. The id fields, type and the temp_ fields are shared
 * state read by the pickers, the restore paths and the submit URL.
 */
package com.oa.module.wtr;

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

/**
 * 新建日报
 * 标准版（GPS）
 */
public class Activity_WTR_Standard extends SherlockActivity implements View.OnClickListener{
	/**
	 * Created only at submit time, and only when a GPS fix exists, to turn the coordinates into a
	 * place text for the request.
	 */
	private GetCity city;

	private ImageView right_Button ,left_Button;
	private ImageView office_ImageView; //办事处的箭头
	/**
	 * Action bar title. initActionBar sets it first, and recoverJson may then replace it depending
	 * on the report status, so initActionBar must run before recoverJson.
	 */
	private TextView tttTextView;
	private LinearLayout button_Linearlayout ; //提交和删除
	private Button submit_Button , delete_Button; //提交，删除
	private TextView bide_TextView; // 出差/住宿地 选择类型
	/**
	 * Choice labels filled by the network callbacks. Position i in each label list matches
	 * position i in the id list on the next line, so initDialog can read the id at the tapped
	 * position. workContents has no id list, because only the work item text is sent.
	 */
	protected ArrayList<String> projects,orders,places,workContents,officeAddresses,beds; //项目，订单，地区，工作项，区域、办事处，铺位 
	/**
	 * Ids parallel to the label lists above. Each pair is filled in the same loop over one server
	 * response, so the two lists always have the same length.
	 */
	protected ArrayList<Integer>projectIDs,orderIDs,placeIDs ,officeAddressIDs,bedIDs; //上面这些对应的id
	private EditText hotel_EditText; //住宿
	private LinearLayout bed_LinearLayout; // 办事处和铺位
	private EditText remark_EditText; //备注
	private TextView office_TextView ,bed_TextView; //办事处，铺位
	
	private TextView date_TextView,startTime_TextView, endTime_TextView, project_TextView,
			order_TextView, place_TextView, workContent_TextView,orderid_TextView; //表单的内容
	private int mYear;  
    private int mMonth;
	private int mDay;
	/**
	 * Ids of the current selections. They feed the next picker's request as the parent id and go
	 * out in the submit URL, and they stay 0 until a choice is made or restored. sHour, the hour
	 * shown by the custom time dialogs, is the only one given a start value, 8.
	 */
	protected int projectID,orderid,placeID,bedID,officeID,sHour = 8; //id变量
	/**
	 * Lodging type: 1 is office, 2 is hotel and 3 is self-arranged. It decides which lodging
	 * fields validate checks and which lodging parameters the submit URL carries. A new report
	 * starts at 3 unless a draft or report JSON sets it.
	 */
	private int type =3;// 记录类型
	/**
	 * Type from the previous lodging pick. It starts at 0, so the first pick always differs from
	 * it and clears the office and bed text.
	 */
	private int temp_type;  //临时类型
	// 上一次选择的内容
	private String temp_project = "";
	/**
	 * Together with temp_project, these hold the label picked last time in each picker. Picking
	 * the same label again keeps the fields below it; picking a different label clears them.
	 */
	private String temp_order = "";
	private String temp_place = "";
	private String temp_workContent = "";
	private String temp_bide = "";
	private String temp_office = "";
	private LinearLayout suggestion_Linearlayout;//审批意见
	private TextView suggestion_TextView;//审批意见内容
	/**
	 * Delete confirmation dialog, kept in a field because its OK and Cancel listeners are created
	 * before the dialog itself and must dismiss it later.
	 */
	protected Dialog dialogDindan1;
	private JProgressDialog progressDialog;
	/**
	 * Id of the report being edited, read from the JSON. It is used in the modify and delete URLs
	 * and stays 0 for a new report.
	 */
	private int wtrID;
	/**
	 * Report JSON from the intent's modify extra. A non-null value switches initView to
	 * recoverJson and the submit URL to the modify method.
	 */
	String json;
	/**
	 * Date passed by the caller. When present it replaces the draft's date in the date field.
	 */
	String date;
	String wdate;
	/**
	 * Minute shown by the custom time dialogs. Together with sHour it is shared by the start and
	 * end dialogs, so an empty field opens on whatever the other dialog last left.
	 */
	String sMiu = "00"; //默认08:00
	/**
	 * Draft table keyed by user and wtrType. It remains null if getting the DAO throws; initConfig
	 * and saveToConfig both use it.
	 */
	Dao<WTRDefaultBean, Integer> dao; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化数据
		try {
			// The DAO must exist before initView runs, because initView calls initConfig, which
			// queries it straight away.
			dao = OA_Application.getInstance().getDataHelper().getDao(WTRDefaultBean.class);
		} catch (SQLException e1) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		
		// Created here and shown only by initNetWork_Submit; the request's onFinish dismisses it.
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		 //初始化开始日期
    	initDate();
    	// The extras are read before initView, which uses date and json to decide what the form
    	// shows.
    	date = getIntent().getStringExtra("date");
    	wdate = getIntent().getStringExtra("wdate");
    	json = getIntent().getStringExtra("modify");

		setContentView(R.layout.activity_wtr_standard);
		// The action bar is built first, because recoverJson, reached from initView, writes to the
		// title view created there.
		initActionBar();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		date_TextView= (TextView) findViewById(R.id.date_TextView);  
		startTime_TextView= (TextView) findViewById(R.id.startTime_TextView);
		endTime_TextView = (TextView) findViewById(R.id.endTime_TextView);
		project_TextView= (TextView) findViewById(R.id.project_TextView);
		order_TextView= (TextView) findViewById(R.id.order_TextView);
		orderid_TextView= (TextView) findViewById(R.id.orderid_TextView);
		place_TextView= (TextView) findViewById(R.id.place_TextView);
		workContent_TextView= (TextView) findViewById(R.id.workContent_TextView);
		bide_TextView= (TextView) findViewById(R.id.bide_TextView);
		bed_TextView= (TextView) findViewById(R.id.bed_TextView);
		hotel_EditText= (EditText) findViewById(R.id.hotel_EditText);
		remark_EditText= (EditText) findViewById(R.id.remark_EditText);
		office_TextView= (TextView) findViewById(R.id.office_TextView);
		submit_Button= (Button) findViewById(R.id.submit_Button);
		office_ImageView = (ImageView) findViewById(R.id.office_ImageView);
		bed_LinearLayout = (LinearLayout) findViewById(R.id.bed_LinearLayout);
		suggestion_Linearlayout = (LinearLayout)findViewById(R.id.suggestion_Linearlayout);
		suggestion_TextView = (TextView)findViewById(R.id.suggestion_TextView);
		button_Linearlayout = (LinearLayout)findViewById(R.id.button_Linearlayout);
		delete_Button = (Button)findViewById(R.id.delete_Button);
		// Both watchers cap their field at 50 characters. A longer text is cut to its first 50
		// characters and the cursor is put at the end. The setText call fires afterTextChanged
		// again, but at length 50 the check fails, so this happens only once.
		hotel_EditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {									
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				if(s.length()>50){
					JToast.show(getApplicationContext(), "最多输入50个字");
					hotel_EditText.setText(s.toString().substring(0, 50) );
					hotel_EditText.setSelection(50);
				}
			}
		});
		remark_EditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {									
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				if(s.length()>50){
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50) );
					remark_EditText.setSelection(50);
				}
			}
		});
		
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
		// The draft is applied first and the intent's date and JSON afterwards. In edit mode the
		// report therefore overwrites every field that recoverJson sets, while fields it does not
		// touch keep their draft values.
		initConfig(); //获取上一次保存的内容
		
		//如果传过来的不为空,显示出来
		if(date != null){
			date_TextView.setText(date);
		}
		
		/*
		 * 如果是修改，进行数据填充
		 */
		if(json != null){
			recoverJson();
		}
		
	} //initView 
	
	/**
	 * 恢复json数据
	 */
	private void recoverJson() {
		// Any missing key makes getString or getInt throw. The catch then shows a toast, and the
		// fields already filled before the failing key keep their new values.
		try {
			JSONObject jsonObject = new JSONObject(json);//根据字符串生成JSON对象
			System.out.println(jsonObject);		
			wtrID = jsonObject.getInt("id");
			date_TextView.setText(jsonObject.getString("wdate"));
			// Only the date is locked at this point. The other fields stay editable unless the
			// status check further down locks them too.
			date_TextView.setFocusable(false);
			date_TextView.setFocusableInTouchMode(false);
			date_TextView.setClickable(false);
			// The server gives times as decimal hours, and parseTime turns them back into HH:MM,
			// for example 17.5 into 17:30.
			startTime_TextView.setText(parseTime((jsonObject.getString("wstime"))));
			endTime_TextView.setText(parseTime(jsonObject.getString("wetime")));
			project_TextView.setText(jsonObject.getString("pname"));
			projectID = jsonObject.getInt("pid");
			order_TextView.setText(jsonObject.getString("psname"));
			orderid = jsonObject.getInt("psid");
			place_TextView.setText(jsonObject.getString("aname"));
			placeID = jsonObject.getInt("aid");
			workContent_TextView.setText(jsonObject.getString("wcontent"));
			type = jsonObject.getInt("type");
			// The type decides the lodging views. Type 1 shows the office and bed pickers and
			// hides the hotel text. Types 2 and 3 show the hotel text, filled from oname. Any
			// other value leaves the lodging views as the draft set them.
			if(type == 1){ //如果是办事处
	    		bide_TextView.setText("办事处");
	    		bed_LinearLayout.setVisibility(View.VISIBLE);
	    		office_ImageView.setVisibility(View.VISIBLE);
	    		hotel_EditText.setVisibility(View.GONE);
	    		office_TextView.setVisibility(View.VISIBLE);
	    		office_TextView.setText(jsonObject.getString("oname"));
	    		officeID = jsonObject.getInt("oid");
	    		bed_TextView.setText(jsonObject.getString("obname"));
	    		bedID = jsonObject.getInt("obid");
	    	}else if(type == 2){ //住宿
	    		bide_TextView.setText("宾馆");
    			bed_LinearLayout.setVisibility(View.GONE);
	    		office_ImageView.setVisibility(View.GONE);
	    		hotel_EditText.setVisibility(View.VISIBLE);
	    		office_TextView.setVisibility(View.GONE);
	    		hotel_EditText.setText(jsonObject.getString("oname"));
	    	}else if(type == 3){  //自理
	    		bide_TextView.setText("自理");
	    		bed_LinearLayout.setVisibility(View.GONE);
	    		office_ImageView.setVisibility(View.GONE);
	    		hotel_EditText.setVisibility(View.VISIBLE);
	    		office_TextView.setVisibility(View.GONE);
	    		hotel_EditText.setText(jsonObject.getString("oname"));
	    	}
			workContent_TextView.setText(jsonObject.getString("wcontent"));
			remark_EditText.setText(jsonObject.getString("remark"));
			suggestion_Linearlayout.setVisibility(View.VISIBLE);
			// The approval note row is always made visible in edit mode; its text stays blank when
			// the note is empty.
			if ( jsonObject.getString("note")==null||jsonObject.getString("note").equals("")) { //审批意见默认是没有
				suggestion_TextView.setText("");
			}else{ 
				suggestion_TextView.setText(jsonObject.getString("note"));	
				suggestion_TextView.setVisibility(View.VISIBLE);
			}
			System.out.println("显示意见"+jsonObject.getString("note"));
			
			// Status 2, -3 or -2 makes the report read-only: the submit and delete buttons are
			// hidden, the title changes, and every input is made non-clickable and non-focusable,
			// so neither the pickers nor the keyboard can change it. Any other status keeps the
			// form editable and shows the delete button.
			if (jsonObject.getInt("wstatus") == 2 || jsonObject.getInt("wstatus") == -3 || jsonObject.getInt("wstatus")==-2) {
				//隐藏 删除 提交按钮
				button_Linearlayout.setVisibility(View.GONE);
				if (jsonObject.getInt("wstatus") == 2) {
					tttTextView.setText("查看日报");
				}else if (jsonObject.getInt("wstatus") == -3) {
					tttTextView.setText("查看日报");
				}else if (jsonObject.getInt("wstatus") == -2) {
					tttTextView.setText("查看日报");
				}
				//设置不可编辑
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
			}else {
				button_Linearlayout.setVisibility(View.VISIBLE);
				delete_Button.setVisibility(View.VISIBLE);
				tttTextView.setText("修改日报");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "Json数据格式错误");
		}
		
	}

	/**
	 * 按钮监听
	 */
	public void onClick(View m) {
		// One listener serves the action bar, both buttons and every form field, and the clicked
		// view's id picks the action.
		switch (m.getId()) {
		
		//左侧按钮
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		//提交
		case R.id.submit_Button:
			// Nothing is sent unless validate passes. If URLEncoder rejects the configured
			// charset, only a toast naming that charset appears.
			boolean isValidate = validate(); //校验提交的数据
			if (isValidate) {
				try {
					initNetWork_Submit();  
				} catch (UnsupportedEncodingException e) {
					JToast.show(getApplicationContext(), "您的系统不支持"+OA_Application.getInstance().Charset+"编码");
				}
			}
			break;

		//删除
		case R.id.delete_Button:
			// The confirmation dialog is built anew on each tap. It is centered, offset 10 dp, and
			// 320 dp wide, converted to pixels by dip2px.
			LayoutInflater inflater = LayoutInflater.from(this); //动态添加布局
			final View dialogView = inflater.inflate(R.layout.dialog_delete, null);
			Button ok_Button = (Button)dialogView.findViewById(R.id.ok_Button);
			Button cancel_Button = (Button)dialogView.findViewById(R.id.cancel_Button);
			ok_Button.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The delete request is sent before the dialog closes, and its reply decides
					// whether the screen finishes.
					initNetWork_Delete();
					dialogDindan1.dismiss();					
				}
			});
			cancel_Button.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialogDindan1.dismiss();					
				}
			});
			dialogDindan1 = new Dialog(this, R.style.dialog);
			dialogDindan1.setContentView(dialogView);
			Window dialogWindow = dialogDindan1.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			dialogDindan1.setCancelable(true);
			dialogDindan1.setCanceledOnTouchOutside(true);
			lp.x = 0; // 新位置X坐标
			lp.y = dip2px(this,10); // 新位置Y坐标
			lp.width = dip2px(this,320); // 宽度
			dialogWindow.setAttributes(lp);
			// 显示
			dialogDindan1.show();		
			break;
			

		// 项目、订单、时间
		case R.id.project_TextView:
			initNetWork_project();
			break;

		case R.id.order_TextView:
			// Prerequisite checks look at the field text, not the id, so a project restored from
			// the draft counts as chosen, and its restored projectID is used in the request.
			if(project_TextView.getText().toString().trim().equals("")){
				JToast.show(getApplicationContext(), "请先选择项目");
			}else{
				initNetWork_order();
			}
			break;

		case R.id.date_TextView:
			// onCreateDialog is called directly instead of through showDialog, so every tap builds
			// a new date picker that opens on today's date.
			onCreateDialog(1).show();
			break;

		case R.id.startTime_TextView:
			LayoutInflater inflater1 = LayoutInflater.from(Activity_WTR_Standard.this); //动态添加布局
			View sTimeView = inflater1.inflate(R.layout.wtr_stime , null);
			Button sHour_jia = (Button) sTimeView.findViewById(R.id.button_hourjia);
			Button sMiu_jia = (Button) sTimeView.findViewById(R.id.button_miujia);
			Button sHour_jian = (Button) sTimeView.findViewById(R.id.button_hourjian);
			Button sMiu_jian = (Button) sTimeView.findViewById(R.id.button_miujian);
			final EditText edtsHour=(EditText) sTimeView.findViewById(R.id.editText_hour); //时
			final EditText edtsMiu =(EditText)sTimeView.findViewById(R.id.editText_miu); //分
			//获取输入的旧时间
			if(!(startTime_TextView.getText().toString().trim()).equals("")&&(startTime_TextView.getText().toString().trim()).contains(":")){
				String[] temp = startTime_TextView.getText().toString().trim().split(":");
				sMiu = temp[1];
				sHour = Integer.parseInt(temp[0]);
			}
			edtsHour.setText(String.valueOf(sHour));
			edtsMiu.setText(sMiu);
			// Hours below 10 get a leading zero, so 9 shows as 09. This replaces the unpadded text
			// set just before.
			if(sHour < 10){
    			edtsHour.setText("0"+String.valueOf(sHour)); //当小于10时，要求前面要加0，否则显示到界面没有0
    		}
			sHour_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The hour stays within 0 to 24: plus from 24 goes to 1, and minus from 0 goes
					// to 24. Each press also redraws the field with zero padding.
					if (sHour == 24) {
						sHour = 1;
					} else {
						sHour++;
					}
					if (sHour < 10) {
						edtsHour.setText("0" + String.valueOf(sHour));
					} else
						edtsHour.setText(String.valueOf(sHour));
				}
			});
			sHour_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sHour == 0) {
						sHour = 24;
					} else {
						sHour--;
					}
					if (sHour < 10) {
						edtsHour.setText("0" + String.valueOf(sHour));
					} else
						edtsHour.setText(String.valueOf(sHour));
				}
			});
			sMiu_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minute buttons only switch between "00" and "30". A value read from the
					// field, such as "15", becomes "00" on plus and "30" on minus.
					if (sMiu.equals("00")) {
						sMiu = "30";
					} else {
						sMiu = "00";
					}
					edtsMiu.setText(sMiu);
				}
			});
			sMiu_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sMiu.equals("30")) {
						sMiu = "00";
					} else {
						sMiu = "30";
					}
					edtsMiu.setText(sMiu);
				}
			});
			new AlertDialog.Builder(Activity_WTR_Standard.this).setView(sTimeView)
			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// The result is taken from the two text fields, so whatever is typed there is
					// kept as it is; an empty minute field falls back to sMiu.
					startTime_TextView
					.setText(edtsHour.getText().toString()
							+ ":" + (edtsMiu.getText().toString().trim().equals("") ? sMiu : edtsMiu.getText().toString()));
				}
			}).setNegativeButton("取消", null).create().show();
			break;

		case R.id.endTime_TextView:
			LayoutInflater inflater2 = LayoutInflater.from(Activity_WTR_Standard.this); //动态添加布局
			View eTimeView = inflater2.inflate(R.layout.wtr_stime , null);
			Button eHour_jia = (Button) eTimeView.findViewById(R.id.button_hourjia);
			Button eMiu_jia = (Button) eTimeView.findViewById(R.id.button_miujia);
			Button eHour_jian = (Button) eTimeView.findViewById(R.id.button_hourjian);
			Button eMiu_jian = (Button) eTimeView.findViewById(R.id.button_miujian);
			final EditText edteHour=(EditText) eTimeView.findViewById(R.id.editText_hour); //时
			final EditText edteMiu =(EditText)eTimeView.findViewById(R.id.editText_miu); //分
			//获取输入的旧时间
			if(!(endTime_TextView.getText().toString().trim()).equals("")&&(endTime_TextView.getText().toString().trim()).contains(":")){
				String[] temp = endTime_TextView.getText().toString().trim().split(":");
				sMiu = temp[1];
				sHour = Integer.parseInt(temp[0]);
			}
			edteHour.setText(String.valueOf(sHour));
			edteMiu.setText(sMiu);
			if(sHour < 10){
    			edteHour.setText("0"+String.valueOf(sHour)); //当小于10时，要求前面要加0，否则显示到界面没有0
    		}
			eHour_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sHour == 24) {
						sHour = 1;
					} else {
						sHour++;
					}
					if (sHour < 10) {
						edteHour.setText("0" + String.valueOf(sHour));
					} else
						edteHour.setText(String.valueOf(sHour));
				}
			});
			eHour_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sHour == 0) {
						sHour = 24;
					} else {
						sHour--;
					}
					if (sHour < 10) {
						edteHour.setText("0" + String.valueOf(sHour));
					} else
						edteHour.setText(String.valueOf(sHour));
				}
			});
			eMiu_jia.setOnClickListener(new View.OnClickListener() {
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
			eMiu_jian.setOnClickListener(new View.OnClickListener() {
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
			new AlertDialog.Builder(Activity_WTR_Standard.this).setView(eTimeView)
			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Same rule as the start dialog: the typed hour and minute text are used as
					// they are, and a blank minute is replaced by sMiu.
					endTime_TextView
					.setText(edteHour.getText().toString()
							+ ":" + (edteMiu.getText().toString().trim().equals("") ? sMiu : edteMiu.getText().toString()));
				}
			}).setNegativeButton("取消", null).create().show();
			break;

		//地区、工作内容、住宿、铺位
		case R.id.place_TextView:
			// Areas are fetched by projectID, so the area picker needs a project but not an order.
			if(project_TextView.getText().toString().trim().equals("")){
				JToast.show(getApplicationContext(), "请先选择项目");
			}else{
				initNetWork_Place();
			}
			break;

		case R.id.workContent_TextView:
			// Work items are fetched by orderid, so an order must be chosen first.
			if (order_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择订单");
			}else{
				initNetWork_WorkContent();
			}
			break;

		case R.id.bide_TextView:
			// These lodging choices are local, not fetched. initDialog maps the tapped label to
			// type 1, 2 or 3 by exact text match, so these labels must stay identical to the ones
			// compared there.
			List<String> strings = new ArrayList<String>();
			strings.add("办事处");
			strings.add("宾馆");
			strings.add("自理");
			initDialog(bide_TextView,"选择住宿地信息", strings);
			break;

		case R.id.office_TextView:
			// Offices are fetched by placeID and beds by officeID, so each needs the field above
			// it to hold text first.
			if (place_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择地区");
			}else{
				initNetWork_OfficeAddress();
			}
			break;

		case R.id.bed_TextView:
			if (office_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请先选择办事处");
			}else{
				initNetWork_Bed();
			}
			break;
			
		default:
			break;
		}

	} //onclick

	/**
	 * 表单校验
	 * @return  True：通过；False：不通过
	 */
	private boolean validate() {
		// Fields are checked top to bottom on trimmed text, and only the first empty one is
		// reported. The lodging details depend on type: type 1 needs both an office and a bed, and
		// any other type needs the hotel text, which the self-arranged choice fills in itself.
		boolean flag = false;
		if (date_TextView.getText().toString().trim().equals("")) { // 日期
			JToast.show(getApplicationContext(), "请选择日期");
		} else if (startTime_TextView.getText().toString().trim().equals("")) { // 开始时间
			JToast.show(getApplicationContext(), "请选择开始时间");
		} else if (endTime_TextView.getText().toString().trim().equals("")) { // 结束时间
			JToast.show(getApplicationContext(), "请选择结束时间");
		} else if (project_TextView.getText().toString().trim().equals("")) { // 项目
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals("")) { // 订单
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (place_TextView.getText().toString().trim().equals("")) { // 地区
			JToast.show(getApplicationContext(), "请选择地区");
		} else if (workContent_TextView.getText().toString().trim().equals("")) { // 工作内容
			JToast.show(getApplicationContext(), "请选择工作内容");
		} else if (bide_TextView.getText().toString().trim().equals("")) { // 住宿地信息
			JToast.show(getApplicationContext(), "请选择住宿地信息");
		} else {
			System.out.println("type="+type);
			if(type == 1){ //办事处
				if(office_TextView.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请选择办事处");
					return flag;
				}else if(bed_TextView.getText().toString().trim().equals("")){   //铺位
					JToast.show(getApplicationContext(), "请选择铺位");
					return flag;
				}
			}else{ //宾馆和自理
				if(hotel_EditText.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请填写宾馆");
					return flag;
				}
			}
			
			
			flag = true;
		}
		return flag;
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// The custom view replaces the standard title, icon and logo. Both the whole custom view
		// and its left arrow are wired to onClick, where the left arrow's id finishes the screen.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));// 加载主题颜色
		getSupportActionBar().setDisplayShowHomeEnabled(false); // 隐藏图标
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1); // 替换导航条的logo
		getSupportActionBar().setDisplayShowTitleEnabled(false); // 隐藏标题
		getSupportActionBar().setDisplayHomeAsUpEnabled(false); // 将应用程序图标作为向上的操作
		getSupportActionBar().setDisplayUseLogoEnabled(false); // 显示或隐藏应用程序的徽标
		getSupportActionBar().setCustomView(actionBarView); // 设置自定义视图
		getSupportActionBar().setDisplayShowCustomEnabled(true); // 显示或隐藏自定义视图
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar); // 标题
		tttTextView.setText("新建日报");
		
		// The right button gets an image and the listener but is left INVISIBLE, so it keeps its
		// space without being shown.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 通用dialog
	 */
	protected void initDialog(final TextView textView, String title,
			final List<String> items) {
		// Shows items in a centered list dialog and writes the tapped label into textView. The id
		// of textView decides the extra work: for project, order, place, office and bed, the id at
		// the same position in the matching id list is stored, so that list must come from the
		// same response as items.
		LayoutInflater inflater = LayoutInflater.from(Activity_WTR_Standard.this); // 动态添加布局
		final View dialogView = inflater.inflate(R.layout.to_station_record_listview, null);
		final ListView station_type_ListView = (ListView) dialogView.findViewById(R.id.listview_shangzhanjilu);
		
		// 设置标题
		((TextView) dialogView.findViewById(R.id.title_TextView)).setText(title);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_testcolor, items); // 设置样式
		station_type_ListView.setAdapter(adapter);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		// A zero cache color hint keeps the list background transparent while it scrolls over the
		// dialog's own background.
		station_type_ListView.setCacheColorHint(0);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		lp.y = dip2px(this, 10); // 新位置Y坐标
		lp.width = dip2px(this, 320); // 宽度
		dialogWindow.setAttributes(lp);

		// 监听
		station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a different project clears everything that depends on it: order, area,
				// work item, lodging type, office, hotel and bed, with orderid and placeID reset
				// to 0. For example, with project A picked last, choosing B clears them, while
				// choosing A again keeps them.
				if(textView.getId() == R.id.project_TextView ){
					textView.setText(items.get(position));
					Log.v("jj", "选择："+items.get(position));
					projectID = projectIDs.get(position);  
					/** 如果重新选择后，再重新选择为同一个项目，订单内容不清空，如果选择的不是上次内容，则清空 */
					if(!items.get(position).equals(temp_project)){
						order_TextView.setText("");
						orderid =0;
						place_TextView.setText("");
						placeID = 0;
						workContent_TextView.setText("");
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}
					temp_project = items.get(position);
				}else if(textView.getId() == R.id.order_TextView ){
					order_TextView.setText(items.get(position));
					orderid = orderIDs.get(position);
					/** 如果重新选择后，再重新选择为同一个订单，订单内容不清空，如果选择的不是上次内容，则清空 */
					if(!items.get(position).equals(temp_order)){
						place_TextView.setText("");
						placeID = 0;
						workContent_TextView.setText("");
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}
					temp_order = items.get(position);
				}else if(textView.getId() == R.id.place_TextView ){
					place_TextView.setText(items.get(position));
					placeID = placeIDs.get(position);
					/** 如果重新选择后，再重新选择为同一个地区，订单内容不清空，如果选择的不是上次内容，则清空 */
					if(!items.get(position).equals(temp_place)){
						workContent_TextView.setText("");
						bide_TextView.setText("");
						office_TextView.setText("");
						hotel_EditText.setText("");
						bed_TextView.setText("");
					}
					temp_place = items.get(position);
				}else if(textView.getId() == R.id.workContent_TextView){
					workContent_TextView.setText(items.get(position));
				}else if(textView.getId() == R.id.bide_TextView){
					// The label sets type and the visible lodging views. The hotel choice empties
					// the hotel text for typing, and the self-arranged choice writes its own label
					// there so validate finds it filled.
					bide_TextView.setText(items.get(position));
					if(items.get(position).equals("办事处")){
						type = 1;
						bed_LinearLayout.setVisibility(View.VISIBLE);
						office_ImageView.setVisibility(View.VISIBLE);
						hotel_EditText.setVisibility(View.GONE);
						office_TextView.setVisibility(View.VISIBLE);
					}else if(items.get(position).equals("宾馆")){
						type = 2;
						hotel_EditText.setText("");
						bed_LinearLayout.setVisibility(View.GONE);
						office_ImageView.setVisibility(View.GONE);
						hotel_EditText.setVisibility(View.VISIBLE);
						office_TextView.setVisibility(View.GONE);
					}else if(items.get(position).equals("自理")){
						hotel_EditText.setText("自理"); //自动填充自理
						type = 3;
						bed_LinearLayout.setVisibility(View.GONE);
						office_ImageView.setVisibility(View.GONE);
						hotel_EditText.setVisibility(View.VISIBLE);
						office_TextView.setVisibility(View.GONE);
					}
					// Switching lodging type drops office and bed labels that belonged to the
					// previous type; the hotel text is handled by the branches above.
					if(type != temp_type){
						office_TextView.setText("");
						bed_TextView.setText("");
					}
					temp_type = type;
				}else if(textView.getId() == R.id.office_TextView){
					office_TextView.setText(items.get(position));
					// A different office clears the bed, because beds are fetched per office.
					officeID = officeAddressIDs.get(position);
					/** 如果重新选择后，再重新选择为同一个办事处，订单内容不清空，如果选择的不是上次内容，则清空 */
					if(!items.get(position).equals(temp_office)){
						bed_TextView.setText("");
					}
					temp_office =  items.get(position);
				}else if(textView.getId() == R.id.bed_TextView){
					bed_TextView.setText(items.get(position));
					bedID = bedIDs.get(position);
				}else {
					textView.setText(items.get(position));
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 根据手机分辨率从DP转成PX
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and adds 0.5 before the int cast, which rounds to the
		// nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28, and 320 dp at
		// 1.5 gives 480.5, cast to 480.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 内部类：用于接受DatePickerDialog中的数据
	private class DateHolder {
		/**
		 * Holds values picked in the platform pickers. The end-time picker compares itself with
		 * the hour and minute that the start-time picker stored here.
		 */
		int year;
		int month;
		int day;
		int hour;
		int minute;
	}
	/**
	 * One instance for the activity; its hour and minute stay 0 until the start-time picker sets
	 * them.
	 */
	private DateHolder dateHolder = new DateHolder();

	/**
	 * 日期控件pickerDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a new date picker for id 1, a start-time picker for id 2, or an end-time picker
		// for id 3, and returns null for any other id. In this class only id 1 is requested.
		Dialog dialog = null;
		switch (id) {
		case 1: // 显示日期
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int year, int month,
						int dayOfMonth) {

					// DatePicker months are 0-based, so 1 is added. The text is year-MM-DD with
					// zero padding, so month index 2 and day 5 give the parts 03 and 05. The inner
					// check overwrites the text set just before it when the day is below 10.
					int monthOfYear = month + 1;
					
					// 在这里获取日期
					dateHolder.year = year;
					dateHolder.month = monthOfYear;
					dateHolder.day = dayOfMonth;
					
						if (monthOfYear < 10) {
							date_TextView.setText(year + "-" + "0" + monthOfYear + "-" + dayOfMonth);
							if (dayOfMonth < 10) {
								date_TextView.setText(year + "-" + "0"+ monthOfYear+"-"+"0"+ dayOfMonth);
							}
						} else {
							date_TextView.setText(year + "-" + monthOfYear + "-"+ dayOfMonth);
							if (dayOfMonth < 10) {
								date_TextView.setText(year + "-" + monthOfYear+ "-" + "0"+dayOfMonth);
							}
						}
				}
			};
			// mMonth was stored 1-based in initDate, so 1 is taken off again for the picker's
			// 0-based month.
			dialog = new DatePickerDialog(this, dateListener, mYear, mMonth - 1,
					mDay);
			break;

		case 2: // 显示开始时间
			TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// 获取时间
					dateHolder.hour = hourOfDay;
					dateHolder.minute = minute;
					// Hour and minute below 10 are padded with a zero, so hour 8 and minute 5 show
					// as 08:05.
					if (hourOfDay < 10) {
						startTime_TextView.setText("0"+hourOfDay+ ":"+ minute);
						if(minute < 10){
							startTime_TextView.setText("0"+hourOfDay+ ":0"+ minute);
						} 
					} else {
						startTime_TextView.setText(hourOfDay + ":"+ minute );
						if(minute < 10){
							startTime_TextView.setText(hourOfDay + ":0"+ minute);
						} 	
					}
				}
			};
			// Opens on 08:30 in 24-hour mode.
			dialog = new TimePickerDialog(this, timeSetListener, 8, 30, true);
			break;

		case 3: // 显示结束时间
			TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					boolean flag ;
					// The chosen end time is compared with the start time stored in dateHolder.
					// When it is refused, the field keeps its old text and only a toast appears.
					if (hourOfDay >= dateHolder.hour) {
						if (minute >= dateHolder.minute) {
							flag = true;
						}else {
							flag = false;
						}
					}else {
						flag = false;
					}
					// 获取时间
					if (flag) {
						if (hourOfDay < 10) {
							endTime_TextView.setText("0"+hourOfDay + ":"+ minute);
							if(minute < 10){
								endTime_TextView.setText("0"+hourOfDay + ":0"+minute);
							}
						} else {
							endTime_TextView.setText(hourOfDay + ":"+ minute);
							if(minute < 10){
								endTime_TextView.setText(hourOfDay + ":0"+minute);
							}
						}
					} else {
						Toast.makeText(Activity_WTR_Standard.this, "结束时间不能早于开始时间！", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Opens on 17:30 in 24-hour mode.
			dialog = new TimePickerDialog(this, endTimeListener, 17, 30, true);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 初始化日期和时间
	 */
	private void initDate() {
		// Calendar months start at 0, so mMonth is stored 1-based here, and onCreateDialog takes
		// the 1 off again.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); 
		mMonth = c.get(Calendar.MONTH)+1;
		mDay = c.get(Calendar.DAY_OF_MONTH);	
	}

	//获取项目名称
	private void initNetWork_project() {
		// Each list request is a GET to the server base with a method name and the session key.
		// The response handler receives the activity and the configured charset.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_p&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				// The lists are rebuilt from each element's name and id and the picker opens. A
				// malformed element jumps to the catch, so no picker opens and the previous lists
				// are already replaced.
				try {
					System.out.println(response);
					projects = new ArrayList<String>();
					projectIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						projects.add(response.getJSONObject(i).getString("name"));
						projectIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(project_TextView,"选择项目", projects);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	//获取订单名称
	private void initNetWork_order() {
		// Orders are requested as children of projectID, which is 0 if no project has been picked
		// or restored.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_ps&id="+projectID+"&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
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
					initDialog(order_TextView,"选择订单", orders);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	//地区
	private void initNetWork_Place() {
		// Areas are also requested by projectID, not by the order, so area and order only both
		// depend on the project.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_add&id="+projectID+"&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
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
					initDialog(place_TextView,"选择地区", places);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	//工作内容
	private void initNetWork_WorkContent() {
		// Work items are requested by orderid, and only their names are kept, because the work
		// item goes out as text.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_wc&id="+orderid+"&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					workContents = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						workContents.add(response.getJSONObject(i).getString("name"));
					}
					initDialog(workContent_TextView,"选择工作内容", workContents);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	//办事处
	private void initNetWork_OfficeAddress() {
		// Offices are requested by placeID, so a changed area leads to a different office list.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_o&id="+placeID+"&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					officeAddresses = new ArrayList<String>();
					officeAddressIDs = new ArrayList<Integer>();
					for (int i = 0; i < response.length(); i++) {
						officeAddresses.add(response.getJSONObject(i).getString("name"));
						officeAddressIDs.add(response.getJSONObject(i).getInt("id"));
					}
					initDialog(office_TextView,"选择办事处", officeAddresses);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	//铺位
	private void initNetWork_Bed() {
		// Beds are requested by officeID, taken from the office picker or the restored draft or
		// report.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=getmywtr_ob&id="+officeID+"&key="+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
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
					initDialog(bed_TextView,"选择铺位", beds);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * Builds the save or modify request from the form, the device release and the GPS position,
	 * then sends it. It throws if URLEncoder rejects the configured charset.
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException {
		// The progress dialog is shown before the URL is built, and onFinish dismisses it whether
		// the request succeeds or fails.
		progressDialog.show();
		
		// 获取相关数据：版本、手机GPS信息、定位信息
		// 获取版本
		String release=Build.VERSION.RELEASE;
		// The device type goes out as "Android" followed by the release string.
		release="Android"+release;

		// 上报位置信息
		LocationManager locationManager;
		String contextService = Context.LOCATION_SERVICE;
		double latitude = 0.0;  //纬度
		double longitude = 0.0; //经度
		String locationText = "";  // 定位信息
		locationManager = (LocationManager)getSystemService(contextService);
		String provider = LocationManager.GPS_PROVIDER;
		// Only the GPS provider's last known fix is read, and no new fix is requested. Without
		// one, latitude and longitude go out as 0.0 and the location as empty text.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			city = new GetCity(this, locationManager, location);
			locationText = city.reverseGeocode(latitude, longitude);
			
		}
		
		String url = OA_Application.getInstance().HTTP;
		// Edit mode, where json is present, uses the modify method with the report id; otherwise
		// the save method is used. In both cases the parameters that follow begin with &.
		if(json != null) {  //修改
			url = url+"phone.do?method=modifywtr&id="+wtrID;
		}else { //新建
			url = url+"phone.do?method=savewtr";
		}
		
		// Type 1 sends the office and bed ids as oid and obid. Other types send the hotel text as
		// oname instead. Times are sent as decimal hours from timeChange, so 08:30 becomes 8.5.
		// Text fields are URL-encoded, while the date and numbers are added as they are.
		if(type == 1){  //办事处
		url = url + "&wdate=" + date_TextView.getText().toString().trim()  //日期
				+ "&wstime=" + timeChange(startTime_TextView.getText().toString().trim()) //开始时间
				+ "&wetime=" + timeChange(endTime_TextView.getText().toString().trim())   //结束时间
				+ "&psid="+orderid  //订单id
				+ "&aid="+placeID  //地区id
				+ "&wcontent=" + URLEncoder.encode(workContent_TextView.getText().toString().trim(),OA_Application.getInstance().Charset) //工作内容
				+ "&type="+type
				+ "&oid="+officeID //办事处id
				+ "&obid="+bedID  //铺位id
				+ "&remark=" + URLEncoder.encode(remark_EditText.getText().toString().trim(),OA_Application.getInstance().Charset) 
				+ "&latitude=" + latitude  //上报纬度
				+ "&longitude=" + longitude //上报经度
				+ "&location="+URLEncoder.encode(locationText,OA_Application.getInstance().Charset) //上报定位信息 
				+ "&deviceType="+release //上报系统版本
				+ "&key=" + OA_Application.getInstance().key;
		}else{    //住宿  自理
			url = url +"&wdate=" + date_TextView.getText().toString().trim()  //日期
					+ "&wstime=" + timeChange(startTime_TextView.getText().toString().trim()) //开始时间
					+ "&wetime=" + timeChange(endTime_TextView.getText().toString().trim())   //结束时间
					+ "&psid="+orderid  //订单id
					+ "&aid="+placeID  //地区id
					+ "&wcontent=" + URLEncoder.encode(workContent_TextView.getText().toString().trim(),OA_Application.getInstance().Charset) //工作内容
					+ "&type="+type
					+ "&oname=" + URLEncoder.encode(hotel_EditText.getText().toString().trim(),OA_Application.getInstance().Charset) //宾馆名
					+ "&remark=" + URLEncoder.encode(remark_EditText.getText().toString().trim(), "gbk") 
					+ "&latitude=" + latitude  //上报纬度
					+ "&longitude=" + longitude //上报经度
					+ "&location="+URLEncoder.encode(locationText,OA_Application.getInstance().Charset) //上报定位信息 
					+ "&deviceType="+release //上报系统版本
					+ "&key=" + OA_Application.getInstance().key;
		}
		
		// A plain JSON handler is used here, so this method handles the progress dialog and the
		// reply itself.
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {
			@Override
			public void onStart() {
				super.onStart();
				
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				try {
					// Status 1 saves the form as the new draft before finishing, so the next new
					// report opens already filled. Any other status shows the server's info text
					// in a dialog that does not close when touched outside.
					if (response.getInt("status") == 1) {
						JToast.show(getApplicationContext(),
								response.getString("info"));
						saveToConfig();
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_WTR_Standard.this);
						builder.setMessage(response.getString("info")).setTitle(
								"温馨提示").setNegativeButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();                                               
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

	//删除
	private void initNetWork_Delete() {
		// Deletes the report with id wtrID. On status 1 the screen closes without saving a draft;
		// any other status shows the server's info text as a toast.
		String url = OA_Application.getInstance().HTTP + "phone.do?method=deletewtr&key="+OA_Application.getInstance().key+"&id="+wtrID;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Standard.this, OA_Application.getInstance().Charset) {
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					if (response.getInt("status") == 1) {
						JToast.show(getApplicationContext(),
								response.getString("info"));
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						Toast.makeText(Activity_WTR_Standard.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * 保存关键内容
	 */
	protected void saveToConfig() {
		// Both labels and ids are stored, so a restored form can send them and its pickers can
		// fetch child lists by the restored ids.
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
		bean.setWorkContent(workContent_TextView.getText().toString().trim());
		bean.setType(bide_TextView.getText().toString().trim());
		bean.setTypeID(type);
		bean.setOffice(office_TextView.getText().toString().trim());
		bean.setOfficeID(officeID);
		bean.setHotel(hotel_EditText.getText().toString().trim());
		bean.setBed(bed_TextView.getText().toString().trim());
		bean.setBedID(bedID);
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);
		bean.setWtrType(1);
		try {
			// Draft rows are keyed by the current user and wtrType 1. After the delete and create
			// below, a single matching row remains.
			List<WTRDefaultBean> beans = dao.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and().eq("wtrType", 1).query();
			if (beans != null && beans.size() > 0) {
				dao.delete(beans);
			} 
			dao.create(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库操作失败");
		}
	}
	
	/**
	 * 恢复保存内容
	 */
	private void initConfig() {
		getSharedPreferences("wtr", Context.MODE_PRIVATE);  
		// Restores the draft written by saveToConfig. A draft whose date is empty is ignored
		// entirely, and the form keeps its defaults.
		try {
			List<WTRDefaultBean> beans = dao.queryBuilder().where().eq("userID", OA_Application.getInstance().userid).and().eq("wtrType", 1).query();
			if (beans != null && beans.size() > 0) {
				WTRDefaultBean bean = beans.get(0);
				if (bean.getDate() == null || bean.getDate().equals("")) {
					return;
				}
				date_TextView.setText(bean.getDate());
				startTime_TextView.setText(bean.getStartTime());
				endTime_TextView.setText(bean.getEndTime());
				project_TextView.setText(bean.getProject());
				projectID = bean.getProjectID();
				order_TextView.setText(bean.getOrder());
				orderid = bean.getOrderID();
				place_TextView.setText(bean.getPlace());
				placeID = bean.getPlaceID();
				workContent_TextView.setText(bean.getWorkContent());
				bide_TextView.setText(bean.getType());
				type = bean.getTypeID();
				// The lodging views follow the restored type: type 1 shows the office and bed row,
				// and any other value shows the hotel text.
				if(type == 1){
					bed_LinearLayout.setVisibility(View.VISIBLE);
					office_ImageView.setVisibility(View.VISIBLE);
					hotel_EditText.setVisibility(View.GONE);
					office_TextView.setVisibility(View.VISIBLE);
				}else{
					bed_LinearLayout.setVisibility(View.GONE);
					office_ImageView.setVisibility(View.GONE);
					hotel_EditText.setVisibility(View.VISIBLE);
					office_TextView.setVisibility(View.GONE);
				}
				office_TextView.setText(bean.getOffice());
				officeID = bean.getOfficeID();
				hotel_EditText.setText(bean.getHotel());
				bed_TextView.setText(bean.getBed());
				bedID = bean.getBedID();
				remark_EditText.setText(bean.getRemark());
			}
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库操作失败");
		}
	}
	
	/**
	 * 通过String字符串转化
	 * @param time
	 * @return double
	 */
	private double timeChange(String time) {
		// Turns H:M text into decimal hours: 08:30 gives 8 + 30/60 = 8.5, and 17:45 gives 17.75.
		// It expects the hour-colon-minute shape written by the time dialogs.
		String times[] = time.split(":");
		double a = Double.parseDouble(times[0]);
		double b = Double.parseDouble(times[1])/60;
		Log.v("时间", a+"--"+b+"--"+(a+b));
		return a+b;
	}
	
	/**
	 * 通过传过来的double 返回string
	 * @param startTime
	 * @return
	 */
	private String parseTime(String startTime) {
		// Turns the server's decimal hours back into "HH:MM". For example, "8.5" gives hour 8,
		// padded to "08", and minutes (8.5 - 8) * 60 rounded to whole minutes, 30.
		double stime = Double.parseDouble(startTime);
		String startHour,startMin;
		if((int)stime < 10){
			startHour = "0"+(int)stime;
		}else 
			startHour = (int)stime+"";
		// Math.round absorbs binary fractions in the decimal hour. For example, 9.3333 leaves a
		// fraction that gives 19.998 minutes, which rounds to 20, while 8.5 gives exactly 30.
		long smin = Math.round((stime-(int)stime)*60);
		if(smin < 10){
			startMin = "0"+smin;
		}else 
			startMin = smin+"";
		return startHour+":"+startMin;
	}

	/**
	 * 物理返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the action bar arrow.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returns true for the back key; other keys go to the default handling.
		return true;
	}
	
	/**
	 * 设置view不可编辑
	 * @param view
	 */
	private void setNotEdit(View view) {
		// Clicks and both kinds of focus are turned off, so the picker listeners in onClick do not
		// fire and an EditText can no longer take typed input.
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
	
	
}
