/*
 * Lets the user create, edit or view one in-city transport expense record for a reimbursement
 * month, with receipt photos stored as image rows in a local database. The screen mode comes from
 * the "update" and "query" intent extras: with neither it creates a record, with "update" it edits
 * one, and with "query" it shows one read-only. Photos are saved as image rows with foreign key 0
 * until a save links them to the record's id. finish() deletes every row still at foreign key 0,
 * so a save must link the photos before it closes the screen. The shared beans list is reloaded by
 * findImage() before each count check and each grid rebuild.
 */
package com.oa.module.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficCityBean;
import com.oa.utils.GridViewItemHeightUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  类说明：市内交通
 */

public class Activity_Month_City extends SherlockActivity implements View.OnClickListener{

	private ImageView left_Button;
	private ImageView right_Button;
	/**
	 * Current receipt images for this screen, reloaded by findImage(); the grid adapter and
	 * validate() both read it, so it must be refreshed after any insert or delete.
	 */
	List<MonthImageBean> beans;
	private TextView tttTextView;
	private TextView date_TextView;
	private TextView tool_TextView;
	private EditText city_EditTExt;
	private EditText fromStation_EditText;
	private EditText toStation_EditText;
	private EditText workContent_EditText;
	private EditText num_EditTExt;
	private EditText money_EditTExt;
	private EditText remark_EditText;
	private Button submit_Button;
	private int mYear;
	private int mDay;
	private int mMonth;
	/**
	 * Set to false each time the date dialog opens, so onDateSet handles only its first call for
	 * that dialog.
	 */
	private boolean flag;
	protected ArrayList<String> tools;
	/**
	 * Millisecond bounds of the selected month, written by getMinMax(); nothing else in this class
	 * reads them.
	 */
	private long max;
	private long min;
	protected ArrayList<Integer> toolIDs;
	JProgressDialog progressDialog;
	Dao<MonthImageBean, Integer> dao_image;
	Dao<MonthTrafficCityBean, Integer> dao;
	/**
	 * Target file for the camera capture; it is kept in the saved instance state so
	 * onActivityResult can still find it if the activity is recreated while the camera is open.
	 */
	private File file;
	/**
	 * Request code that ties the camera result back to onActivityResult.
	 */
	private static int RESULT_TAKE_PHOTO = 2;
	private ImageView takePhoto;
	private GridView gridView;
	/**
	 * Non-null only in view mode; its id selects the images and makes every field read-only.
	 */
	private MonthTrafficCityBean bean_Query;
	/**
	 * Non-null only in edit mode; saveData_Update() writes the form back into this same object,
	 * and new photos are linked to its id at once.
	 */
	private MonthTrafficCityBean bean_Update;
	/**
	 * Cleared in view mode so the adapter hides each image's delete button.
	 */
	private boolean isCanModifyImage = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent extras are read before any view exists because initActionBar() picks its
		// title from them and initView() picks the mode from them.
		progressDialog = JProgressDialog.createDialog(this);
		bean_Update = (MonthTrafficCityBean) getIntent().getSerializableExtra("update");
		bean_Query = (MonthTrafficCityBean)getIntent().getSerializableExtra("query");
		super.onCreate(savedInstanceState);
		// After the activity is recreated, restores the pending photo path that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null
				&& savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
		}
		try {
			// If either DAO fails to load, the screen still opens; only a toast reports the
			// failure.
			dao = OA_Application.getInstance().getDataHelper_Month().getDao(MonthTrafficCityBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		
		JProgressDialog.createDialog(this);
		// initDate() must run before initView(), which writes mYear, mMonth and mDay into the date
		// field.
		initDate();
		
		setContentView(R.layout.activity_month_city);
		initActionBar();
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			// Only the path is saved, because the File object itself does not survive recreation.
			outState.putString("file", file.getPath());
		}
	}

	private void initView() {
		takePhoto = (ImageView)findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.gridView);
		// Loads the images, deletes those still at foreign key 0, then reloads. In create mode the
		// query key is 0, so this clears photos left over from an unsaved earlier session before
		// the grid is built.
		findImage();
		deleteImage();
		findImage();
		if(beans.size() >0){
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			// The grid's height is fitted to its children, and each item is 100dp tall (see
			// getView).
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView, this);
		}else{
			gridView.setVisibility(View.GONE);
		}
		
		
		
		date_TextView = (TextView)findViewById(R.id.date_TextView);
		tool_TextView = (TextView)findViewById(R.id.tool_TextView);
		city_EditTExt = (EditText)findViewById(R.id.city_EditTExt);
		fromStation_EditText = (EditText)findViewById(R.id.fromStation_EditText);
		toStation_EditText = (EditText)findViewById(R.id.toStation_EditText);
		workContent_EditText = (EditText)findViewById(R.id.workContent_EditText);
		num_EditTExt = (EditText)findViewById(R.id.num_EditTExt);
		money_EditTExt = (EditText)findViewById(R.id.money_EditTExt);
		remark_EditText = (EditText)findViewById(R.id.remark_EditText);
		submit_Button = (Button)findViewById(R.id.submit_Button);
		
		// Each field gets its own character limit; the amount field allows 15 and the others 20.
		validateTextSize(city_EditTExt, 20);
		validateTextSize(fromStation_EditText, 20);
		validateTextSize(toStation_EditText, 20);
		validateTextSize(workContent_EditText, 20);
		validateTextSize(num_EditTExt, 20);
		validateTextSize(money_EditTExt, 15);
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
				// Cuts the remark to 50 characters and moves the cursor to the end. The setText
				// call fires this watcher again, but the length is then exactly 50, so it does not
				// loop.
				if(s.length() >50){
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50));
					remark_EditText.setSelection(50);
				}
			}
		});
		
		date_TextView.setOnClickListener(this);
		tool_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		
		// Zero-pads month and day by writing the tens digit and then the units digit: month 3
		// gives "0" and "3", so a date reads like year-03-07.
		date_TextView.setText(new StringBuilder().append(mYear).append("-") 
				.append((mMonth/10)).append((mMonth%10)).append("-") 
				.append((mDay/10)).append((mDay%10)));
		
		if(bean_Update != null){
			recoverData(bean_Update);
		}
		
		// View mode runs after edit mode, so if both extras are present the read-only query record
		// wins.
		if(bean_Query != null){
			recoverData(bean_Query);
			setNotEdit(date_TextView);
			setNotEdit(tool_TextView);
			setNotEdit(city_EditTExt);
			setNotEdit(fromStation_EditText);
			setNotEdit(toStation_EditText);
			setNotEdit(workContent_EditText);
			setNotEdit(num_EditTExt);
			setNotEdit(money_EditTExt);
			setNotEdit(remark_EditText);
			submit_Button.setVisibility(View.GONE);
			isCanModifyImage = false;
			takePhoto.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes only the rows in beans whose foreign key is 0; in edit or view mode beans holds rows
	 * keyed to the record's id, so normally nothing is removed.
	 */
	private void deleteImage() {
		try {
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean = beans.get(i);
				if (bean.getForeignKey() == 0) {
					dao_image.delete(bean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * Adds a watcher that trims the text to size characters and toasts the limit. Like the remark
	 * watcher, the rewrite fires it once more at exactly size characters and then stops.
	 */
	private void validateTextSize(final EditText editText, final int size) {
		editText.addTextChangedListener(new TextWatcher() {
			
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
				if(s.length() >size){
					JToast.show(getApplicationContext(), "最多输入" +size + "个字");
					editText.setText(s.toString().substring(0, size));
					editText.setSelection(size);
				}
			}
		});
	}

	/**
	 * Stops the view from taking clicks or focus, which keeps the date and tool pickers and the
	 * keyboard from opening.
	 */
	private void setNotEdit(View view){
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
	
	private void recoverData(MonthTrafficCityBean bean) {
		try {
			// Takes the day from the third part of a year-month-day string. If the date is missing
			// or malformed, the error is ignored and mDay keeps the value from initDate(); mYear
			// and mMonth are never changed here.
			mDay = Integer.valueOf(bean.getDate().split("-")[2]);
		} catch (Exception e) {
		}
		
		
		date_TextView.setText(bean.getDate());
		tool_TextView.setText(bean.getTool());
		city_EditTExt.setText(bean.getCity());
		fromStation_EditText.setText(bean.getFromStation());
		toStation_EditText.setText(bean.getToStation());
		workContent_EditText.setText(bean.getContent());
		num_EditTExt.setText(bean.getNum());
		money_EditTExt.setText(bean.getMoney());
		remark_EditText.setText(bean.getRemark());
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));; 
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView)actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView)actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("市内交通");
		// The title defaults to the create wording; view mode takes precedence over edit mode.
		if(bean_Query != null){
			tttTextView.setText("查看市内交通");
		}else if(bean_Update != null){
			tttTextView.setText("修改市内交通");
		}
		// Looked up on the activity rather than on actionBarView, so this works only once
		// setCustomView has attached the bar.
		right_Button = (ImageView)findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the hardware back key both close the screen with the same slide-out
		// animation.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.submit_Button:
			if(validate()){
				// When the first dash-separated part of projectName contains the project marker,
				// the server must approve the chosen date before saving; other records save
				// straight away. A missing projectName extra would throw here.
				if(getIntent().getStringExtra("projectName").split("-")[0].contains("项目")){
					initNetWork_ValidateSign();
				}else{
					if(bean_Update == null)
						saveData();
					else
						saveData_Update();
				}
			}
			break;
		case R.id.date_TextView:
			createDialog();
			break;
		case R.id.tool_TextView:
			initNetWork_Tool();
			break;
		case R.id.takePhoto:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// The empty target file is created before the camera starts, and its name uses a
				// timestamp down to the second. Two shots in the same second reuse the name, so
				// the old file is deleted first.
				String saveDir = Environment.getExternalStorageDirectory()+ "/OA/Month";
				File dir = new File(saveDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				file = new File(saveDir,"receipt_" + simpleDateFormat.format(new Date())+".jpg");
				if(file.exists()){
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image into file, which
				// onActivityResult then reads; the returned intent is not used.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, RESULT_TAKE_PHOTO);  
			}else{
				Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void initNetWork_ValidateSign() {
		// Sends the session key and the displayed date string; the reply must carry an integer
		// status field.
		String url = OA_Application.getInstance().HTTP + "phone5_26.do?method=validateSign&key="
				+ OA_Application.getInstance().key +"&date=" + date_TextView.getText().toString().trim();
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset){
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
			};
			
			@Override
			public void onFinish() {
				// Dismisses the progress dialog only while the activity is not finishing, since a
				// reply can arrive after the user has left.
				if(progressDialog!=null && Activity_Month_City.this!=null && !Activity_Month_City.this.isFinishing()){
					progressDialog.dismiss();
				}
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				JToast.show(getApplicationContext(), "请求服务器失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Status 1 allows the same create-or-update save that non-project records use;
					// any other status shows the server's info text and nothing is saved.
					if(response.getInt("status") == 1){
						if(bean_Update == null)
							saveData();
						else
							saveData_Update();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Month_City.this);
						builder.setTitle("温馨提示");
						builder.setMessage(response.getString("info"));
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();						
							}
						});
						builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
		
	}

	/**
	 * Builds a new record from the trimmed form fields and the intent's orderID (default 0) and
	 * month, and inserts it. It then links this user's pending type-1 images (foreign key 0) to
	 * the new id, so the cleanup in finish() no longer deletes them.
	 */
	private void saveData() {
		MonthTrafficCityBean bean = new MonthTrafficCityBean();
		bean.setCity(city_EditTExt.getText().toString().trim());
		bean.setContent(workContent_EditText.getText().toString().trim());
		bean.setDate(date_TextView.getText().toString().trim());
		bean.setFromStation(fromStation_EditText.getText().toString().trim());
		bean.setMoney(money_EditTExt.getText().toString().trim());
		bean.setNum(num_EditTExt.getText().toString().trim());
		bean.setOrderID(getIntent().getIntExtra("orderID", 0) +"");
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setToStation(toStation_EditText.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);
		bean.setTool(tool_TextView.getText().toString().trim());
		bean.setMonth(getIntent().getStringExtra("month"));
		try {
			dao.create(bean);
			// ORMLite fills in the generated id during create, and extractId reads it back so the
			// images can point to it.
			int id  = dao.extractId(bean);
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("foreignKey", 0).and().eq("type", 1).query();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean2 =  beans.get(i);
				bean2.setForeignKey(id);
				dao_image.update(bean2);
			}
			JToast.show(getApplicationContext(), "保存成功");
			// finish() is called only after the images are linked, because it deletes all rows
			// still at foreign key 0.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// The saved record is put on the application object after finish() has been requested,
			// so callers can read the last saved record.
			OA_Application.getInstance().month_city_bean = bean;
			System.out.println(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}
	
	/**
	 * Overwrites the passed-in edit record with the form values and updates it by id. New photos
	 * taken in edit mode already carry this id (see saveToBean), so the relinking loop only
	 * matches rows that are still at 0.
	 */
	private void saveData_Update() {
		bean_Update.setCity(city_EditTExt.getText().toString().trim());
		bean_Update.setContent(workContent_EditText.getText().toString().trim());
		bean_Update.setDate(date_TextView.getText().toString().trim());
		bean_Update.setFromStation(fromStation_EditText.getText().toString().trim());
		bean_Update.setMoney(money_EditTExt.getText().toString().trim());
		bean_Update.setNum(num_EditTExt.getText().toString().trim());
		bean_Update.setOrderID(getIntent().getIntExtra("orderID", 0) +"");
		bean_Update.setRemark(remark_EditText.getText().toString().trim());
		bean_Update.setToStation(toStation_EditText.getText().toString().trim());
		bean_Update.setUserID(OA_Application.getInstance().userid);
		bean_Update.setTool(tool_TextView.getText().toString().trim());
		bean_Update.setMonth(getIntent().getStringExtra("month"));
		try {
			dao.update(bean_Update);
			findImage();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean = beans.get(i);
				if(bean.getForeignKey() == 0){
					bean.setForeignKey(bean_Update.getId());
					dao_image.update(bean);
				}
			}
			JToast.show(getApplicationContext(), "保存成功");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			OA_Application.getInstance().month_city_bean = bean_Update;
			System.out.println(bean_Update);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure with a matching toast. The
	 * count must parse as an int greater than 0 ("0" or "abc" fail), the amount must parse as a
	 * float greater than 0, and at least one image is required. The !(x > 0) form also rejects
	 * NaN.
	 */
	private boolean validate() {
		if(date_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择日期");
		}else if(city_EditTExt.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写市/县");
		}else if(fromStation_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写自(站名)");
		}else if(toStation_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写到(站名)");
		}else if(tool_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择交通工具");
		}else if(workContent_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写工作内容");
		}else if(num_EditTExt.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写单据数");
		}else{
			try {
				if(Integer.parseInt(num_EditTExt.getText().toString().trim()) <=0){
					JToast.show(getApplicationContext(), "单据数必须大于0");
					return false;
				}
			} catch (Exception e) {
				JToast.show(getApplicationContext(), "请填写正确的单据数");
				return false;
			}
			if(money_EditTExt.getText().toString().trim().equals("")){
				JToast.show(getApplicationContext(), "请填写金额");
			}else{
				try {
					if(!(Float.parseFloat(money_EditTExt.getText().toString().trim()) > 0)){
						JToast.show(getApplicationContext(), "金额必须大于0");
						return false;
					}
				} catch (Exception e) {
					JToast.show(getApplicationContext(), "请填写正确的金额");
					return false;
				}
				// Reloads from the database so images added or deleted since the last refresh are
				// counted.
				findImage();
				if(beans.size() == 0){
					JToast.show(getApplicationContext(), "请添加发票图片");
				}else{
					return true;
				}
			}
		}
		return false;
	}

	protected void createDialog() {
		getMinMax();
	flag = false;
	// The dialog opens on the current mYear/mMonth/mDay. DatePicker months are zero-based, which
	// is why mMonth-1 is passed here and monthOfYear+1 is stored.
	DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
			if(!flag){
				flag = true;
				// The chosen year and month must match the "month" extra, which is split on "-"
				// into year and month. For a month of 03, choosing April gives monthOfYear 3, and
				// 3+1 = 4 is not 3, so it is rejected.
				if(year != Integer.parseInt(getIntent().getStringExtra("month").split("-")[0])){
					JToast.show(getApplicationContext(), "选择日期与报销月份不符");
				}else if(monthOfYear +1 != Integer.parseInt(getIntent().getStringExtra("month").split("-")[1])){
					JToast.show(getApplicationContext(), "选择日期与报销月份不符");
				}else{
					Calendar calendar = Calendar.getInstance();
					new Date();
					// Both calendars are moved to midnight so that choosing today passes; only a
					// later day gives a larger time.
					calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					
					Calendar calendar2 = Calendar.getInstance();
					Date dare2 = new Date();
					calendar2.setTime(dare2);
					calendar2.set(Calendar.HOUR_OF_DAY, 0);
					calendar2.set(Calendar.MINUTE, 0);
					calendar2.set(Calendar.SECOND, 0);
					
					if(calendar.getTimeInMillis() > calendar2.getTimeInMillis()){
						JToast.show(getApplicationContext(), "选择日期不可大于今天");
					}
					else{
						
						mYear = year;
						mMonth = monthOfYear+1;
						mDay = dayOfMonth;
						date_TextView.setText(new StringBuilder().append(mYear).append("-") 
								.append((mMonth/10)).append((mMonth%10)).append("-") 
								.append((mDay/10)).append((mDay%10)));
						
					}
				}
			}
		}
	}, mYear, mMonth-1, mDay);
	dialog.getDatePicker();
	dialog.show();
}
	
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		// The year and month come from the "month" extra, and a missing extra throws. The default
		// day is today only when the current month number equals mMonth; otherwise it is the 1st.
		// The year is not compared.
		mYear = Integer.valueOf(getIntent().getStringExtra("month").split("-")[0]);
		mMonth = Integer.valueOf(getIntent().getStringExtra("month").split("-")[1]);
		if(calendar.get(Calendar.MONTH)+1 != mMonth){
			mDay = 1;
		}else{
			mDay = calendar.get(Calendar.DATE);
		}
	}
	
	private void initNetWork_Tool() {
		String url = OA_Application.getInstance().HTTP + "phone4.do?method=getmonthclaims_sntool1&key="+
				OA_Application.getInstance().key;
		// MyJsonResponseHandler passes the parsed array to onExecute, and each element's name
		// becomes one choice in the tool dialog.
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset){
			@Override
			public void onExecute(JSONArray arr) {
				super.onExecute(arr);
				try {
					System.out.println(arr);
					tools = new ArrayList<String>();
					for (int i = 0; i < arr.length(); i++) {
						tools.add(arr.getJSONObject(i).getString("name"));
					}
					initDialog(tool_TextView, "交通工具", tools);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * Shows items in a centered list dialog, 320dp wide and offset 10dp down; tapping a row writes
	 * it into textView and closes the dialog. The type argument is only the title.
	 */
	protected void initDialog(final TextView textView,String type,final List<String> items) {
		
		View sViewDindan1 = LayoutInflater.from(this).inflate(R.layout.to_station_record_listview, null);// 得到加载view
		ListView station_type_ListView = (ListView) sViewDindan1.findViewById(
				R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView)sViewDindan1.findViewById(R.id.title_TextView);
		title_TextView.setText(type);
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this,
				R.layout.spinner_testcolor, items);// 下拉框的设置
		station_type_ListView.setAdapter(adapterDindan1);
		final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER); // 设置弹出方向
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0; // 新位置X坐标
		lp.y = dip2px(this, 10); // 新位置Y坐标
		lp.width = dip2px(this, 320);
		dialogWindow.setAttributes(lp);
		station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				textView.setText(items
						.get(position));
				dialogDindan1.dismiss();
			}
		});
		dialogDindan1.show();

	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 0.75, 10dp gives
		// 7.5 + 0.5 = 8 instead of truncating to 7.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled through finish() so pending images are cleaned up. True is returned for
		// every key, so none reach the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * max is now if the extra's month equals the current month, otherwise that month's last day in
	 * the current year; min is the 1st of that month. Setting MONTH first makes getActualMaximum
	 * use the target month, for example 28 for February in a common year.
	 */
	public void getMinMax() {//获取所选月的最大和最小值
		Calendar calendar = Calendar.getInstance();
		int new_year = calendar.get(Calendar.YEAR);
		int new_month = calendar.get(Calendar.MONTH) + 1;// 取得系统日期:月

		int month = Integer.valueOf(getIntent().getStringExtra("month").split("-")[1]);
		
		if (month == new_month) {
			max = calendar.getTime().getTime();
		} else {
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(new_year, month - 1, calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH));
			max = calendar.getTime().getTime();
		}
		calendar.set(new_year, month - 1,
				1);
		min = calendar.getTime().getTime();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request is handled; a cancelled capture adds nothing.
		if (requestCode == RESULT_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				if (resultCode == Activity.RESULT_OK) {
					if (file != null && file.exists()) {
						try {
							String saveDir = Environment.getExternalStorageDirectory()+ "/OA/Month";
							System.out.println("saveDir" + saveDir);
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							saveDir += "/"+simpleDateFormat.format(new Date())+".jpg";
							// Stores the image path that ImageUtils2 returns, not the raw capture
							// path. The output name is based on the current second in the same
							// folder.
							String imagePath = ImageUtils2.getsaveimage(file.getPath(),
									saveDir);
							System.out.println("imagePath" + imagePath);
							saveToBean(imagePath);
						} catch (SQLException e) {
							e.printStackTrace();
							JToast.show(getApplicationContext(), "数据库操作失败");
						}
					} else {
						Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
					}
				}
			}
			
		} 
	}
	
	@Override
	public void finish() {
		try {
			
			// Deletes every image row whose foreign key is still 0, for any user or type, whenever
			// this screen closes. Photos become permanent only once a save has linked them.
			List<MonthImageBean> beans = dao_image.queryBuilder().where().eq("foreignKey", 0).query();
			dao_image.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Inserts a type-1 image row for the current user, order and month, then rebuilds the grid
	 * from a fresh query. In edit mode the row is linked to the record at once; otherwise it stays
	 * pending at foreign key 0.
	 */
	private void saveToBean(String path) throws SQLException {
		Dao<MonthImageBean, Integer> dao = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		MonthImageBean bean = new MonthImageBean();
		bean.setImageUrl(path);
		bean.setOrderID(getIntent().getIntExtra("orderID", 0));
		// userid is stored as text on the application object, so a non-numeric value throws
		// NumberFormatException here.
		bean.setUserID(Integer.parseInt(OA_Application.getInstance().userid));
		bean.setMonth(getIntent().getStringExtra("month"));
		bean.setType(1);
		if(bean_Update != null)
			bean.setForeignKey(bean_Update.getId());
		dao.create(bean);
		findImage();
		if(beans.size() >0){
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView, this);
		}else{
			gridView.setVisibility(View.GONE);
		}
		
	}
	
	private void findImage() {
		try {
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
			// The key selects which images to show: 0 (pending) in create mode, otherwise the edit
			// or view record's id, with view mode taking precedence. The DAO is fetched again on
			// every call.
			int foreignKey = 0;
			if(bean_Update != null)
				foreignKey = bean_Update.getId();
			if(bean_Query != null)
				foreignKey = bean_Query.getId();
			beans = dao_image.queryBuilder().where().eq("userID", OA_Application.getInstance().userid)
					.and().eq("foreignKey", foreignKey).and().eq("type", 1).query();
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * Renders beans as image tiles; a new instance is set after each reload, and no
	 * notifyDataSetChanged is used.
	 */
	class Adapter extends BaseAdapter{

		public Adapter() {
		}

		@Override
		public int getCount() {
			return beans != null ? beans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; items are always read from beans by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses a recycled tile's holder from its tag, or inflates a new tile and stores its
			// holder as the tag.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_image, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(viewHolder);
			}
			
			WindowManager wm =  getWindowManager();
			// Each image is given the full screen width and a fixed 100dp height before the grid
			// measures itself.
			int width = wm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = dip2px(Activity_Month_City.this, 100f);
			viewHolder.imageView.setLayoutParams(layoutParams);
			
			// Stored paths are local files, so they are wrapped in the file scheme that
			// ImageLoader expects.
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(beans.get(
					position).getImageUrl());
			ImageLoader.getInstance().displayImage(imageUrl,
					viewHolder.imageView);
			
			// The button is only hidden and never shown again, which is enough because view mode
			// never changes after onCreate.
			if(!isCanModifyImage){
				viewHolder.del.setVisibility(View.GONE);
			}
				
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initDialog(position);
				}
			});
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_Month_City.this,Activity_ImageLook.class);
					intent.putExtra("path", beans.get(
							position).getImageUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
		
		
		/**
		 * 点击删除图片，弹出对话框
		 */
		protected void initDialog(final int position) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Month_City.this);
			 builder.setTitle("温馨提示");
			 builder.setMessage("您确定要删除发票图片吗?");
			 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The position comes from when the tile was drawn; the grid is rebuilt
						// after each delete, so it stays in step with the reloaded beans.
						dao_image.delete(beans.get(position));
						findImage();
						if(beans.size() >0){
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new Adapter());
							GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView, Activity_Month_City.this);
						}else{
							gridView.setVisibility(View.GONE);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "数据库初始化异常");
					}
							
					dialog.dismiss();
				}
			});
			 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}


		/**
		 * Caches the tile's image and delete button so recycled views skip findViewById.
		 */
		class ViewHolder {
			ImageView imageView;
			ImageView del;
		}
	}
}
